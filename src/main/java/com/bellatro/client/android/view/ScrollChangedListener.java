package com.bellatro.client.android.view;

/** The same listener under the name some screens use. */
public interface ScrollChangedListener extends OnScrollChangedListener {
}
