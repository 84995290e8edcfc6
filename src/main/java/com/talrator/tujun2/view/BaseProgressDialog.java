/*
 * Wraps a ProgressDialog so callers can show one for an activity and dismiss it later without
 * holding it themselves.
 */
package com.talrator.tujun2.view;

import android.app.Activity;
import android.app.ProgressDialog;

public class BaseProgressDialog {
	
	 private  ProgressDialog  pd;

	 public BaseProgressDialog()
	 {
		 
	 }

	public ProgressDialog getPd() {
		return pd;
	}

	public void setPd(ProgressDialog pd) {
		this.pd = pd;
	}
	
	public void show(Activity context, CharSequence title, CharSequence message)
	{
		// Skips a finishing activity; back can cancel the dialog, touching outside cannot.
		if(!context.isFinishing())
		{
		pd = ProgressDialog.show(context, title,message);
    	pd.setCancelable(true);
    	pd.setCanceledOnTouchOutside(false);
		}
	}
	
	public void dismiss()
	{
		if(null!=pd)
		{
			pd.dismiss();
		}
	}
}
