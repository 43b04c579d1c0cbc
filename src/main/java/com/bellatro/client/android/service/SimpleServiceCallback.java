/*
 * Lets callers extend ApiCallback under this name; it adds no members.
 */
package com.bellatro.client.android.service;

public abstract class SimpleServiceCallback<T> extends ApiCallback<T> {
}
