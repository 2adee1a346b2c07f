package com.esri.core.map;

import com.esri.core.geometry.Geometry;
import com.esri.core.symbol.Symbol;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ArcGIS Runtime SDK for Android 10.x class Graphic: an unchangeable geometry,
 * symbol and attribute map.
 */
public class Graphic {
	private final Geometry geometry;
	private final Symbol symbol;
	private final Map<String, Object> attributes;

	public Graphic(Geometry geometry, Symbol symbol) {
		this(geometry, symbol, null);
	}

	public Graphic(Geometry geometry, Symbol symbol, Map<String, Object> attributes) {
		this.geometry = geometry;
		this.symbol = symbol;
		this.attributes = attributes == null ? new HashMap<String, Object>() : new HashMap<String, Object>(attributes);
	}

	public Geometry getGeometry() {
		return geometry;
	}

	public Symbol getSymbol() {
		return symbol;
	}

	/**
	 * Returns a copy; changes reach a layer only through GraphicsLayer.updateGraphic.
	 */
	public Map<String, Object> getAttributes() {
		return new HashMap<String, Object>(attributes);
	}

	public Object getAttributeValue(String name) {
		return attributes.get(name);
	}
}
