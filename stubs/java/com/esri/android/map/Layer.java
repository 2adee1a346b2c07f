package com.esri.android.map;

/**
 * Stand-in for the ArcGIS Runtime SDK for Android 10.x class Layer. Scales are denominators;
 * 0 means no limit.
 */
public abstract class Layer {
	/** The map this layer was added to, or null. */
	volatile MapView map;
	private volatile boolean visible = true;
	private volatile double minScale;
	private volatile double maxScale;

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		invalidateMap();
	}

	/**
	 * The widest scale the layer shows at: it is hidden at denominators above this.
	 */
	public void setMinScale(double minScale) {
		this.minScale = minScale;
		invalidateMap();
	}

	/**
	 * The closest scale the layer shows at: it is hidden at denominators below this.
	 */
	public void setMaxScale(double maxScale) {
		this.maxScale = maxScale;
		invalidateMap();
	}

	public boolean isVisibleAtScale(double scale) {
		return (minScale == 0 || scale <= minScale) && (maxScale == 0 || scale >= maxScale);
	}

	/** Safe from any thread: only posts a redraw. */
	void invalidateMap() {
		MapView m = map;
		if (m != null)
			m.postInvalidate();
	}
}
