// Stand-in for the portal and the WAP gateway, which can't be had: a small HTTP server on a
// loopback port that the MIDlet reaches through the JVM settings http.proxyHost/http.proxyPort.
// Every request names its real host in X-Online-Host (gateway mode) or in its absolute URL
// (direct mode). It serves the decks and images of stubs/site, answers the log-in, the stat/ad
// request and the keep-alive ping with "datou" packages and pages computed from the request, and
// records every request in LOG. Start: java stubs/portal/PortalServer.java [port] (default 8089).
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

public class PortalServer {
    /** Each request as {method, host, path and query, cookie header, body}. */
    public static final List<String[]> LOG = new CopyOnWriteArrayList<>();
    /** While set, every log-in is refused. */
    public static volatile boolean refuseLogins;

    static final String PORTAL = "http://wap.portal.example";
    private static final AtomicInteger counter = new AtomicInteger();
    private static File site = new File("stubs/site");
    private static HttpServer server;

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089, new File("stubs/site"));
        System.out.println("portal stand-in on 127.0.0.1:" + port);
    }

    /** Starts the server on the port (0 = any free one) and returns the port. */
    public static int start(int port, File siteDir) throws IOException {
        site = siteDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", PortalServer::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public static void stop() {
        server.stop(0);
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("X-Online-Host");
            if (host == null) {
                host = ex.getRequestURI().getHost() != null ? ex.getRequestURI().getHost()
                        : ex.getRequestHeaders().getFirst("Host");
            }
            String path = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            LOG.add(new String[]{ex.getRequestMethod(), host, query == null ? path : path + "?" + query, cookie, body});
            System.out.println(ex.getRequestMethod() + " " + host + path + (query == null ? "" : "?" + query)
                    + (cookie == null ? "" : " [Cookie: " + cookie + "]") + (body.isEmpty() ? "" : " " + body));
            route(ex, host, path, query, body, cookie);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", "error".getBytes(), false);
        }
    }

    private static void route(HttpExchange ex, String host, String path, String query, String body, String cookie)
            throws IOException {
        if (host != null && host.startsWith("sms.service.example")) {
            send(ex, 200, "text/plain", ("pong " + counter.incrementAndGet()).getBytes(), false);
        } else if (path.endsWith("/login.do")) {
            send(ex, 200, "application/octet-stream", login(body), false);
        } else if (path.equals("/stat")) {
            send(ex, 200, "application/octet-stream", stat(body), false);
        } else if (path.equals("/echo")) {
            StringBuilder sb = new StringBuilder("<p>Method:&nbsp;" + ex.getRequestMethod() + "</p>");
            fields(sb, query);
            fields(sb, "POST".equals(ex.getRequestMethod()) ? body : null);
            deck(ex, "Echo", sb.toString());
        } else if (path.equals("/search")) {
            deck(ex, "Search", "<p>Results&nbsp;for:&nbsp;" + xml(param(query, "q")) + "</p>");
        } else if (path.equals("/slow")) {
            try {
                Thread.sleep(Long.parseLong(param(query, "ms")));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            deck(ex, "Slow", "<p>Late&nbsp;page</p>");
        } else if (path.equals("/redirect")) {
            ex.getResponseHeaders().add("Location", "/page2.wml");
            send(ex, 302, "text/plain", "moved".getBytes(), false);
        } else if (path.equals("/setcookie")) {
            String visit = "v" + counter.incrementAndGet();
            ex.getResponseHeaders().add("Set-Cookie", "visit=" + visit + "; path=/");
            deck(ex, "Cookie", "<p>Cookie&nbsp;set:&nbsp;" + visit + "</p><p><a href=\"/readcookie\">Read</a></p>");
        } else if (path.equals("/dropcookie")) {
            ex.getResponseHeaders().add("Set-Cookie", "visit=; expires=Mon, 01 Jan 2001 00:00:00 GMT; path=/");
            deck(ex, "Cookie", "<p>Cookie&nbsp;dropped</p>");
        } else if (path.equals("/readcookie")) {
            deck(ex, "Cookie", "<p>Cookie:&nbsp;" + xml(cookie == null ? "none" : cookie) + "</p>");
        } else if (path.startsWith("/help/")) {
            deck(ex, "Help", "<p>Help:&nbsp;" + xml(path.substring(6)) + "</p>");
        } else {
            boolean gzip = path.startsWith("/gzip/");
            File f = new File(site, path.substring(gzip ? 6 : 1));
            if (path.length() < 2 || !f.isFile() || path.contains("..")) {
                send(ex, 404, "text/plain", "not found".getBytes(), false);
                return;
            }
            String n = f.getName();
            send(ex, 200, n.endsWith(".gif") ? "image/gif" : n.endsWith(".png") ? "image/png"
                    : "text/vnd.wap.wml; charset=utf-8", Files.readAllBytes(f.toPath()), gzip);
        }
    }

    /** The log-in answer: a new session per log-in, credentials for a first log-in, the start page. */
    private static byte[] login(String body) throws IOException {
        String user = tag(body, "user");
        if (refuseLogins || !body.contains("<k>login</k>") || user == null) {
            return pack(new int[]{401}, new String[]{"login"}, new byte[][]{"refused".getBytes()});
        }
        int n = counter.incrementAndGet();
        boolean first = user.trim().isEmpty();
        String xml = "<c><k>login</k>"
                + "<nd><type>user</type><id>S" + n + "x" + Long.toHexString(System.nanoTime()) + "</id>"
                + (first ? "<value>user" + n + "</value><data1>secret" + n + "</data1>" : "")
                + "<data2>le" + n + "</data2></nd>"
                + "<nd><type>stat</type><data1>" + PORTAL + "/stat</data1></nd>"
                + "<nd><type>help</type><id>" + PORTAL + "/help/review</id><value>" + PORTAL
                + "/help/reference</value><data1>" + PORTAL + "/help/shortcuts</data1></nd>"
                + "<nd><type>search</type><value>se1</value><nds><nums>2</nums>"
                + "<nd><id>" + PORTAL + "/search?q=</id><value>Portal</value></nd>"
                + "<nd><id>http://search.example/search?q=</id><value>Other</value></nd></nds></nd>"
                + "<nd><type>home</type><id>" + PORTAL + "/index.wml</id></nd></c>";
        return pack(new int[]{200, 600}, new String[]{"login", "home"},
                new byte[][]{gzip(xml.getBytes(StandardCharsets.UTF_8)), gzip(Files.readAllBytes(new File(site, "index.wml").toPath()))});
    }

    /** The stat answer: ads that name the user the request carried. */
    private static byte[] stat(String body) throws IOException {
        String user = tag(body, "user");
        String xml = "<c><k>adver</k><nd><type>statead</type><data1>x</data1><nds><nums>2</nums>"
                + "<nd><type>0</type><id>" + PORTAL + "/page2.wml</id><value>Hello&nbsp;" + xml(user == null ? "guest" : user.trim())
                + "</value></nd>"
                + "<nd><type>1</type><id>" + PORTAL + "/images.wml</id><value>Pictures</value><data1>" + PORTAL
                + "/ad.png</data1></nd></nds></nd></c>";
        return pack(new int[]{200}, new String[]{"stat"}, new byte[][]{gzip(xml.getBytes(StandardCharsets.UTF_8))});
    }

    /** A "datou" package: magic, count, a row per entry (status, UTF-16LE name, start, end), the bodies. */
    public static byte[] pack(int[] status, String[] names, byte[][] bodies) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("datou".getBytes());
        out.write(status.length);
        int start = 0;
        for (int i = 0; i < status.length; i++) {
            int32(out, status[i]);
            int32(out, names[i].length());
            out.writeBytes(names[i].getBytes(StandardCharsets.UTF_16LE));
            int32(out, start);
            start += bodies[i].length;
            int32(out, start);
        }
        for (byte[] b : bodies) {
            out.writeBytes(b);
        }
        return out.toByteArray();
    }

    private static void int32(ByteArrayOutputStream out, int v) {
        for (int i = 0; i < 4; i++) {
            out.write(v >> (8 * i) & 0xFF);
        }
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(data);
        }
        return out.toByteArray();
    }

    private static void deck(HttpExchange ex, String title, String content) throws IOException {
        String wml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><wml><card id=\"c\" title=\"" + title + "\">"
                + content + "<p><a href=\"/index.wml\">Home</a></p></card></wml>";
        send(ex, 200, "text/vnd.wap.wml; charset=utf-8", wml.getBytes(StandardCharsets.UTF_8), false);
    }

    private static void fields(StringBuilder sb, String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            sb.append("<p>").append(xml(name)).append("=").append(xml(value)).append("</p>");
        }
    }

    private static String param(String query, String name) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    /** Escapes text for a deck. */
    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body, boolean gzip) throws IOException {
        if (gzip) {
            body = gzip(body);
            ex.getResponseHeaders().add("Content-Encoding", "gzip");
        }
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
