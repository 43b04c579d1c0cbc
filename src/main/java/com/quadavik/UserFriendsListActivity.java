/*
 * Lists a user's friends or common friends, loaded page by page from the app service into the
 * inherited user list. Intent extras give the user uid, a mode flag (1 for common friends, 2 for
 * friends) and whether to cover the list with a hint overlay. loadData picks the service call by
 * flag, and parseUsers records ContactCount, which the callback uses to decide when loading is
 * complete. Event handlers remove the overlay, and the layout and header depend on whether a
 * parent activity hosts this one.
 */
package com.quadavik;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavik.event.ContactChangeEvent;
import com.quadavik.event.FriendHideContentEvent;
import com.quadavik.event.HideContentEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.app.AbstractUserListActivity;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFriendsListActivity extends AbstractUserListActivity {

    private long friendUid;
    private int friendsFlag;
    private boolean hideContent;
    /**
     * Set by parseUsers on every response; -1 when the response has no count.
     */
    private int contactCount;
    /**
     * The callback reads this field rather than the parameter, so it sees the value from the most
     * recent loadData call.
     */
    private boolean isRefresh;

    private boolean isRootActivity;

    @ViewInject(R.id.hide_content)
    private View hideContentView;

    @Override
    public Collection<? extends UserAdapterBean> parseUsers(JSONObject jsonResult) throws JSONException {
        // A response without Result reads as an empty object, which gives ContactCount -1 and an
        // empty list.
        JSONObject result = JSONUtils.getJSONObject(jsonResult, "Result", JSONUtils.EMPTY_JSONOBJECT);
        contactCount = JSONUtils.getInt(result, "ContactCount", -1);

        // When the count is zero or negative the array is ignored even if the response contains
        // one.
        JSONArray contactArray =
                contactCount > 0 ? JSONUtils.getJSONArray(result, "ContactArray", JSONUtils.EMPTY_JSONARRAY)
                        : JSONUtils.EMPTY_JSONARRAY;
        return UserAdapterBean.fromJSONArray(this, contactArray, false);
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    public Activity getMainActivity() {
        return getPowerMainActivity();
    }

    @Override
    protected boolean isNeedLoadMore() {
        // Only the friends list (flag 2) pages; common friends come in one request.
        return this.friendsFlag == 2;
    }

    @Override
    public void loadData(final boolean isRefresh) {
        this.isRefresh = isRefresh;

        prepareForLaunchData(this.isRefresh);
        ApiCallback apiCallback = new ApiCallback() {

            public void handleResult(JSONObject jsonResult, ServiceCallback.RequestInfo requestInfo) throws Exception {
                int count = UserFriendsListActivity.this.appendUsers(UserFriendsListActivity.this.isRefresh, jsonResult);
                // Loading ends when appendUsers returns exactly ContactCount or zero. For example,
                // with ContactCount 25, a return of 25 finishes, while 10 leaves more to load.
                notifyLaunchDataCompleted(UserFriendsListActivity.this.isRefresh, count == contactCount || count == 0);
            }

            @Override
            public void onError(Exception ex) {
                notifyLaunchDataFail(ex);
            }

            @Override
            public void onFinish(Object result, ServiceCallback.RequestInfo requestInfo) throws Exception {
                handleResult((JSONObject) result, requestInfo);
            }

        };
        // Any flag other than 1 or 2 sends no request.
        switch (friendsFlag) {
        case 1:
            getAppService().getCommonFriends(getPage(this.isRefresh), friendUid, apiCallback);
            break;
        case 2:
            getAppService().getFriends(getPage(this.isRefresh), friendUid, apiCallback);
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // No parent means this activity runs on its own, so it takes the plain list layout and
        // sets up its own header below. When hosted, the parent's layout variant is used and the
        // header is left alone.
        isRootActivity = getParent() == null;
        super.setContentView(isRootActivity ? R.layout.listview : R.layout.activity_user_friend_list);
        super.onCreate(savedInstanceState);

        // Defaults are uid -1, friends mode 2, and no overlay.
        friendUid = getIntent().getLongExtra("extra_friendUid", -1L);
        friendsFlag = getIntent().getIntExtra("extra_friends_flag", 2);
        hideContent = getIntent().getBooleanExtra("EXTRA_HIDE_CONTENT", false);

        if (hideContentView != null) {
            if (hideContent) {
                hideContentView.setVisibility(View.VISIBLE);
                ((ImageView) hideContentView.findViewById(R.id.image_hint)).setImageResource(R.drawable.icon_not_friends);
                ((TextView) hideContentView.findViewById(R.id.text_hint)).setText(R.string.text_need_add_friend_tips);
                ((Button) hideContentView.findViewById(R.id.btn_hint)).setVisibility(View.GONE);
                // Returning true consumes every touch, so the list under the overlay cannot be
                // scrolled or tapped.
                hideContentView.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            } else {
                hideContentView.setVisibility(View.GONE);
            }
        }

        if (isRootActivity) {

            if (friendsFlag == 2) {
                getNavigationBarHelper().titleView.setText(R.string.text_concats_list);
            } else if (friendsFlag == 1) {
                getNavigationBarHelper().titleView.setText(R.string.text_profile_common_users);
            }
            getNavigationBarHelper().setupBackButton();
            getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Both event types can only hide the overlay, and only when the event's hideContent flag is
     * true. Neither ever shows it again.
     */
    public void onEventMainThread(HideContentEvent e) {
        if (e != null && e.hideContent && hideContentView != null) {
            hideContentView.setVisibility(View.GONE);
        }
    }

    public void onEventMainThread(FriendHideContentEvent e) {
        if (e != null && e.hideContent && hideContentView != null) {
            hideContentView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onEventMainThread(ContactChangeEvent e) {
        super.onEventMainThread(e);
    }

    @Override
    protected void onResume() {

        // For the current user's own list in standalone mode, a fixed literal title replaces the
        // flag-based one set in onCreate. It is set before super.onResume runs.
        if (isRootActivity && friendUid == getCurrentUser().uid) {
            if (getNavigationBarHelper().titleView != null) {
                getNavigationBarHelper().titleView.setText("我的人脉");
            }
        }
        super.onResume();
    }

}
