/*
 * Publishes system settings, settings pages and default apps as Android device controls tiles. A
 * static table of Tile entries, filled once in the static block, holds each tile's id, look,
 * availability test, state test and job. createPublisherForAllAvailable lists the available tiles
 * as stateless controls, while createPublisherFor streams stateful controls to a single live
 * subscriber kept in static fields. A tap goes through performControlAction, which runs the job on
 * a worker HandlerThread, answers SystemUI and republishes the tile's state; the torch callback
 * and the static update methods republish through the same synchronized publishControl.
 */
package it.zenreno.quickdevicecontrols;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.Icon;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;
import android.service.controls.Control;
import android.service.controls.ControlsProviderService;
import android.service.controls.DeviceTypes;
import android.service.controls.actions.ControlAction;
import android.service.controls.actions.FloatAction;
import android.service.controls.templates.ControlButton;
import android.service.controls.templates.ControlTemplate;
import android.service.controls.templates.RangeTemplate;
import android.service.controls.templates.StatelessTemplate;
import android.service.controls.templates.ToggleTemplate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Flow;
import java.util.function.Consumer;
import java.util.function.Predicate;

/** Device controls provider: SystemUI binds it and shows one tile per system setting; each tile runs
 *  its job of WidgetUtilsDeviceControls
 */
public class DeviceControlsService extends ControlsProviderService {

    /**
     * Also used as the name of the worker thread and as the log tag.
     */
    public static final String TAG = "___DeviceControlsService___";

    /* Control ids: SystemUI stores them with the user's chosen tiles, so they never change */
    public static final String WIFI = "wifi";
    public static final String BLUETOOTH = "bluetooth";
    public static final String AIRPLANE = "airplane";
    public static final String MOBILE_DATA = "mobiledata";
    public static final String DATA_USAGE = "datausage";
    public static final String HOTSPOT = "hotspot";
    public static final String USB_TETHERING = "usbtethering";
    public static final String TETHER_SETTINGS = "tethersettings";
    public static final String NFC = "nfc";
    public static final String NFC_PAYMENTS = "nfcpayments";
    public static final String LOCATION = "location";
    public static final String TORCH = "torch";
    public static final String DARK_THEME = "darktheme";
    public static final String BEDTIME = "bedtime";
    public static final String DND = "dnd";
    public static final String RINGER = "ringer";
    public static final String BRIGHTNESS = "brightness";
    public static final String AUTO_BRIGHTNESS = "autobrightness";
    public static final String SCREEN_TIMEOUT = "screentimeout";
    public static final String BATTERY_SAVER = "batterysaver";
    public static final String AOD = "aod";
    public static final String DT2W = "dt2w";
    public static final String HEADS_UP = "headsup";
    public static final String BUBBLES = "bubbles";
    public static final String CLOCK_SECONDS = "clockseconds";
    public static final String CHARGING_SOUNDS = "chargingsounds";
    public static final String STAY_AWAKE = "stayawake";
    public static final String DEVELOPER_OPTIONS = "developeroptions";
    public static final String AUTO_ROTATE = "autorotate";
    public static final String AUTO_SYNC = "autosync";
    public static final String DIALPAD_TONES = "dialpadtones";
    public static final String HAPTIC_FEEDBACK = "hapticfeedback";
    public static final String TOUCH_SOUNDS = "touchsounds";
    public static final String VIBRATE_WHEN_RINGING = "vibratewhenringing";
    public static final String WELLBEING = "wellbeing";
    public static final String MEMORY_USAGE = "memoryusage";
    public static final String NOTIFICATION_HISTORY = "notificationhistory";
    public static final String NOTIFICATION_SETTINGS = "notificationsettings";
    public static final String NOTIFICATION_ACCESS = "notificationaccess";
    public static final String USERS = "users";
    /** Default app tiles: "defaultapp_" + name, opened with openDefaultApp(context, index in this array) */
    public static final String[] DEFAULT_APPS = {"defaultapp_browser", "defaultapp_calculator",
            "defaultapp_calendar", "defaultapp_contacts", "defaultapp_email", "defaultapp_gallery",
            "defaultapp_maps", "defaultapp_messaging", "defaultapp_music", "defaultapp_market",
            "defaultapp_files", "defaultapp_fitness", "defaultapp_weather"};
    /**
     * Index of "defaultapp_files" in DEFAULT_APPS; it selects the tile whose subtitle shows free
     * storage, so it must follow any reordering of that array.
     */
    private static final int DEFAULT_APP_FILES = 10;

    /* Delays of the second publish, for tiles whose job may start a waitFor* poll: 10 x 200 ms or
     * 10 x 300 ms, plus a margin */
    private static final long POLL_SHORT = 2500;
    private static final long POLL_LONG = 3500;

    /** Subscriber of createPublisherFor that SystemUI keeps open, and the ids it asked for */
    private static Flow.Subscriber<? super Control> liveSubscriber = null;
    /**
     * Replaced as a whole, never modified in place, and always read or written under the class
     * lock.
     */
    private static List<String> liveControlIds = Collections.emptyList();
    /** Torch state: no getter exists, so the service tracks it with a TorchCallback */
    private static volatile boolean torchState = false;

