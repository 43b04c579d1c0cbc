package com.bellatro.client.android.image;

import android.content.Context;

/** The loader of plain pictures on a transparent default. */
public class TransparentBackground extends ImageLoader {

    public TransparentBackground(Context context, int type, int defaultDrawableRes) {
        super(context, type, defaultDrawableRes);
    }
}
