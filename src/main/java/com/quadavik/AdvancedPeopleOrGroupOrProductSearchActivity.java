/*
 * Runs a search screen for three kinds of search, chosen by the integer intent extra
 * extra_type_search: groups (1), people (2, the default) and products (3). A search can start from
 * the button, the keyboard search action, a hot tag or a history row. Each of these paths picks
 * the result activity by searchType, passes the keyword as an extra and stores it in KeywordRStore
 * under the current user's uid. onCreate wires the views and list headers, and onResume fetches
 * hot tags while the tag list is still empty and reloads up to ten history keywords. People search
 * also gets server hint suggestions, cached per keyword and fetched by a delayed runnable that
 * allows one request at a time.
 */
package com.quadavik;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quadavik.event.CloseEvent;
import com.quadavik.db.KeywordRStore;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.dialog.ConfirmDialogBuilder;
import com.bellatro.client.android.adapter.SearchHistoryAdapter;
import com.bellatro.client.android.adapterbean.KeywordRStoreAdapterBean;
import com.bellatro.client.android.analytics.EventTracker;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.friend.DialogListeners;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.widget.AutoChangeLineViewGroup;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Relies on the base activity for mHandler, getAppService(), getCurrentUser(), getMainActivity()
 * and the navigation bar helper, all of which the listeners below use.
 */
public class AdvancedPeopleOrGroupOrProductSearchActivity extends AbstractBaseActivity {
    /**
     * 当前搜索类型
     */
    public int searchType;
    /**
     * 关键字标签信息类
     */
    public static class KeywordTag {
        /**
         * Shown on the tag view, and used as the search keyword when the tag is clicked.
         */
        public String text;
        /**
         * Server tag id. parseTagList stores 0 for keyword-type entries and when id is absent.
         * searchClickListener treats any value other than -1 as a tag search.
         */
        public int id;

        public KeywordTag(int id, String text) {
            this.text = text;
            this.id = id;
        }
    }

