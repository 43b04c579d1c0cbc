/*
 * Shows a points notice in a floating TextView on the activity's window when a result has a
 * positive "integral" and a non-blank "description". onFinish passes the result to showIntegral,
 * which posts the work to the main-thread handler. There, showNotifyText takes any earlier notice
 * off the window and adds the view below the title bar, and a removal runnable is scheduled 2800
 * ms later in place of any pending one. One notifyView is reused, and viewRemoved records whether
 * it is off the window.
 */
package com.bellatro.client.android.message;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.quadavik.R;

import org.json.JSONObject;

/**
 * 更新积分回调处理类: the message notifier's points notice shown on the activity's window, below its title bar
 * (R.id.navigation_bar), for 2800 ms. The screen bases register one while their screen is in front.
 */
public class IntegralListener extends ApiCallback {

    private final Activity activity;

    /** Created with the activity, on the main thread. */
    private final Handler handler = new Handler();

    public IntegralListener(Activity activity) {
        this.activity = activity;
    }

    /**
     * The posted runnable reads these fields when it runs, not when it is posted, so a second
     * result arriving before that shows the newer text.
     */
    int integralPoints = 0;
    String integralDescription = null;
    TextView notifyView;
    /**
     * Guards removeView so a view already off the window is not removed again.
     */
    boolean viewRemoved = false;
    Runnable removeNotifyRunnable;

    @Override
    public void onError(Exception ex) {
        LogUtils.printStackTrace(ex);
    }

    /**
     * 保存返回的积分数据，在主线程中显示积分提醒
     * 
     * @param data
     * @param requestInfo
     * @throws Exception
     */
    @Override
    public void onFinish(Object data, ServiceCallback.RequestInfo requestInfo) throws Exception {
        showIntegral((JSONObject) data, requestInfo);
    }

    public void showIntegral(JSONObject result, final ServiceCallback.RequestInfo requestInfo) throws Exception {
        // For example, {"integral":5,"description":"Sign in"} shows "Sign in, +5积分". An integral
        // of 0 or a blank description shows nothing.
        integralPoints = JSONUtils.getInt(result, "integral", 0);
        integralDescription = JSONUtils.getString(result, "description", "").trim();
        if (integralPoints > 0 && StringUtils.isNotEmpty(integralDescription)) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    final String showText = integralDescription + ", +" + integralPoints + "积分";
                    showNotifyText(showText);
                    // Cancelling the earlier timer gives each new notice its full 2800 ms.
                    // Otherwise the old timer would take the new notice down early.
                    if (removeNotifyRunnable != null) {
                        handler.removeCallbacks(removeNotifyRunnable);
                    }
                    removeNotifyRunnable = new Runnable() {

                        @Override
                        public void run() {
                            if (!viewRemoved) {
                                try {
                                    activity.getWindowManager().removeView(notifyView);
                                } catch (Exception e) {
                                    LogUtils.printStackTrace(e);
                                }
                            }
                            viewRemoved = true;
                        }
                    };
                    handler.postDelayed(removeNotifyRunnable, 2800);
                }
            });
        }

    }

    public void showNotifyText(String text) {
        // The first call inflates the view. Later calls detach it first, because the same view
        // cannot be added to the window twice.
        if (notifyView == null) {
            notifyView = (TextView) activity.getLayoutInflater().inflate(R.layout.item_integral_message_notify, null);
        } else {
            if (!viewRemoved && !activity.isFinishing()) {
                try {
                    activity.getWindowManager().removeView(notifyView);
                } catch (Exception e) {
                    LogUtils.printStackTrace(e);
                }
            }
            viewRemoved = true;
        }
        notifyView.setText(text);
        // FLAG_NOT_FOCUSABLE keeps key input with the activity under the notice.
        WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                5, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSPARENT);
        localLayoutParams.gravity = Gravity.TOP;

        // 标题栏高度，如果未初始化时，默认为44dp
        View titleBar = activity.findViewById(R.id.navigation_bar);
        if (titleBar != null) {
            // The measured height is 0 before the title bar has been laid out, which leads to the
            // 44dp fallback below.
            localLayoutParams.y = titleBar.getMeasuredHeight();
        }

        if (localLayoutParams.y <= 0) {
            localLayoutParams.y = DisplayUtil.dip2px(44.0F, activity.getResources().getDisplayMetrics().density);
        }
        try {
            activity.getWindowManager().addView(notifyView, localLayoutParams);
        } catch (Exception e) {
        }
        viewRemoved = false;
    }
}
