/*
 * Shows one folder's image file names as a grid. Each cell gets a placeholder, then loads the
 * image at folder path plus name through the base class, and a tap reports that full path to
 * mDelegate.
 */
package com.talrator.tujun2.modules.setting;

import android.view.View;
import android.widget.ImageView;

import com.talrator.tujun2.R;
import com.talrator.tujun2.base.BaseActivity;

import java.util.List;

public class JMGridAdapter extends JMImageBaseAdapter<String, JMGridAdapter.ViewHolder> {

    private String mDirPath;
    public OnSelectImageListener mDelegate;

    public JMGridAdapter(BaseActivity context, List<String> mDatas, int itemLayoutId, String dirPath) {
        super(context, mDatas, itemLayoutId);

        this.mDirPath = dirPath;

    }

    @Override
    public ViewHolder createViewHolder(View convert) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.mItemImage = (ImageView) convert.findViewById(R.id.id_item_image);
        return viewHolder;
    }

    @Override
    public void bind(final ViewHolder holder, final String itemData) {

        // Resetting the placeholder and colour filter first keeps a recycled cell from showing the
        // previous item's picture while the new one loads.
        holder.mItemImage.setImageResource(R.drawable.pictures_no);
        holder.mItemImage.setColorFilter(null);

        loadImage(holder.mItemImage, mDirPath + "/" + itemData);

        holder.mItemImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Item names carry no folder, so the path is rebuilt here the same way as for
                // loading; with no delegate set the tap is ignored.
                String selImagePath = mDirPath + "/" + itemData;
                if (mDelegate != null) {
                    mDelegate.onSelectImage(selImagePath);
                }
            }
        });

    }

    public static class ViewHolder {
        ImageView mItemImage;
    }

    public interface OnSelectImageListener {
        public void onSelectImage(String path);
    }


}
