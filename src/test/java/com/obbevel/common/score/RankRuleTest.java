/*
 * Serves a fixed list of 109 scores from a local HTTP server and points the http.proxyHost and
 * http.proxyPort properties at it, so GlobalPositionServiceOptimal's record load fetches that
 * list. The test clears the loaded records, loads them once and polls until they arrive, then
 * checks scores against their expected ranks. At the end it stops the server, clears the records
 * again and puts the proxy properties back as they were.
 */
package com.obbevel.common.score;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** GlobalPositionServiceOptimal: the rank of a score among the optimal records, and ranks past 100. */
@RunWith(RobolectricTestRunner.class)
public class RankRuleTest {

	/** The loaded records; tests clear them so that the next start loads them again. */
	@SuppressWarnings("unchecked")
	public static Vector<Integer> records() throws Exception {
		Field f = GlobalPositionServiceOptimal.class.getDeclaredField("records");
		f.setAccessible(true);
		// The field is static, so no instance is passed.
		return (Vector<Integer>) f.get(null);
	}

	@Test
	public void ranksUpTo100ThenTheRanksOfTheTail() throws Exception {
		// scores at ranks 1 to 100: 2000, 1990 ... 1010; at 200, 500 ... 10^9: 900, 800 ... 100
		StringBuilder doc = new StringBuilder("<scores>");
		for (int s = 2000; s > 1000; s -= 10) {
			doc.append("<s>").append(s).append("</s>");
		}
		for (int s = 900; s > 0; s -= 100) {
			doc.append("<s>").append(s).append("</s>");
		}
		byte[] body = doc.append("</scores>").toString().getBytes(StandardCharsets.UTF_8);
		// Port 0 takes any free loopback port; a backlog of 0 leaves the queue length to the
		// system.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		String host = System.getProperty("http.proxyHost"), port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		try {
			records().clear();
			// Before any load there is no rank, so the result is 0.
			assertEquals(0, GlobalPositionServiceOptimal.getWorldPosition(500));
			GlobalPositionServiceOptimal.loadRecordsOnce("ballance");
			for (int i = 0; i < 500 && records().isEmpty(); i++) {
				Thread.sleep(10);
				ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			}
			// 100 scores from 2000 down to 1010, plus 9 from 900 down to 100.
			assertEquals(109, records().size());
			// A score takes the rank of the first record at or below it: 1995 gets 1990's rank 2,
			// 899 gets 800's rank 500, and 2500, above all records, gets rank 1.
			int[][] rank = { { 0, 0 }, { 2500, 1 }, { 2000, 1 }, { 1995, 2 }, { 1990, 2 }, { 1010, 100 },
					{ 1009, 200 }, { 900, 200 }, { 899, 500 }, { 750, 1000 }, { 650, 10000 },
					{ 550, 100000 }, { 450, 1000000 }, { 350, 10000000 }, { 250, 100000000 },
					{ 150, 1000000000 } };
			for (int[] r : rank) {
				assertEquals("score " + r[0], r[1], GlobalPositionServiceOptimal.getWorldPosition(r[0]));
			}
		} finally {
			server.stop(0);
			records().clear();
			restore("http.proxyHost", host);
			restore("http.proxyPort", port);
		}
	}

	private static void restore(String key, String value) {
		// System.setProperty throws on a null value, so a property that was absent is cleared
		// instead.
		if (value == null) {
			System.clearProperty(key);
		} else {
			System.setProperty(key, value);
		}
	}
}
