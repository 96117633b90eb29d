/*
 * Lays out a list of Widget items into rows of focusable cells, scrolls them with an eased
 * animation, and routes key and pointer input to the focused cell, a nested ScrollPanel or an
 * option popup. Items are collected with addItem and trimItems. After setPadding and setSize,
 * setFont runs the font layout, which measures every item and builds rows, rowHeights and
 * contentHeight. setViewPosition then runs the positional layout, which places each item after or
 * below the previous one, offset by scrollY. Focus is the pair selRow and selCol into rows, shown
 * through the item's setSubState, and navigation recurses into an item's nestedPanel while its
 * sectionState is 2. Scroll requests pile up in scrollDelta, each paint moves part of it into
 * scrollY, and results for the caller wait in pendingCommand and redrawPending until
 * consumeCommand and consumeRedraw read them.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * Scrollable panel that lays Widget objects out in rows and tracks keyboard and pointer focus over
 * them. An item may own a nested ScrollPanel in its nestedPanel field. The item's sectionState
 * controls that panel: 0 keeps it hidden, any value above 0 shows it and counts its height, and 2
 * means the focus is inside it.
 */
public final class ScrollPanel {

    /**
     * When true, paint draws a one-pixel magenta mark just inside the bottom-left corner of the
     * inner area after everything else.
     */
    boolean debugCursor;

    public int timerValue = 0;

    /**
     * Screen rectangle of the whole panel: setSize sets the width and height, and setViewPosition
     * sets the corner.
     */
    private int viewX, viewY, viewWidth, viewHeight;
    /**
     * Total height of all laid-out lines, plus 2 per line break and the height of every shown
     * nested panel with its padding; activateItem adds or removes a panel's share when it is
     * toggled.
     */
    private int contentHeight;
    /**
     * Horizontal gap added after each item in a line, and subtracted from the free width while
     * measuring.
     */
    private int spacing;
    /**
     * The view inset by paddingX on each side and paddingY top and bottom; it clips item painting
     * and bounds every pointer test.
     */
    private int innerX, innerY, innerWidth, innerHeight;
    /**
     * Filled by addItem and may end in empty slots until trimItems shrinks it. Both layout passes
     * touch every slot.
     */
    public Widget[] items;
    /**
     * When set, paint fills the scrolled content area with its backColor before drawing items.
     */
    public ItemStyle background;
    public String label;
    public boolean active = true;
    public long timerStart;
    public int timerState;

    /**
     * rows[r][c] is an index into items of a focusable item, and the whole grid is null when
     * nothing can take focus. An item that wraps onto a new line is stored twice: as the last cell
     * of one row and the first cell of the next. Navigation compares those two cells to treat them
     * as one item.
     */
    private int[][] rows;
    /**
     * Height of each layout line in order; the positional layout reads them one by one as it steps
     * down.
     */
    private int[] rowHeights;
    /**
     * Parallel to eventUrls; addEvent grows both together, so they always have the same length.
     */
    public int[] eventTypes;
    public String[] eventUrls;

    /**
     * Current focus cell in rows; only meaningful while rows is not null.
     */
    private int selRow, selCol;
    /**
     * Vertical offset of the content, kept at 0 or below; -40 means the content is drawn 40 pixels
     * higher.
     */
    private int scrollY;

    /**
     * Scroll distance still to be animated; paint moves part of it into scrollY on each frame, and
     * focus and key handlers add to it.
     */
    private int scrollDelta;

    private Font font;

    /**
     * Option list opened by showOptions; it exists only while popupOpen is true, and closePopup
     * drops it.
     */
    private ChoiceList popup;
    /**
     * Holds the item, texts, values and commands arrays of the open popup, in that order, for
     * onPopupSelect.
     */
    private Object[] popupArgs;
    public boolean popupOpen;
    /**
     * Set when the popup opens or closes; consumeRedraw reports it once.
     */
    private boolean redrawPending;

    /**
     * Count of filled slots in items while adding; trimItems resets it to 0.
     */
    private int itemCount;

    public int width;
    public int enterEvent;
    public int skinId;

    private int paddingX, paddingY;
    private int fontHeight;

    /**
     * Focus saved before the font layout rebuilds rows, then clamped to the new grid and restored.
     */
    private int savedRow, savedCol;

    /**
     * Command left for the owner: -5 when an activated item has no nested panel, -2 when the down
     * key is pressed at the bottom. consumeCommand reads it once.
     */
    private int pendingCommand;

    /**
     * Set only by a press inside the inner area and cleared by the release, so drags and releases
     * without a matching press are ignored.
     */
    private boolean pointerDown;
    private int pointerY;
    /**
     * Focused item index at the moment of the press. A release activates the item only if focus
     * did not change during the press, so a first tap focuses an item and a second tap activates
     * it.
     */
    private int pointerIndex;

