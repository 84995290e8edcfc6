/*
 * Shows the command send history stored in the local database for the logged-in user, highest id
 * first, as written by CommandEditActivity. Each row shows an icon, status text and hint chosen by
 * sendStatus, plus the time, the vehicle number or IMEI, and the server's cmd text when there is
 * one. The title bar belongs to the host activity, so each time this fragment becomes visible it
 * reloads the records and resets the title and right-hand text. Pull-down refresh repeats the same
 * database query.
 */
package com.talrator.tujun2.modules.command;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrator.tujun2.GlobalParams;
import com.talrator.tujun2.R;
import com.talrator.tujun2.TujunApp;
import com.talrator.tujun2.base.BaseFragment;
import com.talrator.tujun2.base.BaseListAdapter;
import com.talrator.tujun2.entitys.ATParams;
import com.talrator.tujun2.view.PullDownListView;
import com.talrator.tujun2.view.TitleBarView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

public class CommandRecordFragment extends BaseFragment implements BaseListAdapter.IBaseListAdapter<ATParams.Command>,
        PullDownListView.OnRefreshListener {

    public TextView mTvRight;
    public TitleBarView mTitleBar;
    BaseListAdapter<ATParams.Command> mAdapter;
    /**
     * Last query result; if a later query throws, the previous result stays here and is shown
     * again.
     */
    List<ATParams.Command> mCommands;
    @ViewInject(R.id.list)
    PullDownListView mListView;
    DbUtils db = TujunApp.db;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = getLayout(R.layout.command_record);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initView();
        // Called directly because onHiddenChanged only fires when the hidden state changes, not on
        // first display; this does the first load and sets the title.
        onHiddenChanged(false);
    }

    @Override
    public void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            getCommandList();
            // Clears right-hand text that another screen may have set on the shared title bar.
            mTvRight.setText("");
            mTitleBar.setTitleText(R.string.prompt_list);
        }
    }

    private void initView() {
        mTitleBar = (TitleBarView) activity.findViewById(R.id.titlebar);
        mTvRight = (TextView) activity.findViewById(R.id.tv_right);
        mAdapter = new BaseListAdapter<ATParams.Command>(activity, this, 100000, R.layout.command_item_2,
                R.layout.list_loading);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                ATParams.Command command = (ATParams.Command) parent.getAdapter().getItem(position);
            }
        });
        mListView.setOnRefreshListener(this);
    }

    private void getCommandList() {
        try {
            // orderBy("id", true) sorts descending, so the newest record comes first; only records
            // whose userId matches the current user are returned.
            mCommands = db.findAll(Selector.from(ATParams.Command.class).orderBy("id", true).where("userId", "=", GlobalParams.instance.user.id));
            if (mListView.isLoading())
                mListView.onRefreshComplete();
        } catch (DbException e1) {
            e1.printStackTrace();
        }
        try {

            // A null or empty result leaves the adapter unchanged, so rows already shown stay.
            if (mCommands != null && mCommands.size() > 0) {
                mAdapter.setInitData(mCommands);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The empty view is attached once, on the first load, and shows whenever the adapter has
        // no rows.
        if (mListView.getEmptyView() == null)
            mListView.setEmptyView(findViewById(R.id.no_Data));
    }

    @OnClick({R.id.tv_left})
    private void onClick(final View v) {
        switch (v.getId()) {
            case R.id.rel_interupt_electicty_warm_setting:
                startActivity(CommandEditActivity.class);
                break;
            case R.id.tv_left:

                doFinish();
                break;

            default:
                break;
        }
    }

    @Override
    public void nextPage(final int start, final int size) {

    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent, final ATParams.Command value) {
        // convertView must be an inflated command_item_2 row; the holder is cached in its tag
        // after the first bind.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
            viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
            viewHolder.status = (TextView) convertView.findViewById(R.id.status);
            viewHolder.num = (TextView) convertView.findViewById(R.id.num);
            viewHolder.hint = (TextView) convertView.findViewById(R.id.hint);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.value = (TextView) convertView.findViewById(R.id.value);
            convertView.setTag(viewHolder);
        }
        int imgRes;
        int statusRes;
        String hintText;
        // 1 is success and 2 is failure; 3, which CommandEditActivity writes while a send is in
        // progress, and any other value fall to the sending look. For example sendStatus 3 gives
        // the sending icon and a sending hint formatted with codeName.
        switch (value.sendStatus) {
            case 1:
                imgRes = R.drawable.send_success;
                statusRes = R.string.send_success;
                hintText = getString(R.string.send_success_hint, value.codeName);
                break;
            case 2:
                imgRes = R.drawable.send_fail;
                statusRes = R.string.send_fail;
                hintText = getString(R.string.send_fail_hint, value.codeName);
                break;
            default:
                imgRes = R.drawable.sending;
                statusRes = R.string.sending;
                hintText = getString(R.string.sending_hint, value.codeName);
                break;
        }
        viewHolder.img.setImageResource(imgRes);
        viewHolder.status.setText(statusRes);
        viewHolder.time.setText(value.time);
        viewHolder.hint.setText(hintText);
        viewHolder.num.setText(value.num);
        // The cmd line appears only for a non-empty server reply; failed sends never set cmd, so
        // the line is hidden for them.
        if (value.cmd != null && value.cmd.length() > 0) {
            viewHolder.value.setVisibility(View.VISIBLE);
            viewHolder.value.setText(value.cmd);
        } else
            viewHolder.value.setVisibility(View.GONE);
        return convertView;
    }

    class ViewHolder {
        ImageView img;
        TextView status;
        TextView time;
        TextView hint;
        TextView num;
        TextView value;
    }

    @Override
    public void onRefresh() {
        getCommandList();
    }
}
