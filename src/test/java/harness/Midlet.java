package harness;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import portal.PortalServer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Runs Application.Main in MicroEmulator as its headless host does, in a class loader of its
 * own for each start, with the portal stand-in as the HTTP proxy. Keys and taps go through the
 * emulator's display, as a user's would; state is read by reflection.
 */
public class Midlet {
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    public static int port;
    /** Every URI handed to MIDlet.platformRequest. */
    public static final List<String> requests = new ArrayList<>();
    private RecordStoreManager stores;

    static {
        try {
            port = PortalServer.start(0, new File("stubs/site"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** Starts the MIDlet; a second start of the same Midlet keeps the record stores. */
    public Midlet start() throws Exception {
        Headless headless = new Headless();
        Field f = Headless.class.getDeclaredField("context");
        f.setAccessible(true);
        EmulatorContext context = (EmulatorContext) f.get(headless);
        EmulatorContext recording = (EmulatorContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{EmulatorContext.class}, (p, m, args) -> {
                    if (m.getName().equals("platformRequest")) {
                        requests.add((String) args[0]);
                        return false;
                    }
                    return m.invoke(context, args);
                });
        Common common = new Common(recording);
        common.initParams(new ArrayList<>(Arrays.asList("--rms", "memory", "Application.Main")),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        if (stores == null) {
            stores = common.getRecordStoreManager();
        } else {
            common.setRecordStoreManager(stores);
        }
        common.initMIDlet(true);
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != null && "Application.Main".equals(MIDletBridge.getCurrentMIDlet().getClass().getName()), 10000);
        return this;
    }

    /** Starts the MIDlet and waits for the main screen, going through the key guide if it opens. */
    public Midlet startToMainScreen() throws Exception {
        start();
        waitFor(() -> (int) a("loadState") >= 1, 15000);
        sleep(300);
        if (screen("activeOverlay") != null) {
            keyGuide();
        }
        waitFor(() -> (int) a("loadState") == 4, 10000);
        return this;
    }

    /** Answers the key guide: any key, then the keys in turn until the guide closes. */
    public void keyGuide(int... codes) {
        press(FIRE);
        for (int i = 0; i < codes.length && screen("activeOverlay") != null; i++) {
            press(codes[i]);
        }
        waitFor(() -> screen("activeOverlay") == null, 5000);
    }

    /** The default keys; their first three close the guide at once. */
    public void keyGuide() {
        keyGuide(LEFT_SOFT, DOWN, FIRE, RIGHT_SOFT, UP, LEFT, RIGHT);
    }

    /** Waits until the log-in is over (the splash is off, the session is set and the load has finished). */
    public Midlet loggedIn() {
        waitFor(() -> (boolean) a("loginDone") && a("sessionId") != null && !loading(), 20000);
        return this;
    }

    /** Destroys the MIDlet as its host does, then waits for the state to be saved. */
    public void destroy() throws Exception {
        Object main = MIDletBridge.getCurrentMIDlet();
        Method m = main.getClass().getDeclaredMethod("destroyApp", boolean.class);
        m.setAccessible(true);
        m.invoke(main, true);
        waitFor(() -> !(boolean) get(cls("unnamed.StoreWriter"), "busy"), 5000);
        sleep(300);
    }

    public void press(int code) {
        DisplayAccess d = MIDletBridge.getMIDletAccess().getDisplayAccess();
        d.keyPressed(code);
        sleep(80);
        d.keyReleased(code);
        sleep(150);
    }

    /** Opens the main menu («Функции») and picks entries by their numbers, level by level. */
    public void menu(int... entries) {
        press(LEFT_SOFT);
        for (int entry : entries) {
            press('0' + entry);
        }
        sleep(300);
    }

    /** A press and release within one frame, as a quick key tap. */
    public void tapKey(int code) {
        DisplayAccess d = MIDletBridge.getMIDletAccess().getDisplayAccess();
        d.keyPressed(code);
        d.keyReleased(code);
        sleep(230);
    }

    public void tap(int x, int y) {
        DisplayAccess d = MIDletBridge.getMIDletAccess().getDisplayAccess();
        d.pointerPressed(x, y);
        sleep(80);
        d.pointerReleased(x, y);
        sleep(150);
    }

    /** Posts an event as the menus and soft keys do: screen x, operation y. */
    public void post(int x, int y, Object data) {
        Object browser = screen("browser");
        invoke(browser, "postEvent", new Class[]{int.class, int.class, Object.class}, x, y, data);
        sleep(300);
    }

    /** Navigates the browser as a link or the URL prompt does. */
    public void open(String url) {
        post(7, 4, url);
        waitFor(() -> !loading(), 15000);
        sleep(300);
    }

    /**
     * A load is scheduled, its page waits to be shown, or a load task (the page's or its images')
     * is not over; its gauge reads 0 until the task's first request, and the Функции soft key is
     * inert while it runs.
     */
    public boolean loading() {
        Object loadScheduled = get(screen("browser"), "loadScheduled");
        return (boolean) loadScheduled || get(screen("browser"), "loadTask") != null
                || get(screen("browser"), "pendingTab") != null;
    }

    /** Moves down the page until the item whose text (link target or field name) starts with the text has focus. */
    public void focus(String text) {
        for (int i = 0; i < 30; i++) {
            Object item = invoke(get(get(screen("browser"), "currentTab"), "data"), "getFocusedItem", new Class[0]);
            if (item != null && get(item, "text") != null && ((String) get(item, "text")).startsWith(text)) {
                return;
            }
            press(DOWN);
        }
        throw new AssertionError("no item " + text);
    }

    /** Waits until the page with this title is shown and its load is over. */
    public void waitForPage(String title) {
        waitFor(() -> title.equals(pageTitle()) && !loading(), 10000);
        sleep(500);
    }

    /** The title of the page shown. */
    public String pageTitle() {
        Object tab = get(screen("browser"), "currentTab");
        return tab == null ? null : (String) get(get(tab, "data"), "label");
    }

    /** The texts of the page's items, joined by '|'; empty while no page is shown. */
    public String pageText() {
        StringBuilder sb = new StringBuilder();
        Object tab = get(screen("browser"), "currentTab");
        Object[] items = tab == null ? new Object[0] : (Object[]) get(get(tab, "data"), "items");
        for (Object item : items) {
            Object[] parts = (Object[]) get(item, "items");
            for (Object part : parts == null ? new Object[0] : parts) {
                if (get(part, "text") != null) {
                    sb.append(get(part, "text")).append('|');
                }
            }
        }
        return sb.toString();
    }

    /** The open dialog's caption and texts, joined by '|'; null when none is open. */
    public String dialogText() {
        Object menu = get(screen("dialogScreen"), "menu");
        if (menu == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(String.valueOf(get(screen("dialogScreen"), "caption")));
        for (Object item : (Object[]) get(menu, "items")) {
            sb.append('|').append(invoke(item, "getText", new Class[0]));
        }
        return sb.toString();
    }

    /** The captions of the bookmark or history list shown, joined by '|'. */
    public String listText() {
        waitFor(() -> get(screen("bookmarkScreen"), "listPanel") != null, 3000);
        StringBuilder sb = new StringBuilder();
        Object[] items = (Object[]) get(get(screen("bookmarkScreen"), "listPanel"), "items");
        for (Object item : items == null ? new Object[0] : items) {
            sb.append(invoke(item, "getText", new Class[0])).append('|');
        }
        return sb.toString();
    }

    /** Waits for the text prompt (ClipboardTextBox), types the text and presses OK. */
    public void enterText(String text) {
        waitFor(() -> display().getCurrent() instanceof TextBox, 5000);
        TextBox box = (TextBox) display().getCurrent();
        box.setString(text);
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction((Command) get(box, "okCommand"), box);
        waitFor(() -> !(display().getCurrent() instanceof TextBox), 5000);
        sleep(300);
    }

    public Display display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess().getDisplay();
    }

    /** A static field of Application.a. */
    public Object a(String field) {
        return get(cls("Application.a"), field);
    }

    /** A field of the GameScreen. */
    public Object screen(String field) {
        return get(a("screen"), field);
    }

    public Class<?> cls(String name) {
        try {
            return Class.forName(name, true, MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A field of an object, or a static field when target is a Class. */
    public static Object get(Object target, String name) {
        try {
            Field f = field(target instanceof Class ? (Class<?>) target : target.getClass(), name);
            return f.get(target instanceof Class ? null : target);
        } catch (Exception e) {
            throw new IllegalStateException(name, e);
        }
    }

    public static void set(Object target, String name, Object value) {
        try {
            Field f = field(target instanceof Class ? (Class<?>) target : target.getClass(), name);
            f.set(target instanceof Class ? null : target, value);
        } catch (Exception e) {
            throw new IllegalStateException(name, e);
        }
    }

    public static Object invoke(Object target, String name, Class<?>[] types, Object... args) {
        try {
            Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
            for (; c != null; c = c.getSuperclass()) {
                try {
                    Method m = c.getDeclaredMethod(name, types);
                    m.setAccessible(true);
                    return m.invoke(target instanceof Class ? null : target, args);
                } catch (NoSuchMethodException e) {
                    // look in the superclass
                }
            }
            throw new NoSuchMethodException(name);
        } catch (Exception e) {
            throw new IllegalStateException(name, e);
        }
    }

    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    public static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            sleep(50);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