    /**
     * 选择的行业代码,搜索产品时使用
     */
    public String industryCode;
    /**
     * 自动完成编辑框
     */
    private AutoCompleteTextView keywordInput;
    /**
     * 清空按钮
     */
    private ImageView clearButton;
    /**
     * 搜索按钮
     */
    private Button searchButton;
    /**
     * 标签布局父视图
     */
    private View tagsParentView;
    /**
     * 标签布局
     */
    private ViewGroup tagsLayout;
    /**
     * 搜索历史列表视图
     */
    private ListView resultListView;
    /**
     * 历史记录适配器对象
     */
    private SearchHistoryAdapter historyAdapter;
    /**
     * 列表视图底部视图 ,显示清除按钮
     */
    private LinearLayout historyFooter;
    /**
     * 输入法管理器
     */
    private InputMethodManager inputMethodManager;
    /**
     * 列表头部视图
     */
    private LinearLayout headerView;
    /**
     * 底部视图中的分割线
     */
    private View historyCutLine;
    /**
     * 搜索历史提示条
     */
    private View tipsView;
    /**
     * 保存的标签信息集合
     */
    private final ArrayList<KeywordTag> keywordTags = new ArrayList<KeywordTag>();
    /**
     * 搜索按钮及标签点击事件监听器
     */
    private final View.OnClickListener searchClickListener = new View.OnClickListener() {

        // Receives a tag view, the search button, or null when the keyboard search action fires.
        // For the button and for null no tag data exists, so the typed text is used.
        @Override
        public void onClick(View v) {
            // -1 means no tag. The search button and the null view from the keyboard action both
            // carry none.
            final int tagId = (v != null) ? NumberUtils.getInt(v.getTag(R.id.tag_id), -1) : -1;
            final String tagText = (v != null) ? StringUtils.getString(
                    v.getTag(R.id.tag_text), null) : null;
            // Trimmed, so input of only spaces counts as empty and falls to the cancel or hint
            // branch below.
            String keyword = keywordInput.getEditableText().toString().trim();
            boolean isTag = false;

            // 标签ID有效，则表示使用指定的标签搜索
            if(tagId != -1 && StringUtils.isNotEmpty(tagText)) {
                // A tag click overrides the typed text. For example, a tag with id 0 and text
                // "sales" searches "sales" even when the box holds "abc", and for people search
                // the id 0 is still sent as extra_keywordTagId.
                keyword = tagText;
                // 设置当前使用的标签
                isTag = true;
            }

            // Every branch that runs a search also saves the keyword to KeywordRStore for this
            // user and type, so it appears in the history on the next onResume.
            if(StringUtils.isNotEmpty(keyword)) {
                // 打开搜索结果界面
                if(searchType == GROUP_SEARCH_TYPE) {
                    // Group results only take the keyword; no tag id or industry code is passed.
                    Intent intent = new Intent(getMainActivity(), GroupsSearchListActivity.class);
                    intent.putExtra("extra_keyword", keyword);
                    startActivity(intent);
                    // 埋点 群组页面搜索点击数
                    EventTracker.trackEventWithLabel(getMainActivity(), "serachInGroup",
                            "\u7fa4\u7ec4\u9875\u9762\u641c\u7d22\u70b9\u51fb\u6570");
                    EventTracker.trackEventWithLabel(getMainActivity(),
                            "SearchGroupClick1255",
                            "\u7fa4\u7ec4\u641c\u7d22\u6b21\u6570");
                    EventTracker.trackEventWithLabel(getMainActivity(),
                            "SC_GroupSearch_Times_v1635",
                            "\u641c\u4eba\u8109_\u7fa4\u7ec4\u641c\u7d22_\u641c\u7d22\u6b21\u6570");
                }
                else if(searchType == PEOPLE_SEARCH_TYPE) {
                    // People results get the keyword and, for tag clicks, the tag id.
                    Intent intent = new Intent(AdvancedPeopleOrGroupOrProductSearchActivity.this, AdvancedPeopleSearchUserListActivity.class);
                    intent.putExtra("extra_keyword", keyword);

                    if(tagId != -1)
                        intent.putExtra("extra_keywordTagId", tagId);

                    startActivity(intent);
                    // 非标签搜索与标签搜索分别埋点
                    if(tagId == -1) {
                        // Typed searches and tag searches are tracked under different labels; a
                        // tag search uses the keyword itself as the label.
                        EventTracker
                                .trackEvent(getMainActivity(), "ContactsSearchAction");
                        EventTracker.trackEventWithLabel(getMainActivity(),
                                "SearchContacts",
                                "\u4eba\u8109\u641c\u7d22\u70b9\u51fb\u6570");
                    } else {
                        EventTracker.trackEventWithLabel(getMainActivity(),
                                "ContactsSearchAction", keyword);
                    }
                    // 增加人脉搜一下埋点
                    EventTracker.trackEventWithLabel(getMainActivity(),
                            "SearchPeopleClick1255",
                            "\u641c\u4eba\u8109\u6b21\u6570");
                    EventTracker.trackEventWithLabel(getMainActivity(),
                            "SC_Search_Times_v1635",
                            "\u641c\u4eba\u8109_\u4eba\u8109\u641c\u7d22_\u641c\u7d22\u6b21\u6570");

                }
                else if(searchType == PRODUCT_SEARCH_TYPE) {
                    // Product results also get industryCode, which is null when the launching
                    // intent had no such extra.
                    Intent intent = new Intent(AdvancedPeopleOrGroupOrProductSearchActivity.this, SearchProductListActivity.class);
                    intent.putExtra("extra_searchKeyWord", keyword);
                    intent.putExtra("extra_product_line_industry_code", industryCode);
                    startActivity(intent);
                    // 处理埋点，如果关键字来自标签点击，则增加埋点事件
                    if(isTag)
                        getAppService().reportAction(
                                "click_home_profilecard",
                                "\u70ed\u641c\u70b9\u51fb", 0, 0L, 0, keyword,
                                null);

                    // 重置当前编辑框中的文本
                    keywordInput.setText(keyword);
                    // 移动到文本结尾端
                    keywordInput.setSelection(keywordInput.length());
                }

                // 保存关键字
                KeywordRStore
                        .saveKeyword(getCurrentUser().uid, searchType,
                                keyword);
            } else if(v == searchButton && getString(R.string.text_cancel).equals(searchButton.getText())){
                // Reached only with no keyword and no tag. The text watcher sets the button to
                // cancel while the box is empty, so in that state the button closes the screen.
                finish();
            } else {
                // Covers the keyboard action with an empty box (v is null) and a button whose text
                // does not read cancel.
                getActivityHelper().showMessage(R.string.hint_search_keyword);
            }
        }
    };

