package com.esri.android.map.ags;

import com.esri.android.map.Layer;

/**
 * Stand-in for the ArcGIS Runtime SDK for Android 10.x class ArcGISTiledMapServiceLayer: keeps
 * its URL and draws no tiles.
 */
public class ArcGISTiledMapServiceLayer extends Layer {
	private final String url;

	public ArcGISTiledMapServiceLayer(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
