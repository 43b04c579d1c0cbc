package com.bellatro.client.android.message;

import android.os.Handler;
import android.os.Looper;

import com.bellatro.client.android.event.LoginStateEvent;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.AppService;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.ServiceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.jpush.im.android.eventbus.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

/** The signed-in user's unread and pending counters; 0 / empty when unknown. */
public class MessageCentre {

    /**
     * Asks the server for the signed-in user's counts ("getMessageCounts") when started and again every
     * INTERVAL on the service thread until stopped (sign-out); on the main thread each reply fills the
     * centre and posts LoginStateEvent, and its points notice goes to the message notifier.
     */
    public class MessagePoller implements Runnable {
        public static final long INTERVAL = 60 * 1000;
        private final Handler main = new Handler(Looper.getMainLooper());
        private AppService service;
        private Handler handler;

        public synchronized boolean isRunning() {
            return handler != null;
        }

        public synchronized void start() {
            service = ServiceManager.getInstance();
            handler = service.getBackstageHandler();
            run();
        }

        /** Asks at once (the counts changed here); the next ask comes INTERVAL after it. */
        public synchronized void pollNow() {
            if (handler != null) handler.removeCallbacks(this);
            run();
        }

        public synchronized void stop() {
            if (handler != null) handler.removeCallbacks(this);
            handler = null;
        }

