// Stands in for the outside "video link service" the app asks for a YouTube page's
// download links: a small HTTP server on this machine (localhost only) that answers
// POST /links with the files kept in <folder>/<video id>/ and serves them at GET /files/.
package linkservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Pattern;

public class LinkService {

	private static final Pattern VIDEO_ID = Pattern.compile("[A-Za-z0-9_-]+");

	private final File folder;
	private final int requestedPort;
	private HttpServer server;
	private ExecutorService executor;

	public LinkService(File folder, int port) {
		this.folder = folder;
		this.requestedPort = port;
	}

	public synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
		server.createContext("/links", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					handleLinks(exchange);
				} finally {
					exchange.close();
				}
			}
		});
		server.createContext("/files/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					handleFile(exchange);
				} finally {
					exchange.close();
				}
			}
		});
		executor = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "LinkService");
				t.setDaemon(true);
				return t;
			}
		});
		server.setExecutor(executor);
		server.start();
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdown();
			server = null;
			executor = null;
		}
	}

	public synchronized int getPort() {
		return server != null ? server.getAddress().getPort() : requestedPort;
	}

	// POST /links with the form body url=<page url>
	private void handleLinks(HttpExchange exchange) throws IOException {
		if (!"POST".equals(exchange.getRequestMethod())) {
			sendText(exchange, 405, "POST only");
			return;
		}
		String pageUrl = formValue(readBody(exchange.getRequestBody()), "url");
		String id = videoId(pageUrl);
		StringBuilder json = new StringBuilder();
		json.append("{\"filename\": ").append(quote(id)).append(", \"url\": [");
		File[] files = null;
		if (VIDEO_ID.matcher(id).matches()) {
			files = new File(folder, id).listFiles();
		}
		if (files != null) {
			Arrays.sort(files);
			boolean first = true;
			for (File file : files) {
				String name = file.getName();
				int dot = name.lastIndexOf('.');
				if (!file.isFile() || dot <= 0 || dot == name.length() - 1) {
					continue;
				}
				if (!first) {
					json.append(", ");
				}
				first = false;
				String url = "http://localhost:" + getPort() + "/files/" + id + "/" + encodePathSegment(name);
				json.append("{\"filetype\": ").append(quote(name.substring(dot + 1)))
						.append(", \"text\": ").append(quote(name.substring(0, dot)))
						.append(", \"url\": ").append(quote(url)).append("}");
			}
		}
		json.append("]}");
		byte[] bytes = json.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	// GET /files/<id>/<name>
	private void handleFile(HttpExchange exchange) throws IOException {
		if (!"GET".equals(exchange.getRequestMethod())) {
			sendText(exchange, 405, "GET only");
			return;
		}
		String[] parts = exchange.getRequestURI().getRawPath().split("/");
		// parts: "", "files", id, name
		if (parts.length != 4) {
			sendText(exchange, 404, "Not found");
			return;
		}
		String id = decode(parts[2]);
		String name = decode(parts[3]);
		if (!VIDEO_ID.matcher(id).matches() || name.isEmpty() || name.contains("/")
				|| name.equals(".") || name.equals("..")) {
			sendText(exchange, 404, "Not found");
			return;
		}
		File dir = new File(folder, id).getCanonicalFile();
		File file = new File(dir, name).getCanonicalFile();
		if (!dir.equals(file.getParentFile()) || !file.isFile()) {
			sendText(exchange, 404, "Not found");
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", contentType(name));
		// for HttpServer a length of 0 means chunked, -1 means an empty body
		exchange.sendResponseHeaders(200, file.length() == 0 ? -1 : file.length());
		OutputStream out = exchange.getResponseBody();
		Files.copy(file.toPath(), out);
		out.close();
	}

	// the video id of a YouTube page: the v= parameter of a watch URL or the path of a youtu.be link
	static String videoId(String pageUrl) {
		if (pageUrl == null) {
			return "";
		}
		URI uri;
		try {
			uri = new URI(pageUrl.trim());
		} catch (URISyntaxException e) {
			return "";
		}
		String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase();
		if (host.equals("youtu.be") || host.endsWith(".youtu.be")) {
			String path = uri.getRawPath() == null ? "" : uri.getRawPath();
			String[] segments = path.split("/");
			for (String segment : segments) {
				if (!segment.isEmpty()) {
					return decode(segment);
				}
			}
			return "";
		}
		String v = formValue(uri.getRawQuery(), "v");
		if (v.isEmpty() && uri.getRawFragment() != null) {
			// old mobile pages: m.youtube.com/#/watch?v=ID
			String fragment = uri.getRawFragment();
			int q = fragment.indexOf('?');
			if (q >= 0) {
				v = formValue(fragment.substring(q + 1), "v");
			}
		}
		return v;
	}

	// the decoded value of key in a www-form-urlencoded string, or "" when absent
	private static String formValue(String form, String key) {
		if (form == null) {
			return "";
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq >= 0 ? pair.substring(0, eq) : pair;
			if (formDecode(name).equals(key)) {
				return eq >= 0 ? formDecode(pair.substring(eq + 1)) : "";
			}
		}
		return "";
	}

	private static String formDecode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return "";
		}
	}

	// decodes a path segment: %XX escapes only, a '+' stays a '+'
	private static String decode(String segment) {
		return formDecode(segment.replace("+", "%2B"));
	}

	private static String encodePathSegment(String name) throws UnsupportedEncodingException {
		return URLEncoder.encode(name, "UTF-8").replace("+", "%20");
	}

	private static String quote(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"':
				b.append("\\\"");
				break;
			case '\\':
				b.append("\\\\");
				break;
			case '\n':
				b.append("\\n");
				break;
			case '\r':
				b.append("\\r");
				break;
			case '\t':
				b.append("\\t");
				break;
			default:
				if (c < 0x20 || c == 0x2028 || c == 0x2029) {
					b.append(String.format("\\u%04x", (int) c));
				} else {
					b.append(c);
				}
			}
		}
		return b.append('"').toString();
	}

	private static String contentType(String name) {
		String lower = name.toLowerCase();
		if (lower.endsWith(".mp4")) {
			return "video/mp4";
		}
		if (lower.endsWith(".3gp")) {
			return "video/3gpp";
		}
		if (lower.endsWith(".webm")) {
			return "video/webm";
		}
		return "application/octet-stream";
	}

	private static String readBody(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toString("UTF-8");
	}

	private static void sendText(HttpExchange exchange, int code, String text) throws IOException {
		byte[] bytes = text.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(code, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 1 || args.length > 2) {
			System.err.println("usage: java linkservice.LinkService <folder> [port, default 8088]");
			System.exit(2);
		}
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8088;
		LinkService service = new LinkService(new File(args[0]), port);
		service.start();
		System.out.println("LinkService: files from " + new File(args[0]).getAbsolutePath()
				+ ", POST page urls to http://localhost:" + service.getPort() + "/links");
	}
}
