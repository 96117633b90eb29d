package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Same 4 px geometry with a 2 px thumb inset 1 px. The track is filled with BrowserScreen.colorMuted
 * under a BrowserScreen.colorAccent thumb.
 */
final class StatefulRow extends ScrollBar2 {
	protected final void initRow(int x, int y, int h) {
		areaWidth = 4;
		areaHeight = y;
		trackWidth = areaWidth - 2;
		trackHeight = areaHeight;
		thumbWidth = trackWidth;
	    viewSize=h;
	}
	protected final void updateLayout(int x, int y) {
		this.areaX = x;
		areaY = y;
		trackX = areaX + 1;
		trackY = areaY;
		thumbX = trackX;
	}
	protected final void setContentLength(int th) {
	    super.setContentLength(th);
	}
	protected final void paintBackground(Graphics g, int x, int y, int th, int h) {
		g.setColor(BrowserScreen.colorMuted);
		g.fillRect(x, y, th, h);
	}
	protected final void paintThumb(Graphics g, int x, int y, int th, int h) {
		g.setColor(BrowserScreen.colorAccent);
		g.fillRect(x, y, th, h);
	}
}
