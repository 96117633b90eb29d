/*
 * Startup code reads flags and a version from config.xml, sorts the device into a platform id,
 * picks a cell id and a page font from system properties, and reads a device code from the
 * "/datuu" resource, keeping the results in static fields shared with the rest of the program.
 * loadConfig has to run before restoreDefaults, buildLoginData and buildRequestXml, because those
 * read the platformId, platformName, clientVersion, cellId, eid and GameLoop.mediumFontDefault
 * values it sets. parseLayout turns skin layout text into static colour fields on the screen
 * classes and hands nested "items" and "scroll" blocks to two helpers. showKeyGuide and setKeyMap
 * share keyCodes, the stored key map that also drives the GameLoop key fields.
 */
package Application;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import unnamed.BookmarkScreen;
import unnamed.BrowserScreen;
import unnamed.GameLoop;
import unnamed.GraphicsUtil;
import unnamed.HeaderBar;
import unnamed.ItemStyle;
import unnamed.KeyVerifyScreen;
import unnamed.ListScreen;
import unnamed.MarkupParser;
import unnamed.OtherLoginScreen;
import unnamed.ScrollScreen;
import unnamed.ScrollingListScreen;
import unnamed.SoftKeyBar;
import unnamed.UrlUtils;
import unnamed.Widget;

// Main application configuration: loads config.xml, detects the
// platform, reads cell info, exposes shared session/app state, and
// provides helpers for login data and startup/refresh flow
public class a {
    /**
     * Starts true, but restoreDefaults sets it to false.
     */
    public static boolean effects = true;
    public static int loadState = 0;
    public static boolean showIntro = true;
    public static boolean loadImages;
    public static boolean loginDone;
    public static boolean showMainUa;
    public static boolean ready;
    public static boolean fullScreen;
    /**
     * showKeyGuide writes screen.activeOverlay, so this must be assigned before that method is
     * called.
     */
    public static GameScreen screen;
    /**
     * Set by loadConfig. It is 7 when microedition.platform is absent, and it stays at its prior
     * value (0 on the first run) when the platform text matches none of the vendor strings.
     * buildRequestXml checks for 7 to decide whether to send an empty ua.
     */
    public static int platformId;
    public static boolean saved;
    public static boolean configChanged;
    public static int skinId;
    public static Main midlet;
    public static long bytesReceived;
    public static long bytesSent;
    public static boolean hasCachedStart;
    public static String clipboard = null;
    /**
     * restoreDefaults resets this to 2.
     */
    public static int cachedPages;
    /**
     * Holds 2 or 3. loadConfig picks the value from the platform, and restoreDefaults recomputes
     * it from GameLoop.mediumFontDefault.
     */
    public static int pageFont;
    /**
     * True when the profiles property contains a '2' anywhere, as worked out in loadConfig step 2.
     */
    public static boolean isMidp2;
    /**
     * True only when the EFFECTC value in config.xml is exactly "1". "0", "true" and a missing
     * entry all leave it false.
     */
    public static boolean effectsOff;
    /**
     * The value is either a probed property that starts with "460" or null. buildLoginData
     * replaces a null with an empty string and keeps that replacement.
     */
    private static String cellId;
    /**
     * Holds the device code from readDeviceCode. It is a single space when the resource is
     * missing, cannot be read, or has no "pm" key.
     */
    private static String eid;
    public static boolean keepAlive;
    /**
     * buildLoginData needs both username and password to be non-null, and the password must be at
     * least five characters long.
     */
    public static String username = null;
    public static String password = null;
    /**
     * Sent inside the <sid> element of buildRequestXml. While it is null, a single space is sent
     * in its place.
     */
    public static String sessionId = null;
    public static String statUrl;
    public static String xmlUrl;
    public static String keyPath;
    public static String[] loginUrls = {
        "http://wap.portal.example/wapngzx/login.do"
    };
    public static String[] gateUrls = {"http://gate.baidu.com/tc?src="};
    /**
     * seVersion is concatenated straight into buildLoginData, so a null there becomes the text
     * "null". buildRequestXml writes a single space for a null leVersion or seVersion.
     */
    public static String leVersion = null;
    public static String seVersion = null;
    /**
     * Comes from the VERSION entry of config.xml. It stays null when that entry is absent, and
     * buildLoginData then writes the text "null".
     */
    private static String clientVersion = null;
    /**
     * Raw microedition.platform string, or null when the property is missing. buildLoginData and
     * buildRequestXml send it escaped.
     */
    private static String platformName;

