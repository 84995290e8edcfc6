/*
 * Builds a title bar from the layout_titlebar layout with a title and, on each side, an image
 * button and a text view that share one slot. The image and text setters for a side hide the other
 * control of that side, so at most one shows after any of them. Click listeners attach to one
 * control each, so the image and the text of a side need separate listeners.
 */
package com.talrator.tujun2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrator.tujun2.R;

public class TitleBarView extends LinearLayout{
    private ImageButton imgBtnLeft,imgBtnRight;
    private TextView tvTitle;
    private TextView tvLeft,tvRight;
    
    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View v = LayoutInflater.from(context).inflate(R.layout.layout_titlebar,this,true);
        imgBtnLeft = (ImageButton)v.findViewById(R.id.imgbtn_left);
        imgBtnRight = (ImageButton)v.findViewById(R.id.imgbtn_right);
        tvTitle = (TextView)v.findViewById(R.id.tv_titlebar_title);
        tvLeft = (TextView)v.findViewById(R.id.tv_left);
        tvRight = (TextView)v.findViewById(R.id.tv_right);
    }

    /**
     * Only delegates to LinearLayout, so measuring is unchanged.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setLeftBtnClickListener(OnClickListener listener) {
	    imgBtnLeft.setOnClickListener(listener);
    }

    /**
     * Unlike setRightBtnImage, any resId is applied and the button is always made visible.
     */
    public void setLeftBtnImage(int resId) {
        tvLeft.setVisibility(View.GONE);
        imgBtnLeft.setVisibility(View.VISIBLE);
        imgBtnLeft.setImageResource(resId);
    }

    /**
     * Clears the image but leaves the button visible and clickable.
     */
    public void setEmptyLeftBtnImage() {
        imgBtnLeft.setImageDrawable(null);
    }

    public void setRightBtnClickListener(OnClickListener listener) {
        imgBtnRight.setOnClickListener(listener);
    }

    public void setRightBtnImage(int resId) {
        tvRight.setVisibility(View.GONE);
        // A resId of 0 or below hides the right image button as well, leaving that side empty.
        if(resId>0){
            imgBtnRight.setVisibility(View.VISIBLE);
            imgBtnRight.setImageResource(resId);
        }else{
            imgBtnRight.setVisibility(View.GONE);
        }
    }

    public void setEmptyRightBtnImage() {
        imgBtnRight.setImageDrawable(null);
    }

    public void setTitleText(String title) {
        tvTitle.setText(title);
    }

	public void setTitleText(int resId) {
		tvTitle.setText(resId);
	}

    public void setLeftText(String title){
        imgBtnLeft.setVisibility(View.GONE);
         // A null title hides the text too, leaving the left side empty; setLeftText(int) has no
         // such case and always shows the text.
         if(title != null){
        	tvLeft.setVisibility(View.VISIBLE);
            tvLeft.setText(title);
         }else{
            tvLeft.setVisibility(View.GONE);
         }
    }
    
    public void setLeftText(int resId) {
        imgBtnLeft.setVisibility(View.GONE);
        tvLeft.setVisibility(View.VISIBLE);
        tvLeft.setText(resId);
    }
    
    public void setLeftTextClickListener(OnClickListener listener) {
	    tvLeft.setOnClickListener(listener);
    }

    /**
     * Same null handling as setLeftText(String), for the right side.
     */
    public void setRightText(String title){
        imgBtnRight.setVisibility(View.GONE);
         if(title != null){
        	tvRight.setVisibility(View.VISIBLE);
            tvRight.setText(title);
         }else{
            tvRight.setVisibility(View.GONE);
         }
    }

	public void setRightText(int resId) {
		imgBtnRight.setVisibility(View.GONE);
		tvRight.setVisibility(View.VISIBLE);
		tvRight.setText(resId);
	}
    public void setRightTextClickListener(OnClickListener listener) {
        tvRight.setOnClickListener(listener);
    }
}
