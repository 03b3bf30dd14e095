package com.melvovio.server;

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
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the vendor's content server, run in-process on 127.0.0.1 for the start and the
 * tests. The app reaches it through the proxy setting (http.proxyHost/http.proxyPort), so every
 * plain-http address, whatever its host, arrives here; the answer is chosen by the path alone.
 * <p>
 * Content: stubs/server/content.json and each stubs/server/content/*.json, merged (their tables'
 * rows and their sections' entries added together; read from the working directory, the project dir):
 * "tables" (table name to rows, the format DB.jsonToDB reads), "users" (user, password, apps; and
 * fbid, name, lat, lon, friends for those who used the app with Facebook),
 * "listing" (per app id its app_icon and spotlight flag for the login lists), "facebook" (the
 * wall per type and id: hash and data posts) and "tweets" (as the Twitter search lists them).
 * <p>
 * Paths: /getApp, /getApps, /getEvent, /getVenue, /synchConferencebag, /getFacebook,
 * /insertFbFriends, /getFbfriends (form parameters in the query or the POST body) and
 * /search.json?q= (Twitter), /PostPicture/api.php (a festival photo's upload, as a multipart form;
 * the answer is the address the photo is then served at). Any other path is a plain file:
 * http://any.host/a/b.png is stubs/server/files/a/b.png, 404 when there is no such file.
 */
public class ContentServer {

	static final File DIR = new File("stubs/server");

	private final HttpServer server;
	private final JSONObject content;
	private final JSONObject tables;
	/** Whether each request is told on the console. */
	public boolean log;
	/** Conference-bag rows per e-mail, by row id, as uploaded. */
	public final Map<String, Map<String, JSONObject>> confbags = new HashMap<String, Map<String, JSONObject>>();
	/** Facebook users (fbid, name, lat, lon) by fbid, and their friends' fbids. */
	private final Map<String, JSONObject> fbusers = new HashMap<String, JSONObject>();
	private final Map<String, Set<String>> fbfriends = new HashMap<String, Set<String>>();
	/** Uploaded photos by the path they are served at. */
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	/** Where it listens besides the proxy port. */
	private final List<HttpServer> more = new ArrayList<HttpServer>();

	private ContentServer() throws IOException, JSONException {
		content = read(new File(DIR, "content.json"));
		File[] parts = new File(DIR, "content").listFiles();
		if (parts != null) {
			Arrays.sort(parts);
			for (File f : parts)
				merge(content, read(f));
		}
		tables = content.getJSONObject("tables");
		// The users who used the app with Facebook before: their last positions and their friends.
		JSONArray users = content.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject u = users.getJSONObject(i);
			if (u.has("fbid")) {
				List<String> friends = new ArrayList<String>();
				for (int j = 0; j < u.getJSONArray("friends").length(); j++)
					friends.add(u.getJSONArray("friends").getString(j));
				insertFbFriends(new JSONObject().put("fbid", u.get("fbid")).put("name", u.get("name"))
						.put("lat", u.get("lat")).put("lon", u.get("lon")), friends);
			}
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
	}

	static JSONObject read(File f) throws IOException, JSONException {
		return new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
	}

	/** Adds the part's arrays to the content's arrays and its objects' entries to the content's objects. */
	static void merge(JSONObject into, JSONObject part) throws JSONException {
		for (Iterator<String> it = part.keys(); it.hasNext();) {
			String k = it.next();
			Object v = part.get(k);
			if (!into.has(k))
				into.put(k, v);
			else if (v instanceof JSONArray)
				for (int i = 0; i < ((JSONArray) v).length(); i++)
					into.getJSONArray(k).put(((JSONArray) v).get(i));
			else if (v instanceof JSONObject)
				merge(into.getJSONObject(k), (JSONObject) v);
			else
				into.put(k, v);
		}
	}

