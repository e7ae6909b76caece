/*
 * Hosts the second launch screen: two buttons start the mixer or the creations list, and a
 * vertical list can show other apps from AppConfig.allApps. A connectivity receiver lives only
 * between onResume and onPause, made and registered anew on each resume and unregistered on each
 * pause. The exit screen is started for a result under request code 1023.
 */
package mobi.almenex.djnamemixer.tool.SplashExit.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.djmixertool.djname.djstudio.R;

import mobi.almenex.djnamemixer.tool.AppContent.CreationListActivity;
import mobi.almenex.djnamemixer.tool.AppContent.MainActivity;
import mobi.almenex.djnamemixer.tool.SplashExit.Receiver.NetworkChangeReceiver;
import mobi.almenex.djnamemixer.tool.SplashExit.adapter.SecondSplashAdapter;
import mobi.almenex.djnamemixer.tool.SplashExit.util.AppConfig;

/**
 * Second launch screen: the way on to the mixer and to the creations, with the other-apps list.
 * Back opens the exit screen, whose RESULT_OK closes this one with RESULT_OK.
 */
public class SecondSplashActivity extends AppCompatActivity {
    /**
     * Gets its layout manager in onCreate; an adapter is set only by loadAppList.
     */
    private RecyclerView appList;
    /**
     * Each resume makes and registers a new receiver, and the following pause unregisters it, so
     * the two calls must stay paired; unregistering a receiver that was never registered throws.
     */
    private NetworkChangeReceiver networkReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_splash);
        appList = (RecyclerView) findViewById(R.id.appList);
        appList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SecondSplashActivity.this, MainActivity.class));
            }
        });
        findViewById(R.id.myCreations).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SecondSplashActivity.this, CreationListActivity.class));
            }
        });
    }

    /**
     * Shows the other apps when online
     */
    public void loadAppList() {
        // Both checks must hold: when offline or with an empty app list, the list keeps whatever
        // adapter it had, which is none on first show.
        if (AppConfig.isNetworkAvailable(this) && AppConfig.allApps.size() > 0) {
            appList.setAdapter(new SecondSplashAdapter(this, AppConfig.allApps));
        }
    }

    @Override
    public void onBackPressed() {
        // The code 1023 must match the check in onActivityResult.
        startActivityForResult(new Intent(this, ExitActivity.class), 1023);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as the exit screen being backed out of with RESULT_CANCELED,
        // leaves this screen open.
        if (requestCode == 1023 && resultCode == Activity.RESULT_OK) {
            // Passing RESULT_OK on lets whatever started this screen for a result close as well.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(networkReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Made fresh each time, so the field always holds the instance that the next onPause
        // unregisters.
        networkReceiver = new NetworkChangeReceiver(this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
