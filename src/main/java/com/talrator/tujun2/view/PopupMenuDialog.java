/*
 * Shows a bottom-anchored menu of text rows plus a trailing cancel row in a full-width dialog,
 * with entry and exit animations. setMenuItemString builds the rows and stores the item listener
 * and must be called before show, which otherwise throws. Clicking an item reports its index to
 * the listener and then closes the menu; the cancel row, the background and any key or touch on
 * the dialog only close it. Closing plays the out animation, whose end handler hides the rows and
 * dismisses the inner dialog.
 */
package com.talrator.tujun2.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrator.tujun2.R;

import java.util.List;

/**
 * 弹出菜单对话框类，默认提供一个取消按钮
 */
public class PopupMenuDialog implements View.OnClickListener {

    private Context mCtx;

    private InnerDialog mDlg;

    private LinearLayout mLinearLayout;

    private OnPopupMenuDialogListener mListener;

    private Animation mAnimationIn, mAnimationOut;

    private LayoutInflater mInflater;

    private Object mTag;

    /**
     * 创建一个对话框的初始化方法
     * @param ctx
     */
    public PopupMenuDialog(Context ctx) {
        mCtx = ctx;
        // The inner dialog subclass exists so keys and touches outside the rows can be
        // intercepted.
        mDlg = new InnerDialog(ctx, R.style.my_dialog);
        mInflater = LayoutInflater.from(ctx);

        mAnimationIn = AnimationUtils.loadAnimation(mCtx, R.anim.in);
        mAnimationOut = AnimationUtils.loadAnimation(mCtx, R.anim.out);

        // Dismissal waits for the end of the out animation so the closing animation plays before
        // the dialog disappears.
        mAnimationOut.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                if (mLinearLayout != null)
                    mLinearLayout.setVisibility(View.GONE);
                mDlg.dismiss();
            }

        });
    }

    /**
     * 设置菜单列表字的中串集合，以及单击子项的监听器实例，这些必须在对话框显示之前设置
     * @param menuStrings
     * @param listener
     */
    public void setMenuItemString(List<String> menuStrings, OnPopupMenuDialogListener listener) {
        LinearLayout linearLayout = new LinearLayout(mCtx);
        linearLayout.setClickable(true);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        linearLayout.setGravity(Gravity.BOTTOM);
        linearLayout.setBackgroundColor(Color.rgb(0xcc, 0xcc, 0xcc));

        TextView textView;
        LinearLayout.LayoutParams layoutParams;
        int topMargin = 0;
        // Each row stores its list index as its tag, which onClick reads back. The first row has
        // no top margin and every later row a 1-pixel one, so the layout's grey background shows
        // as a thin line between rows.
        for (int i=0; i<menuStrings.size(); i++) {
            textView = (TextView)mInflater.inflate(R.layout.popmenu_item, null);
            textView.setText(menuStrings.get(i));
            textView.setOnClickListener(this);
            textView.setTag(i);

            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT); 
            layoutParams.topMargin = topMargin;
            topMargin = 1;

            linearLayout.addView(textView, layoutParams);
        }

        //添加一个"取消"选项
        textView = (TextView)mInflater.inflate(R.layout.popmenu_item, null);
        // The cancel row gets no tag, so onClick passes no index and only dismisses; its larger
        // top margin sets it apart from the items.
        textView.setText(R.string.cancel);
        textView.setOnClickListener(this);

        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = (int)mCtx.getResources().getDimension(R.dimen.popup_menu_dialog_margin);
        linearLayout.addView(textView, layoutParams);

        // Clicks on the container itself, outside any row, also reach onClick with no tag and just
        // dismiss.
        linearLayout.setOnClickListener(this);

        Window dialogWindow = mDlg.getWindow();
        int w = mCtx.getResources().getDisplayMetrics().widthPixels;
        int h = ViewGroup.LayoutParams.MATCH_PARENT;

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);

        // Content spans the full screen width and the window sits at the bottom, so the rows,
        // bottom-aligned inside the container, appear at the screen's lower edge.
        mDlg.setContentView(linearLayout, new ViewGroup.LayoutParams(w, h));

        mLinearLayout = linearLayout;
        mListener = listener;

        // Kept hidden until show makes it visible just before starting the in animation.
        mLinearLayout.setVisibility(View.GONE);
    }

    /**
     * 显示对话框
     */
    public void show() {
        if (mLinearLayout == null)
            throw new RuntimeException("please before call setMenuItemString method");

        //执行显示
        mDlg.mIsFirstDismiss = true;
        mDlg.show();

        //打开动画
        mLinearLayout.setVisibility(View.VISIBLE);
        mLinearLayout.startAnimation(mAnimationIn);

    }

    /**
     * 判断是否正在显示
     * @return
     */
    public boolean isShowing() {
        return mDlg.isShowing();
    }

    /**
     * 隐藏
     */
    public void dismiss() {
        // Without rows there is no animation to run, so the dialog is dismissed at once.
        if (mLinearLayout != null) {
            //关闭动画
            mLinearLayout.startAnimation(mAnimationOut);
        } else {
            mDlg.dismiss();
        }
    }

    /**
     * 设置对象私有属性，可用在onItemClickPopupMenu的参数回调值中
     * @param tag
     */
    public void setTag(Object tag) {
        mTag = tag;
    }

    /**
     * 获取对象私有属性，在onItemClickPopupMenu的参数回调值中可获取该返回值
     * @return
     */
    public Object getTag() {
        return mTag;
    }

    /**
     * 这里集中实现所有子项的单击动作
     */
    @Override
    public void onClick(View v) {
        //解析出各行设置的index并触发回调事件
        Integer idx = (Integer)v.getTag();
        // Only rows built from menuStrings carry an Integer tag; tapping the third item reports
        // index 2, while cancel or the background report nothing. Every click ends by dismissing.
        if (idx != null && mListener != null) {
            mListener.onItemClickPopupMenu(this, idx);
        }
        //隐藏PopupMenuDialog
        this.dismiss();
    }

    private class InnerDialog extends Dialog {
        public InnerDialog(Context context, int theme) {
            super(context, theme);
        }

        /**
         * Set again on each show(); after the first key or touch of a showing, later ones are only
         * consumed while the menu slides out.
         */
        boolean mIsFirstDismiss = true;

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            if (mIsFirstDismiss) {
                mIsFirstDismiss = false;
        
                //隐藏PopupMenuDialog
                PopupMenuDialog.this.dismiss();
            }
            // Returns true even when not dismissing, so later keys during the out animation are
            // swallowed rather than reaching the dialog's default handling.
            return true;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (mIsFirstDismiss) {
                mIsFirstDismiss = false;
        
                //隐藏PopupMenuDialog
                PopupMenuDialog.this.dismiss();
            }
            return true;
        }
    }

    /**
     * PopupMenuDialog接口监听器
     */
    public interface OnPopupMenuDialogListener {
        void onItemClickPopupMenu(PopupMenuDialog sender, int itemIndex);
    }
}
