package com.bellatro.client.android.message;

import com.bellatro.client.android.event.LoginStateEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.jpush.im.android.eventbus.EventBus;

/** The signed-in user's unread and pending counters; 0 / empty when unknown. */
public class MessageCentre {

    /** Marks the counters live for the signed-in user; badges refresh (LoginStateEvent) when it starts. */
    public class MessagePoller {
        private boolean running;

        public boolean isRunning() {
            return running;
        }

        public void start() {
            running = true;
            EventBus.getDefault().post(new LoginStateEvent());
        }
    }

    private final MessagePoller poller = new MessagePoller();
    private final UserInfoBean notifier = new UserInfoBean();
    private final HashMap<String, Object> cache = new HashMap<String, Object>();
    private int newMessageCount, newNoticeCount, newCommentCount, newPraiseCount, newSpreadCount, cardExchangeRequestCount,
            purchaseDemandCount, newBidCount, orderMessageCount, newsHeadlineCount, conversationVersion, commentCount,
            praiseCount, newGroupCount, newTakeBusinessCount, newTakeBusinessHintCount, purchaseMatchCount,
            purchaseUnreadCount, sqtNewsUnreadCount, pendingReplyCount;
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
    public int getNewsHeadlineCount() { return newsHeadlineCount; }
    public int getConversationVersion() { return conversationVersion; }
    public int getCommentCount() { return commentCount; }
    public int getPraiseCount() { return praiseCount; }
    public int getNewGroupCount() { return newGroupCount; }
    public void setNewGroupCount(int n) { newGroupCount = n; }
    public int getNewTakeBusinessCount() { return newTakeBusinessCount; }
    public int getNewTakeBusinessHintCount() { return newTakeBusinessHintCount; }
    public void setPurchaseMatchCount(int n) { purchaseMatchCount = n; }
    public void setPurchaseUnreadCount(int n) { purchaseUnreadCount = n; }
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
