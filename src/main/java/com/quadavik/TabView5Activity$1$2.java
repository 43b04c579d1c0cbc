package com.quadavik;

import android.content.DialogInterface;
import android.content.Intent;

import com.quadavik.app.reg.Index2Activity;
import com.bellatro.client.android.analytics.EventTracker;
import com.bellatro.client.android.entity.connect.LinkedInConnect;
import com.bellatro.client.android.entity.connect.TencentQQConnect;
import com.bellatro.client.android.entity.connect.WeiboConnect;
import com.bellatro.client.android.entity.constant.UserSharedPrefferencesConstant;
import com.bellatro.client.android.jmessage.chat.helper.ChatAccountHelper;
import com.bellatro.client.android.service.User;

/**
 * Runs only when logout is confirmed with OK.
 */
class TabView5Activity$1$2 implements DialogInterface.OnClickListener {
    final TabView5Activity$1 listener;

    TabView5Activity$1$2(TabView5Activity$1 listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 清除第三方登录信息
        WeiboConnect.clear(listener.activity.getMainActivity(), listener.activity.getCurrentUser().uid);
        LinkedInConnect.clear(listener.activity.getMainActivity(), listener.activity.getCurrentUser().uid);
        TencentQQConnect.clear(listener.activity.getMainActivity(), listener.activity.getCurrentUser().uid);
        // 清除当前登录用户信息
        User currentUser = listener.activity.getCurrentUser();
        // The logout time and isLogin=false are saved so the logged-out state persists.
        currentUser._readLogoutExitTime = System.currentTimeMillis();
        currentUser.isLogin = false;
        currentUser.save();

        listener.activity.getMessageCentre().getMessageCache().clear();
        listener.activity.getMessageCentre().getMessagePoller().stop();

        // Login info, cached messages, unread counts, user prefs and the chat account are all
        // reset, so nothing of this user carries over.
        listener.activity.getAppService().setLoginInfo(null);

        listener.activity.getMessageCentre().setNewMessageCount(0);
        listener.activity.getMessageCentre().setNewNoticeCount(0);

        UserSharedPrefferencesConstant.cleanInstanct();
        // clear jpush chat account
        ChatAccountHelper.clearAccount(listener.activity.getRmtApplication());

        EventTracker.trackEvent(listener.activity, "SignOut");

        // The entry screen is started before the main and settings screens finish, so the app
        // still has a screen to show.
        listener.activity.startActivity(new Intent(listener.activity.getMainActivity(), Index2Activity.class));

        // Finishes the main screen only if it is alive. The static reference is cleared in every
        // case.
        if (MainActivity.instance != null && !MainActivity.instance.isFinishing()) {
            MainActivity.instance.finish();
        }
        MainActivity.instance = null;
        listener.activity.finish();
    }
}
