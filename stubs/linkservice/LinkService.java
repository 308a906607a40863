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
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class LinkService {

	private final File folder;
	private final int port;
	private HttpServer server;

	public LinkService(File folder, int port) {
		this.folder = folder;
		this.port = port;
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/links", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				handleLinks(exchange);
			}
		});
		server.createContext("/files/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				handleFile(exchange);
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	// POST /links with the form body url=<page url>: a link for each file <quality text>.<type>
	private void handleLinks(HttpExchange exchange) throws IOException {
		String id = videoId(formValue(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), "url"));
		StringBuilder json = new StringBuilder("{\"filename\": " + quote(id) + ", \"url\": [");
		File[] files = id.matches("[A-Za-z0-9_-]+") ? new File(folder, id).listFiles() : null;
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				String name = file.getName();
				int dot = name.lastIndexOf('.');
				if (dot <= 0) {
					continue;
				}
				String url = "http://localhost:" + port + "/files/" + id + "/"
						+ URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
				json.append(json.charAt(json.length() - 1) == '[' ? "" : ", ")
						.append("{\"filetype\": ").append(quote(name.substring(dot + 1)))
						.append(", \"text\": ").append(quote(name.substring(0, dot)))
						.append(", \"url\": ").append(quote(url)).append("}");
			}
		}
		send(exchange, 200, json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
	}

	// GET /files/<id>/<name>: the file with its Content-Length
	private void handleFile(HttpExchange exchange) throws IOException {
		String[] parts = exchange.getRequestURI().getPath().split("/");
		File dir = new File(folder, parts.length == 4 ? parts[2] : "").getCanonicalFile();
		File file = new File(dir, parts.length == 4 ? parts[3] : "").getCanonicalFile();
		if (parts.length != 4 || !dir.equals(file.getParentFile()) || !dir.getParentFile().equals(folder.getCanonicalFile())
				|| !file.isFile()) {
			send(exchange, 404, "Not found".getBytes(StandardCharsets.UTF_8));
		} else {
			send(exchange, 200, Files.readAllBytes(file.toPath()));
		}
	}

	// the video id of a YouTube page: the v= parameter of a watch URL or the path of a youtu.be link
	static String videoId(String pageUrl) {
		URI uri = URI.create(pageUrl.trim());
		if ("youtu.be".equals(uri.getHost())) {
			return uri.getPath().replaceAll("^/+|/.*$", "");
		}
		return formValue(uri.getRawQuery(), "v");
	}

	// the decoded value of key in a form-encoded string, or "" when absent
	private static String formValue(String form, String key) {
		for (String pair : form == null ? new String[0] : form.split("&")) {
			String[] nameValue = pair.split("=", 2);
			if (nameValue.length == 2 && nameValue[0].equals(key)) {
				return URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8);
			}
		}
		return "";
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}

	private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
		// for HttpServer a length of 0 means chunked, -1 an empty body
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8088;
		new LinkService(new File(args[0]), port).start();
		System.out.println("LinkService: files from " + args[0] + ", POST page urls to http://localhost:" + port + "/links");
	}
}
