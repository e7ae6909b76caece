// Stand-in for the Android support library's ContextCompat: getColor via the platform; written from this app's callers.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {
    /**
     * Needs API 23, unlike the library, which falls back on older platforms.
     */
    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
