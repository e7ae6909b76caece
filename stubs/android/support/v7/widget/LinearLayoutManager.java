// Stand-in for the Android support library's LinearLayoutManager: tells RecyclerView to list items
// one under another; written from this app's callers.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager {
    public static final int VERTICAL = 1;
    int span = 1;

    /**
     * Orientation and reverseLayout are ignored here; the library honours both.
     */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
    }
}
