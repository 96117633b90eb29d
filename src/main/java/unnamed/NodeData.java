/*
 * Builds a tree of nodes from a MarkupParser token stream. Named string fields are read from the
 * tokens, and children come from a nested "nds" section, parsed by one recursive call per child.
 */
package unnamed;

public final class NodeData {

    public NodeData() {
    }

    /**
     * Starts at the parser's current token and stops at a type-3 "nd" token or at tokenType -1. A
     * field-name token is followed by its value token. In "nds", a "nums" token with a type-2
     * count allocates children, so it must come before the first child "nd". Each child's parse
     * returns on its closing token, which the loops then step past.
     */
    public static NodeData parse(MarkupParser p) {
        NodeData nd = new NodeData();
        while (p.tokenType != -1) {
            if (p.tokenType == 1) {
                if (p.tokenText.equals("id")) {
                    p.nextToken();
                    nd.id = p.tokenText;
                } else if (p.tokenText.equals("value")) {
                    p.nextToken();
                    nd.value = p.tokenText;
                } else if (p.tokenText.equals("type")) {
                    p.nextToken();
                    nd.type = p.tokenText;
                } else if (p.tokenText.equals("data1")) {
                    p.nextToken();
                    nd.data1 = p.tokenText;
                } else if (p.tokenText.equals("data2")) {
                    p.nextToken();
                    nd.data2 = p.tokenText;
                } else if (p.tokenText.equals("nds")) {
                    int ni = 0;
                    while (p.tokenType != -1) {
                        if (p.tokenType == 1 && p.tokenText.equals("nums")) {
                            p.nextToken();
                            if (p.tokenType != 2) {
                                break;
                            }
                            nd.children = new NodeData[Integer.parseInt(p.tokenText)];
                        } else if (p.tokenType == 1 && p.tokenText.equals("nd")) {
                            nd.children[ni++] = NodeData.parse(p);
                        } else if (p.tokenType == 3 && p.tokenText.equals("nds")) {
                            break;
                        }
                        p.nextToken();
                    }
                }
            } else if (p.tokenType == 3 && p.tokenText.equals("nd")) {
                return nd;
            }
            p.nextToken();
        }
        return nd;
    }

    public NodeData[] children;
    public String type;
    public String id;
    public String value;
    public String data1;
    public String data2;
}
