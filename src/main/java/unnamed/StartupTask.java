package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * This class represents the asynchronous tasks needed to be executed by the
 * application on startup or afterwards.
 */
public final class StartupTask extends StoppableThread {

    /** Reader of the response packages. */
    private PackageReader reader;

    /** ID that identifies the task. */
    int taskId;

    /** HttpClient used to communicate with the host. */
    private HttpClient connection;

    /** Stores advertisement data downloaded by the ads task. */
    private static Object[] pendingAds;

    /**
     * Constructor.
     * Creates a task of the given type.
     * @param taskId the type of the task
     */
    public StartupTask(int taskId) {
        // The id selects the branch of run(). Ids other than 100, 500 and 600 run only the final
        // cleanup.
        this.taskId = taskId;
    }

    /**
     * Executes the standard task for this object.
     * Standard tasks:
     * 100 - Load data
     * 500 - Download ads
     * 600 - Apply downloaded ads
     */
    public final void run() {

        // Execute the code for the given task
        taskSwitch:
        switch (taskId) {
            // Loads every record store and replays a saved bt command if one was flagged. It then
            // opens the login page, but no sooner than three seconds after the task began.
            case 100: // Load data

                long now = System.currentTimeMillis();
                // Polls every 100 ms until StoreWriter releases the flag. The flag is then held
                // for all loads and the replay, and released at the end of this case.
                StoreWriter.takeBusy();
                // loadUserRecord must run first because it sets hasCachedStart, which the steps
                // after the loads depend on.
                loadUserRecord();
                loadKeyRecord();
                loadMsRecord();
                loadOutRecord();
                loadConfigRecord();
                loadHistoryRecord();
                loadBoRecord();
                if (Application.a.hasCachedStart) {
                    Application.a.loginDone = true;
                }

                // If there is a saved bt command, load it and queue it
                if (Application.a.hasCachedStart) {
                    // hasCachedStart only signals that a saved command exists. It is reset before
                    // the replay and stays false if the replay cannot be read.
                    Application.a.hasCachedStart = false;

                    byte[] data = null;

                    // Get the previous bt command
                    data = UrlUtils.decodeToBytes(UrlUtils.storeName("bt"));

                    // Decompress bt command
                    try {
                        // If gunzip fails, data keeps the bytes read from the store.
                        data = GzipInflater.gunzip(data);
                    } catch(Exception e) { }

                    // Convert bt command to string
                    String cmd = UrlUtils.bytesToString(data);
                    // Without a readable command, the saved leVersion is dropped as well.
                    if (cmd == null) {
                        Application.a.leVersion = null;
                        Application.a.hasCachedStart = false;
                    } else {
                        WmlParser parser = new WmlParser();
                        Bookmark bookmark = new Bookmark(null,
                                parser.parse(cmd.toCharArray(), null, true));
                        bookmark.state = 500;
                        Application.a.screen.browser.setCurrentPage(bookmark);
                    }
                }
                StoreWriter.busy = false;

                // Keeps the startup screen up for at least 3000 ms in total. If loading took 1200
                // ms, the thread sleeps another 1800 ms; past 3000 ms it does not sleep.
                if (System.currentTimeMillis() - now < 3000) {
                    try {
                        Thread.sleep(3000 - (System.currentTimeMillis() - now));
                    } catch (InterruptedException e) { }
                }
                Application.a.loadState = 1;
                Application.a.screen.loginScreen.postEvent(7, 4,
                        "login://login");
                break;

            case 500: // Download ads
                // With no endpoint configured, nothing is downloaded. Ads kept from an earlier
                // download are still flagged for applying.
                if (Application.a.statUrl == null
                        && Application.a.xmlUrl == null) {
                    if (pendingAds != null) {
                        OtherLoginScreen.pendingTasks[1] = true;
                    }
                    break;
                }
                // Stop checks sit between the steps, so a requestStop call ends the task before
                // the next network step. requestStop also cancels an open connection.
                if (isStopRequested()) {
                    break;
                }

                // Generate the http message body to download ads
                StringBuffer request = new StringBuffer();
                request.append("<c>");
                request.append(Application.a.buildRequestXml());
                request.append("<k>stat</k><nd><type>statistic</type><id>");
                request.append(UrlUtils.escape(
                        Application.a.username));
                request.append("</id>");
                request.append("</nd></c>");

                // Make request for ads and parse the response
                if (isStopRequested()) {
                    break;
                }
                connection = HttpClient.create();
                if (isStopRequested()) {
                    break;
                }
                byte[] reqContent = null;
                try {
                    // If encoding fails, reqContent stays null and the request is sent without a
                    // body.
                    reqContent = request.toString().getBytes("UTF-8");
                } catch (Exception e) { }
                // statUrl takes precedence; xmlUrl is used only when statUrl is null.
                connection.configure(Application.a.statUrl == null
                        ? Application.a.xmlUrl : Application.a.statUrl,
                        200, reqContent, true);
                if (isStopRequested()) {
                    break;
                }
                connection.execute();
                // Any result code other than 100 ends the task without reading the response or
                // clearing the endpoint fields.
                if (connection.resultCode != 100) {
                    break;
                }
                // Only a response-type of "app" is read as a package stream. Any other type ends
                // the task with the endpoint fields kept.
                if ("app".equals(
                        connection.getHeader("response-type"))) {

                    Object streamObj = connection.readResponse("stream");
                    if (isStopRequested()) {
                        break;
                    }
                    if (streamObj != null) {
                        InputStream is = (InputStream) streamObj;
                        reader = new PackageReader(is);
                        reader.start();

                        // Wait until the reading of the packages is finished
                        while (! isStopRequested()) {
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) { }
                            if (reader.state == 1) {
                                int index = reader.findSuccessIndex();
                                if (index >= 0) {
                                    byte[] decodedBytes =
                                            reader.getContent(index);

                                    // Decompress the response
                                    try {
                                        decodedBytes = GzipInflater
                                                .gunzip(decodedBytes);
                                    } catch(Exception e) { }

                                    // Convert the response to string
                                    String cmd = null;
                                    if (decodedBytes == null
                                            || (cmd = UrlUtils
                                            .bytesToString(decodedBytes))
                                            == null) {
                                        // This break leaves only the wait loop, so the endpoint
                                        // fields below are still cleared and stored ads still
                                        // flagged.
                                        break;
                                    }
                                    if (isStopRequested()) {
                                        // Stopping here skips the clearing and flagging that
                                        // follow the loop.
                                        break taskSwitch;
                                    }
                                    // The reader is dropped before parsing, so a requestStop
                                    // during parseAdResponse no longer reaches it.
                                    reader = null;
                                    parseAdResponse(cmd); // parse ads
                                }
                                break;
                            } else if (reader.state
                                    == -1) {
                                break;
                            }
                        }
                    }

                    // Forget the contact end point data
                    Application.a.timers = null;
                    Application.a.strings = null;
                    // xmlUrl is cleared only when it was the endpoint just used, that is, when
                    // statUrl is null. timers and strings are cleared after any "app" response,
                    // even one that yielded no ads.
                    if (Application.a.statUrl == null) {
                        Application.a.xmlUrl = null;
                    }
                } else {
                    break;
                }
                // pendingAds may still hold ads from an earlier run if this response carried none.
                if (pendingAds != null) {
                    // Flag the ads for applying
                    OtherLoginScreen.pendingTasks[1] = true;
                }
                break;

            case 600: // Apply downloaded ads
                applyPendingAds();
                break;
        }

