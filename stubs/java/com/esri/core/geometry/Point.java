package com.esri.core.geometry;

/**
 * Stand-in for the ArcGIS Runtime SDK for Android 10.x class Point.
 */
public class Point extends Geometry {
	private final double x;
	private final double y;

	public Point(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	@Override
	public Type getType() {
		return Type.POINT;
	}

	@Override
	public void queryEnvelope(Envelope envelope) {
		envelope.setCoords(x, y, x, y);
	}
}
