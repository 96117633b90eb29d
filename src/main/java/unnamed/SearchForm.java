package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * Диалог поиска: выбор системы и ввод поискового запроса.
 */
public final class SearchForm extends Form implements CommandListener
{
    /** Единственный экземпляр диалога. */
    private static SearchForm instance;

    /** Выбор системы поиска. */
    private ChoiceGroup systemChoice;

    /** Поле ввода поискового запроса. */
    private TextField searchField;

    /** Результат диалога, построенный из выбранного пункта и запроса. */
    private String result;

    /** Значения, соответствующие пунктам выбора системы. */
    private String[] urlPrefixes;

    /** true, пока диалог показывается на экране. */
    private boolean active;

    /** true, если пользователь подтвердил ввод (OK). */
    private boolean accepted;

    private Command backCommand = new Command("\u041d\u0430\u0437\u0430\u0434", Command.BACK, 2); // "Назад"
    private Command okCommand = new Command("OK", Command.OK, 1);   // "OK"
    private Command clearCommand = new Command("\u041e\u0447\u0438\u0441\u0442\u0438\u0442\u044c", Command.ITEM, 3); // "Очистить"
    private Command copyCommand = new Command("\u041a\u043e\u043f\u0438\u0440\u043e\u0432\u0430\u0442\u044c", Command.ITEM, 2); // "Копировать"
    private Command pasteCommand = new Command("\u0412\u0441\u0442\u0430\u0432\u0438\u0442\u044c", Command.ITEM, 2); // "Вставить"

    /**
     * Instances come only from createSearchForm, which replaces the static instance that every
     * static getter reads.
     */
    private SearchForm(String title)
    {
        super(title);
        addCommand(okCommand);
        addCommand(backCommand);
        addCommand(clearCommand);
        addCommand(copyCommand);
        addCommand(pasteCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d)
    {
        if (c == okCommand)
        {
            // urlPrefixes must have at least as many entries as the choice has items, because the
            // selected index is used on it directly. The result is stored untrimmed; getResult
            // trims it.
            result = UrlUtils.buildSearchUrl(urlPrefixes[systemChoice.getSelectedIndex()], searchField.getString());
            active = false;
            accepted = true;
        }
        else if (c == backCommand)
        {
            active = false;
        }
        else if (c == copyCommand)
        {
            // Copy and paste share Application.a.clipboard as their buffer.
            Application.a.clipboard = searchField.getString();
        }
        else if (c == clearCommand)
        {
            // In MIDP a null string empties the field.
            searchField.setString(null);
        }
        else if (c == pasteCommand)
        {
            // Cut to the field's maximum size, because TextField.setString throws
            // IllegalArgumentException for longer text.
            searchField.setString(truncate(Application.a.clipboard, searchField.getMaxSize()));
        }
    }

    /**
     * Null until OK is pressed, and again after reset.
     */
    public static String getResult()
    {
        return instance != null && instance.result != null ? instance.result.trim() : null;
    }

    public static boolean isAccepted()
    {
        return instance == null ? false : instance.accepted;
    }

    public static boolean isActive()
    {
        return instance == null ? false : instance.active;
    }

    public static Displayable createSearchForm(String title, String searchTitle, int maxLen, String[] systemNames, Image[] systemImages, String[] urlPrefixes)
    {
        instance = new SearchForm(title);

        // The field starts empty and holds at most maxLen characters.
        instance.searchField = new TextField(null, truncate(null, maxLen), maxLen, TextField.ANY);
        instance.systemChoice = new ChoiceGroup("\u041f\u043e\u0438\u0441\u043a \u0441\u0438\u0441\u0442\u0435\u043c\u044b", ChoiceGroup.EXCLUSIVE, systemNames, systemImages);
        instance.append(instance.searchField);
        instance.append(instance.systemChoice);
        instance.urlPrefixes = urlPrefixes;

        // Stays true until OK or Back; callers poll isActive to see when the dialog is done.
        instance.active = true;
        return instance;
    }

    /**
     * Precondition: createSearchForm was called, otherwise this throws NullPointerException.
     * Afterwards the getters return null or false.
     */
    public static void reset()
    {
        instance.searchField = null;
        instance.systemChoice = null;
        instance = null;
    }

    /**
     * Null and short strings come back unchanged; longer ones keep their first maxSize characters.
     */
    private static String truncate(String s, int maxSize)
    {
        if (s != null && s.length() > maxSize)
        {
            s = s.substring(0, maxSize);
        }
        return s;
    }
}
