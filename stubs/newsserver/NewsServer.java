/*
 * A stand-in for the news web site that the app reads, for local runs and tests. It answers
 * /csv, /images/NAME and /shownews from the records in stubs/news.txt and the files in
 * stubs/images/. Start it from the repo root with: java stubs/newsserver/NewsServer.java [port] [dataFile]
 * (port 18765 on 127.0.0.1 by default; images come from the "images" folder next to the data file).
 * Tests call NewsServer.start(port) and stop the returned server.
 */
package newsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class NewsServer {
	public static final int DEFAULT_PORT = 18765;
	public static final String DEFAULT_DATA = "stubs/news.txt";
	private static final String TEXT = "text/plain; charset=utf-8", HTML = "text/html; charset=utf-8";

	private final List<String[]> categories = new ArrayList<>();
	private final Map<String, Item> items = new LinkedHashMap<>();
	private final Map<String, List<String[]>> comments = new HashMap<>();
	private final Path images;
	private String site;

	/** One news record of the data file. */
	static final class Item {
		String idnews, idservis, idpart, date, countdid, nimg, media, rutetr, tetr, leds, content;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		Path data = Paths.get(args.length > 1 ? args[1] : DEFAULT_DATA);
		HttpServer server = start(port, data);
		System.out.println("News stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/ from " + data);
	}

	/** Loads stubs/news.txt (relative to the working directory) and starts serving on 127.0.0.1:port. */
	public static HttpServer start(int port) throws IOException {
		return start(port, Paths.get(DEFAULT_DATA));
	}

	public static HttpServer start(int port, Path dataFile) throws IOException {
		NewsServer news = new NewsServer(dataFile);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		news.site = "http://localhost:" + server.getAddress().getPort();
		server.createContext("/", news::handle);
		server.start();
		return server;
	}

	NewsServer(Path dataFile) throws IOException {
		images = dataFile.toAbsolutePath().getParent().resolve("images");
		for (String line : Files.readAllLines(dataFile, UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.replace("\\n", "\n").split("\t", -1);
			if (f[0].equals("cat")) {
				categories.add(new String[] {f[1], f[2], f[3]});
			} else if (f[0].equals("nazar")) {
				comments.computeIfAbsent(f[1], k -> new ArrayList<>()).add(new String[] {f[2], f[3]});
			} else {
				Item it = new Item();
				it.idnews = f[1]; it.idservis = f[2]; it.idpart = f[3]; it.date = f[4]; it.countdid = f[5];
				it.nimg = f[6]; it.media = f[7]; it.rutetr = f[8]; it.tetr = f[9]; it.leds = f[10]; it.content = f[11];
				items.put(it.idnews, it);
			}
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.equals("/csv")) {
				send(ex, 200, TEXT, csv(query(ex)).getBytes(UTF_8));
			} else if (path.equals("/shownews")) {
				send(ex, 200, HTML, showNews(query(ex)).getBytes(UTF_8));
			} else if (path.startsWith("/images/")) {
				image(ex, path.substring("/images/".length()));
			} else {
				send(ex, 404, TEXT, new byte[0]);
			}
		} finally {
			ex.close();
		}
	}

	/** The raw query is taken back to bytes and read as UTF-8 before each value is URL-decoded. */
	private static Map<String, String> query(HttpExchange ex) throws UnsupportedEncodingException {
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw == null) {
			return q;
		}
		for (String pair : new String(raw.getBytes(ISO_8859_1), UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (!pair.isEmpty()) {
				q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return q;
	}

	/** No query: the categories; idnews: one item; word: a search; else one part's items, newest first, paged. */
	private String csv(Map<String, String> q) {
		List<String[]> rows = new ArrayList<>();
		if (q.isEmpty()) {
			rows.addAll(categories);
		} else if (q.containsKey("idnews")) {
			Item it = items.get(q.get("idnews"));
			if (it != null) {
				rows.add(row(it, true));
			}
		} else {
			String word = q.get("word"), servis = q.get("idservis"), part = q.get("idpart");
			List<Item> found = new ArrayList<>();
			for (Item it : items.values()) {
				boolean match = word == null
						? it.idservis.equals(servis) && it.idpart.equals(part)
						: !word.isEmpty() && (it.tetr.contains(word) || it.content.contains(word))
								&& (!given(servis) || it.idservis.equals(servis)) && (!given(part) || it.idpart.equals(part));
				if (match) {
					found.add(it);
				}
			}
			found.sort((a, b) -> b.date.compareTo(a.date));
			long scope = number(q.get("scope"), 10), page = number(q.get("page"), 0);
			for (long i = page * scope; i >= 0 && i < found.size() && i < (page + 1) * scope; i++) {
				rows.add(row(found.get((int) i), false));
			}
		}
		StringBuilder body = new StringBuilder();
		for (String[] row : rows) {
			body.append(body.length() == 0 ? "" : "\n").append('"').append(String.join("\",\"", row)).append("\";;");
		}
		return body.toString();
	}

	/** The 11 list fields of an item, or all 13 (with media and link) for a single-item answer. */
	private String[] row(Item it, boolean full) {
		String countnazar = String.valueOf(comments.getOrDefault(it.idnews, Collections.emptyList()).size());
		String[] base = {it.idservis, it.idpart, it.idnews, it.rutetr, it.tetr, it.leds, it.nimg, it.date,
				it.countdid, countnazar, it.content};
		if (!full) {
			return base;
		}
		String[] all = Arrays.copyOf(base, 13);
		all[11] = it.media;
		all[12] = site + "/shownews?idnews=" + it.idnews;
		return all;
	}

	private String showNews(Map<String, String> q) {
		Item it = items.get(q.get("idnews"));
		if (it == null) {
			return "";
		}
		StringBuilder page = new StringBuilder("<!DOCTYPE html>\n<html dir=\"rtl\" lang=\"fa\"><head><meta charset=\"utf-8\"><title>")
				.append(escape(it.tetr)).append("</title></head>\n<body>\n<h1>").append(escape(it.tetr)).append("</h1>\n");
		if ("1".equals(q.get("nazar"))) {
			List<String[]> list = comments.getOrDefault(it.idnews, Collections.emptyList());
			if (list.isEmpty()) {
				page.append("<p>نظری ثبت نشده است</p>\n");
			}
			for (String[] c : list) {
				page.append("<div class=\"nazar\"><b>").append(escape(c[0])).append("</b>: ").append(escape(c[1])).append("</div>\n");
			}
		} else {
			page.append(it.content).append('\n');
		}
		return page.append("</body></html>\n").toString();
	}

	private void image(HttpExchange ex, String name) throws IOException {
		Path file = images.resolve(name);
		if (!name.contains("/") && Files.isRegularFile(file)) {
			send(ex, 200, "image/png", Files.readAllBytes(file));
		} else {
			send(ex, 404, TEXT, new byte[0]);
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}

	private static boolean given(String value) {
		return value != null && !value.isEmpty() && !value.equals("0");
	}

	private static int number(String value, int fallback) {
		try {
			return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
