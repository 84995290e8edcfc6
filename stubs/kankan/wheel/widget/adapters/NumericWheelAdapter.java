// Stand-in for android-wheel (kankan.wheel.widget.adapters.NumericWheelAdapter), which is not served.
// Item i shows minValue + i, through the format when one is given (e.g. "%02d").
package kankan.wheel.widget.adapters;

import android.content.Context;

public class NumericWheelAdapter extends AbstractWheelTextAdapter {

	private final int mMinValue;
	private final int mMaxValue;
	private final String mFormat;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		super(context);
		mMinValue = minValue;
		mMaxValue = maxValue;
		mFormat = format;
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		int value = mMinValue + index;
		return mFormat != null ? String.format(mFormat, value) : Integer.toString(value);
	}

	@Override
	public int getItemsCount() {
		return mMaxValue - mMinValue + 1;
	}
}
