/*
 * Draws an animated progress bar. configure loads a background strip and a gauge tile from
 * resources. Each drawBar call tiles the background across the whole bar, then tiles the gauge
 * across only the filled width. It also moves a scroll offset on by 2 pixels, so repeated repaints
 * make the gauge appear to move.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GaugeBar extends ProgressBar
{

    private Image backImage;
    private Image gaugeImage;
    /**
     * Horizontal scroll of the gauge tiles in pixels, kept in the range 0 to one tile width minus
     * 1.
     */
    private int offset;

    GaugeBar()
    {
    }

    protected final void configure(String title, int maxValue, int backFrame, int gaugeFrame, int textColor)
    {
        super.configure(title, maxValue, backFrame, gaugeFrame, textColor);
        // Load errors are swallowed, leaving any image that failed as it was before the call.
        try
        {
            backImage = GraphicsUtil.createFrameImage(Image.createImage("/GaugeBackImg.png"), 3, backFrame, true);
            backImage = GraphicsUtil.createBarImage(backImage, 8);
            gaugeImage = Image.createImage("/GaugeImg.png");
            gaugeImage = GraphicsUtil.createFrameImage(gaugeImage, 3, gaugeFrame, true);
        }
        catch(Exception e) { }
    }

    protected final void drawBar(Graphics graphics, int barX, int barY, int barWidth, int barHeight, int fillWidth)
    {
        GraphicsUtil.drawTiledImage(graphics, barX, barY, barWidth, barHeight, backImage);
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // clipRect intersects with the current clip, so the gauge cannot spill past the filled
        // width; the saved clip is restored after the loop.
        graphics.clipRect(barX, barY, fillWidth, barHeight);
        // scroll the gauge tiles by the current offset inside the filled area
        for(int tile = 0; tile * gaugeImage.getWidth() - offset <= fillWidth + gaugeImage.getWidth(); tile++)
            graphics.drawImage(gaugeImage, barX + tile * gaugeImage.getWidth() - offset, barY, Graphics.TOP | Graphics.RIGHT);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        // Worked example: with a 12-pixel tile the offset goes 0, 2, 4, 6, 8, 10 and then wraps to
        // 0, one full tile cycle every 6 frames.
        offset += 2;
        if(offset >= gaugeImage.getWidth())
            offset = 0;
    }
}
