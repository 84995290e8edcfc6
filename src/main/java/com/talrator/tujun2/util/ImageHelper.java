/*
 * Shows local image files in ImageViews through the Universal Image Loader singleton. Each helper
 * builds one set of display options and reuses it for every load.
 */
package com.talrator.tujun2.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 本地图片加载（按控件大小缩小解码）
 */
public class ImageHelper {

	private Context mContext;
	private DisplayImageOptions mOptions;

	public ImageHelper(Context context) {
		mContext = context;
		// Decoded images are cached in memory, EXIF orientation is applied, and RGB_565 uses two
		// bytes per pixel instead of four.
		mOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/**
	 * @param url 本地文件的绝对路径
	 */
	public void loadImage(String url, ImageView imageView) {
		ImageLoader loader = ImageLoader.getInstance();
		// The shared loader is given its default configuration on first use, unless something else
		// has already initialized it.
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(mContext.getApplicationContext()));
		}
		loader.displayImage("file://" + url, imageView, mOptions);
	}
}
