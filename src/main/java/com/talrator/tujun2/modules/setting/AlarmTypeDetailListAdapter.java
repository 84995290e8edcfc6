/*
 * Backs a list of on/off checkboxes, one per AlarmSettingInfo, and turns the ticked rows into a
 * comma-separated id string. Rows are filled through setList or the add methods, each of which
 * refreshes the view. Ticking a box writes 1 or 0 straight into that row's isCheck, so the model
 * list, not the row views, holds the state. getVal reads that state back, and the settings
 * activity sends it when saving.
 */
package com.talrator.tujun2.modules.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.talrator.tujun2.R;
import com.talrator.tujun2.entitys.ATParams.AlarmSettingInfo;

import java.util.ArrayList;
import java.util.List;

public class AlarmTypeDetailListAdapter extends BaseAdapter {
    Context mContext = null;
    List<AlarmSettingInfo> mlist = null;
    public AlarmTypeDetailListAdapter(Context context){
        mContext = context;
        mlist = new ArrayList<AlarmSettingInfo>();
    }
    @Override
    public int getCount() {

        return (mlist == null) ? 0 : mlist.size() ;
    }

    @Override
    public AlarmSettingInfo getItem(int position) {

        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        if(convertView==null){
            holder = new ViewHolder();

            convertView= LayoutInflater.from(mContext).inflate(R.layout.alarm_detail_setting_item, null,false);

            holder.box = (CheckBox) convertView.findViewById(R.id.on_off);
            convertView.setTag(holder);
        }else{
            holder =(ViewHolder) convertView.getTag();
        }
        final AlarmSettingInfo model = getItem(position);
        holder.box.setText(model.value);
        // The listener is replaced on every bind before setChecked runs, so a recycled row's old
        // listener cannot write the new check state into the item it showed before.
        holder.box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    model.isCheck = 1;
                }else{
                    model.isCheck = 0;
                }

            }
        });

        // Any isCheck below 1 shows unchecked and 1 or more shows checked; if this flips the box,
        // the listener above stores back 0 or 1.
        if(model.isCheck <1){
            holder.box.setChecked(false);
        }else{
            holder.box.setChecked(true);
        }
        return convertView;
    }
    public void addItem(AlarmSettingInfo item){

        mlist.add(item);
        notifyDataSetChanged();

    }
    public void addItem(int position, AlarmSettingInfo item){

        mlist.add(position, item);
        notifyDataSetChanged();

    }
    public void addAll(int position, List<AlarmSettingInfo> list){

        mlist.addAll(position, list);
        notifyDataSetChanged();

    }
    public void addAll(List<AlarmSettingInfo> list){

        mlist.addAll(list);
        notifyDataSetChanged();

    }
    public void setList(List<AlarmSettingInfo> list){
        clearList();
        mlist.addAll(list);
        notifyDataSetChanged();
    }
    /**
     * Returns the backing list itself, so changes made through it skip notifyDataSetChanged.
     */
    public List<AlarmSettingInfo> getList(){
        return mlist;
    }
    /**
     * Joins the ids of rows with isCheck above 0, with a separator only before the second and
     * later ids: ids 3, 5, 7 with isCheck 1, 0, 1 give "3,7", and none ticked gives an empty
     * string.
     */
    public String getVal(){
        StringBuffer sb = new StringBuffer();
        String split = "";
        for(AlarmSettingInfo info:mlist){
            if(info.isCheck >0){
                sb.append(split);
                sb.append(info.id);
                split=",";
            }
        }
        return sb.toString();
    }

    /**
     * Does not notify the view; setList follows it with its own notifyDataSetChanged.
     */
    public void clearList(){
        mlist.clear();

    }
    public boolean isListEmpty(){
        return mlist.isEmpty();
    }
    static class ViewHolder{
        CheckBox box;
    }

}
