package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A card that lays out and paints up to two display items inside padding. The last decimal digit
 * of layoutMode picks the variant used by layoutContent, placeContent and paint.
 */
public class CardView
{
	
	//============== CardView layout params ==============
	public int paddingX;			//left/right padding for content
	public int paddingY;			//top/bottom padding for content
	public int originX, originY;	//top-left corner of the card
	public int width;				//total width with padding
	public int height;				//total height with padding
	public int layoutMode;			//last decimal digit: layout variant,
									// higher digits set by setLayoutIndex
	public int innerX, innerY;		//start coords of client area
	public int contentWidth;		//client area width
	public int contentHeight;		//client area height
	//====================================================
	public int selected;
	public boolean painted;
	public int colorNormal;
	public int colorSelected;
	
	//======= layout methods ======
	public final void setPadding(int l, int t)
	{
		paddingX = l;
		paddingY = t;
	}
	/**
	 * contentWidth is derived from the current paddingX, so call setPadding first. For example,
	 * w=100 with paddingX=4 gives contentWidth 92. An h of 0 or less keeps the previous height and
	 * contentHeight.
	 */
	public final void setSize(int w, int h)
	{
		width = w;
		contentWidth = width - 2 * paddingX;
		if (h > 0)
		{
			height = h;
			contentHeight = height - 2 * paddingY;
		}
	}
	/**
	 * Only s % 10 is used and the higher digits are kept. For example, layoutMode 25 with s=7
	 * becomes 27.
	 */
	private void setLayoutVariant(int s) //sets the last decimal digit only
	{
		// if something in its place, clear it
		if (layoutMode % 10 != 0) layoutMode -= layoutMode % 10;
		// adds the new layout variant
		layoutMode += s % 10;
	}
	/**
	 * The last digit of i is dropped and the current last digit is kept. For example, layoutMode
	 * 27 with i=45 becomes 47.
	 */
	protected final void setLayoutIndex(int i) //replaces the digits above the last one
	{
		// clear what is in its place
		layoutMode %= 10;
		//adds layout index
		layoutMode += i - i % 10;
	}
	public DisplayItem items[];
	/**
	 * Drops any previous items, so each setter below starts from an empty card.
	 */
	private void allocItems(int count)
	{
		items = null;
		items = new DisplayItem[count];
	}
	private void addItem(DisplayItem i)
	{
		// Ignored when nothing is allocated or the last slot is taken. Otherwise the item fills
		// the first empty slot.
		if (items == null || items[items.length - 1] != null) return;
		for (int x = 0; x < items.length; x++)
		{
			if (items[x] == null)
			{
				items[x] = i;
				return;
			}
		}
	}
	public final void setText(String s, int colorNormal, int colorSelected)
	{
		allocItems(1);
		this.colorNormal = colorNormal;
		this.colorSelected = colorSelected;
		addTextDisplayItem(s);
		// Variant 2: one item at its natural size.
		setLayoutVariant(2);
	}
	private void addTextDisplayItem(String s)
	{
		DisplayItem d = new DisplayItem();
		d.setText(s);
		addItem(d);
	}
	public final void setPhoto(AnimatedImage src, String s, int colorNormal, int colorSelected)
	{
		allocItems(2);
		this.colorNormal = colorNormal;
		this.colorSelected = colorSelected;
		DisplayItem d = new DisplayItem();
		d.setCustomContent(src, "Фото:");
		addItem(d);
		addTextDisplayItem(s);
		// Variant 7: the photo item and the text item side by side.
		setLayoutVariant(7);
	}
	public final void setTextWithCaption(String txt, int colorNormal, int colorSelected)
	{
		allocItems(1);
		this.colorNormal = colorNormal;
		this.colorSelected = colorSelected;
		DisplayItem d = new DisplayItem();
		d.setWrappedText(txt);
		addItem(d);
		// Variant 4: one wrapped item, which is what layoutText expects.
		setLayoutVariant(4);
	}
	public final void setImageWithText(AnimatedImage src, String txt, int colorNormal, int colorSelected)
	{
		allocItems(1);
		this.colorNormal = colorNormal;
		this.colorSelected = colorSelected;
		DisplayItem d = new DisplayItem();
		d.setCustomContent(src, txt);
		addItem(d);
		setLayoutVariant(5);
	}
	public final void setColors(int colorNormal, int colorSelected)
	{
		this.colorNormal = colorNormal;
		this.colorSelected = colorSelected;
	}
	/**
	 * Expects items to be allocated with every slot filled. Returns the text of the first item of
	 * type 1000 or 2000.
	 */
	public final String getText()
	{
		for (int x = 0; x < items.length; x++)
			if (items[x].type == 1000
					|| items[x].type == 2000)
				return items[x].text;
		return null;
	}
	/**
	 * Only the first type-1000 item gets the text. frame stays 0 until used, so the first type-4000
	 * item with a frameCount above 0 gets frame 0.
	 */
	public final void setItemText(String txt)
	{
		int frame = 0;
		for (int x = 0; x < items.length; x++)
		{
			if (txt != null && items[x].type == 1000)
			{
				items[x].text = txt;
				txt = null;
			}
			else
			if (items[x].type == 4000 && frame >= 0 && frame < items[x].frameCount)
			{
				items[x].frameIndex = frame;
				frame = -1;
			}
		}
	}
	public final void layoutText(String str, Font f) // relayout text block (expected only one text item)
	{
		// A null string, or any variant other than 4, leaves the card unchanged.
		if (str == null || layoutMode % 10 != 4) return;
		items[0].text = str;
		items[0].layout(contentWidth, contentHeight, f);
	}
	public final void layoutAll(Font font)
	{
		// The card width is passed as both the width and the height bound. Placement must follow
		// layout, because it reads the new item sizes.
		layoutContent(width, width, font);
		placeContent(originX, originY);
	}
	/*============================================================================================
	 * Layout variants (layoutMode % 10):
	 * 1. Items side by side with a 4px gap, the first one laid out without a font
	 * 2. One item at its natural size
	 * 3. One item, only the height is updated
	 * 4. One item wrapped to the given width (only when no height is given)
	 * 5. One item at the given size
	 * 6. Items stacked vertically and centered horizontally
	 * 7. Two items side by side with a 2px gap
	 *============================================================================================*/
	public void layoutContent(int maxWidth, int maxHeight, Font textFont)
	{
		// Every variant except 3 and 4 rewrites width and height as content plus padding on both
		// sides.
		switch (layoutMode % 10)
		{
		case 1:
			if (items.length > 1)
			{
				items[0].layout(maxWidth, maxHeight, null);
				items[1].layout(-1, -1, textFont);
				// A 4px gap between the items. For example, widths 20 and 50 give contentWidth 74.
				// placeContent uses the same gap.
				contentWidth = items[0].width + 4 + items[1].width;
				contentHeight = items[0].height > items[1].height ?
					items[0].height : items[1].height;
			}
			else
			{
				items[0].layout(maxWidth, maxHeight, null);
				contentWidth = items[0].width;
				contentHeight = items[0].height;
			}
			width = contentWidth + 2 * paddingX;
			height = contentHeight + 2 * paddingY;
			break;
			case 6: //items stacked vertically
			if (items.length > 1)
			{
				items[0].layout(maxWidth, maxHeight, null);
				items[1].layout(-1, -1, textFont);
				contentWidth = items[0].width > items[1].width ?
						items[0].width : items[1].width;
				contentHeight = items[0].height + items[1].height;
			}
			else
			{
				items[0].layout(maxWidth, maxHeight, null);
				contentWidth = items[0].width;
				contentHeight = items[0].height;
			}
			width = contentWidth + 2 * paddingX;
			height = contentHeight + 2 * paddingY;
			break;
		case 3: //single item, height only
			items[0].layout(-1, -1, textFont);
			contentHeight = items[0].height;
			height = contentHeight + 2 * paddingY;
			//width is left unchanged
			break;
		case 2: //single item at its natural size
			items[0].layout(-1, -1, textFont);
			contentWidth = items[0].width;
			width = contentWidth + 2 * paddingX;
			contentHeight = items[0].height;
			height = contentHeight + 2 * paddingY;
			break;
		case 5: //single item at the given size
			items[0].layout(maxWidth, maxHeight, textFont);
			contentWidth = items[0].width;
			width = contentWidth + 2 * paddingX;
			contentHeight = items[0].height;
			height = contentHeight + 2 * paddingY;
			break;
		case 7: // two items side by side
			items[0].layout(maxWidth, maxHeight, textFont);
			items[1].layout(-1, -1, textFont);
			contentWidth = items[0].width + 2 + items[1].width;
			contentHeight = items[0].height > items[1].height ?
					items[0].height : items[1].height;
			width = contentWidth + 2 * paddingX;
			height = contentHeight + 2 * paddingY;
			break;
			case 4: //wrapping to the given width
			if (maxWidth > 0 && maxHeight <= 0) // width-only
			{
				items[0].layout(maxWidth, -1, textFont);
				// The card shrinks to a narrower wrapped text. Otherwise it takes maxWidth. For
				// example, contentWidth 92, maxWidth 100 and a wrapped width of 60 give
				// contentWidth 60 and width 68 with paddingX 4.
				if (items[0].width < contentWidth)
					contentWidth = items[0].width;
				else
					contentWidth = maxWidth;
				width = contentWidth + 2 * paddingX;
				contentHeight = items[0].height;
				height = contentHeight + 2 * paddingY;
			}
			break;
		}
	}
	/**
	 * Must run after layoutContent, since it reads item sizes and contentHeight.
	 */
	public void placeContent(int x, int y)
	{
		originX = x;
		originY = y;
		innerX = originX + paddingX;
		innerY = originY + paddingY;
		switch (layoutMode % 10)
		{
		case 1:
			if (items[0] != null)
			{
				items[0].x = innerX;
				// Centers the item vertically. For example, contentHeight 20 and item height 13
				// give an offset of 3. A taller item gets a negative offset.
				items[0].y = innerY + ((contentHeight - items[0].height) >> 1);
			}
			if (items.length > 1)
			{
				items[1].x = innerX + items[0].width + 4;
				items[1].y = innerY + ((contentHeight - items[1].height) >> 1);
			}
			break;
		case 2:
		case 3:
		case 4:
		case 5:
			items[0].x = innerX;
			items[0].y = innerY;
			break;
		case 7: // two items side by side, centered vertically
			items[0].x = innerX;
			items[0].y = innerY + ((contentHeight - items[0].height) >> 1);
			// The 2px gap must match the one used in case 7 of layoutContent.
			items[1].x = innerX + items[0].width + 2;
			items[1].y = innerY + ((contentHeight - items[1].height) >> 1);
			break;
		case 6:
			if (items[0] != null)
			{
				items[0].x = innerX + ((contentWidth - items[0].width) >> 1);
				items[0].y = innerY;
			}
			if (items.length > 1)
			{
				items[1].x = innerX + ((contentWidth - items[1].width) >> 1);
				items[1].y = innerY + items[0].height;
			}
			break;
		}
	}
	