	public static ContentServer start() {
		try {
			ContentServer cs = new ContentServer();
			cs.server.start();
			return cs;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/**
	 * Listens on that port of 127.0.0.1 too, for a client that takes no proxy and reaches a host by its
	 * name (the hosts file gives the name this machine's address).
	 */
	public void listen(int port) throws IOException {
		HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.createContext("/", this::handle);
		s.start();
		more.add(s);
	}

	public void stop() {
		server.stop(0);
		for (HttpServer s : more)
			s.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		int code = 200;
		byte[] body;
		String asked = ex.getRequestURI().toString();
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, byte[]> files = new HashMap<String, byte[]>();
			Map<String, String> p = params(ex, files);
			asked = path + " " + p + (files.isEmpty() ? "" : " files " + files.keySet());
			String answer = path.equals("/PostPicture/api.php") ? upload(ex, p, files) : answer(path.substring(1), p);
			if (answer != null) {
				body = answer.getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			} else if (uploads.containsKey(path)) {
				body = uploads.get(path);
				ex.getResponseHeaders().set("Content-Type", "image/png");
			} else {
				File f = new File(DIR, "files" + path);
				if (f.isFile()) {
					body = Files.readAllBytes(f.toPath());
					String type = Files.probeContentType(f.toPath());
					ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
				} else {
					code = 404;
					body = new byte[0];
				}
			}
		} catch (Exception e) {
			code = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		if (log)
			System.out.println("   (server) " + asked + " -> " + code + ", " + body.length + " bytes");
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	/** The answer to an action, or null when the path is no action (then it is a file). */
	private synchronized String answer(String action, Map<String, String> p) throws Exception {
		switch (action) {
		case "getApp": {
			// a build for no single app is told the spotlight apps, which its app chooser lists
			if ("".equals(p.get("appid")))
				return new JSONObject().put("spotlightapps", spotlight()).toString();
			JSONObject app = find(tables.getJSONArray("app"), "id", p.get("appid"));
			if (app == null || app.optString("timestamp").equals(p.get("timestamp")))
				return "";
			Set<String> events = ids("events", "appid", p.get("appid"));
			Set<String> venues = ids("venues", "appid", p.get("appid"));
			JSONObject out = new JSONObject();
			for (Iterator<String> it = tables.keys(); it.hasNext();) {
				String t = it.next();
				JSONArray rows = new JSONArray();
				for (JSONObject r : rows(t)) {
					if ((t.equals("app") && r == app) || p.get("appid").equals(r.optString("appid"))
							|| events.contains(r.optString("eventid", null)) || venues.contains(r.optString("venueid", null)))
						rows.put(r);
				}
				out.put(t, rows);
			}
			return out.toString();
		}
		case "getEvent":
			return scope("events", "eventid", p.get("eventid"));
		case "getVenue":
			return scope("venues", "venueid", p.get("venueid"));
		case "getApps": {
			JSONObject out = new JSONObject().put("apps", new JSONArray());
			JSONArray users = content.getJSONArray("users");
			for (int i = 0; i < users.length(); i++) {
				JSONObject u = users.getJSONObject(i);
				if (u.getString("user").equals(p.get("user")) && md5(u.getString("password")).equalsIgnoreCase(p.get("pass"))) {
					JSONArray apps = u.getJSONArray("apps");
					for (int j = 0; j < apps.length(); j++)
						out.getJSONArray("apps").put(listed(apps.getString(j), false));
				}
			}
			return out.put("spotlightapps", spotlight()).toString();
		}
		case "synchConferencebag": {
			String email = p.get("email");
			if (!confbags.containsKey(email))
				confbags.put(email, new LinkedHashMap<String, JSONObject>());
			JSONArray rows = new JSONArray(p.get("rows"));
			for (int i = 0; i < rows.length(); i++)
				confbags.get(email).put(rows.getJSONObject(i).getString("id"), rows.getJSONObject(i));
			return new JSONObject().put("ok", 1).put("rows", confbags.get(email).size()).toString();
		}
		case "getFacebook": {
			JSONObject wall = null;
			JSONArray walls = content.getJSONArray("facebook");
			for (int i = 0; i < walls.length(); i++) {
				JSONObject w = walls.getJSONObject(i);
				if (w.getString("type").equals(p.get("type")) && w.getString("id").equals(p.get("id")))
					wall = w;
			}
			JSONObject feed = new JSONObject().put("data", wall == null ? new JSONArray() : wall.getJSONArray("data"));
			return new JSONObject().put("0", new JSONObject().put("json", feed.toString()))
					.put("hash", wall == null ? "" : wall.getString("hash")).toString();
		}
		case "insertFbFriends": {
			JSONArray friends = new JSONArray(p.get("friends"));
			List<String> ids = new ArrayList<String>();
			for (int i = 0; i < friends.length(); i++)
				ids.add(friends.getJSONObject(i).getString("fbid"));
			insertFbFriends(new JSONObject(p.get("user")), ids);
			return new JSONObject().put("ok", 1).toString();
		}
		case "getFbfriends": {
			// The friends that use the app themselves and told where they are.
			JSONArray out = new JSONArray();
			Set<String> set = fbfriends.get(p.get("fbid"));
			if (set != null) {
				for (String id : set) {
					JSONObject u = fbusers.get(id);
					if (u != null && u.optString("lat").length() > 0)
						out.put(u);
				}
			}
			return out.toString();
		}
		case "search.json": {
			// "from:@name" (or "from:name") lists that user's tweets, anything else the tweets
			// whose text holds it.
			String q = p.containsKey("q") ? p.get("q").toLowerCase() : "";
			JSONArray results = new JSONArray();
			JSONArray tweets = content.getJSONArray("tweets");
			for (int i = 0; i < tweets.length(); i++) {
				JSONObject t = tweets.getJSONObject(i);
				if (q.startsWith("from:") ? t.getString("from_user").equalsIgnoreCase(q.substring(5).replace("@", ""))
						: t.getString("text").toLowerCase().contains(q))
					results.put(t);
			}
			return new JSONObject().put("results", results).toString();
		}
		default:
			return null;
		}
	}

	/** Keeps the uploaded photo, served at the address that is the answer. */
	private synchronized String upload(HttpExchange ex, Map<String, String> p, Map<String, byte[]> files) {
		String path = "/PostPicture/photos/" + p.get("appid") + "-" + (uploads.size() + 1) + ".png";
		uploads.put(path, files.get("photo.jpg"));
		return "http://" + ex.getRequestHeaders().getFirst("Host") + path;
	}

	/** Keeps the user (fbid, name, lat, lon); friendships are mutual and stay once known. */
	private void insertFbFriends(JSONObject user, List<String> friends) throws JSONException {
		String id = user.getString("fbid");
		fbusers.put(id, user);
		for (String f : friends) {
			fbfriends.computeIfAbsent(id, k -> new HashSet<String>()).add(f);
			fbfriends.computeIfAbsent(f, k -> new HashSet<String>()).add(id);
		}
	}

	/** The row of table {@code main} with that id and the rows of every table whose column equals it. */
	private String scope(String main, String column, String id) throws JSONException {
		JSONObject out = new JSONObject();
		for (Iterator<String> it = tables.keys(); it.hasNext();) {
			String t = it.next();
			JSONArray rows = new JSONArray();
			for (JSONObject r : rows(t)) {
				if ((t.equals(main) && r.optString("id").equals(id)) || r.optString(column).equals(id))
					rows.put(r);
			}
			out.put(t, rows);
		}
		return out.toString();
	}

	/** The entries of the apps in the spotlight. */
	private JSONArray spotlight() throws JSONException {
		JSONArray out = new JSONArray();
		JSONArray listing = content.getJSONArray("listing");
		for (int i = 0; i < listing.length(); i++) {
			if (listing.getJSONObject(i).optString("spotlight").equals("1"))
				out.put(listed(listing.getJSONObject(i).getString("id"), true));
		}
		return out;
	}

	/** An entry of the login lists: the app's id and name, its icon, and for spotlight its info. */
	private JSONObject listed(String appid, boolean spotlight) throws JSONException {
		JSONObject app = find(tables.getJSONArray("app"), "id", appid);
		JSONObject l = find(content.getJSONArray("listing"), "id", appid);
		JSONObject o = new JSONObject().put("id", appid).put("name", app.getString("name"));
		if (l != null)
			o.put("app_icon", l.optString("app_icon"));
		if (spotlight)
			o.put("info", app.optString("info"));
		return o;
	}

	private JSONObject[] rows(String table) throws JSONException {
		JSONArray a = tables.getJSONArray(table);
		JSONObject[] rows = new JSONObject[a.length()];
		for (int i = 0; i < rows.length; i++)
			rows[i] = a.getJSONObject(i);
		return rows;
	}

	private Set<String> ids(String table, String column, String value) throws JSONException {
		Set<String> ids = new HashSet<String>();
		if (tables.has(table)) {
			for (JSONObject r : rows(table)) {
				if (r.optString(column).equals(value))
					ids.add(r.getString("id"));
			}
		}
		return ids;
	}

	private static JSONObject find(JSONArray a, String column, String value) throws JSONException {
		for (int i = 0; i < a.length(); i++) {
			if (a.getJSONObject(i).optString(column).equals(value))
				return a.getJSONObject(i);
		}
		return null;
	}

	/**
	 * The form parameters of the query string and of an url-encoded POST body; of a multipart body, its
	 * text parts, and its file parts go into files.
	 */
	private static Map<String, String> params(HttpExchange ex, Map<String, byte[]> files) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try (InputStream in = ex.getRequestBody()) {
			in.transferTo(bo);
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			// each part is its headers, a blank line and its content, between two boundary lines
			String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]*)\"?.*", "$1");
			for (String part : bo.toString(StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
				int h = part.indexOf("\r\n\r\n");
				Matcher name = Pattern.compile(" name=\"([^\"]*)\"").matcher(part);
				if (h < 0 || !name.find() || name.start() > h)
					continue;
				byte[] value = part.substring(h + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
				if (part.substring(0, h).contains("filename="))
					files.put(name.group(1), value);
				else
					p.put(name.group(1), new String(value, StandardCharsets.UTF_8));
			}
			return p;
		}
		String query = ex.getRequestURI().getRawQuery();
		for (String s : new String[] { query, bo.toString(StandardCharsets.UTF_8) }) {
			if (s == null || s.isEmpty())
				continue;
			for (String pair : s.split("&")) {
				int eq = pair.indexOf('=');
				p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	private static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
			sb.append(String.format("%02x", b));
		return sb.toString();
	}
}
