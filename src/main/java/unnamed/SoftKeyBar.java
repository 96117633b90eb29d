/*
 * Draws a bottom bar with two soft-key labels, a tiled background under each button zone and a
 * one-pixel top line. handleEvent installs the left and right MenuLabel pair, and layoutItems()
 * places them against the bar's origin and width. Keys and pointer hits go through fireItem(),
 * which posts the chosen label's x, y and tag. The static style fields are shared by every
 * instance and are reapplied by reset(). Both button zones are 10 + 2 × charWidth wide, using the
 * width measured in activate() or setWidth().
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 软键栏控件
 * soft-key bar with line background on top and left/right softkey labels
 */
public final class SoftKeyBar extends Control {
	/** 软键标签字体 */
	private static Font font;
	/** 顶部分隔线颜色 */
	public static int lineColor;
	/** 背景样式（软键条背景） */
	public static int lineFrame;
	public static int leftTriangleFrame;
	public static int rightTriangleFrame;

	/**
	 * reset() applies this to both labels as their two colours.
	 */
	public static int textColor;

	private int originX;
	private int originY;
	private int width;
	private int height;
	/**
	 * The width of one sample glyph. Hit zones, tiles and label clips are built from twice this
	 * value; with 12, a zone is 34 pixels wide.
	 */
	private int charWidth;

	private Image separatorImage;

	private boolean visible;
	private MenuLabel leftItem;
	private MenuLabel rightItem;
	private boolean enabled;
	/**
	 * Set by a press inside either zone and cleared by the next release, so a release counts only
	 * after such a press.
	 */
	private boolean pressed;

    static {
        SoftKeyBar.font = GraphicsUtil.hintFont;
        SoftKeyBar.lineColor = 6129078;
        SoftKeyBar.lineFrame = 1;
        SoftKeyBar.leftTriangleFrame = 1;
        SoftKeyBar.rightTriangleFrame = 0;
        SoftKeyBar.textColor = 0;
    }

    /**
     * 加载分隔线背景图并测量标签字体宽度；图片加载失败时高度取 22
     */
    public final void activate() {
        // On failure separatorImage stays null, and paint() then skips the tiles but still draws
        // the line and the labels.
        try {
            this.separatorImage = GraphicsUtil.createBarImage(GraphicsUtil.createFrameImage(
                    Image.createImage("/CommLine.png"), 3,
                    SoftKeyBar.lineFrame, true), 8);
            this.height = this.separatorImage.getHeight();
        }
        catch (Exception ex) {
            this.height = 22;
        }
        this.targetEvent = new Message2();
        this.charWidth = SoftKeyBar.font.charWidth('\u6b63');
    }

	public final void update() {
	}

	public final void stepNetRequest() {
	}

	public final boolean setEnabled(final boolean enabled) {
		this.enabled = enabled;
		return true;
	}

	public final boolean pointerReleased(final int x, final int y) {
		// Acts only after pointerPressed has set pressed, and clears that flag. Only the left
		// zone fires here.
		if (!this.pressed) {
			return false;
		}
		this.pressed = false;
		if (GraphicsUtil.containsPoint(x, y, this.originX,
				this.originY, 10 + (this.charWidth << 1), this.height)) {
			fireItem(true);
			return true;
		}
		return false;
	}

	public final boolean keyPressed(final int keyCode) {
		if (!this.enabled) {
			return false;
		}
		// Key -7 fires the right label on the press; keyReleased fires the left one for -6.
		if (keyCode == -7) {
			fireItem(false);
			return true;
		}
		return false;
	}

	public final boolean keyRepeated(final int keyCode) {
		return false;
	}

	public final boolean keyReleased(final int keyCode) {
		if (!this.enabled) {
			return false;
		}
		if (keyCode == -6) {
			fireItem(true);
			return true;
		}
		return false;
	}

	public final boolean pointerPressed(final int x, final int y) {
		// The left zone starts at originX and the right zone ends at originX + width. With width
		// 240 and charWidth 12, they cover x 0–33 and 206–239. A press outside both, or while
		// disabled or hidden, returns false.
		if (this.enabled && this.visible
				&& (GraphicsUtil.containsPoint(x, y, this.originX,
						 this.originY, 10 + (this.charWidth << 1), this.height)
						|| GraphicsUtil.containsPoint(x, y,
								this.originX + this.width - 10 - (this.charWidth << 1),
								this.originY, 10 + (this.charWidth << 1), this.height))) {
			this.pressed = true;
			// The right zone fires on the press. The left zone waits for the release.
			if (GraphicsUtil.containsPoint(x, y,
					this.originX + this.width - 10 - (this.charWidth << 1),
					this.originY, 10 + (this.charWidth << 1), this.height)) {
				fireItem(false);
				return true;
			}
			return true;
		}
		return false;
	}

	public final boolean pointerDragged(final int x, final int y) {
		return false;
	}

	public final boolean isEnabled() {
		return this.enabled;
	}

	public final void setVisible(final boolean visible) {
		this.visible = visible;
	}

	public final boolean isVisible() {
		return this.visible;
	}

	public final boolean softKeysChanged() {
		return false;
	}

	public final Object getSoftKeys() {
		return null;
	}

	public final int getState() {
		return 0;
	}

