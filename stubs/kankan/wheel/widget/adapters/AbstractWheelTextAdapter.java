// Stand-in for android-wheel (kankan.wheel.widget.adapters.AbstractWheelTextAdapter), which is not
// served. An item is the layout set with setItemResource (its text view found by the id set with
// setItemTextResource, or the root itself), or else a plain TextView styled by configureTextView.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	private final Context mContext;
	private int mItemResourceId;
	private int mItemTextResourceId;
	private int mTextSize = 24;

	protected AbstractWheelTextAdapter(Context context) {
		mContext = context;
	}

	public void setItemResource(int itemResourceId) {
		mItemResourceId = itemResourceId;
	}

	public void setItemTextResource(int itemTextResourceId) {
		mItemTextResourceId = itemTextResourceId;
	}

	/** Text size in sp of the plain TextView items. */
	public void setTextSize(int textSize) {
		mTextSize = textSize;
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		View view = convertView;
		if (view == null) {
			view = mItemResourceId != 0 ? LayoutInflater.from(mContext).inflate(mItemResourceId, parent, false)
					: new TextView(mContext);
		}
		View text = mItemTextResourceId != 0 ? view.findViewById(mItemTextResourceId) : view;
		if (text instanceof TextView) {
			((TextView) text).setText(getItemText(index));
			if (mItemResourceId == 0) {
				configureTextView((TextView) text);
			}
		}
		return view;
	}

	/** Styles a plain TextView item (used when no item layout is set). */
	protected void configureTextView(TextView view) {
		view.setTextColor(0xFF585858);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
		view.setLines(1);
	}
}
