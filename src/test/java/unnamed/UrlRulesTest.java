/*
 * Pins the static UrlUtils helpers: splitting a URL into host and path, normalizing, resolving
 * references against a page, and escaping and decoding. Each assertion pairs one input with its
 * exact expected result.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The URL rules that HttpClient, CookieManager and WmlParser rest on. */
public class UrlRulesTest {
    @Test
    public void hostAndPathAlwaysStartingWithSlash() {
        // The path always starts with '/', even when only a query follows the host, and the port
        // stays in the host; a non-http scheme and null both give null.
        assertArrayEquals(new String[]{"sms.service.example", "/"}, UrlUtils.splitHost(UrlUtils.normalize("http://sms.service.example")));
        assertArrayEquals(new String[]{"h.example:8080", "/?q=1"}, UrlUtils.splitHost("http://h.example:8080?q=1"));
        assertArrayEquals(new String[]{"h.example", "/a/b.wml?x=/y"}, UrlUtils.splitHost("http://h.example/a/b.wml?x=/y"));
        assertNull(UrlUtils.splitHost("datou://prev"));
        assertNull(UrlUtils.splitHost(null));
        assertEquals("http://h.example/a.wml", UrlUtils.normalize(" h.example/a.wml#top "));
    }

    @Test
    public void referencesResolveAgainstThePage() {
        String host = "h.example", path = "/dir/sub/page.wml?x=1";
        // Relative names resolve against the page's directory, ../ climbs one level, a leading /
        // starts from the root, and a bare query replaces only the query.
        assertEquals("http://h.example/dir/sub/next.wml", UrlUtils.resolveUrl("next.wml", host, path));
        assertEquals("http://h.example/dir/up.wml", UrlUtils.resolveUrl("../up.wml", host, path));
        assertEquals("http://h.example/root.wml", UrlUtils.resolveUrl("/root.wml", host, path));
        assertEquals("http://h.example/dir/sub/page.wml?y=2", UrlUtils.resolveUrl("?y=2", host, path));
        // Fragments and other schemes come back unchanged, as does any reference when there is no
        // host or path.
        assertEquals("#card", UrlUtils.resolveUrl("#card", host, path));
        assertEquals("tel://123", UrlUtils.resolveUrl("tel://123", host, path));
        assertEquals("page.wml", UrlUtils.resolveUrl("page.wml", null, null));
        // resolve takes a whole base URL, and an absolute reference replaces it.
        assertEquals("http://o.example/x", UrlUtils.resolve("http://h.example/a/b", "http://o.example/x"));
        assertEquals("http://h.example/a/c", UrlUtils.resolve("http://h.example/a/b", "c"));
    }

    @Test
    public void escapingAndDecodingRoundTrip() {
        // Characters are escaped as their UTF-8 bytes, and '~' is kept; null gives an empty
        // string.
        assertEquals("a%20b%3A%2F%D0%AF~", UrlUtils.escape("a b:/Я~"));
        assertEquals("", UrlUtils.escape(null));
        // '+' becomes a space, and a '%' with no two digits after it is kept as it is.
        assertEquals("a b:/Я", UrlUtils.urlDecode("a+b%3A%2F%D0%AF"));
        assertEquals("100%", UrlUtils.urlDecode("100%"));
        assertEquals("&lt;a href=&quot;x&quot;&gt;&amp;&apos;", UrlUtils.escapeXml("<a href=\"x\">&'"));
        // decode turns UTF-8 bytes held as chars back into one character and leaves a lone byte
        // that forms no sequence as it is.
        assertEquals("Я", UrlUtils.decode("\u00d0\u00af"));
        assertEquals("caf\u00e9", UrlUtils.decode("caf\u00e9"));
        // The query is trimmed and its inner space escaped before it is appended.
        assertEquals("http://s.example/?q=blue%20sky", UrlUtils.buildSearchUrl("http://s.example/?q=", " blue sky "));
    }
}