    /**
     * Prompts for a single line of at most 50 characters, starting from item.tag. Items with no
     * hint are left alone. A hint of "password" turns on password input and masks the shown text.
     */
    public final void editText(Widget item) {
        if (item.hint == null) {
            return;
        }

        int constraints = 0;
        if (item.hint.equals("password")) {
            constraints = TextField.PASSWORD;
        }

        boolean res = StringUtil.promptText("\u0412\u0432\u0435\u0441\u0442\u0438",
                item.tag, 50, constraints);
        if (res) {
            item.tag = StringUtil.inputResult;
            // The real text stays in tag while the widget shows one '*' per character, so "abc" is
            // displayed as "***".
            if (item.tag != null && constraints != 0) {
                char[] s = new char[item.tag.length()];
                for (int i = 0; i < s.length; ++i) {
                    s[i] = '*';
                }
                item.setText(new String(s));
            } else {
                item.setText(item.tag);
            }

            item.setFont(font);
        }
    }
    /**
     * Same prompt as editText, but up to 512 characters, with no hint check and no masking; the
     * entered text is both stored and shown.
     */
    public final void editMultiline(Widget item) {
        boolean res = StringUtil.promptText("\u0412\u0432\u0435\u0441\u0442\u0438",
                item.tag, 512, 0);
        if (res) {
            item.tag = StringUtil.inputResult;
            item.setText(item.tag);
            item.setFont(font);
        }
    }
    /**
     * Parses item.hint into options and opens a ChoiceList popup under or above the item. The
     * number of '#' characters sets the option count, and each option needs all three fields
     * closed by '*'. Example: "a*A*null*#b*B*go*#" gives values a and b, texts A and B, and
     * commands "null" and "go".
     */
    public final void showOptions(Widget item) {
        String str = item.hint;
        int i = 0;
        for (int j = 0; j < str.length(); j++) {
            if (str.charAt(j) == '#') {
                i++;
            }
        }
        String[] texts = new String[i];
        String[] values = new String[i];
        String[] commands = new String[i];
        // each option is "value*text*command*...#"
        for (int k = 0; k < i; k++) {
            // r is the index of the next '#', and t keeps this option up to and including it, so
            // the next pass sees only the rest.
            int r = str.indexOf('#');
            String t = str.substring(0, r + 1);
            str = str.substring(r + 1);

            // The first field is stored in values and later becomes item.tag. The second goes to
            // texts and is shown. The third goes to commands.
            int u = t.indexOf('*');
            String tx = t.substring(0, u);
            t = t.substring(u + 1);

            values[k] = tx;
            u = t.indexOf('*');
            tx = t.substring(0, u);
            t = t.substring(u + 1);

            texts[k] = tx;
            u = t.indexOf('*');
            tx = t.substring(0, u);
            commands[k] = tx;
        }
        // A new list is built on every call, so no selection carries over from an earlier popup.
        this.popup = new ChoiceList(font);
        this.popup.setItems(texts, values,
                BrowserScreen.colorChoiceBack,
                BrowserScreen.colorChoiceFrame,
                BrowserScreen.colorChoiceSelBack,
                BrowserScreen.colorChoiceText,
                BrowserScreen.colorChoiceSelText);
        this.popup.setWidth(item.boxWidth);
        int h = popup.getContentHeight();

        // Free height between the item's bottom and the bottom of the inner area.
        int space = innerY + innerHeight - item.boxY - item.boxHeight;
        // Opens above only when the room below is too short and also smaller than the room above.
        // Example: innerY 0, innerHeight 200, item at boxY 150 with height 20, popup height 80:
        // the room below is 30, which is less than both 80 and 150, so the list opens above with
        // up to 150 pixels.
        if (space < h && space < item.boxY - innerY) {
            // not enough room below, open above the item
            popup.layout(item.boxY - innerY);
            // A popup wider than the view starts at innerX. One that would pass viewWidth from
            // item.boxX is moved left so its right edge sits at viewX plus viewWidth. Otherwise it
            // lines up with the item.
            popup.setPosition(popup.getWidth(true) > viewWidth ? innerX
                    : item.boxX + popup.getWidth(true) > viewWidth ? item.boxX + viewX + viewWidth - (item.boxX + popup.getWidth(true))
                    : item.boxX,
                    item.boxY, 2);
        } else {
            popup.layout(space);
            popup.setPosition(popup.getWidth(true) > viewWidth ? innerX
                    : item.boxX + popup.getWidth(true) > viewWidth ? item.boxX + viewX + viewWidth - (item.boxX + popup.getWidth(true))
                    : item.boxX,
                    item.boxY + item.boxHeight, 1);
        }
        this.popup.setSelectedState(1);
        // Kept so onPopupSelect can map the chosen index back to the item and its three arrays.
        this.popupArgs = new Object[]{item, texts, values, commands};
        this.popupOpen = true;

        this.redrawPending = true;
    }
    /**
     * Shows the chosen option's text, stores its value in tag and closes the popup.
     */
    private void onPopupSelect() {
        Widget item = (Widget) popupArgs[0];
        String[] texts = (String[]) popupArgs[1];
        String[] values = (String[]) popupArgs[2];
        String[] commands = (String[]) popupArgs[3];
        // The same selectedIndex picks the shown text, the stored value and the command, so the
        // three arrays must stay parallel.
        item.setText(texts[popup.selectedIndex]);
        item.setFont(font);
        item.tag = values[popup.selectedIndex];
        // The literal text "null" in the hint means the option has no command; any other value is
        // posted to the browser.
        if (!commands[popup.selectedIndex].equals("null")) {
            Application.a.screen.browser.postEvent(7, 4, commands[popup.selectedIndex]);
        }
        closePopup();
    }

    /**
     * Does nothing when no popup is open; otherwise drops the list and its arguments and asks for
     * a redraw.
     */
    public final void closePopup() {
        if (!popupOpen) {
            return;
        }

        this.popupArgs = null;
        this.popup = null;
        this.popupOpen = false;

        this.redrawPending = true;
    }

    /**
     * Returns true at most once for each redraw request, clearing the flag as it reports it.
     */
    public final boolean consumeRedraw() {
        if (!redrawPending) {
            return false;
        }

        redrawPending = false;
        return true;
    }

    /**
     * Looks for the first item whose name equals id, starts a scroll that brings its top to
     * innerY, then moves focus to the nearest focusable cell. Returns false when there are no
     * items, no id or no match. Returns true even when rows is null, in which case only the scroll
     * is set.
     */
    public final boolean focusItem(String id) {
        if (items == null || id == null) {
            return false;
        }
        int i;
        boolean exists = false;
        for (i = 0; i < items.length; ++i) {
            if (id.equals(items[i].name)) {
                exists = true;
                break;
            }
        }
        if (!exists) {
            return false;
        }


        // boxY already includes scrollY, so this adds the distance still needed to bring the
        // item's top to innerY.
        scrollDelta += innerY - items[i].boxY;
        // Clamp so the content bottom never rises above the inner bottom, nor the content below
        // its top. Example: contentHeight 300, innerHeight 200 and scrollY 0 give a limit of -100.
        if (scrollDelta < 0 && contentHeight + scrollDelta + scrollY < innerHeight) {
            scrollDelta = Math.min(innerHeight - contentHeight, 0) - scrollY;
        } else if (scrollDelta > 0 && scrollDelta + scrollY > 0) {
            // Trims an upward scroll so that scrollY plus scrollDelta ends at exactly 0. Example:
            // scrollY -40 and scrollDelta 100 leave scrollDelta at 40.
            scrollDelta -= scrollDelta + scrollY;
        }
        int pos = i;
        // Without a grid there is nothing to focus, but the scroll still happens.
        if (rows == null) {
            return true;
        }
        int r = 0, c = 0;
        exists = false;
        // Finds the first row whose last index reaches the item, then the first cell in that row
        // at or after it. An item after the last focusable one falls to the last cell.
        for (; r < rows.length && rows[r][rows[r].length - 1] < pos; ++r);
        for (; r < rows.length && c < rows[r].length; ++c) {
            if (rows[r][c] >= pos) {
                exists = true;
                break;
            }
        }
        // The old cell is cleared before any branch below picks the new one.
        deselectCurrent();
        // The found cell is taken if its top, after the pending scroll, lies above the bottom of
        // the view. With no match the last cell is used. Otherwise focus steps back one cell, or
        // to the end of the previous row when the match is the first cell.
        if (exists && items[rows[r][c]].boxY + scrollDelta < viewY + viewHeight) {
            selRow = r;
            selCol = c;
        } else if (!exists) {
            selRow = rows.length - 1;
            selCol = rows[selRow].length - 1;
        } else {
            if (c > 0) {
                selCol = c - 1;
                selRow = r;
            } else {
                selRow = r > 0 ? r - 1 : 0;
                selCol = rows[selRow].length - 1;
            }
        }
        items[rows[selRow][selCol]].flags = 1;


        return true;
    }

    /**
     * Grows the array 50 slots at a time. Example: the 51st item copies 50 filled slots into a new
     * array of 100.
     */
    public final void addItem(Widget item) {
        if (items == null) {
            items = new Widget[50];
        } else if (itemCount >= items.length) {
            Widget[] t = new Widget[items.length + 50];
            System.arraycopy(items, 0, t, 0, items.length);
            items = null;
            items = t;
        }

        items[itemCount++] = item;
    }

