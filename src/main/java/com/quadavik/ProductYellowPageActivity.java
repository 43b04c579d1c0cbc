/*
 * Shows a two-pane product directory. The left list holds industry categories, with the user's own
 * category first. The right list holds the industries of the selected category that have products,
 * each labelled with its product count. Counts live in the shared industryCounts map, which is
 * filled first from a cached response and then from a network request; the right adapter filters
 * and labels its rows from that map. Clicking a category re-filters the right list, and clicking
 * an industry opens that industry's products.
 */
package com.quadavik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.client.android.analytics.EventTracker;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.ProductIndustryConstant;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 产品黄页
 */
public class ProductYellowPageActivity extends AbstractBaseActivity{


	//UI
	/**
	 * 左侧列表
	 */
	private ListView categoryList;
	/**
	 * 右侧列表
	 */
	private ListView industryCountList;
	private Button lookButton;
	private Button publishButton;
	
	private IndustryCategoryAdapter categoryAdapter;
	private IndustryCountAdapter industryCountAdapter;
	
	//Inner classes
	private class IndustryCountAdapter extends BaseAdapter{

		String industryCode; 
		/**
		 * 当前分类下有产品的行业
		 */
		ArrayList<IndustryUniteCode> industries = new ArrayList<IndustryUniteCode>();
		
		/**
		 * Starts at 0 because the list is empty at construction. getCount returns this cached
		 * value, so it must only be reassigned together with notifyDataSetChanged.
		 */
		int count = industries.size();

		public IndustryUniteCode getIndustry(int position){
			return industries.get(position);
		}
		
		public void reloadIndustries(){
			industries.clear();
			
			// Keeps only industries whose count exists and is above zero. For example, with counts
			// {"3":5,"7":0} and codes 3, 7 and 9 in the category, only 3 survives; an empty map
			// yields an empty list.
			List<IndustryUniteCode> industriesTemp = Arrays.asList(ProductIndustryConstant.list(industryCode));
			//只获取有产品的行业
			for(IndustryUniteCode industry : industriesTemp){
				if(industryCounts.containsKey(industry.iuCode)
						&& industryCounts.get(industry.iuCode)>0){
					industries.add(industry);
				}
			}
			
			//将自己的业务放到第一位
			for(IndustryUniteCode industry : industries){
				if(industry.iuCode.equals(getCurrentUser().personIUCode)){
					industries.remove(industry);
					industries.add(0, industry);
					break;
				}
			}
			
			
			// count is refreshed before notifyDataSetChanged, so the ListView sees the new size
			// when it queries getCount.
			count = industries.size();
			notifyDataSetChanged();
		}
		
		/**
		 * Called from onCreate with the first category and from category clicks; each call
		 * rebuilds the filtered list at once.
		 */
		public void setIndustryCode(String industryCode) {
			this.industryCode = industryCode;
			this.reloadIndustries();
		}
		
		@Override
		public int getCount() {
			return count;
		}

		/**
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Object getItem(int position) {
			return getIndustry(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			CountViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new CountViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.item_product_yellow_page_list2, null);
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (CountViewHolder) convertView.getTag();
			}
			
			IndustryUniteCode industry = getIndustry(index);
			
			// The label is name plus count, e.g. "Name(5)". Every row passed the count filter, so
			// the map lookup has a value here.
			viewHolder.nameView.setText(industry.name+"("+String.valueOf(industryCounts.get(industry.iuCode))+")");
			
			return convertView;
		}
	}
	
	private static class CountViewHolder {
		TextView nameView;
    }
	

	/**
	 * Left-hand adapter over all categories, built once. selectedIndex only chooses row
	 * backgrounds and is set by the category click listener.
	 */
	private class IndustryCategoryAdapter extends BaseAdapter{

		int selectedIndex;//当前选中的行
		
		/**
		 * 左侧行业分类
		 */
		ArrayList<IndustryUniteCode> industries = new ArrayList<IndustryUniteCode>();
		
		int count;

