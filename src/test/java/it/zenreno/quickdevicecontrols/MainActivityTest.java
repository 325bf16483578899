/*
 * Robolectric tests for MainActivity's navigation drawer. They check that all six items are
 * present and that four of them start their screens. They also check that the exit item starts
 * ExitActivity with NEW_TASK and CLEAR_TASK, and that ExitActivity finishes at once when it is
 * built from that intent.
 */
package it.zenreno.quickdevicecontrols;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import it.zenreno.libs.supportlib.navbar.java.NavigationView;
import it.zenreno.libs.supportutils.mainactivitytutorial.TutorialActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithTheDrawerMenu() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view_main)).getMenu();
        for (int id : new int[] {R.id.nav_home, R.id.menu_settings, R.id.menu_help, R.id.menu_about,
                R.id.menu_tutorial, R.id.menu_exit}) {
            assertNotNull(menu.findItem(id));
        }
        // each item starts its screen
        int[] items = {R.id.menu_settings, R.id.menu_help, R.id.menu_about, R.id.menu_tutorial};
        Class<?>[] screens = {SettingsActivity.class, HelpActivity.class, AboutActivity.class, TutorialActivity.class};
        for (int i = 0; i < items.length; i++) {
            // Calls the selection handler directly instead of clicking the menu row.
            activity.onNavigationItemSelected(menu.findItem(items[i]));
            // Each loop step pops the intent that was just started, so the screens are matched in
            // order.
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void exitItemClearsTheTaskAndExitActivityFinishes() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = activity.findViewById(R.id.nav_view_main);
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.menu_exit));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), started.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // The mask checks that both flags are set and ignores any other flags.
        assertEquals(flags, started.getFlags() & flags);

        // Builds ExitActivity from the exact intent that was started, and it is already finishing
        // once setup returns.
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, started).setup().get();
        assertTrue(exit.isFinishing());
    }
}
