package unnamed;

import java.util.Hashtable;

/**
 * Parses CSS-like text into three tables: plain names in tables[0], '#' names in tables[1] and '.'
 * names in tables[2]. Each maps a name to an ItemStyle.
 */
final class ResourceParser {

    private final int PARSE_ENTRY = 0;
    private final int PARSE_FONT = 1;
    private final int PARSE_ICON = 2;
    private final int PARSE_EOF = 3;
    private final int PARSE_COMMENT = 4;
    private Hashtable[] tables;
    private char[] chars;
    private int pos;
    private int length;
    private String localeName;
    private String fileName;
    private int state;

    final Hashtable[] parse(char[] chars, String localeName, String fileName)
    {
        this.localeName = localeName;
        this.fileName = fileName;
        this.chars = chars;
        this.pos = 0;
        this.length = this.chars.length;
        this.tables = new Hashtable[3];
        this.tables[0] = new Hashtable();
        this.tables[1] = new Hashtable();
        this.tables[2] = new Hashtable();
        while (true)
        {
            skipSpaces();
            // Character codes: 35 '#', 46 '.', 47 '/'. -1 is end of input.
            switch (peek())
            {
            case -1:
                this.state = PARSE_EOF;
                break;
            case 35:
                this.state = PARSE_FONT;
                break;
            case 46:
                this.state = PARSE_ICON;
                break;
            case 47:
                this.state = PARSE_COMMENT;
                break;
            default:
                this.state = PARSE_ENTRY;
            }
            String string;
            switch (this.state)
            {
            case PARSE_ENTRY:
                skipSpaces();
                if ((string = readName()) != null)
                {
                    if (peek() == 46 || peek() == 44)
                    {
                        skipUntil(125);
                        pos++;
                    }
                    else if (peek() <= 32)
                    {
                        skipSpaces();
                        if (peek() == 123)
                        {
                            pos++;
                            skipSpaces();
                            this.tables[PARSE_ENTRY].put(string, parseEntry());
                        }
                        else
                        {
                            skipUntil(125);
                            pos++;
                        }
                    }
                    else
                    {
                        // readName returns a name only when it stopped on '{' or a space, so this
                        // steps over that brace.
                        pos++;
                        skipSpaces();
                        this.tables[PARSE_ENTRY].put(string, parseEntry());
                    }
                }
                else if (peek() == 44)
                {
                    // readName stops on the ',' of a grouped selector; the rule is skipped.
                    skipUntil(125);
                    pos++;
                }
                break;
            case PARSE_FONT:
                pos++;
                skipSpaces();
                if ((string = readName()) != null)
                {
                    skipSpaces();
                    // Steps over the '{' that readName stopped on.
                    pos++;
                    skipSpaces();
                    this.tables[PARSE_FONT].put(string, parseEntry());
                }
                break;
            case PARSE_ICON:
                pos++;
                skipSpaces();
                if ((string = readName()) != null)
                {
                    skipSpaces();
                    pos++;
                    skipSpaces();
                    this.tables[PARSE_ICON].put(string, parseEntry());
                }
                break;
            case PARSE_EOF:
                return this.tables;
            case PARSE_COMMENT:
                // Steps over '/'; skipComment steps over the following '*'.
                pos++;
                skipComment();
            }
        }
    }

    private void skipComment()
    {
        // An unterminated comment consumes the rest of the input.
        pos++;
        while (peek() != -1)
        {
            skipUntil(42);
            if (peek() == 42)
            {
                pos++;
                if (peek() == 47)
                {
                    pos++;
                    return;
                }
            }
        }
    }

