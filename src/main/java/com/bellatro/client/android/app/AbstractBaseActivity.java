/*
 * Supplies the common lifecycle and navigation behaviour for the app's screens, hosted as an
 * ActivityGroup. onResume and onPause bracket page tracking, start the message poller for a
 * logged-in user, and attach or detach the points callback on top-level screens. onPause also
 * copies the message centre's counts into MessageCentreService's static fields. startActivity and
 * startActivityForResult tag each intent with this class's name under EXTRA_PACN, which the
 * started screen reads back through getPACN. The share, chat, Weibo and Tencent helpers are built
 * on first use and kept for the activity's life.
 */
package com.bellatro.client.android.app;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.quadavik.MessageCentreService;
import com.quadavik.R;
import com.quadavik.RMTApplication;
import com.bellatro.client.android.analytics.EventTracker;
import com.bellatro.client.android.entity.connect.WeiboConnect;
import com.bellatro.client.android.image.ImageLoader;
import com.bellatro.client.android.message.IntegralListener;
import com.bellatro.client.android.message.MessageCentre;
import com.bellatro.client.android.news.service.NewsAppService;
import com.bellatro.client.android.news.service.NewsAppServiceImpl;
import com.bellatro.client.android.service.GroupInterface;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.ServiceManager;
import com.bellatro.client.android.service.User;
import com.lidroid.xutils.ViewUtils;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;

import cn.jpush.im.android.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * Parent of the app's screens. Subclasses set their layout before super.onCreate; onCreate then
 * binds the @ViewInject fields and the navigation bar, and registers screens that have onEvent*
 * methods on the EventBus.
 */
public abstract class AbstractBaseActivity extends ActivityGroup {

    /**
     * Intent extra key under which startActivity and startActivityForResult store the starting
     * screen's class name; getPACN reads it back.
     */
    public static final String EXTRA_PACN = "Base_Extra_ParentActivityClassName";

    /** Created with the activity, on the main thread. */
    public final Handler mHandler = new Handler();

    /**
     * Both helpers are built in field initialisers, so they exist before onCreate runs;
     * navigationBarHelper is bound later, in bindContentView.
     */
    private final NavigationBarHelper navigationBarHelper = new NavigationBarHelper(this);
    private final ActivityHelper activityHelper = new ActivityHelper(this);
    private ThirdPartShareTools thirdPartShareTools;
    private JMessageChatActivityHelper jMessageChatActivityHelper;

    protected ImageLoader mImageLoader;
    protected ImageLoader mNameCardImageLoader;

    public SsoHandler mSsoHandler;
    private WeiboAuth weiboAuth;
    private Tencent tencent;

    /**
     * Set in onCreate just before the first bind, so the setContentView overrides bind only
     * layouts set after super.onCreate; a layout set earlier is bound once, by onCreate's own
     * call.
     */
    private boolean created;

