/*
 * Stand-in for the book store's servers, which the project does not hold: one HTTP server on this machine that
 * answers for every host the app names, reached through the JDK proxy setting (http.proxyHost/http.proxyPort), so
 * requests arrive with absolute URIs and the app's URLs stay as they are:
 *   POST service.reader.example:82/       the API: API=android&VER=..&APIDATA=<urlencoded {cmd, opt, data: DES(json)}>
 *                                         (uploads append "&" and the fragment's raw bytes), answered by Store
 *   GET  epub.library.example:82/book/<id>/<id>_ybc_full.epub (and _android_part.epub), Range answered with 206;
 *        .../img/<kind>_<id>.png covers and ad images; .../share/<transaction_id>/<file name> uploaded books
 *   GET  .../UserCenter/oauth/authorize, oauth/token, sso/userinfo   the OA sign-on's pages (a plain stand-in)
 *   GET  .../unionpay_server/*.php, mobilebank_pay/wapdhkcz.php, pay_ydsj/cmpaysms.php   pay gateways: never paid
 * Start: StoreServer [port [data file]], by default 8082 and stubs/server/store-data.json.
 */
package com.milelio.syb.stubserver;

import com.milelio.syb.util.DES;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.json.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StoreServer {
	public final Store store;
	private final HttpServer http;

	public StoreServer(int port, String dataFile) throws Exception {
		store = new Store(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "store-stand-in");
			t.setDaemon(true);
			return t;
		}));
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws Exception {
		StoreServer server = new StoreServer(args.length > 0 ? Integer.parseInt(args[0]) : 8082,
				args.length > 1 ? args[1] : "stubs/server/store-data.json");
		System.out.println("Book store stand-in on 127.0.0.1:" + server.port() + "; point the app at it with "
				+ "-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.port());
		Thread.currentThread().join();
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			if ("POST".equals(ex.getRequestMethod()) && ("/".equals(path) || path.isEmpty())) {
				api(ex);
			} else if (path.startsWith("/book/")) {
				String[] p = path.split("/"); // "", "book", id, file
				Store.Book b = p.length == 4 ? store.bookFile(p[2]) : null;
				if (b != null && p[3].equals(b.id + "_ybc_full.epub")) file(ex, b.full, "application/epub+zip");
				else if (b != null && p[3].equals(b.id + "_android_part.epub")) file(ex, b.part, "application/epub+zip");
				else send(ex, 404, "text/plain", "no such book");
			} else if (path.startsWith("/img/") && path.endsWith(".png")) {
				byte[] png = BookFiles.png(path.substring(5, path.length() - 4));
				if (png != null) file(ex, png, "image/png");
				else send(ex, 404, "text/plain", "no such image");
			} else if (path.startsWith("/share/")) {
				String[] p = path.split("/");
				byte[] data = p.length > 2 ? store.sharedFile(p[2]) : null;
				if (data != null) file(ex, data, "application/octet-stream");
				else send(ex, 404, "text/plain", "no such file");
			} else if (path.equals("/UserCenter/oauth/authorize")) {
				authorize(ex, q);
			} else if (path.equals("/UserCenter/oauth/token")) {
				String token = store.oaToken(q.getOrDefault("code", ""));
				if (token == null) send(ex, 400, "application/json", "{\"error\":\"invalid_grant\"}");
				else send(ex, 200, "application/json", "{\"access_token\":\"" + token + "\",\"token_type\":\"bearer\"}");
			} else if (path.equals("/UserCenter/sso/userinfo")) {
				String name = store.oaUser(q.getOrDefault("access_token", ""));
				if (name == null) send(ex, 401, "application/json", "{\"error\":\"invalid_token\"}");
				else send(ex, 200, "application/json", Store.obj("id", name, "name", name, "email",
						name.contains("@") ? name : "", "phone", "", "birthday", "", "sex", "1").toString());
			} else if (path.equals("/Oauth/redirect")) {
				send(ex, 200, "text/html; charset=UTF-8", "<html><body><p>已登录</p></body></html>");
			} else if (path.equals("/unionpay_server/result.php")) {
				// the order as the UnionPay plug-in's request; the plug-in's stand-in never pays it
				String id = q.getOrDefault("merchantOrderId", ""), order = store.order(id);
				if (order == null) send(ex, 200, "text/plain", "fail");
				else send(ex, 200, "text/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><upomp>"
						+ "<merchantOrderId>" + id + "</merchantOrderId><merchantOrderAmt>" + order.split(":")[0]
						+ "</merchantOrderAmt></upomp>");
			} else if (path.equals("/unionpay_server/determine.php")) {
				String order = store.order(q.getOrDefault("merchantOrderId", ""));
				send(ex, 200, "text/plain", order == null ? "fail" : order.split(":")[1]);
			} else if (path.equals("/mobilebank_pay/wapdhkcz.php") || path.equals("/pay_ydsj/cmpaysms.php")) {
				// phone-card and SMS payment gateways: the stand-in never charges, so never "success"
				send(ex, 200, "text/plain", "fail");
			} else {
				send(ex, 404, "text/plain", "not found");
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	private void api(HttpExchange ex) throws Exception {
		byte[] body = ex.getRequestBody().readAllBytes();
		int start = indexOf(body, "APIDATA=".getBytes(StandardCharsets.US_ASCII), 0);
		JSONObject reply;
		if (start < 0) {
			reply = Store.obj("result", "1001");
		} else {
			start += "APIDATA=".length();
			int end = indexOf(body, new byte[] {'&'}, start);
			byte[] tail = end < 0 ? new byte[0] : Arrays.copyOfRange(body, end + 1, body.length);
			String apidata = new String(body, start, (end < 0 ? body.length : end) - start, StandardCharsets.US_ASCII);
			JSONObject outer, data = new JSONObject();
			try {
				outer = new JSONObject(URLDecoder.decode(apidata, StandardCharsets.UTF_8));
				if (outer.has("data")) data = new JSONObject(DES.decryptDES(outer.getString("data"), MyEncode.a1()));
			} catch (Exception e) {
				outer = null;
			}
			reply = outer == null ? Store.obj("result", "1001")
					: store.handle(outer.optString("cmd"), outer.optString("opt"), data, tail);
		}
		send(ex, 200, "application/json; charset=UTF-8", reply.toString());
	}

	/** The OA sign-on page: asks for a name, then sends the browser back to redirect_uri with a code and the state. */
	private void authorize(HttpExchange ex, Map<String, String> q) throws IOException {
		String redirect = q.getOrDefault("redirect_uri", ""), state = q.getOrDefault("state", "");
		String name = q.getOrDefault("login", "").trim();
		if (name.isEmpty() || redirect.isEmpty()) {
			send(ex, 200, "text/html; charset=UTF-8", "<html><body><form method=\"get\" action=\"authorize\">"
					+ "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + attr(redirect) + "\"/>"
					+ "<input type=\"hidden\" name=\"state\" value=\"" + attr(state) + "\"/>"
					+ "<p>账号 <input name=\"login\"/></p><p><input type=\"submit\" value=\"登录\"/></p></form></body></html>");
			return;
		}
		ex.getResponseHeaders().set("Location", redirect + "?code=" + store.oaCode(name) + "&state=" + state);
		ex.sendResponseHeaders(302, -1);
	}

	/** The whole file, or from the Range's first byte on with 206. */
	private static void file(HttpExchange ex, byte[] data, String type) throws IOException {
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range == null || !range.trim().startsWith("bytes=")) {
			send(ex, 200, type, data);
			return;
		}
		String[] r = range.trim().substring(6).split("-", -1);
		int from = Integer.parseInt(r[0].trim());
		int to = r.length > 1 && !r[1].trim().isEmpty() ? Math.min(Integer.parseInt(r[1].trim()), data.length - 1)
				: data.length - 1;
		if (from >= data.length || from > to) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
			send(ex, 416, "text/plain", "range not satisfiable");
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
		send(ex, 206, type, Arrays.copyOfRange(data, from, to + 1));
	}

	private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
		send(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) ex.getResponseBody().write(body);
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	private static String attr(String s) {
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}

	private static int indexOf(byte[] in, byte[] what, int from) {
		for (int i = from; i <= in.length - what.length; i++) {
			int k = 0;
			while (k < what.length && in[i + k] == what[k]) k++;
			if (k == what.length) return i;
		}
		return -1;
	}
}
