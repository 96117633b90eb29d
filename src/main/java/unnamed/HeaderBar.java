/*
 * Draws a header strip made of a tiled vertical gradient, an optional logo at the right edge and a
 * one-line title. When the title is wider than the room left of the logo, it scrolls left once and
 * then back. setWidth fixes the strip height and builds the gradient, setTitle lays out the title
 * and restarts its scroll, and layout pins the strip at the origin. Each paint call advances the
 * scroll by one pixel. Its input and event methods handle nothing and return false.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HeaderBar extends Control {
    private Image logo;
    private Image background;
    private boolean visible;
    private static Font font = GraphicsUtil.hintFont;
    /**
     * Shared by every header; after changing them, call reset() to rebuild the gradient, since
     * setWidth builds it only while none exists.
     */
    public static int gradientTop = 0x00014477;
    public static int gradientBottom = 0x00002541;
    public static int textColor = 0x00FFFFFF;
    
    private CardView marquee;
    private ItemMenu layout = new ItemMenu();
    /**
     * scrollOffset is the title's leftward shift in pixels, from zero down to space minus title
     * width; scrollState 1 moves left, 2 moves back right and 3 means done.
     */
    private int scrollOffset;
    private int scrollState;
    
    public HeaderBar() {
        layout.setPadding(4, 2, 0);
        try {
            logo = Image.createImage("/logo.png");   
        }
        catch(Exception ex) {}
    }

    public final void activate() {
        setTitle(null);
    }

    public final boolean handleEvent(Message2 event) {
        return false;
    }

    public final void update() {
    
    }

    public final void stepNetRequest() {
    
    }

    public final boolean setEnabled(boolean enabled) {
        return false;
    }

    public final boolean isEnabled() {
        return false;
    }

    public final void setTitle(String title) {
        if(title == null) 
            title = "Mobile Gordonia";
        // Setting the current text again returns early, so repeated calls do not restart the
        // scroll.
        if(marquee != null && title.equals(marquee.getText()))
            return;
        // The first title creates the text view with textColor; later titles only swap the text
        // and keep its colours.
        if(marquee == null) {
            marquee = new CardView();
            marquee.setText(title, textColor, textColor);
        }
        else {
            marquee.setItemText(title);
        }
        marquee.layoutContent(-1, -1, font);       
        scrollState = 1;
        scrollOffset = 0;
        updateTitlePosition(); 
    }
    /**
     * Centres the title vertically in the inner box, e.g. inner height 20 and content height 14
     * place it 3 pixels down.
     */
    private void updateTitlePosition() {
        if(marquee != null) {
            marquee.placeContent(layout.innerX, layout.innerY +
                    ((layout.innerHeight - marquee.contentHeight) / 2));
        }
    }
    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Sets the outer width; the height follows from the font and the logo. Nothing is done when the
     * width and font are unchanged and a height is already set.
     */
    public final void setWidth(int width) {
        if(layout.outerWidth == width && layout.outerHeight != 0 && font == GraphicsUtil.hintFont)
            return;
        font = GraphicsUtil.hintFont;
        // Height is the taller of font and logo plus 4, e.g. font 16 and logo 20 give 24.
        int h = font.getHeight();
        if(logo != null && h < logo.getHeight())
            h = logo.getHeight();
        layout.setOuterSize(width, h + 4);
        if(background == null)
            background = GraphicsUtil.createGradientImage(32, layout.outerHeight, gradientTop, gradientBottom, true);      
    }

    public final void reset() {
        background = GraphicsUtil.createGradientImage(32, layout.outerHeight, gradientTop, gradientBottom, true);
        if(marquee == null)
            return;
        marquee.setColors(textColor, textColor);
    }

    public final int getVisibleHeight() {
       return visible ? layout.outerHeight : 0;
    }

    /**
     * The x and y arguments are ignored; the strip always sits at the origin, with the inner box
     * offset by the padding.
     */
    public final void layout(int x, int y) {
        layout.viewX = 0;
        layout.viewY = 0;
        
        layout.innerX = layout.viewX + layout.paddingX;
        layout.innerY = layout.viewY + layout.paddingY;
        
        updateTitlePosition();
    }

    public final void paint(Graphics g) {   
        if(!visible) 
            return;
        if(background != null) {
            g.setClip(layout.viewX, layout.viewY, layout.outerWidth, layout.outerHeight);
            GraphicsUtil.drawTiledImage(g, layout.viewX, layout.viewY, layout.outerWidth, layout.outerHeight, background);
        }
        g.setClip(layout.innerX, layout.innerY, layout.innerWidth, layout.innerHeight);
        g.setFont(font);
        int logoSpace = 0;
       
        // The logo is right-aligned and vertically centred, and it reserves its width plus 10
        // pixels that the title may not enter.
        if(logo != null) {
            g.drawImage(logo, layout.innerX + layout.innerWidth - logo.getWidth(), layout.innerY +
                    ((layout.innerHeight - logo.getHeight()) >> 1), 0);
            logoSpace = logo.getWidth() + 10;
        }
        if(marquee == null)
            return;
       
        g.clipRect(layout.innerX, layout.innerY, layout.innerWidth - logoSpace,
                layout.innerHeight);
        
        int space = layout.innerWidth - logoSpace;
        
        // Scroll an overlong title left once, then back to the start
        if(marquee.width > space  && scrollState != 3) {
            if(scrollOffset > (space - marquee.width) && scrollState == 1) {
                --scrollOffset;
                scrollState = scrollOffset > (space - marquee.width) ? 1 : 2;
            }
            else if(scrollState == 2) {
                ++scrollOffset;
                scrollState = scrollOffset >= 0 ? 3 : 2;
            }
        }
        else {
            // A title that fits, or has finished scrolling, stays pinned at the left edge.
            scrollOffset = 0;
        }
        
        marquee.placeContent(layout.innerX + scrollOffset, marquee.originY);
        marquee.paint(g, layout.innerX, layout.innerY, layout.innerWidth, layout.innerHeight);
    }

    public final boolean keyPressed(int keyCode) {
        return false;
    }

    public final boolean keyReleased(int keyCode) {
        return false;
    }

    public final boolean pointerPressed(int x, int y) {
        return false;
    }

    public final boolean pointerReleased(int x, int y) {
        return false;
    }

    public final boolean pointerDragged(int x, int y) {
        return false;
    }

    public final boolean keyRepeated(int keyCode) {
        return false;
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

}
