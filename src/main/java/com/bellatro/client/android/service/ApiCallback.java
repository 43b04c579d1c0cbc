package com.bellatro.client.android.service;

/**
 * Callback with empty defaults for every method; when an outer callback is set, each default hands
 * the call on to it.
 */
public abstract class ApiCallback<T> implements ServiceCallback<T> {

    private ServiceCallback outer;

    public ApiCallback<T> setCallback(ServiceCallback<?> outer) {
        this.outer = outer;
        return this;
    }

    @Override
    public void onFinish(T result, RequestInfo info) throws Exception {
        if (outer != null) outer.onFinish(result, info);
    }

    @Override
    public void onError(Exception e) {
        if (outer != null) outer.onError(e);
    }

    @Override
    public void onStart() {
        if (outer != null) outer.onStart();
    }

    @Override
    public void onComplete() {
        if (outer != null) outer.onComplete();
    }

    @Override
    public void onCache(T cached, RequestInfo info) throws Exception {
        if (outer != null) outer.onCache(cached, info);
    }

    @Override
    public void onProgress(int current, int total) {
        if (outer != null) outer.onProgress(current, total);
    }
}
