/*
 * Fakes a connectivity change for the splash and exit screens. It swaps the active NetworkInfo,
 * sends the connectivity broadcast, and drains the main looper, so receivers have run by the time
 * the call returns.
 */
package mobi.almenex.djnamemixer.tool.SplashExit;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Sets the active network as connected or not, and tells the registered receivers. */
final class Net {
    static void set(boolean connected) {
        Context app = RuntimeEnvironment.getApplication();
        // The arguments are state, type, subtype, available and connected, with connected
        // following the flag.
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, connected);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        // Receivers registered for CONNECTIVITY_ACTION learn of the change only through this
        // broadcast.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling runs the queued onReceive calls now, so callers can assert right after set
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
