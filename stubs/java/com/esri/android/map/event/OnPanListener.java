package com.esri.android.map.event;

import java.io.Serializable;

/**
 * Stand-in for the ArcGIS Runtime SDK for Android 10.x interface OnPanListener. Arguments are the
 * screen positions where the drag started and where the pointer is now.
 */
public interface OnPanListener extends Serializable {
	void prePointerMove(float fromX, float fromY, float toX, float toY);

	void postPointerMove(float fromX, float fromY, float toX, float toY);

	void prePointerUp(float fromX, float fromY, float toX, float toY);

	void postPointerUp(float fromX, float fromY, float toX, float toY);
}
