package com.esri.android.map.event;

import java.io.Serializable;

/**
 * Stand-in for the ArcGIS Runtime SDK for Android 10.x interface OnSingleTapListener.
 */
public interface OnSingleTapListener extends Serializable {
	void onSingleTap(float x, float y);
}
