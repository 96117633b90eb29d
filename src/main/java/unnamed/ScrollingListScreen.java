/*
 * Shows a one-row viewport that cycles through a list of text cards, followed by a date card, a
 * time card and a copy of the first card, pausing on each row and then sliding to the next.
 * update() ticks the shared clock and keeps the date and time cards current, and builds the list
 * once both exist. setItems, layoutItems and positionItems then size every card to the row height
 * and stack the cards from scrollOffset down. paint() drives all animation: it pans wide rows
 * sideways, eases vertical moves through scrollDelta, times the pause and wraps scrollOffset back
 * to zero. setEnabled turns on a focus mode in which keys and taps move and activate a selected
 * entry.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollingListScreen extends Control
{
	
	/**
	 * Cached so setSize can tell when the hint font has changed and the cards need a new layout.
	 */
	private static Font font = GraphicsUtil.hintFont;
	
	/**
	 * These colours are public and static, and are read only when reset, setSize or setEnabled
	 * build the gradient images, so a change takes effect on the next rebuild.
	 */
	public static int bgColorTop = 0x00ECF6FF;
	public static int bgColorBottom = 0x008BBFFB;
	public static int itemColor = 0;
	public static int highlightColor = 0x00FFFFFF;
	public static int focusColorTop = 0x000C8AC4;
	public static int focusColorBottom = 0x00016B9D;
	
	/**
	 * Set by setVisible; while false, update and paint do nothing and pointerPressed ignores taps.
	 */
	private boolean active;
	/**
	 * Focus mode: the focus gradient is drawn, keys and taps are handled, and the row scrolling
	 * stops on the selected entry.
	 */
	private boolean autoScroll;
	
	private ItemMenu model = new ItemMenu();
	private DateClock clock;
	
	private TextCard timeItem;
	private TextCard dateItem;
	private Image background;
	private Image focusImage;
	
	private int shownYear;
	private int shownMonth;
	private int shownDay;
	
	/**
	 * Horizontal offset for rows wider than the viewport; it stays at or below zero, and -1 marks
	 * a narrow row whose pause has already been started.
	 */
	private int scrollX;
	
	/**
	 * Zero means no pause is being timed; otherwise paint moves to the next row once pauseDelay
	 * milliseconds have passed since this time.
	 */
	private long pauseStartTime;
	private int pauseDelay = 3000;
	/**
	 * Tells paint whether a wide row is still panning left or is returning to its start.
	 */
	private boolean edgeReached;
	
	/**
	 * Set by pointerPressed in focus mode, so a release counts only if the press also landed in
	 * the viewport.
	 */
	private boolean pressed;
	
	{
		model.setPadding(1, 1, 0);
	}
	
	public void activate()
	{
		clock = DateClock.getInstance();
		
		netRequest  = new Message2();
		targetEvent  = new Message2();
	}
	
	public void update()
	{
		if (!active)
		{
			return;
		}
		else
		{
			// The clock advances only while the screen is visible.
			clock.tick();
		}
		
		// Update date item.
		if (dateItem == null || shownYear != clock.year || shownMonth != clock.month || shownDay != clock.day)
		{
			shownYear = clock.year;
			shownMonth = clock.month;
			shownDay = clock.day;
			
			if (dateItem == null)
			{
				dateItem = new TextCard(null, "");
				dateItem.addTextItem(clock.year + "-" + clock.month + "-" + shownDay);
			}
			else
			{
				dateItem.setItemText(clock.year + "-" + clock.month + "-" + shownDay);
			}
		}
		
		// Update time item.
		String time = clock.formatTime();
		
		if (time != null && active)
		{
			if (timeItem == null)
			{
				timeItem = new TextCard(null, "");
				timeItem.addTextItem(time);
				// setItems does nothing until both date and time exist, so the list is first
				// built here.
				setItems(null);
			}
			else
			{
				timeItem.setItemText(time);
			}
		}
	}
	
	public void stepNetRequest()
	{
	}
	
	/**
	 * Returns false without changing state when no list exists yet, or when focus mode is asked
	 * for while hidden.
	 */
	public boolean setEnabled(boolean auto)
	{
		if (model.items == null || (auto && !active))
		{
			return false;
		}
		
		autoScroll = auto;
		
		if (autoScroll)
		{
			for (int i = 0; i < model.items.length; ++i)
			{
				// Find the first item that is fully visible.
				if (model.items[i].originY >= model.innerY)
				{
					// The last slot is the copy of entry 0, so a top row showing the copy selects
					// index 0.
					model.selectedIndex = i == model.items.length - 1 ? 0 : i;
					model.items[model.selectedIndex].selected = 1;
					// When index 0 is selected, its copy in the last slot is marked too, so the
					// highlight matches whichever of the two is on screen.
					model.items[model.selectedIndex == 0 ? model.items.length - 1 : model.selectedIndex].selected = 1;
					
					break;
				}
			}
			
			focusImage = GraphicsUtil.createGradientImage(8, model.outerHeight, focusColorTop, focusColorBottom, true);
		}
		else
		{
			// Clears both the selected entry and the copy slot, since either may have been marked.
			model.items[model.selectedIndex].selected = 0;
			model.items[model.items.length - 1].selected = 0;
			focusImage = null;
			
			// Starts a pause, so paint scrolls on to the next row after the delay.
			pauseStartTime = System.currentTimeMillis();
		}
		
		return true;
	}
	
	public boolean isEnabled()
	{
		return autoScroll;
	}
	
	public void setVisible(boolean visible)
	{
		// Hiding the screen also ends focus mode.
		if (autoScroll && !visible)
		{
			autoScroll = false;
			stackOp = 6;
		}
		
		active = visible;
	}
	
	public void setItems(TextCard[] items)
	{
		if (dateItem == null || timeItem == null)
		{
			return;
		}
		else
		{
			// The three trailing slots hold the date, the time and a copy of the first entry.
			// Two items give [a, b, date, time, copy of a]. With no items, the copy is of the
			// date.
			TextCard[] temp = new TextCard[3];
			
			if (items != null)
			{
				temp = new TextCard[temp.length + items.length];
				System.arraycopy(items, 0, temp, 0, items.length);
			}
			
			temp[temp.length - 3] = dateItem;
			temp[temp.length - 2] = timeItem;
			
			// The copy takes the first card's title, padding, layout mode and colours, so the wrap
			// from the last slot back to offset zero shows the same card.
			TextCard copy = new TextCard(temp[0].title, temp[0].subtitle);
			copy.setPadding(temp[0].paddingX, temp[0].paddingY);
			copy.layoutMode = temp[0].layoutMode;
			copy.colorNormal = temp[0].colorNormal;
			copy.colorSelected = temp[0].colorSelected;
			
			// Avoid shallow copy of item layout.
			copy.items = new DisplayItem[temp[0].items.length];
			
			for (int i = 0; i < temp[0].items.length; ++i)
			{
				copy.items[i] = new DisplayItem();
				copy.items[i].type = temp[0].items[i].type;
				copy.items[i].frameIndex = temp[0].items[i].frameIndex;
				copy.items[i].text = temp[0].items[i].text;
				copy.items[i].content = temp[0].items[i].content;
			}
			
			temp[temp.length - 1] = copy;
			
			model.items = temp;
		}
		
		// layoutItems resets selectedIndex to 0, and setEnabled then selects again from the
		// visible row.
		layoutItems();
		positionItems();
		setEnabled(autoScroll);
	}
	
	public void reset()
	{
		// Rebuilt from the current static colours, so colour changes made since the last call take
		// effect.
		background = GraphicsUtil.createGradientImage(32, model.outerHeight, bgColorTop, bgColorBottom, true);
		
		if (model.items == null)
		{
			return;
		}
		
		CardView item;
		
		for (int i = 0; i < model.items.length; ++i)
		{
			item = model.items[i];
			item.setColors(itemColor, highlightColor);
		}
		
		if (autoScroll)
		{
			focusImage = GraphicsUtil.createGradientImage(8, model.outerHeight, focusColorTop, focusColorBottom, true);
		}
	}
	
	public void setSize(int width, int height)
	{
		// A zero dimension is ignored, so no gradient image or layout is made for an empty area.
		if (width == 0 || height == 0)
		{
			return;
		}
		
		if (background == null)
		{
			background = GraphicsUtil.createGradientImage(32, height, bgColorTop, bgColorBottom, true);
		}
		
		model.setOuterSize(width, height);
		
		if (font != GraphicsUtil.hintFont)
		{
			font = GraphicsUtil.hintFont;
			if (model.items != null)
			{
				layoutItems();
			}
		}
	}
	
	public void setPosition(int x, int y)
	{
		model.viewX = x;
		model.viewY = y;
		// Padding is added to the view origin to find the inner area that the cards are clipped to
		// and placed in.
		model.innerX = model.viewX + model.paddingX;
		model.innerY = model.viewY + model.paddingY;
		
		positionItems();
	}
	
	private void layoutItems()
	{
		CardView item;
		model.contentHeight = 0;
		model.selectedIndex = 0;
		
		for (int i = 0; i < model.items.length; ++i)
		{
			item = model.items[i];
			/* 
			 * Fill one line for each item, and set the padding based on its height, 
			 * to make all items the same size.
			 */
			item.layoutContent(-1, model.innerHeight, font);
			// Centres the content vertically. For example, a row height of 20 and content of 12
			// give a vertical padding of 4.
			item.setPadding(0, (model.innerHeight - item.contentHeight) / 2);
			item.setSize(item.width, model.innerHeight);
			// Each row takes the row height plus one gap; the extra gap is taken off after the
			// loop, so five rows of height h with gap g give 5h+4g.
			model.contentHeight += model.innerHeight + model.itemGap;
		}
		model.contentHeight -= model.itemGap;
	}
	
	private void positionItems()
	{
		CardView item;
		
		if (model.contentHeight == 0)
		{
			return;
		}
		
		// Row i starts at innerY + scrollOffset + i*(innerHeight+itemGap), so scrollOffset is
		// never positive while the rows move up.
		int y = model.innerY + model.scrollOffset;
		
		for (int i = 0; i < model.items.length; ++i)
		{
			item = model.items[i];
			
			// Narrow cards are centred across the whole outer width; wide ones start at the inner
			// left edge and only painted ones follow scrollX.
			if (item.width < model.innerWidth)
			{
				item.placeContent(model.viewX + ((model.outerWidth - item.width) >> 1),
									y + ((model.innerHeight - item.height) / 2));
			}
			else if (item.painted)
			{
				item.placeContent(model.innerX + scrollX, 
									y + ((model.innerHeight - item.height) / 2));
			}
			else
			{
				item.placeContent(model.innerX, 
									y + ((model.innerHeight - item.height) / 2));
			}
			
			y += model.innerHeight + model.itemGap;
		}
	}
	
	public void paint(Graphics g)
	{
		if (!active)
		{
			return;
		}
		
		g.setClip(model.viewX, model.viewY, model.outerWidth, model.outerHeight);
		GraphicsUtil.drawTiledImage(g, model.viewX, model.viewY, model.outerWidth, model.outerHeight, background);
		
		if (autoScroll)
		{
			GraphicsUtil.drawTiledImage(g, model.viewX, model.viewY, model.outerWidth, model.outerHeight, focusImage);
		}
		
		g.setFont(font);
		
		CardView item;
		boolean scrollEnded = false;
		
		if (model.items != null)
		{
			g.setClip(model.innerX, model.innerY, model.innerWidth, model.innerHeight);
			
			int index = 0;
			int step;
			
			// Horizontal panning runs only while no vertical move is pending, and only on the
			// first row at or below the viewport top.
			if (model.scrollDelta == 0)
			{
				for (int i = 0; i < model.items.length; ++i)
				{
					if (model.items[i].originY >= model.innerY)
					{
						index = i;
						break;
					}
				}
				
				item = model.items[index];
				
				if (item.width > model.innerWidth)
				{
					// For example, with a viewport 100 wide and a card 130 wide, scrollX goes from
					// 0 to -30 one pixel per paint, then back to 0, and only then does the pause
					// start.
					if (!edgeReached && scrollX > model.innerWidth - item.width)
					{
						--scrollX;
						positionItems();
					}
					else if (!edgeReached)
					{
						edgeReached = true;
					}
					
					if (edgeReached && scrollX < 0)
					{
						++scrollX;
						
						if (scrollX >= 0)
						{
							scrollX = 0;
							scrollEnded = true;
						}
						
						positionItems();
					}
				}
				else if (scrollX == 0)
				{
					scrollX = -1;
					scrollEnded = true;
				}
			}
			else
			{
				scrollX = 0;
				edgeReached = false;
				scrollEnded = false;
				
				// Moves part of the remaining distance on each paint, then repositions the rows.
				step = GraphicsUtil.easeScroll(model.scrollDelta, 5);
				
				model.scrollDelta -= step;
				model.scrollOffset += step;
				
				positionItems();
			}
			
			for (int i = 0; i < model.items.length; ++i)
			{
				item = model.items[i];
				item.paint(g, model.innerX, model.innerY, model.innerWidth, model.innerHeight);
			}
		}
		
		if (scrollEnded)
		{
			pauseStartTime = System.currentTimeMillis();
		}
		
		// When the pause runs out, any leftover delta is committed, and the next row is scrolled
		// in unless focus mode is holding the selected entry (or its copy) on screen.
		if (pauseStartTime > 0 && System.currentTimeMillis() - pauseStartTime > pauseDelay)
		{
			model.scrollOffset += model.scrollDelta;
			
			if ((model.items[model.selectedIndex].painted || (model.selectedIndex == 0 && model.items[model.items.length - 1].painted)) && autoScroll)
			{
				model.scrollDelta = 0;
			}
			else
			{
				model.scrollDelta = -model.innerHeight;
			}
			
			pauseStartTime = 0;
		}
		
		// With five rows this happens at an offset of -(4h+4g), where the copy of entry 0 sits
		// exactly where entry 0 sits at offset zero, so the jump back cannot be seen.
		if (-model.scrollOffset >= model.contentHeight - model.innerHeight)
		{
			model.scrollOffset = 0;
		}
	}
	
	public boolean keyPressed(int keyCode)
	{
		if (!autoScroll || model.items == null)
		{
			return false;
		}
		
		switch (keyCode)
		{
			case -1:
			case Canvas.KEY_NUM2:
			{
				stackOp = 6;
				break;
			}
			
			case -2:
			case Canvas.KEY_NUM8:
			{
				// Moving down from the last real entry selects the copy slot and sets the index to
				// 0, so the same card stays highlighted after the wrap.
				model.items[model.selectedIndex].selected = 0;
				
				if (model.selectedIndex < model.items.length - 2)
				{
					model.items[model.selectedIndex == 0 ? model.items.length - 1 : model.selectedIndex].selected = 0;
					++model.selectedIndex;
				}
				else
				{
					model.items[model.items.length - 1].selected = 1;
					model.selectedIndex = 0;
				}
				
				// Any unfinished slide is completed at once before the next one starts.
				model.scrollOffset += model.scrollDelta;
				model.scrollDelta = -model.innerHeight;
				
				if (-model.scrollOffset >= model.contentHeight - model.items[0].height)
				{
					model.scrollOffset = 0;
				}
				
				// Stops the pause timer, so the view does not scroll on by itself after a key
				// move.
				pauseStartTime = 0;
				model.items[model.selectedIndex].selected = 1;
				return true;
			}
			
			default:
			{
				return false;
			}
		}
		
		return true;
	}
	
	public boolean keyRepeated(int keyCode)
	{
		return false;
	}
	
	public Object getSoftKeys()
	{
		return null;
	}
	
	public boolean handleEvent(Message2 event)
	{
		return false;
	}
	
	public boolean keyReleased(int keyCode)
	{
		// Activation happens on release of key code -5, and only in focus mode.
		if (autoScroll && model.items != null && keyCode == -5)
		{
			activateSelected();
			return true;
		}
		
		return false;
	}
	
	public boolean pointerReleased(int x, int y)
	{
		if (!pressed)
		{
			return false;
		}
		else
		{
			pressed = false;
		}
		
		if (!GraphicsUtil.containsPoint(x, y, model.innerX, model.innerY, model.innerWidth, model.innerHeight))
		{
			return false;
		}
		
		activateSelected();
		return true;
	}
	
	private void activateSelected()
	{
		// The selected card's subtitle is used as the target; a blank or missing one does nothing.
		String url = ((TextCard) model.items[model.selectedIndex]).subtitle;
		
		if (url == null || url.trim().equals(""))
		{
			return;
		}
		
		postEvent(7, 4, url);
	}
	
	public boolean pointerDragged(int x, int y)
	{
		return false;
	}
	
	public boolean pointerPressed(int x, int y)
	{
		if (model.items == null || !active)
		{
			return false;
		}
		
		if (GraphicsUtil.containsPoint(x, y, model.innerX, model.innerY, model.innerWidth, model.innerHeight))
		{
			// Outside focus mode a tap in the viewport is consumed and only sets stackOp; no entry
			// is activated.
			if (!autoScroll)
			{
				stackOp = 8;
				return true;
			}
			
			pressed = true;
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public boolean softKeysChanged()
	{
		return false;
	}

	public int getState()
	{
		return 0;
	}
	
}
