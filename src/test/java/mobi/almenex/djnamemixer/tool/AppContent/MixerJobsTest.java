/*
 * Runs the mixer's user journeys end to end under Robolectric: each test starts from a freshly
 * set-up MainActivity, taps through the screens it opens and feeds results back as a picker,
 * recorder or speech engine would. Audio comes from real ffmpeg-made files whose lengths are
 * registered with the shadow media classes, and every MediaPlayer created is collected so tests
 * can check which one plays. The selections are static on MainActivity and EchoParams, so they are
 * reset before each test, and merges and echo renders are awaited by pumping the main looper.
 */
package mobi.almenex.djnamemixer.tool.AppContent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.djmixertool.djname.djstudio.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mobi.almenex.djnamemixer.tool.SplashExit.activities.ShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5-11 and 13 of NOTES.md, run from their start as a user would, on files made by ffmpeg. */
@RunWith(RobolectricTestRunner.class)
public class MixerJobsTest {
    /**
     * Kept so tests can pause and resume the mixer, as happens on return from another screen.
     */
    private ActivityController<MainActivity> mainScreen;
    private MainActivity main;
    /**
     * Every MediaPlayer created during the test, in creation order, filled by the shadow create
     * listener.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void openMixer() {
        Audio.reset();
        // Registered before setup, so players made while the mixer starts are caught too.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainScreen.get();
    }

    private <T extends Activity> T next(Activity from, Class<T> screen) {
        // Takes the next started intent off the queue, checks its target class and builds that
        // screen from the same intent, extras included.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static View row(Activity screen, int list, int index) {
        // The rel view inside a row is the one that takes the tap in these lists.
        return ((ViewGroup) screen.findViewById(list)).getChildAt(index).findViewById(R.id.rel);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private String backToMixer(int label) {
        // Pause then resume mirrors coming back from a picking screen, before the label is read.
        mainScreen.pause().resume();
        return text(main, label);
    }

    @Test
    public void track1ToneNoneAndPickedFile() throws Exception {
        main.findViewById(R.id.music1Lay).performClick();
        MusicFilesActivity tones = next(main, MusicFilesActivity.class);
        // Row 3 is Beats Mix; choosing it copies the raw clip into .Ringtones under its resource
        // id and closes the list.
        row(tones, R.id.musicListRV, 3).performClick();
        assertTrue(tones.isFinishing());
        assertEquals(new File(Audio.appDir(), ".Ringtones/" + R.raw.beatsmix + ".mp3").getPath(), MainActivity.music1Path);
        // The copied clip is real audio of about 8 s, as measured by ffprobe.
        assertEquals(8.0, Audio.seconds(MainActivity.music1Path), 0.1);
        assertEquals("Beats Mix", backToMixer(R.id.music1));

        main.findViewById(R.id.music1Lay).performClick();
        tones = next(main, MusicFilesActivity.class);
        // Reopening shows the chosen row ticked and leaves the None row at index 0 unticked.
        assertEquals(View.VISIBLE, row(tones, R.id.musicListRV, 3).findViewById(R.id.ticked).getVisibility());
        assertEquals(View.GONE, row(tones, R.id.musicListRV, 0).findViewById(R.id.ticked).getVisibility());
        row(tones, R.id.musicListRV, 0).performClick();
        // None clears the path, and the label reads None.
        assertNull(MainActivity.music1Path);
        assertEquals("None", backToMixer(R.id.music1));

        main.findViewById(R.id.music1Lay).performClick();
        tones = next(main, MusicFilesActivity.class);
        tones.findViewById(R.id.fab).performClick();
        Intent pick = shadowOf(tones).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The picked song sits outside the app's folder, in a Music folder beside it.
        String song = Audio.tone(Audio.appDir().getParent() + "/Music/song.mp3", 3);
        Uri picked = Uri.fromFile(new File(song));
        // Also registered under the Uri's text, so a player given the Uri itself can prepare it.
        Audio.register(picked.toString(), 3000);
        shadowOf(tones).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // A file Uri resolves to its own path.
        assertEquals(song, MainActivity.music1Path);
        assertTrue(tones.isFinishing());
        assertEquals("song.mp3", backToMixer(R.id.music1));
    }

    @Test
    public void delayCopiesSilenceAndShowsLabel() throws Exception {
        main.findViewById(R.id.delayLay).performClick();
        DelaytimeActivity delays = next(main, DelaytimeActivity.class);
        // Row 2 gives the 10 s silence, copied into .Silence under its raw resource id.
        row(delays, R.id.musicListRV, 2).performClick();
        assertTrue(delays.isFinishing());
        assertEquals(new File(Audio.appDir(), ".Silence/" + R.raw.s10 + ".mp3").getPath(), MainActivity.silencePath);
        assertEquals(10.0, Audio.seconds(MainActivity.silencePath), 0.1);
        assertEquals("10 Seconds", backToMixer(R.id.delaytime));

        // A clip that cannot be written is not chosen: here a file stands where .Silence goes.
        File silence = new File(Audio.appDir(), ".Silence");
        for (File clip : silence.listFiles()) clip.delete();
        // The clips are deleted first because File.delete fails on a non-empty folder; the plain
        // file left in its place blocks the copy.
        assertTrue(silence.delete() && silence.createNewFile());
        main.findViewById(R.id.delayLay).performClick();
        row(next(main, DelaytimeActivity.class), R.id.musicListRV, 3).performClick();
        // Picking row 3 then cannot write its clip, so the path stays null and the label reads
        // None.
        assertNull(MainActivity.silencePath);
        assertEquals("None", backToMixer(R.id.delaytime));
    }

    @Test
    public void secondTrackNoneAndPickedFile() throws Exception {
        // Preset to a dummy value so that choosing None visibly clears both fields.
        MainActivity.music2Path = MainActivity.music2Name = "x";
        main.findViewById(R.id.music2Lay).performClick();
        // Row 0 of the mixer's own second-track list is None; it acts in place without opening a
        // new screen.
        row(main, R.id.musiclistRecyclerView, 0).performClick();
        assertNull(MainActivity.music2Path);
        assertEquals("None", text(main, R.id.music2));

        main.findViewById(R.id.music2Lay).performClick();
        row(main, R.id.musiclistRecyclerView, 2).performClick();
        // Row 2 asks the system picker for audio with GET_CONTENT.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        String name = Audio.tone(Audio.appDir().getParent() + "/Music/name.mp3", 2);
        // A picker hands back a media store Uri; the store's data column holds the file's path.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            // Answers every query with one row whose data column holds the file's path, whatever
            // Uri or columns are asked for; this column is what UriPathResolver.getPath reads for
            // content Uris.
            public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
                MatrixCursor row = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
                row.addRow(new Object[]{name});
                return row;
            }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String where, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
        });
        // A media store content Uri, resolved through the provider above to the file's path.
        Uri picked = Uri.parse("content://media/external/audio/media/7");
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(name, MainActivity.music2Path);
        // The label is the last segment of the resolved path.
        assertEquals("name.mp3", text(main, R.id.music2));
    }

    @Test
    public void secondTrackSpokenName() throws Exception {
        main.findViewById(R.id.music2Lay).performClick();
        // Row 1 opens the speech screen.
        row(main, R.id.musiclistRecyclerView, 1).performClick();
        TextToSpeechActivity speech = next(main, TextToSpeechActivity.class);
        ((EditText) speech.findViewById(R.id.editText)).setText("Alex");
        speech.findViewById(R.id.speak).performClick();
        ShadowTextToSpeech tts = shadowOf(speech.textToSpeech);
        // The shadow engine records the text it was asked to synthesize and the file it was to
        // write.
        assertEquals("Alex", tts.getLastSynthesizeToFileText());
        // The engine writes the spoken name, then reports it done.
        Audio.tone(tts.getLastSynthesizeToFile().getPath(), 1.5);
        // Reports completion under the utterance id the speech screen passed.
        tts.getUtteranceProgressListener().onDone("name");
        // Runs whatever the callback posted to the main thread before the next screen is looked
        // for.
        shadowOf(Looper.getMainLooper()).idle();
        RecordedAudioActivity echo = next(speech, RecordedAudioActivity.class);
        assertEquals(tts.getLastSynthesizeToFile().getPath(), echo.recordedPath);
        assertEquals(echo.recordedPath, MainActivity.music2Path);
        // The speech screen closes itself once it has handed the file over.
        assertTrue(speech.isFinishing());
    }

    @Test
    public void secondTrackRecordingAndCancel() throws Exception {
        main.findViewById(R.id.music2Lay).performClick();
        // Row 3 starts a recorder for a result.
        row(main, R.id.musiclistRecyclerView, 3).performClick();
        Intent recorder = shadowOf(main).getNextStartedActivityForResult().intent;
        // Cancelling the recorder shows a toast and leaves the second-track choice at 0.
        shadowOf(main).receiveResult(recorder, Activity.RESULT_CANCELED, null);
        assertEquals("No audio is recorded.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, MainActivity.selectedOption);

        row(main, R.id.musiclistRecyclerView, 3).performClick();
        recorder = shadowOf(main).getNextStartedActivityForResult().intent;
        // The recorder is told where to write through its filePath extra; the test writes a 2 s
        // tone there, as a recording would.
        String recorded = Audio.tone(recorder.getStringExtra("filePath"), 2);
        shadowOf(main).receiveResult(recorder, Activity.RESULT_OK, new Intent());
        assertEquals(recorded, MainActivity.music2Path);
        assertEquals("RecordedAudio.mp3", text(main, R.id.music2));
        // A successful recording also opens the echo screen on the same file.
        assertEquals(recorded, next(main, RecordedAudioActivity.class).recordedPath);
    }

    private ActivityController<RecordedAudioActivity> echoScreen(String recorded) {
        // Opens the echo screen directly on a recording, with its path in the "path" extra, as the
        // other routes do.
        Intent intent = new Intent(main, RecordedAudioActivity.class).putExtra("path", recorded);
        return Robolectric.buildActivity(RecordedAudioActivity.class, intent).setup();
    }

    @Test
    public void closingTheEchoScreenTakesItsProgressAlong() throws Exception {
        String recorded = Audio.tone(Audio.appDir() + "/.Recordings/RecordedAudio.mp3", 2);
        // Registers the echo output's length ahead of time, since that file is played once it is
        // rendered.
        Audio.register(Audio.appDir() + "/.Recordings/EchoAudio.mp3", 2000);
        ActivityController<RecordedAudioActivity> screen = echoScreen(recorded);
        RecordedAudioActivity echo = screen.get();
        echo.findViewById(R.id.playbtn).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Tearing the screen down while it renders must dismiss the progress dialog.
        screen.pause().stop().destroy();
        assertFalse(progress.isShowing());
        // Waits for the pending render to finish so it does not outlive the test.
        Audio.await(() -> !echo.pendingPlay);
    }

    private void pick(RecordedAudioActivity echo, int param, int index) {
        echo.findViewById(param).performClick();
        // Each parameter row opens the choice screen, where tapping the row at index sets that
        // value.
        row(next(echo, EchoParamActivity.class), R.id.recyclerView, index).performClick();
    }

    @Test
    public void echoOffOnPreviewAndBack() throws Exception {
        String recorded = Audio.tone(Audio.appDir() + "/.Recordings/RecordedAudio.mp3", 2);
        RecordedAudioActivity echo = echoScreen(recorded).get();
        ((SwitchCompat) echo.findViewById(R.id.echoswitch)).performClick();
        echo.findViewById(R.id.nextTV).performClick();
        assertEquals(recorded, MainActivity.music2Path);
        assertTrue(echo.isFinishing());

        ActivityController<RecordedAudioActivity> screen = echoScreen(recorded);
        echo = screen.get();
        echo.findViewById(R.id.ingain_rel).performClick();
        EchoParamActivity gains = next(echo, EchoParamActivity.class);
        // Row 5 is ticked for the default in gain of 0.6.
        assertEquals(View.VISIBLE, row(gains, R.id.recyclerView, 5).findViewById(R.id.ticked).getVisibility());
        row(gains, R.id.recyclerView, 7).performClick();
        pick(echo, R.id.outgain_rel, 8);
        pick(echo, R.id.delay_rel, 40);
        pick(echo, R.id.decay_rel, 2);
        // Pause and resume bring the four picks into the filter string: in gain 0.8, out gain 0.9,
        // delay 500 ms and decay 0.3.
        screen.pause().resume();
        assertEquals("aecho=0.8:0.9:500:0.3", echo.echoFilter);
        assertEquals("500", text(echo, R.id.delay_tv));

        // This is the same EchoAudio path the render writes, registered so the player can prepare
        // it.
        String echoed = Audio.register(Audio.appDir() + "/.Recordings/EchoAudio.mp3", 2000);
        echo.findViewById(R.id.playbtn).performClick();
        RecordedAudioActivity shown = echo;
        // Play renders first; once nothing is pending, the rendered file is playing.
        Audio.await(() -> !shown.pendingPlay);
        assertTrue(echo.mediaPlayer.isPlaying());

        echo.findViewById(R.id.nextTV).performClick();
        // With echo on, next hands on the rendered file instead of the recording.
        assertEquals(echoed, MainActivity.music2Path);
        Audio.await(shown::isFinishing);
        assertEquals(2.5, Audio.seconds(echoed), 0.1); // aecho adds its 500 ms tail

        echo = echoScreen(recorded).get();
        // Back restores the default echo values in EchoParams and in the filter, and drops the
        // second track.
        echo.onBackPressed();
        assertEquals("aecho=0.6:0.6:110:0.5", echo.echoFilter);
        assertEquals("0.6", EchoParams.inGain);
        assertNull(MainActivity.music2Path);
    }

    private void setTracks(double music, double name) throws Exception {
        // The mixer's setup has already set silencePath, so only its length is registered.
        Audio.register(MainActivity.silencePath);
        MainActivity.music1Path = Audio.tone(Audio.appDir() + "/.Ringtones/music.mp3", music);
        MainActivity.music2Path = Audio.tone(Audio.appDir() + "/.Recordings/RecordedAudio.mp3", name);
    }

    @Test
    public void previewAlternatesNameAndSilence() throws Exception {
        main.findViewById(R.id.play).performClick();
        // With no tracks chosen, play shows an alert with the music_path_empty message.
        assertEquals(main.getString(R.string.music_path_empty), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        setTracks(10, 3);
        // Cleared so that the first three players are the ones play makes: music, name and
        // silence.
        players.clear();
        main.findViewById(R.id.play).performClick();
        MediaPlayer music = players.get(0), name = players.get(1), silence = players.get(2);
        assertTrue(music.isPlaying() && name.isPlaying() && !silence.isPlaying());
        // After 3.1 s the 3 s name has ended and the silence plays, while the music keeps going.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertTrue(music.isPlaying() && !name.isPlaying() && silence.isPlaying());
        // 2.1 s later, 5.2 s in, the silence is over and the name plays again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(music.isPlaying() && name.isPlaying() && !silence.isPlaying());
    }

    @Test
    public void saveMergesAndOpensShare() throws Exception {
        setTracks(10, 3);
        Audio.tone(Audio.appDir() + "/Merged/party.mp3", 2); // an earlier mix of that name is replaced
        main.findViewById(R.id.save).performClick();
        Dialog names = ShadowDialog.getLatestDialog();
        ((EditText) names.findViewById(R.id.editText)).setText("party");
        names.findViewById(R.id.okay).performClick();
        assertFalse(names.isShowing());
        // Okay closes the name dialog, and a MaterialDialog progress takes its place.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof MaterialDialog && progress.isShowing());
        Audio.await(() -> MainActivity.music1Path == null);
        assertFalse(progress.isShowing());
        // A finished merge clears both tracks; the wait uses music1Path, and this checks
        // music2Path.
        assertNull(MainActivity.music2Path);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        String merged = Audio.appDir() + "/Merged/party.mp3";
        assertEquals(merged, share.getStringExtra("path"));
        // The mix lasts as long as the 10 s music, not the 3 s name, and replaces the earlier 2 s
        // file of the same name.
        assertEquals(10.0, Audio.seconds(merged), 0.2);
    }

    @Test
    public void failedMergeOpensNoShareAndKeepsTheTracks() throws Exception {
        setTracks(10, 3);
        // Text in place of audio makes ffmpeg fail on the name track.
        Files.write(Paths.get(MainActivity.music2Path), "not audio".getBytes());
        main.findViewById(R.id.save).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okay).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog closing marks the end of the failed run.
        Audio.await(() -> !progress.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Audio could not be generated", ShadowToast.getTextOfLatestToast());
        assertNotNull(MainActivity.music2Path);
        // A failed merge gives no share screen, shows a toast, keeps the tracks and leaves no file
        // in Merged.
        assertEquals(0, new File(Audio.appDir(), "Merged").list().length);
    }

    @Test
    public void shareScreenPlaysAndShares() throws Exception {
        String merged = Audio.tone(Audio.appDir() + "/Merged/party.mp3", 2);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, new Intent().putExtra("path", merged)).setup().get();
        assertEquals("party.mp3", text(share, R.id.audioName));
        share.findViewById(R.id.play).performClick();
        // The newest player is the one the play button made.
        assertTrue(players.get(players.size() - 1).isPlaying());
        share.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared content Uri's path is the merged file's path, and the Uri opens to the same
        // bytes.
        assertEquals(merged, stream.getPath());
        Audio.assertOpensTo(share, stream, new File(merged));
    }

    @Test
    public void volumeBarSetsMusicVolume() {
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        SeekBar bar = main.findViewById(R.id.volumeSB);
        // The bar spans the music stream's whole volume range, and moving it sets that stream's
        // volume directly.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.getMax());
        bar.setProgress(3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
