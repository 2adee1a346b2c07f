/*
 * Stand-in for the two servers the app talks to: the parks data server (GET /parks.json) and the
 * GIS map server's park layer (layer list and feature query under /arcgis/rest/services/DNV/MapServer).
 * Every answer is computed from a local data file (default stubs/parks.json). Localhost only.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

	public static final int PARK_LAYER_ID = 3;
	private static final String MAP_SERVER = "/arcgis/rest/services/DNV/MapServer/";
	private static final Pattern WHERE = Pattern.compile("\\s*(\\w+)\\s+IN\\s*\\((.*)\\)\\s*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	public static HttpServer start(int port, String dataFile) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange, dataFile);
			} catch (Exception e) {
				send(exchange, 500, error(500, String.valueOf(e)));
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		String dataFile = args.length > 1 ? args[1] : "stubs/parks.json";
		start(port, dataFile);
		System.out.println("StubServer on http://localhost:" + port + "/ with " + dataFile);
	}

	@SuppressWarnings("unchecked")
	private static void handle(HttpExchange exchange, String dataFile) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (!"GET".equals(exchange.getRequestMethod())) {
			send(exchange, 404, error(404, "Not found"));
			return;
		}
		List<Object> parks = (List<Object>) ((Map<String, Object>) new Json(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).parse()).get("parks");
		if (path.equals("/parks.json")) {
			List<Object> out = new ArrayList<Object>();
			for (Object p : parks) {
				Map<String, Object> entry = new LinkedHashMap<String, Object>((Map<String, Object>) p);
				entry.remove("Rings");
				out.add(entry);
			}
			send(exchange, 200, out);
		} else if (path.equals(MAP_SERVER + "layers")) {
			send(exchange, 200, new Json("{\"layers\":[{\"id\":0,\"name\":\"Trails\"},{\"id\":1,\"name\":\"Roads\"},{\"id\":" + PARK_LAYER_ID + ",\"name\":\"Parks\"}]}").parse());
		} else if (path.equals(MAP_SERVER + PARK_LAYER_ID + "/query")) {
			Map<String, String> params = new HashMap<String, String>();
			String query = exchange.getRequestURI().getRawQuery();
			for (String pair : query == null ? new String[0] : query.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				params.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
			List<String> ids = parseWhere(params.get("where"));
			if (ids == null) {
				send(exchange, 400, error(400, "Unable to parse where clause"));
				return;
			}
			String outFields = params.get("outFields");
			List<Object> features = new ArrayList<Object>();
			for (Object p : parks) {
				Map<String, Object> park = (Map<String, Object>) p;
				if (!ids.contains(park.get("ParkID")))
					continue;
				Map<String, Object> attributes = new LinkedHashMap<String, Object>();
				for (String field : outFields == null || outFields.isEmpty() ? new String[0] : outFields.split(",")) {
					if (field.trim().equalsIgnoreCase("Asset_Id"))
						attributes.put("Asset_Id", park.get("ParkID"));
					else if (field.trim().equalsIgnoreCase("Name"))
						attributes.put("Name", park.get("Name"));
				}
				Map<String, Object> feature = new LinkedHashMap<String, Object>();
				feature.put("attributes", attributes);
				if (!"false".equalsIgnoreCase(params.get("returnGeometry"))) {
					Map<String, Object> geometry = new LinkedHashMap<String, Object>();
					geometry.put("rings", park.get("Rings"));
					feature.put("geometry", geometry);
				}
				features.add(feature);
			}
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			result.put("features", features);
			send(exchange, 200, result);
		} else {
			send(exchange, 404, error(404, "Not found"));
		}
	}

	/**
	 * Parses "Asset_Id IN ('A', 'O''B')" into the list of ids, or returns null if it cannot.
	 */
	private static List<String> parseWhere(String where) {
		Matcher m = WHERE.matcher(where == null ? "" : where);
		if (!m.matches() || !m.group(1).equalsIgnoreCase("Asset_Id"))
			return null;
		List<String> ids = new ArrayList<String>();
		String list = m.group(2).trim();
		int i = 0;
		while (i < list.length()) {
			if (list.charAt(i) != '\'')
				return null;
			StringBuilder id = new StringBuilder();
			for (i++; ; i++) {
				if (i >= list.length())
					return null;
				if (list.charAt(i) == '\'') {
					if (i + 1 < list.length() && list.charAt(i + 1) == '\'')
						i++;
					else
						break;
				}
				id.append(list.charAt(i));
			}
			ids.add(id.toString());
			for (i++; i < list.length() && Character.isWhitespace(list.charAt(i)); i++);
			if (i < list.length()) {
				if (list.charAt(i) != ',')
					return null;
				for (i++; i < list.length() && Character.isWhitespace(list.charAt(i)); i++);
				if (i >= list.length())
					return null;
			}
		}
		return ids;
	}

	private static Object error(int code, String message) {
		Map<String, Object> details = new LinkedHashMap<String, Object>();
		details.put("code", (long) code);
		details.put("message", message);
		Map<String, Object> error = new LinkedHashMap<String, Object>();
		error.put("error", details);
		return error;
	}

	private static void send(HttpExchange exchange, int status, Object body) throws IOException {
		StringBuilder sb = new StringBuilder();
		Json.write(body, sb);
		byte[] bytes = sb.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/**
	 * Tiny JSON reader and writer: objects are LinkedHashMap, arrays List, numbers Long or Double.
	 */
	static class Json {
		private final String s;
		private int i;

		Json(String s) {
			this.s = s;
		}

		Object parse() {
			Object value = value();
			if (skip() < s.length())
				throw new IllegalArgumentException("Trailing data at " + i);
			return value;
		}

		private int skip() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i)))
				i++;
			return i;
		}

		/** Consumes c if it is the next non-blank character. */
		private boolean next(char c) {
			if (skip() < s.length() && s.charAt(i) == c) {
				i++;
				return true;
			}
			return false;
		}

		private void expect(char c) {
			if (!next(c))
				throw new IllegalArgumentException("Expected " + c + " at " + i);
		}

		private Object value() {
			char c = skip() < s.length() ? s.charAt(i) : 0;
			if (c == '{') {
				Map<String, Object> map = new LinkedHashMap<String, Object>();
				i++;
				if (next('}'))
					return map;
				do {
					String key = string();
					expect(':');
					map.put(key, value());
				} while (next(','));
				expect('}');
				return map;
			}
			if (c == '[') {
				List<Object> list = new ArrayList<Object>();
				i++;
				if (next(']'))
					return list;
				do {
					list.add(value());
				} while (next(','));
				expect(']');
				return list;
			}
			if (c == '"')
				return string();
			for (String word : new String[] {"true", "false", "null"}) {
				if (s.startsWith(word, i)) {
					i += word.length();
					return word.equals("null") ? null : Boolean.valueOf(word);
				}
			}
			int start = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0)
				i++;
			String number = s.substring(start, i);
			if (number.isEmpty())
				throw new IllegalArgumentException("Unexpected character at " + i);
			return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
		}

		private String string() {
			expect('"');
			StringBuilder sb = new StringBuilder();
			while (true) {
				if (i >= s.length())
					throw new IllegalArgumentException("Unterminated string");
				char c = s.charAt(i++);
				if (c == '"')
					return sb.toString();
				if (c != '\\') {
					sb.append(c);
					continue;
				}
				char e = s.charAt(i++);
				switch (e) {
					case 'b': sb.append('\b'); break;
					case 'f': sb.append('\f'); break;
					case 'n': sb.append('\n'); break;
					case 'r': sb.append('\r'); break;
					case 't': sb.append('\t'); break;
					case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
					default: sb.append(e);
				}
			}
		}

		@SuppressWarnings("unchecked")
		static void write(Object o, StringBuilder sb) {
			if (o instanceof Map) {
				sb.append('{');
				String sep = "";
				for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
					sb.append(sep);
					write(e.getKey(), sb);
					sb.append(':');
					write(e.getValue(), sb);
					sep = ",";
				}
				sb.append('}');
			} else if (o instanceof List) {
				sb.append('[');
				String sep = "";
				for (Object item : (List<Object>) o) {
					sb.append(sep);
					write(item, sb);
					sep = ",";
				}
				sb.append(']');
			} else if (o instanceof String) {
				sb.append('"');
				for (char c : ((String) o).toCharArray()) {
					if (c == '"' || c == '\\')
						sb.append('\\').append(c);
					else if (c < 0x20)
						sb.append(String.format("\\u%04x", (int) c));
					else
						sb.append(c);
				}
				sb.append('"');
			} else {
				sb.append(o);
			}
		}
	}
}
