package com.esri.core.geometry;

/**
 * Stand-in for the ArcGIS Runtime SDK for Android 10.x class Envelope.
 */
public class Envelope extends Geometry {
	private double xmin = Double.NaN;
	private double ymin = Double.NaN;
	private double xmax = Double.NaN;
	private double ymax = Double.NaN;

	/**
	 * An empty envelope (all coordinates NaN), to be filled by queryEnvelope.
	 */
	public Envelope() {
	}

	public Envelope(double xmin, double ymin, double xmax, double ymax) {
		setCoords(xmin, ymin, xmax, ymax);
	}

	/**
	 * Package-private in this stub, so only this package can call it; the library's Envelope makes
	 * setCoords public.
	 */
	void setCoords(double xmin, double ymin, double xmax, double ymax) {
		this.xmin = Math.min(xmin, xmax);
		this.ymin = Math.min(ymin, ymax);
		this.xmax = Math.max(xmin, xmax);
		this.ymax = Math.max(ymin, ymax);
	}

	public double getXMin() {
		return xmin;
	}

	public double getYMin() {
		return ymin;
	}

	public double getXMax() {
		return xmax;
	}

	public double getYMax() {
		return ymax;
	}

	public double getWidth() {
		return xmax - xmin;
	}

	public double getHeight() {
		return ymax - ymin;
	}

	public Point getCenter() {
		return new Point((xmin + xmax) / 2, (ymin + ymax) / 2);
	}

	@Override
	public Type getType() {
		return Type.ENVELOPE;
	}

	@Override
	public void queryEnvelope(Envelope envelope) {
		envelope.setCoords(xmin, ymin, xmax, ymax);
	}
}
