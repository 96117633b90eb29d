package unnamed;

import javax.microedition.lcdui.Graphics;

final class HighlightPainter extends ScrollBar2
{

    /**
     * The area is fixed at 4 pixels wide, so width is not used. length sets its height and space
     * the view size. The track and thumb are 2 pixels wide.
     */
    protected final void configure(int width, int length, int space)
    {
        this.areaWidth = 4;
        this.areaHeight = length;
        this.trackWidth = this.areaWidth - 2;
        this.trackHeight = this.areaHeight;
        this.thumbWidth = this.trackWidth;
        this.viewSize = space;
    }

    protected final void updateLayout(int x, int y)
    {
        this.areaX = x;
        this.areaY = y;
        // The track is inset one pixel from each side of the 4-pixel area.
        this.trackX = this.areaX + 1;
        this.trackY = this.areaY;
        this.thumbX = this.trackX;
    }

    protected final void setContentLength(int value)
    {
        super.setContentLength(value);
    }

    protected final void paintBackground(Graphics g, int x, int y, int w, int h)
    {
        g.setColor(ScrollScreen.colorScrollBack);
        g.fillRect(x, y, w, h);
    }

    protected final void paintThumb(Graphics g, int x, int y, int w, int h)
    {
        g.setColor(ScrollScreen.colorScroll);
        g.fillRect(x, y, w, h);
    }
}
