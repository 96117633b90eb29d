package unnamed;

/**
 * Base for controls. Subclasses supply state and input handling; stackOp, the network request and
 * the posted event are public fields.
 */
public abstract class Control {

    public int stackOp;
    public Message2 netRequest;
    public Message2 targetEvent;

    public abstract void activate();

    public abstract void stepNetRequest();

    public abstract void update();

    public abstract boolean setEnabled(boolean enabled);

    public abstract boolean isEnabled();

    public abstract void setVisible(boolean visible);

    public abstract void reset();

    public abstract int getState();

    public abstract boolean softKeysChanged();

    public abstract Object getSoftKeys();

    public abstract boolean keyPressed(int keyCode);

    public abstract boolean keyReleased(int keyCode);

    public abstract boolean keyRepeated(int keyCode);

    public abstract boolean pointerPressed(int x, int y);

    public abstract boolean pointerReleased(int x, int y);

    public abstract boolean pointerDragged(int x, int y);

    public abstract boolean handleEvent(Message2 event);

    /**
     * Copies x, y and data into targetEvent, then hands it to Message2.recycle. targetEvent must be
     * set first, or a NullPointerException is thrown.
     */
    public final void postEvent(int x, int y, Object data) {
        this.targetEvent.x = x;
        this.targetEvent.y = y;
        this.targetEvent.data = data;
        Message2.recycle(this.targetEvent);
    }
}