    /** Shows the message notifier's points notices while this screen is in front (a top-level screen). */
    public final ServiceCallback<JSONObject> integralListener = new IntegralListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventTracker.init(this);
        // Two separate loaders: one uses a transparent placeholder, the other the name-card
        // drawable.
        mImageLoader = new ImageLoader(this, 2, R.drawable.transparent);
        mNameCardImageLoader = new ImageLoader(this, 1, R.drawable.namecard);
        created = true;
        // Binds whatever layout the subclass set before calling super.onCreate; bindContentView
        // returns early if the content frame is still empty.
        bindContentView();
        // The screen registers only when hasEventMethods finds a handler, and onDestroy checks
        // isRegistered before unregistering, so both paths match.
        if (hasEventMethods()) {
            EventBus.getDefault().register(this);
        }
    }

    /** A layout set after super.onCreate is bound as well. */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        if (created) bindContentView();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        if (created) bindContentView();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        if (created) bindContentView();
    }

    private void bindContentView() {
        // Skips injection while the content frame is missing or has no children, as when no layout
        // has been set yet; the inject and the navigation bar bind then run at the later
        // setContentView.
        if (findViewById(android.R.id.content) == null
                || ((ViewGroup) findViewById(android.R.id.content)).getChildCount() == 0) {
            return;
        }
        ViewUtils.inject(this);
        navigationBarHelper.bind();
    }

    private boolean hasEventMethods() {
        // getMethods returns public methods only, inherited ones included, so a handler declared
        // in a superclass counts and a non-public one is not found.
        for (Method m : getClass().getMethods()) {
            if (m.getName().startsWith("onEvent") && m.getParameterTypes().length == 1) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventTracker.onPageStart(getClass().getName());
        EventTracker.onResume(this);
        // Clears every notification this app has posted each time a screen comes to the front; an
        // exception from cancelAll is ignored.
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            try {
                nm.cancelAll();
            } catch (Exception e) {
            }
        }
        User user = getCurrentUser();
        // The poller starts only for a logged-in user with a positive uid, and only if it is not
        // already running, so repeated resumes don't start it twice.
        if (user.isLogin && user.uid > 0 && !getMessageCentre().getMessagePoller().isRunning()) {
            getMessageCentre().getMessagePoller().start();
        }
        // getParent() == null marks a top-level screen rather than one embedded in a group; only
        // those take the notifier callback, and onPause clears it under the same test.
        if (user.isLogin && user.uid > 0 && getParent() == null) {
            getMessageCentre().getMessageNotifier().setCallback(integralListener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventTracker.onPageEnd(getClass().getName());
        EventTracker.onPause(this);
        MessageCentre mc = getMessageCentre();
        // Worked example: with 3 unread and pending counts of 1 + 0 + 2, totalCount is first 6; a
        // badgeCount of 15 with unreadLimit 10 is cut to 10, so totalCount ends as 16.
        MessageCentreService.unreadCount = mc.getUnreadMessageCount();
        MessageCentreService.unreadLimit = mc.getUnreadLimit();
        MessageCentreService.pendingCount = mc.getPendingRequestCount() + mc.getPendingReplyCount() + mc.getPendingNoticeCount();
        MessageCentreService.totalCount = MessageCentreService.unreadCount + MessageCentreService.pendingCount;
        if (MessageCentreService.badgeCount > MessageCentreService.unreadLimit) {
            MessageCentreService.badgeCount = MessageCentreService.unreadLimit;
        }
        MessageCentreService.totalCount += MessageCentreService.badgeCount;
        if (getParent() == null) {
            mc.getMessageNotifier().setCallback(null);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The current user is saved each time the screen stops, and again in onDestroy.
        getCurrentUser().save();
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // The progress dialog is dismissed before super.onDestroy, while the window still exists.
        activityHelper.dismissProgressDialog();
        super.onDestroy();
        getCurrentUser().save();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only set while a Weibo login runs; a failing SSO callback must not crash the screen.
        if (mSsoHandler != null && requestCode > 0) {
            try {
                mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
            } catch (Exception e) {
            }
        }
        // A RESULT_OK reply carrying a "gallery_list" extra goes to processGalleryPhotos with an
        // empty compress list, whatever the request code.
        if (resultCode == RESULT_OK && data != null && data.hasExtra("gallery_list")) {
            processGalleryPhotos(requestCode, data.getStringArrayListExtra("gallery_list"), new ArrayList<Boolean>());
        }
    }

    /** A cropped photo for the screen's photo grid; screens with a grid take it. */
    public void processCropPhoto(int requestCode, Bitmap bitmap) {
    }

    /** The image chooser's pictures ("gallery_list") for the screen's photo grid; screens with a grid take them. */
    public void processGalleryPhotos(int requestCode, ArrayList<String> paths, ArrayList<Boolean> compress) {
    }

    @Override
    public void startActivity(Intent intent) {
        // Tags every intent with this screen's class name so that the started screen can find its
        // starter through getPACN.
        intent.putExtra(EXTRA_PACN, getClass().getName());
        // The trend comment detail screen is started for a result with request code 255 instead;
        // startActivityForResult tags the intent again and adds the slide transition.
        if (intent.getComponent() != null
                && "com.quadavik.TrendCommentDetailActivity".equals(intent.getComponent().getClassName())) {
            startActivityForResult(intent, 255);
            return;
        }
        super.startActivity(intent);
    }

    /** Two levels deep (the parent has a parent) the request goes through the direct parent. */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        intent.putExtra(EXTRA_PACN, getClass().getName());
        Activity parent = getParent();
        // When this screen's parent is itself inside a group, the request is made by the direct
        // parent, so the result arrives in the parent's onActivityResult, not this screen's.
        if (parent != null && parent.getParent() != null) {
            parent.startActivityForResult(intent, requestCode);
        } else {
            super.startActivityForResult(intent, requestCode);
        }
        // The slide transition applies to every startActivityForResult, including the comment
        // detail route taken from startActivity.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    public void startFadeActivity(Intent intent) {
        // On the comment detail route startActivity has already set a slide; this later call
        // replaces it with the fade.
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void startSlideActivity(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    public void startSlideUpActivity(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
    }

    /**
     * Starts the intent's activity inside this group under its component class name and shows its
     * window in container.
     */
    public void startActivityInContainer(Intent intent, ViewGroup container) {
        // The component's class name is the LocalActivityManager id, so starting the same class
        // again reuses that id; the intent needs an explicit component.
        String id = intent.getComponent().getClassName();
        View decor = getLocalActivityManager().startActivity(id, intent).getDecorView();
        // The decor view is moved only when it is not already in container. A view can have just
        // one parent, so it is first removed from its old one; then container is emptied and given
        // the view at full size.
        if (decor.getParent() != container) {
            if (decor.getParent() != null) {
                ((ViewGroup) decor.getParent()).removeView(decor);
            }
            container.removeAllViews();
            container.addView(decor, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /** 1 fades, 2 slides back to the right, 3 slides down, other values keep the default. */
    protected int getActivityFinishAnimationAction() {
        return 0;
    }

    @Override
    public void finish() {
        // super.finish runs first, then the subclass hook picks the exit transition; the base hook
        // returns 0, which keeps the default.
        super.finish();
        switch (getActivityFinishAnimationAction()) {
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

    public void finishWithSlide() {
        // Calls super.finish directly, so getActivityFinishAnimationAction is skipped and the
        // screen always slides back to the right.
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    public final NavigationBarHelper getNavigationBarHelper() {
        return navigationBarHelper;
    }

    public final ActivityHelper getActivityHelper() {
        return activityHelper;
    }

    public ThirdPartShareTools getThirdPartShareTools() {
        // Built on first call and kept in the field; the chat helper, Weibo auth and Tencent
        // instance below follow the same pattern.
        if (thirdPartShareTools == null) {
            thirdPartShareTools = new ThirdPartShareTools(this);
        }
        return thirdPartShareTools;
    }

    public JMessageChatActivityHelper getJMessageChatActivityHelper() {
        if (jMessageChatActivityHelper == null) {
            jMessageChatActivityHelper = new JMessageChatActivityHelper(this);
        }
        return jMessageChatActivityHelper;
    }

    public ServiceManager getAppService() {
        return ServiceManager.getInstance(getApplicationContext());
    }

    public NewsAppService getNewsAppService() {
        return NewsAppServiceImpl.getServiceInstance(getApplicationContext());
    }

    public User getCurrentUser() {
        // These accessors look the user up through ServiceManager.getInstance with the application
        // context on each call; nothing is cached in the activity.
        return getAppService().getUser();
    }

    public MessageCentre getMessageCentre() {
        return getCurrentUser().mMessageCentre;
    }

    public GroupInterface getGroupInterface() {
        return getCurrentUser().getGroupInterface();
    }

    public RMTApplication getRmtApplication() {
        return (RMTApplication) getApplication();
    }

    /** The top-most activity of the parent chain, or this one when it has no parent. */
    public Activity getMainActivity() {
        // Walks getParent up to the top; the list screens use the result as the owner of their
        // dialogs.
        Activity a = this;
        while (a.getParent() != null) {
            a = a.getParent();
        }
        return a;
    }

    /** Class name of the base activity that started this one, null otherwise. */
    public String getPACN() {
        // Also null when the screen was started by an activity that is not an
        // AbstractBaseActivity.
        return getIntent().getStringExtra(EXTRA_PACN);
    }

    public Serializable getParentExtraSearchListResultBackStatisticsBean() {
        return getIntent().getSerializableExtra("Base_Extra_ParentSearchListResultBackStatisticsBean");
    }

    public final WeiboAuth getWeiboAuth() {
        if (weiboAuth == null) {
            weiboAuth = new WeiboAuth(this, WeiboConnect.WEIBO_KEY, WeiboConnect.WEIBO_REDIRECTURL,
                    "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        }
        return weiboAuth;
    }

    public Tencent getTencent() {
        if (tencent == null) {
            // The app id is read from the tencent_app_id string resource; the instance is created
            // once per activity.
            tencent = Tencent.createInstance(getString(R.string.tencent_app_id), getApplicationContext());
        }
        return tencent;
    }

    public void showToast(final String text, final int duration) {
        // Posting through runOnUiThread lets background callbacks call this; on the UI thread the
        // toast shows at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AbstractBaseActivity.this, text, duration).show();
            }
        });
    }
}
