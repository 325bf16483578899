/*
 * Robolectric tests of the About screen, each opened through the main activity's navigation drawer
 * so the real intent is used. They check the version lines, the drawer's links to other screens,
 * the device-information message and the page its button opens, the link buttons' intents, the
 * notice pages in the help window, and the update button's messages and icon. Intents are read
 * from the shadow of the activity that sent them and dialogs from ShadowDialog's latest dialog.
 * Snackbars are found by walking the coordinator layout after the main looper idles.
 */
package it.zenreno.quickdevicecontrols;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.snackbar.Snackbar;

import java.text.DateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import it.zenreno.libs.materialutils.button.MaterialButton;
import it.zenreno.libs.supportlib.navbar.java.NavigationView;
import it.zenreno.libs.supportutils.mainactivitytutorial.TutorialActivity;
import it.zenreno.quickdevicecontrols.ui.UpdateAppUtils;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /** Opens About as the main screen's drawer does */
    private static AboutActivity openFromDrawer() {
        // performIdentifierAction runs the same handler as tapping the menu item. The assert makes
        // sure About is the screen started before that intent is reused to build it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view_main)).getMenu().performIdentifierAction(R.id.menu_about, 0);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(AboutActivity.class, started).setup().get();
    }

    private static String text(AboutActivity about, int id) {
        return ((TextView) about.findViewById(id)).getText().toString();
    }

    private static String webPage(Dialog dialog) {
        // Reads the HTML last passed to loadDataWithBaseURL, since the shadow WebView renders
        // nothing.
        return shadowOf((WebView) dialog.findViewById(R.id.webview_view)).getLastLoadDataWithBaseURL().data;
    }

    private static String dialogTitle(Dialog dialog) {
        // The alert title lives in appcompat's dialog layout, so its id comes from appcompat's R
        // class.
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    /** The text of the snackbar shown in the coordinator layout, null if none */
    private static String snackbarText(AboutActivity about) {
        // Pending main-thread work runs first so a just-requested snackbar is attached, and only
        // the first snackbar layout found is read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup coordinator = about.findViewById(R.id.aboutActivityCoordinatorLayout);
        for (int i = 0; i < coordinator.getChildCount(); i++) {
            if (coordinator.getChildAt(i) instanceof Snackbar.SnackbarLayout) {
                TextView text = coordinator.getChildAt(i).findViewById(com.google.android.material.R.id.snackbar_text);
                return text.getText().toString();
            }
        }
        return null;
    }

    @Test
    public void showsVersionLinesAndItsDrawerOpensTheScreens() {
        AboutActivity about = openFromDrawer();
        // The expected build date is formatted here with the same default medium format, so the
        // check holds in any locale.
        assertEquals(BuildConfig.VERSION_NAME, text(about, R.id.abouttextview_buildrelease));
        assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(1714403354560L)),
                text(about, R.id.abouttextview_builddate));
        assertEquals("30 (Android 11)", text(about, R.id.abouttextview_minsdk));
        assertEquals("34 (Android 14)", text(about, R.id.abouttextview_targetsdk));
        assertEquals("Google Store", text(about, R.id.abouttextview_downloadedfrom));
        // The current release line pairs the running system's release string with the Android name
        // of the emulated SDK level.
        assertEquals(Build.VERSION.RELEASE + " (Android 15)", text(about, R.id.abouttextview_currentrelease));
        // one or two rows by width
        assertEquals("Compiled with Android Studio Iguana 2023.2.1, (Java 17).",
                text(about, R.id.abouttextview_compilerversion).replace('\n', ' '));
        assertEquals(about.getString(R.string.ActionBarSubtitle_AboutWindow), about.getSupportActionBar().getSubtitle());

        NavigationView nav = about.findViewById(R.id.nav_view_about);
        // About's own item is checked, and choosing it again below starts nothing because that
        // screen is already open.
        assertEquals(R.id.menu_about, nav.getCheckedItem().getItemId());
        DrawerLayout drawer = about.findViewById(R.id.drawer_layout_about);
        int[] items = {R.id.nav_home, R.id.menu_settings, R.id.menu_help, R.id.menu_tutorial, R.id.menu_exit};
        Class<?>[] screens = {MainActivity.class, SettingsActivity.class, HelpActivity.class, TutorialActivity.class, ExitActivity.class};
        for (int i = 0; i < items.length; i++) {
            // The drawer is reopened without animation before each item, so every selection
            // happens from an open drawer.
            drawer.openDrawer(GravityCompat.START, false);
            nav.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        }
        nav.getMenu().performIdentifierAction(R.id.menu_about, 0);
        assertNull(shadowOf(about).getNextStartedActivity());

        // back closes the open drawer first, then leaves
        drawer.openDrawer(GravityCompat.START, false);
        about.onBackPressed();
        // Advances the clock one second so the drawer's close animation can run its timed steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // the closing slide ends (a frame)
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first back only closed the drawer; the second, with the drawer shut, finishes the
        // activity.
        assertFalse(about.isFinishing());
        about.onBackPressed();
        assertTrue(about.isFinishing());
    }

    @Test
    public void appIconShowsTheBuildMessageWhoseButtonOpensTheDeviceInfoPage() {
        // A sticky battery broadcast of level 80 out of scale 100 is sent before About opens, so
        // the device page later reports 80 %.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        AboutActivity about = openFromDrawer();
        about.findViewById(R.id.imageViewAppIcon).performClick();
        AlertDialog message = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(about.getString(R.string.ssidinfo_deviceinfo), dialogTitle(message));
        String info = ((TextView) message.findViewById(android.R.id.message)).getText().toString();
        assertTrue(info, info.contains("Model: " + Build.MODEL + "\n"));
        assertTrue(info, info.contains("Version SDK Integer: " + Build.VERSION.SDK_INT + "\n"));
        // The emulated Android 15 level reports VANILLA_ICE_CREAM as its code name.
        assertTrue(info, info.contains("Version SDK Name: VANILLA_ICE_CREAM\n"));

        // The neutral button opens the full device page in the help window, and idling lets it
        // load before its HTML is read.
        message.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog page = ShadowDialog.getLatestDialog();
        String html = webPage(page);
        for (String section : new String[] {"Battery", "Camera", "Platform", "Build", "Runtime", "Device settings"}) {
            // Each section heading closes with a font tag inside h1, so the check matches that
            // closing markup.
            assertTrue(section, html.contains(">" + section + "</font></h1>"));
        }
        assertTrue(html, html.startsWith("<html><body>"));
        assertTrue(html, html.contains("<b>Level:</b> 80 %<br>"));
        assertTrue(html, html.contains("<b>App:</b> it.zenreno.quickdevicecontrols " + BuildConfig.VERSION_NAME));
    }

    @Test
    public void linkButtonsOpenTheBrowserOrTheMailApp() {
        AboutActivity about = openFromDrawer();
        // Buttons and the expected URL endings are paired by index, and each click must start a
        // VIEW intent for exactly that address.
        int[] buttons = {R.id.appfacebookaddress, R.id.appwebsite, R.id.btn_app_wol, R.id.btn_app_ssid,
                R.id.btn_app_pst, R.id.btn_app_qdc, R.id.btn_app_appmgr, R.id.btn_app_ccd, R.id.btn_app_ibancd, R.id.btn_app_tsw};
        String[] urls = {"facebook", "support", "wol", "ssid", "pst", "qdc", "appmgr", "ccd", "ibancd", "tsw"};
        for (int i = 0; i < buttons.length; i++) {
            about.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(about).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals("https://example.com/" + urls[i], started.getDataString());
        }
        // The mail button starts SENDTO with a mailto URI instead of VIEW.
        about.findViewById(R.id.appemailaddress).performClick();
        Intent mail = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@example.com", mail.getDataString());
    }

    @Test
    public void noticeButtonsOpenTheirPagesInTheHelpWindow() {
        AboutActivity about = openFromDrawer();
        // Buttons, dialog titles and expected text fragments are parallel arrays. Each page is
        // dismissed so that the next latest dialog is the new one.
        int[] buttons = {R.id.appsourcecredits, R.id.appimportantnotification, R.id.appcopyrightnotice, R.id.apphistorybutton};
        int[] titles = {R.string.aboutinfoappcredits_brief, R.string.aboutinfoimportantnotice,
                R.string.settings_app_copyright_notice, R.string.aboutinfoapphistory_long};
        String[] texts = {"Quick Device Controls is built with", "<b>WRITE_SECURE_SETTINGS</b> permission",
                "<p>Quick Device Controls. All rights reserved.</p>", ">Version 1.8</font></h2>"};
        for (int i = 0; i < buttons.length; i++) {
            about.findViewById(buttons[i]).performClick();
            Dialog page = ShadowDialog.getLatestDialog();
            assertEquals(about.getString(titles[i]), dialogTitle(page));
            assertTrue(webPage(page), webPage(page).contains(texts[i]));
            page.dismiss();
        }
    }

    @Test
    public void updateButtonShowsTheNoNetworkOrTheLibraryErrorMessage() {
        AboutActivity about = openFromDrawer();
        ConnectivityManager cm = (ConnectivityManager) about.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active default network, the button stops at the no-connection snackbar.
        shadowOf(cm).setDefaultNetworkActive(false);
        about.findViewById(R.id.appupdatethisapp).performClick();
        assertEquals(about.getString(R.string.apkdownloadnonetconn), snackbarText(about));

        // A fresh About screen ensures its coordinator holds only the snackbar from this second
        // click.
        about = openFromDrawer();
        shadowOf(cm).setDefaultNetworkActive(true);
        // An active network with internet capability passes the connectivity check, and the update
        // step that follows fails here and shows its failure message.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        about.findViewById(R.id.appupdatethisapp).performClick();
        assertEquals(about.getString(R.string.update_install_fail), snackbarText(about));
    }

    @Test
    public void updateButtonIconFollowsTheLastCheckStatus() {
        // The last check status is kept in its own preference file, and an update-available status
        // makes About show the update-available icon on the button.
        RuntimeEnvironment.getApplication().getSharedPreferences(UpdateAppUtils.UPDATE_CHECK_FILE, Context.MODE_PRIVATE)
                .edit().putInt(UpdateAppUtils.FLAG_UPDATE_LASTCHECKSTATUS, UpdateAppUtils.UPDATE_CHECKED_DONE_AVAILABLE).commit();
        MaterialButton button = openFromDrawer().findViewById(R.id.appupdatethisapp);
        assertEquals(R.drawable.ic_about_update_app_available, shadowOf(button.getIcon()).getCreatedFromResId());
    }
}