	public final void reset() {
		try {
			// Rebuilds the bar for the current lineFrame. The height measured in activate() is
			// kept.
			this.separatorImage = GraphicsUtil.createBarImage(GraphicsUtil.createFrameImage(
					Image.createImage("/CommLine.png"), 3,
					SoftKeyBar.lineFrame, true), 8);
		}
		catch (IOException ex) {}
		// Labels not yet installed are skipped; they keep their own colours until a later reset().
		if (this.leftItem != null) {
			this.leftItem.setColors(SoftKeyBar.textColor, SoftKeyBar.textColor);
		}
		if (this.rightItem != null) {
			this.rightItem.setColors(SoftKeyBar.textColor, SoftKeyBar.textColor);
		}
	}

	public final int getExtent(final boolean orientation) {
		return orientation ? this.width : this.height;
	}

	public final int getPosition(final boolean orientation) {
		return orientation ? this.originX : this.originY;
	}

	/**
	 * The same width that the hit tests and background tiles use.
	 */
	public final int getButtonWidth() {
		return 10 + (this.charWidth << 1);
	}

	public final void setWidth(int width) {
		// It returns early only when both the width and the font are unchanged.
		if (this.width == width && SoftKeyBar.font == GraphicsUtil.hintFont) {
			return;
		}
		// charWidth is measured again only when hintFont has changed. The labels are not laid out
		// here; their positions refresh on the next setPosition() or handleEvent.
		if (SoftKeyBar.font != GraphicsUtil.hintFont) {
			SoftKeyBar.font = GraphicsUtil.hintFont;
			this.charWidth = SoftKeyBar.font.charWidth('\u6b63');
		}
		this.width = width;
	}

	public final void setPosition(final int x, final int y) {
		this.originX = 0;
		this.originY = y;
		this.layoutItems();
	}

	/**
	 * 将两个软键标签绑定到软键栏槽位
	 * 提取label到leftItem/rightItem,调用layoutItems()
	 */
	public final boolean handleEvent(final Message2 event) {
		// Any event with x 5 and ttl 100 is handled and reset. This includes a y other than 1,
		// null data and an array that isn't exactly two labels, none of which changes the labels.
		if (event.x != 5 || event.ttl != 100) {
			return false;
		}
		switch (event.y) {
		case 1:
			if (event.data != null) {
				final MenuLabel[] labels = (MenuLabel[]) event.data;
                if (labels != null && labels.length == 2) {
                    this.leftItem = labels[0];
                    this.rightItem = labels[1];
                    this.layoutItems();
                }
			}
			break;
		}
		event.reset();
		return true;
	}

	/**
	 * 布局左/右软键条目
	 * MenuLabel.layoutContent(-1, -1, SoftKeyBar.font)
	 */
	private void layoutItems() {
		// Each label is measured, then centred vertically: with height 22 and a 14-pixel label,
		// (22 − 14) >> 1 = 4. The left label sits 5 pixels from the left edge, and the right one
		// ends 5 pixels from the right edge.
		if (this.leftItem != null) {
			this.leftItem.layoutContent(-1, -1, SoftKeyBar.font);
			this.leftItem.placeContent(this.originX + 5,
					this.originY + (this.height - this.leftItem.height >> 1));
		}
		if (this.rightItem != null) {
			this.rightItem.layoutContent(-1, -1, SoftKeyBar.font);
			this.rightItem.placeContent(this.originX + this.width - 5
					- this.rightItem.width,
					this.originY + (this.height - this.rightItem.height >> 1));
		}
	}

	/**
	 * 绘制软键栏:已布局的 label 文本 + 顶部分隔线。
	 */
	public final void paint(final Graphics graphics) {
		if (!this.visible) {
			return;
		}
		graphics.setFont(SoftKeyBar.font);
		graphics.setClip(this.originX, this.originY, this.width, this.height);
		if (this.separatorImage != null) {
			GraphicsUtil.drawTiledImage(graphics, this.originX, this.originY, 10 + (this.charWidth << 1),
					this.height, this.separatorImage);
			GraphicsUtil.drawTiledImage(graphics, this.originX + this.width - 10 - (this.charWidth << 1),
					this.originY, 10 + (this.charWidth << 1), this.height, this.separatorImage);
		}
		// The line is drawn after the tiles, so it always lies on top of them.
		graphics.setColor(SoftKeyBar.lineColor);
		graphics.fillRect(this.originX, this.originY, this.width, 1);
		if (this.leftItem != null) {
			// Each label is clipped to 2 × charWidth, so longer text is cut at the zone edge.
			graphics.setClip(this.originX + 5, this.originY, this.charWidth << 1, this.height);
			this.leftItem.paintItem(graphics);
		}
		if (this.rightItem != null) {
			graphics.setClip(this.originX + this.width - 5 - (this.charWidth << 1), this.originY, this.charWidth << 1,
					this.height);
			this.rightItem.paintItem(graphics);
		}
	}

	public final void fireItem(final boolean left) {
		final MenuLabel menuLabel = left ? this.leftItem : this.rightItem;
		// A label with y 0 is inert, as with the empty placeholder buttons.
		if (menuLabel == null || menuLabel.y == 0) {
			return;
		}
		// The confirm dialog's (1, 3) label therefore posts x 1, y 3, which matches case 3 of
		// OtherLoginScreen.handleEvent, resetToStart().
		this.postEvent(menuLabel.x, menuLabel.y, menuLabel.tag);
	}
}
