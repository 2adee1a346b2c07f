package com.esri.core.symbol;

/**
 * Stand-in for the ArcGIS Runtime SDK for Android 10.x class FillSymbol.
 */
public abstract class FillSymbol extends Symbol {
	private final int color;
	private LineSymbol outline;

	protected FillSymbol(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public LineSymbol getOutline() {
		return outline;
	}

	public void setOutline(LineSymbol outline) {
		this.outline = outline;
	}
}
