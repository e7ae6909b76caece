package mobi.almenex.djnamemixer.tool.AppContent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Test helper: real audio made by ffmpeg, the host's duration report, waiting for ffmpeg. */
final class Audio {

    /** The app's folder on the test's fresh external storage. */
    static File appDir() {
        // The name must equal the app's app_name string, which the screens use to build their
        // folder paths.
        return new File(Environment.getExternalStorageDirectory(), "DJ Name Mixer");
    }

    /** Writes a tone of the given length to path with ffmpeg and registers it with the host. */
    static String tone(String path, double seconds) throws Exception {
        new File(path).getParentFile().mkdirs();
        // -y overwrites an existing file, and "-v error" limits the output to errors so that a
        // failure message stays readable. The output format follows the path's extension.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, path);
        return register(path);
    }

    /** Reports the file's real length to MediaMetadataRetriever and MediaPlayer, as a device does. */
    static String register(String path) throws Exception {
        // The length is rounded to whole milliseconds: 2.0 s from ffprobe gives 2000.
        return register(path, (int) Math.round(seconds(path) * 1000));
    }

    /** The same for a file or Uri (as text) not written yet, of known length. */
    static String register(String path, int ms) {
        // The shadows know only the lengths registered here. The key must be exactly the path or
        // Uri text the code later hands to the retriever or player.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        // The second MediaInfo argument is the preparation delay; 0 makes prepare finish at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(ms, 0));
        return path;
    }

    static double seconds(String path) throws Exception {
        // csv=p=0 prints only the number, such as "8.000000", so trimming it is enough to parse.
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path).trim());
    }

    /** Opens a shared Uri as a receiving app would, and checks that it gives the file's bytes. */
    static void assertOpensTo(Context app, Uri shared, File file) throws Exception {
        try (InputStream in = app.getContentResolver().openInputStream(shared)) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }
    }

    /** Runs the main looper (where ffmpeg's callbacks land) until the condition holds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Gives up after 60 s, checking every 50 ms. Each idle runs the callbacks that ffmpeg has
        // posted to the main looper so far.
        for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A fresh start: the selections the screens share are static and outlive a test. */
    static void reset() {
        MainActivity.music1Path = MainActivity.music2Path = MainActivity.music1Name = MainActivity.music2Name = null;
        MainActivity.silencePath = MainActivity.delayText = null;
        MainActivity.selectedOption = EchoParams.selectedIndex = EchoParams.selectedDelay = 0;
        EchoParams.inGain = EchoParams.outGain = "0.6";
        EchoParams.delay = "110";
        EchoParams.decay = "0.5";
    }

    private static String run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Closing stdin gives the process end of input at once, so it cannot wait for input.
        p.getOutputStream().close();
        // The output is read before waitFor so that a full pipe cannot block the process. Errors
        // are merged in, so they become the assertion's message.
        String out = new String(p.getInputStream().readAllBytes());
        assertTrue(out, p.waitFor() == 0);
        return out;
    }
}