    /** Worker thread of the jobs: they sleep and poll, so they must not run on the main thread.
     *  It has a Looper, so the jobs' toasts can be shown */
    private HandlerThread workerThread;
    /**
     * Created in onCreate; performControlAction posts to it, so it relies on onCreate having run.
     */
    private Handler workerHandler;

    /**
     * Runs on the worker thread, since it is registered with workerHandler. Events for other
     * cameras are ignored by comparing the id with the one the torch tile uses.
     */
    private final CameraManager.TorchCallback torchCallback = new CameraManager.TorchCallback() {
        @Override
        public void onTorchModeChanged(String cameraId, boolean enabled) {
            if (cameraId.equals(WidgetUtilsDeviceControls.getCameraId(DeviceControlsService.this))) {
                torchState = enabled;
                publishControl(DeviceControlsService.this, TORCH);
            }
        }
    };

    /** One tile: its id, name, look, availability, on/off state (null when it has none) and job */
    private static final class Tile {
        /**
         * Also the control id SystemUI stores; findTile returns the first match, so ids must be
         * unique in TILES.
         */
        final String id;
        /**
         * String resource id of the tile's title, resolved each time a control is built.
         */
        final int title;
        final int deviceType;
        /**
         * A framework drawable id, so the custom icon is loaded from the "android" package.
         */
        final int icon;
        /**
         * Milliseconds before the second publish after a successful job; 0 means the tile is
         * published only once.
         */
        final long republishDelay;
        /**
         * Null means the tile is always offered.
         */
        final Predicate<Context> available;
        /**
         * Null makes the tile stateless, except brightness, which gets a range template instead.
         */
        final Predicate<Context> state;
        /**
         * Null only for brightness, whose value comes from the FloatAction in runControlAction.
         */
        final Consumer<Context> action;

        Tile(String id, int title, int deviceType, int icon, long republishDelay,
             Predicate<Context> available, Predicate<Context> state, Consumer<Context> action) {
            this.id = id;
            this.title = title;
            this.deviceType = deviceType;
            this.icon = icon;
            this.republishDelay = republishDelay;
            this.available = available;
            this.state = state;
            this.action = action;
        }
    }

    /**
     * Filled once by the static block and only read afterwards; its order is the findTile search
     * order, while the all-available list is sorted separately.
     */
    private static final List<Tile> TILES = new ArrayList<>();

