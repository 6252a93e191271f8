/*
 * Stand-in for the ZalriBex server, the backend the app's ApiSession talks to (accounts,
 * feedback, circles, journal uploads, travel guides). It replaces the real server, which is not
 * part of this tree. Plain Java on the JDK's HTTP server: it listens on 127.0.0.1 only, keeps everything in
 * memory and answers every call from what it holds. It runs in a JVM (tests, or alone through
 * main), never on a device. The protocol is the one ApiSession describes.
 * It also answers the sign-in steps of Twitter's OAuth, as a plain stand-in (see "Twitter sign-in").
 */
package com.zalribex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Sends each POST under /api/ through parse and then dispatch, where a handler reads the form
 * fields or file of the Request, changes the in-memory maps under the server's lock and returns
 * XML that serve wraps in a result element, or an error element whose code and HTTP status come
 * from the ApiError it threw. GET under /guides/ and /avatars/ returns raw bytes instead. Paths
 * under /oauth/ go to serveTwitter. Login calls store a token in sessions, and auth checks that
 * token for every call that needs an account.
 */
public class ZalribexServer {

	public static final int DEFAULT_PORT = 8642;
	public static final long TOKEN_LIFETIME_MS = 30L * 24 * 3600 * 1000;

	// Error codes of <error code="N">.
	public static final int ERR_MISSING_PARAMETER = 1;
	public static final int ERR_TOKEN = 2;
	public static final int ERR_LOGIN = 3;
	public static final int ERR_EMAIL_USED = 4;
	public static final int ERR_UNKNOWN_EMAIL = 5;
	public static final int ERR_NOT_FOUND = 6;
	public static final int ERR_BAD_FILE = 7;
	public static final int ERR_UNKNOWN_CALL = 8;

	// ------------------------------------------------------------------ what the server holds

	public static class Account {
		public final long id;
		public String email;
		public String password;
		public String name;
		public String firstName;
		public String lastName;
		public String birthdate;
		public int gender;
		public String image;
		public byte[] avatar;
		public String fbUserId;
		public String auth;
		public final List<Circle> circles = new ArrayList<Circle>();

		Account(long id) {
			this.id = id;
		}
	}

	public static class Circle {
		public final int id;
		public String name;
		public String privacy;
		public String lastUpdate;
		public final List<Item> items = new ArrayList<Item>();

		Circle(int id) {
			this.id = id;
		}
	}

	public static class Item {
		public final int id;
		public String contactId;
		public String contactType;
		public String firstName;
		public String lastName;
		public String lastUpdate;

		Item(int id) {
			this.id = id;
		}
	}

	public static class Feedback {
		public final long userId;
		public final String email;
		public final String subject;
		public final String message;

		Feedback(long userId, String email, String subject, String message) {
			this.userId = userId;
			this.email = email;
			this.subject = subject;
			this.message = message;
		}
	}

	public static class Trip {
		public final String id;
		public final String code;
		public final long ownerId;
		public final String journalId;
		/**
		 * The journal's own fields as last sent (title, description, countryIso, ...; shareCircles: the
		 * server ids of the circles notified, comma-separated).
		 */
		public final Map<String, String> fields = new HashMap<String, String>();
		public final Map<String, Map<String, String>> pois = new LinkedHashMap<String, Map<String, String>>();
		public final Map<String, Photo> photos = new LinkedHashMap<String, Photo>();
		/** Day notes by their day timestamp. */
		public final Map<String, Map<String, String>> days = new LinkedHashMap<String, Map<String, String>>();
		public final List<Permission> permissions = new ArrayList<Permission>();
		public String gpx;

		Trip(String id, String code, long ownerId, String journalId) {
			this.id = id;
			this.code = code;
			this.ownerId = ownerId;
			this.journalId = journalId;
		}
	}

	public static class Photo {
		public final String id;
		public String poiId;
		public byte[] bytes;
		public boolean original;
		public final Map<String, String> fields = new HashMap<String, String>();

		Photo(String id) {
			this.id = id;
		}
	}

	public static class Permission {
		public final String type;
		public final String targetType;
		public final String targetId;
		public final String privacy;

		Permission(String type, String targetType, String targetId, String privacy) {
			this.type = type;
			this.targetType = targetType;
			this.targetId = targetId;
			this.privacy = privacy;
		}
	}

	private static class Session {
		final long userId;
		final long expires;

		Session(long userId, long expires) {
			this.userId = userId;
			this.expires = expires;
		}
	}

	private static class ApiError extends RuntimeException {
		final int code;
		final int status;

		ApiError(int code, int status, String message) {
			super(message);
			this.code = code;
			this.status = status;
		}
	}

	private static class Request {
		final Map<String, String> params = new HashMap<String, String>();
		byte[] file;
		String host;

