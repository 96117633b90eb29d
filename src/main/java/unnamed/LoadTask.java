package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * One load of the browser screen, run on its own thread. Load type 100 fetches a page, logs in
 * ("login://") or handles the local and message forms "file://", "rms://", "sms://" and
 * "mms://"; 200 fetches the images of the page shown. percent counts the gauge steps (1 to 6)
 * while the load runs and is 0 once it is over.
 */
public final class LoadTask extends StoppableThread {
    public int percent;
    private BrowserScreen owner;
    private int loadType;
    private String url;
    private HttpClient client;
    private boolean done;

    public LoadTask(BrowserScreen owner, int loadType, String url) {
        this.owner = owner;
        this.loadType = loadType;
        this.url = url;
    }

    public final void run() {
        try {
            switch (loadType) {
                case 100:
                    percent = 1;
                    if (url != null && url.startsWith("login://")) {
                        if (!login()) {
                            fail();
                        }
                    } else if (url != null && (url.startsWith("file://") || url.startsWith("rms://")
                            || url.startsWith("sms://") || url.startsWith("mms://"))) {
                        loadLocal();
                    } else if (!loadPage(url, owner.loadMode == 3 ? 400 : 200)) {
                        fail();
                    }
                    break;
                case 200:
                    if (Application.a.loadImages && owner.currentTab != null
                            && owner.currentTab.data != null) {
                        loadImages(owner.currentTab.data);
                    }
                    break;
            }
        } catch (Throwable e) {
            if (loadType == 100) {
                fail();
            }
        }
        percent = 0;
        done = true;
    }

    public final void cancel() {
        requestStop();
        if (client != null) {
            client.cancel();
        }
    }

    public final boolean isDone() {
        return done;
    }

    /** A failed or refused page load or log-in shows the login-failed page (7,3). */
    private void fail() {
        if (!isStopRequested()) {
            owner.postEvent(7, 3, null);
        }
    }

    /**
     * Sends one request. The address is "url", "url*method" or "url*post|fields"; only "post"
     * sends the fields as a form body. Null unless the answer is of the wanted response type.
     */
    private Object request(String address, String type, boolean stream) {
        int method = 100;
        byte[] body = null;
        int star = address.indexOf('*');
        if (star > 0) {
            String suffix = address.substring(star + 1);
            address = address.substring(0, star);
            if (suffix.toLowerCase().startsWith("post")) {
                method = 200;
                int bar = suffix.indexOf('|');
                body = bar < 0 ? new byte[0] : suffix.substring(bar + 1).getBytes();
            }
        }
        return send(address, method, body, false, type, stream);
    }

    private Object send(String address, int method, byte[] body, boolean xml, String type, boolean stream) {
        if (isStopRequested()) {
            return null;
        }
        client = HttpClient.create();
        client.configure(address, method, body, xml);
        percent = 2;
        client.execute();
        percent = 4;
        if (client.resultCode != 100 || isStopRequested()) {
            return null;
        }
        if (!type.equals(client.getHeader("response-type"))) {
            if ("format".equals(type)) {
                owner.confirmExternal("browser://" + client.url);
            }
            client.closeStreams();
            return null;
        }
        return client.readResponse(stream ? "stream" : "byte");
    }

    /** Fetches a WML/XHTML page and hands it to the browser screen. */
    private boolean loadPage(String address, int state) throws Exception {
        byte[] data = (byte[]) request(address, "format", false);
        if (data == null || isStopRequested()) {
            return isStopRequested();
        }
        percent = 5;
        String charset = client.getHeader("charset");
        showPage(new String(data, charset == null ? "UTF-8" : charset), address, client.url, state);
        return true;
    }

    private void showPage(String text, String url, String base, int state) {
        ScrollPanel deck = new WmlParser().parse(text.toCharArray(), base, true);
        if (deck == null || isStopRequested()) {
            return;
        }
        percent = 6;
        Bookmark page = new Bookmark(url, deck);
        page.state = state;
        owner.setCurrentPage(page);
    }

