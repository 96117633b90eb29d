package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 4 px wide bar with a 2 px thumb inset 1 px. No track is painted, only the thumb in
 * BookmarkScreen.colorScroll.
 */
final class HighlightRow extends ScrollBar2 {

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
	}
	protected final void paintThumb(Graphics g, int x, int y, int width, int height) {
		g.setColor(BookmarkScreen.colorScroll);
		g.fillRect(x, y, width, height);
	}
}
