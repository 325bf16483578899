/*
 * Static helpers behind the app's quick toggles read and change device state: radios, location,
 * airplane mode, do-not-disturb, dark mode, screen timeout, brightness, torch and several
 * Settings.Secure or Settings.Global switches. Getters turn system services, Settings rows and
 * sticky broadcasts into booleans, tri-state ints or labels. The toggles reuse those getters to
 * compare the state before and after a change. Many execute... toggles first write directly when
 * WRITE_SECURE_SETTINGS is held, then try a root command through
 * WidgetUtilsMethods.setConnectionWithRoot, and otherwise open a settings page. After a root
 * command, a new thread may poll the getter through a waitFor...Change loop. Several methods sleep
 * on the calling thread.
 */
package it.zenreno.quickdevicecontrols;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.LocaleManager;
import android.app.NotificationManager;
import android.app.UiModeManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.BaseBundle;
import android.os.Build;
import android.os.LocaleList;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import it.zenreno.quickdevicecontrols.infobox.WidgetAlertSettingsInfoBox;
import it.zenreno.quickdevicecontrols.infobox.WidgetBluetoothActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/**
 * Holds only static members. Besides the constants, the only shared data is the private timeout
 * table, which nothing in this class writes. The nested task keeps its own per-instance state.
 */
public final class WidgetUtilsDeviceControls {

    /**
     * Default log tag for error paths that do not pass a tag of their own.
     */
    public static final String TAG = "___WidgetUtilsDeviceControls___";
    /**
     * Screen-off timeouts in milliseconds, from 5000 at index 1 up to 86400000 at index 17, framed
     * by -1 at indexes 0 and 18. The built-in cycle in setNewScreenTimeoutValue can step onto a
     * sentinel at either end and then wraps around. For example, stepping up from 86400000 lands
     * on index 18 (-1), which becomes 5000. Stored custom choices are indexes into this table
     * minus one, so a stored "0" means index 1, which is 5000.
     */
    private static final int[] screenTimeoutArray = {-1, 5000, 10000, 15000, 30000, 60000, 120000, 300000, 600000, 900000, 1800000, 2700000, 3600000, 5400000, 7200000, 14400000, 43200000, 86400000, -1};
    /**
     * The first four constants copy the UiModeManager night modes. Values from getNightMode can
     * therefore be switched on directly in executeDarkModeSwitch and getDarkThemeString.
     */
    public static final int MODE_NIGHT_AUTO = UiModeManager.MODE_NIGHT_AUTO;
    public static final int MODE_NIGHT_NO = UiModeManager.MODE_NIGHT_NO;
    public static final int MODE_NIGHT_YES = UiModeManager.MODE_NIGHT_YES;
    public static final int MODE_NIGHT_CUSTOM = UiModeManager.MODE_NIGHT_CUSTOM;
    /**
     * App-only values outside the platform range. Only setCurrentDarkModeWithRoot understands
     * them, and it maps them to root command code 26. Nothing in this class passes them to
     * UiModeManager.setNightMode.
     */
    public static final int MODE_NIGHT_CUSTOM_SCHEDULE = 4;
    public static final int MODE_NIGHT_CUSTOM_BEDTIME = 5;

    /**
     * Throwing keeps the class from being instantiated, even through reflection.
     */
    private WidgetUtilsDeviceControls() {
        throw new RuntimeException("Utility Class");
    }

    /**
     * Opens the screen where the user grants do-not-disturb policy access. Nothing happens when
     * the context is null or the notification service is missing. A failed launch logs and shows
     * the FunctionNotSupported toast instead of throwing.
     */
    public static void callNotificationAccessSettings(Context context) {
        if (context != null && context.getSystemService(Context.NOTIFICATION_SERVICE) != null) {
            try {
                Intent settingsIntent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                // NEW_TASK is required to start an activity from a non-activity context such as a
                // widget or service. CLEAR_TASK makes the settings screen start in a fresh task.
                settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(settingsIntent);
            } catch (RuntimeException e) {
                MyDebug.Log_e(TAG, e.getMessage());
                Toast.makeText(context, context.getString(R.string.FunctionNotSupported), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reports only whether the GPS provider is enabled, not network location. It returns false
     * when there is no LocationManager. executeGPStoggle and waitForGpsChange compare its result
     * before and after a change, so both read the same provider.
     */
    public static boolean checkGPSStatus(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsEnabled = false;

        if (locationManager != null)
            isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        return isGpsEnabled;
    }

    /**
     * Returns true only when do-not-disturb policy access is granted; a missing
     * NotificationManager counts as not granted. With openActivity set, a false result also opens
     * the access settings page. This is how setVolumeStatus prompts the user before changing the
     * ringer mode.
     */
    public static boolean checkSystemVolumePermission(Context context, boolean openActivity) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null && nm.isNotificationPolicyAccessGranted()) {
            return true;
        } else {
            if (openActivity)
                WidgetUtilsMethods.openSettingsPage(context, Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
            return false;
        }
    }

    /**
     * Dismisses open system dialogs, such as the notification shade, before another screen is
     * opened. Many toggles call it only when their closeSystemDialogVar flag is set. A null
     * context is logged and ignored.
     */
    public static void closeSystemDialog(Context context) {
        MyDebug.Log_d("___closeSystemDialog___", String.valueOf(context));
        if (context == null) {
            return;
        }

        // The broadcast is sent only when both the app's target SDK and the running device are at
        // API 30 (R) or below. In every other case the work is handed to
        // WidgetUtilsMethods.closeSystemDialog.
        if (context.getApplicationContext().getApplicationInfo().targetSdkVersion <= Build.VERSION_CODES.R && Build.VERSION.SDK_INT <= Build.VERSION_CODES.R)
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        else
            WidgetUtilsMethods.closeSystemDialog(context);
    }

    /*-----------start: performBroadcastAirplaneTask----------------*/

    @SuppressWarnings("deprecation")
    public static class performBroadcastAirplaneTask extends AsyncTask<Integer, Integer, Integer> {
        /**
         * Background task behind executeAirplaneToggle when root is enabled. It runs root command
         * code 4 toward the opposite of the stored airplane state. On success it follows up with
         * code 5 after half a second; on failure it opens settings. The context is held for the
         * task's lifetime so that the failure path can open settings.
         */
        private final Context context;
        /**
         * Airplane-mode state read before the task was created; the task always asks for the
         * opposite of it.
         */
        private final boolean flag;
        /**
         * Reset in onPreExecute and incremented once in doInBackground, so every execution returns
         * 1.
         */
        private int result;

        // constructor
        public performBroadcastAirplaneTask(boolean flag, Context context) {
            this.flag = flag;
            this.context = context;
        }

        @Override
        public void onPreExecute() {

            // onPreExecute runs before doInBackground, so the counter starts from zero on each
            // execution.
            result = 0;
        }

        @Override
        public Integer doInBackground(Integer... values) {
            MyDebug.Log_d("___airplane_flag_2_____", Arrays.toString(values));

            boolean isEnabled = flag;
            MyDebug.Log_d("___switchairplane_____", String.valueOf(isEnabled));

            // The same boolean, !isEnabled, goes to both command codes 4 and 5. Only the result of
            // code 4 decides success.
            boolean isSuccess = WidgetUtilsMethods.setConnectionWithRoot(!isEnabled, 4, null);
            MyDebug.Log_d("___airplane_flag_____", String.valueOf(isSuccess));

            if (isSuccess) {
                try {
                    // Half a second passes between the two root commands. An interrupt only logs,
                    // and the second command still runs.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    MyDebug.printStackTrace(e);
                }
                MyDebug.Log_d("___airplane_flag_3 end_____", String.valueOf(WidgetUtilsMethods.setConnectionWithRoot(!isEnabled, 5, null)));
            }

            // Without a working root command, the internet connectivity panel opens when
            // Utils.isQandroidRelease() and the panel preference with argument 2 are both true.
            // Otherwise the airplane or wireless settings page opens.
            if (!isSuccess) {
                if (Utils.isQandroidRelease() && Utils.getPreferenceWidgetPanelAndroidQ(context, 2))
                    WidgetUtilsMethods.openSettingsPage(context, Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
                else
                    openAirplaneModeSettings(context);
            }

            ++result;

            return result;
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

        }
    }

    /*-----------end: performBroadcastAirplaneTask----------------*/

    /*-----------start: waitForAodToggle----------------*/

    public static void waitForAodToggle(Context context, boolean beforeValue) {

        // Public entry used by executeAODToggle on a new thread. It blocks for up to about two
        // seconds while waiting for the always-on display setting to leave beforeValue.
        waitForAodChange(context, beforeValue);
    }

    @SuppressWarnings("BusyWait")
    private static void waitForAodChange(Context context, boolean beforeValue) {
        // Polls every 200 ms. The do-while makes at least one sleep and read and at most ten, so
        // the wait lasts between about 0.2 s and 2 s. It stops at the first read that differs from
        // beforeValue and only logs, with no settings fallback.
        int index = 0;
        boolean afterValue;
        do {
            // with this loop  we wait a bit of time until the command works
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                MyDebug.Log_e("___executeAODToggle____", e.getMessage());
            }
            afterValue = getCurrentAODMode(context);
            MyDebug.Log_d("___executeAODToggle inside do-while_____", afterValue + " - index = " + index);
            index++;
        } while (beforeValue == afterValue && index < 10);
        MyDebug.Log_d("___executeAODToggle do-while finished_____", afterValue + " - index = " + index);
    }

    /*-----------end: waitForAodToggle----------------*/

    /*-----------start: waitForBatterySaverToggle----------------*/

    public static void waitForBatterySaverToggle(int beforeValue, Context context) {

        // Takes the value before the context, unlike the other waitFor helpers. The value is the 0
        // or 1 from getBatteryLowPowerMode.
        waitForBatterySaverChange(context, beforeValue);
    }

    /**
     * Same polling as above. After 10 unchanged reads it opens the battery
     * saver settings. It must run off the main thread because it sleeps.
     */
    private static void waitForBatterySaverChange(Context context, int beforeValue) {
        int index = 0;
        int afterValue;
        do {
            // with this loop  we wait a bit of time until the command works
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                MyDebug.Log_e("___executeBatterySaverToggle____", e.getMessage());
            }
            afterValue = getBatteryLowPowerMode(context);
            MyDebug.Log_d("___executeBatterySaverToggle inside do-while_____", afterValue + " - index = " + index);
            index++;
        } while (beforeValue == afterValue && index < 10);
        MyDebug.Log_d("___executeBatterySaverToggle do-while finished_____", afterValue + " - index = " + index);

        // Example: beforeValue 0 with reads of 0, 0, 1 stops the loop after three reads (about 600
        // ms) and opens nothing. Ten reads of 0 open the battery saver settings after about 2 s.
        if (beforeValue == afterValue)
            WidgetUtilsMethods.openSettingsPage(context, Settings.ACTION_BATTERY_SAVER_SETTINGS);
    }

    /*-----------end: waitForBatterySaverToggle----------------*/

    /*-----------start: waitForChargingSoundsToggle----------------*/

    public static void waitForChargingSoundsToggle(Context context, boolean beforeValue) {
        // Started on a new thread by executeChargingSoundsToggle. Like the AOD wait, it only logs
        // the outcome and opens nothing on timeout.
        waitForChargingSoundsChange(context, beforeValue);

    }

    @SuppressWarnings("BusyWait")
    private static void waitForChargingSoundsChange(Context context, boolean beforeValue) {
        int index = 0;
        boolean afterValue;
        do {
            // with this loop  we wait a bit of time until the command works
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                MyDebug.Log_e("___executeChargingSoundsToggle____", e.getMessage());
            }
            afterValue = getCurrentChargingSoundsMode(context);
            MyDebug.Log_d("___executeChargingSoundsToggle inside do-while_____", afterValue + " - index = " + index);
            index++;
        } while (beforeValue == afterValue && index < 10);
        MyDebug.Log_d("___executeChargingSoundsToggle do-while finished_____", afterValue + " - index = " + index);
    }

    /*-----------end: waitForChargingSoundsToggle----------------*/

    /*-----------start: waitForDataEnabledToggle----------------*/

    public static void waitForDataEnabledToggle(Context context, boolean beforeValue) {
        // Started on a new thread by executeDataEnabledToggle after a root command reports success
        // but isMobileDataChecked has not yet changed.
        waitForDataEnabledChange(context, beforeValue);
    }

    @SuppressWarnings("BusyWait")
    private static void waitForDataEnabledChange(Context context, boolean beforeValue) {
        int index = 0;
        boolean afterValue;
        do {
            // with this loop  we wait a bit of time until the command works
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                MyDebug.Log_e("___executeDataEnabled____", e.getMessage());
            }
            afterValue = isMobileDataChecked(context);
            MyDebug.Log_d("___executeDataEnabled inside do-while_____", afterValue + " - index = " + index);
            index++;
        } while (beforeValue == afterValue && index < 10);
        MyDebug.Log_d("___executeDataEnabled do-while finished_____", afterValue + " - index = " + index);

        // After about 2 s with no change, the same settings choice as the no-root path opens: the
        // internet panel or the network operator settings.
        if (beforeValue == afterValue)
            executeDataEnabledToggleOpenSettings(context);
    }

    /*-----------end: waitForDataEnabledToggle----------------*/

    /*-----------start: waitForDt2wToggle----------------*/

    public static void waitForDt2wToggle(Context context, boolean beforeValue) {
        // Started on a new thread by executeDT2WToggle; it only logs, with no settings fallback on
        // timeout.
        waitForDt2wChange(context, beforeValue);
    }

