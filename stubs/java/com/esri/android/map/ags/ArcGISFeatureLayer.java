package com.esri.android.map.ags;

import com.esri.android.map.Layer;
import com.esri.core.geometry.Polygon;
import com.esri.core.map.CallbackListener;
import com.esri.core.map.FeatureSet;
import com.esri.core.map.Graphic;
import com.esri.core.tasks.ags.query.Query;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the ArcGIS Runtime SDK for Android 10.x class ArcGISFeatureLayer: only
 * queryFeatures, as one HTTP GET of the layer's /query endpoint (f=json). Draws nothing.
 */
public class ArcGISFeatureLayer extends Layer {
	public enum MODE {
		SNAPSHOT, ONDEMAND, SELECTION
	}

	private static final int TIMEOUT_MS = 5000;

	private final String url;

	/**
	 * The mode argument is ignored in this stub; the library's layer uses it to choose which
	 * features it fetches and keeps.
	 */
	public ArcGISFeatureLayer(String url, MODE mode) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Runs on a new background thread; the callback is called from that thread.
	 */
	public void queryFeatures(final Query query, final CallbackListener<FeatureSet> callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				FeatureSet result;
				try {
					result = parse(get(queryUrl(query)));
				} catch (Exception e) {
					callback.onError(e);
					return;
				}
				callback.onCallback(result);
			}
		}, "ArcGISFeatureLayer-query").start();
	}

	/**
	 * Only the where clause and out fields reach the server, while the library's layer also sends
	 * the query's other settings.
	 */
	private String queryUrl(Query query) throws IOException {
		String where = query.getWhere() == null ? "1=1" : query.getWhere();
		String fields = query.getOutFields() == null ? "*" : String.join(",", query.getOutFields());
		return url + "/query?where=" + URLEncoder.encode(where, "UTF-8") + "&outFields="
				+ URLEncoder.encode(fields, "UTF-8") + "&returnGeometry=true&f=json";
	}

	private static String get(String address) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		connection.setConnectTimeout(TIMEOUT_MS);
		connection.setReadTimeout(TIMEOUT_MS);
		try {
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + status + " from " + address);
			try (InputStream in = connection.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} finally {
			connection.disconnect();
		}
	}

	private static FeatureSet parse(String body) throws Exception {
		JSONObject answer = new JSONObject(body);
		if (answer.has("error"))
			throw new IOException("server error: " + answer.get("error"));
		JSONArray features = answer.getJSONArray("features");
		Graphic[] graphics = new Graphic[features.length()];
		for (int i = 0; i < graphics.length; i++) {
			JSONObject feature = features.getJSONObject(i);
			Map<String, Object> attributes = new HashMap<String, Object>();
			JSONObject jsonAttributes = feature.optJSONObject("attributes");
			if (jsonAttributes != null) {
				for (Iterator<String> keys = jsonAttributes.keys(); keys.hasNext();) {
					String key = keys.next();
					Object value = jsonAttributes.get(key);
					attributes.put(key, value == JSONObject.NULL ? null : value);
				}
			}
			// Only polygon geometry is read; a feature with point or line geometry gets null
			// geometry here, unlike the library.
			Polygon polygon = null;
			JSONObject geometry = feature.optJSONObject("geometry");
			if (geometry != null && geometry.has("rings")) {
				polygon = new Polygon();
				JSONArray rings = geometry.getJSONArray("rings");
				for (int r = 0; r < rings.length(); r++) {
					JSONArray jsonRing = rings.getJSONArray(r);
					double[][] ring = new double[jsonRing.length()][];
					for (int p = 0; p < ring.length; p++) {
						JSONArray xy = jsonRing.getJSONArray(p);
						ring[p] = new double[] { xy.getDouble(0), xy.getDouble(1) };
					}
					polygon.addRing(ring);
				}
			}
			graphics[i] = new Graphic(polygon, null, attributes);
		}
		FeatureSet featureSet = new FeatureSet();
		featureSet.setGraphics(graphics);
		return featureSet;
	}
}
