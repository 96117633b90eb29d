/*
 * Parses a small subset of CSS text from a char array into three Hashtables of ItemStyle, indexed
 * 0 for tag selectors, 1 for #id selectors and 2 for .class selectors. parse loops over the rules,
 * classifies each by its first non-blank character, reads the selector with readName and hands the
 * block body to parseEntry. parseEntry recognises properties by their first letter and reads
 * values through readIntValue and readValue. All helpers share the cursor pos over chars, and peek
 * returns -1 past the end to signal end of input. A background-image url is not stored in the
 * style; it is passed, with the host and path given to parse, to UrlUtils.loadBackgroundImage.
 */
package unnamed;

import java.util.Hashtable;

final class ResourceParser {

    /**
     * State codes; the three selector states double as indexes into tables.
     */
    private final int PARSE_TAG = 0;
    private final int PARSE_ID = 1;
    private final int PARSE_CLASS = 2;
    private final int PARSE_EOF = 3;
    private final int PARSE_COMMENT = 4;
    /**
     * Results by selector kind; put replaces an earlier rule with the same name, so the later rule
     * wins.
     */
    private Hashtable[] tables;
    private char[] chars;
    /**
     * Cursor into chars shared by every helper; each helper leaves it on the first character it
     * did not consume.
     */
    private int pos;
    private int length;
    /**
     * Passed through to UrlUtils when a background-image url is found.
     */
    private String host;
    private String path;
    /**
     * skipSpaces sets it to PARSE_EOF at end of input, but parse reassigns it from peek on each
     * pass.
     */
    private int state;

