package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Control that opens a cascade menu of the screen's items on demand and reports opening and
 * closing through getState and stackOp.
 */
public final class ListScreen extends Control
{
    private static Font font;
    public static int colorSelected;
    public static int colorWhite;
    public static int colorGray;
    public static int colorDark;
    public static int colorLight;
    public static int colorAccent;
    private boolean focused;
    private boolean active;
    private CascadeMenu model;
    private int itemX;
    private int itemY;
    private int itemWidth;
    private int itemHeight;
    private boolean done;
    private int result;

    static 
    {
        font = GraphicsUtil.hintFont;
        colorSelected = 0x204e;
        colorWhite = 0xffffff;
        colorGray = 0x999999;
        colorDark = 0x2ca0dc;
        colorLight = 0xd6e7f6;
        colorAccent = 0x5c84b7;
    }

    public ListScreen()
    {
    }

    public final void activate()
    {
        targetEvent = new Message2();
    }

    /**
     * Returns true once after the menu opens or closes, then resets, so each change is reported a
     * single time.
     */
    public final boolean softKeysChanged()
    {
        if(!done)
        {
            return false;
        } else
        {
            done = false;
            return true;
        }
    }

    /**
     * Builds a new two-entry soft-key menu on each call, with commands 1 and 3, which handleEvent
     * maps to select and cancel.
     */
    public final Object getSoftKeys()
    {
        MenuLabel root[] = new MenuLabel[2];
        root[0] = createItem(2, 1, "\u0412\u044b\u0431\u043e\u0440");
        root[1] = createItem(2, 3, "\u041e\u0442\u043c\u0435\u043d\u0430");
        return ((Object) (root));
    }

    private static MenuLabel createItem(int id, int command, String title)
    {
        MenuLabel item = new MenuLabel(2, command);
        item.addTextItem(title);
        return item;
    }

    /**
     * Returns -1 after opening and 1 after closing, then 0 until the next change.
     */
    public final int getState()
    {
        if(result == 0)
            return 0;
        int result = this.result;
        this.result = 0;
        return result;
    }

    public final boolean handleEvent(Message2 data)
    {
        // Only events with ttl 100 and x 2 are consumed. They are reset so no other control acts
        // on them.
        if(data.ttl == 0x64 && data.x == 2)
        {
            switch(data.y)
            {
            case 2:
            	stackOp = 0x01;
                CardView[] items = Application.a.screen.getMenuItems();
                // When the screen has no items the menu is not opened and nothing is reported.
                if(items != null)
                {
                    model = new CascadeMenu(font, colorSelected, colorWhite, colorGray, colorLight, colorAccent, colorDark);
                    model.setItems(items);
                    layoutItems();
                    done = true;
                    result = -1;
                }
                break;

            case 3:
                close();
                break;

            case 1:
                if(model != null && !model.isCurrentDisabled())
                {
                    boolean handled = model.handleSelectKey(-5);
                    model.takePendingCommand();
                    if(handled)
                    {
                        // Posts the chosen entry's event before closing.
                        postEvent(model.getCurrentPosX(), model.getCurrentPosY(), null);
                        close();
                    }
                }
                break;
            }
            data.reset();
            return true;
        }
        return false;
    }

    private void close()
    {
    	stackOp = 0x02;
        if(model != null)
        {
            model.dismiss();
            model = null;
        }
        done = true;
        result = 1;
    }

    public final void update()
    {
        // When active and focused disagree, both are cleared.
        if(active ^ focused)
        {
            active = false;
            focused = false;
        }
    }

    public final void stepNetRequest()
    {
    }

    public final boolean setEnabled(boolean enable)
    {
        active = enable;
        if(model != null)
            model.setSelectedState(enable ? 1 : 0);
        return true;
    }

    public final boolean isEnabled()
    {
        return active;
    }

    public final void setVisible(boolean visible)
    {
        focused = visible;
    }

    public final void setSize(int width, int height)
    {
        // Only stores the size; the menu is laid out again on the next setPosition or open.
        itemWidth = width;
        itemHeight = height;
    }

    public final void setPosition(int x, int y)
    {
        itemX = x;
        itemY = y;
        layoutItems();
    }

    private void layoutItems()
    {
        if(model == null)
            return;
        model.setBounds(itemX, itemY, itemWidth, itemHeight);
        // The menu is a third of the area wide and is placed at its bottom edge.
        model.setWidth(itemWidth / 3);
        model.measureHeight(itemHeight);
        model.setPosition(itemX, itemY + itemHeight, 2);
    }

    public final void paint(Graphics graphics)
    {
        if(focused && model != null)
        {
            graphics.setFont(font);
            model.paint(graphics);
            return;
        } else
        {
            return;
        }
    }

    public final boolean keyPressed(int command)
    {
        if(model == null || !active)
        {
            return false;
        }
        else
        {
            if(!model.handleKey(command))
                return false;
            // Pending command -3 fires the right soft key, which closes the menu; -5 in
            // keyReleased and pointerReleased fires the left one.
            if(model.takePendingCommand() == -3)
                Application.a.screen.footer.fireItem(false);
            return true;
        }
    }

    public final boolean keyRepeated(int command)
    {
        return false;
    }

    public final boolean keyReleased(int code)
    {
        if(model == null)
            return false;
        if(model.handleSelectKey(code))
        {
            int command = model.takePendingCommand();
            if(command == -5)
            {
                Application.a.screen.footer.fireItem(true);
                return true;
            }
        }
        return false;
    }

    public final boolean pointerPressed(int x, int y)
    {
        if(model != null && GraphicsUtil.containsPoint(x, y, itemX, itemY, itemWidth, itemHeight))
        {
            if(!active)
            {
            	// A pointer inside the area while inactive is reported through stackOp 8 and left
            	// unhandled.
            	stackOp = 0x08;
                return false;
            }
            if(model.selectAt(x, y))
                return true;
            if(model.takePendingCommand() == -3)
                Application.a.screen.footer.fireItem(false);
        }
        return false;
    }

    public final boolean pointerReleased(int x, int y)
    {
        if(model == null || !active)
        {
            return false;
        }
        else
        {
            if(model.handlePointerReleased(x, y))
            {
                int commandId = model.takePendingCommand();
                if(commandId == -5)
                {
                    Application.a.screen.footer.fireItem(true);
                    return true;
                }
            }
            return false;
        }
    }

    public final boolean pointerDragged(int x, int y)
    {
        if(model == null || !active)
            return false;
        if(GraphicsUtil.containsPoint(x, y, itemX, itemY, itemWidth, itemHeight))
            return model.handlePointerDragged(x, y);
        else
            return false;
    }

    public final void reset()
    {
    }
}
