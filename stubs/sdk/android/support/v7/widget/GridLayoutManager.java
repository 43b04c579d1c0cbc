// Stand-in for recyclerview-v7's GridLayoutManager: lays the items out in rows of spanCount cells.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {

    private final int spanCount;

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        this.spanCount = Math.max(1, spanCount);
    }

    public int getSpanCount() {
        return spanCount;
    }
}
