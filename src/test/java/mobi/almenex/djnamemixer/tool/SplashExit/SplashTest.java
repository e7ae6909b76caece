/*
 * Covers the launch screen, its first-launch token post and permission check, and the second
 * splash. A loopback HttpServer stands in for the token endpoint. It records each posted form in a
 * queue that the test thread polls, and it answers with a reply the test can change. AppConfig.tag
 * is pointed at the server and reset afterwards, because it is static. The other tests use
 * Robolectric shadows to read started intents, results, toasts and permission requests, and feed
 * results back into the activities.
 */
package mobi.almenex.djnamemixer.tool.SplashExit;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.djmixertool.djname.djstudio.R;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import mobi.almenex.djnamemixer.tool.AppContent.CreationListActivity;
import mobi.almenex.djnamemixer.tool.AppContent.MainActivity;
import mobi.almenex.djnamemixer.tool.SplashExit.activities.ExitActivity;
import mobi.almenex.djnamemixer.tool.SplashExit.activities.FirstSplashActivity;
import mobi.almenex.djnamemixer.tool.SplashExit.activities.SecondSplashActivity;
import mobi.almenex.djnamemixer.tool.SplashExit.token.TokenRequestTask;
import mobi.almenex.djnamemixer.tool.SplashExit.util.AppConfig;

/** Jobs 1 and 2: the launch screen, its first-launch token POST and permissions; the second splash. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Hands form bodies from the server thread to the test thread. poll with a timeout waits for a
     * post or shows that none came.
     */
    private final BlockingQueue<String> forms = new LinkedBlockingQueue<>();
    /**
     * volatile because the server thread reads this while the test thread may change it.
     */
    private volatile String reply = "{\"status\":true}";
    private HttpServer server;

    @After
    public void tearDown() {
        // tag is static, so it is reset to keep the next test off a stopped server.
        AppConfig.tag = "";
        if (server != null) server.stop(0);
    }

    /** A server on loopback that keeps each posted form and answers with reply. */
    private void serve() throws Exception {
        // Port 0 lets the system pick a free port. The real port is read back below.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            // The form is stored before replying, so a poll after the task ends always finds it.
            forms.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        // The token task posts to AppConfig.tag, which sends its request to this server.
        AppConfig.tag = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private FirstSplashActivity launch() {
        return Robolectric.buildActivity(FirstSplashActivity.class).setup().get();
    }

    private boolean flagSaved() {
        // Reads the boolean that the token task saves after a successful reply, or false if
        // nothing was saved.
        return app.getSharedPreferences(app.getString(R.string.app_name), 0).getBoolean("", false);
    }

    @Test
    public void launchScreenButtons() {
        FirstSplashActivity splash = launch();
        ShadowActivity shadow = shadowOf(splash);
        splash.findViewById(R.id.showmoreapp).performClick();
        Intent more = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(AppConfig.storeUrl, more.getDataString());
        splash.findViewById(R.id.rateasapp).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), shadow.getNextStartedActivity().getDataString());

        splash.findViewById(R.id.getstarted).performClick();
        ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
        // Get started launches the second splash for result with request code 1020.
        assertEquals(1020, next.requestCode);
        assertEquals(SecondSplashActivity.class.getName(), next.intent.getComponent().getClassName());
        // A cancelled result leaves the launch screen open. Only RESULT_OK finishes it, as checked
        // at the end.
        shadow.receiveResult(next.intent, Activity.RESULT_CANCELED, null);
        assertFalse(splash.isFinishing());

        // With checkActivities on, intents that resolve to no activity are not started, so each of
        // the two taps shows a toast instead, two in all.
        shadowOf(app).checkActivities(true);
        splash.findViewById(R.id.rateasapp).performClick();
        splash.findViewById(R.id.showmoreapp).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Network Not Available", ShadowToast.getTextOfLatestToast());

        shadow.receiveResult(next.intent, Activity.RESULT_OK, null);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstLaunchPostsTokenOnceOnline() throws Exception {
        serve();
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), 0);
        // The "gm" value starts unset, becomes "0" on an offline first launch, and becomes "1"
        // once a launch happens online.
        assertEquals("", prefs.getString("gm", ""));
        Net.set(false);
        launch();
        assertEquals("0", prefs.getString("gm", ""));
        // Waiting 300 ms with no form shows that nothing was posted while offline.
        assertNull(forms.poll(300, TimeUnit.MILLISECONDS));

        Net.set(true);
        launch();
        assertEquals("1", prefs.getString("gm", ""));
        // The form is URL-encoded, so the spaces in the app name arrive as '+'.
        String form = forms.poll(10, TimeUnit.SECONDS);
        assertTrue(form, form.contains("app_id=0020") && form.contains("device_token=DJ+Name+Mixer"));
        // The flag is saved on the main thread once the task completes, so the looper is idled for
        // at most 500 × 20 ms = 10 s.
        for (int i = 0; i < 500 && !flagSaved(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(flagSaved());

        launch();
        // Once the flag is saved, a further launch posts no form.
        assertNull(forms.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void tokenReplyWithoutStatusTrueSavesNothing() throws Exception {
        serve();
        // A reply with status false and a non-JSON body both reach the server, but neither may set
        // the flag.
        for (String body : new String[]{"{\"status\":false}", "<html>busy</html>"}) {
            reply = body;
            // get blocks until the task completes, so the flag check after it is not racing the
            // task.
            new TokenRequestTask(app).execute("DJ Name Mixer").get(10, TimeUnit.SECONDS);
            assertNotNull(forms.poll());
            assertFalse(flagSaved());
        }
        server.stop(0);
        // With the server stopped the request fails, and the flag must still be unset.
        new TokenRequestTask(app).execute("DJ Name Mixer").get(10, TimeUnit.SECONDS);
        assertFalse(flagSaved());
    }

    @Test
    public void permissionDenialToastsAndFinishes() {
        // RECORD_AUDIO is granted beforehand, and the request that follows names only the two
        // storage permissions, under code 111.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        FirstSplashActivity splash = launch();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(111, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        // When every result is granted, the activity shows no toast and stays open.
        splash.onRequestPermissionsResult(111, request.requestedPermissions, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertFalse(splash.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());

        // One denial among the results is enough: the toast is shown and the activity finishes.
        splash.onRequestPermissionsResult(111, request.requestedPermissions, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("My App cannot run without"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void secondSplashOpensMixerCreationsAndExit() {
        SecondSplashActivity second = Robolectric.buildActivity(SecondSplashActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(second);
        second.findViewById(R.id.start).performClick();
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        second.findViewById(R.id.myCreations).performClick();
        assertEquals(CreationListActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // Back does not leave at once. It opens the exit screen for result, and only RESULT_OK
        // from there finishes this screen, passing RESULT_OK on to its caller.
        second.onBackPressed();
        ShadowActivity.IntentForResult exit = shadow.getNextStartedActivityForResult();
        assertEquals(ExitActivity.class.getName(), exit.intent.getComponent().getClassName());
        shadow.receiveResult(exit.intent, Activity.RESULT_CANCELED, null);
        assertFalse(second.isFinishing());
        shadow.receiveResult(exit.intent, Activity.RESULT_OK, null);
        assertTrue(second.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
    }
}
