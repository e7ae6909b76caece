/*
 * Runs the exit screen: a grid of promoted apps, an exit panel with yes, no and rate-us controls,
 * and a full-screen closing dialog. onCreate binds the views, creates an interstitial ad and
 * starts loading it, then builds the dialog, so all three exist before any tap. Tapping yes shows
 * the interstitial if it has loaded and shows the dialog otherwise. Closing the ad also opens the
 * dialog, and the dialog's done text returns RESULT_OK and finishes. A connectivity receiver is
 * registered in onResume and removed in onPause. loadAppList fills the grid from AppConfig.allApps
 * only when the device is online and the list is non-empty.
 */
package mobi.almenex.djnamemixer.tool.SplashExit.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.djmixertool.djname.djstudio.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

import mobi.almenex.djnamemixer.tool.SplashExit.Receiver.NetworkChangeReceiver;
import mobi.almenex.djnamemixer.tool.SplashExit.adapter.SplashListAdapter;
import mobi.almenex.djnamemixer.tool.SplashExit.model.SplashItem;
import mobi.almenex.djnamemixer.tool.SplashExit.reserved.Reserved;
import mobi.almenex.djnamemixer.tool.SplashExit.util.AppConfig;

/**
 * Implements View.OnClickListener so the yes, no and rate-us views share one onClick switch keyed
 * by view id.
 */
public class ExitActivity extends AppCompatActivity implements View.OnClickListener {
    private GridView appGrid;
    private LinearLayout exitDialogLayout;
    private ImageView rateUsButton;
    private TextView doYouWantToExitText;
    private TextView yesButton;
    private TextView noButton;
    private SplashListAdapter appAdapter;
    /**
     * Created and loaded once in onCreate; nothing in this class requests another load after the
     * ad closes.
     */
    private InterstitialAd interstitialAd;
    /**
     * Built once by setupExitDialog; shown either directly by showExitDialogOrAd or after the
     * interstitial closes.
     */
    private Dialog exitDialogWindow;
    /**
     * A new instance is created on every resume, and onPause unregisters the one from the matching
     * onResume.
     */
    private NetworkChangeReceiver networkReceiver;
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
                // Closing the ad leads straight into the thank-you dialog, so the yes path ends in
                // the same dialog whether or not an ad was shown; the dialog already exists
                // because onCreate runs setupExitDialog before any tap.
                super.onAdClosed();

