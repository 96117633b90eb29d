/*
 * Draws a horizontal progress bar with an optional caption centred on it, clipped to its own
 * rectangle. Calls must follow the order configure, setSize, setPosition, because setSize reads
 * the caption set by configure and setPosition reads the height set by setSize. Each paint call
 * advances a displayed fill width that creeps one pixel per frame towards the width of the next
 * step, giving a moving bar between setValue updates.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ProgressBar {
  
  private int left, top, maxValue, value, barWidth;
  protected int barHeight;
  private int trackColor, fillColor, displayedValue;
  private int textColor, labelWidth;
  private Font font;
  private String label;
  
  // ProgressBar with or without a text label.
  // Text is disabled with null as caption.
  
  public ProgressBar () {
    font = GraphicsUtil.hintFont;
  }
  
  protected void configure (String caption, int maxValue,
    int trackColor, int fillColor, int textColor) {
      
    if (caption != null) {
      this.textColor = textColor; // caption
      label = caption; labelWidth = font.stringWidth(caption);
    }
    
    // A maximum below 1 becomes 5, which also keeps the divisions in paint away from zero.
    if (maxValue < 1) {
      // default number of steps
      this.maxValue = 5;
    } else this.maxValue = maxValue;
    
    this.trackColor = trackColor;
    this.fillColor = fillColor;
  }
  
  protected final void setSize (int width, int height) {
    barWidth = width;
    if (label != null) {
      // With a caption the requested height is ignored and the bar fits the font with one pixel
      // above and below.
      barHeight = font.getHeight() + 2;
    } else barHeight = height;
  }
  
  protected final void setPosition (int x, int y, int anchor) {
    // y is the bottom edge of the bar.
    left = x; top = y - barHeight;
  }
  
  protected final void setValue (int value) {
    if (value < 0) {
      this.value = 0;
    } else if (value > maxValue) {
      this.value = maxValue;
    } else this.value = value;
  }
  
  protected void drawBar (Graphics g, int x, int y,
    int width, int height, int progressWidth) {
    
    g.setColor(trackColor);
    g.fillRect(x, y, width, height);
    g.setColor(fillColor);
    g.fillRect(x, y, progressWidth, barHeight);
  }
  
  protected final void paint (Graphics g) {
    // Jumps the fill up to the current value first; with width 100, maximum 5 and value 2 this is
    // 40.
    if (displayedValue < ((barWidth * value) / maxValue)) {
      displayedValue = (barWidth * value) / maxValue;
    }
    
    // The caller's clip is saved here and restored at the end so drawing outside the bar is
    // unaffected.
    int lastClipX = g.getClipX(), lastClipY = g.getClipY(),
    lastClipWidth = g.getClipWidth(), lastClipHeight = g.getClipHeight();
    
    g.setClip(left, top, barWidth, barHeight);
    
    drawBar(g, left, top, barWidth, barHeight, displayedValue);
    // advance the displayed fill towards the next step
    if (displayedValue < ((barWidth * (value + 1)) / maxValue)) {
      displayedValue++;
    } else if (displayedValue > barWidth) {
      displayedValue = barWidth;
    } else displayedValue = (barWidth * (value + 1)) / maxValue;
    
    if (label != null) {
      g.setFont(GraphicsUtil.hintFont);
      g.setColor(textColor);
      g.drawString(label, left + ((barWidth - labelWidth) >> 1),
        top + 1, Graphics.LEFT | Graphics.TOP);
    }
    
    g.setClip(lastClipX, lastClipY, lastClipWidth, lastClipHeight);
  }
}
