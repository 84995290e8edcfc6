/*
 * Builds the rows of a fixed side-menu list. Each row pairs a label string resource with a
 * drawable from two parallel arrays indexed by position. Two rows also show a red dot driven by
 * static unread flags. getView reuses rows through a ViewHolder kept in the view tag.
 */
package com.talrator.tujun2.modules.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrator.tujun2.R;
import com.talrator.tujun2.entitys.AlarmData;
import com.talrator.tujun2.modules.message.AlarmMsgListFragment;

public class LeftMenuAdapter extends BaseAdapter {
	Context mContext;

	/**
	 * Must stay index-aligned with images: getCount uses images.length, so a shorter menuNames
	 * array throws on the last rows.
	 */
	private int[] menuNames = {
			R.string.indexpage,
			R.string.carrecord,
			R.string.fence_alarm,
			R.string.alarm_message,
			R.string.msg_center,
			R.string.prompt_list,
			R.string.setting
	};
	private int[] images = {
			R.drawable.menu_order_control,
			R.drawable.menu_map,
			R.drawable.menu_settings,
			R.drawable.menu_notification_bell,
			R.drawable.menu_alarm_message,
			R.drawable.menu_command_record,
			R.drawable.menu_about
	};

	public LeftMenuAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return images.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when nothing is recycled; otherwise the cached holder skips
		// the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.home_left_menu_item, null);
			holder.menuImage = (ImageView) convertView
					.findViewById(R.id.imgv_menu_listitem);
			holder.menuTextView = (TextView) convertView
					.findViewById(R.id.tv_menu_listitem);
			holder.redPoint = (ImageView) convertView
					.findViewById(R.id.imgv_menu_new_notify);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.menuImage.setBackgroundResource(images[position]);
		holder.menuTextView.setText(menuNames[position]);

		// The flags are read only when a row is bound, so a changed flag shows only after the list
		// rebinds its rows. Position 3 is the fourth entry (alarm_message); position 4 is
		// msg_center.
		if (position == 3) {
			if (AlarmMsgListFragment.isUnreadAlarm) {
				holder.redPoint.setVisibility(View.VISIBLE);
			} else {
				holder.redPoint.setVisibility(View.INVISIBLE);
			}
		} else if (position == 4) {
			if (AlarmData.typeMsgCenter) {
				holder.redPoint.setVisibility(View.VISIBLE);
			} else {
				holder.redPoint.setVisibility(View.INVISIBLE);
			}
		}else {
			// This branch is needed because a recycled view from row 3 or 4 may still have its dot
			// visible.
			holder.redPoint.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView menuImage;
		TextView menuTextView;
		ImageView redPoint;
	}
}
