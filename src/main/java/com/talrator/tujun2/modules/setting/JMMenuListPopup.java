/*
 * Shows album folders in a list inside a popup and reports the tapped folder to the registered
 * listener. The constructor takes the content view, the size and the folder list. It builds each
 * row from folder_list_item and maps a tap back to the same list by position.
 */
package com.talrator.tujun2.modules.setting;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrator.tujun2.R;
import com.talrator.tujun2.base.BaseActivity;

import java.util.List;

/**
 * 相册文件夹选择弹出框：每行显示第一张图片、文件夹名和图片数，点击回调 onSelectedDir
 */
public class JMMenuListPopup extends PopupWindow {

	private List<JMImageFloderInfo> mDatas;
	private ListView mListDir;
	private OnImageDirSelected mImageDirSelected;

	public interface OnImageDirSelected {
		void onSelectedDir(JMImageFloderInfo floder);
	}

	public JMMenuListPopup(Context context, int width, int height,
			List<JMImageFloderInfo> datas, View contentView) {
		// The true argument makes the popup focusable, so it takes key and touch input while
		// shown.
		super(contentView, width, height, true);
		mDatas = datas;
		// 点击外部消失
		setBackgroundDrawable(new BitmapDrawable());
		setTouchable(true);
		setOutsideTouchable(true);

		mListDir = (ListView) contentView.findViewById(R.id.id_list_dir);
		// The context must be a BaseActivity, since it is cast for the adapter.
		mListDir.setAdapter(new JMImageBaseAdapter<JMImageFloderInfo, View>((BaseActivity) context, datas,
				R.layout.folder_list_item) {

			@Override
			public View createViewHolder(View convertView) {
				// The row view itself serves as the holder, so bind looks up its children on every
				// call.
				return convertView;
			}

			@Override
			public void bind(View item, JMImageFloderInfo floder) {
				ImageView image = (ImageView) item.findViewById(R.id.id_dir_item_image);
				// The placeholder goes in first, so a recycled row does not show the previous
				// folder's image while the new one loads.
				image.setImageResource(R.drawable.pictures_no);
				loadImage(image, floder.getFirstImagePath());
				((TextView) item.findViewById(R.id.id_dir_item_name)).setText(floder.getName());
				((TextView) item.findViewById(R.id.id_dir_item_count)).setText(
						floder.getCount() + mContext.getString(R.string.album_picture_unit));
			}
		});
		mListDir.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps made before a listener is set are ignored.
				if (mImageDirSelected != null) {
					mImageDirSelected.onSelectedDir(mDatas.get(position));
				}
			}
		});
	}

	public void setOnImageDirSelected(OnImageDirSelected imageDirSelected) {
		mImageDirSelected = imageDirSelected;
	}
}