		public IndustryCategoryAdapter() {
			//行业 - 自己的在前面，然后其他的
			IndustryUniteCode userIndustryCode = null;
			IndustryUniteCode industryArray[] = ProductIndustryConstant.getIndustryCollection("").toArray(new IndustryUniteCode[0]);
			for(IndustryUniteCode industry : industryArray){
				// Finds the user's own category by parsing each iuCode as an integer and comparing
				// it with the user's code value.
				if(Integer.valueOf(industry.iuCode) == getCurrentUser().getPersonIUCodeValue()){
					userIndustryCode = industry;
					break;
				}
			}
			// On a match, that category goes first and the second pass adds the rest in their
			// original order, skipping the match by identity. With no match the order is
			// unchanged.
			if(userIndustryCode!=null){
				industries.add(userIndustryCode);
			}
			for(IndustryUniteCode industry : industryArray){
				if(industry != userIndustryCode){
					industries.add(industry);
				}
			}
			
			count = industries.size();
			selectedIndex = 0;
		}

		public IndustryUniteCode getIndustry(int position){
			return industries.get(position);
		}
		
		/**
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {
			return count;
		}

		/**
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Object getItem(int position) {
			return getIndustry(position);
		}

		/**
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			CategoryViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new CategoryViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.item_product_yellow_page_list1, null);
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (CategoryViewHolder) convertView.getTag();
			}
			
			// Only the row at selectedIndex gets the highlighted background; recycled rows get the
			// normal one back.
			convertView.setBackgroundResource((selectedIndex == index)?R.drawable.cphy_l_listbg:R.drawable.item_product_yellow_page_list1_background);
			
			IndustryUniteCode industry = getIndustry(index);
			viewHolder.nameView.setText(industry.name);
			
			return convertView;
		}
		
		
		private class CategoryViewHolder {
			TextView nameView;
	    }
	}
	
	private final View.OnClickListener lookClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startSlideActivity(new Intent(ProductYellowPageActivity.this, GlobalProductsListActivity.class));
		}
	};
	
	private final View.OnClickListener publishClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ProductYellowPageActivity.this, MyProductsListActivity.class);
			// Flag for the opened product list screen; 221 is the request code that identifies
			// this launch when its result comes back.
			intent.putExtra("extra_quickToOpenAddProduct", true);
			
			EventTracker.onEvent(ProductYellowPageActivity.this, "ClickPublishProduct", "产品黄页底部发布产品");
			EventTracker.onEvent(ProductYellowPageActivity.this, "PublishedUGC", "产品黄页中发布产品");
			
			startActivityForResult(intent, 221);
		}
	};
	
	/**
	 * Re-filters the right list, then moves the highlight and invalidates the left rows so they
	 * redraw with the new selection.
	 */
	private final AdapterView.OnItemClickListener categoryItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			IndustryUniteCode industry = (IndustryUniteCode) parent.getItemAtPosition(position);
			if(industry!=null){
				industryCountAdapter.setIndustryCode(industry.iuCode);
			}
			
			categoryAdapter.selectedIndex = position;
			categoryList.invalidateViews();
		}
	};
	
