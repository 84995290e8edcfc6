/*
 * Supplies a fixed three-entry list, today, yesterday and the day before, each with a millisecond
 * timestamp one day apart, to a single-choice list whose chosen row shows item_img. The
 * constructor marks today as chosen; setItemStatus moves the choice and cancelList clears it, and
 * both refresh the list view through notifyDataSetChanged.
 */
package com.talrator.tujun2.modules.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrator.tujun2.R;
import com.talrator.tujun2.entitys.TrackSelectDateModel;
import com.talrator.tujun2.util.DateUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TrackSelectDateAdapter extends BaseAdapter {

	private Context mContext;
	private List<TrackSelectDateModel> mlist = new ArrayList<TrackSelectDateModel>();

	public TrackSelectDateAdapter(Context context) {
		mContext = context;
		long todayMills = System.currentTimeMillis();
		// 86400000 ms is one day, so yesterday is exactly 24 hours before now rather than a
		// calendar midnight; two days is 172800000, which still fits in an int.
		long yestMills = todayMills - 86400000;
		long BeforeYestMills = todayMills - (86400000 * 2);
		long hourAgoMills = todayMills - 3600000;
		String ts = DateUtils.longToDateFormat1(todayMills);
		String y = DateUtils.longToDateFormat1(yestMills);
		String b = DateUtils.longToDateFormat1(BeforeYestMills);
		// Only today's entry starts with its flag set.
		mlist.add(new TrackSelectDateModel(context.getString(R.string.today_text) , todayMills , true));
		mlist.add(new TrackSelectDateModel(context.getString(R.string.yest_text) , yestMills , false));
		mlist.add(new TrackSelectDateModel(context.getString(R.string.before_yest_text) , BeforeYestMills , false));

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return mlist == null ? 0 : mlist.size();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public TrackSelectDateModel getItem(int position) {
		return mlist.get(position);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Viewholder holder;
		// Recycled rows reuse the holder stored in their tag, so findViewById runs only when a row
		// is first inflated.
		if (convertView == null) {
			holder = new Viewholder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.track_select_date_item, null);
			holder.item_text = (TextView) convertView.findViewById(R.id.item_text);
			holder.item_img = (ImageView) convertView.findViewById(R.id.item_img);
			convertView.setTag(holder);
		} else {
			holder = (Viewholder) convertView.getTag();
		}
		TrackSelectDateModel model = getItem(position);
		holder.item_text.setText(model.text);
		// The flag alone decides whether item_img shows; GONE also removes the space it takes up.
		if(model.flag){
			holder.item_img.setVisibility(View.VISIBLE);
		}else{
			holder.item_img.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Single selection: clears every flag, then sets the one at position; a position at or past
	 * the list size is ignored and leaves the current choice.
	 */
	public void setItemStatus(int position){
		if(position < mlist.size()){
			Iterator<TrackSelectDateModel> iterator = mlist.iterator();
			while (iterator.hasNext()) {
				iterator.next().flag = false;
			}
			mlist.get(position).flag = true;
			notifyDataSetChanged();
		}
	}

	/**
	 * Clears every flag so that no row is marked, and refreshes the view even when the list is
	 * empty.
	 */
	public void cancelList(){
		if(mlist != null && !mlist.isEmpty()){
			Iterator<TrackSelectDateModel> iterator = mlist.iterator();
			while (iterator.hasNext()) {
				iterator.next().flag = false;
			}
		}
		notifyDataSetChanged();
	}

	static class Viewholder {
		TextView item_text;
		ImageView item_img;
	}

}