		String get(String name) {
			return params.get(name);
		}

		String require(String name) {
			String v = params.get(name);
			if (v == null || v.length() == 0)
				throw new ApiError(ERR_MISSING_PARAMETER, 400, "The parameter " + name + " is missing.");
			return v;
		}
	}

	private final Map<Long, Account> accounts = new LinkedHashMap<Long, Account>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final List<Feedback> feedback = new ArrayList<Feedback>();
	private final List<String> mailsSent = new ArrayList<String>();
	private final Map<String, Trip> trips = new LinkedHashMap<String, Trip>();
	private long nextUserId = 1;
	private int nextCircleId = 1;
	private int nextItemId = 1;
	private long nextTripId = 1;
	private long nextPoiId = 1;
	private long nextPhotoId = 1;
	private final SecureRandom random = new SecureRandom();
	private HttpServer http;

	// ------------------------------------------------------------------ life

	/**
	 * Listens on 127.0.0.1:port (0 picks a free port). Returns this.
	 */
	public synchronized ZalribexServer start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		http.createContext("/oauth/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serveTwitter(exchange);
			}
		});
		http.start();
		return this;
	}

	public synchronized void stop() {
		if (http != null) {
			http.stop(0);
			http = null;
		}
	}

	public synchronized int getPort() {
		return http.getAddress().getPort();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	/**
	 * Usage: ZalribexServer [port]; stops with the JVM.
	 */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		ZalribexServer server = new ZalribexServer().start(port);
		System.out.println("ZalriBex server stand-in listening on " + server.getBaseUrl());
	}

	// ------------------------------------------------------------------ read access for tests

	public synchronized Account getAccount(String email) {
		for (Account a : accounts.values())
			if (a.email != null && a.email.equalsIgnoreCase(email))
				return a;
		return null;
	}

	public synchronized Account getAccountByFacebookId(String fbUserId) {
		for (Account a : accounts.values())
			if (fbUserId.equals(a.fbUserId))
				return a;
		return null;
	}

	public synchronized List<Account> getAccounts() {
		return new ArrayList<Account>(accounts.values());
	}

	public synchronized List<Feedback> getFeedback() {
		return new ArrayList<Feedback>(feedback);
	}

	/**
	 * The addresses the login-trouble mails went to, in order.
	 */
	public synchronized List<String> getMailsSent() {
		return new ArrayList<String>(mailsSent);
	}

	public synchronized Trip getTrip(String tripId) {
		return trips.get(tripId);
	}

	public synchronized List<Trip> getTrips(Account owner) {
		List<Trip> list = new ArrayList<Trip>();
		for (Trip t : trips.values())
			if (t.ownerId == owner.id)
				list.add(t);
		return list;
	}

	// ------------------------------------------------------------------ guides
	// The guides are the files guide_{id}_{lang}.xml of guidesDir (in the XML the app's GuideParser
	// reads) with their images in guidesDir/images. The catalogue ("guides") lists the guides of a
	// language without their places; "guide/verify" answers unpaid unless markGuidePaid was called
	// for the account and guide, else gives the map and zip URLs and the zip's server password.
	// GET guides/{id}/{lang}/guide.zip is built from the file: guide.xml, images/<name> and
	// thumbnails/<name>, encrypted with the MD5 of "{id}:{lang}:{password}" (as the app derives
	// it). GET guides/maps/{mapId}_{version}.map is a placeholder map file: only a mapsforge header
	// whose bounding box holds the guide's places. GET guides/{id}/{lang}/cover.png is the guide's
	// first image. URLs in the files that point at the default port are rewritten to this server.

	public static final int ERR_NOT_PAID = 9;
	public static final int MAP_VERSION = 1;

	private File guidesDir = new File("stubs/com/zalribex/server/guides");
	private final Map<Long, List<Integer>> paidGuides = new HashMap<Long, List<Integer>>();
	private final Map<Integer, String> guidePasswords = new HashMap<Integer, String>();

	/**
	 * Where the guide files are read from (by default stubs/com/zalribex/server/guides, relative
	 * to the working directory).
	 */
	public synchronized void setGuidesDir(File dir) {
		guidesDir = dir;
	}

	/**
	 * Marks the guide bought by the account of email: guide/verify then lets it download.
	 */
	public synchronized void markGuidePaid(String email, int guideId) {
		Account a = getAccount(email);
		if (a == null)
			throw new IllegalArgumentException("No account " + email);
		if (!paidGuides.containsKey(a.id))
			paidGuides.put(a.id, new ArrayList<Integer>());
		paidGuides.get(a.id).add(guideId);
	}

	private File guideFile(int guideId, String lang) {
		File f = new File(guidesDir, "guide_" + guideId + "_" + lang + ".xml");
		if (!f.isFile())
			throw new ApiError(ERR_NOT_FOUND, 404, "Unknown guide " + guideId + " in " + lang + ".");
		return f;
	}

	/** The guide file's text, its default-port URLs pointing at base. */
	private String guideXml(File f, String base) throws IOException {
		String s = new String(readAll(new java.io.FileInputStream(f)), StandardCharsets.UTF_8);
		return s.replace("http://127.0.0.1:" + DEFAULT_PORT + "/", base);
	}

	private String base(Request r) {
		return r.host != null ? "http://" + r.host + "/" : getBaseUrl();
	}

	private String guides(Request r) throws Exception {
		String lang = r.require("lang");
		StringBuilder xml = new StringBuilder("<guides>");
		File[] files = guidesDir.listFiles();
		java.util.Arrays.sort(files);
		for (File f : files) {
			if (!f.getName().startsWith("guide_") || !f.getName().endsWith("_" + lang + ".xml"))
				continue;
			Element root = xml(new ByteArrayInputStream(guideXml(f, base(r)).getBytes(StandardCharsets.UTF_8)));
			for (Element g : children(root, "guide")) {
				for (Element child : children(g, "poi"))
					g.removeChild(child);
				for (Element child : children(g, "map"))
					g.removeChild(child);
				java.io.StringWriter out = new java.io.StringWriter();
				javax.xml.transform.Transformer t = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
				t.setOutputProperty(javax.xml.transform.OutputKeys.OMIT_XML_DECLARATION, "yes");
				t.transform(new javax.xml.transform.dom.DOMSource(g), new javax.xml.transform.stream.StreamResult(out));
				xml.append(out);
			}
		}
		return xml.append("</guides>").toString();
	}

	private String verifyGuide(Request r) {
		Account a = auth(r);
		int guideId = Integer.parseInt(r.require("guideId"));
		String lang = r.require("lang");
		guideFile(guideId, lang);
		List<Integer> paid = paidGuides.get(a.id);
		if (paid == null || !paid.contains(guideId))
			throw new ApiError(ERR_NOT_PAID, 403, "This guide has not been bought with this account.");
		if (!guidePasswords.containsKey(guideId))
			guidePasswords.put(guideId, UUID.randomUUID().toString().replace("-", ""));
		String base = base(r);
		return el("mapId", String.valueOf(guideId)) + el("mapVersion", String.valueOf(MAP_VERSION))
				+ el("mapUrl", base + "guides/maps/" + guideId + "_" + MAP_VERSION + ".map")
				+ el("guideUrl", base + "guides/" + guideId + "/" + lang + "/guide.zip")
				+ el("guidePassword", guidePasswords.get(guideId));
	}

	/** GET guides/...: the guide zip, the map file or the cover picture; null if unknown. */
	private synchronized byte[] guideDownload(String path, String base) throws Exception {
		String[] p = path.substring("/guides/".length()).split("/");
		if (p.length == 2 && p[0].equals("maps") && p[1].matches("\\d+_\\d+\\.map"))
			return mapFile(guideFile(Integer.parseInt(p[1].split("_")[0]), firstLang(p[1].split("_")[0])));
		if (p.length != 3 || !p[0].matches("\\d+"))
			return null;
		File f = guideFile(Integer.parseInt(p[0]), p[1]);
		List<String> images = new ArrayList<String>();
		Element root = xml(new java.io.FileInputStream(f));
		NodeList names = root.getElementsByTagName("name");
		for (int i = 0; i < names.getLength(); i++)
			if (((Element) names.item(i).getParentNode()).getTagName().equals("image"))
				images.add(names.item(i).getTextContent());
		if (p[2].equals("cover.png"))
			return images.isEmpty() ? null : readAll(new java.io.FileInputStream(new File(guidesDir, "images/" + images.get(0))));
		if (!p[2].equals("guide.zip") || !guidePasswords.containsKey(Integer.parseInt(p[0])))
			return null;
		String password = md5(p[0] + ":" + p[1] + ":" + guidePasswords.get(Integer.parseInt(p[0])));
		File zip = File.createTempFile("guide", ".zip");
		zip.delete();
		try {
			net.lingala.zip4j.core.ZipFile z = new net.lingala.zip4j.core.ZipFile(zip);
			addToZip(z, "guide.xml", new ByteArrayInputStream(guideXml(f, base).getBytes(StandardCharsets.UTF_8)), password);
			for (String name : images) {
				File image = new File(guidesDir, "images/" + name);
				addToZip(z, "images/" + name, new java.io.FileInputStream(image), password);
				addToZip(z, "thumbnails/" + name, new java.io.FileInputStream(image), password);
			}
			return readAll(new java.io.FileInputStream(zip));
		} finally {
			zip.delete();
		}
	}

	private String firstLang(String guideId) {
		for (File f : guidesDir.listFiles())
			if (f.getName().startsWith("guide_" + guideId + "_"))
				return f.getName().substring(("guide_" + guideId + "_").length()).replace(".xml", "");
		throw new ApiError(ERR_NOT_FOUND, 404, "Unknown map " + guideId + ".");
	}

	private static void addToZip(net.lingala.zip4j.core.ZipFile z, String name, InputStream in, String password) throws Exception {
		net.lingala.zip4j.model.ZipParameters zp = new net.lingala.zip4j.model.ZipParameters();
		zp.setCompressionMethod(net.lingala.zip4j.util.Zip4jConstants.COMP_DEFLATE);
		zp.setEncryptFiles(true);
		zp.setEncryptionMethod(net.lingala.zip4j.util.Zip4jConstants.ENC_METHOD_STANDARD);
		zp.setPassword(password);
		zp.setFileNameInZip(name);
		zp.setSourceExternalStream(true);
		try {
			z.addStream(in, zp);
		} finally {
			in.close();
		}
	}

	/** A mapsforge header only, its bounding box the guide's places with a margin. */
	private static byte[] mapFile(File guide) throws Exception {
		double minLat = 90, minLon = 180, maxLat = -90, maxLon = -180;
		NodeList locations = xml(new java.io.FileInputStream(guide)).getElementsByTagName("location");
		for (int i = 0; i < locations.getLength(); i++) {
			Element l = (Element) locations.item(i);
			double lat = Double.parseDouble(l.getAttribute("lat"));
			double lon = Double.parseDouble(l.getAttribute("lng"));
			minLat = Math.min(minLat, lat - 0.01);
			maxLat = Math.max(maxLat, lat + 0.01);
			minLon = Math.min(minLon, lon - 0.01);
			maxLon = Math.max(maxLon, lon + 0.01);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
		out.writeBytes("mapsforge binary OSM");
		out.writeInt(36);
		out.writeInt(3);
		out.writeLong(56);
		out.writeLong(System.currentTimeMillis());
		for (double d : new double[] { minLat, minLon, maxLat, maxLon })
			out.writeInt((int) Math.round(d * 1E6));
		return bytes.toByteArray();
	}

	private static String md5(String s) throws Exception {
		byte[] md5 = java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new java.math.BigInteger(1, md5));
	}

	// ------------------------------------------------------------------ Twitter sign-in
	// A plain stand-in for Twitter's OAuth 1.0a sign-in as twitter4j calls it (its system properties
	// twitter4j.oauth.requestTokenURL, authorizationURL and accessTokenURL set to oauth/requestToken,
	// oauth/authorization and oauth/accessToken here). Signatures are not checked. The authorization
	// page signs in at once: it sends the browser on to the request token's callback with a verifier.

	/** Request tokens: secret, callback, verifier. */
	private final Map<String, String[]> twitterRequests = new HashMap<String, String[]>();
	/** Access tokens: secret, user id, screen name. */
	private final Map<String, String[]> twitterAccess = new HashMap<String, String[]>();

	/** The secret, user id and screen name given with the Twitter access token, or null. */
	public synchronized String[] getTwitterAccess(String token) {
		return twitterAccess.get(token);
	}

	private void serveTwitter(HttpExchange exchange) throws IOException {
		Request r = parse(exchange);
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		// Any consumer key is accepted and the HTTP method is not checked, whereas Twitter answers
		// its request-token and access-token endpoints only for a registered consumer and only
		// over POST.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(auth == null ? "" : auth);
		while (m.find())
			r.params.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
		String path = exchange.getRequestURI().getPath(), token = r.get("oauth_token"), body = null;
		synchronized (this) {
			String[] request = token == null ? null : twitterRequests.get(token);
			if (path.equals("/oauth/requestToken")) {
				token = code();
				twitterRequests.put(token, new String[] { code(), r.get("oauth_callback"), null });
				body = "oauth_token=" + token + "&oauth_token_secret=" + twitterRequests.get(token)[0] + "&oauth_callback_confirmed=true";
			} else if (path.equals("/oauth/authorization") && request != null) {
				request[2] = code();
				exchange.getResponseHeaders().set("Location", request[1] + (request[1].contains("?") ? "&" : "?")
						+ "oauth_token=" + token + "&oauth_verifier=" + request[2]);
				exchange.sendResponseHeaders(302, -1);
				exchange.close();
				return;
			} else if (path.equals("/oauth/accessToken") && request != null && request[2] != null && request[2].equals(r.get("oauth_verifier"))) {
				twitterRequests.remove(token);
				// Each completed sign-in gets a new user id, one more than the number of access
				// tokens given so far, and a screen name made from that id, so signing in twice
				// gives two different users; Twitter gives the same user_id and the account's own
				// screen name each time one account signs in.
				String id = String.valueOf(twitterAccess.size() + 1);
				token = id + "-" + code();
				twitterAccess.put(token, new String[] { code(), id, "twitter_user_" + id });
				body = "oauth_token=" + token + "&oauth_token_secret=" + twitterAccess.get(token)[0] + "&user_id=" + id
						+ "&screen_name=" + twitterAccess.get(token)[2];
			}
		}
		byte[] bytes = (body == null ? "Invalid or expired token" : body).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(body == null ? 401 : 200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	// ------------------------------------------------------------------ HTTP

	private void serve(HttpExchange exchange) throws IOException {
		String xml;
		int status = 200;
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/avatars/") && "GET".equals(exchange.getRequestMethod())) {
				serveAvatar(exchange, path);
				return;
			}
			Request r = parse(exchange);
			if (path.startsWith("/guides/") && !"POST".equals(exchange.getRequestMethod())) {
				serveFile(exchange, guideDownload(path, base(r)));
				return;
			}
			if (!path.startsWith("/api/") || !"POST".equals(exchange.getRequestMethod()))
				throw new ApiError(ERR_UNKNOWN_CALL, 404, "Unknown call " + path);
			synchronized (this) {
				xml = dispatch(path.substring("/api/".length()), r);
			}
		} catch (ApiError e) {
			status = e.status;
			xml = "<error code=\"" + e.code + "\">" + esc(e.getMessage()) + "</error>";
		} catch (Exception e) {
			status = 400;
			xml = "<error code=\"" + ERR_BAD_FILE + "\">" + esc("The request could not be read: " + e) + "</error>";
		}
		byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><result>" + xml + "</result>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The bytes, or 404; a HEAD request gets the length only. */
	private static void serveFile(HttpExchange exchange, byte[] bytes) throws IOException {
		if (bytes == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		boolean head = "HEAD".equals(exchange.getRequestMethod());
		if (head)
			exchange.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
		exchange.sendResponseHeaders(200, head ? -1 : bytes.length);
		if (!head)
			exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private void serveAvatar(HttpExchange exchange, String path) throws IOException {
		byte[] bytes = null;
		synchronized (this) {
			try {
				Account a = accounts.get(Long.parseLong(path.substring("/avatars/".length()).replace(".jpg", "")));
				bytes = a == null ? null : a.avatar;
			} catch (NumberFormatException e) {
				bytes = null;
			}
		}
		if (bytes == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private static Request parse(HttpExchange exchange) throws IOException {
		Request r = new Request();
		r.host = exchange.getRequestHeaders().getFirst("Host");
		decodeForm(exchange.getRequestURI().getRawQuery(), r.params);
		byte[] body = readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded"))
			decodeForm(new String(body, StandardCharsets.UTF_8), r.params);
		else if (body.length > 0)
			r.file = body;
		return r;
	}

	private static void decodeForm(String s, Map<String, String> into) throws IOException {
		if (s == null || s.length() == 0)
			return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			into.put(name, value);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	private String dispatch(String call, Request r) throws Exception {
		switch (call) {
			case "account/subscribe":
				return subscribe(r);
			case "account/login":
				return login(r);
			case "account/facebook":
				return facebook(r);
			case "account/info":
				return accountXml(auth(r));
			case "account/update":
				return updateAccount(r);
			case "account/avatar":
				return avatar(r);
			case "account/trouble":
				return loginTrouble(r);
			case "feedback":
				return feedback(r);
			case "journal/poi":
				return sendPoi(r);
			case "journal/poi/delete":
				return deletePoi(r);
			case "journal/photo":
				return sendPhoto(r, false);
			case "journal/photo/upgrade":
				return sendPhoto(r, true);
			case "journal/photo/delete":
				return deletePhoto(r);
			case "journal/day":
				return sendDay(r);
			case "journal/permissions":
				return permissions(r);
			case "journal/gpx":
				return gpx(r);
			case "circles":
				return circles(r);
			case "guides":
				return guides(r);
			case "guide/verify":
				return verifyGuide(r);
			default:
				throw new ApiError(ERR_UNKNOWN_CALL, 404, "Unknown call " + call);
		}
	}

	// ------------------------------------------------------------------ accounts

	private String subscribe(Request r) {
		String email = r.require("email");
		String password = r.require("password");
		String name = r.require("name");
		if (getAccount(email) != null)
			throw new ApiError(ERR_EMAIL_USED, 409, "An account already uses the email address " + email + ".");
		Account a = new Account(nextUserId++);
		a.email = email;
		a.password = password;
		a.name = name;
		a.auth = "zalribex";
		setProfile(a, r);
		accounts.put(a.id, a);
		return loginXml(a);
	}

	private String login(Request r) {
		String email = r.require("email");
		String password = r.require("password");
		Account a = getAccount(email);
		if (a == null || !password.equals(a.password))
			throw new ApiError(ERR_LOGIN, 401, "Wrong email address or password.");
		return loginXml(a);
	}

	private String facebook(Request r) {
		String fbUserId = r.require("fbUserId");
		Account a = getAccountByFacebookId(fbUserId);
		if (a == null) {
			a = new Account(nextUserId++);
			a.fbUserId = fbUserId;
			a.name = "facebook_" + fbUserId;
			a.auth = "facebook";
			accounts.put(a.id, a);
		}
		return loginXml(a);
	}

	private String loginXml(Account a) {
		String token = UUID.randomUUID().toString().replace("-", "");
		long expires = System.currentTimeMillis() + TOKEN_LIFETIME_MS;
		sessions.put(token, new Session(a.id, expires));
		return el("userId", String.valueOf(a.id)) + el("pseudo", a.name) + el("token", token)
				+ el("expirationDate", date(expires)) + el("auth", a.auth);
	}

	private Account auth(Request r) {
		String token = r.get("token");
		Session s = token == null ? null : sessions.get(token);
		if (s == null || s.expires < System.currentTimeMillis())
			throw new ApiError(ERR_TOKEN, 401, "Your session has expired, please log in again.");
		return accounts.get(s.userId);
	}

	private static void setProfile(Account a, Request r) {
		a.firstName = r.get("firstName");
		a.lastName = r.get("lastName");
		a.birthdate = r.get("birthdate");
		a.gender = r.get("gender") != null ? Integer.parseInt(r.get("gender")) : 0;
	}

	private String updateAccount(Request r) {
		Account a = auth(r);
		setProfile(a, r);
		return accountXml(a);
	}

	private String avatar(Request r) {
		Account a = auth(r);
		if (r.file == null)
			throw new ApiError(ERR_BAD_FILE, 400, "The picture is missing.");
		a.avatar = r.file;
		a.image = "http://" + r.host + "/avatars/" + a.id + ".jpg";
		return accountXml(a);
	}

	private String accountXml(Account a) {
		return "<account>" + el("email", a.email) + el("name", a.name) + el("firstName", a.firstName)
				+ el("lastName", a.lastName) + el("birthdate", a.birthdate) + el("image", a.image)
				+ el("gender", String.valueOf(a.gender)) + el("auth", a.auth) + "</account>";
	}

	private String loginTrouble(Request r) {
		String email = r.require("email");
		if (getAccount(email) == null)
			throw new ApiError(ERR_UNKNOWN_EMAIL, 404, "No account uses the email address " + email + ".");
		mailsSent.add(email);
		return el("user_message", "An email has been sent to " + email + ".");
	}

	private String feedback(Request r) {
		long userId = r.get("token") != null ? auth(r).id : 0;
		feedback.add(new Feedback(userId, r.get("email"), r.get("subject"), r.require("message")));
		return el("user_message", "Thank you for your message.");
	}

	// ------------------------------------------------------------------ journals

	/**
	 * The trip named by tripId, else the owner's trip for the local journalId, else a new one;
	 * its fields are updated from the request.
	 */
	private Trip trip(Account a, Request r) {
		String tripId = r.get("tripId");
		String journalId = r.require("journalId");
		Trip t;
		if (tripId != null) {
			t = trips.get(tripId);
			if (t == null || t.ownerId != a.id)
				throw new ApiError(ERR_NOT_FOUND, 404, "Unknown journal " + tripId + ".");
		} else {
			t = null;
			for (Trip each : trips.values())
				if (each.ownerId == a.id && each.journalId.equals(journalId))
					t = each;
			if (t == null) {
				String id = String.valueOf(nextTripId++);
				t = new Trip(id, code(), a.id, journalId);
				trips.put(id, t);
			}
		}
		for (String f : new String[] { "title", "description", "countryIso", "timestamp", "type", "participants",
				"shareZalriBex", "shareFacebook", "shareTwitter", "shareCircles" })
			if (r.get(f) != null)
				t.fields.put(f, r.get(f));
		return t;
	}

	private String code() {
		String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 8; i++)
			sb.append(chars.charAt(random.nextInt(chars.length())));
		return sb.toString();
	}

	private static String tripXml(Trip t) {
		return el("tripId", t.id) + el("tripCode", t.code);
	}

	private static Map<String, String> fields(Request r, String... names) {
		Map<String, String> m = new HashMap<String, String>();
		for (String n : names)
			if (r.get(n) != null)
				m.put(n, r.get(n));
		return m;
	}

	private String sendPoi(Request r) {
		Account a = auth(r);
		Trip t = trip(a, r);
		String poiId = r.get("poiId");
		if (poiId != null && !t.pois.containsKey(poiId))
			throw new ApiError(ERR_NOT_FOUND, 404, "Unknown place " + poiId + ".");
		if (poiId == null)
			poiId = String.valueOf(nextPoiId++);
		t.pois.put(poiId, fields(r, "localId", "poiTitle", "comment", "category", "rating", "latitude", "longitude",
				"altitude", "accuracy", "locationOrigin", "startDate", "startDateTimeZone", "endDate", "endDateTimeZone",
				"adrStreetNumber", "adrStreet", "adrCity", "adrCountryIso"));
		return el("poiId", poiId) + tripXml(t);
	}

	private Trip tripHolding(Account a, String kind, String id) {
		for (Trip t : trips.values())
			if (t.ownerId == a.id && (kind.equals("poi") ? t.pois.containsKey(id) : t.photos.containsKey(id)))
				return t;
		throw new ApiError(ERR_NOT_FOUND, 404, "Unknown " + (kind.equals("poi") ? "place " : "photo ") + id + ".");
	}

	private String deletePoi(Request r) {
		Account a = auth(r);
		String poiId = r.require("poiId");
		tripHolding(a, "poi", poiId).pois.remove(poiId);
		return "";
	}

	private String sendPhoto(Request r, boolean upgrade) {
		Account a = auth(r);
		Trip t = trip(a, r);
		if (r.file == null)
			throw new ApiError(ERR_BAD_FILE, 400, "The photo file is missing.");
		String photoId = upgrade ? r.require("photoId") : r.get("photoId");
		Photo p;
		if (photoId != null) {
			p = t.photos.get(photoId);
			if (p == null)
				throw new ApiError(ERR_NOT_FOUND, 404, "Unknown photo " + photoId + ".");
		} else {
			p = new Photo(String.valueOf(nextPhotoId++));
			t.photos.put(p.id, p);
		}
		String poiId = r.get("poiId");
		if (poiId != null && !t.pois.containsKey(poiId))
			throw new ApiError(ERR_NOT_FOUND, 404, "Unknown place " + poiId + ".");
		p.poiId = poiId;
		p.bytes = r.file;
		if (upgrade) {
			p.original = true;
		} else {
			p.original = "1".equals(r.get("original"));
			p.fields.putAll(fields(r, "localId", "caption", "latitude", "longitude", "altitude", "accuracy",
					"photoTimestamp", "timeZone", "privacy"));
		}
		return el("photoId", p.id) + tripXml(t);
	}

	private String deletePhoto(Request r) {
		Account a = auth(r);
		String photoId = r.require("photoId");
		tripHolding(a, "photo", photoId).photos.remove(photoId);
		return "";
	}

	private String sendDay(Request r) {
		Account a = auth(r);
		Trip t = trip(a, r);
		String day = r.require("day");
		if ("1".equals(r.get("deleted"))) {
			if (t.days.remove(day) == null)
				throw new ApiError(ERR_NOT_FOUND, 404, "Unknown day note " + day + ".");
		} else {
			t.days.put(day, fields(r, "day", "timeZone", "dayTitle", "comment"));
		}
		return tripXml(t);
	}

	private String permissions(Request r) throws Exception {
		Account a = auth(r);
		Trip t = trip(a, r);
		Element root = unzipXml(r, "permissions.xml");
		List<Permission> list = new ArrayList<Permission>();
		for (Element p : children(root, "permission")) {
			Element target = first(p, "target");
			Element privacy = first(p, "privacy");
			list.add(new Permission(p.getAttribute("type"), target != null ? target.getAttribute("type") : null,
					target != null ? target.getAttribute("id") : null, privacy != null ? privacy.getTextContent() : null));
		}
		t.permissions.clear();
		t.permissions.addAll(list);
		return tripXml(t);
	}

	private String gpx(Request r) throws Exception {
		Account a = auth(r);
		Trip t = trip(a, r);
		if (r.file == null)
			throw new ApiError(ERR_BAD_FILE, 400, "The GPX file is missing.");
		Element root = xml(new ByteArrayInputStream(r.file));
		if (!"gpx".equals(root.getTagName()))
			throw new ApiError(ERR_BAD_FILE, 400, "The GPX file is not GPX.");
		t.gpx = new String(r.file, StandardCharsets.UTF_8);
		return tripXml(t);
	}

	// ------------------------------------------------------------------ circles

	/**
	 * The request lists all of the client's circles: those left out are deleted, unless they
	 * changed after the client's last sync (lastUpdate; none yet: all are kept), new ones made,
	 * and each listed circle's items become exactly the listed ones.
	 */
	private String circles(Request r) throws Exception {
		Account a = auth(r);
		Element root = unzipXml(r, "circles.xml");
		String now = date(System.currentTimeMillis());
		List<Circle> result = new ArrayList<Circle>();
		for (Element c : children(root, "circle")) {
			String name = c.getAttribute("name");
			Circle circle = null;
			if (c.hasAttribute("id")) {
				circle = findCircle(a, Integer.parseInt(c.getAttribute("id")));
				if (circle == null)
					throw new ApiError(ERR_NOT_FOUND, 404, "Unknown circle " + c.getAttribute("id") + ".");
			} else {
				for (Circle each : a.circles)
					if (each.name.equals(name))
						circle = each;
				if (circle == null) {
					circle = new Circle(nextCircleId++);
					circle.lastUpdate = now;
				}
			}
			String privacy = c.getAttribute("privacy");
			if (!name.equals(circle.name) || !privacy.equals(circle.privacy))
				circle.lastUpdate = now;
			circle.name = name;
			circle.privacy = privacy;

			List<Item> items = new ArrayList<Item>();
			for (Element i : children(c, "item")) {
				Item item = null;
				if (i.hasAttribute("id")) {
					int id = Integer.parseInt(i.getAttribute("id"));
					for (Circle each : a.circles)
						for (Item it : each.items)
							if (it.id == id)
								item = it;
					if (item == null)
						throw new ApiError(ERR_NOT_FOUND, 404, "Unknown circle member " + id + ".");
				} else {
					String contactId = text(i, "contactId");
					String contactType = text(i, "contactType");
					if (contactId == null || !("email".equals(contactType) || "user".equals(contactType)))
						throw new ApiError(ERR_BAD_FILE, 400, "A circle member needs a contactId and a contactType email or user.");
					for (Item it : circle.items)
						if (it.contactId.equals(contactId))
							item = it;
					if (item == null) {
						item = new Item(nextItemId++);
						item.contactId = contactId;
						item.contactType = contactType;
						item.firstName = text(i, "firstName");
						item.lastName = text(i, "lastName");
						item.lastUpdate = now;
					}
				}
				items.add(item);
			}
			if (!items.equals(circle.items))
				circle.lastUpdate = now;
			circle.items.clear();
			circle.items.addAll(items);
			result.add(circle);
		}
		String since = r.get("lastUpdate");
		for (Circle c : a.circles)
			if (!result.contains(c) && (since == null || c.lastUpdate.compareTo(since) > 0))
				result.add(c);
		a.circles.clear();
		a.circles.addAll(result);

		StringBuilder xml = new StringBuilder("<circles>");
		for (Circle c : a.circles) {
			xml.append("<circle id=\"").append(c.id).append("\" name=\"").append(esc(c.name)).append("\" privacy=\"")
					.append(esc(c.privacy)).append("\" owner=\"").append(a.id).append("\">").append(el("last_update", c.lastUpdate));
			for (Item i : c.items)
				xml.append("<item id=\"").append(i.id).append("\" active=\"true\" contactId=\"").append(esc(i.contactId))
						.append("\" contactType=\"").append(esc(i.contactType)).append("\">").append(el("firstName", i.firstName))
						.append(el("lastName", i.lastName)).append(el("last_update", i.lastUpdate)).append("</item>");
			xml.append("</circle>");
		}
		return xml.append("</circles>").toString();
	}

	private static Circle findCircle(Account a, int id) {
		for (Circle c : a.circles)
			if (c.id == id)
				return c;
		return null;
	}

	// ------------------------------------------------------------------ XML helpers

	/**
	 * The root element of the entry named name in the zip sent as the request body.
	 */
	private static Element unzipXml(Request r, String name) throws Exception {
		if (r.file == null)
			throw new ApiError(ERR_BAD_FILE, 400, "The file " + name + ".zip is missing.");
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(r.file));
		for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry())
			if (e.getName().equals(name))
				return xml(new ByteArrayInputStream(readAll(zip)));
		throw new ApiError(ERR_BAD_FILE, 400, "The zip holds no " + name + ".");
	}

	private static Element xml(InputStream in) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setExpandEntityReferences(false);
		Document d = f.newDocumentBuilder().parse(in);
		return d.getDocumentElement();
	}

	private static List<Element> children(Element parent, String tag) {
		List<Element> list = new ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);
			if (n instanceof Element && ((Element) n).getTagName().equals(tag))
				list.add((Element) n);
		}
		return list;
	}

	private static Element first(Element parent, String tag) {
		List<Element> list = children(parent, tag);
		return list.isEmpty() ? null : list.get(0);
	}

	private static String text(Element parent, String tag) {
		Element e = first(parent, tag);
		return e == null ? null : e.getTextContent();
	}

	private static String el(String name, String value) {
		return value == null ? "" : "<" + name + ">" + esc(value) + "</" + name + ">";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	private static String date(long ms) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(new Date(ms));
	}
}