    /**
     * Runs four steps in a fixed order. Step 1 must come before steps 3 and 4, since the font
     * choice reads platformId and platformName, and the key-image flag reads platformId. A missing
     * or broken config.xml does not stop the later steps, because its failures are caught inside
     * the first block.
     */
    static void loadConfig() {
        // Step 0: load config.xml from the jar
        {
            // The stream starts as null so the finally block can tell whether it was ever opened.
            InputStream in = null;
            try {
                in = Class.forName("Application.a")
                        .getResourceAsStream("/config.xml");
                MarkupParser mp = new MarkupParser(in);
                // Reading continues until the parser reports token type -1. Only tokens of type 1
                // are compared with the key names, so a value token whose text equals a key is not
                // taken for that key.
                while (mp.tokenType != -1) {
                    if (mp.tokenType == 1) {
                        if (mp.tokenText.equals("EFFECTC")) {
                            // This call moves onto the value token. The nextToken at the bottom of
                            // the loop then steps past it, so a value is never checked as a key.
                            mp.nextToken();
                            effectsOff = mp.tokenText.equals("1");
                        } else if (mp.tokenText.equals("VERSION")) {
                            mp.nextToken();
                            clientVersion = mp.tokenText;
                        } else if (mp.tokenText.equals("backColor")) {
                            mp.nextToken();
                            // The colour text is turned into an int by parseHexColor and kept for
                            // the login screen's background.
                            OtherLoginScreen.backgroundColor =
                                GraphicsUtil.parseHexColor(mp.tokenText);
                        } else if (mp.tokenText.equals("logOutFrame")) {
                            mp.nextToken();
                            GraphicsUtil.parseHexColor(mp.tokenText);
                        } else if (mp.tokenText.equals("logInFrame1")) {
                            mp.nextToken();
                            GraphicsUtil.parseHexColor(mp.tokenText);
                        } else if (mp.tokenText.equals("logInFrame2")) {
                            mp.nextToken();
                            GraphicsUtil.parseHexColor(mp.tokenText);
                        } else if (mp.tokenText.equals("logInFrame3")) {
                            mp.nextToken();
                            GraphicsUtil.parseHexColor(mp.tokenText);
                        }
                    }
                    mp.nextToken();
                }
            } catch (Exception ex) {} finally {
                try {
                    // in is still null when getResourceAsStream found nothing or threw, and then
                    // there is nothing to close.
                    if (in != null) {
                        in.close();
                    }
                } catch (Exception ex) {}
            }
        }

        // Step 1: detect platform (0=unmatched 1=other Nokia 2=Nokia E/N/S60
        //          3=SonyEricsson 4=Samsung 5=Motorola 6=WTK 7=no platform
        //          8=Tianyu 9=J2ME)
        platformName = System.getProperty("microedition.platform");
        // With no platform property, no string checks run and the id is fixed at 7.
        if (platformName == null) {
            platformId = 7;
        } else {
            // The text is lowercased once, so every vendor match below ignores case.
            String lower = platformName.toLowerCase();
            if (lower.indexOf("nokia") >= 0) {
                // charAt(5) is the character right after a five-letter vendor name when the name
                // sits at the start of the string. For example, a sixth character of 'e' gives 2,
                // while a sixth character that is a digit, with no "s60" or "symbian" anywhere,
                // gives 1.
                if ((lower.charAt(5) == 'n' || lower.charAt(5) == 'e'
                        || lower.indexOf("s60") >= 0
                        || lower.indexOf("symbian") >= 0)) {
                    platformId = 2;
                } else {
                    platformId = 1;
                }
            } else if (lower.indexOf("sonyericsson") >= 0) {
                platformId = 3;
            } else if (lower.indexOf("samsung") >= 0) {
                platformId = 4;
            } else if (lower.indexOf("motorola") >= 0) {
                platformId = 5;
            } else if (lower.indexOf("wtk") >= 0) {
                platformId = 6;
            } else if (lower.indexOf("tianyu") >= 0) {
                platformId = 8;
            } else if (lower.indexOf("j2me") >= 0) {
                platformId = 9;
            }
        }

        // Step 2: check for MIDP 2.0
        String profiles = System.getProperty("microedition.profiles");
        // Any '2' anywhere in the text counts. "MIDP-2.0" gives true, "MIDP-1.0" gives false, and
        // a missing property gives false.
        isMidp2 = (profiles != null && profiles.indexOf('2') >= 0);

        // Step 3: read cell id
        String cid = null;
        // The platform property is read again here and lowercased separately. This step does not
        // use platformId, so a vendor can get a cell-id probe even without its own id.
        String platform = System.getProperty("microedition.platform");
        if (platform != null) {
            String platformLower = platform.toLowerCase();
            // Each vendor has its own property key. A siemens name gets a probe here even though
            // step 1 gives it no id.
            if (platformLower.indexOf("nokia") >= 0) {
                cid = System.getProperty("com.nokia.mid.cellid");
            } else if (platformLower.indexOf("sonyericsson") >= 0) {
                cid = System.getProperty("com.sonyericsson.net.cellid");
            } else if (platformLower.indexOf("samsung") >= 0) {
                cid = System.getProperty("com.samsung.cellid");
            } else if (platformLower.indexOf("siemens") >= 0) {
                cid = System.getProperty("com.siemens.cellid");
            }
        }
        // isChinaMcc rejects null, so a vendor property that is absent, or whose value lacks the
        // "460" prefix, falls through to the generic keys.
        if (isChinaMcc(cid)) {
            cellId = cid;
        } else {
            // The generic keys are tried in a fixed order, and the first one whose value starts
            // with "460" is taken.
            String altMcc = System.getProperty("Cell-ID");
            if (isChinaMcc(altMcc)) {
                cid = altMcc;
            } else {
                String altMcc2 = System.getProperty("CellID");
                if (isChinaMcc(altMcc2)) {
                    cid = altMcc2;
                } else {
                    String altMcc3 = System.getProperty("phone.cid");
                    if (isChinaMcc(altMcc3)) {
                        cid = altMcc3;
                    } else {
                        String altMcc4 = System.getProperty("cid");
                        if (isChinaMcc(altMcc4)) {
                            cid = altMcc4;
                        } else {
                            cid = null;
                        }
                    }
                }
            }
        }
        // Whichever branch ran, cellId ends up as the accepted value or as null.
        cellId = cid;
        // Reading the device code does not depend on the platform id, so it runs the same way on
        // every device.
        eid = readDeviceCode();

        // Step 4: pick key-guide and page font settings for the platform
        hasKeyImages = platformId != 6 && platformId != 2
                && platformId != 1 && platformId != 3;
        // A known platform other than 8 or 9 gets page font 3. Otherwise font 2 is used, and
        // GameLoop.mediumFontDefault records that choice so restoreDefaults can derive it again.
        if (platformName != null
            && platformId != 8 && platformId != 9) {
            pageFont = 3;
        } else {
            pageFont = 2;
            GameLoop.mediumFontDefault = true;
        }
        // The built-in colours are those of skin 1, so loading skin 1 is skipped.
        skinId = 1;
    }

    /**
     * Resets the user settings to their defaults, then asks the browser for a refresh and reloads
     * skin 1. keepAlive and pageFont are derived from state that loadConfig left behind, so the
     * result differs by device.
     */
    public static void restoreDefaults() {
        // Only platform id 3 keeps the connection alive by default. Every other id turns it off.
        keepAlive = platformId == 3;
        // This relies on loadConfig having set GameLoop.mediumFontDefault; it recomputes the same
        // page font rather than keeping the earlier field value.
        pageFont = GameLoop.mediumFontDefault ? 2 : 3;
        loadImages = true;
        showMainUa = true;
        loading = false;
        fullScreen = false;
        cachedPages = 2;
        effects = false;
        // Flags are set before the refresh request and the skin loader start, so both see the
        // defaults. configChanged is set only after the loader has been launched.
        BrowserScreen.requestRefresh();
        loadSkin(1);
        configChanged = true;
    }

    /**
     * Joins the login fields with "|" in a fixed order. It returns null instead of a partial
     * string when the credentials are not usable.
     */
    public static String buildLoginData() {
        // A password shorter than five characters is rejected, because substring(4) below must
        // leave at least one character. For example, "abc" returns null and "abcde" sends "e".
        if (username == null || password == null || password.length() < 5) {
            return null;
        }
        // This is a side effect: from now on cellId stays as an empty string, and buildRequestXml
        // will then send an empty cellid instead of a space.
        if (cellId == null) {
            cellId = "";
        }
        // Only the username, the ":" between the two canvas sizes and platformName are escaped.
        // The "|" separators, the password tail, the versions, eid and cellId are sent raw. With
        // password "abcd1234" and sizes 240 and 320, the start reads escapedUser|1234|240, then
        // the escaped colon, then 320|...
        return UrlUtils.escape(username)
               + "|" + password.substring(4)
               + "|" + GameLoop.getCanvasSize(true)
               + UrlUtils.escape(":")
               + GameLoop.getCanvasSize(false)
               + "|" + UrlUtils.escape(platformName)
               + "|" + clientVersion
               + "|" + seVersion
               + "|" + eid
               + "|" + cellId;
    }

