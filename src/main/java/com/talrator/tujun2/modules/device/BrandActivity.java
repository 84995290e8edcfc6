/*
 * Shows the brand list, gets the chosen series or model from CarSeriesActivity and returns the
 * combined answer to its own caller. onCreate sets the image options, wires the list in initView
 * and starts getData; pull-to-refresh calls getData again. A tap stores the brand in mCb and opens
 * the series screen with request code 100, and onActivityResult reads mCb back when result 100
 * arrives. Rows group brands under their first letter by comparing each row's bFirst with the
 * previous row's.
 */
package com.talrator.tujun2.modules.device;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrator.tujun2.R;
import com.talrator.tujun2.base.BaseActivity;
import com.talrator.tujun2.base.BaseListAdapter;
import com.talrator.tujun2.base.BaseListAdapter.IBaseListAdapter;
import com.talrator.tujun2.entitys.ATParams.BaseBean;
import com.talrator.tujun2.entitys.ATParams.CarBrand;
import com.talrator.tujun2.http.ObjectHttpResponseHandler;
import com.talrator.tujun2.http.Request;
import com.talrator.tujun2.util.RetCode;
import com.talrator.tujun2.view.PullDownListView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

/**
 * Lists the top-level car brands (type "1", no fid). A tap opens CarSeriesActivity for the
 * brand's series; the series/model answer comes back here and gets the brand prefixed.
 */
@ContentView(R.layout.device_brand)
public class BrandActivity extends BaseActivity implements IBaseListAdapter<CarBrand>,
        PullDownListView.OnRefreshListener, OnClickListener {
	@ViewInject(R.id.list)
    PullDownListView mListView;
    BaseListAdapter<CarBrand> mAdapter;
    /**
     * The last tapped brand. onActivityResult needs it to build the prefixed answer, so it must be
     * set before the series screen returns.
     */
    CarBrand mCb;
    public DisplayImageOptions options;
    public ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every state without a picture shows brand_default; RGB_565 uses half the bitmap memory
        // of ARGB_8888 but has no alpha.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.brand_default)
                .showImageForEmptyUri(R.drawable.brand_default)
                .showImageOnFail(R.drawable.brand_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        this.initView();

        getData();
    }

    private void initView() {
        titleBarModel.setLeftText(R.string.back);

        mAdapter = new BaseListAdapter<CarBrand>(activity, this, 100000, R.layout.car_brand_item, R.layout.list_loading);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                mCb = (CarBrand) parent.getItemAtPosition(position);

                // 跳转到车系选择, keeps the own extras (top_title, imei)
                Bundle bundle = getIntent().getExtras();
                // The series screen gets this brand's id as its fid and type "2", in place of the
                // "1" this screen requests.
                bundle.putString("fid", mCb.id);
                bundle.putString("type", "2");
                bundle.putString("brandName", mCb.name);
                bundle.putString("icon", mCb.ico);
                startActivity(CarSeriesActivity.class, bundle, 100);
            }
        });
        mListView.setOnRefreshListener(this);
    }

    public void getData() {
        // Hides the list only for a first load; during a pull-to-refresh it stays visible while
        // the user pulls.
        if (!mListView.isLoading()) mListView.setVisibility(View.GONE);
        Request.getCarBrand(this, null, "1", new ObjectHttpResponseHandler<BaseBean<List<CarBrand>>>() {
            @Override
            public void onSuccess(BaseBean<List<CarBrand>> bean) {
                // Success and failure both show the list again and end a running refresh, so
                // neither path leaves it hidden or still refreshing.
                mListView.setVisibility(View.VISIBLE);
                if (mListView.isLoading()) mListView.onRefreshComplete();
                // A nonzero code is a server error. Its message comes from RetCode, and the list
                // keeps its old data.
                if (bean.code != 0) {
                    toast(RetCode.getCodeMsg(activity, bean.code));
                } else {
                    try {
                        mAdapter.setInitData(bean.data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String rsp, Throwable throwable) {
                mListView.setVisibility(View.VISIBLE);
                if (mListView.isLoading()) mListView.onRefreshComplete();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 100 for request 100 counts; any other result leaves this screen open with
        // nothing returned. For example, with brand name "X" and id "7", and a returned name "S M"
        // and id "12,34", the caller gets name "X S M" and id "7,12,34".
        if (requestCode == 100 && resultCode == 100) {
            // 品牌: prefixes the brand to the series/model answer
            data.putExtra("name", mCb.name + " " + data.getStringExtra("name"));
            data.putExtra("id", mCb.id + "," + data.getStringExtra("id"));
            setResult(100, data);
            this.doFinish();
        }
    }

    @OnClick(R.id.tv_left)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                this.doFinish();
                break;
        }
    }

    /**
     * Paging is not used; the page size of 100000 makes one request cover the whole list.
     */
    @Override
    public void nextPage(int page, int limit) {

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, CarBrand value) {
        // A row without a tag is new, so the holder is built once and stored on it; recycled rows
        // reuse that holder.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.catalog = (TextView) convertView.findViewById(R.id.catalog);
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        }
        // 按首字母分组: the letter shows on the first brand of each bFirst group
        String first = value.bFirst == null ? "" : value.bFirst;
        // For rows with bFirst A, A, B, positions 0 and 2 show A and B and position 1 hides its
        // header. The headers are right only when the list arrives grouped by letter, and an empty
        // or null bFirst never shows one.
        String prev = position == 0 ? null : mAdapter.getList().get(position - 1).bFirst;
        if (first.length() > 0 && !first.equals(prev)) {
            holder.catalog.setVisibility(View.VISIBLE);
            holder.catalog.setText(first);
        } else {
            holder.catalog.setVisibility(View.GONE);
        }
        // A focusable child would take the row's clicks away from the list's item listener.
        holder.name.setFocusable(false);
        holder.name.setText(value.name);
        imageLoader.displayImage(value.ico, holder.img, options);
        return convertView;
    }

    class ViewHolder {
        TextView catalog;
        ImageView img;
        TextView name;
    }

    @Override
    public void onRefresh() {
        getData();
    }
}