    /**
     * Shrinks items to the filled count so no empty slots remain for the layouts. It must follow
     * the last addItem, because itemCount returns to 0 and a later addItem writes again from slot
     * 0.
     */
    public final void trimItems() {
        if (items == null) {
            return;
        }

        // An array that is exactly full is kept as it is.
        if (itemCount < items.length) {
            Widget[] t = new Widget[itemCount];
            System.arraycopy(items, 0, t, 0, itemCount);
            items = null;
            items = t;
        }
        itemCount = 0;
    }

    /**
     * eventTypes and eventUrls are parallel arrays that grow by one per call. A zero type or a
     * null URL is ignored.
     */
    public final void addEvent(int type, String url) {
        if (type == 0 || url == null) {
            return;
        }

        if (eventTypes != null) {
            int[] t = new int[eventTypes.length + 1];
            System.arraycopy(eventTypes, 0, t, 0, eventTypes.length);
            eventTypes = null;
            eventTypes = t;

            String[] n = new String[eventUrls.length + 1];
            System.arraycopy(eventUrls, 0, n, 0, eventUrls.length);
            eventUrls = null;
            eventUrls = n;

        } else {
            eventTypes = new int[1];
            eventUrls = new String[1];
        }
        eventTypes[eventTypes.length - 1] = type;
        eventUrls[eventUrls.length - 1] = url;
    }

    /**
     * Sets tag on every item whose text equals parameter, and a null value becomes "". It expects
     * items to be set and free of empty slots, since it reads every slot.
     */
    public final void setItemValue(String parameter, String value) {
        if (parameter == null || parameter.equals("")) {
            return;
        }

        if (value == null) {
            value = "";
        }

        for (int i = 0; i < items.length; ++i) {
            if (items[i].text != null && items[i].text.equals(parameter)) {
                items[i].tag = value;
            }
        }
    }

    /**
     * Returns the tag of the first item of kind 252, 232 or 323 whose text equals parameter,
     * turning a null tag into "" on the way. It returns "" when nothing matches or the input is
     * empty.
     */
    public final String getItemValue(String parameter) {
        if (items == null || parameter == null || parameter.equals("")) {
            return "";
        }
        String tmp = "";

        for (int i = 0; i < items.length; ++i) {
            if (items[i] != null && (items[i].kind == 252
                    || items[i].kind == 232 || items[i].kind == 323)) {
                if (items[i].text != null && items[i].text.equals(parameter)) {
                    if (items[i].tag == null) {
                        items[i].tag = "";
                    }
                    return items[i].tag;
                }
            }
        }
        return tmp;
    }

    /**
     * The skin id is only stored here; setFont passes it to setStyle unless it is 1.
     */
    public ScrollPanel(int skinId) {
        this.skinId = skinId;
    }

    /**
     * The top argument is not used: vertical padding is fixed at 2. Call this before setSize,
     * which derives the inner size from the padding.
     */
    public final void setPadding(int left, int top, int spacing) {
        paddingX = left;
        paddingY = 2;
        this.spacing = spacing;
    }

    /**
     * Inner width is the width less paddingX on both sides, so w 240 with paddingX 4 gives 232. A
     * height of 0 or less keeps the previous heights.
     */
    public final void setSize(int w, int h) {
        viewWidth = w;
        innerWidth = viewWidth - (paddingX << 1);
        if (h > 0) {
            viewHeight = h;
            innerHeight = viewHeight - (paddingY << 1);
        }
    }

    public final Font getFont() {
        return font;
    }

    /**
     * Needs both items and a font. It runs the font layout only once setSize has given a positive
     * size, then clears the current highlight. It restyles through setStyle when a grid exists and
     * skinId is not 1.
     */
    public final void setFont(Font f) {
        if (items != null && f != null) {
            font = f;
            fontHeight = font.getHeight();
            if (viewWidth > 0 && viewHeight > 0) {
                layout(f);
            }
            // setSelectedState(0) clears the current cell's highlight and returns true only when
            // the grid exists.
            if (setSelectedState(0) && rows != null) {
                if (skinId != 1) {
                    setStyle(skinId);
                }
            }
        }
    }

    /**
     * Refreshes every item and recurses into nested panels, giving the same skin to the whole
     * tree.
     */
    public final void setStyle(int skinId) {
        if (this.items == null) {
            return;
        }

        this.skinId = skinId;

        for (int i = 0; i < this.items.length; ++i) {
            this.items[i].refreshStyle();

            if (this.items[i].nestedPanel != null) {
                this.items[i].nestedPanel.setStyle(skinId);
                // Nested panels of items with no box height get Widget.sectionStyle as their
                // background.
                if (this.items[i].boxHeight == 0) {
                    this.items[i].nestedPanel.background = Widget.sectionStyle;
                }
            }
        }
    }

