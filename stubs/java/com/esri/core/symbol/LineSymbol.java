package com.esri.core.symbol;

/**
 * Stand-in for the ArcGIS Runtime SDK for Android 10.x class LineSymbol.
 */
public abstract class LineSymbol extends Symbol {
	private final int color;
	private final float width;

	protected LineSymbol(int color, float width) {
		this.color = color;
		this.width = width;
	}

	public int getColor() {
		return color;
	}

	public float getWidth() {
		return width;
	}
}
