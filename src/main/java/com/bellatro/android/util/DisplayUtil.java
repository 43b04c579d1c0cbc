/*
 * Converts dp to pixels, rounded: 10.3dp at density 2 gives 21.
 */
package com.bellatro.android.util;

public final class DisplayUtil {

    private DisplayUtil() {
    }

    public static int dip2px(float dp, float density) {
        return (int) (dp * density + 0.5f);
    }
}