    /**
     * Measures each item against the full inner width and the free width left in the current line,
     * then files it by the returned extent. 0 means it fits in the line. 1 means it ends the line.
     * 2 means it starts a new line. 3 means it is added to the current line and also starts the
     * next one, so it sits in both rows. Each closed line adds its height to rowHeights and
     * contentHeight.
     */
    private void layout(Font f) {
        contentHeight = 0;
        int row = 0, col = 0, itemHeight = 0, freeSpace = innerWidth, height = 0;
        // The focus is saved and its highlight cleared before the grid is rebuilt, because the old
        // indices may no longer exist.
        if (rows != null) {
            savedRow = selRow;
            savedCol = selCol;
            items[rows[selRow][selCol]].setSubState(0);
        }
        rows = new int[5][5];
        // A sentinel: if rows[0][0] is still -1 after the loop, no item was focusable and the grid
        // is dropped.
        rows[0][0] = -1;
        rowHeights = new int[1];
        selRow = selCol = 0;

        for (int i = 0; i < items.length; ++i) {
            items[i].extent = items[i].measure(innerWidth, freeSpace, f);
            switch (items[i].extent) {
                case 0:
                    col = addToRow(i, row, col);
                    // Kinds 262 and 272 use up all the remaining width, so the next item that fits
                    // nowhere forces a new line.
                    freeSpace -= items[i].kind == 262 || items[i].kind == 272
                            ? freeSpace : items[i].boxWidth + spacing;
                    itemHeight = itemHeight < items[i].boxHeight ? items[i].boxHeight : itemHeight;
                    break;

                case 1:
                    row = finishRow(row, col);
                    col = 0;
                    // The ending item's own height counts only when the item before it has a
                    // non-zero box height.
                    if (i > 0 && items[i - 1].boxHeight != 0) {
                        itemHeight = itemHeight < (items[i].boxHeight) ? items[i].boxHeight : itemHeight;
                    }
                    setRowHeight(itemHeight, height++);
                    // Every line break adds a fixed 2-pixel gap to the content height.
                    contentHeight += itemHeight + 2;
                    itemHeight = 0;
                    freeSpace = innerWidth;
                    break;

                case 3:
                    col = addToRow(i, row, col);
                    itemHeight = itemHeight < items[i].getEdgeSize(-1) ? items[i].getEdgeSize(-1) : itemHeight;
                    // falls through
                case 2:
                    row = finishRow(row, col);
                    setRowHeight(itemHeight, height++);
                    // The closed line counts its height plus this item's getEdgeSize(0).
                    contentHeight += itemHeight + items[i].getEdgeSize(0);
                    col = addToRow(i, row, 0);
                    // The new line starts with the width left after the wrapped item's last part
                    // and one spacing.
                    freeSpace = innerWidth - items[i].getItemSize(3, items[i].items.length - 1) - spacing;
                    itemHeight = items[i].getEdgeSize(1);
                    break;

                default:
                    break;
            }

            if (items[i].nestedPanel != null) {//create padding to calc height
                items[i].nestedPanel.setPadding(paddingX, 2, spacing);
                items[i].nestedPanel.setSize(viewWidth, viewHeight);
                items[i].nestedPanel.setFont(f);
                // A hidden section (sectionState 0) is laid out but adds nothing to this panel's
                // height.
                if (items[i].sectionState > 0) {
                    contentHeight += items[i].nestedPanel.contentHeight + (items[i].nestedPanel.paddingY << 1);
                }
            }
        }

        // The last line has no break item, so its height is added here.
        contentHeight += itemHeight;
        setRowHeight(itemHeight, height);

        // No focusable item at all means navigation and pointer focus will see rows as null.
        if (col == 0 && row == 0 || rows[0][0] == -1) {
            rows = null;
        } else {
            // The last row keeps only its filled cells.
            if (col < rows[row].length && col > 0) {
                int[] t = new int[col];
                System.arraycopy(rows[row], 0, t, 0, t.length);
                rows[row] = t;
            }
            // drop trailing rows that hold no focusable item
            for (int i = row; i >= 0; --i) {
                // Counts down from the last row until one starts with an item index above 0, or
                // until it reaches row 0 whose first cell is item 0, then keeps rows up to that
                // point.
                if (rows[row][0] > 0 || (row == 0 && rows[row][0] == 0)) {
                    int[][] tmp = new int[i + 1][];
                    System.arraycopy(rows, 0, tmp, 0, tmp.length);
                    rows = tmp;
                    break;
                }
                --row;
            }
            // Saved focus is clamped to the new grid. Example: a saved row of 7 with only 4 rows
            // becomes row 3, and its column is cut to that row's length.
            savedRow = savedRow > rows.length - 1 ? rows.length - 1 : savedRow;
            savedCol = savedCol > rows[savedRow].length - 1 ? rows[savedRow].length - 1 : savedCol;
            selRow = savedRow;
            selCol = savedCol;
        }
    }

    /**
     * Adds item pos as the next cell of a row and returns the next column. Item 0 is taken only as
     * the very first cell, and items whose flags are -1 are never focusable. A full row grows by 5
     * cells.
     */
    private int addToRow(int pos, int row, int col) {
        if (pos == 0 && (row > 0 || col > 0)) {
            return col;
        }
        if (items[pos].flags == -1) {
            return col;
        }
        
        if (col == rows[row].length) {
            int[] t = rows[row];
            rows[row] = new int[t.length + 5];
            System.arraycopy(t, 0, rows[row], 0, t.length);
        }
        rows[row][col] = pos;
        return ++col;
    }

    /**
     * Grows rowHeights by one slot when needed; the caller passes line numbers in rising order.
     */
    private void setRowHeight(int h, int row) {
        if (row > rowHeights.length - 1) {
            int[] t = new int[rowHeights.length + 1];
            System.arraycopy(rowHeights, 0, t, 0, rowHeights.length);
            rowHeights = t;
        }
        rowHeights[row] = h;
    }

    /**
     * The first argument is the row index and the second the number of cells filled in it. An
     * empty row is reused. Otherwise the row is cut to its filled cells, a new 5-cell row is
     * appended when this was the last row, and the next row index is returned.
     */
    private int finishRow(int pos, int row) {
        if (row == 0) {
            return pos;
        }

        if (row < rows[pos].length) {
            int i[] = new int[row];
            System.arraycopy(rows[pos], 0, i, 0, i.length);
            rows[pos] = i;
        }

        if (pos + 1 == rows.length) {
            int[][] tmp = new int[rows.length + 1][];
            System.arraycopy(rows, 0, tmp, 0, rows.length);
            tmp[pos + 1] = new int[5];
            rows = tmp;
        }
        return pos + 1;
    }

    /**
     * Stores the corner and places every item; does nothing before items exist.
     */
    public final void setViewPosition(int x, int y) {
        if (items == null) {
            return;
        }
        viewX = x;
        viewY = y;
        layout(x, y);
    }

    /**
     * Places items top down from innerY plus scrollY. Each item starts where the previous one's
     * last part ends, plus spacing, and its y is taken from that part's bottom. After kinds 262
     * and 272, or a last part of type 5000, the row height is used instead. Does nothing until the
     * font layout has produced a height.
     */
    private void layout(int x, int y) {
        if (contentHeight != 0 && rowHeights != null) {
            viewX = x;
            viewY = y;
            innerX = viewX + paddingX;
            innerY = viewY + paddingY;
            int top = innerY + scrollY;
            int row = 0;
            int rowHeight = rowHeights[row++];
            // The first item is lowered by the line height less its getEdgeSize(-1), which
            // bottom-aligns it in the first line.
            int itemY = top + (rowHeight - items[0].getEdgeSize(-1));
            // An item with several parts that wraps takes the next line's height for its
            // continuation.
            if (items[0].items.length > 1 && (items[0].extent == 2 || items[0].extent == 3 || items[0].extent == 1)) {
                rowHeight = rowHeights[row++];
            }
            items[0].positionItems(innerX, innerX, itemY, rowHeight);
            if (items[0].nestedPanel != null) {
                // The nested panel's scrollY is set so its content starts 2 pixels below the
                // owning item, which is then relaid out at the same corner.
                items[0].nestedPanel.scrollY = items[0].boxY + items[0].boxHeight + 2 - innerY;
                items[0].nestedPanel.setSize(viewWidth, viewHeight);
                items[0].nestedPanel.setViewPosition(viewX, viewY);
            }
            for (int i = 1; i < items.length; ++i) {
                // each item continues where the previous one ended
                int nextX = items[i - 1].getItemSize(1, items[i - 1].items.length - 1)
                        + items[i - 1].getItemSize(3, items[i - 1].items.length - 1);
                int nextY = items[i - 1].getItemSize(2, items[i - 1].items.length - 1)
                        + (items[i - 1].kind != 272 && items[i - 1].kind != 262
                        && items[i - 1].items[items[i - 1].items.length - 1].type != 5000
                        ? items[i - 1].getItemSize(4, items[i - 1].items.length - 1) : rowHeight);
                int itemX = nextX + spacing;
                if (items[i - 1].kind == 121) {
                    // kind 121 starts a new row at the left edge
                    itemX = innerX;
                    // Each kind 121 item moves on to the next stored line height, with the same
                    // 2-pixel gap the font layout counted.
                    rowHeight = rowHeights[row++];
                    nextY += rowHeight + 2;
                } else if (items[i - 1].nestedPanel != null && items[i - 1].sectionState > 0) {
                    // A shown nested panel pushes the next item down by its height plus padding,
                    // matching what the font layout added.
                    nextY += items[i - 1].nestedPanel.contentHeight + (items[i - 1].nestedPanel.paddingY << 1);
                }
                itemY = nextY - items[i].getEdgeSize(-1);
                // Keeps the line index within rowHeights when more lines are consumed than were
                // recorded.
                if (row > rowHeights.length - 1) {
                    row--;
                }
                if (items[i].items.length > 1 && (items[i].extent == 2 || items[i].extent == 3 || items[i].extent == 1)) {
                    rowHeight = rowHeights[row++];
                }
                items[i].positionItems(innerX, itemX, itemY, rowHeight);
                if (row > rowHeights.length - 1) {
                    row--;
                }
                if (items[i].nestedPanel != null) {
                    items[i].nestedPanel.scrollY = items[i].boxY + items[i].boxHeight + 2 - innerY;
                    items[i].nestedPanel.setSize(viewWidth, viewHeight);
                    items[i].nestedPanel.setViewPosition(viewX, viewY);
                }
            }
        }
    }

