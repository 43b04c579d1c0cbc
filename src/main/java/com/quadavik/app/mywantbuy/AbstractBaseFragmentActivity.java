/*
 * Base activity that every screen extends. On create it records itself in the shared static list
 * of open activities, but only when it has no parent and the user is not exiting; it then builds
 * its title bar, dialog controller and chat helper, and creates three shared background objects
 * the first time any subclass starts. Resume clears the app's notifications, starts the message
 * poller for a logged-in user and attaches the integral listener to the message notifier. Pause
 * copies unread and pending counts into static fields of MessageCentreService and detaches that
 * listener. Navigation helpers wrap startActivity with slide, bottom or fade transitions, and
 * finish plays the exit animation chosen by getTransitionType. The user, message centre and
 * notifier are fetched through the ServiceManager singleton on each call.
 */
package com.quadavik.app.mywantbuy;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.quadavik.MessageCentreService;
import com.quadavik.R;
import com.quadavik.TrendCommentDetailActivity;
import com.bellatro.client.android.analytics.EventTracker;
import com.bellatro.client.android.entity.connect.WeiboConnect;
import com.bellatro.client.android.image.CppBackground;
import com.bellatro.client.android.image.NamecardBackground;
import com.bellatro.client.android.image.TransparentBackground;
import com.bellatro.client.android.jmessage.chat.helper.ChatHelper;
import com.bellatro.client.android.message.IntegralListener;
import com.bellatro.client.android.message.MessageCentre;
import com.bellatro.client.android.message.UserInfoBean;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.ServiceManager;
import com.bellatro.client.android.service.User;
import com.bellatro.client.android.friend.DialogListeners;
import com.bellatro.client.android.ui.TitleBar;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 应用程序Activity父类 供所有的Activity继承
 */
public abstract class AbstractBaseFragmentActivity extends FragmentActivity {

    /**
     * 已打开的Activity列表
     */
    public final static ArrayList<Activity> activityStack = new ArrayList<Activity>();

    /**
     * Static and shared by every subclass; all three are assigned together in the first onCreate
     * that finds transparentBackground null.
     */
    public static TransparentBackground transparentBackground;
    public static NamecardBackground namecardBackground;
    public static CppBackground cppBackground;

    /**
     * 新浪微博 SSO授权处理器
     */
    public SsoHandler ssoHandler;

    /**
     * Assigned in onCreate, so it is null before that runs.
     */
    private TitleBar titleBar;

    public TitleBar getTitleBar() {
        return titleBar;
    }

