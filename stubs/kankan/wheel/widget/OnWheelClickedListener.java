// Stand-in for android-wheel (kankan.wheel.widget.OnWheelClickedListener), which is not served.
package kankan.wheel.widget;

public interface OnWheelClickedListener {

	void onItemClicked(WheelView wheel, int itemIndex);
}
