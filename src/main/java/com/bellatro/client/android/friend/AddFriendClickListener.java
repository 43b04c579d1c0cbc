/*
 * Handles a tap on an "add as contact" button. It logs analytics events chosen by the host
 * activity, and stops unless the current user's card has a name, a company and a job. It then
 * reads the target and its options from view tags and sends at most one add request through the
 * service. The AddFriendCallback built here carries the flags, ids, callbacks and tapped view to
 * SendResultRunnable. After the server replies, SendResultRunnable calls back into
 * resolveSourceClass and reads dialogListeners.
 */
package com.bellatro.client.android.friend;

import android.view.View;
import android.widget.Toast;

import com.quadavik.AdvancedPeopleSearchUserListActivity;
import com.quadavik.CityUserListActivity;
import com.quadavik.GroupInnerMemberListActivity;
import com.quadavik.IndustryUserListActivity;
import com.quadavik.MayKnowUserListActivity;
import com.quadavik.MyVisitorListActivity;
import com.quadavik.R;
import com.quadavik.SearchPeopleInnerListActivity;
import com.quadavik.UserProfileActivity;
import com.quadavik.app.msg.purchase.PurchaseDemandMessageListActivity;
import com.quadavik.app.takebusiness.CheckBusinessActivity;
import com.quadavik.app.takebusiness.MyTakeBusinessListActivity;
import com.quadavik.app.takebusiness.TakeBusinessDetailActivity;
import com.quadavik.db.BizAdapterBeanDao;
import com.bellatro.android.util.BooleanUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.dialog.InfoTipsDialog;
import com.bellatro.client.android.dialog.MemberTipsDialog;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.db.UserDbHelper;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.client.android.analytics.EventTracker;

import java.util.Map;

import org.json.JSONArray;

/**
 * 加为人脉点击事件处理
 */
class AddFriendClickListener implements View.OnClickListener {
    /**
     * Shared owner of the host activity, current user, service and dialogs; every member here
     * reaches them only through this field.
     */
    final DialogListeners dialogListeners;

    AddFriendClickListener(DialogListeners dialogListeners) {
        this.dialogListeners = dialogListeners;
    }

    /**
     * Picks the source class name for the purchase-detail event: a list host gives its own class
     * name, any other host gives its intent extra "Base_Extra_ParentActivityClassName".
     * SendResultRunnable calls this only after a successful reply.
     */
    final void resolveSourceClass() {
        // 采购需求带过来的来源跟踪
        if (dialogListeners.getActivity() instanceof AbstractListActivity) {
            // 来源是列表
            trackPurchaseAddFriend(dialogListeners.getActivity().getClass().getName());
        } else if (dialogListeners.getActivity() instanceof UserProfileActivity) {
            // 来源是个人详情
            trackPurchaseAddFriend(dialogListeners.getActivity().getIntent().getStringExtra("Base_Extra_ParentActivityClassName"));
        } else {
            trackPurchaseAddFriend(dialogListeners.getActivity().getIntent().getStringExtra("Base_Extra_ParentActivityClassName"));
        }
    }

    /**
     * Logs the event only when all three hold: the name is non-empty, it equals the
     * purchase-demand message list class, and the host is a TakeBusinessDetailActivity. The empty
     * check comes first, so equals is never called on null.
     */
    void trackPurchaseAddFriend(String extraValue) {
        if (!StringUtils.isEmpty(extraValue)
                // 是采购需求的详情
                && extraValue.equals(PurchaseDemandMessageListActivity.class.getName())
                && dialogListeners.activity instanceof TakeBusinessDetailActivity) {
            // 加为人脉点击事件
            EventTracker.onEvent(dialogListeners.getActivity(), "Message_PurchaseList_PurchaseDetailsPage_AddFriend_v170", "消息_采购需求_采购详情_加为人脉");
        }
    }

