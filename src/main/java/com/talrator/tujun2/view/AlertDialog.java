/*
 * Shows a confirmation dialog with a message, a cancel view and an OK view, built from the
 * alert_dialog layout and sized to 70% of the screen width. createDialog must run before setMsg or
 * either listener setter, because it looks up those views and they are null until then. Cancel
 * dismisses by default, while OK does nothing until setOkOnClickListener gives it a listener.
 */
package com.talrator.tujun2.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.talrator.tujun2.R;

public class AlertDialog extends Dialog {

	private  TextView msg;

	private  View cancel;

	private  View ok;

	private  Activity mContext;
	/**
	 * Dismisses on any click; createDialog attaches it only to the cancel view.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				default:
					dismiss();
					break;
			}

		}
    };
	public AlertDialog(Activity context, int theme)
	{
		super(context,theme);
		mContext = context;
	}
	
	public AlertDialog(Activity context)
	{
		this(context,R.style.my_dialog);
		mContext = context;
	}
	
	public AlertDialog createDialog() {

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.alert_dialog, null);
		setContentView(layout);
		
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = mContext.getResources().getDisplayMetrics();

		// For a 1080-pixel-wide display this gives 756; the cast drops any fraction.
		lp.width = (int) (d.widthPixels * 0.7);
		dialogWindow.setAttributes(lp);
		
		msg = (TextView) layout.findViewById(R.id.msg);
		cancel = layout.findViewById(R.id.cancel);
		ok = layout.findViewById(R.id.ok);

		cancel.setOnClickListener(mOnClickListener);
		
		return this;
	}
	
	public void setMsg(CharSequence pMsg)
	{
		msg.setText(pMsg);
	}
	
	public void setCancelOnClickListener(View.OnClickListener pOnClickListener)
	{
		// Replaces the default dismiss listener, so the new listener must dismiss the dialog
		// itself if it should close.
		cancel.setOnClickListener(pOnClickListener);
	}
	
	public void setOkOnClickListener(View.OnClickListener pOnClickListener)
	{
		ok.setOnClickListener(pOnClickListener);
	}
}
