/*
 * Stand-in for the app's server (the real one can't be had): a small working replacement that serves
 * /app/interface.aspx on loopback, dispatching on "m" (in the query, or in the form or multipart body),
 * and serves back the files it stores. State (members, photos, likes, comments, notices) is kept in
 * memory while it runs. Start it with: mvn -q compile exec:java -Dexec.mainClass=server.StandInServer
 * -Dexec.classpathScope=compile [-Dpg.port=8080]; the app is pointed at it with -Dpg.server=http://127.0.0.1:PORT.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Runs an HTTP server on the loopback address. For /app/interface.aspx it merges the query,
 * URL-encoded form and multipart fields into one Request, looks up the handler registered under
 * the "m" field, and sends that handler's answer as UTF-8 JSON; any other path is read back from
 * the Store's folder. The constructor registers every handler group before http.start(), because
 * requests can arrive as soon as the server is listening. Four daemon threads accept connections,
 * but handlers and file reads run one at a time under a lock on the store. An unknown "m" gets a
 * failure result, and an exception in a handler becomes a 500 reply carrying the exception text.
 */
public class StandInServer {
	/** One server call: answers a request with the JSON the app parses. */
	public interface Call {
		Object answer(Request r) throws Exception;
	}

	/** A file part of a multipart request. */
	public static class Upload {
		public final String filename;
		public final byte[] bytes;

		Upload(String filename, byte[] bytes) {
			this.filename = filename;
			this.bytes = bytes;
		}
	}

	/** The query, form and multipart fields of one request, merged. */
	public static class Request {
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final Map<String, Upload> files = new LinkedHashMap<String, Upload>();

		/** A field, "" when absent. */
		public String p(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		public int num(String name, int def) {
			try {
				return Integer.parseInt(p(name));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		/** The page asked for by pageindex (from 1) and pagesize. */
		public <T> List<T> page(List<T> all) {
			int size = Math.max(1, num("pagesize", 20));
			int from = Math.max(0, (num("pageindex", 1) - 1) * size);
			return all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()));
		}
	}

	public final Store store;
	final Map<String, Call> calls = new ConcurrentHashMap<String, Call>();
	private final HttpServer http;

	private StandInServer(int port, File dir) throws Exception {
		store = new Store(dir);
		AccountCalls.register(this);
		TagCalls.register(this);
		PhotoCalls.register(this);
		MemberCalls.register(this);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.setExecutor(Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "stand-in server");
			t.setDaemon(true);
			return t;
		}));
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts a server on loopback (port 0: any free port) storing its files in a new temporary folder. */
	public static StandInServer start(int port) throws Exception {
		return new StandInServer(port, Files.createTempDirectory("standin").toFile());
	}

	public int port() {
		return http.getAddress().getPort();
	}

	void on(String m, Call call) {
		calls.put(m, call);
	}

	static void log(String line) {
		System.out.println("[stand-in server] " + line);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (!path.equals("/app/interface.aspx")) {
				serveFile(ex, path.substring(1));
				return;
			}
			Request r = new Request();
			parse(r, ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("multipart/form-data")) {
				parseMultipart(r, body, type.substring(type.indexOf("boundary=") + 9));
			} else if (body.length > 0) {
				parse(r, new String(body, StandardCharsets.ISO_8859_1));
			}
			Call call = calls.get(r.p("m"));
			Object answer;
			synchronized (store) {
				log("m=" + r.p("m") + " " + r.params + (r.files.isEmpty() ? "" : " files " + r.files.keySet()));
				answer = call == null ? Store.result(false, "unknown method " + r.p("m")) : call.answer(r);
			}
			send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private void serveFile(HttpExchange ex, String name) throws IOException {
		byte[] data;
		synchronized (store) {
			data = store.file(name);
		}
		if (data == null) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 200, "application/octet-stream", data);
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	/** Parses a=b&c=d (URL-encoded, UTF-8). The text comes as ISO-8859-1 so that %-escapes and bytes survive. */
	private static void parse(Request r, String query) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			r.params.put(decode(k), decode(v));
		}
	}

	private static String decode(String s) {
		byte[] raw = s.getBytes(StandardCharsets.ISO_8859_1);
		return URLDecoder.decode(new String(raw, StandardCharsets.UTF_8), StandardCharsets.UTF_8);
	}

	private static void parseMultipart(Request r, byte[] body, String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length + 2;
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
			String name = attr(head, "name");
			String filename = attr(head, "filename");
			if (filename == null) {
				r.params.put(name, new String(content, StandardCharsets.UTF_8));
			} else {
				r.files.put(name, new Upload(filename, content));
			}
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		int i = head.indexOf("; " + key + "=\"");
		if (i < 0) {
			return null;
		}
		int from = i + key.length() + 4;
		return head.substring(from, head.indexOf('"', from));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = start(Integer.getInteger("pg.port", 8080));
		log("listening on http://127.0.0.1:" + server.port() + " (files in " + server.store.dir + ")");
		Thread.currentThread().join();
	}
}
