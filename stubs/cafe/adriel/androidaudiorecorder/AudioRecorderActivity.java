// Stand-in for AndroidAudioRecorder's recorder screen, built in code: a status line and a Record
// button that records the microphone to the file path (MediaRecorder, MPEG-4/AAC) and then reads
// Stop; Stop returns RESULT_OK, back stops and returns RESULT_CANCELED; written from this app's callers.
package cafe.adriel.androidaudiorecorder;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AudioRecorderActivity extends Activity {
    static final String EXTRA_FILE_PATH = "filePath", EXTRA_AUTO_START = "autoStart";
    private MediaRecorder recorder;
    private TextView status;
    private Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        status = new TextView(this);
        status.setText("Ready");
        button = new Button(this);
        button.setText("Record");
        button.setOnClickListener(v -> {
            if (recorder == null) {
                start();
            } else {
                stop();
                setResult(RESULT_OK);
                finish();
            }
        });
        layout.addView(status);
        layout.addView(button);
        setContentView(layout);
        if (getIntent().getBooleanExtra(EXTRA_AUTO_START, false)) start();
    }

    private void start() {
        MediaRecorder r = new MediaRecorder();
        try {
            r.setAudioSource(MediaRecorder.AudioSource.MIC);
            // Writes MPEG-4 with AAC audio, unlike the library, whose recorder saves WAV audio.
            r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            r.setOutputFile(getIntent().getStringExtra(EXTRA_FILE_PATH));
            r.prepare();
            r.start();
            recorder = r;
            status.setText("Recording");
            button.setText("Stop");
        } catch (Exception e) {
            r.release();
            status.setText("Cannot record: " + e);
        }
    }

    private void stop() {
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            status.setText("Cannot stop: " + e);
        }
        recorder.release();
        recorder = null;
    }

    @Override
    public void onBackPressed() {
        if (recorder != null) stop();
        setResult(RESULT_CANCELED);
        finish();
    }
}
