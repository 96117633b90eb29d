/*
 * Supplies ScrollBar2 with a narrow bar's geometry and painting, leaving the thumb's height and
 * vertical position to the base class, which receives the content length unchanged.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Same 4 px geometry with a 2 px thumb inset 1 px. The track is filled with
 * BrowserScreen.colorScrollBack under a BrowserScreen.colorScroll thumb.
 */
final class StatefulRow extends ScrollBar2 {
	/**
	 * The width argument is not used; the bar is always 4 px wide, its height is length and space
	 * is kept as viewSize.
	 */
	protected final void configure(int width, int length, int space) {
		areaWidth = 4;
		areaHeight = length;
		trackWidth = areaWidth - 2;
		trackHeight = areaHeight;
		thumbWidth = trackWidth;
	    viewSize=space;
	}
	protected final void updateLayout(int x, int y) {
		this.areaX = x;
		areaY = y;
		trackX = areaX + 1;
		trackY = areaY;
		thumbX = trackX;
	}
	protected final void setContentLength(int length) {
	    super.setContentLength(length);
	}
	protected final void paintBackground(Graphics g, int x, int y, int width, int height) {
		// The track is filled first, so the thumb painted over it stays visible.
		g.setColor(BrowserScreen.colorScrollBack);
		g.fillRect(x, y, width, height);
	}
	protected final void paintThumb(Graphics g, int x, int y, int width, int height) {
		g.setColor(BrowserScreen.colorScroll);
		g.fillRect(x, y, width, height);
	}
}
