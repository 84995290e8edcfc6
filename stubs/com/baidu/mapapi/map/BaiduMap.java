// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.BaiduMap); the real SDK (a map renderer) is
// not served. It keeps what the app puts on the map: overlays, camera (centre and zoom), map type,
// listeners and the info window; its MapView draws them on a plain surface.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import android.graphics.Point;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	static final float MIN_ZOOM = 3f;
	static final float MAX_ZOOM = 19f;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnMapDrawFrameCallback {
		void onMapDrawFrame(GL10 gl, MapStatus status);
	}

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	private final MapView mMapView;
	private final Projection mProjection;
	final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private LatLng mTarget = new LatLng(39.915, 116.404);
	private float mZoom = 12f;
	private int mMapType = MAP_TYPE_NORMAL;
	private InfoWindow mInfoWindow;

	OnMarkerClickListener mMarkerClickListener;
	OnMapClickListener mMapClickListener;
	OnMapLoadedCallback mLoadedCallback;
	OnMapDrawFrameCallback mDrawFrameCallback;
	OnMapTouchListener mTouchListener;

	BaiduMap(MapView mapView) {
		mMapView = mapView;
		mProjection = new Projection(this);
	}

	public float getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public MapStatus getMapStatus() {
		return new MapStatus(mTarget, mZoom, new Point(mMapView.getWidth() / 2, mMapView.getHeight() / 2));
	}

	/** Null until the map is loaded, i.e. until its view has a size. */
	public Projection getProjection() {
		return mMapView.isLoaded() ? mProjection : null;
	}

	public void setMapType(int type) {
		mMapType = type;
		mMapView.invalidate();
	}

	public int getMapType() {
		return mMapType;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		overlay.mMap = this;
		mOverlays.add(overlay);
		mMapView.invalidate();
		return overlay;
	}

	/** The overlays on the map, oldest first (a copy). */
	public List<Overlay> getOverlays() {
		return new ArrayList<Overlay>(mOverlays);
	}

	void removeOverlay(Overlay overlay) {
		overlay.mMap = null;
		mOverlays.remove(overlay);
		mMapView.invalidate();
	}

	void overlayChanged() {
		mMapView.invalidate();
	}

	/** Removes every overlay and the info window. */
	public void clear() {
		for (Overlay overlay : mOverlays) {
			overlay.mMap = null;
		}
		mOverlays.clear();
		hideInfoWindow();
		mMapView.invalidate();
	}

	public void setMapStatus(MapStatusUpdate update) {
		apply(update);
	}

	/** Applied at once: the plain map has no animation. */
	public void animateMapStatus(MapStatusUpdate update) {
		apply(update);
	}

	/**
	 * The duration is ignored and the update applied at once, whereas the Baidu SDK animates the
	 * map status over that many milliseconds.
	 */
	public void animateMapStatus(MapStatusUpdate update, int durationMs) {
		apply(update);
	}

	private void apply(MapStatusUpdate u) {
		if (u.bounds != null) {
			LatLng ne = u.bounds.northeast;
			LatLng sw = u.bounds.southwest;
			mTarget = new LatLng((ne.latitude + sw.latitude) / 2, (ne.longitude + sw.longitude) / 2);
			int w = mMapView.getWidth();
			int h = mMapView.getHeight();
			if (w > 0 && h > 0) {
				double mx = (ne.longitude - sw.longitude) * Projection.metersPerDegreeLng(mTarget.latitude);
				double my = (ne.latitude - sw.latitude) * Projection.METERS_PER_DEGREE;
				double mpp = Math.max(mx / w, my / h);
				mZoom = mpp > 0 ? (float) (18 - Math.log(mpp) / Math.log(2)) : MAX_ZOOM;
			}
		}
		if (u.target != null) {
			mTarget = u.target;
		}
		if (!Float.isNaN(u.zoom)) {
			mZoom = u.zoom;
		}
		mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, mZoom + u.zoomBy));
		mMapView.statusChanged();
	}

	void moveTarget(LatLng target) {
		mTarget = target;
		mMapView.statusChanged();
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		hideInfoWindow();
		mInfoWindow = infoWindow;
		mMapView.addView(infoWindow.mView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	public void hideInfoWindow() {
		if (mInfoWindow != null) {
			mMapView.removeView(mInfoWindow.mView);
			mInfoWindow = null;
		}
	}

	/** The info window shown now, or null. */
	public InfoWindow getInfoWindow() {
		return mInfoWindow;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mMapClickListener = listener;
	}

	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		mLoadedCallback = callback;
	}

	public void setOnMapDrawFrameCallback(OnMapDrawFrameCallback callback) {
		mDrawFrameCallback = callback;
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		mTouchListener = listener;
	}
}
