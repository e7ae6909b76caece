// Stand-in for the Android support library's GridLayoutManager: tells RecyclerView to lay items out
// in rows of spanCount; written from this app's callers.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {
    public GridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        span = spanCount;
    }
}
