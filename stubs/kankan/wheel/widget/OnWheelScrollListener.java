// Stand-in for android-wheel (kankan.wheel.widget.OnWheelScrollListener), which is not served.
package kankan.wheel.widget;

public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
