/*
 * Checks the mixer's core rules below the screens: private members are reached by reflection to
 * compute the repeat count, read the ffmpeg command an AudioMerger builds and feed its progress
 * listener lines of ffmpeg output. Shared static selections are reset before each test. Merges run
 * real ffmpeg, and Audio.await pumps the main looper until MainActivity.music1Path is cleared,
 * which the tests take as the end of a merge.
 */
package mobi.almenex.djnamemixer.tool.AppContent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.djmixertool.djname.djstudio.R;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The rules the mixer jobs rest on: repeat count, concat command, progress, name checks. */
@RunWith(RobolectricTestRunner.class)
public class MixRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Audio.reset();
    }

    private static int repeatCount(MainActivity main, int music, int name, int silence) throws Exception {
        // These paths need not exist: Audio.register only tells the shadow retriever and player
        // their lengths in ms.
        MainActivity.music1Path = Audio.register("/m1-" + music + ".mp3", music);
        MainActivity.music2Path = Audio.register("/m2-" + name + ".mp3", name);
        MainActivity.silencePath = Audio.register("/s-" + silence + ".mp3", silence);
        // computeRepeatCount is private, so it is called by reflection on the live screen.
        Method count = MainActivity.class.getDeclaredMethod("computeRepeatCount");
        count.setAccessible(true);
        return (int) count.invoke(main);
    }

    @Test
    public void repeatCountCoversTheLongerTrackAndSwapsWhenTrack2IsLonger() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The expected counts agree with dividing the longer track by the shorter track plus
        // silence and rounding up: 10000 / (3000 + 1000) = 2.5 gives 3, and 5000 / (5000 + 1000)
        // gives 1.
        assertEquals(3, repeatCount(main, 10000, 3000, 1000));
        assertFalse(main.swapped);
        // With the lengths exchanged the count stays 3, but swapped is set because track 2 is now
        // the longer one.
        assertEquals(3, repeatCount(main, 3000, 10000, 1000));
        assertTrue(main.swapped);
        assertEquals(1, repeatCount(main, 5000, 5000, 1000));
        assertFalse(main.swapped);
    }

    @SuppressWarnings("unchecked")
    private static List<String> merge(boolean swapped, String name) throws Exception {
        // Constructing the merger starts the merge; commandArgs is read straight afterwards, while
        // ffmpeg runs.
        AudioMerger merger = new AudioMerger(RuntimeEnvironment.getApplication(), 3, swapped, name);
        Field args = AudioMerger.class.getDeclaredField("commandArgs");
        args.setAccessible(true);
        List<String> command = (List<String>) args.get(merger);
        // The merge counts as finished once music1Path is cleared, and the output file must then
        // be non-empty.
        Audio.await(() -> MainActivity.music1Path == null);
        assertTrue(new File(Audio.appDir(), "Merged/" + name + ".mp3").length() > 0);
        return command;
    }

    @Test
    public void concatRepeatsTrack2WithSilenceOrTrack1Alone() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Setup has already filled silencePath, so only its length needs registering.
        String silence = Audio.register(MainActivity.silencePath);
        String longer = Audio.tone(Audio.appDir() + "/long.mp3", 8);
        String shorter = Audio.tone(Audio.appDir() + "/short.mp3", 1);
        MainActivity.music1Path = longer;
        MainActivity.music2Path = shorter;
        // Not swapped: track 1 (8 s) is longer, so the 1 s name and the silence alternate three
        // times, giving six concat inputs; 16 elements cover the six -i pairs plus the filter and
        // map options.
        assertEquals(Arrays.asList("-i", shorter, "-i", silence, "-i", shorter, "-i", silence, "-i", shorter, "-i", silence,
                "-filter_complex", "[0:0][1:0][2:0][3:0][4:0][5:0]concat=n=6:v=0:a=1[out]", "-map", "[out]"),
                merge(false, "track2").subList(0, 16));

        MainActivity.silencePath = silence;
        MainActivity.music1Path = shorter;
        MainActivity.music2Path = longer;
        // Swapped: track 1 now holds the shorter tone and is repeated three times with no silence
        // between, so there are three inputs, n=3, and ten elements in all.
        assertEquals(Arrays.asList("-i", shorter, "-i", shorter, "-i", shorter,
                "-filter_complex", "[0:0][1:0][2:0]concat=n=3:v=0:a=1[out]", "-map", "[out]"),
                merge(true, "track1").subList(0, 10));
    }

    @Test
    public void saveMixesWithoutConcatWhenTheTracksAreAboutAsLong() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Audio.register(MainActivity.silencePath);
        // 20 s of music against a 19 s name: the merged file is expected to last 19 s, within 0.2
        // s.
        MainActivity.music1Path = Audio.tone(Audio.appDir() + "/music.mp3", 20);
        MainActivity.music2Path = Audio.tone(Audio.appDir() + "/name.mp3", 19);
        main.findViewById(R.id.save).performClick();
        Dialog names = ShadowDialog.getLatestDialog();
        ((EditText) names.findViewById(R.id.editText)).setText("even");
        names.findViewById(R.id.okay).performClick();
        // Waits for the merge started by the okay button before reading the path handed to the
        // next screen.
        Audio.await(() -> MainActivity.music1Path == null);
        String merged = Audio.appDir() + "/Merged/even.mp3";
        assertEquals(merged, shadowOf(main).getNextStartedActivity().getStringExtra("path"));
        assertEquals(19.0, Audio.seconds(merged), 0.2);
    }

    @Test
    public void progressFollowsTheTimeFfmpegReports() throws Exception {
        AudioMerger merger = new AudioMerger(context, 1, false, "p");
        // A determinate dialog with maximum 100, so the bar reads as a percentage.
        merger.progressDialog = new MaterialDialog.Builder(context).progress(false, 100, false).build();
        merger.duration = 20000; // the output's length in ms
        // The bar is found by position: the second child of the dialog's content view.
        ViewGroup content = (ViewGroup) ((ViewGroup) merger.progressDialog.findViewById(android.R.id.content)).getChildAt(0);
        ProgressBar bar = (ProgressBar) content.getChildAt(1);
        // FfmpegListener is a non-static inner class, so its constructor takes the enclosing
        // AudioMerger.
        Constructor<?> make = Class.forName(AudioMerger.class.getName() + "$FfmpegListener").getDeclaredConstructor(AudioMerger.class);
        make.setAccessible(true);
        ExecuteBinaryResponseHandler listener = (ExecuteBinaryResponseHandler) make.newInstance(merger);
        listener.onProgress("size=     235kB time=00:00:15.00 bitrate= 128.3kbits/s speed=94.1x");
        // time=00:00:15.00 is 15000 ms of the 20000 ms output, and 15000 / 20000 = 75 %.
        assertEquals(75, bar.getProgress());
        listener.onProgress("size=N/A time=N/A bitrate=N/A speed=N/A");
        listener.onProgress("  Stream #0:0: Audio: mp3, 44100 Hz, mono");
        // Lines with time=N/A or with no time at all leave the bar where it was.
        assertEquals(75, bar.getProgress());
    }

    @Test
    public void blankNamesAreRefused() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Fills all three track paths with registered lengths, so save gets as far as the name
        // dialog.
        repeatCount(main, 10000, 3000, 1000);
        main.findViewById(R.id.save).performClick();
        Dialog names = ShadowDialog.getLatestDialog();
        EditText name = names.findViewById(R.id.editText);
        name.setText("   ");
        names.findViewById(R.id.okay).performClick();
        assertTrue(names.isShowing());
        assertEquals(main.getString(R.string.error_name), name.getError().toString());
        // A refused name starts no merge, so the Merged folder is never created.
        assertFalse(new File(Audio.appDir(), "Merged").exists());

        TextToSpeechActivity speech = Robolectric.buildActivity(TextToSpeechActivity.class).setup().get();
        EditText spoken = speech.findViewById(R.id.editText);
        spoken.setText(" ");
        speech.findViewById(R.id.speak).performClick();
        assertEquals(main.getString(R.string.error_name), spoken.getError().toString());
        // A single space is refused on the speech screen too, and nothing is sent to the engine.
        assertNull(shadowOf(speech.textToSpeech).getLastSynthesizeToFileText());
    }
}
