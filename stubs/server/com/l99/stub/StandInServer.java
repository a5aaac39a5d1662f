/* Stand-in of the app's servers (test scope): the dovebox, NYX, wwere and URL shortener services and the avatar and
 * photo files on 127.0.0.1:18099, one JDK HttpServer keeping its state in memory, seeded from stubs/seed.json. */
package com.l99.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.BindException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.function.ToLongFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * start() binds the port (or finds it already served by this server, started from another class loader, as
 * Robolectric sandboxes are), reset() puts the seed back, stop() closes it. The folder with seed.json and
 * server/images is the system property stubs.dir, by default ./stubs.
 */
public class StandInServer {
	public static final int PORT = 18099;
	private static final String HOST = "http://127.0.0.1:" + PORT;
	private static final File DIR = new File(System.getProperty("stubs.dir", "stubs"));
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final Object LOCK = new Object();
	private static final String NO_API = "没有这个接口";
	private static HttpServer sServer;
	private static Seed d;
	private static Map<String, byte[]> sFiles;
	private static Map<String, String> sLinks;

	static class U {
		long account_id, long_no;
		int status;
		String name, password, mobile_phone, photo_path, local;
	}

	static class Reply {
		long id, account_id;
		String content, image, time;
	}

	static class Post {
		long id, account_id;
		/** 10 private, 20 friends, 40 public (the default: the seed's posts are public). */
		int type, permission = 40;
		String title, content, time;
		List<String> photos = new ArrayList<>();
		List<Reply> replies = new ArrayList<>();
	}

	static class Note {
		long feed_id, account_id, actor_id, dashboard_id, comment_id;
		int type_id, status, dashboard_type;
	}

	static class Org {
		long account_id, long_no;
		String name, photo_path;
		List<Long> members;
	}

	static class Village {
		String name;
		double lat, lng;
	}

	static class Media {
		int media_type_id;
		String media_type_name;
	}

	static class Seed {
		List<U> users;
		List<long[]> follows, friends, blocks = new ArrayList<>(), requests = new ArrayList<>();
		List<Post> posts;
		List<Note> notifys;
		List<Org> orgs;
		List<Village> villages;
		List<Media> pinmediatypes;
		/** Accounts of the partners' sign-in services (type 1 QQ, 2 Sina Weibo, 3 Tencent Weibo) tied to users. */
		List<Partner> partners = new ArrayList<>();
		/** The app's latest version. */
		Version app;
		/** Per account: the newest notify it has listed, and its followers when it last listed them (api 601). */
		Map<Long, Long> notesSeen = new HashMap<>(), followersSeen = new HashMap<>();
	}

	static class Partner {
		int type;
		long account_id;
		String account, password;
	}

	static class Version {
		int versionCode;
		String versionName, url;
	}

	/** A refused request: its code and msg make the answer. */
	static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	public static void main(String[] args) throws IOException {
		start();
	}

