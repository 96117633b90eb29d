/*
 * Checks page loading end to end against the PortalServer test server: links, back, refresh and
 * home, typed addresses, cancelling, form submission by GET and POST, redirects, cookies, gzip
 * answers, images and WML markup. Each test logs in, presses keys through harness.Midlet and
 * confirms results by page title, page text, reflected fields of the current tab or the records in
 * PortalServer.LOG.
 */
package browser;

import static harness.Midlet.DOWN;
import static harness.Midlet.FIRE;
import static harness.Midlet.RIGHT_SOFT;
import static harness.Midlet.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import harness.Midlet;
import org.junit.Test;
import portal.PortalServer;

public class PageTest {
    private static final String PORTAL = "http://wap.portal.example/";

    /**
     * True when any logged request went to the host with a path starting with the prefix; record
     * index 1 is the host and 2 the path.
     */
    private static boolean requested(String host, String path) {
        return PortalServer.LOG.stream().anyMatch(r -> host.equals(r[1]) && r[2].startsWith(path));
    }

    @Test
    public void linkBackRefreshHomeAndUrlPrompt() throws Exception {
        Midlet m = new Midlet().startToMainScreen().loggedIn();
        m.press(FIRE);
        m.waitForPage("Second");
        m.press(RIGHT_SOFT);
        m.waitForPage("Portal");
        int before = PortalServer.LOG.size();
        m.menu(2, 2);
        // Refresh is confirmed by a new log record and the load ending, not by the page, since the
        // title stays "Portal".
        waitFor(() -> PortalServer.LOG.size() > before && !m.loading(), 10000);
        assertTrue(requested("wap.portal.example", "/index.wml"));
        m.menu(1, 2);
        m.enterText("wap.portal.example/page2.wml");
        m.waitForPage("Second");
        m.menu(1, 1);
        m.waitForPage("Portal");
    }

    @Test
    public void cancelStopsASlowLoad() throws Exception {
        Midlet m = new Midlet().startToMainScreen().loggedIn();
        // Event (7, 4) with an address starts a load; the slow path answers after 3000 ms, so the
        // load is still running when RIGHT_SOFT cancels it half a second later.
        m.post(7, 4, PORTAL + "slow?ms=3000");
        waitFor(m::loading, 5000);
        Midlet.sleep(500);
        m.press(RIGHT_SOFT);
        waitFor(() -> !m.loading(), 2000);
        // Waiting past the server's delay shows the late answer never replaces the page:
        // LoadTask.cancel sets the stop request, which makes send and showPage drop the result,
        // and fail posts no failure page once stop is requested.
        Midlet.sleep(3500);
        assertEquals("Portal", m.pageTitle());
    }

    @Test
    public void formValuesReachTheServerByGetAndPost() throws Exception {
        Midlet m = new Midlet().startToMainScreen().loggedIn();
        m.open(PORTAL + "form.wml");
        m.press(FIRE);
        m.enterText("Ivan Petrov");
        m.press(DOWN);
        m.press(FIRE);
        m.enterText("secret");
        m.press(DOWN);
        m.press(FIRE);
        m.press(DOWN);
        m.press(FIRE);
        m.press(DOWN);
        m.press(DOWN);
        m.press(FIRE);
        m.waitForPage("Echo");
        String echo = m.pageText();
        assertTrue(echo, echo.contains("Method: GET") && echo.contains("name=Ivan Petrov") && echo.contains("pw=secret")
                && echo.contains("color=g") && echo.contains("note=two words"));
        m.open(PORTAL + "form.wml");
        m.focus("msg");
        m.press(FIRE);
        m.enterText("hello");
        // In "echo*post" the part after '*' starts with "post", so LoadTask.request sends method
        // 200 to the address before '*'; with no '|' the body is an empty array.
        m.focus(PORTAL + "echo*post");
        m.press(FIRE);
        m.waitForPage("Echo");
        assertTrue(m.pageText(), m.pageText().contains("Method: POST") && m.pageText().contains("msg=hello"));
    }

