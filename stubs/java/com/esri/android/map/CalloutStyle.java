package com.esri.android.map;

/**
 * Stand-in for the ArcGIS Runtime SDK for Android 10.x class CalloutStyle. Anchors name where the
 * map point sits on the callout box, clockwise from the top-left corner: 0 top-left, 1 top,
 * 2 top-right, 3 right, 4 bottom-right, 5 bottom, 6 bottom-left, 7 left, 8 centre. Sizes are
 * pixels; 0 means the map's size.
 */
public class CalloutStyle {
	private int backgroundColor = 0xffffffff;
	private int frameColor = 0xff808080;
	private int anchor = 5;
	private int maxWidth;
	private int maxHeight;

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public int getFrameColor() {
		return frameColor;
	}

	public void setFrameColor(int frameColor) {
		this.frameColor = frameColor;
	}

	public int getAnchor() {
		return anchor;
	}

	public void setAnchor(int anchor) {
		this.anchor = anchor;
	}

	public int getMaxWidth() {
		return maxWidth;
	}

	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	public int getMaxHeight() {
		return maxHeight;
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}
}
