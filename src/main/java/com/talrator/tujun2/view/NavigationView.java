/*
 * Provides a navigation bar inflated from the navigation_bar layout: a menu button and a back text
 * on the left, a title, a right button and two containers for extra views, over a background
 * layout and image. Clicks on the menu and back controls are forwarded to listeners the screen
 * sets, while the visibility setters switch which left control shows. The right button and the
 * title get no internal handling; callers reach them through getRightButton and getNavTitleView.
 */
package com.talrator.tujun2.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrator.tujun2.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 标题导航控件
 */
public class NavigationView extends FrameLayout implements View.OnClickListener {

    @ViewInject(R.id.id_nav_layout)
    private RelativeLayout mLayout;

    @ViewInject(R.id.id_nav_background)
    private ImageView mBackground;

    @ViewInject(R.id.id_nav_menu_btn)
    private Button mMenuBtn;

    @ViewInject(R.id.id_nav_back_btn)
    private TextView mBackTxt;

    @ViewInject(R.id.id_nav_right_btn)
    private Button mRightBtn;

    @ViewInject(R.id.id_nav_title)
    private Button mNavTitle;

    @ViewInject(R.id.id_nav_left_bar)
    private LinearLayout mLeftBars;

    @ViewInject(R.id.id_nav_right_bar)
    private LinearLayout mRightBars;

    /**
     * Set by the screen; null means clicks on that control are ignored.
     */
    private OnClickListener mMenuClick, mBackClick;

    public NavigationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public NavigationView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.navigation_bar, this);
        ViewUtils.inject(this);

        mMenuBtn.setOnClickListener(this);
        mBackTxt.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id to the matching screen listener; ids of other views fall through
        // and do nothing.
        switch (view.getId()) {
            case R.id.id_nav_menu_btn:
                if (mMenuClick != null) {
                    mMenuClick.onClick(view);
                }
                break;
            case R.id.id_nav_back_btn:
                if (mBackClick != null) {
                    mBackClick.onClick(view);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 设置打开左菜单的处理listener
     *
     * @param listener
     */
    public void setOnMenuClickListener(OnClickListener listener) {
        mMenuClick = listener;
    }

    /**
     * 打开左菜单的处理listener是否尚未设置
     */
    public boolean checkMenuClickListenerIsNull() {
        // Returns true while no menu listener is set, including after it has been set to null.
        if (mMenuClick == null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 设置按下返回注的处理listener
     *
     * @param listener
     */
    public void setOnBackClickListener(OnClickListener listener) {
        mBackClick = listener;
    }

    /**
     * 按下返回按钮的处理listener是否尚未设置
     */
    public boolean checkBackClickListenerIsNull() {
        if (mBackClick == null) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * The title is a Button, so callers can attach a click listener to it through this getter.
     */
    public Button getNavTitleView(){
    	return mNavTitle;
    }

    /**
     * 设置导航标题文本
     *
     * @param title
     */
    public void setNavTitle(String title) {
        mNavTitle.setText(title);
    }

    /**
     * 设置导航标题文本
     *
     * @param resId
     */
    public void setNavTitle(int resId) {
        mNavTitle.setText(resId);
    }

    /**
     * 加入左边控件
     *
     * @param view
     */
    public void addLeftBar(View view) {
        // Each call appends to the left container after earlier ones; clearLeftBar removes every
        // view in it.
        mLeftBars.addView(view);
    }

    /**
     * 加入右边控件
     *
     * @param view
     */
    public void addRightBar(View view) {
        mRightBars.addView(view);
    }

    /**
     * 清空左边控件
     */
    public void clearLeftBar() {
        mLeftBars.removeAllViews();
    }

    /**
     * 清空右边控件
     */
    public void clearRightBar() {
        mRightBars.removeAllViews();
    }

    /**
     * 设置导航栏背景
     *
     * @param resid
     */
    public void setNavBackgroundColorRes(int resid) {
        // The colour setters change the bar layout behind everything, while the image setters
        // change the separate background image view.
        mLayout.setBackgroundResource(resid);
    }

    /**
     * 设置导航栏背景
     *
     * @param color
     */
    public void setNavBackgroundColor(int color) {
        mLayout.setBackgroundColor(color);
    }

    /**
     * 设置导航栏背景
     *
     * @param resid
     */
    public void setNavBackgroundImageRes(int resid) {
        // Sets the image view's background, whereas setNavBackgroundImage sets its image content,
        // so the two can be layered.
        mBackground.setBackgroundResource(resid);
    }

    /**
     * 设置导航栏背景
     *
     * @param bmp
     */
    public void setNavBackgroundImage(Bitmap bmp) {
        mBackground.setImageBitmap(bmp);
    }

    /**
     * 显示左菜单按钮
     *
     * @param f
     */
    public void setShowMenuButton(boolean f) {
        // Menu and back are exclusive here: true shows the menu button and hides the back text,
        // false does the reverse, so setShowMenuButton(false) equals setShowBackButton(true).
        if (f) {
            mMenuBtn.setVisibility(View.VISIBLE);
            mBackTxt.setVisibility(View.GONE);
        } else {
            mMenuBtn.setVisibility(View.GONE);
            mBackTxt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示返回按钮
     *
     * @param f
     */
    public void setShowBackButton(boolean f) {
        if (f) {
            mMenuBtn.setVisibility(View.GONE);
            mBackTxt.setVisibility(View.VISIBLE);
        } else {
            mMenuBtn.setVisibility(View.VISIBLE);
            mBackTxt.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏左边的菜单按钮和返回按钮
     */
    public void setHiddenSysLeftButton() {
        // Hides both left controls; either show setter brings one back.
        mMenuBtn.setVisibility(View.GONE);
        mBackTxt.setVisibility(View.GONE);
    }

    /**
     * 显示右按钮
     *
     * @param f
     */
    public void setShowRightButton(boolean f) {
        if (f) {
            mRightBtn.setVisibility(View.VISIBLE);
        } else {
            mRightBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 得到右按钮
     */
    public Button getRightButton() {
        // No listener is set on it here, so callers attach their own.
        return mRightBtn;
    }

}