    public final int getContentHeight() {
        return contentHeight;
    }

    /**
     * Where the content will stand once the pending scroll animation finishes.
     */
    public final int getScrollOffset() {
        return scrollY + scrollDelta;
    }

    /**
     * Clamps the result between 0 and innerHeight minus contentHeight. Example: content 500 and
     * inner height 200 allow -300 at the lowest. When the content fits, only the upper bound of 0
     * applies.
     */
    public final void scrollBy(int delta) {
        scrollY += delta;
        if (scrollY > 0) {
            scrollY = 0;
        } else if (contentHeight > innerHeight && scrollY + contentHeight < innerHeight) {
            scrollY = innerHeight - contentHeight;
        }
    }

    /**
     * Follows nested panels that hold the focus down to the innermost focused item. Returns null
     * when there is no grid.
     */
    public final Widget getFocusedItem() {
        if (rows == null) {
            return null;
        }
        if (items[rows[selRow][selCol]].nestedPanel != null
                && items[rows[selRow][selCol]].sectionState == 2) {
            return items[rows[selRow][selCol]].nestedPanel.getFocusedItem();
        } else {
            return items[rows[selRow][selCol]];
        }
    }

    /**
     * State 1 highlights the current cell and any other state clears it. The state is forwarded
     * when a nested panel holds the focus. Returns false when nothing can take focus.
     */
    public final boolean setSelectedState(int state) {
        if (items == null) {
            return false;
        }
        if (rows == null) {
            return false;
        }
        // A kind 333 cell is always treated as having its focus inside its nested panel.
        if (items[rows[selRow][selCol]].kind == 333) {
            items[rows[selRow][selCol]].sectionState = 2;
        }
        if (items[rows[selRow][selCol]].nestedPanel != null
                && items[rows[selRow][selCol]].sectionState == 2) {
            return items[rows[selRow][selCol]].nestedPanel.setSelectedState(state);
        } else if (state != 1) {
            items[rows[selRow][selCol]].setSubState(0);
        } else {
            items[rows[selRow][selCol]].setSubState(1);
        }
        return true;
    }

    /**
     * Keeps only the last two decimal digits of each item's flags, so 112 becomes 12.
     */
    public final void resetStates() {
        if (items == null) {
            return;
        }

        for (int i = 0; i < items.length; ++i) {
            Widget item = items[i];
            item.flags %= 100;
        }
    }

    /**
     * Returns the pending command once and clears it, so each command is seen by one caller only.
     */
    public final int consumeCommand() {
        int c = pendingCommand;
        pendingCommand = 0;
        return c;
    }

    /**
     * Saves the caller's clip, fills the background within the view, then clips to the inner area.
     * It advances the scroll animation, paints items with their shown nested panels and then the
     * popup, and restores the clip.
     */
    public final void paint(Graphics g) {
        int x = g.getClipX(), y = g.getClipY(),
                w = g.getClipWidth(), h = g.getClipHeight();
        g.setClip(viewX, viewY, viewWidth, viewHeight);
        if (background != null) {
            g.setColor(background.backColor);
            g.clipRect(viewX, viewY + scrollY,
                    viewWidth,
                    contentHeight + (paddingY << 1));
            g.fillRect(viewX, viewY + scrollY,
                    viewWidth,
                    contentHeight + (paddingY << 1));
        }
        if (items == null) {
            return;
        }

        if (font != null) {
            g.setFont(font);
        }
        g.setClip(innerX, innerY, innerWidth, innerHeight);
        // Each paint moves the step from GraphicsUtil.easeScroll out of scrollDelta into scrollY
        // and relays out. The animation therefore advances only while the owner keeps repainting,
        // until scrollDelta reaches 0.
        if (scrollDelta != 0) {
            int easedDelta = GraphicsUtil.easeScroll(scrollDelta, 6);
            scrollDelta -= easedDelta;
            scrollY += easedDelta;
            layout(viewX, viewY);
        }
        for (int i = 0; i < items.length; ++i) {
            items[i].paint(g, 
                    innerX, innerY,
                    innerWidth, innerHeight);

            if (items[i].nestedPanel != null
                    && items[i].sectionState > 0) {
                items[i].nestedPanel.paint(g);
            }
        }
        // The popup is drawn last so it lies over the items.
        if (popupOpen) {
            popup.paint(g);
        }

        g.setClip(x, y, w, h);

        if (!debugCursor) {
            return;
        }

        g.setColor(0xFF00FF);
        g.fillRect(innerX + 1, (innerY) + innerHeight - 2, 1, 1);
    }

