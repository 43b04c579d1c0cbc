/*
 * Shows a paged list of products that match a search keyword, with four tabs that change the sort
 * order and filters. The current sort and filter state is held in fields (sortType,
 * priceSortOrder, priceMin, priceMax, industryCode), and loadData sends that state to
 * searchProducts. The callback parses the products and the per-industry counts, then posts itself
 * to mHandler, and its run() method updates the adapter. Tab clicks, popup choices and
 * IndustrySelectedEvent each change that state, then call postRefresh to reload and
 * refreshTabStyles to redraw the tabs from it.
 */
package com.quadavik;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.app.industrycontrols.BusinessChooseActivity;
import com.quadavik.event.CloseEvent;
import com.quadavik.event.IndustrySelectedEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.ProductListAdapter;
import com.bellatro.client.android.adapterbean.ProductAdapterBean;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.dialog.RegionPickerDialog;
import com.bellatro.client.android.entity.constant.App20Utils;
import com.bellatro.client.android.entity.constant.IndustryUniteCodeNew;
import com.bellatro.client.android.entity.constant.MultiAppConfigInfo;
import com.bellatro.client.android.entity.constant.ProductIndustryConstantNew;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchProductListActivity extends AbstractListActivity implements View.OnClickListener {

	//行业统计
	public static final HashMap<String, Integer> industryCountMap = new HashMap<String, Integer>();
	/**
	 * Created in onCreate. On a refresh, run() clears it before appending; otherwise it appends
	 * each loaded page.
	 */
	protected ProductListAdapter productAdapter;
	/**
	 * 搜索的关键词
	 */
	private String searchKeyWord;
	
	/**
	 * 所属行业ID
	 */
	public String productLineIndustryCode;
	
	/**
	 * tab1 opens the sort popup, tab2 toggles price sorting, tab3 sorts by popularity, and tab4
	 * opens the category and price filter popup.
	 */
	private @ViewInject(R.id.tab1) View tab1View;
	private @ViewInject(R.id.tab2) View tab2View;
	private @ViewInject(R.id.tab3) View tab3View;
	private @ViewInject(R.id.tab4) View tab4View;
	
	private @ViewInject(R.id.tab1_text) TextView tab1Text;
	private @ViewInject(R.id.tab2_text) TextView tab2Text;
	private @ViewInject(R.id.tab3_text) TextView tab3Text;
	private @ViewInject(R.id.tab4_text) TextView tab4Text;
	
	private @ViewInject(R.id.text_search_key) TextView searchKeyTextView;
	
	/**
	 * 默认分类弹出窗口
	 */
	private PopupWindow defaultFilterPopup;
	/**
	 * 类别和价格过滤弹出窗口
	 */
	private PopupWindow categoryFilterPopup;

	/**
	 * 排序类型（默认为0）
	 */
	private int sortType = 0;
	/**
	 * 价格排序（0：正序，1：倒序）
	 */
	private int priceSortOrder = 0;
	
	/**
	 * 最低价过滤
	 */
	private double priceMin = 0;
	/**
	 * 最高价过滤
	 */
	private double priceMax = 0;
	
	/**
	 * 行业分类
	 */
	private String industryCode = "";
	/**
	 * 是否正在刷新数据
	 */
	private boolean isRefreshing;
	/**
	 * 选中项的字体颜色
	 */
	private int selectedColor = Color.parseColor("#48ABFF");

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}
	
	@Override
	public Activity getMainActivity() {
		return this;
	}

	@Override
	protected String getStringOfEmptyViewIfAdapterDataIsEmpty() {
		return getString(R.string.text_product_not_found);
	}
	
	/**
	 * First resets all four tabs to their default text, gray color and icon. It then highlights
	 * the tab that matches sortType and finally the filter tab. Because the reset comes first,
	 * calling it after any state change, popup dismiss or load always gives a consistent picture.
	 */
	private void refreshTabStyles(){
		int black = getResources().getColor(R.color.text_dark_gray_color);
		tab1Text.setTextColor(black);
		tab2Text.setTextColor(black);
		tab3Text.setTextColor(black);
		tab4Text.setTextColor(black);
		
		tab1Text.setText(R.string.text_sort_product_default);
		tab2Text.setText(R.string.text_sort_product_price);
		tab3Text.setText(R.string.text_sort_product_popularity);
		tab4Text.setText(R.string.text_sort_product_filter);
	
		setRightDrawable(tab1Text, R.drawable.icon_jiantou_solid_down_black);
		setRightDrawable(tab2Text, R.drawable.icon_jiantou_solid_dk_up_gray_down);
		setRightDrawable(tab4Text, R.drawable.screen_out_a_2x);

		// 排序显示
		if (sortType == 0) {
			tab1Text.setTextColor(selectedColor);
			tab1Text.setText(R.string.text_sort_product_default);
			setRightDrawable(tab1Text, R.drawable.icon_jiantou_solid_down_blue);
		} else if (sortType == 1) {
			tab1Text.setTextColor(selectedColor);
			tab1Text.setText("销售奖金…");
			setRightDrawable(tab1Text, R.drawable.icon_jiantou_solid_down_blue);
		} else if (sortType == 2) {
			tab1Text.setTextColor(selectedColor);
			tab1Text.setText("推广红包…");
			setRightDrawable(tab1Text, R.drawable.icon_jiantou_solid_down_blue);
		} else if (sortType == 3) {
			tab2Text.setTextColor(selectedColor);
			tab2Text.setText(R.string.text_sort_product_price);
			// 0 lights the upper (ascending) arrow and 1 the lower arrow. Any other value removes
			// the icon.
			if (priceSortOrder == 0) {
				setRightDrawable(tab2Text, R.drawable.icon_jiantou_solid_dk_up_blue_down_gray);
			} else if (priceSortOrder == 1) {
				setRightDrawable(tab2Text, R.drawable.icon_jiantou_solid_dk_up_gray_down_blue);
			} else {
				setRightDrawable(tab2Text, 0);
			}
		} else if (sortType == 4) {
			tab3Text.setTextColor(selectedColor);
			tab3Text.setText(R.string.text_sort_product_popularity);
		}

		// 筛选显示
		if (priceMin > 0 || priceMax > 0 || StringUtils.isNotEmpty(industryCode)) {
			tab4Text.setTextColor(selectedColor);
			setRightDrawable(tab4Text, R.drawable.screen_out_b_2x);
		} else {
			tab4Text.setTextColor(black);
			setRightDrawable(tab4Text, R.drawable.screen_out_a_2x);
		}
	}
	
	/**
	 * A res of 0 removes all compound drawables. Otherwise the bounds are set to the drawable's
	 * minimum size, because setCompoundDrawables draws with whatever bounds the drawable already
	 * has.
	 */
	private void setRightDrawable(TextView pTextView, int res) {
		if (res == 0) {
			pTextView.setCompoundDrawables(null, null, null, null);
			return;
		}
		
		final Drawable rightDrawable = pTextView.getResources().getDrawable(res);
		rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
		pTextView.setCompoundDrawables(null, null, rightDrawable, null);
	}

	@Override
	public void loadData(boolean refresh) {
		isRefreshing = refresh;
		prepareForLaunchData(isRefreshing);

		// Requests pages of 20. getPage(isRefreshing) picks the page from whether this is a
		// refresh.
		getAppService().searchProducts(industryCode, productLineIndustryCode, searchKeyWord,
				sortType, priceSortOrder, priceMin, priceMax,
				getPage(isRefreshing), 20, new ApiCallback() {

			// Belongs to this callback instance. parseProducts fills it and run() reads it, so
			// each request keeps its own result.
			final ArrayList<ProductAdapterBean> productList = new ArrayList<ProductAdapterBean>();

			public void parseProducts(final JSONObject jsonData, ServiceCallback.RequestInfo requestInfo) throws Exception {
				// Missing keys fall back to an empty object or array, so a reply without them
				// yields an empty page instead of an exception.
				JSONObject jResult = JSONUtils.getJSONObject(jsonData, "Result", JSONUtils.EMPTY_JSONOBJECT);

				JSONArray productArray = JSONUtils.getJSONArray(jResult, "productsArray", JSONUtils.EMPTY_JSONARRAY);
				JSONArray industryCountArray = JSONUtils.getJSONArray(jResult, "productCount", JSONUtils.EMPTY_JSONARRAY);

				productList.clear();
				if(JSONUtils.isNotEmpty(productArray)){
					List<ProductAdapterBean> pList = ProductAdapterBean.parseList(SearchProductListActivity.this, -1L, productArray, 4);
					productList.addAll(pList);
				}
				
				// The shared counts are replaced only when the reply carries a non-empty
				// productCount array. Otherwise the previous counts stay.
				if(JSONUtils.isNotEmpty(industryCountArray)){
					industryCountMap.clear();
					int length = industryCountArray.length();
					for(int i = 0; i < length; i++){
						JSONObject industryItem = industryCountArray.optJSONObject(i);
						if(JSONUtils.isNotEmpty(industryItem)){
							String currentIndustryCodes = JSONUtils.getString(industryItem, "codeVal", "").trim();
							int industryCount = JSONUtils.getInt(industryItem, "count", 0);
							// Entries with a blank codeVal or a count of 0 or less are skipped.
							// Every comma-separated code in an entry gets that entry's full count.
							if(StringUtils.isNotEmpty(currentIndustryCodes) && industryCount > 0){
								String[] industryCodes = currentIndustryCodes.split(",");
								for(String ic : industryCodes){
									if(StringUtils.isNotEmpty(ic)){
										// 按前4位行业码统计
										if(ic.length() > 4){
											ic = ic.substring(0, 4);
										}
										Integer count = industryCountMap.get(ic);
										if(count == null){
											industryCountMap.put(ic, industryCount);
										}else{
											industryCountMap.put(ic, (count+industryCount));
										}
									}
								}
							}
						}
					}
				}

				// Posts this callback as a Runnable, so that run() updates the adapter on
				// mHandler's thread rather than where parsing happened.
				SearchProductListActivity.this.mHandler.post(this);
			}

			@Override
			public void onFinish(Object data, ServiceCallback.RequestInfo requestInfo) throws Exception {
				parseProducts((JSONObject) data, requestInfo);
			}

			@Override
			public void onError(Exception e) {
				// On failure the adapter is left as it was, and the base class is told about the
				// error.
				notifyLaunchDataFail(e);
			}

			@Override
			public void run() {
				// A refresh replaces the rows; a later page is appended to them.
				if (isRefreshing) {
					productAdapter.clear();
				}
				productAdapter.addAll(productList);
				productAdapter.notifyDataSetChanged();

				// Reports whether this page came back empty.
				notifyLaunchDataCompleted(isRefreshing, productList.isEmpty());
				
				refreshTabStyles();
			}
		});
	}

	@Override
	public void onClick(final View view) {
		getResources().getColor(R.color.text_dark_gray_color);
		if (view != null) {
			final int id = view.getId();
			// Tapping the keyword only closes this screen. The back button also posts
			// CloseEvent(10) on EventBus before finishing. Both are checked before isLoading, so
			// they still work during a load.
			if (id == R.id.text_search_key) {
				finish();
			} else if (id == R.id.nav_left) {
				EventBus.getDefault().post(new CloseEvent(10));
				finish();
			}  else if (isLoading()) {
				getActivityHelper().showToast(R.string.text_wait_for_data_load_complete);
			} else if (id == R.id.tab1) {
				// Built on first use and reused. Dismissing it redraws the tabs, and tapping its
				// empty area closes it.
				if (defaultFilterPopup == null) {
					defaultFilterPopup = new PopupWindow(getLayoutInflater().inflate(R.layout.popup_view_product_default_filter, null, false), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					defaultFilterPopup.setFocusable(true);
					defaultFilterPopup.setOutsideTouchable(true);
					// Set together with outside-touchable and focusable so that touches outside
					// the window can dismiss it.
					defaultFilterPopup.setBackgroundDrawable(new BitmapDrawable());
					defaultFilterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							refreshTabStyles();
						}
					});
					defaultFilterPopup.setAnimationStyle(0);
					defaultFilterPopup.getContentView().findViewById(R.id.empty).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							defaultFilterPopup.dismiss();
						}
					});
				}

				// Each time the popup opens, the options are reset and the current sortType is
				// marked. When sortType is 3 or 4, no option is marked.
				final View contentView = defaultFilterPopup.getContentView();
				final TextView option1 = ((TextView) contentView.findViewById(R.id.text1));
				final TextView option2 = ((TextView) contentView.findViewById(R.id.text2));
				final TextView option3 = ((TextView) contentView.findViewById(R.id.text3));
				option1.setTextColor(getResources().getColor(R.color.text_dark_gray_color));
				option2.setTextColor(getResources().getColor(R.color.text_dark_gray_color));
				option3.setTextColor(getResources().getColor(R.color.text_dark_gray_color));
				setRightDrawable(option1, 0);
				setRightDrawable(option2, 0);
				setRightDrawable(option3, 0);

				// 排序显示
				if (sortType == 0) {
					option1.setTextColor(selectedColor);
					setRightDrawable(option1, R.drawable.icon_tran_blue_right);
				} else if (sortType == 1) {
					option2.setTextColor(selectedColor);
					setRightDrawable(option2, R.drawable.icon_tran_blue_right);
				} else if (sortType == 2) {
					option3.setTextColor(selectedColor);
					setRightDrawable(option3, R.drawable.icon_tran_blue_right);
				}

				// Picking the option that is already active only closes the popup, without a
				// reload.
				View.OnClickListener optionClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						int i = view.getId();
						if (i == R.id.text1) {
							if (sortType != 0) {
								sortType = 0;
								postRefresh();
								refreshTabStyles();
							}
						} else if (i == R.id.text2) {
							if (sortType != 1) {
								sortType = 1;
								postRefresh();
								refreshTabStyles();
							}
						} else if (i == R.id.text3) {
							if (sortType != 2) {
								sortType = 2;
								postRefresh();
								refreshTabStyles();
							}
						}
						defaultFilterPopup.dismiss();
					}
				};
				
				option1.setOnClickListener(optionClickListener);
				option2.setOnClickListener(optionClickListener);
				option3.setOnClickListener(optionClickListener);

				defaultFilterPopup.showAsDropDown(view);
			} else if (id == R.id.tab2) {
				// The first tap coming from another sort starts at order 0, and each repeat tap
				// flips it. Example: from sortType 4, a tap gives 0, the next tap 1, and the next
				// 0 again.
				if (sortType != 3) {
					priceSortOrder = 0;
				} else {
					priceSortOrder = (priceSortOrder == 0 ? 1 : 0);
				}
				sortType = 3;
				postRefresh();
				refreshTabStyles();
			} else if (id == R.id.tab3) {
				// Reloads on every tap, even when popularity sorting is already active.
				priceSortOrder = 0;
				sortType = 4;
				postRefresh();
				refreshTabStyles();
			} else if (id == R.id.tab4) {
				// Built once; its listeners read the current fields whenever they fire.
				if (categoryFilterPopup == null) {

					categoryFilterPopup = new PopupWindow(getLayoutInflater().inflate(R.layout.popup_view_product_category_and_price_filter, null, false), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					categoryFilterPopup.setFocusable(true);
					categoryFilterPopup.setOutsideTouchable(true);
					categoryFilterPopup.setBackgroundDrawable(new BitmapDrawable());
					categoryFilterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							refreshTabStyles();
						}
					});
					categoryFilterPopup.setAnimationStyle(0);
					categoryFilterPopup.getContentView().findViewById(R.id.empty).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							categoryFilterPopup.dismiss();
						}
					});
					
					final View categoryView = categoryFilterPopup.getContentView().findViewById(R.id.cell_category);
					// When the app id is positive, categories come from a picker of configured
					// second-level industries, and the row is hidden if there is at most one.
					// Otherwise BusinessChooseActivity is opened, and its answer comes back
					// through onEventMainThread.
					if(App20Utils.getCurrentAppId() > 0){
						final ArrayList<String> industryNames = ProductIndustryConstantNew.getProductIndustryCodeNames(ProductIndustryConstantNew
								.getProductSecondLevelIndustryCode(MultiAppConfigInfo.getProductIUCodeArray()));
						categoryView.setVisibility((industryNames.size() <= 1 ? View.GONE : View.VISIBLE));
						categoryView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								final RegionPickerDialog pickerDialog = new RegionPickerDialog(getMainActivity());
								// Preselects the current industry's name in the list, or the first
								// item if it is not found.
								int index = 0;
								IndustryUniteCodeNew iuc = ProductIndustryConstantNew.getIndustryUniteCode(industryCode);
								if(iuc != null){
									int indexTemp = industryNames.indexOf(iuc.name);
									if(indexTemp != -1){
										index = indexTemp;
									}
								}
								pickerDialog.setItems(industryNames, index, null);
								pickerDialog.setPositiveButtonListener(new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										String category = ((RegionPickerDialog)dialog).getPickerView().getSelectedText();
										// The chosen name is mapped back to a code, and an empty
										// code is ignored. Unlike the price fields, a category
										// picked here takes effect and reloads at once, without
										// waiting for OK.
										String industryCodeTemp = ProductIndustryConstantNew.getProductIUCode(category);
										if(StringUtils.isNotEmpty(industryCodeTemp)){
											final TextView categoryTextView = (TextView) categoryFilterPopup.getContentView().findViewById(R.id.text_category);
											categoryTextView.setText(category);
											// 只取前4位行业码
											if(industryCodeTemp.length() > 4){
												industryCodeTemp = industryCodeTemp.substring(0, 4);
											}
											industryCode = industryCodeTemp;
											refreshTabStyles();
											postRefresh();
										}
									}
								});
								pickerDialog.show();
							}
						});
					}else {
						categoryView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								Intent intent = new Intent(getMainActivity(), BusinessChooseActivity.class);
								intent.putExtra("extra_single_choose", true);
								// Passes the current code, or an empty list when none is set, as
								// the preselection for a single choice.
								final ArrayList<String> industryList = new ArrayList<>();
								if(StringUtils.isNotEmpty(industryCode)){
									industryList.add(industryCode);
								}
								intent.putStringArrayListExtra("extra_industry_list", industryList);
								intent.putExtra("extra_is_show_empty_product_count_industry_data", true);
								intent.putExtra("extra_type", 2);
								startSlideUpActivity(intent);
							}
						});
					}
					
					categoryFilterPopup.getContentView().findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							TextView categoryTextView = (TextView) categoryFilterPopup.getContentView().findViewById(R.id.text_category);

							EditText priceMinEditText = (EditText) categoryFilterPopup.getContentView().findViewById(R.id.input_price_min);
							EditText priceMaxEditText = (EditText) categoryFilterPopup.getContentView().findViewById(R.id.input_price_max);

							// A blank field falls back to 0, which means that side has no bound.
							double priceMinTemp = NumberUtils.getDouble(priceMinEditText.getText().toString().trim(), 0);
							double priceMaxTemp = NumberUtils.getDouble(priceMaxEditText.getText().toString().trim(), 0);

							boolean categoryCleared = false;
							// If the label reads "all categories", the industry code is cleared.
							// categoryCleared is true only when a code was actually set, so that a
							// reload is needed.
							if(categoryTextView.getText().equals(getString(R.string.text_all_category))){
								categoryCleared = StringUtils.isNotEmpty(industryCode);
								industryCode = "";
							}
							
							// Rejected only when the maximum is positive and below the minimum.
							// For example, min 100 and max 50 show the toast, while min 50 and max
							// 0 are accepted as having no upper bound.
							if (!(priceMaxTemp > 0 && priceMaxTemp < priceMinTemp)) {
								getActivityHelper().hideSoftInput(priceMaxEditText);
								categoryFilterPopup.dismiss();
								// The list reloads when a price bound changed or when
								// industryCode was cleared above.
								if (categoryCleared || priceMin != priceMinTemp || priceMax != priceMaxTemp) {
									priceMin = priceMinTemp;
									priceMax = priceMaxTemp;
									postRefresh();
								}
								refreshTabStyles();
							} else {
								getActivityHelper().showTextToast("最高价必须大于最低价");
							}
						}
					});

					categoryFilterPopup.getContentView().findViewById(R.id.button_reset).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							TextView categoryTextView = (TextView) categoryFilterPopup.getContentView().findViewById(R.id.text_category);
							EditText priceMinEditText = (EditText) categoryFilterPopup.getContentView().findViewById(R.id.input_price_min);
							EditText priceMaxEditText = (EditText) categoryFilterPopup.getContentView().findViewById(R.id.input_price_max);
							
							categoryTextView.setText(R.string.text_all_category);
							priceMinEditText.setText("");
							priceMaxEditText.setText("");
							
							priceMinEditText.setSelection(priceMinEditText.length());
						}
					});
				}

				// Each time the popup opens, its controls are refilled from the stored fields, so
				// edits from an earlier opening that were not confirmed are discarded.
				TextView categoryText = (TextView) categoryFilterPopup.getContentView().findViewById(R.id.text_category);
				EditText priceMinEditText = (EditText) categoryFilterPopup.getContentView().findViewById(R.id.input_price_min);
				EditText priceMaxEditText = (EditText) categoryFilterPopup.getContentView().findViewById(R.id.input_price_max);

				IndustryUniteCodeNew iuc = ProductIndustryConstantNew.getIndustryUniteCode(industryCode);
				if(iuc == null || !StringUtils.isNotEmpty(iuc.name)){
					categoryText.setText(R.string.text_all_category);
				}else{
					categoryText.setText(iuc.name);
				}
				

				priceMinEditText.setText((priceMin > 0 ? NumberUtils.toString(priceMin) : ""));
				priceMaxEditText.setText((priceMax > 0 ? NumberUtils.toString(priceMax) : ""));
				priceMinEditText.setSelection(priceMinEditText.length());

				// Keeps the filter tab highlighted while the popup is open. The dismiss listener
				// then recomputes the real state.
				tab4Text.setTextColor(selectedColor);
				setRightDrawable(tab4Text, R.drawable.screen_out_b_2x);

				categoryFilterPopup.showAsDropDown(view);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.search_product_list);

		super.onCreate(savedInstanceState);

		// Either extra may be missing and is passed to searchProducts as null.
		searchKeyWord = getIntent().getStringExtra("extra_searchKeyWord");
		productLineIndustryCode = getIntent().getStringExtra("extra_product_line_industry_code");
		
		// Logs a usage event only when this screen was opened from
		// AdvancedPeopleOrGroupOrProductSearchActivity with a non-empty keyword.
		if(AdvancedPeopleOrGroupOrProductSearchActivity.class.getName().equals(getPACN()) && StringUtils.isNotEmpty(searchKeyWord)){
			getAppService().trackEvent("click_search", "搜索功能使用", 0, 0l, 0, null, null);
		}
		
		productAdapter = new ProductListAdapter(getMainActivity(), getListView());
		setListAdapter(productAdapter);
		productAdapter.setSearchMode(true);

		getListView().setOnItemClickListener(getActivityHelper().listItemClickListener);

		findViewById(R.id.nav_left).setOnClickListener(this);
		searchKeyTextView.setOnClickListener(this);
		searchKeyTextView.setText(searchKeyWord);

		tab1View.setOnClickListener(this);
		tab2View.setOnClickListener(this);
		tab3View.setOnClickListener(this);
		tab4View.setOnClickListener(this);
		
		// Draws the initial state: default sort and no filters.
		refreshTabStyles();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the shared counts, so they do not outlive this screen.
		if(industryCountMap != null){
			industryCountMap.clear();
		}
	}

	/**
	 * Acts only on events whose targetClassName is this class. With no codes, the filter falls
	 * back to "all categories". The code is cut to four characters before storing, so "10120305"
	 * becomes "1012", and then the list reloads.
	 */
	public void onEventMainThread(IndustrySelectedEvent e) {
		if (e == null) {
			return;
		}
		if (getClass().getName().equals(e.targetClassName)) {
			String code = "";
			if(e.industryCodes.size() != 0){
				code = e.industryCodes.get(0);
			}
			String industryName = getString(R.string.text_all_category);
			IndustryUniteCodeNew iuc = ProductIndustryConstantNew.getIndustryUniteCode(code);
			if(iuc != null && StringUtils.isNotEmpty(iuc.name)){
				industryName = iuc.name;
			}
			final TextView categoryTextView = (TextView) categoryFilterPopup.getContentView().findViewById(R.id.text_category);
			categoryTextView.setText(industryName);
			if(code.length() > 4){
				code = code.substring(0, 4);
			}
			industryCode = code;
			refreshTabStyles();
			postRefresh();
		}
	}
}
