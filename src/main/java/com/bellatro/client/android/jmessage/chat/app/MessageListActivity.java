/*
 * Shows a one-to-one chat screen on top of AbstractMessageListActivity and adds banner ads, a
 * settings shortcut, bottom-bar exchange actions and event-driven refreshes. Ads flow through
 * shared state: a loader (loadAds for the system account, or the adCallback built in onCreate for
 * others) puts an ad in currentAd and posts showAdRunnable. That runnable checks shouldShowAd,
 * draws the banner into adContainer and counts down its close button. When the banner is closed,
 * recordAdShown stores the time in per-user preferences, and pendingAdCallback is run to pull the
 * next queued ad. The bottom-bar click handlers send friend, phone and WeChat exchange requests
 * through ChatAccountHelper and the app service, and the event handlers refresh the header, bottom
 * bar or adapter when the chat partner or the login state changes.
 */
package com.bellatro.client.android.jmessage.chat.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

import com.quadavik.R;
import com.quadavik.app.me.MeEditorMyPhoneActivity;
import com.quadavik.app.msg.MessageSettingsActivity;
import com.quadavik.event.ContactChangedEvent;
import com.quadavik.event.PhoneEditedEvent;
import com.quadavik.event.ProfileUpdatedEvent;
import com.quadavik.event.UserInfoChangedEvent;
import com.quadavik.event.message.MessageNotifyEvent;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.db.UserDbHelper;
import com.bellatro.client.android.dialog.TipsDialog;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.client.android.event.LoginStateEvent;
import com.bellatro.client.android.friend.DialogListeners;
import com.bellatro.client.android.jmessage.chat.controller.ChatController;
import com.bellatro.client.android.jmessage.chat.event.ChatGroupEvent;
import com.bellatro.client.android.jmessage.chat.event.ChatNotifyEvent;
import com.bellatro.client.android.jmessage.chat.event.ChatStateEvent;
import com.bellatro.client.android.jmessage.chat.event.ChatUserEvent;
import com.bellatro.client.android.jmessage.chat.event.ConversationEvent;
import com.bellatro.client.android.jmessage.chat.helper.ChatAccountHelper;
import com.bellatro.client.android.jmessage.chat.link.ChatUtils;
import com.bellatro.client.android.jmessage.chat.model.ImResponse;
import com.bellatro.client.android.pojos.MarketAdBeans;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.util.DateFormatUtils;
import com.bellatro.client.android.util.ImageLoader2;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class MessageListActivity extends AbstractMessageListActivity {

    /**
     * Preferences file name for ad show history; onCreate appends the current user's uid, so each
     * user keeps separate counts.
     */
    private String adFlagPrefix = "sharedpreferences_messagelist_ads_flag_";

    /**
     * Banner slot below the navigation bar; it is hidden except while an ad is on screen.
     */
    private ViewGroup adContainer;

    /**
     * Collects a text digest of recent received messages and passes it, with the partner's uid, to
     * MessageSettingsActivity.
     */
    private final View.OnClickListener messageSettingsClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final StringBuilder sbMoreMessage = new StringBuilder();
            final Conversation con = JMessageClient.getSingleConversation(targetUserName, getTargetAppKey());
            if (con != null) {
                // i numbers the received messages and also caps them: after the 10th one, ++i
                // gives 11 and the loop stops, so at most 10 of the newest 100 messages are
                // listed.
                int i =1;
                final List<Message> messages = con.getMessagesFromNewest(0, 100);
                for (final Message msg : messages) {
                    // Only incoming messages are listed; sent messages are skipped and do not
                    // advance the counter.
                    if (msg.getDirect() == MessageDirect.receive) {
                        sbMoreMessage.append(i).append(": ");
                        final MessageContent content = msg.getContent();
                        if (content instanceof TextContent) {
                            sbMoreMessage.append(((TextContent) content).getText());
                        } else if (content instanceof ImageContent) {
                            sbMoreMessage.append("[图片][").append(((ImageContent) content).getImg_link()).append("]");
                        } else {
                            // Other content types get their type name when one is available, then
                            // their full JSON.
                            if(content.getContentType() != null){
                                sbMoreMessage.append("[" + content.getContentType().name() + "]");
                            }
                            sbMoreMessage.append("[").append(content.toJson()).append("]");
                        }
                        sbMoreMessage.append("\n");
                        if (++i > 10) {
                            break;
                        }
                    }
                }
            }

            // The activity opens even when no conversation exists; the extra is then an empty
            // string.
            final Intent intent = new Intent(MessageListActivity.this, MessageSettingsActivity.class);
            intent.putExtra("extra_longTargetUserUid", MessageListActivity.this.targetUid);
            intent.putExtra("extra_stringMoreMessages", sbMoreMessage.toString());
            startActivity(intent);
        }
    };

    /**
     * Appends the current time in milliseconds to the set of show timestamps kept under the ad's
     * id, which shouldShowAd later counts.
     */
    private final void recordAdShown(final MarketAdBeans.MarketAdBean advertisement) {
        // System-account shows are never recorded, matching shouldShowAd, which never limits them.
        if (isSystemAccount) {
            return;
        }

        if (advertisement == null) {
            return;
        }

        final String adUniqueKey = advertisement.id;
        if (StringUtils.isEmpty(adUniqueKey)) {
            return;
        }

        final SharedPreferences sp = getSharedPreferences(adFlagPrefix, MODE_PRIVATE);
        // The stored set is copied before adding, because Android requires that the set returned
        // by getStringSet is not modified.
        final Set<String> existShowTimes = new HashSet<String>(sp.getStringSet(adUniqueKey, new HashSet<String>()));
        existShowTimes.add(String.valueOf(System.currentTimeMillis()));
        // commit writes synchronously, so a shouldShowAd call right after sees the new timestamp.
        sp.edit().putStringSet(adUniqueKey, existShowTimes).commit();
    }

    /**
     * The system account is never limited. Otherwise an ad shows only if it has been shown fewer
     * than 3 times today and not at all in the last 5 minutes. Example: shows at 09:00, 12:00 and
     * 15:00 today give todayTimes 3, so false. A show at 10:00 with the time now 10:03 gives
     * recentTimes 1, so false.
     */
    private final boolean shouldShowAd(final MarketAdBeans.MarketAdBean advertisement) {
        if (isSystemAccount) {
            return true;
        }

        if (advertisement == null) {
            return false;
        }

        final String adUniqueKey = advertisement.id;
        // An ad without an id cannot be tracked, and a finishing activity shows nothing, so both
        // return false.
        if (StringUtils.isEmpty(adUniqueKey) || isFinishing()) {
            return false;
        }

        final SharedPreferences sp = getSharedPreferences(adFlagPrefix, MODE_PRIVATE);
        final Set<String> existShowTimes = sp.getStringSet(adUniqueKey, new HashSet<String>());
        final String today = DateFormatUtils.format(System.currentTimeMillis(), "yyyyMMdd");

        int recentTimes = 0, todayTimes = 0;
        for (final String str : existShowTimes) {
            // Each entry is a millisecond string written by recordAdShown; a value that is not
            // numeric would throw here.
            final Long timestamp = Long.valueOf(str);
            if (today.equals(DateFormatUtils.format(timestamp, "yyyyMMdd"))) {
                todayTimes++;
            }

            // 5 * 60 * 1000 = 300000 ms. recentTimes counts only shows inside this window.
            if (timestamp >= (System.currentTimeMillis() - (5 * 60 * 1000))) {
                recentTimes++;
            }
        }

        // 每天最多显示3次，且5分钟内不重复显示
        return (todayTimes < 3) && (recentTimes <= 0);

    }

    @Override
    protected void initViews() {
        // The lookup runs only once, and the container starts hidden until showAdRunnable has an
        // ad to draw.
        if (adContainer == null) {
            adContainer = (ViewGroup) findViewById(R.id.top_below_nav_layout);
            adContainer.setVisibility(View.GONE);
        }
        super.initViews();
    }

    @Override
    protected View.OnClickListener getSettingsClickListener() {
        return messageSettingsClickListener;
    }

    @Override
    public void loadAds() {
        // Only the system account loads ads here; other accounts get theirs through the adCallback
        // set in onCreate.
        if (isSystemAccount) {
            getAppService().loadMarketAds(5, "", new ApiCallback() {

                public void handleResponse(ImResponse response, ServiceCallback.RequestInfo info) throws Exception {
                    if (response.isSuccess()) {
                        MarketAdBeans ads = new MarketAdBeans(response.data);
                        if ((ads != null) && !ads.isEmpty()) {
                            MarketAdBeans.MarketAdBean ad = ads.first();
                            // Only an image ad is used, and only when no ad is already pending or
                            // on screen.
                            if (ad.isImage() && (currentAd == null) && isSystemAccount) {
                                currentAd = ad;
                                // Drawing is posted through mHandler instead of being done inside
                                // the service callback.
                                mHandler.post(showAdRunnable);
                            }
                        }
                    }
                }

                @Override
                public void onFinish(Object result, ServiceCallback.RequestInfo info) throws Exception {
                    handleResponse((ImResponse) result, info);
                }
            });
        }
    }

    /**
     * The ad being shown or about to be shown; null means the banner slot is free. Every close
     * path resets it to null before the next ad is pulled.
     */
    private MarketAdBeans.MarketAdBean currentAd = null;
    /**
     * Run whenever an ad is closed or rejected so the next queued ad can be shown; only the
     * non-system adCallback sets it.
     */
    private Runnable pendingAdCallback = null;

    private final Runnable showAdRunnable = new Runnable() {

        @Override
        public void run() {
            if ((currentAd == null) || isFinishing()) {
                return;
            }

            // A rejected ad is dropped and the next queued one is tried right away, so a queue
            // whose ads are all over their limit drains in one pass.
            if (!shouldShowAd(currentAd)) {
                currentAd = null;
                if (pendingAdCallback != null) {
                    pendingAdCallback.run();
                }
                return;
            }

            // Clears any earlier banner so only one ad view is in the container.
            adContainer.removeAllViews();
            adContainer.setVisibility(View.VISIBLE);

            final View itemAdView = getLayoutInflater().inflate(R.layout.item_market_ad_banner_image_with_skip_close, adContainer, false);
            adContainer.addView(itemAdView);
            final SimpleDraweeView adImage = (SimpleDraweeView) adContainer.findViewById(R.id.image);
            // Sizes the image from the ad's pixel sizes; for example 640 by 320 gives a ratio of
            // 2.0.
            adImage.setAspectRatio(currentAd.picWidth * 1.0f / currentAd.picHeight);
            ImageLoader2.displayImage(adImage, currentAd.imgHref);

            final TextView skipText = (TextView) adContainer.findViewById(R.id.text);
            // With no skip time the label is just the close text and no countdown starts, so the
            // banner stays until it is tapped.
            if (currentAd.skipSeconds <= 0) {
                skipText.setText(R.string.text_close);
            } else {
                skipText.setText(getString(R.string.text_close) + " " + currentAd.skipSeconds);
            }

            itemAdView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivityHelper().openMarketAd(currentAd);
                }
            });

            // A manual close records the show locally and frees the slot, like the automatic close
            // at the end of the countdown.
            skipText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adContainer.removeAllViews();
                    adContainer.setVisibility(View.GONE);
                    recordAdShown(currentAd);
                    currentAd = null;
                    if (pendingAdCallback != null) {
                        pendingAdCallback.run();
                    }
                }
            });

            // Counts the ad's own skipSeconds down by one every 1100 ms. For example, 3 shows 3,
            // then 2 at 1.1 s, 1 at 2.2 s, and 0 at 3.3 s, when the banner closes itself.
            if (currentAd.skipSeconds > 0) {
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Once a manual close has removed the banner, itemAdView has no parent, so
                        // the countdown stops without touching currentAd again.
                        final TextView skipText = (itemAdView.getParent() != null) ? (TextView) itemAdView.findViewById(R.id.text) : null;
                        if (skipText != null) {
                            currentAd.skipSeconds--;

                            skipText.setText(getString(R.string.text_close) + " " + currentAd.skipSeconds);

                            if (currentAd.skipSeconds > 0) {
                                mHandler.postDelayed(this, 1100);
                            } else {
                                adContainer.removeAllViews();
                                adContainer.setVisibility(View.GONE);
                                recordAdShown(currentAd);
                                currentAd = null;

                                if (pendingAdCallback != null) {
                                    pendingAdCallback.run();
                                }
                            }
                        }
                    }
                }, 1100);
            }

            // The server log is sent when the ad is drawn, while the local timestamp is saved only
            // when it closes. The flag makes sure one ad object is logged to the server once.
            if ((currentAd != null) && !currentAd.isSaveAdShowLog) {
                getAppService().saveAdShowLog(currentAd.id, null);
                currentAd.isSaveAdShowLog = !currentAd.isSaveAdShowLog;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This runs after super.onCreate, so getCurrentUser is called only after the base activity
        // is set up.
        adFlagPrefix = adFlagPrefix + getCurrentUser().getUid();

        // Non-system accounts get a callback that keeps the loaded list as a queue and also acts
        // as pendingAdCallback, showing the next ad each time one closes.
        if (!isSystemAccount) {
            adCallback = new ApiCallback() {

                MarketAdBeans ads = null;

                public void handleResponse(JSONObject jsonData, ServiceCallback.RequestInfo info) throws Exception {
                    final ImResponse response = new ImResponse(jsonData);
                    if (response.isSuccess()) {
                        // Each response replaces the whole queue, including ads left over from an
                        // earlier load.
                        ads = new MarketAdBeans(response.data);
                        if ((ads != null) && !ads.isEmpty()) {
                            if (!isSystemAccount) {
                                // Registering itself here means each close or rejection calls
                                // run() below and shows the next ad in the list.
                                pendingAdCallback = this;
                                // If an ad is already showing, the new list just waits until that
                                // ad is closed.
                                if (currentAd == null) {
                                    currentAd = ads.remove(0);
                                    mHandler.post(showAdRunnable);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFinish(Object result, ServiceCallback.RequestInfo info) throws Exception {
                    handleResponse((JSONObject) result, info);
                }

                @Override
                public void run() {
                    // Takes the next ad from the head of the queue only when the slot is free; an
                    // empty queue ends the chain.
                    if ((currentAd == null) && (ads != null) && !ads.isEmpty()) {
                        if (!isSystemAccount) {
                            currentAd = ads.remove(0);
                            mHandler.post(showAdRunnable);
                        }
                    }
                }
            };

        }
    }

    @Override
    public void onEventMainThread(MessageEvent event) {
        super.onEventMainThread(event);
    }

    @Override
    public void onEventMainThread(ChatGroupEvent event) {
        super.onEventMainThread(event);
    }

    @Override
    public void onEventMainThread(ChatNotifyEvent event) {
        super.onEventMainThread(event);
    }

    @Override
    public void onEventMainThread(ChatStateEvent event) {
        super.onEventMainThread(event);
    }

    @Override
    public void onEventMainThread(ChatUserEvent event) {
        super.onEventMainThread(event);
    }

    @Override
    public void onEventMainThread(ConversationEvent event) {
        super.onEventMainThread(event);
    }

    public void onEventMainThread(MessageNotifyEvent event) {
        // Only event types 15 and 16 refresh the header, and never for the system account.
        if ((event != null) && ((event.type == 15) || (event.type == 16))) {
            if ((headerHelper != null) && !isSystemAccount) {
                headerHelper.refresh();
            }
        }
    }

    public void onEventMainThread(ContactChangedEvent event) {
        // Only changes to the current chat partner refresh the bottom bar.
        if ((event != null) && (event.uid == targetUid) && (bottomBarHelper != null)) {
            bottomBarHelper.refresh();
        }
    }

    public void onEventMainThread(UserInfoChangedEvent event) {
        if ((event != null) && (event.uid == targetUid)) {
            if (bottomBarHelper != null) {
                bottomBarHelper.refresh();
            }
            if (chatAdapter != null) {
                chatAdapter.refreshUserInfo();
            }
        }
    }

    public void onEventMainThread(PhoneEditedEvent event) {
        // Sends the phone exchange once an edit event arrives and the user now has a phone; this
        // is the case phoneExchangeClick defers by opening the phone editor.
        if ((event != null) && getCurrentUser().hasPhone()) {
            ChatAccountHelper.exchangePhone(this, targetUid);
        }
    }

    public void onEventMainThread(ProfileUpdatedEvent event) {
        if ((event != null) && (chatAdapter != null)) {
            chatAdapter.refreshUserInfo();
        }
    }

    public void onEventMainThread(LoginStateEvent event) {
        // The controller is set up again before the chat helper reloads.
        if ((event != null) && (chatHelper != null)) {
            ChatController.init();
            chatHelper.reload();
        }
    }

    /**
     * 人物卡互换
     */
    @OnClick(parentId = R.id.layout_bottom, value = R.id.txt_card_exchange)
    public void switchCardExchageClick(View v) {
        // Does nothing unless the chat account is logged in and the partner is not already a
        // friend.
        if (ChatAccountHelper.isLoggedIn()) {
            if (!ChatUtils.isFriendId(targetUid)) {
                final UserAdapterBean userInfo = UserDbHelper.getUser(targetUid);
                // A WeiShang user with member 0 may not add someone whose industry code is not
                // WeiShang; a tips dialog is shown and no request is sent.
                if (userInfo != null && getCurrentUser().isWeiShang() && getCurrentUser().member == 0 && !UserIndustryConstant.isWeiShang(userInfo.mPersonIUCode)) {
                    new TipsDialog(getActivityHelper(), this).setMessage(R.string.text_tips_member_weishang_is_add_other_industry_people).show();
                    return;
                }

                // When a request was already sent, the click does nothing.
                if (!ChatAccountHelper.hasSentFriendRequest(targetUid)) {
                    final EditText input = new EditText(this);
                    input.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    input.setHintTextColor(Color.GRAY);
                    input.setHint(R.string.text_i_please_add_you_to_my_friends);
                    // The greeting is limited to 20 characters.
                    input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(20)});

                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.text_send_friend_request);
                    builder.setView(input);
                    builder.setNegativeButton(R.string.text_cancel, DialogListeners.DISMISS);
                    builder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final String text = input.getText().toString().trim();
                            // An empty or blank greeting falls back to the hint text.
                            final String sayHi = StringUtils.isEmpty(text) ? getString(R.string.text_i_please_add_you_to_my_friends) : text;
                            getAppService().sendFriendRequest(null, targetUid, sayHi, -1, -1, null);
                            // The button is disabled and relabelled right away; no reply from the
                            // request is awaited, because its callback is null.
                            bottomBarHelper.cardExchangeButton.setText(R.string.text_already_sent_add_to_contact_request);
                            bottomBarHelper.cardExchangeButton.setCompoundDrawables(null, null, null, null);
                            bottomBarHelper.cardExchangeButton.setEnabled(false);
                        }
                    });

                    builder.show();
                }

            }
        }
    }

    /**
     * 手机号码互换
     */
    @OnClick(parentId = R.id.layout_bottom, value = R.id.txt_phone_exchange)
    public void phoneExchangeClick(View v) {
        // Every exchange action first requires that the chat helper allows sending.
        if (chatHelper.canSendMessage()) {
            if (getCurrentUser().hasPhone()) {
                ChatAccountHelper.exchangePhone(this, targetUid);
            } else {
                // Without a phone number, the phone editor is opened with a flag asking it to post
                // an event when the edit succeeds.
                final Intent intent = new Intent(this, MeEditorMyPhoneActivity.class);
                intent.putExtra("extra_booleanPostEventBusAtEditOk", true);
                startActivity(intent);
            }
        }
    }

    // 微信名称互换
    @OnClick(parentId = R.id.layout_bottom, value = R.id.txt_wechat_exchange)
    public void wechatExchangeClick(View view) {
        if (chatHelper.canSendMessage()) {
            // Without a saved WeChat id, the user is asked for one before the exchange; otherwise
            // the exchange is sent directly.
            if (StringUtils.isEmpty(getCurrentUser().getWeChat())) {
                final EditText input = new EditText(this);
                input.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                input.setHintTextColor(Color.GRAY);
                input.setHint(R.string.text_please_input_your_wechat_number);
                input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(20)});

                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.text_please_input_your_wechat_number);
                builder.setView(input);
                builder.setNegativeButton(R.string.text_cancel, DialogListeners.DISMISS);
                builder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        final String text = input.getText().toString().trim();
                        // Blank input only shows a toast; nothing is saved or sent.
                        if (StringUtils.isEmpty(text)) {
                            Toast.makeText(MessageListActivity.this, R.string.text_please_input_your_wechat_number, Toast.LENGTH_SHORT).show();
                        } else {
                            // The id is set on the current user before saving the profile, so the
                            // save and the exchange that follows use the new value.
                            getCurrentUser().weChat = text;
                            getAppService().saveUserProfile(false, null);
                            ChatAccountHelper.exchangeWeChat(MessageListActivity.this, targetUid);
                        }
                    }
                });

                builder.show();
            } else {
                ChatAccountHelper.exchangeWeChat(this, targetUid);
            }
        }
    }

    /**
     * 帮我反馈用户
     */
    @OnClick(R.id.button_feedback_to_me)
    public void feedbackToMeClick(View v) {
        // The progress dialog is dismissed in handleResponse on success; onError only shows the
        // error.
        getActivityHelper().showProgressDialog(R.string.text_request_sending);
        getAppService().feedbackToMe(new ApiCallback() {

            public void handleResponse(JSONObject jsonData, ServiceCallback.RequestInfo info) throws Exception {
                getActivityHelper().dismissProgressDialog();
            }

            @Override
            public void onError(final Exception e) {
                getActivityHelper().showError(e);
            }

            @Override
            public void onFinish(Object result, ServiceCallback.RequestInfo info) throws Exception {
                handleResponse((JSONObject) result, info);
            }
        });
    }

}