    /**
     * Properties are recognised by their first letter only. Unknown ones are skipped up to ';'.
     * The entry ends at '}', which is consumed, or at end of input.
     */
    private ItemStyle parseEntry()
    {
        ItemStyle v = new ItemStyle();
        while (true)
        {
            skipSpaces();
            switch (peek())
            {
            case -1:
                return v;
            case 98:
                // After the 11 skipped characters, 'c' selects the color and 'i' the image.
                pos += 11; // length of "background-"
                if (peek() == 99)
                {
                    v.backColor = readIntValue();
                }
                else if (peek() == 105)
                {
                    skipKey();
                    skipSpaces();
                    pos++;
                    skipSpaces();
                    pos += 3; // length of "url"
                    skipSpaces();
                    pos++; // length of "("
                    skipSpaces();
                    pos++; // length of "'"
                    StringBuffer buf = new StringBuffer();
                    int ch = peek();
                    // Reads up to the closing quote or end of input (-1). The quote, ')' and ';'
                    // are left for skipStatement on the next pass.
                    while (ch > 0 && ch != 39)
                    {
                        buf.append((char) ch);
                        pos++;
                        ch = peek();
                    }
                    String fontName = buf.toString();
                    UrlUtils.loadLocale(fontName, localeName, fileName);
                }
                break;
            case 99:
                v.color = readIntValue();
                break;
            case 102:
                v.fontWeight = readIntValue();
                break;
            case 115:
                // After the 9 skipped characters, 'b' selects the background and 'c' the color.
                // Anything else is skipped as a statement on the next pass.
                pos += 9; // length of "selected-"
                if (peek() == 98)
                {
                    v.selectedBackColor = readIntValue();
                }
                else if (peek() == 99)
                {
                    v.selectedColor = readIntValue();
                }
                break;
            case 118:
                v.visitedColor = readIntValue();
                break;
            case 125:
                pos++;
                return v;
            default:
                skipStatement();
            }
        }
    }

    private void skipStatement()
    {
        int ch;
        ch = peek();
        while (ch != 59 && ch != 125 && ch != -1)
        {
            pos++;
            ch = peek();
        }
        if (ch == 59)
        {
            pos++;
        }
    }

    /**
     * Skips the key, then one character taken to be ':', then reads the value.
     */
    private int readIntValue()
    {
        skipKey();
        skipSpaces();
        pos++;
        skipSpaces();
        return readValue();
    }

    private String readName()
    {
        int ch = peek();
        int start = pos;
        // Name characters are printable ASCII other than '.', ',' and '{'.
        while (ch < 127 && ch > 32 && ch != 46 && ch != 44 && ch != 123)
        {
            pos++;
            ch = peek();
        }
        if (ch >= 0 && pos > start && (ch == 123 || ch <= 32))
        {
            return new String(chars, start, pos - start);
        }
        return null;
    }

    private void skipKey()
    {
        int ch = peek();
        while (ch < 127 && ch > 32 && ch != 58 && ch != 123)
        {
            pos++;
            ch = peek();
        }
    }

    /**
     * "#ff0000" gives 0xFF0000 (16711680), and unparsable hex gives -1. A value starting with 'b'
     * gives 1; any other value gives 0. The terminating ';' or '}' is never consumed here.
     */
    private int readValue()
    {
        int ch;
        ch = next();
        if (ch == 35)
        {
            StringBuffer buf = new StringBuffer(6);
            ch = next();
            while (ch < 127 && ch > 32 && ch != 59 && ch != 125)
            {
                buf.append((char) ch);
                ch = next();
            }
            // Puts back the ';' or '}' that ended the hex digits, so parseEntry still sees it.
            pos--;
            if (peek() == 127 && peek() <= 32)
            {
                skipSpaces();
            }

            int value = -1;
            try
            {
                value = Integer.parseInt(buf.toString(), 16);
            }
            catch (Exception e)
            {
            }
            return value;
        }
        else if (ch == 98)
        {
            skipToSemicolon();
            return 1;
        }
        else
        {
            skipToSemicolon();
            return 0;
        }
    }

    private void skipToSemicolon()
    {
        int ch = peek();
        while (ch != 59 && ch != 125 && ch != -1)
        {
            pos++;
            ch = peek();
        }
    }

    /**
     * Characters are never negative, so -1 cannot be confused with input.
     */
    private int peek()
    {
        if (pos < length)
        {
            return chars[pos];
        }
        return -1;
    }

    private int next()
    {
        if (pos < length)
        {
            return chars[pos++];
        }
        else
        {
            return -1;
        }
    }

    private void skipSpaces()
    {
        int ch;
        ch = peek();
        // Whitespace means codes 0 to 32 plus 127.
        while (ch >= 0 && ch <= 32 || ch == 127)
        {
            pos++;
            ch = peek();
        }
        if (ch == -1)
        {
            this.state = PARSE_EOF;
        }
    }

    /**
     * Stops on end without consuming it.
     */
    private void skipUntil(int end)
    {
        int ch = peek();
        while (ch != end && ch != -1)
        {
            pos++;
            ch = peek();
        }
    }
}
