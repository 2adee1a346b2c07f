package com.esri.core.symbol;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the ArcGIS Runtime SDK for Android 10.x class PictureMarkerSymbol: a drawable
 * centred on the point, moved up by offsetY pixels.
 */
public class PictureMarkerSymbol extends Symbol {
	private final Drawable drawable;
	private float offsetY;

	public PictureMarkerSymbol(Drawable drawable) {
		this.drawable = drawable;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	/**
	 * The drawable's intrinsic height in pixels.
	 */
	public float getHeight() {
		return drawable.getIntrinsicHeight();
	}

	public float getOffsetY() {
		return offsetY;
	}

	public void setOffsetY(float offsetY) {
		this.offsetY = offsetY;
	}
}
