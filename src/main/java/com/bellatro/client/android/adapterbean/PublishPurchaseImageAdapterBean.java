package com.bellatro.client.android.adapterbean;

import android.content.Context;

import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.ServiceManager;

import java.io.File;
import java.io.Serializable;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

/** A picture of a purchase: a local file sent to the server, or a picture already stored there. */
public class PublishPurchaseImageAdapterBean implements Serializable {

    /** Local file (or, for a stored picture, its URL). */
    public String mPath;
    /** The server's URL of the picture. */
    public String mUrl;
    /** The server's picture id; 0 = none. */
    public int mId;

    public PublishPurchaseImageAdapterBean(int id, String url) {
        mId = id;
        mPath = mUrl = url;
    }

    /** Sends the file to the server and waits for its id: call on a worker thread, not the service thread. */
    public PublishPurchaseImageAdapterBean(Context context, String localPath) {
        mPath = localPath;
        byte[] data = IOUtils.toByteArray(new File(localPath));
        if (data == null || data.length == 0) return;
        final CountDownLatch done = new CountDownLatch(1);
        ServiceManager.getInstance(context).uploadPurchaseImage(data, new ApiCallback<JSONObject>() {
            @Override
            public void onFinish(JSONObject json, ServiceCallback.RequestInfo info) {
                JSONObject r = JSONUtils.getJSONObject(json, "Result", JSONUtils.EMPTY_JSONOBJECT);
                mId = JSONUtils.getInt(r, "id", 0);
                mUrl = JSONUtils.getString(r, "url", "");
            }

            @Override
            public void onComplete() {
                done.countDown();
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
        }
    }
}
