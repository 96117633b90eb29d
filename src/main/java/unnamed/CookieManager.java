/*
 * Keeps an in-memory list of cookies in one lazily created instance. storeCookies parses
 * Set-Cookie values and adds or updates entries. getCookieHeader builds the Cookie request header
 * for a host and path, and drops expired entries as it goes. Parsing runs on a character cursor
 * held in the text and pos fields, which peekChar, nextChar, skipWhitespace, skipToValue and
 * readToken all advance, so parseSetCookie sets them up before reading and clears them afterwards.
 * A stored cookie is identified by domain, path and name, and an expiryTime of 0 marks a cookie
 * with no parsed expiry, which never times out.
 */
package unnamed;

import java.util.Vector;

public final class CookieManager {

    private static CookieManager instance;

    public static CookieManager getInstance() {
        if (instance == null) {
            instance = new CookieManager();
        }
        return instance;
    }

    private CookieManager() {
    }

    /**
     * Each array element may hold several comma-separated cookies. A cookie without a name is
     * dropped, and so is one whose domain attribute does not cover hostName. A missing domain or
     * path is filled in from the request.
     */
    final void storeCookies(String hostName, String path, String setCookieHeader[]) {
        if (setCookieHeader == null) {
            return;
        }
        if (path == null) {
            path = "/";
        }
        // The default path is the request path up to its last slash: "/shop/cart" gives "/shop",
        // and "/" gives "", which every path starts with.
        String defaultPath = path.substring(0, path.lastIndexOf('/'));
        for (int i = 0; i < setCookieHeader.length; i++) {
            if (setCookieHeader[i] == null) continue;
            Cookie cookie[] = parseSetCookie(setCookieHeader[i]);
            if (cookie == null) continue;
            for (int j = 0; j < cookie.length; j++) {
                if (cookie[j].name == null) continue;
                // A cookie without a domain attribute belongs to the requesting host; one with a
                // domain is kept only if the host lies within that domain.
                if (cookie[j].domain == null) {
                    cookie[j].domain = hostName;
                } else if (!domainMatches(hostName, cookie[j].domain)) {
                    continue;
                }
                if (cookie[j].path == null) {
                    cookie[j].path = defaultPath;
                }
                // A stored cookie takes the new expiry even when it has passed, so getCookieHeader
                // drops it; an expired cookie is never added.
                boolean found = false;
                for (int k = 0; k < cookies.size(); k++) {
                    Cookie stored = (Cookie) cookies.elementAt(k);
                    // Domain, path and name together identify a stored cookie; all three are
                    // non-null here because domain and path were filled in above and nameless
                    // cookies were skipped.
                    if (stored.domain.equals(cookie[j].domain) && stored.path.equals(cookie[j].path) && stored.name.equals(cookie[j].name)) {
                        stored.value = cookie[j].value;
                        stored.expires = cookie[j].expires;
                        stored.expiryTime = cookie[j].expiryTime;
                        found = true;
                        break;
                    }
                }
                if (!found && (cookie[j].expiryTime == 0 || cookie[j].expiryTime > System.currentTimeMillis())) {
                    cookies.addElement(cookie[j]);
                }
            }

        }
    }

    /**
     * Returns "name=value" pairs joined by "; " for each live cookie whose domain covers
     * domainName and whose path is a prefix of path. Returns null when nothing applies or when
     * either argument is null.
     */
    final String getCookieHeader(String domainName, String path) {
        if (domainName == null || path == null) {
            return null;
        }
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < cookies.size(); i++) {
            Cookie c = (Cookie) cookies.elementAt(i);
            // An expired cookie is removed in place, and stepping i back makes the loop revisit
            // the element that shifted into this slot.
            if (c.expiryTime != 0 && System.currentTimeMillis() > c.expiryTime) {
                cookies.removeElementAt(i);
                i--;
                continue;
            }
            // Path matching is a plain string prefix test: a stored path "/a" matches a request
            // path "/a/b".
            if (c.domain == null || c.path == null || c.name == null || !domainMatches(domainName, c.domain) || !path.startsWith(c.path)) {
                continue;
            }
            b.append(c.name);
            b.append("=");
            b.append(c.value);
            b.append("; ");
        }

        // Login data from the application is added as an ACCOUNT cookie only when it is non-null
        // and the host lies within one fixed domain.
        String account = Application.a.buildLoginData();
        if (account != null && domainMatches(domainName, "service.example")) {
            b.append("ACCOUNT=");
            b.append(account);
            b.append("; ");
        }

