/*
 * Robolectric tests that open SettingsActivity on its device-controls fragment (fragmentToLoad 2)
 * and check that fragment's rows. Each test calls open(), which builds the activity, idles the
 * main looper and captures the fragment. The test then clicks rows with click(), answers the
 * dialogs they raise with press() and pickItem(), and reads results back through SettingsUtils,
 * the default SharedPreferences and the row summaries. System state is set through Robolectric
 * shadows, either before open() or before a pause/resume cycle. Root detection is replaced by
 * ShadowRootProbe, whose static flag a test may set and noRoot() clears after every test.
 */
package it.zenreno.quickdevicecontrols;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.slider.Slider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.ToIntFunction;

import it.zenreno.libs.supportutils.preferenceslider.SliderPreference;
import it.zenreno.quickdevicecontrols.preference.CenteredTitleEditTextPreference;

/** The device controls settings as SettingsActivity hosts them (fragmentToLoad = 2) */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsFragmentDeviceControlsTest.ShadowRootProbe.class,
        instrumentedPackages = "it.zenreno.quickdevicecontrols.WidgetUtilsMethods")
public class SettingsFragmentDeviceControlsTest {

    /** Hosts may have an su binary: the root probe answers what the test says (no root by default) */
    @Implements(WidgetUtilsMethods.class)
    public static class ShadowRootProbe {
        static boolean rootFound;

        @Implementation
        protected static boolean isRootAvailable() {
            return rootFound;
        }
    }

    /**
     * The application context used to read strings, system services and stored preferences.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by every open(); later calls such as pause().resume() drive the same activity.
     */
    private ActivityController<SettingsActivity> controller;
    /**
     * Only assigned when the container holds the device-controls fragment; after opening the main
     * settings screen it keeps its previous value, which is null on a first open.
     */
    private SettingsFragmentDeviceControls fragment;

    @After
    public void noRoot() {
        ShadowRootProbe.rootFound = false;
    }

    private void open(Intent intent) {
        // setup() takes the activity through create, start and resume; the idle that follows runs
        // the posted fragment work and any scroll before the test looks at the screen.
        controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        idle();
        if (shown() instanceof SettingsFragmentDeviceControls) fragment = (SettingsFragmentDeviceControls) shown();
    }