    /**
     * Moves focus one step up or down and returns whether it moved; on false the callers scroll
     * instead. It first crosses onto the other half of a wrapped item, then tries the cell's
     * nested panel, then scans rows in that direction. A row counts only if its first item's
     * bottom is below innerY plus half a font height, or its last item's top is above the inner
     * bottom less half a font height. When clear is true, the starting row is examined before
     * stepping.
     */
    private boolean moveFocus(boolean down, boolean clear) {
        if (rows == null) {
            return false;
        }

        int r = selRow, c = selCol;
        if (down) {
            if (r < rows.length - 1
                    && c == rows[r].length - 1
                    && rows[r][c] == rows[r + 1][0]) {
                ++r;
                c = 0;
            }
        } else {
            if (c == 0 && r > 0
                    && rows[r][0] == rows[r - 1][rows[r - 1].length - 1]) {
                --r;
                c = rows[r].length - 1;
            }
        }
        boolean expand = false;
        if (tryFocusCell(r, c, down)) {
            return true;
        }

        // Moving up out of a focused kind 313 section re-examines the owning row itself instead of
        // stepping past it.
        if (!down
                && items[rows[r][c]].nestedPanel != null
                && items[rows[r][c]].sectionState == 2
                && items[rows[r][c]].kind == 313) {
            clear = true;
            expand = true;
        }

        while (clear || (!down && r > 0) || (down && r < rows.length - 1)) {
            if (clear) {
                clear = false;
            } else {
                r += down ? 1 : -1;
            }
            // Going up, a row's nested panel is tried before the row itself, so focus enters an
            // open section from below.
            if (!down && !expand && tryFocusCell(r, 0, down)) {
                return true;
            }
            if (items[rows[r][0]].boxY + scrollDelta + items[rows[r][0]].boxHeight < innerY + (fontHeight / 2)) {
                // row lies above the visible area
                if (tryFocusCell(r, 0, down)) {
                    return true;
                }
                if (down) {
                    continue;
                }
            } else {
                // The row is close enough to the visible area, so its cell is taken, with the
                // column clamped to the row's length.
                if (items[rows[r][rows[r].length - 1]].boxY + scrollDelta <= (innerY + innerHeight) - (fontHeight / 2)) {
                    c = c > rows[r].length - 1 ? rows[r].length - 1 : c;
                    // A kind 333 cell can only be entered through its nested panel; if that fails,
                    // the scan goes on.
                    if (items[rows[r][c]].kind != 333) {
                        deselectCurrent();
                        items[rows[r][c]].setSubState(1);
                        selRow = r;
                        selCol = c;

                    } else if (!tryFocusCell(r, c, down)) {
                        continue;
                    }

                    return true;
                }
                // Going up, a row below the view is skipped and the scan goes on; going down, the
                // loop stops here.
                if (!down) {
                    continue;
                }
            }
            break;
        }
        return false;
    }
    /**
     * Moves focus into the nested panel of cell r, c when it is shown and has a grid. The nested
     * panel's own moveFocus chooses the cell. On success the cell becomes current with
     * sectionState 2.
     */
    private boolean tryFocusCell(int r, int c, boolean down) {
        // move the focus into the nested panel of this cell, if it has one
        if (items[rows[r][c]].nestedPanel != null
                && items[rows[r][c]].nestedPanel.rows != null
                && items[rows[r][c]].sectionState != 0) {
            // Moving up into a sectionState 1 panel whose item has flags ending in 1 is refused.
            if (!down && items[rows[r][c]].sectionState == 1
                    && items[rows[r][c]].flags % 10 == 1) {
                return false;
            }
            // Entering a shown but unfocused section from below starts at its last row.
            if (!down && items[rows[r][c]].sectionState == 1) {
                items[rows[r][c]].nestedPanel.selRow = items[rows[r][c]].nestedPanel.rows.length - 1;
                items[rows[r][c]].nestedPanel.selCol = 0;
            }
            
            // The nested panel borrows this panel's pending scroll, so its visibility tests see
            // where items will end up, and it is reset afterwards either way.
            items[rows[r][c]].nestedPanel.scrollDelta = scrollDelta;
            // clear is true when the section was not yet focused, so the nested panel first tries
            // its current row instead of stepping past it.
            if (items[rows[r][c]].nestedPanel.moveFocus(down, items[rows[r][c]].sectionState == 1)) {
                items[rows[r][c]].nestedPanel.scrollDelta = 0;
                deselectCurrent();
                selRow = r;
                selCol = c;
                items[rows[r][c]].sectionState = 2;
                items[rows[r][c]].nestedPanel.setSelectedState(1);
                return true;
            } else {
                items[rows[r][c]].nestedPanel.scrollDelta = 0;
                return false;
            }
        }

        return false;
    }

    /**
     * Clears the current cell's highlight. A nested panel that held the focus loses it and drops
     * back to shown-but-unfocused (sectionState 1).
     */
    private void deselectCurrent() {
        items[rows[selRow][selCol]].setSubState(0);
        if (items[rows[selRow][selCol]].nestedPanel != null
                && items[rows[selRow][selCol]].sectionState == 2) {
            items[rows[selRow][selCol]].nestedPanel.setSelectedState(0);
            items[rows[selRow][selCol]].sectionState = 1;
        }
    }

