/*
 * Draws and hit-tests a vertical scroll bar 12 pixels wide, with an arrow button square at each
 * end and a thumb track between them. configure sets the sizes and updateLayout the position, so
 * both run before painting. Presses on the arrows set action and state here; other presses,
 * releases and drags go to ScrollBar2.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class ScrollBar extends ScrollBar2
{
	protected final void configure(int width, int length, int space)
	{
		areaWidth = 12;
		areaHeight = length;
		trackWidth = areaWidth;
		// The track leaves out the two arrow squares, each areaWidth tall, so a length of 100
		// gives a trackHeight of 76.
		trackHeight = areaHeight - (areaWidth << 1);
		thumbWidth = trackWidth - 2;
		viewSize = space;
	}

	protected final void updateLayout(int x, int y)
	{
		this.areaX = x;
		this.areaY = y;
		trackX = this.areaX;
		// The track begins just below the top arrow square.
		trackY = this.areaY + areaWidth;
		thumbX = trackX + 1;
	}

	protected final void setContentLength(int pixels)
	{
		super.setContentLength(pixels);
	}
	protected final void paintBackground(Graphics g, int x, int y, int width, int height)
	{
		g.setColor(0xdedbe1);
		g.fillRect(x, y, width, height);
		//arrow buttons
  		int arrowSide = width - 2;
		// state is -1 while the top arrow is pressed and 1 for the bottom one. A
		// pressed arrow loses its separator line and uses the lighter fill.
		if (state != -1)
		{
			g.setColor(0x7E8895);
			g.fillRect(x + 1, y + width - 1, arrowSide, 1);
			g.setColor(0xB4DBF9);
		}
		else
			g.setColor(0xECEEFF);
  		g.fillRect(x + 1, y + 1,  arrowSide, arrowSide);
		if (state != 1)
		{
			g.setColor(0x7E8895);
			// This separator sits at y + height - width, just above the bottom arrow square.
			g.fillRect(x + 1, y + height - width, arrowSide, 1);
			g.setColor(0xB4DBF9);
		}
		else
			g.setColor(0xECEEFF);
  		g.fillRect(x + 1, y + height - arrowSide,  arrowSide, arrowSide);
  		// arrows
		GraphicsUtil.drawArrow(g, 0, x + (arrowSide >> 1), y + ((arrowSide - 2) >> 1), 0, 4);
		GraphicsUtil.drawArrow(g, 1, x + (arrowSide >> 1), y + height - ((arrowSide - 2) >> 1), 0, 4);
	}
	protected final void paintThumb(Graphics g, int x, int y, int width, int height)
	{
		//bg
		if (state == 2)
			g.setColor(0xE8E8FF);
		else
			g.setColor(0xBCDDF0);
		g.fillRect(x, y, width, height);
		// The top and bottom border lines are skipped where the thumb touches an end of the track.
		if (y != trackY)
		{
			g.setColor(0x7E8895);
			g.fillRect(x, y, width, 1);
		}
		if (y + height != trackY + trackHeight)
		{
			g.setColor(0x7E8895);
			g.fillRect(x, y + height - 1, width, 1);
		}
		//decorations
		g.setColor(0xffffff);
		g.fillRect(x, y + 1, width, 1);
		g.setColor(0xffffff);
		// A centered 4 by 7 white grip, crossed by dark lines at rows 1, 3 and 5, forms three
		// ridges.
		g.fillRect(x + ((width - 4) >> 1), y + ((height - 7) >> 1), 4, 7);
		g.setColor(0x7E8895);
		g.fillRect(x + ((width - 4) >> 1), y + ((height - 7) >> 1) + 1, 4, 1);
		g.fillRect(x + ((width - 4) >> 1), y + ((height - 7) >> 1) + 3, 4, 1);
		g.fillRect(x + ((width - 4) >> 1), y + ((height - 7) >> 1) + 5, 4, 1);
	}
	public final boolean onPointerPressed(int x, int y)
	{
		// The hit area reaches 4 pixels left of the bar, so touches just beside it still count.
		if (!GraphicsUtil.containsPoint(x, y, areaX - 4, areaY, areaWidth + 4, areaHeight)) return false;
		pressed = true;
		// The top and bottom areaWidth squares are the arrow buttons.
		if (GraphicsUtil.containsPoint(x, y,
				areaX - 4, areaY, areaWidth + 4, areaWidth))
		{ action = -1; state = -1; return true; }
		else
		if (GraphicsUtil.containsPoint(x, y,
				areaX - 4, areaY + areaHeight - areaWidth, areaWidth + 4, areaWidth))
		{ action = -2; state = 1; return true; }
		else
			return super.onPointerPressed(x, y);
	}
	public final boolean onPointerReleased(int x, int y)
	{
		return super.onPointerReleased(x, y);
	}
	public final boolean onPointerDragged(int x, int y)
	{
		// Drags outside the widened bar area are refused before ScrollBar2 sees them.
		if (!GraphicsUtil.containsPoint(x, y, areaX - 4, areaY, areaWidth + 4, areaHeight)) return false;
		return super.onPointerDragged(x, y);
	}

}
