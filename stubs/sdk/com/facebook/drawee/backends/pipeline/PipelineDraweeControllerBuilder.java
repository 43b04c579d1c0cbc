// Stand-in for Fresco's controller builder: collects the image Uri and the listener told when the
// image is set.
package com.facebook.drawee.backends.pipeline;

import android.net.Uri;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;

public class PipelineDraweeControllerBuilder {

    private Uri uri;
    private BaseControllerListener<? super ImageInfo> listener;

    public PipelineDraweeControllerBuilder setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    /** The stand-in keeps no state between controllers, so the old one is not reused. */
    public PipelineDraweeControllerBuilder setOldController(DraweeController oldController) {
        return this;
    }

    public PipelineDraweeControllerBuilder setControllerListener(BaseControllerListener<? super ImageInfo> listener) {
        this.listener = listener;
        return this;
    }

    public DraweeController build() {
        return new DraweeController(uri, listener);
    }
}
