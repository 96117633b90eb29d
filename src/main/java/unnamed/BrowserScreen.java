/*
 * Shows one browser page at a time: it turns link and command strings into scheduled loads, keeps
 * a back history of Bookmark entries, and lays out and paints the current ScrollPanel with a
 * scroll bar and a loading gauge. Menu, key and pointer input reach navigate, which only records
 * pendingUrl and sets loadScheduled; each call of update() then starts the LoadTask once it is
 * due. It also moves a tab handed to setCurrentPage into history and onto the screen, runs page
 * timers and shows or hides the gauge. stepNetRequest moves the load along by netRequest.ttl, and
 * paint draws whatever update left in place. activate must run before any event, navigation or
 * stepNetRequest call, because they all use netRequest.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BrowserScreen extends Control {

    // --- Colors and loading indicator style ---
    public static int colorBackground = 0x00FFFFFF;
    public static int colorBorder = 0x00BBC7BB;
    public static int gaugeBackFrame = 1;
    public static int gaugeFrame = 0;
    public static int colorGaugeText = 0x00FFFFFF;
    public static int colorScrollBack = 0x00B8B8B8;
    public static int colorScroll = 0x005076A5;
    public static int colorChoiceBack = 0x007EC2E5;
    public static int colorChoiceFrame = 0x006F9ED8;
    public static int colorChoiceSelBack = 0x00014C83;
    public static int colorChoiceText = 0x00064D79;
    public static int colorChoiceSelText = 0x00FFFFFF;

    // --- Shared imageHolder for generated page items ---
    public static ImageHolder imageHolder = new ImageHolder();

    // --- Layout state ---
    private int originX;
    private int originY;
    private int width;
    private int height;

    // --- Children ---
    private GaugeBar loadingIndicator;
    /**
     * Usually the data of currentTab; it is set by setPage or by selectTab(true).
     */
    private ScrollPanel page;
    /**
     * Rebuilt by layoutScroll only when the content is taller than height - 4, and null otherwise.
     */
    private StatefulRow scrollBar;
    public static Font currentFont;
    private static boolean fontDirty;
    /**
     * Only sets a flag, which the end of the next update() acts on by re-reading the font setting,
     * so this can be called from anywhere without touching layout at once.
     */
    public static void requestRefresh() {
        fontDirty = true;
    }

    // --- Page/history state ---
    public Bookmark [] history;
    Bookmark currentTab;
    /**
     * Set by setCurrentPage and consumed by the next update(), so page switches always happen on
     * the update cycle.
     */
    private Bookmark pendingTab;
    /**
     * Reported once through softKeysChanged, then cleared.
     */
    private boolean needsRedraw;
    public boolean needsFontUpdate;
    /**
     * loadTime 0 means start on the next update(); otherwise it is an absolute time in
     * milliseconds.
     */
    private boolean loadScheduled;
    private long loadTime;
    /**
     * Read once through getState: 2 or -2 when full screen turns on or off, -1 when the gauge
     * appears, 1 when it goes away.
     */
    private int pendingMenuState;

    // --- Load task state ---
    private LoadTask loadTask;
    /**
     * navigate resets this to 1 and sets 2 for going back and 3 for reloads and mms/sms links.
     */
    public int loadMode = 1;
    private String pendingUrl;
    /**
     * Set when a previous page whose data was released must be fetched again; the next pendingTab
     * in update() first pops the stale entry, so the reloaded page takes its place.
     */
    private boolean goingBack;
    /**
     * Set by selectTab when the page has eventTypes and cleared by resetLoad; it gates the page
     * event and timer block in update().
     */
    private boolean hasInputFields;
    /**
     * Switched to by handleLinkClick when an active link item is clicked, then dropped.
     */
    public Bookmark tempTab;

    // --- Panel state ---
    private boolean visible;
    private boolean enabled;
    /**
     * Counts skipped paints while disabled; setEnabled sets it to 10 so the next paint draws at
     * once.
     */
    private int paintSkip;

    // --- Loading indicator position ---
    private int gaugeX;
    private int gaugeY;

    // --- Touch state ---
    private boolean touchActive;

    // --- Splash image ---
    private Image splashImage;

    /**
     * Maps the pageFont setting 1, 2 or 3 to the large, medium or small font; any other value
     * yields null. Layout is redone only when the font actually changes, so repeated calls cost
     * little.
     */
    private void updateFont() {
        Font font = null;
        switch (Application.a.pageFont) {
            case 1:
                font = GraphicsUtil.largeFont;
                break;
            case 2:
                font = GraphicsUtil.mediumFont;
                break;
            case 3:
                font = GraphicsUtil.smallFont;
                break;
        }
        if (currentFont == font) {
            return;
        }
        currentFont = font;
        refreshLayout();
    }

    /**
     * Replaces both message objects. Event handling, loads and stepNetRequest all use netRequest,
     * so this must run first.
     */
    public final void activate() {
        updateFont();
        targetEvent = new Message2();
        netRequest = new Message2();
    }
    
    /**
     * Only messages with x 7 and ttl 100 are handled, with y choosing the command; they are reset
     * and true is returned, while others are left untouched and false is returned. The y values
     * match the (7, y) labels built in getSoftKeys and buildMenus, for example 2 for back, 3 for
     * cancel and 9 for closing a popup.
     */
    public final boolean handleEvent(Message2 event) {
        if (event.x != 7 || event.ttl != 100) {
            return false;
        }
        switch (event.y) {
            // Posts (4, 6) with the URL and a title that falls back to the URL when the page has
            // no label.
            case 1: {
                if (history == null) {
                    showError("Ошибка доб. закладки!!!");
                    break;
                }
                ScrollPanel curTabData = history[history.length - 1].data;
                String url = history[history.length - 1].url;
                if (url != null && curTabData != null) {
                    String title = curTabData.label == null ? url : curTabData.label;
                    postEvent(4, 6, new String[]{url, title});

                } else {
                    showError("Ошибка доб. закладки!!!");
                }
                break;
            }
            case 3:
                goingBack = false;
                resetLoad();
                if (!Application.a.loginDone) {
                    Application.a.loginDone = true;
                    // Build a local page telling the user that login failed
                    ScrollPanel loginPage = new ScrollPanel(Application.a.skinId);
                    loginPage.items = new Widget[4];
                    loginPage.items[0] = new Widget(null, null, null, imageHolder);
                    loginPage.items[0].initPlain("Войти не удалось, некоторые функции будут затронуты. Попробуйте снова.", null);
                    loginPage.items[1] = new Widget(null, null, null, imageHolder);
                    loginPage.items[1].initSpacer();
                    loginPage.items[2] = new Widget("login://login", null, null, imageHolder);
                    loginPage.items[2].initLink("Войти", null);

                    loginPage.items[3] = new Widget(null, null, null, imageHolder);
                    loginPage.items[3].initPlain(".", null);

                    Bookmark tab = new Bookmark("login://login", loginPage);
                    // update() skips the (4, 7) history record for state 500 and, like state 200,
                    // lets it append a new history slot.
                    tab.state = 500;
                    setCurrentPage(tab);
                }
                break;
            case 4:
                // Home: the URL carried in the event, else the URL of the first history entry.
                if (event.data != null) {
                    String url = (String) event.data;
                    navigate(url, false, 0L);
                } else if (history != null && history[0] != null
                        && history[0].url != null) {
                    String url = history[0].url;
                    navigate(url, false, 0L);
                }
                break;
            case 5:
                if (StringUtil.promptText("Введите URL", "http://wap.",
                        128, 4)) {
                    // The typed text is read from StringUtil.inputResult once the prompt is
                    // confirmed.
                    String url = StringUtil.inputResult;
                    navigate(url, false, 0L);
                }
                break;
            case 6:
                goingBack = false;
                navigate("datou://refresh", false, 0L);
                break;
            case 2:
                // Back is scheduled one second ahead. On the first page there is nothing to go
                // back to, so only a soft key refresh is flagged.
                navigateDelayed("datou://prev", true);
                if (isFirstPage()) {
                    needsRedraw = true;
                }
                break;
            case 7:
                if (StringUtil.promptSearch()) {
                    String url = StringUtil.inputResult;
                    navigate(url, false, 0L);
                }
                break;
            case 8:
                if (isIdle()) {
                    // Toggled only when idle; pendingMenuState reports the new mode through
                    // getState.
                    Application.a.fullScreen = !Application.a.fullScreen;
                    pendingMenuState = Application.a.fullScreen ? 2 : -2;
                    Application.a.screen.requestLayout();
                }
                break;
            case 9:
                if (page != null) {
                    page.closePopup();
                }
                break;
            case 10:
                if (isIdle()) {
                    stackOp = 5;
                }
                break;
            case 11:
                if (isIdle()) {
                    // Data is {Integer, Integer, payload}, which is re-posted as a new event;
                    // confirmExternal builds exactly this shape for its Yes label.
                    Object[] params = (Object[]) event.data;
                    postEvent(((Integer) params[0]).intValue(),
                            ((Integer) params[1]).intValue(), params[2]);
                }
                break;
        }
        event.reset();
        return true;
    }
    
    private void showError(String errorMessage) {
        MenuLabel confirmLabel = createItem(0, 0, "");
        MenuLabel label = createItem(3, 1, "Закрыть");
        String title = "Советы";
        TextBoxItem textBoxItem = new TextBoxItem();
        textBoxItem.showText(errorMessage, ScrollScreen.colorItemText);
        postEvent(3, 2, new Object[]{
                    new MenuLabel[]{confirmLabel, label}, title,
                    new TextBoxItem[]{textBoxItem}});
    }

    /**
     * Gates full screen toggling, stackOp 5, re-posting and double tap: nothing may be loading and
     * no popup may be open on the page.
     */
    private boolean isIdle() {
        if (loadingIndicator == null && (page == null || !page.popupOpen)) {
            return true;
        }
        return false;
    }

    /**
     * With no task this is 0; a nonzero value is what brings up the gauge and the cancel soft key.
     */
    private int getLoadPercent() {
        if (loadTask == null) {
            return 0;
        }
        return loadTask.percent;
    }

    /**
     * True when history is null or holds a single entry.
     */
    private boolean isFirstPage() {
        if (history != null && history.length > 1) {
            return false;
        }
        return true;
    }

    /**
     * Read once: the pending value is returned and cleared, so each change is reported a single
     * time.
     */
    public final int getState() {
        if (pendingMenuState == 0) {
            return 0;
        }
        int ret = pendingMenuState;
        pendingMenuState = 0;
        return ret;
    }

    /**
     * The flag is consumed only while at most one screen is on the stack; otherwise it is kept for
     * a later call.
     */
    public final boolean softKeysChanged() {

        if(needsRedraw && Application.a.screen.screenStack.length <= 1){
            needsRedraw = false;
            return true;
        }
        return false;
    }

    /**
     * Priority is open popup, then loading, then whether back is possible. Each label's (x, y)
     * comes back as an event: (7, 9) closes the popup, (7, 3) cancels, (7, 2) goes back; (0, 0) is
     * an empty slot.
     */
    public final Object getSoftKeys() {
        MenuLabel[] labels = new MenuLabel[2];
        // A popup on the page takes the soft keys
        if (page != null && page.popupOpen) {
            labels[0] = createItem(0, 0, "");
            labels[1] = createItem(7, 9, "Отмена");
            return labels;
        }
        if (getLoadPercent() == 0) {
            if (!isFirstPage()) {
                labels[0] = createItem(2, 2, "Функции");
                labels[1] = createItem(7, 2, "Назад");
            } else {
                labels[0] = createItem(2, 2, "Функции");
                labels[1] = createItem(0, 0, "");
            }
        } else {
            // Loading: only cancel is offered
            labels[0] = createItem(0, 0, "");
            labels[1] = createItem(7, 3, "Отмена");
        }
        return labels;
    }
    
    /**
     * Two cascading menus with five items each. The last boolean passed is true for Home when
     * history is null or has one entry, for Back on the first page, and for Refresh and Bookmark
     * when there is no current URL. The null test short-circuits before history is indexed.
     */
    public final CardView[] buildMenus() {
        CardView[] menus = new CardView[2];
        menus[0] = CascadeMenu.createItem("Открыть", 0, 0, false,
                Application.a.sessionId == null);
        menus[1] = CascadeMenu.createItem("Навигация", 0, 0);
        CardView[] openItems = new CardView[5];
        openItems[0] = CascadeMenu.createItem("Домой", 7, 4, false,
                history == null || history.length == 1);
        openItems[1] = CascadeMenu.createItem("Вебсайт", 7, 5);
        openItems[2] = CascadeMenu.createItem("Закладки", 4, 2);
        openItems[3] = CascadeMenu.createItem("Поиск", 7, 7);
        openItems[4] = CascadeMenu.createItem("История", 4, 3);
        CardView[] navigationItems = new CardView[5];
        navigationItems[0] = CascadeMenu.createItem("Назад", 7, 2, false,
                isFirstPage());
        navigationItems[1] = CascadeMenu.createItem("Обновить", 7, 6, false,
                history == null || history[history.length - 1].url == null);
        navigationItems[2] = CascadeMenu.createItem("Закладка", 7, 1, false,
                history == null || history[history.length - 1].url == null);
        navigationItems[3] = CascadeMenu.createItem("Трафик", 1, 11);
        navigationItems[4] = CascadeMenu.createItem("Полноэкранный", 7, 8);
        CascadeMenu.setSubItems(menus[0], openItems);
        CascadeMenu.setSubItems(menus[1], navigationItems);
        return menus;
    }
    
    /**
     * A label at (x, y) holding one text item.
     */
    private static MenuLabel createItem(int x, int y, String text) {

        MenuLabel label = new MenuLabel(x, y);
        label.addTextItem(text);
        return label;
    }

    // action: 0 = nothing to load, otherwise a load is scheduled
    private void navigate(String str, boolean delay, long time) {
        int action = 0;
        // Null or empty input is ignored; loadMode goes back to 1 before each classification.
        if (str == null || str.length() < 1) {
            return;
        }
        loadMode = 1;
        if (str.startsWith("#")) {
            // A lone "#" reloads the current URL; "#name" focuses item name on the current page,
            // and anything from a '*' past the first character is cut, so "#top*x" focuses "top".
            if (str.length() == 1) {
                // reload the current page
                str = getCurrentUrlOrNull();
                if (str != null) {
                    loadMode = 3;
                    pendingUrl = str;
                    action = 100;
                }
            } else {
                // jump to an anchor in the current page
                int redirectPos = str.indexOf('*');
                if (redirectPos > 0) {
                    str = str.substring(0, redirectPos);
                }
                if (str.length() > 1 && currentTab != null && currentTab.data != null) {
                    currentTab.data.focusItem(str.substring(1));
                }
            }
        } else if (str.startsWith("datou://")) {
            // datou protocol
            String command = str.substring(str.indexOf("datou://") + 8);
            if (command.equals("refresh")) {
                String curUrl = getCurrentUrlOrNull();
                if (command.indexOf('^') < 0 && curUrl != null) {
                    loadMode = 3;
                    pendingUrl = curUrl;
                    action = 100;
                }
            } else if (command.equals("history")) {
                postEvent(4, 3, null);
            } else if (command.equals("bookmark")) {
                postEvent(4, 2, null);
            } else if (command.equals("datoule")) {
                // datoule schedules a load of the local login address.
                pendingUrl = "login://login";
                action = 100;
            } else if (command.equals("addbookmark")) {
                String url = currentTab.url;
                String title = currentTab.data.label;
                postEvent(4, 6, new String[]{url, title});
            } else if (command.startsWith("dialog")) {
                MenuLabel confirmLabel = createItem(0, 0, "");
                MenuLabel cancelLabel = createItem(3, 1, "Закрыть");
                String title = "";
                MenuLabel[] labels = {confirmLabel, cancelLabel};
                TextBoxItem textBoxItem = new TextBoxItem();
                textBoxItem.showText(command.substring(7), ScrollScreen.colorItemText);
                postEvent(3, 2, new Object[]{labels, title,
                            new TextBoxItem[]{textBoxItem}});
            } else if (command.startsWith("systemSet")) {
                postEvent(4, 4, null);
            } else {
                // Any other command cancels the current load; only commands starting with "prev"
                // then act.
                resetLoad();
                if (command.startsWith("prev")) {
                    loadMode = 2;  // go back
                    if (history == null || history.length <= 1) {
                        // no page to go back to
                    } else if (history[history.length - 2].state != 100) {
                        resetLoad();
                        popTab(false); // one page back
                        selectTab(false);
                        startLoad(200);
                    } else {
                        // previous page was released; load it again
                        goingBack = true;
                        navigateDelayed(history[history.length - 2].url, true);
                    }
                }
            }
        } else {
            // Every remaining scheme cancels the current load first.
            resetLoad();
            if (str.startsWith("browser://")) { // browser protocol
                StringUtil.launchUri(str.substring(10));
            } else if (str.startsWith("wtai://")) {
                // the number follows the first ';'
                int semiPos = str.indexOf(';');
                if (semiPos >= 0) {
                    StringUtil.launchUri("tel:" + str.substring(semiPos + 1));
                }
            } else if (str.startsWith("tel://")) {
                StringUtil.launchUri("tel:" + str.substring(6));
            } else if (str.startsWith("file://")
                    || str.startsWith("rms://")) {
                // Local stores are loaded with action 300; mms and sms links do the same but also
                // with loadMode 3.
                pendingUrl = str;
                action = 300;
            } else if (str.startsWith("mms://")
                    || str.startsWith("sms://")) {
                pendingUrl = str;
                loadMode = 3;
                action = 300;
            } else if (str.startsWith("login://")) {
                pendingUrl = str;
                action = 100;
            } else if (str.startsWith("js://")) {
                // three values after the first three '=' signs, separated by '&'
                String query = str.substring(str.indexOf("?") + 1);
                String rest = query.substring(query.indexOf("=") + 1);
                String title = rest.substring(0, rest.indexOf("&"));
                String phone = rest.substring(rest.indexOf("=") + 1);
                String message = phone.substring(phone.indexOf("=") + 1);
                phone = phone.substring(0, phone.indexOf("&"));
                postEvent(4, 5, new String[]{title, phone, message});
            } else {
                // Anything else is a web address; a string without the http prefix gets it added.
                if (!str.startsWith("http://")) {
                    str = "http://" + str;
                }

                // Set form item values from a "^name=value&..." suffix
                int itemPos;
                // For a suffix "^a=1&b=2", the URL is cut before '^', then item a is set to "1"
                // and item b to "2" on the current page. The appended '&' terminates the last
                // pair.
                if ((itemPos = str.indexOf('^')) >= 0) {
                    String vstr = str.substring(itemPos + 1) + "&";
                    str = str.substring(0, itemPos);
                    String field;
                    String param;
                    String value;
                    int cnt, tmp;
                    cnt = vstr.indexOf('&');
                    while (cnt > 0) {
                        field = vstr.substring(0, cnt);
                        vstr = vstr.substring(cnt + 1);
                        tmp = field.indexOf('=');
                        param = field.substring(0, tmp);
                        value = field.substring(tmp + 1);
                        if (currentTab != null && currentTab.data != null) {
                            currentTab.data.setItemValue(param, value);
                        }
                        cnt = vstr.indexOf('&');
                    }
                }

                // Replace $name or $(name) with the encoded form item value
                for (itemPos = str.indexOf('$'); itemPos != -1;
                        itemPos = str.indexOf('$')) {
                    int start = itemPos;
                    int end = str.indexOf('&', start);
                    int star = str.indexOf('*', start);
                    if (end == -1 || star != -1 && star < end) {
                        end = star;
                    }
                    if (end == -1) {
                        end = str.length();
                    }
                    String var = null;
                    if (str.charAt(start + 1) == '('
                            && str.charAt(end - 1) == ')') {
                        var = str.substring(start + 2, end - 1);
                    } else {
                        var = str.substring(start + 1, end);
                    }
                    int colon = var.indexOf(':');
                    if (colon != -1) {
                        var = var.substring(0, colon);
                    }

                    String varVal = null;
                    if (currentTab != null && currentTab.data != null) {
                        varVal = currentTab.data.getItemValue(var);
                    }
                    String before = str.substring(0, start);
                    String after = end == -1 ? "" : str.substring(end);
                    str = before + UrlUtils.escape(varVal)
                            + after;
                }
                pendingUrl = str;
                action = 100;
            }
        }

        // Schedule the load
        switch (action) {
            case 0: // no load
                return;
            default:
                if (delay) {
                    loadTime = System.currentTimeMillis() + time;
                } else {
                    loadTime = 0;
                }
                loadScheduled = true; // started in update()
                return;
        }
    }

    /**
     * URL of the last history entry, which may itself be null.
     */
    private String getCurrentUrlOrNull() {
        if (history == null) {
            return null;
        }
        return history[history.length - 1].url;
    }

    /**
     * clearAll drops the whole history; otherwise the last entry is removed, which needs a
     * non-null history.
     */
    private void popTab(boolean clearAll) {
        if (clearAll) {
            history = null;
        } else {
            Bookmark[] temp = new Bookmark[history.length - 1];
            System.arraycopy(history, 0, temp, 0, history.length - 1);
            history = temp;
        }
    }

    /**
     * Makes the last history entry current and advances its state. 200 sets enterEvent 100 and
     * falls through to become 300, 400 becomes 300, and 300 restarts the timer with enterEvent
     * 200. In update(), enterEvent 100 follows the page's type 20 event and 200 its type 30 event.
     * repage sizes and lays out the page directly; otherwise its popup is closed and setPage is
     * used.
     */
    private void selectTab(boolean repage) {
        currentTab = history[history.length - 1];
        if (currentTab != null && currentTab.data != null) {
            if (currentTab.data.eventTypes != null) {
                hasInputFields = true;
            }
            switch (currentTab.state) {
                case 200:
                    currentTab.data.enterEvent = 100;
                case 400:
                    currentTab.state = 300;
                    break;
                case 300:
                    currentTab.data.timerState = 0;
                    currentTab.data.timerStart = 0;
                    currentTab.data.enterEvent = 200;
                    break;
            }
            if (repage) {
                page = currentTab.data;
                if (page != null) {
                    page.setPadding(2, 2, 2);
                    page.setSize(width - 4, height);
                    refreshLayout();
                }
                return;
            }
            currentTab.data.closePopup();
            setPage(currentTab.data);
        }
    }

    /**
     * Resizes only when the height differs. If the page already uses currentFont only the scroll
     * bar is rebuilt, otherwise layout is fully redone; a page built for another skin is restyled
     * by reset.
     */
    private void setPage(ScrollPanel card) {
        page = card;
        if (card == null) {
            return;
        }
        if (height != card.getViewHeight(false)) {
            card.setSize(width - 4, height);
        }
        if (card.getFont() == currentFont) {
            layoutScroll();
        } else {
            refreshLayout();
        }
        if (card.skinId == Application.a.skinId) {
            return;
        }
        reset();
    }

    /**
     * Digit keys 2, 4, 6 and 8 are turned into -1, -3, -4 and -2. Without a page only -2 acts,
     * setting stackOp 7. After the page takes the key, a -2 command from it also sets stackOp 7
     * unless full screen is on.
     */
    public final boolean keyPressed(int keyCode) {
        if (!enabled) {
            return false;
        }
        switch (keyCode) {
            case Canvas.KEY_NUM4:
                keyCode = -3;
                break;
            case Canvas.KEY_NUM8:
                keyCode = -2;
                break;
            case Canvas.KEY_NUM2:
                keyCode = -1;
                break;
            case Canvas.KEY_NUM6:
                keyCode = -4;
                break;
        }
        if (page == null) {
            switch (keyCode) {
                case -2:
                    stackOp = 7;
                    return true;
                default:
                    return false;
            }
        }
        boolean handled = page.handleKey(keyCode);
        switch (page.consumeCommand()) {
            case -2:
                if (!Application.a.fullScreen) {
                    stackOp = 7;
                }
                break;
        }
        return handled;
    }

    /**
     * Key 5 becomes -5. When the page takes the key and reports command -5, the focused item is
     * acted on; otherwise the scroll layout is rebuilt.
     */
    public final boolean keyReleased(int keyCode) {
        if (!enabled) {
            return false;
        }
        if (page == null) {
            return false;
        }
        if (keyCode == Canvas.KEY_NUM5) {
            keyCode = -5; // select = -5
        }
        if (!page.onKeyEvent(keyCode)) {
            return false;
        }
        if (page.consumeCommand() == -5) {
            handleLinkClick();
        } else {
            layoutScroll();
        }
        return true;
    }

    public final boolean keyRepeated(int keyCode) {
        return keyPressed(keyCode);
    }

    /**
     * Outside the bounds nothing happens; when disabled, stackOp becomes 8. The scroll bar is
     * tried first unless a popup is open, its action being passed to the page as a key, then the
     * page itself. Otherwise two taps within 800 ms toggle full screen: taps at t and t+500
     * toggle, while taps at t and t+900 only reset the count. It returns false even after a
     * toggle.
     */
    public final boolean pointerPressed(int x, int y) {
        if (!GraphicsUtil.containsPoint(x, y, originX, originY, width, height)) {
            return false;
        }
        if (!enabled) {
            stackOp = 8;
            return false;
        }
        touchActive = true;

        if (page != null) {
            if (!page.popupOpen && scrollBar != null
                    && scrollBar.onPointerPressed(x, y)) {
                page.handleKey(scrollBar.consumeAction());
                return true;
            }
            if (page.onPointerPressed(x, y)) {
                return true;
            }
        }

        // Double-tap toggles full-screen mode
        if (!isIdle()) {
            return false;
        }
        // The time is recorded only on the first tap of a pair.
        tapTime = (tapCount == 0) ? System.currentTimeMillis() : tapTime;
        tapCount++;
        if ((System.currentTimeMillis() - tapTime) > 800) {
            tapCount = 0;
            tapTime = 0;
        } else if (tapCount >= 2) {
            tapCount = 0;
            tapTime = 0;
            Application.a.fullScreen = !Application.a.fullScreen;
            pendingMenuState = Application.a.fullScreen ? 2 : -2;
            Application.a.screen.requestLayout();
        }
        return false;
    }

    /**
     * The page gets the drag first; otherwise a scroll bar drag scrolls the page by the bar's
     * delta and the view is placed again.
     */
    public final boolean pointerDragged(int x, int y) {
        if (!touchActive) {
            return false;
        }
        if (page == null || !enabled
                || !GraphicsUtil.containsPoint(x, y, originX, originY, width, height)) {
            return false;
        }

        if (page.onPointerDragged(x, y)) {
            return true;
        }

        if (scrollBar == null
                || !scrollBar.onPointerDragged(x, y)) {
            return false;
        }

        page.scrollBy(scrollBar.getDelta());
        page.setViewPosition(originX, originY);
        return true;
    }

    public final boolean pointerReleased(int x, int y) {
        if (!touchActive) {
            return false;
        }
        // Cleared before any other check, so the gesture ends even when released outside the view.
        touchActive = false;

        if (page == null || !enabled
                || !GraphicsUtil.containsPoint(x, y, originX, originY, width, height)) {
            return false;
        }

        if (scrollBar != null
                && scrollBar.onPointerReleased(x, y)) {
            return true;
        }

        if (!page.onPointerReleased(x, y)) {
            return false;
        }

        if (page.consumeCommand() == -5) {
            handleLinkClick();
        } else {
            layoutScroll();
        }
        return true;
    }

    /**
     * Acts on the focused item by kind. Kinds 111, 212, 242 and 272 switch to tempTab when active
     * or else follow the item's text, then reset the page states. 232 opens the multiline editor,
     * 252 shows options, and 323 prompts for a URL or a search for "input" or "search" and edits
     * the text otherwise. Any other kind is ignored.
     */
    private void handleLinkClick() {
        if (currentTab == null || currentTab.data == null) {
            return;
        }
        Widget item = currentTab.data.getFocusedItem();
        if (item == null) {
            return;
        }
        switch (item.kind) {
            case 111:
            case 212:
            case 242:
            case 272:
                if (item.isActive()) {
                    resetLoad();
                    setCurrentPage(tempTab);
                } else {
                    navigate(item.text, false, 0L);
                }
                currentTab.data.resetStates();
                tempTab = null;
                return;
            case 232:
                currentTab.data.editMultiline(item);
                return;
            case 252:
                currentTab.data.showOptions(item);
                break;
            case 323:
                if ("input".equals(item.text)) {
                    if (StringUtil.promptText("Вебсайт", "http://wap.",
                            128, 4)) {
                        String url = StringUtil.inputResult;
                        navigate(url, false, 0L);
                    }
                } else if ("search".equals(item.text)) {
                    if (StringUtil.promptSearch()) {
                        String url = StringUtil.inputResult;
                        navigate(url, false, 0L);
                    }
                } else {
                    currentTab.data.editText(item);
                }
                currentTab.data.activateItem(item);
                return;
        }
    }

    /**
     * Schedules navigate with a one second delay.
     */
    private void navigateDelayed(String url, boolean forceDelay) {
        navigate(url, true, 1000);
    }

    /**
     * Clears the input field flag, the pending URL and the schedule, then stops any running task.
     */
    private void resetLoad() {
        hasInputFields = false;
        clearLoadState();
        cancelLoadTask();
    }

    /**
     * Applied on the next update(), which records history and starts loading the tab.
     */
    public final void setCurrentPage(Bookmark tab) {
        pendingTab = tab;
    }

    /**
     * Marks netRequest with type 4000 and ttl 100 and cancels any earlier task, so at most one
     * LoadTask is kept. update() passes 100 for scheduled loads and 200 for tabs already in hand;
     * navigate passes 200 for cached back pages.
     */
    private void startLoad(int loadType) {
        netRequest.type = 4000;
        netRequest.ttl = 100;
        if (loadTask != null) {
            loadTask.cancel();
        }
        loadTask = new LoadTask(this, loadType, pendingUrl);
    }

    public final void refresh() {
        resetLoad();
    }

    /**
     * Forgets the pending URL and schedule without touching a running task.
     */
    private void clearLoadState() {
        pendingUrl = null;
        loadMode = 1;
        loadScheduled = false;
        loadTime = 0;
    }

    /**
     * ttl 0 makes stepNetRequest idle. An unfinished task is cancelled, and needsRedraw lets the
     * soft keys drop the cancel label.
     */
    private void cancelLoadTask() {
        netRequest.ttl = 0;
        if (loadTask != null) {
            if (!loadTask.isDone()) {
                loadTask.cancel();
            }
            loadTask = null;
            needsRedraw = true;
        }
    }

    /**
     * Asks before leaving for the system browser. The Yes label's tag has the {Integer, Integer,
     * payload} shape that case 11 of handleEvent re-posts; posted as (7, 4) it reaches case 4,
     * which navigates to url.
     */
    public final void confirmExternal(String url) {
        if (url == null) {
            return;
        }
        MenuLabel yesLabel = createItem(3, 3, "Да");
        MenuLabel noLabel = createItem(3, 1, "Нет");
        String message = "Это действие вызовет системный браузер, продолжить?";
        TextBoxItem textBoxItem = new TextBoxItem();
        textBoxItem.showText(message, ScrollScreen.colorItemText);
        // "Yes" re-posts event (7, 4) with the url
        yesLabel.tag = new Object[]{new Integer(7), new Integer(4),
                    url};
        postEvent(3, 2, new Object[]{new MenuLabel[]{yesLabel, noLabel},
                    "Советы", new TextBoxItem[]{textBoxItem}});
    }

    /**
     * Double tap state used by pointerPressed.
     */
    private int tapCount;
    private long tapTime;

    /**
     * Moves the load along by ttl: 200 becomes 300 and starts the task, 300 waits until the task
     * is done, and 400 and 500 finish at once. Other values, such as the 100 set by startLoad, are
     * left alone here.
     */
    public final void stepNetRequest() {
        if(netRequest.ttl == 0){
            return;
        }
        switch (netRequest.ttl) {
            case 200:
                netRequest.ttl = 300;
                loadTask.start();
                break;
            case 400:
            case 500:
            case 300:
                // For 400 and 500 this always holds; for 300 only once the task is done.
                if (netRequest.ttl != 300 || loadTask.isDone()) {
                    clearLoadState();
                    cancelLoadTask();
                }
                break;
        }
    }


    /**
     * Runs in a fixed order: pending tab, font update, scheduled load, page events and timer,
     * scroll position, gauge, redraw flag, title, then font setting.
     */
    public final void update() {
        if (Application.a.loginDone && splashImage != null) {
            splashImage = null;
        }
        if (pendingTab != null) {
            if (pendingTab.state != 500) {
                if (pendingTab.url != null) {
                    postEvent(4, 7, new String[]{pendingTab.url, pendingTab.data.label}); // record in history
                }
            }
            // Pops the stale entry left by a back navigation whose page had been released.
            if (goingBack) {
                goingBack = false;
                popTab(false); // go backward
            }
            // Returning to the first page clears the history
            if (this.history != null && this.history[0] != null) {
                if (this.history[0].url != null) {
                    if (this.history[0].url.equals(pendingTab.url)) {
                        popTab(true);
                    }
                }
            }
            if (this.history == null) {
                this.history = new Bookmark[1];
            } else {
                // Append a slot; keep at most 20 entries, always keeping the first
                if (history[history.length - 1].state == 300 && (pendingTab.state == 200 ||
                        pendingTab.state == 500)) {
                    Bookmark[] temp = null;
                    if (history.length >= 20) {
                        temp = new Bookmark[20];
                        temp[0] = history[0];
                        System.arraycopy(history, 2, temp, 1, 18);
                    } else {
                        temp = new Bookmark[history.length + 1];
                        System.arraycopy(history, 0, temp, 0,
                                history.length);
                    }

                    history = temp;
                }
            }

            history[history.length - 1] = pendingTab;

            selectTab(true);

            // Releases one entry per update: with cachedPages 3 and 5 entries, entry 1 loses its
            // data and gets state 100, so going back to it loads it again.
            if (history.length > Application.a.cachedPages) {
                // release the page data of entries beyond the limit
                history[history.length - Application.a.cachedPages - 1].data = null;
                history[history.length - Application.a.cachedPages - 1].state = 100;
            }
            startLoad(200);

            pendingTab = null;
            needsRedraw = true;
        }
        // Reapplies currentFont to the shown page and lays it out again.
        if (needsFontUpdate) {
            needsFontUpdate = false;
            if (currentTab != null && currentTab.data != null) {
                currentTab.data.setFont(currentFont);
                setPage(currentTab.data);
            }
        }
        // Start a scheduled load once its time has come
        if (loadScheduled && (loadTime == 0 || System.currentTimeMillis() >= loadTime)) {
            startLoad(100);
            loadScheduled = false;
            loadTime = 0;
        }

        // Page timers: follow the link registered for the matching key code
        timers:
        if (hasInputFields && currentTab != null
                && currentTab.data.eventTypes != null) {
            if (currentTab.data.enterEvent == 100) {
                for (int i = 0; i < currentTab.data.eventTypes.length; i++) {
                    if (currentTab.data.eventTypes[i] == 20) {
                        String url = currentTab.data.eventUrls[i];
                        navigate(url, false, 0);
                        currentTab.data.enterEvent = 0;
                        break timers;
                    }
                }
            } else if (currentTab.data.enterEvent == 200) {
                for (int i = 0; i < currentTab.data.eventTypes.length; i++) {
                    if (currentTab.data.eventTypes[i] == 30) {
                        String url = currentTab.data.eventUrls[i];
                        navigate(url, false, 0);
                        currentTab.data.enterEvent = 0;
                        break timers;
                    }
                }
            }

            // Countdown timer in tenths of a second
            if (currentTab.data.timerValue > 0
                    && currentTab.data.timerState == 0) {
                if (currentTab.data.timerStart <= 0) {
                    currentTab.data.timerStart = System.currentTimeMillis();
                } else {
                    // The elapsed milliseconds are cast to int before dividing by 100.
                    int time = (int) (System.currentTimeMillis()
                            - currentTab.data.timerStart) / 100;
                    if (currentTab.data.timerValue - time <= 0) {
                        currentTab.data.timerState = 1; // done
                        for (int i = 0; i < currentTab.data.eventTypes.length; i++) {
                            if (currentTab.data.eventTypes[i] == 10) {
                                String url = currentTab.data.eventUrls[i];
                                navigate(url, false, 0);
                                currentTab.data.timerState = -1;
                            }
                        }
                    }
                }
            }
        }

        if (scrollBar != null) {
            scrollBar.setScrollPosition(page.getScrollOffset());
        }

        // Show or hide the loading indicator
        if (Application.a.screen.screenStack.length <= 1 && getLoadPercent() != 0) {
            if (loadingIndicator == null) {
                loadingIndicator = new GaugeBar();
                loadingIndicator.configure(
                        Application.a.loginDone ? "Получение данных……" : "Инициализация……",
                        6, gaugeBackFrame, gaugeFrame, colorGaugeText);
                layoutLoading();
                needsRedraw = true;
                pendingMenuState = -1;
            }
            loadingIndicator.setValue(getLoadPercent());
        } else if (loadingIndicator != null) {
            loadingIndicator = null;
            needsRedraw = true;
            pendingMenuState = 1;
        }

        // Redraw requests from the page are taken only when none is already pending.
        if (page != null && !needsRedraw) {
            needsRedraw = page.consumeRedraw();
        }

        if (Application.a.screen.screenStack.length <= 1) {
            Application.a.screen.header.setTitle((currentTab != null && currentTab.data != null) ? currentTab.data.label : null);
        }

        if (fontDirty) {
            fontDirty = false;
            updateFont();
        }
    }

    /**
     * Full width and one line of currentFont tall.
     */
    private void layoutLoading() {
        loadingIndicator.setSize(width, currentFont.getHeight());
        loadingIndicator.setPosition(gaugeX, gaugeY, 1);
    }

    /**
     * Applies currentFont to the page and scrolls by zero before the scroll bar is rebuilt.
     */
    private void refreshLayout() {
        if (page == null) {
            return;
        }
        page.setFont(currentFont);
        if (page != null) {
            page.scrollBy(0);
        }
        layoutScroll();
    }

    /**
     * The scroll bar sits in the rightmost 4 pixels, next to the page, which is 4 pixels narrower
     * than the view.
     */
    private void moveContent(int x, int y) {
        page.setViewPosition(x, y);
        if (scrollBar != null) {
            scrollBar.updateLayout(x + width - 4, y);
            scrollBar.setScrollPosition(page.getScrollOffset());
        }
    }

    /**
     * With a height of 200, a 4 pixel scroll bar appears once content exceeds 196 pixels;
     * afterwards the enabled state is applied again to the page.
     */
    public final void layoutScroll() {
        if (page == null) {
            return;
        }
        int viewHeight = height;
        if (page.getContentHeight() > viewHeight - 4) {
            scrollBar = new StatefulRow();
            scrollBar.configure(4, viewHeight, viewHeight - 4);
            scrollBar.setContentLength(page.getContentHeight());
        } else {
            scrollBar = null;
        }
        moveContent(originX, originY);
        setEnabled(enabled);
    }

    /**
     * paintSkip 10 makes the next paint draw at once; the page gets selected state 1 or 0.
     */
    public final boolean setEnabled(boolean flag) {
        enabled = flag;
        paintSkip = 10;
        if (page != null) {
            page.setSelectedState(flag ? 1 : 0);
        }
        return true;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setVisible(boolean flag) {
        visible = flag;
    }

    /**
     * Unchanged sizes return early. The page gets w - 4 to leave the scroll bar column, and a
     * width change also reapplies the font.
     */
    public final void setSize(int w, int h) {
        if (width == w && height == h) {
            return;
        }
        if (page != null) {
            page.setSize(w - 4, h);
            if (width != w) {
                page.setFont(currentFont);
            }
        }
        width = w;
        height = h;
    }

    public final void setPosition(int x, int y) {
        if (originX == 0 && originY == y) {
            return;
        }
        originX = 0;
        originY = y;
        if (page == null) {
            return;
        }
        moveContent(0, y);
    }

    public final void setGaugePosition(int x, int y) {
        gaugeX = 0;
        gaugeY = y;
        if (loadingIndicator == null) {
            return;
        }
        layoutLoading();
    }

    public final int getWidth(boolean excludePadding) {
        return width;
    }

    public final int getX(boolean excludePadding) {
        return originX;
    }

    /**
     * Draws the background, a 1 pixel top border, then the page and scroll bar after login or the
     * splash image before it, and finally the gauge on top.
     */
    public final void paint(Graphics graphics) {
        if (!visible) {
            return;
        }
        if (!enabled && paintSkip < 10) { // repaint only every 10th call while disabled
            paintSkip++;
            return;
        }
        paintSkip = 0;

        graphics.setClip(originX, originY, width, height);
        graphics.setColor(colorBackground);
        graphics.fillRect(originX, originY, width, height);
        graphics.setColor(colorBorder);
        graphics.fillRect(originX, originY, width, 1);
        if (currentFont != null) {
            graphics.setFont(currentFont);
        }
        if (Application.a.loginDone) {
            if (page != null) {
                page.paint(graphics);
            }
            if (scrollBar != null) {
                scrollBar.paint(graphics);
            }
        } else {
            // Splash screen on a black background
            graphics.setClip(originX, originY, width, height);
            graphics.setColor(0x00000000);
            graphics.fillRect(originX, originY, width, height);
            try {
                if (splashImage == null) {
                    splashImage = Image.createImage("/initialize.png");
                }
            } catch (IOException error) {
            }
            int imageY = originY;
            int bottomMargin;
            // Bottom margin depends on the screen height
            if (height > 200) {
                bottomMargin = height * 97 / 278;
            } else if (height > 104) {
                bottomMargin = height * 53 / 168;
            } else {
                bottomMargin = height * 33 / 85;
            }
            imageY += height - bottomMargin - splashImage.getHeight();
            // On very small screens show only the bottom 28 pixels of the image
            if (height < 114) {
                graphics.setClip(originX, imageY + splashImage.getHeight() - 28, width, 28);
            }
            // Centred horizontally: a width of 240 and an image 180 wide place it 30 pixels in.
            graphics.drawImage(splashImage, originX + ((width - splashImage.getWidth()) >> 1), imageY, 0);
        }


        if (loadingIndicator != null) {
            loadingIndicator.paint(graphics);
        }

    }

    /**
     * Restyles the page with the current skin; setPage calls this when the page was built for
     * another skin.
     */
    public final void reset() {
        if (page == null) {
            return;
        }
        page.setStyle(Application.a.skinId);
    }
}
