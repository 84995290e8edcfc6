/*
 * Lights each of the nine dots whose 1-based digit appears in the path string. Only the presence
 * of a digit matters, not its order in the string.
 */
package com.talrator.tujun2.modules.gesturelock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.talrator.tujun2.R;

/**
 * Small 3x3 grid of dots that lights the cells of a pattern given as cell numbers ("1235").
 */
public class LockIndicator extends View {

	private String mPath = "";
	private Drawable mNormal;
	private Drawable mPressed;

	public LockIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mNormal = context.getResources().getDrawable(R.drawable.lock_pattern_node_normal);
		mPressed = context.getResources().getDrawable(R.drawable.lock_pattern_node_pressed);
	}

	public void setPath(String path) {
		mPath = path == null ? "" : path;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int cw = getWidth() / 3;
		int ch = getHeight() / 3;
		// Each dot is two thirds of the smaller cell side. On a 300x300 view the cells are 100 px,
		// the dots 66 px, and dot 5 (i=4) is centered at (150,150).
		int size = Math.min(cw, ch) * 2 / 3;
		for (int i = 0; i < 9; i++) {
			Drawable d = mPath.indexOf(String.valueOf(i + 1)) >= 0 ? mPressed : mNormal;
			int cx = cw * (i % 3) + cw / 2;
			int cy = ch * (i / 3) + ch / 2;
			d.setBounds(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
			d.draw(canvas);
		}
	}
}
