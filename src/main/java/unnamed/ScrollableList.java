/*
 * Scrollable vertical list built on ItemMenu, which supplies the items, the selection and the
 * scroll state. Setup runs setItems, then layoutItems to decide how many rows fit, then
 * setPosition to place the list and lay out the viewport. Each paint eases any pending scrollDelta
 * into scrollOffset before drawing. Key and pointer handlers change the selection and scroll, keep
 * the optional scroll bar in step, and set pendingCommand to -5 to activate an item. Subclasses
 * draw the background and each row's area.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class ScrollableList extends ItemMenu {
  
  protected int originX, originY, menuWidth, menuHeight;
  protected ScrollBar2 scrollBar;
  private boolean pressed;
  private int pressedIndex;
  private int contentWidth;
  private int visibleCount;
  
  // list container with optional scroll buttons and a scroll bar
  
  protected void setItems (CardView[] elements) {
    // A null array is ignored and the current items stay. Clearing contentWidth makes
    // measureItems measure the new items.
    if (elements == null) return;
    contentWidth = 0;
    items = elements;
    contentHeight = 0;
    selectedIndex = 0;
  }
  
  protected void setWidth (int width) {
    menuWidth = width; super.setOuterSize(width, 0);
  }
  
  protected final boolean layoutItems
  (int height, int columns, boolean extraMargins) {
    
    if (items == null) return false;
    scrollDelta = scrollOffset = 0;
    // With extra margins 16 pixels are kept out of the available height.
    int len = extraMargins ? height - 16
      : height, count = items.length;
    
    if (len < 0 || count == 0) {
      visibleCount = 0;
    } else {
      // a single column
      measureItems();
      if (count < 0) {
        innerHeight = contentHeight;
        count = items.length;
      } else if (count > items.length) {
        count = items.length;
        innerHeight = contentHeight;
      } else innerHeight = count *
        (items[0].height + itemGap) - itemGap;
      // Drops rows until the rows plus padding fit: 10 rows of 20 with gap 2, padding 4 and height
      // 100 start at 218 and end at 86 with 4 rows, giving outerHeight 94.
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
    
    // True means not every item fits, so scrolling is needed.
    return items.length > visibleCount;
  }
  
  /**
   * contentWidth caches the widest item width; once positive, items are not measured again.
   * contentHeight sums heights with a gap between rows, e.g. three rows of 20 with gap 2 give 64.
   * items must be non-empty, since items[0] is read before the loop.
   */
  protected final int measureItems () {
    if (items == null) return 0;
    if (contentWidth > 0) return contentWidth;
    int itemHeight = font.getHeight() + (items[0].paddingY << 1);
    for (int i=0; i < items.length; i++) {
      items[i].layoutContent(-1, itemHeight, font);
      contentWidth = (contentWidth > items[i].width)
        ? contentWidth : items[i].width;
      contentHeight += items[i].height + itemGap;
    }
    contentHeight -= itemGap;
    return contentWidth;
  }
  
  protected Font font;
  
  protected boolean scrollButtons;
  
  protected void setPosition (int x, int y, int anchor) {
    if (items == null) return;
    
    // Anchors 1 to 4 set the origin from the given corner; any other value keeps the previous
    // origin.
    switch (anchor) {
      case 1: // top left
        originX = x; originY = y; break;
      case 2: // bottom left
        originX = x; originY = y - menuHeight; break;
      case 3: // top right
        originX = x - menuWidth; originY = y; break;
      case 4: // bottom right
        originX = x - menuWidth; originY = y - menuHeight; break;
    }
    if (originX < 0) originX = -originX;
    
    if (scrollButtons) {
      viewX = originX; // a stack of buttons and items
      // The 8-pixel shift leaves room for the upper scroll-button strip that selectAt hit-tests.
      viewY = originY + 8;
    } else {
      viewX = originX;
      viewY = originY;
    }
    
    layoutViewport(viewX, viewY);
    if (scrollBar != null) {
      scrollBar.updateLayout(originX +
        menuWidth - scrollBar.areaWidth - 1, originY + 1);
      scrollBar.setScrollPosition(scrollOffset);
    }
  }
  
  protected abstract void drawContent (Graphics g);
  protected abstract void drawItem (Graphics g, int index,
    int x, int y, int width, int height);
  
  protected void paint (Graphics g) {
    if (items == null) return;
    
    if (scrollDelta != 0) {
      // Each frame moves part of the remaining delta, so the list slides to its target over
      // several frames.
      int step = GraphicsUtil.easeScroll(scrollDelta, 5);
      scrollDelta -= step; scrollOffset += step;
      layoutViewport(viewX, viewY);
    }
    
    if (font != null) g.setFont(font);
    
    // Three clips follow: the whole menu for the background, the rows area for each row's
    // full-width area, and the inner area for item content.
    g.setClip(originX, originY, menuWidth, menuHeight);
    drawContent(g);
    g.setClip(originX, innerY, menuWidth, innerHeight);
    for (int i=0; i < items.length; i++) {
      drawItem(g, i, originX, // clickable area
        items[i].originY, menuWidth, items[i].height);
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
      // The bar shows the target position, including scrolling still to be animated.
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
      originX, originY, menuWidth, menuHeight)) {
        
      pressed = true;
      // A press is offered to the scroll bar first, then to the scroll buttons, which act as keys
      // -1 and -2, and only then to the items.
      if (scrollBar != null && scrollBar.onPointerPressed(x, y)) {
        
        int keyCode = scrollBar.consumeAction();
        handleKeyAction(keyCode, font);
        scrollBar.setScrollPosition(scrollOffset + scrollDelta); return true;
      }
      
      if (scrollButtons) {
        if (GraphicsUtil.containsPoint(x, y, originX + 1,
          originY + 1, menuWidth - 2, 8)) {
            
          return handleKeyAction(-1, font);
        } if (GraphicsUtil.containsPoint(x, y, originX + 1,
          viewY + outerHeight + 1, menuWidth - 2, 8)) {
            
          return handleKeyAction(-2, font);
        }
      }
      
      // Remembering the selection before the press lets release activate only when the press
      // landed on the item already selected, so a first tap selects and a second tap activates.
      pressedIndex = selectedIndex;
      if (selectItemAt(x, y)) {
        // When the list overflows, a partly hidden selected item gets a scrollDelta that brings
        // its top or bottom edge inside the inner area.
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
    if (!pressed) return false;
    pressed = false;
    if (scrollBar != null && scrollBar.onPointerReleased(x, y)) return false;
    pendingCommand = 0;
    if (pressedIndex == selectedIndex && GraphicsUtil.containsPoint
      (x, y, originX, items[selectedIndex].originY,
        outerWidth, items[selectedIndex].height)) {
          
      pendingCommand = -5; return true; // activate
    } return false;
  }
  
  protected boolean handlePointerDragged (int x, int y) {
    if (pressed && GraphicsUtil.containsPoint(x, y,
      originX, originY, menuWidth, menuHeight)) {
        
      if (scrollBar != null && scrollBar.onPointerDragged(x, y)) {
        scrollOffset += scrollBar.getDelta();
        // Keeps scrollOffset between innerHeight - contentHeight and 0; with content 200 and inner
        // 92 that is -108 to 0.
        if (scrollOffset >= 0) {
          scrollOffset = 0;
        } else if (-scrollOffset > (contentHeight - innerHeight)) {
          scrollOffset = innerHeight - contentHeight;
        } layoutViewport(viewX, viewY); return false;
      } return selectItemAt(x, y);
    } return false;
  }
  
  private boolean selectItemAt (int x, int y) {
    for (int i=0; i < items.length; i++) {
      // The first painted item whose bottom is at or below y decides the result; a y above its
      // top, such as in the gap, selects nothing.
      if (items[i].painted && y <= items[i].originY + items[i].height) {
        if (y >= items[i].originY && GraphicsUtil.containsPoint(x, y, originX,
          items[i].originY, menuWidth, items[i].height)) {
            
          // The old item's flag is cleared before the new one is set, so one item is marked at a
          // time.
          items[selectedIndex].selected = 0;
          items[(selectedIndex = i)].selected = 1; return true;
        } else return false;
      }
    } return false;
  }
}
