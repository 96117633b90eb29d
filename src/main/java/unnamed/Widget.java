/*
 * Models one element of a laid-out page. An init method sets a numeric kind, a shared or
 * caller-supplied ItemStyle, padding and an array of DisplayItem parts. The ones digit of kind
 * picks the layout path: 1 for flowing text that wraps across lines, 2 for a single box, 3 for a
 * row of parts side by side. The code needs measure, then positionItems with the pen position,
 * then paint with the visible area, because positionItems and paint read the sizes and parts that
 * measure leaves behind. The static styles are built on first use and shared by every widget of a
 * family, and refreshStyle copies them into widgets that hold their own style object.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Widget {
    /**
     * Three-digit code set by the init methods. kind % 10 picks the branch in measure, getEdgeSize
     * and getItemSize, while the whole value picks the drawing branch in paint and the default
     * style in refreshStyle.
     */
    public int kind;
    /**
     * Read digit by digit. paint treats a ones digit of 1 as selected, flags / 10 == 1 picks
     * visitedColor for kinds 111 and 272, and flags / 100 == 1 is what isActive reports. Several
     * init methods set -1, which passes none of these tests.
     */
    int flags;
    /**
     * Padding on each side, padX left and right and padY top and bottom, so a box is contentWidth
     * + 2 * padX wide and contentHeight + 2 * padY high.
     */
    int padX;
    int padY;
    /**
     * Outer box used by paint for backgrounds, borders and the visibility test. positionItems sets
     * the corner, and measure or setSize sets the size.
     */
    int boxX;
    int boxY;
    int boxWidth;
    int boxHeight;
    /**
     * Horizontal space placed between neighbouring parts of a row kind when positionItems lines
     * them up.
     */
    private int gap;
    /**
     * Top-left of the content area, boxX + padX and boxY + padY. Several paint branches clip text
     * to this corner and contentWidth by contentHeight.
     */
    private int clipX;
    private int clipY;
    /**
     * Size inside the padding. Once a flowing text widget wraps to more than one line,
     * contentWidth becomes the full line width less padding.
     */
    private int contentWidth;
    private int contentHeight;
    boolean painted;
    /**
     * Parts drawn by this widget in array order. A type 6000 part at index 0 marks that the widget
     * starts on a new line. measure removes it at the start of each run and adds it again only
     * when it is still needed, so it does not build up over repeated runs.
     */
    DisplayItem[] items;
    ScrollPanel nestedPanel;
    /**
     * 0 when closed and 1 when open, as set by setSectionClosed. It also picks the frame of the
     * first type 4000 part.
     */
    int sectionState;
    /**
     * Colours read by paint. It is either the family's shared static style or the ItemStyle passed
     * to init, with its negative colours filled in from the shared one.
     */
    private ItemStyle style;
    /**
     * Default styles, one per family. Each is built by the matching init or apply method the first
     * time it runs and is then shared by every widget of that family that was given no style, so
     * changing one of its fields changes all of them.
     */
    public static ItemStyle plainStyle;
    public static ItemStyle linkStyle;
    public static ItemStyle inputStyle;
    public static ItemStyle buttonStyle;
    public static ItemStyle imageLinkStyle;
    public static ItemStyle selectStyle;
    public static ItemStyle titleStyle;
    public static ItemStyle sectionStyle;
    /**
     * Loaded from the /div.png resource by initSectionTitle and then shared. It stays null when
     * loading fails, and the next initSectionTitle call tries again.
     */
    private static Image dividerImage;
    public String name;
    public String text;
    public String tag;
    public String hint;
    /**
     * Returned by getHint until setLayout replaces the parts with an image.
     */
    private String fallbackText;
    /**
     * When null, paint skips every background, border and gradient and draws only the text. Kind
     * 242 also caches its gradient image here.
     */
    private ImageHolder imageHolder;
    /**
     * Set by setLayout. Once it is true, getHint returns null.
     */
    private boolean usingFallback;
    protected int extent;

    /**
     * Sets the ones digit of flags to sub % 10. Kinds 111 and 272 read their tens and hundreds
     * digits for the text colour, so those digits are kept: flags 110 with sub 1 becomes 111.
     * Every other kind drops them, so the same call leaves 1. A flags value of -1 first becomes 0,
     * because -1 % 10 is -1.
     */
    final void setSubState(int sub) {
        if(this.flags % 10 != 0) {
            this.flags -= this.flags % 10;
        }

        if(this.kind != 111 && this.kind != 272) {
            this.flags = sub % 10;
        } else {
            this.flags += sub % 10;
        }

    }

    /**
     * Clears the tens digit and then adds 10, so the tens digit ends at 1 whatever it was: 121 and
     * 101 both become 111. paint's visited test, flags / 10 == 1, holds only when the hundreds
     * digit is also 0.
     */
    final void incrementTens(int n) {
        if(this.flags / 10 % 10 != 0) {
            this.flags -= this.flags / 10 % 10 * 10;
        }

        this.flags += 10;
    }

    /**
     * True only for flags 100 through 199, that is a hundreds digit of 1 with any lower digits.
     * Values such as 201 or -1 give false.
     */
    public final boolean isActive() {
        return this.flags / 100 == 1;
    }

    /**
     * Only stores its arguments. The widget has no kind, parts or style until an init method runs.
     * The imageHolder field is still null here, so the argument is always taken.
     */
    public Widget(String text, String hint, String fallback, ImageHolder imageHolder) {
        this.text = text;
        this.hint = hint;
        this.fallbackText = fallback;
        if(this.imageHolder == null) {
            this.imageHolder = imageHolder;
        }

    }

    /**
     * Kind 101 is flowing text with one plain text part, which measure may later split into
     * wrapped lines. flags -1 leaves it unselected.
     */
    public final void initPlain(String text, ItemStyle style) {
        this.applyPlainStyle(style);
        this.flags = -1;
        this.kind = 101;
        this.items = new DisplayItem[1];
        this.addTextItem(text);
    }

    /**
     * Kind 262 holds one wrapped-text part and is measured as a single box, yet paint draws it
     * exactly like kind 101.
     */
    public final void initPlainItem(String text, ItemStyle style) {
        this.applyPlainStyle(style);
        this.flags = -1;
        this.kind = 262;
        this.items = new DisplayItem[1];
        DisplayItem item = new DisplayItem();
        item.setWrappedText(text);
        this.addItem(item);
    }

    /**
     * Creates the shared plainStyle on first use. A given style is changed in place, with negative
     * color and backColor replaced from plainStyle before it is kept, so anyone else holding that
     * object sees the filled-in values.
     */
    private void applyPlainStyle(ItemStyle style) {
        if(plainStyle == null) {
            plainStyle = new ItemStyle();
            plainStyle.color = 0;
        }

        if(style == null) {
            this.style = plainStyle;
        } else {
            style.color = style.color < 0?plainStyle.color:style.color;
            style.backColor = style.backColor < 0?plainStyle.backColor:style.backColor;
            this.style = style;
        }
    }

    /**
     * Kind 131 gets one empty text part and no style. measure gives it a zero-size box, and paint
     * takes its default branch, so nothing is drawn.
     */
    public final void initEmpty() {
        this.flags = -1;
        this.kind = 131;
        this.items = new DisplayItem[1];
        this.addTextItem("");
    }

    /**
     * Kind 111 flows like kind 101 but draws a border around each line and picks its text colour
     * from the flags digits. Only a bold style, fontWeight 1, sets padX 2; otherwise the padding
     * stays as it was, and flags is not touched.
     */
    public final void initLink(String text, ItemStyle style) {
        this.applyLinkStyle(style);
        this.kind = 111;
        if(this.style.fontWeight == 1) {
            this.setPadding(2, 0, 0);
        }

        this.items = new DisplayItem[1];
        this.addTextItem(text);
    }

    /**
     * Follows the same style and padding rules as initLink. Kind 272, however, is measured as a
     * single box around one wrapped-text part, and flags starts at 0.
     */
    public final void initLinkItem(String text, ItemStyle style) {
        this.flags = 0;
        this.applyLinkStyle(style);
        this.kind = 272;
        if(this.style.fontWeight == 1) {
            this.setPadding(2, 0, 0);
        }

        this.items = new DisplayItem[1];
        DisplayItem item = new DisplayItem();
        item.setWrappedText(text);
        this.addItem(item);
    }

    /**
     * Fills the negative colours of a given style from the shared linkStyle and turns any
     * fontWeight other than 0 or 1 into 0, changing the caller's object. The shared default's
     * backColor is -1, which paint reads as no border.
     */
    private void applyLinkStyle(ItemStyle style) {
        if(linkStyle == null) {
            linkStyle = new ItemStyle();
            linkStyle.color = 65790;
            linkStyle.selectedColor = 16777215;
            linkStyle.visitedColor = 8519809;
            linkStyle.selectedBackColor = 65790;
            linkStyle.backColor = -1;
            linkStyle.image = null;
        }

        if(style == null) {
            this.style = linkStyle;
        } else {
            style.color = style.color < 0?linkStyle.color:style.color;
            style.selectedColor = style.selectedColor < 0?linkStyle.selectedColor:style.selectedColor;
            style.visitedColor = style.visitedColor < 0?linkStyle.visitedColor:style.visitedColor;
            style.selectedBackColor = style.selectedBackColor < 0?linkStyle.selectedBackColor:style.selectedBackColor;
            style.fontWeight = style.fontWeight == 0 || style.fontWeight == 1?style.fontWeight:0;
            style.backColor = style.backColor < 0?linkStyle.backColor:style.backColor;
            this.style = style;
        }
    }

    /**
     * Kind 121 holds only a type 6000 part. measure gives it no width and that part's height, and
     * returns 1.
     */
    public final void initSpacer() {
        this.kind = 121;
        this.items = new DisplayItem[1];
        DisplayItem spacer = new DisplayItem();
        spacer.type = 6000;
        this.addItem(spacer);
    }

    /**
     * Kind 323 is a row made of an optional image label part followed by the text part. The array
     * is sized to the number of parts, so addItem fills the slots in order. It always takes the
     * shared inputStyle.
     */
    public final void initInput(AnimatedImage image, byte[] data, String text, ItemStyle style) {
        this.applyInputStyle((ItemStyle)null);
        this.kind = 323;
        this.setPadding(3, 2, 0);
        if(image != null) {
            this.items = new DisplayItem[2];
            this.addLabelItem(image, (String)null);
        } else {
            this.items = new DisplayItem[1];
        }

        this.addTextItem(text);
    }

    /**
     * Kind 232 is a single box with one wrapped-text part. When no size was set, measure widens it
     * to the full line and gives it at least one font height.
     */
    public final void initTextArea(String text, ItemStyle style) {
        this.applyInputStyle((ItemStyle)null);
        this.kind = 232;
        this.setPadding(3, 2, 0);
        this.items = new DisplayItem[1];
        DisplayItem item = new DisplayItem();
        item.setWrappedText(text);
        this.addItem(item);
    }

    /**
     * Applies the same lazy default and in-place filling as the other apply methods, for color,
     * selectedColor and both background colours.
     */
    private void applyInputStyle(ItemStyle style) {
        if(inputStyle == null) {
            inputStyle = new ItemStyle();
            inputStyle.color = 0;
            inputStyle.selectedColor = 16777215;
            inputStyle.backColor = 16777215;
            inputStyle.selectedBackColor = 5812467;
        }

        if(style == null) {
            this.style = inputStyle;
        } else {
            style.color = style.color < 0?inputStyle.color:style.color;
            style.selectedColor = style.selectedColor < 0?inputStyle.selectedColor:style.selectedColor;
            style.backColor = style.backColor < 0?inputStyle.backColor:style.backColor;
            style.selectedBackColor = style.selectedBackColor < 0?inputStyle.selectedBackColor:style.selectedBackColor;
            this.style = style;
        }
    }

    /**
     * Kind 202 holds one label part, built with no image and the given text. paint draws only the
     * parts, in style.color and not bold.
     */
    public final void initImage(AnimatedImage image, String text, ItemStyle style) {
        this.applyImageLinkStyle((ItemStyle)null);
        this.kind = 202;
        this.flags = -1;
        this.items = new DisplayItem[1];
        this.addLabelItem((AnimatedImage)null, text);
    }

    /**
     * Kind 212 stores the text in the text field and creates no parts. Until items is filled,
     * measure returns -1 and paint draws nothing.
     */
    public final void initImageLink(String text, ItemStyle style) {
        this.applyImageLinkStyle(style);
        this.setPadding(2, 2, 0);
        this.text = text;
        this.flags = 0;
        this.kind = 212;
    }

    /**
     * Only color, selectedColor and selectedBackColor are filled from the shared default.
     * backColor stays as given, and paint draws no border for an unselected kind 212 when it is
     * negative.
     */
    private void applyImageLinkStyle(ItemStyle style) {
        if(imageLinkStyle == null) {
            imageLinkStyle = new ItemStyle();
            imageLinkStyle.color = 0;
            imageLinkStyle.selectedColor = 0;
            imageLinkStyle.selectedBackColor = 65790;
        }

        if(style == null) {
            this.style = imageLinkStyle;
        } else {
            style.color = style.color < 0?imageLinkStyle.color:style.color;
            style.selectedColor = style.selectedColor < 0?imageLinkStyle.selectedColor:style.selectedColor;
            style.selectedBackColor = style.selectedBackColor < 0?imageLinkStyle.selectedBackColor:style.selectedBackColor;
            this.style = style;
        }
    }

    /**
     * Kind 252 is a single box that always uses the shared selectStyle. setSize adds 30 pixels to
     * its width, and paint keeps the text 12 pixels short of the content width, where the arrow
     * strip is drawn.
     */
    public final void initSelect(String text, ItemStyle style) {
        if(selectStyle == null) {
            selectStyle = new ItemStyle();
            selectStyle.color = 11974583;
            selectStyle.selectedColor = 16777215;
            selectStyle.backColor = 14675710;
            selectStyle.selectedBackColor = 5737696;
        }

        this.style = selectStyle;
        this.kind = 252;
        this.setPadding(3, 1, 0);
        this.items = new DisplayItem[1];
        this.addTextItem(text);
    }

    /**
     * Kind 242 always uses the shared buttonStyle. paint draws it with a cached gradient, centres
     * text narrower than the content, and shifts the text by one pixel when selected.
     */
    public final void initButton(String text, ItemStyle style) {
        if(buttonStyle == null) {
            buttonStyle = new ItemStyle();
            buttonStyle.color = 20357;
            buttonStyle.selectedColor = 16777215;
            buttonStyle.backColor = 12965860;
            buttonStyle.selectedBackColor = 354217;
            buttonStyle.visitedColor = 13097972;
        }

        this.style = buttonStyle;
        this.kind = 242;
        this.setPadding(3, 2, 0);
        this.items = new DisplayItem[1];
        this.addTextItem(text);
    }

    /**
     * Kind 303 is a row kind with one wrapped-text part, placed directly in slot 0. A bold style
     * gets padX 2 and a normal one padX 1, and both get padY 1.
     */
    public final void initTitle(String text, ItemStyle style) {
        if(titleStyle == null) {
            titleStyle = new ItemStyle();
            titleStyle.color = 138832;
            titleStyle.backColor = 13098482;
            titleStyle.fontWeight = 0;
        }

        if(style == null) {
            this.style = titleStyle;
        } else {
            style.color = style.color < 0?titleStyle.color:style.color;
            style.selectedColor = style.selectedColor < 0?titleStyle.selectedColor:style.selectedColor;
            style.backColor = style.backColor < 0?titleStyle.backColor:style.backColor;
            style.fontWeight = style.fontWeight == 0 || style.fontWeight == 1?style.fontWeight:0;
            this.style = style;
        }

        this.kind = 303;
        this.flags = -1;
        if(this.style.fontWeight == 1) {
            this.setPadding(2, 1, 0);
        } else {
            this.setPadding(1, 1, 0);
        }

        this.items = new DisplayItem[1];
        this.items[0] = new DisplayItem();
        this.items[0].setWrappedText(text);
    }

    /**
     * Kind 333 starts open, with sectionState 1, and holds one part that is given no text here.
     * While that part's text is null, layoutRow and positionItems treat the widget as having no
     * height.
     */
    public final void initSection(AnimatedImage image, String text, ItemStyle style) {
        this.applySectionStyle((ItemStyle)null);
        this.kind = 333;
        this.sectionState = 1;
        this.items = new DisplayItem[1];
        this.items[0] = new DisplayItem();
    }

    /**
     * Kind 313 is a row holding the divider image part, when the resource loads, and then the text
     * part. The style's visitedColor, limited to 0 or 1, becomes the starting sectionState, so
     * visitedColor 1 starts the section open with the image part on frame 1.
     */
    public final void initSectionTitle(Image image, String text, ItemStyle style) {
        this.applySectionStyle(style);
        this.kind = 313;
        this.sectionState = this.style.visitedColor == 0 || this.style.visitedColor == 1?this.style.visitedColor:0;
        this.setPadding(1, 2, 4);
        if(dividerImage == null) {
            // A failed load is caught and leaves the image null, so the widget gets only a text
            // part.
            try {
                dividerImage = Image.createImage("/div.png");
            } catch (Exception e) {
                dividerImage = null;
            }
        }

        if(dividerImage != null) {
            this.items = new DisplayItem[2];
            DisplayItem item = new DisplayItem();
            item.setImage(this.sectionState == 0?0:1, dividerImage, 2);
            this.items[0] = item;
        } else {
            this.items = new DisplayItem[1];
        }

        this.addTextItem(text);
        // This applies the section state again so that the frame of the first type 4000 item
        // matches it.
        this.setSectionClosed(this.sectionState == 0);
    }

    /**
     * Only the first type 4000 part gets the new frame index: 0 when closed and 1 when open. When
     * there is no such part, only sectionState changes.
     */
    final void setSectionClosed(boolean closed) {
        if(closed) {
            this.sectionState = 0;
        } else {
            this.sectionState = 1;
        }

        for(int i = 0; i < this.items.length; ++i) {
            if(this.items[i].type == 4000) {
                this.items[i].frameIndex = this.sectionState == 0?0:1;
                return;
            }
        }

    }

    /**
     * Besides the colours, visitedColor is limited to 0 or 1 here, because initSectionTitle reads
     * it as the section state and the section branch of paint does not use it as a colour.
     */
    private void applySectionStyle(ItemStyle style) {
        if(sectionStyle == null) {
            sectionStyle = new ItemStyle();
            sectionStyle.color = 8270;
            sectionStyle.selectedColor = 16777215;
            sectionStyle.backColor = 15197159;
            sectionStyle.selectedBackColor = 3355443;
            sectionStyle.visitedColor = 0;
        }

        if(style == null) {
            this.style = sectionStyle;
        } else {
            style.color = style.color < 0?sectionStyle.color:style.color;
            style.selectedColor = style.selectedColor < 0?sectionStyle.selectedColor:style.selectedColor;
            style.backColor = style.backColor < 0?sectionStyle.backColor:style.backColor;
            style.selectedBackColor = style.selectedBackColor < 0?sectionStyle.selectedBackColor:style.selectedBackColor;
            style.visitedColor = style.visitedColor == 0 || style.visitedColor == 1?style.visitedColor:0;
            this.style = style;
        }
    }

    /**
     * Replaces the parts with one image part. When a type 1000 part exists, a text part carrying
     * its text follows the image. The box, content and clip fields are zeroed, so sizes come only
     * from the next measure. A null image changes nothing, and afterwards getHint returns null.
     */
    public final void setLayout(AnimatedImage image) {
        if(image==null) return;


        this.boxX = this.boxY = this.boxWidth = this.boxHeight = this.contentWidth = this.contentHeight = this.clipX = this.clipY = 0;
        String title = null;
        for (int q = 0; q < items.length; q++)
        {
            // Only the first type 1000 part's text is carried over. A widget without one ends up
            // with the image part alone.
            if (items[q].type != 1000) continue;
            title = items[q].text;
            break;
        }

        DisplayItem[] list = title == null ? new DisplayItem[1] : new DisplayItem[2];
        DisplayItem item = new DisplayItem();
        item.setCustomContent(image, "");
        list[0] = item;
        if (title != null) {
            list[1] = new DisplayItem();
            list[1].setText(title);
        }
        // The load thread calls this while the game loop may lay out or draw the page, so the
        // items are replaced whole and never show an empty slot.
        items = list;
        usingFallback = true;

    }

    /**
     * Writes to the first part of type 1000 or 2000 and stops there. A null text, null items or no
     * matching part changes nothing. Sizes stay as they were until the next measure.
     */
    public final void setText(String text) {
        if(text != null && items != null) {
            for(int i = 0; i < items.length; ++i) {
                if(items[i].type == 1000 || items[i].type == 2000) {
                    items[i].text = text;
                    return;
                }
            }

        }
    }

    private void addTextItem(String text) {
        DisplayItem item = new DisplayItem();
        item.setText(text);
        this.addItem(item);
    }

    private void addLabelItem(AnimatedImage image, String text) {
        DisplayItem item = new DisplayItem();
        item.setCustomContent(image, text);
        this.addItem(item);
    }

    /**
     * For a widget holding its own style object, copies the five colours of its family's shared
     * style into it, which replaces any colours given at init. Kinds 313 and 333 fall through to
     * default after copying, and kinds 121, 131, 202, 262 and 272 are left alone.
     */
    public final void refreshStyle() {
        switch(this.kind) {
            case 101:
                this.applyStyleValues(plainStyle);
                return;
            case 111:
                this.applyStyleValues(linkStyle);
                return;
            case 212:
                this.applyStyleValues(imageLinkStyle);
                return;
            case 232:
            case 323:
                this.applyStyleValues(inputStyle);
                return;
            case 242:
                this.applyStyleValues(buttonStyle);
                return;
            case 252:
                this.applyStyleValues(selectStyle);
                return;
            case 303:
                this.applyStyleValues(titleStyle);
                return;
            case 313:
            case 333:
                this.applyStyleValues(sectionStyle);
            default:
        }
    }

    /**
     * When the widget already holds the shared style there is nothing to copy. fontWeight and
     * image are not copied, so a bold link with its own style stays bold.
     */
    private void applyStyleValues(ItemStyle style) {
        if(this.style != style) {
            this.style.color = style.color;
            this.style.selectedColor = style.selectedColor;
            this.style.visitedColor = style.visitedColor;
            this.style.backColor = style.backColor;
            this.style.selectedBackColor = style.selectedBackColor;
            // Clearing imageHolder.image forces kind 242 to build its gradient again with the new
            // colours on its next paint.
            if(this.imageHolder != null) {
                this.imageHolder.image = null;
            }

        }
    }

    /**
     * Returns fallbackText, not hint. The result is null when fallbackText is null or once
     * setLayout has run.
     */
    public final String getHint() {
        return this.fallbackText == null || this.usingFallback?null:this.fallbackText;
    }

    /**
     * Puts the part in the first empty slot. addItem fills slots from the front, so an empty last
     * slot means there is room; when the last slot is already taken, the part is not stored.
     */
    private void addItem(DisplayItem item) {
        if(this.items != null && this.items[this.items.length - 1] == null) {
            for(int i = 0; i < this.items.length; ++i) {
                if(this.items[i] == null) {
                    this.items[i] = item;
                    return;
                }
            }

        }
    }

    private void setPadding(int padX, int padY, int innerGap) {
        this.padX = padX;
        this.padY = padY;
        this.gap = innerGap;
    }

    /**
     * A value of 0 or less leaves that dimension unchanged, which lets measure set only the width
     * by passing -1. Kind 252 gets 30 extra pixels: width 100 with padX 3 gives contentWidth 130
     * and boxWidth 136.
     */
    public final void setSize(int width, int height) {
        if(width > 0) {
            this.contentWidth = this.kind == 252?width + 30:width;
            this.boxWidth = this.contentWidth + 2 * this.padX;
        }

        if(height > 0) {
            this.contentHeight = height;
            this.boxHeight = this.contentHeight + 2 * this.padY;
        }

    }

    /**
     * Lays out every part with boxWidth as both width limits, so it uses whatever width the last
     * measure, setSize or setLayout left.
     */
    public final void setFont(Font font) {
        if(this.items != null) {
            for(int i = 0; i < this.items.length; ++i) {
                this.items[i].layout(this.boxWidth, this.boxWidth, font);
            }

        }
    }

    /**
     * For a flowing text widget, gives the height of the first line (-1), of the block between the
     * first and last lines (0) and of the last line (1), each line counted with padY above and
     * below. Box and row kinds report boxHeight for -1 and 1, and the negated first-line height
     * for 0. Example: three 12 pixel lines with padY 1 give boxHeight 46; -1 and 1 give 14, and 0
     * gives 46 - 14 - 12 - 2 = 18.
     */
    final int getEdgeSize(int i) {
        if(this.items == null) {
            return 0;
        } else {
            switch(i) {
                case -1:
                    if(this.items[0].type == 6000) {
                        return this.items[0].height + 2 * this.padY;
                    } else {
                        return this.kind % 10 != 3 && this.kind % 10 != 2?this.items[0].height + 2 * this.padY:this.boxHeight;
                    }
                case 0:
                    int top = this.items[0].type == 6000?-2:this.items[0].height + (this.padY << 1);
                    return this.kind % 10 != 2 && this.kind % 10 != 3?this.boxHeight - top - this.items[this.items.length - 1].height - 2 * this.padY:-top;
                case 1:
                    return this.kind % 10 != 2 && this.kind % 10 != 3?this.items[this.items.length - 1].height + 2 * this.padY:this.boxHeight;
                default:
                    return 0;
            }
        }
    }

    /**
     * fullWidth is the full line width and freeWidth is the width still free on the current line.
     * The result is -1 when the widget cannot be measured, 0 when it fits on the current line, 1
     * for the spacer kind, 2 when it starts a new line, and 3 when text wraps over several lines.
     */
    protected final int measure(int fullWidth, int freeWidth, Font font) {
        // A widget with no parts cannot be measured.
        if(this.items == null) {
            return -1;
        } else {
            // A type 6000 part left at the front by the previous run is removed first. Every run
            // then starts from the content parts alone and adds a fresh type 6000 part only if the
            // widget still has to start a new line.
            if(this.items.length > 1 && this.items[0].type == 6000) {
                DisplayItem[] trimmed = new DisplayItem[this.items.length - 1];
                System.arraycopy(this.items, 1, trimmed, 0, trimmed.length);
                this.items = null;
                this.items = trimmed;
            }

            switch(this.kind % 10) {
                case 1: {
                    // Kind 131 takes no space and always fits.
                    if(this.kind == 131) {
                        this.boxWidth = 0;
                        this.boxHeight = 0;
                        return 0;
                    }

                    // Kind 121 takes no width, only the height of its single part plus vertical
                    // padding.
                    if(this.kind == 121) {
                        this.items[0].layout(-1, -1, font);
                        this.boxWidth = 0;
                        this.contentHeight = this.items[0].height;
                        this.boxHeight = this.contentHeight + 2 * this.padY;
                        return 1;
                    }

                    // Without a positive full width, or with more free width than a whole line,
                    // the result is -1.
                    if(fullWidth > 0 && freeWidth <= fullWidth) {
                        int result = 0;
                        DisplayItem spacer = null;
                        // When less than one wide character fits after both paddings, the text
                        // starts on a new line: a type 6000 part is prepared and the whole line
                        // becomes free. With freeWidth 14, padX 2 and a 12 pixel character, 10 <
                        // 12, so the result is 2.
                        if(freeWidth - (this.padX << 1) < font.charWidth('正')) {
                            spacer = new DisplayItem();
                            spacer.type = 6000;
                            spacer.layout(-1, -1, font);
                            freeWidth = fullWidth;
                            result = 2;
                        }

                        // the wrap limit uses the full width, the first line only the remaining one
                        int wrapLimit = fullWidth - 2 * this.padX;
                        // With fullWidth 240, 100 free and padX 2, wrapLimit is 236 and lineWidth
                        // is 96, as both sides' padding goes on every line's box.
                        int lineWidth = freeWidth - 2 * this.padX;
                        // Lines wrapped by an earlier run are joined back into one text, skipping
                        // type 6000 parts, so the wrap is redone for the current widths.
                        DisplayItem[] lines = this.items;
                        if(lines.length > 1) {
                            StringBuffer sBuffer = new StringBuffer();

                            for(int i = 0; i < lines.length; ++i) {
                                if(lines[i].type != 6000) {
                                    sBuffer.append(lines[i].text);
                                }
                            }

                            DisplayItem[] joined = new DisplayItem[1];
                            joined[0] = new DisplayItem();
                            joined[0].setText(sBuffer.toString());
                            lines = joined;
                        }

                        // Only text wider than the first line's room is split; otherwise the
                        // single part is kept as it is.
                        int textWidth = font.stringWidth(lines[0].text);
                        if(textWidth > lineWidth) {
                            String[] parts = GraphicsUtil.wrapText(lines[0].text, font, lineWidth, wrapLimit);
                            DisplayItem[] wrapped = new DisplayItem[parts.length];

                            for(int i = 0; i < wrapped.length; ++i) {
                                wrapped[i] = new DisplayItem();
                                wrapped[i].setText(parts[i]);
                            }

                            lines = wrapped;
                        }

                        // Each line is laid out without limits (-1) so that it reports its own
                        // width and height.
                        for(int i = 0; i < lines.length; ++i) {
                            lines[i].layout(-1, -1, font);
                        }

                        this.items = lines;
                        // Several lines that begin on the current line give 3. When the widget
                        // moved to a new line, the result stays 2 and the type 6000 part goes in
                        // front; that part exists only in the result-2 case.
                        if(this.items.length > 1 && result != 2) {
                            result = 3;
                        } else if(spacer != null) {
                            DisplayItem[] withSpacer = new DisplayItem[this.items.length + 1];
                            withSpacer[0] = spacer;
                            System.arraycopy(this.items, 0, withSpacer, 1, this.items.length);
                            this.items = withSpacer;
                        }

                        // Lines are separated by 2 pixels plus both vertical paddings, the same
                        // step positionItems uses between lines. Two 12 pixel lines with padY 1
                        // give lineGap 4, contentHeight 12 + 4 + 12 = 28 and boxHeight 30.
                        int lineGap = 2 + 2 * this.padY;
                        byte startIndex = 0;
                        // The leading type 6000 part is left out of the size.
                        if(result == 2) {
                            startIndex = 1;
                        }

                        this.contentWidth = 0;
                        this.contentHeight = 0;

                        for(int q = startIndex; q < this.items.length; ++q) {
                            // The first line sets the width to its own width. Once a width is set,
                            // every further line sets it to the full line less padding, so a
                            // wrapped widget spans the whole line.
                            this.contentWidth = this.contentWidth == 0?this.items[q].width:fullWidth - 2 * this.padX;
                            this.contentHeight += this.items[q].height + lineGap;
                        }

                        this.contentHeight -= lineGap;
                        this.boxWidth = this.contentWidth + 2 * this.padX;
                        this.boxHeight = this.contentHeight + 2 * this.padY;
                        return result;
                    } else {
                        return -1;
                    }
                }
                case 2: {
                    if(fullWidth > 0 && freeWidth <= fullWidth) {
                        int charWidth = font.charWidth('正');
                        // Kinds 262 and 272 take the free width of the current line, or the full
                        // line when less than two wide characters are free.
                        if(this.kind == 262 || this.kind == 272) {
                            this.setSize(freeWidth < charWidth << 1?fullWidth:freeWidth, -1);
                        }

                        // Only the last part is laid out. It gets contentWidth when one is set and
                        // the part is not type 5000, and otherwise the full line less padding.
                        this.items[this.items.length - 1].layout(this.contentWidth != 0 && this.items[this.items.length - 1].type != 5000?this.contentWidth:fullWidth - 2 * this.padX, -1, font);
                        if(this.kind == 232 && this.contentWidth <= 0) {
                            this.setSize(fullWidth - 2 * this.padX, this.contentHeight > 0?this.contentHeight:font.getHeight());
                        }

                        // Parts other than type 5000 and 2000 are made at least two wide
                        // characters wide.
                        if(this.items[this.items.length - 1].type != 5000 && this.items[this.items.length - 1].type != 2000) {
                            this.contentWidth = this.contentWidth < charWidth * 2?charWidth * 2:this.contentWidth;
                        }

                        // Kinds 262 and 272, and a last part of type 5000, take exactly the part's
                        // height and width. Other kinds grow to fit the part but keep a larger
                        // preset size, and kind 232 keeps its preset height.
                        if(this.items[this.items.length - 1].type != 5000 && this.kind != 262 && this.kind != 272) {
                            if(this.kind != 232) {
                                this.contentHeight = this.contentHeight < this.items[this.items.length - 1].height?this.items[this.items.length - 1].height:this.contentHeight;
                            }
                        } else {
                            this.contentHeight = this.items[this.items.length - 1].height;
                        }

                        this.boxHeight = this.contentHeight + 2 * this.padY;
                        if(this.items[this.items.length - 1].type != 5000 && this.kind != 262 && this.kind != 272) {
                            this.contentWidth = this.contentWidth < this.items[this.items.length - 1].width?this.items[this.items.length - 1].width:this.contentWidth;
                        } else {
                            this.contentWidth = this.items[this.items.length - 1].width;
                        }

                        // The width is capped at the full line less padding.
                        this.contentWidth = this.contentWidth > fullWidth - 2 * this.padX?fullWidth - 2 * this.padX:this.contentWidth;
                        this.boxWidth = this.contentWidth + 2 * this.padX;
                        // When the box does not fit in the space left, only the last part is kept,
                        // behind a new type 6000 part, and the result is 2. With freeWidth 50,
                        // padX 3 and contentWidth 60, only 44 is free, so the widget moves down.
                        int available = freeWidth - 2 * this.padX;
                        if(available < this.contentWidth) {
                            DisplayItem[] space = new DisplayItem[2];
                            space[0] = new DisplayItem();
                            space[0].type = 6000;
                            space[0].layout(-1, -1, font);
                            space[1] = this.items[this.items.length - 1];
                            this.items = null;
                            this.items = space;
                            return 2;
                        }

                        return 0;
                    } else {
                        return -1;
                    }
                }
                // Row kinds are measured by layoutRow.
                case 3:
                    return this.layoutRow(fullWidth, freeWidth, font);
                default:
                    return -1;
            }
        }
    }

    /**
     * Measures a row kind: every part is laid out to the same width, and the row takes the tallest
     * part's height. A kind 323 widget whose contentWidth is already set keeps that width; every
     * other case starts from the full line less padding.
     */
    private int layoutRow(int fullWidth, int freeWidth, Font font) {
        if(fullWidth > 0 && this.items != null) {
            this.contentHeight = 0;
            boolean isEditable = this.kind == 323 && this.contentWidth != 0;
            this.contentWidth = isEditable?this.contentWidth:fullWidth - (this.padX << 1);

            for(int i = 0; i < this.items.length; ++i) {
                this.items[i].layout(this.contentWidth, -1, font);
                this.contentHeight = this.contentHeight < this.items[i].height?this.items[i].height:this.contentHeight;
            }

            // An input row without a preset width becomes as wide as its parts placed side by
            // side, and a type 1000 part narrower than two wide characters counts as two. With gap
            // 0, a 16 pixel image and a 10 pixel text with 12 pixel characters, the width is 16 +
            // 24 = 40.
            if(this.kind == 323 && !isEditable) {
                this.contentWidth = 0;
                int charWidth = font.charWidth('正');

                for(int i = 0; i < this.items.length; ++i) {
                    this.contentWidth += this.items[i].type == 1000 && this.items[i].width < charWidth * 2?charWidth * 2:this.items[i].width + this.gap;
                }

                this.contentWidth -= this.gap;
            }

            this.contentWidth = this.contentWidth >= fullWidth - 2 * this.padX?fullWidth - 2 * this.padX:this.contentWidth;
            this.boxWidth = this.contentWidth + (this.padX << 1);
            this.boxHeight = this.contentHeight + (this.padY << 1);
            // A kind 333 whose last part has no text takes no height, though it keeps its width.
            if(this.kind == 333 && this.items[this.items.length - 1].text == null) {
                this.contentHeight = 0;
                this.boxHeight = 0;
            }

            // A type 6000 item is prepended only once.
            if(freeWidth >= this.boxWidth) {
                return 0;
            } else {
                if(this.items[0].type != 6000) {
                    DisplayItem newItem = new DisplayItem();
                    newItem.type = 6000;
                    newItem.layout(-1, -1, font);
                    DisplayItem[] newItems = new DisplayItem[this.items.length + 1];
                    newItems[0] = newItem;
                    System.arraycopy(this.items, 0, newItems, 1, this.items.length);
                    this.items = newItems;
                }

                // 2 tells the caller that the row begins on a new line, below the type 6000 part.
                return 2;
            }
        } else {
            return -1;
        }
    }

    /**
     * Reports one value of a part's rectangle: 1 for x, 2 for y, 3 for width and 4 for height. For
     * a flowing text widget with several parts, this is the line around that part including its
     * padding, and part 0 takes its x and y from the box corner. Box and row kinds, and
     * single-part widgets, give the whole box. An index past the last part gives 0.
     */
    protected final int getItemSize(int sizeType, int itemIndex) {
        if(this.items != null && itemIndex > this.items.length - 1) {
            return 0;
        } else {
            switch(sizeType) {
                case 1:
                    if(this.kind % 10 != 3 && this.items.length != 1 && this.kind % 10 != 2) {
                        return itemIndex == 0?this.boxX:this.items[itemIndex].x - this.padX;
                    }

                    return this.boxX;
                case 2:
                    if(this.kind % 10 != 3 && this.items.length != 1 && this.kind % 10 != 2) {
                        return itemIndex == 0?this.boxY:this.items[itemIndex].y - this.padY;
                    }

                    return this.boxY;
                case 3:
                    return this.kind % 10 != 3 && this.items.length != 1 && this.kind % 10 != 2?this.items[itemIndex].width + 2 * this.padX:this.boxWidth;
                case 4:
                    return this.kind % 10 != 3 && this.items.length != 1 && this.kind % 10 != 2?this.items[itemIndex].height + 2 * this.padY:this.boxHeight;
                default:
                    return 0;
            }
        }
    }

    /**
     * boxX and boxY are set to the box's top-left corner, x and y. lineStartX is where a new line
     * begins, and lastRowHeight is the height of the last line.
     */
    protected final void positionItems(int lineStartX, int x, int y, int lastRowHeight) {
        this.boxX = x;
        this.boxY = y;
        this.clipX = this.boxX + this.padX;
        this.clipY = this.boxY + this.padY;
        if(this.items != null) {
            this.items[0].x = this.clipX;
            this.items[0].y = this.clipY;
            // Spacers, empty widgets and a text-less kind 333 keep the box at (x, y). Only a kind
            // 333 behind a type 6000 part moves below that part.
            if(this.kind == 121 || this.kind == 131 || this.kind == 333 && this.items[this.items.length - 1].text == null) {
                if(this.kind == 333 && this.items[0].type == 6000) {
                    this.boxY = this.clipY + this.items[0].height + this.padY + 2;
                }

            } else {
                // With a leading type 6000 item, the box moves to lineStartX, just below that item
                // plus padY plus 2.
                if(this.items[0].type == 6000) {
                    this.boxX = lineStartX;
                    this.boxY = this.clipY + this.items[0].height + this.padY + 2;
                    // For two items whose last one is not type 5000, the box is pushed down by a
                    // further lastRowHeight minus the last row's size.
                    this.boxY = this.items.length == 2 && this.items[this.items.length - 1].type != 5000?this.boxY + lastRowHeight - this.getEdgeSize(1):this.boxY;
                    this.clipX = this.boxX + this.padX;
                    this.clipY = this.boxY + this.padY;
                } else if(this.kind == 272 || this.kind == 262 || this.items[this.items.length - 1].type == 5000) {
                    this.items[this.items.length - 1].y = y + this.boxHeight - lastRowHeight + this.padY;
                    this.boxY = y + this.boxHeight - lastRowHeight;
                    this.clipY = this.boxY + this.padY;
                }

                // A button text narrower than the content is centred in the box, one pixel up and
                // to the left. With boxX 10, boxWidth 60 and a 30 pixel text, x is 10 + 15 - 1 =
                // 24.
                if(this.kind == 242 && this.items[this.items.length - 1].width < this.contentWidth) {
                    this.items[this.items.length - 1].x = this.boxX + (this.boxWidth - this.items[this.items.length - 1].width) / 2 - 1;
                    this.items[this.items.length - 1].y = this.boxY + (this.boxHeight - this.items[this.items.length - 1].height) / 2 - 1;
                } else if(this.kind % 10 == 3) {
                    // Row kinds other than 323 start at lineStartX + padX rather than at clipX.
                    // Items run left to right with gap between them and are centred vertically in
                    // contentHeight.
                    int baseX = this.kind != 323?lineStartX + this.padX:this.clipX;
                    // A leading type 6000 part keeps the position it was given at the start, and
                    // placing begins with the next part.
                    if(this.items[0].type != 6000) {
                        this.items[0].x = baseX;
                        this.items[0].y = this.clipY + (this.contentHeight - this.items[0].height) / 2;
                        baseX += this.items[0].width + this.gap;
                    }

                    for(int i = 1; i < this.items.length; ++i) {
                        this.items[i].x = baseX;
                        baseX += this.items[i].width + this.gap;
                        this.items[i].y = this.clipY + (this.contentHeight - this.items[i].height) / 2;
                    }

                } else {
                    // Each wrapped line after the first starts at lineStartX + padX, one lineGap
                    // below the previous line, the same step measure used to compute the height.
                    for(int i = 1; i < this.items.length; ++i) {
                        this.items[i].x = lineStartX + this.padX;
                        this.items[i].y = this.items[i - 1].y + this.items[i - 1].height + 2 + (this.padY << 1);
                        // The last wrapped line is pushed down so that it ends at lastRowHeight
                        // minus padding. Kind 232 and type 5000 items are not pushed.
                        if(i == this.items.length - 1 && this.kind != 232 && this.items[this.items.length - 1].type != 5000) {
                            this.items[i].y += (lastRowHeight - (this.padY << 1)) - this.items[i].height;
                        }
                    }

                }
            }
        }
    }

    /**
     * The visible area runs from (areaX, areaY) and is areaWidth wide and areaHeight high. painted
     * ends up true only when this widget overlaps that area and gets drawn.
     */
    protected final void paint(Graphics g, int areaX, int areaY, int areaWidth, int areaHeight) {
        this.painted = false;
        // Horizontal overlap with the area is tested first.
        if(this.boxX < areaX + areaWidth && this.boxX + this.boxWidth > areaX) {
            if(this.boxY < areaY + areaHeight && this.items != null) {
                // When the last part reaches below the box, its bottom decides whether the widget
                // lies wholly above the area; otherwise the box bottom decides.
                if(this.items[this.items.length - 1].y + this.items[this.items.length - 1].height > this.boxY + this.boxHeight) {
                    if(this.items[this.items.length - 1].y + this.items[this.items.length - 1].height <= areaY) {
                        return;
                    }
                } else if(this.boxY + this.boxHeight <= areaY) {
                    return;
                }

                if(this.items == null) {
                    return;
                } else {
                    this.painted = true;
                    int itemColor;
                    boolean bold;
                    switch(this.kind) {
                        case 101:
                        case 262: {
                            if(this.imageHolder != null) {
                                AnimatedImage overlay = null;
                                int backColor = this.style.backColor;
                                if(this.boxWidth > 0 && this.boxHeight > 0) {
                                    if(backColor > -1) {
                                        g.setColor(backColor);
                                        int rowPad = (this.padY << 1) + 2;
                                        // A single line, or one line behind a type 6000 part,
                                        // fills the whole box. With more lines, the first and last
                                        // lines are filled separately, so the fill follows the
                                        // lines rather than the full-width box.
                                        if(this.items.length != 1 && (this.items.length != 2 || this.items[0].type != 6000)) {
                                            g.fillRect(this.boxX, this.boxY, this.items[0].width + (this.padX << 1), this.items[0].height + rowPad);
                                            g.fillRect(this.items[this.items.length - 1].x, this.items[this.items.length - 2].y + this.items[this.items.length - 2].height + this.padY + 2, this.items[this.items.length - 1].width + (this.padX << 1), this.items[this.items.length - 1].y + this.items[this.items.length - 1].height + this.padY - (this.items[this.items.length - 2].y + this.items[this.items.length - 2].height + this.padY + 2));
                                        } else {
                                            g.fillRect(this.boxX, this.boxY, this.boxWidth, this.boxHeight);
                                        }

                                        // With three or more lines, the middle block from below
                                        // the first line to above the last line is also filled.
                                        // The 2 pixel strip closes the gap between the last two
                                        // lines.
                                        if(this.items.length > 2 && this.items[0].type != 6000) {
                                            g.fillRect(this.items[1].x - this.padX, this.items[0].y + this.items[0].height + this.padY + 2, this.items[1].width + (this.padX << 1), this.boxHeight - (this.items[0].height + rowPad + this.items[this.items.length - 1].height + rowPad));
                                            g.fillRect(this.items[this.items.length - 1].x, this.items[this.items.length - 2].y + this.items[this.items.length - 2].height + this.padY, this.items[this.items.length - 1].width, 2);
                                        }
                                    }

                                    if(overlay != null) {
                                        int savedClipX = g.getClipX();
                                        int savedClipY = g.getClipY();
                                        int savedClipWidth = g.getClipWidth();
                                        int savedClipHeight = g.getClipHeight();
                                        g.clipRect(this.boxX, this.boxY, this.boxWidth, this.boxHeight);
                                        overlay.draw(g, this.boxX + this.boxWidth - overlay.getWidth(), this.boxY + this.boxHeight - overlay.getHeight());
                                        g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
                                    }
                                }
                            }

                            // Ones digit 1 means selected.
                            int textColor = this.flags % 10 == 1?this.style.selectedColor:this.style.color;

                            for(int q = 0; q < this.items.length; ++q) {
                                this.items[q].paintClipped(g, areaX, areaY, areaWidth, areaHeight, textColor, false);
                            }

                            return;
                        }
                        case 111:
                        case 272: {
                            for(int q = 0; q < this.items.length; ++q) {
                                // Without an imageHolder no borders are drawn, and the loop stops
                                // at once.
                                if(this.imageHolder == null) {
                                    break;
                                }

                                // Each item gets its own 2 pixel border. Selected and active gives
                                // 1238520, selected alone gives selectedBackColor, and otherwise
                                // backColor is used.
                                int color = this.flags % 10 == 1?(this.flags / 100 == 1?1238520:this.style.selectedBackColor):this.style.backColor;
                                // Each border box is one line plus padding on every side, so a
                                // link wrapped over three lines gets three separate borders.
                                int boxX = this.items[q].x - this.padX;
                                int boxY = this.items[q].y - this.padY;
                                int boxW = this.items[q].width + 2 * this.padX;
                                int boxH = this.items[q].height + 2 * this.padY;
                                AnimatedImage overlay = null;
                                if(boxW > 0 && boxH > 0) {
                                    if(color > -1) {
                                        g.setColor(color);
                                        GraphicsUtil.drawBorder(g, boxX, boxY, boxW, boxH, 2);
                                    }

                                    if(overlay != null) {
                                        int savedClipX = g.getClipX();
                                        int savedClipY = g.getClipY();
                                        int savedClipWidth = g.getClipWidth();
                                        int savedClipHeight = g.getClipHeight();
                                        g.clipRect(boxX + 1, boxY + 1, boxW - 2, boxH - 2);
                                        overlay.draw(g, boxX + boxW - overlay.getWidth(), boxY + boxH - overlay.getHeight());
                                        g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
                                    }
                                }
                            }

                            // The text colour is decided in this order: the selected digit, then
                            // flags 10 to 19 (which use visitedColor), then the active value, then
                            // color.
                            int textColor = this.flags % 10 == 1?this.style.selectedColor:(this.flags / 10 == 1?this.style.visitedColor:(this.flags / 100 == 1?1238520:this.style.color));
                            // The text is bold only when fontWeight is 1.
                            this.paintItems(g, textColor, this.style.fontWeight == 1);
                            return;
                        }
                        case 202:
                            itemColor = this.style.color;
                            bold = false;
                            break;
                        case 212: {
                            // The text is drawn first and the double border of thickness 3 goes
                            // over it. A negative colour draws no border.
                            boolean selected = this.flags % 10 == 1;
                            this.paintItems(g, selected?this.style.selectedColor:this.style.color, false);
                            if(this.imageHolder != null) {
                                int color = selected?this.style.selectedBackColor:this.style.backColor;
                                if(this.boxWidth > 0 && this.boxHeight > 0 && color >= 0) {
                                    g.setColor(color);
                                    GraphicsUtil.drawBorder(g, this.boxX, this.boxY, this.boxWidth, this.boxHeight, 3);
                                    GraphicsUtil.drawBorder(g, this.boxX + 1, this.boxY + 1, this.boxWidth - 2, this.boxHeight - 2, 3);
                                    return;
                                }
                            }

                            return;
                        }
                        case 232:
                        case 323: {
                            boolean selected = this.flags % 10 == 1;
                            if(this.imageHolder != null) {
                                int color = selected?this.style.selectedBackColor:this.style.backColor;
                                if(this.boxWidth > 0 && this.boxHeight > 0) {
                                    if(color > -1) {
                                        g.setColor(color);
                                        g.fillRect(this.boxX, this.boxY, this.boxWidth, this.boxHeight);
                                    }

                                    // The frame is drawn in a fixed colour even when the
                                    // background colour is negative. The width and height are
                                    // reduced by one because drawRect covers one pixel more than
                                    // its size, which keeps the frame inside the box.
                                    g.setColor(10329246);
                                    g.drawRect(this.boxX, this.boxY, this.boxWidth - 1, this.boxHeight - 1);
                                }
                            }

                            int savedClipX = g.getClipX();
                            int savedClipY = g.getClipY();
                            int savedClipWidth = g.getClipWidth();
                            int savedClipHeight = g.getClipHeight();
                            // Text is clipped to the content area so that a long entry stays
                            // inside the padding; the previous clip is restored afterwards.
                            g.clipRect(this.clipX, this.clipY, this.contentWidth, this.contentHeight);
                            this.paintItems(g, selected?this.style.selectedColor:this.style.color, false);
                            g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
                            return;
                        }
                        case 242: {
                            boolean selected = this.flags % 10 == 1;
                            if(this.imageHolder != null) {
                                if(this.boxWidth > 0 && this.boxHeight > 0) {
                                    g.setColor(16777215);
                                    // A one pixel margin inside the box is filled with a fixed
                                    // colour. The selected fill or the gradient then starts two
                                    // pixels in.
                                    g.fillRect(this.boxX + 1, this.boxY + 1, this.boxWidth - 2, this.boxHeight - 2);
                                    if(selected) {
                                        g.setColor(this.style.selectedBackColor);
                                        g.fillRect(this.boxX + 2, this.boxY + 2, this.boxWidth - 4, this.boxHeight - 4);
                                    } else {
                                        // The 8 pixel wide gradient is built once for the current
                                        // boxHeight, cached in imageHolder.image and tiled across
                                        // the box. It is rebuilt only after imageHolder.image is
                                        // cleared.
                                        if(this.imageHolder.image == null) {
                                            // The image height is boxHeight - 4, matching the
                                            // inner area that starts at boxY + 2. With boxHeight
                                            // 20, the image is 8 by 16 and is tiled across
                                            // boxWidth - 4.
                                            int gradientHeight = this.boxHeight - 4;
                                            Image image = Image.createImage(8, gradientHeight);
                                            // The gradient is drawn from 3 pixels above the image
                                            // to 3 pixels below it, so only its middle part lands
                                            // in the image. It runs from a fixed colour to
                                            // backColor.
                                            GraphicsUtil.fillGradient(image.getGraphics(), 0, -3, 8, gradientHeight + 6, 16777215, this.style.backColor, true);
                                            this.imageHolder.image = image;
                                        }

                                        GraphicsUtil.drawTiledImage(g, this.boxX + 2, this.boxY + 2, this.boxWidth - 4, this.boxHeight - 4, this.imageHolder.image);
                                    }

                                    g.setColor(this.style.color);
                                    GraphicsUtil.drawBorder(g, this.boxX, this.boxY, this.boxWidth, this.boxHeight, 3);
                                }
                            }

                            int savedClipX = g.getClipX();
                            int savedClipY = g.getClipY();
                            int savedClipWidth = g.getClipWidth();
                            int savedClipHeight = g.getClipHeight();
                            g.clipRect(this.clipX, this.clipY, this.contentWidth, this.contentHeight);
                            int lastY = this.items[this.items.length - 1].y;
                            int lastX = this.items[this.items.length - 1].x;
                            // A selected button's text moves one pixel right and down. The saved
                            // position is put back after drawing, so the layout stays as
                            // positionItems left it.
                            if(selected) {
                                this.items[this.items.length - 1].y = lastY + 1;
                                this.items[this.items.length - 1].x = lastX + 1;
                            }

                            this.paintItems(g, selected?this.style.selectedColor:this.style.color, false);
                            this.items[this.items.length - 1].x = lastX;
                            this.items[this.items.length - 1].y = lastY;
                            g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
                            return;
                        }
                        case 252: {
                            boolean selected = this.flags % 10 == 1;
                            if(this.imageHolder != null) {
                                int color = selected?this.style.selectedBackColor:this.style.backColor;
                                int boxX = this.boxX;
                                int boxY = this.boxY;
                                int boxW = this.boxWidth;
                                int boxH = this.boxHeight;
                                if(boxW > 0 && boxH > 0) {
                                    if(color > -1) {
                                        g.setColor(color);
                                        g.fillRect(boxX, boxY, boxW, boxH);
                                    }

                                    // Two frames are drawn in fixed colours, then the arrow near
                                    // the right edge. Selection adds a narrower frame, a filled 11
                                    // pixel strip at the right, and the arrow drawn again in
                                    // colour 0 over that strip.
                                    g.setColor(7829367);
                                    g.drawRect(boxX + 1, boxY + 1, boxW - 2, boxH - 2);
                                    g.setColor(selected?11974583:8366282);
                                    g.drawRect(boxX, boxY, boxW - 1, boxH - 1);
                                    GraphicsUtil.drawArrow(g, 1, boxX + boxW - 1 - 2 - 4, boxY + (boxH - 4 >> 1) + 4, 11974583, 4);
                                    if(selected) {
                                        g.drawRect(boxX, boxY, boxW - 7 - 4 - 1, boxH - 1);
                                        g.setColor(11852793);
                                        g.fillRect(boxX + boxW - 1 - 11, boxY + 1, 11, boxH - 2);
                                        GraphicsUtil.drawArrow(g, 1, boxX + boxW - 1 - 2 - 4, boxY + (boxH - 4 >> 1) + 4, 0, 4);
                                    }
                                }
                            }

                            int savedClipX = g.getClipX();
                            int savedClipY = g.getClipY();
                            int savedClipWidth = g.getClipWidth();
                            int savedClipHeight = g.getClipHeight();
                            // Text is clipped 12 pixels short of the content width so it stays out
                            // of the arrow strip.
                            g.clipRect(this.clipX, this.clipY, this.contentWidth - 12, this.contentHeight);
                            this.paintItems(g, selected?this.style.selectedColor:this.style.color, false);
                            g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
                            return;
                        }
                        case 303: {
                            // The background is filled only when imageHolder is set and backColor
                            // is not negative. The text that follows is bold when fontWeight is 1.
                            if(this.imageHolder != null) {
                                int color = this.style.backColor;
                                int boxX = this.boxX;
                                int boxY = this.boxY;
                                int boxW = this.boxWidth;
                                int boxH = this.boxHeight;
                                AnimatedImage overlay = null;
                                if(boxW > 0 && boxH > 0) {
                                    if(color > -1) {
                                        g.setColor(color);
                                        g.fillRect(boxX, boxY, boxW, boxH);
                                    }

                                    if(overlay != null) {
                                        int savedClipX = g.getClipX();
                                        int savedClipY = g.getClipY();
                                        int savedClipWidth = g.getClipWidth();
                                        int savedClipHeight = g.getClipHeight();
                                        g.clipRect(boxX + 1, boxY + 1, boxW - 2, boxH - 2);
                                        overlay.draw(g, boxX + boxW - overlay.getWidth(), boxY + boxH - overlay.getHeight());
                                        g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
                                    }
                                }
                            }

                            itemColor = this.style.color;
                            bold = this.style.fontWeight == 1;
                            break;
                        }
                        case 313:
                        case 333: {
                            // Section kinds get a 2 pixel border in the selected or normal
                            // background colour, then their text in the matching text colour.
                            boolean selected = this.flags % 10 == 1;
                            if(this.imageHolder != null) {
                                int color = selected?this.style.selectedBackColor:this.style.backColor;
                                int boxX = this.boxX;
                                int boxY = this.boxY;
                                int boxW = this.boxWidth;
                                int boxH = this.boxHeight;
                                AnimatedImage overlay = null;
                                if(boxW > 0 && boxH > 0) {
                                    if(color > -1) {
                                        g.setColor(color);
                                        GraphicsUtil.drawBorder(g, boxX, boxY, boxW, boxH, 2);
                                    }

                                    if(overlay != null) {
                                        int savedClipX = g.getClipX();
                                        int savedClipY = g.getClipY();
                                        int savedClipWidth = g.getClipWidth();
                                        int savedClipHeight = g.getClipHeight();
                                        g.clipRect(boxX + 1, boxY + 1, boxW - 2, boxH - 2);
                                        overlay.draw(g, boxX + boxW - overlay.getWidth(), boxY + boxH - overlay.getHeight());
                                        g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
                                    }
                                }
                            }

                            itemColor = selected?this.style.selectedColor:this.style.color;
                            bold = false;
                            break;
                        }
                        // Kinds 121 and 131, and any kind not listed, draw nothing.
                        default:
                            return;
                    }

                    // Kinds 202, 303, 313 and 333 reach here with itemColor and bold set by their
                    // branch.
                    this.paintItems(g, itemColor, bold);
                    return;
                }
            } else {
                return;
            }
        } else {
            return;
        }
    }

    /**
     * Draws every part at its stored position in array order, each with the same colour and
     * weight.
     */
    private void paintItems(Graphics g, int color, boolean bold) {
        for(int i = 0; i < this.items.length; ++i) {
            this.items[i].paint(g, color, bold);
        }

    }
}
