/*
 * Robolectric tests that build HelpActivity through its full lifecycle and check the help page it
 * loads, its zoom controls, toolbar menu, navigation drawer and back handling. Small helpers open
 * the activity, take the WebView as the first child of mainHelpLayout, pop the next intent the
 * application started, and read the stored zoom. Gestures, link taps and the shared preferences
 * come from HelpWebDialogTest. The zoom tests write "help_zoom_index" before open(), because the
 * activity picks up the stored value when it starts.
 */
package it.zenreno.quickdevicecontrols;

import static app.helpdialog.HelpWebDialogTest.doubleTap;
import static app.helpdialog.HelpWebDialogTest.linkTap;
import static app.helpdialog.HelpWebDialogTest.pinch;
import static app.helpdialog.HelpWebDialogTest.prefs;
import static app.helpdialog.HelpWebDialogTest.recordPageUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import it.zenreno.libs.supportlib.navbar.java.NavigationView;
import it.zenreno.libs.supportutils.mainactivitytutorial.TutorialActivity;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    private static HelpActivity open() {
        // setup() runs create, start, resume and visible, so the page and the toolbar menu are
        // ready when the instance is returned.
        return Robolectric.buildActivity(HelpActivity.class).setup().get();
    }

    private static WebView page(HelpActivity activity) {
        // Relies on the WebView being the first child of mainHelpLayout; any other view there
        // makes the cast fail.
        return (WebView) ((ViewGroup) activity.findViewById(R.id.mainHelpLayout)).getChildAt(0);
    }

    private static Intent nextStarted() {
        // Pops intents from the application's queue in the order they were started, and gives null
        // once the queue is empty, as the drawer test checks for the help item.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static int storedZoom() {
        // Reads 0 when no zoom has been stored yet.
        return prefs().getInt("help_zoom_index", 0);
    }

    private static Menu toolbarMenu(HelpActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar_config)).getMenu();
    }

    @Test
    public void showsTheHelpPageWithItsPlaceholdersExpandedAndLinksOpenOutside() {
        WebView webView = page(open());
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView).getLastLoadDataWithBaseURL();
        // The base URL lets relative image paths in the page resolve against the app's drawable
        // resources.
        assertEquals("file:///android_res/drawable/", page.baseUrl);
        assertTrue(page.data, page.data.startsWith("<html><body>"));
        assertTrue(page.data, page.data.contains("pick <b>Quick Device Controls</b>"));
        assertTrue(page.data, page.data.contains("<i>Priority only</i>"));
        // No "{@" left in the HTML means every placeholder in the page text was expanded.
        assertFalse(page.data, page.data.contains("{@"));

        // Returning true means the WebView does not load the link itself; the activity starts a
        // view intent for it instead.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, linkTap("https://example.com/")));
        Intent started = nextStarted();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/", started.getDataString());
        // Masks just the new-task flag, so any other flags on the intent don't matter.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void zoomButtonsStepBy5Within35And305AndStoreTheZoom() {
        // Starting at 300, one step of 5 reaches the upper bound 305, and a second click must stay
        // at 305.
        prefs().edit().putInt("help_zoom_index", 300).commit();
        HelpActivity activity = open();
        activity.findViewById(R.id.fabZoomIn).performClick();
        assertEquals(305, storedZoom());
        assertEquals(305, page(activity).getSettings().getTextZoom());
        // The toolbar item shows the current zoom as a percentage.
        assertEquals("305%", toolbarMenu(activity).findItem(R.id.help_zoomindex).getTitle().toString());
        activity.findViewById(R.id.fabZoomIn).performClick();
        assertEquals(305, HelpActivity.getZoomIndex());

        // 40 minus one step gives the lower bound 35, and a further step out is clamped there.
        prefs().edit().putInt("help_zoom_index", 40).commit();
        activity = open();
        activity.findViewById(R.id.fabZoomOut).performClick();
        assertEquals(35, storedZoom());
        activity.findViewById(R.id.fabZoomOut).performClick();
        assertEquals(35, HelpActivity.getZoomIndex());
        // the default is the WebView's zoom (100) plus zoominHelpIndex (10)
        activity.findViewById(R.id.fabZoomDefault).performClick();
        assertEquals(110, storedZoom());
    }

    @Test
    public void pinchZoomsWithinTheBoundsAndDoubleTapRestoresTheDefault() {
        prefs().edit().putInt("help_zoom_index", 100).commit();
        HelpActivity activity = open();
        // The pinch scale multiplies the zoom: 100 × 2 = 200.
        pinch(page(activity), 2);
        assertEquals(200, storedZoom());
        assertEquals(200, page(activity).getSettings().getTextZoom());
        // 200 × 2 = 400 is clamped to 305, and then 305 × 0.1 = 30.5 is clamped up to 35.
        pinch(page(activity), 2);
        assertEquals(305, storedZoom());
        pinch(page(activity), 0.1F);
        assertEquals(35, storedZoom());
        // A double tap resets the zoom to the default 110 and updates the toolbar title to match.
        doubleTap(page(activity));
        assertEquals(110, storedZoom());
        assertEquals("110%", toolbarMenu(activity).findItem(R.id.help_zoomindex).getTitle().toString());
    }

    @Test
    public void menuScrollsToTheTopAndShowsOrHidesTheZoomButtons() throws Exception {
        HelpActivity activity = open();
        Menu menu = toolbarMenu(activity);
        // No zoom was stored in this test, so the title shows the default 110%.
        assertEquals("110%", menu.findItem(R.id.help_zoomindex).getTitle().toString());

        // Records the argument of each pageUp call, so the list [true] means a single jump to the
        // top of the page.
        List<Object> pageUps = recordPageUp(page(activity));
        menu.performIdentifierAction(R.id.help_topbutton, 0);
        assertEquals(List.of(true), pageUps);

        View zoomIn = activity.findViewById(R.id.fabZoomIn);
        // The switch flips the stored flag, which reads as true by default, and hides the zoom
        // buttons at once.
        menu.performIdentifierAction(R.id.fabswitch, 0);
        assertFalse(prefs().getBoolean("flag_help_windows_enable_fab_buttons", true));
        assertEquals(View.GONE, zoomIn.getVisibility());
        // A freshly built activity reads the stored flag at startup, so its buttons start hidden
        // too.
        assertEquals(View.GONE, Robolectric.buildActivity(HelpActivity.class).setup().get()
                .findViewById(R.id.fabZoomIn).getVisibility());
        menu.performIdentifierAction(R.id.fabswitch, 0);
        assertTrue(prefs().getBoolean("flag_help_windows_enable_fab_buttons", false));
        assertEquals(View.VISIBLE, zoomIn.getVisibility());
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        HelpActivity activity = open();
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view_help)).getMenu();
        // The two arrays are parallel: item i must start screens[i].
        int[] items = {R.id.nav_home, R.id.menu_settings, R.id.menu_about, R.id.menu_tutorial, R.id.menu_exit};
        Class<?>[] screens = {MainActivity.class, SettingsActivity.class, AboutActivity.class, TutorialActivity.class,
                ExitActivity.class};
        for (int i = 0; i < items.length; i++) {
            drawer.performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
        // Picking the help item from the help screen starts nothing.
        drawer.performIdentifierAction(R.id.menu_help, 0);
        assertNull(nextStarted());
    }

    @Test
    public void backClosesAnOpenDrawerBeforeLeaving() {
        HelpActivity activity = open();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout_help);
        // Opens without animation, then idles the looper so the drawer is fully open before back
        // is pressed.
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The first back press only closes the drawer; the activity must keep running.
        activity.onBackPressed();
        // the drawer slides out: its animation is run to the end
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());

        // With the drawer already closed, back finishes the activity.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