    /**
     * Sends the log-in to a.loginUrls[0] and applies the portal's package: the 2xx entry "login"
     * holds the session XML; a 600/601 entry (the start page) is kept by PackageReader in
     * a.startPage. An error status, or an answer without a session id, is a refusal.
     */
    private boolean login() throws Exception {
        if (!HttpClient.connectWithRetry() || Application.a.loginUrls == null) {
            return false;
        }
        String xml = "<c>" + Application.a.buildRequestXml() + "<k>login</k></c>";
        InputStream in = (InputStream) send(Application.a.loginUrls[0], 200,
                xml.getBytes("UTF-8"), true, "app", true);
        if (in == null) {
            return false;
        }
        PackageReader reader = new PackageReader(in);
        reader.run();
        client.closeStreams();
        int index = reader.indexOf("login");
        if (reader.state != 1 || reader.hasErrorStatus || reader.findErrorIndex() >= 0 || index < 0) {
            return false;
        }
        byte[] data = reader.getContent(index);
        try {
            data = GzipInflater.gunzip(data);
        } catch (Exception e) {
        }
        String home = applyLogin(UrlUtils.bytesToString(data));
        if (Application.a.sessionId == null) {
            return false;
        }
        OtherLoginScreen.pendingSaves[0] = true;
        OtherLoginScreen.pendingTasks[0] = Application.a.statUrl != null || Application.a.xmlUrl != null;
        OtherLoginScreen.pendingSaves[2] = Application.a.searchPrefixes != null;
        byte[] start = Application.a.startPage;
        Application.a.loginDone = true;
        if (start != null) {
            OtherLoginScreen.pendingSaves[3] = true;
            try {
                start = GzipInflater.gunzip(start);
            } catch (Exception e) {
            }
            showPage(UrlUtils.bytesToString(start), home, home, 200);
            return true;
        }
        return home == null || loadPage(home, 200);
    }

    /**
     * Reads the session XML: &lt;k&gt;login&lt;/k&gt; then &lt;nd&gt; nodes of type "user" (id session,
     * value user, data1 password, data2 le version), "stat" (data1 data path, data2 xml path),
     * "help" (id review, value reference, data1 shortcuts: the help URLs), "search" (value se version; children: id
     * search address, value name) and "home" (id start page URL). Returns the start page URL.
     */
    private static String applyLogin(String xml) {
        String home = null;
        if (xml == null) {
            return null;
        }
        MarkupParser parser = new MarkupParser(xml.toCharArray());
        parser.nextToken();
        while (parser.tokenType != -1) {
            parser.nextToken();
            if (parser.tokenType != 1 || !"nd".equals(parser.tokenText)) {
                continue;
            }
            NodeData nd = NodeData.parse(parser);
            if ("user".equals(nd.type)) {
                Application.a.sessionId = nd.id;
                if (nd.value != null) {
                    Application.a.username = nd.value;
                    Application.a.password = nd.data1;
                }
                Application.a.leVersion = nd.data2;
            } else if ("stat".equals(nd.type)) {
                Application.a.statUrl = nd.data1;
                Application.a.xmlUrl = nd.data2;
            } else if ("help".equals(nd.type)) {
                Application.a.reviewUrl = nd.id;
                Application.a.referenceUrl = nd.value;
                Application.a.shortcutsUrl = nd.data1;
            } else if ("search".equals(nd.type) && nd.children != null) {
                Application.a.seVersion = nd.value;
                Application.a.searchPrefixes = new String[nd.children.length];
                Application.a.searchNames = new String[nd.children.length];
                for (int i = 0; i < nd.children.length; i++) {
                    Application.a.searchPrefixes[i] = nd.children[i].id;
                    Application.a.searchNames[i] = nd.children[i].value;
                }
            } else if ("home".equals(nd.type)) {
                home = nd.id;
            }
        }
        return home;
    }

    /** Fetches the image of every widget (nested panels included) that still shows its src. */
    private void loadImages(ScrollPanel panel) {
        for (int i = 0; panel.items != null && i < panel.items.length && !isStopRequested(); i++) {
            Widget item = panel.items[i];
            if (item.nestedPanel != null) {
                loadImages(item.nestedPanel);
            }
            if (item.getHint() == null) {
                continue;
            }
            byte[] data = (byte[]) request(item.getHint(), "image", false);
            if (data != null && !isStopRequested()) {
                try {
                    item.setLayout(new AnimatedImage(data));
                    owner.needsFontUpdate = true;
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * "file://path" shows a page from the application's resources, "rms://name" one kept in a
     * record store; "sms://number?body=text" and "mms://…" send the text as a message.
     */
    private void loadLocal() throws Exception {
        String name = url.substring(url.indexOf("://") + 3);
        byte[] data = null;
        if (url.startsWith("sms://") || url.startsWith("mms://")) {
            int query = name.indexOf('?');
            String text = query < 0 ? "" : name.substring(name.indexOf('=', query) + 1);
            UrlUtils.sendSms(query < 0 ? name : name.substring(0, query), UrlUtils.urlDecode(text), false);
            return;
        }
        if (url.startsWith("rms://")) {
            data = UrlUtils.decodeToBytes(name);
        } else {
            InputStream in = getClass().getResourceAsStream(name.startsWith("/") ? name : "/" + name);
            if (in != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                for (int c = in.read(); c >= 0; c = in.read()) {
                    out.write(c);
                }
                in.close();
                data = out.toByteArray();
            }
        }
        if (data != null) {
            showPage(UrlUtils.bytesToString(data), url, null, 200);
        }
    }
}
