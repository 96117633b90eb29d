package unnamed;

/**
 * Base for controls. Subclasses supply state and input handling; kind and the two events are
 * public fields.
 */
public abstract class Control {

    public int kind;
    public Message2 sourceEvent;
    public Message2 targetEvent;

    public abstract void activate();

    public abstract void deactivate();

    public abstract void update();

    public abstract boolean setEnabled(boolean enabled);

    public abstract boolean isVisible();

    public abstract void setVisible(boolean visible);

    public abstract void reset();

    public abstract int getState();

    public abstract boolean isFocusable();

    public abstract Object getValue();

    public abstract boolean handleAction(int action);

    public abstract boolean handleKey(int keyCode);

    public abstract boolean handleSelect(int index);

    public abstract boolean handlePointerMove(int x, int y);

    public abstract boolean handlePointerDown(int x, int y);

    public abstract boolean handlePointerUp(int x, int y);

    public abstract boolean handleEvent(Message2 event);

    /**
     * Copies startTime and endTime into targetEvent's x and y and startTime2 into data, then hands
     * it to Message2.recycle. targetEvent must be set first, or a NullPointerException is thrown.
     */
    public final void postEvent(int startTime, int endTime, Object startTime2) {
        this.targetEvent.x = startTime;
        this.targetEvent.y = endTime;
        this.targetEvent.data = startTime2;
        Message2.recycle(this.targetEvent);
    }
}
