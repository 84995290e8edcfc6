/*
 * Lists the user's vehicles with a filter row for all, online and offline, plus a pop-up action
 * panel for the tapped vehicle. getData loads the list from the server and splits it by status
 * into the online and offline lists. It then publishes the full list to GlobalParams and
 * re-selects the remembered filter, whose listener hands the matching list to the adapter. A tap
 * or long press stores mSelectCar, which the panel actions use to switch the current car, edit,
 * delete, open commands or open test mode. A return from add or edit with code 100, or a
 * successful delete, triggers a reload.
 */
package com.talrator.tujun2.modules.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talrator.tujun2.GlobalParams;
import com.talrator.tujun2.R;
import com.talrator.tujun2.base.BaseActivity;
import com.talrator.tujun2.base.BaseListAdapter;
import com.talrator.tujun2.base.BaseListAdapter.IBaseListAdapter;
import com.talrator.tujun2.entitys.ATParams.BaseBean;
import com.talrator.tujun2.entitys.ATParams.Car;
import com.talrator.tujun2.http.ObjectHttpResponseHandler;
import com.talrator.tujun2.http.Request;
import com.talrator.tujun2.modules.command.CommandListActivity;
import com.talrator.tujun2.util.RetCode;
import com.talrator.tujun2.util.SharedPref;
import com.talrator.tujun2.view.AlertDialog;
import com.talrator.tujun2.view.PullDownListView;
import com.talrator.tujun2.view.PullDownListView.OnRefreshListener;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.device_car_list)
public class CarListActivity extends BaseActivity implements IBaseListAdapter<Car>, OnRefreshListener, OnClickListener {