    @SuppressWarnings("BusyWait")
    private static void waitForDt2wChange(Context context, boolean beforeValue) {
        int index = 0;
        boolean afterValue;
        do {
            // with this loop  we wait a bit of time until the command works
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                MyDebug.Log_e("___executeDT2WToggle____", e.getMessage());
            }
            afterValue = getCurrentDT2WMode(context);
            MyDebug.Log_d("___executeDT2WToggle inside do-while_____", afterValue + " - index = " + index);
            index++;
        } while (beforeValue == afterValue && index < 10);
        MyDebug.Log_d("___executeDT2WToggle do-while finished_____", afterValue + " - index = " + index);
    }

    /*-----------end: waitForDt2wToggle----------------*/

    /*-----------start: waitForGpsToggle----------------*/

    public static void waitForGpsToggle(Context context, boolean beforeValue) {

        // Started on a new thread by executeGPStoggle. It compares checkGPSStatus, the GPS
        // provider state, against beforeValue.
        waitForGpsChange(context, beforeValue);
    }

    @SuppressWarnings("BusyWait")
    private static void waitForGpsChange(Context context, boolean beforeValue) {
        int index = 0;
        boolean afterValue;
        do {
            // with this loop  we wait a bit of time until the command works
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                MyDebug.Log_e("___executeGPStoggle____", e.getMessage());
            }
            afterValue = checkGPSStatus(context);
            MyDebug.Log_d("___switchgpstoggle inside do-while_____", afterValue + " - index = " + index);
            index++;
        } while (beforeValue == afterValue && index < 10);
        MyDebug.Log_d("___switchgpstoggle do-while finished_____", afterValue + " - index = " + index);

        // Ten unchanged reads, about 2 s, send the user to the location source settings page.
        if (beforeValue == afterValue)
            WidgetUtilsMethods.openSettingsPage(context, Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    }

    /*-----------end: waitForGpsToggle----------------*/

    /*-----------start: waitForHeadsupToggle----------------*/

    public static void waitForHeadsupToggle(Context context, boolean beforeValue) {
        // Started on a new thread by executeHeadsupToggle; it only logs and opens nothing on
        // timeout.
        waitForHeadsupChange(context, beforeValue);
    }

    @SuppressWarnings("BusyWait")
    private static void waitForHeadsupChange(Context context, boolean beforeValue) {
        int index = 0;
        boolean afterValue;
        do {
            // with this loop  we wait a bit of time until the command works
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                MyDebug.Log_e("___executeHeadsupToggle____", e.getMessage());
            }
            afterValue = getCurrentHeadsupMode(context);
            MyDebug.Log_d("___executeHeadsupToggle inside do-while_____", afterValue + " - index = " + index);
            index++;
        } while (beforeValue == afterValue && index < 10);
        MyDebug.Log_d("___executeHeadsupToggle do-while finished_____", afterValue + " - index = " + index);
    }

    /*-----------end: waitForHeadsupToggle----------------*/

    /*-----------start: waitForNfcToggle----------------*/

    public static void waitForNfcToggle(Context context, boolean beforeValue) {
        // Started on a new thread by the root path of executeNfcToggle. It waits on getNFCstatus,
        // which reads false when no adapter exists.
        waitForNfcChange(context, beforeValue);
    }

    @SuppressWarnings("BusyWait")
    private static void waitForNfcChange(Context context, boolean beforeValue) {
        int index = 0;
        boolean afterValue;
        do {
            // with this loop  we wait a bit of time until the command works
            try {
                // NFC waits 300 ms between reads, so ten unchanged reads take about 3 s instead of
                // 2 s.
                Thread.sleep(300);
            } catch (InterruptedException e) {
                MyDebug.Log_e("___executeWifiToggle____", e.getMessage());
            }
            afterValue = getNFCstatus(context);
            MyDebug.Log_d("___executeNfcToggle inside do-while_____", afterValue + " - index = " + index);
            index++;
        } while (beforeValue == afterValue && index < 10);
        MyDebug.Log_d("___executeNfcToggle do-while finished_____", afterValue + " - index = " + index);

        // On timeout the NFC panel or the NFC settings page opens, chosen the same way as when
        // root is off.
        if (beforeValue == afterValue)
            executeNfcToggleOpenSettings(context);
    }

    /*-----------end: waitForNfcToggle----------------*/

    /*-----------start: waitForNotificationBubblesToggle----------------*/

    public static void waitForNotificationBubblesToggle(Context context, boolean beforeValue) {
        // Started on a new thread by executeNotificationBubblesToggle; it only logs and opens
        // nothing on timeout.
        waitForNotificationBubblesChange(context, beforeValue);

    }

    @SuppressWarnings("BusyWait")
    private static void waitForNotificationBubblesChange(Context context, boolean beforeValue) {
        int index = 0;
        boolean afterValue;
        do {
            // with this loop  we wait a bit of time until the command works
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                MyDebug.Log_e("___executeNotificationBubblesToggle____", e.getMessage());
            }
            afterValue = getCurrentNotificationBubblesMode(context);
            MyDebug.Log_d("___executeNotificationBubblesToggle inside do-while_____", afterValue + " - index = " + index);
            index++;
        } while (beforeValue == afterValue && index < 10);
        MyDebug.Log_d("___executeNotificationBubblesToggle do-while finished_____", afterValue + " - index = " + index);
    }

    /*-----------end: waitForNotificationBubblesToggle----------------*/

    /*-----------start: waitForShowSecondsToggle----------------*/

    public static void waitForShowSecondsToggle(Context context, boolean beforeValue) {

        // Started on a new thread by executeShowSecondsToggle; it only logs and opens nothing on
        // timeout.
        waitForShowSecondsChange(context, beforeValue);

    }

    @SuppressWarnings("BusyWait")
    private static void waitForShowSecondsChange(Context context, boolean beforeValue) {
        int index = 0;
        boolean afterValue;
        do {
            // with this loop  we wait a bit of time until the command works
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                MyDebug.Log_e("___executeShowSecondsToggle____", e.getMessage());
            }
            afterValue = getCurrentShowSecondsMode(context);
            MyDebug.Log_d("___executeShowSecondsToggle inside do-while_____", afterValue + " - index = " + index);
            index++;
        } while (beforeValue == afterValue && index < 10);
        MyDebug.Log_d("___executeShowSecondsToggle do-while finished_____", afterValue + " - index = " + index);
    }

    /*-----------end: waitForShowSecondsToggle----------------*/

    /*-----------start: waitForWifiToggle----------------*/

    public static void waitForWifiToggle(Context context, boolean beforeValue) {
        // Started on a new thread by executeWifiToggle once a root command has run but
        // getWIFIStatus still returns the old value.
        waitForWifiChange(context, beforeValue);
    }

    @SuppressWarnings("BusyWait")
    private static void waitForWifiChange(Context context, boolean beforeValue) {
        int index = 0;
        boolean afterValue;
        do {
            // with this loop  we wait a bit of time until the command works
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                MyDebug.Log_e("___executeWifiToggle____", e.getMessage());
            }
            afterValue = getWIFIStatus(context);
            MyDebug.Log_d("___switchwifitoggle inside do-while_____", afterValue + " - index = " + index);
            index++;
        } while (beforeValue == afterValue && index < 10);
        MyDebug.Log_d("___switchwifitoggle do-while finished_____", afterValue + " - index = " + index);

        // On timeout it tries the regular API toggle towards the state asked for. On newer
        // targets that opens the Wi-Fi panel instead.
        if (beforeValue == afterValue)
            setWifiStatus(context, !beforeValue);
    }

    /*-----------end: waitForWifiToggle----------------*/

    /*-----------start: getActivityFromPackage----------------*/

    public static String getActivityFromPackage(Context context, String packagename, String subString) {
        // Returns the fully qualified name of the first activity in packagename whose name
        // contains subString, ignoring case. It returns an empty string if the package is missing
        // or nothing matches. For example, subString "appmemoryusage" would match a class named
        // x.AppMemoryUsageScreen.
        PackageManager packageManager = context.getPackageManager();
        String activity = "";
        try {
            // GET_ACTIVITIES fills the activities array. It is null when the package declares no
            // activities, which the next check covers.
            ActivityInfo[] list = packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES).activities;
            if (list != null) {
                for (ActivityInfo activityInfo : list) {
                    if (activityInfo.name.toLowerCase().contains(subString.toLowerCase())) {
                        MyDebug.Log_d("___getActivityFromPackage__found__", String.valueOf(activityInfo.name));
                        activity = activityInfo.name;
                        // The first match in the order the package manager lists activities wins;
                        // later matches are ignored.
                        break;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            MyDebug.Log_d("_getActivityFromPackage EXCEPTION_", e.getMessage());
        }
        return activity;
    }

    /*-----------end: getActivityFromPackage----------------*/

    /*-----------start: getAutoRotateStatus----------------*/
    public static boolean getAutoRotateStatus(Context context) {
        // True when the accelerometer rotation setting is nonzero. A missing setting is logged and
        // reads as false.
        boolean isAutoRotateOn = false;
        try {
            isAutoRotateOn = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION) != 0;

        } catch (Settings.SettingNotFoundException e) {
            MyDebug.Log_e(TAG, e.getMessage());
        }

        return isAutoRotateOn;
    }

    /*-----------end: getAutoRotateStatus----------------*/

    /*-----------start: getAvailableExternalStorageSize----------------*/

    public static String getAvailableExternalStorageSize(Context context) {
        // Free space on the secondary app storage volume, formatted with the user's chosen number
        // of decimals. It is an empty string when only one volume is listed or the second one is
        // unavailable.
        String availableMemory = "";
        File[] filesArray = ContextCompat.getExternalFilesDirs(context, null);

        // getExternalFilesDirs lists the primary volume first, so index 1 exists only when there
        // is at least one secondary volume.
        if (filesArray.length > 1) {
            try {
                // Entries come back null for volumes that are not currently available, hence the
                // null check.
                File externalFile = filesArray[1];
                if (externalFile != null)
                    availableMemory = Utils.formatSizeString(externalFile.getFreeSpace(), SettingsUtils.getPreferenceStorageDecimals(context));
            } catch (ActivityNotFoundException e) {
                MyDebug.Log_e(TAG, e.getMessage());
            }
        }

        return availableMemory;
    }

    /*-----------end: getAvailableExternalStorageSize----------------*/

    /*-----------start: getAvailableInternalStorageSize----------------*/

    public static String getAvailableInternalStorageSize(Context context) {
        // Free space on the volume behind the first getExternalFilesDirs entry, the primary one,
        // formatted like the external value. An empty array or a null entry gives an empty string.
        String availableMemory = "";
        File[] filesArray = ContextCompat.getExternalFilesDirs(context, null);
        if (filesArray.length > 0) {
            File internalFile = filesArray[0];
            if (internalFile != null) {
                availableMemory = Utils.formatSizeString(filesArray[0].getFreeSpace(), SettingsUtils.getPreferenceStorageDecimals(context));
            }
        }

        return availableMemory;
    }

    /*-----------end: getAvailableInternalStorageSize----------------*/

    /*-----------start: getBatteryLowPowerMode----------------*/

    public static int getBatteryLowPowerMode(Context context) {
        // Returns 1 when power save mode is on and 0 when off. Only when there is no PowerManager
        // does it read the Global "low_power" row, keeping -1 as the default. So -1 means the
        // state is unknown, and executeBatterySaverToggle acts only on 0 or 1.
        int batterySaver = -1;
        PowerManager pw = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pw != null)
            batterySaver = pw.isPowerSaveMode() ? 1 : 0;

        if (batterySaver == -1)
            batterySaver = Settings.Global.getInt(context.getContentResolver(), "low_power", batterySaver);

        return batterySaver;
    }

    /*-----------end: getBatteryLowPowerMode----------------*/

    /*-----------start: getBatteryLowPowerModeSticky----------------*/

    public static int getBatteryLowPowerModeSticky(Context context) {
        // Raw Global "low_power_sticky" value, or -1 when the row does not exist.
        return Settings.Global.getInt(context.getContentResolver(), "low_power_sticky", -1);
    }

    /*-----------end: getBatteryLowPowerModeSticky----------------*/

    /*-----------start: getBluetoothStatus----------------*/

    @SuppressWarnings("deprecation")
    public static boolean getBluetoothStatus() {
        // Uses the process-wide default adapter, so no context is needed; a device without
        // Bluetooth reads as off. executeBluetoothWithRoot compares this value before and after
        // its root command.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null)
            return bluetoothAdapter.isEnabled();
        return false;
    }

    /*-----------end: getBluetoothStatus----------------*/

    /*-----------start: getBrightnessMaxRangeValue----------------*/

    public static int getBrightnessMaxRangeValue(Context context) {
        // The stored maximum is used only when both stored bounds are non-negative; otherwise the
        // full 0 to 255 range applies. Example: min 10 and max 200 give 200, while min -1 and max
        // 200 give 255.
        int min = SettingsUtils.getPreferenceWidgetBrightnessMin(context);
        int max = SettingsUtils.getPreferenceWidgetBrightnessMax(context);
        int maxBrightnessRange = 255;

        if (min >= 0 && max >= 0)
            maxBrightnessRange = max;

        return maxBrightnessRange;
    }

    /*-----------end: getBrightnessMaxRangeValue----------------*/

    /*-----------start: getBrightnessMinRangeValue----------------*/

    public static int getBrightnessMinRangeValue(Context context) {
        // Mirror of the maximum. Min 10 and max 200 give 10, but if either stored bound is
        // negative the result is 0.
        int min = SettingsUtils.getPreferenceWidgetBrightnessMin(context);
        int max = SettingsUtils.getPreferenceWidgetBrightnessMax(context);
        int minBrightnessRange = 0;

        if (min >= 0 && max >= 0)
            minBrightnessRange = min;

        return minBrightnessRange;
    }

    /*-----------end: getBrightnessMinRangeValue----------------*/

    /*-----------start: getBrightnessMode----------------*/

    public static int getBrightnessMode(Context context, int state) {
        // The state argument is the value returned when the brightness mode row is missing;
        // otherwise the stored mode replaces it.
        try {
            state = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE);

        } catch (Settings.SettingNotFoundException e) {
            MyDebug.Log_e(TAG, e.getMessage());
        }

        return state;
    }

    /*-----------end: getBrightnessMode----------------*/

    /*-----------start: getBrightnessValue----------------*/

    public static int getBrightnessValue(Context context) {
        // Returns the raw stored brightness, or -1 for a null context or a missing row.
        // setBrightnessValue treats -1 as a reason to skip writing.
        if (context != null) {
            try {
                return Settings.System.getInt(context.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS);
            } catch (Settings.SettingNotFoundException e) {
                MyDebug.Log_e(TAG, e.getMessage());
            }
        }

        return -1;
    }

    /*-----------end: getBrightnessValue----------------*/

    /*-----------start: getCameraId----------------*/

    public static String getCameraId(Context context) {
        // Picks the first camera, in the order CameraManager lists them, that faces back and
        // reports a flash unit. It returns null when there is none or when anything throws, and
        // setTorchMode then does nothing.
        String cameraId = null;
        try {
            final CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            if (manager != null) {
                for (final String id : manager.getCameraIdList()) {
                    final CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);

                    // We only use cameras that have a flash unit and facing back
                    final Boolean flashAvailable = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                    final Integer lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
                    //noinspection DataFlowIssue
                    if (!(flashAvailable == null || !flashAvailable) && lensFacing != null && lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
                        cameraId = id;
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            MyDebug.Log_d("_getCameraId Exception__", ex.getMessage());
        }

        return cameraId;
    }

    /*-----------end: getCameraId----------------*/

    /*-----------start: getCurrentAODMode----------------*/

    public static boolean getCurrentAODMode(Context context) {
        // Both rows default to 0 when missing, so an unset always-on row reads as off.
        // executeAODToggle and waitForAodChange rely on this same getter for their before and
        // after values.
        boolean doze_enabled = Settings.Secure.getInt(context.getContentResolver(),
                "doze_enabled", 0) != 0;
        boolean doze_always_on = Settings.Secure.getInt(context.getContentResolver(),
                "doze_always_on", 0) != 0;

        // doze_enabled is the ambient display for notifications, not always-on display.
        return doze_always_on;
    }

    /*-----------end: getCurrentAODMode----------------*/

    /*-----------start: getCurrentChargingSoundsMode----------------*/

    public static boolean getCurrentChargingSoundsMode(Context context) {
        // Reads the Secure "charging_sounds_enabled" row. A missing row reads as false because the
        // default is 0.
        return Settings.Secure.getInt(context.getContentResolver(),
                "charging_sounds_enabled", 0) != 0;
    }

    /*-----------end: getCurrentChargingSoundsMode----------------*/

    /*-----------start: getCurrentDT2WMode----------------*/

    public static boolean getCurrentDT2WMode(Context context) {
        // Reads the Secure "double_tap_to_wake" row. Any nonzero value counts as on, and a missing
        // row counts as off.
        return Settings.Secure.getInt(context.getContentResolver(),
                "double_tap_to_wake", 0) != 0;
    }
    /*-----------end: getCurrentDT2WMode----------------*/

    /*-----------start: getCurrentHeadsupMode----------------*/

    public static boolean getCurrentHeadsupMode(Context context) {
        // This flag lives in Settings.Global, unlike the neighbouring getters, which read
        // Settings.Secure. executeHeadsupToggle writes to the same Global table.
        return Settings.Global.getInt(context.getContentResolver(),
                "heads_up_notifications_enabled", 0) != 0;
    }

    /*-----------end: getCurrentHeadsupMode----------------*/

    /*-----------start: getCurrentNotificationBubblesMode----------------*/

    public static boolean getCurrentNotificationBubblesMode(Context context) {
        // Reads the Secure "notification_bubbles" row; missing means off.
        return Settings.Secure.getInt(context.getContentResolver(),
                "notification_bubbles", 0) != 0;
    }

    /*-----------end: getCurrentNotificationBubblesMode----------------*/

    /*-----------start: getCurrentScreenDimmerMode----------------*/

    public static boolean getCurrentScreenDimmerMode(Context context) {
        // Reads the Secure "reduce_bright_colors_activated" row; missing means off. No toggle in
        // this class writes it.
        return Settings.Secure.getInt(context.getContentResolver(),
                "reduce_bright_colors_activated", 0) != 0;
    }

    /*-----------end: getCurrentScreenDimmerMode----------------*/

    /*-----------start: getCurrentShowSecondsMode----------------*/

    public static boolean getCurrentShowSecondsMode(Context context) {
        // Reads the Secure "clock_seconds" row that executeShowSecondsToggle flips between 0 and
        // 1.
        return Settings.Secure.getInt(context.getContentResolver(),
                "clock_seconds", 0) != 0;
    }

    /*-----------end: getCurrentShowSecondsMode----------------*/

    /*-----------start: getCurrentStayAwakeMode----------------*/

    public static boolean getCurrentStayAwakeMode(Context context) {
        // Any nonzero value counts as awake. This matters because executeStayAwakeToggle writes 15
        // rather than 1 to turn it on.
        return Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.STAY_ON_WHILE_PLUGGED_IN, 0) != 0;
    }
    /*-----------end: getCurrentStayAwakeMode----------------*/

    /*-----------start: getDarkThemeMode----------------*/

    public static int getDarkThemeMode(Context context) {
        // Raw Secure "ui_night_mode" value, with -1 when the row is missing.
        return Settings.Secure.getInt(context.getContentResolver(),
                "ui_night_mode", -1);
    }

    /*-----------end: getDarkThemeMode----------------*/

    /*-----------start: getDarkThemeString----------------*/

    public static String getDarkThemeString(Context context) {
        // Builds the secondary label for the dark mode tile from the current night mode. A null
        // UiModeManager gives an empty string.
        String darkModeString = "";
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        if (uiModeManager != null) {
            int uiMode = uiModeManager.getNightMode();
            // Whether the configuration currently renders in night mode. This decides between the
            // "until ... ends" and "on at ..." labels below.
            boolean isNightModeOn = (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
            switch (uiMode) {
                case MODE_NIGHT_CUSTOM: {
                    // For a custom mode, the app's own reading of the custom type separates a
                    // bedtime-driven schedule from a fixed time window.
                    int selectCustomMode = Utils.getCurrentCustomTypeMode(context);
                    if (selectCustomMode == android.app.UiModeManager.MODE_NIGHT_CUSTOM_TYPE_BEDTIME) {
                        darkModeString = isNightModeOn ? context.getString(R.string.qs_dark_mode_secondary_label_until_bedtime_ends) : context.getString(R.string.qs_dark_mode_secondary_label_on_at_bedtime);
                    } else {
                        LocalTime startTime = uiModeManager.getCustomNightModeStart();
                        LocalTime endTime = uiModeManager.getCustomNightModeEnd();

                        // The skeleton asks for hours and minutes, adding an AM/PM marker in
                        // 12-hour mode. getBestDateTimePattern then turns it into the locale's
                        // actual pattern.
                        String bestDateTimePattern = android.text.format.DateFormat.is24HourFormat(context) ? "Hm" : "hma";
                        bestDateTimePattern = android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), bestDateTimePattern);
                        MyDebug.Log_d("__TIME START/END__", startTime + " - " + endTime + " - Pattern = " + bestDateTimePattern);

                        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(bestDateTimePattern);
                        String startTimeString = formatter.format(startTime);
                        String endTimeString = formatter.format(endTime);

                        MyDebug.Log_d("__FORMAT TIME START/END__", startTimeString + " - " + endTimeString);
                        // Example: with a resolved pattern of HH:mm and a window from 22:00 to
                        // 07:00, the label is "22:00 / 07:00".
                        darkModeString = startTimeString + " / " + endTimeString;
                    }
                }
                break;
                // Automatic mode follows sunset and sunrise. When on, the label shows when it will
                // end; when off, it shows when it will start.
                case MODE_NIGHT_AUTO:
                    darkModeString = (isNightModeOn) ? context.getString(R.string.qs_dark_mode_secondary_label_until_sunrise) : context.getString(R.string.qs_dark_mode_secondary_label_on_at_sunset);
                    break;
                // Plain on and off modes fall here. The label depends on the app's lock setting
                // and, when locked, on whether root access is enabled.
                default:
                    darkModeString = (Utils.getLockDayNightMode(context)) ?
                            ((SettingsUtils.getPreferenceRootAccess(context)) ? context.getString(R.string.getLockDayNightMode_true_byroot) : context.getString(R.string.getLockDayNightMode_true)) :
                            context.getString(R.string.getLockDayNightMode_false);
                    break;
            }
        }
        return darkModeString;
    }

    /*-----------end: getDarkThemeString----------------*/

    /*-----------start: getDeveloperMode----------------*/

    public static int getDeveloperMode(Context context) {
        // Returns 1 when developer options are on, 0 when off and -1 when the row is missing.
        // executeDeveloperSettingsToggle branches on all three.
        return Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, -1);
    }

    /*-----------end: getDeveloperMode----------------*/

    /*-----------start: getDialpadTones----------------*/

    public static int getDialpadTones(Context context) {
        // Tri-state: 1 when the row is exactly "1", 0 for any other stored string, and -1 when the
        // row is unset. toggleDialpadTones leaves an unset row alone.
        String enabled = Settings.System.getString(context.getContentResolver(), Settings.System.DTMF_TONE_WHEN_DIALING);
        if (enabled != null) {
            return enabled.equals("1") ? 1 : 0;
        } else {
            return -1;
        }
    }

    /*-----------end: getDialpadTones----------------*/

    /*-----------start: getDockedState----------------*/
    @SuppressWarnings("deprecation")
    public static int getDockedState(Context context) {
        // registerReceiver with a null receiver registers nothing and just returns the last sticky
        // dock broadcast. With no broadcast, or no extra, the result is -1, which
        // getDockedStateString maps to an empty label.
        int state = -1;
        Intent dockStatus = context.registerReceiver(null,
                new IntentFilter(Intent.ACTION_DOCK_EVENT));

        if (dockStatus != null)
            state = dockStatus.getIntExtra(Intent.EXTRA_DOCK_STATE, -1);

        return state;
    }

    /*-----------end: getDockedState----------------*/

    /*-----------start: getDockedStateString----------------*/
    public static String getDockedStateString(Context context, int dockState) {
        // Maps the Intent dock constants to labels. Any other value, including -1 from
        // getDockedState, gives an empty string.
        String value;
        switch (dockState) {
            case Intent.EXTRA_DOCK_STATE_CAR:
                value = context.getString(R.string.docking_state_car);
                break;

            case Intent.EXTRA_DOCK_STATE_DESK:
                value = context.getString(R.string.docking_state_desk);
                break;

            case Intent.EXTRA_DOCK_STATE_LE_DESK:
                value = context.getString(R.string.docking_state_le_desk);
                break;

            case Intent.EXTRA_DOCK_STATE_HE_DESK:
                value = context.getString(R.string.docking_state_he_desk);
                break;

            case Intent.EXTRA_DOCK_STATE_UNDOCKED:
                value = context.getString(R.string.docking_state_undocked);
                break;

            default:
                value = "";
        }
        return value;
    }

    /*-----------end: getDockedStateString----------------*/

    /*-----------start: getHapticFeedback----------------*/

    public static int getHapticFeedback(Context context) {
        // Same tri-state as getDialpadTones: "1" gives 1, any other string gives 0, and a missing
        // row gives -1.
        String enabled = Settings.System.getString(context.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED);
        if (enabled != null) {
            return enabled.equals("1") ? 1 : 0;
        } else {
            return -1;
        }
    }

    /*-----------end: getHapticFeedback----------------*/

    /*-----------start: getNFCstatus----------------*/

    public static boolean getNFCstatus(Context context) {
        // False for a null context or a device without an NFC adapter. Callers check
        // isNFCavailable first to tell "off" from "absent".
        if (context != null) {
            NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(context);
            if (mNfcAdapter != null) {
                return mNfcAdapter.isEnabled();
            }
        }

        return false;
    }

    /*-----------end: getNFCstatus----------------*/

    /*-----------start: getNextAlarm----------------*/

    public static String getNextAlarm(Context context) {
        // Formats the next alarm clock's trigger time. It returns an empty string when no alarm is
        // set or there is no AlarmManager.
        String nextAlarm = "";

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            AlarmManager.AlarmClockInfo ac = am.getNextAlarmClock();
            if (ac != null) {
                long nxtAlarmMilli = ac.getTriggerTime();
                String bestDateTimePattern;
                // An alarm later today shows only the time; any other day adds the weekday. For
                // example, in 24-hour mode the skeleton is "Hm" for today and "EHm" for tomorrow.
                if (DateUtils.isToday(nxtAlarmMilli))
                    bestDateTimePattern = android.text.format.DateFormat.is24HourFormat(context) ? "Hm" : "hma";
                else
                    bestDateTimePattern = android.text.format.DateFormat.is24HourFormat(context) ? "EHm" : "Ehma";

                bestDateTimePattern = android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), bestDateTimePattern);
                CharSequence nxtDTAlarm = android.text.format.DateFormat.format(bestDateTimePattern, nxtAlarmMilli);
                nextAlarm = nxtDTAlarm.toString();
            }
        }

        return nextAlarm;
    }

    /*-----------end: getNextAlarm----------------*/

    /*-----------start: getScreenSaverMode----------------*/
    @SuppressWarnings("unused")
    public static int getScreenSaverMode(Context context) {
        // Raw Secure "screensaver_enabled" value, or -1 when the row is missing.
        return Settings.Secure.getInt(context.getContentResolver(),
                "screensaver_enabled", -1);
    }

    /*-----------end: getScreenSaverMode----------------*/

    /*-----------start: getScreenTimeoutString----------------*/

    public static String getScreenTimeoutString(Context context) {
        // Turns the screen-off timeout into a short label. Negative values, including -1 for a
        // missing row, show the "never" text. Below one minute it shows seconds, so 30000 gives
        // "30 s". Above 5400000 it shows whole hours, so 7200000 gives "2" plus the hours word.
        // Everything else shows minutes, so 5400000 gives "90 m" and 2700000 gives "45 m".
        String value = "";
        int delay = Settings.System.getInt(context.getContentResolver(),
                Settings.System.SCREEN_OFF_TIMEOUT, -1);
        if (delay < 0) {
            value = context.getString(R.string.ScreenTimeoutNever);
        } else if (delay < 60000) {
            value = delay / 1000 + " s";
        } else if (delay > 5400000) {
            value = delay / 3600000 + " " + context.getString(R.string.ScreenTimeoutHours);
        } else {
            value = delay / 60000 + " m";
        }
        return value;
    }

    /*-----------end: getScreenTimeoutString----------------*/

    /*-----------start: getSoundEffects----------------*/
    @SuppressWarnings("unused")
    public static int getSoundEffects(Context context) {
        // Same tri-state as getDialpadTones, for the sound effects row.
        String enabled = Settings.System.getString(context.getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED);
        if (enabled != null) {
            return enabled.equals("1") ? 1 : 0;
        } else {
            return -1;
        }
    }

    /*-----------end: getSoundEffects----------------*/

    /*-----------start: getStreamVolumeFlags----------------*/

    public static int getStreamVolumeFlags(Context context) {
        // Builds AudioManager flags from two widget preferences: playing a sound and showing the
        // system volume panel. With both off the flags are 0, so a volume change is silent and
        // shows no UI.
        int flags = 0;
        // Let suppress audio if "play sound" preference has been switched off (so we only see vibration)
        if (Utils.getPreferenceWidgetPlaySound(context))
            flags = flags | AudioManager.FLAG_PLAY_SOUND;
        if (Utils.getPreferenceWidgetViewPanel(context)) {
            flags = flags | AudioManager.FLAG_SHOW_UI;
        }

        return flags;
    }

    /*-----------end: getStreamVolumeFlags----------------*/

    /*-----------start: getSystemLocaleString----------------*/

    public static String getSystemLocaleString(Context context) {
        // Returns the display name of the first system locale, starting with a capital letter. On
        // API 33 and later it asks LocaleManager for the system locales. If that yields nothing,
        // or on older releases, it uses the system Resources configuration locale.
        String systemLocale = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            LocaleListCompat locales = LocaleListCompat.getEmptyLocaleList();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                LocaleManager localeManager = (LocaleManager) context.getSystemService(Context.LOCALE_SERVICE);
                if (localeManager != null) {
                    LocaleList list = localeManager.getSystemLocales();
                    locales = LocaleListCompat.wrap(list);
                }
            } else {
                locales = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
            }
            // Only the first, highest-priority locale is used. A null entry gives an empty string,
            // which triggers the fallback below.
            if (!locales.isEmpty()) {
                Locale locale = locales.get(0);
                systemLocale = (locale != null) ? locale.getDisplayLanguage() : "";
            }
        }
        if (systemLocale == null || systemLocale.isEmpty()) {
            // Resources.getSystem() reflects the device locale rather than any per-app locale.
            systemLocale = Resources.getSystem().getConfiguration().locale.getDisplayLanguage();
        }
        // Example: a display language of "italiano" becomes "Italiano". A one-character or empty
        // result is returned unchanged.
        if (systemLocale.length() > 1) {
            // Uppercase just the first char
            systemLocale = systemLocale.substring(0, 1).toUpperCase()
                    + systemLocale.substring(1);
            MyDebug.Log_d("____Locale3_____", systemLocale);
        }

        return systemLocale;
    }

    /*-----------end: getSystemLocaleString----------------*/

    /*-----------start: getTetheringStatus----------------*/

    public static boolean getTetheringStatus(Context context) {
        // Reads the sticky USB_STATE broadcast without registering a receiver and returns its
        // "rndis" extra. The result is false when there is no broadcast or it has no extras.
        boolean isTethered = false;
        Intent intent = context.registerReceiver(null, new IntentFilter("android.hardware.usb.action.USB_STATE"));
        if (intent != null) {
            BaseBundle bundle = intent.getExtras();
            if (bundle != null) {
                isTethered = bundle.getBoolean("rndis");
                MyDebug.Log_d("___TETHER_STATE___", String.valueOf(isTethered));
            }
        }
        return isTethered;
    }

    /*-----------end: getTetheringStatus----------------*/

    /*-----------start: getVibrateWhenRinging----------------*/

    public static int getVibrateWhenRinging(Context context) {
        // Same tri-state as getDialpadTones. toggleVibrateWhenRinging, however, reads the raw
        // string itself rather than calling this method.
        String enabled = Settings.System.getString(context.getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING);
        if (enabled != null) {
            return enabled.equals("1") ? 1 : 0;
        } else {
            return -1;
        }
    }

    /*-----------end: getVibrateWhenRinging----------------*/

    /*-----------start: getVolumeStatus----------------*/

    public static int getVolumeStatus(Context context) {
        // Maps the ringer mode to 0 silent, 1 vibrate and 2 normal. An unknown mode or a missing
        // AudioManager gives -1. setVolumeStatus accepts the same 0 to 2 numbering.
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int mode;
        if (am != null) {
            int value = am.getRingerMode();
            switch (value) {
                case AudioManager.RINGER_MODE_SILENT:
                    mode = 0;
                    break;

                case AudioManager.RINGER_MODE_NORMAL:
                    mode = 2;
                    break;

                case AudioManager.RINGER_MODE_VIBRATE:
                    mode = 1;
                    break;

                default:
                    mode = -1;
                    break;
            }
        } else {
            mode = -1;
        }

        return mode;
    }

    /*-----------end: getVolumeStatus----------------*/

    /*-----------start: getWIFIStatus----------------*/

    public static boolean getWIFIStatus(Context context) {
        // True only when a WifiManager exists and reports Wi-Fi enabled. The manager comes from
        // the application context, as in the other Wi-Fi helpers.
        WifiManager myWifiManager = (WifiManager) context.getApplicationContext().
                getSystemService(Context.WIFI_SERVICE);
        if (myWifiManager != null)
            if (!myWifiManager.isWifiEnabled()) {
                return false;
            } else {
                return true;
            }
        else {
            return false;
        }
    }

    /*-----------end: getWIFIStatus----------------*/

    /*-----------start: getWifiHotspotStatus----------------*/

    public static boolean getWifiHotspotStatus(Context context) {
        // Reads the hotspot state through reflection on WifiManager's isWifiApEnabled. Any
        // failure, including a missing method or a null result, is logged and leaves false.
        boolean isEnabled = false;
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().
                getSystemService(Context.WIFI_SERVICE);

        if (wifiManager != null) {
            try {
                Method method = wifiManager.getClass().getDeclaredMethod("isWifiApEnabled");
                isEnabled = (Boolean) method.invoke(wifiManager);
                MyDebug.Log_d("___isWifiHotspotEnabled___", String.valueOf(isEnabled));
            } catch (Exception e) {
                MyDebug.Log_d("___isWifiHotspotEnabled_Exc__", e.getMessage());
            }
        }

        return isEnabled;
    }

    /*-----------end: getWifiHotspotStatus----------------*/

    /*-----------start: isAirplaneModeOn----------------*/

    public static boolean isAirplaneModeOn(Context context) {
        // Any nonzero Global airplane value counts as on; a missing row reads as off.
        return Settings.Global.getInt(
                context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /*-----------end: isAirplaneModeOn----------------*/

    /*-----------start: isAppInstalled----------------*/

    private static boolean isAppInstalled(Context context, String pkg) {

        // A package lookup that succeeds means the app is installed; NameNotFoundException means
        // it is not. The activity list is fetched only to be logged.
        PackageManager packageManager = context.getPackageManager();
        try {
            MyDebug.Log_d("___PACKAGEINFO___", Arrays.toString(packageManager
                    .getPackageInfo(pkg, PackageManager.GET_ACTIVITIES).activities));
        } catch (PackageManager.NameNotFoundException e) {
            MyDebug.Log_d("___RUNTIME_EXCEPTION___", e.getMessage());
            return false;
        }

        return true;
    }

    /*-----------end: isAppInstalled----------------*/

    /*-----------start: isAutoSyncEnabled----------------*/

    public static boolean isAutoSyncEnabled() {
        // Global auto-sync state for all accounts. Any exception is logged and reads as false.
        boolean retValue = false;
        try {
            retValue = ContentResolver.getMasterSyncAutomatically();
        } catch (Exception ex) {
            MyDebug.Log_e("__getAutoSyncEnabled_Exc__", ex.getMessage());
        }
        return retValue;
    }

    /*-----------end: isAutoSyncEnabled----------------*/

    /*-----------start: isBedtimeModeSettingsAvailable----------------*/

    public static boolean isBedtimeModeSettingsAvailable(Context context) {
        // Checks whether either bedtime route resolves, in the same order
        // executeBedtimeModeSettings tries them. The first route is the bedtime settings action in
        // the wellbeing package; the second is its explicit wind-down activity. True means at
        // least one launch route exists.
        Intent intent = new Intent();
        intent.setAction("android.settings.BEDTIME_SETTINGS");
        intent.setPackage("com.google.android.apps.wellbeing");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo != null) {
            MyDebug.Log_d("___isBedtimeModeSettings1___", "true");
            return true;
        }

        // Second route: an explicit component with ACTION_MAIN, checked when the action above does
        // not resolve.
        intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        ComponentName cm = new ComponentName("com.google.android.apps.wellbeing", "com.google.android.apps.wellbeing.winddown.ui.WindDownEntryActivity");
        intent.setComponent(cm);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo != null) {
            MyDebug.Log_d("___isBedtimeModeSettings2___", "true");
            return true;
        }

        return false;
    }

    /*-----------end: isBedtimeModeSettingsAvailable----------------*/

    /*-----------start: isBluetoothAvailable----------------*/

    @SuppressWarnings("deprecation")
    public static boolean isBluetoothAvailable() {
        // True when a default Bluetooth adapter exists, whether or not it is switched on.
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    /*-----------end: isBluetoothAvailable----------------*/

    /*-----------start: isMobileDataChecked----------------*/

    public static boolean isMobileDataChecked(Context context) {
        // When two SIMs are loaded, the dual-SIM helper answers. Otherwise the Global row to read
        // is chosen by name from R.array.data_enabled_status_array, indexed by a seekbar
        // preference. A missing row reads as off.
        boolean isMobileDataChecked;
        if (WidgetUtilsMethods.isDualSimLoaded(context)) {
            isMobileDataChecked = WidgetUtilsMethods.isDualSimDataEnabled();
        } else {
            String[] dualSimDataStatusArray = context.getResources().getStringArray(R.array.data_enabled_status_array);
            // The seekbar value is used directly as the array index, so it has to stay within the
            // array length.
            String dualSimDataStatus = dualSimDataStatusArray[SettingsUtils.getPreferenceDataEnabledStatusSeekbar(context)];
            isMobileDataChecked = (Settings.Global.getInt(context.getContentResolver(), dualSimDataStatus, 0) != 0);
        }

        return isMobileDataChecked;
    }

    /*-----------end: isMobileDataChecked----------------*/

    /*-----------start: isMobileDataSupported----------------*/

    public static boolean isMobileDataSupported(Context context) {
        // Treats mobile data as supported only when the SIM state is READY. Absent, locked or
        // unknown SIM states all return false.
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /*-----------end: isMobileDataSupported----------------*/

    /*-----------start: isNFCavailable----------------*/

    public static boolean isNFCavailable(Context context) {
        // Only checks that an adapter exists; getNFCstatus tells whether it is on.
        if (context != null) {
            NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(context);
            return mNfcAdapter != null;
        }
        return false;
    }

    /*-----------end: isNFCavailable----------------*/

    /*-----------start: isUsbCableConnected----------------*/

    public static boolean isUsbCableConnected(Context context) {
        // Reads the "connected" extra of the sticky USB_STATE broadcast without registering a
        // receiver; the result is false when nothing is available. setTetheringStatus uses it to
        // decide whether a USB tether can be attempted.
        boolean isConnected = false;
        Intent intent = context.registerReceiver(null, new IntentFilter("android.hardware.usb.action.USB_STATE"));
        if (intent != null) {
            BaseBundle bundle = intent.getExtras();
            if (bundle != null) {
                isConnected = bundle.getBoolean("connected");
                MyDebug.Log_d("___USB_STATE___", String.valueOf(isConnected));
            }
        }
        return isConnected;
    }

    /*-----------end: isUsbCableConnected----------------*/

    /*-----------start: isWIFIAvailable----------------*/

    public static boolean isWIFIAvailable(Context context) {
        // True when a Wi-Fi system service exists. It says nothing about whether Wi-Fi is on.
        return context.getApplicationContext().getSystemService(Context.WIFI_SERVICE) != null;
    }

    /*-----------end: isWIFIAvailable----------------*/

    /*-----------start: openAccessibilitySettingsForVibration----------------*/
    public static void openAccessibilitySettingsForVibration(Context context) {
        // With root enabled, it starts the settings app's vibration fragment through an am start
        // command passed as the third argument. Only when that fails, or root is off, does the
        // general accessibility settings page open.
        if (SettingsUtils.getPreferenceRootAccess(context)) {
            boolean isSuccess = WidgetUtilsMethods.setConnectionWithRoot(false, 0, "am start -n com.android.settings/.SubSettings -e :settings:show_fragment com.android.settings.accessibility.VibrationSettings\n");
            MyDebug.Log_d("___openAccessibilitySettingsForVibration___", String.valueOf(isSuccess));

            if (isSuccess)
                return;
        }

        WidgetUtilsMethods.openSettingsPage(context, Settings.ACTION_ACCESSIBILITY_SETTINGS);
    }

    /*-----------end: openAccessibilitySettingsForVibration----------------*/

    /*-----------start: openAirplaneModeSettings----------------*/

    public static void openAirplaneModeSettings(Context context) {
        // Only opens a settings page; the airplane state itself is not changed here.
        setAirplaneMode(context);
    }

    /*-----------end: openAirplaneModeSettings----------------*/

    /*-----------start: openDefaultApp----------------*/
    public static void openDefaultApp(Context context, int type) {
        // Opens the default app for a category chosen by type, from 0 (browser) through 12
        // (weather). Any other type starts ACTION_MAIN with no category. A missing handler logs
        // and shows the FunctionNotSupported toast.
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            switch (type) {
                case 0:
                    intent.addCategory(Intent.CATEGORY_APP_BROWSER);
                    break;

                case 1:
                    intent.addCategory(Intent.CATEGORY_APP_CALCULATOR);
                    break;

                case 2:
                    intent.addCategory(Intent.CATEGORY_APP_CALENDAR);
                    break;

                case 3:
                    intent.addCategory(Intent.CATEGORY_APP_CONTACTS);
                    break;

                case 4:
                    intent.addCategory(Intent.CATEGORY_APP_EMAIL);
                    break;

                case 5:
                    intent.addCategory(Intent.CATEGORY_APP_GALLERY);
                    break;

                case 6:
                    intent.addCategory(Intent.CATEGORY_APP_MAPS);
                    break;

                case 7:
                    intent.addCategory(Intent.CATEGORY_APP_MESSAGING);
                    break;

                case 8:
                    intent.addCategory(Intent.CATEGORY_APP_MUSIC);
                    break;

                case 9:
                    intent.addCategory(Intent.CATEGORY_APP_MARKET);
                    break;
                case 10:
                    intent.addCategory(Intent.CATEGORY_APP_FILES);
                    break;
                case 11:
                    intent.addCategory(Intent.CATEGORY_APP_FITNESS);
                    break;
                case 12:
                    intent.addCategory(Intent.CATEGORY_APP_WEATHER);
                    break;
            }
            // NEW_TASK lets a widget or service context start the activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            MyDebug.Log_e(TAG, e.getMessage());
            Toast.makeText(context, context.getString(R.string.FunctionNotSupported), Toast.LENGTH_SHORT).show();
        }
    }

    /*-----------end: openDefaultApp----------------*/

    /*-----------start: runDigitalWellbeingCommand----------------*/

    public static void runDigitalWellbeingCommand(Context context) {
        // Acts on the wellbeing preference. 0 opens the wellbeing app, 1 opens app usage settings
        // for this package, and 2 opens general app usage settings. Any other value does nothing.
        int wellbeingAction = SettingsUtils.getPreferenceDigitalWellbeingManagement(context);
        switch (wellbeingAction) {
            case 0:
                // Open Digital Wellbeing
                if (isAppInstalled(context, "com.google.android.apps.wellbeing")) {
                    try {
                        // The launcher intent is preferred. When the package has none, a fixed
                        // activity of that package is started instead.
                        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.google.android.apps.wellbeing");
                        if (intent != null) {
                            MyDebug.Log_d("___getLaunchIntentForPackage____", String.valueOf(intent));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            context.startActivity(intent);
                        } else {
                            Intent intent1 = new Intent();
                            intent1.setClassName("com.google.android.apps.wellbeing", "com.google.android.apps.wellbeing.home.TopLevelSettingsActivity");
                            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            context.startActivity(intent1);
                        }
                    } catch (RuntimeException e) {
                        MyDebug.Log_e(TAG, e.getMessage());
                        Toast.makeText(context, context.getString(R.string.FunctionNotSupported), Toast.LENGTH_SHORT).show();
                    }
                } else
                    Toast.makeText(context, context.getString(R.string.FunctionNotSupported), Toast.LENGTH_SHORT).show();
                break;
            case 2:
                // Open the app usage settings
                WidgetUtilsMethods.openSettingsPage(context, Settings.ACTION_APP_USAGE_SETTINGS);
                break;
            case 1:
                // Open the app usage settings for this package
                try {
                    // EXTRA_PACKAGE_NAME narrows the usage screen to this app.
                    Intent intent = new Intent(Settings.ACTION_APP_USAGE_SETTINGS);
                    intent.putExtra(Intent.EXTRA_PACKAGE_NAME, context.getPackageName());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                } catch (RuntimeException e) {
                    MyDebug.Log_e(TAG, e.getMessage());
                    Toast.makeText(context, context.getString(R.string.FunctionNotSupported), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /*-----------end: runDigitalWellbeingCommand----------------*/

    /*-----------start: runSettingsActivityComponentName----------------*/

    public static void runSettingsActivityComponentName(Context context, String cmpName) {
        // Starts the given class inside the settings package. A null or empty name shows the
        // FunctionNotSupported toast; an example is the empty result of getActivityFromPackage
        // when nothing matched.
        if (cmpName != null && !cmpName.isEmpty()) {
            try {
                final Intent intent = new Intent();
                MyDebug.Log_d("__executeMemoryUsage__", cmpName);
                intent.setComponent(new ComponentName("com.android.settings", cmpName));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            } catch (RuntimeException e) {
                MyDebug.Log_e(TAG, e.getMessage());
                Toast.makeText(context, context.getString(R.string.FunctionNotSupported), Toast.LENGTH_SHORT).show();
            }
        } else
            Toast.makeText(context, context.getString(R.string.FunctionNotSupported), Toast.LENGTH_SHORT).show();

    }

    /*-----------end: runSettingsActivityComponentName----------------*/

    /*-----------start: setAirplaneMode----------------*/

    @SuppressWarnings("deprecation")
    private static void setAirplaneMode(Context context) {
        // Tries the airplane mode settings page first. If no activity handles it, the older
        // wireless settings page is tried; if both are missing it only logs.
        try {
            Intent myIntent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(myIntent);
        } catch (ActivityNotFoundException e) {
            try {
                Intent myIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(myIntent);
            } catch (ActivityNotFoundException e1) {
                MyDebug.Log_e(TAG, e1.getMessage());
            }
        }
    }

    /*-----------end: setAirplaneMode----------------*/

    /*-----------start: setAutoRotateStatus----------------*/
    @SuppressWarnings("unused")
    public static void setAutoRotateStatus(Context context, boolean isEnabled) {
        // Writes the rotation flag only when Utils.checkSystemWritePermission passes. Otherwise
        // nothing happens and the caller is not told.
        try {
            if (Utils.checkSystemWritePermission(context))
                Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, isEnabled ? 1 : 0);
        } catch (Exception ex) {
            MyDebug.Log_e(TAG, ex.getMessage());
        }
    }

    /*-----------end: setAutoRotateStatus----------------*/

    /*-----------start: setAutoSyncEnabled----------------*/

    public static void setAutoSyncEnabled(boolean bEnabled) {
        // Changes the global auto-sync flag. Exceptions, such as a missing permission, are logged
        // and swallowed.
        try {
            ContentResolver.setMasterSyncAutomatically(bEnabled);
        } catch (Exception ex) {
            MyDebug.Log_e("__setAutoSyncEnabled_Exc__", ex.getMessage());
        }
    }

    /*-----------end: setAutoSyncEnabled----------------*/

    /*-----------start: setBluetoothStatus----------------*/

    @SuppressLint("MissingPermission")
    @SuppressWarnings("deprecation")
    public static void setBluetoothStatus(Context context, boolean enable,
                                          boolean openActivity, boolean closeSystemDialogVar) {
        // Switches Bluetooth toward enable. On API 33 and later, root is tried first. On API 31
        // and later without BLUETOOTH_CONNECT, the method ends after a root attempt, either
        // changing the state or sending the user to fix the permission. Only with the permission,
        // or on older releases, is the adapter called directly. WidgetBluetoothActivity is the
        // last resort when openActivity is set.
        boolean isActionCompleted = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            isActionCompleted = executeBluetoothWithRoot(context, enable);
            if (isActionCompleted)
                return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            MyDebug.Log_d("___setBluetoothStatus___", String.valueOf(ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)));
            // Without this runtime permission, this branch returns before the adapter is touched.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                isActionCompleted = executeBluetoothWithRoot(context, enable);
                if (!isActionCompleted) {
                    // With closeSystemDialogVar set, the user lands on this app's settings screen,
                    // scrolled to the Bluetooth toggle entry, with a toast naming the missing
                    // permission. Without it, an info box window opens instead.
                    if (closeSystemDialogVar) {
                        closeSystemDialog(context);

                        Intent intent = new Intent(context, SettingsActivity.class);
                        intent.putExtra("scrollToParagraph", "button_bluetoothtoggle");
                        intent.putExtra("fragmentToLoad", 2);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(intent);
                        Toast.makeText(context, context.getString(R.string.ipbluetoothconnectpermissiondisabled), Toast.LENGTH_LONG).show();
                    } else {
                        WidgetUtilsMethods.openBluetoothInfoBoxWindow(context);
                    }
                }
                return;
            }
        }

        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();

        // A manager that returns no adapter ends the method here without any action.
        if (bluetoothAdapter != null) {
            try {
                boolean retValue;
                if (enable) {
                    retValue = bluetoothAdapter.enable();
                } else {
                    retValue = bluetoothAdapter.disable();
                }
                MyDebug.Log_d("____retValue____", retValue + " -> " + openActivity);
                // enable and disable return false when the request cannot be started. Only then,
                // and only with openActivity set, does the fallback activity open, after closing
                // system dialogs if asked.
                if (!retValue && openActivity) {
                    if (closeSystemDialogVar)
                        closeSystemDialog(context);
                    WidgetBluetoothActivity.start(context, enable, closeSystemDialogVar);
                }
            } catch (Exception exception) {
                // Exceptions print a stack trace only when debug output is on.
                if (MyDebug.getCurrentDebugState()) {
                    MyDebug.printStackTrace(exception);
                }
            }
        }
    }

    /*-----------end: setBluetoothStatus----------------*/

    /*-----------start: executeBluetoothWithRoot----------------*/
    public static boolean executeBluetoothWithRoot(Context context, boolean enable) {
        // Returns false at once when root is not enabled in settings. Otherwise it returns the
        // result of root command code 20, even if Bluetooth has not changed yet. In that case a
        // new thread polls getBluetoothStatus every 300 ms for up to ten reads, about 3 s, and
        // only logs.
        boolean isActionCompleted = SettingsUtils.getPreferenceRootAccess(context);
        if (isActionCompleted) {
            boolean isEnabled = getBluetoothStatus();
            MyDebug.Log_d("___executeBTToggle___", String.valueOf(isEnabled));

            isActionCompleted = WidgetUtilsMethods.setConnectionWithRoot(enable, 20, null);
            // The wait starts only when the command succeeded but the state read right after is
            // still the old one.
            if (isActionCompleted && getBluetoothStatus() == isEnabled) {
                final boolean beforeValue = isEnabled;
                Thread t = new Thread(() ->
                {
                    int index = 0;
                    boolean afterValue;
                    do {
                        // with this loop  we wait a bit of time until the command works
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            MyDebug.Log_e("___executeBTToggle___", e.getMessage());
                        }
                        afterValue = getBluetoothStatus();
                        MyDebug.Log_d("___executeBTToggle inside do-while_____", afterValue + " - index = " + index);
                        index++;
                    } while (beforeValue == afterValue && index < 10);
                    MyDebug.Log_d("___executeBTToggle do-while finished_____", afterValue + " - index = " + index);
                });

                t.start();
            }
        }

        return isActionCompleted;
    }

    /*-----------end: executeBluetoothWithRoot----------------*/

    /*-----------start: setBrightnessMode----------------*/

    public static void setBrightnessMode(Context context, int state) {
        // Writes the brightness mode only with a non-null context and write-settings permission.
        // Any failure is logged.
        try {
            if (context == null)
                return;

            if (!Utils.checkSystemWritePermission(context))
                return;

            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE, state);
        } catch (Exception ex) {
            MyDebug.Log_e(TAG, ex.getMessage());
        }
    }

    /*-----------end: setBrightnessMode----------------*/

    /*-----------start: setBrightnessValue----------------*/

    public static void setBrightnessValue(Context context, int value) {
        // Skips the write when the current brightness cannot be read (-1) or already equals value.
        // Example: old 128 and new 128 write nothing; old 128 and new 200 write 200 if permission
        // allows.
        if (context != null) {
            int oldValue = getBrightnessValue(context);
            if (oldValue == -1 || oldValue == value)
                return;

            try {
                if (!Utils.checkSystemWritePermission(context))
                    return;

                Settings.System.putInt(context.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS, value);
            } catch (Exception ex) {
                MyDebug.Log_e(TAG, ex.getMessage());
            }
        }
    }

    /*-----------end: setBrightnessValue----------------*/

    private static void setCurrentDarkMode(int mode, Context context, boolean closeSystemDialogVar) {
        // Sets the night mode through UiModeManager, or through root when the app's lock setting
        // is on and root is enabled. If the mode reads the same afterwards, the display settings
        // page opens, after closing system dialogs if asked.
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        if (uiModeManager != null) {
            int oldValue = uiModeManager.getNightMode();
            // Lock off: the mode is set directly. Lock on: the root route is tried first, and
            // setNightMode is called only when root is disabled or its command fails.
            if (!Utils.getLockDayNightMode(context))
                uiModeManager.setNightMode(mode);
            else
                if (!(SettingsUtils.getPreferenceRootAccess(context) && setCurrentDarkModeWithRoot(mode, context, closeSystemDialogVar)))
                        uiModeManager.setNightMode(mode);
            // This also fires when the requested mode equals the old one, because the check only
            // compares before and after.
            if (oldValue == uiModeManager.getNightMode()) {
                if (closeSystemDialogVar)
                    closeSystemDialog(context);
                WidgetUtilsMethods.openSettingsPage(context, Settings.ACTION_DISPLAY_SETTINGS);
            }
        }
    }

    /**
     * Maps a mode to root command code 14, 15 or 26 with a boolean argument and returns whether
     * the command succeeded. Modes not listed return false. When asked, dialogs are closed first,
     * whatever the mode.
     */
    private static boolean setCurrentDarkModeWithRoot(int mode, Context context, boolean closeSystemDialogVar) {
        if (closeSystemDialogVar)
            closeSystemDialog(context);
        boolean isActionCompleted = false;
        switch (mode) {
            case MODE_NIGHT_NO:
                isActionCompleted = WidgetUtilsMethods.setConnectionWithRoot(false, 14, null);
                break;
            case MODE_NIGHT_YES:
                isActionCompleted = WidgetUtilsMethods.setConnectionWithRoot(true, 14, null);
                break;
            case MODE_NIGHT_AUTO:
                isActionCompleted = WidgetUtilsMethods.setConnectionWithRoot(true, 15, null);
                break;
            // For the custom mode it sends code 15 with false. On API 33 and later, if the night
            // mode has not changed, it then sends code 26. That argument is false when the custom
            // bedtime preference is on and true when it is off.
            case MODE_NIGHT_CUSTOM: {
                UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
                int oldValue = uiModeManager.getNightMode();
                isActionCompleted = WidgetUtilsMethods.setConnectionWithRoot(false, 15, null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    int newValue = uiModeManager.getNightMode();
                    MyDebug.Log_d("__Root Custom__", oldValue + " -> " + newValue);
                    if (oldValue == newValue) {
                        if (SettingsUtils.getPreferenceUseCustomBedtime(context))
                            isActionCompleted = WidgetUtilsMethods.setConnectionWithRoot(false, 26, null);
                        else
                            isActionCompleted = WidgetUtilsMethods.setConnectionWithRoot(true, 26, null);
                    }
                }
            }
            break;
            // The two app-only modes go straight to code 26: true for the schedule variant and
            // false for the bedtime variant. This matches the second step of the custom case.
            case MODE_NIGHT_CUSTOM_SCHEDULE:
                isActionCompleted = WidgetUtilsMethods.setConnectionWithRoot(true, 26, null);
                break;
            case MODE_NIGHT_CUSTOM_BEDTIME:
                isActionCompleted = WidgetUtilsMethods.setConnectionWithRoot(false, 26, null);
                break;
        }

        return isActionCompleted;
    }

    /*-----------start: setInterruptionFilter----------------*/

    private static void setInterruptionFilter(NotificationManager nm, int newValue, Context context) {
        // Does nothing with a null manager. Without policy access the filter is not set; instead
        // the priority-mode settings page opens with a toast saying access is off. A
        // SecurityException from the call is logged.
        if (nm == null)
            return;

        try {
            if (nm.isNotificationPolicyAccessGranted()) {
                nm.setInterruptionFilter(newValue);
            } else {
                WidgetUtilsMethods.openSettingsPage(context, "android.settings.ZEN_MODE_PRIORITY_SETTINGS");
                Toast.makeText(context, context.getString(R.string.ipdndaccessisoff), Toast.LENGTH_SHORT).show();
            }
        } catch (SecurityException se) {
            MyDebug.Log_d("__setInterruptionFilter__", "Security Exception = " + se.getMessage());
        }
    }

    /*-----------end: setInterruptionFilter----------------*/

    /*-----------start: setNewCustomScreenTimeoutValue----------------*/

    private static int setNewCustomScreenTimeoutValue(Context context, int currentScreenTimeout, int newScreenTimeout, boolean increment) {

        // Picks the next or previous timeout from the user's selected subset of
        // screenTimeoutArray. It returns newScreenTimeout unchanged when fewer than two entries
        // are selected or when parsing fails.
        try {
            SharedPreferences prefs = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);
            String[] defValues = context.getResources().getStringArray(R.array.screen_timeout_multilist_default_values);
            Set<String> defValuesSet = new HashSet<>(Arrays.asList(defValues));
            // A missing preference falls back to the resource defaults; an empty stored set stays
            // empty.
            Set<String> entries = prefs.getStringSet("pref_screen_timeout_multiselect_list", defValuesSet);

            // Sorts entries by numeric value after removing square brackets and spaces, so "10"
            // comes after "9". Entries that compare equal count as duplicates, and only one of
            // them is kept.
            TreeSet<String> tree = new TreeSet<>((o1, o2) -> {
                Integer i1 = Integer.valueOf(o1.replace("[", "").replace("]", "").replace(" ", ""));
                Integer i2 = Integer.valueOf(o2.replace("[", "").replace("]", "").replace(" ", ""));
                return i1.compareTo(i2);
            });
            if (entries != null && entries.size() > 1) {
                tree.addAll(entries);
                MyDebug.Log_d("___executeSTtoggle____", tree + " -> " + tree.size() + " -> " + currentScreenTimeout);
                ArrayList<String> list = new ArrayList<>(tree);
                MyDebug.Log_d("___executeSTtoggle____", "list = " + list + " -> " + list.size());
                boolean isFound = false;
                for (int i = 0; i < list.size(); i++) {
                    // Stored values index screenTimeoutArray with an offset of one. Example:
                    // entries "3", "5" and "8" map to 30000, 120000 and 900000 ms. From 120000,
                    // increment gives 900000 and decrement gives 30000.
                    if (screenTimeoutArray[Integer.parseInt(list.get(i)) + 1] == currentScreenTimeout) {
                        if (increment) {
                            // From the last entry, increment wraps to the first: from 900000 the
                            // example set returns 30000.
                            if (i == list.size() - 1) {
                                newScreenTimeout = screenTimeoutArray[Integer.parseInt(list.get(0)) + 1];
                                MyDebug.Log_d("___nextIterator (first)___", newScreenTimeout + " -> " + currentScreenTimeout);
                            } else {
                                newScreenTimeout = screenTimeoutArray[Integer.parseInt(list.get(i + 1)) + 1];
                                MyDebug.Log_d("___nextIterator (next)___", newScreenTimeout + " -> " + currentScreenTimeout);
                            }

                        } else {
                            // From the first entry, decrement wraps to the last: from 30000 the
                            // example set returns 900000.
                            if (i == 0) {
                                newScreenTimeout = screenTimeoutArray[Integer.parseInt(list.get(list.size() - 1)) + 1];
                                MyDebug.Log_d("___nextIterator (first)___", newScreenTimeout + " -> " + currentScreenTimeout);
                            } else {
                                newScreenTimeout = screenTimeoutArray[Integer.parseInt(list.get(i - 1)) + 1];
                                MyDebug.Log_d("___nextIterator (next)___", newScreenTimeout + " -> " + currentScreenTimeout);
                            }
                        }
                        isFound = true;
                        break;
                    }
                }

                // A current timeout that is not in the selection jumps to the lowest choice when
                // incrementing or the highest when decrementing. With the example set, 60000 gives
                // 30000 upward or 900000 downward.
                if (!isFound) {
                    int index = increment ? Integer.parseInt(list.get(0)) : Integer.parseInt(list.get(list.size() - 1));
                    newScreenTimeout = screenTimeoutArray[index + 1];
                }
            } else {
                MyDebug.Log_d("___nextIterator (ARRAY HAS 0 OR 1 ITEMS)___", String.valueOf(currentScreenTimeout));
            }
        } catch (IllegalArgumentException e) {
            MyDebug.Log_e("___executeSTtoggle____", e.getMessage());
            Toast.makeText(context, context.getString(R.string.FunctionNotSupported), Toast.LENGTH_SHORT).show();
        }

        return newScreenTimeout;
    }

    /*-----------end: setNewCustomScreenTimeoutValue----------------*/

    /*-----------start: setNewScreenTimeoutValue----------------*/

    public static boolean setNewScreenTimeoutValue(Context context, boolean increment) {
        // Returns false without write-settings permission. Otherwise it moves the screen-off
        // timeout one step up or down, through either the built-in table or the user's custom
        // selection. It returns the result of the Settings write.
        boolean retValue = false;

        if (!Utils.checkSystemWritePermission(context))
            return false;

        // The value is -1 when the row is missing. The built-in search then finds no match and
        // picks an end of the table.
        int currentScreenTimeout = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1);
        int index;
        int newScreenTimeout;

        // Built-in cycle over indexes 1 to 17 of screenTimeoutArray.
        if (!SettingsUtils.getPreferenceWidgetEnableScreenTimeoutManagement(context)) {
            int maxindex = screenTimeoutArray.length;
            int defTimeOut = currentScreenTimeout;
            newScreenTimeout = -1;
            MyDebug.Log_d("___defTimeOut1___", "defTimeOut = " + defTimeOut + " - maxindex = " + maxindex);

            if (increment) {
                // Example: 30000 at index 4 steps up to 60000. 86400000 at index 17 steps onto the
                // -1 sentinel, which the check below turns into 5000. An unknown value such as
                // 45000 also ends at 5000.
                for (index = 1; index < maxindex - 1; index++) {
                    MyDebug.Log_d("___defTimeOut2___", "index = " + index + " - screenTimeoutArray = " + screenTimeoutArray[index]);
                    if (defTimeOut == screenTimeoutArray[index]) {
                        newScreenTimeout = screenTimeoutArray[index + 1];
                        break;
                    }
                }
                if (newScreenTimeout == -1)
                    newScreenTimeout = screenTimeoutArray[1];
            } else {
                // Example: 30000 steps down to 15000. 5000 at index 1 steps onto the -1 at index
                // 0, which becomes 86400000. An unknown value also ends at 86400000.
                for (index = maxindex - 2; index > 0; index--) {
                    MyDebug.Log_d("___defTimeOut2___", "index = " + index + " - screenTimeoutArray = " + screenTimeoutArray[index]);
                    if (defTimeOut == screenTimeoutArray[index]) {
                        newScreenTimeout = screenTimeoutArray[index - 1];
                        break;
                    }
                }
                if (newScreenTimeout == -1)
                    newScreenTimeout = screenTimeoutArray[maxindex - 2];
            }
        } else {
            // The current timeout is passed as the default result. If the custom list has fewer
            // than two entries, it comes back unchanged and the timeout stays as it is.
            newScreenTimeout = setNewCustomScreenTimeoutValue(context, currentScreenTimeout, currentScreenTimeout, increment);
        }

        try {
            // putInt returns whether the row was stored. On the custom path it may write the
            // current value back unchanged.
            retValue = Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, newScreenTimeout);
        } catch (Exception ex) {
            String error = ex.getMessage();
            // If the platform rejects the value with an "Invalid value" message, 5000 ms is
            // written instead and that result is returned.
            if (error != null && error.contains("Invalid value")) {
                try {
                    retValue = Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, screenTimeoutArray[1]);
                } catch (Exception ex1) {
                    MyDebug.Log_e(TAG, ex.getMessage());
                }
            }
            MyDebug.Log_e(TAG, ex.getMessage());
        }

        return retValue;
    }

    /*-----------end: setNewScreenTimeoutValue----------------*/

    /*-----------start: setTetheringStatus----------------*/

    public static void setTetheringStatus(Context context, boolean closeSystemDialogVar) {
        // Toggles USB tethering with root while a USB cable is connected, then watches for the
        // change on a new thread. Without a cable, without root, or when the command fails, the
        // tether settings page opens at once.
        boolean isTethered = false;
        boolean isSuccess = false;

        if (isUsbCableConnected(context)) {
            isSuccess = SettingsUtils.getPreferenceRootAccess(context);
            if (isSuccess) {
                isTethered = getTetheringStatus(context);
                MyDebug.Log_d("___switchtethering_____", String.valueOf(isTethered));

                isSuccess = WidgetUtilsMethods.setConnectionWithRoot(!isTethered, 6, null);
                // The thread starts only when the command succeeded but the rndis flag still shows
                // the old state right away. It polls every 300 ms for up to ten reads, about 3 s.
                if (isSuccess && getTetheringStatus(context) == isTethered) {
                    final boolean beforeValue = isTethered;
                    Thread t = new Thread(() ->
                    {
                        int index = 0;
                        boolean afterValue;
                        do {
                            // with this loop  we wait a bit of time until the command works
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                MyDebug.Log_e("___switchtethering____", e.getMessage());
                            }
                            afterValue = getTetheringStatus(context);
                            MyDebug.Log_d("___switchtethering inside do-while_____", afterValue + " - index = " + index);
                            index++;
                        } while (beforeValue == afterValue && index < 10);
                        MyDebug.Log_d("___switchtethering do-while finished_____", afterValue + " - index = " + index);

                        // If the state is still unchanged after polling, the tether settings page
                        // opens from the background thread, after closing system dialogs if asked.
                        if (beforeValue == afterValue) {
                            if (closeSystemDialogVar)
                                closeSystemDialog(context);
                            executeTetherSettings(context);
                        }
                    });
                    t.start();
                }
            }
            if (isSuccess)
                return;
        }

        if (closeSystemDialogVar)
            closeSystemDialog(context);
        executeTetherSettings(context);
    }

    /*-----------end: setTetheringStatus----------------*/

    /*-----------start: setTorchMode----------------*/

    public static void setTorchMode(Context context, boolean value, boolean vibrate) {

        // Turns the torch on or off using the back camera from getCameraId; with no such camera it
        // logs and returns. After the torch call, it vibrates for the preference duration when
        // vibrate is true and the duration is positive.
        String mCameraId = getCameraId(context);
        if (mCameraId == null) {
            MyDebug.Log_d(TAG, "mCameraId = null");
            return;
        }

        try {
            final CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            if (manager != null) {
                manager.setTorchMode(mCameraId, value);
            }

            int vibrationDuration = SettingsUtils.getPreferenceSystemFlashVibrationDuration(context);

            if (vibrate && vibrationDuration > 0)
                Utils.performVibrate(context, vibrationDuration);

        } catch (CameraAccessException ex) {
            MyDebug.Log_e(TAG, "Couldn't set torch mode = " + ex);
        }
    }

    /*-----------end: setTorchMode----------------*/

    /*-----------start: setVolumeStatus----------------*/

    public static void setVolumeStatus(Context context, int state) {
        // Changes the ringer only with do-not-disturb policy access. Without it, the access page
        // opens through checkSystemVolumePermission and nothing else happens.
        if (checkSystemVolumePermission(context, true)) {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (am == null)
                return;
            // Same numbering as getVolumeStatus: 0 silent, 1 vibrate, 2 normal. Any other state is
            // ignored.
            switch (state) {
                case 0:
                    am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    break;

                case 1:
                    am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                    break;

                case 2:
                    am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    break;
            }
        }
    }

    /*-----------end: setVolumeStatus----------------*/

    /*-----------start: setWifiHotspotStatus----------------*/

    public static void setWifiHotspotStatus(Context context, boolean closeSystemDialogVar) {
        // Does not toggle anything. It only opens the tether settings page, after closing system
        // dialogs if asked.
        if (closeSystemDialogVar)
            closeSystemDialog(context);
        executeTetherSettings(context);
    }

    /*-----------end: setWifiHotspotStatus----------------*/

    /*-----------start: setWifiStatus----------------*/

    public static void setWifiStatus(Context context, boolean enable) {
        // When Utils.isTargetSdk29 is true, the Wi-Fi panel opens and enable is ignored. Otherwise
        // WifiManager.setWifiEnabled is called with enable, and a missing manager does nothing.
        if (Utils.isTargetSdk29(context))
            WidgetUtilsMethods.openSettingsPage(context, Settings.Panel.ACTION_WIFI);
        else {
            WifiManager myWIFI = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (myWIFI != null) {
                myWIFI.setWifiEnabled(enable);
            }
        }
    }

    /*-----------end: setWifiStatus----------------*/

    /*-----------start: toggleDialpadTones----------------*/

    public static void toggleDialpadTones(Context context) {
        // Flips the dialpad tone row between "1" and "0" when write-settings permission is held.
        // Example: "1" becomes "0", while "0" or any other stored string becomes "1". An unset row
        // (-1) is left alone. Failures log and show the FunctionNotSupported toast.
        try {
            boolean isSuccess = Utils.checkSystemWritePermission(context);
            if (!isSuccess)
                return;

            int value = getDialpadTones(context);
            if (value >= 0) {
                if (value == 1) {
                    Settings.System.putString(context.getContentResolver(), Settings.System.DTMF_TONE_WHEN_DIALING, "0");
                } else {
                    Settings.System.putString(context.getContentResolver(), Settings.System.DTMF_TONE_WHEN_DIALING, "1");
                }
            }

        } catch (Exception ex) {
            MyDebug.Log_e(TAG, ex.getMessage());
            Toast.makeText(context, context.getString(R.string.FunctionNotSupported), Toast.LENGTH_SHORT).show();
        }
    }

    /*-----------end: toggleDialpadTones----------------*/

    /*-----------start: toggleHapticFeedback----------------*/

    @SuppressWarnings("unused")
    public static void toggleHapticFeedback(Context context) {
        // On API 33 and later it only opens vibration settings. Before that it flips the haptic
        // row like toggleDialpadTones, but failures are only logged, with no toast.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                openAccessibilitySettingsForVibration(context);
                return;
            }
            boolean isSuccess = Utils.checkSystemWritePermission(context);
            if (!isSuccess)
                return;

            int value = getHapticFeedback(context);
            if (value >= 0) {
                if (value == 1) {
                    Settings.System.putString(context.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, "0");
                } else {
                    Settings.System.putString(context.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, "1");
                }
            }

        } catch (Exception ex) {
            MyDebug.Log_e(TAG, ex.getMessage());
        }
    }

    /*-----------end: toggleHapticFeedback----------------*/

    /*-----------start: toggleSoundEffects----------------*/

    @SuppressWarnings("unused")
    public static void toggleSoundEffects(Context context) {
        // Flips the sound effects row like toggleDialpadTones, with the same tri-state and error
        // toast.
        try {
            boolean isSuccess = Utils.checkSystemWritePermission(context);
            if (!isSuccess)
                return;

            int value = getSoundEffects(context);
            if (value >= 0) {
                if (value == 1) {
                    Settings.System.putString(context.getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, "0");
                } else {
                    Settings.System.putString(context.getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, "1");
                }
            }

        } catch (Exception ex) {
            MyDebug.Log_e(TAG, ex.getMessage());
            Toast.makeText(context, context.getString(R.string.FunctionNotSupported), Toast.LENGTH_SHORT).show();
        }
    }

    /*-----------end: toggleSoundEffects----------------*/

    /*-----------start: toggleVibrateWhenRinging----------------*/

    public static void toggleVibrateWhenRinging(Context context) {
        // On API 33 and later it opens vibration settings instead. Otherwise the raw row is
        // flipped by its string: "0" becomes "1", and any other non-null value becomes "0". An
        // unset row is left alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            openAccessibilitySettingsForVibration(context);
            return;
        }
        String enabled = Settings.System.getString(context.getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING);
        if (enabled != null) {
            try {
                if (enabled.equals("0")) {
                    Settings.System.putString(context.getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING, "1");
                } else {
                    Settings.System.putString(context.getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING, "0");
                }

            } catch (Exception ex) {
                MyDebug.Log_e(TAG, ex.getMessage());
                Toast.makeText(context, context.getString(R.string.FunctionNotSupported), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /*-----------end: toggleVibrateWhenRinging----------------*/

    /*-----------start: executeAODToggle----------------*/

    public static void executeAODToggle(Context context) {
        // Toggles the always-on display in three stages. First comes a Secure write when
        // WRITE_SECURE_SETTINGS is held, checked after 500 ms on the calling thread. Next comes
        // root command code 18, and last the display settings page.
        boolean isSuccess = false;
        if (Utils.hasWriteSecureSettingsPermission(context)) {
            boolean checkAOD = getCurrentAODMode(context);
            MyDebug.Log_d("___executeAODToggle secure____", String.valueOf(checkAOD));
            if (!checkAOD) {
                Settings.Secure.putInt(context.getContentResolver(), "doze_always_on", 1);
            } else {
                Settings.Secure.putInt(context.getContentResolver(), "doze_always_on", 0);
            }
            try {
                // Half a second passes on the calling thread before the state is read back. If it
                // still matches the old value, the root stage runs.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                MyDebug.printStackTrace(e);
            }
            isSuccess = getCurrentAODMode(context) != checkAOD;
            if (isSuccess)
                return;
        }
        // From here on, isSuccess holds the root preference and then the command result. It never
        // reflects the state change itself, which the background wait only logs.
        isSuccess = SettingsUtils.getPreferenceRootAccess(context);
        if (isSuccess) {
            boolean beforeValue = getCurrentAODMode(context);
            MyDebug.Log_d("___executeAODToggle before_____", String.valueOf(beforeValue));

            isSuccess = WidgetUtilsMethods.setConnectionWithRoot(!beforeValue, 18, null);
            // A wait thread starts only when the command succeeded but the state still reads as
            // before.
            if (isSuccess && getCurrentAODMode(context) == beforeValue) {
                Thread t = new Thread(() -> waitForAodToggle(context, beforeValue));
                t.start();
            }
        }
        if (!isSuccess) // If root access is not enabled we open the appropriate page
            WidgetUtilsMethods.openSettingsPage(context, Settings.ACTION_DISPLAY_SETTINGS);
    }

    /*-----------end: executeAODToggle----------------*/

    /*-----------start: executeAirplaneToggle----------------*/

    public static void executeAirplaneToggle(Context context) {
        // With root enabled, the work goes to performBroadcastAirplaneTask, which also handles its
        // own failure. Without root, the internet panel or the airplane settings open.
        boolean isSuccess = SettingsUtils.getPreferenceRootAccess(context);
        if (isSuccess) {
            boolean beforeValue = isAirplaneModeOn(context);
            // Each AsyncTask instance can run only once, so a new one is created per call.
            new performBroadcastAirplaneTask(beforeValue, context).execute();
        }
        if (!isSuccess) {
            if (Utils.isQandroidRelease() && Utils.getPreferenceWidgetPanelAndroidQ(context, 2))
                WidgetUtilsMethods.openSettingsPage(context, Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
            else
                setAirplaneMode(context);
        }
    }
    /*-----------end: executeAirplaneToggle----------------*/

    /*-----------start: executeBatterySaverToggle----------------*/

    public static void executeBatterySaverToggle(Context context, int widgetCardType) {
        // Card type 2 always opens battery saver settings without changing anything.
        if (widgetCardType == 2) {
            WidgetUtilsMethods.openSettingsPage(context, Settings.ACTION_BATTERY_SAVER_SETTINGS);
            return;
        }

        boolean isSuccess = false;
        if (Utils.hasWriteSecureSettingsPermission(context)) {
            int checkBS = getBatteryLowPowerMode(context);
            // Only a known state of 0 or 1 is flipped. With -1 nothing is written, the comparison
            // after the sleep shows no change, and the root stage runs.
            if (checkBS == 0 || checkBS == 1) {
                Settings.Global.putInt(context.getContentResolver(), "low_power",
                        checkBS == 0 ? 1 : 0);
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                MyDebug.printStackTrace(e);
            }
            isSuccess = getBatteryLowPowerMode(context) != checkBS;
            if (isSuccess)
                return;
        }
        isSuccess = SettingsUtils.getPreferenceRootAccess(context);
        if (isSuccess) {
            int beforeValue = getBatteryLowPowerMode(context);

            MyDebug.Log_d("___switchbatterysaver_____", String.valueOf(beforeValue)); //0 is off while 1 is on
            // An unknown state under root opens battery saver settings and returns.
            if (beforeValue == 1 || beforeValue == 0) {
                // The boolean asks for saver on when it is currently off: beforeValue 0 sends true
                // and 1 sends false, with root command code 9.
                isSuccess = WidgetUtilsMethods.setConnectionWithRoot(beforeValue == 0, 9, null);
                if (isSuccess && getBatteryLowPowerMode(context) == beforeValue) {
                    Thread t = new Thread(() -> waitForBatterySaverToggle(beforeValue, context));
                    t.start();
                }
            } else {
                WidgetUtilsMethods.openSettingsPage(context, Settings.ACTION_BATTERY_SAVER_SETTINGS);
                return;
            }
        }

        if (!isSuccess)
            WidgetUtilsMethods.openSettingsPage(context, Settings.ACTION_BATTERY_SAVER_SETTINGS);
    }
    /*-----------end: executeBatterySaverToggle----------------*/

    /*-----------start: executeBedtimeModeSettings----------------*/

    public static void executeBedtimeModeSettings(Context context) {
        // Opens bedtime settings through the wellbeing package's action, then through its explicit
        // wind-down activity. If neither exists, it shows the FunctionNotSupported toast.
        // isBedtimeModeSettingsAvailable probes the same two routes.
        try {
            //open Bedtime Settings
            Intent intent = new Intent();
            intent.setAction("android.settings.BEDTIME_SETTINGS");
            intent.setPackage("com.google.android.apps.wellbeing");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                MyDebug.Log_e(TAG, e.getMessage());
                // Open Digital Wellbeing
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);
                ComponentName cm = new ComponentName("com.google.android.apps.wellbeing", "com.google.android.apps.wellbeing.winddown.ui.WindDownEntryActivity");
                intent.setComponent(cm);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            } catch (ActivityNotFoundException e1) {
                MyDebug.Log_e(TAG, e1.getMessage());
                Toast.makeText(context, context.getString(R.string.FunctionNotSupported), Toast.LENGTH_SHORT).show();
            }
        }
    }
    /*-----------end: executeBedtimeModeSettings----------------*/

    /*-----------start: executeChargingSoundsToggle----------------*/

    public static void executeChargingSoundsToggle(Context context, boolean closeSystemDialogVar) {
        // Same three stages as executeAODToggle, for the charging sounds row. It uses root command
        // code 23, with the sound settings page as the last stage.
        boolean isSuccess = false;
        if (Utils.hasWriteSecureSettingsPermission(context)) {
            boolean checkValue = getCurrentChargingSoundsMode(context);
            MyDebug.Log_d("___executeChargingSoundsToggle secure____", String.valueOf(checkValue));
            if (!checkValue) {
                Settings.Secure.putInt(context.getContentResolver(), "charging_sounds_enabled", 1);
            } else {
                Settings.Secure.putInt(context.getContentResolver(), "charging_sounds_enabled", 0);
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                MyDebug.printStackTrace(e);
            }
            isSuccess = getCurrentChargingSoundsMode(context) != checkValue;
            if (isSuccess)
                return;
        }
        isSuccess = SettingsUtils.getPreferenceRootAccess(context);
        if (isSuccess) {
            boolean beforeValue = getCurrentChargingSoundsMode(context);
            MyDebug.Log_d("___executeChargingSoundsToggle before_____", String.valueOf(beforeValue));

            isSuccess = WidgetUtilsMethods.setConnectionWithRoot(!beforeValue, 23, null);
            if (isSuccess && getCurrentChargingSoundsMode(context) == beforeValue) {
                Thread t = new Thread(() -> waitForChargingSoundsToggle(context, beforeValue));
                t.start();
            }
        }
        if (!isSuccess) { // If root access is not enabled we open the appropriate page
            if (closeSystemDialogVar)
                closeSystemDialog(context);
            WidgetUtilsMethods.openSettingsPage(context, Settings.ACTION_SOUND_SETTINGS);
        }
    }
    /*-----------end: executeChargingSoundsToggle----------------*/

    /*-----------start: executeDNDtoggle----------------*/

    public static void executeDNDtoggle(Context context, int currentFilterValue) {
        // Advances do-not-disturb to the next mode in the user's selected list. When mode
        // management is off or fewer than two modes are selected, it just flips between priority
        // and all.
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            try {
                SharedPreferences prefs = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);
                String[] defValues = context.getResources().getStringArray(R.array.dnd_multiselect_default_values);
                Set<String> defValuesSet = new HashSet<>(Arrays.asList(defValues));
                // Entries are numbers compared directly with currentFilterValue. The filter
                // actually set is the next entry plus one.
                Set<String> entries = prefs.getStringSet("pref_dnd_multiselect_list", defValuesSet);
                MyDebug.Log_d("___executeDNDtoggle defValues____", String.valueOf(defValuesSet));
                MyDebug.Log_d("___executeDNDtoggle entries____", String.valueOf(entries));

                TreeSet<String> tree = new TreeSet<>((o1, o2) -> {
                    Integer i1 = Integer.valueOf(o1.replace("[", "").replace("]", "").replace(" ", ""));
                    Integer i2 = Integer.valueOf(o2.replace("[", "").replace("]", "").replace(" ", ""));
                    return i1.compareTo(i2);
                });
                // With the modes management off, or fewer than two selected entries, the toggle
                // falls back to a plain on/off switch between PRIORITY and ALL.
                if (SettingsUtils.getPreferenceWidgetEnableDNDManagement(context) && entries != null && entries.size() > 1) {
                    tree.addAll(entries);
                    MyDebug.Log_d("___executeDNDtoggle____", tree + " -> " + tree.size() + " -> " + currentFilterValue);
                    int newFilterValue = 0;
                    int index = 0;
                    boolean isFound = false;
                    // Example: entries {0, 1, 3} and currentFilterValue 1 select entry 3 and set
                    // filter 4. currentFilterValue 3, the last entry, wraps to entry 0 and sets
                    // filter 1.
                    for (String value : tree) {
                        if (Integer.parseInt(value) == currentFilterValue) {
                            isFound = true;
                            if (index == tree.size() - 1) { //last index
                                newFilterValue = Integer.parseInt(tree.iterator().next()) + 1;
                                MyDebug.Log_d("___nextIterator (first)___", newFilterValue + " -> " + nm.getCurrentInterruptionFilter());
                                setInterruptionFilter(nm, newFilterValue, context);
                            } else {
                                // The match is known to exist, so this loop advances the iterator
                                // just past it. hasNext then holds because the match is not the
                                // last entry.
                                Iterator<String> iterator = tree.iterator();
                                while (currentFilterValue != Integer.parseInt(iterator.next())) {
                                } //here we have just the number we search
                                if (iterator.hasNext()) {
                                    newFilterValue = Integer.parseInt(iterator.next()) + 1;
                                    MyDebug.Log_d("___nextIterator (next)___", newFilterValue + " -> " + nm.getCurrentInterruptionFilter());
                                    setInterruptionFilter(nm, newFilterValue, context);
                                }
                            }
                            break;
                        } else {
                            MyDebug.Log_d("___executeDNDtoggle____", value + " -> " + index);
                        }
                        index++;
                    }

                    // A current value not in the list, such as 2 with the example set, falls back
                    // to the first entry and sets filter 1.
                    if (!isFound) { //we go from the first of the list
                        newFilterValue = Integer.parseInt(tree.iterator().next()) + 1;
                        MyDebug.Log_d("___nextIterator (out of for)___", newFilterValue + " -> " + nm.getCurrentInterruptionFilter());
                        setInterruptionFilter(nm, newFilterValue, context);
                    }
                } else {
                    // Two-state switch: 0 turns priority mode on, and any other value turns all
                    // interruptions back on.
                    if (currentFilterValue == 0)
                        setInterruptionFilter(nm, NotificationManager.INTERRUPTION_FILTER_PRIORITY, context); // 2 is dnd ON
                    else //if 1 0r 2
                        setInterruptionFilter(nm, NotificationManager.INTERRUPTION_FILTER_ALL, context); // 1 is dnd OFF
                }
            } catch (IllegalArgumentException ex) {
                // IllegalArgumentException also covers a NumberFormatException from a bad entry.
                // After the toast, INTERRUPTION_FILTER_ALL is requested.
                MyDebug.Log_e("__executeDNDToggle 1st exception__", ex.getMessage());
                Toast.makeText(context, context.getString(R.string.FunctionNotSupported), Toast.LENGTH_SHORT).show();
                try {
                    if (currentFilterValue == 0)
                        setInterruptionFilter(nm, NotificationManager.INTERRUPTION_FILTER_ALL, context); // 1 is dnd OFF
                    else //if 1 0r 2
                        setInterruptionFilter(nm, NotificationManager.INTERRUPTION_FILTER_ALL, context); // 1 is dnd OFF
                } catch (Exception ex1) {
                    MyDebug.Log_e("__executeDNDToggle 2nd exception__", ex1.getMessage());
                }
            }

        } else {
            Toast.makeText(context, context.getString(R.string.FunctionNotSupported), Toast.LENGTH_SHORT).show();
        }
    }
    /*-----------end: executeDNDtoggle----------------*/

    /*-----------start: executeDT2WToggle----------------*/

    public static void executeDT2WToggle(Context context, boolean closeSystemDialogVar) {
        // Same three stages as executeAODToggle, for the Secure double-tap-to-wake row. It uses
        // root command code 21, with the display settings page as the last stage.
        boolean isSuccess = false;
        if (Utils.hasWriteSecureSettingsPermission(context)) {
            boolean checkDT2W = getCurrentDT2WMode(context);
            MyDebug.Log_d("___executeDT2WToggle secure____", String.valueOf(checkDT2W));
            if (!checkDT2W)
                Settings.Secure.putInt(context.getContentResolver(), "double_tap_to_wake", 1);
            else
                Settings.Secure.putInt(context.getContentResolver(), "double_tap_to_wake", 0);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                MyDebug.printStackTrace(e);
            }
            isSuccess = getCurrentDT2WMode(context) != checkDT2W;
            if (isSuccess)
                return;
        }
        isSuccess = SettingsUtils.getPreferenceRootAccess(context);
        if (isSuccess) {
            boolean beforeValue = getCurrentDT2WMode(context);
            MyDebug.Log_d("___executeDT2WToggle before_____", String.valueOf(beforeValue));

            isSuccess = WidgetUtilsMethods.setConnectionWithRoot(!beforeValue, 21, null);
            if (isSuccess && getCurrentDT2WMode(context) == beforeValue) {
                Thread t = new Thread(() -> waitForDt2wToggle(context, beforeValue));
                t.start();
            }
        }
        if (!isSuccess) {
            if (closeSystemDialogVar)
                closeSystemDialog(context);
            WidgetUtilsMethods.openSettingsPage(context, Settings.ACTION_DISPLAY_SETTINGS);
        }
    }

    /*-----------end: executeDT2WToggle----------------*/

    /*-----------start: executeDarkModeSwitch----------------*/

    public static void executeDarkModeSwitch(Context context, boolean closeSystemDialogVar) {
        // Moves to the next dark mode in a cycle chosen by the QS management preference. A mode
        // that the chosen cycle does not handle does nothing, and any other preference value opens
        // display settings.
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        if (uiModeManager != null) {
            int currentMode = uiModeManager.getNightMode();
            MyDebug.Log_d("___TOGGLE SWITCH NIGHTMODE ONCLICK___", String.valueOf(currentMode));
            switch (SettingsUtils.getPreferenceQSManagement(context)) {
                // Cycle 3, the longest, goes off, on, automatic, then custom. With API 33, root
                // and the lock setting, automatic moves through root to the custom schedule, the
                // schedule to the custom bedtime, and bedtime to off.
                case 3:
                    switch (currentMode) {
                        case MODE_NIGHT_AUTO:
                            // Without API 33, root and the lock setting all together, automatic
                            // goes to the plain custom mode.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && SettingsUtils.getPreferenceRootAccess(context) && Utils.getLockDayNightMode(context))
                                setCurrentDarkModeWithRoot(MODE_NIGHT_CUSTOM_SCHEDULE, context, closeSystemDialogVar);
                            else
                                setCurrentDarkMode(MODE_NIGHT_CUSTOM, context, closeSystemDialogVar);
                            break;

                        case MODE_NIGHT_NO: // if Set Off
                            setCurrentDarkMode(MODE_NIGHT_YES, context, closeSystemDialogVar);
                            break;

                        case MODE_NIGHT_YES: // if Set On
                            setCurrentDarkMode(MODE_NIGHT_AUTO, context, closeSystemDialogVar);
                            break;

                        case MODE_NIGHT_CUSTOM:
                            // Under the same three conditions, a bedtime custom type ends the
                            // cycle at off, while any other custom type moves through root to the
                            // bedtime variant.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && SettingsUtils.getPreferenceRootAccess(context) && Utils.getLockDayNightMode(context)) {
                                int selectCustomMode = Utils.getCurrentCustomTypeMode(context);
                                MyDebug.Log_d("___CUSTOM_TYPE___", String.valueOf(selectCustomMode));
                                if (selectCustomMode == android.app.UiModeManager.MODE_NIGHT_CUSTOM_TYPE_BEDTIME) {
                                    setCurrentDarkMode(MODE_NIGHT_NO, context, closeSystemDialogVar);
                                } else {
                                    setCurrentDarkModeWithRoot(MODE_NIGHT_CUSTOM_BEDTIME, context, closeSystemDialogVar);
                                }
                            } else
                                setCurrentDarkMode(MODE_NIGHT_NO, context, closeSystemDialogVar);
                            break;
                    }
                    break;

                // Cycle 1 goes off, on, automatic, then back to off; a custom mode also goes to
                // off.
                case 1:
                    switch (currentMode) {
                        case MODE_NIGHT_AUTO:
                        case MODE_NIGHT_CUSTOM:
                            setCurrentDarkMode(MODE_NIGHT_NO, context, closeSystemDialogVar);
                            break;

                        case MODE_NIGHT_NO:
                            setCurrentDarkMode(MODE_NIGHT_YES, context, closeSystemDialogVar);
                            break;

                        case MODE_NIGHT_YES:
                            setCurrentDarkMode(MODE_NIGHT_AUTO, context, closeSystemDialogVar);
                            break;
                    }
                    break;

                // Cycle 2 goes off, on, automatic, custom, then back to off, with no root steps.
                case 2:
                    switch (currentMode) {
                        case MODE_NIGHT_AUTO:
                            setCurrentDarkMode(MODE_NIGHT_CUSTOM, context, closeSystemDialogVar);
                            break;
                        case MODE_NIGHT_NO:
                            setCurrentDarkMode(MODE_NIGHT_YES, context, closeSystemDialogVar);
                            break;
                        case MODE_NIGHT_YES:
                            setCurrentDarkMode(MODE_NIGHT_AUTO, context, closeSystemDialogVar);
                            break;
                        case MODE_NIGHT_CUSTOM:
                            setCurrentDarkMode(MODE_NIGHT_NO, context, closeSystemDialogVar);
                            break;
                    }
                    break;

                // Cycle 0 is a plain on/off switch. Automatic, on and custom all go to off, and
                // off goes to on.
                case 0:
                    switch (currentMode) {
                        case MODE_NIGHT_AUTO:
                            setCurrentDarkMode(MODE_NIGHT_NO, context, closeSystemDialogVar);
                            break;

                        case MODE_NIGHT_NO:
                            setCurrentDarkMode(MODE_NIGHT_YES, context, closeSystemDialogVar);
                            break;

                        case MODE_NIGHT_YES:
                        case MODE_NIGHT_CUSTOM:
                            setCurrentDarkMode(MODE_NIGHT_NO, context, closeSystemDialogVar);
                            break;
                    }
                    break;

                default:
                    if (closeSystemDialogVar)
                        closeSystemDialog(context);
                    WidgetUtilsMethods.openSettingsPage(context, Settings.ACTION_DISPLAY_SETTINGS);
                    break;
            }
        }
    }
    /*-----------end: executeDarkModeSwitch----------------*/

    /*-----------start: executeDataEnabledToggle----------------*/

    public static void executeDataEnabledToggle(Context context) {
        // Refuses with a toast when the SIM is not ready or airplane mode is on. Otherwise root
        // command code 0 is asked for the opposite data state. A wait thread starts when the state
        // lags, and the settings fallback runs when root is off or fails.
        if (!isMobileDataSupported(context)) {
            Toast.makeText(context, context.getString(R.string.simcard_notavailable), Toast.LENGTH_SHORT).show();
            return;
        }
        if (isAirplaneModeOn(context)) {
            Toast.makeText(context, context.getString(R.string.simcard_airplane_on), Toast.LENGTH_SHORT).show();
            return;
        }

        boolean isSuccess = SettingsUtils.getPreferenceRootAccess(context);
        if (isSuccess) {
            boolean beforeValue = isMobileDataChecked(context);
            MyDebug.Log_d("___switchdataenabled_____", String.valueOf(beforeValue));

            // The target is computed from a fresh isMobileDataChecked call, not from beforeValue.
            // Both are read moments apart.
            isSuccess = WidgetUtilsMethods.setConnectionWithRoot(!isMobileDataChecked(context), 0, null);
            if (isSuccess && isMobileDataChecked(context) == beforeValue) {
                Thread t = new Thread(() -> waitForDataEnabledToggle(context, beforeValue));
                t.start();
            }
        }
        if (!isSuccess) // If root access is not enabled we open the appropriate page
            executeDataEnabledToggleOpenSettings(context);

    }
    /**
     * The internet connectivity panel opens when Utils.isQandroidRelease() and the panel
     * preference with argument 2 are both true. Otherwise the network operator settings page
     * opens.
     */
    private static void executeDataEnabledToggleOpenSettings(Context context) {
        if (Utils.isQandroidRelease() && Utils.getPreferenceWidgetPanelAndroidQ(context, 2))
            WidgetUtilsMethods.openSettingsPage(context, Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
        else
            WidgetUtilsMethods.openSettingsPage(context, Settings.ACTION_NETWORK_OPERATOR_SETTINGS);
    }

    /*-----------end: executeDataEnabledToggle----------------*/

    /*-----------start: executeDataUsageSettings----------------*/

    public static void executeDataUsageSettings(Context context, boolean closeSystemDialogVar) {
        // Opens data usage settings by action first, then through the settings app's explicit
        // DataUsageSummaryActivity component. If both fail, it shows the FunctionNotSupported
        // toast.
        if (closeSystemDialogVar)
            closeSystemDialog(context);

        try {
            // Trying to open Data Usage Settings page with Intent class
            Intent intent = new Intent(Settings.ACTION_DATA_USAGE_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                MyDebug.Log_e(TAG, e.getMessage());
                // Trying to open Data Usage Settings page with ComponentName class
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (ActivityNotFoundException e1) {
                MyDebug.Log_e(TAG, e1.getMessage());
                Toast.makeText(context, context.getString(R.string.FunctionNotSupported), Toast.LENGTH_SHORT).show();
            }

        }
    }
    /*-----------end: executeDataUsageSettings----------------*/

    /*-----------start: executeDeveloperSettingsToggle----------------*/

    public static void executeDeveloperSettingsToggle(Context context, boolean closeSystemDialogVar) {
        // When developer options are already on (1), it just opens them. Otherwise it tries a
        // Global write, then root command code 12, then opens the device info settings.
        boolean isSuccess = false;
        int checkAndroidDevoloperSettingsValue = getDeveloperMode(context);
        MyDebug.Log_d("___executeDeveloperSettingsToggle_____", String.valueOf(checkAndroidDevoloperSettingsValue));
        if (checkAndroidDevoloperSettingsValue == 1) {
            if (closeSystemDialogVar)
                closeSystemDialog(context);
            WidgetUtilsMethods.openSettingsPage(context, Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
            return;
        }

        if (Utils.hasWriteSecureSettingsPermission(context)) {
            // 0 is written as 1; any other value, including -1 for a missing row, is written as 0.
            // The check that follows waits a full second on the calling thread.
            Settings.Global.putInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, checkAndroidDevoloperSettingsValue == 0 ? 1 : 0);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                MyDebug.printStackTrace(e);
            }
            // Success here means only that the value differs from before.
            isSuccess = getDeveloperMode(context) != checkAndroidDevoloperSettingsValue;
            if (isSuccess)
                return;
        }
        isSuccess = SettingsUtils.getPreferenceRootAccess(context);
        if (isSuccess) {
            // The root command always gets true. Its result alone decides whether the device info
            // page still opens.
            isSuccess = WidgetUtilsMethods.setConnectionWithRoot(true, 12, null);
            MyDebug.Log_d("___executeDeveloperSettingsToggle PIE_____", String.valueOf(isSuccess));

            if (isSuccess)
                return;
        }

        if (closeSystemDialogVar)
            closeSystemDialog(context);
        WidgetUtilsMethods.openSettingsPage(context, Settings.ACTION_DEVICE_INFO_SETTINGS);
    }
    /*-----------end: executeDeveloperSettingsToggle----------------*/

    /*-----------start: executeGPStoggle----------------*/

    public static void executeGPStoggle(Context context) {
        // Same three stages as executeAODToggle, for location. It uses root command code 7, with
        // the location source settings page last.
        boolean isSuccess = false;
        if (Utils.hasWriteSecureSettingsPermission(context)) {
            boolean checkGPS = checkGPSStatus(context);
            // The secure write sets the whole location mode: off when GPS currently reads on, and
            // high accuracy when it reads off.
            Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, checkGPS ? Settings.Secure.LOCATION_MODE_OFF : Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                MyDebug.printStackTrace(e);
            }
            isSuccess = checkGPSStatus(context) != checkGPS;
            if (isSuccess)
                return;
        }
        isSuccess = SettingsUtils.getPreferenceRootAccess(context);
        if (isSuccess) {
            boolean beforeValue = checkGPSStatus(context);
            MyDebug.Log_d("___switchgpstoggle before_____", String.valueOf(beforeValue));

            isSuccess = WidgetUtilsMethods.setConnectionWithRoot(!beforeValue, 7, null);
            if (isSuccess && checkGPSStatus(context) == beforeValue) {
                Thread t = new Thread(() -> waitForGpsToggle(context, beforeValue));
                t.start();
            }
        }
        if (!isSuccess) {
            WidgetUtilsMethods.openSettingsPage(context, Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        }
    }

    /*-----------end: executeGPStoggle----------------*/

    /*-----------start: executeHeadsupToggle----------------*/

    public static void executeHeadsupToggle(Context context) {
        // Same three stages as executeAODToggle, for the Global heads-up row. It uses root command
        // code 17, with the display settings page last.
        boolean isSuccess = false;
        if (Utils.hasWriteSecureSettingsPermission(context)) {
            boolean checkHeadsup = getCurrentHeadsupMode(context);
            MyDebug.Log_d("___executeHeadsupToggle secure____", String.valueOf(checkHeadsup));
            if (!checkHeadsup)
                Settings.Global.putInt(context.getContentResolver(), "heads_up_notifications_enabled", 1);
            else
                Settings.Global.putInt(context.getContentResolver(), "heads_up_notifications_enabled", 0);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                MyDebug.printStackTrace(e);
            }
            isSuccess = getCurrentHeadsupMode(context) != checkHeadsup;
            if (isSuccess)
                return;
        }
        isSuccess = SettingsUtils.getPreferenceRootAccess(context);
        if (isSuccess) {
            boolean beforeValue = getCurrentHeadsupMode(context);
            MyDebug.Log_d("___executeHeadsupToggle before_____", String.valueOf(beforeValue));

            isSuccess = WidgetUtilsMethods.setConnectionWithRoot(!beforeValue, 17, null);
            if (isSuccess && getCurrentHeadsupMode(context) == beforeValue) {
                Thread t = new Thread(() -> waitForHeadsupToggle(context, beforeValue));
                t.start();
            }
        }
        if (!isSuccess) {
            WidgetUtilsMethods.openSettingsPage(context, Settings.ACTION_DISPLAY_SETTINGS);
        }
    }

    /*-----------end: executeHeadsupToggle----------------*/

    /*-----------start: executeMemoryUsage----------------*/

    public static void executeMemoryUsage(Context context) {
        // Finds a settings activity whose name contains "AppMemoryUsage", ignoring case, and
        // starts it. When none matches, the empty name leads to the FunctionNotSupported toast.
        WidgetUtilsDeviceControls.runSettingsActivityComponentName(context, WidgetUtilsDeviceControls.getActivityFromPackage(context, "com.android.settings", "AppMemoryUsage"));
    }

    /*-----------end: executeMemoryUsage----------------*/

    /*-----------start: executeNFCPayments----------------*/

    public static void executeNFCPayments(Context context) {
        // Opens NFC payment settings only when an adapter exists; otherwise a toast says NFC is
        // not available.
        if (isNFCavailable(context)) {
            WidgetUtilsMethods.openSettingsPage(context, Settings.ACTION_NFC_PAYMENT_SETTINGS);
        } else {
            Toast.makeText(context, context.getString(R.string.NFCisnotavailable), Toast.LENGTH_SHORT).show();
        }
    }

    /*-----------end: executeNFCPayments----------------*/

    /*-----------start: executeNfcToggle----------------*/

    public static void executeNfcToggle(Context context) {
        // Tries a shell command when WRITE_SECURE_SETTINGS is held, then root command code 1, then
        // the NFC panel or settings. A device without an adapter only gets a toast.
        if (isNFCavailable(context)) {
            boolean isSuccess = false;
            if (Utils.hasWriteSecureSettingsPermission(context)) {
                boolean checkNFC = getNFCstatus(context);
                // The svc command goes through WidgetUtilsMethods.executeShellCommand. Its result
                // is not checked; only the NFC state afterwards is.
                if (checkNFC)
                    WidgetUtilsMethods.executeShellCommand("svc nfc disable");
                else
                    WidgetUtilsMethods.executeShellCommand("svc nfc enable");
                // Unlike the other toggles, this wait runs on the calling thread. It makes up to
                // ten reads 300 ms apart, about 3 s, and only when the state did not change at
                // once.
                if (getNFCstatus(context) == checkNFC) {
                    int index = 0;
                    boolean afterValue;
                    do {
                        // with this loop  we wait a bit of time until the command works
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            MyDebug.Log_e("___executeWifiToggle____", e.getMessage());
                        }
                        afterValue = getNFCstatus(context);
                        MyDebug.Log_d("___executeNfcToggle inside do-while_____", afterValue + " - index = " + index);
                        index++;
                    } while (checkNFC == afterValue && index < 10);
                    MyDebug.Log_d("___executeNfcToggle do-while finished_____", afterValue + " - index = " + index);
                }
                isSuccess = getNFCstatus(context) != checkNFC;
                if (isSuccess)
                    return;
            }

            isSuccess = SettingsUtils.getPreferenceRootAccess(context);
            if (isSuccess) {
                boolean beforeValue = getNFCstatus(context);

                MyDebug.Log_d("___switchnfctoggle_____", String.valueOf(beforeValue));

                // The target comes from a fresh getNFCstatus call rather than from beforeValue.
                isSuccess = WidgetUtilsMethods.setConnectionWithRoot(!getNFCstatus(context), 1, null);
                if (isSuccess && getNFCstatus(context) == beforeValue) {
                    Thread t = new Thread(() -> waitForNfcToggle(context, beforeValue));
                    t.start();
                }
            }
            if (!isSuccess) // If root access is not enabled we open the appropriate page
                executeNfcToggleOpenSettings(context);
        } else {
            Toast.makeText(context, context.getString(R.string.NFCisnotavailable), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Chooses between the NFC panel and the NFC settings page. The panel needs
     * Utils.isQandroidRelease() and the panel preference with argument 3.
     */
    private static void executeNfcToggleOpenSettings(Context context) {
        if (Utils.isQandroidRelease() && Utils.getPreferenceWidgetPanelAndroidQ(context, 3))
            WidgetUtilsMethods.openSettingsPage(context, Settings.Panel.ACTION_NFC);
        else
            WidgetUtilsMethods.openSettingsPage(context, Settings.ACTION_NFC_SETTINGS);
    }

    /*-----------end: executeNfcToggle----------------*/

    /*-----------start: executeNotificationBubblesToggle----------------*/

    public static void executeNotificationBubblesToggle(Context context, boolean closeSystemDialogVar) {
        // Same three stages as executeAODToggle, for the Secure bubbles row. It uses root command
        // code 24, with the notification settings action last.
        boolean isSuccess = false;
        if (Utils.hasWriteSecureSettingsPermission(context)) {
            boolean checkNotificationBubbles = getCurrentNotificationBubblesMode(context);
            MyDebug.Log_d("___executeNotificationBubblesToggle secure____", String.valueOf(checkNotificationBubbles));
            if (!checkNotificationBubbles)
                Settings.Secure.putInt(context.getContentResolver(), "notification_bubbles", 1);
            else
                Settings.Secure.putInt(context.getContentResolver(), "notification_bubbles", 0);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                MyDebug.printStackTrace(e);
            }
            isSuccess = getCurrentNotificationBubblesMode(context) != checkNotificationBubbles;
            if (isSuccess)
                return;
        }
        isSuccess = SettingsUtils.getPreferenceRootAccess(context);
        if (isSuccess) {
            boolean beforeValue = getCurrentNotificationBubblesMode(context);
            MyDebug.Log_d("___executeNotificationBubblesToggle before_____", String.valueOf(beforeValue));

            isSuccess = WidgetUtilsMethods.setConnectionWithRoot(!beforeValue, 24, null);
            if (isSuccess && getCurrentNotificationBubblesMode(context) == beforeValue) {
                Thread t = new Thread(() -> waitForNotificationBubblesToggle(context, beforeValue));
                t.start();
            }
        }
        if (!isSuccess) {
            if (closeSystemDialogVar)
                closeSystemDialog(context);
            WidgetUtilsMethods.openSettingsPage(context, "android.settings.NOTIFICATION_SETTINGS");
        }
    }
    /*-----------end: executeNotificationBubblesToggle----------------*/

    /*-----------start: executeNotificationHistory----------------*/

    public static void executeNotificationHistory(Context context) {
        // Opens the settings app's notification history activity by explicit component.
        // RuntimeException covers both a missing activity and a refused launch.
        try {
            final Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.notification.history.NotificationHistoryActivity"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (RuntimeException e) {
            MyDebug.Log_e(TAG, e.getMessage());
            Toast.makeText(context, context.getString(R.string.FunctionNotSupported), Toast.LENGTH_SHORT).show();
        }
    }
    /*-----------end: executeNotificationHistory----------------*/

    /*-----------start: executeNotificationSettings----------------*/

    public static void executeNotificationSettings(Context context) {
        // Opens the settings app's per-app notification list by class name. Only
        // ActivityNotFoundException is caught here.
        try {
            Intent intent = new Intent();
            intent.setClassName("com.android.settings", "com.android.settings.Settings$NotificationAppListActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            MyDebug.Log_e(TAG, e.getMessage());
            Toast.makeText(context, context.getString(R.string.FunctionNotSupported), Toast.LENGTH_SHORT).show();
        }
    }
    /*-----------end: executeNotificationSettings----------------*/

    /*-----------start: executeShowSecondsToggle----------------*/

    public static void executeShowSecondsToggle(Context context, boolean closeSystemDialogVar) {
        // Same three stages as executeAODToggle, for the Secure clock seconds row. It uses root
        // command code 22, with the display settings page last.
        boolean isSuccess = false;
        if (Utils.hasWriteSecureSettingsPermission(context)) {
            boolean checkShowSeconds = getCurrentShowSecondsMode(context);
            MyDebug.Log_d("___executeShowSecondsToggle secure____", String.valueOf(checkShowSeconds));
            if (!checkShowSeconds)
                Settings.Secure.putInt(context.getContentResolver(), "clock_seconds", 1);
            else
                Settings.Secure.putInt(context.getContentResolver(), "clock_seconds", 0);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                MyDebug.printStackTrace(e);
            }
            isSuccess = getCurrentShowSecondsMode(context) != checkShowSeconds;
            if (isSuccess)
                return;
        }
        isSuccess = SettingsUtils.getPreferenceRootAccess(context);
        if (isSuccess) {
            boolean beforeValue = getCurrentShowSecondsMode(context);
            MyDebug.Log_d("___executeShowSecondsToggle before_____", String.valueOf(beforeValue));

            isSuccess = WidgetUtilsMethods.setConnectionWithRoot(!beforeValue, 22, null);
            if (isSuccess && getCurrentShowSecondsMode(context) == beforeValue) {
                Thread t = new Thread(() -> waitForShowSecondsToggle(context, beforeValue));
                t.start();
            }
        }
        if (!isSuccess) {
            if (closeSystemDialogVar)
                closeSystemDialog(context);
            WidgetUtilsMethods.openSettingsPage(context, Settings.ACTION_DISPLAY_SETTINGS);
        }
    }

    /*-----------end: executeShowSecondsToggle----------------*/

    /*-----------start: executeStayAwakeToggle----------------*/

    public static void executeStayAwakeToggle(Context context, boolean closeSystemDialogVar) {
        // Writes the stay-awake row directly, with no permission check first: 15 when it reads
        // off, 0 when on. There is no root stage.
        try {
            boolean checkAwake = getCurrentStayAwakeMode(context);
            MyDebug.Log_d("___executeStayAwakeToggle secure____", String.valueOf(checkAwake));
            if (!checkAwake)
                Settings.Global.putInt(context.getContentResolver(), Settings.Global.STAY_ON_WHILE_PLUGGED_IN, 15);
            else
                Settings.Global.putInt(context.getContentResolver(), Settings.Global.STAY_ON_WHILE_PLUGGED_IN, 0);
        } catch (Exception ex) {
            MyDebug.Log_d("___executeStayAwakeToggle_Exception___", ex.toString());
            // Only a SecurityException that mentions WRITE_SECURE_SETTINGS, while that permission
            // is indeed missing, opens the info box explaining how to grant it. Other failures are
            // only logged.
            if (ex instanceof SecurityException) {
                //noinspection ConstantConditions
                if (!Utils.hasWriteSecureSettingsPermission(context)) {
                    String exTextError = ex.toString();
                    if (exTextError.contains("WRITE_SECURE_SETTINGS")) {
                        if (closeSystemDialogVar)
                            closeSystemDialog(context);
                        WidgetAlertSettingsInfoBox.start(context,
                                context.getString(R.string.devicecontrolservice_control_name_stayawake),
                                context.getString(R.string.widgettextwritesecuresettingspermission),
                                context.getString(R.string.ipssidrssitextview),
                                "write_secure_settings", 2, false);
                    }
                }
            }
        }
    }
    /*-----------end: executeStayAwakeToggle----------------*/

    /*-----------start: executeTetherSettings----------------*/

    public static void executeTetherSettings(Context context) {
        // Opens the settings app's TetherSettings class; any exception shows the
        // FunctionNotSupported toast. setTetheringStatus and setWifiHotspotStatus both end here.
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClassName("com.android.settings", "com.android.settings.TetherSettings");
            context.startActivity(intent);
        } catch (Exception ex) {
            MyDebug.Log_e(TAG, ex.getMessage());
            Toast.makeText(context, context.getString(R.string.FunctionNotSupported), Toast.LENGTH_SHORT).show();
        }
    }
    /*-----------end: executeTetherSettings----------------*/

    /*-----------start: executeUserSettings----------------*/

    public static void executeUserSettings(Context context) {
        // Opens the settings app's user settings activity by explicit component, with the
        // FunctionNotSupported toast when it is missing.
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$UserSettingsActivity"));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            MyDebug.Log_e(TAG, e.getMessage());
            Toast.makeText(context, context.getString(R.string.FunctionNotSupported), Toast.LENGTH_SHORT).show();
        }
    }
    /*-----------end: executeUserSettings----------------*/

    /*-----------start: executeWifiToggle----------------*/

    public static void executeWifiToggle(Context context) {
        // Does nothing when there is no Wi-Fi service. Root is used only when root is enabled and
        // Utils.isTargetSdk29 is true; otherwise setWifiStatus is called with the opposite state.
        boolean isWifiAvailable = isWIFIAvailable(context);

        if (isWifiAvailable) {
            boolean isSuccess = false;
            if (SettingsUtils.getPreferenceRootAccess(context) && Utils.isTargetSdk29(context)) {
                isSuccess = true;
            }
            if (isSuccess) {
                boolean beforeValue = getWIFIStatus(context);
                MyDebug.Log_d("___switchwifitoggle_____", String.valueOf(beforeValue));

                // Root command code 2 is tried first, and code 19 only if it fails. Each reads a
                // fresh getWIFIStatus for its target.
                isSuccess = WidgetUtilsMethods.setConnectionWithRoot(!getWIFIStatus(context), 2, null);
                MyDebug.Log_d("___switchwifitoggle root 1_____", String.valueOf(isSuccess));
                if (!isSuccess) {
                    isSuccess = WidgetUtilsMethods.setConnectionWithRoot(!getWIFIStatus(context), 19, null);
                    MyDebug.Log_d("___switchwifitoggle root 2_____", String.valueOf(isSuccess));
                }
                // A wait thread starts only when a command succeeded but Wi-Fi still reads the old
                // state. In this root path the target SDK check has passed, so its timeout step
                // opens the Wi-Fi panel.
                if (isSuccess && getWIFIStatus(context) == beforeValue) {
                    Thread t = new Thread(() -> waitForWifiToggle(context, beforeValue));
                    t.start();
                }
            }
            // With Utils.isTargetSdk29 true this opens the Wi-Fi panel; otherwise Wi-Fi is
            // switched directly through WifiManager.
            if (!isSuccess) {
                setWifiStatus(context, !getWIFIStatus(context));
            }
        }
    }
    /*-----------end: executeWifiToggle----------------*/

}
