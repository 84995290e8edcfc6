/*
 * Feeds a ListView with one text row per AlarmType, showing its value field. The list lives in the
 * adapter and changes only through the add, setList and clear methods, which refresh the view
 * (except clearList).
 */
package com.talrator.tujun2.modules.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrator.tujun2.R;
import com.talrator.tujun2.entitys.ATParams.AlarmType;

import java.util.ArrayList;
import java.util.List;

public class AlarmTypeListAdapter extends BaseAdapter {
    Context mContext = null;
    List<AlarmType> mlist = null;
    public AlarmTypeListAdapter(Context context){
        mContext = context;
        mlist = new ArrayList<AlarmType>();
    }
    @Override
    public int getCount() {

        return (mlist == null) ? 0 : mlist.size() ;
    }

    @Override
    public AlarmType getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        // A new row is inflated and its TextView cached in a ViewHolder tag once; recycled rows
        // reuse the tag, so findViewById runs only when a row is first created.
        if(convertView==null){
            holder = new ViewHolder();

            convertView= LayoutInflater.from(mContext).inflate(R.layout.alarm_msg_type_item, null);
            holder.alarmTypeName = (TextView)convertView.findViewById(R.id.msg_alarm_name);
            convertView.setTag(holder);
        }else{
            holder =(ViewHolder) convertView.getTag();
        }
        AlarmType model = getItem(position);

        holder.alarmTypeName.setText(model.value);

        return convertView;
    }
    public void addItem(AlarmType item){

        mlist.add(item);
        notifyDataSetChanged();


    }
    public void addItem(int position, AlarmType item){

        mlist.add(position, item);
        notifyDataSetChanged();

    }
    /**
     * position must lie between 0 and the current size, as for List.addAll, or an
     * IndexOutOfBoundsException is thrown.
     */
    public void addAll(int position, List<AlarmType> list){

        mlist.addAll(position, list);
        notifyDataSetChanged();

    }
    public void addAll(List<AlarmType> list){

        mlist.addAll(list);
        notifyDataSetChanged();

    }
    public void setList(List<AlarmType> list){
        clearList();
        mlist.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Unlike the other mutators this does not call notifyDataSetChanged; setList makes its own
     * call after adding.
     */
    public void clearList(){
        mlist.clear();
    }
    public boolean isListEmpty(){
        return mlist.isEmpty();
    }
    static class ViewHolder{
        TextView alarmTypeName;
    }

}
