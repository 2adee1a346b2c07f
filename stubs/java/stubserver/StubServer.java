/*
 * Stand-in for the two servers the app talks to: the parks data server (GET /parks.json) and the
 * GIS map server's park layer (layer list and feature query under /arcgis/rest/services/DNV/MapServer).
 * Every answer is computed from a local data file (default stubs/parks.json) with org.json, which
 * android-all provides. Localhost only.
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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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

	private static void handle(HttpExchange exchange, String dataFile) throws IOException, JSONException {
		String path = exchange.getRequestURI().getPath();
		if (!"GET".equals(exchange.getRequestMethod())) {
			send(exchange, 404, error(404, "Not found"));
			return;
		}
		JSONArray parks = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getJSONArray("parks");
		if (path.equals("/parks.json")) {
			JSONArray out = new JSONArray();
			for (int p = 0; p < parks.length(); p++) {
				JSONObject entry = new JSONObject(parks.getJSONObject(p).toString());
				entry.remove("Rings");
				out.put(entry);
			}
			send(exchange, 200, out);
		} else if (path.equals(MAP_SERVER + "layers")) {
			// This is a fixed layer list that does not depend on the data file.
			send(exchange, 200, "{\"layers\":[{\"id\":0,\"name\":\"Trails\"},{\"id\":1,\"name\":\"Roads\"},{\"id\":" + PARK_LAYER_ID + ",\"name\":\"Parks\"}]}");
		} else if (path.equals(MAP_SERVER + PARK_LAYER_ID + "/query")) {
			Map<String, String> params = new HashMap<String, String>();
			String query = exchange.getRequestURI().getRawQuery();
			for (String pair : query == null ? new String[0] : query.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				params.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
			// Only a where clause of the form Asset_Id IN ('...', ...) is accepted here, and
			// anything else gets a 400; an ArcGIS map server query takes general SQL where
			// clauses.
			List<String> ids = parseWhere(params.get("where"));
			if (ids == null) {
				send(exchange, 400, error(400, "Unable to parse where clause"));
				return;
			}
			String outFields = params.get("outFields");
			JSONArray features = new JSONArray();
			for (int p = 0; p < parks.length(); p++) {
				JSONObject park = parks.getJSONObject(p);
				if (!ids.contains(park.get("ParkID")))
					continue;
				JSONObject attributes = new JSONObject();
				// Only Asset_Id and Name are filled in, so outFields=* yields empty attributes
				// here, unlike ArcGIS, where * returns every field.
				for (String field : outFields == null || outFields.isEmpty() ? new String[0] : outFields.split(",")) {
					if (field.trim().equalsIgnoreCase("Asset_Id"))
						attributes.put("Asset_Id", park.get("ParkID"));
					else if (field.trim().equalsIgnoreCase("Name"))
						attributes.put("Name", park.get("Name"));
				}
				JSONObject feature = new JSONObject();
				feature.put("attributes", attributes);
				if (!"false".equalsIgnoreCase(params.get("returnGeometry")))
					feature.put("geometry", new JSONObject().put("rings", park.get("Rings")));
				features.put(feature);
			}
			send(exchange, 200, new JSONObject().put("features", features));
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

	private static JSONObject error(int code, String message) {
		Map<String, Object> details = new HashMap<String, Object>();
		details.put("code", code);
		details.put("message", message);
		return new JSONObject(Collections.singletonMap("error", new JSONObject(details)));
	}

	/** The body is JSON text, or org.json's JSONObject or JSONArray, which print as JSON. */
	private static void send(HttpExchange exchange, int status, Object body) throws IOException {
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