    @Test
    public void redirectCookieAndGzipAnswers() throws Exception {
        Midlet m = new Midlet().startToMainScreen().loggedIn();
        m.open(PORTAL + "redirect");
        // The redirect must end on the page titled "Second"; UrlUtils.resolve resolves a redirect
        // location against the address that answered.
        assertEquals("Second", m.pageTitle());
        m.open(PORTAL + "setcookie");
        m.open(PORTAL + "readcookie");
        assertTrue(m.pageText(), m.pageText().contains("visit=v"));
        m.open(PORTAL + "dropcookie");
        m.open(PORTAL + "readcookie");
        assertTrue(m.pageText(), !m.pageText().contains("visit="));
        m.open(PORTAL + "gzip/page2.wml");
        assertEquals("Second", m.pageTitle());
    }

    @Test
    public void imagesReplaceTheirPlaceholders() throws Exception {
        Midlet m = new Midlet().startToMainScreen().loggedIn();
        m.open(PORTAL + "images.wml");
        waitFor(() -> requested("wap.portal.example", "/pic.png") && !m.loading(), 10000);
        Midlet.sleep(500);
        // Path to the widgets: browser screen, currentTab, its data panel, then items.
        Object[] items = (Object[]) Midlet.get(Midlet.get(Midlet.get(m.screen("browser"), "currentTab"), "data"), "items");
        int images = 0;
        for (Object item : items) {
            if ((boolean) Midlet.get(item, "usingFallback")) {
                Object image = Midlet.get(((Object[]) Midlet.get(item, "items"))[0], "content");
                assertTrue(image != null);
                images++;
            }
        }
        // Exactly three items must use their fallback with an image in their first child's
        // content.
        assertEquals(3, images);
    }

    @Test
    public void markupBreaksAnchorsTimersSetvarsAndStyles() throws Exception {
        Midlet m = new Midlet().startToMainScreen().loggedIn();
        m.open(PORTAL + "page2.wml");
        m.open(PORTAL + "markup.wml");
        Object[] items = (Object[]) Midlet.get(Midlet.get(Midlet.get(m.screen("browser"), "currentTab"), "data"), "items");
        StringBuilder kinds = new StringBuilder();
        for (Object item : items) {
            kinds.append(Midlet.get(item, "kind")).append(' ');
        }
        // The kind field of all ten top-level items, in order.
        assertEquals("131 101 121 101 121 101 121 111 121 111 ", kinds.toString());
        assertTrue(m.pageText(), m.pageText().contains("|Two words here|") && m.pageText().contains("|Spanned|"));
        Object link = items[7];
        // items[7] is a link whose ItemStyle.color, the unfocused text colour, must be 0xff0000.
        assertEquals(0xff0000, Midlet.get(Midlet.get(link, "style"), "color"));
        m.focus("datou://prev");
        m.press(FIRE);
        m.waitForPage("Second");
        m.press(RIGHT_SOFT);
        m.waitForPage("Portal");
        Object page = Midlet.get(Midlet.get(m.screen("browser"), "currentTab"), "data");
        // UrlUtils.resolveUrl returns "#bottom" as it is; firing it must leave the page's scroll
        // offset negative.
        m.focus("#bottom");
        m.press(FIRE);
        Midlet.sleep(800);
        assertTrue((int) Midlet.invoke(page, "getScrollOffset", new Class[0]) < 0);
        m.open(PORTAL + "forward.wml");
        m.waitForPage("Second");
        m.open(PORTAL + "timer.wml");
        m.waitForPage("Second");
        m.open(PORTAL + "enter.wml");
        m.waitForPage("Second");
        m.open(PORTAL + "form.wml");
        m.focus(PORTAL + "echo?name=$(name)^");
        m.press(FIRE);
        m.waitForPage("Echo");
        assertTrue(m.pageText(), m.pageText().contains("name=Preset"));
        m.open(PORTAL + "form.wml");
        // The trailing '*' leaves an empty suffix, which does not start with "post", so request
        // strips it and sends a GET to the address before it.
        m.focus(PORTAL + "echo?name=$(name)&color=$(color)*");
        m.press(FIRE);
        m.waitForPage("Echo");
        assertTrue(m.pageText(), m.pageText().contains("color=r"));
        m.open(PORTAL + "form.wml");
        m.focus(PORTAL + "echo?set=");
        m.press(FIRE);
        m.waitForPage("Echo");
        // The echoed answer must hold set=Var, a value the link's own address does not contain.
        assertTrue(m.pageText(), m.pageText().contains("set=Var"));
    }
}
