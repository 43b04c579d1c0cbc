/*
 * Builds the instant-messaging conversation list on top of AbstractChatListActivity. It adds a
 * banner header that an ad request fills in, and appends pinned "special" rows
 * (comment/praise/spread, card exchange, purchase demand, new bid, order messages, business
 * headlines), each tagged with a negative mSpecialId. Tapping one of those rows opens the matching
 * list screen through the same id. onCreate records the message centre's conversation version.
 * finish compares it and posts a LoginStateEvent if it changed, and for some callers first returns
 * to MainActivity's tab 1. UnreadCountChangedEvent triggers an immediate poll.
 */
package com.bellatro.client.android.jmessage.chat.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.jpush.im.android.api.event.ConversationRefreshEvent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.CardExchangeReqeustMessageListActivity;
import com.quadavik.MainActivity;
import com.quadavik.R;
import com.quadavik.app.msg.CommentPraiseSpreadListActivity;
import com.quadavik.app.msg.purchase.NewBidMessageListActivity;
import com.quadavik.app.msg.purchase.PurchaseDemandMessageListActivity;
import com.quadavik.app.purchase.MyPurchaseDetailActivity;
import com.quadavik.app.takebusiness.TakeBusinessDetailActivity;
import com.bellatro.client.android.entity.constant.App20Utils;
import com.bellatro.client.android.event.LoginStateEvent;
import com.bellatro.client.android.event.UnreadCountChangedEvent;
import com.bellatro.client.android.util.DateFormatUtils;
import com.bellatro.client.android.analytics.EventTracker;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImChatBean;
import com.bellatro.client.android.jmessage.chat.event.ConversationEvent;
import com.bellatro.client.android.jmessage.chat.event.GroupUpdateEvent;
import com.bellatro.client.android.jmessage.chat.model.ImResponse;
import com.bellatro.client.android.jmessage.chat.helper.ChatAccountHelper;
import com.bellatro.client.android.pojos.MarketAdBeans;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.widget.ImageGalleryViewPagerLayout;

import java.util.ArrayList;

/**
 * 即时通讯 消息列表
 */
public class ChatListActivity extends AbstractChatListActivity {

    /**
     * Starts GONE and is shown only when the ad reply contains ads; the callback's run()
     * dereferences it, so it must be set before an ad reply is handled.
     */
    private View bannerView;
    /**
     * Snapshot of getMessageCentre().getConversationVersion() taken in onCreate and compared in
     * finish().
     */
    private int lastConversationVersion;