    /**
     * Builds one <srqh> element with its children in a fixed order. Every child is always written,
     * and a missing value becomes a single space so that no element is empty.
     */
    public static String buildRequestXml() {
        StringBuffer sb = new StringBuffer();
        sb.append("<srqh>");
        sb.append("<user>");
        // The username and password go through escapeXml here, even though buildLoginData sends
        // its password tail unescaped.
        sb.append(username == null ? " "
                  : UrlUtils.escapeXml(username));
        sb.append("</user>");
        sb.append("<pwd>");
        sb.append(password == null ? " "
                  : UrlUtils.escapeXml(password));
        sb.append("</pwd>");
        sb.append("<ua>");
        // The test is on platformId 7 instead of a null platformName. After loadConfig the two
        // cases are the same.
        sb.append(platformId == 7 ? " "
                  : UrlUtils.escapeXml(platformName));
        sb.append("</ua>");
        sb.append("<eid>");
        // eid and sessionId are appended without escapeXml, unlike the other text fields.
        sb.append(eid == null ? " " : eid);
        sb.append("</eid>");
        sb.append("<sid>");
        sb.append(sessionId == null ? " " : sessionId);
        sb.append("</sid>");
        sb.append("<screen>");
        // The two canvas sizes use the same order as buildLoginData, but the colon here is written
        // plainly instead of escaped.
        sb.append(GameLoop.getCanvasSize(true));
        sb.append(":");
        sb.append(GameLoop.getCanvasSize(false));
        sb.append("</screen>");
        sb.append("<dt_ver>");
        sb.append(clientVersion == null ? " "
                  : UrlUtils.escapeXml(clientVersion));
        sb.append("</dt_ver>");
        sb.append("<se_ver>");
        sb.append(seVersion == null ? " "
                  : UrlUtils.escapeXml(seVersion));
        sb.append("</se_ver>");
        sb.append("<le_ver>");
        sb.append(leVersion == null ? " "
                  : UrlUtils.escapeXml(leVersion));
        sb.append("</le_ver>");
        sb.append("<cellid>");
        sb.append(cellId == null ? " "
                  : UrlUtils.escapeXml(cellId));
        sb.append("</cellid>");
        sb.append("</srqh>");
        return sb.toString();
    }

    /**
     * Set by loadConfig step 4. When it is false, showKeyGuide does nothing in either mode.
     */
    public static boolean hasKeyImages;
    /**
     * Stays null until setKeyMap stores a map. Its seven entries follow the index order that
     * setKeyMap assigns to the GameLoop key fields.
     */
    public static int[] keyCodes;

    /**
     * Has two modes. With showTouchGuide true it shows the guide image. Otherwise it opens a
     * key-mapping overlay with wrapped help text and the current or default key codes. Each call
     * replaces screen.activeOverlay with a new KeyVerifyScreen.
     */
    public static void showKeyGuide(boolean showTouchGuide) {
        // ! binds tighter than &&, and && tighter than ||. So the method returns when there are no
        // key images, or when the mapping prompt is asked for while a key map already exists. A
        // touch-guide request goes on even if keyCodes is set.
        if (!hasKeyImages || !showTouchGuide && keyCodes != null) return;
        Image keyImg = null;
        try {
            // If the guide image is missing or cannot be decoded, the guide quietly does not open
            // and screen.activeOverlay stays unchanged.
            keyImg = Image.createImage("/key/0.png");
        } catch (Throwable t) { return; }
        // screen must be set before this point, because the next statement writes to
        // screen.activeOverlay.
        if (keyImg == null) return;
        // default key codes are used until a key map has been stored
        screen.activeOverlay = new KeyVerifyScreen(
            keyCodes == null ? new int[]{-6, -2, -5, -7, -1, -3, -4} : keyCodes,
            !showTouchGuide, GraphicsUtil.hintFont);
        // The overlay covers the whole canvas and is anchored at the top-left corner.
        screen.activeOverlay.setSize(
            GameLoop.getCanvasSize(true),
            GameLoop.getCanvasSize(false));
        screen.activeOverlay.resetPosition(0, 0);
        if (showTouchGuide) {
            // The flag passed with the image is true when the canvas reports either pointer
            // presses or pointer motion.
            screen.activeOverlay.showImage(
                keyImg,
                GameLoop.getCanvas().hasPointerMotionEvents()
                    || GameLoop.getCanvas()
                           .hasPointerEvents());
        } else {
            // kv is the overlay just created. The help text is measured only after the overlay has
            // been sized.
            KeyVerifyScreen kv = screen.activeOverlay;
            Font f = GraphicsUtil.hintFont;
            // The help text is three numbered paragraphs joined by newline characters. wrapText
            // breaks it to the overlay's inner width using the hint font.
            String msg = "1.\u0414\u043b\u044f \u041b\u043e\u0433\u0438\u043d\u0430 \u0432 \u043f\u0435\u0440\u0432\u044b\u0439 \u0440\u0430\u0437, \u043d\u0435\u043e\u0431\u0445\u043e\u0434\u0438\u043c\u043e \u043e\u0441\u0443\u0449\u0435\u0441\u0442\u0432\u0438\u0442\u044c \u043a\u043b\u044e\u0447\u0435\u0432\u044b\u0435 \u0441\u043e\u043e\u0442\u0432\u0435\u0442\u0441\u0442\u0432\u0438\u044f, \u0438\u043d\u0442\u0435\u0440\u0444\u0435\u0439\u0441 \u043f\u0440\u0435\u0434\u043b\u043e\u0436\u0438\u0442 \u0432\u0430\u043c \u043d\u0430\u0436\u0430\u0442\u044c \u0441\u043e\u043e\u0442\u0432. \u043a\u043d\u043e\u043f\u043a\u0438 \u043d\u0430 \u0432\u0430\u0448\u0435\u043c \u0442\u0435\u043b\u0435\u0444\u043e\u043d\u0435.\n"
                   + "2.\u041f\u043e\u0441\u043b\u0435 \u0443\u0441\u043f\u0435\u0448\u043d\u044b\u0445 \u0434\u0435\u0439\u0441\u0442\u0432\u0438\u0439, \u0432\u044b \u0430\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u0435\u0441\u043a\u0438 \u0432\u043e\u0439\u0434\u0435\u0442\u0435 \u0432 \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u0443! \u041f\u0440\u0438 \u0437\u0430\u043f\u0443\u0441\u043a\u0435 \u0432 \u0441\u043b\u0435\u0434\u0443\u044e\u0449\u0438\u0439 \u0440\u0430\u0437 \u043a\u043b\u0438\u0435\u043d\u0442 \u0431\u043e\u043b\u044c\u0448\u0435 \u044d\u0442\u043e \u043d\u0435 \u043f\u0440\u0435\u0434\u043b\u043e\u0436\u0438\u0442.\n"
                   + "3.\u0412\u043e \u0432\u0440\u0435\u043c\u044f \u043f\u0440\u043e\u0446\u0435\u0441\u0441\u0430, \u0432\u044b \u0442\u0430\u043a\u0436\u0435 \u043c\u043e\u0436\u0435\u0442\u0435 \u043d\u0430\u0436\u0430\u0442\u044c \u043a\u043b\u0430\u0432\u0438\u0448\u0443 \u043c\u0435\u043d\u044e \u0441\u043f\u0440\u0430\u0432\u0430 \u0434\u043b\u044f \u0441\u0431\u0440\u043e\u0441\u0430 \u043f\u0430\u0440\u0430\u043c\u0435\u0442\u0440\u043e\u0432 \u043a\u043d\u043e\u043f\u043e\u043a.";
            kv.setMessages(
                GraphicsUtil.wrapText(
                    msg, f, 0,
                    screen.activeOverlay
                        .getInnerWidth()),
                keyImg,
                GameLoop.getCanvas()
                        .hasPointerMotionEvents()
                    || GameLoop.getCanvas()
                           .hasPointerEvents());
        }
    }

