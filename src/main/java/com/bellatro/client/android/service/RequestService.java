package com.bellatro.client.android.service;

/** Another name of ServiceCallback (callers write RequestService.RequestInfo). */
public interface RequestService<T> extends ServiceCallback<T> {
}
