package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class ScrollableList extends ItemMenu {
  
  protected int originX, originY, width3, height2;
  protected ScrollBar2 scrollBar;
  private boolean pressed2;
  private int pressedIndex2;
  private int contentHeight2;
  private int visibleCount;
  
  // list container with optional scroll buttons and a scroll bar
  
  protected void setItems (CardView[] elements) {
    // A null array is ignored and the current items stay. Clearing contentHeight2 makes
    // computeContentHeight measure the new items.
    if (elements == null) return;
    contentHeight2 = 0;
    items = elements;
    contentHeight = 0;
    selectedIndex = 0;
  }
  
  protected void setWidth (int width) {
    width3 = width; super.setOuterSize(width, 0);
  }
  
  /**
   * Fits as many rows as the height allows, assuming every item is as tall as items[0], keeping at
   * least one row. Resets scrolling and returns true only when some items don't fit.
   */
  protected final boolean layoutItems
  (int height, int columns, boolean extraMargins) {
    
    if (items == null) return false;
    scrollDelta = scrollOffset = 0;
    // extraMargins takes 16 pixels off the given height.
    int len = extraMargins ? height - 16
      : height, count = items.length;
    
    if (len < 0 || count == 0) {
      visibleCount = 0;
    } else {
      // a single column
      computeContentHeight();
      if (count < 0) {
        innerHeight = contentHeight;
        count = items.length;
      } else if (count > items.length) {
        count = items.length;
        innerHeight = contentHeight;
      } else innerHeight = count *
        (items[0].height + itemGap) - itemGap;
      // Drops one row at a time until rows plus top and bottom padding fit.
      while (count != 1 && innerHeight >
        (len - (paddingY << 1))) {
        innerHeight -= items[0].height + itemGap;
        count--;
      }
      outerHeight = innerHeight + (paddingY << 1);
      visibleCount = count;
    }
    
    if (visibleCount < 1) return false;
    scrollButtons = false; scrollBar = null;
    
    return items.length > visibleCount;
  }
  
  /**
   * contentHeight2 caches the widest item width; once positive, items are not measured again.
   * contentHeight sums heights with a gap between rows, e.g. three rows of 20 with gap 2 give 64.
   * items must be non-empty, since items[0] is read before the loop.
   */
  protected final int computeContentHeight () {
    if (items == null) return 0;
    if (contentHeight2 > 0) return contentHeight2;
    int itemHeight = font.getHeight() + (items[0].paddingY << 1);
    for (int i=0; i < items.length; i++) {
      items[i].layoutContent(-1, itemHeight, font);
      contentHeight2 = (contentHeight2 > items[i].width)
        ? contentHeight2 : items[i].width;
      contentHeight += items[i].height + itemGap;
    }
    contentHeight -= itemGap;
    return contentHeight2;
  }
  
  protected Font font;
  
  protected boolean scrollButtons;
  
  protected void setPosition (int x, int y, int anchor) {
    if (items == null) return;
    
    // Anchors other than 1 to 4 keep the previous origin.
    switch (anchor) {
      case 1: // top left
        originX = x; originY = y; break;
      case 2: // bottom left
        originX = x; originY = y - height2; break;
      case 3: // top right
        originX = x - width3; originY = y; break;
      case 4: // bottom right
        originX = x - width3; originY = y - height2; break;
    }
    // A negative x is mirrored to its absolute value.
    if (originX < 0) originX = -originX;
    
    // Scroll buttons take the top 8 pixels, so the viewport starts below them.
    if (scrollButtons) {
      width = originX; // a stack of buttons and items
      height = originY + 8;
    } else {
      width = originX;
      height = originY;
    }
    
    layoutViewport(width, height);
    if (scrollBar != null) {
      // The scroll bar sits inside the right edge with a 1 pixel margin.
      scrollBar.updateLayout(originX +
        width3 - scrollBar.areaWidth - 1, originY + 1);
      scrollBar.setScrollPosition(scrollOffset);
    }
  }
  
  protected abstract void drawContent (Graphics g);
  protected abstract void drawItem (Graphics g, int index,
    int x, int y, int width, int height);
  
  protected void paint (Graphics g) {
    if (items == null) return;
    
    // Moves part of the pending scrollDelta into scrollOffset each frame for an eased scroll, then
    // lays out at the new offset.
    if (scrollDelta != 0) {
      int step = GraphicsUtil.easeScroll(scrollDelta, 5);
      scrollDelta -= step; scrollOffset += step;
      layoutViewport(width, height);
    }
    
    if (font != null) g.setFont(font);
    
    // Clips narrow in turn: whole area for the background, inner rows for item backgrounds, inner
    // box for item content.
    g.setClip(originX, originY, width3, height2);
    drawContent(g);
    g.setClip(originX, innerY, width3, innerHeight);
    for (int i=0; i < items.length; i++) {
      drawItem(g, i, originX, // clickable area
        items[i].originY, width3, items[i].height);
    } g.setClip(innerX, innerY, innerWidth, innerHeight);
    
    for (int i=0; i < items.length; i++) {
      items[i].paint(g, innerX, innerY, innerWidth, innerHeight);
    }
    
    if (scrollBar != null) scrollBar.paint(g);
  }
  
  protected boolean handleKey (int keyCode) {
    if (items == null) return false;
    boolean consumed = handleKeyAction(keyCode, font);
    
    if (scrollBar != null) {
      // The bar shows where scrolling will end, not the current animated offset.
      scrollBar.setScrollPosition(scrollOffset + scrollDelta);
    } return consumed;
  }
  
  protected boolean handleSelectKey (int keyCode) {
    // -5: select key code
    if (keyCode == -5) {
      pendingCommand = -5;
      return true;
    }
    
    return false;
  }
  
  protected boolean selectAt (int x, int y) {
    if (items != null && GraphicsUtil.containsPoint(x, y,
      originX, originY, width3, height2)) {
        
      pressed2 = true;
      if (scrollBar != null && scrollBar.onPointerPressed(x, y)) {
        
        int keyCode = scrollBar.consumeAction();
        handleKeyAction(keyCode, font);
        scrollBar.setScrollPosition(scrollOffset + scrollDelta); return true;
      }
      
      if (scrollButtons) {
        // The top and bottom 8 pixel strips act as key codes -1 and -2.
        if (GraphicsUtil.containsPoint(x, y, originX + 1,
          originY + 1, width3 - 2, 8)) {
            
          return handleKeyAction(-1, font);
        } if (GraphicsUtil.containsPoint(x, y, originX + 1,
          height + outerHeight + 1, width3 - 2, 8)) {
            
          return handleKeyAction(-2, font);
        }
      }
      
      // Index from before this press, so a release activates only when the press hit the item that
      // was already selected.
      pressedIndex2 = selectedIndex;
      if (selectItemAt(x, y)) {
        // When content overflows, scrollDelta brings the selected row fully into view; the top
        // edge is checked first.
        if (contentHeight > innerHeight) {
          if (items[selectedIndex].originY < innerY) {
            scrollDelta = innerY - items[selectedIndex].originY;
          } else if (items[selectedIndex].originY + items[selectedIndex].height >
            innerY + innerHeight) {

            scrollDelta = (innerY + innerHeight) - items[selectedIndex].originY -
              items[selectedIndex].height;
          }
        } return true;
      }
    } return false;
  }
  
  protected boolean handlePointerReleased (int x, int y) {
    if (!pressed2) return false;
    pressed2 = false;
    if (scrollBar != null && scrollBar.onPointerReleased(x, y)) return false;
    // Any release clears a pending command; only a release inside the selected row sets the select
    // code -5.
    pendingCommand = 0;
    if (pressedIndex2 == selectedIndex && GraphicsUtil.containsPoint
      (x, y, originX, items[selectedIndex].originY,
        outerWidth, items[selectedIndex].height)) {
          
      pendingCommand = -5; return true; // activate
    } return false;
  }
  
  protected boolean handlePointerDragged (int x, int y) {
    if (pressed2 && GraphicsUtil.containsPoint(x, y,
      originX, originY, width3, height2)) {
        
      if (scrollBar != null && scrollBar.onPointerDragged(x, y)) {
        scrollOffset += scrollBar.getDelta();
        // Clamps scrollOffset to innerHeight - contentHeight .. 0; e.g. content 300 and viewport
        // 100 allow -200 to 0.
        if (scrollOffset >= 0) {
          scrollOffset = 0;
        } else if (-scrollOffset > (contentHeight - innerHeight)) {
          scrollOffset = innerHeight - contentHeight;
        } layoutViewport(width, height); return false;
      } return selectItemAt(x, y);
    } return false;
  }
  
  /**
   * Relies on items ordered top to bottom: the first painted item whose bottom is at or below y
   * decides, and a y in the gap above it selects nothing.
   */
  private boolean selectItemAt (int x, int y) {
    for (int i=0; i < items.length; i++) {
      if (items[i].painted && y <= items[i].originY + items[i].height) {
        if (y >= items[i].originY && GraphicsUtil.containsPoint(x, y, originX,
          items[i].originY, width3, items[i].height)) {
            
          items[selectedIndex].selected = 0;
          items[(selectedIndex = i)].selected = 1; return true;
        } else return false;
      }
    } return false;
  }
}
