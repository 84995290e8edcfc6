// Stand-in for the tracker server the app talks to (the HTTP/JSON platform that commands the real trackers); it keeps a small state in memory, loaded from seed.json, and computes each answer from it.
package trackerserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Every request is dispatched on its "method" field alone (any path, GET query or form-urlencoded POST body) and
 * answered with HTTP 200 and {"code":int,"msg":string,"data":...}. Requests run on a thread pool; the state is
 * guarded by this object's lock.
 */
public class TrackerServer {

	/*
	 * Reply codes. The real server's numbers are unknown: these are plausible picks among the codes the app's RetCode
	 * has a text for, plus the codes the app itself tests (405 session expired, 2003 already bound).
	 */
	static final int OK = 0;
	static final int SESSION_EXPIRED = 405;   // editUser without a logged-in session cookie
	static final int ACCOUNT_EXISTS = 2000;   // registerValid / registerPhone for a phone already registered
	static final int NO_ACCOUNT = 2001;       // unknown account, phone or userId
	static final int WRONG_PASSWORD = 2002;   // login with a wrong password
	static final int ALREADY_BOUND = 2003;    // addDeviceToUser on a bound device (the app shows the 2004 text)
	static final int DEVICE_BOUND = 2004;     // validateDevice on a device that is bound already
	static final int NO_DEVICE = 2005;        // unknown imei
	static final int WRONG_CODE = 2006;       // SMS code wrong, or none sent to that phone
	static final int CODE_NOT_CHECKED = 2007; // registerPhone before registerReview accepted a code
	static final int NOT_YOUR_DEVICE = 2008;  // the imei is not bound to the userId sent
	static final int BAD_PARAM = 2009;        // a required field is missing or malformed
	static final int DEVICE_OFFLINE = 238;    // sendCmd to an offline tracker
	static final int UNKNOWN_METHOD = 10002;  // no such method
	/** sendDictate answers code 0 and one of these as data (the app's table): done, data error, not supported, device interrupted. */
	static final int DONE = 255, DATA_ERROR = 240, NOT_SUPPORTED = 243, INTERRUPTED = 238;
	/** Track points faster than this (km/h) count as "speeding" in a segment. */
	static final double SPEED_LIMIT = 80;

	private static final Gson GSON = new GsonBuilder().serializeNulls().create();

	private final HttpServer http;
	private final ExecutorService pool;

	private final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();      // by id
	private final Map<String, JsonObject> devices = new LinkedHashMap<String, JsonObject>();    // by imei; userId null = free
	private final Map<String, JsonObject> configures = new HashMap<String, JsonObject>();       // by userId
	private final JsonArray brands, trips, alarms, messages, alarmTypes, commands;
	private final JsonObject configureDefaults;
	private final Map<String, String> smsCodes = new HashMap<String, String>();      // phone -> last code sent
	private final Set<String> checkedPhones = new HashSet<String>();                // phones whose code was accepted
	private final Map<String, String> sessions = new HashMap<String, String>();      // JSESSIONID -> userId
	private final Map<String, Set<String>> alarmChecks = new HashMap<String, Set<String>>(); // "userId|imei|type" -> checked ids
	private final Random random = new Random();
	private int nextId = 100001;
	private final Map<String, Long> delays = new ConcurrentHashMap<String, Long>();  // test hook: method -> ms
	private final Set<String> failing = ConcurrentHashMap.newKeySet();               // test hook: methods answered 500