    /**
     * The adapter draws each row through this activity's getView. The three lists below back the
     * three filters and are rebuilt on every successful non-empty load.
     */
    BaseListAdapter<Car> mAdapter;
    List<Car> mAllList = new ArrayList<Car>();
    List<Car> mOnLineList = new ArrayList<Car>();
    List<Car> mOffLineList = new ArrayList<Car>();
    @ViewInject(R.id.list)
    PullDownListView mListView;
    /**
     * Id of the checked filter button, defaulting to all. getData re-checks it after each load so
     * the chosen filter survives a refresh.
     */
    int state = R.id.all;
    RadioGroup mListHeadViewLayout;
    /**
     * Vehicle from the last tap or long press. The panel actions and delete read it, so it must be
     * set before the panel is shown.
     */
    Car mSelectCar;
    /**
     * Overlay holding the action panel. Its child at index 1 is the view that the in and out
     * animations run on.
     */
    @ViewInject(R.id.dialog)
    ViewGroup mDialog;
    Animation animationIn;
    Animation animationOut;
    @ViewInject(R.id.command)
    Button mCommand;
    @ViewInject(R.id.test_mode)
    Button mTestMode;
    AlertDialog mDeleteDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        getData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the action panel is visible, back only starts its closing animation and is
        // consumed. Otherwise the default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mDialog.getVisibility() == View.VISIBLE) {
                closeDialog();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showDialog() {
        // The command button appears only when isMotorType matches the icon code. Its listener
        // closes the panel and opens the command list for the selected IMEI.
        if (isMotorType(mSelectCar.vehicleIcon)) {
            mCommand.setVisibility(View.VISIBLE);
            mCommand.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    closeDialog();
                    Intent intent = new Intent(CarListActivity.this, CommandListActivity.class);
                    intent.putExtra("car", mSelectCar.imei);
                    startActivity(intent);
                }
            });
        } else {
            mCommand.setVisibility(View.GONE);
        }

        // A plain tap hides test mode. Only the long-press variant below shows it; otherwise the
        // two methods do the same work.
        mTestMode.setVisibility(View.GONE);
        mDialog.setVisibility(View.VISIBLE);
        // The overlay is made visible before the slide-in starts. Hiding happens later, in the
        // slide-out listener.
        mDialog.getChildAt(1).startAnimation(animationIn);
    }

    private void longClickShowDialog() {
        if (isMotorType(mSelectCar.vehicleIcon)) {
            mCommand.setVisibility(View.VISIBLE);
            mCommand.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    closeDialog();
                    Intent intent = new Intent(CarListActivity.this, CommandListActivity.class);
                    intent.putExtra("car", mSelectCar.imei);
                    startActivity(intent);
                }
            });
        } else {
            mCommand.setVisibility(View.GONE);
        }

        mTestMode.setVisibility(View.VISIBLE);
        mDialog.setVisibility(View.VISIBLE);
        mDialog.getChildAt(1).startAnimation(animationIn);
    }

    private boolean isMotorType(String pVehicleIcon) {
        // Compares the icon code with "mtc" ignoring case, so "MTC" and "Mtc" both match.
        return pVehicleIcon.equalsIgnoreCase("mtc");
    }

    private void closeDialog() {
        // Only starts the slide-out. The overlay becomes GONE in animationOut's onAnimationEnd,
        // set up in initView, so it stays visible and clickable until then.
        mDialog.getChildAt(1).startAnimation(animationOut);
    }

    private void initView() {
        titleBarModel.setLeftText(R.string.back);
        titleBarModel.setRightText(R.string.add_label);
        animationIn = AnimationUtils.loadAnimation(this, R.anim.in);
        animationOut = AnimationUtils.loadAnimation(this, R.anim.out);
        animationOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mDialog.setVisibility(View.GONE);
            }
        });
        // This activity is passed as the IBaseListAdapter, so rows are built by getView and paging
        // calls go to nextPage.
        mAdapter = new BaseListAdapter<>(activity, this, 100000, R.layout.carlist_item, R.layout.list_loading);
        initListView();
    }

    private void initListView() {
        mListHeadViewLayout = (RadioGroup) getLayout(R.layout.layout_carlist_part1);
        // The filter row is no list item, so it is added as not selectable and never clicked.
        mListView.addHeaderView(mListHeadViewLayout, null, false);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem is taken from the parent's adapter because the list has a header, and
                // position counts the header row too.
                mSelectCar = (Car) parent.getAdapter().getItem(position);
                showDialog();
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                mSelectCar = (Car) parent.getAdapter().getItem(position);
                longClickShowDialog();
                // Returning true consumes the long press so that no ordinary click follows.
                return true;
            }
        });
        mListView.setOnRefreshListener(this);
        mListHeadViewLayout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An unknown id leaves vCars null. The adapter then keeps its data, while state
                // still records the id.
                List<Car> vCars = null;
                switch (checkedId) {
                    case R.id.all:
                        vCars = mAllList;
                        break;
                    case R.id.online:
                        vCars = mOnLineList;
                        break;
                    case R.id.offline:
                        vCars = mOffLineList;
                        break;
                }
                if (vCars != null) {
                    try {
                        // setInitData swaps in the chosen list. Exceptions are printed and do not
                        // stop state from being updated.
                        mAdapter.setInitData(vCars);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                state = checkedId;
            }
        });
    }


    private void getData() {
        // A pull-down refresh keeps the list on screen. A fresh load hides the list and the filter
        // row until the reply arrives.
        if (!mListView.isLoading()) {
            mListView.setVisibility(View.GONE);
            mListHeadViewLayout.setVisibility(View.GONE);
        }
        Request.getCarList(this, GlobalParams.instance.user.id, new ObjectHttpResponseHandler<BaseBean<List<Car>>>() {
            @Override
            public void onSuccess(BaseBean<List<Car>> baseBean) {
                // Both callbacks show the list again, and they end the pull-down spinner only if
                // one was running.
                mListView.setVisibility(View.VISIBLE);
                if (mListView.isLoading()) {
                    mListView.onRefreshComplete();
                }
                if (baseBean.code != 0) {
                    // Code 12003 shows the no-car message, clears all three lists and hands the
                    // empty list to the adapter with the filter row hidden. Any other nonzero code
                    // only shows its message and keeps the current data.
                    if (baseBean.code == 12003) {
                        toast(getString(R.string.truck_none_car_list));
                        mAllList.clear();
                        mOnLineList.clear();
                        mOffLineList.clear();

                        try {
                            mListHeadViewLayout.setVisibility(View.GONE);
                            mAdapter.setInitData(mAllList);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        toast(RetCode.getCodeMsg(activity, baseBean.code));
                    }
                } else {
                    final List<Car> data = baseBean.data;
                    if (data != null && data.size() > 0) {
                        // mAllList now refers to the reply's list itself, while the other two
                        // lists are cleared and refilled. Status 0 goes to offline and anything
                        // else to online, so statuses 0, 1 and 2 give one offline and two online.
                        mAllList = data;
                        mOffLineList.clear();
                        mOnLineList.clear();
                        for (Car car : mAllList) {
                            if (car.status == 0) {
                                mOffLineList.add(car);
                            } else {
                                mOnLineList.add(car);
                            }
                        }

                        // Shared with other screens through GlobalParams; this is the same list
                        // object as mAllList.
                        GlobalParams.instance.mAllCarList = mAllList;

                        setHead();
                        // getCheckedRadioButtonId is -1 when nothing is checked. Unchecking first
                        // turns setChecked(true) on the remembered id into a real change. The
                        // group listener therefore runs and hands the rebuilt list to the adapter,
                        // even when that filter was already selected.
                        if (mListHeadViewLayout.getCheckedRadioButtonId() > 0) {
                            ((RadioButton) mListHeadViewLayout.findViewById(mListHeadViewLayout.getCheckedRadioButtonId())).setChecked(false);
                        }
                        ((RadioButton) mListHeadViewLayout.findViewById(state)).setChecked(true);
                    } else {
                        // A successful reply that is empty or null is handled like code 12003,
                        // except for the message shown.
                        mAllList.clear();
                        mOnLineList.clear();
                        mOffLineList.clear();
                        try {
                            mListHeadViewLayout.setVisibility(View.GONE);
                            mAdapter.setInitData(mAllList);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        toast(getString(R.string.none_data_tips));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                mListView.setVisibility(View.VISIBLE);
                if (mListView.isLoading()) {
                    mListView.onRefreshComplete();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        getData();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, Car value) {

        // The holder is created once per row view and kept as its tag, so reused views skip the
        // findViewById lookups.
        ViewHolder vViewHolder = (ViewHolder) convertView.getTag();
        if (vViewHolder == null) {
            vViewHolder = new ViewHolder();
            vViewHolder.img = (ImageView) convertView.findViewById(R.id.img);
            vViewHolder.sign = (ImageView) convertView.findViewById(R.id.sign);
            vViewHolder.No = (TextView) convertView.findViewById(R.id.No);
            vViewHolder.state = (TextView) convertView.findViewById(R.id.state);
            convertView.setTag(vViewHolder);
        }

        // Status 0 shows the offline icon and text; every other status counts as online, matching
        // the split in getData.
        if (value.status == 0) {
            vViewHolder.img.setImageResource(R.drawable.offline_car);
            vViewHolder.state.setText(R.string.status_offline);
        } else {
            vViewHolder.img.setImageResource(R.drawable.online_car);
            vViewHolder.state.setText(R.string.status_online);
        }

        // The row whose IMEI matches the current car gets the sign marker. GlobalParams.car is
        // then replaced by this row's object, so it carries the data from the latest list.
        if (GlobalParams.instance.car != null && GlobalParams.instance.car.imei != null
                && GlobalParams.instance.car.imei.equals(value.imei)) {
            GlobalParams.instance.car = value;
            vViewHolder.sign.setVisibility(View.VISIBLE);
        } else {
            vViewHolder.sign.setVisibility(View.INVISIBLE);
        }

        // A null or empty plate shows an input prompt instead.
        if (value.plateNum == null  || value.plateNum.length() == 0 ) {
            vViewHolder.No.setText(getString(R.string.input_name_carnums));
        } else {
            vViewHolder.No.setText(value.plateNum);
        }
        return convertView;
    }

    @Override
    public void nextPage(int start, int size) {

    }

    class ViewHolder {
        ImageView img;
        ImageView sign;
        TextView No;
        TextView state;
    }

    private void delete() {
        showProgressDialog("");
        // Deletes by the selected vehicle's IMEI. A nonzero code only shows its message.
        Request.deleteCar(this, GlobalParams.instance.user.id, mSelectCar.imei, new ObjectHttpResponseHandler<BaseBean>() {
            @Override
            public void onSuccess(BaseBean baseBean) {
                closeProgressDialog();
                if (baseBean.code != 0) {
                    toast(RetCode.getCodeMsg(activity, baseBean.code));
                } else {
                    // If the deleted vehicle is the current car, the current car is cleared from
                    // GlobalParams.
                    if (GlobalParams.instance.car != null) {
                        if (GlobalParams.instance.car.imei.equals(mSelectCar.imei)) {
                            GlobalParams.instance.car = null;
                        }
                    }
                    toast(getString(R.string.delete_successful));
                    // The list is put into its loading state before onRefresh reloads the list
                    // through getData.
                    mListView.onLoading();
                    onRefresh();
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                closeProgressDialog();
            }
        });
    }

    private void setHead() {
        // Each filter label is formatted with the size of its list. For example, 5 cars with 2
        // online give the counts 5, 2 and 3.
        mListHeadViewLayout.setVisibility(View.VISIBLE);
        ((RadioButton) mListHeadViewLayout.findViewById(R.id.all)).setText(getString(R.string.all, mAllList.size()));
        ((RadioButton) mListHeadViewLayout.findViewById(R.id.online)).setText(getString(R.string.online, mOnLineList.size()));
        ((RadioButton) mListHeadViewLayout.findViewById(R.id.offline)).setText(getString(R.string.offline, mOffLineList.size()));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The add screen and the edit screen are both started with request code 100. A result code
        // of 100 from either one triggers a reload.
        if (requestCode == 100 && resultCode == 100) {
            mListView.onLoading();
            onRefresh();
        }
    }

    @Override
    @OnClick({R.id.tv_left, R.id.tv_right, R.id.test_mode, R.id.dialog, R.id.switchover, R.id.edit, R.id.del, R.id.cancel})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                doFinish();
                break;
            case R.id.tv_right:
                // Opens the add screen with its title and expects a result for request code 100.
                Intent vIntent = new Intent(this, AddDeviceActivity.class);
                vIntent.putExtra("top_title", getResources().getString(R.string.add_device));
                startActivityForResult(vIntent, 100);
                break;
            case R.id.test_mode:
                // Makes the selected vehicle current and default, hides the overlay at once
                // without the slide-out, and redraws the rows so the sign marker moves to this
                // vehicle.
                GlobalParams.instance.car = mSelectCar;
                GlobalParams.instance.setDefCar(mSelectCar.imei);
                startActivity(TestModeActivity.class, putTitle(getString(R.string.test_mode)));
                mDialog.setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.dialog:
            case R.id.cancel:
                closeDialog();
                break;
            case R.id.switchover:
                // Also stores the vehicle's icon code as the user's default type, then closes this
                // screen.
                GlobalParams.instance.car = mSelectCar;
                GlobalParams.instance.setDefCar(mSelectCar.imei);
                SharedPref.instance.setUserDefType(mSelectCar.vehicleIcon);
                closeDialog();
                this.doFinish();
                break;
            case R.id.edit:
                // The bundle carries the title, the car, type 1 and the icon code. Request code
                // 100 lets onActivityResult reload the list on return.
                Bundle vB = putTitle(getString(R.string.edit_car));
                vB.putSerializable("car", mSelectCar);
                vB.putInt("type", 1);
                vB.putString("vehicleIcon", mSelectCar.vehicleIcon);
                startActivity(AddOrEditCarActivity.class, vB, 100);
                mDialog.setVisibility(View.GONE);
                break;
            case R.id.del:
                closeDialog();
                // A new confirmation dialog is built for each delete, and this activity is passed
                // as its OK listener.
                mDeleteDialog = new AlertDialog(this).createDialog();
                mDeleteDialog.setMsg(getString(R.string.sure_for_car_delete_content));
                mDeleteDialog.setOkOnClickListener(this);
                mDeleteDialog.show();
                break;
            // Case for the ok id, reached through the listener given to the delete dialog. It
            // deletes mSelectCar and dismisses the dialog.
            case R.id.ok:
                delete();
                mDeleteDialog.dismiss();
                break;
        }
    }
}
