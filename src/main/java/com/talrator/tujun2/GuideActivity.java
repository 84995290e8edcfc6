/*
 * Shows a four-page swipe guide and then hands off to the login screen. onCreate builds the page
 * views once into mViews, and an inline PagerAdapter adds and removes those same view objects as
 * the pager asks. Selecting a page lights the matching indicator dot and hides the skip text on
 * the last page. The skip text and the last page's button both lead to toLogin.
 */
package com.talrator.tujun2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrator.tujun2.base.BaseActivity;
import com.talrator.tujun2.modules.user.LoginActivity;
import com.talrator.tujun2.util.SharedPref;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 第一次启动的功能引导：四页图片，最后一页的按钮或跳过进入登录界面。
 */
@ContentView(R.layout.other_guide)
public class GuideActivity extends BaseActivity {

	@ViewInject(R.id.viewpager_guide)
	ViewPager mViewPager;

	// 页面指示点
	@ViewInject(R.id.lin_viewgroup)
	LinearLayout mIndicator;

	// 跳过
	@ViewInject(R.id.btn_finish)
	TextView mSkip;

	/**
	 * Filled once in onCreate and not changed afterwards; the adapter's count and the last-page
	 * test both read its size, which is 4.
	 */
	private List<View> mViews = new ArrayList<View>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mViews.add(getLayout(R.layout.guide_item01));
		mViews.add(getLayout(R.layout.guide_item02));
		mViews.add(getLayout(R.layout.guide_item03));
		View vLast = getLayout(R.layout.guide_item04);
		mViews.add(vLast);
		// Only the fourth page has the enter button, so its listener is set here while that view
		// is at hand.
		vLast.findViewById(R.id.into_main_activity).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toLogin();
			}
		});

		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as the page's key, so an identity
				// test is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Adds the prebuilt view rather than inflating a new one; destroyItem removes it,
				// so each view sits in the container at most once.
				container.addView(mViews.get(position));
				return mViews.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(mViews.get(position));
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Every child of mIndicator must be an ImageView; the dot at index position gets
				// the focused image and all the others get the normal one.
				for (int i = 0; i < mIndicator.getChildCount(); i++) {
					((ImageView) mIndicator.getChildAt(i)).setImageResource(i == position
							? R.drawable.page_indicator_focused : R.drawable.page_indicator);
				}
				// 最后一页有进入按钮，不再显示跳过
				mSkip.setVisibility(position == mViews.size() - 1 ? View.GONE : View.VISIBLE);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@OnClick({R.id.btn_finish})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_finish:
			toLogin();
			break;
		}
	}

	private void toLogin() {
		// Stores that the first login is over before leaving; finish removes the guide from the
		// back stack, so Back does not return to it.
		SharedPref.instance.setFirstLogin(false);
		Intent vIntent = new Intent(this, LoginActivity.class);
		startActivity(vIntent);
		finish();
	}
}
