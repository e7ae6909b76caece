/*
 * Starts the app the way a launcher would and checks the screen it opens. The test asks the
 * package manager for the launch intent, loads the activity class that the intent names, and
 * drives it to the resumed state with Robolectric. It then prints the visible view tree: text for
 * each TextView and the resource name for each ImageView that has an id. Last, it asserts the
 * title text and that each of the three buttons is shown and clickable.
 */
package mobi.almenex.djnamemixer.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.djmixertool.djname.djstudio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Starts the app as a launcher would (the manifest's launch intent) and prints what its screen
 * shows; README's start command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherShowsTitleAndThreeButtons() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Resolves the activity that the manifest marks as the launcher entry point. If the
        // package had no such activity this would be null, and the next line would throw.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass fails fast with a ClassCastException if the named component is not an
        // Activity.
        Class<? extends Activity> screenClass =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start and resume, so the layout is attached and isShown() can be
        // true.
        Activity screen = Robolectric.buildActivity(screenClass, launch).setup().get();

        System.out.println("Screen: " + screenClass.getSimpleName());
        print(screen.getWindow().getDecorView(), context);

        assertEquals("DJ Name Mixer", ((TextView) screen.findViewById(R.id.txtTitle)).getText().toString());
        for (int id : new int[]{R.id.getstarted, R.id.showmoreapp, R.id.rateasapp}) {
            View button = screen.findViewById(id);
            // isShown() is true only when the view and every ancestor are visible, so a button
            // inside a hidden container fails here.
            assertTrue(button.isShown() && button.hasOnClickListeners());
        }
    }

    private static void print(View view, Context context) {
        // Returning on a hidden view skips its whole subtree.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            System.out.println("  text: " + ((TextView) view).getText());
        } else if (view instanceof ImageView && view.getId() != View.NO_ID) {
            System.out.println("  image button: " + context.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first and in child order, so the printout follows the layout order.
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), context);
        }
    }
}
