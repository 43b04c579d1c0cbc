/*
 * Lets the current user pick group members and remove them from the group. The member list loads
 * in one page and is reordered with UserAdapterUtils.sortMembers. When loading completes, the
 * adapter's sections are refreshed so the pinyin side bar can jump to a letter. Tapping a member
 * toggles it in selectedUids, subject to role checks, and the delete button shows the count.
 * Delete opens a confirmation dialog. Confirming sends the selected uids to removeGroupMembers,
 * and a successful response posts MemberRemovedEvent and closes the screen.
 */
package com.bellatro.client.android.jmessage.chat.app.group;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.R;
import com.bellatro.client.android.adapter.UserAdapterUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.friend.DialogListeners;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImGroupBean;
import com.bellatro.client.android.jmessage.chat.model.ImResponse;
import com.bellatro.client.android.jmessage.chat.db.ChatDbHelper;
import com.bellatro.client.android.jmessage.chat.event.GroupJoinEvent;
import com.bellatro.client.android.jmessage.chat.event.MemberRemovedEvent;
import com.bellatro.client.android.jmessage.chat.helper.ChatAccountHelper;
import com.bellatro.client.android.jmessage.chat.link.GroupMemberBean;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.widget.PinyinSideBar;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除群成员.</BR>
 * 
 */
public class RemoveGroupMemberListActivity extends GroupMemberListActivity {

    /**
     * Letter touches on this side bar scroll the list to the matching section of memberAdapter,
     * wired in onCreate.
     */
    @ViewInject(R.id.side_bar)
    private PinyinSideBar sideBar;

    @Override
    public Collection<? extends UserAdapterBean> parseUserList(JSONObject jObject) throws JSONException {
        // Passes the parent's parsed members through UserAdapterUtils.sortMembers, so the adapter
        // receives that order rather than the order in the response.
        return UserAdapterUtils.sortMembers(super.parseUserList(jObject));
    }

    /**
     * <B>概要说明：</B>自定义当前界面的LayoutView<BR>
     * 
     */
    @Override
    public int getLayoutResId() {
        return R.layout.jmessage_chat_listview_with_pinyinsidebar;
    }

    /**
     * 因为需要显示成员快速索引字母，默认需要取出全部的联系人
     */
    @Override
    public int getPageSize() {
        // One page as large as an int allows, so a single request returns every member; together
        // with isNeedLoadMore returning false, no second page is requested.
        return Integer.MAX_VALUE;
    }

    /**
     * 首次加载不需要分页查询
     */
    @Override
    protected boolean isNeedLoadMore() { return false; }

