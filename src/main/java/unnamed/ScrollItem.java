package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A CardView whose style is picked by layoutMode rounded down to tens: 10 paints two gradient
 * halves, 20 a filled box with a double border, 30 a filled box with one border and a minimum
 * height, and 40 a highlight with an arrow. Any other mode uses CardView's own behaviour.
 */
final class ScrollItem extends CardView {
    String text;
    int index;
    String subtitle;
    int count;
    private boolean checked;
    /**
     * Static, so all instances share them. Every layout in modes 10, 20 or 40 rebuilds both images
     * from that item's height, so the item laid out last sets the images for all.
     */
    private static Image gradientTop;
    private static Image gradientBottom;
    private boolean scrollReverse;
    private int scrollOffset;
    /**
     * Static and shared by every instance; only addLineSpacing sets it, and paintBackground uses
     * it as the full fill width.
     */
    private static int width2;

    public ScrollItem(String aText) {
        text = aText;
        index = 0;
    }

    public ScrollItem(String aText, int aSelected) {
        text = aText;
        index = 0;
        selected = aSelected;
    }

    final void setLabelChecked(String label, boolean checked) {
        // Marks the item as not selectable: ItemMenu only selects items whose selected is above
        // -1.
        selected = -1;
        setText(label, checked ? BookmarkScreen.colorShadow : BookmarkScreen.colorOutline, 0);
        // paintBackground reads this flag to draw the gradient, but only in modes below 10.
        this.checked = checked;
    }

    final void setIconText(AnimatedImage holder, String label) {
        setPhoto(holder, label, BookmarkScreen.colorOutlineAlt, BookmarkScreen.colorLight);
    }

    final void addTextItem(String label) {
        setText(label, BookmarkScreen.colorTransparent, BookmarkScreen.colorWhite);
        setLayoutIndex(10);
        setPadding(1, 1);
    }

    final void setBody(String bookmark) {
        setText(bookmark, BookmarkScreen.colorMenuBorder, BookmarkScreen.colorMenuDisabled);
        setLayoutIndex(20);
        setPadding(4, 4);
    }

    final void setDetail(String detail) {
        setTextWithCaption(detail, BookmarkScreen.colorMenuBorder, BookmarkScreen.colorMenuDisabled);
        setLayoutIndex(30);
        setPadding(2, 2);
    }

    final void setFooter(String name) {
        setText(name, BookmarkScreen.colorDivider, BookmarkScreen.colorFocus);
        setLayoutIndex(40);
        setPadding(2, 1);
    }

    static void addLineSpacing(int delta) {
        width2 = delta;
    }

    @Override
    public final void layoutContent(int availableWidth, int scrollX, Font font) {
        // layout modes are grouped by tens
        switch (layoutMode - layoutMode % 10) {
            case 10:
            case 20:
            case 40:
                // A width that is already positive wins over the width super.layoutContent
                // computes. The computed width is used only while width is zero or less.
                int oldWidth = width;
                super.layoutContent(availableWidth, scrollX, font);
                width = oldWidth <= 0 ? width : oldWidth;
                // The minimum check comes first, so it also wins when availableWidth is smaller.
                // If "Are" is 20 px wide, width is at least 80 even when availableWidth is 60.
                width = width < font.stringWidth("Are") << 2 ? font.stringWidth("Are") << 2 : width > availableWidth ? availableWidth : width;
                contentWidth = width - (paddingX << 1);
                // The images are 8 px wide and half the item height; paint tiles them across the
                // width.
                gradientTop = GraphicsUtil.createGradientImage(8, height / 2, BookmarkScreen.colorTitle, BookmarkScreen.colorSubtitle, true);
                gradientBottom = GraphicsUtil.createGradientImage(8, height / 2, BookmarkScreen.colorCaption, BookmarkScreen.colorStatus, true);
                break;
            case 30:
                oldWidth = width;
                // Text is laid out against availableWidth minus both paddings, so it fits inside
                // the border.
                super.layoutContent(availableWidth - (paddingX << 1), scrollX, font);
                width = oldWidth <= 0 ? width : oldWidth;
                width = width < font.stringWidth("Are") << 2 ? font.stringWidth("Are") << 2 : width > availableWidth ? availableWidth : width;
                contentWidth = width - (paddingX << 1);
                // The minimum height is four font lines, and contentHeight is recomputed from it.
                height = height < font.getHeight() << 2 ? font.getHeight() << 2 : height;
                contentHeight = height - (paddingY << 1);
                break;
            default:
                super.layoutContent(availableWidth, scrollX, font);
                break;
        }
    }

