/*
 * Home search screen with a keyword box above the user's recent search keywords of type 3. The
 * keyboard search action, the search button and a history row tap all call doSearch. doSearch
 * validates the keyword, opens the combined results screen, saves the keyword and logs two
 * analytics events. History is reloaded in onResume with at most 10 keywords, so a keyword saved
 * by a search shows up on return. The list footer clears both the displayed history and the stored
 * keywords of that type for the current user.
 */
package com.quadavik;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.db.KeywordRStore;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.SearchHistoryAdapter;
import com.bellatro.client.android.adapterbean.KeywordRStoreAdapterBean;
import com.bellatro.client.android.analytics.EventTracker;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.friend.DialogListeners;

/**
 * 首页搜索所有关键字
 */
public class IndexSearchAllActivity extends AbstractBaseActivity {

	/**
	 * Assigned in onCreate before initSearchHeader, which needs it to attach the keyboard-hiding
	 * touch listener.
	 */
	private ListView listView;
	/**
	 * Stays null when the header layout is missing, which turns doSearch into a no-op.
	 */
	private EditText searchInput;
	private Button searchButton;
	private ImageView clearButton;
	private View footerView;
	private View footerCutLine;
	private SearchHistoryAdapter historyAdapter;

	/**
	 * The stored word is passed as is; if it is empty, doSearch falls back to the text in the
	 * input box.
	 */
	private final AdapterView.OnItemClickListener historyItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			final KeywordRStoreAdapterBean keyword = (KeywordRStoreAdapterBean) parent.getItemAtPosition(position);
			if (keyword != null) {
				doSearch(keyword.mWord);
			}
		}
	};

	/**
	 * Empties the adapter first so the rows vanish at once, then deletes the stored keywords.
	 */
	private final View.OnClickListener footerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// 删除所有搜索词
			historyAdapter.clearItems();
			historyAdapter.notifyDataSetChanged();
			// Type 3 must match the type used by saveKeyword and getRecentKeywords, or the cleared
			// set would differ from the one shown.
			KeywordRStore.deleteByUidAndType(getCurrentUser().uid,
					3);
		}
	};

	/**
	 * 跳转到展示搜索结果的界面
	 * 
	 * @param keyword
	 *            关键字
	 */
	private final void doSearch(final String keyword) {
		// Without the header input there is nothing to search or hide, so the call is ignored.
		if (searchInput != null) {
			final String keywordRef;
			// A null or empty argument means "use the box": for example, input "  pump  " becomes
			// "pump".
			if (StringUtils.isEmpty(keyword)) {
				keywordRef = searchInput.getText().toString().trim();
			} else {
				keywordRef = keyword; 
			}
			// 验证关键字
			if (StringUtils.isEmpty(keywordRef)) {
				Toast.makeText(getMainActivity(), R.string.tips_input_search_can_not_be_empty,
						Toast.LENGTH_SHORT).show();
			} else {
				final Intent intent = new Intent(getMainActivity(), CompoundSDRAndProductSearchResultActivity.class);
				// The results screen gets the keyword plus flags to add a people tab and hide its
				// own input.
				intent.putExtra("extra_keyword", keywordRef);
				intent.putExtra("extra_addPeopleTab", true);
				intent.putExtra("extra_hiddenInput", true);
				startActivity(intent);
				// 存入本地
				KeywordRStore.saveKeyword(getCurrentUser().uid, 3, keywordRef);
				
				// The keyboard is hidden after launching so it does not stay open on return.
				getActivityHelper().hideSoftInput(searchInput);
				// Each accepted search logs two events with fixed labels.
				EventTracker.onEventWithLabel(this, "HomeSearchClick1255",
						"\u9996\u9875\u7684\u7efc\u5408\u641c\u7d22\u6b21\u6570");
				EventTracker.onEventWithLabel(this, "HP_Search_Times_v1635",
						"\u9996\u9875_\u7efc\u5408\u641c\u7d22_\u641c\u7d22\u6b21\u6570");
			}
		}
	}

	/** 初始化顶部搜索栏 */
	private void initSearchHeader() {
		// If the header layout is missing, none of the search controls are set up.
		final View searchInputLayout = findViewById(R.id.item_search_input_layout_head_view);
		if (searchInputLayout != null) {
			// 定位顶部搜索栏控件
			searchButton = (Button) searchInputLayout.findViewById(R.id.button_search);
			searchInput = (EditText) searchInputLayout.findViewById(R.id.input);
			clearButton = (ImageView) searchInputLayout.findViewById(R.id.clear);

			// 设置控件
			searchButton.setVisibility(View.VISIBLE);
			searchInput.setHint(R.string.text_search_all_people_sdr_product);

			// No extra text watchers are passed, only the clear-button binding.
			DialogListeners.bindClearButton(searchInput, clearButton, new TextWatcher[0]);

			searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
					// Returns true only for the search action, so other editor actions keep their
					// default handling.
					boolean action_done = false;

					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						doSearch(null);
						action_done = true;
					}

					return action_done;
				}
			});

			if (listView != null) {
				listView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(final View v, final MotionEvent event) {
						// Any drag over the list hides the keyboard; returning false leaves
						// scrolling and item clicks to the list.
						if (event != null && event.getAction() == MotionEvent.ACTION_MOVE) {
							getActivityHelper().hideSoftInput(searchInput);
						}

						return false;
					}
				});
			}

			// The button's click runs doSearch(null), which reads the box text.
			DialogListeners.bindSearchAction(searchInput, searchButton, getActivityHelper().softInputListener, new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					doSearch(null);
				}
			});
		}
	}

	@Override
	protected int getActivityFinishAnimationAction() {
		return 1;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.setContentView(R.layout.index_search_all_view);
		super.onCreate(savedInstanceState);

		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(historyItemClickListener);
		footerView = getLayoutInflater().inflate(R.layout.item_clean_keyword_history_footview, null);
		footerCutLine = footerView.findViewById(R.id.cut_line);
		footerView.setOnClickListener(footerClickListener);
		// The footer is added before setAdapter, which older platform versions require for
		// addFooterView.
		listView.addFooterView(footerView);
		historyAdapter = new SearchHistoryAdapter(this, listView);
		listView.setAdapter(historyAdapter);

		// 初始化顶部搜索栏
		initSearchHeader();
	}

	/**
	 * Rebuilds the list from the store with the 10 most recent type-3 keywords for the current
	 * user.
	 */
	final void refreshHistory() {
		historyAdapter.clearItems();
		historyAdapter.addKeywords(KeywordRStore.getRecentKeywords(getCurrentUser().uid,
				3, 10));
		historyAdapter.notifyDataSetChanged();
		// The footer's cut line is shown only when there is no history, and hidden when keywords
		// are listed.
		if (historyAdapter.isEmpty()) {
			footerCutLine.setVisibility(View.VISIBLE);
		} else {
			footerCutLine.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 刷新搜索历史
		refreshHistory();
	}
}
