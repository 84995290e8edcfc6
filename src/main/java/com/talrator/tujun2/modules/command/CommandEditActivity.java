/*
 * Lets the user review and send one device command to the car whose IMEI arrives in the "car"
 * extra, starting from a "command" template passed by the list screen. Tapping send either sends
 * at once or first asks for the stored user password, depending on the template's isUsePwd flag.
 * Each send writes a new command record to the local database with status 3 (sending) before the
 * request, then updates that same record to 1 or 2 when the server answers; the record list reads
 * these rows. A successful send shows the server's returned cmd text and closes the screen once
 * confirmed.
 */
package com.talrator.tujun2.modules.command;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talrator.tujun2.GlobalParams;
import com.talrator.tujun2.R;
import com.talrator.tujun2.TujunApp;
import com.talrator.tujun2.base.BaseActivity;
import com.talrator.tujun2.entitys.ATParams;
import com.talrator.tujun2.http.ObjectHttpResponseHandler;
import com.talrator.tujun2.http.Request;
import com.talrator.tujun2.util.DateUtils;
import com.talrator.tujun2.util.SharedPref;
import com.talrator.tujun2.view.CustomDialog;
import com.talrator.tujun2.view.TitleBarView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

@ContentView(R.layout.command_edit)
public class CommandEditActivity extends BaseActivity implements View.OnClickListener {

    public TextView mTvLeft;
    public TitleBarView mTitleBar;
    public TextView mTvRight;
    /**
     * Template received from the caller; sendCmd copies its fields into a new record rather than
     * saving this object, so each send gets its own row.
     */
    ATParams.Command mCommand;
    DbUtils db = TujunApp.db;
    @ViewInject(R.id.param)
    private EditText param;
    @ViewInject(R.id.remarks)
    private TextView remarks;
    String imei;
    ATParams.Car mCar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCommand = (ATParams.Command) getIntent().getSerializableExtra("command");
        imei = getIntent().getStringExtra("car");
        // mCar is dereferenced without a null check, so the IMEI must match a known car.
        mCar = ATParams.Car.getImeiCar(imei);
        // The record's number is the vehicle number when it is non-empty, otherwise the IMEI; for
        // example a null or "" vechleNumber gives the IMEI.
        mCommand.num = (mCar.vechleNumber != null && mCar.vechleNumber.length() > 0) ? mCar.vechleNumber : mCar.imei;
        initEditText();
        initView();
    }

    private void initEditText() {
        param.setText(mCommand.defualtCode);
        // When the template's param is "0", compared ignoring case, the field keeps the default
        // code and cannot be edited.
        if (mCommand.param.equalsIgnoreCase("0"))
            param.setEnabled(false);
    }

    private void sendCmd(String param) {
        showProgressDialog("");
        // Send time in milliseconds, stored as text in the record's temp field.
        String temp = "" + System.currentTimeMillis();
        final ATParams.Command command = new ATParams.Command();
        try {
            command.code = mCommand.code;
            command.codeName = mCommand.codeName;
            command.num = mCommand.num;
            command.param = mCommand.param;
            command.remarks = mCommand.remarks;
            command.temp = temp;
            // 3 = sending; set to 1 (success) or 2 (failure) once the server replies
            command.sendStatus = 3;
            command.time = DateUtils.longToDateFormat3(System.currentTimeMillis());
            command.userId = GlobalParams.instance.user.id;
            // Saved before the request so the history shows the record as sending while waiting;
            // saveBindingId writes the generated id back onto command, which lets the later
            // saveOrUpdate calls change this row instead of adding another. A failure here is only
            // logged and the request still goes out.
            db.saveBindingId(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The request carries the typed param argument, not the template's default code;
        // mCommand.code selects the command.
        Request.sendCmd(this, imei, GlobalParams.instance.user.id, mCommand.code, param, new ObjectHttpResponseHandler<ATParams.BaseBean<ATParams.Command>>() {
            @Override
            public void onSuccess(final ATParams.BaseBean<ATParams.Command> bean) {
                closeProgressDialog();
                // Code 0 is success: the record takes the server's cmd text, which the history
                // shows and the prompt dialog displays. Any other code marks the record failed and
                // shows bean.msg.
                if (bean.code == 0) {
                    command.sendStatus = 1;
                    command.cmd = bean.data.cmd;
                    showPromptDialog(bean.data.cmd);
                } else {
                    command.sendStatus = 2;
                    toast(bean.msg);
                }
                try {
                    db.saveOrUpdate(command);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                // Reads every stored record only to log the count; the list is not used otherwise.
                List<ATParams.Command> list = null;
                try {
                    list = db.findAll(Selector.from(ATParams.Command.class));
                    log(list.size() + "");
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(final int statusCode, final String rsp, final Throwable throwable) {
                closeProgressDialog();
                // On a network or HTTP failure the record is marked 2 (failed) and its cmd stays
                // unset; apart from closing the progress dialog nothing is shown.
                command.sendStatus = 2;
                try {
                    db.saveOrUpdate(command);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initView() {
        mTvLeft = (TextView) findViewById(R.id.tv_left);
        mTitleBar = (TitleBarView) findViewById(R.id.titlebar);
        mTvRight = (TextView) findViewById(R.id.tv_right);

        mTitleBar.setLeftBtnClickListener(this);
        mTitleBar.setRightBtnClickListener(this);
        mTitleBar.setTitleText(mCommand.codeName);
        mTitleBar.setLeftText(R.string.cancel);
        mTitleBar.setRightText(R.string.send);
        remarks.setText(mCommand.remarks);
    }

    @Override
    @OnClick({R.id.tv_left, R.id.tv_right})
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                doFinish();
                break;

            case R.id.tv_right:
                // When isUsePwd is "1", compared ignoring case, the password dialog gates the
                // send; otherwise the field text is sent at once.
                if (mCommand.isUsePwd.equalsIgnoreCase("1"))
                    checkPswd();
                else
                    sendCmd(getText(param));
                break;
        }
    }

    private void checkPswd() {
        final CustomDialog.Builder customBuilder = new CustomDialog.Builder(getContext());
        customBuilder.isEditTextPassword(true).setTitle(R.string.check_pswd)
                .setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.determine, new android.content.DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        // The password is read from the dialog's own message field and must equal
                        // the stored user password exactly, case included; the param text is read
                        // only at this moment. The dialog closes whether or not it matched.
                        EditText et = (EditText) customBuilder.layout.findViewById(R.id.message);
                        String pswd = et.getText().toString();
                        if (pswd.equals(SharedPref.instance.getUserPwd()))
                            sendCmd(getText(param));
                        else {
                            toast(R.string.error_pswd);
                        }
                        dialog.dismiss();
                    }
                });
        customBuilder.create().show();
    }

    private void showPromptDialog(String msg) {
        // Only the positive button closes this screen; the message is the server-returned cmd.
        new AlertDialog.Builder(this).setTitle(R.string.dialog_title_hint).setMessage(msg)
                .setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {

                        doFinish();
                    }
                }).show();

    }
}
