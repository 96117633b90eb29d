package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * URL helpers: splitting, resolving and escaping, bytes to text, record store names, the search
 * URL and the text message sender.
 */
public final class UrlUtils {

    /**
     * Trims the URL, drops a fragment and adds "http://" and a root path where they are missing.
     * Returns null for null.
     */
    public static String normalize(String url) {
        if (url == null) {
            return null;
        }
        url = url.trim();
        int hashPos = url.indexOf('#');
        if (hashPos >= 0) {
            url = url.substring(0, hashPos);
        }
        if (url.indexOf("://") < 0) {
            url = "http://" + url;
        }
        if (url.indexOf('/', url.indexOf("://") + 3) < 0) {
            url += "/";
        }
        return url;
    }

    /**
     * Returns {host[:port], path and query}. The path always starts with '/'. Null when the URL
     * is not an http URL or has no host.
     */
    public static String[] splitHost(String url) {
        if (url == null || !url.startsWith("http://")) {
            return null;
        }
        String rest = url.substring(7);
        int slash = rest.indexOf('/');
        int query = rest.indexOf('?');
        if (query >= 0 && (slash < 0 || query < slash)) {
            slash = query;
        }
        String host = slash < 0 ? rest : rest.substring(0, slash);
        String path = slash < 0 ? "/" : rest.substring(slash);
        if (host.length() == 0) {
            return null;
        }
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        return new String[]{host, path};
    }

    /**
     * Resolves a redirect location against the URL that answered with it.
     */
    public static String resolve(String base, String location) {
        String[] parts = splitHost(base);
        return parts == null ? location : resolveUrl(location, parts[0], parts[1]);
    }

    /**
     * Resolves a page reference against the page's host and path. Absolute URLs, other schemes
     * ("datou://", "tel://" …) and "#id" jumps are returned as they are.
     */
    public static String resolveUrl(String ref, String host, String path) {
        if (ref == null) {
            return null;
        }
        ref = ref.trim();
        if (ref.indexOf("://") > 0 || ref.startsWith("#") || host == null) {
            return ref;
        }
        if (ref.startsWith("/")) {
            return "http://" + host + ref;
        }
        String dir = path == null ? "/" : path;
        int query = dir.indexOf('?');
        if (query >= 0) {
            dir = dir.substring(0, query);
        }
        dir = dir.substring(0, dir.lastIndexOf('/') + 1);
        if (ref.startsWith("?")) {
            dir = path.substring(0, query < 0 ? path.length() : query);
        }
        while (true) {
            if (ref.startsWith("./")) {
                ref = ref.substring(2);
            } else if (ref.startsWith("../")) {
                ref = ref.substring(3);
                if (dir.length() > 1) {
                    dir = dir.substring(0, dir.lastIndexOf('/', dir.length() - 2) + 1);
                }
            } else {
                break;
            }
        }
        return "http://" + host + dir + ref;
    }

    /**
     * Header values arrive one byte per char. A value that is valid UTF-8 is decoded as such;
     * anything else is kept.
     */
    public static String decode(String value) {
        if (value == null) {
            return null;
        }
        byte[] bytes = new byte[value.length()];
        for (int i = 0; i < bytes.length; i++) {
            char c = value.charAt(i);
            if (c > 255) {
                return value;
            }
            bytes[i] = (byte) c;
        }
        String text = bytesToString(bytes);
        return text == null || text.indexOf('\uFFFD') >= 0 ? value : text;
    }

    /**
     * Decodes %XX escapes (UTF-8) and '+' as a space.
     */
    public static String urlDecode(String s) {
        if (s == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length()) {
                try {
                    out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                    i += 2;
                    continue;
                } catch (NumberFormatException e) {
                }
            }
            if (c == '+') {
                out.write(' ');
            } else {
                byte[] b = utf8(String.valueOf(c));
                out.write(b, 0, b.length);
            }
        }
        String text = bytesToString(out.toByteArray());
        return text == null ? s : text;
    }

    /**
     * URL-escapes the UTF-8 bytes of s; letters, digits and "-_.~*" stay. Null gives "".
     */
    public static String escape(String s) {
        if (s == null) {
            return "";
        }
        byte[] bytes = utf8(s);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xFF;
            if (b >= 'a' && b <= 'z' || b >= 'A' && b <= 'Z' || b >= '0' && b <= '9'
                    || "-_.~*".indexOf(b) >= 0) {
                sb.append((char) b);
            } else {
                sb.append('%');
                sb.append("0123456789ABCDEF".charAt(b >> 4));
                sb.append("0123456789ABCDEF".charAt(b & 15));
            }
        }
        return sb.toString();
    }

    /**
     * Escapes the five XML special characters.
     */
    public static String escapeXml(String s) {
        if (s == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * UTF-8 bytes to text; null for null or undecodable input.
     */
    public static String bytesToString(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            return new String(data, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] utf8(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (Exception e) {
            return s.getBytes();
        }
    }

    /**
     * The record store name that holds the logical store name.
     */
    public static String storeName(String name) {
        return name;
    }

    /**
     * Reads the last record of a store, as StoreWriter wrote it with StreamIO.writeBytes. Null
     * when the store is empty or missing.
     */
    public static byte[] decodeToBytes(String name) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, false);
            if (store.getNumRecords() < 1) {
                return null;
            }
            return StreamIO.readBytes(new ByteArrayInputStream(
                    store.getRecord(store.getNextRecordID() - 1)));
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * The chosen system is the search address that the query is appended to.
     */
    public static String buildSearchUrl(String system, String query) {
        return system + escape(query == null ? null : query.trim());
    }

    /**
     * Background images of page styles are not loaded.
     */
    public static void loadBackgroundImage(String url, String host, String path) {
    }

    /**
     * Sends the text to the phone number on a thread of its own.
     */
    public static void sendSms(String phone, String text, boolean report) {
        new SmsSender("sms://" + phone, text).start();
    }
}
