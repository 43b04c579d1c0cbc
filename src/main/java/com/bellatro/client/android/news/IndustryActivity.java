/*
 * Shows the news industries as a grid on the home screen. onCreate binds an IndustryListAdapter to
 * the GridView and sets up the title bar. onResume loads the industry tree from the news service
 * when the adapter is empty. The launchData callback parses Result.industryTree into adapter
 * beans, then moves them into the adapter on the UI thread. Tapping the item with id -1000 opens
 * the collection screen. A positive id records a click and opens either the article list or the
 * website list, chosen by the type stored per industry in the "industryNewsType" preferences. Back
 * asks for confirmation before finishing and ending the process.
 */
package com.bellatro.client.android.news;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.news.service.IndustryClickCountBean;
import com.bellatro.client.android.news.widget.IndustryListAdapter;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 资讯首页行业接口
public final class IndustryActivity extends AbstractBaseActivity {

    private GridView mGridView;
    private IndustryListAdapter mAdapter;
    /**
     * Tells the next load whether to clear the adapter before adding. launchData sets it, and the
     * UI runnable in setAdapterData reads it later.
     */
    private boolean mIsRefresh;

    /**
     * Handler for the right title-bar text button, which opens the feedback screen through
     * startSlideActivity.
     */
    private final View.OnClickListener mNavRightFeedbackOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final Intent fbIntent = new Intent(IndustryActivity.this, FeedbackActivity.class);
            startSlideActivity(fbIntent);
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean dispatch;
        // Only the back key's ACTION_DOWN is consumed, so each press shows the confirm dialog
        // once. Every other event, including the back key's ACTION_UP, goes to the default
        // dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            exitDialog();
            dispatch = true;
        } else {
            dispatch = super.dispatchKeyEvent(event);
        }
        return dispatch;
    }

    /**
     * Cancel uses the shared base-class cancel listener. OK dismisses the dialog and starts the
     * timed shutdown below.
     */
    final void exitDialog() {
        final DialogInterface.OnClickListener confirmClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Both steps are posted to mHandler in order. At 100 ms the activity finishes with
                // a fade. 900 ms later the process is killed, about one second after the tap.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        }, 900);
                    }
                }, 100);
            }
        };

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.confrim_logout);
        builder.setNegativeButton(R.string.text_cancel, AbstractBaseActivity.ALERT_DIALOG_CANCEL_CLICK);
        builder.setPositiveButton(R.string.text_ok, confirmClickListener);
        builder.show();
    }

    /**
     * The industry id, turned into a string, is the preference key. 0 comes back when nothing is
     * stored, and the click handler treats 0 as the article list.
     */
    public int getLastIndustryNewsType(int industryId) {
        return getSharedPreferences("industryNewsType", MODE_PRIVATE).getInt(industryId + "", 0);
    }

    private AdapterView.OnItemClickListener mGridOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v2, int position, long id) {
            final IndustryListAdapter.IndustryAdapterBean bean = (IndustryListAdapter.IndustryAdapterBean) parent
                    .getItemAtPosition(position);

            // The two checks are independent. Id -1000 opens the collection screen and fails the
            // positive-id test. Zero and other negative ids do nothing.
            if (bean.mId == -1000) {
                Intent collIntent = new Intent(IndustryActivity.this, CollectionActivity.class);
                startSlideActivity(collIntent);
            }

            if (bean.mId > 0) {
                // 记录用户点击某行业
                getNewsIndustryClickCountService().addCount(new IndustryClickCountBean(bean.mId, 1, 1));

                // 进入行业首页
                final Intent intent = new Intent();

                // 判断: 该行业下 最后一次浏览和 收藏的 类型, 网址 or 文章 ( 默认是文章 答:0 网址 答:1)

                if (getLastIndustryNewsType(bean.mId) == 0) {
                    // 行业文章
                    intent.setClass(IndustryActivity.this, NewsActivity.class);
                    // extr_news_type mirrors the stored choice: 0 here for articles, 1 in the
                    // branch below for websites.
                    intent.putExtra("extr_news_type", 0);
                } else if (getLastIndustryNewsType(bean.mId) == 1) {
                    // 行业网址
                    intent.setClass(IndustryActivity.this, IndustryWebSitesActivity.class);
                    intent.putExtra("extr_news_type", 1);
                }
                // The id is always positive here, so IndustryWebSitesActivity.onCreate, which
                // finishes at once for ids below 1, will accept it.
                intent.putExtra(IndustryWebSitesActivity.EXTRA_INT_INDUSTRYID, bean.mId);

                // 页面跳转动画
                startSlideActivity(intent);
            }
        }
    };

    /**
     * onStart shows the loading dialog and onComplete dismisses it. Errors go to showServiceError,
     * and a response goes to setAdapterData.
     */
    void launchData(boolean isRefresh) {
        mIsRefresh = isRefresh;
        getNewsAppService().doGetIndustryTree(new ApiCallback<JSONObject>() {
            // Per-request buffer. setAdapterData refills it before the UI runnable copies it into
            // the adapter.
            final ArrayList<IndustryListAdapter.IndustryAdapterBean> mDataCaches = new ArrayList<IndustryListAdapter.IndustryAdapterBean>();

            @Override
            public void onStart() {
                showSimpleLoadDialog();
            }

            @Override
            public void onComplete() {
                dismissSimpleLoadDialog();
            }

            @Override
            public void onError(Exception e) {
                showServiceError(e);
            }

            @Override
            public void onFinish(JSONObject resp, ServiceCallback.RequestInfo reqInfo) throws Exception {
                setAdapterData(resp);
            }

            /**
             * set industry list.
             *
             * @param jsonObj
             *            服务器返回的数据.
             * @throws org.json.JSONException
             *             .
             */
            final void setAdapterData(JSONObject jsonObj) throws JSONException {
                mDataCaches.clear();
                mDataCaches.addAll(parseIndustryArray(jsonObj));
                // Adapter and grid changes run through runOnUiThread. When mIsRefresh is false,
                // the new beans are appended after the existing ones instead of replacing them.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mIsRefresh) {
                            mAdapter.clear();
                        }
                        mAdapter.addAll(mDataCaches);
                        mAdapter.notifyDataSetChanged();
                        mGridView.invalidateViews();
                    }
                });
            }

            /**
             * 将服务器端数据转换为adapter对象.
             *
             * @param jsonObj
             * @return
             * @throws JSONException
             */
            Collection<? extends IndustryListAdapter.IndustryAdapterBean> parseIndustryArray(JSONObject jsonObj) throws JSONException {
                // A missing Result or industryTree falls back to the given empty JSON defaults, so
                // a bare response converts to an empty bean list.
                final JSONObject ret = JSONUtils.getJSONObject(jsonObj, "Result", JSONUtils.EMPTY_JSONOBJECT);
                final JSONArray tagArray = JSONUtils.getJSONArray(ret, "industryTree", JSONUtils.EMPTY_JSONARRAY);
                return IndustryListAdapter.IndustryAdapterBean.convert(tagArray);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class's onCreate already runs with
        // this content view in place.
        super.setContentView(R.layout.sqt_grid_industry);
        super.onCreate(savedInstanceState);

        mGridView = (GridView) findViewById(R.id.grid);
        mAdapter = new IndustryListAdapter(this);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(mGridOnItemClickListener);

        mLabelTitle.setText(R.string.text_industry_list);
        // This screen has no left nav. The right icon control is hidden, and a text button for
        // feedback takes its place.
        mNavLeftGroup.setVisibility(View.INVISIBLE);
        mNavRightControl.setVisibility(View.GONE);
        mNavRightTextControl.setVisibility(View.VISIBLE);
        mNavRightTextControl.setText(R.string.feedback);
        mNavRightTextControl.setOnClickListener(mNavRightFeedbackOnClickListener);
    }

    @Override
    protected void onDestroy() {
        // recycleResouces is only called if onCreate got as far as creating the adapter.
        if (mAdapter != null) {
            mAdapter.recycleResouces();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // An empty adapter means nothing is loaded yet, so the tree is fetched with refresh on.
        // Otherwise only the first item's label is rebuilt from the collection count: with 3
        // stored items it becomes 我的收藏(3).
        if (mAdapter.isEmpty()) {
            launchData(true);
        } else {
            // 更新收藏icon右上角的 计数 数字
            final IndustryListAdapter.IndustryAdapterBean bean = mAdapter.getItem(0);
            if (bean != null && bean.mId == -1000) {

                bean.mName = "我的收藏(" + getNewsCollectionService().queryAll().size() + ")";
            }

            mAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }
}