                exitDialogWindow.show();
                return;
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();

            }
        });
    }

    /**
     * Shows the app grid, and the exit panel when there are no app items
     *
     * @param appSplashItems App splash items to be shown on the exit screen
     */
    private void showAppList(final ArrayList<SplashItem> appSplashItems) {
        appGrid.setVisibility(View.VISIBLE);


        // With an empty list the grid stays visible, and the exit panel slides in from the bottom
        // so its controls are on screen.
        if (appSplashItems.size() <= 0) {
            exitDialogLayout.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_bottom_slide);
            exitDialogLayout.setAnimation(animation);
        }

        // Grid positions follow the order of appSplashItems; loadAppList passes AppConfig.allApps,
        // which onItemClick indexes by the same position.
        appAdapter = new SplashListAdapter(this, appSplashItems, false, true);
        appGrid.setAdapter(appAdapter);
    }

    /**
     * Binds the views to their respective GUI references
     **/
    private void bindViews() {
        appGrid = (GridView) findViewById(R.id.rvAppList);

        exitDialogLayout = (LinearLayout) findViewById(R.id.exit_dialog);
        exitDialogLayout.setSelected(true);

        doYouWantToExitText = (TextView) findViewById(R.id.txtDoYouWantToExit);
        doYouWantToExitText.setTypeface(AppConfig.getAppFont(this));

        yesButton = (TextView) findViewById(R.id.txtYes);
        yesButton.setOnClickListener(this);
        yesButton.setTypeface(AppConfig.getAppFont(this));

        rateUsButton = (ImageView) findViewById(R.id.txtRateUs);
        rateUsButton.setOnClickListener(this);
        yesButton.setTypeface(AppConfig.getAppFont(this));

        noButton = (TextView) findViewById(R.id.txtNo);
        noButton.setOnClickListener(this);
        noButton.setTypeface(AppConfig.getAppFont(this));

        appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            /**
             * Opens the link of the selected app
             *
             * @param parent Layout parent view
             * @param app    App view
             * @param pos    Position of selected app in the list
             * @param id     Row id of the selected item
             */
            @Override
            public void onItemClick(AdapterView<?> parent, View app, int pos, long id) {
                try {
                    // The clicked position indexes AppConfig.allApps, and that item's link opens
                    // with ACTION_VIEW; if no app can handle it, ActivityNotFoundException shows
                    // the toast instead of crashing.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.allApps.get(pos).getLink())));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(ExitActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();

                }


            }
        });
    }

    /**
     * Sets up Exit Dialog
     */
    private void setupExitDialog() {
        // Full-screen translucent theme with no title bar; the window feature is requested before
        // setContentView further down, as Android requires.
        exitDialogWindow = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        exitDialogWindow.requestWindowFeature(Window.FEATURE_NO_TITLE);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        float dimmingWidth = 1.0f;
        float dimmingHeight = 1.0f;

        // Both factors are 1.0, so the dialog fills the display: a 1080 by 1920 pixel screen gives
        // a 1080 by 1920 layout.
        int dialogHeight = (int) (displayMetrics.heightPixels * dimmingHeight);
        int dialogWidth = (int) (displayMetrics.widthPixels * dimmingWidth);

        exitDialogWindow.setCancelable(true);
        exitDialogWindow.setCanceledOnTouchOutside(false);

        exitDialogWindow.getWindow().setLayout(dialogWidth, dialogHeight);
        exitDialogWindow.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        exitDialogWindow.setContentView(R.layout.layout_thanks);

        SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
        String text = "Please press done to close.";
        SpannableString redSpannable = new SpannableString(text);
        redSpannable.setSpan(new ForegroundColorSpan(Color.RED), 13, 17, 0);
        spanBuilder.append(redSpannable);
        TextView tvCancel = (TextView) exitDialogWindow.findViewById(R.id.tvExit);
        tvCancel.setTypeface(AppConfig.getAppFont(this));
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing first keeps the dialog from outliving the activity window; RESULT_OK
                // reaches the caller if it started this screen with startActivityForResult.
                exitDialogWindow.dismiss();
                setResult(RESULT_OK);
                finish();
            }
        });
        exitDialogWindow.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                // The back key is consumed while the dialog shows, so despite setCancelable(true)
                // the dialog closes only through the done text; every other key returns false and
                // keeps its default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }


    /**
     * Requests a new interstitial ad
     */
    private void requestInterstitialAd() {
        // The null check makes this a no-op until loadInterstitialAd has run; onCreate calls that
        // method first.
        if (interstitialAd != null) {
            AdRequest adRequest = new AdRequest.Builder().build();

            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Shows the interstitial if it is ready, otherwise the closing dialog
     */
    private void showExitDialogOrAd() {
        // Falls back to the dialog whenever the ad is null or isLoaded() returns false, so yes always
        // leads somewhere.
        if (interstitialAd != null && interstitialAd.isLoaded()) {

            // The ad's onAdClosed then opens the dialog, so this branch also reaches the dialog,
            // one step later.
            interstitialAd.show();

        } else {
            exitDialogWindow.show();
        }
    }

    /**
     * Shows the app list when online and app items are available
     */
    public void loadAppList() {
        boolean isConnected = AppConfig.isNetworkAvailable(this);
        // Both conditions must hold; when offline or when there are zero items, no adapter is
        // bound.
        if (isConnected && AppConfig.allApps.size() > 0) {
            showAppList(AppConfig.allApps);
        }

    }

    /**
     * Called when back button is pressed
     */
    @Override
    public void onBackPressed() {
        // Back never finishes this activity; it only reveals the exit panel when the panel is GONE
        // and does nothing when it is visible or INVISIBLE.
        if (exitDialogLayout.getVisibility() == View.GONE) {
            exitDialogLayout.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_bottom_slide);
            exitDialogLayout.setAnimation(animation);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.txtYes:
                showExitDialogOrAd();
                break;
            case R.id.txtRateUs:
                // WebActivity is started without extras, so these checks are the only guard; when
                // offline or with no website URL, the user gets a toast instead.
                if (AppConfig.isNetworkAvailable(this)
                        && AppConfig.websiteUrl != null) {
                    Intent openStoreIntent = new Intent(ExitActivity.this,
                            WebActivity.class);
                    startActivity(openStoreIntent);
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Please Check Internet Connection", Toast.LENGTH_SHORT)
                            .show();
                }

                break;
            case R.id.txtNo:
                // Closes the screen without setting a result.
                finish();
            default:
                break;
        }
    }

    /**
     * Called when the activity is first create
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Turn off title & make full screen
        super.onCreate(savedInstanceState);
        // The title feature and fullscreen flag are set before setContentView, which
        // requestWindowFeature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow()
                .setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Add content view;
        setContentView(R.layout.activity_exit);
        appSession = new Reserved();
        bindViews();

        // Request a new interstitial ad
        loadInterstitialAd(this);
        requestInterstitialAd();

        // Runs during onCreate so that exitDialogWindow exists before a yes tap or an ad close can
        // call show().
        setupExitDialog();


    }

    /**
     * Called when the activity exits screen view
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, which passes this activity to the receiver.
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
