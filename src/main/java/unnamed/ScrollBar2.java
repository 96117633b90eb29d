/*
 * Implements a vertical scroll bar whose geometry subclasses set through updateLayout and whose
 * look they supply through the paint hooks. setContentLength sizes the thumb and setScrollPosition
 * maps a content offset onto the track. The pointer methods turn taps above or below the thumb
 * into a key code, read once through consumeAction, and turn thumb drags into a delta read through
 * getDelta.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class ScrollBar2 {
    protected int viewSize;
    protected int areaX;
    protected int areaY;
    protected int areaWidth;
    protected int areaHeight;
    protected int trackX;
    protected int trackY;
    protected int trackWidth;
    protected int trackHeight;
    protected int thumbX;
    private int thumbY;
    protected int thumbWidth;
    private int thumbLength;
    private int delta;
    private int contentLength;
    private int dragStart;
    protected boolean pressed;
    protected int state;
    private boolean dragging;
    protected int action;

  abstract protected void updateLayout(int x, int y);
  protected void paintBackground(Graphics g, int x, int y, int width, int height) {} 
  protected void paintThumb(Graphics g, int x, int y, int width, int height) {} 

    /**
     * The thumb gets the visible share of the track, e.g. view 100, track 200 and content 400 give
     * 50, never less than 10; a track of 10 or less hides it, and len must not be zero.
     */
    protected void setContentLength(int len) {
        if(trackHeight <= 10) {
            thumbLength = 0;
            return;
        }
        contentLength = len;
        thumbLength = viewSize * trackHeight / len;
        if(thumbLength < 10) {
            thumbLength = 10;
        }
    }
    
    /**
     * pos runs from 0 down to minus the overflow, e.g. pos -150 with content 400, view 100, track
     * 200 and thumb 50 puts thumbY 75 below trackY; contentLength must exceed viewSize.
     */
    public final void setScrollPosition(int pos) {
        if(thumbLength == 0)
            return;
        thumbY = ((-pos) * (trackHeight - thumbLength) / (contentLength - viewSize)) + trackY;
    }
    
    public final void paint(Graphics g)  {
        final int sx = g.getClipX();
        final int sy = g.getClipY();
        final int sw = g.getClipWidth();
        final int sh = g.getClipHeight();
        
        g.setClip(areaX, areaY, areaWidth, areaHeight);
        paintBackground(g, areaX, areaY, areaWidth, areaHeight);
        
        if(thumbLength == 0)
            return;
        
        // Clamps the thumb into the track, because drags and scroll positions can place it
        // outside.
        if(thumbY < trackY)
            thumbY = trackY;
        else if(thumbY + thumbLength > trackY + trackHeight)
            thumbY = (trackY + trackHeight) - thumbLength; 
        
        g.setClip(trackX, trackY, trackWidth, trackHeight);
        paintThumb(g, thumbX, thumbY, thumbWidth, thumbLength);
        
        g.setClip(sx, sy, sw, sh);
    }
    
    public final int getDelta() {
        return delta;
    }
   
    public final int consumeAction() {
        int n = action;
        action = 0;
        return n;
    }
    
    /**
     * Hits are tested over the track height in a strip widened 4 pixels to the left; the part
     * above the thumb yields KEY_NUM1, the part below yields KEY_NUM7, and the thumb itself starts
     * a drag.
     */
    public boolean onPointerPressed(int x, int y) {
        if(!GraphicsUtil.containsPoint(x, y, areaX - 4, trackY, areaWidth + 4, trackHeight)) 
            return false;
        pressed = true;
        if(GraphicsUtil.containsPoint(x, y, areaX - 4, trackY, areaWidth + 4, thumbY - trackY)) {
            action = Canvas.KEY_NUM1;
            return true;
        }
        if(GraphicsUtil.containsPoint(x, y, areaX - 4, thumbY + thumbLength, areaWidth + 4, trackY + trackHeight - thumbY - thumbLength)) {
            action = Canvas.KEY_NUM7;
            return true;
        }
        if(GraphicsUtil.containsPoint(x, y, areaX - 4, thumbY, areaWidth + 4, thumbLength)) {
            dragStart = y;
            dragging = true;
            state = 2;
            return true;
        }
        return false;
    }
    
    public boolean onPointerReleased(int x, int y) {
        if(!pressed)
            return false;
        pressed = false;
        state = 0;
        dragging = false;
        return true;
    }
    
    public boolean onPointerDragged(int x, int y) {
        if(!dragging)
            return false;
        if(!GraphicsUtil.containsPoint(x, y, areaX - 4, trackY, areaWidth + 4, trackHeight))
            return false;
        // Moving the pointer up 5 pixels on a 200-pixel track with a 50-pixel thumb gives delta 20
        // while the thumb follows the pointer; dragStart advances so each delta counts only new
        // movement.
        delta = ((dragStart - y) * trackHeight) / thumbLength;
        thumbY = y - (dragStart - thumbY);
        dragStart = y;
        return true;
    }
    
}
