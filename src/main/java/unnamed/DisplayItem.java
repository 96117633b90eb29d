/*
 * Holds one laid-out element of a page and draws it with MIDP Graphics: a line of text, a wrapped
 * paragraph, one frame of a two-frame image strip, or an AnimatedImage box. A setter picks the
 * kind by storing a numeric code in type. layout then sizes the item from a Font and optional
 * width and height limits, and the caller sets the public x and y before calling paint or
 * paintClipped. content is shared between kinds: it holds the wrapped String[] lines for type 2000
 * and the AnimatedImage for type 5000. paintClipped skips items lying wholly outside the given
 * clip, and for image kinds it restores the Graphics clip after drawing.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DisplayItem
{
    /**
     * Kind code set by the setters: 1000 single-line text, 2000 wrapped text, 4000 image frame,
     * 5000 animated image box. layout also sizes 6000 as an empty line of font height. Zero, the
     * default, is handled by neither layout nor paint.
     */
    public int type;
    public String text;
    /**
     * Which frame of the image strip to draw for type 4000; setImage keeps it within 0 to
     * frameCount - 1.
     */
    public int frameIndex;
    /**
     * Top-left position read by paint; nothing here sets x or y, so the caller places the item
     * after layout.
     */
    public int x;
    public int y;
    /**
     * Size computed by layout; it keeps its previous value when layout's guards skip a kind.
     */
    public int width;
    public int height;
    /**
     * Wrapped String[] lines for type 2000, filled by layout, or the AnimatedImage for type 5000;
     * paint casts it according to type.
     */
    public Object content;

    private Image image;
    /**
     * Number of equal-width frames laid side by side in image; setImage sets it to 2.
     */
    public int frameCount;
    /**
     * Height of the whole strip and width of one frame, cached when an image is set.
     */
    private int imageHeight;
    private int frameWidth;

    /**
     * A null text is replaced with a fixed fallback, so layout and paint get a string.
     */
    public final void setText(String text)
    {
        if (text == null)
        {
            text = "\u041d\u0435\u0438\u0437\u0432\u0435\u0441\u0442\u043d\u043e"; // "Неизвестно"
        }
        type = 1000; // single-line text
        this.text = text;
    }

    /**
     * Like setText, but layout will split the text into lines no wider than its maxWidth.
     */
    public final void setWrappedText(String text)
    {
        if (text == null)
        {
            text = "\u041d\u0435\u0438\u0437\u0432\u0435\u0441\u0442\u043d\u043e"; // "Неизвестно"
        }
        this.type = 2000; // wrapped text
        this.text = text;
    }

    /**
     * Passing null keeps the image from an earlier call, so only the frame changes; if no image
     * was ever set, the call returns without changing type. Example: a 40x20 strip gives
     * frameWidth 20 and imageHeight 20, and frameIndex 5 falls back to frame 0.
     */
    public final void setImage(int frameIndex, Image image, int size)
    {
        if (image != null)
        {
            this.frameCount = 2;
            this.image = image;
            this.imageHeight = this.image.getHeight();
            this.frameWidth = this.image.getWidth() / this.frameCount;
        }

        if (this.image == null)
        {
            return;
        }
        if (frameIndex < 0 || frameIndex >= this.frameCount)
        {
            frameIndex = 0;
        }
        type = 4000; // image frame
        this.frameIndex = frameIndex;
    }

    /**
     * The placeholder text is what layout and paint use when content holds no AnimatedImage.
     */
    public final void setCustomContent(AnimatedImage animatedImage, String placeholder)
    {
        type = 5000; // custom content
        text = placeholder;
        try
        {
            if (animatedImage != null)
            {
                content = animatedImage;
            }
        }
        catch (Exception e)
        {
            content = null;
        }
    }

    /**
     * Must run before painting, since it sets width and height and, for wrapped text, builds the
     * line array paint reads. For the image kinds, a maxWidth or maxHeight of zero or less means
     * no limit; wrapped text is not laid out at all when maxWidth is zero or less.
     */
    public final void layout(int maxWidth, int maxHeight, Font font)
    {
        switch (type)
        {
            case 1000:
                if (this.text != null)
                {
                    this.width = font.stringWidth(this.text);
                    this.height = font.getHeight();
                }
                break;
            case 2000:
                if (maxWidth > 0 && this.text != null)
                {
                    this.width = font.stringWidth(this.text);
                    this.height = font.getHeight();
                    this.content = GraphicsUtil.wrapText(this.text, font, 0, maxWidth);
                    // The unwrapped width decides. If the text fits, it keeps one line of font
                    // height; otherwise each wrapped line takes font height plus one pixel, minus
                    // the last gap. Example: font height 12 and 3 lines gives 13 * 3 - 1 = 38.
                    if (this.width > maxWidth)
                    {
                        // the whole text was wrapped
                        this.width = maxWidth;
                        this.height = (font.getHeight() + 1) * ((String[]) this.content).length - 1;
                    }
                }
                break;
            case 4000:

                // A frame wider than maxWidth is cut to maxWidth, so frameWidth 20 with maxWidth
                // 16 gives 16; paint clips the drawing to this box.
                if (maxWidth > 0)
                {
                    this.width = this.frameWidth > maxWidth ? maxWidth : this.frameWidth;
                }
                else
                {
                    this.width = this.frameWidth;
                }

                if (maxHeight > 0)
                {
                    this.height = this.imageHeight > maxHeight ? maxHeight : this.imageHeight;
                }
                else
                {
                    this.height = this.imageHeight;
                }
                break;
            case 5000:
                if (this.content == null)
                {
                    // With no text the box is the width of a single character.
                    if (this.text == null)
                    {
                        this.width = font.charWidth('P');
                    }
                    else
                    {
                        // Without an image the box is the text width capped at four font heights,
                        // so font height 12 caps it at 48 pixels.
                        int textWidth = font.stringWidth(this.text);
                        this.width = textWidth < (font.getHeight() << 2) ?
                            textWidth :
                            font.getHeight() << 2;
                    }

                    this.height = font.getHeight();
                }
                else
                {
                    AnimatedImage mainImage = (AnimatedImage) this.content;
                    // The box shrinks to the limit but never grows past the image; paint centres
                    // the image in it.
                    if (maxWidth > 0)
                    {
                        this.width = maxWidth > mainImage.getWidth() ? mainImage.getWidth() : maxWidth;
                    }
                    else
                    {
                        this.width = mainImage.getWidth();
                    }

                    if (maxHeight > 0)
                    {
                        this.height = maxHeight > mainImage.getHeight() ? mainImage.getHeight() : maxHeight;
                    }
                    else
                    {
                        this.height = mainImage.getHeight();
                    }
                }
                break;
            // An empty line with zero width and one font height; paint draws nothing for this
            // kind.
            case 6000:
                this.height = font.getHeight();
                this.width = 0;
                break;
        }
    }

    /**
     * Uses the item's own bounds as the clip, so the overlap tests reject it only when width or
     * height is zero or less.
     */
    public final void paint(Graphics g, int color, boolean makeBold)
    {
        paintClipped(g, this.x, this.y, this.width, this.height, color, makeBold);
    }

    /**
     * makeBold fakes a bold face by drawing the text a second time one pixel to the right. The
     * rectangle tests are half-open: an item that only touches the clip edge, such as x equal to
     * clipX + clipWidth, is skipped.
     */
    public final void paintClipped(Graphics g, int clipX, int clipY, int clipWidth, int clipHeight, int color, boolean makeBold)
    {
        if (this.x >= clipX + clipWidth || this.x + this.width <= clipX)
        {
            return;
        }
        if (this.y >= clipY + clipHeight ||
            this.y + this.height <= clipY)
        {
            return;
        }
        switch (type)
        {
            case 1000:
                g.setColor(color);
                g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
                if (makeBold)
                {
                    g.drawString(text, x + 1, y, Graphics.LEFT | Graphics.TOP);
                }
                break;
            case 2000:
                String[] lines = (String[]) this.content;
                Font font = g.getFont();
                g.setColor(color);
                int linePos = this.y;
                for (int i = 0; i < lines.length; i++)
                {
                    // Lines whose whole band of font height plus one lies above the clip top are
                    // stepped over without drawing; the band height comes from the Graphics'
                    // current font, not the Font passed to layout.
                    if (linePos + (font.getHeight() + 1) < clipY)
                    {
                        linePos += font.getHeight() + 1;
                        continue;
                    }
                    g.drawString(lines[i], this.x, linePos, Graphics.LEFT | Graphics.TOP);
                    if (makeBold)
                    {
                        g.drawString(lines[i], this.x + 1, linePos, Graphics.LEFT | Graphics.TOP);
                    }
                    linePos += font.getHeight() + 1;
                    // Stop once the next line would start below the clip bottom.
                    if (linePos > clipY + clipHeight)
                    {
                        return;
                    }
                }
                break;
            case 5000:
                int oldClipX = g.getClipX();
                int oldClipY = g.getClipY();
                int oldClipWidth = g.getClipWidth();
                int oldClipHeight = g.getClipHeight();
                // Intersects the clip with the item box so content larger than the box cannot draw
                // outside it; the saved clip is put back after drawing.
                g.clipRect(this.x, this.y, this.width, this.height);
                if (this.content == null)
                {
                    g.setColor(color);
                    // The outline is drawn one pixel inside width and height so it fits within the
                    // clipped box.
                    g.drawRect(this.x, this.y, this.width - 1, this.height - 1);
                    if (this.text == null)
                    {
                        g.drawChar('P', this.x, this.y, Graphics.LEFT | Graphics.TOP);
                    }
                    else
                    {
                        g.drawString(this.text, this.x, this.y, Graphics.LEFT | Graphics.TOP);
                    }
                }
                else
                {
                    AnimatedImage mainImage = (AnimatedImage) this.content;
                    // Centred by halving the free space. An image larger than the box gets a
                    // negative offset: box width 30 and image width 40 start at x - 5, and the
                    // clip crops both sides.
                    mainImage.draw(g, this.x + ((this.width - mainImage.getWidth()) >> 1),
                            this.y + ((this.height - mainImage.getHeight()) >> 1));
                }
                g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
                break;
            case 4000:
                // Same clip save and restore as the animated case; the frame is drawn into the box
                // that layout may have shrunk.
                oldClipX = g.getClipX();
                oldClipY = g.getClipY();
                oldClipWidth = g.getClipWidth();
                oldClipHeight = g.getClipHeight();
                g.clipRect(this.x, this.y, this.width, this.height);
                GraphicsUtil.drawFrame(g, image, this.x, this.y, this.width, this.height,
                    this.frameIndex, this.frameCount, true);
                g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
                break;
            // Type 6000 and unset items draw nothing.
            default:
                return;
        }
    }
}