    /**
     * handleResult builds the ad list and then posts this same callback to mHandler, so the view
     * work in run() happens on the handler's thread instead of inside the request callback.
     */
    private final ServiceCallback<ImResponse> adCallback = new ApiCallback() {

        // Shared between handleResult and run(); while it is null or empty, run() hides the
        // banner.
        MarketAdBeans marketAds = null;

        public void handleResult(ImResponse response, RequestInfo requestInfo) throws Exception {
                marketAds = new MarketAdBeans(response.dataArray);
                mHandler.post(this);
        }

        @Override
        public void onFinish(Object obj, RequestInfo requestInfo) throws Exception {
            handleResult((ImResponse) obj, requestInfo);
        }

        @Override
        public void run() {
            if (marketAds != null && !marketAds.isEmpty()) {
                // 广告Banner
                ImageGalleryViewPagerLayout imageGalleryLayout = (ImageGalleryViewPagerLayout) bannerView.findViewById(R.id.gallery);
                // The gallery is sized from the first ad's picture width and height, so every ad
                // is laid out at that size.
                imageGalleryLayout.init(ChatListActivity.this, marketAds.first().picWidth, marketAds.first().picHeight);
                imageGalleryLayout.setPlaceholderImage(R.drawable.cpp_bg2);
                imageGalleryLayout.setImageUrls(marketAds);
                imageGalleryLayout.startScroll();

                bannerView.setVisibility(View.VISIBLE);
            } else {
                bannerView.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void addBannerHeader() {
        // The banner is inflated against the container for its layout params but not attached
        // (false). It is then added by hand, so the list header is the container, and only the
        // banner inside it is toggled between GONE and VISIBLE.
        LinearLayout bannerViewContainer = new LinearLayout(this);
        bannerView = getLayoutInflater().inflate(R.layout.banner, bannerViewContainer, false);
        bannerViewContainer.addView(bannerView);
        getListView().addHeaderView(bannerViewContainer);
        bannerView.setVisibility(View.GONE);
        // Called after adding this header, so the banner comes before any header the base class
        // adds, because ListView keeps headers in the order they were added.
        super.addBannerHeader();
    }

    @Override
    protected void onSpecialItemSelected(int specialChatId) {
        switch (specialChatId) {
            case -9: {
                EventTracker.onEvent(getMainActivity(), "MessageCenter_OrderMessageClick_V180 ",
                        "消息中心_点击订单消息");
                Intent intent = new Intent(this, OrderMessageListActivity.class);
                startActivity(intent);
            }
            break;
            case -10: {
                EventTracker.onEvent(getMainActivity(), "MessageCenter_OrderMessageClick_V180 ",
                        "消息中心_点击商业头条");
                Intent intent = new Intent(this, SqtNewsMessageListActivity.class);
                startActivity(intent);

                EventTracker.onEvent(getMainActivity(), "MessageCenter_BusinessNewsClick_V203",
                        "消息中心_商业头条点击");
            }
            break;
            case -6: {
                EventTracker.onEvent(this, "Message_PurchaseList_v170", "消息_采购需求");
                Intent intent = new Intent(this,
                        PurchaseDemandMessageListActivity.class);
                startActivity(intent);
            }
            break;
            case -7: {
                EventTracker.onEvent(this, "Message_MyPurchaseList_v170", "消息_新报价");
                Intent intent = new Intent(this, NewBidMessageListActivity.class);
                startActivity(intent);
            }
            break;
            case -5: {
                Intent intent = new Intent(this, CardExchangeReqeustMessageListActivity.class);
                startActivity(intent);
            }
            break;
            case -4:{
                Intent intent = new Intent(this, CommentPraiseSpreadListActivity.class);
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void addSpecialChats(ArrayList<ImChatBean> cDatas) {
        // 置顶特殊消息
        if (cDatas == null) {
            // NOOP
            return;
        }
        // 3.名片点赞 评论 转发
        int mCPSNewMsgCount = getMessageCentre().getNewCommentCount() + getMessageCentre().getNewPraiseCount() + getMessageCentre().getNewSpreadCount();
        if (mCPSNewMsgCount > 0 || getMessageCentre().getLastCommentPraiseSpreadTime() > 0) {
            ImChatBean snBean = new ImChatBean();
            snBean.mIsSpecialChat = true;
            snBean.mSpecialId = -4;
            snBean.mTitleName = getString(R.string.jmessage_chat_comment_praise_spread);
            snBean.mUnReadNumber = mCPSNewMsgCount;
            snBean.mLastMsgContent = "";
            snBean.mLastMsgTime = getMessageCentre().getLastCommentPraiseSpreadTime();
            snBean.mLastMsgShowTime = DateFormatUtils.formatTime(snBean.mLastMsgTime);
            cDatas.add(snBean);
        }
        // 4.名片交换请求
        int cardExchReqCount = getMessageCentre().getCardExchangeRequestCount();
        ImChatBean bean = new ImChatBean();
        bean.mIsSpecialChat = true;
        bean.mSpecialId = -5;
        bean.mTitleName = getString(R.string.jmessage_chat_text_card_exchange_request);
        bean.mUnReadNumber = cardExchReqCount;
        bean.mLastMsgContent = "";
        // Long.MAX_VALUE here and Long.MAX_VALUE - 199 and - 299 below are larger than any real
        // timestamp. Among these three rows the card exchange row has the largest time, then order
        // messages, then headlines.
        bean.mLastMsgTime = Long.MAX_VALUE;
        bean.mLastMsgShowTime = DateFormatUtils.formatTime(bean.mLastMsgTime);
        cDatas.add(bean);
        // 5.采购需求
        int pdCount = getMessageCentre().getPurchaseDemandCount();
        if (pdCount > 0 || getMessageCentre().lastPurchaseDemandTime > 0) {
            ImChatBean sBean = new ImChatBean();
            sBean.mIsSpecialChat = true;
            sBean.mSpecialId = -6;
            sBean.mTitleName = getString(R.string.jmessage_chat_text_purchase_demand);
            sBean.mUnReadNumber = pdCount;
            sBean.mLastMsgContent = getMessageCentre().lastPurchaseDemandContent;
            sBean.mLastMsgTime = getMessageCentre().lastPurchaseDemandTime;
            sBean.mLastMsgShowTime = DateFormatUtils.formatTime(sBean.mLastMsgTime);
            cDatas.add(sBean);
        }

        // 6、新报价
        int nbCount = getMessageCentre().getNewBidCount();
        if (nbCount > 0 || getMessageCentre().lastNewBidTime > 0) {
            ImChatBean nbBean = new ImChatBean();
            nbBean.mIsSpecialChat = true;
            nbBean.mSpecialId = -7;
            nbBean.mTitleName = getString(R.string.jmessage_chat_text_new_bid);
            nbBean.mUnReadNumber = nbCount;
            nbBean.mLastMsgContent = getMessageCentre().lastNewBidContent;
            nbBean.mLastMsgTime = getMessageCentre().lastNewBidTime;
            nbBean.mLastMsgShowTime = DateFormatUtils.formatTime(nbBean.mLastMsgTime);
            cDatas.add(nbBean);
        }

        // 2.订单消息
        ImChatBean orderBean = new ImChatBean();
        orderBean.mIsSpecialChat = true;
        orderBean.mSpecialId = -9;
        orderBean.mTitleName = getString(R.string.jmessage_chat_text_order_message);
        orderBean.mUnReadNumber = getMessageCentre().getOrderMessageCount();
        orderBean.mLastMsgContent = "";
        orderBean.mLastMsgTime = Long.MAX_VALUE - 199;
        // Order and headline rows show an empty time string instead of formatting their
        // placeholder times.
        orderBean.mLastMsgShowTime = "";
        cDatas.add(orderBean);

        // 商业头条
        ImChatBean newsBean = new ImChatBean();
        newsBean.mIsSpecialChat = true;
        newsBean.mSpecialId = -10;
        newsBean.mTitleName = getString(R.string.jmessage_chat_text_news_headlist);
        newsBean.mUnReadNumber = getMessageCentre().getNewsHeadlineCount();
        newsBean.mLastMsgContent = "";
        newsBean.mLastMsgTime = Long.MAX_VALUE - 299;
        newsBean.mLastMsgShowTime = "";
        cDatas.add(newsBean);

        // 移除系统消息 删除消息管理
        if(App20Utils.getCurrentAppId() > 0) {
            ArrayList<ImChatBean> removeImChatBeanList = new ArrayList<ImChatBean>();
            for (ImChatBean imChatBean : cDatas) {
                //采购需求
                //新报价
                //更新消息
                if (imChatBean.mSpecialId == -2 || imChatBean.mSpecialId == -6
                        ||imChatBean.mSpecialId == -7 || imChatBean.mSpecialId == -3) {
                    removeImChatBeanList.add(imChatBean);
                }
            }
            cDatas.removeAll(removeImChatBeanList);
        }
    }

    @Override
    public void finish() {
        // 返回首页
        final String callingActivityName = getPACN();
        if (callingActivityName == null || MessageListActivity.class.getName().equals(callingActivityName)
                || TakeBusinessDetailActivity.class.getName().equals(callingActivityName)
                || MyPurchaseDetailActivity.class.getName().equals(callingActivityName)
                || OrderMessageListActivity.class.getName().equals(callingActivityName)) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("extra_tabbarIndex", 1);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        // A different version means the conversation set changed while this screen was open; only
        // then is a LoginStateEvent posted on the default bus.
        if (lastConversationVersion != getMessageCentre().getConversationVersion()) {
            EventBus.getDefault().post(new LoginStateEvent());
        }

        super.finish();
    }

    private void getAdData() {
        // Ads are requested only for a logged-in account; otherwise the banner stays GONE.
        if(ChatAccountHelper.isLoggedIn()){
            getAppService().requestMessageCenterAds(10, getCurrentUser().personIUCode, adCallback);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken after super.onCreate, before the ad request, as the baseline for finish().
        lastConversationVersion = getMessageCentre().getConversationVersion();
        getAdData();
    }

    /**
     * These five overrides only forward to the base class handlers.
     */
    @Override
    public void onEventMainThread(ConversationRefreshEvent event) {
        super.onEventMainThread(event);
    }

    @Override
    public void onEventMainThread(MessageEvent e) {
        super.onEventMainThread(e);
    }

    @Override
    public void onEventMainThread(LoginStateEvent event) {
        super.onEventMainThread(event);
    }

    @Override
    public void onEventMainThread(GroupUpdateEvent event) {
        super.onEventMainThread(event);
    }

    @Override
    public void onEventMainThread(ConversationEvent event) {
        super.onEventMainThread(event);
    }

    /** A list of this centre (order messages) was read: the counts are asked at once, and their reply refreshes the rows. */
    public void onEventMainThread(UnreadCountChangedEvent event) {
        getMessageCentre().getMessagePoller().pollNow();
    }
}