    public void startActivityWithSlide(Intent intent) {
        startActivity(intent);
        // The transition is applied to getActivity(), so a subclass that returns its hosting
        // activity animates that activity instead.
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Created in onCreate with this activity and getActivity(); onDestroy unbinds its view.
     */
    private DialogListeners overlayController;

    public DialogListeners getOverlayController() {
        return overlayController;
    }

    public void startActivityFromBottom(Intent intent) {
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
    }

    private ChatHelper chatHelper;

    public ChatHelper getChatHelper() {
        return chatHelper;
    }

    public void startActivityWithFade(Intent intent) {
        startActivity(intent);
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Each accessor below chains from this call, so the current user and its message centre are
     * looked up again each time rather than cached.
     */
    public final ServiceManager getAppService() {
        return ServiceManager.getInstance(getApplicationContext());
    }

    public final User getCurrentUser() {
        return getAppService().getUser();
    }

    public final MessageCentre getMessageCentre() {
        return getCurrentUser().mMessageCentre;
    }

    @Override
    public void finish() {
        // The transition must be overridden right after finish() to take effect. Code 1 fades, 2
        // slides back out to the right, 3 slides down, and the default 0 keeps the system
        // animation.
        super.finish();

        switch (getTransitionType()) {
            case 1:
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case 2:
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case 3:
                overridePendingTransition(R.anim.no_anim, R.anim.out_to_bottom);
                break;
            default:
                break;
        }
    }

    public final UserInfoBean getMessageNotifier() {
        return getMessageCentre().getMessageNotifier();
    }

    /**
     * 新浪微博认证
     */
    public WeiboAuth weiboAuth;

    public final WeiboAuth getWeiboAuth() {
        // Built on the first call and reused afterwards; the scope string lists the Weibo
        // permissions requested.
        if (weiboAuth == null) {
            weiboAuth = new WeiboAuth(getActivity(), WeiboConnect.WEIBO_KEY, WeiboConnect.WEIBO_REDIRECTURL,
                    "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        }
        return weiboAuth;
    }

    /**
     * 获取真实的Activity（用于跳转动画等，子类可重载该方法）
     */
    protected Activity getActivity() {
        // Defaults to this; a subclass hosted inside another activity can return the outer one so
        // transitions and helpers bind to it.
        return this;
    }

    protected int getTransitionType() {
        // 0 selects no custom animation in finish(); subclasses return 1, 2 or 3 to pick one.
        return 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are forwarded only after an SSO flow has set ssoHandler and only for positive
        // request codes. This includes the 255 used for TrendCommentDetailActivity, and any
        // exception from the callback is dropped.
        if (ssoHandler != null) {
            if (requestCode > 0) {
                try {
                    ssoHandler.authorizeCallBack(requestCode, resultCode, data);
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 统计
        EventTracker.init(this);

        // 记录已打开的Activity
        if (!getCurrentUser().isExiting() && getParent() == null) {
            // Only parentless activities are tracked, so children hosted inside another activity
            // never enter the list; onDestroy removes the entry again.
            activityStack.add(AbstractBaseFragmentActivity.this);
        }

        // 设置导航栏
        titleBar = new TitleBar(this, getActivity());

        // Must exist before chatHelper, which receives it in its constructor.
        overlayController = new DialogListeners(this, getActivity());

        chatHelper = new ChatHelper(this, getActivity(), overlayController);

        // Only one field is checked because all three are always set together.
        if (transparentBackground == null) {
            transparentBackground = new TransparentBackground(this, 2, R.drawable.transparent);
            namecardBackground = new NamecardBackground(this, 1, R.drawable.namecard);
            cppBackground = new CppBackground(this, 3, R.drawable.cpp_bg);
        }
    }

    @Override
    protected void onDestroy() {
        // The overlay's view is unbound and the list entry removed before super.onDestroy; user
        // state is then saved here as well as in onStop.
        getOverlayController().bindView((View) null);
        activityStack.remove(this);
        super.onDestroy();
        System.gc();
        getCurrentUser().save();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // 统计
        EventTracker.onPageEnd(getClass().getName());
        EventTracker.onPause(this);

        // Publishes the counts each time the screen leaves the foreground, while
        // refreshMessageState on resume re-attaches the listener.
        updateMessageCounts();
    }

    /**
     * Example: 5 unread, a limit of 99 and pending 2+1+0=3 give totalCount 8. A badgeCount of 120
     * is clamped to 99 and added, so totalCount ends at 107.
     */
    private final void updateMessageCounts() {
        // 未读消息
        final int unreadCount = getMessageCentre().getUnreadMessageCount();
        final int unreadLimit = getMessageCentre().getUnreadLimit();
        // 待办事项
        final int pendingCount = getMessageCentre().getPendingRequestCount() + getMessageCentre().getPendingReplyCount() + getMessageCentre().getPendingNoticeCount();
        // 统计
        MessageCentreService.unreadCount = unreadCount;
        MessageCentreService.unreadLimit = unreadLimit;
        MessageCentreService.pendingCount = pendingCount;
        MessageCentreService.totalCount = unreadCount + pendingCount;
        // 徽章
        if (MessageCentreService.badgeCount > unreadLimit) {
            MessageCentreService.badgeCount = unreadLimit;
        }
        MessageCentreService.totalCount += MessageCentreService.badgeCount;

        // Mirrors refreshMessageState, which only attaches the callback for parentless activities.
        if (getParent() == null) {
            getMessageNotifier().setCallback(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 统计
        EventTracker.onPageStart(getClass().getName());
        EventTracker.onResume(this);

        refreshMessageState();
    }

    /**
     * Every resume cancels all of this app's notifications, ignoring exceptions from cancelAll,
     * then polling starts only for a logged-in user with a positive uid.
     */
    private final void refreshMessageState() {
        // 清除通知
        NotificationManager notification = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notification != null) {
            try {
                notification.cancelAll();
            } catch (Exception e) {
            }
        }

        // 更新消息中心状态
        if (getCurrentUser().isLogin && getCurrentUser().uid > 0) {
            // The isRunning check keeps a second resume from starting the poller twice.
            if (!getMessageCentre().getMessagePoller().isRunning()) {
                getMessageCentre().getMessagePoller().start();
            }
            if (getParent() == null) {
                getMessageNotifier().setCallback(integralListener);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        getCurrentUser().save();
    }

    @Override
    public void startActivity(Intent intent) {
        // Every launched intent carries the caller's class name. Intents aimed at
        // TrendCommentDetailActivity are sent through startActivityForResult with code 255, so
        // their result comes back to onActivityResult and the slide animation is applied.
        intent.putExtra("Base_Extra_ParentActivityClassName", getClass().getName());
        String clsNameOfComponent = null;
        if (intent != null && intent.getComponent() != null) {
            clsNameOfComponent = intent.getComponent().getClassName();
        }
        if (clsNameOfComponent != null) {
            if (clsNameOfComponent.equals(TrendCommentDetailActivity.class.getName())) {
                startActivityForResult(intent, 255);
                return;
            } else if (clsNameOfComponent.equals(TrendCommentDetailActivity.class.getName())) {
                startActivityForResult(intent, 255);
                return;
            }
        }
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // When the activity is nested two levels deep (its parent has a parent), the request goes
        // through the direct parent; otherwise it is launched normally. The slide animation is
        // applied in both cases.
        intent.putExtra("Base_Extra_ParentActivityClassName", getClass().getName());
        Activity parent = getParent();

        Activity realParent = null;

        if (parent != null) {
            realParent = parent.getParent();
        }

        if (realParent == null) {
            super.startActivityForResult(intent, requestCode);
        } else {
            parent.startActivityForResult(intent, requestCode);
        }

        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Created during construction on the main thread, so it posts to the main looper.
     */
    public final Handler handler = new Handler();

    /**
     * 更新积分回调处理类
     */
    public final ServiceCallback<JSONObject> integralListener = new IntegralListener(this);

}
