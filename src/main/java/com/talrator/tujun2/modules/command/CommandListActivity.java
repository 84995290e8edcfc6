/*
 * Fetches from the server the commands available for the car whose IMEI arrives in the "car" extra
 * and lists them by name. Tapping a row opens CommandEditActivity with that command and the same
 * IMEI. Pull-down refresh repeats the same request, and a non-empty response replaces the
 * adapter's contents in one call.
 */
package com.talrator.tujun2.modules.command;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.talrator.tujun2.GlobalParams;
import com.talrator.tujun2.R;
import com.talrator.tujun2.base.BaseActivity;
import com.talrator.tujun2.base.BaseListAdapter;
import com.talrator.tujun2.entitys.ATParams;
import com.talrator.tujun2.http.ObjectHttpResponseHandler;
import com.talrator.tujun2.http.Request;
import com.talrator.tujun2.view.PullDownListView;
import com.talrator.tujun2.view.TitleBarView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

@ContentView(R.layout.command_list)
public class CommandListActivity extends BaseActivity implements BaseListAdapter.IBaseListAdapter<ATParams.Command>,
        PullDownListView.OnRefreshListener {

    public TextView mTvLeft;
    public TitleBarView mTitleBar;
    BaseListAdapter<ATParams.Command> mAdapter;
    String imei;
    @ViewInject(R.id.list)
    PullDownListView mListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imei = getIntent().getStringExtra("car");

        initView();
        getCommandList();
    }

    private void initView() {
        mTvLeft = (TextView) findViewById(R.id.tv_left);
        mTitleBar = (TitleBarView) findViewById(R.id.titlebar);
        mTvLeft.setVisibility(View.VISIBLE);
        mTitleBar.setTitleText(R.string.command);
        mTvLeft.setText(R.string.back);

        // The adapter calls back into this activity through IBaseListAdapter for getView and
        // nextPage.
        mAdapter = new BaseListAdapter<ATParams.Command>(this, this, 100000, R.layout.command_item, R.layout.list_loading);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                ATParams.Command command = (ATParams.Command) parent.getAdapter().getItem(position);
                Bundle bundle = new Bundle();
                // The keys "command" and "car" must match the extras CommandEditActivity reads in
                // onCreate.
                bundle.putSerializable("command", command);
                bundle.putSerializable("car", imei);
                startActivity(CommandEditActivity.class, bundle);
            }
        });
        mListView.setOnRefreshListener(this);
    }

    private void getCommandList() {
        // On the first load the list is hidden until a response arrives; during a pull-down
        // refresh it stays visible.
        if (!mListView.isLoading())
            mListView.setVisibility(View.GONE);
        Request.getCommanList(this, imei, GlobalParams.instance.user.id,
                new ObjectHttpResponseHandler<ATParams.BaseBean<List<ATParams.Command>>>() {

                    @Override
                    public void onSuccess(final ATParams.BaseBean<List<ATParams.Command>> bean) {
                        // Both callbacks show the list again and end any running pull refresh, so
                        // the list is never left hidden or stuck refreshing after a reply.
                        mListView.setVisibility(View.VISIBLE);
                        if (mListView.isLoading()) {
                            mListView.onRefreshComplete();
                        }
                        // A non-zero code shows the server's message; a null or empty list with
                        // code 0 leaves the rows from the previous load in place.
                        if (bean.code == 0) {
                            if (bean.data != null && bean.data.size() > 0) {
                                try {
                                    mAdapter.setInitData(bean.data);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else
                            toast(bean.msg);
                    }

                    @Override
                    public void onFailure(final int statusCode, final String rsp, final Throwable throwable) {
                        // Failures show no message and keep the previous rows.
                        mListView.setVisibility(View.VISIBLE);
                        if (mListView.isLoading()) {
                            mListView.onRefreshComplete();
                        }
                    }
                });
    }

    @OnClick({R.id.tv_left})
    private void onClick(final View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                doFinish();
                break;

            default:
                break;
        }
    }

    /**
     * Paging does nothing: all commands come from the single request in getCommandList.
     */
    @Override
    public void nextPage(final int start, final int size) {

    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent, final ATParams.Command value) {
        // convertView is used directly, so the adapter must pass an inflated command_item row; its
        // ViewHolder is created once and cached in the view's tag for reuse.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
            viewHolder.btn = (TextView) convertView.findViewById(R.id.btn);
            convertView.setTag(viewHolder);
        }
        viewHolder.btn.setText(value.codeName);
        return convertView;
    }

    class ViewHolder {

        TextView btn;
    }

    @Override
    public void onRefresh() {
        // Reloads from the server, with the list kept visible because the refresh is in progress.
        getCommandList();
    }
}