	/**
	 * Empty hook for subclasses. It is drawn before the items.
	 */
	protected void paintBackground(Graphics g, boolean selected, int x, int y, int width, int height){}
	public void paint(Graphics g, int clipx, int clipy, int clipw, int cliph)
	{
		// painted records only whether the last call overlapped the clip. A card that merely
		// touches the clip edge counts as outside.
		painted = false;
		if (originX >= clipx + clipw || originX + width <= clipx) return;
		if (originY >= clipy + cliph || originY + height <= clipy) return;
		if (items == null) return;
		painted = true;
		// Any positive selected value reaches the background, but only selected == 1 switches the
		// text to colorSelected.
		paintBackground(g, selected > 0, originX, originY, width, height);
		switch (layoutMode % 10)
		{
		case 1:
		case 6:
			items[0].paint(g, 0, false);
			if (items.length > 1)
				items[1].paintClipped(g, clipx, clipy, clipw, cliph,
						selected == 1 ? colorSelected : colorNormal, false);
			break;
		case 2:
		case 3:
		case 4:
		case 5:
			items[0].paintClipped(g, clipx, clipy, clipw, cliph,
					selected == 1 ? colorSelected : colorNormal, false);
			break;
		case 7:
			paintFallback(g, clipx, clipy, clipw, cliph);
			break;
		}
	}
	/**
	 * Overridable painting for variant 7. It expects exactly two items to be present.
	 */
	protected void paintFallback(Graphics g, int clipx, int clipy, int clipw, int cliph)
	{
		items[0].paint(g, 0, false);
		items[1].paintClipped(g, clipx, clipy, clipw, cliph,
				selected == 1 ? colorSelected : colorNormal, false);
	}

}
