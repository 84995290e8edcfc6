/*
 * Lets the user pick the main-screen background either from five built-in drawables shown in a
 * grid or from an album picker. The choice is stored through SharedPref.setBackground, and the
 * screen then finishes with RESULT_OK. A grid tap stores the tapped index as a string; an album
 * result stores the "images" extra returned by JMAblumActivity. Either way, the caller learns of
 * the change only through the OK result.
 */
package com.talrator.tujun2.modules.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.talrator.tujun2.R;
import com.talrator.tujun2.base.BaseActivity;
import com.talrator.tujun2.util.SharedPref;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 设置首页背景：默认图片 mainbg0..mainbg4（保存 "0".."4"）或相册图片（保存路径）
 */
@ContentView(R.layout.setting_background)
public class SetBackgroundActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private static final int REQUEST_ALBUM = 1;

	/**
	 * The order matters: the grid position stored as the background index is the position in this
	 * array.
	 */
	private static final int[] DEFAULT_BGS = { R.drawable.mainbg0,
			R.drawable.mainbg1, R.drawable.mainbg2, R.drawable.mainbg3,
			R.drawable.mainbg4 };

	@ViewInject(R.id.from_album)
	private View mFromAlbum;
	@ViewInject(R.id.gridview)
	private GridView mGridView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFromAlbum.setOnClickListener(this);
		mGridView.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				return DEFAULT_BGS.length;
			}

			@Override
			public Object getItem(int position) {
				return DEFAULT_BGS[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					// Reuses convertView when the grid offers one and inflates a new item only
					// otherwise.
					convertView = getLayout(R.layout.default_bg_item);
				}
				ImageView img = (ImageView) convertView.findViewById(R.id.gridview_img);
				img.setImageResource(DEFAULT_BGS[position]);
				return convertView;
			}
		});
		mGridView.setOnItemClickListener(this);
	}

	@Override
	public void setTitle() {
		super.setTitle();
		titleBarModel.setLeftText(R.string.back);
		titleBarModel.setTitleText(R.string.menu_change_background);
		titleBarModel.setLeftTextClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == mFromAlbum) {
			startActivityForResult(new Intent(this, JMAblumActivity.class), REQUEST_ALBUM);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 默认背景保存序号 "0".."4"
		SharedPref.instance.setBackground(String.valueOf(position));
		// RESULT_OK lets the caller see that a new background was chosen and stored.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 相册返回图片路径
		if (requestCode == REQUEST_ALBUM && resultCode == RESULT_OK) {
			// Reached only for REQUEST_ALBUM with RESULT_OK; a cancelled album pick leaves the
			// stored background unchanged and keeps this screen open.
			SharedPref.instance.setBackground(data.getStringExtra("images"));
			setResult(RESULT_OK);
			finish();
		}
	}
}
