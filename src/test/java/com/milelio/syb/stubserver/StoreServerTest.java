package com.milelio.syb.stubserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.milelio.syb.util.DES;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.json.JSONArray;
import com.milelio.syb.util.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The store's stand-in, spoken to in the app's wire format (its DES and JSON) through the proxy setting. */
public class StoreServerTest {
	private static StoreServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = new StoreServer(0, "stubs/server/store-data.json");
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	@Test
	public void registerThenLogInAndTheWrongPasswordOrNameIsRefused() throws Exception {
		String id = payload(call("User", "doRegister", "user_name", "li@example.com", "pwd", "secret1")).getString("user_id");
		assertEquals("2641", call("User", "doRegister", "user_name", "li@example.com", "pwd", "other1").getString("result"));

		JSONObject user = payload(call("User", "doLogin", "user_name", "li@example.com", "pwd", "secret1", "udid", "d1"));
		assertEquals(id, user.getString("user_id"));
		assertEquals("li@example.com", user.getString("email"));
		assertEquals("2621", call("User", "doLogin", "user_name", "li@example.com", "pwd", "secret2", "udid", "d1")
				.getString("result"));
		assertEquals("2620", call("User", "doLogin", "user_name", "nobody@example.com", "pwd", "secret1", "udid", "d1")
				.getString("result"));
	}

	@Test
	public void aFavouriteIsListedWithItsTimeAndItsRemovalIsAChange() throws Exception {
		String id = register("fav@example.com");
		assertEquals("1000", call("User", "favoriteBook", "user_id", id, "book_id", "103", "memo", "").getString("result"));
		assertEquals("2861", call("User", "favoriteBook", "user_id", id, "book_id", "103", "memo", "").getString("result"));

		String stamp = payload(call("User", "getLastFavoriteTime", "user_id", id)).getString("collect_date");
		JSONObject reply = call("User", "getFavoriteList", "user_id", id, "page", 1, "perpage", 100);
		assertEquals(Integer.parseInt(stamp), reply.getInt("ts"));
		JSONObject fav = payload(reply).getJSONArray("list").getJSONObject(0);
		assertEquals("103", fav.getString("book_id"));
		assertEquals("1", fav.getString("status"));
		assertEquals(stamp, fav.getString("collect_date"));

		assertEquals("1000", call("User", "unfavoriteBook", "user_id", id, "book_id", new JSONArray().put("103"))
				.getString("result"));
		JSONArray changes = payload(call("User", "getFavoriteList", "user_id", id, "collect_date", stamp, "page", 1,
				"perpage", 100)).getJSONArray("list");
		assertEquals("0", changes.getJSONObject(0).getString("status"));
		assertEquals(0, payload(call("User", "getFavoriteList", "user_id", id, "page", 1, "perpage", 100))
				.getJSONArray("list").length());
		assertEquals("2880", call("User", "unfavoriteBook", "user_id", id, "book_id", new JSONArray().put("103"))
				.getString("result"));
	}

	@Test
	public void commentsMoveTheBooksCountAndAverage() throws Exception {
		String a = register("c1@example.com"), b = register("c2@example.com");
		assertEquals("1000", call("Comment", "addComment", "book_id", "105", "user_id", a, "title", "好", "content", "不错",
				"star", "4.0").getString("result"));
		assertEquals("1000", call("Comment", "addComment", "book_id", "105", "user_id", b, "title", "", "content", "",
				"star", "3.0").getString("result"));
		assertEquals("2023", call("Comment", "addComment", "book_id", "105", "user_id", a, "title", "", "content", "",
				"star", "1.0").getString("result"));

		JSONObject info = payload(call("Book", "fetchBookInfo", "book_id", "105"));
		assertEquals("2", info.getString("comment_count"));
		assertEquals("3.5", info.getString("star"));
		JSONObject list = payload(call("Comment", "getCommentList", "book_id", "105", "page", 1, "perpage", 10));
		assertEquals(2, list.getInt("count"));
		assertEquals("c2", list.getJSONArray("list").getJSONObject(0).getString("nickname"));
	}

	@Test
	public void buyingNeedsTheBalanceThatOnlyAPaidOrderGives() throws Exception {
		String id = register("buyer@example.com");
		assertEquals("2782", call("User", "buyBook", "user_id", id, "book_id", "102").getString("result"));
		String order = payload(call("User", "createOrder", "user_id", id, "rctype5", 0, "rcid6", 0, "mode", 1, "type", 2,
				"amount", 500, "digest", "-")).getString("order_id");
		assertEquals("0", payload(call("User", "updateOrder", "order_id", order, "result", "0", "amount", "500",
				"transid", "", "digest", "-")).getString("balance"));
		assertEquals("2782", call("User", "buyBook", "user_id", id, "book_id", "102").getString("result"));

		server.store.userById.get(id).balance = 500; // test-only: as if an order had been paid
		JSONObject bought = payload(call("User", "buyBook", "user_id", id, "book_id", "102"));
		assertEquals(id, bought.getString("user_id"));
		assertEquals("102", bought.getString("book_id"));
		assertEquals("300", payload(call("User", "getBalance", "user_id", id)).getString("balance"));
		assertEquals("2780", call("User", "buyBook", "user_id", id, "book_id", "102").getString("result"));
		assertEquals("1", payload(call("User", "hasBuyRecord", "user_id", id, "book_id", "102")).getString("own"));
	}

