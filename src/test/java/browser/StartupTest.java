package browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import harness.Midlet;
import org.junit.Test;

public class StartupTest {
    @Test
    public void firstStartShowsKeyGuideThenMainScreenAndLogsIn() throws Exception {
        Midlet m = new Midlet().start();
        Midlet.waitFor(() -> (int) m.a("loadState") >= 1, 15000);
        Midlet.sleep(500);
        assertNotNull("the key guide opens on a first run", m.screen("activeOverlay"));
        m.keyGuide();
        Midlet.waitFor(() -> (int) m.a("loadState") == 4, 10000);
        m.loggedIn();
        assertNotNull(m.a("sessionId"));
        assertEquals("Portal", m.pageTitle());
        assertTrue(m.pageText().contains("Welcome to the portal"));
    }
}
