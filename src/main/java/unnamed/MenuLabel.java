package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A card view that paints no background.
 */
final class MenuLabel extends CardView {

    /** Screen number of the event the label posts. */
    int x;

    /** Operation number of the event the label posts. */
    int y;

    /** Object attached to the menu item. */
    Object tag;

    /**
     * Constructor.
     * Sets the event the label posts.
     * @param x the screen number of the event
     * @param y the operation number of the event
     */
    public MenuLabel(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Adds text to the top area of the card view.
     * @param text the text for the item
     */
    final void addTextItem(String text) {
        // Both remaining arguments take SoftKeyBar.textColor.
        super.setText(text, SoftKeyBar.textColor, SoftKeyBar.textColor);
    }

    /**
     * Paints the background of this CardView.
     * @param graphics the graphics context to paint on
     * @param selected if the item is selected in the list view
     * @param cornerH corner arc width
     * @param cornerV corner arc height
     * @param w the width of the area to paint on
     * @param h the height of the area to paint on
     */
    protected final void paintBackground(Graphics graphics, boolean selected,
            int cornerH, int cornerV, int w, int h) { }

    /**
     * Paints this menu label.
     * @param graphics the graphics context to paint on
     */
    protected final void paintItem(Graphics graphics) {
        // Paints at the view's own origin and size; the background step is a no-op in this class.
        super.paint(graphics, originX, originY, width, height);
    }
}