        @Override
        public synchronized void run() {
            if (handler == null) return;
            service.call("getMessageCounts", false, null, new ApiCallback<JSONObject>() {
                @Override
                public void onFinish(final JSONObject json, ServiceCallback.RequestInfo info) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            fill(json.optJSONObject("Result"));
                            EventBus.getDefault().post(new LoginStateEvent());
                        }
                    });
                }
            });
            handler.postDelayed(this, INTERVAL);
        }
    }

    /** Takes the counts of a getMessageCounts reply. */
    private void fill(JSONObject r) {
        newCommentCount = r.optInt("newCommentCount");
        newPraiseCount = r.optInt("newPraiseCount");
        newSpreadCount = r.optInt("newSpreadCount");
        lastCommentPraiseSpreadTime = r.optLong("lastCommentPraiseSpreadTime");
        cardExchangeRequestCount = r.optInt("cardExchangeRequestCount");
        orderMessageCount = r.optInt("orderMessageCount");
        sqtNewsUnreadCount = r.optInt("newsHeadlineCount");
        commentCount = r.optInt("commentCount");
        praiseCount = r.optInt("praiseCount");
        newGroupCount = r.optInt("newGroupCount");
        newTakeBusinessCount = r.optInt("newTakeBusinessCount");
        newTakeBusinessHintCount = r.optInt("newTakeBusinessHintCount");
        buyerOrderMessages = list(r.optJSONArray("buyerOrderMessages"));
        buyerPayMessages = list(r.optJSONArray("buyerPayMessages"));
        buyerServiceMessages = list(r.optJSONArray("buyerServiceMessages"));
        sellerOrderMessages = list(r.optJSONArray("sellerOrderMessages"));
        sellerPayMessages = list(r.optJSONArray("sellerPayMessages"));
        sellerDeliveryMessages = list(r.optJSONArray("sellerDeliveryMessages"));
        sellerRefundMessages = list(r.optJSONArray("sellerRefundMessages"));
        sellerReturnMessages = list(r.optJSONArray("sellerReturnMessages"));
        sellerServiceMessages = list(r.optJSONArray("sellerServiceMessages"));
        if (r.optJSONObject("integralNotice") != null) {
            notifier.notify(r.optJSONObject("integralNotice"));
        }
    }

    private static List<Object> list(JSONArray a) {
        List<Object> l = new ArrayList<Object>();
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.opt(i));
        return l;
    }

    private final MessagePoller poller = new MessagePoller();
    private final UserInfoBean notifier = new UserInfoBean();
    private final HashMap<String, Object> cache = new HashMap<String, Object>();
    private int newMessageCount, newNoticeCount, newCommentCount, newPraiseCount, newSpreadCount, cardExchangeRequestCount,
            purchaseDemandCount, newBidCount, orderMessageCount, conversationVersion, commentCount,
            praiseCount, newGroupCount, newTakeBusinessCount, newTakeBusinessHintCount, sqtNewsUnreadCount, pendingReplyCount;
    private long lastCommentPraiseSpreadTime;
    private final int[] refreshTimestamps = new int[8];
    public long lastPurchaseDemandTime, lastNewBidTime;
    public String lastPurchaseDemandContent = "", lastNewBidContent = "";
    private List<?> buyerOrderMessages, buyerPayMessages, buyerServiceMessages, sellerOrderMessages, sellerPayMessages,
            sellerDeliveryMessages, sellerRefundMessages, sellerReturnMessages, sellerServiceMessages;

    private static List<?> list(List<?> l) {
        return l != null ? l : new ArrayList<Object>();
    }

    public MessagePoller getMessagePoller() { return poller; }
    public UserInfoBean getMessageNotifier() { return notifier; }
    public HashMap<String, Object> getMessageCache() { return cache; }

    public int getUnreadMessageCount() { return newMessageCount + newNoticeCount; }
    public int getUnreadCount() { return getUnreadMessageCount(); }
    public int getUnreadLimit() { return 99; }
    public int getPendingRequestCount() { return cardExchangeRequestCount; }
    public int getPendingReplyCount() { return pendingReplyCount; }
    public int getPendingNoticeCount() { return newCommentCount + newPraiseCount + newSpreadCount; }
    public void setNewMessageCount(int n) { newMessageCount = n; }
    public void setNewNoticeCount(int n) { newNoticeCount = n; }

    public int getNewCommentCount() { return newCommentCount; }
    public int getNewPraiseCount() { return newPraiseCount; }
    public int getNewSpreadCount() { return newSpreadCount; }
    public long getLastCommentPraiseSpreadTime() { return lastCommentPraiseSpreadTime; }
    public int getCardExchangeRequestCount() { return cardExchangeRequestCount; }
    public int getPurchaseDemandCount() { return purchaseDemandCount; }
    public int getNewBidCount() { return newBidCount; }
    public int getOrderMessageCount() { return orderMessageCount; }
    /** The headlines' unread count (the 商业头条 row). */
    public int getNewsHeadlineCount() { return sqtNewsUnreadCount; }
    public int getConversationVersion() { return conversationVersion; }
    public int getCommentCount() { return commentCount; }
    public int getPraiseCount() { return praiseCount; }
    public int getNewGroupCount() { return newGroupCount; }
    public void setNewGroupCount(int n) { newGroupCount = n; }
    public int getNewTakeBusinessCount() { return newTakeBusinessCount; }
    public int getNewTakeBusinessHintCount() { return newTakeBusinessHintCount; }
    /** Purchases in my major business not yet seen (the take-business count). */
    public void setPurchaseMatchCount(int n) { newTakeBusinessCount = n; }
    /** Other purchases not yet seen (the take-business hint dot). */
    public void setPurchaseUnreadCount(int n) { newTakeBusinessHintCount = n; }
    /** Remembers when the list of that type was last refreshed (seconds). */
    public void updateRefreshTimestamp(int type) { refreshTimestamps[type & 7] = (int) (System.currentTimeMillis() / 1000); }
    public int getSqtNewsUnreadCount() { return sqtNewsUnreadCount; }
    public void setSqtNewsUnreadCount(int n) { sqtNewsUnreadCount = n; }

    public List<?> getBuyerOrderMessages() { return buyerOrderMessages = list(buyerOrderMessages); }
    public void setBuyerOrderMessages(List<?> l) { buyerOrderMessages = l; }
    public List<?> getBuyerPayMessages() { return buyerPayMessages = list(buyerPayMessages); }
    public void setBuyerPayMessages(List<?> l) { buyerPayMessages = l; }
    public List<?> getBuyerServiceMessages() { return buyerServiceMessages = list(buyerServiceMessages); }
    public void setBuyerServiceMessages(List<?> l) { buyerServiceMessages = l; }
    public List<?> getSellerOrderMessages() { return sellerOrderMessages = list(sellerOrderMessages); }
    public void setSellerOrderMessages(List<?> l) { sellerOrderMessages = l; }
    public List<?> getSellerPayMessages() { return sellerPayMessages = list(sellerPayMessages); }
    public void setSellerPayMessages(List<?> l) { sellerPayMessages = l; }
    public List<?> getSellerDeliveryMessages() { return sellerDeliveryMessages = list(sellerDeliveryMessages); }
    public void setSellerDeliveryMessages(List<?> l) { sellerDeliveryMessages = l; }
    public List<?> getSellerRefundMessages() { return sellerRefundMessages = list(sellerRefundMessages); }
    public void setSellerRefundMessages(List<?> l) { sellerRefundMessages = l; }
    public List<?> getSellerReturnMessages() { return sellerReturnMessages = list(sellerReturnMessages); }
    public void setSellerReturnMessages(List<?> l) { sellerReturnMessages = l; }
    public List<?> getSellerServiceMessages() { return sellerServiceMessages = list(sellerServiceMessages); }
    public void setSellerServiceMessages(List<?> l) { sellerServiceMessages = l; }
}
