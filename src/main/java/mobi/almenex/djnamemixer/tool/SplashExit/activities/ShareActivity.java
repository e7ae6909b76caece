/*
 * Plays and shares a finished mix whose path comes in the "path" extra. Each play tap releases the
 * previous MediaPlayer and prepares a new one synchronously from the file; the other button sends
 * the file as a FileProvider content Uri through a chooser. The last player is released in
 * onDestroy.
 */
package mobi.almenex.djnamemixer.tool.SplashExit.activities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.djmixertool.djname.djstudio.R;

import java.io.File;
import java.io.IOException;

import mobi.almenex.djnamemixer.tool.SplashExit.util.AppConfig;

/**
 * Shows a merged file (extra "path"), plays it and shares it.
 */
public class ShareActivity extends AppCompatActivity implements View.OnClickListener {
    private File audioFile;
    private MediaPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        audioFile = new File(getIntent().getStringExtra("path"));
        TextView nameText = (TextView) findViewById(R.id.audioName);
        nameText.setTypeface(AppConfig.getAppFont(this));
        nameText.setText(audioFile.getName());
        findViewById(R.id.play).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.play) {
            // Releasing before replacing means repeated taps restart playback from the beginning
            // instead of stacking players.
            if (player != null) player.release();
            player = new MediaPlayer();
            try {
                player.setDataSource(audioFile.getAbsolutePath());
                player.prepare();
                player.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("audio/*");
            // The authority string must match a FileProvider declared for the app, or
            // getUriForFile throws.
            share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(), "mobi.almenex.djnamemixer.tool.provider", audioFile));
            // Lets the receiving app read the content Uri without holding storage permission
            // itself.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(share, "Share audio File"));
        }
    }

    @Override
    protected void onDestroy() {
        if (player != null) player.release();
        super.onDestroy();
    }
}
