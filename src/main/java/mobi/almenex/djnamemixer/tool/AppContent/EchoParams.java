package mobi.almenex.djnamemixer.tool.AppContent;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Selections shared between the mixer screens: the echo filter values, the ticked rows, and two
 * small file helpers.
 */
public class EchoParams {

    /**
     * Kept as text because the values go straight into the echo filter string; the defaults give
     * "aecho=0.6:0.6:110:0.5", and Audio.reset in the tests restores these same values.
     */
    public static String inGain = "0.6";
    public static String outGain = "0.6";
    public static String delay = "110";
    public static String decay = "0.5";

    public static int selectedIndex;
    public static int selectedDelay;
    public static int delayIndex;
    public static int decayIndex;

    public static String getNameWithoutExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // A name with no dot, or whose only dot comes first, is returned whole: "a.b.mp3" gives
        // "a.b", ".mp3" stays ".mp3".
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    /**
     * Drops the media store row of a deleted file, so media apps stop listing it.
     */
    public static void removeFromMediaStore(Context context, File file, String mime) {
        // Mime types that are not audio use the general files table. Any failure is only logged,
        // so callers go on as if the row were gone.
        Uri table = mime.startsWith("audio") ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Files.getContentUri("external");
        try {
            context.getContentResolver().delete(table, MediaStore.MediaColumns.DATA + "=?",
                    new String[]{file.getAbsolutePath()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
