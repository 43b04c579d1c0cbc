// Stand-in for xUtils' ViewUtils: binds @ViewInject fields and wires @OnClick methods of a handler
// (scanning its classes up to android.*) to the views found in an Activity or a root view.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class ViewUtils {

    private ViewUtils() {
    }

    public static void inject(Activity activity) {
        inject(activity, activity.getWindow().getDecorView());
    }

    /** A field whose view is not under root keeps its value; so does a method whose view is absent. */
    public static void inject(final Object handler, View root) {
        for (Class<?> c = handler.getClass(); c != null && !c.getName().startsWith("android.")
                && !c.getName().startsWith("java."); c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                ViewInject vi = f.getAnnotation(ViewInject.class);
                View v = vi == null ? null : root.findViewById(vi.value());
                if (v != null) {
                    try {
                        f.setAccessible(true);
                        f.set(handler, v);
                    } catch (Exception e) {
                        // xUtils logs a field it cannot set and goes on with the rest, while this
                        // stub throws, so injection stops at the first field that cannot be set.
                        throw new RuntimeException("cannot inject " + f, e);
                    }
                }
            }
            for (final Method m : c.getDeclaredMethods()) {
                OnClick oc = m.getAnnotation(OnClick.class);
                if (oc == null) {
                    continue;
                }
                m.setAccessible(true);
                int[] ids = oc.value(), parents = oc.parentId();
                for (int i = 0; i < ids.length; i++) {
                    int parentId = parents.length == 0 ? 0 : parents[Math.min(i, parents.length - 1)];
                    View parent = parentId == 0 ? root : root.findViewById(parentId);
                    View v = parent == null ? null : parent.findViewById(ids[i]);
                    if (v != null) {
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    m.invoke(handler, view);
                                } catch (java.lang.reflect.InvocationTargetException e) {
                                    Throwable t = e.getCause();
                                    if (t instanceof Error) {
                                        throw (Error) t;
                                    }
                                    throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
                                } catch (IllegalAccessException e) {
                                    throw new RuntimeException(e);
                                }
                            }
                        });
                    }
                }
            }
        }
    }
}
