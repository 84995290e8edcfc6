package com.talrator.tujun2.modules.setting;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrator.tujun2.R;
import com.talrator.tujun2.util.ImageHelper;

import java.util.List;

/**
 * 相册文件夹选择弹出框：每行显示第一张图片、文件夹名和图片数，点击回调 onSelectedDir
 */
public class JMMenuListPopup extends PopupWindow {

	private Context mContext;
	private List<JMImageFloderInfo> mDatas;
	private ListView mListDir;
	private ImageHelper mImageHelper;
	private OnImageDirSelected mImageDirSelected;

	public interface OnImageDirSelected {
		void onSelectedDir(JMImageFloderInfo floder);
	}

	public JMMenuListPopup(Context context, int width, int height,
			List<JMImageFloderInfo> datas, View contentView) {
		super(contentView, width, height, true);
		mContext = context;
		mDatas = datas;
		mImageHelper = new ImageHelper(context);
		// 点击外部消失
		setBackgroundDrawable(new BitmapDrawable());
		setTouchable(true);
		setOutsideTouchable(true);

		mListDir = (ListView) contentView.findViewById(R.id.id_list_dir);
		mListDir.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				return mDatas.size();
			}

			@Override
			public JMImageFloderInfo getItem(int position) {
				return mDatas.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.folder_list_item, parent, false);
				}
				JMImageFloderInfo floder = getItem(position);
				ImageView image = (ImageView) convertView.findViewById(R.id.id_dir_item_image);
				TextView name = (TextView) convertView.findViewById(R.id.id_dir_item_name);
				TextView count = (TextView) convertView.findViewById(R.id.id_dir_item_count);
				image.setImageResource(R.drawable.pictures_no);
				mImageHelper.loadImage(floder.getFirstImagePath(), image);
				name.setText(floder.getName());
				count.setText(floder.getCount() + mContext.getString(R.string.album_picture_unit));
				return convertView;
			}
		});
		mListDir.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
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