    static {
        // Short aliases for the device types, which set the tile style SystemUI draws.
        final int onOff = DeviceTypes.TYPE_GENERIC_ON_OFF;
        final int display = DeviceTypes.TYPE_DISPLAY;
        final int light = DeviceTypes.TYPE_LIGHT;
        final int page = DeviceTypes.TYPE_ROUTINE;

        // On/off tiles
        TILES.add(new Tile(WIFI, R.string.devicecontrolservice_control_name_wifi, onOff, android.R.drawable.ic_menu_share, POLL_SHORT,
                WidgetUtilsDeviceControls::isWIFIAvailable, WidgetUtilsDeviceControls::getWIFIStatus,
                WidgetUtilsDeviceControls::executeWifiToggle));
        // Bluetooth availability and state ignore the context; the job flips the current state.
        TILES.add(new Tile(BLUETOOTH, R.string.devicecontrolservice_control_name_bluetooth, onOff, android.R.drawable.stat_sys_data_bluetooth, POLL_LONG,
                ctx -> WidgetUtilsDeviceControls.isBluetoothAvailable(), ctx -> WidgetUtilsDeviceControls.getBluetoothStatus(),
                ctx -> WidgetUtilsDeviceControls.setBluetoothStatus(ctx, !WidgetUtilsDeviceControls.getBluetoothStatus(), true, true)));
        // A null availability test means airplane mode is always offered.
        TILES.add(new Tile(AIRPLANE, R.string.devicecontrolservice_control_name_airplane, onOff, android.R.drawable.ic_menu_send, POLL_SHORT,
                null, WidgetUtilsDeviceControls::isAirplaneModeOn,
                WidgetUtilsDeviceControls::executeAirplaneToggle));
        TILES.add(new Tile(MOBILE_DATA, R.string.devicecontrolservice_control_name_mobiledata, onOff, android.R.drawable.stat_sys_download, POLL_SHORT,
                DeviceControlsService::isMobileDataAvailable, WidgetUtilsDeviceControls::isMobileDataChecked,
                WidgetUtilsDeviceControls::executeDataEnabledToggle));
        // No republish delay here, unlike Wi-Fi, so only the immediate state is sent.
        TILES.add(new Tile(HOTSPOT, R.string.devicecontrolservice_control_name_hotspot, onOff, android.R.drawable.ic_menu_upload, 0,
                WidgetUtilsDeviceControls::isWIFIAvailable, WidgetUtilsDeviceControls::getWifiHotspotStatus,
                ctx -> WidgetUtilsDeviceControls.setWifiHotspotStatus(ctx, true)));
        TILES.add(new Tile(USB_TETHERING, R.string.devicecontrolservice_control_name_usbtethering, onOff, android.R.drawable.stat_notify_sdcard_usb, POLL_LONG,
                null, WidgetUtilsDeviceControls::getTetheringStatus,
                ctx -> WidgetUtilsDeviceControls.setTetheringStatus(ctx, true)));
        TILES.add(new Tile(NFC, R.string.devicecontrolservice_control_name_nfc, onOff, android.R.drawable.ic_partial_secure, POLL_LONG,
                WidgetUtilsDeviceControls::isNFCavailable, WidgetUtilsDeviceControls::getNFCstatus,
                WidgetUtilsDeviceControls::executeNfcToggle));
        TILES.add(new Tile(LOCATION, R.string.devicecontrolservice_control_name_location, onOff, android.R.drawable.ic_menu_mylocation, POLL_SHORT,
                null, WidgetUtilsDeviceControls::checkGPSStatus,
                WidgetUtilsDeviceControls::executeGPStoggle));
        // The torch state comes from the tracked torchState, not from a query, and the job asks
        // for its opposite; the callback later confirms the change and republishes.
        TILES.add(new Tile(TORCH, R.string.devicecontrolservice_control_name_torch, light, android.R.drawable.ic_menu_camera, 0,
                ctx -> WidgetUtilsDeviceControls.getCameraId(ctx) != null, ctx -> torchState,
                ctx -> WidgetUtilsDeviceControls.setTorchMode(ctx, !torchState, true)));
        // Counts as on only for MODE_NIGHT_YES; any other mode, including an unknown one, shows
        // off.
        TILES.add(new Tile(DARK_THEME, R.string.devicecontrolservice_control_name_darktheme, display, android.R.drawable.ic_menu_day, 0,
                null, ctx -> WidgetUtilsDeviceControls.getDarkThemeMode(ctx) == WidgetUtilsDeviceControls.MODE_NIGHT_YES,
                ctx -> {
                    // With the option on, the tile opens the dark theme page instead of switching
                    if (SettingsUtils.getPreferenceOpenDarkThemeSettings(ctx))
                        WidgetUtilsMethods.openSettingsPage(ctx, Settings.ACTION_DARK_THEME_SETTINGS);
                    else
                        WidgetUtilsDeviceControls.executeDarkModeSwitch(ctx, true);
                }));
        // On for any do-not-disturb mode above 0; the job receives the current mode so it can
        // choose the next one.
        TILES.add(new Tile(DND, R.string.devicecontrolservice_control_name_dnd, onOff, android.R.drawable.ic_lock_silent_mode, 0,
                null, ctx -> WidgetUtils.getDoNotDisturbMode(ctx) > 0,
                ctx -> WidgetUtilsDeviceControls.executeDNDtoggle(ctx, WidgetUtils.getDoNotDisturbMode(ctx))));
        // On only at volume status 2; each tap cycles 0 to 1, 1 to 2 and 2 back to 0 through the
        // modulo 3.
        TILES.add(new Tile(RINGER, R.string.devicecontrolservice_control_name_ringer, onOff, android.R.drawable.ic_lock_silent_mode_off, 0,
                null, ctx -> WidgetUtilsDeviceControls.getVolumeStatus(ctx) == 2,
                ctx -> WidgetUtilsDeviceControls.setVolumeStatus(ctx, (WidgetUtilsDeviceControls.getVolumeStatus(ctx) + 1) % 3)));
        // Switches to manual when automatic is on, otherwise to automatic.
        TILES.add(new Tile(AUTO_BRIGHTNESS, R.string.devicecontrolservice_control_name_autobrightness, light, android.R.drawable.ic_menu_gallery, 0,
                null, DeviceControlsService::isAutoBrightnessOn,
                ctx -> WidgetUtilsDeviceControls.setBrightnessMode(ctx, isAutoBrightnessOn(ctx)
                        ? Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL : Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)));
        // On only when the low power mode reads 1.
        TILES.add(new Tile(BATTERY_SAVER, R.string.devicecontrolservice_control_name_batterysaver, onOff, android.R.drawable.ic_lock_idle_low_battery, POLL_SHORT,
                null, ctx -> WidgetUtilsDeviceControls.getBatteryLowPowerMode(ctx) == 1,
                ctx -> WidgetUtilsDeviceControls.executeBatterySaverToggle(ctx, 0)));
        TILES.add(new Tile(AOD, R.string.devicecontrolservice_control_name_aod, display, android.R.drawable.ic_lock_idle_lock, POLL_SHORT,
                null, WidgetUtilsDeviceControls::getCurrentAODMode,
                WidgetUtilsDeviceControls::executeAODToggle));
        TILES.add(new Tile(DT2W, R.string.devicecontrolservice_control_name_dt2w, display, android.R.drawable.ic_menu_slideshow, POLL_SHORT,
                null, WidgetUtilsDeviceControls::getCurrentDT2WMode,
                ctx -> WidgetUtilsDeviceControls.executeDT2WToggle(ctx, true)));
        TILES.add(new Tile(HEADS_UP, R.string.devicecontrolservice_control_name_headsup, onOff, android.R.drawable.ic_notification_overlay, POLL_SHORT,
                null, WidgetUtilsDeviceControls::getCurrentHeadsupMode,
                WidgetUtilsDeviceControls::executeHeadsupToggle));
        TILES.add(new Tile(BUBBLES, R.string.devicecontrolservice_control_name_bubbles, onOff, android.R.drawable.stat_notify_chat, POLL_SHORT,
                null, WidgetUtilsDeviceControls::getCurrentNotificationBubblesMode,
                ctx -> WidgetUtilsDeviceControls.executeNotificationBubblesToggle(ctx, true)));
        TILES.add(new Tile(CLOCK_SECONDS, R.string.devicecontrolservice_control_name_clockseconds, onOff, android.R.drawable.ic_lock_idle_alarm, POLL_SHORT,
                null, WidgetUtilsDeviceControls::getCurrentShowSecondsMode,
                ctx -> WidgetUtilsDeviceControls.executeShowSecondsToggle(ctx, true)));
        TILES.add(new Tile(CHARGING_SOUNDS, R.string.devicecontrolservice_control_name_chargingsounds, onOff, android.R.drawable.ic_lock_idle_charging, POLL_SHORT,
                null, WidgetUtilsDeviceControls::getCurrentChargingSoundsMode,
                ctx -> WidgetUtilsDeviceControls.executeChargingSoundsToggle(ctx, true)));
        TILES.add(new Tile(STAY_AWAKE, R.string.devicecontrolservice_control_name_stayawake, onOff, android.R.drawable.ic_lock_power_off, 0,
                null, WidgetUtilsDeviceControls::getCurrentStayAwakeMode,
                ctx -> WidgetUtilsDeviceControls.executeStayAwakeToggle(ctx, true)));
        TILES.add(new Tile(DEVELOPER_OPTIONS, R.string.devicecontrolservice_control_name_developeroptions, onOff, android.R.drawable.ic_menu_manage, 0,
                null, ctx -> WidgetUtilsDeviceControls.getDeveloperMode(ctx) == 1,
                ctx -> WidgetUtilsDeviceControls.executeDeveloperSettingsToggle(ctx, true)));
        TILES.add(new Tile(AUTO_ROTATE, R.string.devicecontrolservice_control_name_autorotate, onOff, android.R.drawable.ic_menu_rotate, 0,
                null, WidgetUtilsDeviceControls::getAutoRotateStatus,
                ctx -> WidgetUtilsDeviceControls.setAutoRotateStatus(ctx, !WidgetUtilsDeviceControls.getAutoRotateStatus(ctx))));
        TILES.add(new Tile(AUTO_SYNC, R.string.devicecontrolservice_control_name_autosync, onOff, android.R.drawable.ic_popup_sync, 0,
                null, ctx -> WidgetUtilsDeviceControls.isAutoSyncEnabled(),
                ctx -> WidgetUtilsDeviceControls.setAutoSyncEnabled(!WidgetUtilsDeviceControls.isAutoSyncEnabled())));
        TILES.add(new Tile(DIALPAD_TONES, R.string.devicecontrolservice_control_name_dialpadtones, onOff, android.R.drawable.ic_dialog_dialer, 0,
                null, ctx -> WidgetUtilsDeviceControls.getDialpadTones(ctx) == 1,
                WidgetUtilsDeviceControls::toggleDialpadTones));
        TILES.add(new Tile(HAPTIC_FEEDBACK, R.string.devicecontrolservice_control_name_hapticfeedback, onOff, android.R.drawable.stat_notify_more, 0,
                null, ctx -> WidgetUtilsDeviceControls.getHapticFeedback(ctx) == 1,
                WidgetUtilsDeviceControls::toggleHapticFeedback));
        TILES.add(new Tile(TOUCH_SOUNDS, R.string.devicecontrolservice_control_name_touchsounds, onOff, android.R.drawable.stat_sys_speakerphone, 0,
                null, ctx -> WidgetUtilsDeviceControls.getSoundEffects(ctx) == 1,
                WidgetUtilsDeviceControls::toggleSoundEffects));
        TILES.add(new Tile(VIBRATE_WHEN_RINGING, R.string.devicecontrolservice_control_name_vibratewhenringing, onOff, android.R.drawable.sym_call_incoming, 0,
                null, ctx -> WidgetUtilsDeviceControls.getVibrateWhenRinging(ctx) == 1,
                WidgetUtilsDeviceControls::toggleVibrateWhenRinging));

        // Brightness slider (range) and screen timeout (steps to the next value on each tap)
        TILES.add(new Tile(BRIGHTNESS, R.string.devicecontrolservice_control_name_brightness, light, android.R.drawable.ic_menu_view, 0,
                null, null, null));
        // With no state test, screen timeout gets a stateless template whose status text is the
        // current timeout, and each tap moves it to the next value.
        TILES.add(new Tile(SCREEN_TIMEOUT, R.string.devicecontrolservice_control_name_screentimeout, display, android.R.drawable.ic_menu_recent_history, 0,
                null, null, ctx -> WidgetUtilsDeviceControls.setNewScreenTimeoutValue(ctx, true)));

        // Pages and shortcuts
        TILES.add(new Tile(DATA_USAGE, R.string.devicecontrolservice_control_name_datausage, page, android.R.drawable.ic_menu_sort_by_size, 0,
                null, null, ctx -> WidgetUtilsDeviceControls.executeDataUsageSettings(ctx, true)));
        TILES.add(new Tile(TETHER_SETTINGS, R.string.devicecontrolservice_control_name_tethersettings, page, android.R.drawable.ic_menu_share, 0,
                null, null, WidgetUtilsDeviceControls::executeTetherSettings));
        TILES.add(new Tile(NFC_PAYMENTS, R.string.devicecontrolservice_control_name_nfcpayments, page, android.R.drawable.ic_secure, 0,
                WidgetUtilsDeviceControls::isNFCavailable, null, WidgetUtilsDeviceControls::executeNFCPayments));
        TILES.add(new Tile(BEDTIME, R.string.devicecontrolservice_control_name_bedtime, page, android.R.drawable.ic_popup_reminder, 0,
                WidgetUtilsDeviceControls::isBedtimeModeSettingsAvailable, null, WidgetUtilsDeviceControls::executeBedtimeModeSettings));
        TILES.add(new Tile(WELLBEING, R.string.devicecontrolservice_control_name_wellbeing, page, android.R.drawable.ic_menu_agenda, 0,
                null, null, WidgetUtilsDeviceControls::runDigitalWellbeingCommand));
        TILES.add(new Tile(MEMORY_USAGE, R.string.devicecontrolservice_control_name_memoryusage, page, android.R.drawable.ic_menu_info_details, 0,
                null, null, WidgetUtilsDeviceControls::executeMemoryUsage));
        TILES.add(new Tile(NOTIFICATION_HISTORY, R.string.devicecontrolservice_control_name_notificationhistory, page, android.R.drawable.ic_notification_clear_all, 0,
                null, null, WidgetUtilsDeviceControls::executeNotificationHistory));
        TILES.add(new Tile(NOTIFICATION_SETTINGS, R.string.devicecontrolservice_control_name_notificationsettings, page, android.R.drawable.ic_menu_preferences, 0,
                null, null, WidgetUtilsDeviceControls::executeNotificationSettings));
        TILES.add(new Tile(NOTIFICATION_ACCESS, R.string.devicecontrolservice_control_name_notificationaccess, page, android.R.drawable.ic_dialog_info, 0,
                null, null, WidgetUtilsDeviceControls::callNotificationAccessSettings));
        TILES.add(new Tile(USERS, R.string.devicecontrolservice_control_name_users, page, android.R.drawable.sym_contact_card, 0,
                null, null, WidgetUtilsDeviceControls::executeUserSettings));

        // Default apps, in the order of openDefaultApp's types 0..12
        final int[] names = {R.string.devicecontrolservice_control_name_defaultapp_browser,
                R.string.devicecontrolservice_control_name_defaultapp_calculator,
                R.string.devicecontrolservice_control_name_defaultapp_calendar,
                R.string.devicecontrolservice_control_name_defaultapp_contacts,
                R.string.devicecontrolservice_control_name_defaultapp_email,
                R.string.devicecontrolservice_control_name_defaultapp_gallery,
                R.string.devicecontrolservice_control_name_defaultapp_maps,
                R.string.devicecontrolservice_control_name_defaultapp_messaging,
                R.string.devicecontrolservice_control_name_defaultapp_music,
                R.string.devicecontrolservice_control_name_defaultapp_market,
                R.string.devicecontrolservice_control_name_defaultapp_files,
                R.string.devicecontrolservice_control_name_defaultapp_fitness,
                R.string.devicecontrolservice_control_name_defaultapp_weather};
        final int[] icons = {android.R.drawable.ic_menu_search, android.R.drawable.ic_input_add,
                android.R.drawable.ic_menu_my_calendar, android.R.drawable.ic_menu_myplaces,
                android.R.drawable.sym_action_email, android.R.drawable.ic_menu_gallery,
                android.R.drawable.ic_dialog_map, android.R.drawable.sym_action_chat,
                android.R.drawable.ic_media_play, android.R.drawable.ic_menu_add,
                android.R.drawable.stat_notify_sdcard, android.R.drawable.ic_menu_directions,
                android.R.drawable.ic_menu_compass};
        // names, icons and DEFAULT_APPS are parallel arrays, so all three must keep the same
        // length and order, or building the tiles fails with an index error.
        for (int type = 0; type < DEFAULT_APPS.length; type++) {
            // A final copy of the loop index, so each lambda keeps its own app type.
            final int appType = type;
            TILES.add(new Tile(DEFAULT_APPS[type], names[type], page, icons[type], 0,
                    null, null, ctx -> WidgetUtilsDeviceControls.openDefaultApp(ctx, appType)));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The thread must be started before getLooper, which waits until the looper exists.
        workerThread = new HandlerThread(TAG);
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());

        // The callback reports the current torch state as soon as it is registered
        torchState = false;
        // Without the camera service, no callback is registered and torchState stays false.
        CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        if (cameraManager != null)
            cameraManager.registerTorchCallback(torchCallback, workerHandler);
    }

