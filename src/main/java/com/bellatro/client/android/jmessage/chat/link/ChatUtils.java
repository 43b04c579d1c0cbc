/*
 * Static helpers that connect the chat layer to the rest of the app: user lookups and conversions,
 * per-user database setup, deep-link routing, friend sync, analytics events and checks on the peer
 * of a single chat. Most methods read the logged-in user through currentUser() or ServiceManager,
 * so they assume a current user exists. Network work goes through ServiceManager with ApiCallback
 * subclasses whose onFinish is routed to a local handleResult. The only shared mutable state is
 * versionCache; checkVersionAndNotify fills it and clearVersionCache empties it.
 */
package com.bellatro.client.android.jmessage.chat.link;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.LongSparseArray;
import android.text.TextUtils;
import android.view.View;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;

import com.quadavik.AdvancedPeopleSearchUserListActivity;
import com.quadavik.CityUserListActivity;
import com.quadavik.GroupInnerMemberListActivity;
import com.quadavik.IndustryUserListActivity;
import com.quadavik.MyFriendListActivity;
import com.quadavik.MyVisitorListActivity;
import com.quadavik.R;
import com.quadavik.RMTApplication;
import com.quadavik.TrendCommentDetailActivity;
import com.quadavik.UserProfileActivity;
import com.quadavik.app.me.MeBasicInformationEditActivity;
import com.quadavik.app.msg.purchase.PurchaseDemandMessageListActivity;
import com.quadavik.app.product.spread.PotentialUserListChooseActivity;
import com.quadavik.app.product.spread.SpreadProductUserListActivity;
import com.quadavik.app.purchase.MyPurchaseDetailActivity;
import com.quadavik.app.purchase.PurchaseDetailActivity;
import com.quadavik.app.purchase.bid.MySendBidDetailActivity;
import com.quadavik.app.reg.Index2Activity;
import com.quadavik.app.takebusiness.MyTakeBusinessListActivity;
import com.quadavik.app.takebusiness.TakeBusinessDetailActivity;
import com.quadavik.db.BizAdapterBeanDao;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.analytics.EventTracker;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.app.AbstractUserListActivity;
import com.bellatro.client.android.app.ProductDetailActivity;
import com.bellatro.client.android.db.UserDbHelper;
import com.bellatro.client.android.jmessage.chat.helper.ChatAccountHelper;
import com.bellatro.client.android.jmessage.chat.app.group.GroupIntroInfoActivity;
import com.bellatro.client.android.jmessage.chat.db.ChatDbHelper;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.ServiceManager;
import com.bellatro.client.android.service.User;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import main.com.jiutong.order_lib.db.OrderDbHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ChatUtils {

    /**
     * Maps a chat peer's uid to the version number read from their user info. A stored value of 0
     * is treated the same as a missing entry, so such peers are looked up again on each call.
     */
    private static final LongSparseArray<Float> versionCache = new LongSparseArray<Float>();

    public static UserInfoBean findUser(long userId) {
        return UserDbHelper.getUser(userId);
    }

    public static final UserInfoBean toUserBean(JSONObject userObject) {
        return new UserAdapterBean(RMTApplication.instance, userObject, false);
    }

    public static final ArrayList<UserInfoBean> toUserBeans(JSONArray userObjects) {
        ArrayList<UserInfoBean> items = new ArrayList<UserInfoBean>();
        // Each UserAdapterBean is added to a list typed as UserInfoBean, and the input order is
        // kept.
        for (UserAdapterBean user : UserAdapterBean.fromJSONArray(RMTApplication.instance, userObjects, false)) {
            items.add(user);
        }
        return items;
    }

    public static void openUserDatabases() {
        // The user, chat and order databases are all initialised with the current user's uid, so
        // they must be opened again after the logged-in account changes.
        long userId = currentUser().getUid();
        UserDbHelper.init(userId);
        ChatDbHelper.init(userId);
        OrderDbHelper.init(userId);
    }

    public static void requestUserInfo(long userId, ServiceCallback<JSONObject> callback) {
        ServiceManager.getInstance().getUserInfo(userId, callback, null);
    }

    /**
     * deep link 处理
     */
    public static final void handleDeepLink(final Activity entry) {
        // Routing reads the scheme first and then the host. Any other scheme or host, a missing
        // parameter or one with non-digit characters leads to no navigation.
        Intent intent = entry.getIntent();
        Uri data = intent.getData();
        if (data != null) {
            String scheme = data.getScheme();
            String host = data.getHost();
            if ("rmtimgroup".equals(scheme)) {
                if ("grouppage".equals(host)) {
                    String groupId = data.getQueryParameter("id");
                    if (StringUtils.isNotEmpty(groupId) && TextUtils.isDigitsOnly(groupId)) {
                        long id = Long.valueOf(groupId);
                        if (id != 0 && id != -1) {
                            // A user who is not logged in is sent to Index2Activity instead, and
                            // the link's target is not kept for later.
                            if (!currentUser().isLogin()) {
                                entry.startActivity(new Intent(entry, Index2Activity.class));
                            } else {
                                Intent i = new Intent(entry, GroupIntroInfoActivity.class);
                                i.putExtra("extra_intGroupId", id);
                                entry.startActivity(i);
                            }
                        }
                    }
                }
            } else if ("rmtpurchase".equals(scheme)) {
                if ("purchaseDetail".equals(host)) {
                    String purchaseId = data.getQueryParameter("id");
                    String demandUid = data.getQueryParameter("uid");
                    if (StringUtils.isNotEmpty(purchaseId) && TextUtils.isDigitsOnly(purchaseId)
                            && StringUtils.isNotEmpty(demandUid)
                            && TextUtils.isDigitsOnly(demandUid)) {
                        int id = Integer.valueOf(purchaseId);
                        long uid = Long.valueOf(demandUid);
                        if (!currentUser().isLogin()) {
                            entry.startActivity(new Intent(entry, Index2Activity.class));
                        } else {
                            // The owner uid in the link decides the screen: if it equals the
                            // current uid, MyPurchaseDetailActivity opens; otherwise
                            // TakeBusinessDetailActivity opens. Both receive the same
                            // extra_purchaseId.
                            if (uid == currentUser().getUid()) {
                                Intent i = new Intent(entry, MyPurchaseDetailActivity.class);
                                i.putExtra("extra_purchaseId", id);
                                entry.startActivity(i);
                            } else {
                                Intent i = new Intent(entry, TakeBusinessDetailActivity.class);
                                i.putExtra("extra_purchaseId", id);
                                entry.startActivity(i);
                            }
                        }
                    }
                }
            } else if ("rmtproduct".equals(scheme)) {
                if ("productDetail".equals(host)) {
                    String prodId = data.getQueryParameter("id");
                    String demandUid = data.getQueryParameter("uid");
                    if (StringUtils.isNotEmpty(prodId) && TextUtils.isDigitsOnly(prodId)
                            && StringUtils.isNotEmpty(demandUid)
                            && TextUtils.isDigitsOnly(demandUid)) {
                        // Both the product id and the owner uid are required, and both are passed
                        // on, as extra_productId and extra_friendUid.
                        int id = Integer.valueOf(prodId);
                        long uid = Long.valueOf(demandUid);
                        if (!currentUser().isLogin()) {
                            entry.startActivity(new Intent(entry, Index2Activity.class));
                        } else {
                            Intent i = new Intent(entry, ProductDetailActivity.class);
                            i.putExtra("extra_productId", id);
                            i.putExtra("extra_friendUid", uid);
                            entry.startActivity(i);
                        }
                    }
                }
            } else if ("rmtprofile".equals(scheme)) {
                if ("profileDetail".equals(host)) {
                    String userId = data.getQueryParameter("id");
                    if (StringUtils.isNotEmpty(userId) && TextUtils.isDigitsOnly(userId)) {
                        long id = Long.valueOf(userId);
                        if (!currentUser().isLogin()) {
                            entry.startActivity(new Intent(entry, Index2Activity.class));
                        } else {
                            Intent i = new Intent(entry, UserProfileActivity.class);
                            i.putExtra("extra_uid", id);
                            entry.startActivity(i);
                        }
                    }
                }
            } else if ("rmtstatus".equals(scheme)) {
                if ("statusDetail".equals(host)) {
                    String statusId = data.getQueryParameter("id");
                    String userId = data.getQueryParameter("uid");
                    if (StringUtils.isNotEmpty(statusId) && TextUtils.isDigitsOnly(statusId)
                            && StringUtils.isNotEmpty(userId) && TextUtils.isDigitsOnly(userId)) {
                        // The status id and the author uid must both be present and all digits
                        // before TrendCommentDetailActivity is opened with extra_Id and extra_UID.
                        int id = Integer.valueOf(statusId);
                        long uid = Long.valueOf(userId);
                        if (!currentUser().isLogin()) {
                            entry.startActivity(new Intent(entry, Index2Activity.class));
                        } else {
                            Intent i = new Intent(entry, TrendCommentDetailActivity.class);
                            i.putExtra("extra_Id", id);
                            i.putExtra("extra_UID", uid);
                            entry.startActivity(i);
                        }
                    }
                }
            }
        }
    }

    /**
     * 打开报价详情
     */
    public static final void openBidDetail(View v, Activity provider) {
        // The bid id is read from the view's tag_bid_id tag, and 0 is the fallback when the tag is
        // absent or not a number, so such views open nothing.
        int intBidId = NumberUtils.getInt(v.getTag(R.id.tag_bid_id), 0);
        if (intBidId != 0 && intBidId != -1) {
            int type = (Integer) v.getTag(R.id.tag_type);
            // A tag_type of 28 selects TakeBusinessDetailActivity. Every other type opens
            // PurchaseDetailActivity, with the same extra_purchaseId key in both cases.
            if (type == 28) {
                Intent intent = new Intent(provider, TakeBusinessDetailActivity.class);
                intent.putExtra("extra_purchaseId", intBidId);
                provider.startActivity(intent);
            } else {
                Intent intent = new Intent(provider, PurchaseDetailActivity.class);
                intent.putExtra("extra_purchaseId", intBidId);
                provider.startActivity(intent);
            }
        }
    }

    /**
     * 发给账号 2228595 的文本消息再经服务端发送一次
     */
    public static void relayTextMessage(Message msg) {
        // Only single-chat messages are considered, and only while the chat account is logged in.
        // The target's user name is parsed back into a uid before it is compared.
        if (ChatAccountHelper.isLogin() && msg != null && msg.getTargetType() == ConversationType.single) {
            long targetId = ChatAccountHelper.parseUid(((UserInfo) msg.getTargetInfo()).getUserName());
            if (targetId == 2228595L
                    && msg.getContentType() == ContentType.text) {
                String text = ((TextContent) msg.getContent()).getText();
                // The text is passed to sendPrivateMessage unchanged, together with fixed values
                // for the remaining arguments.
                ServiceManager.getInstance().sendPrivateMessage(targetId, text, 0, false, -1, -1, null);
            }
        }
    }

    /**
     * 同步好友列表
     */
    public static synchronized boolean syncFriends(final Context context,
                                                   ServiceCallback<JSONObject> callback) {
        // The method is synchronized on the class, so two callers cannot issue overlapping friend
        // requests at the same moment. The response itself arrives later, outside that lock.
        List<Long> friends = ChatAccountHelper.getFriendIds();
        if (friends != null && !friends.isEmpty()) {
            JSONArray identifierArray = JSONUtils.newJSONArray(friends);
            ServiceManager.getInstance().getFriendsInfo(identifierArray,
                    new ApiCallback() {

                        // Reads Result.FriendsArray, falling back to empty defaults, so a response
                        // without these keys saves nothing. Every user in the array is stored
                        // locally.
                        public void handleResult(JSONObject response,
                                                 ServiceCallback.RequestInfo requestInfo) throws Exception {
                            JSONObject object = JSONUtils.getJSONObject(response, "Result",
                                    JSONUtils.EMPTY_JSONOBJECT);
                            JSONArray usersArray = JSONUtils.getJSONArray(object, "FriendsArray",
                                    JSONUtils.EMPTY_JSONARRAY);
                            for (UserAdapterBean user : UserAdapterBean.fromJSONArray(context, usersArray,
                                    false)) {
                                UserDbHelper.saveUser(user);
                            }
                            // The base ApiCallback.onFinish runs only after all users are saved.
                            // Whatever that base handling triggers therefore sees the updated
                            // local user data.
                            super.onFinish(response, requestInfo);
                        }

                        @Override
                        public void onFinish(Object response, ServiceCallback.RequestInfo requestInfo)
                                throws Exception {
                            // Overriding onFinish to call handleResult, which in turn calls
                            // super.onFinish, places the local saving step in front of the base
                            // handling without recursion.
                            handleResult((JSONObject) response, requestInfo);
                        }
                    }.setCallback(callback));
            // Returns true when the request was issued, not when it succeeded. It returns false
            // only when there are no friend ids to send.
            return true;
        }

        return false;
    }

    public static final boolean isFriendUser(UserInfoBean user) {
        // A null user counts as not a friend. Otherwise the same two-step check as isFriendId
        // applies.
        return user != null ? isFriendId(user.getUid()) : false;
    }

    public static UserInfoBean currentUser() {
        return ServiceManager.getInstance(RMTApplication.instance).getCurrentUser();
    }

    /**
     * 查询缓存的用户
     */
    public static UserInfoBean findCachedUser(long userId) {
        // The cache is looked up under the current user's uid as the owner, so one user's cached
        // entries are not found while another user is logged in.
        return BizAdapterBeanDao.findUser(ServiceManager.getInstance().getCurrentUser().uid, userId);
    }

    public static final class ChatStats {
        public static final int getDefaultCount(long uid, int count) {
            // Both arguments are ignored, and the result is always 0.
            return 0;
        }

        public static final Set<String> buildUserTags(Application app) {
            User user = ServiceManager.getInstance(app.getApplicationContext()).getCurrentUser();
            Set<String> keys = new HashSet<String>(4);
            // Dots are removed from the app_version string, so "1.6.3" becomes the tag "VER163".
            keys.add("VER" + app.getString(R.string.app_version).replace(".", "").toString());
            if (StringUtils.isNotEmpty(user.personIUCode)) {
                final int size = user.personIUCode.length();
                // For personIUCode "0512" the tags are ONEPIUCODE12, from its last two characters,
                // and TWOPIUCODE0512. A one-character code yields only the TWOPIUCODE tag.
                if (size >= 2) {
                    keys.add("ONEPIUCODE" + user.personIUCode.substring(size - 2, size));
                }
                keys.add("TWOPIUCODE" + user.personIUCode);
            }
            if (StringUtils.isNotEmpty(user.province)) {
                keys.add("PROVINCE" + user.province);
            }
            if (StringUtils.isNotEmpty(user.city)) {
                keys.add("CITY" + user.city);
            }
            // NEWS_FLAG is always present, so the set has between two and six tags. The initial
            // capacity of 4 is only a sizing hint, and HashSet keeps no order.
            keys.add("NEWS_FLAG");
            return keys;
        }

        public static final void trackMessageDetail(Activity track) {
            EventTracker.onEvent(track, "HP_Message_MessageDetail_v1635", "首页_私信_查看私信详情");
        }
    }

    /**
     * 私信按钮点击统计
     *
     * @param clickedRes 点击所在的界面
     */
    public static final void countPrivateLetterClick(Activity clickedRes) {
        // Matching uses the exact runtime class name, so a subclass of any listed activity falls
        // through to the generic event in the final else branch.
        String cname = clickedRes.getClass().getName();
        if (AbstractUserListActivity.class.getName().equals(cname)) {
            EventTracker.onEvent(clickedRes, "PrivateLetter", "人脉列表中私信按钮点击数");
        } else if (AbstractListActivity.class.getName().equals(cname)) {
            EventTracker.onEvent(clickedRes, "PrivateLetter", "人脉列表中私信按钮点击数");
        } else if (TakeBusinessDetailActivity.class.getName().equals(cname)) {
            // From this screen, one click records two events, one for the purchase-demand path and
            // one for the my-offer path.
            EventTracker.onEvent(clickedRes,
                    "Sell_PurchaseList_PurchaseDetailsPage_SendMessage_v170",
                    "卖_抢单报价_采购需求_发消息");
            EventTracker.onEvent(clickedRes,
                    "Sell_PurchaseList_MyOfferList_MyOfferDetails_SendMessage_v170",
                    "卖_抢单报价_我的报价_我的报价详情_发消息");
        } else if (MyTakeBusinessListActivity.class.getName().equals(cname)) {
            EventTracker.onEvent(clickedRes,
                    "Sell_PurchaseList_MyOfferList_SendMessage_v170",
                    "卖_抢单报价_我的报价_发信息");
        } else if (UserProfileActivity.class.getName().equals(cname)) {
            EventTracker.onEvent(clickedRes, "PrivateLetter", "人脉profile中私信按钮点击数");
            // A member level above 0 selects the member event; 0 or below records the non-member
            // event. The generic PrivateLetter event is recorded either way.
            if (ChatUtils.currentUser().getMemberLevel() > 0) {
                EventTracker.onEvent(clickedRes, "MemberClickSuperMessage", "会员点击超级私信");
            } else {
                EventTracker.onEvent(clickedRes, "NonmemberClickSuperMessage", "非会员点击超级私信");
            }
        } else if (PotentialUserListChooseActivity.class.getName().equals(cname)) {
            // do nothing
        } else if (MySendBidDetailActivity.class.getName().equals(cname)) {
            if (ChatUtils.currentUser().getMemberLevel() > 0) {
                // do nothing
            } else {
                // do nothing
            }
        } else if (SpreadProductUserListActivity.class.getName().equals(cname)) {
            // do nothing
        } else if (MyVisitorListActivity.class.getName().equals(cname)) {
            EventTracker.onEvent(clickedRes, "HP_Browsing_Message_v1635", "首页_谁看过我_点击私信");
        } else if (AdvancedPeopleSearchUserListActivity.class.getName().equals(cname)) {
            EventTracker.onEvent(clickedRes, "SC_Search_Message_v1635", "搜人脉_人脉搜索_点击私信");
        } else if (MyFriendListActivity.class.getName().equals(cname)) {
            EventTracker.onEvent(clickedRes, "SC_MyContacts_Message_v1635", "搜人脉_我的人脉_点击私信");
        } else if (CityUserListActivity.class.getName().equals(cname)) {
            EventTracker.onEvent(clickedRes, "SC_Nearby_Message_v1635", "搜人脉_附近人脉_点击私信");
        } else if (IndustryUserListActivity.class.getName().equals(cname)) {
            EventTracker.onEvent(clickedRes, "SC_TradeContacts_Message_v1635", "搜人脉_行业人脉_点击私信");
        } else if (GroupInnerMemberListActivity.class.getName().equals(cname)) {
            EventTracker.onEvent(clickedRes, "SC_GroupMember_Message_v1635", "搜人脉_群成员_点击私信");
        } else if (TakeBusinessDetailActivity.class.getName().equals(cname)) {
            if (clickedRes instanceof AbstractBaseActivity) {
                String pcname = ((AbstractBaseActivity) clickedRes).getPACN();
                if (PurchaseDemandMessageListActivity.class.getName().equals(pcname)) {
                    EventTracker.onEvent(clickedRes,
                            "Message_PurchaseList_PurchaseDetailsPage_SendMessage_v170",
                            "消息_采购需求_采购详情_发消息");
                    return;
                }
            }
            EventTracker.onEvent(clickedRes, "PrivateLetter", "其他私信按钮点击数");
        } else {
            EventTracker.onEvent(clickedRes, "PrivateLetter", "其他私信按钮点击数");
        }
    }

    /**
     * 获取版本号
     */
    public static final void checkVersionAndNotify(Message msg) {
        // Does nothing for a null message, for a group conversation, or for a target that is not a
        // UserInfo.
        if (msg != null) {
            final Object target = msg.getTargetInfo();
            if (target != null && msg.getTargetType() == ConversationType.single
                    && target instanceof UserInfo) {
                final long targetId = ChatAccountHelper.parseUid(((UserInfo) target).getUserName());
                // The fixed id 2228595 is skipped before any cache lookup or request, so it is
                // never queried.
                if (targetId == 2228595L) {
                    return;
                }
                // A cached version above 0 is trusted without a request. For example, a cached 1.6
                // sends an empty private message at once, while a cached 1.7 sends nothing.
                float version = versionCache.get(targetId, 0f);
                if (version > 0f) {
                    if (version < 1.64F) {
                        // 老版本
                        ServiceManager.getInstance().sendPrivateMessage(targetId, "", 0, false, -1, -1, null);
                    }
                    return;
                }
                // On a cache miss, the version is fetched asynchronously. If several messages
                // arrive before the reply, each one starts its own request.
                ServiceManager.getInstance().getUserInfo(targetId, new ApiCallback() {

                    public void handleResult(JSONObject response, ServiceCallback.RequestInfo requestInfo)
                            throws Exception {
                        JSONObject object = JSONUtils.getJSONObject(response,
                                "Result", JSONUtils.EMPTY_JSONOBJECT);
                        // A missing version reads as 0. That 0 is cached and also counts as below
                        // 1.64, so the empty message is sent, and the next call requests the
                        // version again.
                        float version = JSONUtils.getFloat(object, "version", 0.0F);
                        // 版本号缓存
                        versionCache.put(targetId, version);

                        if (version < 1.64F) {
                            // 老版本
                            ServiceManager.getInstance().sendPrivateMessage(targetId, "", 0, false, -1, -1, null);
                        }
                    }

                    @Override
                    public void onFinish(Object response, ServiceCallback.RequestInfo requestInfo)
                            throws Exception {
                        handleResult((JSONObject) response, requestInfo);
                    }

                }, null);
            }
        }
    }

    public static final void clearVersionCache() {
        // Emptying the cache forces a fresh user-info request for every peer on their next
        // message.
        versionCache.clear();
    }

    /**
     * 打开基础信息编辑界面
     */
    public static final void openBasicInfoEdit(Activity activity) {
        activity.startActivity(new Intent(activity, MeBasicInformationEditActivity.class));
    }

    /**
     * 是否是客服
     */
    public static final boolean isServiceUser(long uid) {
        // Compares only against the same fixed id that relayTextMessage and checkVersionAndNotify
        // match.
        return uid == 2228595L;
    }

    /**
     * 延迟 5 秒检查与账号 6685785 的会话，不存在时通知服务端
     */
    public static final void scheduleConversationCheck() {
        // Nothing is scheduled when no user is logged in. A user who logs in later is not checked
        // unless this method is called again.
        if (!currentUser().isLogin()) {
            return;
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The 5000 ms wait runs on a plain background thread. If the sleep is
                    // interrupted, the exception is printed and the check runs at once.
                    Thread.sleep(5000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Login is checked again after the wait because the user may have logged out
                // meanwhile. The conversation is looked up by the user name "6685785" under this
                // app's key.
                if (currentUser().isLogin() && JMessageClient.getSingleConversation(
                        String.valueOf(6685785),
                        JCoreInterface.getAppKey()) == null) {
                    // Runs only when no such single conversation exists locally.
                    ServiceManager.getInstance().ensureServiceConversation(null);
                }
            }
        }).start();
    }

    /**
     * 是不是已经是朋友
     */
    public static final boolean isFriendId(long userId) {
        // The current user's own friend check comes first. A user who is not a friend there still
        // counts as one if a cached entry exists for them, so a cached non-friend returns true.
        boolean isFriend = ServiceManager.getInstance().getCurrentUser().isFriend(userId);
        if (!isFriend) {
            if (ChatUtils.findCachedUser(userId) != null) {
                isFriend = true;
            }
        }
        return isFriend;
    }

    /**
     * 是否已经关注
     */
    public static final boolean isFollowed(long userId) {
        // Only the current user's following check is consulted, with no fallback to the local
        // cache.
        return ServiceManager.getInstance().getCurrentUser().isFollowing(userId);
    }
}
