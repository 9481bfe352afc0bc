package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the servers the game talks to, on 127.0.0.1: the game's server (its API under
 * /api, its data files under /.../download/data/...), the crash dump upload (/minidump), and
 * Twitter's OAuth and status API (/oauth/..., /1.1/statuses/...), which twitter4j reaches through
 * its own settings (see pointTwitter4j), and the MyCard billing server (/appbilling/..., see
 * pointMyCard), which takes no payment: every card top-up is refused. /cut drops the connection
 * halfway through the body it announced.
 * The port comes from the system property standin.port (any free port when unset). Every
 * request is recorded as "METHOD /path?query" followed by a line with its body.
 */
public final class StandInServer {
	public static final List<String> requests = new CopyOnWriteArrayList<String>();
	/** The game's data files, by the name the game asks for. */
	public static final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

	private static HttpServer server;
	private static final Map<String, String> twitterTokens = new ConcurrentHashMap<String, String>();
	private static final AtomicLong statusIds = new AtomicLong();

	/** Points the MyCard billing screens' settings (piwi.tw.inappbilling.util.Config) at this server. */
	public static void pointMyCard() {
		piwi.tw.inappbilling.util.Config.settingsUrl = url("/appbilling/GetSettingsSv?product=");
		piwi.tw.inappbilling.util.Config.actionsUrl = url("/appbilling/GetActionsSv?product=");
	}

	/** Points twitter4j at this server through its system-property settings. */
	public static void pointTwitter4j() {
		System.setProperty("twitter4j.restBaseURL", url("/1.1/"));
		System.setProperty("twitter4j.oauth.requestTokenURL", url("/oauth/request_token"));
		System.setProperty("twitter4j.oauth.authorizationURL", url("/oauth/authorize"));
		System.setProperty("twitter4j.oauth.accessTokenURL", url("/oauth/access_token"));
		System.setProperty("twitter4j.oauth.authenticationURL", url("/oauth/authenticate"));
		System.setProperty("twitter4j.http.retryIntervalSecs", "0");
	}

	public static synchronized int port() {
		if (server == null) {
			try {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("standin.port", 0)), 0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			server.setExecutor(Executors.newCachedThreadPool());
			server.createContext("/", StandInServer::handle);
			server.start();
		}
		return server.getAddress().getPort();
	}