        // Every pair ends with "; ", so the last two characters are cut: "a=1; b=2; " becomes
        // "a=1; b=2".
        if (b.length() > 1) {
            b.deleteCharAt(b.length() - 1);
            b.deleteCharAt(b.length() - 1);
        }
        // An empty buffer yields null rather than an empty header.
        if (b.length() > 1) {
            return b.toString();
        }
        return null;
    }

    /**
     * Compares case-insensitively after stripping one leading dot from domain. The host must equal
     * the domain or end with a dot plus the domain: "x.b.c" matches ".b.c", while "xb.c" does not
     * match "b.c". A domain that is empty or only a dot matches nothing.
     */
    private static boolean domainMatches(String host, String domain) {
        if (host == null || domain == null) {
            return false;
        }
        String h = host.toLowerCase();
        String d = domain.toLowerCase();
        if (d.startsWith(".")) {
            d = d.substring(1);
        }
        if (d.length() == 0) {
            return false;
        }
        return h.equals(d) || h.endsWith("." + d);
    }

    /**
     * Returns the character at the cursor, or -1 once the cursor is past the end of text.
     */
    private int peekChar() {
        if (pos > text.length - 1) {
            return -1;
        }
        return text[pos];
    }

    /**
     * This has no bounds check, so each caller peeks first to make sure a character is there.
     */
    private char nextChar() {
        return text[pos++];
    }

    /**
     * Reads one Set-Cookie value into an array of cookies, one per comma-separated entry, and
     * grows the array by one as each entry closes. An entry's first token is split into name and
     * value at its first '='; with no '=', or '=' in first place, name stays null. Attributes are
     * told apart only by their first letter: d for domain, p for path, e for expires, and any
     * other is skipped. A second pass turns each expires string into expiryTime.
     */
    private Cookie[] parseSetCookie(String s) {
        text = s.toCharArray();
        pos = 0;
        Cookie c[] = null;
        outer:
        while (peekChar() >= 0) {
            skipWhitespace();
            if (peekChar() < 0) {
                break;
            }

            // A comma here separates this entry from the previous one.
            if (peekChar() == ',') {
                pos++;
            }
            skipWhitespace();
            Cookie cookie = new Cookie();
            String token = readToken();
            int x = -1;
            if ((x = token.indexOf('=')) > 0) {
                cookie.name = token.substring(0, x);
                cookie.value = token.substring(x + 1);
            }
            // Reads attributes until a comma or the end of the text closes the entry; each case
            // leaves the cursor past that attribute's ';'.
            for (; ; ) {
                skipWhitespace();
                switch (peekChar()) {
                    case -1:
                    case ',':
                        if (c == null) {
                            c = new Cookie[1];
                        } else {
                            Cookie t[] = new Cookie[c.length + 1];
                            System.arraycopy(c, 0, t, 0, c.length);
                            c = t;
                        }
                        c[c.length - 1] = cookie;
                        continue outer;

                    case 'D':
                    case 'd':
                        skipToValue();
                        token = readToken();
                        if (token != null && !token.equals("")) {
                            cookie.domain = UrlUtils.urlDecode(token);
                        }
                        continue;

                    case 'P':
                    case 'p':
                        skipToValue();
                        token = readToken();
                        if (token != null && !token.equals("")) {
                            cookie.path = UrlUtils.urlDecode(token);
                        }
                        continue;

                    case 'E':
                    case 'e':
                        skipToValue();
                        // The date holds a comma after the weekday, so the token is read on past it.
                        token = readToken();
                        if (peekChar() == ',') {
                            pos++;
                            token = token + "," + readToken();
                        }
                        if (token != null) {
                            cookie.expires = UrlUtils.urlDecode(token);
                        }
                        continue;

                    default:
                        // Skips an unrecognised attribute up to and past its ';', but stops before
                        // a ',' so the entry can close.
                        for (; peekChar() != ';' && peekChar() != ',' && peekChar() >= 0; pos++) ;
                        if (peekChar() == ';') {
                            pos++;
                        }
                        continue;
                }
            }
        }
        // The cursor fields are cleared here and then reused for each expires string.
        text = null;
        pos = 0;
        if (c != null) {
            for (int i = 0; i < c.length; i++) {
                if (c[i].expires != null) {
                    // Any failure, such as digits Integer.parseInt rejects or a read past the end
                    // of the string, is swallowed, and that cookie's expiryTime stays 0.
                    try {
                        Cookie cc = c[i];
                        String expires = c[i].expires;
                        if (expires != null) {
                            text = expires.toCharArray();
                            pos = 0;
                            // Skips the weekday and its comma; the day of the month follows, read
                            // up to a '-' or whitespace.
                            while (peekChar() >= 0 && peekChar() != ',') {
                                pos++;
                            }
                            pos++;
                            skipWhitespace();
                            StringBuffer b = new StringBuffer();
                            while (peekChar() > 32 && peekChar() < 127 && peekChar() != '-') {
                                b.append(nextChar());
                            }
                            int date = Integer.parseInt(b.toString());
                            // Skips the '-' or whitespace between the day and the month name.
                            do {
                                if ((peekChar() < 0 || peekChar() > 32) && (peekChar() < 127) && peekChar() != '-') {
                                    break;
                                }
                                pos++;
                            } while (true);
                            // zero-based month index
                            int month = 0;
                            // The month is chosen from as few letters as tell it apart. "Ja" is
                            // January, and June or July is settled by the third letter. March or
                            // May is settled by the third letter, and April or August by the
                            // second. F, S, O, N and D need only the first letter.
                            switch (peekChar()) {
                                case 'J':
                                case 'j':
                                    pos++;
                                    if (peekChar() == 'a' || peekChar() == 'A') {
                                        month = 0;
                                    } else {
                                        pos++;
                                        if (peekChar() == 'l' || peekChar() == 'L') {
                                            month = 6;
                                        } else {
                                            month = 5;
                                        }
                                    }
                                    break;

                                case 'F':
                                case 'f':
                                    month = 1;
                                    break;

                                case 'M':
                                case 'm':
                                    pos += 2;
                                    if (peekChar() == 'y' || peekChar() == 'Y') {
                                        month = 4;
                                    } else {
                                        month = 2;
                                    }
                                    break;

                                case 'A':
                                case 'a':
                                    pos++;
                                    if (peekChar() == 'p' || peekChar() == 'P') {
                                        month = 3;
                                    } else {
                                        month = 7;
                                    }
                                    break;

                                case 'S':
                                case 's':
                                    month = 8;
                                    break;

                                case 'O':
                                case 'o':
                                    month = 9;
                                    break;

                                case 'N':
                                case 'n':
                                    month = 10;
                                    break;

                                case 'D':
                                case 'd':
                                    month = 11;
                                    break;
                            }
                            // Skips the rest of the month name, then the separator before the
                            // year.
                            do {
                                if (peekChar() <= 32 || peekChar() >= 127 || peekChar() == '-') {
                                    break;
                                }
                                pos++;
                            } while (true);
                            do {
                                if ((peekChar() < 0 || peekChar() > 32) && (peekChar() < 127) && peekChar() != '-') {
                                    break;
                                }
                                pos++;
                            } while (true);
                            b = new StringBuffer();
                            while (peekChar() != '-' && peekChar() > 32 && peekChar() < 127) {
                                b.append(nextChar());
                            }
                            int year = Integer.parseInt(b.toString());
                            // Each time field is taken as two digits followed by one separator.
                            // With a leading '0' only the second digit is parsed, so "07:05:09"
                            // gives hour 7, minute 5 and second 9, while "14" parses both digits.
                            skipWhitespace();
                            int hour = 0;
                            int minute = 0;
                            int second = 0;
                            if (peekChar() == '0') {
                                pos++;
                                hour = Integer.parseInt(new String(text, pos, 1));
                                pos++;
                                pos++;
                            } else {
                                hour = Integer.parseInt(new String(text, pos, 2));
                                pos += 2;
                                pos++;
                            }
                            if (peekChar() == '0') {
                                pos++;
                                minute = Integer.parseInt(new String(text, pos, 1));
                                pos++;
                                pos++;
                            } else {
                                minute = Integer.parseInt(new String(text, pos, 2));
                                pos += 2;
                                pos++;
                            }
                            if (peekChar() == '0') {
                                pos++;
                                second = Integer.parseInt(new String(text, pos, 1));
                                pos++;
                                pos++;
                            } else {
                                second = Integer.parseInt(new String(text, pos, 2));
                                pos += 2;
                                pos++;
                            }
                            cc.expiryTime = DateClock.toEpochMillis(year, month, date, hour, minute, second);
                        }
                    } catch (Exception e) {
                    }
                }
            }

        }
        return c;
    }

    /**
     * Every control character, the space and DEL (127) count as whitespace.
     */
    private void skipWhitespace() {
        for (; peekChar() >= 0 && peekChar() <= 32 || peekChar() == 127; pos++) ;
    }

    /**
     * Moves past the next '=' and any whitespace after it, which lands on an attribute's value;
     * without an '=' the cursor ends past the end.
     */
    private void skipToValue() {
        for (; peekChar() != '=' && peekChar() >= 0; pos++) ;
        pos++;
        skipWhitespace();
    }

    /**
     * Collects characters up to ';', ',' or the end of the text. A trailing ';' is consumed but a
     * ',' is not, so callers still see entry boundaries and the comma inside an expires date.
     */
    private String readToken() {
        StringBuffer b = new StringBuffer();
        for (; peekChar() != ';' && peekChar() != ',' && peekChar() >= 0; ) {
            b.append(nextChar());
        }

        if (peekChar() == ';') {
            pos++;
        }
        return b.toString();
    }

    /**
     * Stored cookies, each element a Cookie.
     */
    private Vector cookies = new Vector();
    /**
     * Character cursor shared by the parsing helpers; it is set only while parseSetCookie runs.
     */
    private char[] text;
    private int pos;
}
