// Stand-in for android-wheel (kankan.wheel.widget.adapters.WheelViewAdapter), which is not served.
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

	int getItemsCount();

	/** The view for item index, or null when there is no such item. */
	View getItem(int index, View convertView, ViewGroup parent);
}