	@Test
	public void aBookDownloadResumesFromARange() throws Exception {
		String url = "http://epub.library.example:82/book/101/101_ybc_full.epub";
		HttpURLConnection whole = open(url);
		assertEquals(200, whole.getResponseCode());
		byte[] all = whole.getInputStream().readAllBytes();
		assertEquals("PK", new String(all, 0, 2, StandardCharsets.US_ASCII));
		assertEquals(String.valueOf(all.length), payload(call("Book", "fetchBookInfo", "book_id", "101")).getString("size"));

		HttpURLConnection rest = open(url);
		rest.addRequestProperty("RANGE", "bytes=100-");
		assertEquals(206, rest.getResponseCode());
		assertEquals("bytes 100-" + (all.length - 1) + "/" + all.length, rest.getHeaderField("Content-Range"));
		assertArrayEquals(Arrays.copyOfRange(all, 100, all.length), rest.getInputStream().readAllBytes());
	}

	@Test
	public void aBookUploadedInTwoFragmentsIsListedAndServed() throws Exception {
		String id = register("up@example.com");
		byte[] file = new byte[70000];
		for (int i = 0; i < file.length; i++) file[i] = (byte) ('a' + i % 26);
		JSONObject init = payload(call("Book", "doShareBook", "action", "INIT", "user_id", id, "hash", Store.md5(file),
				"filename", "notes.txt", "filesize", "70000"));
		String tid = init.getString("transaction_id");
		assertEquals("0", init.getString("status"));
		assertEquals("0", upload(tid, file, 0, 51200));
		assertEquals(0, payload(call("Book", "doShareBook", "action", "DL", "user_id", id, "page", "1", "perpage", "50"))
				.getJSONArray("list").length());
		assertEquals("1", upload(tid, file, 51200, 70000));

		JSONObject listed = payload(call("Book", "doShareBook", "action", "DL", "user_id", id, "page", "1",
				"perpage", "50")).getJSONArray("list").getJSONObject(0);
		assertEquals("notes.txt", listed.getString("filename"));
		assertEquals("70000", listed.getString("size"));
		assertArrayEquals(file, open(listed.getString("url")).getInputStream().readAllBytes());
	}

	private static String upload(String tid, byte[] file, int start, int end) throws Exception {
		byte[] part = Arrays.copyOfRange(file, start, end);
		return payload(send(request("Book", "doShareBook", "action", "UPLOAD", "transaction_id", tid, "hash",
				Store.md5(file), "start", "" + start, "end", "" + end, "length", "" + (end - start), "checksum",
				Store.md5(part)), part)).getString("status");
	}

	private static String register(String name) throws Exception {
		return payload(call("User", "doRegister", "user_name", name, "pwd", "secret1")).getString("user_id");
	}

	private static JSONObject call(String cmd, String opt, Object... data) throws Exception {
		return send(request(cmd, opt, data), null);
	}

	/** The request body as the app's Request classes build it (ts added as addTs does). */
	private static String request(String cmd, String opt, Object... data) throws Exception {
		JSONObject inner = Store.obj(data);
		inner.put("ts", String.valueOf(System.currentTimeMillis() / 1000));
		JSONObject outer = Store.obj("cmd", cmd, "opt", opt, "data", DES.encryptDES(inner.toString(), MyEncode.a1()));
		return "API=android&VER=3.2&APIDATA=" + URLEncoder.encode(outer.toString(), StandardCharsets.UTF_8);
	}

	private static JSONObject send(String form, byte[] fragment) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(form.getBytes(StandardCharsets.UTF_8));
		if (fragment != null) {
			body.write('&');
			body.write(fragment);
		}
		HttpURLConnection conn = open("http://service.reader.example:82/");
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body.toByteArray());
		}
		assertEquals(200, conn.getResponseCode());
		return new JSONObject(new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	private static JSONObject payload(JSONObject reply) throws Exception {
		assertEquals(reply.toString(), "1000", reply.getString("result"));
		return new JSONObject(DES.decryptDES(reply.getString("data"), MyEncode.a1()));
	}

	/** A connection to one of the app's own URLs, through the stand-in as the HTTP proxy. */
	private static HttpURLConnection open(String url) throws Exception {
		return (HttpURLConnection) new URL(url).openConnection(
				new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.port())));
	}
}
