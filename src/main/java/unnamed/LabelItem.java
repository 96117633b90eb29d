/*
 * Gives paintBackground an empty body, so CardView's painting runs with nothing drawn behind.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A CardView with no background.
 */
final class LabelItem extends CardView {
    LabelItem(String label) {
    }

    @Override
    protected final void paintBackground(Graphics g, boolean selected, int originX, int originY, int width, int height) {
    }
}
