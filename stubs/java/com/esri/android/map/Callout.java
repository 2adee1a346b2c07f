package com.esri.android.map;

import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.view.View;

import com.esri.core.geometry.Point;

import org.xmlpull.v1.XmlPullParser;

/**
 * Stand-in for the ArcGIS Runtime SDK for Android 10.x class Callout: its content view is a child
 * of the MapView, placed at a map point. Use from the UI thread.
 */
public class Callout {
	private final MapView map;
	private CalloutStyle style = new CalloutStyle();
	private View content;
	private Point mapPoint;
	private boolean showing;

	Callout(MapView map) {
		this.map = map;
	}

	/**
	 * Reads backgroundColor, frameColor, anchor, maxWidth and maxHeight from the attributes of the
	 * XML resource's elements ("#aarrggbb" colours, whole numbers).
	 */
	public void setStyle(int xmlResId) {
		CalloutStyle read = new CalloutStyle();
		XmlResourceParser parser = map.getContext().getResources().getXml(xmlResId);
		try {
			for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG)
					continue;
				for (int i = 0; i < parser.getAttributeCount(); i++) {
					String name = parser.getAttributeName(i);
					String value = parser.getAttributeValue(i);
					if ("backgroundColor".equals(name))
						read.setBackgroundColor(Color.parseColor(value));
					else if ("frameColor".equals(name))
						read.setFrameColor(Color.parseColor(value));
					else if ("anchor".equals(name))
						read.setAnchor(Integer.parseInt(value));
					else if ("maxWidth".equals(name))
						read.setMaxWidth(Integer.parseInt(value));
					else if ("maxHeight".equals(name))
						read.setMaxHeight(Integer.parseInt(value));
				}
			}
		} catch (Exception e) {
			// keeps what was read so far
		} finally {
			parser.close();
		}
		setStyle(read);
	}

	public CalloutStyle getStyle() {
		return style;
	}

	public void setStyle(CalloutStyle style) {
		this.style = style;
		if (showing)
			map.requestLayout();
	}

	public View getContent() {
		return content;
	}

	public void setContent(View view) {
		if (showing) {
			map.detachCallout(content);
			map.attachCallout(view);
		}
		content = view;
	}

	public void show(Point mapPoint) {
		this.mapPoint = mapPoint;
		showing = true;
		map.attachCallout(content);
	}

	public void hide() {
		showing = false;
		map.detachCallout(content);
	}

	public boolean isShowing() {
		return showing;
	}

	Point getMapPoint() {
		return mapPoint;
	}
}