	private final AdapterView.OnItemClickListener industryItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			IndustryUniteCode industry = (IndustryUniteCode) parent.getItemAtPosition(position);
			if(industry!=null){
				// Passes the industry's name and code as extras to its product screen.
				Intent intent = new Intent(ProductYellowPageActivity.this, IndustryProductAllActivity.class);
				intent.putExtra("extra_industryName", industry.name);
				intent.putExtra("extra_industryCode", industry.iuCode);
				startActivity(intent);
			}
		}
	};
	
	/**
	 * 设置搜索框
	 */
	private void setupSearchBar(){
		View searchBarView = findViewById(R.id.search_layout);
        TextView hintText = (TextView)searchBarView.findViewById(R.id.search_layout_hint_text);
        hintText.setText(R.string.hint_search_all_products);
        searchBarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ProductYellowPageActivity.this, ProductOrSDRFilterSearchActivity.class);
		  		i.putExtra("extra_type", 0);//产品搜索
		  		
		  		startFadeActivity(i);
			}
		});
	}
	
	/**
	 * 在行业名称上显示产品数量
	 */
	private HashMap<String, Integer> industryCounts = new HashMap<String, Integer>();
	
	/**
	 * 获取当前每个行业的产品数量
	 */
	@SuppressWarnings("unchecked")
	void loadIndustryCounts(){
		// Parses the cached copy first so counts can show before the network answers. Any read or
		// parse error is swallowed, and the request below still runs.
		try{
			byte[] data = getAppService().getCache("/.u/list/.productIndustryCount");
			if(data!=null && data.length>0){
				JSONObject jsonObject = JSONUtils.getJSONObject(new JSONObject(new String(data,"utf-8")),
						"Result", JSONUtils.EMPTY_JSONOBJECT);
				JSONObject resultJSON = JSONUtils.getJSONObject(jsonObject, "industryCountArray", JSONUtils.EMPTY_JSONOBJECT);
				Iterator<String> keysIterator = resultJSON.keys();
				while(keysIterator.hasNext()){
					String key = keysIterator.next();
					industryCounts.put(key, resultJSON.getInt(key));
				}
				// Reloads only when the cache held data. With no cache the right list stays empty
				// until the response arrives.
				industryCountAdapter.reloadIndustries();
			}
		}catch(Exception e){
			//可以忽略
		}
		
		getAppService().getProductIndustryCount(new ApiCallback() {

			@Override
			public void onError(Exception e) {
				LogUtils.printStackTrace(e);
			}

			public void onResult(JSONObject jo, ServiceCallback.RequestInfo ri)
					throws Exception {
				
				JSONObject resultJSON = JSONUtils.getJSONObject(jo, "Result", JSONUtils.EMPTY_JSONOBJECT);
				JSONObject industryCountArray = JSONUtils.getJSONObject(resultJSON, "industryCountArray", JSONUtils.EMPTY_JSONOBJECT);
				Iterator<String> keysIterator = industryCountArray.keys();
				// Recorded before merging. The list is rebuilt only if no counts existed yet;
				// otherwise new values appear on the next reload, such as a category click.
				boolean isEmpty = industryCounts.isEmpty();
				while(keysIterator.hasNext()){
					String key = keysIterator.next();
					industryCounts.put(key, industryCountArray.getInt(key));
				}
				
				// 第一次加载时刷新UI，避免重复刷新
				if (isEmpty) {
					// Posted to the UI thread because it changes adapter data and notifies the
					// ListView.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							industryCountAdapter.reloadIndustries();
						}
					});
				}
				// Reached only after every count parsed, so a response that throws while parsing
				// does not replace the cached copy.
				getAppService().putCache("/.u/list/.productIndustryCount", ri.rawResponse);
			}

			@Override
			public void onFinish(Object result, ServiceCallback.RequestInfo ri) throws Exception {
				onResult((JSONObject) result, ri);
			}
		});
	}
	

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.product_yellow_page);
		super.onCreate(savedInstanceState);
		
		setupSearchBar();
		
		publishButton = (Button)findViewById(R.id.button_publish);
		lookButton = (Button)findViewById(R.id.button_look);

		categoryList = (ListView)findViewById(R.id.list1);
		industryCountList = (ListView)findViewById(R.id.list2);
		categoryList.setBackgroundResource(R.color.app_bgcolor);        
		industryCountList.setBackgroundResource(R.color.white);
		this.categoryAdapter = new IndustryCategoryAdapter();
		this.industryCountAdapter = new IndustryCountAdapter();
		// Fills the right list for the first category, which relies on the category list being
		// non-empty. Counts are still empty here, so the list starts empty until
		// loadIndustryCounts fills it.
		industryCountAdapter.setIndustryCode(categoryAdapter.getIndustry(0).iuCode);
		
		lookButton.setOnClickListener(lookClickListener);
		publishButton.setOnClickListener(publishClickListener);
		

		categoryList.setAdapter(categoryAdapter);
		industryCountList.setAdapter(industryCountAdapter);
		categoryList.setOnItemClickListener(categoryItemClickListener);
		industryCountList.setOnItemClickListener(industryItemClickListener);
	
		
		getNavigationBarHelper().titleView.setText(R.string.text_product_yellow_page);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().rightLayout.setVisibility(View.INVISIBLE);
		
		//①尝试加载缓存
		//②访问网络
		loadIndustryCounts();
	}

}
