package com.esri.android.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.esri.android.map.event.OnPanListener;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.android.map.event.OnZoomListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.FillSymbol;
import com.esri.core.symbol.LineSymbol;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.Symbol;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the ArcGIS Runtime SDK for Android 10.x class MapView: a centre and a resolution
 * (map units per pixel, map y up), graphics layers drawn on a plain background, the callout
 * content as the only child. Layers may change from any thread (only redraws are posted); the
 * view itself is used from the UI thread.
 */
public class MapView extends ViewGroup {
	private static final double METRES_PER_INCH = 0.0254;

	private final List<Layer> layers = new CopyOnWriteArrayList<Layer>();
	private final Callout callout = new Callout(this);
	private final GestureDetector gestures;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();

	private double centerX;
	private double centerY;
	private double resolution = 1;
	private Geometry pendingExtent;
	private int pendingPadding;
	private int backgroundColor = Color.WHITE;

	private OnSingleTapListener singleTapListener;
	private OnPanListener panListener;
	private OnZoomListener zoomListener;
	private boolean dragging;
	private float downX;
	private float downY;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				downX = e.getX();
				downY = e.getY();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (singleTapListener != null)
					singleTapListener.onSingleTap(e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				dragging = true;
				if (panListener != null)
					panListener.prePointerMove(downX, downY, e2.getX(), e2.getY());
				centerX += dx * resolution;
				centerY -= dy * resolution;
				viewChanged();
				if (panListener != null)
					panListener.postPointerMove(downX, downY, e2.getX(), e2.getY());
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				zoomAround(e.getX(), e.getY(), 2);
				return true;
			}
		});
	}

	// ---- layers

	public Layer[] getLayers() {
		return layers.toArray(new Layer[0]);
	}

	public void addLayer(Layer layer) {
		layer.map = this;
		layers.add(layer);
		postInvalidate();
	}

	public void removeLayer(Layer layer) {
		if (layers.remove(layer) && layer.map == this)
			layer.map = null;
		postInvalidate();
	}

	/**
	 * Plain list removal: the layers after it move down one index. Out of range is ignored.
	 */
	public void removeLayer(int index) {
		try {
			Layer layer = layers.remove(index);
			if (layer.map == this)
				layer.map = null;
		} catch (IndexOutOfBoundsException e) {
			return;
		}
		postInvalidate();
	}

	/** True once the map has a layer. */
	public boolean isLoaded() {
		return !layers.isEmpty();
	}

	// ---- extent and scale

	public void setExtent(Geometry geometry) {
		setExtent(geometry, 0);
	}

	/**
	 * Fits the geometry's envelope inside the view less padding pixels on each side. Before the
	 * view has a size, the geometry is kept and applied once it has one.
	 */
	public void setExtent(Geometry geometry, int padding) {
		Envelope envelope = new Envelope();
		geometry.queryEnvelope(envelope);
		if (!hasSize()) {
			pendingExtent = geometry;
			pendingPadding = padding;
			setCenter(envelope.getCenter());
			return;
		}
		double w = Math.max(1, getWidth() - 2 * padding);
		double h = Math.max(1, getHeight() - 2 * padding);
		double r = Math.max(envelope.getWidth() / w, envelope.getHeight() / h);
		if (r > 0 && !Double.isInfinite(r))
			resolution = r;
		setCenter(envelope.getCenter());
		viewChanged();
	}

	/**
	 * The visible area; before the view has a size, the pending extent's envelope.
	 */
	public Envelope getExtent() {
		Envelope envelope = new Envelope();
		if (!hasSize()) {
			if (pendingExtent != null)
				pendingExtent.queryEnvelope(envelope);
			else
				envelope = new Envelope(centerX, centerY, centerX, centerY);
			return envelope;
		}
		double halfW = getWidth() * resolution / 2;
		double halfH = getHeight() * resolution / 2;
		return new Envelope(centerX - halfW, centerY - halfH, centerX + halfW, centerY + halfH);
	}

	/**
	 * Scale denominator: metres per pixel times pixels per metre of the screen; NaN before the
	 * view has a size.
	 */
	public double getScale() {
		if (!hasSize())
			return Double.NaN;
		return resolution * dpi() / METRES_PER_INCH;
	}

	public void zoomToScale(Point center, double scale) {
		pendingExtent = null;
		if (center != null)
			setCenter(center);
		if (scale > 0)
			resolution = scale * METRES_PER_INCH / dpi();
		viewChanged();
	}

	/**
	 * The animated flag is ignored in this stub, so the view always jumps at once, while the
	 * library's MapView pans smoothly when it is true.
	 */
	public void centerAt(Point center, boolean animated) {
		if (pendingExtent != null) {
			// moves the pending extent so it keeps its size
			Envelope e = new Envelope();
			pendingExtent.queryEnvelope(e);
			double halfW = e.getWidth() / 2, halfH = e.getHeight() / 2;
			pendingExtent = new Envelope(center.getX() - halfW, center.getY() - halfH,
					center.getX() + halfW, center.getY() + halfH);
		}
		setCenter(center);
		viewChanged();
	}

	public Point getCenter() {
		return new Point(centerX, centerY);
	}

	/** The app's scale limits are kept by MapFragment.checkScale: nothing to do here. */
	public void setMaxScale(double maxScale) {
	}

	public Point toMapPoint(Point screenPoint) {
		return toMapPoint((float) screenPoint.getX(), (float) screenPoint.getY());
	}

	public Point toMapPoint(float x, float y) {
		return new Point(centerX + (x - getWidth() / 2.0) * resolution, centerY - (y - getHeight() / 2.0) * resolution);
	}

	public Point toScreenPoint(Point mapPoint) {
		return new Point(getWidth() / 2.0 + (mapPoint.getX() - centerX) / resolution,
				getHeight() / 2.0 - (mapPoint.getY() - centerY) / resolution);
	}

	private void setCenter(Point center) {
		if (!Double.isNaN(center.getX()) && !Double.isNaN(center.getY())) {
			centerX = center.getX();
			centerY = center.getY();
		}
	}

	private boolean hasSize() {
		return getWidth() > 0 && getHeight() > 0;
	}

	private int dpi() {
		return getResources().getDisplayMetrics().densityDpi;
	}

	/** Zooms in by factor keeping the map point under (x, y) in place. */
	private void zoomAround(float x, float y, double factor) {
		if (zoomListener != null)
			zoomListener.preAction(x, y, factor);
		Point pivot = toMapPoint(x, y);
		resolution /= factor;
		centerX = pivot.getX() - (x - getWidth() / 2.0) * resolution;
		centerY = pivot.getY() + (y - getHeight() / 2.0) * resolution;
		viewChanged();
		if (zoomListener != null)
			zoomListener.postAction(x, y, factor);
	}

	private void viewChanged() {
		postInvalidate();
		if (callout.isShowing())
			post(relayout);
	}

	private final Runnable relayout = new Runnable() {
		@Override
		public void run() {
			requestLayout();
		}
	};

	// ---- state, background, listeners

	/** Nothing runs in the background, so there is nothing to pause. */
	public void pause() {
	}

	/**
	 * Empty in this stub, as is pause; the library's MapView pauses and resumes its map rendering
	 * with these calls.
	 */
	public void unpause() {
	}

	/** The visible extent as "xmin,ymin,xmax,ymax". */
	public String retainState() {
		Envelope e = getExtent();
		return e.getXMin() + "," + e.getYMin() + "," + e.getXMax() + "," + e.getYMax();
	}

	/** Only the background colour is used; no grid is drawn. */
	public void setMapBackground(int backgroundColor, int gridColor, float gridSize, float gridLineSize) {
		this.backgroundColor = backgroundColor;
		postInvalidate();
	}

	public void setOnSingleTapListener(OnSingleTapListener listener) {
		singleTapListener = listener;
	}

	public void setOnPanListener(OnPanListener listener) {
		panListener = listener;
	}

	public void setOnZoomListener(OnZoomListener listener) {
		zoomListener = listener;
	}

	public Callout getCallout() {
		return callout;
	}

	// ---- touch

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a one-finger drag, a single tap and a double tap are handled here; unlike the
		// library's MapView there is no pinch zoom and no fling.
		gestures.onTouchEvent(event);
		int action = event.getActionMasked();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && dragging) {
			dragging = false;
			if (panListener != null) {
				panListener.prePointerUp(downX, downY, event.getX(), event.getY());
				panListener.postPointerUp(downX, downY, event.getX(), event.getY());
			}
		}
		return true;
	}

	// ---- size, callout child

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (pendingExtent != null && w > 0 && h > 0) {
			Geometry extent = pendingExtent;
			pendingExtent = null;
			setExtent(extent, pendingPadding);
		}
	}

	void attachCallout(View content) {
		if (content == null)
			return;
		if (content.getParent() != this) {
			if (content.getParent() instanceof ViewGroup)
				((ViewGroup) content.getParent()).removeView(content);
			addView(content);
		}
		requestLayout();
		invalidate();
	}

	void detachCallout(View content) {
		if (content != null && content.getParent() == this)
			removeView(content);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(w, h);
		CalloutStyle style = callout.getStyle();
		int maxW = style.getMaxWidth() > 0 ? Math.min(style.getMaxWidth(), w) : w;
		int maxH = style.getMaxHeight() > 0 ? Math.min(style.getMaxHeight(), h) : h;
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(maxW, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(maxH, MeasureSpec.AT_MOST));
	}

	private static final float[] ANCHOR_X = { 0, 0.5f, 1, 1, 1, 0.5f, 0, 0, 0.5f };
	private static final float[] ANCHOR_Y = { 0, 0, 0, 0.5f, 1, 1, 1, 0.5f, 0.5f };

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point mapPoint = callout.getMapPoint();
		int anchor = callout.getStyle().getAnchor();
		if (anchor < 0 || anchor >= ANCHOR_X.length)
			anchor = 5;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int cw = child.getMeasuredWidth(), ch = child.getMeasuredHeight();
			int left = 0, top = 0;
			if (mapPoint != null) {
				Point screen = toScreenPoint(mapPoint);
				left = (int) Math.round(screen.getX() - ANCHOR_X[anchor] * cw);
				top = (int) Math.round(screen.getY() - ANCHOR_Y[anchor] * ch);
			}
			child.layout(left, top, left + cw, top + ch);
		}
	}

	// ---- drawing

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(backgroundColor);
		if (!hasSize())
			return;
		double scale = getScale();
		for (Layer layer : layers) {
			// Layers other than GraphicsLayer, such as tiled or feature service layers, are
			// skipped and show nothing, while the library's MapView renders them.
			if (!(layer instanceof GraphicsLayer) || !layer.isVisible() || !layer.isVisibleAtScale(scale))
				continue;
			for (Graphic graphic : ((GraphicsLayer) layer).snapshot())
				drawGraphic(canvas, graphic);
		}
		View content = callout.getContent();
		if (callout.isShowing() && content != null && content.getParent() == this) {
			CalloutStyle style = callout.getStyle();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(style.getBackgroundColor());
			// The callout box is a plain framed rectangle with no leader pointing at the map
			// point, unlike the library's callout.
			canvas.drawRect(content.getLeft(), content.getTop(), content.getRight(), content.getBottom(), paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			paint.setColor(style.getFrameColor());
			canvas.drawRect(content.getLeft(), content.getTop(), content.getRight(), content.getBottom(), paint);
		}
	}

	private void drawGraphic(Canvas canvas, Graphic graphic) {
		Geometry geometry = graphic.getGeometry();
		Symbol symbol = graphic.getSymbol();
		// Only polygons with a FillSymbol and points with a PictureMarkerSymbol are drawn; any
		// other geometry and symbol pair is silently skipped, whereas the library's MapView draws
		// it.
		if (geometry instanceof Polygon && symbol instanceof FillSymbol) {
			path.reset();
			path.setFillType(Path.FillType.EVEN_ODD);
			for (double[][] ring : ((Polygon) geometry).getRings()) {
				for (int i = 0; i < ring.length; i++) {
					Point p = toScreenPoint(new Point(ring[i][0], ring[i][1]));
					if (i == 0)
						path.moveTo((float) p.getX(), (float) p.getY());
					else
						path.lineTo((float) p.getX(), (float) p.getY());
				}
				path.close();
			}
			FillSymbol fill = (FillSymbol) symbol;
			if (Color.alpha(fill.getColor()) > 0) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(fill.getColor());
				canvas.drawPath(path, paint);
			}
			LineSymbol outline = fill.getOutline();
			if (outline != null) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(outline.getColor());
				paint.setStrokeWidth(outline.getWidth());
				canvas.drawPath(path, paint);
			}
		} else if (geometry instanceof Point && symbol instanceof PictureMarkerSymbol) {
			PictureMarkerSymbol marker = (PictureMarkerSymbol) symbol;
			Drawable drawable = marker.getDrawable();
			if (drawable == null)
				return;
			Point p = toScreenPoint((Point) geometry);
			int w = Math.max(0, drawable.getIntrinsicWidth());
			int h = Math.max(0, drawable.getIntrinsicHeight());
			int left = (int) Math.round(p.getX() - w / 2.0);
			// Only the marker's y offset is applied; the library's PictureMarkerSymbol also has an
			// x offset and an angle, which this stub never uses.
			int top = (int) Math.round(p.getY() - h / 2.0 - marker.getOffsetY());
			drawable.setBounds(left, top, left + w, top + h);
			drawable.draw(canvas);
		}
	}
}
