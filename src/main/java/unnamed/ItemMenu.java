/*
 * Keeps a vertical list of CardView items in a padded viewport, scrolls it and tracks one selected
 * item. Callers set the padding, then the outer size. They then run layoutItems to measure the
 * items and the total contentHeight, and layoutViewport to stack the items from innerY +
 * scrollOffset; after that, paintItems draws each frame. Scrolling is animated: handlers change
 * scrollDelta, and paintItems moves part of it into scrollOffset on each frame, so scrollOffset +
 * scrollDelta is the target offset. Each item's selected field holds -1 for not selectable, 0 for
 * normal and 1 for selected. A tap on the item that is already selected posts -5 for
 * takePendingCommand.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ItemMenu {
    public int selectedIndex = -1;
    public int scrollOffset;
    /**
     * Scroll still to be animated; paintItems moves it into scrollOffset in steps.
     */
    public int scrollDelta;
    public int paddingX;
    public int paddingY;
    public int itemGap;
    public int viewX;
    public int viewY;
    public int outerWidth;
    public int outerHeight;
    public int contentHeight;
    public int innerX;
    public int innerY;
    public int innerWidth;
    public int innerHeight;
    public CardView[] items;
    /**
     * Command waiting to be collected; 0 means none.
     */
    public int pendingCommand;
    private boolean pressed;
    private int pressY;
    /**
     * Selection at press time; releaseAt fires only if the same item is still selected.
     */
    private int pressedIndex;

    public final void setPadding(int x, int y, int gap) {
        paddingX = x;
        paddingY = y;
        itemGap = gap;
    }

    public final void setOuterSize(int width, int height) {
        outerWidth = width;
        // innerWidth is derived here from paddingX, so setPadding must be called first; a width of
        // 100 with paddingX 4 gives 92. A height of zero or less keeps the previous heights.
        innerWidth = this.outerWidth - 2 * paddingX;
        if (height > 0) {
            outerHeight = height;
            innerHeight = this.outerHeight - 2 * paddingY;
        }
    }

    public final boolean setSelectedState(int state) {
        if (items == null) {
            return false;
        }
        // Only a selectable current item takes the state, yet the result is true whenever items
        // exist, even if nothing changed.
        if (selectedIndex >= 0 && items[selectedIndex].selected > -1) {
            items[selectedIndex].selected = state;
        }
        return true;
    }

    public int takePendingCommand() {
        int v = pendingCommand;
        pendingCommand = 0;
        return v;
    }

    public final int layoutItems(Font font, int availableWidth, int scrollX) {
        contentHeight = 0;
        if (items == null) {
            return 0;
        }
        int maxWidth = 0;
        for (int i = 0; i < items.length; i++) {
            // The first selectable item becomes the selection when none is set, and any item
            // showing 1 is reset to 0.
            if (selectedIndex == -1 && items[i].selected > -1) {
                selectedIndex = i;
            }
            items[i].selected = items[i].selected == 1 ? 0 : items[i].selected;
            items[i].layoutContent(availableWidth, -1, font);
            maxWidth = items[i].width > maxWidth ? items[i].width : maxWidth;
            contentHeight += items[i].height + itemGap;
        }
        // With no selectable item, the index falls back to 0.
        selectedIndex = selectedIndex == -1 ? 0 : selectedIndex;
        // Removes the gap counted after the last item: three items 20 high with gap 2 give 66 - 2
        // = 64.
        contentHeight -= itemGap;
        return maxWidth;
    }

    public final void layoutViewport(int x, int y) {
        if (items == null) {
            return;
        }
        // viewX and viewY store the x and y passed in; paintItems and dragTo pass them back to
        // re-place the items.
        viewX = x;
        innerX = viewX + paddingX;
        viewY = y;
        innerY = viewY + paddingY;
        // Until layoutItems has produced a height, only the origin is stored.
        if (contentHeight == 0) {
            return;
        }
        int itemY = innerY + scrollOffset;
        for (int i = 0; i < items.length; i++) {
            items[i].placeContent(innerX, itemY);
            itemY += items[i].height + itemGap;
        }
    }

    public final void paintItems(Graphics g) {
        if (items == null) {
            return;
        }
        g.clipRect(innerX, innerY, innerWidth, innerHeight);
        if (scrollDelta != 0) {
            int step = GraphicsUtil.easeScroll(scrollDelta, 4);
            // Each step moves from the pending delta into the offset, so their sum, the target, is
            // unchanged.
            scrollDelta -= step;
            scrollOffset += step;
            layoutViewport(viewX, viewY);
        }
        for (int i = 0; i < items.length; i++) {
            items[i].paint(g, innerX, innerY, innerWidth, innerHeight);
        }
    }

    private boolean moveSelection(boolean forward, Font font) {
        if (items == null) {
            return false;
        }
        int index = selectedIndex;
        // Walks from the selection in the chosen direction and takes the first selectable item
        // that will be visible once the pending scroll is done, which is why scrollDelta is added
        // to originY. The item's bottom less one font height must reach innerY, and its top plus
        // half a font height must not pass the viewport's bottom.
        while (!forward && index > 0 || forward && index < items.length - 1) {
            index += forward ? 1 : -1;
            if (items[index].originY + items[index].height + scrollDelta - font.getHeight() >= innerY && items[index].originY + font.getHeight() / 2 + scrollDelta <= innerY + innerHeight && items[index].selected > -1) {
                items[selectedIndex].selected = 0;
                selectedIndex = index;
                items[selectedIndex].selected = 1;
                return true;
            }
        }
        return false;
    }

    /**
     * When items exist, every key returns true, including unhandled ones.
     */
    public final boolean handleKey(int keyCode, Font font) {
        if (items == null) {
            return false;
        }
        switch (keyCode) {
            case -2: {
                if (moveSelection(true, font)) {
                    break;
                }
                // When the selection cannot move, the target scrolls down by one line (font height
                // + 1) if at least that much content stays hidden below. Otherwise it snaps to the
                // bottom, innerHeight - contentHeight. Example: content 200, viewport 100, target
                // -90, font 12 gives 200 - 90 - 13 = 97 < 100, so the target becomes -100.
                if (contentHeight + scrollOffset + scrollDelta - font.getHeight() - 1 >= innerHeight) {
                    scrollDelta -= font.getHeight() + 1;
                }
                else if (contentHeight > innerHeight) {
                    scrollDelta += scrollDelta;
                    scrollDelta = -(contentHeight + scrollOffset - innerHeight);
                }
                break;
            }
            case -1: {
                if (moveSelection(false, font)) {
                    break;
                }
                // Mirror of the down case: scroll up a line while the target is at least a line
                // below 0, else snap to 0.
                if (scrollOffset + scrollDelta + font.getHeight() + 1 <= 0) {
                    scrollDelta += font.getHeight() + 1;
                }
                else if (contentHeight > innerHeight) {
                    scrollDelta = -scrollOffset;
                }
                break;
            }
            case Canvas.KEY_NUM1: {
                // KEY_NUM1 pages up by innerHeight - font height or snaps to the top; KEY_NUM7
                // pages down the same way or snaps to the bottom.
                if (scrollOffset + scrollDelta - font.getHeight() + innerHeight <= 0) {
                    scrollDelta += innerHeight - font.getHeight();
                }
                else if (contentHeight > innerHeight) {
                    scrollDelta = -scrollOffset;
                }
                moveSelection(false, font);
                break;
            }
            case Canvas.KEY_NUM7: {
                if (contentHeight > innerHeight && contentHeight + scrollOffset + scrollDelta + font.getHeight() - 2 * innerHeight >= 0) {
                    scrollDelta -= innerHeight - font.getHeight();
                }
                else if (contentHeight > innerHeight) {
                    scrollDelta -= contentHeight + scrollOffset + scrollDelta - innerHeight;
                }
                moveSelection(true, font);
                break;
            }
            case Canvas.KEY_NUM3: {
                // KEY_NUM3 sets the target to 0, the top, and KEY_NUM9 to innerHeight -
                // contentHeight, the bottom; content that fits does not scroll.
                if (contentHeight > innerHeight) {
                    scrollDelta -= scrollOffset + scrollDelta;
                }
                moveSelection(false, font);
                break;
            }
            case Canvas.KEY_NUM9: {
                if (contentHeight > innerHeight) {
                    scrollDelta -= scrollOffset + contentHeight - innerHeight + scrollDelta;
                }
                moveSelection(true, font);
                break;
            }
            default:
                return true;
        }
        return true;
    }

    private boolean selectAt(int pointerX, int pointerY) {
        // Scans from the top and stops at the first item whose bottom is at or below the pointer.
        // A point in the gap above that item, or on an unselectable item, selects nothing.
        for (int i = 0; i < items.length; i++) {
            if (pointerY <= items[i].originY + items[i].height) {
                if (pointerY >= items[i].originY && items[i].selected != -1 && GraphicsUtil.containsPoint(pointerX, pointerY, items[i].originX, items[i].originY, innerWidth, items[i].height)) {
                    items[selectedIndex].selected = 0;
                    selectedIndex = i;
                    items[selectedIndex].selected = 1;
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    public final boolean pressAt(int pointerX, int pointerY) {
        if (items == null) {
            return false;
        }
        if (!GraphicsUtil.containsPoint(pointerX, pointerY, innerX, innerY, innerWidth, innerHeight)) {
            return false;
        }
        pressed = true;
        pressedIndex = selectedIndex;
        pressY = pointerY;
        // A painted item that fits the viewport is scrolled until it is fully visible, aligned at
        // top or bottom. Every path returns false; taps are reported by releaseAt.
        if (selectAt(pointerX, pointerY) && items[selectedIndex].painted) {
            if (items[selectedIndex].height <= innerHeight) {
                if (items[selectedIndex].originY < innerY) {
                    scrollDelta = innerY - items[selectedIndex].originY;
                }
                else if (items[selectedIndex].originY + items[selectedIndex].height > innerY + innerHeight) {
                    scrollDelta = innerY + innerHeight - items[selectedIndex].originY - items[selectedIndex].height;
                }
            }
            return false;
        }
        return false;
    }

    public final boolean releaseAt(int pointerX, int pointerY) {
        if (!pressed) {
            return false;
        }
        pressed = false;
        // pressedIndex was stored before the press changed the selection. So the first tap on an
        // item only selects it, a second tap on the same item posts the command, and dragging onto
        // another item cancels it.
        if (GraphicsUtil.containsPoint(pointerX, pointerY, innerX, innerY, innerWidth, innerHeight) && pressedIndex == selectedIndex && GraphicsUtil.containsPoint(pointerX, pointerY, items[selectedIndex].originX, items[selectedIndex].originY, innerWidth, items[selectedIndex].height)) {
            pendingCommand = -5;
            return true;
        }
        return false;
    }

    public final boolean dragTo(int pointerX, int pointerY) {
        if (!pressed || !GraphicsUtil.containsPoint(pointerX, pointerY, innerX, innerY, innerWidth, innerHeight)) {
            return false;
        }
        if (contentHeight > innerHeight) {
            // Dragging changes scrollOffset at once, without animation, by the pointer's movement
            // since the last event: pressY 50 to pointerY 60 subtracts 10. The offset is clamped
            // only in the direction of travel, to innerHeight - contentHeight going down and to 0
            // going up. pressY is updated so each event applies only its own increment.
            scrollOffset += pressY - pointerY;
            if (pointerY > pressY && scrollOffset + contentHeight < innerHeight) {
                scrollOffset = innerHeight - contentHeight;
            }
            else if (pointerY < pressY && scrollOffset > 0) {
                scrollOffset = 0;
            }
            layoutViewport(viewX, viewY);
            pressY = pointerY;
        }
        selectAt(pointerX, pointerY);
        return true;
    }

    protected final boolean handleKeyAction(int keyCode, Font font) {
        if (items == null) {
            return false;
        }
        switch (keyCode) {
            // Unlike handleKey, down wraps from the last item to the first. An item not marked
            // painted is brought in by one item step (first item's height plus gap), or by
            // aligning its top with innerY when that step would carry it above innerY.
            case -2: {
                items[selectedIndex].selected = 0;
                if (selectedIndex >= items.length - 1) {
                    selectedIndex = -1;
                }
                items[++selectedIndex].selected = 1;
                if (!items[selectedIndex].painted) {
                    scrollDelta = items[selectedIndex].originY + scrollDelta - items[0].height - itemGap < innerY ? innerY - items[selectedIndex].originY : scrollDelta - (items[0].height + itemGap);
                    break;
                }
                if (items[selectedIndex].painted && items[selectedIndex].originY + items[selectedIndex].height > innerY + innerHeight) {
                    scrollDelta = innerY + innerHeight - items[selectedIndex].originY - items[selectedIndex].height;
                    break;
                }
                break;
            }
            case -1: {
                items[selectedIndex].selected = 0;
                // Up wraps from the first item to the last. It aligns the bottom with the
                // viewport's bottom when a step would overshoot, or aligns the top when the item
                // is painted but above innerY.
                if (selectedIndex <= 0) {
                    selectedIndex = items.length;
                }
                items[--selectedIndex].selected = 1;
                if (!items[selectedIndex].painted) {
                    scrollDelta = items[selectedIndex].originY + scrollDelta + items[0].height + itemGap > innerY + innerHeight ? innerY + innerHeight - (items[selectedIndex].originY + items[selectedIndex].height) : scrollDelta + (items[0].height + itemGap);
                    break;
                }
                if (items[selectedIndex].painted && items[selectedIndex].originY < innerY) {
                    scrollDelta = innerY - items[selectedIndex].originY;
                    break;
                }
                break;
            }
            case Canvas.KEY_NUM1: {
                if (scrollOffset + scrollDelta - font.getHeight() + innerHeight <= 0) {
                    scrollDelta += innerHeight - font.getHeight();
                }
                else if (contentHeight > innerHeight) {
                    scrollDelta = -scrollOffset;
                }
                moveSelection(false, font);
                break;
            }
            case Canvas.KEY_NUM7: {
                if (contentHeight > innerHeight && contentHeight + scrollOffset + scrollDelta + font.getHeight() - 2 * innerHeight >= 0) {
                    scrollDelta -= innerHeight - font.getHeight();
                }
                else if (contentHeight > innerHeight) {
                    scrollDelta -= contentHeight + scrollOffset + scrollDelta - innerHeight;
                }
                moveSelection(true, font);
                break;
            }
            default:
                // Keys not handled return false here, unlike in handleKey.
                return false;
        }
        return true;
    }
}
