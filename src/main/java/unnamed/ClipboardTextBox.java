/*
 * A single shared text-entry screen with OK, Back, Copy, Clear and, for unconstrained input, Paste
 * commands, exchanging text through the clipboard field of Application.a. show() replaces the
 * static instance, marks it open and returns it for display; callers then poll isOpen, isConfirmed
 * and getText, which read whatever instance is current. OK stores the trimmed contents and sets
 * confirmed, while Back only clears open; close() drops the instance, after which the getters
 * return null or false.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

// Расширенный TextBox
final class ClipboardTextBox extends TextBox implements CommandListener {
    /**
     * The box built by the latest show(); commandAction and all static getters work on it rather
     * than on this.
     */
    private static ClipboardTextBox instance;
    /**
     * open stays true from show() until OK or Back; confirmed is set only by OK and is never
     * cleared on the same instance.
     */
    private boolean open, confirmed;
    private Command okCommand, backCommand = new Command("Назад", Command.BACK, 2), copyCommand, pasteCommand, clearCommand;
    /**
     * Starts as the untruncated text given to show() and is replaced only on OK, so after Back
     * getText still returns that initial text.
     */
    private String text;  // Введённый текст
    
    private ClipboardTextBox(String title, String text, int maxSize, int constraints) {
        super(title, text, maxSize, constraints);
        
        // Команда OK
        okCommand = new Command("OK", Command.OK, 1);
        
        // Команда Очистить
        clearCommand = new Command("Очистить", Command.ITEM, 3);
        
        // Команда Копировать (в буфер)
        copyCommand = new Command("Копировать", Command.ITEM, 2);
        
        // Добавляем команды
        addCommand(okCommand);
        addCommand(copyCommand);
        
        // Команда "Вставить" добавляется только при constraints == 0 (ANY)
        if (constraints == 0) {
            pasteCommand = new Command("Вставить", Command.ITEM, 2);
            addCommand(pasteCommand);
        }
        
        addCommand(clearCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }
    
    public final void commandAction(Command c, Displayable d) {
        if (c == okCommand) {
            if (instance != null) {
                // Trimming means leading and trailing spaces typed by the user never reach
                // getText.
                text = instance.getString().trim();
            }
            open = false;
            confirmed = true; // Подтверждено
        } else if (c == backCommand) {
            open = false;
        } else if (c == copyCommand) {
            Application.a.clipboard = instance.getString();
        } else if (c == clearCommand) {
            // A null string empties a TextBox.
            instance.setString(null);
        } else if (c == pasteCommand) {
            // The clipboard is cut to the box's capacity because a longer string passed to
            // setString is rejected with IllegalArgumentException.
            instance.setString(truncate(Application.a.clipboard, instance.getMaxSize()));
        }
    }
    
    public static String getText() {
        if(instance==null)return null;
        return instance.text;
    }
    
    public static boolean isConfirmed() {
        if(instance==null)return false;
        return instance.confirmed;
    }
    
    public static boolean isOpen() {
        if(instance==null)return false;
        return instance.open;
    }
    
    
    // Вспомогательный метод для показа
    public static Displayable show(String title, String text, int maxSize, int constraints) {
        // The TextBox constructor rejects text that breaks the constraints, such as letters in a
        // numeric box; the fallback retries with empty text, which helps only when the text, not
        // maxSize, was the problem.
        try{
            instance=new ClipboardTextBox(title,truncate(text,maxSize),maxSize,constraints);
        }catch(Exception e){
            instance=new ClipboardTextBox(title,null,maxSize,constraints);
        }
        instance.open = true;
        // Stored untruncated, so getText can return more characters than the box shows.
        instance.text=text;
        return instance;
    }
    
    // Вспомогательный метод для закрытия
    public static void close() {
        if(instance!=null){
            instance=null;
        }
    }
    /** Обрезает строку до максимальной длины */
    private static String truncate(String str, int maxSize) {
        // Null passes through; for example "abcdef" with maxSize 4 becomes "abcd".
        return str != null && str.length() > maxSize ? str.substring(0, maxSize) : str;
    }
}
