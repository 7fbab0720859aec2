/*
 * Stand-in for the game's score server (scores.example): a small HTTP server keeping the records
 * in memory. The game reaches it through the JVM's proxy settings, http.proxyHost=127.0.0.1 and
 * http.proxyPort=<its port>. Run: java scoreserver.ScoreServer [port], default 8089.
 */
package scoreserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {

	public static final String HOST = "scores.example";
	public static final int DEFAULT_PORT = 8089;
	static final int TOP_COUNT = 10;

	/**
	 * One record a player (userid) for each game and game type, the best one kept.
	 */
	static class Record {
		String userId, userName, gameName, gameType, description;
		int score;
	}

	private final List<Record> records = new ArrayList<Record>();
	private final HttpServer server;

	/**
	 * Starts serving on 127.0.0.1 at the port, 0 for any free one.
	 */
	public ScoreServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
		if (host != null && host.indexOf(':') >= 0) {
			host = host.substring(0, host.indexOf(':'));
		}
		String body = null;
		if (HOST.equalsIgnoreCase(host) && "GET".equals(ex.getRequestMethod())
				&& uri.getPath() != null && uri.getPath().endsWith("index.php")) {
			try {
				Map<String, String> params = parseQuery(uri.getRawQuery());
				if (params.containsKey("storerecord")) {
					body = storeRecord(params);
				} else if (params.containsKey("getrecords")) {
					body = getRecords(params.get("gamename"), params.get("gametype"));
				} else if (params.containsKey("getoptimalscores")) {
					body = getOptimalScores(params.get("gamename"));
				}
			} catch (IllegalArgumentException e) {
				// a record that is no number, or a query that does not decode
				send(ex, 400, "<error>bad request</error>");
				return;
			}
		}
		if (body == null) {
			send(ex, 404, "<error>not found</error>");
		} else {
			send(ex, 200, body);
		}
	}

	private synchronized String storeRecord(Map<String, String> p) {
		Record rec = null;
		for (Record r : records) {
			if (eq(r.userId, p.get("userid")) && eq(r.gameName, p.get("gamename"))
					&& eq(r.gameType, p.get("gametype"))) {
				rec = r;
			}
		}
		int score = Integer.parseInt(p.get("record"));
		if (rec == null) {
			rec = new Record();
			rec.userId = p.get("userid");
			rec.gameName = p.get("gamename");
			rec.gameType = p.get("gametype");
			rec.score = Integer.MIN_VALUE;
			records.add(rec);
		}
		rec.userName = p.get("username");
		if (score > rec.score) {
			rec.score = score;
			rec.description = p.get("description");
		}
		return "<result>ok</result>";
	}

	/**
	 * The top ten of the game and type, best first:
	 * &lt;records&gt;&lt;record&gt;&lt;name&gt;..&lt;/name&gt;&lt;score&gt;..&lt;/score&gt;&lt;/record&gt;...&lt;/records&gt;
	 */
	private String getRecords(String game, String type) {
		StringBuilder sb = new StringBuilder("<records>");
		List<Record> sorted = sorted(game, type);
		for (int i = 0; i < sorted.size() && i < TOP_COUNT; i++) {
			Record r = sorted.get(i);
			sb.append("<record><name>").append(escape(r.userName)).append("</name><score>")
					.append(r.score).append("</score></record>");
		}
		return sb.append("</records>").toString();
	}

	/**
	 * The scores at ranks 1 to 100, then at ranks 200, 500, 1000, 10^4 ... 10^9 where there are
	 * that many, best first: &lt;scores&gt;&lt;s&gt;..&lt;/s&gt;...&lt;/scores&gt;
	 */
	private String getOptimalScores(String game) {
		StringBuilder sb = new StringBuilder("<scores>");
		List<Record> sorted = sorted(game, null);
		for (int i = 0; i < sorted.size() && i < 100; i++) {
			sb.append("<s>").append(sorted.get(i).score).append("</s>");
		}
		long[] ranks = { 200, 500, 1000, 10000, 100000, 1000000, 10000000, 100000000, 1000000000 };
		for (long rank : ranks) {
			if (rank <= sorted.size()) {
				sb.append("<s>").append(sorted.get((int) rank - 1).score).append("</s>");
			}
		}
		return sb.append("</scores>").toString();
	}

	/**
	 * The records of the game, and of the type unless null, best first; equal scores in the order
	 * stored.
	 */
	private synchronized List<Record> sorted(String game, String type) {
		List<Record> result = new ArrayList<Record>();
		for (Record r : records) {
			if (eq(r.gameName, game) && (type == null || eq(r.gameType, type))) {
				result.add(r);
			}
		}
		result.sort((a, b) -> Integer.compare(b.score, a.score));
		return result;
	}

	private static boolean eq(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	private static Map<String, String> parseQuery(String query) {
		Map<String, String> params = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int i = pair.indexOf('=');
				String key = i < 0 ? pair : pair.substring(0, i);
				String value = i < 0 ? "" : pair.substring(i + 1);
				params.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
						URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;");
	}

	private static void send(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body)
				.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		ScoreServer server = new ScoreServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		System.out.println(server.getPort());
	}
}
