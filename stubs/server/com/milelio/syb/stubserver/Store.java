/*
 * Stand-in for the book store's server (service.reader.example:82), which the project does not hold: the state
 * behind every cmd/opt the app sends, kept in memory and seeded from stubs/server/store-data.json. Balances start
 * at 0 and only a paid order result credits one; activation codes are always refused (3001); the seed's accounts
 * that are not activated can't log in (2644) and are sent the activation mail again on request.
 */
package com.milelio.syb.stubserver;

import com.milelio.syb.util.DES;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.json.JSONArray;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public class Store {
	static final String FILES = "http://epub.library.example:82/";

	/** A refusal: the reply is {"result": code} and no data. */
	static class Refused extends RuntimeException {
		final String code;
		Refused(String code) {
			super(code);
			this.code = code;
		}
	}

	static class Book {
		String id, name, author, category, press, company, intro;
		int ecoin, downloads, words;
		boolean recom;
		long date;
		JSONArray chapters;
		byte[] full, part;
		final List<JSONObject> comments = new ArrayList<>();
		float starSum;
	}

	static class Fav {
		String memo, status = "1";
		long date;
	}

	static class Purchase {
		String display = "1";
		int ecoin;
		long buyDate, syncDate;
	}

	static class User {
		int balance;
		/** false: registered on the web and not yet activated by the link of its activation mail; no login (2644) */
		boolean activated = true;
		String id, pwd, email, nickname, mobile = "", sex = "0", birthyear = "0", birthmonth = "0",
				birthday = "0", notify = "1";
		long favStamp;
		final Set<String> devices = new HashSet<>();
		final Map<String, Fav> favs = new LinkedHashMap<>();
		final Map<String, Purchase> bought = new LinkedHashMap<>();
		final List<JSONObject> consume = new ArrayList<>();
		final Map<String, JSONObject> progress = new HashMap<>();
	}

	static class Order {
		String id, userId, state = "new";
		int amount;
	}

	static class Upload {
		String id, userId, hash, filename;
		byte[] data;
		final BitSet received = new BitSet();
		boolean complete;
	}

	final JSONObject seed;
	final List<Book> books = new ArrayList<>();
	final Map<String, Book> bookById = new HashMap<>();
	final JSONArray categoryTree = new JSONArray();
	final Map<String, String> categoryName = new HashMap<>(), categoryParent = new HashMap<>();
	final Map<String, User> userById = new HashMap<>(), userByName = new HashMap<>();
	final Map<String, Order> orders = new HashMap<>();
	final Map<String, Upload> uploads = new LinkedHashMap<>();
	final Map<String, String> oaCodes = new HashMap<>(), oaTokens = new HashMap<>();
	private int nextUser = 10001, nextOrder = 500001, nextUpload = 1;
	private long lastStamp;

	public Store(String dataFile) throws Exception {
		seed = new JSONObject(dataFile);
		JSONArray cats = seed.getJSONArray("categories");
		for (int i = 0; i < cats.length(); i++) {
			categoryTree.put(category(cats.getJSONObject(i), "0"));
		}
		JSONArray list = seed.getJSONArray("books");
		for (int i = 0; i < list.length(); i++) {
			JSONObject j = list.getJSONObject(i);
			Book b = new Book();
			b.id = j.getString("id");
			b.name = j.getString("name");
			b.author = j.getString("author");
			b.category = j.getString("category");
			b.ecoin = j.getInt("ecoin");
			b.recom = j.getInt("recom") == 1;
			b.date = LocalDate.parse(j.getString("date")).atStartOfDay().toEpochSecond(ZoneOffset.ofHours(8));
			b.press = j.getString("press");
			b.company = j.getString("company");
			b.intro = j.getString("intro");
			b.chapters = j.getJSONArray("chapters");
			for (int c = 0; c < b.chapters.length(); c++) {
				JSONArray text = b.chapters.getJSONObject(c).getJSONArray("text");
				for (int p = 0; p < text.length(); p++) {
					b.words += ((String) text.get(p)).length();
				}
			}
			b.full = BookFiles.epub(b, false);
			b.part = BookFiles.epub(b, true);
			books.add(b);
			bookById.put(b.id, b);
		}
		JSONArray users = seed.optJSONArray("users");
		for (int i = 0; users != null && i < users.length(); i++) {
			JSONObject j = users.getJSONObject(i);
			newUser(j.getString("name"), j.getString("pwd")).activated = !"false".equals(j.optString("activated"));
		}
	}

	private JSONObject category(JSONObject c, String parent) throws JSONException {
		String id = c.getString("id");
		categoryName.put(id, c.getString("name"));
		categoryParent.put(id, parent);
		// flag "0": a leaf, whose books the app asks for
		JSONObject node = obj("id", id, "name", c.getString("name"), "icon", image("cat", id), "flag",
				c.has("sublist") ? "1" : "0");
		JSONArray sub = c.optJSONArray("sublist");
		if (sub != null) {
			JSONArray children = new JSONArray();
			for (int i = 0; i < sub.length(); i++) {
				children.put(category(sub.getJSONObject(i), id));
			}
			node.put("sublist", children);
		}
		return node;
	}

	/** Answers one API request: the reply object the app reads, {"result": .., "data": DES(payload)}. */
	public synchronized JSONObject handle(String cmd, String opt, JSONObject d, byte[] tail) throws Exception {
		try {
			return answer((cmd + "/" + opt).toLowerCase(Locale.ROOT), d, tail);
		} catch (Refused r) {
			return obj("result", r.code);
		} catch (JSONException | RuntimeException e) { // a malformed request
			System.err.println("store stand-in: " + cmd + "/" + opt + ": " + e);
			return obj("result", "1001");
		}
	}

	private JSONObject answer(String op, JSONObject d, byte[] tail) throws Exception {
		switch (op) {
		case "system/initialize":
			return ok(seed.getJSONObject("config"));
		case "system/getversion":
			return ok(seed.getJSONObject("version"));
		case "system/getnotice":
			return notices(d);
		case "system/getalipaynotifyurl":
			return ok(obj("url", seed.getString("notify_url")));
		case "system/gettip":
			if (!"TIP_ABOUT_US".equals(d.optString("name"))) throw new Refused("1001");
			return ok(obj("tip", seed.getString("about")));
		case "system/logdevicedlrecord":
		case "report/doactiveuserstats":
		case "report/doadshitstats":
		case "report/dorecomappstats":
		case "report/doreadingstats":
			return ok(new JSONObject());
		case "list/getrecom":
			return ok(paged(bookList(b -> b.recom, null), d, 10));
		case "list/getlatest":
			return ok(paged(bookList(b -> true, Comparator.comparingLong((Book b) -> -b.date)), d, 10));
		case "list/getfree":
			return ok(paged(bookList(b -> b.ecoin == 0, Comparator.comparingInt((Book b) -> -b.downloads)), d, 10));
		case "list/getcharge":
			return ok(paged(bookList(b -> b.ecoin > 0, Comparator.comparingInt((Book b) -> -b.downloads)), d, 10));
		case "category/getcategorylist":
			return ok(categoryTree);
		case "category/getcatebooklist": {
			String cat = required(d, "category_id"), free = d.optString("free");
			return ok(paged(bookList(b -> within(b.category, cat) && (b.ecoin == 0) == "1".equals(free), null), d, 10));
		}
		case "search/getrecomlist": {
			JSONArray tags = seed.getJSONArray("tags"), out = new JSONArray();
			for (int i = 0; i < tags.length(); i++) {
				out.put(obj("tag", tags.get(i), "url", ""));
			}
			return ok(out);
		}
		case "search/getsearchlist": {
			String key = required(d, "keyword").trim().toLowerCase(Locale.ROOT);
			return ok(paged(bookList(b -> (b.name + "\n" + b.author + "\n" + categoryName.get(b.category))
					.toLowerCase(Locale.ROOT).contains(key), null), d, 10));
		}
		case "ads/getads":
			return ads(d);
		case "book/fetchbookinfo":
			return ok(bookInfo(book(d.optString("book_id"), "1400")));
		case "book/fetchrecomlist":
			return relatives(book(d.optString("book_id"), "1400"));
		case "book/dohit":
			book(d.optString("book_id"), "1400");
			return ok(new JSONObject());
		case "book/dodownload": {
			Book b = book(d.optString("book_id"), "1400");
			b.downloads++;
			User u = userById.get(d.optString("user_id"));
			if (u != null && b.ecoin == 0 && !u.bought.containsKey(b.id)) {
				buy(u, b);
			}
			return ok(new JSONObject());
		}
		case "comment/getcommentlist": {
			List<JSONObject> newest = new ArrayList<>(book(d.optString("book_id"), "1400").comments);
			Collections.reverse(newest);
			return ok(paged(newest, d, 10));
		}
		case "comment/addcomment":
			return addComment(user(d), book(d.optString("book_id"), "1400"), d);
		case "book/dosyncbookprogress": {
			JSONObject p = user(d).progress.get(d.optString("book_id"));
			return ok(p == null ? new JSONObject() : p);
		}
		case "book/domark": {
			JSONObject p = d.getJSONObject("progress");
			user(d).progress.put(book(d.optString("book_id"), "1400").id, obj("chapter_id", p.getInt("chapter_id"),
					"start_p", p.getInt("start_p"), "start_pos", p.getInt("start_pos")));
			return ok(new JSONObject());
		}
		case "book/dosharebook":
			return share(d, tail);
		default:
			return account(op, d);
		}
	}

	private JSONObject account(String op, JSONObject d) throws Exception {
		switch (op) {
		case "user/doregister": {
			String name = required(d, "user_name").trim();
			if (userByName.containsKey(name)) throw new Refused("2641");
			User u = newUser(name, required(d, "pwd"));
			return ok(obj("user_id", u.id));
		}
		case "user/dologin":
			return login(d);
		case "user/doybclogin": {
			String id = required(d, "id");
			User u = userByName.get("oa:" + id);
			if (u == null) {
				u = newUser("oa:" + id, null);
				u.email = d.optString("email");
				u.nickname = d.optString("name");
				u.mobile = d.optString("phone");
			}
			JSONObject j = userJson(u);
			j.put("authorization", 0);
			j.put("auth_bind_date", 0);
			j.put("auth_expire_date", 0);
			return ok(j);
		}
		case "user/doauth":
			throw new Refused("3001");
		case "user/getaccountinfo":
			return ok(loginJson(user(d)));
		case "user/modifyaccount": {
			User u = userById.get(d.optString("user_id"));
			if (u == null) throw new Refused("2682");
			String[] birth = d.optString("birthday").split("-");
			if (birth.length != 3 || !birth[0].matches("\\d{4}") || !birth[1].matches("\\d{1,2}")
					|| !birth[2].matches("\\d{1,2}")) throw new Refused("2680");
			u.birthyear = birth[0];
			u.birthmonth = String.valueOf(Integer.parseInt(birth[1]) - 1);
			u.birthday = String.valueOf(Integer.parseInt(birth[2]));
			u.nickname = d.optString("nickname");
			u.sex = d.optString("sex");
			u.mobile = d.optString("mobile");
			return ok(loginJson(u));
		}
		case "user/modifypwd": {
			User u = user(d);
			String pwd = d.optString("new_pwd");
			if (u.pwd == null || !u.pwd.equals(d.optString("old_pwd")) || pwd.length() < 6 || pwd.length() > 16) {
				throw new Refused("2660");
			}
			u.pwd = pwd;
			return ok(obj("user_id", u.id));
		}
		case "user/getbalance":
			return ok(obj("balance", String.valueOf(user(d).balance), "redbag", "0"));
		case "user/getconsumelist": {
			List<JSONObject> newest = new ArrayList<>(user(d).consume);
			Collections.reverse(newest);
			return ok(paged(newest, d, 20));
		}
		case "user/createorder": {
			User u = user(d);
			if (num(d, "amount", 0) <= 0) throw new Refused("1001");
			Order o = new Order();
			o.id = String.valueOf(nextOrder++);
			o.userId = u.id;
			o.amount = num(d, "amount", 0);
			orders.put(o.id, o);
			return ok(obj("order_id", o.id, "amount", String.valueOf(o.amount), "ecoin", String.valueOf(o.amount),
					"presents", new JSONArray()));
		}
		case "user/updateorder": {
			Order o = orders.get(d.optString("order_id"));
			if (o == null || !"new".equals(o.state) || num(d, "amount", -1) != o.amount) throw new Refused("1001");
			User u = userById.get(o.userId);
			if ("1".equals(d.optString("result"))) {
				o.state = "paid";
				u.balance += o.amount;
				consume(u, o.amount, "1", "充值 " + o.id);
			} else {
				o.state = "failed";
			}
			return ok(obj("balance", String.valueOf(u.balance), "redbag",
					obj("balance", "0", "expire", "", "total", "0", "list", new JSONArray())));
		}
		case "user/buybook": {
			User u = user(d);
			Book b = book(d.optString("book_id"), "1400");
			if (u.bought.containsKey(b.id)) throw new Refused("2780");
			if (b.ecoin > u.balance) throw new Refused("2782");
			buy(u, b);
			return ok(obj("user_id", u.id, "book_id", b.id));
		}
		case "user/hasbuyrecord":
			return ok(obj("own", user(d).bought.containsKey(d.optString("book_id")) ? "1" : "0"));
		case "user/getbuylist":
			return ok(paged(shelf(user(d), -1), d, 50));
		case "user/getusershelf":
			return ok(paged(shelf(user(d), Long.parseLong("0" + d.optString("sync_date").trim())), d, 50));
		case "user/hideshelfbook": {
			User u = user(d);
			JSONArray ids = d.getJSONArray("book_id"), hidden = new JSONArray();
			for (int i = 0; i < ids.length(); i++) {
				Purchase p = u.bought.get(String.valueOf(ids.get(i)));
				if (p != null) {
					p.display = "0";
					p.syncDate = stamp();
					hidden.put(obj("book_id", ids.get(i)));
				}
			}
			if (hidden.length() == 0) throw new Refused("1001");
			return ok(hidden);
		}
		case "user/favoritebook": {
			User u = user(d);
			Book b = book(d.optString("book_id"), "1400");
			Fav f = u.favs.get(b.id);
			if (f != null && "1".equals(f.status)) throw new Refused("2861");
			f = new Fav();
			f.memo = d.optString("memo");
			f.date = u.favStamp = stamp();
			u.favs.remove(b.id);
			u.favs.put(b.id, f);
			return ok(obj("book_id", b.id, "collect_date", f.date));
		}
		case "user/unfavoritebook": {
			User u = user(d);
			JSONArray ids = d.getJSONArray("book_id");
			for (int i = 0; i < ids.length(); i++) {
				Fav f = u.favs.get(String.valueOf(ids.get(i)));
				if (f == null || !"1".equals(f.status)) throw new Refused("2880");
			}
			long now = stamp();
			for (int i = 0; i < ids.length(); i++) {
				Fav f = u.favs.get(String.valueOf(ids.get(i)));
				f.status = "0";
				f.date = now;
			}
			u.favStamp = now;
			return ok(obj("book_id", ids));
		}
		case "user/getlastfavoritetime":
			return ok(obj("collect_date", user(d).favStamp));
		case "user/getfavoritelist":
			return favourites(user(d), d);
		case "user/sendmail": {
			User u = userByName.get(d.optString("email"));
			if (u == null) throw new Refused("2620");
			return ok(obj("email", u.email));
		}
		case "user/feedback":
			if (d.optString("content").trim().isEmpty()) throw new Refused("1001");
			return ok(new JSONObject());
		case "user/regnotification":
			required(d, "devicetoken");
			return ok(new JSONObject());
		case "user/setnotification": {
			User u = user(d);
			u.notify = "1".equals(d.optString("status")) ? "1" : "0";
			return ok(obj("status", u.notify));
		}
		default:
			throw new Refused("1002");
		}
	}

	private JSONObject login(JSONObject d) throws Exception {
		String name = required(d, "user_name").trim();
		User u;
		if (d.has("from")) { // a third-party sign-in: the account is that network's user id
			String key = d.getInt("from") + ":" + name;
			u = userByName.get(key);
			if (u == null) {
				u = newUser(key, null);
				JSONObject exts = d.optJSONObject("exts");
				if (exts != null) {
					u.nickname = exts.has("screen_name") ? exts.optString("screen_name")
							: exts.has("nick") ? exts.optString("nick") : exts.optString("name");
				}
			}
		} else {
			u = userByName.get(name);
			if (u == null || u.pwd == null) throw new Refused("2620");
			if (!u.pwd.equals(d.optString("pwd"))) throw new Refused("2621");
			if (!u.activated) throw new Refused("2644");
		}
		String udid = d.optString("udid");
		if (!udid.isEmpty() && !u.devices.contains(udid)) {
			if (u.devices.size() >= seed.getInt("max_devices")) throw new Refused("2624");
			u.devices.add(udid);
		}
		return ok(loginJson(u));
	}

	private User newUser(String name, String pwd) {
		User u = new User();
		u.id = String.valueOf(nextUser++);
		u.pwd = pwd;
		u.email = name;
		u.nickname = name.contains("@") ? name.substring(0, name.indexOf('@')) : name;
		userById.put(u.id, u);
		userByName.put(name, u);
		return u;
	}

	private JSONObject userJson(User u) throws JSONException {
		return obj("user_id", u.id, "email", u.email, "nickname", u.nickname, "mobile", u.mobile, "sex", u.sex,
				"birthyear", u.birthyear, "birthmonth", u.birthmonth, "birthday", u.birthday, "auth_code", "");
	}

	private JSONObject loginJson(User u) throws JSONException {
		// every account stays a normal one: no activation code is ever accepted
		JSONObject j = userJson(u);
		j.put("authorization", "0");
		j.put("bind_date", 0);
		j.put("expire_date ", 0);
		return j;
	}

	private void buy(User u, Book b) throws JSONException {
		Purchase p = new Purchase();
		p.ecoin = b.ecoin;
		p.buyDate = p.syncDate = stamp();
		u.bought.put(b.id, p);
		u.balance -= b.ecoin;
		consume(u, b.ecoin, "2", b.name);
	}

	private void consume(User u, int amount, String type, String memo) throws JSONException {
		u.consume.add(obj("consume_date", System.currentTimeMillis() / 1000, "amount", String.valueOf(amount), "consume_type", type,
				"opt_type", type, "memo", memo, "balance", String.valueOf(u.balance), "amount_type", "1"));
	}

	/** The bought books changed after sync (all of them for -1), oldest first. */
	private List<JSONObject> shelf(User u, long sync) throws JSONException {
		List<JSONObject> out = new ArrayList<>();
		for (Map.Entry<String, Purchase> e : u.bought.entrySet()) {
			Purchase p = e.getValue();
			Book b = bookById.get(e.getKey());
			if (p.syncDate > sync) {
				out.add(obj("book_id", b.id, "name", b.name, "author", b.author, "cover", image("cover", b.id),
						"buy_date", p.buyDate, "ecoin", String.valueOf(p.ecoin), "category", categoryName.get(b.category),
						"pay_type", "1", "rmb", "0.00", "usd", "0.00", "display", p.display, "sync_date", p.syncDate));
			}
		}
		return out;
	}

	private JSONObject favourites(User u, JSONObject d) throws Exception {
		boolean changes = d.has("collect_date");
		long since = changes ? Long.parseLong("0" + d.optString("collect_date").trim()) : 0;
		List<JSONObject> out = new ArrayList<>();
		for (Map.Entry<String, Fav> e : u.favs.entrySet()) {
			Fav f = e.getValue();
			Book b = bookById.get(e.getKey());
			if (changes ? f.date > since : "1".equals(f.status)) {
				out.add(obj("book_id", b.id, "name", b.name, "author", b.author, "cover", image("cover", b.id),
						"price", String.valueOf(b.ecoin), "memo", f.memo, "collect_date", f.date, "status", f.status));
			}
		}
		JSONObject reply = ok(paged(out, d, 100));
		reply.put("ts", (int) u.favStamp);
		return reply;
	}

	private JSONObject addComment(User u, Book b, JSONObject d) throws Exception {
		float star;
		try {
			star = Float.parseFloat(d.optString("star"));
		} catch (NumberFormatException e) {
			throw new Refused("2023");
		}
		boolean commented = false;
		for (JSONObject c : b.comments) {
			commented |= c.getString("user_id").equals(u.id);
		}
		// one comment a reader, on a book that is free or bought
		if (commented || star <= 0 || star > 5 || (b.ecoin > 0 && !u.bought.containsKey(b.id))) {
			throw new Refused("2023");
		}
		b.starSum += star;
		b.comments.add(obj("user_id", u.id, "nickname", u.nickname, "user_name", u.email, "title", d.optString("title"),
				"content", d.optString("content"), "star", String.valueOf(star), "sendtime", System.currentTimeMillis() / 1000));
		return ok(obj("comment_count", b.comments.size(), "star", star(b)));
	}

	private JSONObject bookInfo(Book b) throws JSONException {
		return obj("id", b.id, "media_type", "0", "name", b.name, "author", b.author, "press_date", b.date,
				"press", b.press, "company_name", b.company, "category", categoryName.get(b.category),
				"cover", image("cover", b.id), "intro", b.intro, "ecoin", String.valueOf(b.ecoin), "online", "1",
				"star", star(b), "comment_count", String.valueOf(b.comments.size()), "words_count", b.words,
				"size", b.full.length);
	}

	/** "recom": what the readers of this book also bought; "other": the same author's other books. */
	private JSONObject relatives(Book b) throws Exception {
		Set<String> seen = new HashSet<>();
		seen.add(b.id);
		JSONArray recom = new JSONArray(), other = new JSONArray();
		for (User u : userById.values()) {
			if (u.bought.containsKey(b.id)) {
				for (String id : u.bought.keySet()) {
					if (seen.add(id) && recom.length() < 6) recom.put(relative(bookById.get(id)));
				}
			}
		}
		for (Book o : books) {
			if (o != b && o.author.equals(b.author)) other.put(relative(o));
		}
		return ok(obj("recom", recom, "other", other));
	}

	private JSONObject relative(Book b) throws JSONException {
		return obj("book_id", b.id, "name", b.name, "cover", image("cover", b.id));
	}

	private JSONObject ads(JSONObject d) throws Exception {
		JSONArray all = seed.getJSONArray("ads"), list = new JSONArray();
		int pos = num(d, "pos_id", 0), from = num(d, "from", 0), length = num(d, "length", 6), n = 0;
		for (int i = 0; i < all.length(); i++) {
			JSONObject a = all.getJSONObject(i);
			if (a.getInt("pos") == pos && n++ >= from && list.length() < length) {
				String id = a.getString("id"), small = pos >= 6 ? "app" : "ads", big = pos >= 6 ? "app" : "adb";
				list.put(obj("id", id, "type", a.getString("type"), "url", a.getString("url"), "title",
						a.getString("title"), "sf", image(small, id), "bf", image(big, id)));
			}
		}
		return ok(obj("list", list));
	}

	private JSONObject notices(JSONObject d) throws Exception {
		JSONArray all = seed.getJSONArray("notices"), out = new JSONArray();
		long now = System.currentTimeMillis() / 1000, since = Long.parseLong("0" + d.optString("sync_date").trim());
		for (int i = 0; i < all.length(); i++) {
			JSONObject n = all.getJSONObject(i);
			if (Long.parseLong(n.getString("sync_date")) > since && Long.parseLong(n.getString("effective_date")) <= now
					&& now < Long.parseLong(n.getString("expire_date"))) {
				out.put(n);
			}
		}
		return ok(out);
	}

	/** Book/doShareBook: a local book uploaded in fragments (INIT, UPLOAD), listed (DL) and removed (RM). */
	private JSONObject share(JSONObject d, byte[] tail) throws Exception {
		switch (d.optString("action")) {
		case "INIT": {
			User u = user(d);
			String hash = required(d, "hash");
			int size = num(d, "filesize", 0);
			if (size <= 0) throw new Refused("1001");
			for (Upload up : uploads.values()) {
				if (up.userId.equals(u.id) && up.hash.equalsIgnoreCase(hash) && up.data.length == size) {
					return ok(obj("transaction_id", up.id, "status", up.complete ? "1" : "0"));
				}
			}
			Upload up = new Upload();
			up.id = "T" + nextUpload++;
			up.userId = u.id;
			up.hash = hash;
			up.filename = required(d, "filename");
			up.data = new byte[size];
			uploads.put(up.id, up);
			return ok(obj("transaction_id", up.id, "status", "0"));
		}
		case "UPLOAD": {
			Upload up = uploads.get(d.optString("transaction_id"));
			if (up == null) throw new Refused("1001");
			int start = num(d, "start", -1), end = num(d, "end", -1);
			if (up.complete) return ok(obj("status", "1"));
			if (start < 0 || end > up.data.length || end - start != tail.length || tail.length == 0
					|| !md5(tail).equalsIgnoreCase(d.optString("checksum"))) {
				return ok(obj("status", "2"));
			}
			boolean again = up.received.get(start, end).cardinality() == end - start;
			System.arraycopy(tail, 0, up.data, start, tail.length);
			up.received.set(start, end);
			if (up.received.cardinality() < up.data.length) return ok(obj("status", again ? "90" : "0"));
			if (!md5(up.data).equalsIgnoreCase(up.hash)) {
				up.received.clear();
				return ok(obj("status", "2"));
			}
			up.complete = true;
			return ok(obj("status", "1"));
		}
		case "DL": {
			User u = user(d);
			List<JSONObject> done = new ArrayList<>();
			for (Upload up : uploads.values()) {
				if (up.userId.equals(u.id) && up.complete) {
					done.add(obj("transaction_id", up.id, "filename", up.filename, "hash", up.hash,
							"size", String.valueOf(up.data.length), "url", FILES + "share/" + up.id + "/"
									+ URLEncoder.encode(up.filename, StandardCharsets.UTF_8).replace("+", "%20")));
				}
			}
			JSONObject page = paged(done, d, 50);
			page.put("page", String.valueOf(Math.max(1, num(d, "page", 1))));
			return ok(page);
		}
		case "RM": {
			User u = user(d);
			JSONArray ids = d.getJSONArray("transaction_id"), removed = new JSONArray();
			for (int i = 0; i < ids.length(); i++) {
				Upload up = uploads.get(String.valueOf(ids.get(i)));
				if (up != null && up.userId.equals(u.id)) {
					uploads.remove(up.id);
					removed.put(up.id);
				}
			}
			return ok(obj("transaction_id", removed));
		}
		default:
			throw new Refused("1002");
		}
	}

	/** A completely uploaded file, or null. */
	synchronized byte[] sharedFile(String transactionId) {
		Upload up = uploads.get(transactionId);
		return up != null && up.complete ? up.data : null;
	}

	synchronized Book bookFile(String id) {
		return bookById.get(id);
	}

	// OA sign-on stand-in: a code for the name typed on its page, a token for the code, the user for the token

	synchronized String oaCode(String name) {
		String code = Long.toHexString(Double.doubleToLongBits(Math.random())) + oaCodes.size();
		oaCodes.put(code, name);
		return code;
	}

	synchronized String oaToken(String code) {
		String name = oaCodes.remove(code);
		if (name == null) return null;
		String token = "tk" + code;
		oaTokens.put(token, name);
		return token;
	}

	synchronized String oaUser(String token) {
		return oaTokens.get(token);
	}

	public synchronized String order(String id) {
		Order o = orders.get(id);
		return o == null ? null : o.amount + ":" + o.state;
	}

	private List<JSONObject> bookList(Predicate<Book> which, Comparator<Book> order) throws JSONException {
		List<Book> chosen = new ArrayList<>();
		for (Book b : books) {
			if (which.test(b)) chosen.add(b);
		}
		if (order != null) chosen.sort(order);
		List<JSONObject> out = new ArrayList<>();
		for (Book b : chosen) {
			out.add(obj("book_id", b.id, "name", b.name, "author", b.author, "cover", image("cover", b.id),
					"ecoin", String.valueOf(b.ecoin), "online_status", "0",
					"comment_count", String.valueOf(b.comments.size()), "star", star(b)));
		}
		return out;
	}

	private boolean within(String category, String ancestor) {
		for (String c = category; c != null; c = categoryParent.get(c)) {
			if (c.equals(ancestor)) return true;
		}
		return false;
	}

	private static String star(Book b) {
		return b.comments.isEmpty() ? "0" : String.format(Locale.ROOT, "%.1f", b.starSum / b.comments.size());
	}

	static String image(String kind, String id) {
		return FILES + "img/" + kind + "_" + id + ".png";
	}

	private User user(JSONObject d) {
		User u = userById.get(d.optString("user_id"));
		if (u == null) throw new Refused("2620");
		return u;
	}

	private Book book(String id, String code) {
		Book b = bookById.get(id);
		if (b == null) throw new Refused(code);
		return b;
	}

	private static String required(JSONObject d, String key) {
		String v = d.optString(key);
		if (v.trim().isEmpty()) throw new Refused("1001");
		return v;
	}

	private static int num(JSONObject d, String key, int def) {
		try {
			return d.has(key) ? d.getInt(key) : def;
		} catch (JSONException e) {
			throw new Refused("1001");
		}
	}

	/** A change stamp in unix seconds, later than every one before it. */
	private long stamp() {
		lastStamp = Math.max(System.currentTimeMillis() / 1000, lastStamp + 1);
		return lastStamp;
	}

	private static JSONObject paged(List<JSONObject> all, JSONObject d, int per) throws JSONException {
		int page = Math.max(1, num(d, "page", 1));
		per = Math.max(1, num(d, "perpage", per));
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * per; i < Math.min(all.size(), page * per); i++) {
			list.put(all.get(i));
		}
		return obj("count", all.size(), "pages", (all.size() + per - 1) / per, "list", list);
	}

	private static JSONObject ok(Object payload) throws Exception {
		return obj("result", "1000", "data", DES.encryptDES(payload.toString(), MyEncode.a1()));
	}

	static JSONObject obj(Object... pairs) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < pairs.length; i += 2) {
			String k = (String) pairs[i];
			Object v = pairs[i + 1];
			if (v instanceof Integer) o.put(k, (Integer) v);
			else if (v instanceof JSONObject) o.put(k, (JSONObject) v);
			else if (v instanceof JSONArray) o.put(k, (JSONArray) v);
			else o.put(k, v == null ? null : String.valueOf(v));
		}
		return o;
	}

	static String md5(byte[] bytes) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
