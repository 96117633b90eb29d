/*
 * Shows a popup driven by Message2 events with ttl 100 and x 3: y 2 opens it with soft keys, a
 * caption and items, y 1 closes it, and y 3 posts an event and then closes it. Opening runs
 * relayout, which sizes the ItemMenu against the view and adds a scroller only when the items
 * overflow. paint first grows a rectangle over several calls and then draws the full popup. The
 * changed and stateChange flags are one-shot signals that softKeysChanged and getState clear when
 * they read them.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// popup screen with a caption and a scrollable item menu
public final class ScrollScreen extends Control
{
	
	//======================= high level logic =======================
	public final void activate()
	{
		targetEvent = new Message2();
	}
	/**
	 * changed is set when the menu opens (handleEvent case 2) and when it closes (resetState).
	 */
	public final boolean softKeysChanged()
	{
		if (!changed) return false;
		// reports a pending change only once
		changed = false; return true;
	}
	public final Object getSoftKeys()
	{
		return entries;
	}
	public final int getState()
	{
		// Returns -1 after an open and 1 after a close, then 0 until the next change.
		if (stateChange == 0) return 0;
		int state = stateChange;
		//clear after reading
		stateChange = 0;
		return state;
	}
	public final boolean handleEvent(Message2 event)
	{
		// Events that don't match are left untouched and return false; matched events are reset at
		// the end.
		if (event.ttl != 100 || event.x != 3) return false;
		// handle
		switch (event.y)
		{
		case 1:
			stackOp = 2;
			resetState();
			break;
		case 2:
			// A second open while a menu exists is refused, and that event is not reset.
			if (menu != null) return false;
			if (event.data != null)
			{
				// args holds the MenuLabel[] soft keys at index 0, the caption at index 1 and a
				// TextBoxItem[] or null at index 2.
				Object[] args = (Object[])event.data;
				entries = (MenuLabel[])args[0];
				caption = (String)args[1];
				TextBoxItem[] items = (TextBoxItem[])args[2];
				blinkDone = false;
				blinkStep = 0;
				if (menu == null)
					menu = new ItemMenu();
				// Without items, the menu gets one item showing a fixed message.
				if (items == null)
				{
					items = new TextBoxItem[1];
					items[0] = new TextBoxItem();
					items[0].showText("Моб. часть дождь идет, не беспокойтесь!", colorItemText);
				}
				menu.items = items;
				// relayout!
				relayout();
				//precalc image
				imageTop = GraphicsUtil.createGradientImage(8, font.getHeight(),
						colorTitleBackTop, colorTitleBackBottom, true);
				// The side gradients use menu.outerHeight, so they must be built after relayout
				// has set it.
				imageLeft = GraphicsUtil.createGradientImage(8, menu.outerHeight / 2,
						colorUpTop, colorUpBottom, true);
				imageRight = GraphicsUtil.createGradientImage(8, menu.outerHeight / 2,
						colorDownTop, colorDownBottom, true);
				changed = true;
				stateChange = -1;
				stackOp = 1;
			}
			break;
		case 3:
			// A close request without data returns true but neither closes the popup nor resets
			// the event.
			if (event.data == null) return true;
			Object[] args = (Object[])event.data;
			// Indexes 0 and 1 must be Integers; index 2 is passed on as it is.
			postEvent(((Integer)args[0]).intValue(), ((Integer)args[1]).intValue(), args[2]);
			stackOp = 2;
			resetState();
			break;
		}
		event.reset();
		return true;
	}


	public final boolean setEnabled(boolean flag)
	{
		// Has no effect unless a menu is open and the screen is visible.
		if (menu == null || !visible) return false;
		// The enabled flag is mirrored into the menu as selected state 1 or 0.
		enabled = flag;
		menu.setSelectedState(flag ? 1 : 0);
		return true;
	}
	public final boolean isEnabled()
	{
		return enabled;
	}
	public final void setVisible(boolean flag)
	{
		visible = flag;
	}
	public final void update()
	{
	}
	public final void stepNetRequest(){}
	//=============================  common attributes ===================
	private boolean visible;
	private static Font font = GraphicsUtil.hintFont;
	private boolean enabled;
	private boolean changed;
	//============================= menu attributes =====================
	//menu params
	private MenuLabel[] entries;
	private int stateChange;
	public static int colorBackground = 0xd6e7f6;
	public static int colorUpTop = 0xd6e7f6;
	public static int colorUpBottom = 0xd6e7f6;
	public static int colorDownTop = 0xd6e7f6;
	public static int colorDownBottom = 0xd6e7f6;
	public static int colorInFrame = 0xffffff;
	public static int colorOutFrame = 0x5886ce;
	public static int colorItemText = 0x000000;
	public static int colorTitleText = 0xffffff;
	public static int colorTitleBackTop = 0x004574;
	public static int colorTitleBackBottom = 0x004574;
	public static int colorTitleInLine = 0xffffff;
	public static int colorTitleOutLine = 0x657da3;
	public static int colorScrollBack = 0xb8b8b8;
	public static int colorScroll = 0x5076a5;
	private ItemMenu menu;
	private HighlightPainter scroller;
	private String caption;
	private int itemWidth, popupY, totalHeight;
	// resources
	private Image imageTop, imageLeft, imageRight;
	// container size
	private int viewX, viewY;
	private int viewWidth, viewHeight;
	// opening animation state
	private boolean blinkDone;
	private int blinkStep;
	
	// private methods
	private void resetState()
	{
		// Drops the menu, the scroller and the images, and raises both one-shot flags so callers
		// see the close.
		entries = null;
		scroller = null;
		menu = null;
		blinkDone = false;
		imageTop = null; imageLeft = null; imageRight = null;
		changed = true;
		stateChange = 1;
	}
	public final void setViewSize(int w, int h)
	{
		// Stores the size without relayout; setViewPosition relayouts, so set the size first.
		viewWidth = w;
		viewHeight = h;
	}
	public final void setViewPosition(int x, int y)
	{
		viewX = x;
		viewY = y;
		relayout();
	}
	private void relayout()
	{
		if (menu == null) return;
		menu.setPadding(2, 2, 1);
		//calc
		itemWidth = 4 * viewWidth / 5;
		// With viewWidth 240, itemWidth is 192 and the menu's outer width is 188.
		menu.setOuterSize(itemWidth - 4, -1);
		// Lays the items out at the inner width with no height limit, which gives
		// menu.contentHeight.
		menu.layoutItems(font, menu.innerWidth, -1);
		//relayout
		if (menu.contentHeight > 2 * viewHeight / 3)
			menu.innerHeight = 2 * viewHeight / 3;
		else
		if (menu.contentHeight < font.getHeight() * 3)
			menu.innerHeight = font.getHeight() * 3;
		else
			menu.innerHeight = menu.contentHeight;
		// innerHeight was clamped to at most 2/3 of viewHeight and at least three font lines. With
		// viewHeight 300, a font height of 16 and contentHeight 400, innerHeight is 200 and
		// outerHeight is 204 with paddingY 2.
		menu.outerHeight = menu.innerHeight + (menu.paddingY << 1);
		// Adds the title row, which is the font height plus two paddings: 204 + 16 + 4 gives 224.
		totalHeight = (menu.outerHeight + font.getHeight() + (menu.paddingY << 1));
		// Centers the whole popup vertically.
		popupY = viewY + (viewHeight - totalHeight) / 2;
		// The menu is centered horizontally and placed below the title row.
		menu.layoutViewport(
				viewX + (viewWidth - itemWidth) / 2,
				popupY + font.getHeight() + (menu.paddingY << 1));
		// Only overflowing content gets a scroller; otherwise it is null, and paint and input skip
		// it.
		if (menu.contentHeight > menu.innerHeight)
		{
			scroller = new HighlightPainter();
			scroller.configure(4, menu.outerHeight - 2, menu.innerHeight);
			scroller.setContentLength(menu.contentHeight);
			scroller.updateLayout(menu.viewX + menu.outerWidth - 2, menu.viewY);
			// The new scroller starts at the menu's current offset.
			scroller.setScrollPosition(menu.scrollOffset);
		}
		else scroller = null;
	}
	public final void paint(Graphics g)
	{
		if (!visible || menu == null || menu.items == null) return;
		// clear back
		g.setFont(font);
		// Drawing is confined to the view rectangle.
		g.setClip(viewX, viewY, viewWidth, viewHeight);
		g.setColor(0xffffff);
		g.fillRect(menu.viewX, popupY, itemWidth, totalHeight);
		// draw frame
		g.setColor(colorBackground);
		if (!blinkDone)
		{
			// Each paint call grows the rectangle by a third. The remainder makes step 3 the full
			// size: outerWidth 100 gives widths 1, 34, 67 and 100.
			int dw = (menu.outerWidth / 3) * blinkStep + (menu.outerWidth % 3);
			int dh = (menu.outerHeight / 3) * blinkStep + (menu.outerHeight % 3);
			g.fillRect(menu.viewX + (menu.outerWidth - dw) / 2,
					menu.viewY + (menu.outerHeight - dh) / 2,
					dw, dh);
			// The full popup is drawn in the same call as step 3. Each opening starts again from
			// step 0.
			if (blinkStep >= 3){ blinkStep = 0; blinkDone = true; }
			blinkStep++;
		}
		// Until the animation ends, only the growing rectangle is drawn.
		if (!blinkDone) return;
		// title background
		GraphicsUtil.drawTiledImage(g, menu.viewX + menu.paddingX, popupY + menu.paddingY,
				itemWidth - (menu.paddingX << 1), font.getHeight(), imageTop);
		g.setColor(colorTitleInLine);
		// Two one-pixel lines close off the bottom of the title row.
		g.fillRect(menu.viewX, popupY + font.getHeight() + (menu.paddingY << 1) - 2,
				itemWidth, 1);
		g.setColor(colorTitleOutLine);
		g.fillRect(menu.viewX, popupY + font.getHeight() + (menu.paddingY << 1) - 1,
				itemWidth, 1);
		g.setColor(colorTitleText);
		if (caption != null)
			g.drawString(caption, menu.innerX + menu.paddingX, popupY + menu.paddingY, 0);
		// frame
		GraphicsUtil.drawTiledImage(g, menu.viewX, menu.viewY, menu.outerWidth, menu.outerHeight / 2, imageLeft);
		GraphicsUtil.drawTiledImage(g, menu.viewX, menu.viewY + menu.outerHeight / 2, menu.outerWidth, menu.outerHeight / 2, imageRight);
		g.setColor(colorInFrame);
		// Both frame rectangles surround the whole popup, title included.
		g.drawRect(menu.viewX + 1, popupY + 1, itemWidth - 3, totalHeight - 3);
		g.setColor(colorOutFrame);
		g.drawRect(menu.viewX, popupY, itemWidth - 1, totalHeight - 1);
		// body
		menu.paintItems(g);
		if (scroller != null) scroller.paint(g);
	}
	// user interaction helper
	public final boolean keyPressed(int keyCode)
	{
		// Keys need the enabled flag rather than visible, and the result is always false.
		if (!enabled || menu == null || menu.items == null) return false;
		switch (keyCode)
		{
		// Keys 2 and 8 become -1 and -2, the same codes the scroll bar arrows produce. Other
		// keys pass through unchanged.
		case Canvas.KEY_NUM2:
			keyCode = -1;
			break;
		case Canvas.KEY_NUM8:
			keyCode = -2;
			break;
		}
		menu.handleKey(keyCode, font);
		if (scroller != null)
			scroller.setScrollPosition(menu.scrollOffset + menu.scrollDelta);
		return false;
	}
	public final boolean keyRepeated(int keyCode)
	{
		return keyPressed(keyCode);
	}
	public final boolean keyReleased(int keyCode)
	{
		return false;
	}
	public final boolean pointerPressed(int x, int y)
	{
		if (!visible || menu == null || menu.items == null) return false;
		if (!enabled)
		{
			// A press while the popup is disabled sets stackOp 8 and does nothing else.
			stackOp = 8; return false;
		}
		// The scroller takes the press first, and its action is fed to the menu as a key code.
		if (scroller != null && scroller.onPointerPressed(x, y))
		{
			menu.handleKey(scroller.consumeAction(), font);
			scroller.setScrollPosition(menu.scrollOffset + menu.scrollDelta);
			return false;
		}
		return menu.pressAt(x, y);
	}
	public final boolean pointerReleased(int x, int y)
	{
		if (!enabled || menu == null) return false;
		if (scroller != null && scroller.onPointerReleased(x, y)) return false;
		return menu.releaseAt(x, y);
	}
	public final boolean pointerDragged(int x, int y)
	{
		if (!enabled || menu == null) return false;
		// The menu gets the drag first; the scroller is tried only if the menu does not take it.
		if (scroller != null && menu.dragTo(x, y))
			scroller.setScrollPosition(menu.scrollOffset + menu.scrollDelta);
		else
		if (scroller != null && scroller.onPointerDragged(x, y))
		{
			int delta = scroller.getDelta();
			menu.scrollOffset += delta;
			// Clamps scrollOffset to the range from innerHeight - contentHeight to 0. With
			// innerHeight 200 and contentHeight 400, a delta of -250 from 0 ends at -200.
			if (menu.scrollOffset > 0) menu.scrollOffset = 0;
			else
			if (menu.scrollOffset + menu.contentHeight < menu.innerHeight)
				menu.scrollOffset = menu.innerHeight - menu.contentHeight;
			// Re-placing the viewport at the same spot applies the new offset.
			menu.layoutViewport(menu.viewX, menu.viewY);
		}
		return false;
	}
	public final void reset(){}
}
