/*
 * Shared logic for the brand picker. It reads launch extras, then loads brands for a code on a
 * background thread. Each brand is tagged with an initial letter, the list is sorted, and it is
 * handed to a BrandListCallback. A side letter bar scrolls the grid to the first brand of the
 * touched letter using per-letter counts from the adapter. The close option posts
 * BrandSelectedEvent(true) and finishes.
 */
package com.quadavik.app.product.ddcar;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.R;
import com.quadavik.app.product.ddcar.adapter.BrandListAdapter;
import com.quadavik.app.product.ddcar.adapterbean.BrandSortEntityBean;
import com.quadavik.app.product.ddcar.event.BrandSelectedEvent;
import com.quadavik.app.product.ddcar.service.CarModelService;
import com.quadavik.app.product.ddcar.widget.AbstractGridActivity;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.util.PinyinConverter;
import com.bellatro.client.android.widget.PinyinSideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class BrandSearchPresenter extends AbstractGridActivity implements
		AdapterView.OnItemClickListener, PinyinSideBar.OnTouchingLetterChangedListener {

	protected int brandFilter;
	
	/** 筛选的汽车的编码 */
	protected String codeKey;
	protected String nonstandardText = "";
	protected BrandListAdapter brandAdapter;
	protected ArrayList<BrandSortEntityBean> brandList = new ArrayList<BrandSortEntityBean>();
	protected BrandNameComparator brandComparator;
	protected List<String> letterList = new ArrayList<String>();
	protected FrameLayout dataContainer;
	protected LinearLayout localAnyLayout;
	protected String categoryCode;
	protected int isAllCar;
	protected View.OnClickListener finishClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			EventBus.getDefault().post(new BrandSelectedEvent(true));
			finish();
		}
	};
	
	/** 按首字母排序品牌，"@" 排在最前，"#" 排在最后 */
	public class BrandNameComparator implements Comparator {
		public int compareBrands(BrandSortEntityBean car0, BrandSortEntityBean car1) {
			// An "@" or "#" on either side decides the result before the plain comparison:
			// ("@","K") gives -1, ("#","A") gives 1, ("A","#") gives -1, and ("B","D") falls
			// through to a negative compareTo.
			if (car0.getSortLetter().equals("@") || car1.getSortLetter().equals("#")) {
				return -1;
			}
			if (car0.getSortLetter().equals("#") || car1.getSortLetter().equals("@")) {
				return 1;
			}

			return car0.getSortLetter().compareTo(car1.getSortLetter());
		}

		@Override
		public int compare(Object arg0, Object arg1) {
			return compareBrands((BrandSortEntityBean) arg0, (BrandSortEntityBean) arg1);
		}

	}

	/**
	 * 设置汉字的所属开头字母
	 */
	private ArrayList<BrandSortEntityBean> copyWithInitials(
			ArrayList<BrandSortEntityBean> initList) {

		ArrayList<BrandSortEntityBean> sortBrandList = new ArrayList<BrandSortEntityBean>();

		String initials = "";
		String pinyin = "";
		if (initList.size() > 0) {
			for (int i = 0; i < initList.size(); i++) {
				// Each brand is copied into a new bean carrying only name, id and logo, so the
				// sort letter is never written onto the caller's beans.
				BrandSortEntityBean brandBean = new BrandSortEntityBean();
				brandBean.brandName = initList.get(i).brandName;
				brandBean.brandId = initList.get(i).brandId;
				brandBean.brandLogo = initList.get(i).brandLogo;


				pinyin = PinyinConverter.toPinyin(brandBean.brandName);
				// Takes the first pinyin character in upper case. A name whose pinyin starts with
				// "b" gets "B", while one starting with a digit or symbol fails the A–Z test and
				// gets "#"; no brand is given "@" here.
				initials = pinyin.substring(0, 1).toUpperCase();
				
				if (initials.matches("[A-Z]")) {
					brandBean.setSortLetter(initials.toUpperCase());
				} else {
					brandBean.setSortLetter("#");
				}
					
				sortBrandList.add(brandBean);
			}
		}

		return sortBrandList;
	}

	/** 顶部栏 */
	protected void setupNavigationBar() {
		getNavigationBarHelper().setupCloseButton();
		getNavigationBarHelper().titleTextView.setText(R.string.text_product_brand_name_to_1);
		getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
	}

	/** 品牌匹配异步加载 */
	protected void loadBrandsAsync(final BrandListCallback callback) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Without a code nothing is fetched, and the current brandList, empty at
				// construction, is sorted and passed on.
				if (StringUtils.isNotEmpty(codeKey))
					brandList = copyWithInitials((ArrayList) CarModelService.getBrandsByCode(codeKey));

				Collections.sort(brandList, brandComparator);
				// Runs on the worker thread, so callbacks must move UI work to the main thread
				// themselves.
				callback.onBrandsLoaded(brandList);
			}
		}).start();
	}

	/** 读取启动参数 */
	protected void readIntentExtras() {
		Intent intent = getIntent();
		brandFilter = intent.getIntExtra("brand", 0);
		codeKey = intent.getStringExtra("code_key");
		nonstandardText = intent.getStringExtra("nonstandard");
		isAllCar = intent.getIntExtra("is_all_car", 0);
		categoryCode = intent.getStringExtra("categoryCode");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		int index = 0;
		// "#" maps to the code just past 'Z', so every A–Z count is summed and the grid lands on
		// the first "#" brand.
		int letter = s.equals("#") ? 'Z' + 1 : s.charAt(0) + 0;
		// Adds the counts of all letters before the touched one: touching "C" with 3 brands under
		// A and 2 under B selects position 5.
		for (int i = 'A'; i < letter; i++) {
			index += brandAdapter.getLetterCount(String.valueOf((char) i));
		}
		/** 把对应A-Z字母开头的品牌的位置，设置到listView */
		getGridView().setSelection(index);

	}

}
