package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Modal text entry and search, external requests and random numbers. The prompts block the
 * calling (game) thread until the user leaves the form, then show the canvas again.
 */
public final class StringUtil {
    /** The text or URL the last confirmed prompt returned. */
    public static String inputResult;

    private static Random random = new Random();

    /**
     * Shows a ClipboardTextBox and waits for it. True when the user pressed OK; the text is then
     * in inputResult.
     */
    public static boolean promptText(String title, String text, int maxSize, int constraints) {
        show(ClipboardTextBox.show(title, text, maxSize, constraints));
        while (ClipboardTextBox.isOpen()) {
            pause();
        }
        boolean confirmed = ClipboardTextBox.isConfirmed();
        inputResult = ClipboardTextBox.getText();
        ClipboardTextBox.close();
        show(GameLoop.getCanvas());
        return confirmed;
    }

    /**
     * Shows the SearchForm with the search systems the portal sent (a.searchNames,
     * a.searchPrefixes) and waits for it. True when the user pressed OK; the search URL is then in
     * inputResult.
     */
    public static boolean promptSearch() {
        if (Application.a.searchNames == null || Application.a.searchPrefixes == null) {
            return false;
        }
        show(SearchForm.createSearchForm("\u041f\u043e\u0438\u0441\u043a", null, 100,
                Application.a.searchNames, null, Application.a.searchPrefixes));
        while (SearchForm.isActive()) {
            pause();
        }
        boolean accepted = SearchForm.isAccepted();
        inputResult = SearchForm.getResult();
        SearchForm.reset();
        show(GameLoop.getCanvas());
        return accepted && inputResult != null;
    }

    /**
     * Hands a URI (a call, a web address) to the device.
     */
    public static void launchUri(String uri) {
        try {
            Application.a.midlet.platformRequest(uri);
        } catch (Exception e) {
        }
    }

    public static int randomInRange(int low, int high) {
        return low + Math.abs(random.nextInt()) % (high - low + 1);
    }

    private static void show(Displayable d) {
        Display.getDisplay(Application.a.midlet).setCurrent(d);
        if (d == GameLoop.getCanvas()) {
            GameLoop.resetInput();
        }
    }

    private static void pause() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
        }
    }
}
