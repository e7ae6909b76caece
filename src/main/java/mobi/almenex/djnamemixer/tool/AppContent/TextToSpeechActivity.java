/*
 * Turns a typed name into speech saved as a WAV file in the app's recordings folder, then makes
 * that file the mixer's second track and opens the echo screen on it. The speak button starts
 * synthesis, and the listener's onDone hops to the UI thread to call openSpokenName, which sets
 * the shared MainActivity fields before starting the next screen.
 */
package mobi.almenex.djnamemixer.tool.AppContent;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.djmixertool.djname.djstudio.R;

import java.io.File;

import mobi.almenex.djnamemixer.tool.SplashExit.util.AppConfig;

/**
 * Speaks a typed name into a file in the recordings folder, hands it on as the second track and
 * opens it in the recorded audio screen.
 */
public class TextToSpeechActivity extends AppCompatActivity {
    EditText nameInput;
    TextToSpeech textToSpeech;
    String speechPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_to_speech);
        nameInput = (EditText) findViewById(R.id.editText);
        nameInput.setTypeface(AppConfig.getAppFont(this));
        File recDir = new File(Environment.getExternalStorageDirectory(), "/" + getString(R.string.app_name) + "/.Recordings");
        if (!recDir.exists()) recDir.mkdirs();
        // The file name is fixed, so each new synthesis overwrites the previous spoken name at the
        // same path.
        speechPath = recDir.getAbsolutePath() + "/SpokenName.wav";

        textToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
            }
        });
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                // Called off the main thread once the file is written.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openSpokenName();
                    }
                });
            }

            @Override
            public void onError(String utteranceId) {
            }
        });

        findViewById(R.id.speak).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so a name of only spaces counts as empty and gets the error
                // instead of being synthesized.
                String name = nameInput.getText().toString().trim();
                if (name.isEmpty()) {
                    nameInput.setError(getString(R.string.error_name));
                    return;
                }
                // The target file comes from the path fixed in onCreate; completion arrives later
                // through the listener set above, tagged with the utterance id "name".
                textToSpeech.synthesizeToFile(name, null, new File(speechPath), "name");
            }
        });
    }

    private void openSpokenName() {
        MainActivity.music2Path = speechPath;
        // The display name is the part after the last slash, so here it is "SpokenName.wav".
        MainActivity.music2Name = speechPath.substring(speechPath.lastIndexOf("/") + 1);
        Intent echoScreen = new Intent(this, RecordedAudioActivity.class);
        echoScreen.putExtra("path", speechPath);
        startActivity(echoScreen);
        // Finishing takes this screen off the back stack, so backing out of the echo screen does
        // not return to name entry.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Releases the speech engine made in onCreate before the activity goes away.
        textToSpeech.shutdown();
        super.onDestroy();
    }
}
