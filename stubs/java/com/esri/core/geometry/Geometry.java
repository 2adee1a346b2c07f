package com.esri.core.geometry;

/**
 * Stand-in for the ArcGIS Runtime SDK for Android 10.x class Geometry.
 */
public abstract class Geometry {
	public enum Type {
		POINT, ENVELOPE, POLYGON
	}

	public abstract Type getType();

	/**
	 * Fills the given envelope with this geometry's bounds.
	 */
	public abstract void queryEnvelope(Envelope envelope);
}
