/*
 * Drives the exit screen through its two paths. Back reveals a hidden panel instead of leaving.
 * Rate-us then opens the web screen when online and shows a toast when offline. Yes shows a thanks
 * dialog, whose exit button finishes with RESULT_OK. No finishes straight away, leaving the
 * default RESULT_CANCELED.
 */
package mobi.almenex.djnamemixer.tool.SplashExit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.djmixertool.djname.djstudio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mobi.almenex.djnamemixer.tool.SplashExit.activities.ExitActivity;
import mobi.almenex.djnamemixer.tool.SplashExit.activities.WebActivity;
import mobi.almenex.djnamemixer.tool.SplashExit.util.AppConfig;

/** Job 4: the exit screen. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {

    private static ExitActivity open() {
        return Robolectric.buildActivity(ExitActivity.class).setup().get();
    }

    @Test
    public void backRevealsPanelRateUsAndYesDone() {
        ExitActivity exit = open();
        View panel = exit.findViewById(R.id.exit_dialog);
        // The panel starts hidden, and back must reveal it without finishing the activity.
        assertEquals(View.GONE, panel.getVisibility());
        exit.onBackPressed();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertFalse(exit.isFinishing());

        // Connectivity has to be up before the tap, or rate-us only shows a toast.
        Net.set(true);
        exit.findViewById(R.id.txtRateUs).performClick();
        Intent web = shadowOf(exit).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // Built from the intent rate-us started, so WebActivity sees the extras that ExitActivity
        // passed.
        WebActivity site = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        // The WebView is the first child of the content frame, which means WebActivity sets it
        // directly as its content view.
        WebView view = (WebView) ((ViewGroup) site.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(AppConfig.websiteUrl, shadowOf(view).getLastLoadedUrl());

        // Offline, the same tap starts nothing and falls back to a toast.
        Net.set(false);
        exit.findViewById(R.id.txtRateUs).performClick();
        assertNull(shadowOf(exit).getNextStartedActivity());
        assertEquals("Please Check Internet Connection", ShadowToast.getTextOfLatestToast());

        // Yes does not finish at once. Only the dialog's tvExit closes the dialog and then
        // finishes with RESULT_OK.
        exit.findViewById(R.id.txtYes).performClick();
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertTrue(thanks.isShowing());
        assertFalse(exit.isFinishing());
        thanks.findViewById(R.id.tvExit).performClick();
        assertFalse(thanks.isShowing());
        assertTrue(exit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());
    }

    @Test
    public void noFinishesWithoutResultOk() {
        ExitActivity exit = open();
        exit.findViewById(R.id.txtNo).performClick();
        assertTrue(exit.isFinishing());
        // RESULT_CANCELED is the default result, so No simply finishes without setting one.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(exit).getResultCode());
    }
}