	public static void start() throws IOException {
		synchronized (LOCK) {
			if (sServer != null) {
				return;
			}
			try {
				HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
				server.createContext("/", StandInServer::handle);
				server.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "stand-in-server");
					t.setDaemon(true);
					return t;
				}));
				load();
				server.start();
				sServer = server;
			} catch (BindException e) {
				control("ping");
			}
		}
	}

	public static void reset() throws IOException {
		synchronized (LOCK) {
			if (sServer != null) {
				load();
			} else {
				control("reset");
			}
		}
	}

	public static void stop() throws IOException {
		synchronized (LOCK) {
			if (sServer != null) {
				sServer.stop(0);
				sServer = null;
			} else {
				try {
					control("stop");
				} catch (ConnectException nothingRuns) {
				}
			}
		}
	}

	/** Asks the server running in another class loader of this JVM (or another process). */
	private static void control(String what) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(HOST + "/stub/" + what).openConnection();
		try {
			if (c.getResponseCode() != 200) {
				throw new IOException("port " + PORT + " is taken by another server");
			}
		} finally {
			c.disconnect();
		}
	}

	private static void load() throws IOException {
		Seed was = d;
		d = GSON.fromJson(Files.readString(new File(DIR, "seed.json").toPath()), Seed.class);
		if (was != null) {
			// a chat password changed since the seed was last loaded goes back to the seed's
			for (U u : d.users) {
				if (was.users.stream().anyMatch(x -> x.long_no == u.long_no && !x.password.equals(u.password))) {
					chatAccount(u);
				}
			}
		}
		sFiles = new HashMap<>();
		sLinks = new LinkedHashMap<>();
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/stub/")) {
				synchronized (LOCK) {
					HttpServer server = sServer;
					if (path.equals("/stub/stop")) {
						sServer = null;
						new Thread(() -> server.stop(1)).start();
					} else if (path.equals("/stub/reset")) {
						load();
					}
				}
				send(ex, 200, "text/plain", "ok".getBytes(UTF_8));
			} else if (path.startsWith("/avatar/") || path.startsWith("/photo/")) {
				file(ex, path.substring(path.indexOf('/', 1) + 1));
			} else if (path.startsWith("/urlshortener/") && !path.equals("/urlshortener/url")) {
				String to;
				synchronized (LOCK) {
					to = sLinks.get(path.substring(14));
				}
				if (to == null) {
					send(ex, 404, "text/plain", "no such link".getBytes(UTF_8));
				} else {
					ex.getResponseHeaders().set("Location", to);
					send(ex, 301, "text/plain", new byte[0]);
				}
			} else {
				api(ex, path);
			}
		} catch (RuntimeException | IOException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void api(HttpExchange ex, String path) throws IOException {
		Map<String, String> p = new HashMap<>();
		Map<String, byte[]> files = new HashMap<>();
		form(p, ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/")) {
			multipart(p, files, body, type);
		} else {
			form(p, new String(body, UTF_8));
		}
		Map<String, Object> out = new LinkedHashMap<>();
		int status = 200;
		try {
			Map<String, Object> data = new LinkedHashMap<>();
			synchronized (LOCK) {
				route(path, p, files, ex.getRequestHeaders().getFirst("Authorization"), data);
			}
			out.put("code", 1000);
			out.put("msg", "成功");
			if (path.startsWith("/dovebox/") || path.startsWith("/nyx/")) {
				out.put("data", data);
			} else {
				out.putAll(data);
			}
		} catch (Fail f) {
			out.put("code", f.code);
			out.put("msg", f.getMessage());
			status = path.startsWith("/urlshortener/") ? 400 : f.getMessage() == NO_API ? 404 : 200;
		} catch (NumberFormatException e) {
			out.put("code", 10002);
			out.put("msg", "参数格式不对");
		}
		send(ex, status, "application/json; charset=utf-8", GSON.toJson(out).getBytes(UTF_8));
	}

	private static void route(String path, Map<String, String> p, Map<String, byte[]> files, String auth,
			Map<String, Object> data) {
		if (path.equals("/urlshortener/url")) {
			String url = need(p, "longUrl"), key = null;
			for (Map.Entry<String, String> e : sLinks.entrySet()) {
				if (e.getValue().equals(url)) {
					key = e.getKey();
				}
			}
			if (key == null) {
				key = Long.toString(sLinks.size() + 1000, 36);
				sLinks.put(key, url);
			}
			data.put("id", HOST + "/urlshortener/" + key);
			data.put("longUrl", url);
			return;
		}
		if (path.equals("/dovebox/user/login")) {
			String name = need(p, "username"), pw = need(p, "password");
			U u = null;
			for (U x : d.users) {
				if (u == null && (name.equals(x.name) || name.equals(String.valueOf(x.long_no)) || name.equals(x.mobile_phone))) {
					u = x;
				}
			}
			if (u == null) {
				throw new Fail(11001, "用户不存在");
			}
			if (!("true".equals(p.get("encrypt_flag")) ? pw.equalsIgnoreCase(md5(u.password)) : pw.equals(u.password))) {
				throw new Fail(11002, "密码错误");
			}
			data.put("user", signedIn(u));
			return;
		}
		switch (path) {
		case "/dovebox/app/version":
			data.put("version", d.app);
			return;
		case "/dovebox/user/register": {
			U u = new U();
			u.name = free(need(p, "name"), null);
			u.mobile_phone = need(p, "mobile_phone");
			u.password = need(p, "password");
			for (U x : d.users) {
				if (u.mobile_phone.equals(x.mobile_phone)) {
					throw new Fail(11003, "这个手机号已经注册过了");
				}
			}
			u.account_id = d.users.stream().mapToLong(x -> x.account_id).max().getAsLong() + 1;
			u.long_no = u.account_id + 99000;
			d.users.add(u);
			chatAccount(u);
			data.put("user", signedIn(u));
			return;
		}
		case "/dovebox/user/login_partner": {
			int type = Integer.parseInt(need(p, "type"));
			String token = need(p, "token");
			for (Partner x : d.partners) {
				if (x.type == type && x.account.equals(token)) {
					if (!x.password.equals(p.get("password"))) {
						throw new Fail(11002, "密码错误");
					}
					data.put("user", signedIn(acc(x.account_id)));
					return;
				}
			}
			throw new Fail(11001, "这个账号还没有绑定Dovebox");
		}
		}
		U me = auth(auth);
		long target = num(p, "target_id", me.account_id);
		List<Object> rows = new ArrayList<>();
		switch (path) {
		case "/dovebox/user/location": {
			U u = p.containsKey("target_id") || !p.containsKey("long_no") ? acc(target) : byNo(Long.parseLong(p.get("long_no")));
			data.put("user", user(u, me));
			for (Village v : d.villages) {
				if (v.name.equals(u.local)) {
					data.put("check_local", v);
				}
			}
			break;
		}
		case "/dovebox/user/search": {
			String[] keys = need(p, "key").toLowerCase().split(",");
			for (U u : d.users) {
				for (String key : keys) {
					if (key.equals(String.valueOf(u.long_no)) || key.equals(u.mobile_phone) || u.name.toLowerCase().contains(key)) {
						rows.add(user(u, me));
						break;
					}
				}
			}
			if (rows.isEmpty()) {
				throw new Fail(10003, "没有找到这个用户");
			}
			data.put("users", page(rows, p, "nowpage"));
			data.put("number", rows.size());
			break;
		}
		case "/dovebox/user/avatar": {
			byte[] image = files.get("file");
			if (image == null) {
				throw new Fail(10002, "没有收到头像图片");
			}
			me.photo_path = "u/" + (sFiles.size() + 1) + "_" + p.get("file").replaceAll("[^A-Za-z0-9._-]", "");
			sFiles.put(me.photo_path, image);
			data.put("avatar", Map.of("avatars_path", me.photo_path));
			break;
		}
		case "/dovebox/follow/followers":
		case "/dovebox/follow/followings": {
			boolean ers = path.endsWith("followers");
			acc(target);
			for (int i = d.follows.size() - 1; i >= 0; i--) {
				long[] f = d.follows.get(i);
				if (f[ers ? 1 : 0] == target) {
					rows.add(user(acc(f[ers ? 0 : 1]), me));
				}
			}
			data.put("users", page(rows, p, "nowpage"));
			data.put("number", rows.size());
			if (ers && target == me.account_id) {
				d.followersSeen.put(target, (long) rows.size());
			}
			break;
		}
		case "/dovebox/follow/add":
		case "/dovebox/follow/remove":
			for (String id : need(p, "target_ids").split(",")) {
				U u = acc(Long.parseLong(id.trim()));
				if (path.endsWith("remove")) {
					unpair(d.follows, me, u, false);
					unpair(d.friends, me, u, true);
				} else if (u != me && !has(d.follows, me, u, false)) {
					d.follows.add(new long[] { me.account_id, u.account_id });
				}
			}
			break;
		case "/dovebox/dashboard/mine":
		case "/dovebox/dashboard/timeline": {
			String year = p.get("year"), month = p.get("month"), types = "," + p.getOrDefault("d_t", "").replaceAll("[^0-9]+", ",") + ",";
			long owner = path.endsWith("mine") ? me.account_id : acc(target).account_id;
			for (Post x : posts()) {
				LocalDateTime t = LocalDateTime.parse(x.time.replace(' ', 'T'));
				if (x.account_id == owner && (types.equals(",,") || types.contains("," + x.type + ","))
						&& (year == null || month == null || t.getYear() == Integer.parseInt(year) && t.getMonthValue() == Integer.parseInt(month))) {
					rows.add(dash(x));
				}
			}
			data.put("dashboards", year != null && month != null ? page(rows, p, "now_page") : byId(rows, p, r -> id(r, "dashboard_id")));
			break;
		}
		case "/dovebox/dashboard/replies": {
			for (Post x : posts()) {
				for (Reply r : x.replies) {
					if (r.account_id == me.account_id) {
						Map<String, Object> m = dash(x);
						m.put("account", user(me, null));
						m.put("reply_account", user(acc(x.account_id), null));
						m.put("comment_id", r.id);
						m.put("dialog_content", r.content);
						m.put("dialog_image", r.image);
						m.put("dashboard_time", millis(r.time));
						rows.add(m);
					}
				}
			}
			rows.sort((a, b) -> Long.compare(id(b, "comment_id"), id(a, "comment_id")));
			data.put("dashboards", byId(rows, p, r -> id(r, "comment_id")));
			break;
		}
		case "/dovebox/dashboard/edit/text":
		case "/dovebox/dashboard/edit/photo":
		case "/dovebox/dashboard/edit/photos": {
			int type = path.endsWith("text") ? 10 : path.endsWith("photo") ? 20 : 21;
			long id = Long.parseLong(need(p, type == 10 ? "text_id" : type == 20 ? "photo_id" : "array_id"));
			for (Post x : d.posts) {
				if (x.id == id && x.type == type && x.account_id == me.account_id) {
					x.content = need(p, type == 10 ? "text_content" : "photo_desc");
					x.permission = (int) num(p, "permission_type", x.permission);
					rows.add(dash(x));
				}
			}
			if (rows.isEmpty()) {
				throw new Fail(10003, "没有找到这条鸽子");
			}
			data.put("dashboards", rows);
			break;
		}
		case "/dovebox/dashboard/view":
			data.put("dashboards", List.of(dash(post(Long.parseLong(need(p, "dashboard_id"))))));
			break;
		case "/dovebox/dashboard/reply":
		case "/dovebox/comment/reply": {
			// stored on the post; the post's author and, for a reply to a comment, the comment's author are told
			Post x = null;
			TreeSet<Long> told = new TreeSet<>();
			if (path.endsWith("comment/reply")) {
				long c = Long.parseLong(need(p, "comment_id"));
				for (Post y : d.posts) {
					for (Reply r : y.replies) {
						if (r.id == c) {
							x = y;
							told.add(r.account_id);
						}
					}
				}
				if (x == null) {
					throw new Fail(10003, "没有找到这条回复");
				}
			} else {
				x = post(Long.parseLong(need(p, "dashboard_id")));
			}
			Reply r = new Reply();
			r.id = d.posts.stream().flatMap(y -> y.replies.stream()).mapToLong(y -> y.id).max().orElse(9000) + 1;
			r.account_id = me.account_id;
			r.content = need(p, "content");
			r.time = LocalDateTime.now(ZoneOffset.ofHours(8)).withNano(0).toString();
			x.replies.add(r);
			told.add(x.account_id);
			told.remove(me.account_id);
			for (long to : told) {
				Note n = new Note();
				n.feed_id = d.notifys.stream().mapToLong(y -> y.feed_id).max().orElse(0) + 1;
				n.account_id = to;
				n.actor_id = me.account_id;
				n.type_id = 400;
				n.status = 10;
				n.dashboard_type = x.type;
				n.dashboard_id = x.id;
				n.comment_id = r.id;
				d.notifys.add(n);
			}
			data.put("dashboards", List.of(dash(x)));
			break;
		}
		case "/dovebox/notify/list":
			for (Note n : d.notifys) {
				if (n.account_id == me.account_id) {
					Map<String, Object> m = new LinkedHashMap<>();
					m.put("feed_id", n.feed_id);
					m.put("type_id", n.type_id);
					m.put("status", n.status);
					m.put("dashboard_type", n.dashboard_type);
					m.put("dashboard_id", n.dashboard_id);
					m.put("comment_id", n.comment_id);
					m.put("actor", user(acc(n.actor_id), null));
					rows.add(0, m);
					d.notesSeen.merge(me.account_id, n.feed_id, Math::max);
				}
			}
			data.put("notifys", page(rows, p, "nowpage"));
			break;
		case "/dovebox/notify/count": {
			long id = me.account_id, seen = d.notesSeen.getOrDefault(id, 0L);
			data.put("notify_num", d.notifys.stream().filter(n -> n.account_id == id && n.feed_id > seen).count());
			data.put("following_num", Math.max(0, d.follows.stream().filter(f -> f[1] == id).count() - d.followersSeen.getOrDefault(id, 0L)));
			data.put("friendreq_num", d.requests.stream().filter(r -> r[1] == id).count());
			break;
		}
		case "/dovebox/dashboard/mediatypes":
			data.put("pinmediatypes", d.pinmediatypes);
			break;
		case "/dovebox/dashboard/times": {
			Map<Integer, TreeSet<Integer>> years = new TreeMap<>();
			for (Post x : d.posts) {
				if (x.account_id == acc(target).account_id) {
					LocalDateTime t = LocalDateTime.parse(x.time.replace(' ', 'T'));
					years.computeIfAbsent(t.getYear(), y -> new TreeSet<>()).add(t.getMonthValue());
				}
			}
			years.forEach((y, m) -> rows.add(Map.of("y", y, "m", m)));
			data.put("times", rows);
			break;
		}
		case "/nyx/friend/remove":
		case "/nyx/friend/block": {
			U u = acc(num(p, "request_id", target));
			if (path.endsWith("remove")) {
				unpair(d.friends, me, u, true);
			} else {
				unpair(d.blocks, me, u, false);
				if (p.getOrDefault("block", "").matches("1|true")) {
					d.blocks.add(new long[] { me.account_id, u.account_id });
				}
				data.put("user", user(u, me));
			}
			break;
		}
		case "/nyx/friend/blacklist":
			for (U u : d.users) {
				if (has(d.blocks, me, u, false)) {
					rows.add(user(u, me));
				}
			}
			data.put("users", rows);
			break;
		case "/dovebox/user/complete":
			me.name = free(need(p, "name"), me);
			me.status = 0;
			data.put("user", signedIn(me));
			break;
		case "/dovebox/user/name":
			me.name = free(need(p, "name"), me);
			data.put("user", signedIn(me));
			break;
		case "/dovebox/user/password":
			if (!need(p, "old").equals(me.password)) {
				throw new Fail(11002, "原密码不对");
			}
			me.password = need(p, "new");
			chatAccount(me);
			data.put("user", signedIn(me));
			break;
		case "/dovebox/user/bind_weibo": {
			Partner b = new Partner();
			b.type = 2;
			b.account = need(p, "account");
			b.password = need(p, "password");
			b.account_id = me.account_id;
			for (Partner x : d.partners) {
				if (x.type == 2 && x.account.equals(b.account) && x.account_id != me.account_id) {
					throw new Fail(11003, "这个微博已绑定其他账号");
				}
			}
			d.partners.removeIf(x -> x.type == 2 && x.account_id == me.account_id);
			d.partners.add(b);
			break;
		}
		case "/nyx/friend/list":
			for (U u : d.users) {
				if (has(d.friends, acc(target), u, true)) {
					rows.add(user(u, me));
				}
			}
			data.put("users", rows);
			break;
		case "/nyx/friend/add": {
			// a request to someone who asked me first makes us friends
			U u = acc(target);
			if (u == me) {
				throw new Fail(10002, "不能加自己为好友");
			}
			if (has(d.requests, u, me, false)) {
				unpair(d.requests, u, me, false);
				d.friends.add(new long[] { me.account_id, u.account_id });
			} else if (!has(d.friends, me, u, true) && !has(d.requests, me, u, false)) {
				d.requests.add(new long[] { me.account_id, u.account_id });
			}
			data.put("user", user(u, me));
			break;
		}
		case "/nyx/user/view":
			data.put("user", user(acc(target), me));
			break;
		case "/nyx/first/message":
			break;
		case "/nyx/file/upload": {
			byte[] file = files.get("file");
			if (file == null) {
				throw new Fail(10002, "没有收到文件");
			}
			String stored = "c/" + (sFiles.size() + 1) + "_" + p.get("file").replaceAll("[^A-Za-z0-9._-]", "");
			sFiles.put(stored, file);
			data.put("path", stored);
			break;
		}
		case "/nyx/org/list":
			for (Org o : d.orgs) {
				if (o.members.contains(target) && rows.size() < num(p, "count", 999)) {
					rows.add(Map.of("account_id", o.account_id, "long_no", o.long_no, "name", o.name, "photo_path", o.photo_path));
				}
			}
			data.put("users", rows);
			break;
		case "/nyx/org/search": {
			String key = need(p, "key");
			for (Org o : d.orgs) {
				if (o.name.contains(key) || key.equals(String.valueOf(o.long_no))) {
					rows.add(Map.of("account_id", o.account_id, "long_no", o.long_no, "name", o.name, "photo_path", o.photo_path));
				}
			}
			if (rows.isEmpty()) {
				throw new Fail(10003, "没有找到这个群");
			}
			data.put("users", rows);
			break;
		}
		case "/nyx/org/members": {
			long no = Long.parseLong(need(p, "long_no"));
			Org org = d.orgs.stream().filter(o -> o.long_no == no).findFirst().orElseThrow(() -> new Fail(10003, "没有这个群"));
			for (long id : org.members) {
				rows.add(user(acc(id), me));
			}
			data.put("users", rows);
			break;
		}
		case "/wwere/village/near":
		case "/wwere/geocode/reverse": {
			double lat = Double.parseDouble(need(p, "lat")), lng = Double.parseDouble(need(p, "lng"));
			List<Village> near = new ArrayList<>(d.villages);
			near.sort((a, b) -> Double.compare(Math.hypot(a.lat - lat, a.lng - lng), Math.hypot(b.lat - lat, b.lng - lng)));
			data.put("villages", path.endsWith("near") ? near : near.subList(0, 1));
			break;
		}
		default:
			throw new Fail(10003, NO_API);
		}
	}

	/** The signed-in user as login answers it: with status, mobile_phone and the password's MD5. */
	private static Map<String, Object> signedIn(U u) {
		Map<String, Object> m = user(u, null);
		m.put("status", u.status);
		m.put("mobile_phone", u.mobile_phone);
		m.put("password", md5(u.password));
		return m;
	}

	/** The name, when no user but self has it (users sign in by name too). */
	private static String free(String name, U self) {
		for (U x : d.users) {
			if (x != self && name.equals(x.name)) {
				throw new Fail(11003, "这个昵称已经有人用了");
			}
		}
		return name;
	}

	private static U auth(String header) {
		if (header != null && header.startsWith("Basic ")) {
			String[] c = new String(Base64.getDecoder().decode(header.substring(6).trim()), UTF_8).split(":", 2);
			for (U u : d.users) {
				if (c.length == 2 && c[0].equals(String.valueOf(u.long_no)) && c[1].equalsIgnoreCase(md5(u.password))) {
					return u;
				}
			}
		}
		throw new Fail(10001, "登录已失效，请重新登录");
	}

	private static U acc(long id) {
		for (U u : d.users) {
			if (u.account_id == id) {
				return u;
			}
		}
		throw new Fail(10003, "没有这个用户");
	}

	private static U byNo(long no) {
		for (U u : d.users) {
			if (u.long_no == no) {
				return u;
			}
		}
		throw new Fail(10003, "没有这个用户");
	}

	/** A user row; seen by me, it also says whether me follows, is a friend of, or blocks them. */
	private static Map<String, Object> user(U u, U me) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("account_id", u.account_id);
		m.put("long_no", u.long_no);
		m.put("name", u.name);
		m.put("photo_path", u.photo_path);
		if (me != null) {
			boolean friend = has(d.friends, me, u, true);
			m.put("follow", has(d.follows, me, u, false) ? friend ? 2 : 1 : 0);
			m.put("relationship", friend ? 2 : has(d.requests, me, u, false) ? 1 : 0);
			m.put("block", has(d.blocks, me, u, false) ? 1 : 0);
		}
		return m;
	}

	private static boolean has(List<long[]> pairs, U a, U b, boolean both) {
		for (long[] x : pairs) {
			if (x[0] == a.account_id && x[1] == b.account_id || both && x[0] == b.account_id && x[1] == a.account_id) {
				return true;
			}
		}
		return false;
	}

	private static void unpair(List<long[]> pairs, U a, U b, boolean both) {
		pairs.removeIf(x -> x[0] == a.account_id && x[1] == b.account_id || both && x[0] == b.account_id && x[1] == a.account_id);
	}

	private static Post post(long id) {
		return d.posts.stream().filter(x -> x.id == id).findFirst().orElseThrow(() -> new Fail(10003, "没有找到这条鸽子"));
	}

	private static List<Post> posts() {
		List<Post> all = new ArrayList<>(d.posts);
		all.sort((a, b) -> Long.compare(b.id, a.id));
		return all;
	}

	/** A post as the app's Dashboard reads it: the content sits in the fields of its type (10 text, 20 photo, 21 photos). */
	private static Map<String, Object> dash(Post x) {
		Map<String, Object> m = new LinkedHashMap<>();
		String first = x.photos.isEmpty() ? null : x.photos.get(0);
		m.put("dashboard_id", x.id);
		m.put("dashboard_type", x.type);
		m.put("dashboard_data", x.id);
		m.put("dashboard_title", x.title);
		m.put("dashboard_content", x.content);
		m.put("dashboard_image", first);
		m.put("dashboard_time", millis(x.time));
		m.put("account", user(acc(x.account_id), null));
		m.put("permission_type", x.permission);
		m.put("notes_num", x.replies.size());
		m.put("targetType", x.type);
		m.put(x.type == 10 ? "text_id" : x.type == 20 ? "photo_id" : "array_id", x.id);
		m.put(x.type == 10 ? "text_content" : x.type == 20 ? "photo_desc" : "array_content", x.content);
		if (x.type == 20) {
			m.put("big_path", first);
		} else if (x.type == 21) {
			List<Object> photos = new ArrayList<>();
			x.photos.forEach(s -> photos.add(Map.of("big_path", s)));
			m.put("photos", photos);
		}
		return m;
	}

	private static long millis(String time) {
		return LocalDateTime.parse(time.replace(' ', 'T')).toInstant(ZoneOffset.ofHours(8)).toEpochMilli();
	}

	private static long id(Object row, String key) {
		return (Long) ((Map<?, ?>) row).get(key);
	}

	/**
	 * Page by number, limit rows a page. With key nowpage a page past the end gives the last one again (the list
	 * screens spot the end by its repeated last row); with now_page it is empty.
	 */
	private static List<Object> page(List<Object> rows, Map<String, String> p, String key) {
		int limit = (int) num(p, "limit", 18), n = (int) Math.max(1, num(p, key, 1));
		if (key.equals("nowpage")) {
			n = Math.min(n, Math.max(1, (rows.size() + limit - 1) / limit));
		}
		return new ArrayList<>(rows.subList(Math.min(rows.size(), (n - 1) * limit), Math.min(rows.size(), n * limit)));
	}

	/** Rows newest first: start_id gives the older ones below it, end_id the newer ones just above it. */
	private static List<Object> byId(List<Object> rows, Map<String, String> p, ToLongFunction<Object> id) {
		long start = num(p, "start_id", 0), end = num(p, "end_id", 0), limit = num(p, "limit", 18);
		List<Object> out = new ArrayList<>();
		for (int i = rows.size() - 1; end > 0 && i >= 0 && out.size() < limit; i--) {
			if (id.applyAsLong(rows.get(i)) > end) {
				out.add(0, rows.get(i));
			}
		}
		for (int i = 0; end <= 0 && i < rows.size() && out.size() < limit; i++) {
			if (start <= 0 || id.applyAsLong(rows.get(i)) < start) {
				out.add(rows.get(i));
			}
		}
		return out;
	}

	private static long num(Map<String, String> p, String key, long otherwise) {
		String v = p.get(key);
		return v == null || v.isEmpty() ? otherwise : Long.parseLong(v.trim());
	}

	private static String need(Map<String, String> p, String key) {
		String v = p.get(key);
		if (v == null || v.isEmpty()) {
			throw new Fail(10002, "缺少参数 " + key);
		}
		return v;
	}

	/** The user's XMPP account on prosody, made or changed as start.sh makes the seed's: long_no, the password's MD5. */
	private static void chatAccount(U u) {
		ProcessBuilder b = new ProcessBuilder("prosodyctl", "--config", new File(DIR, "prosody/prosody.cfg.lua").getPath(),
				"register", String.valueOf(u.long_no), "localhost", md5(u.password));
		b.environment().putIfAbsent("PROSODY_DIR", "/tmp/dovebox-prosody");
		try {
			b.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String md5(String s) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void form(Map<String, String> p, String s) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
			}
		}
	}

	private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\""), FILE = Pattern.compile("filename=\"([^\"]*)\"");

	/** Text parts go into p; a file part's bytes into files and its file name into p. */
	private static void multipart(Map<String, String> p, Map<String, byte[]> files, byte[] body, String type) {
		String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].trim().replace("\"", "");
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher name = NAME.matcher(part), file = FILE.matcher(part);
			if (h < 0 || !name.find() || name.start() > h) {
				continue;
			}
			String value = part.substring(h + 4, Math.max(h + 4, part.length() - 2));
			if (file.find() && file.start() < h) {
				files.put(name.group(1), value.getBytes(ISO_8859_1));
				p.put(name.group(1), file.group(1));
			} else {
				p.put(name.group(1), new String(value.getBytes(ISO_8859_1), UTF_8));
			}
		}
	}

	private static void file(HttpExchange ex, String path) throws IOException {
		byte[] bytes;
		synchronized (LOCK) {
			bytes = sFiles.get(path);
		}
		File f = new File(DIR, "server/images/" + path);
		if (bytes == null && !path.contains("..") && f.isFile()) {
			bytes = Files.readAllBytes(f.toPath());
		}
		if (bytes == null) {
			send(ex, 404, "text/plain", "no such image".getBytes(UTF_8));
		} else {
			String type = URLConnection.guessContentTypeFromName(path);
			send(ex, 200, type == null ? "application/octet-stream" : type, bytes);
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
	}
}
