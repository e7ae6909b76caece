/*
 * Runs the main mixing screen. The user picks a first track, a second track (from a text-to-speech
 * screen, the device audio picker or a microphone recording) and a silence clip, then previews or
 * saves the mix. The selections live in public static fields, so other screens and later instances
 * see them; onResume redraws the labels from them and both back paths clear them. Play recreates
 * three MediaPlayers and chains completion listeners so that the shorter track and the silence
 * alternate under the longer one. Save works out a repeat count and track order from the three
 * durations and hands them, with a chosen name, to AudioMerger.
 */
package mobi.almenex.djnamemixer.tool.AppContent;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cafe.adriel.androidaudiorecorder.AndroidAudioRecorder;
import cafe.adriel.androidaudiorecorder.model.AudioChannel;
import cafe.adriel.androidaudiorecorder.model.AudioSampleRate;
import cafe.adriel.androidaudiorecorder.model.AudioSource;
import com.djmixertool.djname.djstudio.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import mobi.almenex.djnamemixer.tool.SplashExit.util.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Handles clicks on its own views through onClick, switching on the view id; the rows of the
 * recycler list use their own listeners.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Set to the current activity in initViews, so the static field points at the latest instance;
     * the lint warning about a static context field is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    public static MainActivity instance;
    /**
     * Paths and display names of the two tracks. They are static, so they outlive this activity,
     * and both back paths reset them to null.
     */
    public static String music1Name = null, music2Name = null, music1Path = null, music2Path = null;
    /**
     * silencePath is the clip played between repeats of the shorter track, and delayText is its
     * label. onCreate sets both to the first delay entry, and both become null if that clip can't
     * be copied.
     */
    public static String silencePath, delayText;
    /**
     * Index of the second-track row that shows the tick. It is set on a row click and reset to 0
     * when a pick or recording fails or is cancelled, or when no second track is named on resume.
     */
    public static int selectedOption;
    /**
     * Row labels for the second-track list, read from a string array resource.
     */
    public static String[] postfixLabels;
    /**
     * Fixed file the recorder writes to, so every recording uses the same path.
     */
    String recordPath;
    TextView headingText, music1Text, music2Text, delayTimeText;
    ImageView backButton;
    /**
     * Uri last returned by the audio picker.
     */
    Uri selectedUri;
    /**
     * Set by computeRepeatCount. It is true when the second track is the longer one, and it is
     * passed to AudioMerger on save.
     */
    boolean swapped = false;
    MusicAdapter musicAdapter;
    RecyclerView musicRecyclerView;
    RelativeLayout music1Layout, music2Layout, previewLayout, delayLayout;
    SeekBar volumeBar;
    LinearLayout saveButton, playButton;
    /**
     * Players for the two tracks and the silence. Play releases and recreates all three, and the
     * completion handler of the longer track releases them and sets them to null.
     */
    MediaPlayer music1Player, music2Player, silencePlayer;
    private InterstitialAd fbInterstitial;
    private com.google.android.gms.ads.InterstitialAd adMobInterstitial;
    /**
     * Loading dialog for the Facebook interstitial. It is created from onCreate, so onDestroy can
     * dismiss it.
     */
    private ProgressDialog adProgress;

    // HELPER FUNCTION
    private void copyRawToFile(int resourceId, String outputPath) throws IOException {
        // Copies a raw resource to outputPath in 1 KB chunks and closes both streams in the
        // finally block. With id 0 it returns without creating any file. An existing file at
        // outputPath is overwritten, because FileOutputStream truncates it.
        byte[] buffer = new byte[1024];
        if (resourceId != 0)
        {
            InputStream inputStream = getResources().openRawResource(resourceId);
            FileOutputStream fileOutputStream = null;
            try
            {
                fileOutputStream = new FileOutputStream(outputPath);
                int numBytesRead;
                // The loop stops at the first read that returns 0 or -1. An error while copying
                // reaches the caller.
                while ((numBytesRead = inputStream.read(buffer)) > 0)
                {
                    fileOutputStream.write(buffer, 0, numBytesRead);
                }
            }
            finally {inputStream.close(); if (fileOutputStream != null) fileOutputStream.close();}
        }
    }

    private void loadAdMobAd(Context context)
    {
        // Creates the AdMob interstitial and its listener but doesn't load it; requestAdMobAd must
        // follow, and onCreate calls it next. Each time a shown ad closes, the listener requests
        // the next one, so a later showAdMobAd can find one loaded.
        adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(context);
        adMobInterstitial.setAdUnitId(context.getResources().getString(R.string.admob_interstitial));
        adMobInterstitial.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int i)
            {
                super.onAdFailedToLoad(i);
                // Failures are only logged, and no new request follows a failure.
                Log.i("dsityadmobintr", "onAdFailedToLoad: " + i);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdClosed()
            {
                super.onAdClosed();
                requestAdMobAd();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }
        });
    }

    private boolean fileExists(String filePath)
    {
        return new File(filePath).exists();
    }

    private int getTrackDuration(String path)
    {
        // Reads the duration in milliseconds through MediaMetadataRetriever, from the path parsed
        // as a Uri. If the source has no duration entry, extractMetadata returns null and parseInt
        // throws NumberFormatException.
        Uri uri = Uri.parse(path);
        // Both track paths are logged on every call, whatever path is asked for.
        Log.d("pathofm1andm2", "m1: " + music1Path);
        Log.d("pathofm1andm2", "m2: " + music2Path);
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(getApplicationContext(), uri);
        String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            mediaMetadataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Integer.parseInt(duration);
    }

    private int computeRepeatCount()
    {
        // Counts how many times the shorter track plus one silence fit into the longer track, adds
        // one, and records in swapped which track is longer. Example: 60000 ms and 10000 ms with a
        // 2000 ms silence give 60000 / 12000 + 1 = 6, with swapped false. Tracks of 10000 ms and
        // 45000 ms give 45000 / 12000 + 1 = 4, with swapped true. Equal durations take the first
        // branch.
        int r;
        int m1duration = getTrackDuration(music1Path); // in milliseconds
        int m2duration = getTrackDuration(music2Path); // in milliseconds
        int silencedur = getTrackDuration(silencePath); // in milliseconds
        if (m1duration >= m2duration)
        {
            // Integer division drops the remainder, and the added 1 covers the partial cycle at
            // the end; an exact fit such as 60000 / 12000 still gets the extra cycle.
            r = m1duration / (m2duration + silencedur) + 1;
            swapped = false;
        } else
        {
            r = m2duration / (m1duration + silencedur) + 1;
            swapped = true;
        }
        return r;
    }

    private void initViews()
    {
        // Binds the views, applies the app font, creates the three players and the adapter, and
        // makes sure the hidden recordings folder exists. onCreate runs it before anything that
        // touches musicRecyclerView or volumeBar.
        backButton = (ImageView) findViewById(R.id.back);
        headingText = (TextView) findViewById(R.id.headingMain);
        headingText.setTypeface(AppConfig.getAppFont(this));
        ((TextView) findViewById(R.id.trackTitle)).setTypeface(AppConfig.getAppFont(this));
        ((TextView) findViewById(R.id.music1)).setTypeface(AppConfig.getAppFont(this));
        ((TextView) findViewById(R.id.musicTitle)).setTypeface(AppConfig.getAppFont(this));
        ((TextView) findViewById(R.id.music2)).setTypeface(AppConfig.getAppFont(this));
        ((TextView) findViewById(R.id.timeTitle)).setTypeface(AppConfig.getAppFont(this));
        ((TextView) findViewById(R.id.delaytime)).setTypeface(AppConfig.getAppFont(this));
        ((TextView) findViewById(R.id.tv)).setTypeface(AppConfig.getAppFont(this));
        ((TextView) findViewById(R.id.tvSave)).setTypeface(AppConfig.getAppFont(this));
        ((TextView) findViewById(R.id.tvPlay)).setTypeface(AppConfig.getAppFont(this));

        music1Layout = (RelativeLayout) findViewById(R.id.music1Lay);
        music2Layout = (RelativeLayout) findViewById(R.id.music2Lay);
        delayLayout = (RelativeLayout) findViewById(R.id.delayLay);
        music1Text = (TextView) findViewById(R.id.music1);
        music2Text = (TextView) findViewById(R.id.music2);
        delayTimeText = (TextView) findViewById(R.id.delaytime);
        previewLayout = (RelativeLayout) findViewById(R.id.preReLay);
        saveButton = (LinearLayout) findViewById(R.id.save);
        playButton = (LinearLayout) findViewById(R.id.play);
        volumeBar = (SeekBar) findViewById(R.id.volumeSB);
        musicRecyclerView = (RecyclerView) findViewById(R.id.musiclistRecyclerView);

        music1Player = new MediaPlayer();
        music2Player = new MediaPlayer();
        silencePlayer = new MediaPlayer();
        musicAdapter = new MusicAdapter();
        // Publishes this activity through the static field once its views are bound.
        instance = this;

        // The folder must exist before the recorder writes to recordPath. mkdirs also creates the
        // app folder above it.
        final File recDir = new File(Environment.getExternalStorageDirectory(), "/" + getResources().getString(R.string.app_name) + "/.Recordings");
        if (!recDir.exists())
        {
            recDir.mkdirs();
        }
        recordPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/.Recordings/RecordedAudio.mp3";

        music1Layout.setOnClickListener(this);
        music2Layout.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        delayLayout.setOnClickListener(this);
    }

    //region LOAD ADS
    private void loadFacebookAd()
    {
        // Shows a loading dialog, then requests a Facebook interstitial that is shown as soon as
        // it loads. The dialog closes when the ad shows, 2 seconds after a load error, or after 5
        // seconds, whichever comes first. An ad that loads after the 5 seconds is still shown.
        adProgress = new ProgressDialog(this, R.style.FbAdDialogStyle);
        adProgress.setMessage("Loading Ads..");
        adProgress.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adProgress.dismiss();
            }
        }, 5000);
        fbInterstitial = new InterstitialAd(this, getString(R.string.fb_interstitial));
        fbInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // The ad is shown only if the instance reports it loaded. Otherwise nothing
                // happens, and the timed dismiss closes the dialog.
                if (fbInterstitial != null) {
                    if (!fbInterstitial.isAdLoaded()) {
                        return;
                    } else {
                        adProgress.dismiss();
                        fbInterstitial.show();
                    }
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.i("hr", "onError:n " + adError.getErrorCode() + " " + adError.getErrorMessage());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adProgress.dismiss();
                    }
                }, 2000);
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        fbInterstitial.loadAd();
    }

    private void requestAdMobAd() {
        // Does nothing until loadAdMobAd has created the interstitial.
        if (adMobInterstitial != null) {
            adMobInterstitial.loadAd(new AdRequest.Builder().build());
        }
    }

    private void showAdMobAd() {
        // Shows the AdMob ad only if one has finished loading; otherwise the call is skipped
        // without notice.
        if (adMobInterstitial != null && adMobInterstitial.isLoaded()) {
            adMobInterstitial.show();
        }
    }

    // endregion
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Handles the results of the two requests the list rows make: code 1 for the audio picker
        // and code 0 for the recorder. Any result, even a cancel, first shows the second-track
        // list again.
        previewLayout.setVisibility(View.VISIBLE);
        if (requestCode == 1)
        {
            // The picker's result code isn't checked. A null intent leaves the previous second
            // track in place.
            if (null != data)
            {
                try
                {
                    selectedUri = data.getData();
                    // UriPathResolver turns the content Uri into a file path. If that step or the
                    // name step throws, the tick goes back to the first row.
                    music2Path = (UriPathResolver.getPath(getApplicationContext(), data.getData()));
                    Log.d("bbbbbbbb", "pathact" + music2Path);
                    // The display name is the text after the last slash; for example,
                    // /sdcard/Music/song.mp3 gives song.mp3.
                    music2Name = (music2Path.substring(music2Path.lastIndexOf("/") + 1));
                    music2Text.setText(music2Name);
                } catch (Exception e)
                {
                    e.printStackTrace();
                    selectedOption = 0;
                }
            }
        }
        if (requestCode == 0)
        {
            if (resultCode == RESULT_OK)
            {
                // A finished recording becomes the second track. The recorded-audio screen then
                // opens, with the file path as the "path" extra.
                music2Path = recordPath;
                music2Name = (music2Path.substring(music2Path.lastIndexOf("/") + 1));
                music2Text.setText(music2Name);
                Intent nextActivity = new Intent(MainActivity.this, RecordedAudioActivity.class);
                nextActivity.putExtra("path", recordPath);
                startActivity(nextActivity);
            } else if (resultCode == RESULT_CANCELED)
            {
                // Result codes other than OK and CANCELED make no change.
                selectedOption = 0;
                Toast.makeText(this, "No audio is recorded.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Back works in two steps. If the second-track list is open, it only hides the list and stops
     * playback, and the players are kept. Otherwise it clears every shared selection, resets the
     * echo indices, releases the players and finishes.
     */
    @Override
    public void onBackPressed()
    {
        if (previewLayout.getVisibility() == View.VISIBLE)
        {
            previewLayout.setVisibility(View.GONE);
            if (music1Player != null)
                music1Player.stop();
            if (music2Player != null)
                music2Player.stop();
            if (silencePlayer != null)
                silencePlayer.stop();
        } else
        {
            // These statics outlive the activity. They are cleared here so that a new MainActivity
            // doesn't show the old tracks on resume.
            music1Path = null;
            music2Path = null;
            music1Name = null;
            music2Name = null;
            silencePath = null;
            delayText = null;

            EchoParams.delayIndex = 0;
            EchoParams.decayIndex = 0;
            delayTimeText.setText(R.string.none);
            music1Text.setText(R.string.none);
            music2Text.setText(R.string.none);
            // Each player is stopped, reset and released, in that order, before the activity
            // finishes.
            if (music1Player != null)
            {
                music1Player.stop();
                music1Player.reset();
                music1Player.release();
            }
            if (music2Player != null)
            {
                music2Player.stop();
                music2Player.reset();
                music2Player.release();
            }
            if (silencePlayer != null)
            {
                silencePlayer.stop();
                silencePlayer.reset();
                silencePlayer.release();
            }
            finish();
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onClick(View v) {
        // Dispatches on the clicked view id. The back view repeats onBackPressed step for step.
        // The picker entries stop and reset the players before leaving. Play and save need all
        // three paths, and otherwise show the same alert.
        switch (v.getId())
        {
            case R.id.back:
                if (previewLayout.getVisibility() == View.VISIBLE)
                {
                    previewLayout.setVisibility(View.GONE);
                    if (music1Player != null)
                        music1Player.stop();
                    if (music2Player != null)
                        music2Player.stop();
                    if (silencePlayer != null)
                        silencePlayer.stop();
                } else
                {
                    music1Path = null;
                    music2Path = null;
                    music1Name = null;
                    music2Name = null;
                    silencePath = null;
                    delayText = null;
                    EchoParams.delayIndex = 0;
                    EchoParams.decayIndex = 0;
                    delayTimeText.setText(R.string.none);
                    music1Text.setText(R.string.none);
                    music2Text.setText(R.string.none);
                    if (music1Player != null)
                    {
                        music1Player.stop();
                        music1Player.reset();
                        music1Player.release();
                    }
                    if (music2Player != null)
                    {
                        music2Player.stop();
                        music2Player.reset();
                        music2Player.release();
                    }
                    if (silencePlayer != null)
                    {
                        silencePlayer.stop();
                        silencePlayer.reset();
                        silencePlayer.release();
                    }
                    finish();
                }
                break;

            case R.id.music1Lay:
                // Stopping and resetting first keeps a preview from playing while the file list is
                // open.
                if (music1Player != null) {
                    music1Player.stop();
                    music1Player.reset();
                }
                if (music2Player != null) {
                    music2Player.stop();
                    music2Player.reset();
                }
                if (silencePlayer != null) {
                    silencePlayer.stop();
                    silencePlayer.reset();
                }
                startActivity(new Intent(MainActivity.this, MusicFilesActivity.class));
                // The ad is shown right after the new screen starts, if one has loaded.
                showAdMobAd();
                break;

            case R.id.music2Lay:
                if (music1Player != null) {
                    music1Player.stop();
                    music1Player.reset();
                }
                if (music2Player != null) {
                    music2Player.stop();
                    music2Player.reset();
                }
                if (silencePlayer != null) {
                    silencePlayer.stop();
                    silencePlayer.reset();
                }
                // The second track is chosen from this screen's own list, not from another
                // activity.
                previewLayout.setVisibility(View.VISIBLE);
                // The preview list becomes visible before its rows are rebound.
                musicAdapter.notifyDataSetChanged();
                break;

            case R.id.delayLay:
                if (music1Player != null) {
                    music1Player.stop();
                    music1Player.reset();
                }
                if (music2Player != null) {
                    music2Player.stop();
                    music2Player.reset();
                }
                if (silencePlayer != null) {
                    silencePlayer.stop();
                    silencePlayer.reset();
                }
                // On return, onResume shows whatever delayText then holds.
                startActivity(new Intent(MainActivity.this, DelaytimeActivity.class));
                showAdMobAd();
                break;

            case R.id.play:
                // Each play releases the old players and builds new ones, so no earlier data
                // source or completion listener carries over.
                if (music1Player != null)
                {
                    music1Player.stop();
                    music1Player.reset();
                    music1Player.release();
                }
                if (music2Player != null)
                {
                    music2Player.stop();
                    music2Player.reset();
                    music2Player.release();
                }
                if (silencePlayer != null)
                {
                    silencePlayer.stop();
                    silencePlayer.reset();
                    silencePlayer.release();
                }
                music1Player = new MediaPlayer();
                music2Player = new MediaPlayer();
                silencePlayer = new MediaPlayer();
                // Needs both tracks and the silence clip; otherwise the alert below is shown
                // instead.
                if (music1Path != null && music2Path != null && silencePath != null)
                {
                    // The repeat count is only logged here, but the call also updates swapped.
                    Log.d("repetition", ": " + computeRepeatCount());
                    try
                    {
                        music1Player.setDataSource(music1Path);
                        music2Player.setDataSource(music2Path);
                        silencePlayer.setDataSource(silencePath);
                        // prepare is synchronous, so the second track and then the first start
                        // almost together. The silence is prepared now so that a completion
                        // listener can start it at once.
                        music2Player.prepare();
                        music2Player.start();
                        music1Player.prepare();
                        music1Player.start();
                        silencePlayer.prepare();
                    }
                    catch (IOException e) {
                        // On a read failure the switch exits without setting any listeners, and
                        // whatever had already started keeps playing.
                        e.printStackTrace();
                        break;
                    }
                    // The shorter track alternates with the silence until the longer track ends
                    if (music1Player.getDuration() > music2Player.getDuration())
                    {
                        // Example: with tracks of 60000 ms and 10000 ms and a 2000 ms silence, the
                        // second track plays from 0 to 10 s and the silence to 12 s. The second
                        // track then plays again to 22 s, and so on until the first track ends at
                        // 60 s.
                        music2Player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                        {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                silencePlayer.start();
                            }
                        });
                        silencePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                        {
                            @Override
                            public void onCompletion(MediaPlayer mp)
                            {
                                music2Player.start();
                            }
                        });
                        music1Player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                        {
                            @Override
                            public void onCompletion(MediaPlayer mp)
                            {
                                // The end of the longer track tears down the other two players and
                                // then itself. The fields are set to null so the null checks in
                                // the stop and back paths skip them.
                                music2Player.stop();
                                music2Player.reset();
                                music2Player.release();
                                music2Player = null;

                                silencePlayer.stop();
                                silencePlayer.reset();
                                silencePlayer.release();
                                silencePlayer = null;

                                music1Player.reset();
                                music1Player.release();
                                music1Player = null;
                            }
                        });

                    } else
                    {
                        // Equal durations also land here: the first track loops, and the end of
                        // the second track stops everything.
                        music1Player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                silencePlayer.start();
                            }
                        });
                        silencePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                music1Player.start();
                            }
                        });
                        music2Player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                music1Player.stop();
                                music1Player.reset();
                                music1Player.release();
                                music1Player = null;

                                silencePlayer.stop();
                                silencePlayer.reset();
                                silencePlayer.release();
                                silencePlayer = null;

                                music2Player.reset();
                                music2Player.release();
                                music2Player = null;
                            }
                        });
                    }
                } else
                {
                    // The dialog's button only closes it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle((getResources().getString(R.string.dlg_confm_title)));
                    builder.setMessage(getResources().getString(R.string.music_path_empty));
                    builder.setPositiveButton(getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();
                }
                break;

            case R.id.save:
                if (music2Path != null && music1Path != null && silencePath != null)
                {
                    // The count is computed now and captured by the dialog, so a later change of
                    // tracks doesn't alter this save. swapped, however, is read only when Okay is
                    // pressed.
                    final int repeatCount = computeRepeatCount();
                    if (music1Player != null) {
                        music1Player.stop();
                        music1Player.reset();
                    }
                    if (music2Player != null) {
                        music2Player.stop();
                        music2Player.reset();
                    }
                    if (silencePlayer != null) {
                        silencePlayer.stop();
                        silencePlayer.reset();
                    }
                    final Dialog dialog = new Dialog(MainActivity.this);
                    dialog.setContentView(R.layout.rename_d);
                    final EditText nameInput = (EditText) dialog.findViewById(R.id.editText);
                    nameInput.setTypeface(AppConfig.getAppFont(this));
                    Button okayButton = (Button) dialog.findViewById(R.id.okay);
                    Button cancelButton = (Button) dialog.findViewById(R.id.cancel);
                    ((TextView) dialog.findViewById(R.id.heading)).setText(R.string.save);
                    ((TextView) dialog.findViewById(R.id.heading)).setTypeface(AppConfig.getAppFont(this));
                    // The suggested name adds the current time in milliseconds, so each suggestion
                    // differs from earlier ones.
                    nameInput.setText("Djmusic-" + System.currentTimeMillis());
                    okayButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // A blank or all-space name marks the field with an error and keeps
                            // the dialog open.
                            if (nameInput.getText().toString().trim().isEmpty())
                            {
                                nameInput.setError(getString(R.string.error_name));
                            }
                            else
                            {
                                dialog.dismiss();
                                // The trimmed name, repeat count and order go to AudioMerger with
                                // the application context, which outlives this dialog.
                                new AudioMerger(getApplicationContext(), repeatCount, swapped, nameInput.getText().toString().trim());
                            }
                        }
                    });
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle((getResources().getString(R.string.dlg_confm_title)));
                    builder.setMessage(getResources().getString(R.string.music_path_empty));
                    builder.setPositiveButton(getResources().getString(R.string.okay), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {

                        }
                    });
                    builder.show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Starts both ad loads, binds the views, fills the second-track list and the volume bar,
        // then sets the default silence clip and copies it to external storage on first run.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        loadFacebookAd();// Facebook Ads
        loadAdMobAd(this);// AdMob
        // Must follow loadAdMobAd, since the request is skipped while the interstitial is null.
        requestAdMobAd();// AdMob
        initViews();
        final AudioManager audioManager;
        // Loaded before the adapter is attached, because getItemCount reads its length.
        postfixLabels = getResources().getStringArray(R.array.postfix);
        musicRecyclerView.setHasFixedSize(true);
        musicRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        musicRecyclerView.setAdapter(musicAdapter);

        /* Volume Bar */
        try
        {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null)
            {
                // The bar spans the device's music-stream range and starts at its current level.
                volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            }
            volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                {
                    // Every change, from the user or from code, sets the music-stream volume at
                    // once. With flags 0, no system volume UI appears.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
        catch (Exception e) {
            // Any failure is only printed, and setup goes on with the silence clip.
            e.printStackTrace();
        }
        // The file name is the first delay's raw resource id followed by .mp3, inside the hidden
        // .Silence folder.
        silencePath = Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/.Silence" + File.separator + DelaytimeActivity.delayRawIds[0] + ".mp3";
        delayText = DelaytimeActivity.delayLabels[0];
        // Copy the default silence clip from raw resources on first run
        if (!fileExists(silencePath))
        {
            String dirPath = Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name);
            File silenceDirectory = new File(dirPath);
            if (!silenceDirectory.exists())
            {
                // mkdir creates one level only, so the app folder is made before .Silence.
                silenceDirectory.mkdir();
            }
            dirPath = Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/.Silence";
            silenceDirectory = new File(dirPath);
            if (!silenceDirectory.exists())
            {
                silenceDirectory.mkdir();
            }

            String fileName = DelaytimeActivity.delayRawIds[0] + ".mp3";
            try
            {
                copyRawToFile(DelaytimeActivity.delayRawIds[0], silenceDirectory.getAbsolutePath() + File.separator + fileName);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                // Without a whole clip no delay is chosen.
                new File(silencePath).delete();
                silencePath = null;
                delayText = null;
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        // The ad loading dialog goes with this screen; its delayed dismiss then does nothing.
        adProgress.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        // Hides the list and redraws the three labels from the shared static fields, so values
        // changed while this screen was away appear on return. A null value is shown as the none
        // string.
        previewLayout.setVisibility(View.GONE);
        music1Text.setText(music1Name);
        music2Text.setText(music2Name);
        delayTimeText.setText(delayText);
        if (music1Name == null)
        {
            music1Text.setText(R.string.none);
        }
        if (music2Name == null)
        {
            music2Text.setText(R.string.none);
            // With no second track, the tick returns to the first row.
            selectedOption = 0;
        }
        if (delayText == null)
        {
            delayTimeText.setText(R.string.none);
        }
        super.onResume();
    }

    /**
     * Lists the second-track options from postfixLabels, and the row position picks the action.
     * Row 0 clears the second track, 1 opens text to speech, 2 opens the system audio picker and 3
     * opens the recorder. Other positions do nothing.
     */
    private class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.MusicViewHolder>
    {
        @Override
        public void onBindViewHolder(final MusicAdapter.MusicViewHolder holder, @SuppressLint("RecyclerView") final int position)
        {
            // The play/pause control of the row layout is hidden in every row here.
            holder.playPauseLayout.setVisibility(View.GONE);
            holder.titleText.setText(postfixLabels[position]);
            // The tick moves only when rows are rebound, which is why the list is refreshed each
            // time it opens.
            holder.tickImage.setVisibility(selectedOption == position ? View.VISIBLE : View.GONE);
            holder.itemLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    switch (position)
                    {
                        case 0:
                            previewLayout.setVisibility(View.GONE);
                            selectedOption = 0;
                            music2Path = null;
                            music2Name = null;
                            // Row 0 also hides the list, and its own label becomes the
                            // second-track text.
                            music2Text.setText(postfixLabels[0]);
                            break;
                        case 1:
                            selectedOption = 1;
                            // Rows 1 and 3 set the echo settings to the same fixed strings before
                            // leaving; row 2 leaves them as they were.
                            EchoParams.inGain = "0.6";
                            EchoParams.outGain = "0.6";
                            EchoParams.delay = "110";
                            EchoParams.decay = "0.5";
                            startActivity(new Intent(getApplicationContext(), TextToSpeechActivity.class));
                            break;
                        case 2:
                            selectedOption = 2;
                            Intent intent = new Intent();
                            intent.setType("audio/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            // Request code 1 sends the picked file to onActivityResult.
                            startActivityForResult(intent, 1);
                            break;
                        case 3:
                            selectedOption = 3;
                            EchoParams.inGain = "0.6";
                            EchoParams.outGain = "0.6";
                            EchoParams.delay = "110";
                            EchoParams.decay = "0.5";
                            // Records stereo at 48 kHz from the microphone into recordPath and
                            // waits for the user to start. Request code 0 sends the outcome to
                            // onActivityResult.
                            AndroidAudioRecorder.with(MainActivity.this)
                                    .setFilePath(recordPath)
                                    .setColor(getResources().getColor(R.color.colorPrimary))
                                    .setRequestCode(0)
                                    .setSource(AudioSource.MIC)
                                    .setChannel(AudioChannel.STEREO)
                                    .setSampleRate(AudioSampleRate.HZ_48000)
                                    .setAutoStart(false)
                                    .setKeepDisplayOn(true)
                                    .record();
                            break;
                    }
                }
            });
        }

        @Override
        public MusicAdapter.MusicViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
        {
            // Each row is inflated from recycle_items without a parent.
            return new MusicAdapter.MusicViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycle_items, null));
        }

        @Override
        public int getItemCount() {
            // Throws if postfixLabels is still null, so the labels must be loaded before the
            // adapter is attached.
            return postfixLabels.length;
        }

        /**
         * Holds a row's views, looked up once per row and reused on each rebind; the title gets
         * the app font here.
         */
        class MusicViewHolder extends RecyclerView.ViewHolder
        {
            RelativeLayout itemLayout, playPauseLayout;
            TextView titleText;
            ImageView tickImage;

            MusicViewHolder(View itemView)
            {
                super(itemView);
                itemLayout = (RelativeLayout) itemView.findViewById(R.id.rel);
                playPauseLayout = (RelativeLayout) itemView.findViewById(R.id.playPause);
                titleText = (TextView) itemView.findViewById(R.id.pretv);
                titleText.setTypeface(AppConfig.getAppFont(MainActivity.this));
                tickImage = (ImageView) itemView.findViewById(R.id.ticked);
            }
        }
    }
}