    @Override
    public void onDestroy() {
        // Unregistered here so the callback no longer runs on a thread that is stopping.
        CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        if (cameraManager != null)
            cameraManager.unregisterTorchCallback(torchCallback);
        // quitSafely still delivers messages already due, but drops delayed republishes that are
        // not yet due.
        workerThread.quitSafely();
        // Clearing the live subscriber makes later static publish calls do nothing.
        setLiveSubscriber(null, Collections.emptyList());
        super.onDestroy();
    }

    /** Method to list every tile this device can offer, stateless and sorted by title
     *
     */
    @Override
    public Flow.Publisher<Control> createPublisherForAllAvailable() {
        // Availability is tested once per call, so a tile whose hardware goes away stays listed
        // until SystemUI asks again.
        List<Control> controls = new ArrayList<>();
        for (Tile tile : TILES) {
            if (isAvailable(this, tile))
                controls.add(new Control.StatelessBuilder(tile.id, getAppIntent(this))
                        .setTitle(getString(tile.title))
                        .setDeviceType(tile.deviceType)
                        .build());
        }
        //noinspection unchecked
        Collections.sort(controls, new SortComparator(0));
        // Sends the fixed list and then completes, as this publisher has no control ids.
        return new ControlsPublisher(this, controls, null);
    }

