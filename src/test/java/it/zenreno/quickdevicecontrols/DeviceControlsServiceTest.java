/*
 * Drives DeviceControlsService under Robolectric the way SystemUI would: each test subscribes a
 * Collector to the publisher for chosen control ids, runs actions through act(), and then checks
 * both the next published Control and the side effect on settings, system managers or started
 * activities. setUp builds and creates a fresh service for every test, and tearDown destroys it.
 * Preferences, permissions and shadow state are set before subscribing or acting, because the
 * service reads them when it builds or updates a tile. Two nested shadows reproduce platform
 * refusals that Robolectric does not apply by itself.
 */
package it.zenreno.quickdevicecontrols;

import static it.zenreno.quickdevicecontrols.DeviceControlsService.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.UiModeManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.service.controls.Control;
import android.service.controls.actions.BooleanAction;
import android.service.controls.actions.CommandAction;
import android.service.controls.actions.ControlAction;
import android.service.controls.actions.FloatAction;
import android.service.controls.templates.RangeTemplate;
import android.service.controls.templates.StatelessTemplate;
import android.service.controls.templates.ToggleTemplate;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Flow;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import it.zenreno.libs.materialutils.slider.Slider;
import it.zenreno.libs.supportutils.preferenceslider.SliderPreference;
import it.zenreno.quickdevicecontrols.infobox.WidgetAlertSettingsInfoBox;
import it.zenreno.quickdevicecontrols.infobox.WidgetBluetoothActivity;

@RunWith(RobolectricTestRunner.class)
public class DeviceControlsServiceTest {

    private Application app;
    private ContentResolver resolver;
    /**
     * Kept so tearDown can destroy the same service lifecycle that setUp started.
     */
    private ServiceController<DeviceControlsService> controller;
    private DeviceControlsService service;

    /** SystemUI's side: asks for everything and queues the controls it gets */
    private static final class Collector implements Flow.Subscriber<Control> {
        /**
         * Unbounded queue, so add() in onNext never blocks the publishing thread; next() polls it
         * with a timeout.
         */
        final BlockingQueue<Control> controls = new LinkedBlockingQueue<>();
        /**
         * Kept so a test can cancel the subscription the way SystemUI does.
         */
        Flow.Subscription subscription;
        /**
         * Set by onComplete; the all-available test reads it right after subscribe, so that
         * publisher is expected to complete during the subscribe call.
         */
        boolean completed;

        public void onSubscribe(Flow.Subscription subscription) {
            this.subscription = subscription;
            // Long.MAX_VALUE asks for an unbounded number of items, so demand never holds the
            // publisher back.
            subscription.request(Long.MAX_VALUE);
        }
        public void onNext(Control control) { controls.add(control); }
        /**
         * Turns any publisher error into a test failure on the thread that signals it, instead of
         * dropping it.
         */
        public void onError(Throwable throwable) { throw new AssertionError(throwable); }
        public void onComplete() { completed = true; }

