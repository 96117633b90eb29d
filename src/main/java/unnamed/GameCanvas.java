/*
 * Records key and pointer events from the MIDP canvas callbacks as pending flags and hands them to
 * GameLoop.instance only when dispatchInput is called, so game handlers run on the caller of
 * dispatchInput rather than inside the callbacks. Keys are translated by toGameKey. A new press is
 * kept only after the previous one has been dispatched, and a release is kept only if it matches
 * the last pressed key. dispatchInput also produces key repeats from heldKey and keyDownTime.
 * paint draws nothing until setReady has been called, and after that it delegates to
 * GameLoop.instance.render.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class GameCanvas extends Canvas {
    private boolean fullScreenPending;
    private boolean ready;
    private int heldKey;
    private boolean keyDownPending;
    /**
     * Repeat period in milliseconds, shared by all canvases; dispatchInput compares the time
     * elapsed since keyDownTime with it.
     */
    private static int repeatDelay = 300;
    private boolean keyUpPending;
    private long keyDownTime;
    private int lastRepeatKey;
    private boolean pointerPressPending;
    private boolean pointerReleasePending;
    private boolean pointerDragPending;
    private int pointerX;
    private int pointerY;
    private int lastKey;

    final void requestFullScreen() {
        fullScreenPending = true;
    }

    final void setReady(boolean value) {
        ready = true;
    }

    @Override
    protected final void paint(Graphics g) {
        if (!ready) {
            return;
        }
        // The full-screen switch asked for by requestFullScreen happens here, on the first paint
        // after ready, and clearing the flag makes it happen once per request.
        if (fullScreenPending) {
            setFullScreenMode(true);
            fullScreenPending = false;
        }
        GameLoop.instance.render(g);
    }

    final void repaintNow() {
        // serviceRepaints blocks until the queued repaint has been painted, so the frame is drawn
        // when this returns.
        repaint();
        serviceRepaints();
    }

    final void dispatchInput() {
        // The press is handled before the release, so a press and its release recorded between two
        // calls still reach GameLoop in order; the press also restarts the repeat timer.
        if (keyDownPending) {
            GameLoop.instance.handleKeyPressed(heldKey);
            keyDownTime = System.currentTimeMillis();
            keyDownPending = false;
        }
        if (keyUpPending) {
            GameLoop.instance.handleKeyReleased(heldKey);
            heldKey = 0;
            keyUpPending = false;
        }
        // a key still held after a full delay period fires a repeat
        if (System.currentTimeMillis() - keyDownTime >= (long)repeatDelay) {
            keyDownTime = System.currentTimeMillis();
            // When a key differs from lastRepeatKey, its first expiry only records it and the next
            // expiry fires the repeat. Setting keyDownTime to 0 then lets every later call pass
            // the time check at once, so repeats follow on each call while the key is held.
            // Example: a new key dispatched at 0 ms is armed at 300 ms and repeats from 600 ms.
            if (heldKey != lastRepeatKey) {
                lastRepeatKey = heldKey;
            }
            else if (lastRepeatKey != 0) {
                GameLoop.instance.handleKeyRepeated(heldKey);
                keyDownTime = 0;
            }
        }
        // Press, release and drag share one pointerX/pointerY pair, so when several are pending
        // together each handler gets the latest point.
        if (pointerPressPending) {
            GameLoop.instance.handlePointerPressed(pointerX, pointerY);
            pointerPressPending = false;
        }
        if (pointerReleasePending) {
            GameLoop.instance.handlePointerReleased(pointerX, pointerY);
            pointerReleasePending = false;
        }
        if (pointerDragPending) {
            GameLoop.instance.handlePointerDragged(pointerX, pointerY);
            pointerDragPending = false;
        }
    }

    /**
     * Clears key state only and restarts the repeat timer; pending pointer events stay as they
     * are.
     */
    final void resetInput() {
        keyDownPending = false;
        keyUpPending = false;
        heldKey = 0;
        lastKey = 0;
        lastRepeatKey = 0;
        keyDownTime = System.currentTimeMillis();
    }

    @Override
    protected final void keyPressed(int keyCode) {
        // Drops a new press while the previous one still waits for dispatchInput.
        if (keyDownPending) {
            return;
        }
        heldKey = toGameKey(keyCode);
        lastKey = heldKey;
        keyDownPending = true;
    }

    @Override
    protected final void keyReleased(int keyCode) {
        if (keyUpPending) {
            return;
        }
        int key = toGameKey(keyCode);
        // A release of a key other than the last pressed one is dropped, and zeroing lastKey drops
        // a second release of the same key.
        if (lastKey != key) {
            return;
        }
        heldKey = key;
        lastKey = 0;
        keyUpPending = true;
    }

    /**
     * While GameLoop.passRawKeys is set, raw codes pass through. Otherwise, codes matching the
     * GameLoop fields map to negative codes, checked in order so the first match wins. Digits, '*'
     * and '#' pass through, and anything else becomes 0.
     */
    private static int toGameKey(int keyCode) {
        if (GameLoop.passRawKeys) {
            return keyCode;
        }
        // The codes -1 and -2 are what ItemMenu's key handlers treat as previous and next item,
        // and -5 matches the command ItemMenu.releaseAt posts.
        if (keyCode == GameLoop.keyLeftSoft) {
            return -6;
        }
        if (keyCode == GameLoop.keyRightSoft) {
            return -7;
        }
        if (keyCode == GameLoop.keyFire) {
            return -5;
        }
        if (keyCode == GameLoop.keyUp) {
            return -1;
        }
        if (keyCode == GameLoop.keyDown) {
            return -2;
        }
        if (keyCode == GameLoop.keyLeft) {
            return -3;
        }
        if (keyCode == GameLoop.keyRight) {
            return -4;
        }
        switch (keyCode) {
            case KEY_POUND:
                return KEY_POUND;
            case KEY_STAR:
                return KEY_STAR;
            case KEY_NUM0:
                return KEY_NUM0;
            case KEY_NUM1:
                return KEY_NUM1;
            case KEY_NUM2:
                return KEY_NUM2;
            case KEY_NUM3:
                return KEY_NUM3;
            case KEY_NUM4:
                return KEY_NUM4;
            case KEY_NUM5:
                return KEY_NUM5;
            case KEY_NUM6:
                return KEY_NUM6;
            case KEY_NUM7:
                return KEY_NUM7;
            case KEY_NUM8:
                return KEY_NUM8;
            case KEY_NUM9:
                return KEY_NUM9;
            default:
                return 0;
        }
    }

    @Override
    protected final void pointerPressed(int x, int y) {
        pointerX = x;
        pointerY = y;
        pointerPressPending = true;
    }

    @Override
    protected final void pointerReleased(int x, int y) {
        pointerX = x;
        pointerY = y;
        pointerReleasePending = true;
    }

    @Override
    protected final void pointerDragged(int x, int y) {
        pointerX = x;
        pointerY = y;
        pointerDragPending = true;
    }
}
