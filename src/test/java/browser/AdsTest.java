/*
 * Drives the emulated MIDlet through harness.Midlet to check the ticker on the main screen and a
 * request that repeats to sms.service.example. Each test logs in first, reads private fields by
 * reflection with Midlet.get and polls PortalServer.LOG, whose records hold the host at index 1
 * and a text at index 3.
 */
package browser;

import static harness.Midlet.DOWN;
import static harness.Midlet.FIRE;
import static harness.Midlet.LEFT_SOFT;
import static harness.Midlet.waitFor;
import static org.junit.Assert.assertTrue;

import harness.Midlet;
import org.junit.Test;
import portal.PortalServer;

public class AdsTest {
    @Test
    public void tickerShowsDateTimeAndTheUsersAdsAndFireOpensAnAd() throws Exception {
        Midlet m = new Midlet().startToMainScreen().loggedIn();
        Object model = Midlet.get(m.screen("ticker"), "model");
        // The ticker model fills its items later, so the wait allows up to 15 seconds for exactly
        // five cards before their texts are joined with '|'.
        waitFor(() -> Midlet.get(model, "items") != null && ((Object[]) Midlet.get(model, "items")).length == 5, 15000);
        StringBuilder texts = new StringBuilder();
        for (Object card : (Object[]) Midlet.get(model, "items")) {
            texts.append(Midlet.invoke(card, "getText", new Class[0])).append('|');
        }
        String user = (String) m.a("username");
        assertTrue(texts.toString(), texts.toString().startsWith("Hello " + user + "|Pictures|"));
        assertTrue(texts.toString(), texts.toString().matches("(?s).*\\|\\d{4}-\\d{1,2}-\\d{1,2}\\|.*"));
        m.press('0');
        Midlet.sleep(300);
        m.press(FIRE);
        m.waitForPage("Second");
    }

    @Test
    public void keepAlivePingCarriesTheAccountCookie() throws Exception {
        Midlet m = new Midlet().startToMainScreen().loggedIn();
        m.menu(3, 1);
        Object panel = Midlet.get(m.screen("bookmarkScreen"), "listPanel");
        while ((int) Midlet.get(panel, "selectedIndex") != 9) {
            m.press(DOWN);
        }
        m.press(FIRE);
        m.press(FIRE);
        m.press(LEFT_SOFT);
        waitFor(() -> PortalServer.LOG.stream().anyMatch(r -> "sms.service.example".equals(r[1])
                && r[3] != null && r[3].contains("ACCOUNT=" + m.a("username") + "|")), 20000);
        // The count taken once the first matching request arrives is the baseline; at most two
        // more in the next seven seconds bounds how often the request repeats.
        long pings = PortalServer.LOG.stream().filter(r -> "sms.service.example".equals(r[1])).count();
        Midlet.sleep(7000);
        assertTrue(PortalServer.LOG.stream().filter(r -> "sms.service.example".equals(r[1])).count() - pings <= 2);
    }
}
