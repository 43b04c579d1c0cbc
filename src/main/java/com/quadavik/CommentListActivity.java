/*
 * Shows pages of trend notices of the type getNoticeType() returns. loadData parses each page into
 * CommentAdapterBeans on the callback thread, then adds them on the UI thread, replacing the old
 * items on a refresh. Tapping a comment either opens a reply dialog (typeOf 2) or hands the tap to
 * the shared comment item-click listener. A sent reply only shows a toast; the list is not
 * reloaded.
 */
package com.quadavik;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.bellatro.client.android.adapter.TrendCommentAdapter;
import com.bellatro.client.android.adapterbean.CommentAdapterBean;
import com.bellatro.client.android.adapterbean.timeline.TimelineAdapterBean;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.friend.DialogListeners;
import com.bellatro.client.android.service.ApiCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** My comment notices (a tab of TrendCommentNoticeActivity), paged. */
public class CommentListActivity extends AbstractListActivity {

    /**
     * Created in onCreate; loadData touches its items only inside runOnUiThread.
     */
    protected TrendCommentAdapter adapter;

    /** 0 comments, 1 praises. */
    protected int getNoticeType() {
        // The value is passed unchanged to getTrendNotices, so an override switches which notices
        // are loaded.
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.listview);
        super.onCreate(savedInstanceState);
        getNavigationBarHelper().navigationBar.setVisibility(android.view.View.GONE);
        adapter = new TrendCommentAdapter(this, getListView());
        adapter.onUserNameClickListener = getActivityHelper().userClickListener;
        adapter.onCommentClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on the adapter tagging each clickable view with its bean under tag_bean
                // and, for a reply, with the reply under tag_reply.
                CommentAdapterBean bean = (CommentAdapterBean) v.getTag(R.id.tag_bean);
                // Entries of typeOf 2 are answered in place; every other type goes to the shared
                // listener.
                if (bean.typeOf == 2) {
                    reply(bean, (CommentAdapterBean.ReplyBean) v.getTag(R.id.tag_reply));
                } else {
                    // The data index comes from indexOf on a copy of the adapter items, and the
                    // header count turns it into a list position. For example, a bean at index 2
                    // with one header gives position 3, which is passed as both position and id.
                    int position = new ArrayList<Object>(adapter.getDataItems()).indexOf(bean) + getListView().getHeaderViewsCount();
                    new DialogListeners(CommentListActivity.this, getMainActivity()).commentItemClickListener
                            .onItemClick(getListView(), v, position, position);
                }
            }
        };
        setListAdapter(adapter);
    }

    /** 回复 a comment on my trend (or a reply under it): a comment on that trend to its writer. */
    void reply(final CommentAdapterBean bean, CommentAdapterBean.ReplyBean reply) {
        // When a reply was tapped, the recipient and quoted text come from it; otherwise they come
        // from the comment itself.
        final long toUid = reply != null ? reply.mUid : bean.mUid;
        final String title = TimelineAdapterBean.getReplyTitle(this, String.valueOf(reply != null ? reply.mComment : bean.mComment));
        // Replying to oneself is silently dropped, with no dialog.
        if (toUid == getCurrentUser().uid) {
            return;
        }
        final EditText input = new EditText(this);
        input.setHint(getString(R.string.text_reply) + (reply != null ? reply.mUName : bean.mUName));
        new AlertDialog.Builder(getMainActivity()).setView(input).setNegativeButton(R.string.text_cancel, null)
                .setPositiveButton(R.string.text_reply, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The reply is sent as a comment on bean.typeId with the quoted title, the
                        // trimmed text, the recipient uid and 0.
                        getAppService().sendComment(bean.typeId, title, input.getText().toString().trim(), toUid, 0, new ApiCallback<JSONObject>() {
                            @Override
                            public void onFinish(JSONObject json, RequestInfo info) {
                                getActivityHelper().showToast(R.string.text_submit_successfully);
                            }

                            @Override
                            public void onError(Exception e) {
                                getActivityHelper().handleException(e);
                            }
                        });
                    }
                }).show();
    }

    @Override
    public void loadData(final boolean isRefresh) {
        prepareForLaunchData(isRefresh);
        getAppService().getTrendNotices(getNoticeType(), getPage(isRefresh), new ApiCallback<JSONObject>() {
            @Override
            public void onFinish(JSONObject json, RequestInfo info) throws Exception {
                // getJSONObject and getJSONArray throw when "Result" or "list" is missing, and the
                // exception leaves onFinish, which declares throws Exception.
                JSONArray a = json.getJSONObject("Result").getJSONArray("list");
                final List<CommentAdapterBean> beans = new ArrayList<CommentAdapterBean>();
                for (int i = 0; i < a.length(); i++) beans.add(new CommentAdapterBean(a.getJSONObject(i)));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A refresh drops the old items first; a later page is appended.
                        if (isRefresh) adapter.clearItems();
                        adapter.addItems(beans);
                        adapter.notifyDataSetChanged();
                    }
                });
                // Runs on the callback thread right after the UI update is posted; the second
                // argument is true when this page brought no entries.
                notifyLaunchDataCompleted(true, beans.isEmpty());
            }

            @Override
            public void onError(Exception e) {
                notifyLaunchDataFail(e);
            }
        });
    }
}
