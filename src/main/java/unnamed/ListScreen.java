/*
 * Opens, drives and closes a cascade menu of the screen's menu items. handleEvent takes events
 * with ttl 100 and x 2: y 2 builds the menu, y 3 closes it and y 1 selects the current entry. Key
 * and pointer input go to the menu. A pending command of -5 fires the footer's left item and -3
 * fires its right item. Opening and closing set two one-shot values, changed and stateChange,
 * which softKeysChanged and getState hand out and clear.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Control that opens a cascade menu of the screen's items on demand and reports opening and
 * closing through getState and stackOp.
 */
public final class ListScreen extends Control
{
    /**
     * Shared by all instances, taken from GraphicsUtil.hintFont when the class loads, and set on
     * the Graphics before the menu paints.
     */
    private static Font font;
    /**
     * These colours are passed to each new CascadeMenu, so changing them affects only menus built
     * afterwards.
     */
    public static int colorText;
    public static int colorSelText;
    public static int colorDisabledText;
    public static int colorSelBack;
    public static int colorBack;
    public static int colorFrame;
    private boolean visible;
    private boolean enabled;
    private CascadeMenu model;
    private int itemX;
    private int itemY;
    private int itemWidth;
    private int itemHeight;
    /**
     * One-shot flag set on open and close and cleared by softKeysChanged.
     */
    private boolean changed;
    /**
     * Pending state report: -1 after an open, 1 after a close, 0 when there is nothing to report.
     */
    private int stateChange;

    static 
    {
        font = GraphicsUtil.hintFont;
        colorText = 0x204e;
        colorSelText = 0xffffff;
        colorDisabledText = 0x999999;
        colorSelBack = 0x2ca0dc;
        colorBack = 0xd6e7f6;
        colorFrame = 0x5c84b7;
    }

    public ListScreen()
    {
    }

    public final void activate()
    {
        targetEvent = new Message2();
    }

    public final boolean softKeysChanged()
    {
        // Reading the flag clears it, so a caller sees true once for each open or close.
        if(!changed)
        {
            return false;
        } else
        {
            changed = false;
            return true;
        }
    }

    public final Object getSoftKeys()
    {
        // createItem builds every MenuLabel with 2 whatever id it is given, so only the commands
        // differ: 1 for the first label and 3 for the second, the same values handleEvent's y
        // cases use for select and close.
        MenuLabel labels[] = new MenuLabel[2];
        labels[0] = createItem(2, 1, "\u0412\u044b\u0431\u043e\u0440");
        labels[1] = createItem(2, 3, "\u041e\u0442\u043c\u0435\u043d\u0430");
        return labels;
    }

    private static MenuLabel createItem(int id, int command, String title)
    {
        MenuLabel item = new MenuLabel(2, command);
        item.addTextItem(title);
        return item;
    }

    public final int getState()
    {
        // The value is returned and zeroed in one call. Example: after an open the first call
        // gives -1 and the next gives 0.
        if(stateChange == 0)
            return 0;
        int state = stateChange;
        stateChange = 0;
        return state;
    }

    public final boolean handleEvent(Message2 event)
    {
        // An event that passes this test is reset and reported handled even when its y matches no
        // case.
        if(event.ttl == 100 && event.x == 2)
        {
            switch(event.y)
            {
            case 2:
            	// stackOp 1 is set before the null check, so it is set even when getMenuItems
            	// returns null and no menu opens.
            	stackOp = 1;
                CardView[] items = Application.a.screen.getMenuItems();
                if(items != null)
                {
                    model = new CascadeMenu(font, colorText, colorSelText, colorDisabledText, colorBack, colorFrame, colorSelBack);
                    model.setItems(items);
                    // layoutItems needs model, so it runs after the menu is built and uses the
                    // last size and position given.
                    layoutItems();
                    changed = true;
                    stateChange = -1;
                }
                break;

            case 3:
                close();
                break;

            case 1:
                // Disabled entries are skipped. The select key code -5 goes to the menu, and the
                // pending command it leaves is read and dropped so that it fires no footer item.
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
            event.reset();
            return true;
        }
        return false;
    }

    private void close()
    {
    	// stackOp 2 and stateChange 1 are set even when no menu was open.
    	stackOp = 2;
        if(model != null)
        {
            model.dismiss();
            model = null;
        }
        changed = true;
        stateChange = 1;
    }

    public final void update()
    {
        // When enabled and visible disagree, both are cleared.
        if(enabled ^ visible)
        {
            enabled = false;
            visible = false;
        }
    }

    public final void stepNetRequest()
    {
    }

    public final boolean setEnabled(boolean enable)
    {
        enabled = enable;
        if(model != null)
            model.setSelectedState(enable ? 1 : 0);
        return true;
    }

    public final boolean isEnabled()
    {
        return enabled;
    }

    public final void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    public final void setSize(int width, int height)
    {
        itemWidth = width;
        itemHeight = height;
    }

    public final void setPosition(int x, int y)
    {
        itemX = x;
        itemY = y;
        // A new position lays the menu out at once. setSize does not, so a new size takes effect
        // on the next setPosition or open.
        layoutItems();
    }

    private void layoutItems()
    {
        if(model == null)
            return;
        model.setBounds(itemX, itemY, itemWidth, itemHeight);
        // The menu is one third of the item width and sits just below the item area. Example: an
        // item at (0, 20) sized 240 by 30 gives a menu 80 wide placed at y 50.
        model.setWidth(itemWidth / 3);
        model.measureHeight(itemHeight);
        model.setPosition(itemX, itemY + itemHeight, 2);
    }

    public final void paint(Graphics graphics)
    {
        // Nothing is drawn unless the control is visible and a menu is open.
        if(visible && model != null)
        {
            graphics.setFont(font);
            model.paint(graphics);
            return;
        } else
        {
            return;
        }
    }

    public final boolean keyPressed(int keyCode)
    {
        // Keys reach the menu only while a menu exists and the control is enabled.
        if(model == null || !enabled)
        {
            return false;
        }
        else
        {
            if(!model.handleKey(keyCode))
                return false;
            // Pending command -3 fires the right soft key, which closes the menu; -5 in
            // keyReleased and pointerReleased fires the left one.
            if(model.takePendingCommand() == -3)
                Application.a.screen.footer.fireItem(false);
            return true;
        }
    }

    public final boolean keyRepeated(int keyCode)
    {
        return false;
    }

    public final boolean keyReleased(int keyCode)
    {
        // Unlike keyPressed, this does not test enabled.
        if(model == null)
            return false;
        if(model.handleSelectKey(keyCode))
        {
            // Only command -5 fires the left footer item; any other command is read, dropped, and
            // false is returned.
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
        // Presses outside the item rectangle are ignored.
        if(model != null && GraphicsUtil.containsPoint(x, y, itemX, itemY, itemWidth, itemHeight))
        {
            if(!enabled)
            {
            	// A pointer inside the area while disabled is reported through stackOp 8 and left
            	// unhandled.
            	stackOp = 8;
                return false;
            }
            // A hit returns at once without reading the pending command.
            if(model.selectAt(x, y))
                return true;
            if(model.takePendingCommand() == -3)
                Application.a.screen.footer.fireItem(false);
        }
        return false;
    }

    public final boolean pointerReleased(int x, int y)
    {
        if(model == null || !enabled)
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
        if(model == null || !enabled)
            return false;
        // Drags outside the item rectangle are not passed on.
        if(GraphicsUtil.containsPoint(x, y, itemX, itemY, itemWidth, itemHeight))
            return model.handlePointerDragged(x, y);
        else
            return false;
    }

    public final void reset()
    {
    }
}
