package com.esri.core.symbol;

/**
 * Stand-in for the ArcGIS Runtime SDK for Android 10.x class SimpleFillSymbol.
 */
public class SimpleFillSymbol extends FillSymbol {
	public SimpleFillSymbol(int color) {
		super(color);
	}
}
