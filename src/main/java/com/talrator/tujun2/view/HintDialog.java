/*
 * Shows a one-button hint dialog with a title, a message and an OK view, built from the
 * hint_dialog layout and sized to 70% of the screen width. createDialog must run first, since it
 * looks up the views the setters write to. OK dismisses by default; setOkOnClickListener replaces
 * that listener, so a replacement must dismiss the dialog itself if it should close.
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

public class HintDialog extends Dialog {

	private  TextView msg;

	private  TextView title;

	private  View ok;

	private  Activity mContext;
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
	public HintDialog(Activity context, int theme)
	{
		super(context,theme);
		mContext = context;
	}
	
	public HintDialog(Activity context)
	{
		this(context,R.style.my_dialog);
		mContext = context;
	}
	
	public HintDialog createDialog() {

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.hint_dialog, null);
		setContentView(layout);
		
		Window dialogWindow = getWindow();

		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = mContext.getResources().getDisplayMetrics();

		lp.width = (int) (d.widthPixels * 0.7);
		dialogWindow.setAttributes(lp);
		
		msg = (TextView) layout.findViewById(R.id.msg);
		title = (TextView) layout.findViewById(R.id.title);
		ok = layout.findViewById(R.id.ok);
		ok.setOnClickListener(mOnClickListener);
		return this;
	}

	public void setMsg(CharSequence pMsg)
	{
		msg.setText(pMsg);
	}

	/**
	 * Overrides Dialog's own title handling so the text lands in the layout's title view; calling
	 * it before createDialog throws because title is still null.
	 */
	@Override
	public void setTitle(CharSequence pTitle)
	{
		title.setText(pTitle);
	}
	
	public void setOkOnClickListener(View.OnClickListener pOnClickListener)
	{
		ok.setOnClickListener(pOnClickListener);
	}
}
