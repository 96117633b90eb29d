/*
 * Checks that bookmarks, history, settings and the month's traffic count change the way the menu
 * actions make them, and read back the same after destroy and a fresh start of the same Midlet.
 * listText joins the captions with '|', so each assertion spells out the whole list order.
 * closeDialog and choose drive the dialogs and the settings form with key presses only. PORTAL
 * prefixes the pages that PortalServer serves.
 */
package browser;

import static harness.Midlet.DOWN;
import static harness.Midlet.FIRE;
import static harness.Midlet.LEFT_SOFT;
import static harness.Midlet.RIGHT_SOFT;
import static harness.Midlet.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import harness.Midlet;
import org.junit.Test;

public class StoreTest {
    private static final String PORTAL = "http://wap.portal.example/";

    /**
     * Each bookmark add opens a dialog; closing it with the right soft key keeps the next presses
     * from landing in it.
     */
    private static void closeDialog(Midlet m) {
        waitFor(() -> m.dialogText() != null, 3000);
        m.press(RIGHT_SOFT);
        waitFor(() -> m.dialogText() == null, 3000);
    }

    @Test
    public void bookmarksChangeAndSurviveARestart() throws Exception {
        Midlet m = new Midlet().startToMainScreen().loggedIn();
        // Menu 2 then 3 adds the page shown as a bookmark, as the list at 136 shows.
        m.menu(2, 3);
        closeDialog(m);
        m.open(PORTAL + "page2.wml");
        m.menu(2, 3);
        closeDialog(m);
        m.open(PORTAL + "images.wml");
        m.menu(2, 3);
        closeDialog(m);
        m.menu(1, 3);
        // The newest bookmark comes first: Images was added last.
        assertEquals("Images|Second|Portal|", m.listText());
        // Entry 1 renames the selected first bookmark through the text prompt.
        m.menu(1);
        m.enterText("Mine");
        assertEquals("Mine|Second|Portal|", m.listText());
        // Entry 3 moves the selected item one place down (Mine from index 0 to 1), and entry 2
        // after DOWN moves it back up.
        m.menu(3);
        assertEquals("Second|Mine|Portal|", m.listText());
        m.press(DOWN);
        m.menu(2);
        assertEquals("Mine|Second|Portal|", m.listText());
        // Entry 4 deletes the selected item, here Second.
        m.menu(4);
        assertEquals("Mine|Portal|", m.listText());
        m.menu(3);
        assertEquals("Portal|Mine|", m.listText());
        // Mine was renamed but still points to images.wml, so opening it shows the Images page.
        m.press(DOWN);
        m.press(FIRE);
        m.waitForPage("Images");
        // Adding Second again puts it at the top, as the list after the restart shows.
        m.open(PORTAL + "page2.wml");
        m.menu(2, 3);
        closeDialog(m);
        Midlet.sleep(1500);
        m.destroy();
        m.startToMainScreen().loggedIn();
        m.menu(1, 3);
        assertEquals("Second|Portal|Mine|", m.listText());
        // Entry 5 empties the list.
        m.menu(5);
        assertEquals("", m.listText());
    }

    @Test
    public void historyChangesAndSurvivesARestart() throws Exception {
        Midlet m = new Midlet().startToMainScreen().loggedIn();
        m.open(PORTAL + "page2.wml");
        m.open(PORTAL + "images.wml");
        // No pause is needed here, because destroy waits until StoreWriter is no longer busy.
        m.destroy();
        m.startToMainScreen().loggedIn();
        m.menu(1, 5);
        // Portal, loaded at this start, comes first, ahead of the two pages from the earlier run.
        assertTrue(m.listText(), m.listText().startsWith("Portal|Images|Second|"));
        // Entry 1 removes the selected top entry, and entry 2 at 178 clears the history.
        m.menu(1);
        assertTrue(m.listText(), m.listText().startsWith("Images|Second|"));
        m.press(FIRE);
        m.waitForPage("Images");
        m.menu(1, 5);
        m.menu(2);
        assertEquals("", m.listText());
    }

    /** Opens the settings form and picks option number choice of row. */
    private static void choose(Midlet m, int row, int downs) {
        // Rows are reached only by DOWN presses, so the calls below go in rising row order; FIRE
        // opens the row's choice, downs moves within it, and FIRE picks.
        Object panel = Midlet.get(m.screen("bookmarkScreen"), "listPanel");
        while ((int) Midlet.get(panel, "selectedIndex") != row) {
            m.press(DOWN);
        }
        m.press(FIRE);
        for (int i = 0; i < downs; i++) {
            m.press(DOWN);
        }
        m.press(FIRE);
    }

    @Test
    public void settingsThemeAndDefaultsSurviveARestart() throws Exception {
        Midlet m = new Midlet().startToMainScreen().loggedIn();
        m.menu(3, 1);
        choose(m, 2, 0);
        choose(m, 4, 1);
        choose(m, 6, 0);
        choose(m, 11, 3);
        // The left soft key saves the form; the asserted values show what rows 2, 4, 6 and 11 set.
        m.press(LEFT_SOFT);
        Midlet.sleep(500);
        assertEquals(1, m.a("pageFont"));
        assertFalse((boolean) m.a("loadImages"));
        assertEquals(4, m.a("cachedPages"));
        // Picks entry 2 of the settings menu's entry 2, which sets skinId to 3.
        m.menu(3, 2, 2);
        Midlet.sleep(1500);
        assertEquals(3, m.a("skinId"));
        m.destroy();
        m.startToMainScreen().loggedIn();
        assertEquals(1, m.a("pageFont"));
        assertFalse((boolean) m.a("loadImages"));
        assertEquals(4, m.a("cachedPages"));
        assertFalse((boolean) m.a("effectsOff"));
        assertEquals(3, m.a("skinId"));
        // The static colour fields show that skin 3 is applied after the restart to the header,
        // the choice popups and the gauge text.
        assertEquals(0xE05A9A, Midlet.get(m.cls("unnamed.HeaderBar"), "gradientTop"));
        assertEquals("choice popups", 0xF8C8DC, Midlet.get(m.cls("unnamed.BrowserScreen"), "colorChoiceBack"));
        assertEquals("gauge text", 0x400020, Midlet.get(m.cls("unnamed.BrowserScreen"), "colorGaugeText"));
        // Menu 3 then 3 puts back the defaults: images on, two cached pages, skin 1 and its header
        // gradient.
        m.menu(3, 3);
        Midlet.sleep(1500);
        assertTrue((boolean) m.a("loadImages"));
        assertEquals(2, m.a("cachedPages"));
        assertEquals(1, m.a("skinId"));
        assertEquals(0x014477, Midlet.get(m.cls("unnamed.HeaderBar"), "gradientTop"));
    }

    @Test
    public void monthsTrafficIsKeptAcrossARestart() throws Exception {
        Midlet m = new Midlet().startToMainScreen().loggedIn();
        m.open(PORTAL + "images.wml");
        Midlet.sleep(66000);
        // The total is the stored month count plus this session's sent and received bytes.
        long total = (long) m.a("monthBytes") + (long) m.a("bytesSent") + (long) m.a("bytesReceived");
        m.destroy();
        m.startToMainScreen();
        // After the restart the month count may fall below that total by at most 2048, so a total
        // of 50000 accepts 47952 through 50000.
        assertTrue(total > 0 && (long) m.a("monthBytes") >= total - 2048 && (long) m.a("monthBytes") <= total);
        m.press('*');
        waitFor(() -> m.dialogText() != null, 3000);
        assertTrue(m.dialogText(), m.dialogText().contains("Общий поток месяца:"));
    }
}
