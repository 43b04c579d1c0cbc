package com.bellatro.client.android.service;

/** Another name of ServiceCallback (callers write ServiceRequest.RequestInfo). */
public interface ServiceRequest<T> extends ServiceCallback<T> {
}