    /**
     * Handles one key and returns true unless an open popup takes the key. -1 and -2 move focus up
     * and down or scroll two lines. -3 and -4 move between cells in a row. 49 and 55 page. 51 and
     * 57 jump to the ends.
     */
    public final boolean handleKey(int keyCode) {
        if (popupOpen) {
            return popup.handleKey(keyCode);
        }

        int height = contentHeight < 0 ? -contentHeight : contentHeight;
        // One line step is the font height plus the 2-pixel line gap.
        int hf = fontHeight + 2;
        int r = selRow, c = selCol;
        int cur = 0;
        boolean sc = false;
        if (rows != null) {
            cur = rows[selRow][selCol];
        }

        switch (keyCode) {
            case -1:
                // Already at the top with focus on the first row: nothing to do.
                if (scrollY == 0 && atTop()) {
                    return true;
                }
                // If focus cannot move up, scroll up by two lines, stopping at 0. Example: a font
                // height of 14 gives a step of 32, and with scrollY -20 scrollDelta becomes 20.
                if (!moveFocus(false, false)) {
                    if (height > innerHeight || scrollY < 0) {
                        if (scrollY + scrollDelta + (2 * hf) <= 0) {
                            scrollDelta += 2 * hf;
                        } else {
                            scrollDelta = -scrollY;
                        }
                    }
                }
                break;

            case -2:
                // At the bottom with focus on the last row, the key is passed to the owner as
                // pendingCommand -2.
                if (scrollY + height <= innerHeight && atBottom()) {
                    pendingCommand = -2;
                    return true;
                }
                if (!moveFocus(true, false)) {
                    if (height > innerHeight) {
                        // Scrolls down two lines unless that would pass the end; then it scrolls
                        // exactly to the end. Example: height 500, inner height 200, scrollY -280
                        // and a step of 32 give 500 - 280 - 32 = 188, which is less than 200, so
                        // scrollDelta becomes -20.
                        if (height + scrollY + scrollDelta - (2 * hf) >= innerHeight) {
                            scrollDelta -= 2 * hf;
                        } else if (height > innerHeight) {
                            scrollDelta = -(height + scrollY - innerHeight);
                        }
                    }
                }
                break;

            case -4:
                if (rows == null) {
                    return true;
                }
                // A focused nested panel takes sideways keys itself.
                if (items[cur].nestedPanel != null
                        && items[cur].sectionState == 2) {
                    return items[cur].nestedPanel.handleKey(keyCode);
                }

                // Moves right within the row. At the row's end it moves onto the next row when
                // that row continues the same wrapped item, taking column 1 to skip the shared
                // cell, but only if that item has been painted.
                if (c < rows[r].length - 1) {
                    ++selCol;
                    sc = true;

                } else if (r < rows.length - 1 && rows[r][c] == rows[r + 1][0]) {
                    ++r;
                    if (items[rows[r][rows[r].length > 1 ? 1 : 0]].painted) {
                        selCol = rows[r].length > 1 ? 1 : 0;
                        selRow = r;
                        sc = true;
                    }
                }


                break;

            case -3:
                if (rows == null) {
                    return true;
                }
                if (items[cur].nestedPanel != null
                        && items[cur].sectionState == 2) {
                    return items[cur].nestedPanel.handleKey(keyCode);
                }

                // Mirror of the right move: at the row's start it goes to the second-to-last cell
                // of the previous row when the two rows share a wrapped item.
                if (selCol > 0) {
                    --selCol;
                    sc = true;

                } else if (r > 0 && rows[r][0] == rows[r - 1][rows[r - 1].length - 1]) {
                    --r;
                    if (items[rows[r][rows[r].length > 1 ? rows[r].length - 2 : 0]].painted) {
                        selCol = rows[r].length > 1 ? rows[r].length - 2 : 0;
                        selRow = r;
                        sc = true;
                    }
                }

                break;

            case 49:
                // page up
                if (scrollY + scrollDelta - hf + innerHeight <= 0) {
                    scrollDelta += innerHeight - hf;
                } else if (height > innerHeight || scrollY < 0) {
                    scrollDelta += -scrollY - scrollDelta;
                }
                // While a scroll is pending the focus follows it; if nothing moved, focus goes to
                // the first row.
                if (scrollDelta != 0) {
                    moveFocus(false, false);
                } else {
                    focusEdge(true);
                }
                break;
            case 55:
                // page down
                if (height > innerHeight && height + scrollY + scrollDelta + hf - 2 * innerHeight >= 0) {
                    scrollDelta -= innerHeight - hf;
                } else if (height > innerHeight) {
                    scrollDelta -= height + scrollY + scrollDelta - innerHeight;
                }
                if (scrollDelta != 0) {
                    moveFocus(true, false);
                } else {
                    focusEdge(false);
                }
                break;
            case 51:
                // jump to top
                if (height > innerHeight || scrollY < 0) {
                    // Sets scrollDelta so that scrollY plus scrollDelta ends at 0.
                    scrollDelta -= scrollY + scrollDelta;
                }
                focusEdge(true);
                break;
            case 57:
                // jump to bottom
                if (height > innerHeight) {
                    // Sets scrollDelta so that the content bottom lines up with the inner bottom.
                    scrollDelta -= scrollY + height - innerHeight + scrollDelta;
                }
                focusEdge(false);
                break;
            default:
                break;
        }

        // Only the column moves set sc, so only they swap the highlight here; the other paths
        // handle it inside moveFocus or focusEdge.
        if (sc) {
            items[cur].setSubState(0);
            items[rows[selRow][selCol]].setSubState(1);
        }
        return true;
    }
    /**
     * Focuses the first row when asc is true, or the last row otherwise, keeping the column
     * clamped to that row. It enters the cell's nested panel when going to the last row or the
     * cell is kind 333, and the section is shown. Returns true whenever a grid exists.
     */
    private boolean focusEdge(boolean asc) {
        if (rows == null) {
            return false;
        }
        int row = 0, col = selCol;

        if (!asc) {
            row = rows.length - 1;
        }
        col = col > rows[row].length - 1 ? rows[row].length - 1 : col;
        boolean expand = false;
        if ((!asc || items[rows[row][col]].kind == 333) && items[rows[row][col]].nestedPanel != null
                && items[rows[row][col]].sectionState != 0) {
            expand = items[rows[row][col]].nestedPanel.focusEdge(asc);
        }

        deselectCurrent();
        if (expand) {
            items[rows[row][col]].sectionState = 2;
            items[rows[row][col]].nestedPanel.setSelectedState(1);
        } else {
            items[rows[row][col]].setSubState(1);
        }
        selRow = row;
        selCol = col;
        return true;
    }
    /**
     * True when there is no grid, or when focus is on row 0 or on the continuation of row 0's last
     * item, provided focus is not inside a nested panel. A kind 333 cell on row 0 defers to its
     * nested panel.
     */
    private boolean atTop() {
        if (rows == null) {
            return true;
        }
        if (selRow == 0 && items[rows[selRow][selCol]].kind == 333) {
            return items[rows[selRow][selCol]].nestedPanel.atTop();
        }
        if (selRow != 0 && rows[selRow][selCol] != rows[0][rows[0].length - 1]
                || items[rows[selRow][selCol]].sectionState == 2) {
            return false;
        }
        return true;
    }
    /**
     * True on the last row, or on the second-to-last row when the focused item continues into the
     * last row. A shown nested panel on that cell decides for itself.
     */
    private boolean atBottom() {
        if (rows == null) {
            return true;
        }
        if (selRow < rows.length - 1 && (selRow + 1 != rows.length - 1
                || rows[selRow][selCol] != rows[selRow + 1][0])) {
            return false;
        }
        if (items[rows[selRow][selCol]].nestedPanel != null
                && items[rows[selRow][selCol]].sectionState != 0) {
            return items[rows[selRow][selCol]].nestedPanel.atBottom();
        }
        return true;
    }

    /**
     * An open popup takes the command and applies a choice when it reports one. Otherwise a
     * focused nested panel gets the first chance, and its command moves up as this panel's
     * pendingCommand. -5 on a painted item toggles its section. An item without a section calls
     * incrementTens(10) and leaves -5 for the owner.
     */
    public final boolean onKeyEvent(int command) {
        if (popupOpen) {
            if (popup.handleSelectKey(command)) {
                onPopupSelect();
            }
            return false;
        }
        if (rows == null) {
            return false;
        }
        if (items[rows[selRow][selCol]].nestedPanel != null
                && items[rows[selRow][selCol]].sectionState == 2
                && items[rows[selRow][selCol]].nestedPanel.onKeyEvent(command)) {
            pendingCommand = items[rows[selRow][selCol]].nestedPanel.consumeCommand();
            return true;
        }
        if (command == -5
                && items[rows[selRow][selCol]].painted) {
            if (!activateItem(items[rows[selRow][selCol]])) {
                items[rows[selRow][selCol]].incrementTens(10);
                pendingCommand = -5;
            }
            return true;
        }

        return false;
    }
    /**
     * Shows (sectionState 0) or hides (sectionState 1) the item's nested panel and adjusts
     * contentHeight by its height plus padding. Returns false when the item has no nested panel.
     */
    boolean activateItem(Widget item) {
        if (item.nestedPanel == null) {
            return false;
        }
        switch (item.sectionState) {
            case 0: {
                item.setSectionClosed(false);
                contentHeight += item.nestedPanel.contentHeight + (item.nestedPanel.paddingY << 1);
            }
            break;
            case 1: {
                item.setSectionClosed(true);
                contentHeight -= items[rows[selRow][selCol]].nestedPanel.contentHeight + (item.nestedPanel.paddingY << 1);
            }
            break;
            default:
                break;
        }
        // Content that now fits returns to the top, so no empty band stays above it.
        if (contentHeight < innerHeight) {
            scrollY = 0;
        }
        // Positions are redone because every item below the toggled section has moved.
        setViewPosition(viewX, viewY);
        return true;
    }