    /** Method to publish the current state of the chosen tiles; the subscriber stays live and gets
     *  every later state until SystemUI cancels it
     *
     */
    @Override
    public Flow.Publisher<Control> createPublisherFor(List<String> controlIds) {
        // A copy, so later changes to the caller's list don't alter the live ids.
        return new ControlsPublisher(this, null, new ArrayList<>(controlIds));
    }

    /** Method to run a tile's job on the worker thread, answer SystemUI and publish the new state;
     *  a tile whose job may start a waitFor* poll is published again once the poll has ended
     *
     */
    @Override
    public void performControlAction(String controlId, ControlAction action, Consumer<Integer> consumer) {
        // Logged before the lookup, so unknown ids show up too.
        MyDebug.Log_d(TAG, "performControlAction: " + controlId + " -> " + action.getActionType());
        // Looked up on the calling thread; an unknown id gives a null tile, a failed response and
        // a NOT_FOUND control.
        final Tile tile = findTile(controlId);
        workerHandler.post(() -> {
            // The job runs only for a known tile and counts as done only if it doesn't throw.
            boolean isDone = tile != null && runControlAction(this, tile, action);
            consumer.accept(isDone ? ControlAction.RESPONSE_OK : ControlAction.RESPONSE_FAIL);
            // Published even after a failure, so the tile shows the setting's actual state.
            publishControl(this, controlId);
            // For example, a Wi-Fi tap is published now and again 2500 ms later, once its poll can
            // have ended.
            if (isDone && tile.republishDelay > 0)
                workerHandler.postDelayed(() -> publishControl(this, controlId), tile.republishDelay);
        });
    }

