/*
 * Shows a chosen car brand, series, model and logo, all taken from intent extras. The send button
 * sets that model, identified by the "id" extra, on the device named by the "imei" extra. On a
 * confirmed success the screen returns result 100 and closes.
 */
package com.talrator.tujun2.modules.device;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrator.tujun2.GlobalParams;
import com.talrator.tujun2.R;
import com.talrator.tujun2.base.BaseActivity;
import com.talrator.tujun2.entitys.ATParams;
import com.talrator.tujun2.http.ObjectHttpResponseHandler;
import com.talrator.tujun2.http.Request;
import com.talrator.tujun2.util.RetCode;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

@ContentView(R.layout.device_brand_verify)
public class BrandVerifyActivity extends BaseActivity {

	@ViewInject(R.id.img)
	ImageView mImage;
	@ViewInject(R.id.brand)
	TextView mBrand;
	@ViewInject(R.id.chexi)
	TextView mCheXi;
	@ViewInject(R.id.model)
	TextView mModel;
	public DisplayImageOptions options;
	public ImageLoader imageLoader = ImageLoader.getInstance();

	String id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The default brand image is shown while loading, for an empty URI and on failure, and
		// loaded logos are cached both in memory and on disk.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.brand_default) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.brand_default) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.brand_default) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片以如何的编码方式显示
				.build(); // 创建配置过得DisplayImageOption对象

		// The loader is a shared singleton and must be initialised before initView calls
		// displayImage.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		id = getIntent().getStringExtra("id");

		initView();
	}

	private void initView() {
		Intent intent = getIntent();

		mBrand.setText(intent.getStringExtra("brandName"));
		mModel.setText(intent.getStringExtra("modelName"));
		imageLoader.displayImage(intent.getStringExtra("icon"),mImage,options);
		mCheXi.setText(intent.getStringExtra("chexiName"));

		titleBarModel.setLeftText(R.string.back);
	}

	private void submit() {
		// Without a model id the button does nothing, not even a toast.
		if (id != null) {
			showProgressDialog(getString(R.string.operation_sending));
			Request.setCarModel(this, GlobalParams.instance.user.id, getIntent().getStringExtra("imei"), id, new ObjectHttpResponseHandler<ATParams.BaseBean<String>>() {
				@Override
				public void onSuccess(ATParams.BaseBean t) {
					closeProgressDialog();
					// The screen closes only when code is 0 and data equals "255"; any other reply
					// keeps it open.
					if (t.code == 0 && t.data.equals("255")) {
						setResult(100);
						doFinish();
					}
					// The RetCode message is shown in every case, including success.
					toast(RetCode.getCodeMsg(activity, t.code));
				}

				@Override
				public void onFailure(int statusCode, String rsp, Throwable throwable) {
					// A network failure only closes the dialog.
					closeProgressDialog();
				}
			});
		}
	}

	@OnClick({R.id.tv_left, R.id.send_btn })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_btn:
			submit();
			break;
		case R.id.tv_left:
			doFinish();
			break;
		default:
			break;
		}
	}

}
