/*
 * Holds app-wide static settings: links, version and mode values, token and tag strings, and two
 * SplashItem lists. It also has helpers for preferences, connectivity and the app font. All state
 * is static, so any caller can read or change it without an instance. getInstance creates one
 * shared AppConfig lazily and refreshes appName on every call.
 */
package mobi.almenex.djnamemixer.tool.SplashExit.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.djmixertool.djname.djstudio.R;
import mobi.almenex.djnamemixer.tool.SplashExit.model.SplashItem;

import java.util.ArrayList;

public class AppConfig {

    private static AppConfig instance = null;

    public static String websiteUrl = "https://sites.google.com/view/sample-studio/sample-studio";

    public static String storeUrl = "https://play.google.com/store/apps/developer?id=Sample+Studio";

    public static String appName;

    public static String versionCode = "0020";

    public static String token = "";

    public static String tag = "";

    public static int startMode = 1;

    /**
     * Static and mutable, so every adapter given this list sees the same entries.
     */
    public static ArrayList<SplashItem> featuredApps = new ArrayList<>();

    public static ArrayList<SplashItem> allApps = new ArrayList<>();



    /**
     * Stores the value in the private preferences file named after the app_name string; commit
     * writes it synchronously on the calling thread.
     */
    public static void saveBoolean(Context mContext, String key, boolean value) {
        SharedPreferences.Editor editor = mContext
                .getSharedPreferences(mContext.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }



    public static AppConfig getInstance(Context context) {
        // Runs before the null check, so appName is refreshed even when the instance already
        // exists.
        appName = context.getString(R.string.app_name);
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }


    public static Boolean isNetworkAvailable(Context mContext) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns false when there is no active network or when it is still connecting.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static Typeface getAppFont(Context mContext) {
        // Creates a new Typeface from the bundled asset on every call, with no caching.
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "JosefinSans-Regular.ttf");
        return typeface;
    }


}