    @Override
    public Activity getMainActivity() {
        return this;
    }


    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    public synchronized void notifyLaunchDataCompleted(boolean needNextPage, boolean needLoadMore) {
        // The parent's completion handling runs first; the section refresh is then posted to
        // mHandler so it runs on the handler's thread. The null check skips the refresh when no
        // adapter is set.
        super.notifyLaunchDataCompleted(needNextPage, needLoadMore);
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if(memberAdapter != null) {
                    memberAdapter.refreshSections();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // memberAdapter and the list view are used below, so they must exist once super.onCreate
        // returns.
        super.onCreate(savedInstanceState);

        getNavigationBarHelper().initNavigationBar();
        getNavigationBarHelper().titleText.setText(R.string.jmessage_chat_text_delete_member);
        // Starts with the plain label; itemClickListener later resets it with the selection count.
        getNavigationBarHelper().setRightButton(getString(R.string.text_delete),deleteClickListener);

        // checkMode must be true, or itemClickListener ignores every tap.
        memberAdapter.checkMode = true;
        memberAdapter.removeMode = true;
        getListView().setOnItemClickListener(itemClickListener);
        sideBar.setOnTouchingLetterChangedListener(new PinyinSideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // Maps the touched letter to a list position through the adapter's sections.
                getListView().setSelection(memberAdapter.getPositionForSection(s));
            }
        });
        ChatAccountHelper.applyTheme(this,getNavigationBarHelper());
    }

    public final View.OnClickListener deleteClickListener = new View.OnClickListener() {

        // Built on the first click that has a selection, then reused for later clicks.
        AlertDialog dialog;

        @Override
        public void onClick(View v) {

            // With nothing selected only a toast is shown and no dialog opens.
            if(selectedUids.isEmpty()) {
                getActivityHelper().showToast(R.string.jmessage_chat_text_please_choose_user_first);
            }else{
                if(dialog == null) {
                    AlertDialog.Builder b = new AlertDialog.Builder(RemoveGroupMemberListActivity.this);
                    b.setMessage(R.string.jmessage_chat_text_confirm_remove_group_member);
                    b.setNegativeButton(R.string.jmessage_chat_text_cancel, DialogListeners.DISMISS_ON_CLICK);
                    b.setPositiveButton(R.string.jmessage_chat_text_kick, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The dialog is dismissed before the request starts, so only the
                            // progress dialog stays on screen.
                            removeSelected();
                        }
                    });
                    dialog = b.create();
                }
                dialog.show();
            }
        }

        // Copies each selected uid into a JSON array of longs, for example {101, 205} becomes
        // [101,205]. It then shows a progress dialog and sends the array with groupId to
        // removeGroupMembers.
        void removeSelected() {
            JSONArray array = new JSONArray();
            for(Long id : selectedUids) {
                array.put(id.longValue());
            }
            getActivityHelper().showProgressDialog(R.string.jmessage_chat_text_deleting);
            getAppService().removeGroupMembers(groupId, array, new ApiCallback() {
                
                @Override
                public void run() {
                    // Runs through mHandler.post(this) from onSuccess, so the event and finish
                    // happen only after a successful response. The event carries the same
                    // selectedUids that were sent.
                    EventBus.getDefault().post(new MemberRemovedEvent(groupId, selectedUids));
                    finish();
                }
                
                public void onSuccess(ImResponse result, ServiceCallback.RequestInfo requestInfo) throws Exception {
                    // On failure the screen stays open with the selection kept, so the user can
                    // retry.
                    if(result.isSuccess()) {
                        getActivityHelper().showResult(result, R.string.jmessage_chat_text_operate_successful);
                        mHandler.post(this);
                    }else{
                        getActivityHelper().showResult(result, R.string.jmessage_chat_text_operate_failure);
                    }
                }

                @Override
                public void onFinish(Object result, ServiceCallback.RequestInfo requestInfo) throws Exception {
                    // Casts the raw result to ImResponse and reuses the onSuccess handling.
                    onSuccess((ImResponse) result, requestInfo);
                }
                
                @Override
                public void onError(Exception ex) {
                    // Removes the progress dialog before the helper reports the exception.
                    getActivityHelper().dismissProgressDialog();
                    getActivityHelper().handleException(ex);
                }
            });
        }
    };

    public final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        // Loaded from ChatDbHelper on the first tap that passes the checks below, then cached for
        // later taps.
        ImGroupBean groupBean ;

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if(memberAdapter.checkMode) {
                GroupMemberBean bean = (GroupMemberBean) adapterView.getItemAtPosition(position);
                // Only members with type 0 that are not the current user and not disabled can be
                // toggled; any other tap is ignored.
                if(bean != null && bean.getType() == 0 && (bean.getUid() != getCurrentUser().uid) && !bean.isDisabled()) {
                    if(groupBean == null) {
                        groupBean = ChatDbHelper.getGroup(groupId);
                    }
                    if(groupBean != null) {
                        // Someone who is neither owner nor manager can select nobody. A manager
                        // cannot select the owner or another manager, and gets a toast instead. An
                        // owner may select any eligible member. If the group has no local record,
                        // no role check applies.
                        if (!(groupBean.isOwner(getCurrentUser().uid) || groupBean.isManager(getCurrentUser().uid))) {
                            // 禁止操作
                            return;
                        } else if(groupBean.isManager(getCurrentUser().uid)) {
                            if(groupBean.isOwner(bean.getUid())) {
                                getActivityHelper().showToast(R.string.jmessage_chat_text_is_owner_can_not_operate);
                                return;
                            }else if(groupBean.isManager(bean.getUid())) {
                                getActivityHelper().showToast(R.string.jmessage_chat_text_is_manager_can_not_operate);
                                return;
                            }
                        }
                    }
                    // invalidateViews redraws the visible rows so the new checked state shows.
                    bean.setChecked(!bean.isChecked());
                    getListView().invalidateViews();
                    if(bean.isChecked()) {
                        // Boxing with Long.valueOf lets remove find the entry by equality when the
                        // member is unchecked.
                        selectedUids.add(Long.valueOf(bean.getUid()));
                    }else{
                        selectedUids.remove(Long.valueOf(bean.getUid()));
                    }
                    int size = selectedUids.size();
                    // For example, three selected members give the button label "delete text(3)",
                    // where the first part is the string resource R.string.text_delete; at zero
                    // the plain label comes back.
                    if(size > 0) {
                        getNavigationBarHelper().setRightButton(getString(R.string.text_delete)+"("+size+")",deleteClickListener);
                    }else{
                        getNavigationBarHelper().setRightButton(getString(R.string.text_delete),deleteClickListener);
                    }
                }
            }
        }
    };

    @Override
    public void onEventMainThread(GroupJoinEvent event) {
        // Only delegates to the parent.
        super.onEventMainThread(event);
    }
}