    /** Method to order controls by title (SortComparator type 0)
     *
     */
    public static int compareControls(Control first, Control second) {
        // A case-insensitive comparison of the title strings, not a locale collation: "dark theme"
        // sorts before "Torch" whatever their case.
        return first.getTitle().toString().compareToIgnoreCase(second.getTitle().toString());
    }

    /** Method to publish the Bluetooth tile again, after the system Bluetooth dialog was accepted
     *
     */
    public static void updateBluetoothControl(Context context) {
        // The application context is used since the publish may outlive the caller's context.
        publishControl(context.getApplicationContext(), BLUETOOTH);
    }

    /** Method to publish every live tile again, after an option that changes their look; nothing
     *  happens when SystemUI shows no tile. Posted, since the option that asks for it is stored only
     *  after its change listener returns
     *
     */
    public static void updateAllControls(Context context) {
        // Running on the main looper defers the work until the current change listener has
        // returned.
        new Handler(Looper.getMainLooper()).post(() -> {
            // Iterates a copy, so a subscriber that changes during the loop doesn't disturb it.
            for (String controlId : getLiveControlIds())
                publishControl(context.getApplicationContext(), controlId);
        });
    }

    /** Method to run the job of a tile
     *
     * @return false if the job failed with an exception
     */
    private static boolean runControlAction(Context context, Tile tile, ControlAction action) {
        try {
            // Brightness takes its value from a FloatAction, rounded to an int, so 127.6 becomes
            // 128; any other action type changes nothing but still counts as done.
            if (BRIGHTNESS.equals(tile.id)) {
                if (action instanceof FloatAction)
                    WidgetUtilsDeviceControls.setBrightnessValue(context, Math.round(((FloatAction) action).getNewValue()));
            } else {
                // action is non-null here, since only brightness has a null job and it takes the
                // branch above.
                tile.action.accept(context);
            }
            return true;
        } catch (RuntimeException e) {
            MyDebug.Log_e(TAG, "runControlAction " + tile.id + ": " + e);
            return false;
        }
    }

    /** Method to set (or clear, with null) the live subscriber of createPublisherFor
     *
     */
    private static synchronized void setLiveSubscriber(Flow.Subscriber<? super Control> subscriber, List<String> controlIds) {
        // Only one subscriber is kept live; a new one replaces the old without notifying it.
        liveSubscriber = subscriber;
        liveControlIds = controlIds;
    }

    /** Method to forget a subscriber that SystemUI cancelled, if it is still the live one
     *
     */
    private static synchronized void clearLiveSubscriber(Flow.Subscriber<? super Control> subscriber) {
        // Compared by identity, so a late cancel from an older subscriber can't clear a newer one.
        if (liveSubscriber == subscriber)
            setLiveSubscriber(null, Collections.emptyList());
    }

