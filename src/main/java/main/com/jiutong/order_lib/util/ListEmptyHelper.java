package main.com.jiutong.order_lib.util;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.quadavik.R;
import com.bellatro.android.util.NumberUtils;

import java.util.Locale;

/** Money texts of the wallet screens and the empty hint of plain lists. */
public class ListEmptyHelper {

    /** "1,234.50" */
    public static String formatPrice(double d) {
        return NumberUtils.toThousandStringWithEndZero(d);
    }

    /** "1234.50" */
    public static String format(double d) {
        return String.format(Locale.US, "%.2f", d);
    }

    /** The layout's R.id.list_empty_hint shows while the list's adapter is empty. */
    public static void updateEmptyView(Activity activity, ListView list) {
        View empty = activity.findViewById(R.id.list_empty_hint);
        if (empty != null && list.getEmptyView() != empty) {
            list.setEmptyView(empty);
        }
    }
}
