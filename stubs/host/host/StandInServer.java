package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Stand-in for the servers the game talks to, on 127.0.0.1: the game's server (its API under
 * /api, its data files under /.../download/data/...), the crash dump upload (/minidump).
 * The port comes from the system property standin.port (any free port when unset). Every
 * request is recorded as "METHOD /path?query" followed by a line with its body.
 */
public final class StandInServer {
	public static final List<String> requests = new CopyOnWriteArrayList<String>();
	/** The game's data files, by the name the game asks for. */
	public static final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

	private static HttpServer server;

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
		} else if (path.equals("/minidump")) {
			respond(exchange, 200, "OK".getBytes("UTF-8"));
		} else {
			respond(exchange, 404, new byte[0]);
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
