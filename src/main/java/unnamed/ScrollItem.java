/*
 * Extends CardView with styles picked by the tens group of layoutMode: 10 is a gradient button
 * with one centred content element, 20 a framed input box, 30 a framed box at least four font
 * lines high, and 40 a choice field with an arrow on the right. Other values fall back to
 * CardView. The set methods choose text and BookmarkScreen colours, then call setLayoutIndex with
 * 10 to 40 and set the padding. layoutContent sizes the item and builds the static gradient images
 * that paint uses for buttons. paintFallback slides a long label while it is selected, and
 * paintBackground fills label rows across the shared fillWidth.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ScrollItem extends CardView {
    String text;
    int eventY;
    String subtitle;
    int eventX;
    /**
     * Set by setLabelChecked; paintBackground draws the gradient row only when it is true.
     */
    private boolean checked;
    private static Image gradientTop;
    private static Image gradientBottom;
    private boolean scrollReverse;
    private int scrollOffset;
    /**
     * Static and shared by every instance; only setFillWidth sets it, and paintBackground uses
     * it as the full fill width.
     */
    private static int fillWidth;

    public ScrollItem(String aText) {
        text = aText;
        eventY = 0;
    }

    public ScrollItem(String aText, int aSelected) {
        text = aText;
        eventY = 0;
        selected = aSelected;
    }

    final void setLabelChecked(String label, boolean checked) {
        // -1 makes the label unselectable, so ItemMenu skips it when moving or tapping.
        selected = -1;
        setText(label, checked ? BookmarkScreen.colorLabelWithBackText : BookmarkScreen.colorLabelText, 0);
        this.checked = checked;
    }

    final void setIconText(AnimatedImage icon, String label) {
        setPhoto(icon, label, BookmarkScreen.colorIconText, BookmarkScreen.colorIconSelText);
    }

    final void addTextItem(String label) {
        setText(label, BookmarkScreen.colorButtonText, BookmarkScreen.colorButtonSelText);
        setLayoutIndex(10);
        setPadding(1, 1);
    }

    final void setBody(String text) {
        setText(text, BookmarkScreen.colorButtonSelBackBottom, BookmarkScreen.colorButtonSelBackTop);
        setLayoutIndex(20);
        setPadding(4, 4);
    }

    final void setDetail(String detail) {
        setTextWithCaption(detail, BookmarkScreen.colorButtonSelBackBottom, BookmarkScreen.colorButtonSelBackTop);
        setLayoutIndex(30);
        setPadding(2, 2);
    }

    final void setFooter(String name) {
        setText(name, BookmarkScreen.colorChoiceText, BookmarkScreen.colorChoiceSelText);
        setLayoutIndex(40);
        setPadding(2, 1);
    }

    static void setFillWidth(int width) {
        fillWidth = width;
    }

    @Override
    public final void layoutContent(int availableWidth, int maxHeight, Font font) {
        // layout modes are grouped by tens
        switch (layoutMode - layoutMode % 10) {
            case 10:
            case 20:
            case 40:
                // A width already set above zero survives the base layout. The result is then
                // clamped to at least four times the width of "Are" and at most availableWidth,
                // with the minimum checked first.
                int oldWidth = width;
                super.layoutContent(availableWidth, maxHeight, font);
                width = oldWidth <= 0 ? width : oldWidth;
                width = width < font.stringWidth("Are") << 2 ? font.stringWidth("Are") << 2 : width > availableWidth ? availableWidth : width;
                contentWidth = width - (paddingX << 1);
                // The gradients are static, so each layout overwrites them with images sized to
                // this item's half height, and all buttons paint with the latest pair.
                gradientTop = GraphicsUtil.createGradientImage(8, height / 2, BookmarkScreen.colorButtonBackTopUp, BookmarkScreen.colorButtonBackTopDown, true);
                gradientBottom = GraphicsUtil.createGradientImage(8, height / 2, BookmarkScreen.colorButtonBackBottomUp, BookmarkScreen.colorButtonBackBottomDown, true);
                break;
            case 30:
                oldWidth = width;
                // Content is measured inside the padding; the height is raised to four font lines
                // if it is smaller, and contentHeight is recomputed from it.
                super.layoutContent(availableWidth - (paddingX << 1), maxHeight, font);
                width = oldWidth <= 0 ? width : oldWidth;
                width = width < font.stringWidth("Are") << 2 ? font.stringWidth("Are") << 2 : width > availableWidth ? availableWidth : width;
                contentWidth = width - (paddingX << 1);
                height = height < font.getHeight() << 2 ? font.getHeight() << 2 : height;
                contentHeight = height - (paddingY << 1);
                break;
            default:
                super.layoutContent(availableWidth, maxHeight, font);
                break;
        }
    }

    @Override
    public final void placeContent(int x, int y) {
        switch (layoutMode - layoutMode % 10) {
            case 10:
                originX = x;
                originY = y;
                innerX = originX + paddingX;
                innerY = originY + paddingY;
                // Centres the first content element: contentWidth 80 and an element 30 wide place
                // it at innerX + 25.
                items[0].x = innerX + ((contentWidth - items[0].width) >> 1);
                items[0].y = innerY;
                break;
            default:
                super.placeContent(x, y);
                break;
        }
    }

    @Override
    public final void paint(Graphics g, int clipX, int clipY, int clipW, int clipH) {
        switch (layoutMode - layoutMode % 10) {
            case 10:
                // Any positive selected value draws flat halves; otherwise tiled gradients are
                // drawn.
                boolean touched = selected > 0;
                if (touched) {
                    g.setColor(BookmarkScreen.colorButtonSelBackTop);
                    g.fillRect(originX, originY, width, height / 2);
                    g.setColor(BookmarkScreen.colorButtonSelBackBottom);
                    g.fillRect(originX, originY + height / 2, width, height / 2);
                }
                else {
                    GraphicsUtil.drawTiledImage(g, originX, originY, width, height / 2, gradientTop);
                    GraphicsUtil.drawTiledImage(g, originX, originY + height / 2, width, height / 2, gradientBottom);
                }
                g.setColor(touched ? BookmarkScreen.colorButtonSelOutFrame : BookmarkScreen.colorButtonOutFrame);
                g.drawRect(originX,     originY,     width - 1, height - 1);
                g.setColor(BookmarkScreen.colorButtonInFrame);
                g.drawRect(originX + 1, originY + 1, width - 3, height - 3);
                // clipRect only narrows the clip, so the clip is saved and restored to keep later
                // drawing from being cut to this item.
                int savedClipX = g.getClipX();
                int savedClipY = g.getClipY();
                int savedClipW = g.getClipWidth();
                int savedClipH = g.getClipHeight();
                g.clipRect(innerX, innerY, contentWidth, contentHeight);
                int oldX = items[0].x;
                int oldY = items[0].y;
                // At selected 1 the content is drawn one pixel down and right as a pressed look,
                // then moved back so the layout positions stay unchanged.
                if (selected == 1) {
                    items[0].x = oldX + 1;
                    items[0].y = oldY + 1;
                }
                super.paint(g, clipX, clipY, clipW, clipH);
                items[0].x = oldX;
                items[0].y = oldY;
                g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
                break;
            case 20:
                touched = selected > 0;
                g.setColor(touched ? BookmarkScreen.colorItemSelBack : BookmarkScreen.colorInputBack);
                g.fillRect(originX, originY, width, height);
                g.setColor(BookmarkScreen.colorInputOutFrame);
                g.drawRect(originX,     originY,     width - 1, height - 1);
                g.setColor(BookmarkScreen.colorInputInFrame);
                g.drawRect(originX + 1, originY + 1, width - 3, height - 3);
                paintClipped(g, clipX, clipY, clipW, clipH);
                break;
            case 30:
                touched = selected > 0;
                g.setColor(touched ? BookmarkScreen.colorItemSelBack : BookmarkScreen.colorInputBack);
                g.fillRect(originX, originY, width, height);
                g.setColor(BookmarkScreen.colorInputBoxFrame);
                g.drawRect(originX, originY, width - 1, height - 1);
                paintClipped(g, clipX, clipY, clipW, clipH);
                break;
            case 40:
                touched = selected > 0;
                if (touched) {
                    g.setColor(BookmarkScreen.colorChoiceSelBack);
                    // The fill stops 11 pixels short of the right edge and the content clip is 9
                    // pixels narrower, which keeps the arrow area clear.
                    g.fillRect(originX, originY, width - 4 - 7, height);
                }
                GraphicsUtil.drawArrow(g, 1, originX + width - 1 - 2 - 3, originY + (height - 4 >> 1) + 4, BookmarkScreen.colorChoiceArrow, 4);
                g.setColor(BookmarkScreen.colorChoiceFrame);
                g.drawRect(originX, originY, width - 1, height - 1);
                savedClipX = g.getClipX();
                savedClipY = g.getClipY();
                savedClipW = g.getClipWidth();
                savedClipH = g.getClipHeight();
                g.clipRect(innerX, innerY, contentWidth - 9, contentHeight);
                super.paint(g, clipX, clipY, clipW, clipH);
                g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
                break;
            default:
                super.paint(g, clipX, clipY, clipW, clipH);
                break;
        }
    }

    private void paintClipped(Graphics g, int clipX, int clipY, int clipW, int clipH) {
        int savedClipX = g.getClipX();
        int savedClipY = g.getClipY();
        int savedClipW = g.getClipWidth();
        int savedClipH = g.getClipHeight();
        g.clipRect(innerX, innerY, contentWidth, contentHeight);
        super.paint(g, clipX, clipY, clipW, clipH);
        g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
    }

    @Override
    protected final void paintFallback(Graphics g, int clipX, int clipY, int clipW, int clipH) {
        // items[0] is drawn at the left and items[1] after it with a 2 pixel gap; textWidth is the
        // space left for it within clipW.
        int textWidth = clipW - items[0].width - 2;
        // slide the label back and forth while selected and wider than the viewport
        if (selected == 1 && width > clipW) {
            // scrollOffset moves one pixel per paint toward textWidth - items[1].width, then back
            // to 0, and repeats: with textWidth 60 and text 100 wide it travels from 0 to -40 and
            // back.
            if (scrollOffset > textWidth - items[1].width && !scrollReverse) {
                scrollOffset--;
                scrollReverse = scrollOffset <= textWidth - items[1].width;
            }
            else if (scrollOffset < 0 && scrollReverse) {
                scrollOffset++;
                scrollReverse = scrollOffset < 0;
            }
        }
        else {
            // Losing the selection, or fitting in the viewport, resets the slide to the start.
            scrollOffset = 0;
            scrollReverse = false;
        }
        items[1].x = items[0].x + items[0].width + 2 + scrollOffset;
        items[0].paint(g, 0, false);
        int savedClipX = g.getClipX();
        int savedClipY = g.getClipY();
        int savedClipW = g.getClipWidth();
        int savedClipH = g.getClipHeight();
        g.clipRect(items[0].x + items[0].width + 2, innerY, textWidth, this.contentHeight);
        items[1].paintClipped(g, clipX, clipY, clipW, clipH, selected == 1 ? this.colorSelected : this.colorNormal, false);
        g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
    }

    @Override
    protected final void paintBackground(Graphics g, boolean touched, int x, int y, int w, int h) {
        // Only layout modes from -9 to 9 get this background; the styled modes draw their own in
        // paint.
        if (layoutMode / 10 != 0) {
            return;
        }
        if (checked) {
            // The left half blends left to centre, and the rest of fillWidth blends centre to
            // right.
            GraphicsUtil.fillGradient(g, x, y, w / 2, h, BookmarkScreen.colorLabelBackLeft, BookmarkScreen.colorLabelBackCenter, false);
            GraphicsUtil.fillGradient(g, x + w / 2, y, fillWidth - w / 2, h, BookmarkScreen.colorLabelBackCenter, BookmarkScreen.colorLabelBackRight, false);
        }
        // The selection fill is drawn after the gradient and covers it across the whole fillWidth:
        // w 100 with fillWidth 240 fills 240 pixels.
        if (touched) {
            g.setColor(BookmarkScreen.colorItemSelBack);
            g.fillRect(x, y, fillWidth, h);
        }
    }
}
