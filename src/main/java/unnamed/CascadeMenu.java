/*
 * A cascading popup menu built on ScrollableList whose entries are TreeNode objects, each
 * optionally holding a children array. Choosing an enabled entry that has children builds a child
 * CascadeMenu with the same colors, bounds and requested width, and places it beside the selected
 * row. Paint, key, pointer and query calls go to the open child first, recursively, so the deepest
 * open level acts. The host reads chosen commands through takePendingCommand. A menu needs
 * setBounds and setItems, then setWidth and measureHeight, before it is positioned.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class CascadeMenu extends ScrollableList {
	/**
	 * Screen area that this menu and every child must stay within; openSubMenu copies it to each
	 * child and measures free space against it.
	 */
	private int boundsX, boundsY, boundsWidth, boundsHeight;
	// 子菜单项
	private CascadeMenu subMenu;
	/**
	 * requestedWidth is the last width passed to setWidth and is handed on to children; blinkStep
	 * counts the highlight fade from 0 up to 5.
	 */
	private int textColor, selectedTextColor, disabledTextColor,
		    fillColor, borderColor, highlightColor,
		    requestedWidth, blinkStep;
	/**
	 * pointerDown records a press that landed inside this menu, and only then does a release act;
	 * openLeft records that this menu was placed opening leftward, which steers where its own
	 * child goes.
	 */
	private boolean pointerDown, openLeft;
	/**
	 * openSubMenu passes the same argument order, so children inherit every color.
	 */
	public CascadeMenu(Font font, int textColor, int selectedTextColor, int disabledTextColor, int fillColor, int borderColor, int highlightColor) {
		this.font=font;
		setPadding(2, 2, 0);
		this.textColor = textColor;
		this.selectedTextColor = selectedTextColor;
		this.disabledTextColor = disabledTextColor;
		this.fillColor = fillColor;
		this.borderColor = borderColor;
		this.highlightColor = highlightColor;
	}
	public final void setBounds(int x, int y, int w, int h) {
		boundsX = x;
		boundsY = y;
		boundsWidth = w;
		boundsHeight = h;
	}
	/**
	 * Grows the menu to the measured content plus padding on both sides and 13 px for the arrow
	 * column when that is wider than w. Otherwise it uses w, capped at boundsWidth. With padding 2
	 * and content 60: w 50 gives menuWidth 77, and w 100 gives menuWidth 100, outerWidth 87,
	 * innerWidth 83.
	 */
	public final void setWidth(int w) {
		// requestedWidth starts at 0, so a first call with 0 returns without setting any width,
		// and repeating the same width never remeasures.
		if (requestedWidth == w) {
			return;
		}
		requestedWidth = w;
		int width = requestedWidth, contentWidth = measureItems();
		// Both tests ask whether content plus padding and the 13 px arrow column fits in
		// boundsWidth; when it does not, the menu takes exactly boundsWidth whatever w was.
		if (contentWidth <= boundsWidth && contentWidth + (paddingX << 1) + 13 <= boundsWidth) {
			if (contentWidth > requestedWidth || contentWidth + (paddingX << 1) + 13 > requestedWidth) {
				innerWidth = contentWidth;
				outerWidth = innerWidth + (paddingX << 1);
				menuWidth = outerWidth + 13;
				return;
			}
		} else {
			width = boundsWidth;
		}
		menuWidth = width;
		outerWidth = menuWidth - 13;
		innerWidth = outerWidth - (paddingX << 1);
	}
	public final void measureHeight(int maxHeight) {
		// menuHeight is rebuilt from zero; the 16 px added when layoutItems reports overflow is
		// room for the two arrows drawContent paints at the top and bottom.
		menuHeight=0;
		boolean needScroll = super.layoutItems(maxHeight, -1, true);
		if (needScroll) {
			menuHeight = 16;
			scrollButtons = true;
		}
		menuHeight += outerHeight;
	}

	public final void setPosition(int x, int y, int w) {
		super.setPosition(x, y, w);
	}
	/**
	 * The child paints after this menu, so it overlaps it, and the recursion draws every open
	 * level.
	 */
	public final void paint(Graphics g) {
		super.paint(g);
		if (subMenu != null) {
			subMenu.paint(g);
		}
	}
	protected final void drawContent(Graphics g) {
		g.setColor(fillColor);
		g.fillRect(originX, originY, menuWidth, menuHeight);
		g.setColor(borderColor);
		g.drawRect(originX, originY, menuWidth - 1, menuHeight - 1);
		if (scrollButtons) {
			// An up arrow sits 2 px below the top edge and a down arrow 2 px above the bottom,
			// both centered horizontally.
			GraphicsUtil.drawArrow(g, 0, originX + (menuWidth >> 1), originY + 2, textColor, 4);
			GraphicsUtil.drawArrow(g, 1, originX + (menuWidth >> 1), (originY + menuHeight) - 2, textColor, 4);
		}
	}
	protected final void drawItem(Graphics g, int index, int x, int y, int w, int h) {
		int fillColor;
		// Only the selected row gets a background, inset 1 px on each side so the border stays
		// visible.
		boolean fill = index == selectedIndex;
		if (fill) {
			fillColor = highlightColor;
			if (Application.a.effects) {
				// Each paint of the selected row raises blinkStep by one, up to 5, and blends each
				// channel blinkStep/8 of the way from fillColor to highlightColor, so the row
				// settles at 5/8; fill red 0 and highlight red 128 give 32 at step 2 and 80 from
				// step 5 on.
				if (blinkStep <= 5) {
					// 由背景色向高亮色渐变
					int fromR = this.fillColor >> 16 & 0xff;
					int fromG = this.fillColor >> 8 & 0xff;
					int fromB = this.fillColor & 0xff;
					fillColor = fromR + (((this.highlightColor >> 16 & 0xff) - fromR) * blinkStep >> 3) << 16
							| fromG + (((this.highlightColor >> 8 & 0xff) - fromG) * blinkStep >> 3) << 8
							| fromB + (((this.highlightColor & 0xff) - fromB) * blinkStep >> 3);
				} else {
					fillColor = highlightColor;
				}
				if (blinkStep < 5) {
					blinkStep++;
				} else {
					blinkStep = 5;
				}
			} else {
				// With effects off the row uses highlightColor exactly.
				blinkStep = 5;
			}
			g.setColor(fillColor);
			g.fillRect(x + 1, y, w - 2, h);
		}
		// The mark is drawn at offsets 14 to 21 from menuWidth - 25, so it spans from 11 px to 4
		// px inside the right edge, in the arrow column, colored like the row's text.
		if (((TreeNode)items[index]).checked) {
			g.setColor(fill ? items[index].colorSelected : items[index].colorNormal);
			int markX = (originX + menuWidth) - 7 - 6 - 12, markY = ((TreeNode)items[index]).originY + 3;
			g.translate(markX, markY);
			g.fillRect(14, 5, 1, 1);
			g.drawLine(15, 5, 17, 7);
			g.drawLine(17, 7, 21, 3);
			g.drawLine(16, 7, 17, 8);
			g.drawLine(17, 8, 18, 7);
			g.translate(-markX, -markY);
		}
		if (((TreeNode)items[index]).children != null) {
			// Entries with children get a right-pointing arrow 6 px inside the right edge,
			// centered on the row.
			GraphicsUtil.drawArrow(g, 3, originX + menuWidth - 6, ((TreeNode)items[index]).originY + (((TreeNode)items[index]).height >> 1), fill ? items[index].colorSelected : items[index].colorNormal, 4);
		}
	}
	/**
	 * With a child open this closes every level below this menu and leaves this one open; only the
	 * deepest level clears its items and requests layout. With A, B and C open, A.dismiss()
	 * empties C, then B drops C and A drops B.
	 */
	public final void dismiss() {
		if (subMenu != null) {
			subMenu.dismiss();
			subMenu.setSelectedState(0);
			subMenu = null;
			return;
		}
		setSelectedState(0);
		items = null;
		Application.a.screen.requestLayout();
	}
	/**
	 * The deepest level holding a nonzero command wins; 0 means none, so this level's own command
	 * is read only when no child has one.
	 */
	public final int takePendingCommand() {
		int r;
		if (subMenu != null && (r = subMenu.takePendingCommand()) != 0) {
			return r;
		}
		return super.takePendingCommand();
	}
	public final boolean handleKey(int key) {
		if (items == null) {
			return false;
		}
		switch (key) {
		case -3:
			// With exactly one child open, -3 closes it; with none it becomes a pending command;
			// with two or more levels open it falls into the -4 branch and is passed down until it
			// reaches the level just above the deepest one.
			if (subMenu != null && subMenu.subMenu == null) {
				dismiss();
				return true;
			}
			if (subMenu == null) {
				pendingCommand = -3;
				return true;
			}
			// 多级子菜单时落入下一分支
		case -4: {
			// -4 opens the selected entry's children, is consumed without effect on a disabled or
			// childless entry, and goes to the open child otherwise.
			TreeNode node = (TreeNode) items[selectedIndex];
			// Disabled entries do nothing, as isCurrentDisabled reports.
			if (node.disabled || node.children == null) {
				return true;
			}
			if (subMenu == null) {
				openSubMenu();
				return true;
			}
			break;
		}
		case -2:
		case -1:
			break;
		default:
			return false;
		}
		// Keys -1 and -2, and keys passed down, act in the deepest open level; a successful move
		// there restarts the highlight fade.
		if (subMenu != null) {
			return subMenu.handleKey(key);
		}
		if (super.handleKey(key)) {
			blinkStep = 0;
			return true;
		}
		return false;
	}
	public final boolean handleSelectKey(int key) {
		if (subMenu != null) {
			return subMenu.handleSelectKey(key);
		}
		if (items == null) {
			return false;
		}
		boolean handled;
	    // Digits 1 to 9 jump to entries 0 to 8, so key 3 selects index 2, and then act as select
	    // key -5; KEY_NUM0 is outside this range and reaches the list unchanged, while a digit
	    // past the last entry returns false.
	    if (key > Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) {
			int index;
			if ((index = key - Canvas.KEY_NUM1) >= items.length) {
				return false;
			}
			items[selectedIndex].selected = 0;
			selectedIndex = index;
			items[selectedIndex].selected = 1;
			key = -5;
		}
		if (((TreeNode)items[selectedIndex]).disabled) {
			return false;
		}
		// When the list accepts the key and the entry has children, the child opens and the call
		// reports false.
		if ((handled = super.handleSelectKey(key)) && canOpenSubMenu()) {
			openSubMenu();
			return false;
		}
		return handled;
	}
	private boolean canOpenSubMenu() {
		if (((TreeNode)items[selectedIndex]).children != null && subMenu == null) {
			return true;
		}
		return false;
	}
	public final boolean selectAt(int x, int y) {
		if (items == null) {
			return false;
		}
		if (subMenu != null && subMenu.selectAt(x, y)) {
			return true;
		}
		// containsPoint includes the far edges. A press outside this menu and every open child
		// stores -3 for takePendingCommand and is not consumed.
		if (!GraphicsUtil.containsPoint(x, y, originX, originY, menuWidth, menuHeight)) {
			pendingCommand=-3;
			return false;
		}
		pointerDown = true;
		// Pressing the already selected enabled row opens its children; any other press inside
		// first closes open child levels, then the list handles it.
		if (GraphicsUtil.containsPoint(x, y, originX, ((TreeNode)items[selectedIndex]).originY, menuWidth, ((TreeNode)items[selectedIndex]).height) && !((TreeNode)items[selectedIndex]).disabled && canOpenSubMenu()) {
			openSubMenu();
			return true;
		}
		if (GraphicsUtil.containsPoint(x, y, originX, originY, menuWidth, menuHeight) && subMenu != null) {
			dismiss();
		}
		return super.selectAt(x, y);
	}
	public final boolean handlePointerReleased(int x, int y) {
		if (subMenu != null && subMenu.handlePointerReleased(x, y)) {
			return true;
		}
		if (!pointerDown) {
			return false;
		}
		pointerDown = false;
		if (!GraphicsUtil.containsPoint(x, y, originX, originY, menuWidth, menuHeight)) {
			return false;
		}
		// A release on an entry with children is consumed here and never reaches the list.
		if (((TreeNode)items[selectedIndex]).children != null) {
			return true;
		}
		return super.handlePointerReleased(x, y);
	}
	public final boolean handlePointerDragged(int x, int y) {
		if (subMenu != null) {
			return subMenu.handlePointerDragged(x, y);
		}
		if (pointerDown && GraphicsUtil.containsPoint(x, y, originX, originY, menuWidth, menuHeight)) {
			return super.handlePointerDragged(x, y);
		}
		return false;
	}
	private void openSubMenu() {
		// setBounds must precede setWidth, which reads boundsWidth, and measureHeight, capped at
		// 3/4 of boundsHeight, must run before placement reads menuHeight.
		subMenu = new CascadeMenu(font, textColor, selectedTextColor, disabledTextColor, fillColor, borderColor, highlightColor);
		subMenu.setBounds(boundsX, boundsY, boundsWidth, boundsHeight);
		subMenu.setItems(((TreeNode)items[selectedIndex]).children);
		subMenu.setWidth(requestedWidth);
		subMenu.setSelectedState(1);
		boolean parentLeft = openLeft;
		int top = items[selectedIndex].originY - 4;
		boolean childLeft = false;
		// The child starts 4 px above the selected row when it fits below there: bounds 0 to 320,
		// row at 200 and child height 100 give y 196, code 1. Otherwise it uses the row's own top
		// if more than its height lies above, else the bottom of the bounds, code 2.
		int i = (boundsY + boundsHeight) - top;
		subMenu.measureHeight((3 * boundsHeight) / 4);
		int y;
		if (i > subMenu.menuHeight) {
			y = top;
			i = 1;
		} else {
			if (items[selectedIndex].originY - boundsY > subMenu.menuHeight) {
				y = items[selectedIndex].originY;
			} else if (boundsY + boundsHeight - subMenu.menuHeight == originY) {
				y = (boundsY + boundsHeight) - 4;
			} else {
				y = boundsY + boundsHeight;
			}
			i = 2;
		}
		// The child starts 10 px inside this menu's right edge, for example originX 10 and
		// menuWidth 80 gives 80.
		int x = (originX + menuWidth) - 10;
		int spaceRight = (boundsX + boundsWidth) - x;
		// A child that would cross the right edge of the bounds opens leftward, at boundsX +
		// boundsWidth unless this menu already opened leftward. A leftward parent also makes its
		// child open leftward, though the child's own openLeft is cleared when x minus its width
		// falls below 0.
		if (spaceRight < subMenu.menuWidth) {
			if (parentLeft) {
				x = (originX + menuWidth) - 10;
			} else {
				x = boundsX + boundsWidth;
			}
			subMenu.openLeft = true;
			childLeft = true;
		} else if (parentLeft) {
			childLeft = true;
			subMenu.openLeft = true;
			if ((x = (originX + menuWidth) - 10 - subMenu.menuWidth == originX ? (originX + menuWidth) - 10 - 4 : (originX + menuWidth) - 10) - subMenu.menuWidth < 0) {
				subMenu.openLeft = false;
			}
		}
		// Codes 1 and 2 become 3 and 4 when the child opens leftward, and setPosition receives the
		// result.
		if (childLeft) {
			if (i == 2) {
				i = 4;
			} else {
				i = 3;
			}
		}
		subMenu.setPosition(x, y, i);
	}
	public static final CardView createItem(String text, int x, int y) {
		return createItem(text, x, y, false, false);
	}
	public static final CardView createItem(String text, int x, int y, boolean checked, boolean disabled) {
		// Null text gives no item; getCurrentPosX and getCurrentPosY later read the node's x and y
		// fields.
		if(text==null)return null;
		TreeNode item=new TreeNode(x, y, checked, disabled);
		item.addTextItem(text);
	    return item;
	}
	public final void setItems(CardView[] items) {
		// A null array keeps the current items, and every element must be a TreeNode.
		if (items == null) {
			return;
		}
		TreeNode[] menuNodes = new TreeNode[items.length];
		for (int j = 0; j < menuNodes.length; j++) {
			menuNodes[j] = (TreeNode) items[j];
			// Numbers match the digit shortcuts: the third item "Open" becomes "3. Open", while
			// text already starting with its number, such as "3. Open" or "30 days", is left as
			// is, so reopening a child does not number it twice.
			if (!menuNodes[j].items[0].text.startsWith(new StringBuffer().append(j + 1).toString())) {
				menuNodes[j].setItemText((new StringBuffer(String.valueOf(j + 1))).append(". ").append(menuNodes[j].items[0].text).toString());
			}
			// Disabled entries use disabledTextColor for both colors.
			int textColor = menuNodes[j].disabled?disabledTextColor:this.textColor;
			int selectedTextColor = menuNodes[j].disabled?disabledTextColor:this.selectedTextColor;
			menuNodes[j].setColors(textColor, selectedTextColor);
		}
		super.setItems(menuNodes);
	}
	public static final void setSubItems(CardView item, CardView[] subItems) {
		if (item == null) {
			return;
		}
		((TreeNode)item).children = new TreeNode[subItems.length];
		for (int j = 0; j < subItems.length; j++) {
			((TreeNode)item).children[j] = (TreeNode)subItems[j];
		}
	}
	/**
	 * These three queries answer for the selected entry of the deepest open level.
	 */
	public final int getCurrentPosX() {
		if (subMenu != null) {
			return subMenu.getCurrentPosX();
		}
		return ((TreeNode)items[this.selectedIndex]).x;
	}

	public final int getCurrentPosY() {
		if (subMenu != null) {
			return subMenu.getCurrentPosY();
		}
		return ((TreeNode)items[this.selectedIndex]).y;
	}

	public final boolean isCurrentDisabled() {
		if (subMenu != null) {
			return subMenu.isCurrentDisabled();
		}
		return ((TreeNode)items[this.selectedIndex]).disabled;
	}
}
