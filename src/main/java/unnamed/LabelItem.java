package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A CardView with no background; setText2 forwards to setText.
 */
final class LabelItem extends CardView {
    LabelItem(String label) {
    }

    final void setText2(String label, int textColor, int bodyColor) {
        super.setText(label, textColor, bodyColor);
    }

    @Override
    protected final void paintBackground(Graphics g, boolean selected, int originX, int originY, int width, int height) {
    }
}
