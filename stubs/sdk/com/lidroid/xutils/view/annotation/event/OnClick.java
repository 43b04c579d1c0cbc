// Stand-in for xUtils' @OnClick: a public void m(View) method that ViewUtils.inject sets as the click
// listener of the views with these ids (found inside the view with parentId when it is given).
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
    int[] value();

    int[] parentId() default 0;
}
