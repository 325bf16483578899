/*
 * Robolectric tests for SettingsActivity and its preference fragments. They cover the theme, full
 * screen and badges, the app language, the permission and page rows, XML export and import of
 * every setting, update-check status, list summaries, the reset menu and the device controls
 * sub-screen. Helpers find rows in the main fragment by key, pick entries from list dialogs, and
 * check the restart many changes trigger: the window finishes and a new one is started in a
 * cleared task. restarted() pops the next started intent, so it must run right after the action
 * that asks for the restart. Files for export and import come from a per-test temporary folder.
 */
package it.zenreno.quickdevicecontrols;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowInsetsController;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import helpers.HelpWindowPrefs;
import helpers.PrefsHelper;
import it.zenreno.libs.supportlib.navbar.java.NavigationView;
import it.zenreno.libs.supportutils.mainactivitytutorial.TutorialActivity;
import it.zenreno.quickdevicecontrols.ui.UpdateAppUtils;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * The rule creates a fresh folder for each test and deletes it afterwards.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private static SettingsActivity open(Intent intent) {
        // The intent is passed through unchanged; the tests pass null for a plain launch and a
        // started intent to follow a restart.
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    private static SettingsFragmentMain main(SettingsActivity activity) {
        // The cast fails whenever another fragment fills the container, for example while the
        // device controls sub-screen is showing.
        return (SettingsFragmentMain) activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    private static Preference row(SettingsActivity activity, String key) {
        // Returns null for a key that is not in the main fragment.
        return main(activity).findPreference(key);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Clicks a list row and picks an entry in its dialog
    private static ListView choose(Preference listRow, int index) {
        // The click shows the dialog, so the latest dialog read on the next line is the one this
        // row opened.
        listRow.performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Passes no view and uses the index as both position and id; idling afterwards runs the
        // posted work that stores the choice.
        list.performItemClick(null, index, index);
        idle();
        return list;
    }

    // The restart the settings ask for: this window finishes and a fresh one starts in a new task
    private static SettingsActivity restarted(SettingsActivity activity) {
        assertTrue(activity.isFinishing());
        // Pops the restart intent, so any intent started before it must already have been
        // consumed.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(flags, next.getFlags() & flags);
        // Builds the new window from the same intent, so its extras and flags carry over.
        return open(next);
    }

    @Test
    public void themeRowStoresTheIndexAndRestartsInThatTheme() {
        // Reaches settings through the home drawer, so the activity starts from the intent the app
        // itself builds.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view_main)).getMenu().findItem(R.id.menu_settings));
        SettingsActivity settings = open(shadowOf(home).getNextStartedActivity());
        // With no stored theme the window uses the white-dark style.
        assertEquals(R.style.AppTheme_WhiteDark_Theme, (int) shadowOf(settings).callGetThemeResId());
        assertEquals("Settings", settings.getSupportActionBar().getSubtitle());

        // Entry 1 stores index 1 and asks for a restart in the dark style, whose row summary then
        // reads "Dark".
        choose(row(settings, "pref_theme_string"), 1);
        assertEquals(1, SettingsUtils.getPreferenceTheme(settings));
        SettingsActivity dark = restarted(settings);
        assertEquals(R.style.AppTheme_Dark_Theme, (int) shadowOf(dark).callGetThemeResId());
        assertEquals("Dark", row(dark, "pref_theme_string").getSummary());
    }

    @Test
    public void fullScreenHidesTheBarsAndBadgesShowTheUpdateOnAbout() {
        SettingsActivity settings = open(null);
        // Clicking a switch row toggles it, here from off to on, and the change asks for a
        // restart.
        row(settings, settings.getString(R.string.flag_enable_full_screen)).performClick();
        assertTrue(SettingsUtils.getPreferenceUseFullScreenMode(settings));
        SettingsActivity full = restarted(settings);
        // In full screen the system bars stay hidden and come back only briefly on a swipe.
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE,
                full.getWindow().getDecorView().getWindowInsetsController().getSystemBarsBehavior());

        row(full, full.getString(R.string.flag_show_badges_navbar)).performClick();
        assertTrue(SettingsUtils.getPreferenceShowBadgesNavigationBar(full));
        // The update status is stored before the restart, because the new window sets up the about
        // item's badge when it starts.
        UpdateAppUtils.setLastCheckUpdateStatus(full, UpdateAppUtils.UPDATE_CHECKED_DONE_AVAILABLE);
        SettingsActivity badged = restarted(full);
        NavigationView drawer = badged.findViewById(R.id.nav_view_settings);
        assertNotNull(drawer.getMenu().findItem(R.id.menu_about).getActionView());
    }

    @Test
    public void languageRowListsTheLocalesOfTheConfigAndSetsTheAppLocale() {
        // The controller is kept so the same activity can be recreated after the configuration
        // changes.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        // The list is the system default followed by the two languages sorted by name; in English
        // that gives English, then Italian, so entry 2 is Italian and the app locale becomes "it".
        ListView list = choose(row(controller.get(), "button_app_currentapplanguage_preapi33"), 2);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Italian", list.getAdapter().getItem(2));
        assertEquals("it", AppCompatDelegate.getApplicationLocales().toLanguageTags());

        // The system applies the app locale to the configuration and recreates the window: the
        // screen is in Italian and the row shows the chosen language
        RuntimeEnvironment.setQualifiers("it");
        controller.recreate();
        SettingsActivity italian = controller.get();
        assertEquals("Impostazioni", italian.getSupportActionBar().getSubtitle());
        Preference language = row(italian, "button_app_currentapplanguage_preapi33");
        assertEquals("Lingua dell'app", language.getTitle());
        assertEquals("italiano", language.getSummary());

        // Entry 0 is the system default, which clears the app locale list.
        choose(language, 0);
        assertTrue(AppCompatDelegate.getApplicationLocales().isEmpty());
    }

    @Test
    @Config(qualifiers = "ja")
    public void languageListHasTheDefaultFirstThenTheLanguagesByName() {
        SettingsActivity settings = open(null);
        ListPreference language = (ListPreference) row(settings, "button_app_currentapplanguage_preapi33");
        // locales_config lists en, it: by their Japanese names Italian comes first
        assertArrayEquals(new CharSequence[] {"System default", "イタリア語", "英語"}, language.getEntries());
        assertArrayEquals(new CharSequence[] {"", "it", "en"}, language.getEntryValues());
        assertEquals("System default", language.getSummary());
    }

    @Test
    public void permissionAndPageRowsOpenTheirPages() {
        SettingsActivity settings = open(null);
        ShadowActivity shadow = shadowOf(settings);
        // Both settings pages are addressed with a package URI built from this app's package name.
        String pkg = "package:" + settings.getPackageName();

        // Overlay permission is not granted by default, so the row opens the system page that
        // manages it.
        row(settings, "button_system_alert_window_permission").performClick();
        Intent overlay = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        assertEquals(pkg, overlay.getDataString());

        // Notifications: the system permission dialog, then the confirmation notification
        row(settings, "button_notifications_access").performClick();
        NotificationManager notifications = settings.getSystemService(NotificationManager.class);
        // The notification channel already exists before the permission answer arrives.
        assertNotNull(notifications.getNotificationChannel(SettingsFragmentMain.CHANNEL_ID));
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);
        // Simulates the user granting the permission; the fragment then posts the confirmation
        // notification under id 10000 on that channel.
        settings.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        Notification confirmation = shadowOf(notifications).getNotification(10000);
        assertEquals("Notifications", confirmation.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(SettingsFragmentMain.CHANNEL_ID, confirmation.getChannelId());

        row(settings, "button_app_settings_details").performClick();
        Intent details = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals(pkg, details.getDataString());

        row(settings, "button_app_settings_support_page").performClick();
        Intent browser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(settings.getString(R.string.settings_app_support_url), browser.getDataString());

        row(settings, "button_app_settings_tutorial").performClick();
        Intent tutorial = shadow.getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        // The tutorial intent carries a list of three pages under "arrayList".
        assertEquals(3, tutorial.getParcelableArrayListExtra("arrayList").size());
    }

    @Test
    public void grantedPermissionsOpenTheAppSettingsPageInstead() {
        // With both permissions already granted, neither row asks for anything and both open the
        // app details page instead.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        SettingsActivity settings = open(null);
        assertEquals("Display over other apps is allowed", row(settings, "button_system_alert_window_permission").getSummary());
        for (String key : new String[] {"button_system_alert_window_permission", "button_notifications_access"}) {
            row(settings, key).performClick();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
        }
        // Null proves that no runtime permission request was made.
        assertNull(shadowOf(settings).getLastRequestedPermission());
    }

    // Every exported setting, through the getters the app reads them with
    private static List<Object> allSettings(Context c) {
        // Equality between two of these lists compares them position by position, so the getter
        // order only has to match between calls.
        return Arrays.asList(SettingsUtils.getPreferenceTheme(c), SettingsUtils.getPreferenceUseFullScreenMode(c),
                SettingsUtils.getPreferenceShowBadgesNavigationBar(c), HelpWindowPrefs.getHelpFullWidth(c),
                HelpWindowPrefs.getHelpFabButtons(c), HelpWindowPrefs.getHelpFabOpacity(c),
                SettingsUtils.getPreferenceCheckUpdatePeriod(c), SettingsUtils.getPreferenceCheckUpdateUseAllNetworks(c),
                SettingsUtils.getPreferenceForceImmediateUpdate(c), SettingsUtils.getPreferenceDeviceControlUseCustomIconColor(c),
                SettingsUtils.getPreferenceDeviceControlUseCustomBackgroundColor(c), SettingsUtils.getPreferenceDeviceControlShowAdditionalInfo(c),
                SettingsUtils.getPreferenceDeviceControlCustomIconColor(c), SettingsUtils.getPreferenceDeviceControlCustomBackgroundColor(c),
                SettingsUtils.getPreferenceWidgetBrightnessMin(c), SettingsUtils.getPreferenceWidgetBrightnessMax(c),
                SettingsUtils.getPreferenceWidgetEnableDNDManagement(c), SettingsUtils.getPreferenceDoNotDisturbSwitchManagement(c),
                SettingsUtils.getPreferenceWidgetEnableScreenTimeoutManagement(c), SettingsUtils.getPreferenceScreenTimeoutValuesManagement(c),
                SettingsUtils.getPreferenceDataEnabledStatusSeekbar(c), SettingsUtils.getPreferenceQSManagement(c),
                SettingsUtils.getPreferenceOpenDarkThemeSettings(c), SettingsUtils.getPreferenceUseCustomBedtime(c),
                SettingsUtils.getPreferenceDigitalWellbeingManagement(c), SettingsUtils.getPreferenceSystemFlashVibrationDuration(c),
                SettingsUtils.getPreferenceStorageDecimals(c), SettingsUtils.getPreferenceRootAccess(c));
    }

    // Clicks the export or import row and answers the file picker with uri
    private static Intent pickFile(SettingsActivity settings, String key, Uri uri) {
        row(settings, key).performClick();
        // The click starts a document picker for a result; replying RESULT_OK with the URI as data
        // plays the part of the user choosing the file.
        ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // The picker intent is returned so callers can check its action and MIME type.
        return picker.intent;
    }

    @Test
    public void exportWritesEverySettingAndImportRestoresThem() throws Exception {
        SettingsActivity settings = open(null);
        // a value other than the default for every key: booleans, integers, CSV lists
        SettingsUtils.SetPreferenceTheme(settings, 3);
        SettingsUtils.setPreferenceUseFullScreenMode(settings, true);
        SettingsUtils.setPreferenceShowBadgesNavigationBar(settings, true);
        // The help-window width and opacity are written straight through the preference editor.
        PrefsHelper.getEditor(settings, Context.MODE_PRIVATE).putBoolean(settings.getString(R.string.flag_help_windows_enable_full_width), true)
                .putInt(settings.getString(R.string.flag_help_windows_fab_buttons_opacity), 35).apply();
        HelpWindowPrefs.setHelpFabButtons(settings, false);
        SettingsUtils.setPreferenceCheckUpdatePeriod(settings, 2);
        SettingsUtils.setPreferenceCheckUpdateUseAllNetworks(settings, true);
        SettingsUtils.setPreferenceForceImmediateUpdate(settings, true);
        SettingsUtils.setPreferenceDeviceControlUseCustomIconColor(settings, true);
        SettingsUtils.setPreferenceDeviceControlUseCustomBackgroundColor(settings, true);
        SettingsUtils.setPreferenceDeviceControlShowAdditionalInfo(settings, true);
        SettingsUtils.setPreferenceDeviceControlCustomIconColor(settings, 0xFF112233);
        SettingsUtils.setPreferenceDeviceControlCustomBackgroundColor(settings, 0xFF445566);
        SettingsUtils.setPreferenceWidgetBrightnessMin(settings, 17);
        SettingsUtils.setPreferenceWidgetBrightnessMax(settings, 200);
        SettingsUtils.setPreferenceWidgetEnableDNDManagement(settings, true);
        SettingsUtils.setPreferenceDoNotDisturbSwitchManagement(settings, "1,3");
        SettingsUtils.setPreferenceWidgetEnableScreenTimeoutManagement(settings, true);
        SettingsUtils.setPreferenceScreenTimeoutValuesManagement(settings, "2,5");
        SettingsUtils.setPreferenceDataEnabledStatusSeekbar(settings, 1);
        SettingsUtils.setPreferenceQSManagement(settings, 2);
        SettingsUtils.setPreferenceOpenDarkThemeSettings(settings, true);
        SettingsUtils.setPreferenceUseCustomBedtime(settings, true);
        SettingsUtils.setPreferenceDigitalWellbeingManagement(settings, 1);
        SettingsUtils.setPreferenceSystemFlashVibrationDuration(settings, 120);
        SettingsUtils.setPreferenceStorageDecimals(settings, 3);
        SettingsUtils.setPreferenceRootAccess(settings, true);
        // A snapshot of every value, compared again after reset and after import.
        List<Object> saved = allSettings(settings);

        File file = folder.newFile("qdc_settings.xml");
        Intent picker = pickFile(settings, "button_exportsettings", Uri.fromFile(file));
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        assertEquals("text/xml", picker.getType());
        assertEquals("Settings exported", ShadowToast.getTextOfLatestToast());
        String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The (?s) flag lets .* span lines. The file must open with an XML declaration and a root
        // element named after the package with "_XMLFormatSettingsFile", then a header of 8
        // digits, an underscore and 6 digits.
        assertTrue(xml.matches("(?s)<\\?xml.*\\?>\\s*<it\\.zenreno\\.quickdevicecontrols_XMLFormatSettingsFile>\\s+"
                + "<appsettingsheader>\\d{8}_\\d{6}</appsettingsheader>.*"));
        List<String> missing = new ArrayList<>();
        for (int id : new int[] {R.string.flag_app_maintheme, R.string.flag_enable_full_screen, R.string.flag_show_badges_navbar,
                R.string.flag_help_windows_enable_full_width, R.string.flag_help_windows_enable_fab_buttons,
                R.string.flag_help_windows_fab_buttons_opacity, R.string.flag_app_update_check_freq, R.string.flag_app_update_all_networks,
                R.string.flag_app_force_immediate_update, R.string.flag_devicecontrol_custom_color_icontint,
                R.string.flag_devicecontrol_custom_color_background, R.string.flag_devicecontrol_show_additional_info,
                R.string.flag_devicecontrol_color_icontint, R.string.flag_devicecontrol_color_background,
                R.string.flag_widget_brightness_min, R.string.flag_widget_brightness_max, R.string.flag_dnd_mgt_toggle,
                R.string.flag_dnd_management, R.string.flag_screen_timeout_mgt_toggle, R.string.flag_screen_timeout_management,
                R.string.flag_widget_data_enabled_status, R.string.flag_qs_management, R.string.flag_qs_opendarkthemepage,
                R.string.flag_qs_usecustombedtime, R.string.flag_digitalwellbeing_management,
                R.string.flag_widget_systemflashvibrationduration, R.string.flag_widget_storage_decimals, R.string.flag_widget_rootaccess}) {
            String tag = settings.getString(id).replace("_", "");
            if (!xml.contains("<" + tag + ">")) missing.add(tag);
        }
        // Comparing with an empty list makes a failure print the tags that are missing.
        assertEquals(new ArrayList<String>(), missing);
        assertTrue(xml.contains("<flagdndmanagement>1,3</flagdndmanagement>"));

        SettingsUtils.ResetAllOptions(settings);
        // Confirms the reset really changed values, so the later equality proves the import
        // restored them.
        assertNotEquals(saved, allSettings(settings));
        picker = pickFile(settings, "button_importsettings", Uri.fromFile(file));
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertEquals(saved, allSettings(settings));
        // A successful import ends in a restart.
        restarted(settings);
    }

    @Test
    public void aFileThatIsNotASettingsFileIsRefused() throws Exception {
        SettingsActivity settings = open(null);
        File file = folder.newFile("other.xml");
        // Same layout as an export, but the root element carries another package's prefix, so the
        // file is rejected as a whole.
        Files.write(file.toPath(), ("<?xml version='1.0' encoding='UTF-8' ?>\n<other.app_XMLFormatSettingsFile>\n"
                + "  <appsettingsheader>20240131_140509</appsettingsheader>\n  <flagwidgetrootaccess>true</flagwidgetrootaccess>\n"
                + "</other.app_XMLFormatSettingsFile>\n").getBytes(StandardCharsets.UTF_8));
        pickFile(settings, "button_importsettings", Uri.fromFile(file));
        assertEquals("This is not a valid settings file", ShadowToast.getTextOfLatestToast());
        // The root-access value in the file is not applied, and the window does not restart.
        assertFalse(SettingsUtils.getPreferenceRootAccess(settings));
        assertFalse(settings.isFinishing());
    }

    @Test
    public void updateCheckSettingsRecordTheStatusOfTheSilentCheck() {
        SettingsActivity settings = open(null);
        // Every day: the host's network is mobile data, the check waits for Wi-Fi or Ethernet
        choose(row(settings, "pref_check_update_period"), 1);
        assertEquals(1, SettingsUtils.getPreferenceCheckUpdatePeriod(settings));
        assertEquals(UpdateAppUtils.UPDATE_CHECKED_NOTDONE, UpdateAppUtils.getLastCheckUpdateStatus(settings));

        // All networks: the check runs now, and the host's network has no Internet access
        row(settings, settings.getString(R.string.flag_app_update_all_networks)).performClick();
        // Idling lets the check that was started right away finish and record its status.
        idle();
        assertTrue(SettingsUtils.getPreferenceCheckUpdateUseAllNetworks(settings));
        assertEquals(UpdateAppUtils.UPDATE_CHECKED_DONE_NONETWORK, UpdateAppUtils.getLastCheckUpdateStatus(settings));

        Preference immediate = row(settings, settings.getString(R.string.flag_app_force_immediate_update));
        // The immediate-update row is visible once the all-networks check has run.
        assertTrue(immediate.isVisible());
        immediate.performClick();
        assertTrue(SettingsUtils.getPreferenceForceImmediateUpdate(settings));
    }

    @Test
    public void withInternetThePlayLibraryErrorIsRecorded() {
        SettingsActivity settings = open(null);
        ConnectivityManager connectivity = settings.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // Marks the active network as Wi-Fi with Internet access, so the check goes on to the
        // app-update library.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);

        // Entry 2 is the weekly period, the same index whose summary reads "Every week" further
        // down.
        choose(row(settings, "pref_check_update_period"), 2);
        // no Play Store here: the app-update library answers with its own error
        assertEquals(UpdateAppUtils.UPDATE_CHECKED_DONE_NOREASON, UpdateAppUtils.getLastCheckUpdateStatus(settings));
    }

    @Test
    public void listRowsShowTheStoredIndex() {
        // The first window stores the values and the second one reads them while building its
        // rows.
        SettingsActivity first = open(null);
        SettingsUtils.SetPreferenceTheme(first, 3);
        SettingsUtils.setPreferenceCheckUpdatePeriod(first, 2);
        SettingsActivity settings = open(null);
        ListPreference theme = (ListPreference) row(settings, "pref_theme_string");
        // A list row keeps the index as a string value, and its summary shows the matching entry.
        assertEquals("3", theme.getValue());
        assertEquals("Black and white (dark)", theme.getSummary());
        assertEquals("Every week", row(settings, "pref_check_update_period").getSummary());

        // an index out of range is the default theme; with no index the old dark flag gives theme 1
        SettingsUtils.SetPreferenceTheme(settings, 9);
        // Index 9 is out of range, so the getter returns the default theme 2.
        assertEquals(2, SettingsUtils.getPreferenceTheme(settings));
        // -1 counts as no index, so the old dark flag decides, giving theme 1.
        SettingsUtils.SetPreferenceTheme(settings, -1);
        PrefsHelper.getEditor(settings, Context.MODE_PRIVATE).putBoolean(settings.getString(R.string.flag_theme_dark), true).apply();
        assertEquals(1, SettingsUtils.getPreferenceTheme(settings));
    }

    @Test
    public void resetMenuAsksThenClearsAllOptionsAndRestarts() {
        SettingsActivity settings = open(null);
        SettingsUtils.setPreferenceRootAccess(settings, true);
        shadowOf(settings).clickMenuItem(R.id.menu_reset_settings);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancelling closes the dialog and leaves every option unchanged.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(SettingsUtils.getPreferenceRootAccess(settings));

        shadowOf(settings).clickMenuItem(R.id.menu_reset_settings);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(SettingsUtils.getPreferenceRootAccess(settings));
        restarted(settings);
    }

    @Test
    public void deviceControlsSubScreenHasABackArrowAndCanBeOpenedDirectly() {
        SettingsActivity settings = open(null);
        DrawerLayout drawer = settings.findViewById(R.id.drawer_layout_settings);
        // The sub-screen replaces the main fragment and locks the drawer closed while it is
        // showing.
        row(settings, "button_device_controls").performClick();
        idle();
        assertTrue(settings.getSupportFragmentManager().findFragmentById(R.id.settings_container) instanceof SettingsFragmentDeviceControls);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));

        Toolbar toolbar = settings.findViewById(R.id.toolbar_config);
        // The toolbar's image button is its navigation arrow; clicking it returns to the main
        // fragment and unlocks the drawer.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) toolbar.getChildAt(i).performClick();
        idle();
        assertNotNull(main(settings));
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.START));

        // Extras can open the device controls sub-screen directly, and the paragraph to scroll to
        // is kept in a static field.
        SettingsActivity direct = open(new Intent().putExtra("fragmentToLoad", 2).putExtra("scrollToParagraph", "write_secure_settings"));
        assertTrue(direct.getSupportFragmentManager().findFragmentById(R.id.settings_container) instanceof SettingsFragmentDeviceControls);
        assertEquals("write_secure_settings", SettingsActivity.scrollParagraph);
    }
}
