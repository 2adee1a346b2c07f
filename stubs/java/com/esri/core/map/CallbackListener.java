package com.esri.core.map;

/**
 * Stand-in for the ArcGIS Runtime SDK for Android 10.x interface CallbackListener.
 */
public interface CallbackListener<V> {
	void onCallback(V result);

	void onError(Throwable e);
}
