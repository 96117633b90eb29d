/*
 * Keeps bookmark and history lists as ScrollItem arrays, newest first and capped at 20, and shows
 * them, a settings form or an SMS send form in one centred ItemPanel. Commands arrive in
 * handleEvent as Message2 events with x 4 and an id in y: ids 2 to 5 open the panel in a mode, and
 * the rest add, delete, move, rename, apply settings, send or close. getSoftKeys and getMenuItems
 * build their entries with those same x and id numbers. Key and pointer input goes to the panel;
 * activating an entry in the bookmark or history list posts its URL and closes. The host polls
 * softKeysChanged and getState, both read-once, and loadBookmarks and serializeItems turn a list
 * into "name}url]" text and back.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class BookmarkScreen extends Control {
    /** Шрифт списка */
    private static Font labelFont = GraphicsUtil.hintFont;
    public static int colorBack = 14084086;
    public static int colorFrame = 6063285;
    public static int colorScroll = 5273253;
    public static int colorTitleTopUp = 17780;
    public static int colorTitleTopDown = 17780;
    public static int colorTitleBottomUp = 17780;
    public static int colorTitleBottomDown = 17780;
    public static int colorTitleLine = 16777215;
    public static int colorTitleText = 16777215;
    public static int colorItemSelBack = 2662108;
    public static int colorLabelBackLeft = 8307429;
    public static int colorLabelBackCenter = 8307429;
    public static int colorLabelBackRight = 8307429;
    public static int colorLabelWithBackText = 413049;
    public static int colorLabelText = 0;
    public static int colorIconText = 0;
    public static int colorIconSelText = 16777215;
    public static int colorInputBack = 14479358;
    public static int colorInputText = 0;
    public static int colorInputSelText = 16777215;
    public static int colorInputInFrame = 8244731;
    public static int colorInputOutFrame = 12746469;
    public static int colorInputBoxFrame = 8244731;
    public static int colorButtonInFrame = 16777215;
    public static int colorButtonOutFrame = 8891608;
    public static int colorButtonSelOutFrame = 5737696;
    public static int colorButtonSelBackTop = 9423594;
    public static int colorButtonSelBackBottom = 6001077;
    public static int colorButtonBackTopUp = 14020348;
    public static int colorButtonBackTopDown = 13560310;
    public static int colorButtonBackBottomUp = 11262706;
    public static int colorButtonBackBottomDown = 13691640;
    public static int colorButtonText = 0;
    public static int colorButtonSelText = 16777215;
    public static int colorChoiceSelBack = 85123;
    public static int colorChoiceFrame = 7311296;
    public static int colorChoiceArrow = 3881110;
    public static int colorChoiceText = 413049;
    public static int colorChoiceSelText = 16777215;

    /** Координаты на экране*/
    private int x;
    /** Координаты на экране*/
    private int y;
    /** Размеры */
    private int width;
    private int height;
    /** список истории и закладок */
    private ScrollItem[] historyItems;

    /**
     * Each list keeps the newest entry at index 0, holds at most 20 entries and stays null until
     * the first add; addEntry and removeEntry return the array that replaces it.
     */
    private ScrollItem[] bookmarkItems;
    /**
     * visible gates paint and pointerPressed, while active, set by setEnabled, gates the key and
     * pointer handlers.
     */
    private boolean visible;
    private boolean active ;
    /** Список */
    private ItemPanel listPanel;
    /** Пиктограмма закладки/истории */
    private AnimatedImage markIcon;
    /** Признак необходимости перерисовки */
    private boolean changed;
    /** Результат обработчика команд */
    private int resultCode;

    /**
     * Создание команды
     * @param text текст
     * @return команда
     */
    private static MenuLabel createCommand(int x, int y, String text) {
        // x and y go straight to MenuLabel; callers pass the pairs handleEvent switches on, e.g. 4
        // and 1 for the close command.
        MenuLabel b = new MenuLabel(x, y);
        b.addTextItem(text);
        return b;
    }

    /**
     * Признак необходимости перерисовки
     * @return да/нет
     */
    public final boolean softKeysChanged() {
        // A true result clears the flag, so each change is reported once.
        if (!changed) return false;
        changed = false;
        return true;
    }

    public final void activate() {
        // Each activation assigns a fresh Message2 to targetEvent.
        targetEvent = new Message2();

        try {
            // If loading fails the exception is dropped and markIcon keeps its previous value,
            // null at first; every entry takes the icon current when addEntry runs, so entries
            // loaded before this call keep that older value.
            markIcon = new AnimatedImage("/PMarkOrHistory.png");
        } catch (Exception e) {
        }
    }

    /**
     * Получение команд, соответствующих текущему состоянию экрана
     * @return список команд
     */
    public final Object getSoftKeys() {
        MenuLabel[] labels = new MenuLabel[2];
        // While the panel's menu is open the left key is blank and the right key offers Отмена
        // with id 17, which handleEvent maps to closeMenu.
        if ((listPanel != null) && (listPanel.menuOpen)) {
            labels[0] = createCommand(0, 0, "");
            labels[1] = createCommand(4, 17, "Отмена");
        } else {
            // Settings (mode 5) gets OK with id 15, which applies the form; the send form (mode 6)
            // gets a blank left key, sending going through its own Отправить row; other modes get
            // Меню.
            switch (mode) {
                default:
                    labels[0] = createCommand(2, 2, "Меню");
                    break;
                case  5:
                    labels[0] = createCommand(4, 15, "OK");
                    break;

                case 6:
                    labels[0] = createCommand(0, 0, "");
                    break;
            }
            // The right key always carries id 1, which closes the list in handleEvent; only the
            // caption differs, Отмена in settings and Закрыть elsewhere.
            if (mode == 5) {
                labels[1] = createCommand(4, 1, "Отмена");
            } else {
                labels[1] = createCommand(4, 1, "Закрыть");
            }
        }
        return labels;
    }

    /**
     * Получение кода результата
     * @return код
     */
    public final int getState() {
        // A nonzero code is returned once and then cleared to 0: openList sets -1 and closeList
        // sets 1.
        if (resultCode == 0) {
            return 0;
        }
        int rc = resultCode;
        resultCode = 0;
        return rc;
    }

    /**
     * Получение вариантов каскадных меню
     * @return меню
     */
    public final CardView[] getMenuItems() {
        CardView[] menus = null;
        // Entries exist only for the bookmark list (mode 1) and history (mode 2); any other mode
        // returns null. The third argument of each createItem equals a handleEvent id, e.g. 14 for
        // rename and 12 and 13 for the two moves.
        if (mode == 1) {
            // The two move entries get true as the last argument when the list is null or has
            // fewer than 2 entries; rename and both deletes only when it is null.
            boolean allHidden = (bookmarkItems==null) ||  (bookmarkItems.length < 2);
            menus    = new CardView[5];
            menus[0] = CascadeMenu.createItem("Изменить", 4, 14, false, bookmarkItems == null);
            menus[1] = CascadeMenu.createItem("Переместить", 4, 12, false, allHidden);
            menus[2] = CascadeMenu.createItem("Вниз", 4, 13, false, allHidden);
            menus[3] = CascadeMenu.createItem("Удалить", 4, 8, false, bookmarkItems == null);
            menus[4] = CascadeMenu.createItem("Удалить все", 4, 10, false, bookmarkItems == null);
        } else if (mode == 2) {
            boolean allHidden = (historyItems == null);
            menus    = new CardView[2];
            menus[0] = CascadeMenu.createItem("Удалить", 4, 9, false, allHidden);
            menus[1] = CascadeMenu.createItem("Удалить все", 4, 11, false, allHidden);
        }
        return menus;
    }

    /**
     * Показ подсказки о добавлении закладки
     * @param added закладка добавлена
     * @param show  показывать ли подсказку
     */
    private void showHint(boolean added, boolean show) {
        // loadBookmarks adds without popups because addBookmark passes its own flag through as
        // show.
        if (!show) {
            return;
        }
        MenuLabel labels[] = new MenuLabel[2];
        labels[0] = createCommand(0, 0, "");
        labels[1] = createCommand(3, 1, "Закрыть");
        TextBoxItem[] items = new TextBoxItem[1];
        items[0] = new TextBoxItem();
        // addBookmark passes added as false only when 20 bookmarks are already stored.
        String message = added
                       ? "Добавлено в список закладок!"
                       : "Список закладок переполнен, удалите раздел, а затем добавьте закладку!";
        items[0].showText(message, ScrollScreen.colorItemText);
        // The hint goes out as event x 3, id 2, with the soft keys, a title and the text item as
        // data.
        postEvent(3, 2, new Object[] {labels, "Советы", items});
    }

    /** Рабочий режим обработчика команд */
    private int mode;

    /**
     * Обработчик команд
     * @param event событие
     * @return "да"/"нет"
     */
    public final boolean handleEvent(Message2 event) {
        // Events other than ttl 100 with x 4 return false and are left untouched; a handled event,
        // even with an unknown id, is reset and returns true.
        if ((event.ttl != 100) || (event.x != 4)) {
            return false;
        }
        // Ids 2 to 5 open the bookmark list (mode 1, item 2 selected), history (mode 2), settings
        // (mode 5) and the send form (mode 6, selection -1), each with stackOp 1.
        int id = event.y;
        switch (id) {
            case  1:
                // closeList dereferences listPanel, so id 1 needs an open list; ids 12 to 17
                // likewise use the panel.
                closeList();
                stackOp = 2;
                break;
            case  2:
                stackOp = 1;
                openList(1, 2, event.data);
                break;
            case  3:
                stackOp = 1;
                openList(2, 1, event.data);
                break;
            case  4:
                stackOp = 1;
                openList(5, 1, event.data);
                break;
            case  5:
                stackOp = 1;
                openList(6, -1, event.data);
                break;

            case 6:
            // data must be a String[] with the URL at 0 and the name at 1; a bookmark added this
            // way shows the hint, a history visit (id 7) shows nothing.
            String[] bookmark = (String[]) event.data;
                addBookmark(bookmark[0], bookmark[1], true);
                break;

            case 7:
            String[] visit = (String[]) event.data;
                addHistoryItem(visit[0], visit[1]);
                break;
            case  8:
                // 8 and 9 remove one entry, 10 and 11 clear the whole list; the panel's removeItem
                // decides which entry goes.
                deleteBookmarks(false);
                break;
            case  9:
                deleteHistory(false);
                break;
            case 10:
                deleteBookmarks(true);
                break;
            case 11:
                deleteHistory(true);
                break;

            case 12:
                // true comes from the Переместить entry, false from Вниз.
                listPanel.moveItem(true);
                break;
            case 13:
                listPanel.moveItem(false);
                break;

            case 14:
                    // The prompt starts from the selected item's text; on confirm
                    // StringUtil.inputResult replaces it, the item is laid out again with
                    // labelFont and flag 6 of OtherLoginScreen.pendingSaves is set, as every
                    // bookmark change here does.
                    if (StringUtil.promptText("Введите новое имя", listPanel.items[listPanel.selectedIndex].getText(), 20, 0)) {
                        listPanel.items[listPanel.selectedIndex].setItemText(StringUtil.inputResult);
                        listPanel.items[listPanel.selectedIndex].layoutAll(labelFont);
                        OtherLoginScreen.pendingSaves[6] = true;
                    }
                break;
            case 15:

                    // Indices 2, 4, 6, 9, 11 and 13 are the value rows built by openList mode 5,
                    // so the two must change together. Font codes map B to 1, M to 2, S to 3; any
                    // other text leaves pageFont as it was.
                    ScrollItem fontItem = (ScrollItem)listPanel.items[2];
                    if(fontItem.text.equals("B"))        
                    Application.a.pageFont = 1;
                    else if(fontItem.text.equals("M"))   
                    Application.a.pageFont = 2;
                    else if(fontItem.text.equals("S"))   
                    Application.a.pageFont = 3;
                    BrowserScreen.requestRefresh();

                    Application.a.loadImages			= ((( ScrollItem)listPanel.items[4]) . text.equals("Y"));
                    // One "Y"/"N" choice sets two fields: effects gets the choice and
                    // effectsOff its inverse.
                    Application.a.effectsOff	= !(Application.a.effects	 	= ((( ScrollItem)listPanel.items[6]) . text.equals("Y")));
                    Application.a.keepAlive	= ((( ScrollItem)listPanel.items[9]) . text.equals("Y"));
                    // The row's text starts as the current value and the choices are 1 to 4; text
                    // that isn't a number makes parseInt throw NumberFormatException before the
                    // list closes.
                    Application.a.cachedPages = Integer.parseInt(((ScrollItem)listPanel.items[11]).text);
                    Application.a.showMainUa = (((ScrollItem)listPanel.items[13]).text.equals("Y"));
                    // The list closes and configChanged is set only after every setting has been
                    // written.
                    closeList();
                    Application.a.configChanged = true;
                    stackOp = 2;
                break;

            case 16:
                    // Rows 1 and 3 of the mode 6 form hold the phone number and the message text.
                    UrlUtils.sendSms(listPanel.items[1].getText(), listPanel.items[3].getText(), false);
                break;
            case 17:
                    listPanel.closeMenu();
                break;
            default:
                break;
        }
        event.reset();
        return true;
    }

    public final void update() {
        if (listPanel == null) {
            return;
        }
        // The panel's redraw flag is carried into changed, which softKeysChanged then reports
        // once.
        if (listPanel.takeRedrawFlag()) {
            changed = true;
        }
    }

    public final void stepNetRequest() {}

    /**
     * Загрузка данных по списку закладок или истории
     * @param history <code>true</code> - история, иначе закладки
     * @param bmarks  сохраненный список
     */
    public final void loadBookmarks(boolean history, String bmarks) {
        // Null or blank text leaves the list as it is. Otherwise the text is a run of name}url]
        // entries, each ending in ] with } between name and URL, so neither part may contain those
        // characters.
        if ((bmarks == null) || (bmarks.trim().equals(""))) {
            return;
        }
        while (bmarks.length() > 0) {
            // Example: "A}u1]B}u2]" gives end 4 and idx 1, so name A and url u1, then the rest
            // "B}u2]" gives B and u2. Each entry goes in at the front, so the last one read ends
            // up first, undoing the oldest-first order serializeItems writes.
            int end = bmarks.indexOf("]");
            int idx = bmarks.indexOf("}");
            String name = bmarks.substring(0, idx);
            String url  = bmarks.substring(idx + 1, end);
            if (history) {
                addHistoryItem(url, name);
            } else {
                // Bookmarks load with the uniqueness check and no hint, so duplicate URLs are
                // dropped and entries read after the 20th are skipped; history instead keeps the
                // last 20 read.
                addBookmark(url, name, false);
            }
            bmarks = bmarks.substring(end+1);
        }
    }

    /**
     * Получение списка закладок или истории
     * @return список
     */
    public final String serializeItems(boolean history) {
        // Entries are written from the last index down to 0, oldest first, each as getText(), "}",
        // text and "]", text being the field addEntry compares URLs against. A null list gives "";
        // [new, old] gives "old-name}old-url]new-name}new-url]".
        ScrollItem[] items = history ? historyItems : bookmarkItems;
        if (items == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        for (int i = items.length - 1; i >= 0; i--) {
            sb.append(items[i].getText());
            sb.append("}");
            sb.append( items[i].text);
            sb.append("]");
        }
        return sb.toString();
    }

    /**
     * Добавление в историю
     * @param url  URL
     * @param name имя
     */
    private void addHistoryItem(String url, String name) {
        // History isn't unique, so revisiting a URL adds it again; at 20 entries the oldest is
        // dropped.
        historyItems = addEntry(historyItems, url, markIcon, name, false);
    }

    /**
     * Удаление записей истории
     */
    private void deleteHistory(boolean deleteAll) {
        // Unlike deleteBookmarks, this neither hands the panel the new array nor sets a pending
        // save.
        historyItems = removeEntry(historyItems, deleteAll);
    }

    /**
     * Добавление новой закладки
     * @param url      URL
     * @param name     текст
     * @param showHint показывать ли подсказку
     */
    private void addBookmark(String url, String name, boolean showHint) {
        // At 20 bookmarks the new one is refused with the list-full hint if asked; a URL already
        // present makes addEntry return the list unchanged, yet the save flag and the added hint
        // still follow.
        if ((bookmarkItems != null) && (bookmarkItems.length >= 20) ) {
            showHint(false, showHint);
            return;
        }
        bookmarkItems = addEntry(bookmarkItems, url, markIcon, name, true);
        OtherLoginScreen.pendingSaves[6] = true;
        showHint(true, showHint);
    }

    private void deleteBookmarks(boolean deleteAll) {
        bookmarkItems = removeEntry(bookmarkItems, deleteAll);
        // The panel gets the stored array back, so a later move changes the stored list too.
        if (listPanel != null) {
            listPanel.items = bookmarkItems;
        }
        OtherLoginScreen.pendingSaves[6] = true;
    }

    /**
     * Добавление записи в список
     * @param items список
     * @param url  URL
     * @param icon иконка
     * @param name заголовок
     * @param unique если <code>true</code>, уникальная запись, иначе любая
     * @return список
     */
    private static ScrollItem[] addEntry(ScrollItem[] items, String url, AnimatedImage icon, String name, boolean unique) {
        // A null URL adds nothing; a null name makes the URL the caption.
        if (url == null) {
            return items;
        }
        String caption = (name == null) ? url : name;
        // Если требуется проверка на уникальность записи:
        if ((unique) && (items != null)) {
            // Сравниваем имеющиеся записи с добавляемой:
            for (int i = 0; i < items.length; i++) {
                // Если такая запись уже имеется,
                if (url.equals(items[i].text)) {
                    // то ничего не делаем:
                    return items;
                }
            }
        }
        ScrollItem item = new ScrollItem(url, 0);
        item.setIconText(icon, caption);
        // Example: [c, b, a] plus d gives a new array [d, c, b, a]; at 20 entries the copy shifts
        // 0..18 to 1..19 inside the same array, dropping the oldest, and the length stays 20.
        if (items == null) {
            // Если список еще не имеет записей, создаем его:
            items    = new ScrollItem[1];
        } else if (items.length >= 20) {
            // Если записей слишком много, удаляем самую старую:
            System.arraycopy(items,  0, items, 1, items.length - 1);
        } else {
            // Иначе добавляем новую запись:
            ScrollItem[] newItems = new ScrollItem[items.length + 1];
            System.arraycopy(items,  0, newItems, 1, items.length);
            items = newItems;
        }
        items[0] = item;
        return items;
    }

    /**
     * Удаление записи из списка
     * @param items список
     * @param deleteAll удалить все записи
     * @return список
     */
    private ScrollItem[] removeEntry(ScrollItem[] items, boolean deleteAll) {
        // Without an open panel nothing is removed, since the panel picks the entry; a null list
        // stays null.
        if ((listPanel == null) || (items == null)) {
            return items;
        }
        // Получаем URL удаляемой записи:
        String url = listPanel.removeItem(deleteAll);
        // Проверяем:
        if ((deleteAll) || (url == null)) {
            // Если удаляем все или список пуст, то возвращаем null:
            return null;
        }
        // The first entry whose text equals the returned URL is cut out. Example: [a, b, c] with b
        // at i 1 copies a, then c into index 1, giving [a, c]; removing the only entry leaves an
        // empty array, not null, and an unmatched URL returns the list unchanged.
        for (int i = 0; i < items.length; i++) {
            // Ищем заданную запись:
            if (!items[i].text.equals(url)) {
                continue;
            }
            // Если нашли, пытаемся создать список на 1 запись меньше:
            ScrollItem[] itemsF = new ScrollItem[items.length - 1];
            System.arraycopy(items,  0, itemsF, 0, i);
            // Копируем оставшиеся записи:
            System.arraycopy(items,  i + 1, itemsF, i, items.length - i - 1);
            // Замещаем список:
            items = itemsF;
            break;
        }
        return items;
    }

    public final boolean setEnabled(boolean enable) {
        active = enable;
        if (listPanel != null) {
            // The panel is told 1 when enabled and 0 when disabled.
            listPanel.setSelectedState(enable ? 1 : 0);
        }
        return true;
    }

    public final boolean isEnabled() {
        return active;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final void setSize(int width, int height) {
        // Size is only stored; it takes effect when layoutList next runs from setPosition or
        // openList, so setSize belongs before setPosition.
        this.width  = width;
        this.height = height;
    }

    public final void setPosition(int x, int y) {
        // The x argument is not used: the horizontal origin is stored as 0 and only y is taken
        // before the panel is laid out again.
        this.x  = 0;
        this.y = y;
        layoutList();
    }

    /**
     * Установка позиции списка
     */
    private void layoutList() {
        if (listPanel == null) {
            return;
        }
        // The panel gets three quarters of each dimension and is centred: a 240 by 320 area gives
        // a 180 by 240 panel at x + 30, y + 40.
        listPanel.setSize((3 * width) / 4, (3 * height) / 4);
        listPanel.setPosition(x + ((width  - listPanel.width) / 2), y + ((height - listPanel.height) / 2));
    }

    /**
     * Открытие списка
     * @param mode         режим
     * @param selectedItem выбранный пункт
     * @param data         данные
     */
    private void openList(int mode, int selectedItem, Object data) {
        // Every open builds a new panel, marks the soft keys changed and sets resultCode to -1;
        // layout runs before the items are set.
        changed    = true;
        resultCode = -1;
        this.mode  = mode;
        listPanel  = new ItemPanel(labelFont);
        layoutList();
        switch (mode) {
            case 1:
                // The panel gets the stored bookmark array itself, not a copy.
                listPanel.setItems(bookmarkItems, "Список закладок", selectedItem);
                return;
            case 2:

                // History is handed over as a shallow copy: the panel's array is a separate object
                // from historyItems while the ScrollItem objects are shared; no history gives the
                // panel null.
                ScrollItem[] items = null;
                if (historyItems != null) {
                    items = new ScrollItem[historyItems.length];
                    System.arraycopy(historyItems, 0, items, 0, historyItems.length);
                }
                listPanel.setItems(items, "Список истории", selectedItem);
                return;
            case 5:

                // Caption rows have null text; value rows carry a code in their text and sit at 2,
                // 4, 6, 9, 11 and 13, the indices handleEvent case 15 reads back.
                ScrollItem[] newItems = new ScrollItem[14];
                newItems[0] = new ScrollItem(null);
                newItems[0].setLabelChecked("Настройка экрана", true);
                newItems[0].setPadding(3, 1);
                newItems[1] = new ScrollItem(null);
                newItems[1].setLabelChecked("Шрифт страницы", false);

                String fontLabel;
                String fontCode;
                // pageFont 1 and 2 show as B and M; any other value shows as S, and applying the
                // form then stores 3.
                switch(Application.a.pageFont) {
                    case 1 : fontLabel = "Большие"; fontCode = "B"; break;
                    case 2 : fontLabel = "Средние"; fontCode = "M"; break;
                    default: fontLabel = "Маленькие"; fontCode = "S"; break;
                }

                newItems[2] = new ScrollItem(fontCode);
                newItems[2].setFooter(fontLabel);
                newItems[2].setSize(width, 0);
                // subtitle lists the choices as code*caption*# groups, and the row's text starts
                // as the code of the current value.
                newItems[2].subtitle = "B*Большой*#M*Средний*#S*Маленький*#";
                newItems[3] = new ScrollItem(null);
                newItems[3].setLabelChecked("Получение картинки", false);
                newItems[4] = new ScrollItem(Application.a.loadImages  ? "Y" : "N");
                newItems[4].setFooter(Application.a.loadImages ? "Вкл." : "Выкл.");
                newItems[4].setSize(width, 0);
                newItems[4].subtitle = "Y*Вкл*#N*Выкл*#";
                newItems[5] = new ScrollItem(null);
                newItems[5].setLabelChecked("Эффекты", false);
                newItems[6] = new ScrollItem(Application.a.effects  ? "Y" : "N");
                newItems[6].setFooter(Application.a.effects ? "Вкл." : "Выкл.");
                newItems[6].setSize(width, 0);
                newItems[6].subtitle = "Y*Вкл*#N*Выкл*#";
                newItems[7] = new ScrollItem(null);
                newItems[7].setLabelChecked("Настройки сети", true);
                newItems[7].setPadding(3, 1);
                newItems[8] = new ScrollItem(null);
                newItems[8].setLabelChecked("Timeout продолжать", false);
                newItems[9] = new ScrollItem(Application.a.keepAlive  ? "Y" : "N");
                newItems[9].setFooter(Application.a.keepAlive ? "Вкл." : "Выкл.");
                newItems[9].setSize(width, 0);
                newItems[9].subtitle = "Y*Вкл*#N*Выкл*#";
                newItems[10] = new ScrollItem(null);
                newItems[10].setLabelChecked("Номер окон кешир. стр.", false);
                // The row offers 1 to 4 but starts with whatever cachedPages holds.
                newItems[11] = new ScrollItem(Integer.toString(Application.a.cachedPages));
				newItems[11].setFooter(Integer.toString(Application.a.cachedPages));
                newItems[11].setSize(width, 0);
                newItems[11].subtitle = "1*1*#2*2*#3*3*#4*4*#";
                newItems[12] = new ScrollItem(null);
                newItems[12].setLabelChecked("Показ основного UA", false);
                newItems[13] = new ScrollItem(Application.a.showMainUa ? "Y" : "N");
                newItems[13].setFooter(Application.a.showMainUa ? "Да" : "Нет");
                newItems[13].setSize(width, 0);
                newItems[13].subtitle = "Y*Да*#N*Нет*#";
                listPanel.setItems(newItems, "Настройки", selectedItem);
                return;
            case 6:

                String title  = null;
                String phone = null;
				String message = null;
                // data, when given, must be a String[] of at least three: title, phone, message;
                // any null one falls back to the default text below.
                if (data != null) {
                    title    = ((String[]) data) [0];
                    phone = ((String[]) data) [1];
					message = ((String[]) data) [2];
                }
                ScrollItem[] sendItems = new ScrollItem[5];
                sendItems[0] = new ScrollItem("");
				sendItems[0].setLabelChecked("Мобильный", false);
                sendItems[1] = new ScrollItem("");
                sendItems[1].setSize(width, 0);
				sendItems[1].setBody((phone == null) ? "Введите номер" : phone);
                sendItems[2] = new ScrollItem("");
                sendItems[2].setSize(width, 0);
                sendItems[2].setLabelChecked("Содержание сообщения", false);
                sendItems[3] = new ScrollItem("");
                sendItems[3].setDetail(
				(message == null) ? "Привет, я использую Мобильного Помощника: новости, музыка, популярные сайты. Рекомендую. Скачать по URL: http://wap.download.example" : message
				);
                sendItems[4] = new ScrollItem("");
                sendItems[4].addTextItem("Отправить ");
                // openItem posts eventX and eventY, so 4 and 16 match the x and id of the send case
                // in handleEvent.
                sendItems[4].eventY = 16;
                sendItems[4].eventX = 4;
                listPanel.setItems(
                sendItems,
                title == null ? "Рассказать другу" : title,
                selectedItem
                );
                return;
        }
    }

    private void closeList() {
        // The title images are cleared before the panel is dropped; resultCode 1 then reports the
        // close through getState.
        listPanel.titleTopImage   = null;
        listPanel.titleBottomImage = null;
        listPanel          = null;
        changed            = true;
        resultCode         = 1;
    }

    public final void reset() {}

    /**
     * Рисование
     * @param g графический контекст 
     */
    public final void paint(Graphics g) {
        // Nothing is drawn while hidden or with no list open.
        if ((!visible) || (listPanel == null)) {
            return;
        }
        listPanel.paint(g);
    }

    /**
     * Передача команды выбранного элемента
     * @param item элемент
     */
    private void openItem(ScrollItem item) {
        // Data is null; for the send row eventX 4 and eventY 16 reach the send case of
        // handleEvent.
        postEvent(item.eventX, item.eventY, null);
    }

    /**
     * Выбор элемента и закрытие списка
     */
    private void selectAndClose() {
        // The event carries x 7, id 4 and the selected entry's URL, and must be posted before
        // closeList sets listPanel to null.
        postEvent(7, 4, ((ScrollItem) listPanel.items[listPanel.selectedIndex]).text);
        closeList();
        stackOp = 2;
    }

    /**
     * Обработчик нажатий
     * @param keyCode номер клавиши
     * @return "да"/"нет"
     */
    public final boolean keyPressed(int keyCode) {
        // Keys reach the panel only with a list open and the screen active; the result is always
        // false, and keyRepeated returns the same.
        if ((listPanel == null) || (!active)) {
            return false;
        }
        listPanel.handleKeyPress(keyCode);
        return false;
    }

    public final boolean keyRepeated(int keyCode) {
        return keyPressed(keyCode);
    }

    /**
     * Обработчик нажатий (клавиатура)
     * @param keyCode номер клавиши
     * @return "да"/"нет"
     */
    public final boolean keyReleased(int keyCode) {
        if ((listPanel == null) || (!active)) {
            return false;
        }
        // A true result from handleKeyAction means activation: in the bookmark and history lists
        // it posts the URL and closes, in other modes it runs the panel's action item if there is
        // one.
        if (!listPanel.handleKeyAction(keyCode)) {
            return false;
        }
        switch (mode) {
            default:
                ScrollItem item = listPanel.findActionItem();
                if (item != null) {
                    openItem(item);
                }
                break;
            case 1:
            case 2:
                selectAndClose();
                break;
        }
        return true;
    }

    public final boolean pointerPressed(int x, int y) {
        // A press is taken only while visible, with a list, inside the x, y, width, height area.
        if ((!visible) || (listPanel == null)) {
            return false;
        }
        if (!GraphicsUtil.containsPoint(x, y, this.x, this.y, width, height)) {
            return false;
        }
        if (!active) {
            // A press inside the area while disabled still sets stackOp to 8 before declining.
            stackOp = 8;
            return false;
        }
        return listPanel.handlePress(x, y);
    }

    public final boolean pointerReleased(int x, int y) {
        // Unlike pointerPressed, release doesn't check visibility or the area.
        if ((!active) || (listPanel == null)) {
            return false;
        }
        if (!listPanel.handleRelease(x, y)) {
            return false;
        }
        // Same activation rules as keyReleased.
        switch (mode) {
            default:
                ScrollItem item = listPanel.findActionItem();
                if (item != null) {
                    openItem(item);
                }
                break;
            case 1:
            case 2:
                selectAndClose();
                break;
        }
        return true;
    }

    public final boolean pointerDragged(int x, int y) {
        if ((!active) || (listPanel == null)) {
            return false;
        }
        // Drags outside the area are declined without reaching the panel.
        if (!GraphicsUtil.containsPoint(x, y, this.x, this.y, width, height)) {
            return false;
        }
        return listPanel.handleDrag(x, y);
    }
}