    /**
     * A null argument is ignored, and the current map and key fields stay as they are. Otherwise
     * the array must hold at least seven codes, since indexes 0 to 6 are read after keyCodes has
     * already been replaced.
     */
    public static void setKeyMap(int[] keyMap) {
        if (keyMap == null) {
            return;
        }
        // The caller's array is kept by reference. Later changes to it change keyCodes, but they
        // do not change the GameLoop fields copied below.
        keyCodes = keyMap;
        GameLoop.keyLeftSoft = keyMap[0];
        GameLoop.keyDown = keyMap[1];
        GameLoop.keyFire = keyMap[2];
        GameLoop.keyRightSoft = keyMap[3];
        GameLoop.keyUp = keyMap[4];
        GameLoop.keyLeft = keyMap[5];
        GameLoop.keyRight = keyMap[6];
    }

    /**
     * Reads "/datuu" as a count followed by UTF strings taken in key and value pairs. Each string
     * is decoded by decodeChars, and the value of the first "pm" key is returned. A single space
     * stands in for every failure.
     */
    private static String readDeviceCode() {
        InputStream is = null;
        try {
            is = Class.forName("Application.a").getResourceAsStream("/datuu");
        } catch (Exception e) {
            is = null;
        }
        if (is == null) {
            return " ";
        }
        DataInputStream dis = new DataInputStream(is);
        try {
            // size counts strings, not pairs, and the loop steps by two. For example, 6 means
            // three pairs. An odd count such as 5 still reads six strings, and running out of data
            // then ends in the IOException branch.
            int size = dis.readInt();
            String k = null, v = null;
            String model = " ";
            for (int i = 0; i < size; i += 2) {
                k = decodeChars(dis.readUTF());
                v = decodeChars(dis.readUTF());
                // The first "pm" key wins, and the strings after it are never read.
                if (k.equals("pm")) {
                    model = v;
                    break;
                }
            }
            return model;
        } catch (IOException e) {
            return " ";
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e2) {}
        }
    }

    private static String decodeChars(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < s.length(); ++i) {
            if (chars[i] == ' ') {
                continue;
            }
            --chars[i];
        }
        return String.valueOf(chars);
    }

    /**
     * Accepts only non-null strings that begin with "460". For example, "460001234" passes, while
     * "46" and null fail.
     */
    private static final boolean isChinaMcc(String s) {
        return s != null && s.startsWith("460");
    }

    public static String[] strings;
    /**
     * restoreDefaults sets this back to false.
     */
    public static boolean loading = false;
    public static String[] searchPrefixes;
    public static String[] searchNames;
    public static byte[] iconData;
    public static String reviewUrl;
    public static String referenceUrl;
    public static String shortcutsUrl;
    public static long monthBytes;
    public static long[] timers;
    public static byte[]
    [] frames;
    public static int[] colorTable;
    public static byte[] startPage;
    public static String[] menuLabels;

    /**
     * Makes a new SkinLoader for every call and starts it, passing the opcode through unchanged.
     * Nothing here waits for the loader to finish.
     */
    public static void loadSkin(int opcode) {
        new SkinLoader(opcode).start();
    }

    /**
     * Reads tokens until type -1. Each token that names a known section is handed to that
     * section's loop, and any other token at this level is skipped. Inside a section, each key is
     * followed by its value and then one more token. When that extra token equals the section
     * name, the section ends.
     */
    static void parseLayout(InputStream in) {
        MarkupParser sh = new MarkupParser(in);
        while (true) {
            // The first token is fetched before any check, so an empty stream ends the loop on the
            // first pass.
            sh.nextToken();
            if (sh.tokenType == -1) {
                break;
            }
            // The header bar colours come from the top and bottom gradient keys and the text key.
            if (sh.tokenText.equals("title")) {
                while (true) {
                    sh.nextToken();
                    if (sh.tokenText.equals("BackU")) {
                        sh.nextToken();
                        HeaderBar.gradientTop = GraphicsUtil.parseHexColor(sh.tokenText);
                    } else if (sh.tokenText.equals("BackD")) {
                        sh.nextToken();
                        HeaderBar.gradientBottom = GraphicsUtil.parseHexColor(sh.tokenText);
                    } else if (sh.tokenText.equals("F")) {
                        sh.nextToken();
                        HeaderBar.textColor = GraphicsUtil.parseHexColor(sh.tokenText);
                    } else {
                        break;
                    }
                    sh.nextToken();
                    if (sh.tokenText.equals("title")) {
                        break;
                    }
                }
            } else if (sh.tokenText.equals("form")) {
                while (true) {
                    sh.nextToken();
                    if (sh.tokenText.equals("Back")) {
                        // Plain keys in form, pop and dialog use up the extra token inside their
                        // own branch. The shared check at the end of the loop then compares that
                        // token with the section name.
                        sh.nextToken();
                        BrowserScreen.colorBackground = GraphicsUtil.parseHexColor(sh.tokenText);
                        sh.nextToken();
                    } else if (sh.tokenText.equals("line")) {
                        sh.nextToken();
                        BrowserScreen.colorBorder = GraphicsUtil.parseHexColor(sh.tokenText);
                        sh.nextToken();
                    } else if (sh.tokenText.equals("items")) {
                        // When parseItems returns, the current token is whatever ended the items
                        // block. The "form" check below then decides whether the form section goes
                        // on.
                        parseItems(sh);
                    } else if (sh.tokenText.equals("choiceGroup")) {
                        // Each sub-block ends on its own name, here "choiceGroup". That token does
                        // not equal "form", so the form loop goes on to its next key.
                        while (true) {
                            sh.nextToken();
                            if (sh.tokenText.equals("back")) {
                                sh.nextToken();
                                BrowserScreen.colorChoiceBack = GraphicsUtil.parseHexColor(sh.tokenText);
                            } else if (sh.tokenText.equals("frame")) {
                                sh.nextToken();
                                BrowserScreen.colorChoiceFrame = GraphicsUtil.parseHexColor(sh.tokenText);
                            } else if (sh.tokenText.equals("selBack")) {
                                sh.nextToken();
                                BrowserScreen.colorChoiceSelBack = GraphicsUtil.parseHexColor(sh.tokenText);
                            } else if (sh.tokenText.equals("F")) {
                                sh.nextToken();
                                BrowserScreen.colorChoiceText = GraphicsUtil.parseHexColor(sh.tokenText);
                            } else if (sh.tokenText.equals("selF")) {
                                sh.nextToken();
                                BrowserScreen.colorChoiceSelText = GraphicsUtil.parseHexColor(sh.tokenText);
                            } else {
                                break;
                            }
                            sh.nextToken();
                            if (sh.tokenText.equals("choiceGroup")) {
                                break;
                            }
                        }
                    } else if (sh.tokenText.equals("gauge")) {
                        while (true) {
                            sh.nextToken();
                            if (sh.tokenText.equals("GaugeBack")) {
                                sh.nextToken();
                                BrowserScreen.gaugeBackFrame = GraphicsUtil.parseHexColor(sh.tokenText);
                            } else if (sh.tokenText.equals("Gauge")) {
                                sh.nextToken();
                                BrowserScreen.gaugeFrame = GraphicsUtil.parseHexColor(sh.tokenText);
                            } else if (sh.tokenText.equals("GaugeF")) {
                                sh.nextToken();
                                BrowserScreen.colorGaugeText = GraphicsUtil.parseHexColor(sh.tokenText);
                            } else {
                                break;
                            }
                            sh.nextToken();
                            if (sh.tokenText.equals("gauge")) {
                                break;
                            }
                        }
                    } else if (sh.tokenText.equals("scroll")) {
                        // The section name is passed so that parseScroll knows which screen class
                        // receives the scroll colours.
                        parseScroll(sh, "form");
                    } else {
                        break;
                    }
                    if (sh.tokenText.equals("form")) {
                        break;
                    }
                }
            } else if (sh.tokenText.equals("pop")) {
                while (true) {
                    sh.nextToken();
                    if (sh.tokenText.equals("Back")) {
                        sh.nextToken();
                        // The pop section's colours go to BookmarkScreen. Its title, Item and
                        // scroll parts are nested blocks with their own closing names.
                        BookmarkScreen.colorBack = GraphicsUtil.parseHexColor(sh.tokenText);
                        sh.nextToken();
                    } else if (sh.tokenText.equals("Frame")) {
                        sh.nextToken();
                        BookmarkScreen.colorFrame = GraphicsUtil.parseHexColor(sh.tokenText);
                        sh.nextToken();
                    } else if (sh.tokenText.equals("title")) {
                        while (true) {
                            sh.nextToken();
                            if (sh.tokenText.equals("upUp")) {
                                sh.nextToken();
                                BookmarkScreen.colorTitleTopUp = GraphicsUtil.parseHexColor(sh.tokenText);
                            } else if (sh.tokenText.equals("upDown")) {
                                sh.nextToken();
                                BookmarkScreen.colorTitleTopDown = GraphicsUtil.parseHexColor(sh.tokenText);
                            } else if (sh.tokenText.equals("downUP")) {
                                sh.nextToken();
                                BookmarkScreen.colorTitleBottomUp = GraphicsUtil.parseHexColor(sh.tokenText);
                            } else if (sh.tokenText.equals("downDown")) {
                                sh.nextToken();
                                BookmarkScreen.colorTitleBottomDown = GraphicsUtil.parseHexColor(sh.tokenText);
                            } else if (sh.tokenText.equals("Line")) {
                                sh.nextToken();
                                BookmarkScreen.colorTitleLine = GraphicsUtil.parseHexColor(sh.tokenText);
                            } else if (sh.tokenText.equals("F")) {
                                sh.nextToken();
                                BookmarkScreen.colorTitleText = GraphicsUtil.parseHexColor(sh.tokenText);
                            } else {
                                break;
                            }
                            sh.nextToken();
                            if (sh.tokenText.equals("title")) {
                                break;
                            }
                        }
                    } else if (sh.tokenText.equals("Item")) {
                        // Item holds nested blocks: text, imgtext, input, button and choice.
                        // SelBack is its only plain key. The loop ends when the extra token equals
                        // "Item", or when an unknown key breaks out.
                        while (true) {
                            sh.nextToken();
                            if (sh.tokenText.equals("SelBack")) {
                                sh.nextToken();
                                BookmarkScreen.colorItemSelBack = GraphicsUtil.parseHexColor(sh.tokenText);
                                sh.nextToken();
                            } else if (sh.tokenText.equals("text")) {
                                while (true) {
                                    sh.nextToken();
                                    if (sh.tokenText.equals("BackL")) {
                                        sh.nextToken();
                                        BookmarkScreen.colorLabelBackLeft = GraphicsUtil.parseHexColor(sh.tokenText);
                                    } else if (sh.tokenText.equals("BackC")) {
                                        sh.nextToken();
                                        BookmarkScreen.colorLabelBackCenter = GraphicsUtil.parseHexColor(sh.tokenText);
                                    } else if (sh.tokenText.equals("BackR")) {
                                        sh.nextToken();
                                        BookmarkScreen.colorLabelBackRight = GraphicsUtil.parseHexColor(sh.tokenText);
                                    } else if (sh.tokenText.equals("WithBackF")) {
                                        sh.nextToken();
                                        BookmarkScreen.colorLabelWithBackText = GraphicsUtil.parseHexColor(sh.tokenText);
                                    } else if (sh.tokenText.equals("NoBackF")) {
                                        sh.nextToken();
                                        BookmarkScreen.colorLabelText = GraphicsUtil.parseHexColor(sh.tokenText);
                                    } else {
                                        break;
                                    }
                                    sh.nextToken();
                                    if (sh.tokenText.equals("text")) {
                                        break;
                                    }
                                }
                            } else if (sh.tokenText.equals("imgtext")) {
                                while (true) {
                                    sh.nextToken();
                                    if (sh.tokenText.equals("BackL")) {
                                        sh.nextToken();
                                        GraphicsUtil.parseHexColor(sh.tokenText);
                                    } else if (sh.tokenText.equals("BackR")) {
                                        sh.nextToken();
                                        GraphicsUtil.parseHexColor(sh.tokenText);
                                    } else if (sh.tokenText.equals("F")) {
                                        // Only the two text colours of the imgtext block are
                                        // stored on BookmarkScreen.
                                        sh.nextToken();
                                        BookmarkScreen.colorIconText = GraphicsUtil.parseHexColor(sh.tokenText);
                                    } else if (sh.tokenText.equals("SelF")) {
                                        sh.nextToken();
                                        BookmarkScreen.colorIconSelText = GraphicsUtil.parseHexColor(sh.tokenText);
                                    } else {
                                        break;
                                    }
                                    sh.nextToken();
                                    if (sh.tokenText.equals("imgtext")) {
                                        break;
                                    }
                                }
                            } else if (sh.tokenText.equals("input")) {
                                while (true) {
                                    sh.nextToken();
                                    if (sh.tokenText.equals("Back")) {
                                        sh.nextToken();
                                        BookmarkScreen.colorInputBack = GraphicsUtil.parseHexColor(sh.tokenText);
                                    } else if (sh.tokenText.equals("F")) {
                                        sh.nextToken();
                                        BookmarkScreen.colorInputText = GraphicsUtil.parseHexColor(sh.tokenText);
                                    } else if (sh.tokenText.equals("SelF")) {
                                        sh.nextToken();
                                        BookmarkScreen.colorInputSelText = GraphicsUtil.parseHexColor(sh.tokenText);
                                    } else if (sh.tokenText.equals("FieldInFrame")) {
                                        sh.nextToken();
                                        BookmarkScreen.colorInputInFrame = GraphicsUtil.parseHexColor(sh.tokenText);
                                    } else if (sh.tokenText.equals("FieldOutFrame")) {
                                        sh.nextToken();
                                        BookmarkScreen.colorInputOutFrame = GraphicsUtil.parseHexColor(sh.tokenText);
                                    } else if (sh.tokenText.equals("BoxFrame")) {
                                        sh.nextToken();
                                        BookmarkScreen.colorInputBoxFrame = GraphicsUtil.parseHexColor(sh.tokenText);
                                    } else {
                                        break;
                                    }
                                    sh.nextToken();
                                    if (sh.tokenText.equals("input")) {
                                        break;
                                    }
                                }
                            } else if (sh.tokenText.equals("button")) {
                                while (true) {
                                    sh.nextToken();
                                    if (sh.tokenText.equals("OutFrame")) {
                                        sh.nextToken();
                                        BookmarkScreen.colorButtonOutFrame = GraphicsUtil.parseHexColor(sh.tokenText);
                                    } else if (sh.tokenText.equals("SelOutFrame")) {
                                        sh.nextToken();
                                        BookmarkScreen.colorButtonSelOutFrame = GraphicsUtil.parseHexColor(sh.tokenText);
                                    } else if (sh.tokenText.equals("InFrame")) {
                                        sh.nextToken();
                                        BookmarkScreen.colorButtonInFrame = GraphicsUtil.parseHexColor(sh.tokenText);
                                    } else if (sh.tokenText.equals("SelBackUP")) {
                                        sh.nextToken();
                                        BookmarkScreen.colorButtonSelBackTop = GraphicsUtil.parseHexColor(sh.tokenText);
                                    } else if (sh.tokenText.equals("SelBackDown")) {
                                        sh.nextToken();
                                        BookmarkScreen.colorButtonSelBackBottom = GraphicsUtil.parseHexColor(sh.tokenText);
                                    } else if (sh.tokenText.equals("BackupUP")) {
                                        sh.nextToken();
                                        BookmarkScreen.colorButtonBackTopUp = GraphicsUtil.parseHexColor(sh.tokenText);
                                    } else if (sh.tokenText.equals("BackupDown")) {
                                        sh.nextToken();
                                        BookmarkScreen.colorButtonBackTopDown = GraphicsUtil.parseHexColor(sh.tokenText);
                                    } else if (sh.tokenText.equals("BackdownUp")) {
                                        sh.nextToken();
                                        BookmarkScreen.colorButtonBackBottomUp = GraphicsUtil.parseHexColor(sh.tokenText);
                                    } else if (sh.tokenText.equals("BackdownDown")) {
                                        sh.nextToken();
                                        BookmarkScreen.colorButtonBackBottomDown = GraphicsUtil.parseHexColor(sh.tokenText);
                                    } else if (sh.tokenText.equals("F")) {
                                        sh.nextToken();
                                        BookmarkScreen.colorButtonText = GraphicsUtil.parseHexColor(sh.tokenText);
                                    } else if (sh.tokenText.equals("SelF")) {
                                        sh.nextToken();
                                        BookmarkScreen.colorButtonSelText = GraphicsUtil.parseHexColor(sh.tokenText);
                                    } else {
                                        break;
                                    }
                                    sh.nextToken();
                                    if (sh.tokenText.equals("button")) {
                                        break;
                                    }
                                }
                            } else if (sh.tokenText.equals("choice")) {
                                while (true) {
                                    sh.nextToken();
                                    if (sh.tokenText.equals("SelBack")) {
                                        sh.nextToken();
                                        BookmarkScreen.colorChoiceSelBack = GraphicsUtil.parseHexColor(sh.tokenText);
                                    } else if (sh.tokenText.equals("Frame")) {
                                        sh.nextToken();
                                        BookmarkScreen.colorChoiceFrame = GraphicsUtil.parseHexColor(sh.tokenText);
                                    } else if (sh.tokenText.equals("Tri")) {
                                        sh.nextToken();
                                        BookmarkScreen.colorChoiceArrow = GraphicsUtil.parseHexColor(sh.tokenText);
                                    } else if (sh.tokenText.equals("F")) {
                                        sh.nextToken();
                                        BookmarkScreen.colorChoiceText = GraphicsUtil.parseHexColor(sh.tokenText);
                                    } else if (sh.tokenText.equals("SelF")) {
                                        sh.nextToken();
                                        BookmarkScreen.colorChoiceSelText = GraphicsUtil.parseHexColor(sh.tokenText);
                                    } else {
                                        break;
                                    }
                                    sh.nextToken();
                                    if (sh.tokenText.equals("choice")) {
                                        break;
                                    }
                                }
                            } else {
                                break;
                            }
                            if (sh.tokenText.equals("Item")) {
                                break;
                            }
                        }
                    } else if (sh.tokenText.equals("scroll")) {
                        parseScroll(sh, "pop");
                    } else {
                        break;
                    }
                    if (sh.tokenText.equals("pop")) {
                        break;
                    }
                }
            } else if (sh.tokenText.equals("dialog")) {
                while (true) {
                    sh.nextToken();
                    if (sh.tokenText.equals("Back")) {
                        sh.nextToken();
                        // Dialog colours go to ScrollScreen. Every plain key here uses up its
                        // extra token inside its own branch.
                        ScrollScreen.colorBackground = GraphicsUtil.parseHexColor(sh.tokenText);
                        sh.nextToken();
                    } else if (sh.tokenText.equals("upUP")) {
                        sh.nextToken();
                        ScrollScreen.colorUpTop = GraphicsUtil.parseHexColor(sh.tokenText);
                        sh.nextToken();
                    } else if (sh.tokenText.equals("upDown")) {
                        sh.nextToken();
                        ScrollScreen.colorUpBottom = GraphicsUtil.parseHexColor(sh.tokenText);
                        sh.nextToken();
                    } else if (sh.tokenText.equals("downUp")) {
                        sh.nextToken();
                        ScrollScreen.colorDownTop = GraphicsUtil.parseHexColor(sh.tokenText);
                        sh.nextToken();
                    } else if (sh.tokenText.equals("downDown")) {
                        sh.nextToken();
                        ScrollScreen.colorDownBottom = GraphicsUtil.parseHexColor(sh.tokenText);
                        sh.nextToken();
                    } else if (sh.tokenText.equals("InFrame")) {
                        sh.nextToken();
                        ScrollScreen.colorInFrame = GraphicsUtil.parseHexColor(sh.tokenText);
                        sh.nextToken();
                    } else if (sh.tokenText.equals("OutFrame")) {
                        sh.nextToken();
                        ScrollScreen.colorOutFrame = GraphicsUtil.parseHexColor(sh.tokenText);
                        sh.nextToken();
                    } else if (sh.tokenText.equals("ItemF")) {
                        sh.nextToken();
                        ScrollScreen.colorItemText = GraphicsUtil.parseHexColor(sh.tokenText);
                        sh.nextToken();
                    } else if (sh.tokenText.equals("title")) {
                        while (true) {
                            sh.nextToken();
                            if (sh.tokenText.equals("F")) {
                                sh.nextToken();
                                ScrollScreen.colorTitleText = GraphicsUtil.parseHexColor(sh.tokenText);
                            } else if (sh.tokenText.equals("BackUp")) {
                                sh.nextToken();
                                ScrollScreen.colorTitleBackTop = GraphicsUtil.parseHexColor(sh.tokenText);
                            } else if (sh.tokenText.equals("BackDown")) {
                                sh.nextToken();
                                ScrollScreen.colorTitleBackBottom = GraphicsUtil.parseHexColor(sh.tokenText);
                            } else if (sh.tokenText.equals("InLine")) {
                                sh.nextToken();
                                ScrollScreen.colorTitleInLine = GraphicsUtil.parseHexColor(sh.tokenText);
                            } else if (sh.tokenText.equals("OutLine")) {
                                sh.nextToken();
                                ScrollScreen.colorTitleOutLine = GraphicsUtil.parseHexColor(sh.tokenText);
                            } else {
                                break;
                            }
                            sh.nextToken();
                            if (sh.tokenText.equals("title")) {
                                break;
                            }
                        }
                    } else if (sh.tokenText.equals("scroll")) {
                        parseScroll(sh, "dialog");
                    } else {
                        break;
                    }
                    if (sh.tokenText.equals("dialog")) {
                        break;
                    }
                }
            } else if (sh.tokenText.equals("menu")) {
                while (true) {
                    sh.nextToken();
                    if (sh.tokenText.equals("frame")) {
                        sh.nextToken();
                        // The menu keys fill ListScreen's frame, background, selection, text and
                        // disabled-text colours.
                        ListScreen.colorFrame = GraphicsUtil.parseHexColor(sh.tokenText);
                    } else if (sh.tokenText.equals("Back")) {
                        sh.nextToken();
                        ListScreen.colorBack = GraphicsUtil.parseHexColor(sh.tokenText);
                    } else if (sh.tokenText.equals("SelBack")) {
                        sh.nextToken();
                        ListScreen.colorSelBack = GraphicsUtil.parseHexColor(sh.tokenText);
                    } else if (sh.tokenText.equals("F")) {
                        sh.nextToken();
                        ListScreen.colorText = GraphicsUtil.parseHexColor(sh.tokenText);
                    } else if (sh.tokenText.equals("SelF")) {
                        sh.nextToken();
                        ListScreen.colorSelText = GraphicsUtil.parseHexColor(sh.tokenText);
                    } else if (sh.tokenText.equals("NOprate")) {
                        sh.nextToken();
                        ListScreen.colorDisabledText = GraphicsUtil.parseHexColor(sh.tokenText);
                    } else {
                        break;
                    }
                    sh.nextToken();
                    if (sh.tokenText.equals("menu")) {
                        break;
                    }
                }
            } else if (sh.tokenText.equals("centerCommand")) {
                while (true) {
                    sh.nextToken();
                    if (sh.tokenText.equals("BackUp")) {
                        sh.nextToken();
                        // centerCommand fills the gradient and focus colours of
                        // ScrollingListScreen.
                        ScrollingListScreen.bgColorTop = GraphicsUtil.parseHexColor(sh.tokenText);
                    } else if (sh.tokenText.equals("BackDown")) {
                        sh.nextToken();
                        ScrollingListScreen.bgColorBottom = GraphicsUtil.parseHexColor(sh.tokenText);
                    } else if (sh.tokenText.equals("CenterSelUp")) {
                        sh.nextToken();
                        ScrollingListScreen.focusColorTop = GraphicsUtil.parseHexColor(sh.tokenText);
                    } else if (sh.tokenText.equals("CenterSelDown")) {
                        sh.nextToken();
                        ScrollingListScreen.focusColorBottom = GraphicsUtil.parseHexColor(sh.tokenText);
                    } else if (sh.tokenText.equals("F")) {
                        sh.nextToken();
                        ScrollingListScreen.itemColor = GraphicsUtil.parseHexColor(sh.tokenText);
                    } else if (sh.tokenText.equals("SelF")) {
                        sh.nextToken();
                        ScrollingListScreen.highlightColor = GraphicsUtil.parseHexColor(sh.tokenText);
                    } else {
                        break;
                    }
                    sh.nextToken();
                    if (sh.tokenText.equals("centerCommand")) {
                        break;
                    }
                }
            } else if (sh.tokenText.equals("command")) {
                while (true) {
                    sh.nextToken();
                    if (sh.tokenText.equals("BackLineId")) {
                        sh.nextToken();
                        // The three ...Id keys are decimal ints read with Integer.parseInt, so
                        // "12" becomes 12. A non-numeric value throws NumberFormatException, and
                        // nothing in parseLayout catches it.
                        SoftKeyBar.lineFrame = Integer.parseInt(sh.tokenText);
                    } else if (sh.tokenText.equals("BackLTriangleId")) {
                        sh.nextToken();
                        SoftKeyBar.leftTriangleFrame = Integer.parseInt(sh.tokenText);
                    } else if (sh.tokenText.equals("BackRTriangleId")) {
                        sh.nextToken();
                        SoftKeyBar.rightTriangleFrame = Integer.parseInt(sh.tokenText);
                    } else if (sh.tokenText.equals("Line")) {
                        sh.nextToken();
                        SoftKeyBar.lineColor = GraphicsUtil.parseHexColor(sh.tokenText);
                    } else if (sh.tokenText.equals("F")) {
                        sh.nextToken();
                        SoftKeyBar.textColor = GraphicsUtil.parseHexColor(sh.tokenText);
                    } else {
                        break;
                    }
                    sh.nextToken();
                    if (sh.tokenText.equals("command")) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Fills the shared Widget ItemStyle objects from one items block. The method calls itself for
     * each further "item" entry, and every call starts with no style selected.
     */
    private static final void parseItems(MarkupParser mp) {
        ItemStyle style = null;
        mp.nextToken();
        // A block whose next token already closes "items" is empty and leaves every style
        // unchanged.
        if (mp.tokenText.equals("items")) {
            return;
        }
        while (true) {
            mp.nextToken();
            // The type value selects one of the shared styles and creates it the first time it is
            // needed. Two items of the same type edit the same object, so the later values
            // overwrite the earlier ones.
            if (mp.tokenText.equals("type")) {
                mp.nextToken();
                // A type value outside this list leaves style as it was, which is null in a fresh
                // call.
                if (mp.tokenText.equals("text")) {
                    if (Widget.plainStyle == null) {
                        Widget.plainStyle = new ItemStyle();
                    }
                    style = Widget.plainStyle;
                } else if (mp.tokenText.equals("Link")) {
                    if (Widget.linkStyle == null) {
                        Widget.linkStyle = new ItemStyle();
                    }
                    style = Widget.linkStyle;
                } else if (mp.tokenText.equals("LinkImage")) {
                    if (Widget.imageLinkStyle == null) {
                        Widget.imageLinkStyle = new ItemStyle();
                    }
                    style = Widget.imageLinkStyle;
                } else if (mp.tokenText.equals("Input")) {
                    if (Widget.inputStyle == null) {
                        Widget.inputStyle = new ItemStyle();
                    }
                    style = Widget.inputStyle;
                } else if (mp.tokenText.equals("Choice")) {
                    if (Widget.selectStyle == null) {
                        Widget.selectStyle = new ItemStyle();
                    }
                    style = Widget.selectStyle;
                } else if (mp.tokenText.equals("button")) {
                    if (Widget.buttonStyle == null) {
                        Widget.buttonStyle = new ItemStyle();
                    }
                    style = Widget.buttonStyle;
                } else if (mp.tokenText.equals("Title")) {
                    if (Widget.titleStyle == null) {
                        Widget.titleStyle = new ItemStyle();
                    }
                    style = Widget.titleStyle;
                } else if (mp.tokenText.equals("Div")) {
                    if (Widget.sectionStyle == null) {
                        Widget.sectionStyle = new ItemStyle();
                    }
                    style = Widget.sectionStyle;
                }
            } else if (mp.tokenText.equals("iColor")) {
                mp.nextToken();
                style.color = GraphicsUtil.parseHexColor(mp.tokenText);
            } else if (mp.tokenText.equals("iSelColor")) {
                mp.nextToken();
                style.selectedColor = GraphicsUtil.parseHexColor(mp.tokenText);
            } else if (mp.tokenText.equals("iFireColor")) {
                mp.nextToken();
                style.visitedColor = GraphicsUtil.parseHexColor(mp.tokenText);
            } else if (mp.tokenText.equals("iBackColor")) {
                mp.nextToken();
                style.backColor = GraphicsUtil.parseHexColor(mp.tokenText);
            } else if (mp.tokenText.equals("iSelBackColor")) {
                mp.nextToken();
                style.selectedBackColor = GraphicsUtil.parseHexColor(mp.tokenText);
            } else {
                // An "item" token starts a recursive call for the next entry, and any other token
                // ends the block. Nesting grows by one call per item.
                if (mp.tokenText.equals("item")) {
                    parseItems(mp);
                }
                return;
            }
            // The token after each value is checked, and an "items" token closes the block.
            mp.nextToken();
            if (mp.tokenText.equals("items")) {
                return;
            }
        }
    }

    /**
     * Collects the background and thumb colours of one scroll block into a two-slot array. When a
     * token other than the two keys ends the loop, it copies them to the screen class named by the
     * screen argument.
     */
    private static final void parseScroll(MarkupParser mp, String screen) {
        // Both slots start at 0, so a key that is missing from the block is stored as 0.
        int[] colors = new int[2];
        while (true) {
            mp.nextToken();
            if (mp.tokenText.equals("ScrollBack")) {
                mp.nextToken();
                colors[0] = GraphicsUtil.parseHexColor(mp.tokenText);
            } else if (mp.tokenText.equals("Scroll")) {
                mp.nextToken();
                colors[1] = GraphicsUtil.parseHexColor(mp.tokenText);
            } else {
                // Only "form", "pop" and "dialog" have targets. pop stores only the thumb colour,
                // and any other name stores nothing.
                if (screen.equals("form")) {
                    BrowserScreen.colorScrollBack = colors[0];
                    BrowserScreen.colorScroll = colors[1];
                } else if (screen.equals("pop")) {
                    BookmarkScreen.colorScroll = colors[1];
                } else if (screen.equals("dialog")) {
                    ScrollScreen.colorScrollBack = colors[0];
                    ScrollScreen.colorScroll = colors[1];
                }
                return;
            }
            // The token after each value is checked against "scroll".
            mp.nextToken();
            if (mp.tokenText.equals("scroll")) {
                return;
            }
        }
    }
}