	/** A failed request: answered with this code and null data. */
	private static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	private TrackerServer(int port) throws IOException {
		JsonObject seed = loadSeed();
		for (JsonElement e : seed.getAsJsonArray("users")) users.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
		for (JsonElement e : seed.getAsJsonArray("devices")) devices.put(str(e.getAsJsonObject(), "imei"), e.getAsJsonObject());
		for (JsonElement e : seed.getAsJsonArray("configures")) configures.put(str(e.getAsJsonObject(), "userId"), e.getAsJsonObject());
		brands = seed.getAsJsonArray("brands");
		trips = seed.getAsJsonArray("trips");
		alarms = seed.getAsJsonArray("alarms");
		messages = seed.getAsJsonArray("messages");
		alarmTypes = seed.getAsJsonArray("alarmTypes");
		commands = seed.getAsJsonArray("commands");
		configureDefaults = seed.getAsJsonObject("configureDefaults");

		pool = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "tracker-server");
				t.setDaemon(true);
				return t;
			}
		});
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				TrackerServer.this.handle(ex);
			}
		});
		http.setExecutor(pool);
		http.start();
	}

	/** Starts a server with a fresh state from the seed; port 0 takes any free port. Listens on loopback only. */
	public static TrackerServer start(int port) {
		try {
			return new TrackerServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/**
	 * Test hook: sets a number in a device's record, as the tracker would report it, e.g. "status" (0 = offline),
	 * "lat"/"lng" (a new raw GPS fix) or a field of its "state" / "motor" reports written "state.leftfd".
	 */
	public synchronized void setDeviceField(String imei, String field, Number value) {
		JsonObject o = device(imei);
		int dot = field.indexOf('.');
		if (dot > 0) o = obj(o, field.substring(0, dot));
		o.addProperty(field.substring(dot + 1), value);
	}

	/** Test hook: answers this method only after the given time, as a slow network does. */
	public void delay(String method, long millis) {
		delays.put(method, millis);
	}

	/** Test hook: answers this method with HTTP 500 and no body, as a failing gateway does, until called with false. */
	public void fail(String method, boolean on) {
		if (on) failing.add(method);
		else failing.remove(method);
	}

	public static void main(String[] args) {
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("tujun.port", "8686"));
		TrackerServer server = start(port);
		System.out.println("Tracker server stand-in listening on http://127.0.0.1:" + server.port());
	}

	private static JsonObject loadSeed() {
		InputStream in = TrackerServer.class.getResourceAsStream("/trackerserver/seed.json");
		try {
			// Run by hand from the project root, the seed may not be on the classpath.
			if (in == null) in = new FileInputStream("stubs/trackerserver/seed.json");
			Reader r = new InputStreamReader(in, "UTF-8");
			try {
				return GSON.fromJson(r, JsonObject.class);
			} finally {
				r.close();
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	// ---------------------------------------------------------------- transport

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		parseForm(ex.getRequestURI().getRawQuery(), p);
		if ("POST".equalsIgnoreCase(ex.getRequestMethod())) parseForm(readAll(ex.getRequestBody()), p);
		String method = p.get("method");
		Long wait = method == null ? null : delays.get(method);
		if (wait != null) {
			try {
				Thread.sleep(wait);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		if (method != null && failing.contains(method)) {
			ex.sendResponseHeaders(500, -1);
			ex.close();
			return;
		}
		JsonObject reply = new JsonObject();
		synchronized (this) {
			try {
				JsonElement data = dispatch(method, p, ex);
				reply.addProperty("code", OK);
				reply.addProperty("msg", "ok");
				reply.add("data", data == null ? JsonNull.INSTANCE : data);
			} catch (RuntimeException e) {
				if (!(e instanceof Fail)) e.printStackTrace(); // e.g. a malformed number: answered as a bad parameter
				Fail f = e instanceof Fail ? (Fail) e : new Fail(BAD_PARAM, String.valueOf(e));
				reply.addProperty("code", f.code);
				reply.addProperty("msg", f.getMessage());
				reply.add("data", JsonNull.INSTANCE);
			}
		}
		byte[] body = GSON.toJson(reply).getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Adds the fields of a query string or form body; the first value of a name wins. */
	private static void parseForm(String form, Map<String, String> p) throws IOException {
		if (form == null || form.isEmpty()) return;
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			if (!p.containsKey(k)) p.put(k, v);
		}
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
		return buf.toString("UTF-8");
	}

	private static String cookie(HttpExchange ex, String name) {
		List<String> headers = ex.getRequestHeaders().get("Cookie");
		if (headers == null) return null;
		for (String h : headers) {
			for (String c : h.split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals(name)) return kv[1];
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- methods

	private JsonElement dispatch(String method, Map<String, String> p, HttpExchange ex) {
		if (method == null) throw new Fail(UNKNOWN_METHOD, "no method");
		String userId = p.get("userId");
		if (method.equals("login")) {
			JsonObject u = userByAccount(need(p, "account"));
			if (u == null) throw new Fail(NO_ACCOUNT, "unknown account");
			if (!str(u, "password").equals(p.get("password"))) throw new Fail(WRONG_PASSWORD, "wrong password");
			String sid = UUID.randomUUID().toString().replace("-", "");
			sessions.put(sid, str(u, "id"));
			ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sid + "; Path=/");
			return userInfo(u);
		} else if (method.equals("sendSmsVaidCode")) {
			return sendCode(need(p, "phone"));
		} else if (method.equals("forgetValid")) {
			if (userByAccount(need(p, "phone")) == null) throw new Fail(NO_ACCOUNT, "unknown phone");
			return sendCode(p.get("phone"));
		} else if (method.equals("registerValid")) {
			if (userByAccount(need(p, "phone")) != null) throw new Fail(ACCOUNT_EXISTS, "phone already registered");
			checkedPhones.remove(p.get("phone"));
			return sendCode(p.get("phone"));
		} else if (method.equals("registerReview")) {
			String phone = need(p, "phone");
			if (!need(p, "validCode").equals(smsCodes.get(phone))) throw new Fail(WRONG_CODE, "wrong code");
			checkedPhones.add(phone);
			return null;
		} else if (method.equals("registerPhone")) {
			String phone = need(p, "phone"), password = need(p, "password");
			if (userByAccount(phone) != null) throw new Fail(ACCOUNT_EXISTS, "phone already registered");
			if (!checkedPhones.remove(phone)) throw new Fail(CODE_NOT_CHECKED, "code not checked");
			smsCodes.remove(phone);
			JsonObject u = new JsonObject();
			u.addProperty("id", String.valueOf(nextId++));
			u.addProperty("account", phone);
			u.addProperty("phone", phone);
			u.addProperty("password", password);
			u.addProperty("name", phone);
			u.addProperty("address", "");
			u.addProperty("email", "");
			u.addProperty("status", "01");
			u.addProperty("type", "01");
			u.addProperty("plat", "01");
			u.addProperty("enabledFlag", "Y");
			u.addProperty("creationDate", now());
			users.put(str(u, "id"), u);
			return userInfo(u);
		} else if (method.equals("resetPassword")) {
			String phone = need(p, "phone"), password = need(p, "password");
			JsonObject u = userByAccount(phone);
			if (u == null) throw new Fail(NO_ACCOUNT, "unknown phone");
			if (!need(p, "validCode").equals(smsCodes.get(phone))) throw new Fail(WRONG_CODE, "wrong code");
			smsCodes.remove(phone);
			u.addProperty("password", password);
			return null;
		} else if (method.equals("editUser")) {
			// The app sends no user id here: the session cookie set by login names the user.
			String sid = cookie(ex, "JSESSIONID");
			String id = sid == null ? null : sessions.get(sid);
			if (id == null) throw new Fail(SESSION_EXPIRED, "session expired");
			JsonObject u = users.get(id);
			setIfSent(u, p, "name", "address", "email");
			return userInfo(u);
		} else if (method.equals("validateDevice")) {
			user(userId);
			JsonObject d = device(need(p, "imei"));
			if (str(d, "userId") != null) throw new Fail(DEVICE_BOUND, "device already added");
			return carType(d);
		} else if (method.equals("addDeviceToUser")) {
			JsonObject u = user(userId);
			JsonObject d = device(need(p, "imei"));
			if (str(d, "userId") != null) throw new Fail(ALREADY_BOUND, "device already bound");
			d.addProperty("userId", str(u, "id"));
			d.addProperty("createTime", now());
			// The app sends "" for both and sets them with setCarEdit next; a model chosen before (setCarModel) stays.
			for (String k : new String[] {"carModels", "plateNum"}) {
				String v = p.get(k);
				if (v != null && !v.isEmpty()) d.addProperty(k, v);
			}
			return carType(d);
		} else if (method.equals("getCarList")) {
			user(userId);
			JsonArray list = new JsonArray();
			for (JsonObject d : devices.values()) if (userId.equals(str(d, "userId"))) list.add(car(d));
			// Code 0 with [] when there are none: MainActivity needs code 0 to show its "no device" panel.
			return list;
		} else if (method.equals("setCarEdit")) {
			setIfSent(own(p), p, "carModels", "plateNum", "deviceName"); // fields left out stay
			return null;
		} else if (method.equals("deleteCar")) {
			own(p).add("userId", JsonNull.INSTANCE);
			return null;
		} else if (method.equals("getDeviceDetail")) {
			return carInfo(own(p));
		} else if (method.equals("getCarBrand")) {
			return carBrands(need(p, "type"), p.get("fid"));
		} else if (method.equals("getCarDeviceState")) {
			return carState(own(p));
		} else if (method.equals("getHeartbeat")) {
			return motorState(own(p));
		} else if (method.equals("sendDictate")) {
			return new JsonPrimitive(dictate(own(p), need(p, "type"), p.get("val")));
		} else if (method.equals("sendCmd")) {
			return sendCmd(own(p), need(p, "code"), p.get("param") == null ? "" : p.get("param"));
		} else if (method.equals("getCommanList")) {
			return commandList(own(p), p.get("language"));
		} else if (method.equals("setCarModel")) {
			JsonObject d = device(need(p, "imei"));
			// Called while adding a device too, before addDeviceToUser binds it: a free device is fine.
			if (str(d, "userId") != null && !str(d, "userId").equals(userId)) throw new Fail(NOT_YOUR_DEVICE, "not your device");
			d.addProperty("carModels", need(p, "val"));
			return new JsonPrimitive("255");
		} else if (method.equals("getConfigure")) {
			return configure(user(userId));
		} else if (method.equals("editConfigure")) {
			// The security variant sends trunk and fortified instead of the notification fields: both are saved as sent.
			setIfSent(configure(user(userId)), p, "message", "shock", "sound", "startTime", "endTime", "dayall", "trunk", "fortified");
			return new JsonPrimitive(1);
		} else if (method.equals("getOneLevelType")) {
			user(userId);
			JsonArray list = new JsonArray();
			for (JsonElement e : alarmTypes) {
				JsonObject t = copy(e.getAsJsonObject(), "id", "key", "value");
				t.addProperty("enableFlag", 1);
				list.add(t);
			}
			return list;
		} else if (method.equals("getChild")) {
			user(userId);
			String type = need(p, "alarmType");
			Set<String> checked = alarmChecks.get(userId + "|" + p.get("imei") + "|" + type);
			JsonArray list = new JsonArray();
			for (JsonElement e : alarmType(type).getAsJsonArray("children")) {
				JsonObject c = copy(e.getAsJsonObject(), "id", "key", "value");
				c.addProperty("parentId", type);
				c.addProperty("enabledFlag", 1);
				// Until the user saves a choice for this device and type, the seed's defaults apply.
				boolean on = checked == null ? num(e.getAsJsonObject(), "isCheck") == 1 : checked.contains(str(c, "id"));
				c.addProperty("isCheck", on ? 1 : 0);
				list.add(c);
			}
			return list;
		} else if (method.equals("alertgetSetting")) {
			user(userId);
			String type = need(p, "type");
			Set<String> ids = new HashSet<String>();
			for (JsonElement e : alarmType(type).getAsJsonArray("children")) ids.add(str(e.getAsJsonObject(), "id"));
			Set<String> checked = new HashSet<String>();
			for (String id : (p.get("val") == null ? "" : p.get("val")).split(",")) if (ids.contains(id.trim())) checked.add(id.trim());
			alarmChecks.put(userId + "|" + p.get("imei") + "|" + type, checked);
			return null;
		} else if (method.equals("getAlertInfo")) {
			return alertInfo(user(userId), p);
		} else if (method.equals("getMessageInfo")) {
			List<JsonObject> mine = messagesOf(user(userId), p.get("imei"));
			List<JsonObject> items = new ArrayList<JsonObject>();
			for (JsonObject m : mine) {
				JsonObject item = m.deepCopy();
				item.remove("userId");
				item.addProperty("devName", devName(str(m, "imei"))); // always present: the app reads it unchecked
				item.addProperty("enabledFlag", "1");
				items.add(item);
			}
			JsonObject page = page(items, p, true);
			// Opening the message centre (page 1) reads them all.
			if (page.get("currentPage").getAsString().equals("1")) for (JsonObject m : mine) m.addProperty("isRead", "1");
			return page;
		} else if (method.equals("getMsgUnReadCount")) {
			int n = 0;
			for (JsonObject m : messagesOf(user(userId), p.get("imei"))) if ("0".equals(str(m, "isRead"))) n++;
			return new JsonPrimitive(n);
		} else if (method.equals("geozoneSave")) {
			return geozoneSave(own(p), p);
		} else if (method.equals("getGeozoneInfo")) {
			return geozoneInfo(own(p));
		} else if (method.equals("getGeozoneAlarmStatus")) {
			return new JsonPrimitive(num(obj(device(need(p, "imei")), "geozone"), "enabled"));
		} else if (method.equals("enabledGeozone")) {
			JsonObject d = device(need(p, "imei"));
			String en = need(p, "enable");
			if (!en.equals("0") && !en.equals("1")) throw new Fail(BAD_PARAM, "enable must be 0 or 1");
			obj(d, "geozone").addProperty("enabled", Integer.parseInt(en));
			return null;
		} else if (method.equals("getLocation")) {
			return car(own(p));
		} else if (method.equals("segmentPage")) {
			String imei = str(device(need(p, "imei")), "imei");
			List<JsonObject> all = tripsOf(imei, "", "~");
			Collections.reverse(all); // newest first
			JsonObject page = page(all, p, false);
			List<JsonObject> slice = new ArrayList<JsonObject>();
			for (JsonElement e : page.getAsJsonArray("result")) slice.add(e.getAsJsonObject());
			return segments(slice);
		} else if (method.equals("segmentByTime")) {
			String imei = str(device(need(p, "imei")), "imei");
			return segments(tripsOf(imei, from(need(p, "startTime")), to(need(p, "endTime"))));
		} else if (method.equals("segmentByDay")) {
			String imei = str(device(need(p, "imei")), "imei");
			return segments(tripsOf(imei, from(need(p, "day")), to(p.get("day"))));
		} else if (method.equals("trackByTime")) {
			String imei = str(device(need(p, "imei")), "imei");
			String from = from(need(p, "startTime")), to = to(need(p, "endTime"));
			JsonArray list = new JsonArray();
			for (JsonObject trip : tripsOf(imei, "", "~")) {
				for (JsonElement e : trip.getAsJsonArray("points")) {
					JsonArray pt = e.getAsJsonArray();
					String t = pt.get(4).getAsString();
					if (t.compareTo(from) >= 0 && t.compareTo(to) <= 0) list.add(track(pt));
				}
			}
			return list;
		}
		throw new Fail(UNKNOWN_METHOD, "unknown method " + method);
	}

	// ---------------------------------------------------------------- accounts

	private JsonObject user(String id) {
		JsonObject u = id == null ? null : users.get(id);
		if (u == null) throw new Fail(NO_ACCOUNT, "unknown user");
		return u;
	}

	private JsonObject userByAccount(String account) {
		for (JsonObject u : users.values()) if (account.equals(str(u, "account")) || account.equals(str(u, "phone"))) return u;
		return null;
	}

	/** LoginRspData: the account without its password. */
	private static JsonObject userInfo(JsonObject u) {
		JsonObject info = u.deepCopy();
		info.remove("password");
		return info;
	}

	/** Stands in for the SMS: the code goes to System.out. */
	private JsonElement sendCode(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
		System.out.println("SMS to " + phone + ": " + code);
		return null;
	}

	private JsonObject configure(JsonObject u) {
		String userId = str(u, "id");
		JsonObject c = configures.get(userId);
		if (c == null) {
			c = configureDefaults.deepCopy();
			c.addProperty("id", String.valueOf(nextId++));
			c.addProperty("userId", userId);
			c.addProperty("userAccount", str(u, "account"));
			c.addProperty("createat", now());
			configures.put(userId, c);
		}
		return c;
	}

	// ---------------------------------------------------------------- devices

	private JsonObject device(String imei) {
		JsonObject d = imei == null ? null : devices.get(imei);
		if (d == null) throw new Fail(NO_DEVICE, "unknown imei");
		return d;
	}

	/** The device named by "imei", which must be bound to the "userId" sent. */
	private JsonObject own(Map<String, String> p) {
		JsonObject d = device(need(p, "imei"));
		if (p.get("userId") == null || !p.get("userId").equals(str(d, "userId"))) throw new Fail(NOT_YOUR_DEVICE, "not your device");
		return d;
	}

	private String devName(String imei) {
		JsonObject d = imei == null ? null : devices.get(imei);
		return d == null || str(d, "deviceName") == null ? "" : str(d, "deviceName");
	}

	private static JsonObject carType(JsonObject d) {
		return copy(d, "imei", "mcType", "sfVersion", "vehicleIcon");
	}

	/** Car: the device as listed and located (direction is integer text, lat/lng raw GPS, status 1 = online). */
	private static JsonObject car(JsonObject d) {
		JsonObject c = copy(d, "id", "imei", "deviceName", "plateNum", "carModels", "vehicleIcon", "type", "url", "createTime",
				"lat", "lng", "gpsSpeed", "direction", "acc", "status", "time", "addres");
		c.addProperty("vechleNumber", str(d, "plateNum"));
		return c;
	}

	private JsonObject carInfo(JsonObject d) {
		JsonObject c = copy(d, "id", "imei", "deviceName", "plateNum", "carModels", "engineNum", "simPhone", "type");
		c.addProperty("createTime", millis(str(d, "createTime")));
		c.addProperty("expireTime", millis(str(d, "expireTime")));
		double metres = 0;
		for (JsonObject trip : tripsOf(str(d, "imei"), "", "~")) metres += segment(trip).get("distance").getAsDouble();
		c.addProperty("distance", String.format(Locale.ROOT, "%.1f", metres / 1000)); // km
		boolean armed = num(obj(d, "state"), "burglar") == 1 || num(obj(d, "motor"), "fortifyStatus") == 1;
		c.addProperty("fortification", armed ? "1" : "0");
		// The brand's logo: the first id of the model path "brand,series,model".
		String models = str(d, "carModels");
		String brandId = models == null ? "" : models.split(",")[0];
		c.addProperty("brandIcon", "");
		for (JsonElement e : brands) if (str(e.getAsJsonObject(), "id").equals(brandId)) c.addProperty("brandIcon", str(e.getAsJsonObject(), "ico"));
		return c;
	}

	/** type "1": brands; "2": series of brand fid; "3": models of series fid. */
	private JsonArray carBrands(String type, String fid) {
		if (!type.equals("1") && (fid == null || fid.isEmpty())) throw new Fail(BAD_PARAM, "fid missing");
		JsonArray list = new JsonArray();
		for (JsonElement e : brands) {
			JsonObject b = e.getAsJsonObject();
			if (!type.equals(str(b, "type")) || (!type.equals("1") && !fid.equals(String.valueOf(num(b, "fid"))))) continue;
			JsonObject c = b.deepCopy();
			c.addProperty("fid", num(b, "fid"));
			c.addProperty("enabledFlag", 1);
			c.addProperty("seriesState", 1);
			c.addProperty("seriesOrder", list.size() + 1);
			list.add(c);
		}
		return list;
	}

	private JsonObject carState(JsonObject d) {
		JsonObject s = obj(d, "state").deepCopy();
		boolean online = num(d, "status") != 0, armed = num(s, "burglar") == 1;
		s.addProperty("onlineStatus", online ? 1 : 0);
		s.addProperty("defense", armed ? 1 : 0);
		s.addProperty("custTips", (online ? "Online" : "Offline") + (armed ? ", armed" : ", disarmed"));
		s.addProperty("code", OK);
		return s;
	}

	private JsonObject motorState(JsonObject d) {
		JsonObject m = obj(d, "motor");
		boolean online = num(d, "status") != 0, armed = num(m, "fortifyStatus") == 1;
		JsonObject s = new JsonObject();
		s.addProperty("fortifyStatus", armed ? 1 : 0);
		s.addProperty("oilEleStatus", num(m, "oilEleStatus"));
		s.addProperty("accStatus", num(d, "acc"));
		s.addProperty("onlineStatus", online ? 1 : 0);
		s.addProperty("time", str(d, "time"));
		s.addProperty("custTips", (online ? "Online" : "Offline") + (armed ? ", armed" : ", disarmed"));
		s.addProperty("code", OK);
		return s;
	}

	/** sendDictate (car orders): the tracker's result code, 255 = done. */
	private int dictate(JsonObject d, String type, String val) {
		if (num(d, "status") == 0) return INTERRUPTED; // an offline tracker cannot be reached
		if (type.equals("burglarStatus") || type.equals("statusTrunk")) {
			if (!"0".equals(val) && !"1".equals(val)) return DATA_ERROR;
			obj(d, "state").addProperty(type.equals("burglarStatus") ? "burglar" : "trunk", Integer.parseInt(val));
			return DONE;
		}
		// findcar (horn) and test (CAN test mode on "0" / off "1") change no state the app reads.
		return type.equals("findcar") || type.equals("test") ? DONE : NOT_SUPPORTED;
	}

	/** sendCmd (motorcycle commands): the command text goes to the tracker; the known ones change the motor state. */
	private JsonObject sendCmd(JsonObject d, String code, String param) {
		if (num(d, "status") == 0) throw new Fail(DEVICE_OFFLINE, "device offline");
		if (code.contains("%S") && param.isEmpty()) throw new Fail(BAD_PARAM, "param missing");
		JsonObject m = obj(d, "motor");
		if (code.equals("111#")) {
			m.addProperty("fortifyStatus", 1);
		} else if (code.equals("000#")) {
			m.addProperty("fortifyStatus", 0);
		} else if (code.equals("RELAY,%S#")) {
			if (!param.equals("0") && !param.equals("1")) throw new Fail(BAD_PARAM, "param must be 0 or 1");
			m.addProperty("oilEleStatus", Integer.parseInt(param)); // 1 = oil and power cut
		}
		JsonObject c = new JsonObject();
		c.addProperty("code", code);
		c.addProperty("param", param);
		c.addProperty("cmd", code.replace("%S", param));
		c.addProperty("userId", str(d, "userId"));
		c.addProperty("sendStatus", 1);
		c.addProperty("time", now());
		return c;
	}

	/** The commands a motorcycle tracker takes (cars take none), named in the language asked ("zh", else English). */
	private JsonArray commandList(JsonObject d, String language) {
		JsonArray list = new JsonArray();
		if (!"mtc".equalsIgnoreCase(str(d, "vehicleIcon"))) return list;
		String lang = "zh".equals(language) ? "zh" : "en";
		for (JsonElement e : commands) {
			JsonObject c = e.getAsJsonObject().deepCopy();
			c.addProperty("codeName", str(c.getAsJsonObject("codeName"), lang));
			c.addProperty("remarks", str(c.getAsJsonObject("remarks"), lang));
			c.addProperty("userId", str(d, "userId"));
			list.add(c);
		}
		return list;
	}

	private JsonElement geozoneSave(JsonObject d, Map<String, String> p) {
		String radius = need(p, "radius");
		if (Double.parseDouble(radius) <= 0) throw new Fail(BAD_PARAM, "radius");
		// geom is "(lat,lng)"
		String[] ll = need(p, "geom").replace("(", "").replace(")", "").split(",");
		if (ll.length != 2) throw new Fail(BAD_PARAM, "geom");
		JsonObject g = obj(d, "geozone");
		g.addProperty("radius", radius);
		g.addProperty("lat", Double.parseDouble(ll[0].trim()));
		g.addProperty("lng", Double.parseDouble(ll[1].trim()));
		g.addProperty("mapType", p.get("mapType"));
		g.addProperty("type", p.get("type"));
		g.addProperty("createAt", now());
		return null;
	}

	/** GEOBean, or null when the device has no fence. */
	private JsonElement geozoneInfo(JsonObject d) {
		JsonObject g = d.getAsJsonObject("geozone");
		if (g == null || str(g, "radius") == null) return null;
		JsonObject point = copy(g, "lat", "lng");
		JsonArray points = new JsonArray();
		points.add(point);
		JsonObject geom = new JsonObject();
		geom.addProperty("radius", str(g, "radius"));
		geom.addProperty("type", "circle");
		geom.add("point", points);
		JsonObject bean = copy(g, "mapType", "createAt");
		String id = "G" + str(d, "id");
		bean.addProperty("id", id);
		bean.addProperty("fenId", id);
		bean.addProperty("geozId", id);
		bean.addProperty("userId", str(d, "userId"));
		bean.addProperty("remark", str(g, "type"));
		bean.addProperty("addres", "");
		bean.addProperty("scale", 0);
		bean.addProperty("code", 0);
		bean.add("geom", geom);
		return bean;
	}

	// ---------------------------------------------------------------- messages

	/** Alarms of the devices bound to the user, newest first, optionally of one imei and one alarmType. */
	private JsonObject alertInfo(JsonObject u, Map<String, String> p) {
		String userId = str(u, "id"), imei = p.get("imei"), type = p.get("type");
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : alarms) {
			JsonObject a = e.getAsJsonObject();
			JsonObject d = devices.get(str(a, "imei"));
			if (d == null || !userId.equals(str(d, "userId"))) continue;
			if (imei != null && !imei.isEmpty() && !imei.equals(str(a, "imei"))) continue;
			if (type != null && !type.isEmpty() && !type.equals(str(a, "alarmType"))) continue;
			JsonObject item = a.deepCopy();
			item.addProperty("userId", userId);
			item.addProperty("devName", devName(str(a, "imei")));
			item.addProperty("updationDate", str(a, "pushTime"));
			item.addProperty("enableFlag", 1);
			list.add(item);
		}
		sortDesc(list, "pushTime");
		return page(list, p, false);
	}

	/** Message-centre items of the user, newest first; imei "" or absent = all. */
	private List<JsonObject> messagesOf(JsonObject u, String imei) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : messages) {
			JsonObject m = e.getAsJsonObject();
			if (!str(u, "id").equals(str(m, "userId"))) continue;
			if (imei != null && !imei.isEmpty() && !imei.equals(str(m, "imei"))) continue;
			list.add(m);
		}
		sortDesc(list, "time");
		return list;
	}

	/** AlarmMsg / MsgInfo page (MsgInfo has its numbers as text); pageNo from 1, pageSize 10 by default. */
	private static JsonObject page(List<JsonObject> all, Map<String, String> p, boolean asText) {
		int no = Math.max(1, p.get("pageNo") == null ? 1 : Integer.parseInt(p.get("pageNo")));
		int size = Math.max(1, p.get("pageSize") == null ? 10 : Integer.parseInt(p.get("pageSize")));
		int total = all.size(), start = Math.min(total, (no - 1) * size), end = Math.min(total, start + size);
		JsonObject page = new JsonObject();
		String[] keys = {"currentPage", "pageSize", "totalPage", "totalRecord", "startRow", "endRow"};
		int[] vals = {no, size, (total + size - 1) / size, total, start, end};
		for (int i = 0; i < keys.length; i++) {
			if (asText) page.addProperty(keys[i], String.valueOf(vals[i]));
			else page.addProperty(keys[i], vals[i]);
		}
		JsonArray result = new JsonArray();
		for (JsonObject o : all.subList(start, end)) result.add(o);
		page.add("result", result);
		return page;
	}

	// ---------------------------------------------------------------- trips

	/** Trips of the imei whose start time is within [from, to] (text compare: "yyyy-MM-dd HH:mm:ss"), oldest first. */
	private List<JsonObject> tripsOf(String imei, String from, String to) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : trips) {
			JsonObject t = e.getAsJsonObject();
			String start = t.getAsJsonArray("points").get(0).getAsJsonArray().get(4).getAsString();
			if (imei.equals(str(t, "imei")) && start.compareTo(from) >= 0 && start.compareTo(to) <= 0) list.add(t);
		}
		Collections.sort(list, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return startOf(a).compareTo(startOf(b));
			}
		});
		return list;
	}

	private static String startOf(JsonObject trip) {
		return trip.getAsJsonArray("points").get(0).getAsJsonArray().get(4).getAsString();
	}

	/** A day alone ("yyyy-MM-dd") starts at 00:00:00 and ends at 23:59:59. */
	private static String from(String t) {
		return t.length() == 10 ? t + " 00:00:00" : t;
	}

	private static String to(String t) {
		return t.length() == 10 ? t + " 23:59:59" : t;
	}

	/** One trip as a Segment: distance (metres) along its points, times from its first and last point. */
	private JsonObject segment(JsonObject trip) {
		JsonArray pts = trip.getAsJsonArray("points");
		JsonArray first = pts.get(0).getAsJsonArray(), last = pts.get(pts.size() - 1).getAsJsonArray();
		double metres = 0;
		int speeding = 0;
		for (int i = 0; i < pts.size(); i++) {
			JsonArray pt = pts.get(i).getAsJsonArray();
			if (i > 0) metres += metres(pts.get(i - 1).getAsJsonArray(), pt);
			if (pt.get(2).getAsDouble() > SPEED_LIMIT) speeding++;
		}
		long secs = (millis(last.get(4).getAsString()) - millis(first.get(4).getAsString())) / 1000;
		double fuel = trip.get("fuel").getAsDouble();
		JsonObject s = copy(trip, "imei", "startAddr", "endAddr", "rapida", "rapidd", "stopacc", "fuel");
		s.addProperty("startTime", first.get(4).getAsString());
		s.addProperty("endTime", last.get(4).getAsString());
		s.addProperty("distance", Math.round(metres));
		s.addProperty("runTimeSecond", secs);
		s.addProperty("avgSpeed", round1(secs > 0 ? metres / secs * 3.6 : 0));
		s.addProperty("avgFuel", String.valueOf(round1(metres > 0 ? fuel * 100000 / metres : 0))); // L/100 km
		s.addProperty("speeding", speeding);
		s.addProperty("startLat", first.get(0).getAsString());
		s.addProperty("startLng", first.get(1).getAsString());
		s.addProperty("endLat", last.get(0).getAsString());
		s.addProperty("endLng", last.get(1).getAsString());
		s.addProperty("lastLat", last.get(0).getAsString());
		s.addProperty("lastLng", last.get(1).getAsString());
		s.addProperty("enabledFlag", "1");
		s.addProperty("endFlag", "1");
		return s;
	}

	/** Segments: the trips' segments with their totals (distance in metres, time in ms, avgSpeed km/h, avgFuel L/100 km). */
	private JsonObject segments(List<JsonObject> list) {
		JsonArray segs = new JsonArray();
		double metres = 0, fuel = 0;
		long secs = 0;
		for (JsonObject trip : list) {
			JsonObject s = segment(trip);
			metres += s.get("distance").getAsDouble();
			secs += s.get("runTimeSecond").getAsLong();
			fuel += s.get("fuel").getAsDouble();
			segs.add(s);
		}
		JsonObject r = new JsonObject();
		r.addProperty("distance", metres);
		r.addProperty("time", secs * 1000);
		r.addProperty("avgSpeed", round1(secs > 0 ? metres / secs * 3.6 : 0));
		r.addProperty("avgFuel", round1(metres > 0 ? fuel * 100000 / metres : 0));
		r.add("segment", segs);
		return r;
	}

	/** Track from a seed point [lat, lng, gpsSpeed, direction, gpsTime]. */
	private static JsonObject track(JsonArray pt) {
		JsonObject t = new JsonObject();
		t.add("lat", pt.get(0));
		t.add("lng", pt.get(1));
		t.add("gpsSpeed", pt.get(2));
		t.addProperty("direction", pt.get(3).getAsInt());
		t.add("gpsTime", pt.get(4));
		return t;
	}

	/** Great-circle distance in metres between two points [lat, lng, ...]. */
	private static double metres(JsonArray a, JsonArray b) {
		double la1 = Math.toRadians(a.get(0).getAsDouble()), la2 = Math.toRadians(b.get(0).getAsDouble());
		double dLa = la2 - la1, dLo = Math.toRadians(b.get(1).getAsDouble() - a.get(1).getAsDouble());
		double h = Math.pow(Math.sin(dLa / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	// ---------------------------------------------------------------- helpers

	private static String need(Map<String, String> p, String k) {
		String v = p.get(k);
		if (v == null || v.isEmpty()) throw new Fail(BAD_PARAM, k + " missing");
		return v;
	}

	private static String str(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static int num(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? 0 : e.getAsInt();
	}

	/** The child object k of o, added empty if absent. */
	private static JsonObject obj(JsonObject o, String k) {
		if (!o.has(k) || !o.get(k).isJsonObject()) o.add(k, new JsonObject());
		return o.getAsJsonObject(k);
	}

	private static JsonObject copy(JsonObject o, String... keys) {
		JsonObject c = new JsonObject();
		for (String k : keys) if (o.has(k)) c.add(k, o.get(k).deepCopy());
		return c;
	}

	private static void setIfSent(JsonObject o, Map<String, String> p, String... keys) {
		for (String k : keys) if (p.containsKey(k)) o.addProperty(k, p.get(k));
	}

	private JsonObject alarmType(String id) {
		for (JsonElement e : alarmTypes) if (id.equals(str(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
		throw new Fail(BAD_PARAM, "unknown alarm type");
	}

	private static void sortDesc(List<JsonObject> list, final String key) {
		Collections.sort(list, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return str(b, key).compareTo(str(a, key));
			}
		});
	}

	private static double round1(double v) {
		return Math.round(v * 10) / 10.0;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** "yyyy-MM-dd HH:mm:ss" as epoch ms; 0 when empty. */
	private static long millis(String t) {
		if (t == null || t.isEmpty()) return 0;
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(t).getTime();
		} catch (ParseException e) {
			throw new Fail(BAD_PARAM, "bad time " + t);
		}
	}
}
