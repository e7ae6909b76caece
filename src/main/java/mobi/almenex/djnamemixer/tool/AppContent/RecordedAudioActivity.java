/*
 * Previews a recorded clip named by the "path" intent extra and returns it to MainActivity as
 * music2Path, either unchanged or after FFmpeg adds an aecho effect. The echo settings are static
 * strings in EchoParams that EchoParamActivity edits; onResume reloads them into the labels and
 * rebuilds echoFilter. With echo on, Play and Next both start EchoTask, which runs FFmpeg to write
 * a fixed EchoAudio.mp3. FfmpegCallback.onFinish then either plays that file, when pendingPlay is
 * set, or closes the screen. With echo off, the raw recording is played or returned directly.
 */
package mobi.almenex.djnamemixer.tool.AppContent;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.djmixertool.djname.djstudio.R;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.File;
import java.io.IOException;

public class RecordedAudioActivity extends AppCompatActivity implements View.OnClickListener {

    RelativeLayout backLayout;
    TextView nextText;
    SwitchCompat echoSwitch;
    TextView audioNameText;
    Button playButton;
    LinearLayout echoParamsLayout;
    TextView ingainText;
    TextView outgainText;
    TextView delayText;
    TextView decayText;


    RelativeLayout ingainLayout;
    RelativeLayout outgainLayout;
    RelativeLayout delayLayout;
    RelativeLayout decayLayout;

    FFmpeg ffmpeg;

    /**
     * Starts true to match the switch, which onCreate sets to checked.
     */
    boolean echoEnabled = true;
    /**
     * Built from the current EchoParams when the object is created, and rebuilt in onResume and on
     * every reset. The defaults 0.6, 0.6, 110 and 0.5 give "aecho=0.6:0.6:110:0.5".
     */
    String echoFilter = "aecho=" + EchoParams.inGain + ":" + EchoParams.outGain + ":" + EchoParams.delay + ":" + EchoParams.decay;
    String outputPath;
    /**
     * Separates a preview from Next: the play button sets it, and onFinish reads it and clears it
     * after playing.
     */
    boolean pendingPlay = false;
    String recordedPath;

    MediaPlayer mediaPlayer;

    /**
     * Asks the media scanner to index the given path; the listener does nothing with the result.
     */
    private void scanFile(File dir) {
        MediaScannerConnection.scanFile(getApplicationContext(),
                new String[]{dir.toString()},
                null,
                new MediaScanListener());
    }