    private static synchronized List<String> getLiveControlIds() {
        // A copy, so callers can loop over it without holding the class lock.
        return new ArrayList<>(liveControlIds);
    }

    /** Method to send the current state of a tile to the live subscriber, if it asked for that tile
     *
     */
    private static synchronized void publishControl(Context context, String controlId) {
        // onNext is called under the class lock, so publishes from the worker thread, the main
        // thread and the torch callback never overlap.
        if (liveSubscriber != null && liveControlIds.contains(controlId))
            liveSubscriber.onNext(buildControl(context, controlId));
    }

    /** Method to build the stateful control of a tile, with its state, status text, additional info
     *  and custom colours
     *
     */
    private static Control buildControl(Context context, String controlId) {
        // A control for an unknown id still goes out, marked NOT_FOUND with no title.
        Tile tile = findTile(controlId);
        Control.StatefulBuilder builder = new Control.StatefulBuilder(controlId, getAppIntent(context));
        if (tile == null)
            return builder.setStatus(Control.STATUS_NOT_FOUND).build();

        builder.setTitle(context.getString(tile.title)).setDeviceType(tile.deviceType);
        // Unavailable tiles stay listed, but are disabled and marked as not available.
        if (!isAvailable(context, tile)) {
            return builder.setStatus(Control.STATUS_DISABLED)
                    .setStatusText(context.getString(R.string.devicecontrolservice_status_notavailable))
                    .build();
        }

        ControlTemplate template;
        String statusText = "";
        // Brightness is tested first because it has no state test, but still needs a range
        // template rather than a stateless one.
        if (BRIGHTNESS.equals(tile.id)) {
            template = getBrightnessTemplate(context);
        } else if (tile.state != null) {
            boolean isChecked = tile.state.test(context);
            template = new ToggleTemplate(tile.id, new ControlButton(isChecked, context.getString(tile.title)));
            // The status text may name a mode instead of on or off; see getStatusText.
            statusText = getStatusText(context, tile.id, isChecked);
        } else {
            template = new StatelessTemplate(tile.id);
            // Among stateless tiles, only screen timeout gets a status text.
            if (SCREEN_TIMEOUT.equals(tile.id))
                statusText = WidgetUtilsDeviceControls.getScreenTimeoutString(context);
        }
        builder.setStatus(Control.STATUS_OK)
                .setControlTemplate(template)
                .setStatusText(statusText)
                .setSubtitle(getAdditionalInfo(context, tile.id));

        // The tint applies to the tile's framework drawable, loaded from the "android" package.
        if (SettingsUtils.getPreferenceDeviceControlUseCustomIconColor(context))
            builder.setCustomIcon(Icon.createWithResource("android", tile.icon)
                    .setTint(SettingsUtils.getPreferenceDeviceControlCustomIconColor(context)));
        // The background colour is wrapped in a single-colour state list.
        if (SettingsUtils.getPreferenceDeviceControlUseCustomBackgroundColor(context))
            builder.setCustomColor(ColorStateList.valueOf(SettingsUtils.getPreferenceDeviceControlCustomBackgroundColor(context)));

        return builder.build();
    }

    /** Method to build the brightness slider between the chosen minimum and maximum
     *
     */
    private static RangeTemplate getBrightnessTemplate(Context context) {
        int min = WidgetUtilsDeviceControls.getBrightnessMinRangeValue(context);
        int max = WidgetUtilsDeviceControls.getBrightnessMaxRangeValue(context);
        // An inverted range falls back to 0..255: a minimum of 200 with a maximum of 50 gives 0 to
        // 255.
        if (min > max) {
            min = 0;
            max = 255;
        }
        // The current brightness is clamped into the range: 10 with a range of 30..200 shows as
        // 30.
        int value = Math.max(min, Math.min(max, WidgetUtilsDeviceControls.getBrightnessValue(context)));
        // Step 1 with the format "%.0f" shows whole numbers on the slider.
        return new RangeTemplate(BRIGHTNESS, min, max, value, 1, "%.0f");
    }

    /** Method to get the status text of an on/off tile: the mode name for the multi-mode tiles, else
     *  (or when the mode is unknown, e.g. a night mode never set) On or Off
     *
     */
    private static String getStatusText(Context context, String controlId, boolean isChecked) {
        // Stays -1 for tiles without named modes, which then fall through to on or off.
        int mode = -1;
        String[] names = null;
        switch (controlId) {
            case DND:
                mode = WidgetUtils.getDoNotDisturbMode(context);
                names = context.getResources().getStringArray(R.array.devicecontrolservice_status_dnd);
                break;
            case RINGER:
                mode = WidgetUtilsDeviceControls.getVolumeStatus(context);
                names = context.getResources().getStringArray(R.array.devicecontrolservice_status_ringer);
                break;
            case DARK_THEME:
                mode = WidgetUtilsDeviceControls.getDarkThemeMode(context);
                names = context.getResources().getStringArray(R.array.devicecontrolservice_status_darktheme);
                break;
        }
        // Used only when the mode indexes the array: mode 2 with four names gives names[2], while
        // mode -1 or 4 gives on or off.
        if (names != null && mode >= 0 && mode < names.length)
            return names[mode];
        return context.getString(isChecked ? R.string.devicecontrolservice_status_on : R.string.devicecontrolservice_status_off);
    }

