/*
 * Shows car series or models from the server and lets the user drill down one level at a time,
 * then returns the chosen names and ids to the caller. The same activity serves both levels. With
 * type 2, a tap reopens it with type 3 and the tapped id as fid. With any other type, a tap opens
 * BrandVerifyActivity. Both launches use request code 100, and onActivityResult joins this level's
 * choice onto what the deeper screen returned. Pulling the list down calls getData again with the
 * same fid and type.
 */
package com.talrator.tujun2.modules.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

import java.util.List;

@ContentView(R.layout.device_car_series)
public class CarSeriesActivity extends BaseActivity implements IBaseListAdapter<CarBrand>,
        PullDownListView.OnRefreshListener, OnClickListener {
	@ViewInject(R.id.list)
    PullDownListView mListView;
    BaseListAdapter<CarBrand> mAdapter;
    String fid, type;
    CarBrand mCb;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.initView();

        // type and fid go unchanged to the server in getData, and type also decides in onItemClick
        // and onActivityResult whether another level follows.
        type = getIntent().getStringExtra("type");
        fid = getIntent().getStringExtra("fid");

        getData();
    }

    private void initView() {
        titleBarModel.setLeftText(R.string.back);

        mAdapter = new BaseListAdapter<CarBrand>(activity, this, 100000, R.layout.car_series_item, R.layout.list_loading);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The tapped item is kept in mCb because onActivityResult needs its name and id
                // after the deeper screen returns.
                mCb = (CarBrand) parent.getItemAtPosition(position);

                if (type.equals("2")) {
                    // 跳转到车型选择
                    Bundle bundle = getIntent().getExtras();
                    bundle.putString("chexiName", mCb.name);
                    bundle.putString("fid", mCb.id);
                    bundle.putString("id", fid + "," + mCb.id);
                    bundle.putString("type", "3");
                    startActivity(CarSeriesActivity.class, bundle, 100);
                } else {
                    // 车型选择完毕
                    Bundle bundle = getIntent().getExtras();
                    bundle.putString("modelName", mCb.name);
                    // Appends the tapped model id to the id path this instance received, so
                    // "12,34" becomes "12,34,56" for model 56.
                    bundle.putString("id", getIntent().getStringExtra("id") + "," + mCb.id);
                    startActivity(BrandVerifyActivity.class, bundle, 100);
                }
            }
        });
        mListView.setOnRefreshListener(this);
    }

    public void getData() {
        // On a normal load the list is hidden until a response arrives, but during a
        // pull-to-refresh it stays visible. Both callbacks show it again.
        if (!mListView.isLoading()) mListView.setVisibility(View.GONE);
        Request.getCarBrand(this, fid, type, new ObjectHttpResponseHandler<BaseBean<List<CarBrand>>>() {
            @Override
            public void onSuccess(BaseBean<List<CarBrand>> bean) {
                mListView.setVisibility(View.VISIBLE);
                // Ends the pull-to-refresh state only if one was started.
                if (mListView.isLoading()) mListView.onRefreshComplete();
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
        // Only result code 100 from the launches above is handled; anything else leaves this
        // screen open.
        if (requestCode == 100 && resultCode == 100) {
            // At the series level this level's choice is put in front of the deeper result: series
            // "X" with id 7 and a returned name "Y" with id 9 give name "X Y" and id "7,9" to the
            // caller.
            if (type.equals("2")) {
                // 车系
                data.putExtra("name", mCb.name + " " + data.getStringExtra("name"));
                data.putExtra("id", mCb.id + "," + data.getStringExtra("id"));
                setResult(100, data);
                this.doFinish();
            } else {
                // 车型
                Intent data_model = new Intent();
                data_model.putExtra("name", mCb.name);
                data_model.putExtra("id", mCb.id);
                setResult(100, data_model);
                this.doFinish();
            }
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

    @Override
    public void nextPage(int page, int limit) {

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, CarBrand value) {
        // The holder is cached on the row view, so a reused row skips findViewById, and a row
        // without a tag is set up here.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        }
        // Keeping the TextView unfocusable leaves clicks to the ListView, so the item click
        // listener set in initView still fires.
        holder.name.setFocusable(false);
        holder.name.setText(value.name);
        return convertView;
    }

    class ViewHolder {
        TextView name;
    }

    @Override
    public void onRefresh() {
        getData();
    }
}