    private Object shown() {
        // Returns whatever fragment occupies the settings container, so a test can check which
        // screen the intent led to.
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    private void open() {
        open(new Intent().putExtra("fragmentToLoad", 2));
    }

    private static void idle() {
        // Robolectric's main looper is paused, so posted work such as dialog callbacks or list
        // layout runs only when idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The generic return lets a caller assign the row to its concrete preference type; a wrong
     * type fails at that assignment, and an unknown key fails at performClick because
     * findPreference returns null.
     */
    private <T extends Preference> T click(String key) {
        T preference = fragment.findPreference(key);
        preference.performClick();
        idle();
        return preference;
    }

    private String summary(String key) {
        // String.valueOf turns a CharSequence summary into a comparable String and a null summary
        // into "null" instead of throwing.
        return String.valueOf(fragment.findPreference(key).getSummary());
    }

    private static AlertDialog dialog() {
        // The dialog most recently shown in the process, cast to the AppCompat AlertDialog that
        // the rows use.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(int button) {
        // button is one of the DialogInterface.BUTTON_* constants; idling lets the click's
        // listener and any summary refresh run.
        dialog().getButton(button).performClick();
        idle();
    }

    private static void pickItem(int position) {
        ListView list = dialog().getListView();
        // performItemClick needs an item view, so one is built from the adapter; the position
        // doubles as the id. In a multi-choice list this toggles the item, while in the
        // single-choice lists tested below it chooses and stores at once.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private Intent nextStarted() {
        // Pops the oldest intent the activity started and not yet taken, or null when none is
        // left.
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    @Test
    public void opensFromTheMainSettingsRowAndFromTheDeepLinkScrolled() {
        open(new Intent());
        ((SettingsFragmentMain) shown()).findPreference("button_device_controls").performClick();
        idle();
        assertTrue(shown() instanceof SettingsFragmentDeviceControls);

        open(new Intent().putExtra("fragmentToLoad", 2).putExtra("scrollToParagraph", "pref_system_flash_vibrationduration"));
        RecyclerView list = fragment.getListView();
        int target = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter())
                .getPreferenceAdapterPosition("pref_system_flash_vibrationduration");
        int first = ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
        int last = ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition();
        // first > 0 shows that the list has scrolled away from its top, and first <= target <=
        // last shows that the requested row is on screen.
        assertTrue(first > 0 && first <= target && target <= last);
    }

    @Test
    public void permissionRowsOpenTheirPagesAndTheirSummariesFollowTheStateOnResume() {
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        // Write-settings is denied explicitly; the other four permissions are left at
        // Robolectric's defaults, which the summaries below show as off.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        open();
        assertEquals(app.getString(R.string.ipappcanwriteoff), summary("button_systemsettingstoggle"));
        assertEquals(app.getString(R.string.ipdndaccessisoff), summary("button_donotdisturbtoggle"));
        assertEquals(app.getString(R.string.ipbluetoothconnectisoff), summary("button_bluetoothtoggle"));
        assertEquals(app.getString(R.string.displayoverotherappspermissiontextoff), summary("button_system_alert_window_permission"));
        assertEquals(app.getString(R.string.widgettextwritesecuresettingsdisabled), summary("write_secure_settings"));

        // The write-settings and overlay pages must carry the app's package URI, while the
        // do-not-disturb page is checked only by its action.
        String pkg = "package:" + app.getPackageName();
        click("button_systemsettingstoggle");
        Intent page = nextStarted();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, page.getAction());
        assertEquals(pkg, page.getDataString());
        click("button_donotdisturbtoggle");
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, nextStarted().getAction());
        click("button_system_alert_window_permission");
        page = nextStarted();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, page.getAction());
        assertEquals(pkg, page.getDataString());
        click("button_bluetoothtoggle");
        // Bluetooth asks for runtime permissions instead of opening a page, and the array
        // comparison also fixes their order.
        assertArrayEquals(new String[] {Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions);

        // granted in the system pages, then back to the screen
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.WRITE_SECURE_SETTINGS);
        ShadowSettings.setCanDrawOverlays(true);
        // A pause/resume cycle, not a new activity, is what must refresh all five summaries.
        controller.pause().resume();
        assertEquals(app.getString(R.string.ipappcanwriteon), summary("button_systemsettingstoggle"));
        assertEquals(app.getString(R.string.ipdndaccessison), summary("button_donotdisturbtoggle"));
        assertEquals(app.getString(R.string.ipbluetoothconnectison), summary("button_bluetoothtoggle"));
        assertEquals(app.getString(R.string.displayoverotherappspermissiontexton), summary("button_system_alert_window_permission"));
        assertEquals(app.getString(R.string.widgettextwritesecuresettingsenabled), summary("write_secure_settings"));
    }

    @Test
    public void writeSecureSettingsRowExplainsHowToGrantItAndOkRefreshesTheSummary() {
        open();
        click("write_secure_settings");
        TextView message = dialog().findViewById(android.R.id.message);
        // The dialog text carries the adb command that grants the permission.
        assertTrue(message.getText().toString().contains("adb shell pm grant"));

        // Granted before OK is pressed, so the refresh that OK triggers finds the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_SECURE_SETTINGS);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.widgettextwritesecuresettingsenabled), summary("write_secure_settings"));
    }

    @Test
    public void rootSwitchNeedsRootAndTheCustomBedtimeSwitchFollowsIt() {
        // Set before open() because the fragment reads root availability when it builds the rows.
        ShadowRootProbe.rootFound = true;
        open();
        Preference root = fragment.findPreference(app.getString(R.string.flag_widget_rootaccess));
        Preference bedtime = fragment.findPreference(app.getString(R.string.flag_qs_usecustombedtime));
        assertTrue(root.isEnabled());
        // The bedtime switch stays off while the root-access switch is off, even with root
        // available.
        assertFalse(bedtime.isEnabled());
        click(root.getKey());
        assertTrue(SettingsUtils.getPreferenceRootAccess(app));
        assertTrue(bedtime.isEnabled());

        ShadowRootProbe.rootFound = false;
        // Once root disappears, resuming disables the root switch and clears its stored flag, and
        // the bedtime switch follows by becoming disabled.
        controller.pause().resume();
        assertFalse(root.isEnabled());
        assertFalse(SettingsUtils.getPreferenceRootAccess(app));
        assertFalse(bedtime.isEnabled());
    }

    @Test
    public void brightnessRowsStoreTheCurrentBrightnessKeepingMinBelowMaxAndResetClearsBoth() {
        open();
        String notSet = app.getString(R.string.widgetbrightnessnotavail);
        assertEquals(notSet, summary("button_bright_min"));
        // Each brightness row stores the system brightness current at the moment it is clicked.
        setBrightness(120);
        click("button_bright_min");
        assertEquals(120, SettingsUtils.getPreferenceWidgetBrightnessMin(app));
        assertEquals("120", summary("button_bright_min"));

        setBrightness(120);
        // A maximum equal to the stored minimum (120 = 120) is refused with a toast, and the
        // maximum stays at -1, the unset value.
        click("button_bright_max");
        assertEquals(app.getString(R.string.widgetbrightnessmaxvalue), ShadowToast.getTextOfLatestToast());
        assertEquals(-1, SettingsUtils.getPreferenceWidgetBrightnessMax(app));
        setBrightness(200);
        click("button_bright_max");
        assertEquals(200, SettingsUtils.getPreferenceWidgetBrightnessMax(app));
        assertEquals("200", summary("button_bright_max"));

        // 230 is above the stored maximum of 200, so this minimum is refused and 120 is kept.
        setBrightness(230);
        click("button_bright_min");
        assertEquals(app.getString(R.string.widgetbrightnessminvalue), ShadowToast.getTextOfLatestToast());
        assertEquals(120, SettingsUtils.getPreferenceWidgetBrightnessMin(app));

        // The delete row resets both bounds to -1 and both summaries back to the not-available
        // text.
        click("button_bright_delete");
        assertEquals(-1, SettingsUtils.getPreferenceWidgetBrightnessMin(app));
        assertEquals(-1, SettingsUtils.getPreferenceWidgetBrightnessMax(app));
        assertEquals(notSet, summary("button_bright_min"));
        assertEquals(notSet, summary("button_bright_max"));
    }

    private void setBrightness(int value) {
        // Writes Settings.System through Robolectric's content resolver, where the rows read it
        // back.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, value);
    }

    @Test
    public void multiSelectListsStoreTheCheckedIndexesAndShowThemInTheSummary() {
        open();
        click("pref_dnd_multiselect_list");
        // Items 0 and 1 are already checked by default, so ticking item 3 stores {0, 1, 3}; the
        // summary joins the matching entries in index order with ", ".
        pickItem(3);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(new HashSet<>(Arrays.asList("0", "1", "3")),
                PreferenceManager.getDefaultSharedPreferences(app).getStringSet("pref_dnd_multiselect_list", null));
        assertEquals("Off (all notifications), Priority only, Alarms only", summary("pref_dnd_multiselect_list"));

        click("pref_screen_timeout_multiselect_list");
        // Toggling 3, 4, 6 and 7 leaves nothing checked, so these four were exactly the default
        // selection; an empty set is stored as an empty set and shown as dashes.
        for (int position : new int[] {3, 4, 6, 7}) pickItem(position);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(new HashSet<>(), PreferenceManager.getDefaultSharedPreferences(app)
                .getStringSet("pref_screen_timeout_multiselect_list", null));
        assertEquals("-------", summary("pref_screen_timeout_multiselect_list"));
    }

    @Test
    public void singleChoiceListsStoreTheChosenIndexThroughSettingsUtils() {
        open();
        // Three parallel arrays: row key, its entries array, and the SettingsUtils getter for its
        // stored index, matched by position i.
        String[] keys = {"pref_data_enabled", "pref_dark_theme_switch_mgt", "pref_digital_wellbeing_switch_mgt"};
        int[] arrays = {R.array.data_enabled_entries, R.array.dark_theme_switch_entries, R.array.digital_wellbeing_entries};
        List<ToIntFunction<Context>> stored = Arrays.asList(SettingsUtils::getPreferenceDataEnabledStatusSeekbar,
                SettingsUtils::getPreferenceQSManagement, SettingsUtils::getPreferenceDigitalWellbeingManagement);
        for (int i = 0; i < keys.length; i++) {
            click(keys[i]);
            // No OK press follows: choosing an item is enough to store index 2 and show entry 2 as
            // the summary.
            pickItem(2);
            // The key is passed as the assertion message so that a failure names its row.
            assertEquals(keys[i], 2, stored.get(i).applyAsInt(app));
            assertEquals(app.getResources().getStringArray(arrays[i])[2], summary(keys[i]));
        }
    }

    @Test
    public void flashVibrationDurationTakesOnlyAValueFromZeroToTheMaximum() {
        open();
        // With WRITE_SECURE_SETTINGS not granted here, the summary shows the same disabled text as
        // the write_secure_settings row.
        assertEquals(app.getString(R.string.widgettextwritesecuresettingsdisabled), summary("pref_system_flash_vibrationduration"));
        CenteredTitleEditTextPreference duration = click("pref_system_flash_vibrationduration");
        EditText input = CenteredTitleEditTextPreference.getInput(duration);
        input.setText("800"); // over R.integer.max_flash_vibration_duration: refused by the filter
        // The rejected text never reaches the field, so it stays empty.
        assertEquals("", input.getText().toString());
        input.setText("250");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(250, SettingsUtils.getPreferenceSystemFlashVibrationDuration(app));
        // The stored number is shown with a " msec" suffix, e.g. 250 becomes "250 msec".
        assertEquals("250 msec", summary(duration.getKey()));
        assertEquals("250", duration.getText());

        click(duration.getKey());
        CenteredTitleEditTextPreference.getInput(duration).setText("");
        press(DialogInterface.BUTTON_POSITIVE); // an empty value is refused on OK
        // Storage, summary and the preference's own text all keep the previous 250.
        assertEquals(250, SettingsUtils.getPreferenceSystemFlashVibrationDuration(app));
        assertEquals("250 msec", summary(duration.getKey()));
        assertEquals("250", duration.getText());
    }

    @Test
    public void storageDecimalsSliderStoresItsValueClampedToItsRange() {
        // Scrolling to the row binds it, so decimals.slider is non-null below.
        open(new Intent().putExtra("fragmentToLoad", 2).putExtra("scrollToParagraph", app.getString(R.string.flag_widget_storage_decimals)));
        SliderPreference decimals = fragment.findPreference(app.getString(R.string.flag_widget_storage_decimals));
        // The slider starts at 1 with nothing stored yet.
        assertEquals(1, (int) decimals.slider.getValue());

        // a tap at the right end of the track
        float x = decimals.slider.getWidth() - 1, y = decimals.slider.getHeight() / 2f;
        decimals.slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        decimals.slider.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(3, SettingsUtils.getPreferenceStorageDecimals(app));

        // Values are clamped to the range 0..3 before storing: -4 gives 0 and 9 gives 3, both in
        // the field and in storage.
        decimals.setValue(-4, true);
        assertEquals(0, SettingsUtils.getPreferenceStorageDecimals(app));
        decimals.setValue(9, true);
        assertEquals(3, decimals.value);
        assertEquals(3, SettingsUtils.getPreferenceStorageDecimals(app));
    }

    @Test
    public void aSliderNotPersistedGetsItsValueBackFromTheSavedStateBeforeAndAfterItsRowIsBound() {
        open();
        SliderPreference decimals = fragment.findPreference(app.getString(R.string.flag_widget_storage_decimals));
        // Not persisted, so the value can only come back through the saved instance state.
        decimals.setPersistent(false);
        Bundle state = new Bundle();
        // the row is below the screen, not bound yet
        assertNull(decimals.slider);
        decimals.setValue(2, true);
        // Saved as 2, overwritten with 0, then restored: the field returns to 2 although no slider
        // view exists yet.
        decimals.saveHierarchyState(state);
        decimals.setValue(0, true);
        decimals.restoreHierarchyState(state);
        assertEquals(2, decimals.value);

        // Scrolling binds the row; the idles let the layout and the slider update run before the
        // state is saved.
        fragment.scrollToPreference(decimals);
        idle();
        decimals.setValue(3, true);
        idle();
        decimals.saveHierarchyState(state);
        decimals.setValue(1, true);
        decimals.restoreHierarchyState(state);
        idle();
        // After binding, restoring sets both the field and the slider widget to the saved 3.
        assertEquals(3, decimals.value);
        assertEquals(3, (int) decimals.slider.getValue());
    }

    @Test
    public void tileAppearanceSwitchesAndColourPickerAreStoredForSettingsUtils() {
        open();
        // Each switch starts off, so one click stores true for SettingsUtils.
        click(app.getString(R.string.flag_devicecontrol_show_additional_info));
        assertTrue(SettingsUtils.getPreferenceDeviceControlShowAdditionalInfo(app));
        click(app.getString(R.string.flag_devicecontrol_custom_color_background));
        assertTrue(SettingsUtils.getPreferenceDeviceControlUseCustomBackgroundColor(app));
        click(app.getString(R.string.flag_devicecontrol_custom_color_icontint));
        assertTrue(SettingsUtils.getPreferenceDeviceControlUseCustomIconColor(app));

        click(app.getString(R.string.flag_devicecontrol_color_icontint));
        ((Slider) dialog().findViewById(R.id.color_picker_hue)).setValue(200);
        press(DialogInterface.BUTTON_POSITIVE);
        float[] hsv = new float[3];
        Color.colorToHSV(app.getColor(R.color.devicecontrol_color_icontint), hsv);
        hsv[0] = 200;
        assertEquals(Color.HSVToColor(hsv), SettingsUtils.getPreferenceDeviceControlCustomIconColor(app));
    }

    @Test
    public void helpButtonOfACategoryShowsItsHelpText() {
        open();
        RecyclerView list = fragment.getListView();
        // Adapter position 0 is the first category row, which carries the help button.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.preference_category_helpbutton).performClick();
        idle();
        android.webkit.WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.webview_view);
        // The WebView draws nothing here, so the shadow's record of the last loadDataWithBaseURL
        // call is searched for the help text.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("granted with adb"));
    }
}
