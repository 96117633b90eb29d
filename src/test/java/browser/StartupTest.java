/*
 * Drives the browser MIDlet through the Midlet harness from a cold start: the key guide on a first
 * run, the key check from the menu, a refused log-in, and a start page kept from an earlier
 * log-in. Each test waits on state read by reflection, such as loadState reaching 4 or a session
 * id, and presses keys as a user would. Restarts reuse the same Midlet object, so its record
 * stores carry over. PortalServer.refuseLogins is static, so each test that sets it clears it
 * again in a finally block.
 */
package browser;

import static harness.Midlet.DOWN;
import static harness.Midlet.FIRE;
import static harness.Midlet.LEFT;
import static harness.Midlet.LEFT_SOFT;
import static harness.Midlet.RIGHT;
import static harness.Midlet.RIGHT_SOFT;
import static harness.Midlet.UP;
import static harness.Midlet.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import harness.Midlet;
import org.junit.Test;
import portal.PortalServer;

public class StartupTest {
    @Test
    public void firstStartShowsKeyGuideThenMainScreenAndLogsIn() throws Exception {
        Midlet m = new Midlet().start();
        waitFor(() -> (int) m.a("loadState") >= 1, 15000);
        // The half-second pause gives the overlay time to open before it is checked;
        // startToMainScreen waits 300 ms for the same check.
        Midlet.sleep(500);
        assertNotNull("the key guide opens on a first run", m.screen("activeOverlay"));
        // Presses FIRE, then the default keys in turn until the guide closes.
        m.keyGuide();
        waitFor(() -> (int) m.a("loadState") == 4, 10000);
        m.loggedIn();
        assertNotNull(m.a("sessionId"));
        assertNotNull("a first log-in brings credentials", m.a("password"));
        assertEquals("Portal", m.pageTitle());
        assertTrue(m.pageText().contains("Welcome to the portal"));
        assertTrue((boolean) Midlet.get(m.screen("header"), "visible"));
        assertTrue((boolean) Midlet.get(m.screen("footer"), "visible"));
    }

    @Test
    public void keyCheckFromMenuAppliesAndKeepsTheKeys() throws Exception {
        Midlet m = new Midlet().startToMainScreen().loggedIn();
        // Opens the main menu and picks entry 3, then entry 4; the wait below shows that this
        // opens an overlay.
        m.menu(3, 4);
        waitFor(() -> m.screen("activeOverlay") != null, 3000);
        // These are the guide's default keys with the two soft keys swapped, so the restart below
        // can show which order was stored.
        int[] keys = {RIGHT_SOFT, DOWN, FIRE, LEFT_SOFT, UP, LEFT, RIGHT};
        for (int key : keys) {
            m.tapKey(key);
        }
        waitFor(() -> m.screen("activeOverlay") == null, 3000);
        // The codes are stored in the order they were answered.
        assertArrayEquals(keys, (int[]) m.a("keyCodes"));
        Midlet.sleep(1500);
        m.destroy();
        m.start();
        waitFor(() -> (int) m.a("loadState") == 4, 15000);
        assertNull("no guide once keys are stored", m.screen("activeOverlay"));
        assertArrayEquals(keys, (int[]) m.a("keyCodes"));
        m.loggedIn();
        // RIGHT_SOFT was given first, so it now opens the menu and pushes a second screen onto
        // screenStack.
        m.press(RIGHT_SOFT);
        waitFor(() -> ((int[]) m.screen("screenStack")).length == 2, 3000);
    }

    @Test
    public void refusedLogInShowsItsPageAndTheLinkLogsInAgain() throws Exception {
        PortalServer.refuseLogins = true;
        Midlet m;
        try {
            m = new Midlet().startToMainScreen();
            // The refusal page has no title; the 20 s limit covers the log-in round trip.
            waitFor(() -> m.pageTitle() == null && m.pageText().startsWith("Войти не удалось"), 20000);
        } finally {
            PortalServer.refuseLogins = false;
        }
        assertNull(m.a("sessionId"));
        m.focus("login://login");
        m.press(FIRE);
        m.waitForPage("Portal");
        assertNotNull(m.a("sessionId"));
    }

    @Test
    public void startPageFromTheLogInIsShownAtOnceOnTheNextStart() throws Exception {
        Midlet m = new Midlet().startToMainScreen().loggedIn();
        Midlet.sleep(1500);
        m.destroy();
        // Log-ins are refused from here on, so the Portal page on the next start can only come
        // from storage.
        PortalServer.refuseLogins = true;
        try {
            m.start();
            waitFor(() -> (int) m.a("loadState") == 4, 15000);
            Midlet.sleep(4000);
            assertEquals("Portal", m.pageTitle());
            assertTrue(m.pageText().contains("Welcome to the portal"));
            // A null session confirms that no log-in succeeded during the 4 s wait.
            assertNull(m.a("sessionId"));
            assertNotNull("search systems from store ms", m.a("searchPrefixes"));
            m.press(FIRE);
            m.waitForPage("Second");
        } finally {
            PortalServer.refuseLogins = false;
        }
    }
}