    private void initViews() {
        backLayout = (RelativeLayout) findViewById(R.id.back);
        nextText = (TextView) findViewById(R.id.nextTV);
        audioNameText = (TextView) findViewById(R.id.audioName);


        ingainLayout = (RelativeLayout) findViewById(R.id.ingain_rel);
        ingainText = (TextView) findViewById(R.id.ingain_tv);

        outgainLayout = (RelativeLayout) findViewById(R.id.outgain_rel);
        outgainText = (TextView) findViewById(R.id.outgain_tv);


        delayLayout = (RelativeLayout) findViewById(R.id.delay_rel);
        delayText = (TextView) findViewById(R.id.delay_tv);


        decayLayout = (RelativeLayout) findViewById(R.id.decay_rel);
        decayText = (TextView) findViewById(R.id.decay_tv);


        playButton = (Button) findViewById(R.id.playbtn);

        // The load result and any exception are ignored, so nothing here reports whether FFmpeg is
        // ready.
        try {
            if (ffmpeg == null) {
                ffmpeg = FFmpeg.getInstance(this);
            }
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {

                }

                @Override
                public void onSuccess() {

                }
            });
        } catch (Exception e) {

        }


        mediaPlayer = new MediaPlayer();
        echoSwitch = (SwitchCompat) findViewById(R.id.echoswitch);
        echoParamsLayout = (LinearLayout) findViewById(R.id.echoParams);
        // A single fixed output file; each echo run overwrites it because the command passes -y.
        outputPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/" + ".Recordings/" + "EchoAudio.mp3";

        backLayout.setOnClickListener(this);
        nextText.setOnClickListener(this);
        playButton.setOnClickListener(this);
        ingainLayout.setOnClickListener(this);
        outgainLayout.setOnClickListener(this);
        delayLayout.setOnClickListener(this);
        decayLayout.setOnClickListener(this);


        ingainText.setText(EchoParams.inGain);
        outgainText.setText(EchoParams.outGain);
        delayText.setText(EchoParams.delay);
        decayText.setText(EchoParams.decay);
    }

    @Override
    public void onBackPressed() {
        // Restores the same defaults as the back button and clears music2Path and music2Name, so
        // leaving by either route discards the echo settings and the selection.
        EchoParams.inGain = "0.6";
        EchoParams.outGain = "0.6";
        EchoParams.delay = "110";
        EchoParams.decay = "0.5";
        echoFilter = "aecho=" + EchoParams.inGain + ":" + EchoParams.outGain + ":" + EchoParams.delay + ":" + EchoParams.decay;
        mediaPlayer.stop();
        MainActivity.music2Path = null;
        MainActivity.music2Name = null;
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Every case stops and resets the player first, so no audio keeps playing while
                // the user leaves, continues or edits a setting.
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                EchoParams.inGain = "0.6";
                EchoParams.outGain = "0.6";
                EchoParams.delay = "110";
                EchoParams.decay = "0.5";
                echoFilter = "aecho=" + EchoParams.inGain + ":" + EchoParams.outGain + ":" + EchoParams.delay + ":" + EchoParams.decay;
                MainActivity.music2Path = null;
                MainActivity.music2Name = null;
                finish();
                break;

            case R.id.nextTV:
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                if (echoEnabled) {
                    LoadingDialog.showProgress(RecordedAudioActivity.this);
                    // music2Path is set before FFmpeg runs. pendingPlay stays false here, so
                    // onFinish closes the screen once the output is written.
                    MainActivity.music2Path = outputPath;
                    new EchoTask().execute();
                } else {
                    MainActivity.music2Path = recordedPath;
                    finish();
                }


                break;

            case R.id.playbtn:
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                Log.d("recordedPath", "" + recordedPath);
                if (echoEnabled) {
                    LoadingDialog.showProgress(RecordedAudioActivity.this);
                    // With pendingPlay set, onFinish plays the processed file instead of closing
                    // the screen.
                    pendingPlay = true;
                    new EchoTask().execute();
                } else {
                    Log.d("recordedPath", "IN ELSE:>>" + recordedPath);
                    // A fresh player is created for each raw preview, and the recording is
                    // prepared synchronously before it starts.
                    mediaPlayer.release();
                    mediaPlayer = new MediaPlayer();
                    try {
                        mediaPlayer.setDataSource(recordedPath);
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;

            case R.id.ingain_rel:
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                Intent ingainIntent = new Intent(RecordedAudioActivity.this, EchoParamActivity.class);
                // The "pp" value tells EchoParamActivity which setting to edit; across these
                // cases, 1 is in-gain, 2 out-gain, 3 delay and 4 decay.
                ingainIntent.putExtra("pp", 1);
                startActivity(ingainIntent);
                break;


            case R.id.outgain_rel:
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                Intent outgainIntent = new Intent(RecordedAudioActivity.this, EchoParamActivity.class);
                outgainIntent.putExtra("pp", 2);
                startActivity(outgainIntent);
                break;


            case R.id.delay_rel:
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                Intent delayIntent = new Intent(RecordedAudioActivity.this, EchoParamActivity.class);
                delayIntent.putExtra("pp", 3);
                startActivity(delayIntent);
                break;


            case R.id.decay_rel:
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                Intent decayIntent = new Intent(RecordedAudioActivity.this, EchoParamActivity.class);
                decayIntent.putExtra("pp", 4);
                startActivity(decayIntent);
                break;

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorded_audio);
        initViews();

        // The screen requires this extra, because the next line calls substring on it. The label
        // shows the text after the last slash.
        recordedPath = getIntent().getStringExtra("path");
        audioNameText.setText("" + recordedPath.substring(recordedPath.lastIndexOf("/") + 1));
        Log.d("recordedPath", "" + recordedPath);

        echoSwitch.setChecked(true);
        echoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                // Turning echo off hides the parameter rows and makes Play and Next use the raw
                // recording.
                echoEnabled = isChecked;
                if (echoEnabled)
                    echoParamsLayout.setVisibility(View.VISIBLE);
                else
                    echoParamsLayout.setVisibility(View.GONE);
            }
        });

    }

    @Override
    protected void onDestroy() {
        // The progress dialog and the player go with this screen.
        LoadingDialog.dismissProgress();
        mediaPlayer.release();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Runs again when EchoParamActivity returns, so edited values reach both the labels and
        // echoFilter before the next FFmpeg run.
        ingainText.setText(EchoParams.inGain);
        outgainText.setText(EchoParams.outGain);
        delayText.setText(EchoParams.delay);
        decayText.setText(EchoParams.decay);
        echoFilter = "aecho=" + EchoParams.inGain + ":" + EchoParams.outGain + ":" + EchoParams.delay + ":" + EchoParams.decay;
        super.onResume();
    }

    @SuppressLint("StaticFieldLeak")
    private class EchoTask extends AsyncTask<Void, String, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // -map 0 keeps every input stream, -c:v copy passes any video or cover stream through
            // unchanged, and -af applies the echo and then raises the volume by a factor of 6.5.
            // With the defaults the filter is "aecho=0.6:0.6:110:0.5,volume=6.5".
            String[] cmd = new String[]{"-y", "-i", recordedPath, "-map", "0", "-c:v", "copy", "-af", echoFilter + ",volume=6.5", outputPath};
            try {
                // The outcome is reported through FfmpegCallback, not through this task's
                // onPostExecute. If a command is already running, the exception is only logged.
                ffmpeg.execute(cmd, new FfmpegCallback());
            } catch (FFmpegCommandAlreadyRunningException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        @Override
        protected void onPreExecute() {
            Log.d("ffmpegTesting", "" + echoFilter);
            super.onPreExecute();
        }
    }

    private class FfmpegCallback extends ExecuteBinaryResponseHandler {

        @Override
        public void onSuccess(String message) {
            Log.d("ffmpegExecuting", "Succeed :>> " + message);

        }

        @Override
        public void onStart() {
            Log.d("ffmpegExecuting", "started");
        }

        @Override
        public void onProgress(String message) {
            Log.d("ffmpegExecuting", "onProgress :>> " + message);

        }

        @Override
        public void onFailure(String message) {
            // Hides the progress dialog shown by Play or Next and logs FFmpeg's message.
            LoadingDialog.dismissProgress();
            Log.d("ffmpegExecuting", "Failed :>> " + message);
        }

        @Override
        public void onFinish() {
            Log.d("ffmpegExecuting", "finished");
            LoadingDialog.dismissProgress();
            // For a preview, the output file plays in a new player and the flag is cleared; for
            // Next, the screen closes instead.
            if (pendingPlay) {
                try {
                    mediaPlayer.release();
                    mediaPlayer = new MediaPlayer();

                    mediaPlayer.setDataSource(outputPath);
                    Log.d("ffmpegExecuting", "finished>>" + outputPath);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                pendingPlay = false;
            } else
                finish();
            // Rescans the app folder so the new echo file appears in the device's media index.
            scanFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name)));


        }
    }

    private class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
        @Override
        public void onScanCompleted(String s, Uri uri) {
        }
    }

}
