// Stand-in for Fresco's entry point: hands out the builder of a view's image controller.
package com.facebook.drawee.backends.pipeline;

public class Fresco {

    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        return new PipelineDraweeControllerBuilder();
    }
}
