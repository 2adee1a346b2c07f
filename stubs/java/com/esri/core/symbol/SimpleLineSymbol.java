package com.esri.core.symbol;

/**
 * Stand-in for the ArcGIS Runtime SDK for Android 10.x class SimpleLineSymbol (every style is
 * drawn solid).
 */
public class SimpleLineSymbol extends LineSymbol {
	public enum STYLE {
		SOLID, DASH, DOT, NULL
	}

	public SimpleLineSymbol(int color, float width, STYLE style) {
		super(color, width);
	}
}