    /**
     * 提示数据缓存
     */
    private HashMap<String, ArrayList<String>> hintCache = new HashMap<String, ArrayList<String>>();
    /**
     * suggest data adapter
     */
    private ArrayAdapter<String> suggestAdapter;

    /**
     * Handles taps on history rows. Headers added with addHeaderView(view) carry null data, so
     * taps on them yield no keyword and do nothing. The footer has its own click listener.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 根据用户选择的关键字,跳转到搜索结果列表界面
            String keyword = null;
            final Object obj = parent.getItemAtPosition(position);

            // Only adapter beans of history keywords give a keyword; any other item leaves it
            // null.
            if(obj != null && obj instanceof KeywordRStoreAdapterBean) {
                keyword = ((KeywordRStoreAdapterBean) obj).mWord;
            }

            if(StringUtils.isNotEmpty(keyword)) {
                // 打开搜索结果界面
                if(searchType == GROUP_SEARCH_TYPE) {
                    Intent intent = new Intent(getMainActivity(), GroupsSearchListActivity.class);
                    intent.putExtra("extra_keyword", keyword);
                    startActivity(intent);
                    // 埋点 群组页面搜索点击数
                    EventTracker.trackEventWithLabel(getMainActivity(), "serachInGroup",
                            "\u7fa4\u7ec4\u9875\u9762\u641c\u7d22\u70b9\u51fb\u6570");
                    EventTracker.trackEventWithLabel(getMainActivity(),
                            "SearchGroupClick1255",
                            "\u7fa4\u7ec4\u641c\u7d22\u6b21\u6570");
                }
                else if(searchType == PEOPLE_SEARCH_TYPE) {
                    Intent intent = new Intent(AdvancedPeopleOrGroupOrProductSearchActivity.this, AdvancedPeopleSearchUserListActivity.class);
                    intent.putExtra("extra_keyword", keyword);

                    // Here the row id from the adapter takes the place of the tag id: -1 means no
                    // tag, and any other value is sent cast to int.
                    if(id != -1)
                        intent.putExtra("extra_keywordTagId", (int) id);

                    startActivity(intent);
                    // 非标签搜索与标签搜索分别埋点
                    if(id == -1) {
                        EventTracker
                                .trackEvent(getMainActivity(), "ContactsSearchAction");
                        EventTracker.trackEventWithLabel(getMainActivity(),
                                "SearchContacts",
                                "\u4eba\u8109\u641c\u7d22\u70b9\u51fb\u6570");
                    } else {
                        EventTracker.trackEventWithLabel(getMainActivity(),
                                "ContactsSearchAction", keyword);
                    }
                    // 增加人脉搜一下埋点
                    EventTracker.trackEventWithLabel(getMainActivity(),
                            "SearchPeopleClick1255",
                            "\u641c\u4eba\u8109\u6b21\u6570");

                }
                else if(searchType == PRODUCT_SEARCH_TYPE) {
                    // Same product path as searchClickListener, with the industry code chosen at
                    // launch.
                    Intent intent = new Intent(AdvancedPeopleOrGroupOrProductSearchActivity.this, SearchProductListActivity.class);
                    intent.putExtra("extra_searchKeyWord", keyword);
                    intent.putExtra("extra_product_line_industry_code", industryCode);
                    startActivity(intent);

                    // 重置当前编辑框中的文本
                    keywordInput.setText(keyword);
                    // 移动到文本结尾端
                    keywordInput.setSelection(keywordInput.length());
                }

                // 保存关键字
                KeywordRStore.saveKeyword(getCurrentUser().uid, searchType, keyword);
            }
        }
    };

    /**
     * hide input method
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {

        // Returning false leaves the touch to the list, so scrolling and row taps still work while
        // the keyboard is hidden.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(keywordInput.getWindowToken(), 0);
            }
            return false;
        }
    };
    /**
     * 清除历史记录
     */
    View.OnClickListener clearHistoryListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // With no history there is nothing to confirm, so a tap on the footer does nothing.
            if(!historyAdapter.isEmpty())
                /**
                 * 清空之前需要提示确认
                 */
                confirmClearHistory();
        }

        /**
         * 清除之前确认提示
         */
        void confirmClearHistory() {
            // Only the positive button clears; cancel uses the shared listener from
            // DialogListeners.
            new ConfirmDialogBuilder(getMainActivity()).setMessage(
                    R.string.confirm_delete_search_keyword_history)
                    .setNegativeButton(R.string.text_cancel, DialogListeners.CANCEL_LISTENER)
                    .setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            /**
                             * 执行清空操作
                             */
                            clearHistory();

                            // Dismissed after the list, the database and the footer have all been
                            // updated.
                            dialog.dismiss();
                        }
                    }).show();
        }

        /**
         * 执行清空历史操作
         */
        void clearHistory() {
            /**
             * 清空数据
             */
            historyAdapter.clearItems();
            /**
             * 数据集更新
             */
            historyAdapter.notifyDataSetChanged();
            /**
             * 删除数据库中的词
             */
            KeywordRStore.clearKeywords(getCurrentUser().uid, searchType);
            /**
             * 更新分割线显示
             */
            updateCutLineVisibility();
            // The adapter was just emptied, so the footer and tips bar both end up hidden here.
            historyFooter.setVisibility(historyAdapter.isEmpty() ? View.GONE : View.VISIBLE);
            /**
             * 有历史记录时显示提示条
             */
            tipsView.setVisibility(!historyAdapter.isEmpty() ? View.VISIBLE : View.GONE);
        }
    };

    /**
     * 搜索框初始化
     */
    private void setupSearchInput() {
        // The hint text depends on the search type; an unknown type gets an empty hint.
        if(searchType == GROUP_SEARCH_TYPE) {
            keywordInput.setHint(R.string.hint_input_group_name_or_group_no);
        }
        else if(searchType == PEOPLE_SEARCH_TYPE) {
            keywordInput.setHint(R.string.hint_input_a_name_or_company_name);
        }
        else if(searchType == PRODUCT_SEARCH_TYPE) {
            keywordInput.setHint(R.string.hint_input_a_key_search_product);
        }else{
            keywordInput.setHint("");
        }

        // The keyboard search action calls searchClickListener with a null view. That behaves like
        // the search button with typed text, but it can never take the cancel-to-finish branch.
        keywordInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // 输入完成后处理函数句柄
        keywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchClickListener.onClick(null);
                    return true;
                }
                return false;
            }
        });
        // 编辑框文本内容发生变化监听器
        keywordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Keeps the button label in step with the box: cancel while empty, search otherwise.
            // searchClickListener compares this label to decide whether to finish.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 设置搜索按钮文本
                searchButton.setText(StringUtils.isEmpty(s) ? R.string.text_cancel
                        : R.string.text_search);
            }

        });

    }

    /**
     * 初始化提示
     */
    private void setupSuggestions() {
        // 初始化搜索数据
        if(searchType == PEOPLE_SEARCH_TYPE) {
            // Starts with no rows; rows come only from hintCache, filled in by hintRunnable.
            suggestAdapter = new ArrayAdapter<String>(this, R.layout.simple_dropdown_item_1line,
                    StringUtils.EMPTY_STRING_ARRAY);

            try {
                keywordInput.setAdapter(suggestAdapter);
                // This second watcher exists only for people search; other types get no dropdown
                // adapter.
                keywordInput.addTextChangedListener(new TextWatcher() {

                    // Each run either sends one hint request, or shows cached hints for the
                    // keyword it handled last. canQuery blocks a new request until onComplete of
                    // the previous one.
                    Runnable hintRunnable = new Runnable() {

                        // Last keyword handled. A run with the same text sends no request and only
                        // refreshes the dropdown.
                        String keyword;
                        // 上一个提示请求完成前不发起新请求
                        boolean canQuery = true;

                        @Override
                        public void run() {
                            final String currentKeyword = keywordInput.getEditableText().toString().trim();

                            // Trace: the user types "li"; 750 ms later keyword is null, so it
                            // becomes "li" and, with no cache entry, a request is sent. The result
                            // is cached, onComplete reposts after 250 ms, and that run finds an
                            // equal keyword and fills the dropdown.
                            if(StringUtils.isNotEmpty(currentKeyword) && !currentKeyword.equals(keyword)
                                    && canQuery) {
                                canQuery = false;
                                // 查询提示
                                keyword = currentKeyword;
                                // 检测缓存是否存在，如果存在只更新数据
                                if(hintCache.containsKey(keyword) && !hintCache.get(keyword).isEmpty()) {
                                    // 允许下一个请求
                                    canQuery = true;
                                    // Cache hit: posting itself at once makes the next run take
                                    // the display branch below without a request.
                                    mHandler.post(this);
                                }
                                else {
                                    // The request uses currentKeyword; the callback caches under
                                    // the runnable's keyword field as it stands when parsing runs.
                                    getAppService().getSearchHints(currentKeyword, new ApiCallback() {

                                        public void parseHintList(JSONObject result, ServiceCallback.RequestInfo request)
                                                throws Exception {
                                            // A missing Result or hintList falls back to an empty
                                            // object or array, so a bad response just caches
                                            // nothing.
                                            final JSONObject resultResult = JSONUtils.getJSONObject(result, "Result",
                                                    JSONUtils.EMPTY_JSONOBJECT);
                                            final JSONArray resultArray = JSONUtils.getJSONArray(resultResult,
                                                    "hintList", JSONUtils.EMPTY_JSONARRAY);
                                            if(JSONUtils.isNotEmpty(resultArray)) {
                                                final ArrayList<String> data = new ArrayList<String>();
                                                // 解析数据并缓存
                                                for(int i = 0; i < resultArray.length(); i++)
                                                    data.add(resultArray.getString(i));

                                                // An empty hintList stores no entry. The display
                                                // branch then never fires for that keyword, and no
                                                // new request is made until the text changes.
                                                hintCache.put(keyword, data);
                                            }
                                        }

                                        @Override
                                        public void onFinish(Object result, ServiceCallback.RequestInfo request) throws Exception {
                                            parseHintList((JSONObject) result, request);
                                        }

                                        @Override
                                        public void onComplete() {
                                            // 运行下一个搜索
                                            canQuery = true;
                                            // The 250 ms rerun shows the cached list when the text
                                            // is unchanged, or requests hints for text typed in
                                            // the meantime.
                                            mHandler.postDelayed(hintRunnable, 250);
                                        }

                                    });
                                }
                            }
                            else if(StringUtils.isNotEmpty(currentKeyword) && currentKeyword.equals(keyword)
                                    && canQuery && hintCache.containsKey(keyword)) {
                                // 更新ui
                                suggestAdapter.clear();
                                // 加入数据
                                for(String text : hintCache.get(keyword))
                                    suggestAdapter.add(text);
                                // 更新数据集
                                suggestAdapter.notifyDataSetChanged();

                                // When the adapter reports no rows even though the cached list has
                                // entries, the input text is reset to the keyword.
                                if(suggestAdapter.getCount() == 0 && !hintCache.get(keyword).isEmpty()) {
                                    mHandler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            // setText fires the text watchers again, which
                                            // schedules another hint run and updates the button
                                            // label.
                                            keywordInput.setText(keyword);
                                            keywordInput.setSelection(keyword.length());
                                        }
                                    });
                                }
                            }
                        }

                    };

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    // Each edit posts another delayed run, and earlier posts stay queued, so
                    // several runs may arrive. The keyword comparison and canQuery keep them from
                    // sending duplicate requests.
                    @Override
                    public void afterTextChanged(Editable s) {
                        // 延迟查询提示，避免每次输入都发起请求
                        mHandler.postDelayed(hintRunnable, 750);
                    }
                });
            } catch (Exception e) {
            }

        }
    }

    /**
     * 更新分割线是否显示
     */
    private void updateCutLineVisibility() {
        // The cut line shows when history rows exist and hides when there is no history.
        if(!historyAdapter.isEmpty()) {
            historyCutLine.setVisibility(View.VISIBLE);
        } else {
            historyCutLine.setVisibility(View.GONE);
        }
    }

    /**
     * 加载热门搜索
     */
    @SuppressWarnings("unchecked")
    private final void loadHotTags() {
        // 群组搜索没有热门标签
        if (searchType != GROUP_SEARCH_TYPE && keywordTags.isEmpty()) {
            // One object parses the response in onFinish and, posted to mHandler through its own
            // run(), rebuilds the tag views.
            final ApiCallback loadHotTagsCallback = new ApiCallback() {
                public void parseTagList(JSONObject result, ServiceCallback.RequestInfo request) throws Exception {
                    // A missing Result or tagList gives an empty array, which leaves keywordTags
                    // unchanged.
                    final JSONArray resultArray = JSONUtils.getJSONArray(
                            JSONUtils.getJSONObject(result, "Result", JSONUtils.EMPTY_JSONOBJECT), "tagList",
                            JSONUtils.EMPTY_JSONARRAY);
                    if (JSONUtils.isNotEmpty(resultArray)) {
                        // Cleared only when the server returns entries, so the list is rebuilt
                        // rather than appended to.
                        keywordTags.clear();
                        for (int i = 0; i < resultArray.length(); i++) {
                            final JSONObject tagObj = resultArray.getJSONObject(i);
                            // 如果类型为标签
                            if (!tagObj.isNull("content")) {
                                // An entry with a non-null content is a tag with a server id;
                                // content that is empty after trimming is skipped.
                                final String tagContext = JSONUtils.getString(tagObj, "content", "").trim();
                                // A missing id becomes 0, which still counts as a tag in
                                // searchClickListener because only -1 means none.
                                final int tagId = JSONUtils.getInt(tagObj, "id", 0);
                                if (StringUtils.isNotEmpty(tagContext)) {
                                    keywordTags.add(new KeywordTag(tagId, tagContext));
                                }
                            }
                            // 如果类型为关键字
                            else if (!tagObj.isNull("keywords")) {
                                // Entries without content but with keywords become tags with id 0.
                                final String tagContext = JSONUtils.getString(tagObj, "keywords", "").trim();
                                if (StringUtils.isNotEmpty(tagContext)) {
                                    keywordTags.add(new KeywordTag(0, tagContext));
                                }
                            }
                        }
                    }

                    // 更新界面
                    mHandler.post(this);
                }

                // The result is cast to JSONObject; parseTagList needs that shape to read
                // Result.tagList.
                @Override
                public void onFinish(Object result, ServiceCallback.RequestInfo request) throws Exception {
                    parseTagList((JSONObject) result, request);
                }

                // Rebuilds the whole tag area from keywordTags each time, so repeated calls do not
                // stack grids.
                @Override
                public void run() {
                    // 清空之前的视图
                    tagsLayout.removeAllViews();
                    // AutoChangeLineViewGroup holds the tag views, one per KeywordTag, with the
                    // spacing set below.
                    final AutoChangeLineViewGroup tagsGrid = new AutoChangeLineViewGroup(
                            getMainActivity());
                    // 设置
                    tagsGrid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));

                    // Spacing of 8 dp is converted to pixels using the screen density, so gaps
                    // look the same on every density.
                    tagsGrid.horizontalSpacing = DisplayUtil.dip2px(8.0F, getResources()
                            .getDisplayMetrics().density);
                    tagsGrid.verticalSpacing = DisplayUtil.dip2px(8.0F, getResources()
                            .getDisplayMetrics().density);

                    for (KeywordTag tag : keywordTags) {
                        final View tagItem = getLayoutInflater().inflate(
                                R.layout.item_hot_people_search_tag_text, null);
                        final TextView tagText = (TextView) tagItem.findViewById(R.id.text);

                        tagText.setText(tag.text);
                        // searchClickListener reads these two view tags back to tell a tag click
                        // from the search button.
                        tagText.setTag(R.id.tag_id, tag.id);
                        tagText.setTag(R.id.tag_text, tag.text);
                        tagText.setOnClickListener(searchClickListener);

                        tagsGrid.addView(tagItem);
                    }

                    // 加入到布局中
                    tagsLayout.addView(tagsGrid);
                    // 有标签且尚未显示时，淡入显示
                    if (!keywordTags.isEmpty() && tagsParentView.getVisibility() != View.VISIBLE) {
                        // The fade-in plays only on the first switch from hidden, and an empty tag
                        // list leaves the area hidden.
                        tagsParentView.setVisibility(View.VISIBLE);
                        tagsParentView.startAnimation(AnimationUtils.loadAnimation(getMainActivity(),
                                android.R.anim.fade_in));
                    }
                }
            };

            // People and product types use separate endpoints, and products are filtered by the
            // industry code. Group search returns early above, so it sends no request.
            if(searchType == PEOPLE_SEARCH_TYPE)
                getAppService().getHotPeopleTags(loadHotTagsCallback);
            else if(searchType == PRODUCT_SEARCH_TYPE)
                getAppService().getHotProductTags(industryCode, loadHotTagsCallback);

        }
    }
    /**
     * Values of the extra_type_search intent extra; onCreate falls back to 2 when it is missing.
     */
    private static final int GROUP_SEARCH_TYPE = 1;
    private static final int PEOPLE_SEARCH_TYPE = 2;
    private static final int PRODUCT_SEARCH_TYPE = 3;

    /**
     * 加载历史记录
     */
    final void loadHistory() {
        // Replaces the adapter contents rather than appending, so onResume can call this on every
        // resume without duplicating rows.
        historyAdapter.clearItems();
        // At most 10 recent keywords for the current user and this search type.
        historyAdapter.addItems(KeywordRStore.getRecentKeywords(getCurrentUser().uid,
                searchType, 10));
        historyAdapter.notifyDataSetChanged();
        // The footer (the clear-history row) and the tips bar are shown only when history exists.
        historyFooter.setVisibility(historyAdapter.isEmpty() ? View.GONE : View.VISIBLE);
        tipsView.setVisibility(!historyAdapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.advanced_people_search);
        super.onCreate(savedInstanceState);
        // 获取传递的搜索类型
        searchType = getIntent().getIntExtra("extra_type_search",
                2/* PEOPLE SEARCH TYPE */);
        /**
         * 获取传递的行业产品行业分类
         */
        industryCode = getIntent().getStringExtra("extra_product_line_industry_code");
        // Used by touchListener to hide the keyboard when the list is touched.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        keywordInput = (AutoCompleteTextView) findViewById(R.id.input);
        clearButton = (ImageView) findViewById(R.id.clear);
        searchButton = (Button) findViewById(R.id.button_search);
        // The same listener serves the button, the keyboard action and the tag views.
        searchButton.setOnClickListener(searchClickListener);

        // 初始化导航栏
        if(getNavigationBarHelper().titleView != null) {
            // Only runs when the base layout has a title view; the left button is hidden but keeps
            // its space.
            getNavigationBarHelper().titleView.setText(R.string.text_search);
            getNavigationBarHelper().refresh();
            getNavigationBarHelper().leftButton.setVisibility(View.INVISIBLE);
        }
        /*
         * 添加数据监听器自动更新清空按钮
         */
        DialogListeners.bindClearButton(keywordInput, clearButton, new TextWatcher[0]);
        // 设置提示
        setupSuggestions();
        // 设置搜索框
        setupSearchInput();
        // 获取历史记录列表视图
        resultListView = (ListView) findViewById(R.id.peoplestore_listview);
        // 设置列表点击事件回调
        resultListView.setOnItemClickListener(itemClickListener);
        // ListView OnTouch事件回调
        resultListView.setOnTouchListener(touchListener);
        headerView = (LinearLayout) getLayoutInflater().inflate(
                R.layout.advanced_people_search_headerview, null);
        // 增加头部视图
        resultListView.addHeaderView(headerView);
        /**
         * 增加历史纪录提示条
         */
        tipsView = findViewById(R.id.text_head_tips);
        // 从原布局中移除后作为列表头部视图
        ((ViewGroup) tipsView.getParent()).removeView(tipsView);
        // tipsView is first detached from its inflated parent, because a view can have only one
        // parent. Its params are replaced with AbsListView.LayoutParams, since list children need
        // that type.
        tipsView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        // List order: headerView with the hot tags, then the tips bar, then the history rows, then
        // the footer.
        resultListView.addHeaderView(tipsView);

        // Both are looked up in headerView, which now lives inside the list instead of the content
        // layout.
        tagsParentView = headerView.findViewById(R.id.tags_layout_parent);
        tagsLayout = (ViewGroup) headerView.findViewById(R.id.tags_layout);

        // 默认隐藏
        tagsParentView.setVisibility(View.GONE);
        // 群组搜索隐藏热门搜索区域
        if(searchType == GROUP_SEARCH_TYPE)
            tagsLayout.setVisibility(View.GONE);

        // 获取历史记录底部视图
        historyFooter = (LinearLayout) getLayoutInflater().inflate(
                R.layout.item_clean_keyword_history_footview, null);
        // The footer holds the cut line; updateCutLineVisibility toggles it by whether history
        // exists.
        historyCutLine = historyFooter.findViewById(R.id.cut_line);
        // The whole footer row starts the clear-history confirmation.
        historyFooter.setOnClickListener(clearHistoryListener);
        // 增加底部视图，用于清除历史记录
        resultListView.addFooterView(historyFooter);
        // 初始化历史记录适配器对象
        historyAdapter = new SearchHistoryAdapter(this, resultListView);
        // 设置列表适配器
        resultListView.setAdapter(historyAdapter);

    }

    /**
     * Closes the screen when a CloseEvent with operation 10 arrives; other events and null are
     * ignored.
     */
    public void onEventMainThread(CloseEvent event) {
        if (event != null && event.operation == 10)
            finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fetches tags only while keywordTags is empty, so after a successful load later resumes
        // send no request. An empty response is retried on the next resume.
        loadHotTags();
        loadHistory();
        // Runs after loadHistory because it reads the adapter's emptiness.
        updateCutLineVisibility();
    }
}
