package com.esri.android.map.event;

import java.io.Serializable;

/**
 * Stand-in for the ArcGIS Runtime SDK for Android 10.x interface OnZoomListener. Arguments are
 * the screen pivot and the zoom factor.
 */
public interface OnZoomListener extends Serializable {
	void preAction(float pivotX, float pivotY, double factor);

	void postAction(float pivotX, float pivotY, double factor);
}
