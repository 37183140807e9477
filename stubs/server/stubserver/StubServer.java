/*
 * Stand-in for the RunningFish backend, which can't be had here: a small HTTP server on a free local
 * port. It routes on the URL path alone (case-insensitive, "//" folded, so the placeholder hosts of
 * the app's URLs don't matter), keeps its state in memory for one run, starting from seed.json beside
 * it, and computes every answer from the request and that state. Replies use the app's wire format:
 * {"MobileHead":{"Code":..,"Message":..},"MobileBody":{..}}. The route groups add the endpoints.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class StubServer {

	/** One endpoint: computes the reply from the request and the server's state. */
	public interface Route {
		Reply handle(Request req) throws Exception;
	}

	/** What a request brings: the JSON body, or the parts of a multipart form. */
	public static class Request {
		public final String path;
		public final JsonObject json;
		public final Map<String, byte[]> parts;

		Request(String path, JsonObject json, Map<String, byte[]> parts) {
			this.path = path;
			this.json = json;
			this.parts = parts;
		}

		public String str(String key) {
			return StubServer.str(json, key);
		}

		public long num(String key) {
			JsonElement e = json.get(key);
			return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? 0 : e.getAsLong();
		}

		public String part(String key) {
			byte[] b = parts.get(key);
			return b == null ? null : new String(b, StandardCharsets.UTF_8);
		}
	}

	/** A reply in the app's wire format, or raw bytes (images). */
	public static class Reply {
		final String code, message;
		final JsonObject body;
		final byte[] raw;
		final String type;

		Reply(String code, String message, JsonObject body, byte[] raw, String type) {
			this.code = code;
			this.message = message;
			this.body = body;
			this.raw = raw;
			this.type = type;
		}
	}

	public static Reply ok(String code, JsonObject body) {
		return new Reply(code, "成功", body == null ? new JsonObject() : body, null, null);
	}

	public static Reply fail(String code, String message) {
		return new Reply(code, message, new JsonObject(), null, null);
	}

	public static Reply raw(byte[] data, String type) {
		return new Reply(null, null, null, data, type);
	}

	/** Body helper: obj("Key", value, "Key2", value2, ...). */
	public static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
		}
		return o;
	}

	static final Gson GSON = new Gson();

	private final HttpServer http;
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final AtomicInteger active = new AtomicInteger();
	/** The paths asked for, in order (normalised). */
	public final List<String> served = Collections.synchronizedList(new ArrayList<String>());
	/** The state: the seed data, changed by the requests. */
	public JsonObject data;

	public StubServer() throws IOException {
		reset();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newFixedThreadPool(4));
		AccountRoutes.register(this);
		StationRoutes.register(this);
		TruckRoutes.register(this);
		DeliveryRoutes.register(this);
		NearRoutes.register(this);
		LookupRoutes.register(this);
		DeviceRoutes.register(this);
		http.start();
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** A field of a row as text, or null. */
	public static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	/** A field of a row as a number, or 0. */
	public static double dbl(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
	}

	/** Back to the seed data. */
	public synchronized void reset() {
		InputStream in = StubServer.class.getResourceAsStream("seed.json");
		data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		served.clear();
	}

	/** Registers an endpoint under its path, e.g. "pms/Login/LoginForSimple". */
	public void route(String path, Route route) {
		routes.put(normalise(path), route);
	}

	/** Requests still being answered. */
	public int active() {
		return active.get();
	}

	static String normalise(String path) {
		String p = path.toLowerCase().replaceAll("/+", "/");
		if (p.startsWith("/")) {
			p = p.substring(1);
		}
		if (p.startsWith("api/")) {
			p = p.substring(4);
		}
		return p;
	}

	private void serve(HttpExchange ex) throws IOException {
		active.incrementAndGet();
		try {
			String path = normalise(ex.getRequestURI().getPath());
			served.add(path);
			byte[] in = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			Map<String, byte[]> parts = new HashMap<String, byte[]>();
			JsonObject json = new JsonObject();
			if (type != null && type.startsWith("multipart/form-data")) {
				parts = Multipart.parse(in, type);
			} else if (in.length > 0) {
				JsonElement e = JsonParser.parseString(new String(in, StandardCharsets.UTF_8));
				if (e.isJsonObject()) {
					json = e.getAsJsonObject();
				}
			}
			Route route = routes.get(path);
			Reply reply;
			if (route == null) {
				send(ex, 404, "text/plain", ("no route " + path).getBytes(StandardCharsets.UTF_8));
				return;
			}
			synchronized (this) {
				reply = route.handle(new Request(path, json, parts));
			}
			if (reply.raw != null) {
				send(ex, 200, reply.type, reply.raw);
			} else {
				JsonObject out = new JsonObject();
				out.add("MobileHead", obj("Code", reply.code, "Message", reply.message));
				out.add("MobileBody", reply.body);
				send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			active.decrementAndGet();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	// ---- state helpers shared by the route groups ----

	public JsonArray list(String name) {
		return data.getAsJsonArray(name);
	}

	/** The first row of a seed list whose key has the value (compared as text, case-insensitive). */
	public JsonObject find(String list, String key, Object value) {
		if (value == null) {
			return null;
		}
		for (JsonElement e : list(list)) {
			JsonElement v = e.getAsJsonObject().get(key);
			if (v != null && !v.isJsonNull() && v.getAsString().equalsIgnoreCase(String.valueOf(value))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** Adds a line, stamped now, to a waybill's history (its Logs: OperationTime, Result), as the lookup shows it. */
	public static void log(JsonObject waybill, String result) {
		if (!waybill.has("Logs")) {
			waybill.add("Logs", new JsonArray());
		}
		waybill.getAsJsonArray("Logs").add(obj("OperationTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "Result", result));
	}

	/** The rows of a seed list whose key has the value. */
	public List<JsonObject> where(String list, String key, Object value) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : list(list)) {
			JsonElement v = e.getAsJsonObject().get(key);
			if (v != null && !v.isJsonNull() && v.getAsString().equalsIgnoreCase(String.valueOf(value))) {
				rows.add(e.getAsJsonObject());
			}
		}
		return rows;
	}
}
