// Stand-in for the camera QR-code scanner activity (com.ning.app.zxing.MipcaActivityCapture): there
// is no camera here. It only shows a note; whoever plays the camera's part finishes it with
// RESULT_OK and the scanned text as String extra "result".
package com.ning.app.zxing;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class MipcaActivityCapture extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setText("Camera scanner is not available here.");
		setContentView(text);
	}
}