	public static String url(String path) {
		return "http://127.0.0.1:" + port() + path;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		byte[] body = readAll(exchange.getRequestBody());
		requests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query) + "\n"
				+ new String(body, "ISO-8859-1"));
		int data = path.indexOf("/download/data/");
		if (data >= 0) {
			String name = path.substring(path.indexOf("/a/", data) + 3);
			byte[] file = files.get(name);
			respond(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file);
		} else if (path.startsWith("/api")) {
			respond(exchange, 200, body);
		} else if (path.startsWith("/oauth/") || path.startsWith("/1.1/")) {
			String authorization = exchange.getRequestHeaders().getFirst("Authorization");
			String reply = twitter(path, query, authorization == null ? "" : authorization, new String(body, "UTF-8"));
			if (reply != null && reply.startsWith("Location: ")) {
				exchange.getResponseHeaders().add("Location", reply.substring(10));
				respond(exchange, 302, new byte[0]);
			} else {
				respond(exchange, reply == null ? 401 : 200, (reply == null
						? "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}" : reply).getBytes("UTF-8"));
			}
		} else if (path.equals("/appbilling/action.png")) {
			respond(exchange, 200, Base64.getDecoder().decode(
					"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
		} else if (path.startsWith("/appbilling/")) {
			String reply = myCard(path.substring(12), query == null ? "" : query);
			exchange.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
			respond(exchange, reply == null ? 404 : 200, reply == null ? new byte[0] : reply.getBytes("UTF-8"));
		} else if (path.equals("/cut")) {
			// a connection that drops halfway through its body
			exchange.sendResponseHeaders(200, 10);
			exchange.getResponseBody().write("hello".getBytes("UTF-8"));
			exchange.close();
		} else if (path.equals("/minidump")) {
			respond(exchange, 200, "OK".getBytes("UTF-8"));
		} else {
			respond(exchange, 404, new byte[0]);
		}
	}

	/** The MyCard billing server's answers, by page. */
	private static String myCard(String page, String query) {
		String base = url("/appbilling/");
		switch (page) {
		case "GetSettingsSv":
			return "{\"advUrl\":\"" + base + "adv\",\"noticeUrl\":\"" + base + "notice\",\"toMycardBillingUrl\":\"" + base
					+ "MyCardBilling\",\"toMycardIngameUrl\":\"" + base + "MyCardInGame\",\"productItemPriceUrl\":\"" + base
					+ "ProductItemPrice?" + query + "\",\"mycardBillingServiceList\":\"" + base + "ServiceList?price=\",\"mycardInGame3_1\":\""
					+ base + "InGame3_1\",\"toRegisterUrl\":\"" + base + "register\",\"toLoginUrl\":\"" + base + "login\"}";
		case "GetActionsSv":
			return "{\"ACTIONS\":[{\"IMG\":\"" + base + "action.png\",\"TYPE\":1,\"TITLE\":\"儲值說明\",\"TARGET\":\"" + base
					+ "guide\"},{\"IMG\":\"" + base + "action.png\",\"TYPE\":2,\"TITLE\":\"推薦遊戲\",\"TARGET\":\"com.example.othergame\"}],"
					+ "\"ACTION_APP_REPORT_URL\":\"" + base + "report\"}";
		case "notice":
			return "MyCard 儲值公告";
		case "adv":
		case "guide":
		case "MyCardBilling":
			return "<html><body>" + page + "</body></html>";
		case "report":
			return "OK";
		case "ProductItemPrice":
			return "{\"ProductItemPriceList\":[{\"name\":\"元寶\",\"item\":\"gold\",\"amount\":100,\"price\":150},"
					+ "{\"name\":\"元寶\",\"item\":\"gold\",\"amount\":350,\"price\":450}]}";
		case "ServiceList":
			return "{\"Table\":[{\"FactoryName\":\"MyCard點數卡\",\"StoreProductServiceId\":\"MC" + query.replaceAll("\\D", "")
					+ "\"},{\"FactoryName\":\"電信小額付費\",\"StoreProductServiceId\":\"TEL" + query.replaceAll("\\D", "") + "\"}]}";
		case "InGame3_1":
			return "{\"tradeType\":1,\"url\":\"" + base + "CardTopUp\",\"tranid\":\"T" + statusIds.incrementAndGet() + "\",\"authCode\":\"A"
					+ Math.abs(query.hashCode()) + "\"}";
		case "CardTopUp":
			return "{\"result\":0,\"msg\":\"儲值失敗：卡號或密碼錯誤\"}";
		default:
			return null;
		}
	}

	/**
	 * OAuth 1.0a as Twitter runs it: a request token, its authorization (the user's consent, which
	 * sends the browser back to the callback with a verifier), the access token for that verifier,
	 * and status updates signed with the access token. null refuses the request.
	 */
	private static String twitter(String path, String query, String authorization, String body) {
		String token = oauthParam(authorization, body, "oauth_token");
		if (path.equals("/oauth/request_token")) {
			String requestToken = "rt" + UUID.randomUUID();
			twitterTokens.put(requestToken, "callback " + oauthParam(authorization, body, "oauth_callback"));
			return "oauth_token=" + requestToken + "&oauth_token_secret=rs" + requestToken.hashCode() + "&oauth_callback_confirmed=true";
		} else if (path.equals("/oauth/authorize") && query != null) {
			String requestToken = query.replaceAll(".*oauth_token=([^&]*).*", "$1");
			String callback = twitterTokens.get(requestToken);
			if (callback == null) {
				return null;
			}
			// Redirects to the callback at once with a verifier; Twitter first shows the user a
			// login and consent page.
			String verifier = "v" + UUID.randomUUID();
			twitterTokens.put(requestToken, "verifier " + verifier);
			return "Location: " + decode(callback.substring(9)) + "?oauth_token=" + requestToken + "&oauth_verifier=" + verifier;
		} else if (path.equals("/oauth/access_token")) {
			// Only the verifier is matched here; Twitter also checks the OAuth signature and
			// consumer key, which this server never reads.
			if (token == null || !("verifier " + oauthParam(authorization, body, "oauth_verifier")).equals(twitterTokens.remove(token))) {
				return null;
			}
			String accessToken = "at" + UUID.randomUUID();
			twitterTokens.put(accessToken, "access");
			return "oauth_token=" + accessToken + "&oauth_token_secret=as" + accessToken.hashCode() + "&user_id=1&screen_name=masm";
		} else if (path.startsWith("/1.1/statuses/update") && token != null && "access".equals(twitterTokens.get(token))) {
			Matcher text = Pattern.compile("name=\"status\"[^\n]*\r\n(?:[^\r\n]+\r\n)*\r\n(.*?)\r\n--", Pattern.DOTALL).matcher(body);
			String status = text.find() ? text.group(1) : decode(body.replaceAll(".*status=([^&]*).*", "$1"));
			return "{\"id\":" + statusIds.incrementAndGet() + ",\"text\":\"" + status.replace("\"", "\\\"").replace("\n", "\\n")
					+ "\",\"created_at\":\"Sat Dec 12 06:00:00 +0000 2026\",\"user\":{\"id\":1,\"screen_name\":\"masm\"}}";
		}
		return null;
	}

	/** An OAuth parameter from the Authorization header or, failing that, the form body. */
	private static String oauthParam(String authorization, String body, String name) {
		Matcher m = Pattern.compile(name + "=\"([^\"]*)\"").matcher(authorization);
		Matcher form = Pattern.compile("(?:^|&)" + name + "=([^&]*)").matcher(body);
		return m.find() ? decode(m.group(1)) : form.find() ? decode(form.group(1)) : null;
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	static void respond(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
