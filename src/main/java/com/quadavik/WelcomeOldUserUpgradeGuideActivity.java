/*
 * Shows a three-page swipe guide after an app upgrade, with a row of page indicators that gives
 * way to a start button on the last page. onCreate builds one page view and one indicator for each
 * drawable in guideImages. The adapter serves those prebuilt pages by position, and the page
 * listener updates the button and indicators on each selection. The start button routes logged-in
 * users to MainActivity and others to Index2Activity. The static instance field points at the
 * activity from onCreate until onDestroy.
 */
package com.quadavik;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.quadavik.app.reg.Index2Activity;
import com.bellatro.client.android.app.AbstractBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * APP升级引导界面
 *
 */
final public class WelcomeOldUserUpgradeGuideActivity extends AbstractBaseActivity {
	
	private ViewPager viewPager;// 滑动导航页面容器
	private Button startButton; // 开始按钮
	private ViewGroup indicatorGroup; // 指示灯容器
	/**
	 * Pages and indicators are built in the same order as guideImages, so one index selects the
	 * page, its indicator and its image.
	 */
	private final List<View> pageViews = new ArrayList<View>(); // 滑页
	private final List<ImageView> indicatorViews = new ArrayList<ImageView>(); // 指示灯
	private boolean isLastPage = false; // 是否最后一页

	/**
	 * Set in onCreate and set back to null in onDestroy.
	 */
	public static AbstractBaseActivity instance;
	private int[] guideImages = { R.drawable.reg_guide_start_new_1,
			R.drawable.reg_guide_start_new_2,
			R.drawable.reg_guide_start_new_3
	}; // 滑页背景图片
	
	@Override
	protected void onCreate(Bundle me) {
		setContentView(R.layout.guide_old);
		super.onCreate(me);
		instance = this;
		// 初始化页面
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		indicatorGroup = (ViewGroup) findViewById(R.id.indicatorGroup);
		startButton = (Button) findViewById(R.id.reg_start_button);
		startButton.setOnClickListener(startClickListener);
		
		LayoutInflater layoutInflater = getLayoutInflater();
		// The page list and the indicator row are emptied before the loop that fills them.
		pageViews.clear();
		indicatorGroup.removeAllViews();
		for(int i = 0; i < guideImages.length; i++) {
			View pageView = layoutInflater.inflate(R.layout.viewpager_image, null);
		 	ImageView pageImage = (ImageView) pageView.findViewById(R.id.viewpage_image);
		 	// The image is centred without being scaled up, with 240 pixels of padding beneath it.
		 	pageImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		 	pageImage.setPadding(0, 0, 0, 240);
			pageImage.setImageResource(guideImages[i]);
			pageViews.add(pageView);
			
			View indicatorView = getLayoutInflater()
										.inflate(R.layout.image_pager_indicator, null);
 			ImageView indicatorImage = (ImageView)indicatorView.findViewById(R.id.image);
 			indicatorImage.setImageResource(R.drawable.reg_pager_indicator_focused);
 			// Page 0 starts with reg_pager_indicator and the rest with
 			// reg_pager_indicator_focused. onPageSelected uses the same pairing for the selected
 			// page and the others.
 			if(i == 0) {
 				indicatorImage.setImageResource(R.drawable.reg_pager_indicator);
 			}
			indicatorViews.add(indicatorImage);
			indicatorGroup.addView(indicatorView);
		}
		
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(pageChangeListener);
	}
	
	/**
	 * 开始点击事件
	 */
	View.OnClickListener startClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A logged-in user goes to MainActivity without this screen finishing. Others go to
			// Index2Activity, and this screen finishes.
			if(getCurrentUser().uid > 0 && getCurrentUser().isLogin) {
                Intent intent = new Intent(WelcomeOldUserUpgradeGuideActivity.this, MainActivity.class);
                startActivity(intent);
			} else {
                Intent intent = new Intent(WelcomeOldUserUpgradeGuideActivity.this, Index2Activity.class);
                startActivity(intent);
				finish();
			}
		}
	};

	// ViewPager的适配器类
	private PagerAdapter pagerAdapter = new PagerAdapter() {
		@Override
		public void destroyItem(View v, int position, Object arg2) {
			((ViewPager)v).removeView(pageViews.get(position));
		}
		
		@Override
		public void finishUpdate(View arg0) {
		}
		
		@Override
		public int getCount() {
			return pageViews.size();
		}
		
		@Override
		public Object instantiateItem(View v, int pos) {
			((ViewPager)v).addView(pageViews.get(pos));
			// The page view itself is the key returned to the pager, so isViewFromObject can match
			// a view to its key by identity.
			return pageViews.get(pos);
		}
		
		@Override
		public boolean isViewFromObject(View v, Object arg1) {
			return v == arg1;
		}
		
		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}
		
		@Override
		public Parcelable saveState() {
			return null;
		}
		
		@Override
		public void startUpdate(View arg0) {
		}
	};
	
	/**
	 * 滑页切换监听器
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			indicatorGroup.setVisibility(View.VISIBLE);
			// 操作如果是滑到最后一页则显示开始按钮，否则显示指示器
			isLastPage = position == (guideImages.length - 1) ? true : false;
			if(isLastPage) {
				startButton.setVisibility(View.VISIBLE);
                indicatorGroup.setVisibility(View.GONE);
			} else {
				startButton.setVisibility(View.GONE);
			}

			// The selected position gets reg_pager_indicator, and every other index gets
			// reg_pager_indicator_focused.
			for(int i = 0; i < indicatorViews.size(); i++) {
 				indicatorViews.get(position).setImageResource(R.drawable.reg_pager_indicator);
 				if(position != i) {
 					indicatorViews.get(i).setImageResource(R.drawable.reg_pager_indicator_focused);
 				}
			}
		}
	};

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	instance=null;
    }
}
