/*
 * Drawer container whose content view, the second child, slides right over the menu, the first
 * child, up to 75% of the layout width. Dragging and open()/close() all end in setMainLeft.
 * setMainLeft shifts the content, shows or hides the menu, derives the Close/Drag/Open status and
 * notifies the listener. mMainLeft is the one source of position, and onLayout reapplies it after
 * every layout pass. Touches begin in startTouch. The intercept step decides whether a gesture
 * belongs to the drawer, and onTouchEvent moves the content and settles it on release.
 */
package com.talrator.tujun2.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Sliding drawer: child 0 is the left menu, child 1 the main content. The content moves right by
 * the menu width (75% of the width) to show the menu, by dragging it or by open()/close().
 */
public class DragLayout extends FrameLayout {

	/**
	 * onDrag receives the open fraction from 0 to 1 on every position change. onOpen and onClose
	 * fire only when the status changes to that end state.
	 */
	public interface DragListener {
		void onOpen();

		void onClose();

		void onDrag(float percent);
	}

	public enum Status {
		Drag, Open, Close
	}

	private DragListener mDragListener;
	private Status mStatus = Status.Close;
	/**
	 * Views whose touches the drawer never takes, such as horizontally scrolling children.
	 * Duplicates are not added twice.
	 */
	private List<View> mIgnoredViews = new ArrayList<View>();
	private ValueAnimator mAnimator;
	private int mTouchSlop;
	/**
	 * The content offset at which the drawer counts as fully open: 75% of the width, set in
	 * onSizeChanged.
	 */
	private int mRange;
	private int mMainLeft;
	private float mDownX, mDownY;
	/**
	 * The content offset when the finger went down. Drag positions are computed relative to it,
	 * not added up from each move.
	 */
	private int mDownLeft;
	private boolean mDragging;
	/**
	 * Set when the gesture started inside an ignored view. The drawer then leaves the whole
	 * gesture to its children.
	 */
	private boolean mIgnore;

	public DragLayout(Context context) {
		this(context, null);
	}

	public DragLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setDragListener(DragListener listener) {
		mDragListener = listener;
	}

	public Status getStatus() {
		return mStatus;
	}

	public void addIgnoredView(View v) {
		if (!mIgnoredViews.contains(v)) {
			mIgnoredViews.add(v);
		}
	}

	public void removeIgnoredView(View v) {
		mIgnoredViews.remove(v);
	}

	public void open(boolean animate) {
		moveTo(mRange, animate);
	}

	public void close(boolean animate) {
		moveTo(0, animate);
	}

	private View getMenu() {
		return getChildAt(0);
	}

	private View getMain() {
		return getChildAt(1);
	}

