/*
 * A ListView with a pull-to-refresh header above its first item. The header moves through four
 * states: DONE (hidden), PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING. The state changes on
 * touch events or on onLoading()/onRefreshComplete(). updateHeader renders each state as header
 * padding, arrow or spinner, and label. A pull is measured only from a touch recorded while the
 * first item is visible. Releasing past the header's height enters REFRESHING and calls the
 * listener. The header stays open until onRefreshComplete() is called.
 */
package com.talrator.tujun2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrator.tujun2.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * ListView with a pull-to-refresh header: pulling the top of the list down past the header height
 * and releasing starts a refresh and calls the listener.
 */
public class PullDownListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	// 手指移动距离与头部位移的比例
	private static final int RATIO = 3;

	private View headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	/**
	 * The header's natural height, measured once in init. DONE hides the header with a negative
	 * top padding of this size.
	 */
	private int headContentHeight;
	private int state = DONE;
	/**
	 * Whether startY holds a starting point for the current gesture. It is cleared on up and on
	 * cancel.
	 */
	private boolean isRecorded;
	private int startY;
	private OnRefreshListener refreshListener;

	public PullDownListView(Context context) {
		super(context);
		init(context);
	}

	public PullDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headView = LayoutInflater.from(context).inflate(R.layout.list_view_head, this, false);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// The header is measured with unspecified bounds because it has no parent size yet, which
		// gives its natural height for the hiding padding.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		// The header is added as a non-selectable header view with no data, so it takes no clicks
		// or selection.
		addHeaderView(headView, null, false);
		// Applying DONE here hides the header before the first layout.
		updateHeader();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public boolean isLoading() {
		return state == REFRESHING;
	}

	/**
	 * Puts the list into the refreshing state without calling the listener.
	 */
	public void onLoading() {
		state = REFRESHING;
		updateHeader();
	}

	public void onRefreshComplete() {
		state = DONE;
		// The label shows the refresh time in the device locale, formatted into the
		// update_last_time string.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date());
		lastUpdatedTextView.setText(getContext().getString(R.string.update_last_time, time));
		updateHeader();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int y = (int) ev.getY();
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (getFirstVisiblePosition() == 0) {
				isRecorded = true;
				startY = y;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A gesture that started lower in the list begins counting the pull only once the list
			// has scrolled back to its first item.
			if (!isRecorded && getFirstVisiblePosition() == 0) {
				isRecorded = true;
				startY = y;
			}
			// While refreshing, moves are ignored, so the header stays fully open.
			if (isRecorded && state != REFRESHING) {
				// The finger travel is divided by RATIO. With a header height of 60, a pull of 120
				// px gives 40, which is PULL_TO_REFRESH. A pull of 200 px gives 66, which is at
				// least 60 and so RELEASE_TO_REFRESH.
				int delta = (y - startY) / RATIO;
				int old = state;
				if (delta <= 0) {
					state = DONE;
				} else if (delta >= headContentHeight) {
					state = RELEASE_TO_REFRESH;
				} else {
					state = PULL_TO_REFRESH;
				}
				if (state != DONE) {
					// Selecting row 0 keeps the list pinned to the top while the header grows.
					setSelection(0);
					// The padding follows the finger. In the example, 40 gives -20, so the header
					// is partly shown, and 66 gives +6, so it is shown with extra space above.
					headView.setPadding(0, delta - headContentHeight, 0, 0);
				}
				// The arrow and label are redrawn only on a state change. Going back to DONE
				// resets the padding through updateHeader.
				if (old != state) {
					updateHeader();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Letting go before the threshold collapses the header. Letting go past it starts a
			// refresh and calls the listener once.
			if (state == PULL_TO_REFRESH) {
				state = DONE;
				updateHeader();
			} else if (state == RELEASE_TO_REFRESH) {
				state = REFRESHING;
				updateHeader();
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			}
			isRecorded = false;
			break;
		}
		// The event is always passed to ListView as well, so normal scrolling and clicks keep
		// working alongside the pull.
		return super.onTouchEvent(ev);
	}

	private void updateHeader() {
		switch (state) {
		case PULL_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			arrowImageView.setVisibility(View.VISIBLE);
			// The arrow points one way while pulling and is turned 180 degrees once release will
			// refresh.
			arrowImageView.setRotation(0);
			tipsTextView.setText(R.string.pull_to_refresh_pull_label);
			break;
		case RELEASE_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(180);
			tipsTextView.setText(R.string.pull_to_refresh_release_label);
			break;
		case REFRESHING:
			// Zero padding shows the header at its natural height, with a spinner in place of the
			// arrow.
			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		default:
			// DONE and any unknown state hide the header above the list and reset its arrow and
			// label.
			headView.setPadding(0, -headContentHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(0);
			tipsTextView.setText(R.string.pull_to_refresh_pull_label);
			break;
		}
	}
}
