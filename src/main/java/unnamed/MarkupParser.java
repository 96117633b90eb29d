package unnamed;

import java.io.InputStream;

// Minimal tokenizer for XML-like markup over a single char buffer.
// Decodes entities in text.

public final class MarkupParser {
  
  private char[] chars;
  private int position, length;
  public int tokenType;
  public String tokenText = null;
  
  public MarkupParser (char[] buffer) {
    this.chars = buffer;
    // A null buffer parses as empty: the first token is -1.
    this.length = (this.chars == null) ? 0 : this.chars.length;
  }
  
  public MarkupParser (InputStream in) {
    // read markup into local buffer
    int size; byte[] temp, buffer = new byte[1024];
    int length = 0; // copy arbitrary-size input into temp array
    
    try {
      // Grows the buffer by 1024 bytes whenever it fills, until read returns -1. A read failure or
      // empty input leaves tokenType -1 and no chars, so every token is -1.
      while ((size = in.read(buffer, length, buffer.length - length)) >= 0) {
        length += size; if (length >= buffer.length) { // relocate
          temp = new byte[buffer.length + 1024];
          System.arraycopy(buffer, 0, temp, 0, length);
          buffer = temp;
        }
      }
    } catch (Exception e) { tokenType = -1; return; }
    
    if (length <= 0) {
      tokenType = -1;
      return;
    } if (length < buffer.length) { // resize
      temp = new byte[length];
      System.arraycopy(buffer, 0, temp, 0, length);
      buffer = temp;
    } this.chars = new String(buffer).toCharArray();
    this.length = this.chars.length;
  }
  
  // token types: -1 error or end, 0 declaration, 1 start tag,
  // 2 text, 3 end tag
  public final void nextToken () {
    // next token is markup ("is there markup?") or text
    this.tokenText = null; this.tokenType = 0;
    
    // Declarations <?...?> give type 0 with null text. Attributes are skipped, and a self-closing
    // tag reports only a start tag.
    skipWhitespace();
    switch (peekChar()) {
      case -1:
        tokenType = -1;
        return;
      case '<':
        break;
      default:
        tokenType = 2;
        break;
    }
    
    switch (tokenType) {
      case 2:
        tokenText = readText('<');
        return;
      default: // otherwise, we have some markup
        position++; // skip LT
        skipWhitespace();
    }
    
    switch (peekChar()) {
      case '/':
        position++; // end tag
        skipWhitespace();
        tokenType = 3;
        break;
      case '?':
        position++; // skip declarations
        skipUntil('?');
        skipUntil('>');
        position++; // skip GT
        tokenType = 0;
        break;
      case -1:
        tokenType = -1;
        return;
      default:
        tokenType = 1;
        break;
    }
    
    switch (tokenType) {
      case 1:
      case 3:
        // reads element name
        StringBuffer name = new StringBuffer();
        // The name is printable ASCII up to '/', '>' or whitespace, so "<br/>" gives "br" and
        // "<!--" gives a start tag named "!--".
        int ch = peekChar();
        // start tag or end tag
        
        while (ch < 127 && ch > 32 && ch != '/' && ch != '>') {
          name.append((char)ch);
          position++;
          ch = peekChar();
        }
        
        tokenText = name.toString();
        
        skipUntil('>');
        position++; // skip GT, if any
        
        return;
    }
  }
  
  private void skipWhitespace () {
    // Treats chars 0 to 32 and 127 as whitespace; stops at end of input.
    while (true) {
      int c = peekChar();
      if (
        (c < 0 || c > 32) && c != 127 ||
          c == -1
        ) break;
      position++;
    }
  }
  
  private void skipUntil (int ch) {
    int c = peekChar();
    while (ch != c && c != -1) {
      position++;
      c = peekChar();
    }
  }
  
  private String readText (int terminator) {
    StringBuffer text = new StringBuffer();
    
    // All whitespace in text is dropped, not collapsed: "a b" reads as "ab". A space survives only
    // as an entity whose name starts with n, such as &nbsp;.
    while (true) {
      int ch = peekChar();
      if (ch == '<' || ch < 0) break;
      
      // skip whitespace
      while (
        (ch >= 0 && ch <= 32) ||
          (ch == 127)
        ) {
        
        if (ch == '<') break;
        position++;
        ch = peekChar();
      } if (ch < 0 || ch == '<') break;
      
      // handle entities and character references
      if (ch == '&') {
        position++;
        int entity = 0;
        
        if (peekChar() == '#') {
          position++; // hex?
          entity = -1;
          if (peekChar() == 'x') {
            position++;
            entity = 1;
          }
        } decodeEntity(entity, terminator, text);
      } else {
        text.append((char)ch);
        position++;
      }
    }
    
    return text.toString();
  }
  
  // format: 0 named, -1 decimal, 1 hexadecimal
  private void decodeEntity (int format, int terminator, StringBuffer text) {
    // The name runs to ';', '=', the terminator or end of input, whitespace included.
    int nameLength = 0; // count entity name chars
    while (peekChar() >= 0 &&
      peekChar() != terminator &&
      peekChar() != '=' && peekChar() != ';') {
      
      nameLength++; position++;
    }
    
    String entity, nameBase = null;
    switch (format) {
      case 0:
        nameBase = "&";
        break;
      case -1:
        nameBase = "&#";
        break;
      case 1:
        nameBase = "&#x";
        break;
      default:
    }
    
    // Nothing after the prefix: "&;" yields "&" and the ';' is then read as text.
    if (nameLength < 1) {
      text.append(nameBase); return;
    }
    entity = new String(chars, position - nameLength, nameLength);
    
    // Without ';' the reference is kept as written.
    if (peekChar() != ';') {
      text.append(nameBase);
      text.append(entity);
      return;
    } position++; // skip ';'
    
    if (format != 0) {
      try {
        // &#65; and &#x41; both give 'A'; the cast keeps only the low 16 bits, and unparsable
        // numbers are kept as written.
        int n = format > 0 ? Integer.parseInt(entity, 16)
          : Integer.parseInt(entity); // decode numeric entity
        text.append((char)n);
      } catch (Exception e) {
        text.append(nameBase);
        text.append(entity);
        text.append(";");
      } return;
    } // decode named entity

    // Names match by prefix, so "amp" and "ampx" both give '&'.
    if (entity.startsWith("am")) {
      text.append("&");
      return;
    } if (entity.startsWith("ap")) {
      text.append("'");
      return;
    } if (entity.startsWith("n")) {
      text.append(" ");
      return;
    } if (entity.startsWith("q")) {
      text.append("\"");
      return;
    } if (entity.startsWith("g")) {
      text.append(">");
      return;
    } else if (entity.startsWith("l")) {
      text.append("<");
      return;
    } // unknown entity: keep as written

    text.append(nameBase);
    text.append(entity);
  }
  
  private int peekChar () {
    if (position < length) {
      return chars[position];
    } else return -1;
  }
}
