package browser;

import static harness.Midlet.DOWN;
import static harness.Midlet.FIRE;
import static harness.Midlet.LEFT_SOFT;
import static harness.Midlet.RIGHT_SOFT;
import static harness.Midlet.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import harness.Midlet;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {
    @Test
    public void dialogsAndScreensFromPageLinks() throws Exception {
        Midlet m = new Midlet().startToMainScreen().loggedIn();
        m.focus("datou://dialog");
        m.press(FIRE);
        // dialogText() is non-null while a dialog is up; RIGHT_SOFT closes it, and the wait for
        // null makes sure it closed before the next link is focused.
        waitFor(() -> m.dialogText() != null, 3000);
        assertTrue(m.dialogText(), m.dialogText().contains("Hello from the page"));
        m.press(RIGHT_SOFT);
        waitFor(() -> m.dialogText() == null, 3000);
        m.focus("datou://addbookmark");
        m.press(FIRE);
        waitFor(() -> m.dialogText() != null, 3000);
        assertTrue(m.dialogText(), m.dialogText().contains("Добавлено в список закладок!"));
        m.press(RIGHT_SOFT);
        waitFor(() -> m.dialogText() == null, 3000);
        String[] links = {"datou://history", "datou://bookmark", "datou://systemSet"};
        // Expected mode of bookmarkScreen for each link, in the same order: history 2, bookmark 1,
        // systemSet 5.
        int[] modes = {2, 1, 5};
        for (int i = 0; i < links.length; i++) {
            m.focus(links[i]);
            m.press(FIRE);
            Midlet.sleep(500);
            assertEquals(modes[i], Midlet.get(m.screen("bookmarkScreen"), "mode"));
            assertTrue((boolean) Midlet.get(m.screen("bookmarkScreen"), "visible"));
            m.press(RIGHT_SOFT);
            waitFor(() -> !(boolean) Midlet.get(m.screen("bookmarkScreen"), "visible"), 3000);
        }
    }

    @Test
    public void externalLinksGoToPlatformRequest() throws Exception {
        Midlet m = new Midlet().startToMainScreen().loggedIn();
        for (String link : new String[]{"tel://", "wtai://", "browser://"}) {
            m.focus(link);
            m.press(FIRE);
        }
        Midlet.sleep(500);
        assertEquals("[tel:5551234, tel:5559876, http://www.example.org/]", Midlet.requests.toString());
    }

    @Test
    public void tellAFriendSendsTheSmsFromMenuAndLink() throws Exception {
        Midlet m = new Midlet().startToMainScreen().loggedIn();
        // SENT collects each message as {address, text}; clearing it first lets the size checks
        // count only this test's three messages.
        Vector<?> sent = org.microemu.cldc.sms.Connection.SENT;
        sent.clear();
        m.menu(5);
        Object panel = Midlet.get(m.screen("bookmarkScreen"), "listPanel");
        // A row is chosen by pressing DOWN until the panel's selectedIndex reaches it: row 1 asks
        // for the number, row 4 sends.
        while ((int) Midlet.get(panel, "selectedIndex") != 1) {
            m.press(DOWN);
        }
        m.press(FIRE);
        m.enterText("5557777");
        while ((int) Midlet.get(panel, "selectedIndex") != 4) {
            m.press(DOWN);
        }
        m.press(FIRE);
        waitFor(() -> sent.size() == 1, 5000);
        String[] sms = (String[]) sent.get(0);
        assertEquals("sms://5557777", sms[0]);
        assertTrue(sms[1], sms[1].startsWith("Привет"));
        m.press(RIGHT_SOFT);
        waitFor(() -> !(boolean) Midlet.get(m.screen("bookmarkScreen"), "visible"), 3000);
        m.focus("js://");
        m.press(FIRE);
        Midlet.sleep(500);
        Object form = Midlet.get(m.screen("bookmarkScreen"), "listPanel");
        while ((int) Midlet.get(form, "selectedIndex") != 4) {
            m.press(DOWN);
        }
        m.press(FIRE);
        waitFor(() -> sent.size() == 2, 5000);
        assertEquals("sms://5550001", ((String[]) sent.get(1))[0]);
        assertEquals("Try it", ((String[]) sent.get(1))[1]);
        m.press(RIGHT_SOFT);
        waitFor(() -> !(boolean) Midlet.get(m.screen("bookmarkScreen"), "visible"), 3000);
        m.focus("sms://");
        m.press(FIRE);
        waitFor(() -> sent.size() == 3, 5000);
        assertEquals("[sms://5552222, Hi there]", java.util.Arrays.toString((String[]) sent.get(2)));
    }

    @Test
    public void searchLoadsTheQueryOfTheChosenSystem() throws Exception {
        Midlet m = new Midlet().startToMainScreen().loggedIn();
        m.menu(1, 4);
        waitFor(() -> m.display().getCurrent() instanceof Form, 5000);
        Form form = (Form) m.display().getCurrent();
        ((TextField) form.get(0)).setString("blue sky");
        ((ChoiceGroup) form.get(1)).setSelectedIndex(0, true);
        // Fires the form's okCommand directly through MicroEmulator's display access instead of a
        // key press. StringUtil.promptSearch then hands back the chosen system's address, and
        // buildSearchUrl appends the escaped query, so "blue sky" becomes "blue%20sky".
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction((Command) Midlet.get(form, "okCommand"), form);
        m.waitForPage("Search");
        assertTrue(m.pageText(), m.pageText().contains("Results for: blue sky"));
    }

    @Test
    public void helpFullScreenTrafficAndExit() throws Exception {
        Midlet m = new Midlet().startToMainScreen().loggedIn();
        // Menu 4 rows 1 and 2 open help pages whose addresses came with the log-in answer:
        // applyLogin stores a "help" node's data1 as shortcutsUrl and its id as reviewUrl.
        m.menu(4, 1);
        m.waitForPage("Help");
        assertTrue(m.pageText().contains("Help: shortcuts"));
        m.menu(4, 2);
        m.waitForPage("Help");
        assertTrue(m.pageText().contains("Help: review"));
        m.press('#');
        assertTrue((boolean) m.a("fullScreen"));
        assertFalse((boolean) Midlet.get(m.screen("header"), "visible"));
        m.menu(2, 5);
        assertFalse((boolean) m.a("fullScreen"));
        assertTrue((boolean) Midlet.get(m.screen("header"), "visible"));
        // Two taps at the same point toggle full screen, as '#' and menu 2,5 do; the second pair
        // of taps toggles it back.
        m.tap(80, 90);
        m.tap(80, 90);
        assertTrue("a double tap goes full screen", (boolean) m.a("fullScreen"));
        m.tap(80, 90);
        m.tap(80, 90);
        assertFalse((boolean) m.a("fullScreen"));
        m.tap(8, 170);
        // screenStack grows to two entries after the tap near the lower left corner and shrinks
        // back to one on RIGHT_SOFT.
        waitFor(() -> ((int[]) m.screen("screenStack")).length == 2, 3000);
        m.press(RIGHT_SOFT);
        waitFor(() -> ((int[]) m.screen("screenStack")).length == 1, 3000);
        m.press('*');
        waitFor(() -> m.dialogText() != null, 3000);
        assertTrue(m.dialogText(), m.dialogText().contains("Загружен трафик:") && m.dialogText().contains("Общий поток месяца:"));
        m.press(RIGHT_SOFT);
        waitFor(() -> m.dialogText() == null, 3000);
        // Class handles for the static fields read after exit: GameLoop.stopped, and
        // Application.a's saved and configChanged.
        Class<?> app = m.cls("Application.a");
        Class<?> loop = m.cls("unnamed.GameLoop");
        m.menu(6);
        waitFor(() -> m.dialogText() != null, 3000);
        m.press(LEFT_SOFT);
        waitFor(() -> (boolean) Midlet.get(loop, "stopped"), 10000);
        assertTrue("settings saved", (boolean) Midlet.get(app, "saved"));
        assertFalse((boolean) Midlet.get(app, "configChanged"));
    }
}
