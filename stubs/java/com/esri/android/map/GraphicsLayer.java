package com.esri.android.map;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.map.Graphic;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ArcGIS Runtime SDK for Android 10.x class GraphicsLayer. Thread-safe: graphics
 * may be added from background threads while the map draws.
 */
public class GraphicsLayer extends Layer {
	private final Map<Integer, Graphic> graphics = new LinkedHashMap<Integer, Graphic>();
	private int nextId = 1;

	public int addGraphic(Graphic graphic) {
		int id;
		synchronized (this) {
			id = nextId++;
			graphics.put(id, graphic);
		}
		invalidateMap();
		return id;
	}

	/**
	 * Replaces the attributes of the graphic with that id; unknown ids are ignored.
	 */
	public void updateGraphic(int id, Map<String, Object> attributes) {
		synchronized (this) {
			Graphic old = graphics.get(id);
			if (old == null)
				return;
			graphics.put(id, new Graphic(old.getGeometry(), old.getSymbol(), attributes));
		}
		invalidateMap();
	}

	public synchronized Graphic getGraphic(int id) {
		return graphics.get(id);
	}

	public void removeAll() {
		synchronized (this) {
			graphics.clear();
		}
		invalidateMap();
	}

	public synchronized int getNumberOfGraphics() {
		return graphics.size();
	}

	/**
	 * Ids of the Point graphics drawn within tolerance pixels of the screen position and of the
	 * Polygon graphics holding it, in the order they were added. Empty when the layer is not in a
	 * laid-out map.
	 */
	public int[] getGraphicIDs(float x, float y, int tolerance) {
		MapView m = map;
		if (m == null || m.getWidth() == 0 || m.getHeight() == 0)
			return new int[0];
		Point tapped = m.toMapPoint(x, y);
		List<Integer> hits = new ArrayList<Integer>();
		synchronized (this) {
			for (Map.Entry<Integer, Graphic> entry : graphics.entrySet()) {
				Geometry geometry = entry.getValue().getGeometry();
				if (geometry instanceof Point) {
					Point screen = m.toScreenPoint((Point) geometry);
					if (Math.hypot(screen.getX() - x, screen.getY() - y) <= tolerance)
						hits.add(entry.getKey());
				} else if (geometry instanceof Polygon) {
					if (((Polygon) geometry).contains(tapped.getX(), tapped.getY()))
						hits.add(entry.getKey());
				}
			}
		}
		int[] ids = new int[hits.size()];
		for (int i = 0; i < ids.length; i++)
			ids[i] = hits.get(i);
		return ids;
	}

	/** A copy of the graphics, in drawing order. */
	synchronized Graphic[] snapshot() {
		return graphics.values().toArray(new Graphic[0]);
	}
}
