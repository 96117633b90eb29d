/*
 * Sends one HTTP GET or POST, follows redirects and reads the response body for the rest of the
 * program. connectWithRetry first probes the network through connectLoop, choosing the static
 * hostMode that later decides whether sendRequest opens the gateway proxy URL or the target host
 * directly. A caller configures the current instance, runs execute and, once resultCode is 100,
 * reads the body with readResponse while the connection is still open. execute drives
 * sendWithRetries, which drives sendRequest; all three share the per-instance headers, cookies and
 * connection, and poll the cancelled flag between steps.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

public final class HttpClient {
	/**
	 * Shared by every instance and set to a step-specific number whenever a step fails; nothing
	 * shown resets it on success, so it describes the most recent failure.
	 */
	public static int errorCode = 0;
	/**
	 * The URL of the last completed send, kept across instances, which sendRequest sends as
	 * Referer on the next request.
	 */
	private static String lastReferer;
	private static HttpClient instance;
	public String url;
	private String pendingUrl;
	private int method;
	private byte[] body;
	private boolean xmlBody;
	private long rangeStart = -1L;
	private long rangeEnd = -1L;
	private boolean cancelled;
	public int resultCode;
	private Hashtable headers;
	private int responseCode;
	private String[] setCookies;
	private String responseType;
	private OutputStream outputStream;
	private String host;
	private String path;
	private HttpConnection connection;
	private InputStream inputStream;
	private boolean gzipped;
	/**
	 * 0 sends through the gateway proxy with an X-Online-Host header, 1 connects directly; being
	 * static, the mode chosen by connectLoop carries over to every later request and to later
	 * probe rounds.
	 */
	static int hostMode;

	/**
	 * Runs connectLoop up to three times: attempts becomes 1 and 2 after the first two failures,
	 * and 3 stops the loop. Each round first calls create, which cancels the previous instance.
	 */
	public static boolean connectWithRetry() {
		int attempts = 0;
		boolean success;
		do {
			create();
		} while (!(success = connectLoop()) && ++attempts <= 2);
		return success;
	}

	/**
	 * Keeps one current instance; marking the old one cancelled makes any send or read still
	 * running on it stop at its next check.
	 */
	public static HttpClient create() {
		if (instance != null) {
			instance.cancelled = true;
		}
		instance = new HttpClient();
		return instance;
	}

	private HttpClient() {
	}

	/**
	 * url keeps the raw form so a redirect Location can be resolved against it, while pendingUrl
	 * holds the normalized form that execute splits into host and path. method 100 means GET, any
	 * other value POST.
	 */
	public final void configure(String url, int method, byte[] body, boolean xmlBody) {
		this.url = url;
		this.pendingUrl = UrlUtils.normalize(this.url);
		this.method = method;
		this.body = body;
		this.xmlBody = xmlBody;
	}

	public final void cancel() {
		this.cancelled = true;
	}

	/**
	 * Sets resultCode to 100 on success, 300 on error, 400 when cancelled and 500 for a redirect
	 * without a Location header. Redirects are checked before counting, so five are followed and a
	 * sixth redirect response ends with 300. A null pendingUrl or one shorter than four characters
	 * ends the loop with 300 and errorCode 2.
	 */
	public final void execute() {
		int redirects = 0;
		while (this.pendingUrl != null && this.pendingUrl.length() >= 4) {
			if (this.cancelled) {
				this.resultCode = 400;
				return;
			}
			String[] parts;
			if ((parts = UrlUtils.splitHost(this.pendingUrl)) == null) {
				this.resultCode = 300;
				errorCode = 2;
				return;
			}
			this.host = parts[0];
			this.path = parts[1];
			int result = this.sendWithRetries();
			if (this.cancelled) {
				this.resultCode = 400;
				return;
			}
			// Cookies from every response, redirects included, are stored before the result is
			// examined, so the next hop already sends them.
			lastReferer = this.pendingUrl;
			CookieManager.getInstance().storeCookies(this.host, this.path, this.setCookies);
			switch (result) {
				case 1 :
					this.resultCode = 100;
					return;
				case 2 :
					if (this.headers.get("location") == null) {
						this.resultCode = 500;
						return;
					}
					if (redirects > 4) {
						this.resultCode = 300;
						return;
					}
					++redirects;
					this.url = UrlUtils.resolve(this.url, (String) this.headers.get("location"));
					this.pendingUrl = UrlUtils.normalize(this.url);
					// A redirect is always refetched with GET and without the body.
					this.method = 100;
					this.body = null;
					break;
				case -1 :
					this.resultCode = 300;
					// the error message is built but never used
					if (this.responseCode >= 400 && this.responseCode < 500) {
						new StringBuffer("Ошибка запроса (код ответа:").append(this.responseCode).append(").").toString();
					} else if (this.responseCode >= 500) {
						new StringBuffer("Ошибка сервера (код ответа:").append(this.responseCode).append(").").toString();
					} else {
						new StringBuffer("Неизв. тип сет. ошибки (код ответа:").append(this.responseCode).append(").").toString();
					}
					return;
			}
		}
		this.resultCode = 300;
		errorCode = 2;
	}

	/**
	 * Makes up to three attempts, resetting the response state before each and waiting 500 ms
	 * after a failed one. Returns 1 for a usable response, 2 for a redirect, -1 for failure and 3
	 * when cancelled. Only a result of 1 on an instance that is not cancelled leaves the
	 * connection open, since readResponse reads from it.
	 */
	private int sendWithRetries() {
		int attempt = 0;
		int result = 0;
		while (attempt < 3) {
			this.headers = new Hashtable<>();
			this.responseCode = 0;
			this.setCookies = null;
			this.responseType = null;
			++attempt;
			if (this.cancelled) break;
			result = this.sendRequest();
			if (this.cancelled || result == 1 || result == 2) break;
			this.closeStreams();
			try {
				Thread.sleep(500L);
			} catch (InterruptedException e) {
			}
		}
		if (this.cancelled || result != 1) {
			this.closeStreams();
		}
		if (this.cancelled) {
			return 3;
		}
		return result;
	}

	/**
	 * Each failing step sets its own errorCode, from 3 for opening the connection to 13 for a
	 * missing Content-Type, and returns -1; a cancel seen between steps returns 3.
	 */
	private int sendRequest() {
		try {
			// mode 0 goes through the gateway proxy, mode 1 connects to the host directly
			switch (hostMode) {
				case 0 :
					this.connection = (HttpConnection) Connector.open(new StringBuffer("http://10.0.0.172").append(this.path).toString());
					break;
				case 1 :
					this.connection = (HttpConnection) Connector.open(new StringBuffer("http://").append(this.host).append(this.path).toString());
			}
		} catch (Exception e) {
			errorCode = 3;
			return -1;
		}
		if (this.cancelled) {
			return 3;
		}
		try {
			if (this.method == 100) {
				this.connection.setRequestMethod("GET");
				this.connection.setRequestProperty("Content-Length", "0");
			} else {
				this.connection.setRequestMethod("POST");
				this.connection.setRequestProperty("Content-Type", (this.xmlBody ? "text/xml" : "application/x-www-form-urlencoded"));
				if (this.body == null) {
					this.connection.setRequestProperty("Content-Length", "0");
				} else {
					this.connection.setRequestProperty("Content-Length", new StringBuffer().append(this.body.length).toString());
				}
			}
		} catch (Exception e) {
			errorCode = 4;
			return -1;
		}
		try {
			if (hostMode == 0) {
				this.connection.setRequestProperty("X-Online-Host", this.host);
				this.connection.setRequestProperty("Accept",
						"application/vnd.wap.xhtml+xml,application/xml,text/vnd.wap.wml,text/html,application/xhtml+xml,image/jpeg;q=0.5,image/png;q=0.5,image/gif;q=0.5,image/*;q=0.6,video/*,audio/*");
			} else {
				// On platforms 1 and 2 no Host header is set in direct mode.
				if (Application.a.platformId != 1 && Application.a.platformId != 2) {
					this.connection.setRequestProperty("Host", this.host);
				}
				this.connection.setRequestProperty("Accept",
						"application/vnd.wap.xhtml+xml,application/xml,text/vnd.wap.wml,text/html,application/xhtml+xml,image/jpeg;q=0.5,image/png;q=0.5,image/gif;q=0.5,image/*;q=0.6,video/*,audio/*,*/*;q=0.6");
			}
			this.connection.setRequestProperty("Accept-Encoding", "gzip");
			this.connection.setRequestProperty("Connection", "close");
		} catch (Exception e) {
			errorCode = 5;
			return -1;
		}
		if (lastReferer != null) {
			try {
				this.connection.setRequestProperty("Referer", lastReferer);
			} catch (Exception e) {
				errorCode = 6;
				return -1;
			}
		}
		// Builds the Range header from the two bounds; for example start 100 and end 200 give
		// "bytes=100-200", start 100 with end -1 gives "bytes=100-", and a start of 0 sends from
		// as "0".
		if (this.rangeStart >= 0L || this.rangeEnd >= 0L) {
			String from = "0";
			if (this.rangeStart > 0L) {
				from = new StringBuffer().append(this.rangeStart).toString();
			}
			String to = "-";
			if (this.rangeEnd > 0L) {
				to = new StringBuffer(String.valueOf(to)).append(this.rangeEnd).toString();
			}
			try {
				this.connection.setRequestProperty("Range", new StringBuffer("bytes=").append(from).append(to).toString());
			} catch (Exception e) {
				errorCode = 7;
				return -1;
			}
		}
		String cookie;
		if ((cookie = CookieManager.getInstance().getCookieHeader(this.host, this.path)) != null) {
			try {
				this.connection.setRequestProperty("Cookie", cookie);
			} catch (Exception e) {
				errorCode = 8;
				return -1;
			}
		}
		if (this.cancelled) {
			return 3;
		}
		// The body is written only when method is 200 and it holds at least one byte.
		if (this.method == 200 && this.body != null && this.body.length > 0) {
			try {
				this.outputStream = ((OutputConnection) this.connection).openOutputStream();
				this.outputStream.write(this.body);
			} catch (Exception e) {
				errorCode = 9;
				return -1;
			}
			Application.a.bytesSent += this.body.length;
		}
		if (this.cancelled) {
			return 3;
		}
		// bytesSent grows by the body length plus 1024 per request sent.
		Application.a.bytesSent += 1024L;
		try {
			this.responseCode = this.connection.getResponseCode();
			this.connection.getResponseMessage();
			Object ignored = null;
		} catch (Exception e) {
			errorCode = 10;
			return -1;
		}
		if (this.cancelled) {
			return 3;
		}
		// 307 passes this check but is not among the redirect codes below, so it goes on to the
		// content-type handling like a 200.
		if (this.responseCode != 200 && this.responseCode != 206 && this.responseCode != 201 && this.responseCode != 301 && this.responseCode != 302
				&& this.responseCode != 307) {
			errorCode = 11;
			return -1;
		}
		// Header names are lowercased and values run through UrlUtils.decode; the Hashtable keeps
		// one value per name, so Set-Cookie values are collected separately in an array grown by
		// one for each.
		int idx = 0;
		do {
			String headerName;
			String headerValue;
			try {
				if ((headerName = this.connection.getHeaderFieldKey(idx)) == null) {
					break;
				}
				headerValue = this.connection.getHeaderField(idx);
			} catch (Exception e) {
				errorCode = 12;
				return -1;
			}
			String name = headerName.toLowerCase();
			String value = UrlUtils.decode(headerValue);
			if (!"set-cookie".equals(name)) {
				this.headers.put(name, value);
			} else {
				if (this.setCookies == null) {
					this.setCookies = new String[1];
				} else {
					String[] cookies = new String[this.setCookies.length + 1];
					System.arraycopy(this.setCookies, 0, cookies, 0, this.setCookies.length);
					this.setCookies = cookies;
				}
				this.setCookies[this.setCookies.length - 1] = value;
			}
			++idx;
		} while (!this.cancelled);
		// 201 is treated as a redirect together with 301 and 302, so execute follows its Location.
		if (this.responseCode == 201 || this.responseCode == 301 || this.responseCode == 302) {
			return 2;
		}
		if (this.headers.get("content-type") == null) {
			errorCode = 13;
			return -1;
		}
		if (this.cancelled) {
			return 3;
		}
		String contentType;
		// The charset and response-type entries are added to headers for callers of getHeader; for
		// example "text/html; charset=gb2312" gives charset GB2312 and response-type html. Checks
		// run in order, so a type naming both image and audio counts as image.
		if ((contentType = ((String) this.headers.get("content-type")).toLowerCase()).indexOf("gb2312") >= 0) {
			this.headers.put("charset", "GB2312");
		} else if (contentType.indexOf("iso-8859-1") >= 0) {
			this.headers.put("charset", "ISO-8859-1");
		} else {
			this.headers.put("charset", "UTF-8");
		}
		if (contentType.indexOf("image") >= 0) {
			this.responseType = "image";
		} else if (contentType.indexOf("audio") >= 0) {
			this.responseType = "music";
		} else if (contentType.indexOf("text/vnd.wap.wml") >= 0 || contentType.indexOf("application/xhtml+xml") >= 0
				|| contentType.indexOf("application/vnd.wap.xhtml+xml") >= 0) {
			this.responseType = "format";
		} else if (contentType.indexOf("application/octet-stream") >= 0) {
			this.responseType = "app";
		} else if (contentType.indexOf("text/html") >= 0) {
			this.responseType = "html";
		} else {
			this.responseType = "any";
		}
		this.headers.put("response-type", this.responseType);
		// Like bytesSent, bytesReceived counts 1024 for each accepted response on top of the body
		// bytes read later.
		Application.a.bytesReceived += 1024L;
		if (this.cancelled) {
			return 3;
		}
		return 1;
	}

	/**
	 * Must follow a successful execute, since it reads the connection that sendWithRetries left
	 * open. With type "stream" it returns the open InputStream and the caller must later call
	 * closeStreams; otherwise it reads everything into a buffer grown 1024 bytes at a time, closes
	 * the streams and returns the bytes, or null when cancelled, empty or failing.
	 */
	public final Object readResponse(String type) {
		int count = 0;
		try {
			this.inputStream = ((InputConnection) this.connection).openInputStream();
		} catch (Exception e) {
			this.closeStreams();
			errorCode = 14;
			return null;
		}
		if ("stream".equals(type)) {
			return this.inputStream;
		}
		byte[] buf = new byte[1024];
		int spare = 0;
		while (!this.cancelled) {
			int read;
			try {
				read = this.inputStream.read(buf, count, buf.length - count);
			} catch (Exception e) {
				this.closeStreams();
				errorCode = 15;
				return null;
			}
			if (read < 0) {
				break;
			}
			count += read;
			Application.a.bytesReceived += read;
			if (count >= buf.length) {
				Object ignored = null;
				byte[] grown;
				try {
					grown = new byte[buf.length + 1024];
				} catch (Throwable e) {
					this.closeStreams();
					errorCode = 16;
					return null;
				}
				System.arraycopy(buf, 0, grown, 0, count);
				buf = grown;
			}
		}
		this.closeStreams();
		if (this.cancelled || count <= 0) {
			return null;
		}
		byte[] data = new byte[count];
		System.arraycopy(buf, 0, data, 0, count);
		if (this.cancelled) {
			return null;
		}
		// Any Content-Encoding header triggers gunzip; if inflating fails the raw bytes are
		// returned with errorCode 17 and isGzipped stays false.
		if (this.headers.get("content-encoding") != null) {
			try {
				byte[] inflated = GzipInflater.gunzip(data);
				this.gzipped = true;
				return inflated;
			} catch (Exception e) {
				errorCode = 17;
				return data;
			}
		}
		return data;
	}

	/**
	 * Closes in the order output, input, connection, ignoring close errors, and nulls each field
	 * so a second call does nothing.
	 */
	public final void closeStreams() {
		if (this.outputStream != null) {
			try {
				this.outputStream.close();
			} catch (Exception ignored) {
			}
			this.outputStream = null;
		}
		if (this.inputStream != null) {
			try {
				this.inputStream.close();
			} catch (Exception ignored) {
			}
			this.inputStream = null;
		}
		if (this.connection != null) {
			try {
				this.connection.close();
			} catch (Exception ignored) {
			}
			this.connection = null;
		}
	}

	public final boolean isGzipped() {
		return this.gzipped;
	}

	/**
	 * Keys are stored lowercased, so callers must ask in lowercase.
	 */
	public final String getHeader(String name) {
		if (this.headers == null || this.headers.get(name) == null) {
			return null;
		}
		return (String) this.headers.get(name);
	}

	/**
	 * Starts ConnectionProbe threads and polls each every 200 ms for up to 20 s until its result
	 * is nonzero; result 2 means success. Platforms 1, 2 and 6 start in direct mode. After a
	 * failure platform 6 gives up at once, and other platforms switch mode once: platforms 1 and 2
	 * fall back from direct to proxy, others move from proxy to direct. For example platform 3
	 * starting in mode 0 tries mode 0, then mode 1, then returns false; if an earlier call left
	 * mode 1, it tries only once.
	 */
	private static boolean connectLoop() {
		if (Application.a.platformId == 6 || Application.a.platformId == 1 || Application.a.platformId == 2) {
			hostMode = 1;
		}
		 ConnectionProbe probe;
		 long startMs;
		while (true) {
			(probe = new ConnectionProbe()).start();
			startMs = System.currentTimeMillis();
			// wait up to 20 seconds for the probe to report a result
			while (probe.result == 0 && System.currentTimeMillis() - startMs < 20000L) {
				try {
					Thread.sleep(200L);
				} catch (InterruptedException ignored) {
				}
			}
			probe.disconnect();
			if (probe.result == 2) {
				return true;
			}
			if (Application.a.platformId == 6) {
				return false;
			}
			if (hostMode == 0 && (Application.a.platformId == 1 || Application.a.platformId == 2)) {
				return false;
			}
			if (hostMode == 1 && Application.a.platformId != 1 && Application.a.platformId != 2) {
				return false;
			}
			if (Application.a.platformId == 1 || Application.a.platformId == 2) {
				hostMode = 0;
			} else {
				hostMode = 1;
			}
			try {
				Thread.sleep(100L);
			} catch (Exception ignored) {
			}
		}
	}

}