    /**
     * Returns the three tables once the cursor reaches end of input. Rules with comma-separated or
     * descendant selectors are skipped up to their closing brace.
     */
    final Hashtable[] parse(char[] chars, String host, String path)
    {
        this.host = host;
        this.path = path;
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
            // -1 is end of input.
            switch (peek())
            {
            case -1:
                this.state = PARSE_EOF;
                break;
            case '#':
                this.state = PARSE_ID;
                break;
            case '.':
                this.state = PARSE_CLASS;
                break;
            // A slash is taken as the start of a block comment.
            case '/':
                this.state = PARSE_COMMENT;
                break;
            default:
                this.state = PARSE_TAG;
            }
            String string;
            switch (this.state)
            {
            case PARSE_TAG:
                skipSpaces();
                if ((string = readName()) != null)
                {
                    if (peek() == '.' || peek() == ',')
                    {
                        skipUntil('}');
                        pos++;
                    }
                    else if (peek() <= 32)
                    {
                        // A name followed by blanks is a rule only if '{' comes next, as in "p {";
                        // otherwise, as in "div p {", the whole rule is skipped.
                        skipSpaces();
                        if (peek() == '{')
                        {
                            pos++;
                            skipSpaces();
                            this.tables[PARSE_TAG].put(string, parseEntry());
                        }
                        else
                        {
                            skipUntil('}');
                            pos++;
                        }
                    }
                    else
                    {
                        // readName returns a name only when it stopped on '{' or a space, so this
                        // steps over that brace.
                        pos++;
                        skipSpaces();
                        this.tables[PARSE_TAG].put(string, parseEntry());
                    }
                }
                else if (peek() == ',')
                {
                    // readName stops on the ',' of a grouped selector; the rule is skipped.
                    skipUntil('}');
                    pos++;
                }
                break;
            case PARSE_ID:
                pos++;
                skipSpaces();
                if ((string = readName()) != null)
                {
                    skipSpaces();
                    // The next non-blank character must be '{', because it is stepped over
                    // unchecked.
                    pos++;
                    skipSpaces();
                    this.tables[PARSE_ID].put(string, parseEntry());
                }
                break;
            case PARSE_CLASS:
                // Works as the id case after the leading '.'. A tag joined to a class, as in "a.x
                // {", also lands here, because readName has already passed the tag and stops on
                // the '.'. That rule is stored under the class name alone.
                pos++;
                skipSpaces();
                if ((string = readName()) != null)
                {
                    skipSpaces();
                    pos++;
                    skipSpaces();
                    this.tables[PARSE_CLASS].put(string, parseEntry());
                }
                break;
            case PARSE_EOF:
                return this.tables;
            case PARSE_COMMENT:
                // Steps over the slash; skipComment then steps over the '*' as well.
                pos++;
                skipComment();
            }
        }
    }

    private void skipComment()
    {
        pos++;
        while (peek() != -1)
        {
            skipUntil('*');
            if (peek() == '*')
            {
                pos++;
                if (peek() == '/')
                {
                    pos++;
                    return;
                }
            }
        }
    }

    /**
     * Properties are told apart by their first letter only, so any name starting with b, c, f, s
     * or v is read as the matching one. Unknown properties are skipped to their ';'. Reaching '}'
     * or end of input returns the style.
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
            case 'b':
                // After the 11-character prefix, 'c' means background-color and 'i' means
                // background-image; any other character is left for the next pass to skip.
                pos += 11; // length of "background-"
                if (peek() == 'c')
                {
                    v.backColor = readIntValue();
                }
                else if (peek() == 'i')
                {
                    // Walks over the key, ':', "url", '(' and the opening quote by fixed steps, so
                    // the value must be written as url('...') with only blanks between the parts.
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
                    // Collects up to the closing quote or end of input; the cursor stays on that
                    // quote, and the next pass skips the rest of the statement.
                    while (ch > 0 && ch != '\'')
                    {
                        buf.append((char) ch);
                        pos++;
                        ch = peek();
                    }
                    String imageUrl = buf.toString();
                    UrlUtils.loadBackgroundImage(imageUrl, host, path);
                }
                break;
            case 'c':
                v.color = readIntValue();
                break;
            case 'f':
                v.fontWeight = readIntValue();
                break;
            case 's':
                // After the 9-character prefix, 'b' selects selected-background and 'c' selects
                // selected-color.
                pos += 9; // length of "selected-"
                if (peek() == 'b')
                {
                    v.selectedBackColor = readIntValue();
                }
                else if (peek() == 'c')
                {
                    v.selectedColor = readIntValue();
                }
                break;
            case 'v':
                v.visitedColor = readIntValue();
                break;
            case '}':
                pos++;
                return v;
            default:
                skipStatement();
            }
        }
    }

    /**
     * Consumes up to and including ';', but stops on '}' without consuming it, so parseEntry can
     * end the block.
     */
    private void skipStatement()
    {
        int ch = peek();
        while (ch != ';' && ch != '}' && ch != -1)
        {
            pos++;
            ch = peek();
        }
        if (ch == ';')
        {
            pos++;
        }
    }

    /**
     * Moves past the property name and its ':' before reading the value; the separator is stepped
     * over without being checked.
     */
    private int readIntValue()
    {
        skipKey();
        skipSpaces();
        pos++;
        skipSpaces();
        return readValue();
    }

    /**
     * Reads a selector name of printable ASCII and stops on '.', ',', '{', a blank, a non-ASCII
     * character or end of input, leaving the cursor there. It returns null unless at least one
     * character was read and the stop was '{' or a blank; for example, "p{" gives "p" with the
     * cursor on '{'.
     */
    private String readName()
    {
        int ch = peek();
        int start = pos;
        while (ch < 127 && ch > 32 && ch != '.' && ch != ',' && ch != '{')
        {
            pos++;
            ch = peek();
        }
        if (ch >= 0 && pos > start && (ch == '{' || ch <= 32))
        {
            return new String(chars, start, pos - start);
        }
        return null;
    }

    private void skipKey()
    {
        int ch = peek();
        while (ch < 127 && ch > 32 && ch != ':' && ch != '{')
        {
            pos++;
            ch = peek();
        }
    }

    /**
     * A value starting with '#' is read as hex up to ';', '}', a blank or a non-ASCII character:
     * "#ff0000" gives 16711680, and text that is not hex gives -1. A word beginning with 'b' gives
     * 1 and any other value gives 0, so "bold" gives 1 and "normal" gives 0.
     */
    private int readValue()
    {
        int ch = next();
        if (ch == '#')
        {
            StringBuffer buf = new StringBuffer(6);
            ch = next();
            while (ch < 127 && ch > 32 && ch != ';' && ch != '}')
            {
                buf.append((char) ch);
                ch = next();
            }
            // next has read one character past the value; stepping back leaves the cursor on the
            // terminator for the caller.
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
        else if (ch == 'b')
        {
            // The rest of the value is skipped up to ';' or '}', which is left unconsumed for
            // parseEntry.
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
        while (ch != ';' && ch != '}' && ch != -1)
        {
            pos++;
            ch = peek();
        }
    }

    /**
     * -1 marks end of input; char values are never negative, so it cannot clash with real text.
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

    /**
     * Blanks are control characters, space and DEL (127).
     */
    private void skipSpaces()
    {
        int ch = peek();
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
     * Leaves the cursor on the matching character without consuming it, or at end of input.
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