        Control next() throws InterruptedException {
            // Waits up to 10 s because controls may be published from another thread; a timeout
            // yields null and fails the assertion below.
            Control control = controls.poll(10, TimeUnit.SECONDS);
            assertNotNull("no control published", control);
            return control;
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        // create() runs onCreate, so the service can hand out publishers before any test
        // subscribes.
        controller = Robolectric.buildService(DeviceControlsService.class).create();
        service = controller.get();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    /**
     * Controls for the ids arrive in the queue, and the tests read them back in the order the ids
     * were given.
     */
    private Collector subscribe(String... controlIds) {
        Collector collector = new Collector();
        service.createPublisherFor(Arrays.asList(controlIds)).subscribe(collector);
        return collector;
    }

    /** Runs a tile's action as SystemUI does and returns the state published after it */
    private Control act(Collector collector, String controlId, ControlAction action) throws InterruptedException {
        // The consumer may be called on another thread, so the response is held atomically and the
        // latch releases the wait once it arrives.
        AtomicInteger response = new AtomicInteger();
        CountDownLatch answered = new CountDownLatch(1);
        service.performControlAction(controlId, action, value -> {
            response.set(value);
            answered.countDown();
        });
        assertTrue("no answer", answered.await(10, TimeUnit.SECONDS));
        // Any answer other than RESPONSE_OK fails here, before the republished state is read.
        assertEquals(ControlAction.RESPONSE_OK, response.get());
        // Every action is expected to republish its tile, so the next queued control must carry
        // controlId; each act() call consumes exactly one control.
        Control control = collector.next();
        assertEquals(controlId, control.getControlId());
        return control;
    }

    private static boolean isChecked(Control control) {
        // Valid only for tiles built on a ToggleTemplate; any other template throws
        // ClassCastException.
        return ((ToggleTemplate) control.getControlTemplate()).isChecked();
    }

    private Intent nextStartedActivity() {
        // Pops the oldest activity start recorded by the shadow application, so each call consumes
        // one start.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return intent;
    }

    /** The intent opens the device controls settings (fragment 2), scrolled to the paragraph */
    private static void assertDeviceControlsSettings(Intent intent, String paragraph) {
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // The -1 default makes a missing extra fail instead of matching.
        assertEquals(2, intent.getIntExtra("fragmentToLoad", -1));
        // A null paragraph requires the extra to be absent.
        assertEquals(paragraph, intent.getStringExtra("scrollToParagraph"));
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    @Test
    public void offersTheAvailableTilesSortedByTitleAndOpeningTheDeviceControlsSettings() throws Exception {
        // With no NFC hardware, both NFC tiles must be left out of the available list.
        ShadowNfcAdapter.setNfcHardwareExists(false);
        Collector all = new Collector();
        service.createPublisherForAllAvailable().subscribe(all);

        // The all-available publisher must have sent everything and completed by the time
        // subscribe returns.
        assertTrue(all.completed);
        List<String> ids = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (Control control : all.controls) {
            ids.add(control.getControlId());
            titles.add(control.getTitle().toString());
        }
        List<String> sorted = new ArrayList<>(titles);
        // A copy sorted case-insensitively must equal the received order, which checks the
        // publisher's title order.
        sorted.sort(String::compareToIgnoreCase);
        assertEquals(sorted, titles);
        assertTrue(ids.containsAll(Arrays.asList(WIFI, DND, BRIGHTNESS, SCREEN_TIMEOUT, DEFAULT_APPS[12])));
        assertFalse(ids.contains(NFC));
        assertFalse(ids.contains(NFC_PAYMENTS));

        // peek() takes the first control; the intent saved in its PendingIntent must open the
        // device controls settings with no paragraph.
        assertDeviceControlsSettings(shadowOf(all.controls.peek().getAppIntent()).getSavedIntent(), null);

        // A chosen tile whose feature is gone shows disabled; an unknown id, not found
        Collector chosen = subscribe(NFC, "unknown");
        assertEquals(Control.STATUS_DISABLED, chosen.next().getStatus());
        assertEquals(Control.STATUS_NOT_FOUND, chosen.next().getStatus());
    }

    @Test
    public void wifiTileShowsTheStateAndOpensTheWifiPanel() throws Exception {
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        Collector collector = subscribe(WIFI);
        Control control = collector.next();
        assertEquals(Control.STATUS_OK, control.getStatus());
        assertFalse(isChecked(control));
        // With Wi-Fi disabled, the tile shows the off status text.
        assertEquals(app.getString(R.string.devicecontrolservice_status_off), control.getStatusText());

        // The action does not switch Wi-Fi itself; it is answered by starting the Wi-Fi settings
        // panel.
        act(collector, WIFI, new BooleanAction(WIFI, true));
        assertEquals(Settings.Panel.ACTION_WIFI, nextStartedActivity().getAction());
    }

    @Test
    public void dndOpensItsPageWithoutPolicyAccessAndStepsToTheNextChosenModeWithIt() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // zen_mode 0 maps to index 0 of the DND status names, as the check below shows.
        Settings.Global.putInt(resolver, "zen_mode", 0);
        // Entries 0 and 2 are chosen for the mode cycle; they matter only once modes management is
        // switched on.
        prefs().edit().putStringSet("pref_dnd_multiselect_list", new HashSet<>(Arrays.asList("0", "2"))).commit();
        Collector collector = subscribe(DND);
        assertEquals(app.getResources().getStringArray(R.array.devicecontrolservice_status_dnd)[0],
                collector.next().getStatusText());

        act(collector, DND, new BooleanAction(DND, true));
        // Without notification policy access, the tile starts the priority settings page instead
        // of changing the filter.
        assertEquals("android.settings.ZEN_MODE_PRIORITY_SETTINGS", nextStartedActivity().getAction());

        shadowOf(nm).setNotificationPolicyAccessGranted(true);
        act(collector, DND, new BooleanAction(DND, true));
        // without the modes management the tile only switches priority on and off
        assertEquals(NotificationManager.INTERRUPTION_FILTER_PRIORITY, nm.getCurrentInterruptionFilter());

        // Turning on modes management makes the tile step through the chosen entries instead of
        // toggling priority.
        prefs().edit().putBoolean(app.getString(R.string.flag_dnd_mgt_toggle), true).commit();
        act(collector, DND, new BooleanAction(DND, true));
        // entry "2" (total silence) is interruption filter 2 + 1
        assertEquals(NotificationManager.INTERRUPTION_FILTER_NONE, nm.getCurrentInterruptionFilter());
        // from the last entry the cycle wraps to the first: "0" is filter 1, all
        Settings.Global.putInt(resolver, "zen_mode", 2);
        // A false action still steps forward to the next chosen mode.
        act(collector, DND, new BooleanAction(DND, false));
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL, nm.getCurrentInterruptionFilter());
    }