    /** Method to get the additional info of a tile (its subtitle), shown only with the option
     *  "show additional info"
     *
     */
    private static String getAdditionalInfo(Context context, String controlId) {
        // With the option off, every tile gets an empty subtitle.
        if (!SettingsUtils.getPreferenceDeviceControlShowAdditionalInfo(context))
            return "";

        switch (controlId) {
            case DARK_THEME:
                return WidgetUtilsDeviceControls.getDarkThemeString(context);
            case DND: {
                String nextAlarm = WidgetUtilsDeviceControls.getNextAlarm(context);
                // No next alarm gives an empty subtitle instead of the formatted string.
                return nextAlarm.isEmpty() ? "" : context.getString(R.string.devicecontrolservice_info_nextalarm, nextAlarm);
            }
            case BRIGHTNESS:
                return WidgetUtilsDeviceControls.getCurrentScreenDimmerMode(context) ? context.getString(R.string.devicecontrolservice_info_extradim) : "";
            case STAY_AWAKE:
                return WidgetUtilsDeviceControls.getDockedStateString(context, WidgetUtilsDeviceControls.getDockedState(context));
            case USERS:
                return WidgetUtilsDeviceControls.getSystemLocaleString(context);
        }
        // The files tile shows internal free space, plus " / " and the external value when that is
        // not empty.
        if (DEFAULT_APPS[DEFAULT_APP_FILES].equals(controlId)) {
            String freeSpace = WidgetUtilsDeviceControls.getAvailableInternalStorageSize(context);
            String external = WidgetUtilsDeviceControls.getAvailableExternalStorageSize(context);
            if (!external.isEmpty())
                freeSpace += " / " + external;
            return context.getString(R.string.devicecontrolservice_info_freespace, freeSpace);
        }
        return "";
    }

    /** Method to know if the device has what a tile needs
     *
     */
    private static boolean isAvailable(Context context, Tile tile) {
        // Tiles without a test count as available.
        return tile.available == null || tile.available.test(context);
    }

    /** Method to know if the mobile data tile can work: isMobileDataSupported throws without
     *  telephony
     *
     */
    private static boolean isMobileDataAvailable(Context context) {
        try {
            // The && means isMobileDataSupported runs only when telephony is present; the catch
            // covers any other runtime failure.
            return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
                    && WidgetUtilsDeviceControls.isMobileDataSupported(context);
        } catch (RuntimeException e) {
            MyDebug.Log_e(TAG, "isMobileDataAvailable: " + e);
            return false;
        }
    }

    private static boolean isAutoBrightnessOn(Context context) {
        // On only when the mode reads exactly automatic.
        return WidgetUtilsDeviceControls.getBrightnessMode(context, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
                == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    }

    /**
     * A linear search over the table, returning the first tile with the id, or null.
     */
    private static Tile findTile(String controlId) {
        for (Tile tile : TILES) {
            if (tile.id.equals(controlId))
                return tile;
        }
        return null;
    }

    /** Method to get the intent of every tile (long press): the device controls settings
     *
     */
    private static PendingIntent getAppIntent(Context context) {
        // Every tile shares this intent: request code 0 with FLAG_UPDATE_CURRENT reuses and
        // updates one PendingIntent, and FLAG_IMMUTABLE stops others from changing it.
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.putExtra("fragmentToLoad", 2);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** Publisher of a fixed list of controls (then complete), or of the live state of some tiles */
    private static final class ControlsPublisher implements Flow.Publisher<Control> {
        private final Context context;
        /**
         * As the two creators here use it, exactly one of fixedControls and controlIds is
         * non-null, and that choice picks the mode.
         */
        private final List<Control> fixedControls;
        private final List<String> controlIds;

        ControlsPublisher(Context context, List<Control> fixedControls, List<String> controlIds) {
            this.context = context;
            this.fixedControls = fixedControls;
            this.controlIds = controlIds;
        }

        @Override
        public void subscribe(Flow.Subscriber<? super Control> subscriber) {
            subscriber.onSubscribe(new Flow.Subscription() {
                // Kept per subscription, so each subscriber gets the controls once.
                private boolean isRequested = false;

                // The controls go out on the first request, whatever its size
                @Override
                public void request(long n) {
                    // Requests of zero or fewer items, and any request after the first or after a
                    // cancel, are ignored.
                    if (isRequested || n <= 0)
                        return;
                    isRequested = true;
                    if (fixedControls != null) {
                        for (Control control : fixedControls)
                            subscriber.onNext(control);
                        subscriber.onComplete();
                    } else {
                        // The subscriber is registered before the first publishes, since
                        // publishControl sends only to the live subscriber.
                        setLiveSubscriber(subscriber, controlIds);
                        for (String controlId : controlIds)
                            publishControl(context, controlId);
                    }
                }

                @Override
                public void cancel() {
                    // Marking the subscription as requested makes a request after cancel do
                    // nothing.
                    isRequested = true;
                    clearLiveSubscriber(subscriber);
                }
            });
        }
    }
}
