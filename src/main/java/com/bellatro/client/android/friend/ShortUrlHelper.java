package com.bellatro.client.android.friend;

import android.os.Handler;

import com.bellatro.client.android.app.ActivityHelper;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.ServiceManager;

import org.json.JSONObject;

/** The link to the app's download page that an invitation carries, shortened by the server. */
public class ShortUrlHelper {

    public interface ShortUrlCallback {
        void geted(String downloadUrl);
    }

    /**
     * Asks the server for the short form of the download link of (type, channel, uid, source),
     * showing the loading dialog meanwhile; cb gets it on handler's thread, or the full link when
     * the server fails.
     */
    public static void fetchShortUrl(final ActivityHelper helper, String type, String channel, long uid, String source,
            final ShortUrlCallback cb, final Handler handler) {
        final String url = ServiceManager.BASE_URL + "/download?type=" + type + "&channel=" + channel + "&uid=" + uid + "&source=" + source;
        helper.showLoadingDialog();
        ServiceManager.getInstance().getShortUrl(url, new ApiCallback<JSONObject>() {
            String shortUrl = url;

            @Override
            public void onFinish(JSONObject json, ServiceCallback.RequestInfo info) {
                JSONObject result = json.optJSONObject("Result");
                shortUrl = result != null ? result.optString("shortUrl", url) : url;
            }

            @Override
            public void onComplete() {
                helper.dismissLoadingDialog();
                handler.post(this);
            }

            @Override
            public void run() {
                cb.geted(shortUrl);
            }
        });
    }
}
