/*
 * Checks the other-apps lists on the launch screen, the second splash and the exit screen. Each
 * test fills the static lists in AppConfig, builds all three activities, and toggles connectivity
 * through Net. While offline the lists must stay empty; once online they must fill. Each test also
 * checks item text, the placeholder icon, where the grid sits, and that tapping an item starts a
 * view intent with that item's link.
 */
package mobi.almenex.djnamemixer.tool.SplashExit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.djmixertool.djname.djstudio.R;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import mobi.almenex.djnamemixer.tool.SplashExit.activities.ExitActivity;
import mobi.almenex.djnamemixer.tool.SplashExit.activities.FirstSplashActivity;
import mobi.almenex.djnamemixer.tool.SplashExit.activities.SecondSplashActivity;
import mobi.almenex.djnamemixer.tool.SplashExit.model.SplashItem;
import mobi.almenex.djnamemixer.tool.SplashExit.util.AppConfig;

/** Job 3: the other-apps lists of the three screens, filled when the network comes up. */
@RunWith(RobolectricTestRunner.class)
public class AppListsTest {

    @After
    public void tearDown() {
        // featuredApps and allApps are static, so they are cleared to keep items from leaking into
        // other tests.
        AppConfig.featuredApps.clear();
        AppConfig.allApps.clear();
    }

    private static void fill(ArrayList<SplashItem> apps, String name, int count) {
        // For example, fill(list, "featured", 4) adds "featured 1" to "featured 4" with links
        // ending in featured1 to featured4. The icon is null, so each item should fall back to the
        // placeholder that assertItem checks.
        for (int i = 1; i <= count; i++) apps.add(new SplashItem(name + " " + i, null, "market://details?id=" + name + i));
    }

    /** Checks that item shows name with the placeholder icon. */
    private static void assertItem(View item, int logoId, String name) {
        assertEquals(name, ((TextView) item.findViewById(R.id.txtName)).getText().toString());
        // Compares the resource id the drawable was created from, not the bitmap itself.
        assertEquals(R.mipmap.ic_launcher, shadowOf(((ImageView) item.findViewById(logoId)).getDrawable()).getCreatedFromResId());
    }

    private static String opened(Activity screen) {
        // getNextStartedActivity removes the intent it returns, so each tap must be read once. If
        // nothing was started it returns null and this throws.
        return shadowOf(screen).getNextStartedActivity().getDataString();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void listsShowItemsWhenOnlineAndTapOpensLink() {
        fill(AppConfig.featuredApps, "featured", 4);
        fill(AppConfig.allApps, "other", 2);
        FirstSplashActivity first = Robolectric.buildActivity(FirstSplashActivity.class).setup().get();
        SecondSplashActivity second = Robolectric.buildActivity(SecondSplashActivity.class).setup().get();
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        ViewGroup grid1 = (ViewGroup) first.findViewById(R.id.appList);
        ViewGroup list2 = (ViewGroup) second.findViewById(R.id.appList);
        GridView grid3 = (GridView) exit.findViewById(R.id.rvAppList);
        // Going offline after setup lets the test check the empty state before the connectivity
        // broadcast fills the lists.
        Net.set(false);
        assertEquals(0, grid1.getChildCount());
        assertEquals(0, list2.getChildCount());
        assertNull(grid3.getAdapter());

        // This broadcast is what fills the lists. Nothing here re-creates the activities.
        Net.set(true);
        // three columns: a row of three, then a row of one
        assertEquals(3, ((ViewGroup) grid1.getChildAt(0)).getChildCount());
        // the launch screen shows the grid's first row between the title and the buttons
        View firstItem = ((ViewGroup) grid1.getChildAt(0)).getChildAt(0);
        assertTrue(grid1.getHeight() > 0 && firstItem.getHeight() > 0);
        assertTrue(grid1.getChildAt(0).getBottom() <= grid1.getHeight());
        assertTrue(grid1.getTop() >= first.findViewById(R.id.txtTitle).getBottom());
        assertTrue(grid1.getBottom() <= first.findViewById(R.id.getstarted).getTop());
        // With three columns, the fourth item is the first child of the second row.
        View item = ((ViewGroup) grid1.getChildAt(1)).getChildAt(0);
        assertItem(item, R.id.imgLogo, "featured 4");
        item.findViewById(R.id.cvApp).performClick();
        assertEquals("market://details?id=featured4", opened(first));

        // The second screen lists allApps, one child per item, so the two "other" entries give two
        // children.
        assertEquals(2, list2.getChildCount());
        assertItem(list2.getChildAt(1), R.id.imgLogo, "other 2");
        list2.getChildAt(1).findViewById(R.id.card_view).performClick();
        assertEquals("market://details?id=other2", opened(second));

        // The exit grid uses an adapter, and only two children exist here because allApps holds
        // two.
        assertEquals(2, grid3.getChildCount());
        assertItem(grid3.getChildAt(1), R.id.ivApp, "other 2");
        // Position 1 and id 1 point at "other 2", so its link must be the one opened.
        grid3.performItemClick(grid3.getChildAt(1), 1, 1);
        assertEquals("market://details?id=other2", opened(exit));
    }
}
