/*
 * Drives the creations screen under Robolectric against real files on a fresh external storage.
 * make writes empty files with staged modification times and opens the screen, and helpers read
 * the row labels, open a row's more dialog and answer delete confirmations. Each test then checks
 * order, playback, sharing, deletion, renaming or the empty state through the views and dialogs a
 * user would touch.
 */
package mobi.almenex.djnamemixer.tool.AppContent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.djmixertool.djname.djstudio.R;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Job 12: the creations list (Merged/ folder) with play, share, delete and rename. */
@RunWith(RobolectricTestRunner.class)
public class CreationsTest {
    /**
     * The folder the screen lists; the tests create and inspect files here directly.
     */
    private final File merged = new File(Environment.getExternalStorageDirectory(), "DJ Name Mixer/Merged");
    private CreationListActivity screen;

    /** Makes Merged/name.mp3 files, each one newer than the one before. */
    private void make(String... names) throws Exception {
        merged.mkdirs();
        // Starting from a fixed time and adding one minute per file makes later names newer:
        // make("b", "c", "a") dates b at +60 s, c at +120 s and a at +180 s.
        long time = 1_600_000_000_000L;
        for (String name : names) {
            File file = new File(merged, name + ".mp3");
            assertTrue(file.createNewFile());
            file.setLastModified(time += 60_000);
        }
        // Built after the files exist, so the list is already filled when setup runs.
        screen = Robolectric.buildActivity(CreationListActivity.class).setup().get();
    }

    private ViewGroup list() {
        return (ViewGroup) screen.findViewById(R.id.recyleToneList);
    }

    private List<String> shown() {
        List<String> names = new ArrayList<>();
        // Row labels are expected without the .mp3 extension, as the name assertions show.
        for (int i = 0; i < list().getChildCount(); i++)
            names.add(((TextView) list().getChildAt(i).findViewById(R.id.pretv)).getText().toString());
        return names;
    }

    /** Opens the more dialog of row and taps its action. */
    private void more(int row, int action) {
        list().getChildAt(row).findViewById(R.id.more).performClick();
        // The action is looked up in the most recent dialog, which is the more dialog just opened.
        ShadowDialog.getLatestDialog().findViewById(action).performClick();
    }

    /** Asks to delete row and answers the confirmation with button. */
    private void delete(int row, int button) {
        more(row, R.id.deleteRingtone);
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Runs work posted to the main looper after the tap, so the toast and the refreshed list
        // are in place before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean emptyShown() {
        return screen.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE
                && screen.findViewById(R.id.fabNew).getVisibility() == View.VISIBLE;
    }

    @Test
    public void listsNewestFirstAndTapPlays() throws Exception {
        make("b", "c", "a");
        // Newest first: a, then c, then b, from the times make set.
        assertEquals(List.of("a", "c", "b"), shown());
        assertFalse(emptyShown());
        String path = new File(merged, "a.mp3").getAbsolutePath();
        // Gives the shadow player a 1 s length for a.mp3, so it can prepare and start that file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        list().getChildAt(0).findViewById(R.id.rel).performClick();
        assertTrue(CreationListActivity.player.isPlaying());
        assertEquals(DataSource.toDataSource(path), shadowOf(CreationListActivity.player).getDataSource());
        list().getChildAt(1).findViewById(R.id.rel).performClick(); // c.mp3 is empty: nothing can play it
    }

    @Test
    public void leavingAtOnceTakesTheAdDialogAlong() {
        ActivityController<CreationListActivity> controller = Robolectric.buildActivity(CreationListActivity.class).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Tearing the screen down at once must dismiss the loading dialog that setup showed.
        controller.pause().stop().destroy();
        assertFalse(loading.isShowing());
        // Advances five seconds of delayed callbacks after destroy, so any still queued for the
        // closed screen run and must not fail the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void emptyStateOffersTheMixer() throws Exception {
        screen = Robolectric.buildActivity(CreationListActivity.class).setup().get();
        assertTrue(emptyShown());
        screen.findViewById(R.id.fabNew).performClick();
        // The mixer is started for a result, not with a plain start.
        ShadowActivity.IntentForResult mixer = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MainActivity.class.getName(), mixer.intent.getComponent().getClassName());
    }

    @Test
    public void shareSendsContentUri() throws Exception {
        make("song");
        File song = new File(merged, "song.mp3");
        // Overwrites the empty file with a 1 s tone, so the byte comparison through the content
        // Uri checks real data.
        Audio.tone(song.getPath(), 1);
        more(0, R.id.shareRingtone);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(song.getAbsolutePath(), stream.getPath());
        Audio.assertOpensTo(screen, stream, song);
        // Sharing also closes the more dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void deleteAfterConfirm() throws Exception {
        make("a", "b");
        // Before any delete, make("a", "b") shows b first; cancelling keeps both the file and its
        // row.
        delete(0, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(new File(merged, "b.mp3").exists());
        assertEquals(List.of("b", "a"), shown());

        delete(0, DialogInterface.BUTTON_POSITIVE);
        assertEquals("File deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(merged, "b.mp3").exists());
        assertEquals(List.of("a"), shown());
        assertFalse(emptyShown());

        // Deleting the last file leaves the folder empty and brings back both the empty view and
        // the new-mix button.
        delete(0, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, merged.list().length);
        assertEquals(List.of(), shown());
        assertTrue(emptyShown());
    }

    @Test
    public void renameChecksNameThenRenamesFile() throws Exception {
        make("a", "b", "c");
        // Row 2 is a, the oldest; the name field starts with its name without the extension.
        more(2, R.id.renameRingtone);
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = (EditText) rename.findViewById(R.id.editText);
        assertEquals("a", name.getText().toString());
        // An empty name and the name of an existing file are each refused with their own error,
        // and the dialog stays open for another try.
        for (String[] bad : new String[][]{{"", "Please enter a file name"}, {"c", "A file with this name already exists"}}) {
            name.setText(bad[0]);
            rename.findViewById(R.id.okay).performClick();
            assertEquals(bad[1], String.valueOf(name.getError()));
            assertTrue(rename.isShowing());
        }
        name.setText("fresh");
        rename.findViewById(R.id.okay).performClick();
        assertFalse(rename.isShowing());
        assertFalse(new File(merged, "a.mp3").exists());
        assertTrue(new File(merged, "fresh.mp3").exists());
        // fresh is still listed last, so the renamed file keeps a's place as the oldest.
        assertEquals(List.of("c", "b", "fresh"), shown());
    }
}
