/*
 * Runs the first launch screen: a banner ad, an interstitial, three image buttons and a
 * three-column grid of featured apps. onCreate loads both ads, binds the views, and runs a
 * first-launch task tracked in shared preferences. On Android M and later it also asks for storage
 * and microphone permissions. Get started opens SecondSplashActivity for a result and then shows
 * the interstitial if it has loaded; each closed interstitial requests another. A RESULT_OK
 * returned for request code 1020 or 1023 finishes this screen, and refusing any of the three
 * permissions shows a toast and finishes it too.
 */
package mobi.almenex.djnamemixer.tool.SplashExit.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.djmixertool.djname.djstudio.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.almenex.djnamemixer.tool.SplashExit.Receiver.NetworkChangeReceiver;
import mobi.almenex.djnamemixer.tool.SplashExit.adapter.FirstSplashAdapter;
import mobi.almenex.djnamemixer.tool.SplashExit.model.SplashItem;
import mobi.almenex.djnamemixer.tool.SplashExit.reserved.Reserved;
import mobi.almenex.djnamemixer.tool.SplashExit.token.TokenRequestTask;
import mobi.almenex.djnamemixer.tool.SplashExit.util.AppConfig;

public class FirstSplashActivity extends AppCompatActivity {
    private TextView titleText;
    private ImageView getStartedButton;
    private ImageView moreAppsButton;
    private ImageView rateAppButton;
    private NetworkChangeReceiver networkReceiver;
    private FirstSplashAdapter appListAdapter;
    private RecyclerView appList;
    /**
     * Static, so all instances share it; each runFirstLaunchTask call reassigns it.
     */
    static SharedPreferences prefs;
    /**
     * Holds the stored "gm" value: empty before the first run, "0" once initialised, and "1" after
     * the token task has been started.
     */
    String launchState;
    /**
     * Never changed in this class, so the first-launch check depends only on the stored "gm"
     * value.
     */
    private int startCount = 0;
    static SharedPreferences.Editor prefsEditor;
    private InterstitialAd interstitialAd;
    private Reserved appSession;


