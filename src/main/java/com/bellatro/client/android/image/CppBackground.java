package com.bellatro.client.android.image;

import android.content.Context;

/** The loader of product pictures on the product default. */
public class CppBackground extends ImageLoader {

    public CppBackground(Context context, int type, int defaultDrawableRes) {
        super(context, type, defaultDrawableRes);
    }
}