	/**
	 * Any running animation is canceled first, so two animations never fight over the content
	 * position.
	 */
	private void moveTo(int left, boolean animate) {
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
		// Without animation, or when already at the target, the content jumps directly. This also
		// avoids a zero-length animation.
		if (!animate || left == mMainLeft) {
			setMainLeft(left);
			return;
		}
		// Animates from the current offset to the target over 250 ms, moving the content on every
		// frame through setMainLeft.
		mAnimator = ValueAnimator.ofInt(mMainLeft, left);
		mAnimator.setDuration(250);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				setMainLeft((Integer) animation.getAnimatedValue());
			}
		});
		final int target = left;
		mAnimator.addListener(new AnimatorListenerAdapter() {
			private boolean canceled;

			public void onAnimationCancel(Animator animation) {
				canceled = true;
			}

			// Cancel also triggers onAnimationEnd. The flag keeps a canceled animation from
			// snapping the content to its old target after a drag or a newer moveTo has taken
			// over.
			public void onAnimationEnd(Animator animation) {
				if (!canceled) {
					setMainLeft(target);
				}
			}
		});
		mAnimator.start();
	}

	private void setMainLeft(int left) {
		View main = getMain();
		if (main != null) {
			// Shifting by the difference moves the content without a layout pass. For example,
			// with the content at 100 and a target of 300, it is offset by 200.
			main.offsetLeftAndRight(left - main.getLeft());
		}
		mMainLeft = left;
		if (getMenu() != null) {
			// The menu is visible only while some part of it is uncovered. At offset 0 it is
			// INVISIBLE.
			getMenu().setVisibility(left > 0 ? View.VISIBLE : View.INVISIBLE);
		}
		invalidate();
		Status old = mStatus;
		// The status follows the offset alone. At or below 0 it is Close, at or above mRange it is
		// Open, and anything between is Drag.
		if (left <= 0) {
			mStatus = Status.Close;
		} else if (left >= mRange) {
			mStatus = Status.Open;
		} else {
			mStatus = Status.Drag;
		}
		if (mDragListener == null) {
			return;
		}
		// Worked example: width 1000 gives a range of 750, and an offset of 375 reports 0.5. A
		// range of 0, before the first size change, reports 0.
		mDragListener.onDrag(mRange > 0 ? (float) left / mRange : 0);
		if (old != mStatus) {
			if (mStatus == Status.Open) {
				mDragListener.onOpen();
			} else if (mStatus == Status.Close) {
				mDragListener.onClose();
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// An open drawer stays fully open when the size changes by moving its offset to the new
		// range. onLayout then applies that offset, because setMainLeft is not called here. Any
		// other offset keeps its pixel value.
		boolean open = mStatus == Status.Open;
		mRange = (int) (w * 0.75f);
		if (open) {
			mMainLeft = mRange;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		View main = getMain();
		if (main != null) {
			// super.onLayout puts the content back at its layout position, so the drawer offset
			// has to be applied again after every layout.
			main.offsetLeftAndRight(mMainLeft - main.getLeft());
		}
		if (getMenu() != null) {
			getMenu().setVisibility(mMainLeft > 0 ? View.VISIBLE : View.INVISIBLE);
		}
	}

	private boolean inIgnoredView(MotionEvent ev) {
		Rect rect = new Rect();
		for (View v : mIgnoredViews) {
			// Hidden views are skipped. A touch counts as inside when its raw screen point falls
			// in the view's visible rectangle.
			if (v.isShown() && v.getGlobalVisibleRect(rect)
					&& rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
				return true;
			}
		}
		return false;
	}

	private void startTouch(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mDownLeft = mMainLeft;
		mDragging = false;
		mIgnore = inIgnoredView(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			// While the menu is open, a touch on the content belongs to the drawer (a tap closes it).
			return !mIgnore && mStatus != Status.Close && ev.getX() >= mMainLeft;
		case MotionEvent.ACTION_MOVE:
			if (mIgnore) {
				return false;
			}
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			// The drawer takes over only after a move past the touch slop that is more horizontal
			// than vertical. It must also be rightward, or happen while the drawer is not fully
			// closed. A leftward swipe on a closed drawer stays with the children.
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)
					&& (dx > 0 || mMainLeft > 0)) {
				mDragging = true;
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			return !mIgnore;
		case MotionEvent.ACTION_MOVE:
			if (mIgnore) {
				return false;
			}
			float dx = ev.getX() - mDownX;
			// Once past the slop in either direction, every later move is treated as a drag.
			if (!mDragging && Math.abs(dx) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				if (mAnimator != null) {
					mAnimator.cancel();
					mAnimator = null;
				}
				int left = mDownLeft + (int) dx;
				// The new offset is clamped to between 0 and mRange. For example, with a range of
				// 750, starting at 0 and moving 900 px right stops at 750.
				setMainLeft(Math.max(0, Math.min(mRange, left)));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIgnore) {
				return false;
			}
			if (mDragging) {
				// Settles on the side the content was released nearer to.
				if (mMainLeft > mRange / 2) {
					open(true);
				} else {
					close(true);
				}
			} else if (mStatus != Status.Close && ev.getX() >= mMainLeft) {
				close(true);
			}
			mDragging = false;
			return true;
		default:
			return true;
		}
	}
}