    @Override
    public void onClick(View v) {
        if (dialogListeners.getActivity() instanceof MyVisitorListActivity) {// 谁看过我
            EventTracker.onEvent(dialogListeners.getActivity(), "Click_xiaoxi_kanguowo_tianjiarenmai", "消息内谁看过我添加人脉点击");
        }
        // 我的采购列表
        if (dialogListeners.getActivity() instanceof CheckBusinessActivity) {
            EventTracker.onEvent(dialogListeners.getActivity(), "Buy_MyPurchaseList_PurchaseOfferPage_OfferDetails_AddFriend_v170", "买_我的采购列表_采购报价_报价详情_加为好友");
        }

        // 疑似在采购详情页面行为
        if (dialogListeners.getActivity() instanceof TakeBusinessDetailActivity) {
            // The tag names the screen that opened the detail page; a missing tag falls to the
            // else branch, because the class name's equals returns false for null.
            String pacnTag = (String) v.getTag(R.id.tag_data);
            // 我的报价列表
            if (MyTakeBusinessListActivity.class.getName().equals(pacnTag)) {
                EventTracker.onEvent(dialogListeners.getActivity(), "Sell_PurchaseList_MyOfferList_MyOfferDetails_AddFriend_v170", "卖_抢单报价_我的报价_我的报价详情_加为人脉");
            } else {
                // 来源是采购列表页面
                EventTracker.onEvent(dialogListeners.getActivity(), "Sell_PurchaseList_PurchaseDetailsPage_AddFriend_v170", "卖_抢单报价_采购需求_加为人脉");
            }
        }

        // 是否完善了名片才能进行交换
        if ((StringUtils.isEmpty(dialogListeners.getCurrentUser().chineseName)
                && StringUtils.isEmpty(dialogListeners.getCurrentUser().englishName))
                || StringUtils.isEmpty(dialogListeners.getCurrentUser().company)
                || StringUtils.isEmpty(dialogListeners.getCurrentUser().job)) {
            // A card needs a Chinese or English name plus a company and a job; if any is empty,
            // only this tip is shown.
            new InfoTipsDialog(dialogListeners.getActivity(), dialogListeners.getActivity().getString(R.string.text_perfect_person_info_can_namecard_card_exchange)).show();
            // Returning here sends nothing and runs none of the start, success or failure
            // callbacks.
            return;
        }

        // Missing or unreadable id tags become -1, read as "no id"; the checks below also treat a
        // uid of 0 as absent.
        long uid = NumberUtils.getLong(v.getTag(R.id.tag_user_uid), -1);
        long serverId = NumberUtils.getLong(v.getTag(R.id.tag_user_serverid), -1);
        String account = StringUtils.getString(v.getTag(R.id.tag_user_account), null);
        String message = StringUtils.getString(v.getTag(R.id.tag_message), null);
        // Dialogs stay on unless the notification tag says otherwise.
        boolean showDialog = BooleanUtils.getBoolean(v.getTag(R.id.tag_notification), true);
        // Each callback tag is optional; a tag that is present must hold a Runnable, or the cast
        // throws.
        Runnable startCallback = v.getTag(R.id.tag_callback_start) != null ? (Runnable) v.getTag(R.id.tag_callback_start) : null;
        Runnable successCallback = v.getTag(R.id.tag_callback_successful) != null ? (Runnable) v.getTag(R.id.tag_callback_successful) : null;
        Runnable failureCallback = v.getTag(R.id.tag_callback_failure) != null ? (Runnable) v.getTag(R.id.tag_callback_failure) : null;

        String mobilePhone = StringUtils.getString(v.getTag(R.id.tag_mobile_phone), null);
        String personIuCode = StringUtils.getString(v.getTag(R.id.tag_personiucode), null);
        // With no tagged industry code and a real uid, the user is looked up first through
        // UserDbHelper, then in the current user's own database; if both miss, the code stays
        // null.
        if (StringUtils.isEmpty(personIuCode) && (uid != 0 && uid != -1L)) {
            UserAdapterBean userAdapterBean = UserDbHelper.getUserByUid(uid);
            if (userAdapterBean == null) {
            	userAdapterBean = BizAdapterBeanDao.queryUser(dialogListeners.getCurrentUser().getDatabase(), uid);
            }
            if (userAdapterBean != null) {
            	personIuCode = userAdapterBean.mPersonIUCode;
            }
        }
        // Records whether the target was a contact before the request, by uid when present and by
        // server id otherwise. For example, uid -1 and serverId 42 checks 42. SendResultRunnable
        // uses this flag to add the target locally on refusal or failure.
        boolean notContact = !dialogListeners.getCurrentUser().isContact(uid != -1 ? uid : serverId);
        int purchaseId = NumberUtils.getInt(v.getTag(R.id.tag_purchase_id), -1);
        int bidId = NumberUtils.getInt(v.getTag(R.id.tag_bid_id), -1);

        // Input is rejected only when all three identifiers are missing. A uid of 0 with no server
        // id and no account passes this check, but then matches none of the send branches below,
        // so no request goes out.
        boolean isArgumentsError = (uid == -1 && serverId == -1 && !StringUtils.isNotEmpty(account));

        if (isArgumentsError) {
            Toast.makeText(dialogListeners.getActivity(), dialogListeners.getActivity().getString(R.string.text_input_can_not_be_empty), Toast.LENGTH_SHORT).show();
        } else {
            // The exact runtime class is compared, so a subclass of a listed activity logs none of
            // these events.
            String clazzName = dialogListeners.activity.getClass().getName();

            // 添加人脉点击事件
            if (SearchPeopleInnerListActivity.class.getName().equals(clazzName)) {
                EventTracker.onEvent(dialogListeners.getActivity(), "HP_Search_Contacts_Add_v1635", "首页_综合搜索_人脉_点击加为人脉");
            } else if (MyVisitorListActivity.class.getName().equals(clazzName)) {
                EventTracker.onEvent(dialogListeners.getActivity(), "HP_Browsing_Add_v1635", "首页_谁看过我_点击加为人脉");
            } else if (AdvancedPeopleSearchUserListActivity.class.getName().equals(clazzName)) {
                EventTracker.onEvent(dialogListeners.getActivity(), "SC_Search_Add_v1635", "搜人脉_人脉搜索_点击加为人脉");
            } else if (CityUserListActivity.class.getName().equals(clazzName)) {
                EventTracker.onEvent(dialogListeners.getActivity(), "SC_Nearby_Add_v1635", "搜人脉_附近人脉_点击加为人脉");
            } else if (IndustryUserListActivity.class.getName().equals(clazzName)) {
                EventTracker.onEvent(dialogListeners.getActivity(), "SC_TradeContacts_Add_v1635", "搜人脉_行业人脉_点击加为人脉");
            } else if (GroupInnerMemberListActivity.class.getName().equals(clazzName)) {
                EventTracker.onEvent(dialogListeners.getActivity(), "SC_GroupMember_Add_v1635", "搜人脉_群成员_点击加为人脉");
            } else if (MayKnowUserListActivity.class.getName().equals(clazzName)) {
                EventTracker.onEvent(dialogListeners.getActivity(), "Contacts_Recommend_AddFriendsClick_V203", "人脉页面_推荐人脉_添加人脉");
            }
            // 来自处理点击事件以及加为人脉的接口回掉
            AddFriendCallback responseCallback = new AddFriendCallback(this, showDialog, notContact, uid, serverId, failureCallback, v, successCallback);
            // A WeiShang user with member 0 may only add people whose industry code is WeiShang.
            // The check needs a real uid and a known code, so an unknown code lets the request
            // through. Returning here also skips the start callback.
            if (uid != -1 && uid != 0 && dialogListeners.getCurrentUser().isWeiShangUser() && dialogListeners.getCurrentUser().member == 0
                    && StringUtils.isNotEmpty(personIuCode) && !UserIndustryConstant.isWeiShang(personIuCode)) {
                // 不是会员与微商,无法添加其他行业人脉
            	new MemberTipsDialog(dialogListeners, dialogListeners.getActivity())
            		.setMessage(R.string.text_tips_member_weishang_is_add_other_industry_people)
            		.show();
            	return;
            }
            // The start callback runs only once every check has passed, just before the request is
            // sent.
            if (startCallback != null) {
                startCallback.run();
            }

            // The uid is tried first, then the server id, then the account, so one tap sends at
            // most one request.
            if (uid != -1L && uid != 0) {
            	// recsource stays null except on two paths: the recommend list itself, or a
            	// profile page whose getPACN is the recommend list. That second path casts the
            	// profile activity to AbstractBaseActivity.
            	String recsource = null;
            	if (MayKnowUserListActivity.class.getName().equals(clazzName)) {
            		// 通过“推荐人脉”页面添加的人脉
            		recsource = "recListAdd";
            	} else if (UserProfileActivity.class.getName().equals(clazzName)
            			&& MayKnowUserListActivity.class.getName().equals(((AbstractBaseActivity)dialogListeners.activity).getPACN())) {
            		// 通过“用户详情”页面添加的，并且是在“推荐人脉”页面进入的“用户页面”
            		recsource = "recProfileAdd";
            	}
                // Extra request parameters come from an optional tag and are cast unchecked to
                // Map<String, Object>.
                Object obj = v.getTag(R.id.tag_attach_params);
                Map<String, Object> params = obj == null 
                		? null : (Map<String, Object>)obj;
                dialogListeners.getService().addFriendByUid(recsource, uid, message, purchaseId, bidId, responseCallback, params);
            } else if (serverId != -1L) {
                // A tagged mobile phone turns the server-id path into an invite by that number,
                // signed with the current user's Chinese name. The message, purchase id and bid id
                // are not sent on this path.
                if (StringUtils.isNotEmpty(mobilePhone)) {
                    dialogListeners.getService().inviteByMobile(
                            new JSONArray().put(mobilePhone),
                            new JSONArray(),
                            dialogListeners.getCurrentUser().chineseName,
                            responseCallback);
                } else {
                    dialogListeners.getService().addFriendByServerId(serverId, message, purchaseId, bidId, responseCallback);
                }
            } else if (StringUtils.isNotEmpty(account)) {
                dialogListeners.getService().addFriendByAccount(account, message, purchaseId, bidId, responseCallback);
            }
        }
    }
}
