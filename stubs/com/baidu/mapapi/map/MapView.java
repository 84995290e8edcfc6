// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MapView); the real SDK (a map renderer) is not
// served. A plain surface: a solid colour per map type, polylines as lines and markers as dots placed
// by the Projection around the map's centre, and the info window's view above its position. The map
// counts as loaded once the view has a size (the loaded callback is then posted); each camera change
// posts one draw-frame callback. A drag pans the map; a tap hits the marker under it (within 20 dp)
// or else reports a map click.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {

	private final BaiduMap mMap;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mDensity;
	private final int mTouchSlop;
	private boolean mLoaded, mDestroyed, mFramePosted, mDragging;
	private float mDownX, mDownY, mLastX, mLastY;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		mDensity = getResources().getDisplayMetrics().density;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMap = new BaiduMap(this);
	}

	public BaiduMap getMap() {
		return mMap;
	}

	/**
	 * This does nothing in this stub, unlike the SDK's MapView, which pauses its map here.
	 */
	public void onPause() {
	}

	/**
	 * This does nothing in this stub, unlike the SDK's MapView, which resumes its map here.
	 */
	public void onResume() {
	}

	/** After this no callback is delivered any more. */
	public void onDestroy() {
		mDestroyed = true;
		mMap.hideInfoWindow();
	}

	boolean isLoaded() {
		return mLoaded;
	}

	void statusChanged() {
		invalidate();
		if (mMap.getInfoWindow() != null) {
			requestLayout();
		}
		if (mLoaded && !mFramePosted) {
			mFramePosted = true;
			post(new Runnable() {
				@Override
				public void run() {
					mFramePosted = false;
					if (!mDestroyed && mMap.mDrawFrameCallback != null) {
						mMap.mDrawFrameCallback.onMapDrawFrame(null, mMap.getMapStatus());
					}
				}
			});
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (!mLoaded && w > 0 && h > 0) {
			mLoaded = true;
			post(new Runnable() {
				@Override
				public void run() {
					if (!mDestroyed && mMap.mLoadedCallback != null) {
						mMap.mLoadedCallback.onMapLoaded();
					}
				}
			});
		}
		statusChanged();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		InfoWindow window = mMap.getInfoWindow();
		if (window != null && mLoaded) {
			Point p = mMap.getProjection().toScreenLocation(window.mPosition);
			View v = window.mView;
			int l = p.x - v.getMeasuredWidth() / 2;
			int t = p.y + window.mYOffset - v.getMeasuredHeight();
			v.layout(l, t, l + v.getMeasuredWidth(), t + v.getMeasuredHeight());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(mMap.getMapType() == BaiduMap.MAP_TYPE_SATELLITE ? 0xFF4B5E43 : 0xFFF1EEE8);
		if (!mLoaded) {
			return;
		}
		Projection projection = mMap.getProjection();
		mPaint.setStyle(Paint.Style.STROKE);
		for (Overlay overlay : mMap.mOverlays) {
			if (overlay instanceof Polyline) {
				Polyline line = (Polyline) overlay;
				List<LatLng> points = line.getPoints();
				Path path = new Path();
				for (int i = 0; i < points.size(); i++) {
					Point p = projection.toScreenLocation(points.get(i));
					if (i == 0) {
						path.moveTo(p.x, p.y);
					} else {
						path.lineTo(p.x, p.y);
					}
				}
				mPaint.setColor(line.getColor());
				mPaint.setStrokeWidth(line.mWidth);
				canvas.drawPath(path, mPaint);
			}
		}
		for (Overlay overlay : mMap.mOverlays) {
			if (overlay instanceof Marker) {
				Point p = projection.toScreenLocation(((Marker) overlay).getPosition());
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setColor(0xFFE53935);
				canvas.drawCircle(p.x, p.y, 7 * mDensity, mPaint);
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setStrokeWidth(2 * mDensity);
				mPaint.setColor(0xFFFFFFFF);
				canvas.drawCircle(p.x, p.y, 7 * mDensity, mPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = event.getX();
			mDownY = mLastY = event.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.hypot(event.getX() - mDownX, event.getY() - mDownY) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging && mLoaded) {
				mMap.moveTarget(mMap.getProjection().fromScreen(getWidth() / 2f + mLastX - event.getX(),
						getHeight() / 2f + mLastY - event.getY()));
				mLastX = event.getX();
				mLastY = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!mDragging && mLoaded) {
				tap(event.getX(), event.getY());
			}
			break;
		default:
			break;
		}
		if (!mDestroyed && mMap.mTouchListener != null) {
			mMap.mTouchListener.onTouch(event);
		}
		return true;
	}

	private void tap(float x, float y) {
		Projection projection = mMap.getProjection();
		for (int i = mMap.mOverlays.size() - 1; i >= 0; i--) {
			Overlay overlay = mMap.mOverlays.get(i);
			if (overlay instanceof Marker) {
				Point p = projection.toScreenLocation(((Marker) overlay).getPosition());
				if (Math.hypot(p.x - x, p.y - y) <= 20 * mDensity) {
					if (mMap.mMarkerClickListener != null) {
						mMap.mMarkerClickListener.onMarkerClick((Marker) overlay);
					}
					return;
				}
			}
		}
		if (mMap.mMapClickListener != null) {
			mMap.mMapClickListener.onMapClick(projection.fromScreen(x, y));
		}
	}
}
