/*
 * Shows a bordered panel with a gradient title bar over a scrollable list of ScrollItem rows, and
 * lets the user edit the selected row. Before the panel is drawn, paint plays one of three opening
 * fills. Key and pointer handlers send events to an open ChoiceList popup first; otherwise they
 * scroll or select rows. Confirming a row acts on its layoutMode rounded down to tens: 40 opens a
 * popup built from the item's subtitle, and 30 or 20 open a text prompt. takeRedrawFlag reports,
 * once, each time the popup opens or closes.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ItemPanel extends ItemMenu {

    public int width;
    public int height;
    /**
     * Y of the panel's top edge, where the title row is drawn; viewY, where the list starts, sits
     * below the title row.
     */
    private int top;

    private Font font;

    /**
     * Chooses the opening animation in paint, from 1 to 3; any other value never draws the panel.
     */
    private int transitionMode;
    private int transitionStep;
    private boolean transitionDone;
    /**
     * Used only by animation 3, to tell its upward sweep from its downward fill.
     */
    private boolean transitionPhase;

    private HighlightRow scroller;
    private ChoiceList menu;
    private String title;
    /**
     * Holds the item and the parsed labels and codes between showMenu and applyMenuChoice; null
     * while no popup is open.
     */
    private Object[] pendingState;

    boolean menuOpen;
    /**
     * Set whenever the popup opens or closes, and cleared by takeRedrawFlag.
     */
    private boolean redrawPending;
    Image titleTopImage;
    Image titleBottomImage;

    ItemPanel(Font font) {
        this.font = font;
        setPadding(3, 2, 4);
    }

    /**
     * Parses the item's subtitle into parallel code and label arrays, builds the popup and places
     * it next to the item. A null item or a null subtitle leaves the panel unchanged.
     */
    private void showMenu(ScrollItem item) {
        if (item == null) {
            return;
        }
        String subtitle = item.subtitle;
        if (subtitle == null) {
            return;
        }

        // entries end with '#', fields inside an entry are separated by '*'
        int count = 0;
        for (int i = 0; i < subtitle.length(); i++) {
            if (subtitle.charAt(i) == '#') {
                count++;
            }
        }

        // The entry count equals the number of '#'. Text after the last '#' is never read, so
        // "a*B*x#tail" yields one entry.
        String[] labels = new String[count];
        String[] codes = new String[count];

        // Each entry must contain two '*' before its '#'. Otherwise indexOf returns -1 and
        // substring throws. For example, "a*B*x#c*D*y#" gives codes {a, c} and labels {B, D}.
        // Anything after the second '*' is ignored.
        for (int i = 0; i < count; i++) {
            int hash = subtitle.indexOf('#');
            String entry = subtitle.substring(0, hash + 1);
            subtitle = subtitle.substring(hash + 1);

            int star = entry.indexOf('*');
            String code = entry.substring(0, star);
            String rest = entry.substring(star + 1);
            codes[i] = code;

            int secondStar = rest.indexOf('*');
            labels[i] = rest.substring(0, secondStar);
        }

        menu = new ChoiceList(font);
        menu.setItems(labels, codes, BrowserScreen.colorChoiceBack, BrowserScreen.colorChoiceFrame, BrowserScreen.colorChoiceSelBack, 16711680, BrowserScreen.colorChoiceSelText);

        // open below the item, or above it when there is more room there
        int menuHeight = menu.getContentHeight();
        // The room below is measured from the item's bottom edge to the bottom of the view. The
        // menu opens upward only when that room is less than the menu's height and also less than
        // the room above the item.
        int space = innerY + innerHeight - item.originY - item.height;
        // Example: innerY 20, innerHeight 200, item at originY 180 with height 20 gives space 20.
        // A 60-pixel menu with 160 pixels above it opens upward, laid out in 160 pixels.
        if (space < menuHeight && space < item.originY - innerY) {
            menu.layout(item.originY - innerY);
            menu.setPosition(item.originX, item.originY, 2);
        } else {
            menu.layout(space);
            menu.setPosition(item.originX, item.originY + item.height, 1);
        }

        menu.setSelectedState(1);

        // The slot order item, labels, codes must match the casts in applyMenuChoice.
        pendingState = new Object[]{item, labels, codes};
        menuOpen = true;
        redrawPending = true;
    }

    /**
     * Requires an open popup, since it reads pendingState and menu.selectedIndex. It returns the
     * chosen code, and closes the popup so that the next redraw check reports the change.
     */
    private String applyMenuChoice() {
        ScrollItem item = (ScrollItem)pendingState[0];
        String[] labels = (String[])pendingState[1];
        String[] codes = (String[])pendingState[2];

        // The chosen entry's label becomes the footer and its code replaces the item text. The
        // font is then set again after the text change.
        item.setFooter(labels[menu.selectedIndex]);
        String chosen = codes[menu.selectedIndex];

        item.text = chosen;
        item.layoutAll(font);

        closeMenu();
        return chosen;
    }

    final void closeMenu() {
        pendingState = null;
        menu = null;
        menuOpen = false;
        redrawPending = true;
    }

    /**
     * Test-and-clear: returns true once after each popup change, then false until the next one.
     */
    final boolean takeRedrawFlag() {
        if (!redrawPending) {
            return false;
        } else {
            redrawPending = false;
            return true;
        }
    }

    /**
     * The list's outer size leaves 4 pixels of width and drops the title row. With width 120,
     * height 100, a 14-pixel font and paddingY 2, the list area is 116 by 84.
     */
    final void setSize(int width, int height) {
        this.height = height;
        this.width = width;
        super.setOuterSize(width - 4, height - font.getHeight() - paddingY);
    }

    /**
     * Moving the panel shifts every derived origin, so the list is laid out again and the shared
     * ScrollItem fill width is refreshed.
     */
    final void setPosition(int posX, int posY) {
        this.viewX = posX;
        this.top = posY;
        // viewY is the y just below the title row.
        viewY = posY + font.getHeight() + paddingY;
        innerX = this.viewX + paddingX;
        innerY = viewY + paddingY;
        layout();
        ScrollItem.setFillWidth(innerWidth);
    }

    /**
     * Modes 1 to 3 are kept; any other mode is replaced by StringUtil.randomInRange(1, 3).
     */
    public final void setItems(ScrollItem[] items, String title, int mode) {

        transitionMode = mode;
        if (mode <= 0 || mode >= 4) {
            transitionMode = StringUtil.randomInRange(1, 3);
        }

        this.title = title;

        this.items = items;
        layout();

        ScrollItem.setFillWidth(innerWidth);
        // Each gradient is 8 pixels wide and half a font height tall; paint tiles them across the
        // title row, top half then bottom half.
        titleTopImage=GraphicsUtil.createGradientImage(8, font.getHeight() / 2, BookmarkScreen.colorTitleTopUp, BookmarkScreen.colorTitleTopDown, true);
        titleBottomImage=GraphicsUtil.createGradientImage(8, font.getHeight()/2, BookmarkScreen.colorTitleBottomUp, BookmarkScreen.colorTitleBottomDown, true);

    }

    /**
     * Re-wraps the items to the inner width, positions them, and builds a fresh scroll bar synced
     * to scrollOffset, or drops it when everything fits.
     */
    private void layout() {
        layoutItems(font, innerWidth, -1);
        layoutViewport(viewX, viewY);
        // a scroll bar is only needed when the content is taller than the view
        if (contentHeight > innerHeight) {
            scroller = new HighlightRow();
            if (scroller != null) {
                scroller.configure(4, outerHeight, innerHeight);
                scroller.setContentLength(contentHeight);
                scroller.updateLayout(viewX + outerWidth - 1, viewY);
                scroller.setScrollPosition(scrollOffset);
            }
        } else {
            scroller = null;
        }
        // The selection state follows whether the bookmark screen is enabled.
        setSelectedState(Application.a.screen.bookmarkScreen.isEnabled() ? 1 : 0);
    }

    /**
     * Swaps the selected item with its neighbour: forward goes toward index 0, backward toward the
     * end. At either end, next equals selectedIndex and the swap changes nothing. selectedIndex
     * itself does not move, so the flag 1 lands on whichever item now occupies that slot.
     */
    final void moveItem(boolean forward) {
        if (items == null || items.length <= 1) {
            return;
        }
        ScrollItem item = (ScrollItem)items[selectedIndex];

        int index = selectedIndex;
        int next;
        if (forward) {
            next = --index >= 0 ? index : 0;
        } else {
            index++;
            next = index < items.length ? index : items.length - 1;
        }
        items[selectedIndex] = items[next];
        items[next] = item;

        items[next].selected = 0;
        items[selectedIndex].selected = 1;
        layoutViewport(viewX, viewY);

        // Sets flag 6 of OtherLoginScreen.pendingSaves after the order changes.
        OtherLoginScreen.pendingSaves[6] = true;
    }

    /**
     * Removes the selected item and returns its text. With removeAll, a null list or a single
     * item, the list is cleared and null is returned.
     */
    final String removeItem(boolean removeAll) {
        if (items == null || items.length <= 1 || removeAll) {
            items = null;
            layout();
            return null;
        }

        // If the list would fit in the view after the removal, scrolling is reset to the top.
        if (contentHeight - items[selectedIndex].height - itemGap <= innerHeight) {
            scrollOffset = 0;
        }

        ScrollItem[] newItems = new ScrollItem[items.length - 1];
        System.arraycopy(items, 0, newItems, 0, selectedIndex);
        if (selectedIndex + 1 < items.length) {
            System.arraycopy(items, selectedIndex + 1, newItems, selectedIndex, items.length - selectedIndex - 1);
        }

        String removedText = ((ScrollItem)items[selectedIndex]).text;

        items = newItems;
        // The selection moves to the previous item. For example, removing index 3 of 5 leaves 4
        // items with index 2 selected, while removing index 0 keeps index 0.
        if (selectedIndex > 0) {
            selectedIndex--;
        } else {
            selectedIndex = 0;
        }

        // originY is still from the old layout. If the new selection lies above the view, the
        // offset grows by the gap: innerY 20 and originY -10 add 30.
        if (scrollOffset != 0 && items[selectedIndex].originY < innerY) {
            scrollOffset += innerY - items[selectedIndex].originY;
        }

        layout();

        return removedText;
    }

    /**
     * The clip covers the whole panel, title row included.
     */
    final void paint(Graphics graphics) {
        graphics.setClip(viewX, top, width, height);

        int i;
        graphics.setColor(BookmarkScreen.colorBack);
        boolean done;
        // opening animation; the panel itself is drawn once it has finished
        switch (transitionMode) {
            case 1:
                if (transitionDone) {
                    done = true;
                    break;
                }
                // The rectangle grows from the centre in thirds. With width = 100, the widths are
                // 34, 67 and 100.
                i = width / 3 * transitionStep + width % 3;
                // transitionStep starts at 0, so the first frame fills only width % 3 by height %
                // 3, e.g. 1 by 1 for a 100-pixel-wide panel.
                int j = height / 3 * transitionStep + height % 3;
                graphics.fillRect(viewX + (width - i) / 2, top + (height - j) / 2, i, j);
                if (transitionStep >= 3) {
                    transitionStep = 0;
                    transitionDone = true;
                }
                transitionStep++;
                done = transitionDone;
                break;

            case 2:
                if (transitionDone) {
                    done = true;
                    break;
                }
                // Each frame adds easeScroll of the remaining distance and fills upward from the
                // bottom edge; a frame reached at the full height only marks the animation done.
                if (transitionStep < height) {
                    i = GraphicsUtil.easeScroll(height - transitionStep, 10);
                    transitionStep += i;
                    graphics.fillRect(viewX, top + height - transitionStep, width, transitionStep);
                } else {
                    transitionStep = 0;
                    transitionDone = true;
                }
                done = transitionDone;
                break;

            case 3:
                if (transitionDone) {
                    done = true;
                    break;
                }
                // Phase one sweeps a 10-pixel bar upward. Phase two then fills downward from the
                // top. Each phase ends only when transitionStep equals height exactly.
                if (transitionStep < height && !transitionPhase) {
                    i = GraphicsUtil.easeScroll(height - transitionStep, 10);
                    transitionStep += i;
                    graphics.fillRect(viewX, top + height - transitionStep, outerWidth, 10);
                    if (height == transitionStep) {
                        transitionPhase = true;
                        transitionStep = 0;
                    }
                } else if (transitionPhase) {
                    i = GraphicsUtil.easeScroll(height - transitionStep, 10);
                    transitionStep += i;
                    graphics.fillRect(viewX, top, width, transitionStep);
                    if (height == transitionStep) {
                        transitionDone = true;
                        transitionPhase = false;
                        transitionStep = 0;
                    }
                }
                done = transitionDone;
                break;

            default:
                done = false;
                break;
        }

        // Until the animation reports done, each frame paints only the background fill and skips
        // the rest.
        if (!done) {
            return;
        }

        graphics.fillRect(viewX, top, width, height);

        graphics.setColor(BookmarkScreen.colorFrame);
        graphics.drawRect(viewX, top, width - 1, height - 1);

        graphics.setFont(font);

        GraphicsUtil.drawTiledImage(graphics, innerX, top + paddingY, this.outerWidth, this.font.getHeight() / 2, titleTopImage);

        GraphicsUtil.drawTiledImage(graphics, innerX, top + paddingY+ this.font.getHeight()/2, this.outerWidth, this.font.getHeight() / 2, titleBottomImage);
        graphics.setColor(BookmarkScreen.colorTitleLine);
        graphics.fillRect(innerX, top + paddingY + font.getHeight(), outerWidth, 1);
        graphics.setColor(BookmarkScreen.colorTitleText);
        // The subtraction binds before the shift, so the title is centred: outerWidth 116 and a
        // 40-pixel title give an offset of 38.
        graphics.drawString(title, innerX + (outerWidth - font.stringWidth(title) >> 1), top + paddingY, 0);

        super.paintItems(graphics);
        // The popup is drawn after the rows so it covers them; the scroll bar is drawn last.
        if (menuOpen) {
            menu.paint(graphics);
        }
        if (scroller != null) {
            scroller.paint(graphics);
        }
    }

    /**
     * While the popup is open it takes every key. Otherwise keypad 2 and 8 are mapped to -1 and -2
     * before handleKey, and the scroll bar is moved to the new offset.
     */
    final boolean handleKeyPress(int key) {
        if (menuOpen && menu != null) {
            return menu.handleKey(key);
        }
        switch(key) {
            case Canvas.KEY_NUM2:
                key = -1;
                break;
            case Canvas.KEY_NUM8:
                key = -2;
                break;
            default:
                break;
        }
        boolean handled = handleKey(key, font);
        if (scroller != null) {
            scroller.setScrollPosition(scrollOffset + scrollDelta);
            return handled;
        }
        return handled;
    }

    /**
     * Subtracting layoutMode % 10 rounds down to tens, so layoutMode 13 gives 10, and only that
     * band is returned.
     */
    final ScrollItem findActionItem() {
        if (items == null || items[selectedIndex] == null) {
            return null;
        }

        ScrollItem item;
        if ((item = (ScrollItem)items[selectedIndex]).layoutMode - item.layoutMode % 10 == 10) {
            return item;
        }
        return null;
    }

    /**
     * The popup's select key applies the choice. Otherwise keypad 5 counts as -5; the command is
     * stored and taken back at once, and the selected item's band picks the action. It returns
     * true for any band once -5 is handled.
     */
    final boolean handleKeyAction(int key) {
        if (menuOpen && menu != null && menu.handleSelectKey(key)) {
            applyMenuChoice();
            return false;
        }

        if (key == Canvas.KEY_NUM5) {
            key = -5;
        }
        boolean handled = false;
        if (items != null && key == -5) {
            pendingCommand = -5;
            handled = true;
        }
        if (!handled) {
            return false;
        }
        if (takePendingCommand() != -5) {
            return false;
        }

        ScrollItem item;
        switch ((item = (ScrollItem)items[selectedIndex]).layoutMode - item.layoutMode % 10) {
            default:
                break;
            case 40:
                showMenu(item);
                break;
            case 30:
                // A text prompt seeded with the item's text; StringUtil.inputResult is re-wrapped
                // into the item only when promptText returns true.
                if (StringUtil.promptText("\u0421\u043e\u0434\u0435\u0440\u0436\u0430\u043d\u0438\u0435 \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u044f", item.getText(), 128, 0)) {
                    item.layoutText(StringUtil.inputResult, font);
                }
                break;

            case 20:
                // Same prompt flow with other arguments; the result is stored with setItemText,
                // without re-wrapping.
                if (StringUtil.promptText("\u041d\u043e\u043c\u0435\u0440 \u0442\u0435\u043b\u0435\u0444\u043e\u043d\u0430", item.getText(), 15, 3)) {
                    item.setItemText(StringUtil.inputResult);
                }
                break;
        }

        return true;
    }

    /**
     * Presses outside the panel are ignored. With the popup open, a press it does not take closes
     * it when its pending command is -5. A press on the scroll bar is replayed as the key it
     * reports.
     */
    final boolean handlePress(int x, int y) {
        if (items == null || !GraphicsUtil.containsPoint(x, y, viewX, top, width, height)) {
            return false;
        }

        if (menuOpen && menu != null) {
            if (menu.selectAt(x, y)) {
                return true;
            }
            if (menu.takePendingCommand() == -5) {
                closeMenu();
            }
            return false;
        }

        if (scroller != null && scroller.onPointerPressed(x, y)) {
            handleKeyPress(scroller.consumeAction());
            scroller.setScrollPosition(scrollOffset + scrollDelta);
            return false;
        }

        return pressAt(x, y);
    }

    /**
     * Unlike press and drag, release has no bounds check. The row action runs only when releaseAt
     * succeeds and the pending command is -5; only the default band returns true.
     */
    final boolean handleRelease(int x, int y) {
        if (items == null) {
            return false;
        }

        if (menuOpen && menu != null && menu.handlePointerReleased(x, y)) {
            applyMenuChoice();
            return false;
        }

        if (scroller != null && scroller.onPointerReleased(x, y)) {
            return false;
        } else if (releaseAt(x, y) && takePendingCommand() == -5) {
            ScrollItem item;
            switch ((item = (ScrollItem)items[selectedIndex]).layoutMode - item.layoutMode % 10) {
                default:
                    return true;
                case 40:
                    showMenu(item);
                    return false;
                case 30:
                    if (StringUtil.promptText("\u0421\u043e\u0434\u0435\u0440\u0436\u0430\u043d\u0438\u0435 \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u044f", item.getText(), 128, 0)) {
                        item.layoutText(StringUtil.inputResult, font);
                    }
                    return false;

                case 20:
                    if (StringUtil.promptText("\u041d\u043e\u043c\u0435\u0440 \u0442\u0435\u043b\u0435\u0444\u043e\u043d\u0430", item.getText(), 15, 3)) {
                        item.setItemText(StringUtil.inputResult);
                    }
                    return false;
            }
        }

        return false;
    }

    final boolean handleDrag(int x, int y) {
        if (items == null || !GraphicsUtil.containsPoint(x, y, viewX, top, width, height)) {
            return false;
        }

        if (menuOpen && menu != null) {
            return menu.handlePointerDragged(x, y);
        } else if (scroller != null && scroller.onPointerDragged(x, y)) {
            // The offset is clamped to between innerHeight - contentHeight and 0. With content 300
            // and a view of 200, an offset of -90 plus a delta of -20 becomes -100.
            int delta = scroller.getDelta();
            scrollOffset += delta;
            if (scrollOffset > 0) {
                scrollOffset = 0;
            } else if(scrollOffset + contentHeight < innerHeight) {
                scrollOffset = innerHeight - contentHeight;
            }
            layoutViewport(viewX, viewY);
            return false;
        } else if (dragTo(x, y)) {
            if (scroller != null) {
                scroller.setScrollPosition(scrollOffset + scrollDelta);
            }
            return false;
        } else {
            return false;
        }
    }
}
