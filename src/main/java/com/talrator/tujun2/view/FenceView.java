/*
 * Draws a circular zone around (cx, cy): a filled and an outlined circle of radius, an icon
 * centred on that point and a label beneath it. Callers set the public fields, call setXY, then
 * trigger a redraw. Nothing is drawn while radiusText is 0.
 */
package com.talrator.tujun2.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.talrator.tujun2.R;
import com.talrator.tujun2.TujunApp;

public class FenceView extends View {
	
	
	private Context mContext;
	private Paint mPaintCircleFill;
	private Paint mPaintCircleStroke;
	private Paint mPaintText;
	private Paint mPaintBitmap;
	private Bitmap bitmap;
	private float bitmapH;
	private float bitmapW;
	private float x;
	private float y;
	public float cx=0;//圆心X
	public float cy=0;//圆心Y
	public float radius=0;//半径
	/**
	 * Number shown in the label, kept apart from radius, which sets the drawn size.
	 */
	public float radiusText;
	
	public FenceView(Context context) {
		this(context,null);
	}

	public FenceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		initPaint();
		initRes(mContext);
	}
	
	private void initPaint(){
		mPaintCircleFill=new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintCircleStroke=new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintText=new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintBitmap=new Paint(Paint.ANTI_ALIAS_FLAG);
		
		mPaintCircleFill.setStyle(Paint.Style.FILL);
		mPaintCircleStroke.setStyle(Paint.Style.STROKE);
		mPaintCircleFill.setColor(0x801786F9);
		mPaintCircleStroke.setColor(0xff1786f9);
		mPaintText.setColor(0xfffe0000);
		mPaintText.setTextSize(35);
		mPaintCircleStroke.setStrokeWidth(3);
	}
	
	private void initRes(Context context){
		bitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.fence_center);
		bitmapH=bitmap.getHeight();
		bitmapW=bitmap.getWidth();
	}
	
	/**
	 * Turns the centre into the icon's top-left corner: cx 200, cy 300 and a 40 by 60 icon give
	 * (180, 270). Must follow any change to cx or cy.
	 */
	public void setXY(){
		x=cx-bitmapW/2;
		y=cy-bitmapH/2;
	}
	


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(radiusText!=0){
			canvas.drawCircle(cx, cy, radius, mPaintCircleFill);
			canvas.drawCircle(cx, cy, radius, mPaintCircleStroke);
			canvas.drawBitmap(bitmap, x, y, mPaintBitmap);
			// The label starts at cx with its baseline one icon height below the centre; a
			// radiusText of 2.5 prints as 2.5 followed by the string.
			canvas.drawText(radiusText+TujunApp.instance.getString(R.string.mile), cx, cy+bitmapH, mPaintText);
		}

		
	}
	
}