    @Override
    public final void placeContent(int anOriginX, int anOriginY) {
        switch (layoutMode - layoutMode % 10) {
            case 10:
                originX = anOriginX;
                originY = anOriginY;
                innerX = originX + paddingX;
                innerY = originY + paddingY;
                // Centres the first child in the content box: contentWidth 100 and a child 40 wide
                // give innerX + 30.
                items[0].x = innerX + ((contentWidth - items[0].width) >> 1);
                items[0].y = innerY;
                break;
            default:
                super.placeContent(anOriginX, anOriginY);
                break;
        }
    }

    @Override
    public final void paint(Graphics g, int clipX, int clipY, int clipW, int clipH) {
        switch (layoutMode - layoutMode % 10) {
            case 10:
                // In selected, -1 means not selectable, 0 means idle and 1 means selected.
                boolean touched = selected > 0;
                if (touched) {
                    g.setColor(BookmarkScreen.colorMenuDisabled);
                    g.fillRect(originX, originY, width, height / 2);
                    g.setColor(BookmarkScreen.colorMenuBorder);
                    g.fillRect(originX, originY + height / 2, width, height / 2);
                }
                else {
                    GraphicsUtil.drawTiledImage(g, originX, originY, width, height / 2, gradientTop);
                    GraphicsUtil.drawTiledImage(g, originX, originY + height / 2, width, height / 2, gradientBottom);
                }
                g.setColor(touched ? BookmarkScreen.colorMenuAccent : BookmarkScreen.colorMenuText);
                g.drawRect(originX,     originY,     width - 1, height - 1);
                g.setColor(BookmarkScreen.colorMenuBackground);
                g.drawRect(originX + 1, originY + 1, width - 3, height - 3);
                // The clip is saved because clipRect only narrows it; setClip below restores it
                // for the caller.
                int clipX2 = g.getClipX();
                int clipY2 = g.getClipY();
                int clipW2 = g.getClipWidth();
                int clipH2 = g.getClipHeight();
                g.clipRect(innerX, innerY, contentWidth, contentHeight);
                int oldX = items[0].x;
                int oldY = items[0].y;
                // Nudging the label one pixel gives a pressed look. The original position is put
                // back after painting, so layout is unaffected.
                if (selected == 1) {
                    items[0].x = oldX + 1;
                    items[0].y = oldY + 1;
                }
                super.paint(g, clipX, clipY, clipW, clipH);
                items[0].x = oldX;
                items[0].y = oldY;
                g.setClip(clipX2, clipY2, clipW2, clipH2);
                break;
            case 20:
                touched = selected > 0;
                g.setColor(touched ? BookmarkScreen.colorBorderDark : BookmarkScreen.colorSeparator);
                g.fillRect(originX, originY, width, height);
                g.setColor(BookmarkScreen.colorIconLight);
                g.drawRect(originX,     originY,     width - 1, height - 1);
                g.setColor(BookmarkScreen.colorIconDark);
                g.drawRect(originX + 1, originY + 1, width - 3, height - 3);
                paintClipped(g, clipX, clipY, clipW, clipH);
                break;
            case 30:
                touched = selected > 0;
                g.setColor(touched ? BookmarkScreen.colorBorderDark : BookmarkScreen.colorSeparator);
                g.fillRect(originX, originY, width, height);
                g.setColor(BookmarkScreen.colorIconShade);
                g.drawRect(originX, originY, width - 1, height - 1);
                paintClipped(g, clipX, clipY, clipW, clipH);
                break;
            case 40:
                touched = selected > 0;
                if (touched) {
                    g.setColor(BookmarkScreen.colorLink);
                    // The highlight stops 11 px short of the right edge, and the clip below is
                    // narrowed by 9, leaving room for the arrow.
                    g.fillRect(originX, originY, width - 4 - 7, height);
                }
                GraphicsUtil.drawArrow(g, 1, originX + width - 1 - 2 - 3, originY + (height - 4 >> 1) + 4, BookmarkScreen.colorError, 4);
                g.setColor(BookmarkScreen.colorWarning);
                g.drawRect(originX, originY, width - 1, height - 1);
                clipX2 = g.getClipX();
                clipY2 = g.getClipY();
                clipW2 = g.getClipWidth();
                clipH2 = g.getClipHeight();
                g.clipRect(innerX, innerY, contentWidth - 9, contentHeight);
                super.paint(g, clipX, clipY, clipW, clipH);
                g.setClip(clipX2, clipY2, clipW2, clipH2);
                break;
            default:
                super.paint(g, clipX, clipY, clipW, clipH);
                break;
        }
    }

