package com.esri.core.geometry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

/**
 * Stand-in for the ArcGIS Runtime SDK for Android 10.x class GeometryEngine: projects points
 * with proj4j (EPSG definitions from proj4j-epsg).
 */
public class GeometryEngine {
	private static final CRSFactory CRS_FACTORY = new CRSFactory();
	private static final CoordinateTransformFactory TRANSFORM_FACTORY = new CoordinateTransformFactory();
	private static final Map<Integer, CoordinateReferenceSystem> CRS_CACHE = new ConcurrentHashMap<Integer, CoordinateReferenceSystem>();

	private GeometryEngine() {
	}

	/**
	 * Projects a Point (x = longitude for geographic systems). Any other geometry is refused.
	 */
	public static Geometry project(Geometry geometry, SpatialReference inputSR, SpatialReference outputSR) {
		if (inputSR.getID() == outputSR.getID())
			return geometry;
		if (!(geometry instanceof Point))
			throw new UnsupportedOperationException("only points are projected");
		Point point = (Point) geometry;
		// A transform keeps scratch state, so each call builds its own.
		CoordinateTransform transform = TRANSFORM_FACTORY.createTransform(crs(inputSR), crs(outputSR));
		ProjCoordinate out = new ProjCoordinate();
		transform.transform(new ProjCoordinate(point.getX(), point.getY()), out);
		return new Point(out.x, out.y);
	}

	private static CoordinateReferenceSystem crs(SpatialReference sr) {
		return CRS_CACHE.computeIfAbsent(sr.getID(), id -> CRS_FACTORY.createFromName("EPSG:" + id));
	}
}