    /**
     * Kinds 100 to 199 are tested part by part; other kinds are tested by their whole box, with
     * boxX and boxY as x and y.
     */
    private static boolean hitTest(Widget item, int x, int y) {
        if (item == null) {
            return false;
        }
        if (item.kind / 100 != 1
                && GraphicsUtil.containsPoint(x, y, item.boxX, item.boxY, item.boxWidth, item.boxHeight)) {
            return true;
        } else if (item.kind / 100 != 1) {
            return false;
        }

        // kinds 1xx are tested part by part
        for (int i = item.items.length - 1; i > -1; --i) {
            if (GraphicsUtil.containsPoint(x, y,
                    item.items[i].x,
                    item.items[i].y,
                    item.items[i].width,
                    item.items[i].height)) {
                return true;
            }
        }
        return false;
    }

    /**
     * With a popup open, a press on the list is taken. If the list instead holds a pending -5, the
     * popup closes. A press outside the inner area is ignored. Otherwise the press is recorded for
     * drags and release, and focus moves to the item under the point.
     */
    public final boolean onPointerPressed(int x, int y) {
        if (items == null) {
            return false;
        }
        if (popupOpen) {
            if (popup.selectAt(x, y)) {
                return true;
            } else if (popup.takePendingCommand() == -5) {
                closePopup();
                return false;
            }
            return false;
        }
        if (!GraphicsUtil.containsPoint(x, y,
                innerX, innerY,
                innerWidth, innerHeight)) {
            return false;
        }
        pointerDown = true;
        this.pointerY = y;
        if (rows == null) {
            pointerIndex = -1;
            return false;
        }
        // Recorded before focusAtPoint so the release can tell whether this press changed the
        // focus.
        pointerIndex = rows[selRow][selCol];

        return focusAtPoint(x, y);
    }

    /**
     * A release activates the focused item only when the same item was focused before the press
     * and the point lies on it. Otherwise, if focus is inside a nested panel, the release is
     * passed on and that panel's command moves up.
     */
    public final boolean onPointerReleased(int x, int y) {
        if (popupOpen) {
            if (popup.handlePointerReleased(x, y)) {
                onPopupSelect();
                return false;
            }

            return false;
        }
        if (!pointerDown) {
            return false;
        }
        pointerDown = false;
        if (!GraphicsUtil.containsPoint(x, y, innerX, innerY, innerWidth, innerHeight)) {
            return false;
        }
        if (rows != null
                && pointerIndex == rows[selRow][selCol]) {
            if (hitTest(items[rows[selRow][selCol]], x, y)) {
                if (!activateItem(items[rows[selRow][selCol]])) {
                    items[rows[selRow][selCol]].incrementTens(10);
                    pendingCommand = -5;
                }
                return true;
            } else if (items[rows[selRow][selCol]].nestedPanel != null
                    && items[rows[selRow][selCol]].sectionState == 2) {
                // The nested panel did not receive the press itself, so its pointerDown is set to
                // let its release go through.
                items[rows[selRow][selCol]].nestedPanel.pointerDown = true;
                if (items[rows[selRow][selCol]].nestedPanel.onPointerReleased(x, y)) {
                    pendingCommand = items[rows[selRow][selCol]].nestedPanel.consumeCommand();
                    return true;
                }

                return false;
            }
        }
        return false;
    }

    /**
     * Scrolls by pointer movement while a press is held inside the inner area. Each move changes
     * scrollY by pointerY minus y, then clamps it to [innerHeight - contentHeight, 0]. Example:
     * from 100 to 90 adds 10. Content that fits takes the drag without scrolling.
     */
    public final boolean onPointerDragged(int x, int y) {
        if (popupOpen) {
            return popup.handlePointerDragged(x, y);
        }
        if (pointerDown && GraphicsUtil.containsPoint(x, y,
                innerX, innerY,
                innerWidth, innerHeight)) {
            if (contentHeight <= innerHeight) {
                return true;
            }
            scrollY += pointerY - y;
            if (y > pointerY && contentHeight + scrollY < innerHeight) {
                scrollY = innerHeight - contentHeight;
            } else if (y < pointerY && scrollY > 0) {
                scrollY = 0;
            }
            layout(viewX, viewY);
            this.pointerY = y;
            return true;
        }
        return false;
    }
    /**
     * The argument is not used; the full view height is returned.
     */
    public final int getViewHeight(boolean claimed) {
        return viewHeight;
    }

    /**
     * Finds the row holding y, scanning all but the last row for the first whose first item's
     * bottom is at or below y. If that row's last item continues into the next row and y lies
     * below its first part, it steps down one row. The first cell in the row whose top is at or
     * above y and that passes hitTest gets the focus. Otherwise the nested panel of the row above,
     * or of the last row when y is under it, is tried.
     */
    private boolean focusAtPoint(int x, int y) {
        if (items == null || rows == null) {
            return false;
        }
        int i = 0, j = 0;

        for (i = 0; i < rows.length - 1; ++i) {
            if (y > items[rows[i][0]].boxY + items[rows[i][0]].boxHeight) {
                continue;
            }
            if (i != rows.length - 1
                    && rows[i][rows[i].length - 1] == rows[i + 1][0] && y > items[rows[i + 1][0]].items[0].y + items[rows[i + 1][0]].items[0].height + 2) {
                ++i;
            }
            break;
        }

        boolean found = false;
        for (j = 0; j < rows[i].length; ++j) {
            if (items[rows[i][j]].boxY <= y && hitTest(items[rows[i][j]], x, y)) {
                found = true;
                break;
            }
        }

        if (found) {
            deselectCurrent();
            selRow = i;
            selCol = j;
            items[rows[selRow][selCol]].setSubState(1);
            return true;

        } else {
            // the point may lie inside the nested panel of the row above
            int sr = i == rows.length - 1 && y > items[rows[i][0]].boxY + items[rows[i][0]].boxHeight
                    ? i : i - 1;
            if (sr < 0 || items[rows[sr][0]].nestedPanel == null
                    || items[rows[sr][0]].sectionState == 0) {
                return false;

            } else {
                ScrollPanel panel = items[rows[sr][0]].nestedPanel;
                if (items[rows[sr][0]].sectionState == 2) {
                    // The nested panel gets a pointerIndex that matches its current focus only if
                    // it already held focus, so a later release there activates only an item that
                    // was already focused.
                    panel.pointerIndex = panel.rows[panel.selRow][panel.selCol];
                } else {
                    panel.pointerIndex = -1;
                }
                if (panel.focusAtPoint(x, y)) {
                    deselectCurrent();
                    selRow = sr;
                    selCol = 0;
                    items[rows[selRow][selCol]].sectionState = 2;
                    panel.setSelectedState(1);
                    return true;
                }
                return false;
            }
        }
    }
}
