/*
 * When a broadcast arrives, calls loadAppList on the context given to the constructor if that
 * context is FirstSplashActivity, SecondSplashActivity or ExitActivity. The intent's contents are
 * not read.
 */
package mobi.almenex.djnamemixer.tool.SplashExit.Receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import mobi.almenex.djnamemixer.tool.SplashExit.activities.ExitActivity;
import mobi.almenex.djnamemixer.tool.SplashExit.activities.FirstSplashActivity;
import mobi.almenex.djnamemixer.tool.SplashExit.activities.SecondSplashActivity;

public class NetworkChangeReceiver extends WakefulBroadcastReceiver {
    Context activity;

    /**
     * Built this way, activity stays null, so onReceive matches none of the three types and does
     * nothing.
     */
    public NetworkChangeReceiver() {
    }

    public NetworkChangeReceiver(Context activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (activity instanceof FirstSplashActivity) {
            ((FirstSplashActivity) activity).loadAppList();
        } else if (activity instanceof SecondSplashActivity) {
            ((SecondSplashActivity) activity).loadAppList();
        } else if (activity instanceof ExitActivity) {
            ((ExitActivity) activity).loadAppList();
        }

    }
}