        // Every task id ends here, including the early breaks. The stop flag is set, the
        // connection and reader are cancelled, and then the connection streams are closed.
        requestStop();
        if (connection != null) {
            connection.closeStreams();
            connection = null;
        }
        Runtime.getRuntime().gc();
    }

    /**
     * Stops this thread.
     */
    public final void requestStop() {
        // Besides setting the flag, this asks an open connection and package reader to cancel, so
        // run() and downloadImage stop using them.
        super.requestStop();
        if (connection != null) {
            connection.cancel();
        }
        if (reader != null) {
            reader.requestStop();
        }
    }

    /**
     * Parse the map that specifies the ads to be displayed in the login screen.
     * The parsed ads are kept in pendingAds.
     * @param parseStr the string to parse
     */
    private static void parseAdResponse(String parseStr) {
        // Parse the string sent by the server
        MarkupParser parser = new MarkupParser(
                parseStr.toCharArray());
        int code = 0;
        // The first token is consumed without being examined; each loop turn then looks at the
        // next one.
        parser.nextToken();
        // The loop ends at token type -1, at a type 3 token "c", or at a "k" element that is not
        // followed by a type 2 token "adver".
        while (parser.tokenType != -1) {
            parser.nextToken();
            code = parser.tokenType;
            if (code == 1) {
                if ("k".equals(parser.tokenText)) {
                    parser.nextToken();
                    code = parser.tokenType;
                    if (code == 2) {
                        if (!("adver".equals(parser.tokenText))) {
                            break;
                        }
                    } else {
                        break;
                    }
                } else if ("nd".equals(parser.tokenText)) {
                    // Every "statead" node replaces pendingAds, so the last one in the response
                    // wins. Nodes of other types are parsed and dropped.
                    NodeData data = NodeData.parse(parser);
                    if ("statead".equals(data.type)) {
                        // Slot 0 holds data1 and slot 1 the child array. When the node has no
                        // children, slot 1 stays null and parsing stops.
                        pendingAds = new Object[2];
                        pendingAds[0] = data.data1;
                        if (data.children == null) {
                            break;
                        }
                        Object[] children = new Object[data.children.length];
                        for (int i = 0; i < data.children.length; i++) {
                            // A null child leaves a null slot, which makes applyPendingAds discard
                            // the whole set.
                            if (data.children[i] == null) {
                                continue;
                            }

                            // Each child becomes {type, id, value, data1, done}. done starts false
                            // and is set once the child's image has been handled.
                            Object[] childData = new Object[5];
                            childData[0] = data.children[i].type;
                            childData[1] = data.children[i].id;
                            childData[2] = data.children[i].value;
                            childData[3] = data.children[i].data1;
                            childData[4] = new Boolean(false);
                            children[i] = childData;
                        }
                        pendingAds[1] = children;
                    }
                    Runtime.getRuntime().gc();
                }
            } else if (code == 3
                    && "c".equals(parser.tokenText)) {
                break;
            } else {
                continue;
            }
        }
    }

    /**
     * Builds the ads to be displayed in the login screen and sets them as the
     * menu items.
     */
    private void applyPendingAds() {
        if (isStopRequested()) {
            return;
        }
        if (pendingAds != null) {
            if (pendingAds[1] != null) {
                Object[] children = (Object[]) pendingAds[1];
                for (int i = 0; i < children.length; i++) {
                    // One missing entry discards all ads, including images already downloaded.
                    if (children[i] == null) {
                        pendingAds = null;
                        return;
                    }
                    Object[] childData = (Object[]) children[i];
                    // The done flag keeps an entry from being downloaded twice when a stopped run
                    // is resumed. After the first pass slot 3 holds an Image or null, not a URL
                    // string, so it must not be cast to String again.
                    if (childData[3] != null
                            && !((Boolean) childData[4]).booleanValue()) {
                        // Returning here leaves pendingAds in place, so a later 600 task continues
                        // with the entries not yet done.
                        if (isStopRequested()) {
                            return;
                        }
                        Object img = downloadImage((String) childData[3], true);
                        childData[3] = img == null ? null : (Image) img;
                    }
                    // Entries without an image URL are marked done as well.
                    childData[4] = new Boolean(true);
                }
                TextCard[] ads = new TextCard[children.length];
                for (int i = 0; i < children.length; i++) {
                    Object[] childData = (Object[]) children[i];
                    ads[i] = new TextCard(null,
                            childData[1] == null ? null : (String) childData[1]);
                    // A null type discards the whole set even though earlier cards were built, and
                    // the menu items stay as they were.
                    if (childData[0] == null) {
                        pendingAds = null;
                        return;
                    }
                    // Type "0" is text only, "1" is a photo with text, and any other type is a
                    // photo only. A photo that failed to download or convert is passed as null.
                    if ("0".equals(childData[0])) {
                        ads[i].addTextItem(childData[2] == null ? null
                                : (String) childData[2]);
                    } else if ("1".equals(childData[0])) {
                        AnimatedImage animImg = null;
                        try {
                            animImg = childData[3] == null ? null
                                    : new AnimatedImage((Image) childData[3]);
                        } catch (Exception e) { }
                        ads[i].setPhotoWithText(animImg, childData[2] == null
                                ? null : (String) childData[2]);
                    } else {
                        AnimatedImage animImg = null;
                        try {
                            animImg = childData[3] == null ? null
                                    : new AnimatedImage((Image) childData[3]);
                        } catch (Exception e) { }
                        ads[i].setPhotoValue(animImg);
                    }
                }
                Application.a.screen.ticker.setItems(ads);
            }
            // Cleared after applying. It is also cleared when slot 1 is null, in which case the
            // menu is left unchanged.
            pendingAds = null;
        }
    }

    /**
     * Downloads an image.
     * @param url the url from which to download the image
     * @param animated not used
     * @return the image, or null if it couldn't be downloaded
     */
    private Object downloadImage(String url, boolean animated) {

        if (url == null) {
            return null;
        }

        // Uses the connection field so that requestStop and the final cleanup in run() can cancel
        // and close it. The failure paths leave it open for that cleanup, or for the next download,
        // which closes it first.
        if (connection != null) {
            connection.closeStreams();
        }
        connection = HttpClient.create();
        if (isStopRequested()) {
            return null;
        }

        connection.configure(url, 100, null, true);
        if (isStopRequested()) {
            return null;
        }

        connection.execute();
        if (connection.resultCode != 100) {
            return null;
        }

        if (! "image".equals(connection.getHeader("response-type"))) {
            return null;
        }

        Object objResponse = connection.readResponse("byte");
        if (objResponse == null) {
            return null;
        }

        // Only the success path closes the connection here.
        connection.closeStreams();
        connection = null;

        byte[] bytes = (byte[])objResponse;

        Image image = null;
        try {
            // Bytes the platform cannot decode yield null.
            image = Image.createImage(bytes, 0, bytes.length);
        } catch (Exception e) { }
        Runtime.getRuntime().gc();
        return image;
    }

    /**
     * Opens the key record store and loads user key configuration data.
     */
    private void loadKeyRecord() {

        // Without key images, the fixed default map is set and the key store is not read.
        if (! Application.a.hasKeyImages) {
            Application.a.setKeyMap(new int[]{-6, -2, -5, -7, -1, -3, -4});
            return;
        }

        RecordStore store = null;
        ByteArrayInputStream is = null;
        String storeName = UrlUtils.storeName("key");
        byte[] encodedBytes = null;
        boolean backup = false;
        try {
            store = RecordStore.openRecordStore(storeName, true,
                RecordStore.AUTHMODE_ANY, false);
            // An empty main store is deleted and the backup store "keya" is read instead. Here the
            // backup is created if absent, so a missing backup behaves like an empty one.
            if (store.getNumRecords() < 1) {
                closeAndDelete(store, storeName);
                store = null;
                backup = true;
            }

            // If using backup mode, open backup record store
            if (backup) {
                storeName = "keya";
                store = RecordStore.openRecordStore(storeName,
                        true, RecordStore.AUTHMODE_ANY, false);
            }
            // Handle errors in backup mode
            if (backup && store.getNumRecords() < 1) {
                // Returning inside try still runs finally, which closes the backup store. The key
                // map is left untouched.
                return;
            }
            // If backup mode, set in-memory data as main, clear backup
            if (backup) {
                // getNextRecordID() - 1 is taken as the last added record. After records 1 to 3
                // were added, the next id is 4 and record 3 is read.
                encodedBytes = store.getRecord(
                        store.getNextRecordID() - 1);
                // The backup is deleted and its bytes are copied into a fresh main store before
                // parsing, so the next start reads the main store again.
                closeAndDelete(store, storeName);
                store = null;
            }
            // If using backup mode, copy backup data to main record
            if (encodedBytes != null) {
                storeName = UrlUtils.storeName("key");
                store = RecordStore.openRecordStore(storeName,
                        true, RecordStore.AUTHMODE_ANY, false);
                store.addRecord(encodedBytes, 0, encodedBytes.length);
                is = new ByteArrayInputStream(encodedBytes);
            }

            // Read the data of the last added record and close the RecordStore
            if (is == null) {
                is = new ByteArrayInputStream(
                        store.getRecord(store.getNextRecordID() - 1));
            }
            Application.a.setKeyMap(StreamIO.readIntArray(is));
        } catch (Throwable e) {
            // On any failure, the store that storeName names at that moment, main or backup, is
            // deleted.
            closeAndDelete(store, storeName);
            store = null;
        } finally {
            closeQuietly(store, is);
        }
    }

    /**
     * Opens the user record store and loads user related data.
     */
    private void loadUserRecord() {

        RecordStore store = null;
        ByteArrayInputStream is = null;
        String storeName = null;
        // checkBtRecord runs before the user store is read. Its result decides below whether a
        // saved command may be replayed.
        boolean hasBt = checkBtRecord();

        // Open main user record store
        storeName = UrlUtils.storeName("us");
        byte[] encodedBytes = null;
        boolean backup = false;
        try {
            store = RecordStore.openRecordStore(storeName, true,
                    RecordStore.AUTHMODE_ANY, false);
            if (store.getNumRecords() < 1) {
                closeAndDelete(store, storeName);
                store = null;
                backup = true;
            }

            // If using backup mode, open backup record store
            if (backup) {
                storeName = "usa";
                // Unlike in loadKeyRecord, the backup is opened without creating it, so a missing
                // "usa" throws and goes to the catch.
                store = RecordStore.openRecordStore(storeName, false,
                        RecordStore.AUTHMODE_ANY, false);
            }
            // Handle errors in backup mode
            if (backup && store.getNumRecords() < 1) {
                return;
            }
            // If backup mode, set in-memory data as main, clear backup
            if (backup) {
                encodedBytes = store.getRecord(
                        store.getNextRecordID() - 1);
                closeAndDelete(store, storeName);
                store = null;
            }
            // If using backup mode, copy backup data to main record
            if (encodedBytes != null) {
                storeName = UrlUtils.storeName("us");
                store = RecordStore.openRecordStore(storeName,
                        true, RecordStore.AUTHMODE_ANY, false);
                store.addRecord(encodedBytes, 0, encodedBytes.length);
                is = new ByteArrayInputStream(encodedBytes);
            }

            // Get user data from the last added record and close the RecordStore
            if (is == null) {
                is = new ByteArrayInputStream(
                        store.getRecord(store.getNextRecordID() - 1));
            }
            // Fields are read in the order they were written. A failure midway leaves the earlier
            // fields set.
            Application.a.username = StreamIO.readString(is);
            Application.a.password = StreamIO.readString(is);
            Application.a.loginUrls = StreamIO.readStringArray(is);
            Application.a.leVersion = StreamIO.readString(is);
        } catch (Throwable e) {
            closeAndDelete(store, storeName);
            store = null;
        } finally {
            closeQuietly(store, is);
        }
        // hasCachedStart is set only when leVersion is non-empty and the bt store holds records;
        // otherwise leVersion is dropped.
        if (Application.a.leVersion == null
                || Application.a.leVersion.length() <= 0
                || !hasBt) {
            Application.a.leVersion = null;
        } else {
            Application.a.hasCachedStart = true;
        }
    }

    /**
     * Check if there's a record store with the previous bt command data.
     * @return true if the record store exists, false otherwise
     */
    private boolean checkBtRecord() {

        // Opening creates the bt store if it is absent, so only a store holding at least one
        // record counts.
        String btName = UrlUtils.storeName("bt");
        RecordStore btStore = null;
        try {
            btStore = RecordStore.openRecordStore(btName, true,
                    RecordStore.AUTHMODE_ANY, false);
            if (btStore.getNumRecords() < 1) {
                // deleteRecordStore throws RecordStoreNotFoundException when "bta" does not exist,
                // and the catch then deletes the bt store too. Both paths return false.
                RecordStore.deleteRecordStore("bta");
                return false;
            }
        } catch (Throwable e) {
            closeAndDelete(btStore, btName);
            btStore = null;
            return false;
        } finally {
            closeQuietly(btStore, null);
        }
        return true;
    }

    /**
     * Opens the menu specification record store and loads the data.
     */
    private void loadMsRecord() {

        // Open the record that holds menu specifications
        RecordStore store = null;
        ByteArrayInputStream is = null;
        String storeName = UrlUtils.storeName("ms");
        try {
            store = RecordStore.openRecordStore(storeName, true,
                    RecordStore.AUTHMODE_ANY, false);
            if (store.getNumRecords() < 1) {
                // If "msa" does not exist, this throws and the catch deletes the empty main store.
                // Either way nothing is loaded.
                RecordStore.deleteRecordStore("msa");
                return;
            }

            // Read the data of the last added record and close the RecordStore
            is = new ByteArrayInputStream(
                    store.getRecord(store.getNextRecordID() - 1));
            Application.a.seVersion = StreamIO.readString(is);
            Application.a.iconData = StreamIO.readBytes(is);
            Application.a.colorTable = StreamIO.readIntArray(is);
            Application.a.searchNames = StreamIO.readStringArray(is);
            Application.a.searchPrefixes = StreamIO.readStringArray(is);
        } catch (Throwable e) {
            closeAndDelete(store, storeName);
            store = null;
        } finally {
            closeQuietly(store, is);
        }
    }

    /**
     * Opens the information record store and loads the data.
     */
    private void loadOutRecord() {

        // Open the record that holds the rest of `variables'
        RecordStore store = null;
        ByteArrayInputStream is = null;
        String storeName = UrlUtils.storeName("out");
        try {
            store = RecordStore.openRecordStore(storeName, true,
                    RecordStore.AUTHMODE_ANY, false);
            if (store.getNumRecords() < 1) {
                RecordStore.deleteRecordStore("outa");
                return;
            }

            // Read the data of the last added record and close the RecordStore
            is = new ByteArrayInputStream(
                    store.getRecord(store.getNextRecordID() - 1));
            // monthBytes is restored only if the stored month equals the current DateClock month. A
            // record from another month is ignored.
            if (StreamIO.readInt(is)
                    == DateClock.getInstance().month) {
                Application.a.monthBytes = StreamIO.readInt(is);
            }
        } catch (Throwable e) {
            closeAndDelete(store, storeName);
            store = null;
        } finally {
            closeQuietly(store, is);
        }
    }

    /**
     * Opens the browsing history record store and loads the data.
     */
    private void loadHistoryRecord() {

        // Open the record that holds the browsing history and set it up
        RecordStore store = null;
        ByteArrayInputStream is = null;
        String storeName = UrlUtils.storeName("hi");
        try {
            store = RecordStore.openRecordStore(storeName, true,
                    RecordStore.AUTHMODE_ANY, false);
            if (store.getNumRecords() < 1) {
                RecordStore.deleteRecordStore("hia");
                return;
            }

            // Read the data of the last added record and close the RecordStore
            is = new ByteArrayInputStream(
                    store.getRecord(store.getNextRecordID() - 1));
            // true selects the history string here; loadBoRecord passes false for the quick
            // settings.
            Application.a.screen.bookmarkScreen.loadBookmarks(true,
                    StreamIO.readString(is));
        } catch (Throwable e) {
            closeAndDelete(store, storeName);
            store = null;
        } finally {
            closeQuietly(store, is);
        }
    }

    /**
     * Opens the quick settings record store and loads the application settings.
     */
    private void loadBoRecord() {

        // Open the record that holds quick settings and set them up
        RecordStore store = null;
        ByteArrayInputStream is = null;
        String storeName = UrlUtils.storeName("bo");
        byte[] encodedBytes = null;
        boolean backup = false;
        try {
            store = RecordStore.openRecordStore(storeName, true,
                    RecordStore.AUTHMODE_ANY,false);
            if (store.getNumRecords() < 1) {
                closeAndDelete(store, storeName);
                store = null;
                backup = true;
            }

            // If using backup mode, open backup record store
            if (backup) {
                storeName = "boa";
                // As in loadUserRecord, a missing "boa" backup throws instead of being created.
                store = RecordStore.openRecordStore(storeName, false,
                        RecordStore.AUTHMODE_ANY, false);
            }
            // Handle errors in backup mode
            if (backup && store.getNumRecords() < 1) {
                return;
            }
            // If backup mode, set in-memory data as main, clear backup
            if (backup) {
                encodedBytes = store.getRecord(
                        store.getNextRecordID() - 1);
                closeAndDelete(store, storeName);
                store = null;
            }
            // If using backup mode, copy backup data to main record
            if (encodedBytes != null) {
                storeName = UrlUtils.storeName("bo");
                store = RecordStore.openRecordStore(storeName, true,
                        RecordStore.AUTHMODE_ANY, false);
                store.addRecord(encodedBytes, 0, encodedBytes.length);
                is = new ByteArrayInputStream(encodedBytes);
            }

            // Read the data of the last added record and close the RecordStore
            if (is == null) {
                is = new ByteArrayInputStream(
                        store.getRecord(store.getNextRecordID() - 1));
            }
            Application.a.screen.bookmarkScreen.loadBookmarks(false,
                    StreamIO.readString(is));
        } catch (Throwable e) {
            closeAndDelete(store, storeName);
            store = null;
        } finally {
            closeQuietly(store, is);
        }
    }

    /**
     * Opens the config record store and loads custom config data.
     */
    private void loadConfigRecord() {

        RecordStore store = null;
        ByteArrayInputStream is = null;
        String storeName = UrlUtils.storeName("co");
        try {
            store = RecordStore.openRecordStore(storeName, true,
                    RecordStore.AUTHMODE_ANY, false);
            if (store.getNumRecords() < 1) {
                // With no config record, restoreDefaults runs and configChanged is cleared. It also
                // runs when reading fails.
                Application.a.restoreDefaults();
                Application.a.configChanged = false;
                RecordStore.deleteRecordStore("coa");
                return;
            }

            // Read the data of the last added record and close the RecordStore
            is = new ByteArrayInputStream(
                    store.getRecord(store.getNextRecordID() - 1));

            Application.a.keepAlive = StreamIO.readBoolean(is);
            // One stored choice sets both fields, as the settings form does.
            Application.a.effectsOff = !(Application.a.effects = StreamIO.readBoolean(is));
            Application.a.pageFont = StreamIO.readInt(is);
            // The refresh is requested right after pageFont is read, before the remaining
            // fields.
            BrowserScreen.requestRefresh();
            Application.a.loadImages = StreamIO.readBoolean(is);
            Application.a.showMainUa = StreamIO.readBoolean(is);
            Application.a.loading = StreamIO.readBoolean(is);
            // The stored int is passed straight to loadSkin.
            Application.a.loadSkin(StreamIO.readInt(is));
            Application.a.cachedPages = StreamIO.readInt(is);
            // Levels below 1 fall back to 2.
            if (Application.a.cachedPages < 1) {
                Application.a.cachedPages = 2;
            }
        } catch (Throwable e) {
            Application.a.restoreDefaults();
            closeAndDelete(store, storeName);
            store = null;
        } finally {
            closeQuietly(store, is);
        }
    }

    /**
     * Closes a recordStore and deletes it.
     * @param recordStore the RecordStore to close
     * @param name the name of the RecordStore to delete
     */
    static private void closeAndDelete(RecordStore recordStore, String name) {
        // Return if name isn't specified
        if (name == null) {
            // Without a name nothing is closed either, even if a store is given.
            return;
        }

        // Close the recordStore
        try {
            if (recordStore != null) {
                recordStore.closeRecordStore();
            }
        } catch (Exception e) { }

        // Delete the recordStore
        try {
            // Failures are ignored, including a store that does not exist.
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) { }
    }

    /**
     * Closes a record store and an input stream.
     * @param store the RecordStore
     * @param stream the InputStream
     */
    static private void closeQuietly(RecordStore store, InputStream stream) {
        // Each is closed on its own, so a failure on one does not skip the other.
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) { }
        }
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception e) { }
        }
    }
}
