/*
 * Base for image adapters over a list of items. getView inflates the given layout once per new
 * row, asks the subclass for a holder, stores it as the view tag and reuses it on recycled rows.
 * It then calls bind with the item at that position. Images load through the activity's image
 * loader helper.
 */
package com.talrator.tujun2.modules.setting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talrator.tujun2.base.BaseActivity;

import java.util.List;

public abstract class JMImageBaseAdapter<T, VIEW_HOLDER> extends BaseAdapter {

    protected List<T> mDatas;
    protected final int mItemLayoutId;
    protected BaseActivity mContext;
    protected LayoutInflater mInflater;


    public JMImageBaseAdapter(BaseActivity context, List<T> mDatas, int itemLayoutId) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.mDatas = mDatas;
        this.mItemLayoutId = itemLayoutId;

    }

    @Override
    public int getCount() {
        // mDatas must not be null, as there is no null check here.
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final VIEW_HOLDER holder;
        if (convertView == null) {
            convertView = mInflater.inflate(mItemLayoutId, null);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // The tag is the holder set in the branch above, so the unchecked cast holds as long
            // as every row view was created by this adapter.
            holder = (VIEW_HOLDER) convertView.getTag();
        }

        bind(holder, getItem(position));

        return convertView;
    }


    public abstract void bind(VIEW_HOLDER holder, T itemData);

    public abstract VIEW_HOLDER createViewHolder(View convertView);

    public void loadImage(ImageView imgView, String url) {
        if (url != null && url.trim().length() >= 0) {
            mContext.getImageLoaderHelper().loadImage(url, imgView);
        }

    }
}