    /**
     * Paints the children clipped to the inner content box, then restores the previous clip.
     */
    private void paintClipped(Graphics g, int clipX, int clipY, int clipW, int clipH) {
        int clipX2 = g.getClipX();
        int clipY2 = g.getClipY();
        int clipW2 = g.getClipWidth();
        int clipH2 = g.getClipHeight();
        g.clipRect(innerX, innerY, contentWidth, contentHeight);
        super.paint(g, clipX, clipY, clipW, clipH);
        g.setClip(clipX2, clipY2, clipW2, clipH2);
    }

    @Override
    protected final void paintFallback(Graphics g, int colorNormal, int colorSelected, int contentWidth, int contentHeight) {
        // Room for items[1], which sits to the right of items[0] after a 2 px gap.
        int textWidth = contentWidth - items[0].width - 2;
        // slide the label back and forth while selected and wider than the viewport
        if (selected == 1 && width > contentWidth) {
            // The offset moves one pixel per paint. It goes left until items[1]'s right edge meets
            // the end of the visible width, then back to 0. With textWidth 60 and items[1].width
            // 100, it runs from 0 down to -40 and back up.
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
            scrollOffset = 0;
            scrollReverse = false;
        }
        items[1].x = items[0].x + items[0].width + 2 + scrollOffset;
        items[0].paint(g, 0, false);
        int clipX2 = g.getClipX();
        int clipY2 = g.getClipY();
        int clipW2 = g.getClipWidth();
        int clipH2 = g.getClipHeight();
        // Clipping to the text column keeps scrolled text off items[0].
        g.clipRect(items[0].x + items[0].width + 2, innerY, textWidth, this.contentHeight);
        items[1].paintClipped(g, colorNormal, colorSelected, contentWidth, contentHeight, selected == 1 ? this.colorSelected : this.colorNormal, false);
        g.setClip(clipX2, clipY2, clipW2, clipH2);
    }

    @Override
    protected final void paintBackground(Graphics g, boolean touched, int colorNormal, int colorSelected, int contentWidth, int contentHeight) {
        // Only modes below 10 get this background; the styled modes paint their own frames.
        if (layoutMode / 10 != 0) {
            return;
        }
        if (checked) {
            // Here colorNormal and colorSelected are used as the x and y of the fill. The left
            // half blends start to mid, and the rest of width2 blends mid to end.
            GraphicsUtil.fillGradient(g, colorNormal, colorSelected, contentWidth / 2, contentHeight, BookmarkScreen.colorSelectionStart, BookmarkScreen.colorSelectionMid, false);
            GraphicsUtil.fillGradient(g, colorNormal + contentWidth / 2, colorSelected, width2 - contentWidth / 2, contentHeight, BookmarkScreen.colorSelectionMid, BookmarkScreen.colorSelectionEnd, false);
        }
        // Drawn after the gradient, so the touched fill covers it.
        if (touched) {
            g.setColor(BookmarkScreen.colorBorderDark);
            g.fillRect(colorNormal, colorSelected, width2, contentHeight);
        }
    }
}
