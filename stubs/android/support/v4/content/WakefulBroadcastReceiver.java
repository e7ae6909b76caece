// Stand-in for the Android support library's WakefulBroadcastReceiver: a plain BroadcastReceiver; written from this app's callers.
package android.support.v4.content;

import android.content.BroadcastReceiver;

public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {
}
