package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Choice list drawn as a filled, bordered box with the selected row highlighted; colors come from
 * setItems.
 */
public final class ChoiceList extends ScrollableList {
		private int bgColor;
		private int borderColor;
		private int selectionColor;
		private boolean pressed;

      public ChoiceList(Font font) {
             this.font = font;
     }

      /**
       * texts and values are paired by index, so values needs at least texts.length entries. Null
       * texts hands null items to the superclass.
       */
      public final void setItems(String[] texts, String[] values, int bgColor, int borderColor, int selColor, int textColor, int selectedTextColor) {
             this.bgColor = bgColor;
             this.borderColor = borderColor;
             selectionColor = selColor;

             LabelItem[] items = null;
             if (texts != null) {
                     items = new LabelItem[texts.length];
                     for (int i = 0; i < items.length; i++) {
                             items[i] = new LabelItem(values[i]);
                             items[i].setText(texts[i], textColor, selectedTextColor);
                     }
             }
             super.setItems(items);
             super.setPadding(2, 2, 2);
     }

      public final void setWidth(int width) {
             super.setWidth(width);
     }

      /**
       * Returns contentHeight as recomputed by measureItems.
       */
      public final int getContentHeight() {
             super.measureItems();
             return contentHeight;
     }

      public final void layout(int selection) {
             // Example: measureItems returns 40 and paddingX is 2, so minWidth is 44; with
             // a scroll bar menuWidth becomes at least 56 and outerWidth 44.
             final int minWidth = super.measureItems() + (paddingX << 1);
             super.menuWidth = (super.menuWidth < minWidth) ? minWidth : super.menuWidth;
             super.outerWidth = super.menuWidth;
             if (super.layoutItems(selection, -1, false)) {
                     // content does not fit: reserve 12 pixels on the right for a scroll bar
                     final ScrollBar scrollBar = new ScrollBar();
                     scrollBar.configure(12, super.outerHeight - 2, super.innerHeight);
                     scrollBar.setContentLength(contentHeight);
                     // The scroll bar width is taken out of menuWidth, so the row area keeps at
                     // least minWidth.
                     super.menuWidth = (super.menuWidth < minWidth + 12) ? (minWidth + 12) : super.menuWidth;
                     super.outerWidth = super.menuWidth - 12;
                     super.scrollBar = scrollBar;
             }
             super.innerWidth = super.outerWidth - (paddingX << 1);
             // menuHeight is the box height used for drawing and for the pointer hit tests.
             super.menuHeight = super.outerHeight;
     }

      public final void setPosition(int x, int y, int anchor) {
             super.setPosition(x, y, anchor);
     }

      public final int getWidth(boolean full) {
             return menuWidth;
     }

     protected final void drawContent(Graphics g) {
             g.setColor(bgColor);
             g.fillRect(originX, originY, menuWidth, menuHeight);
             g.setColor(borderColor);
             g.drawRect(originX, originY, menuWidth - 1, menuHeight - 1);
     }

     protected final void drawItem(Graphics g, int index, int x, int y, int width, int height) {
             if (index == selectedIndex) {
                     g.setColor(selectionColor);
                     g.fillRect(x, y, width, height);
             }
     }

      public final void paint(Graphics g) {
             super.paint(g);
     }

      public final boolean handleKey(int keyCode) {
             return super.handleKey(keyCode);
     }

      public final boolean handleSelectKey(int keyCode) {
             return super.handleSelectKey(keyCode);
     }

      /**
       * A press outside the box sets pendingCommand to -5 and is not consumed. pressed records a
       * press that began inside, so release and drag pass through only after one.
       */
      public final boolean selectAt(int x, int y) {
             if (!GraphicsUtil.containsPoint(x, y, originX, originY, menuWidth, menuHeight)) {
                     pendingCommand = -5;
                     return false;
             }
             pressed = true;
             return super.selectAt(x, y);
     }

      public final boolean handlePointerReleased(int x, int y) {
             if (!pressed) {
                     return false;
             }
             pressed = false;
             return super.handlePointerReleased(x, y);
     }

      public final boolean handlePointerDragged(int x, int y) {
             // A drag that leaves the box is dropped, but pressed stays set until the release.
             if (!pressed || !GraphicsUtil.containsPoint(x, y, originX, originY, menuWidth, menuHeight)) {
                     return false;
             }
             return super.handlePointerDragged(x, y);
     }
}