    @Test
    public void ringerOpensThePolicyAccessPageWithoutAccessAndCyclesWithIt() throws Exception {
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        Collector collector = subscribe(RINGER);
        assertTrue(isChecked(collector.next()));

        // Without policy access, the action starts the policy access page and leaves the ringer
        // mode unchanged.
        act(collector, RINGER, new BooleanAction(RINGER, false));
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, nextStartedActivity().getAction());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audioManager.getRingerMode());

        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        Control control = act(collector, RINGER, new BooleanAction(RINGER, false));
        // normal (2) wraps to silent (0)
        assertEquals(AudioManager.RINGER_MODE_SILENT, audioManager.getRingerMode());
        assertFalse(isChecked(control));
        // The status text comes from the ringer names array indexed by the new mode, 0 for silent.
        assertEquals(app.getResources().getStringArray(R.array.devicecontrolservice_status_ringer)[0], control.getStatusText());
    }

    @Test
    public void screenTimeoutTileStepsToTheNextTimeoutWrappingAtTheEndOfTheTableOrOfTheChosenList() throws Exception {
        // WRITE_SETTINGS is granted so the tile can write SCREEN_OFF_TIMEOUT directly.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        Collector collector = subscribe(SCREEN_TIMEOUT);
        Control control = collector.next();
        assertTrue(control.getControlTemplate() instanceof StatelessTemplate);
        // 30000 ms is shown as "30 s" on a stateless tile, which has no checked state.
        assertEquals("30 s", control.getStatusText());

        // One command steps from 30 s to the next table entry, 60000 ms, shown as "1 m".
        control = act(collector, SCREEN_TIMEOUT, new CommandAction(SCREEN_TIMEOUT));
        assertEquals(60000, timeout());
        assertEquals("1 m", control.getStatusText());

        // 86400000 ms, one day, is taken as the table's last entry, so the next command wraps to
        // the first entry, 5000 ms.
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 86400000);
        act(collector, SCREEN_TIMEOUT, new CommandAction(SCREEN_TIMEOUT));
        assertEquals(5000, timeout());
        // chosen entries are table indexes minus one: "3" is 30 s, "5" is 2 min; 5 s is not chosen,
        // so the cycle starts from the lowest entry
        prefs().edit().putBoolean(app.getString(R.string.flag_screen_timeout_mgt_toggle), true)
                .putStringSet("pref_screen_timeout_multiselect_list", new HashSet<>(Arrays.asList("5", "3"))).commit();
        // The current 5 s is not among the chosen entries, so the step lands on the lowest chosen
        // one, 30 s.
        act(collector, SCREEN_TIMEOUT, new CommandAction(SCREEN_TIMEOUT));
        assertEquals(30000, timeout());
        // From 30 s, the next chosen entry is 2 min, 120000 ms.
        act(collector, SCREEN_TIMEOUT, new CommandAction(SCREEN_TIMEOUT));
        assertEquals(120000, timeout());
        // From 2 min, the last chosen entry, the cycle wraps back to 30 s.
        act(collector, SCREEN_TIMEOUT, new CommandAction(SCREEN_TIMEOUT));
        assertEquals(30000, timeout());
        // a single chosen timeout gives nothing to step to: the timeout stays
        prefs().edit().putStringSet("pref_screen_timeout_multiselect_list", new HashSet<>(Arrays.asList("5"))).commit();
        act(collector, SCREEN_TIMEOUT, new CommandAction(SCREEN_TIMEOUT));
        assertEquals(30000, timeout());
    }

    /**
     * The -1 default keeps an unset timeout apart from any real value.
     */
    private int timeout() {
        return Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, -1);
    }

    @Test
    public void brightnessSliderUsesTheChosenRangeClampedAndWritesTheBrightness() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        // Sets the chosen slider range to 10..200; the current brightness of 100 lies inside it.
        prefs().edit().putInt(app.getString(R.string.flag_widget_brightness_min), 10)
                .putInt(app.getString(R.string.flag_widget_brightness_max), 200).commit();
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 100);
        Collector collector = subscribe(BRIGHTNESS);
        RangeTemplate range = (RangeTemplate) collector.next().getControlTemplate();
        assertEquals(10f, range.getMinValue(), 0f);
        assertEquals(200f, range.getMaxValue(), 0f);
        assertEquals(100f, range.getCurrentValue(), 0f);

        // A FloatAction of 150 is written to SCREEN_BRIGHTNESS as the integer 150 and echoed in
        // the republished range.
        range = (RangeTemplate) act(collector, BRIGHTNESS, new FloatAction(BRIGHTNESS, 150f)).getControlTemplate();
        assertEquals(150, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(150f, range.getCurrentValue(), 0f);

        // a value outside the range is shown at its end; a minimum above the maximum gives the full range
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 250);
        // A brightness of 250 is above the maximum of 200, so a fresh subscription shows it at
        // 200.
        assertEquals(200f, ((RangeTemplate) subscribe(BRIGHTNESS).next().getControlTemplate()).getCurrentValue(), 0f);
        // A minimum of 220 is above the maximum of 200, so the tile falls back to the full range
        // 0..255, where 250 fits unclamped.
        prefs().edit().putInt(app.getString(R.string.flag_widget_brightness_min), 220).commit();
        range = (RangeTemplate) subscribe(BRIGHTNESS).next().getControlTemplate();
        assertEquals(0f, range.getMinValue(), 0f);
        assertEquals(255f, range.getMaxValue(), 0f);
        assertEquals(250f, range.getCurrentValue(), 0f);
    }

    @Test
    public void defaultAppTileStartsTheAppOfItsCategory() throws Exception {
        // Index 1 of DEFAULT_APPS is expected to be the calculator tile, as the category of the
        // started intent confirms.
        String calculator = DEFAULT_APPS[1];
        Collector collector = subscribe(calculator);
        assertTrue(collector.next().getControlTemplate() instanceof StatelessTemplate);

        act(collector, calculator, new CommandAction(calculator));
        Intent started = nextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertTrue(started.hasCategory(Intent.CATEGORY_APP_CALCULATOR));
    }

    @Test
    public void secureSettingTileOpensItsPageWithoutWriteSecureSettingsAndWritesWithIt() throws Exception {
        // the ambient display for notifications, on by default, is not always-on display
        Settings.Secure.putInt(resolver, "doze_enabled", 1);
        Collector collector = subscribe(AOD);
        // doze_enabled alone leaves the AOD tile unchecked; it becomes checked only once
        // doze_always_on is 1, as the end of the test shows.
        assertFalse(isChecked(collector.next()));

        // Without WRITE_SECURE_SETTINGS, the tile opens the display settings and leaves
        // doze_always_on at 0.
        act(collector, AOD, new BooleanAction(AOD, true));
        assertEquals(Settings.ACTION_DISPLAY_SETTINGS, nextStartedActivity().getAction());
        assertEquals(0, Settings.Secure.getInt(resolver, "doze_always_on", 0));

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SECURE_SETTINGS);
        Control control = act(collector, AOD, new BooleanAction(AOD, true));
        assertEquals(1, Settings.Secure.getInt(resolver, "doze_always_on", 0));
        assertTrue(isChecked(control));
    }

    @Test
    public void pollingTileIsPublishedAgainOnceItsPollHasHadTimeToEnd() throws Exception {
        // Both tiles are published once on subscribe, and those two controls are drained before
        // acting.
        Collector collector = subscribe(LOCATION, STAY_AWAKE);
        collector.next();
        collector.next();
        act(collector, LOCATION, new BooleanAction(LOCATION, true));
        act(collector, STAY_AWAKE, new BooleanAction(STAY_AWAKE, true));
        // Each act() consumed exactly one republished tile, so nothing else is pending yet.
        assertTrue(collector.controls.isEmpty());

        // Advancing the main looper 4 s lets the location tile's delayed poll run, so the tile is
        // published a second time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(LOCATION, collector.next().getControlId());
        // Stay awake gets no delayed republish; 500 ms with an empty queue confirms it.
        assertNull(collector.controls.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void torchTileFollowsTheTorchCallback() throws Exception {
        // A back-facing camera with a flash is registered so the torch tile has a camera to
        // switch.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        CameraManager cameraManager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameraManager).addCamera("0", characteristics);
        Collector collector = subscribe(TORCH);
        assertFalse(isChecked(collector.next()));

        // The republished state follows the torch callback, and camera 0's torch is now on.
        assertTrue(isChecked(act(collector, TORCH, new BooleanAction(TORCH, true))));
        assertTrue(shadowOf(cameraManager).getTorchMode("0"));
    }

    @Test
    public void updatesStopWhenSystemUICancelsTheSubscription() throws Exception {
        Collector collector = subscribe(BLUETOOTH, DEFAULT_APPS[10]);
        collector.next();
        collector.next();
        // After cancelling as SystemUI does, neither the static update calls nor an idle looper
        // may publish anything.
        collector.subscription.cancel();
        DeviceControlsService.updateBluetoothControl(app);
        DeviceControlsService.updateAllControls(app);
        // Runs any work the updates posted to the main looper before the queue is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(collector.controls.isEmpty());
    }

    @Test
    public void appearanceOptionsColourTheTilesAndAddTheirInfo() throws Exception {
        Collector collector = subscribe(DARK_THEME);
        Control control = collector.next();
        // With no appearance options set, the tile has no custom colour or icon and an empty
        // subtitle.
        assertNull(control.getCustomColor());
        assertNull(control.getCustomIcon());
        assertEquals("", control.getSubtitle().toString());

        // Red background, custom icon tint and additional info are switched on; a fresh
        // subscription is used to see them.
        prefs().edit().putBoolean(app.getString(R.string.flag_devicecontrol_custom_color_background), true)
                .putInt(app.getString(R.string.flag_devicecontrol_color_background), Color.RED)
                .putBoolean(app.getString(R.string.flag_devicecontrol_custom_color_icontint), true)
                .putBoolean(app.getString(R.string.flag_devicecontrol_show_additional_info), true).commit();
        control = subscribe(DARK_THEME).next();
        assertEquals(Color.RED, control.getCustomColor().getDefaultColor());
        assertNotNull(control.getCustomIcon());
        // With additional info on, the dark theme tile's subtitle is the dark theme string.
        assertEquals(WidgetUtilsDeviceControls.getDarkThemeString(app), control.getSubtitle().toString());
    }

    @Test
    public void bluetoothTileSendsToItsPermissionRowWithoutBluetoothConnect() throws Exception {
        Collector collector = subscribe(BLUETOOTH);
        collector.next();
        // Without BLUETOOTH_CONNECT, the tile opens the settings at the bluetooth toggle row and
        // shows the disabled-permission toast.
        act(collector, BLUETOOTH, new BooleanAction(BLUETOOTH, true));
        assertDeviceControlsSettings(nextStartedActivity(), "button_bluetoothtoggle");
        assertEquals(app.getString(R.string.ipbluetoothconnectpermissiondisabled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storageDecimalsOptionRefreshesTheLiveFilesTileWithTheNewValue() throws Exception {
        // Additional info must be on, so the files tile's subtitle carries the storage figure.
        prefs().edit().putBoolean(app.getString(R.string.flag_devicecontrol_show_additional_info), true).commit();
        Collector collector = subscribe(DEFAULT_APPS[10]);
        // The pattern expects text, an integer, a point or comma, exactly one decimal digit, a
        // space and a unit.
        assertTrue(collector.next().getSubtitle().toString().matches("\\D+\\d+[.,]\\d \\D.*"));

        // fragmentToLoad 2 loads the device controls settings fragment, which holds the decimals
        // preference.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, new Intent().putExtra("fragmentToLoad", 2)).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        SliderPreference decimals = fragment.findPreference(app.getString(R.string.flag_widget_storage_decimals));
        // A slider set to 3 is pushed into the preference the way a user drag would be, and that
        // must refresh the live tile.
        Slider slider = new Slider(settings);
        slider.setValueTo(3);
        slider.setValue(3);
        decimals.updateFromSlider(slider);
        shadowOf(Looper.getMainLooper()).idle();
        // After the change, the same figure carries three decimal digits.
        assertTrue(collector.next().getSubtitle().toString().matches("\\D+\\d+[.,]\\d{3} \\D.*"));
    }

    /** The platform's answer to enable()/disable() from an app targeting 33+ (Robolectric's adapter always obeys) */
    @Implements(BluetoothAdapter.class)
    public static class ShadowRefusingBluetoothAdapter extends ShadowBluetoothAdapter {
        /**
         * Refusing both calls pushes the service onto the request path through
         * WidgetBluetoothActivity that the test below checks.
         */
        @Implementation
        protected boolean enable() {
            return false;
        }

        @Implementation
        protected boolean disable() {
            return false;
        }
    }

    @Test
    @Config(shadows = ShadowRefusingBluetoothAdapter.class)
    public void bluetoothTileAsksTheSystemAndIsRefreshedOnlyWhenTheRequestIsAccepted() throws Exception {
        // With BLUETOOTH_CONNECT granted, the tile reaches the adapter, which refuses through the
        // shadow.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is on, so the first Bluetooth control is checked; the Wi-Fi control that
        // follows is drained.
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        Collector collector = subscribe(BLUETOOTH, WIFI);
        assertTrue(isChecked(collector.next()));
        collector.next();

        act(collector, BLUETOOTH, new BooleanAction(BLUETOOTH, false));
        // The started intent is replayed into a real WidgetBluetoothActivity, which asks the
        // system to disable Bluetooth with request code 200.
        WidgetBluetoothActivity activity = Robolectric.buildActivity(WidgetBluetoothActivity.class, nextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.bluetooth.adapter.action.REQUEST_DISABLE", request.intent.getAction());
        assertEquals(200, request.requestCode);
        // The adapter is switched off before the OK result arrives, so the refreshed tile reads
        // the new state.
        shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        Control control = collector.next();
        assertEquals(BLUETOOTH, control.getControlId());
        assertFalse(isChecked(control));
        assertTrue(activity.isFinishing());

        // a refused request finishes too, without refreshing the tile
        act(collector, BLUETOOTH, new BooleanAction(BLUETOOTH, true));
        activity = Robolectric.buildActivity(WidgetBluetoothActivity.class, nextStartedActivity()).setup().get();
        request = shadowOf(activity).getNextStartedActivityForResult();
        // Enabling uses the enable request with request code 100.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        assertEquals(100, request.requestCode);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        // A cancelled result must republish nothing within 500 ms.
        assertNull(collector.controls.poll(500, TimeUnit.MILLISECONDS));
    }

    /** The platform's answer to a Settings.Global write without WRITE_SECURE_SETTINGS (Robolectric checks none) */
    @Implements(Settings.Global.class)
    public static class ShadowDeniedGlobal extends ShadowSettings.ShadowGlobal {
        @Implementation
        protected static boolean putString(ContentResolver resolver, String name, String value) {
            throw new SecurityException("Permission Denial: writing to settings requires:android.permission.WRITE_SECURE_SETTINGS");
        }
    }

    @Test
    @Config(shadows = ShadowDeniedGlobal.class)
    public void stayAwakeTileWithoutWriteSecureSettingsShowsTheInfoBoxLeadingToThePermissionRow() throws Exception {
        Collector collector = subscribe(STAY_AWAKE);
        collector.next();
        // The Global write throws SecurityException, and the tile answers by starting the info box
        // activity.
        act(collector, STAY_AWAKE, new BooleanAction(STAY_AWAKE, true));
        Intent start = nextStartedActivity();
        assertEquals(WidgetAlertSettingsInfoBox.class.getName(), start.getComponent().getClassName());

        WidgetAlertSettingsInfoBox infoBox = Robolectric.buildActivity(WidgetAlertSettingsInfoBox.class, start).setup().get();
        // Setting up the info box shows its dialog, whose title names the stay-awake tile.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.devicecontrolservice_control_name_stayawake),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The negative button leads to the settings row for write_secure_settings and finishes the
        // info box.
        Button option = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(app.getString(R.string.ipssidrssitextview), option.getText().toString());
        option.performClick();
        // Runs the click's posted work before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertDeviceControlsSettings(nextStartedActivity(), "write_secure_settings");
        assertTrue(infoBox.isFinishing());
    }

    @Test
    public void darkThemeTileSwitchesTheNightModeOrOpensTheDarkThemePageWithItsOption() throws Exception {
        UiModeManager uiModeManager = (UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE);
        Collector collector = subscribe(DARK_THEME);
        // a night mode never set has no mode name: the tile says Off
        assertEquals(app.getString(R.string.devicecontrolservice_status_off), collector.next().getStatusText());

        // Night mode is set to no first, so the toggle switches it to yes.
        uiModeManager.setNightMode(UiModeManager.MODE_NIGHT_NO);
        Control control = act(collector, DARK_THEME, new BooleanAction(DARK_THEME, true));
        assertEquals(UiModeManager.MODE_NIGHT_YES, uiModeManager.getNightMode());
        assertTrue(isChecked(control));
        // The status names are indexed by the night mode, and MODE_NIGHT_YES is 2.
        assertEquals(app.getResources().getStringArray(R.array.devicecontrolservice_status_darktheme)[2], control.getStatusText());

        // With the open-page option on, the action opens the dark theme settings and leaves night
        // mode at yes.
        prefs().edit().putBoolean(app.getString(R.string.flag_qs_opendarkthemepage), true).commit();
        act(collector, DARK_THEME, new BooleanAction(DARK_THEME, false));
        assertEquals(Settings.ACTION_DARK_THEME_SETTINGS, nextStartedActivity().getAction());
        assertEquals(UiModeManager.MODE_NIGHT_YES, uiModeManager.getNightMode());
    }
}
