package com.esri.core.geometry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the ArcGIS Runtime SDK for Android 10.x class Polygon: a list of rings, each an
 * array of {x, y} vertices.
 */
public class Polygon extends Geometry {
	private final List<double[][]> rings = new ArrayList<double[][]>();

	public void addRing(double[][] ring) {
		rings.add(ring);
	}

	public List<double[][]> getRings() {
		return Collections.unmodifiableList(rings);
	}

	/**
	 * Even-odd ray casting over all rings, so holes are left out.
	 */
	public boolean contains(double x, double y) {
		boolean inside = false;
		for (double[][] ring : rings) {
			for (int i = 0, j = ring.length - 1; i < ring.length; j = i++) {
				double xi = ring[i][0], yi = ring[i][1], xj = ring[j][0], yj = ring[j][1];
				if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi)
					inside = !inside;
			}
		}
		return inside;
	}

	@Override
	public Type getType() {
		return Type.POLYGON;
	}

	@Override
	public void queryEnvelope(Envelope envelope) {
		double xmin = Double.NaN, ymin = Double.NaN, xmax = Double.NaN, ymax = Double.NaN;
		for (double[][] ring : rings) {
			for (double[] p : ring) {
				xmin = Double.isNaN(xmin) ? p[0] : Math.min(xmin, p[0]);
				ymin = Double.isNaN(ymin) ? p[1] : Math.min(ymin, p[1]);
				xmax = Double.isNaN(xmax) ? p[0] : Math.max(xmax, p[0]);
				ymax = Double.isNaN(ymax) ? p[1] : Math.max(ymax, p[1]);
			}
		}
		envelope.setCoords(xmin, ymin, xmax, ymax);
	}
}