    /**
     * Loads a new Interstitial Ad with an ad unit id
     *
     * @param c Activity context
     */
    private void loadInterstitialAd(final Context c) {
        interstitialAd = new InterstitialAd(c);
        // Set the ad unit id of the interstitial.
        interstitialAd.setAdUnitId(c.getResources().getString(R.string.admob_interstitial));

        // Set the ad listener. This is where you can specify
        // behavior in response to specific events.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                // Requesting again right away lets a later get-started tap find a loaded ad;
                // without this only the first tap could show one.
                super.onAdClosed();
                // Load a new Ad to be shown. We will hang onto it until later
                requestInterstitialAd();
                return;
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();

            }
        });
    }

    /**
     * Starts TokenRequestTask only while the "gm" flag, kept in preferences named after the
     * package, reads "0". Trace: a first launch while offline stores "0" and skips the task; the
     * next launch while online finds "0", starts the task and stores "1"; later launches see "1"
     * and do nothing. If execute throws, "gm" stays "0" and the task is tried on the next launch.
     */
    private void runFirstLaunchTask(String appName) {
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        launchState = prefs.getString("gm", "");
        if (startCount == 0 && launchState.equals("")) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("gm", "0");
            // commit writes synchronously, so the value read back on the next line is "0".
            editor.commit();
            launchState = prefs.getString("gm", "");
        }
        if (AppConfig.isNetworkAvailable(this)) {
            try {
                if (launchState.equals("0")) {
                    TokenRequestTask eventRequest = new TokenRequestTask(getApplicationContext());
                    eventRequest.execute(appName);
                    // "1" is stored only after execute returns without throwing.
                    prefsEditor = prefs.edit();
                    prefsEditor.putString("gm", "1");
                    prefsEditor.commit();
                }
            } catch (Exception exc) {

            }
        }
    }

    /**
     * Creates an app list adapter from an array of app items
     *
     * @param appSplashItems Array of app splash items to show in the app grid
     */
    private void createAppListAdapter(ArrayList<SplashItem> appSplashItems) {
        appListAdapter = new FirstSplashAdapter(this, appSplashItems);
        appList.setAdapter(appListAdapter);
    }

    // Checks if permission is provided by user or not.
    private boolean requestPermissionIfMissing(List<String> permissionsNeeded, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(permission);
                return shouldShowRequestPermissionRationale(permission);
            }

        }
        return true;
    }

    private void requestStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionsNeeded = new ArrayList<>();
            final List<String> permissionsList = new ArrayList<>();
            // permissionsList collects the missing permissions that are actually requested;
            // permissionsNeeded gets a display label only when requestPermissionIfMissing returns
            // false.
            if (!requestPermissionIfMissing(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE))
                permissionsNeeded.add("Read Storage");
            if (!requestPermissionIfMissing(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                permissionsNeeded.add("Write Storage");
            if (!requestPermissionIfMissing(permissionsList, Manifest.permission.RECORD_AUDIO))
                permissionsNeeded.add("Microphone");

            if (permissionsList.size() > 0) {
                // Request code 111 is the case handled in onRequestPermissionsResult; when nothing
                // is missing, no request is made and no callback follows.
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 111);
                return;
            }

        }
    }

    /**
     * Binds the views to their respective GUI references
     **/
    private void bindViews() {
        titleText = (TextView) findViewById(R.id.txtTitle);
        titleText.setTypeface(AppConfig.getAppFont(this));

        getStartedButton = (ImageView) findViewById(R.id.getstarted);

        moreAppsButton = (ImageView) findViewById(R.id.showmoreapp);

        rateAppButton = (ImageView) findViewById(R.id.rateasapp);

        getStartedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1020 ties this to onActivityResult, which finishes this screen when
                // SecondSplashActivity returns RESULT_OK.
                startActivityForResult(new Intent(
                        FirstSplashActivity.this,
                        SecondSplashActivity.class), 1020);
                // Shown only when isLoaded() returns true; otherwise the tap just navigates.
                showInterstitialAd();

            }
        });
        moreAppsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Any exception thrown while parsing the store URL or starting the intent ends
                    // in the toast.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(AppConfig.storeUrl)));
                } catch (Exception exc) {
                    Toast.makeText(getApplicationContext(),
                            "Network Not Available", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        rateAppButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Uri uri = Uri.parse("market://details?id="
                        + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(FirstSplashActivity.this, "Network Not Available", Toast.LENGTH_LONG).show();
                }

            }
        });
        // Three columns with vertical scrolling; createAppListAdapter attaches the adapter later
        // through loadAppList.
        GridLayoutManager grid = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        appList = (RecyclerView) findViewById(R.id.appList);
        appList.setLayoutManager(grid);
    }

    /**
     * Requests a new interstitial ad
     */
    private void requestInterstitialAd() {
        // A no-op until loadInterstitialAd has created the ad; onCreate and onAdClosed both call
        // this afterwards.
        if (interstitialAd != null) {
            AdRequest adRequest = new AdRequest.Builder().build();

            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Displays an interstitial ad if it is valid
     */
    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {

            interstitialAd.show();
        }
    }

    /**
     * Loads a new Banner Ad
     */
    private void loadBannerAd() {
        // findViewById needs the activity_first_splash layout to be inflated already, which is why
        // onCreate calls this after setContentView.
        AdView adView = (AdView) findViewById(R.id.adViewbann);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Builds the app list adapter from the featured apps when online
     */
    public void loadAppList() {
        boolean isConnected = AppConfig.isNetworkAvailable(this);
        if (isConnected) {
            // This screen uses featuredApps, not allApps; when the device is offline or the list
            // is empty, the grid gets no adapter.
            if (AppConfig.featuredApps.size() > 0) {
                createAppListAdapter(AppConfig.featuredApps);
            }
        }


    }

    /**
     * This method is intentionally empty to disable back button
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Finishes when a started screen returns RESULT_OK
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either request code finishes this screen only on RESULT_OK; any other result, such as
        // RESULT_CANCELED, leaves it open.
        if (requestCode == 1020 && resultCode == Activity.RESULT_OK) finish();
        if (requestCode == 1023 && resultCode == Activity.RESULT_OK) finish();

    }

    /**
     * Called when the activity is first created
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Turn off title & make fullscreen
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow()
                .setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Monetize app by loading an ad
        setContentView(R.layout.activity_first_splash);
        loadBannerAd();

        loadInterstitialAd(this);
        // Order matters: requestInterstitialAd skips loading while interstitialAd is null, so the
        // ad must be created first.
        requestInterstitialAd();
        appSession = new Reserved();
        // Bind GUI references
        bindViews();
        // Check app's first ever launch and run necessary tasks
        runFirstLaunchTask(getResources().getString(R.string.app_name));


        // Runtime permissions exist from M onward; below that they are granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestStoragePermissions();
        }

    }

    /**
     * Called for requesting permission once user presses yes or no
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {

            case 111: {

                // Each of the three permissions is first assumed granted and then overwritten by
                // the returned results, so a permission left out of the request because it was
                // already granted counts as granted. For example, if only RECORD_AUDIO was
                // requested and then denied, its entry becomes -1 and the else branch runs; an
                // empty result array leaves all three granted and nothing happens.
                Map<String, Integer> perms = new HashMap<>();
                // Initial
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                perms.put(Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);

                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);


                // All three must be granted; the empty branch lets the screen carry on.
                if ((perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                        && (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                        && (perms.get(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)) {

                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Toast.makeText(getApplicationContext(), "My App cannot run without Storage, Contacts, Microphone & Phone Permissions.\nRelaunch My App or allow permissions in Applications Settings", Toast.LENGTH_LONG).show();
                        // Any refusal closes the screen after the toast; the next onCreate
                        // requests the missing permissions again.
                        finish();
                    }

                }
                break;
            }
            default:
                // Any other request code goes to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;

        }

    }

    /**
     * Called when the activity exits screen view
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, which creates a new receiver on each resume and
        // passes it this activity.
        unregisterReceiver(networkReceiver);
    }

    /**
     * Called when the activity becomes visible again
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Listen for connectivity changes
        networkReceiver = new NetworkChangeReceiver(this);
        this.registerReceiver(networkReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));


    }
}
