package com.bellatro.client.android.service;

import com.bellatro.client.android.adapterbean.UserAdapterBean;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Callback of a service call. The service calls, on its worker thread: onStart, then onCache (cache-backed
 * calls only), then onFinish or onError (an exception thrown by onFinish goes to onError), then onComplete.
 */
public interface ServiceCallback<T> extends Runnable {

    void onFinish(T result, RequestInfo info) throws Exception;

    void onError(Exception e);

    default void onStart() {
    }

    default void onComplete() {
    }

    default void onCache(T cached, RequestInfo info) throws Exception {
    }

    default void onProgress(int current, int total) {
    }

    /** The user beans the user-list screens show now (same list as AppService.getCachedUsers). */
    static List<UserAdapterBean> getUserCache() {
        return AppService.getCachedUsers();
    }

    static List<UserAdapterBean> getUserList() {
        return AppService.getCachedUsers();
    }

    /** Callers post the callback itself to a handler; the default does nothing. */
    @Override
    default void run() {
    }

    /** What the service knows about a finished request. The raw body goes under all its names. */
    class RequestInfo {
        public byte[] responseData, response, rawData, rawResponse;
        /** The request succeeded at HTTP and envelope level. */
        public boolean isSuccess, successful;
        /** The reply may be cached; cacheExpiry > 0 says for how long (ms). */
        public boolean cacheable;
        public long cacheExpiry;
        /** Response headers, lower-case keys. */
        public Map<String, String> headers = new HashMap<String, String>();
        /** The cached body handed to onCache before the request, if any. */
        public byte[] cachedData;

        public void setResponse(byte[] body) {
            responseData = response = rawData = rawResponse = body;
        }

        /** True when the body equals the cached body shown before. */
        public boolean isResponseUnchanged() {
            return cachedData != null && Arrays.equals(cachedData, responseData);
        }
    }
}
