/*
 * Holds trip segments in its own list and turns each one into a track_history_item row showing
 * start and end times, addresses and distance. Row views are reused through a holder kept in each
 * view's tag. Every method that adds data calls notifyDataSetChanged, so the list view redraws.
 * clearList only empties the list and does not notify; setList relies on its own call to notify.
 */
package com.talrator.tujun2.modules.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrator.tujun2.R;
import com.talrator.tujun2.entitys.ATParams.Segment;
import com.talrator.tujun2.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class TrackHistoryListAdapter extends BaseAdapter {
    private Context mContext;

    /**
     * Assigned only in the constructor, so it starts empty and is never null here.
     */
    private List<Segment> mlist;

    public TrackHistoryListAdapter(Context c) {
        mContext = c;
        mlist = new ArrayList<Segment>();
    }

    @Override
    public int getCount() {
        return mlist == null ? 0 : mlist.size();
    }

    @Override
    public Segment getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row's position doubles as its id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Viewholder holder;
        // A new row is inflated and its text views are looked up only when no view is offered for
        // reuse; a reused view brings its holder in its tag.
        if (convertView == null) {
            holder = new Viewholder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.track_history_item, null);
            holder.start_text_time = (TextView) convertView.findViewById(R.id.start_text_time);
            holder.start_address = (TextView) convertView.findViewById(R.id.start_address);
            holder.end_text_time = (TextView) convertView.findViewById(R.id.end_text_time);
            holder.end_address = (TextView) convertView.findViewById(R.id.end_address);
            holder.distance_text = (TextView) convertView.findViewById(R.id.distance_text);
            convertView.setTag(holder);
        } else {
            holder = (Viewholder) convertView.getTag();
        }

        Segment model = getItem(position);

        String stTime = DateUtils.strToHourAndMinStr1(model.startTime);
        holder.start_text_time.setText(mContext.getString(R.string.item_start_time_text, stTime));
        holder.start_address.setText(model.startAddr);

        String endTime = DateUtils.strToHourAndMinStr1(model.endTime);
        holder.end_text_time.setText(mContext.getString(R.string.item_end_time_text, endTime));
        holder.end_address.setText(model.endAddr);

        // The distance is divided by 1000.0 before it goes into the format string.
        Float dis = (float) ((model.distance) / 1000.0);
        String result = mContext.getString(R.string.item_distance_text, dis);
        holder.distance_text.setText(result);


        return convertView;
    }

    public void addItem(Segment segment) {
        mlist.add(segment);
        notifyDataSetChanged();
    }

    /**
     * The position is passed to List.add, which throws IndexOutOfBoundsException when the position
     * is past the end of the list.
     */
    public void addItem(int position, Segment segment) {
        mlist.add(position, segment);
        notifyDataSetChanged();
    }

    public void addAll(int position, List<Segment> list) {
        mlist.addAll(position, list);
        notifyDataSetChanged();
    }

    public void addAll(List<Segment> list) {
        mlist.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Replaces the contents, then redraws once.
     */
    public void setList(List<Segment> list) {
        clearList();
        mlist.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Does not redraw by itself; a caller that uses it alone must call notifyDataSetChanged.
     */
    public void clearList() {
        mlist.clear();
    }

    public boolean isListEmpty() {
        
        return mlist.isEmpty();
    }

    static class Viewholder {
        TextView start_text_time;
        TextView start_address;
        TextView end_text_time;
        TextView end_address;
        TextView distance_text;
    }
}
