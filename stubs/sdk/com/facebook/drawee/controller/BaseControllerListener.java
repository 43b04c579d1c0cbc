// Stand-in for Fresco's BaseControllerListener: told when a view's final image is set.
package com.facebook.drawee.controller;

import android.graphics.drawable.Animatable;

public class BaseControllerListener<INFO> {

    public void onFinalImageSet(String id, INFO imageInfo, Animatable animatable) {
    }
}
