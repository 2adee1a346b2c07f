package com.esri.core.map;

/**
 * Stand-in for the ArcGIS Runtime SDK for Android 10.x class FeatureSet.
 */
public class FeatureSet {
	private Graphic[] graphics = new Graphic[0];

	public Graphic[] getGraphics() {
		return graphics;
	}

	public void setGraphics(Graphic[] graphics) {
		this.graphics = graphics;
	}
}
