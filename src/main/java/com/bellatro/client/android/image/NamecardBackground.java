package com.bellatro.client.android.image;

import android.content.Context;

/** The loader of name card pictures on the name card default. */
public class NamecardBackground extends ImageLoader {

    public NamecardBackground(Context context, int type, int defaultDrawableRes) {
        super(context, type, defaultDrawableRes);
    }
}
