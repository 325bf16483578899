/*
 * Shows the app's about screen and, on request, a report on the device. onCreate applies the
 * theme, sets up the toolbar and an optional navigation drawer, attaches click listeners and
 * tooltips to the buttons, fills the version fields and registers the open-file result launcher.
 * The handlers rely on the aboutactivity reference that onCreate assigns. Clicking the app icon
 * opens a dialog of android.os.Build values; that dialog's callback runs showDeviceInfoPage.
 * showDeviceInfoPage gathers battery readings, camera2 characteristics for each camera and
 * sections from helper classes into one HTML string for HelpWebDialog. Other buttons open URLs,
 * send email, start the update procedure or show help texts, and drawer items start other
 * activities.
 */
package it.zenreno.quickdevicecontrols;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.icu.text.MeasureFormat;
import android.icu.util.Measure;
import android.icu.util.MeasureUnit;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.ext.SdkExtensions;
import android.text.format.DateUtils;
import android.util.Range;
import android.util.Size;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.TooltipCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import deviceinfo.BuildInfoUtils;

import deviceinfo.BatteryInfo;

import it.zenreno.libs.materialutils.button.MaterialButton;
import com.google.android.material.navigation.NavigationView.OnNavigationItemSelectedListener;

import it.zenreno.libs.supportlib.navbar.java.NavigationView;
import it.zenreno.quickdevicecontrols.ui.UpdateAppUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import deviceinfo.HtmlRowUtils;
import deviceinfo.PlatformInfo;

import app.helpdialog.HelpWebDialog;

public class AboutActivity extends AppCompatActivity implements View.OnClickListener, OnNavigationItemSelectedListener {

    /**
     * Holds this activity once onCreate has assigned it and is null before that, which is why
     * onClick returns early on null. It is the context passed to the browser, email, update, badge
     * and dialog helpers throughout the class.
     */
    private Activity aboutactivity;
    /**
     * Created in onCreate only when both the drawer layout and the navigation view are found.
     * Otherwise it stays null, and onConfigurationChanged and onPostCreate check for that before
     * using it.
     */
    private ActionBarDrawerToggle actionBarDrawerToggle = null;

    /**
     * Request codes compared in onActivityResult. For either code, a result other than RESULT_OK
     * clears the installing flag through UpdateAppUtils.
     */
    private static final int UPDATE_IMMEDIATE_REQUEST_CODE = 4502;
    private static final int UPDATE_FLEXIBLE_REQUEST_CODE = 6708;

    /**
     * Static, so it is shared by every instance of this activity and overwritten by each onCreate
     * that reaches the end of its try block; until then it is null. Results delivered through it
     * arrive in onOpenFileResult.
     */
    static ActivityResultLauncher<Intent> launchOpenFileActivity = null;

    // =============================================================================================
    // BOX INFO BUTTONS CLICKS

    void openWolUrl(View view){
        // Each of these handlers is bound in onCreate as a method reference to one icon, ignores
        // its View argument and opens the URL string resource for that icon through
        // Utils.openBrowser. They use aboutactivity, which onCreate assigns before binding any of
        // them.
        Utils.openBrowser(aboutactivity, getString(R.string.about_boxinfo_wol_url));
    }

    void openSsidUrl(View view){
        Utils.openBrowser(aboutactivity, getString(R.string.about_boxinfo_ssid_url));
    }

    void openPstUrl(View view){
        Utils.openBrowser(aboutactivity, getString(R.string.about_boxinfo_pst_url));
    }

    void openQdcUrl(View view){
        Utils.openBrowser(aboutactivity, getString(R.string.about_boxinfo_qdc_url));
    }

    void openAppMgrUrl(View view){
        Utils.openBrowser(aboutactivity, getString(R.string.about_boxinfo_appmgr_url));
    }

    void openCcdUrl(View view){
        Utils.openBrowser(aboutactivity, getString(R.string.about_boxinfo_ccd_url));
    }

    void openIbancdUrl(View view){
            Utils.openBrowser(aboutactivity, getString(R.string.about_boxinfo_ibancd_url));
    }

    void openTswUrl(View view){
        Utils.openBrowser(aboutactivity, getString(R.string.about_boxinfo_tsw_url));
    }

    // =============================================================================================
    // OPEN FILE ACTIVITY RESULT

    private void onOpenFileResult(ActivityResult result) {
        // Registered in onCreate as the callback of launchOpenFileActivity. A result is acted on
        // only when it is RESULT_OK, carries a non-null Intent and the premium variant is running;
        // then it is logged and handed to UpdateAppClass.openFileActivity. Every other result is
        // dropped without effect.
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            // Handle the Intent
            if (data != null) {
                if (Utils.isPremiumVariant()) {
                    MyDebug.Log_d("___launchOpenFileActivity___", String.valueOf(data));
                    UpdateAppClass.openFileActivity(this, data);
                }
            }
        }
    }

    // =============================================================================================
    // DEVICE INFO PAGE

    @SuppressLint({"DefaultLocale", "DiscouragedApi", "PrivateApi"})
    void showDeviceInfoPage(@SuppressWarnings("unused") View view) {
        // Builds the whole page as one HTML string in a fixed order: an opening token, the battery
        // chapter and the camera chapter made here, then the platform, build, runtime and
        // device-extra sections from helper classes, then closing tokens. The finished string is
        // shown in a HelpWebDialog. This method is the click callback of the build-information
        // dialog, so it runs only from that dialog.
        StringBuilder stringBuilder = new StringBuilder();
        // The brace-delimited tokens here and at the end are appended literally and reach
        // HelpWebDialog unchanged inside the HTML.
        stringBuilder.append("{@string/mywebsite_header}");
        // Stays null when BatteryInfo returns no intent, and in that case the battery chapter is
        // left out entirely.
        String battery_intent_info = null;

        // get the battery status intent
        Intent intent = BatteryInfo.getBatteryIntent(this);

        // Battery rows collect in their own builder first, so the chapter heading can be added
        // later only if some rows were written.
        if (intent != null) {
            StringBuilder strBuilderLocal = new StringBuilder();

            // level
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            int level_percent = 0;
            // Gives a truncated whole percentage. For example, level 45 of scale 100 gives 45, and
            // level 7 of scale 9 gives 77.7, which becomes 77. A zero scale skips the division and
            // leaves 0.
            if (scale != 0) level_percent = (int) (((float) level / (float) scale) * 100.0f);
            HtmlRowUtils.appendRow(strBuilderLocal, "Level", level_percent + " %");

            // status
            String status_result = "";
            // A status code with no case below leaves the Status value empty.
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            switch (status) {
                case BatteryManager.BATTERY_STATUS_CHARGING:
                    status_result = "Charging";
                    break;
                case BatteryManager.BATTERY_STATUS_DISCHARGING:
                    status_result = "Discharging";
                    break;
                case BatteryManager.BATTERY_STATUS_FULL:
                    status_result = "Full";
                    break;
                case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                    status_result = "Not-charging";
                    break;
                case BatteryManager.BATTERY_STATUS_UNKNOWN:
                    status_result = "Unknown";
                    break;
            }
            HtmlRowUtils.appendRow(strBuilderLocal, "Status", status_result);

            // health
            String health_result = "";
            // A missing extra defaults to 0, which matches none of the health constants, so the
            // value stays empty, as it does for any other unlisted code.
            int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
            switch (health) {
                case BatteryManager.BATTERY_HEALTH_COLD:
                    health_result = "Cold";
                    break;
                case BatteryManager.BATTERY_HEALTH_DEAD:
                    health_result = "Dead";
                    break;
                case BatteryManager.BATTERY_HEALTH_GOOD:
                    health_result = "Good";
                    break;
                case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                    health_result = "OverVolt";
                    break;
                case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                    health_result = "Overheat";
                    break;
                case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                    health_result = "Unknown";
                    break;
                case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                    health_result = "Failure";
                    break;
            }
            HtmlRowUtils.appendRow(strBuilderLocal, "Health", health_result);

            // temperature (tenths of a degree)
            int temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            // The extra is in tenths of a degree, so 312 becomes 31.2 and is shown as "31.2 C". A
            // missing extra reads 0 and shows "0.0 C".
            float temperature = temp / 10f;
            HtmlRowUtils.appendRow(strBuilderLocal, "Temperature", temperature + " C");

            // voltage (show one decimal only)
            int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            String voltage_string = "";
            // The extra is in millivolts: 4123 becomes 4.123, and the "##.#" pattern keeps one
            // decimal, giving "4.1 V". A negative reading leaves only the unit.
            if (voltage >= 0) {
                double voltage_value = (double) voltage/1000;
                DecimalFormat decFormat = new DecimalFormat("##.#");
                voltage_string = decFormat.format(voltage_value);
            }
            HtmlRowUtils.appendRow(strBuilderLocal, "Voltage", voltage_string + " V");


            // remaining energy
            BatteryManager bm = (BatteryManager) this.getSystemService(BATTERY_SERVICE);
            // Read from the BatteryManager service instead of the intent. The same bm is reused
            // below for the charge counter and capacity properties.
            int energy_value = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_ENERGY_COUNTER);
            String energy_value_string = "";
            // Only a positive value other than Integer.MAX_VALUE is formatted; zero, negatives and
            // that sentinel leave the row empty.
            if ((energy_value != Integer.MAX_VALUE) && (energy_value > 0)) {
                DecimalFormat energy_format = new DecimalFormat("##.##");
                // The counter is in nanowatt-hours, divided by one million; 4500000 is shown as
                // "4.5 mWh".
                double energy_number = energy_value/1000000.0;
                energy_value_string = energy_format.format(energy_number) + " mWh";
            }
            HtmlRowUtils.appendRow(strBuilderLocal, "Remaining energy", energy_value_string);


            // current & average discharge current
            String current_discharge_string = BatteryInfo.getCurrentInfo(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, this);
            // Both strings come from BatteryInfo for the instantaneous and the averaged current
            // property. Only the row labels depend on the status re-read from the same intent:
            // full or charging uses the "charge" labels, and any other status uses the "discharge"
            // labels.
            String average_discharge_string = BatteryInfo.getCurrentInfo(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE, this);
            status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            if ((status == BatteryManager.BATTERY_STATUS_FULL) || (status == BatteryManager.BATTERY_STATUS_CHARGING)) {
                HtmlRowUtils.appendRow(strBuilderLocal, "Current charge", current_discharge_string);
                HtmlRowUtils.appendRow(strBuilderLocal, "Average charge", average_discharge_string);
            } else {
                HtmlRowUtils.appendRow(strBuilderLocal, "Current discharge", current_discharge_string);
                HtmlRowUtils.appendRow(strBuilderLocal, "Average discharge", average_discharge_string);
            }

            // remaining charge
            int charge_counter_level = Math.round(bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER)/ 1000f);
            String charge_counter_level_string = "";
            // The counter is divided by 1000 and rounded, so 3456789 becomes 3457 mAh. A negative
            // result, including what Integer.MIN_VALUE turns into, leaves the row empty.
            if (charge_counter_level >= 0) {
                charge_counter_level_string = charge_counter_level + " mAh";
            }
            HtmlRowUtils.appendRow(strBuilderLocal, "Charge counter", charge_counter_level_string);

            // capacity estimated from the charge counter and the remaining capacity percentage
            int charge_counter = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);
            int capacity_percent = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            String charge_counter_calculated_string = "";
            // Either property at Integer.MIN_VALUE means no estimate. A zero percentage is
            // excluded next, so the division below never divides by zero.
            if  ((charge_counter != Integer.MIN_VALUE) && (capacity_percent != Integer.MIN_VALUE)) {
                if (capacity_percent != 0) {
                    // Scales the counter up to 100 percent with integer arithmetic, then divides
                    // by 1000. For example, 3000000 at 60 percent gives 50000; times 100 that is
                    // 5000000, and divided by 1000 it is 5000 mAh. A negative result leaves the
                    // row empty.
                    int charge_counter_calculated_value = Math.round(charge_counter / capacity_percent * 100L / 1000L);
                    if (charge_counter_calculated_value >= 0) {
                        charge_counter_calculated_string = charge_counter_calculated_value + " mAh";
                    }
                }
            }
            HtmlRowUtils.appendRow(strBuilderLocal, "Capacity (software)", charge_counter_calculated_string);

            // get battery capacity using com.android.internal.os.PowerProfile (hardware)
            int batteryCapacity_by_PowerProfile = 0;
            double batteryCapacity_by_PowerProfile_d = 0.0;
            String charge_counter_hardware_string;
            try {
                final String POWER_PROFILE_CLASS = "com.android.internal.os.PowerProfile";
                // Reflective call into a platform class that is not part of the public SDK. Any
                // exception, whether the class, constructor or method is missing or the call
                // fails, is swallowed and leaves the capacity at 0. The double is cut to a long
                // before Math.round, so its fraction is dropped.
                Class<?> powerProfile = Class.forName(POWER_PROFILE_CLASS);
                Object powerProfileInstance = powerProfile.getDeclaredConstructor(Context.class).newInstance(this);
                Method method = powerProfile.getMethod("getBatteryCapacity");
                double CurrentBatteryCapacity = (Double) method.invoke(powerProfileInstance);
                batteryCapacity_by_PowerProfile = Math.round((long) CurrentBatteryCapacity);
            } catch (Exception ignored) {
            }

            // if batteryCapacity has true value or batteryCapacity has no true value (call again)
            if (batteryCapacity_by_PowerProfile > 0) {
                // A positive first result is used as the value and no second attempt is made.
                batteryCapacity_by_PowerProfile_d = batteryCapacity_by_PowerProfile;
            } else {
                // Second attempt through the public constructor. It keeps the fractional double
                // result, and a failure again leaves 0.0.
                String POWER_PROFILE_CLASS = "com.android.internal.os.PowerProfile";
                try {
                    Object powerProfile = Class.forName(POWER_PROFILE_CLASS).getConstructor(Context.class).newInstance(this);
                    batteryCapacity_by_PowerProfile_d = (Double) Class.forName(POWER_PROFILE_CLASS).getMethod("getBatteryCapacity").invoke(powerProfile);
                } catch (Exception ignored) {
                }
            }
            // A zero capacity from both attempts leaves the value empty.
            if (batteryCapacity_by_PowerProfile_d > 0) {
                // Rounded to whole mAh, so 4500.6 is shown as "4501 mAh".
                charge_counter_hardware_string = Math.round((float) batteryCapacity_by_PowerProfile_d) + " mAh";
            } else charge_counter_hardware_string = "";
            HtmlRowUtils.appendRow(strBuilderLocal, "Capacity (hardware)", charge_counter_hardware_string);

            // technology
            String technology_string = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
            HtmlRowUtils.appendRow(strBuilderLocal, "Technology", technology_string);

            // Battery Saver
            PowerManager powermanager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // The battery-saver row and the discharge prediction both depend on the PowerManager
            // service being available; without it, neither row appears.
            if (powermanager != null) {
                int apiVersion = android.os.Build.VERSION.SDK_INT;
                boolean powerSaverMode = powermanager.isPowerSaveMode();
                HtmlRowUtils.appendRow(strBuilderLocal, "Battery Saver", HtmlRowUtils.booleanToString(powerSaverMode));

                // Estimated Time Remaining
                if (apiVersion >= android.os.Build.VERSION_CODES.S) {
                    // getBatteryDischargePrediction exists from API 31 (S), and it can return null
                    // when the platform has no prediction, which skips the row.
                    Duration discharge_duration = powermanager.getBatteryDischargePrediction();
                    if (discharge_duration != null) {
                        long seconds = discharge_duration.getSeconds();
                        // Only predictions from 1 second up to just under one day are shown. The
                        // seconds become a Date counted from the epoch and formatted in GMT, so
                        // the clock fields read as a duration: 5025 seconds prints "01:23:45".
                        // Anything of 86400 seconds or more would wrap past 24 hours, so it is not
                        // shown.
                        if ((seconds > 0) && (seconds < 86400)) {
                            Date estimated_date = new Date(seconds * 1000L);
                            DateFormat formatter = new SimpleDateFormat("HH:mm:ss");
                            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                            String estimated_time = formatter.format(estimated_date);
                            HtmlRowUtils.appendRow(strBuilderLocal, "Estimated Duration", estimated_time);
                        }
                    }
                }
            }

            // only if battery is charging or charging phase is complete
            status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // The charging rows below are written only while the re-read status is charging or
            // full; in any other state none of them appears.
            if ((status == BatteryManager.BATTERY_STATUS_CHARGING) || (status == BatteryManager.BATTERY_STATUS_FULL)) {

                // charging current
                int charging_current = intent.getIntExtra("max_charging_current", -1);

                // charging voltage
                int charging_voltage = intent.getIntExtra("max_charging_voltage", -1);
                // The two raw extras default to -1 when the intent lacks them. The current is
                // treated as microamperes and the voltage as microvolts, and a missing or
                // non-positive voltage falls back to 5000000, that is 5 V, so a wattage can still
                // be computed.
                if (charging_voltage <= 0)
                    charging_voltage = 5000000; //uV

                //charging wattage
                int charging_wattage = -1;
                // Both values are scaled to milli-units before multiplying; multiplying the raw
                // values would exceed the int range. For example, 2000000 µA and 5000000 µV give
                // 2000 × 5000 = 10000000, which is shown below as "10 W". Without a positive
                // current the wattage stays -1 and its row is empty.
                if (charging_current > 0)
                    charging_wattage = (charging_current / 1000) * (charging_voltage / 1000);

                // charging amperage
                String charging_current_string = "";
                // Only the -1 default leaves the row empty; a current of 0 still prints "0 A".
                // 2000000 prints "2 A", because the "##.#" pattern drops a zero decimal.
                if (charging_current >= 0) {
                    double charging_current_value = charging_current/1000000.0;
                    DecimalFormat chargingCurrentFormat = new DecimalFormat("##.#");
                    charging_current_string = chargingCurrentFormat.format(charging_current_value) + " " + "A";
                }
                HtmlRowUtils.appendRow(strBuilderLocal, "Max Charging Amperage", charging_current_string);

                // charging voltage
                String charging_voltage_string = "";
                // Divided by one million for volts with one decimal, so the 5000000 fallback
                // prints "5 V" and 9000000 prints "9 V".
                if (charging_voltage >= 0) {
                    double charging_voltage_value = charging_voltage/1000000.0;
                    DecimalFormat chargingVoltageFormat = new DecimalFormat("##.#");
                    charging_voltage_string = chargingVoltageFormat.format(charging_voltage_value) + " " + "V";
                }
                HtmlRowUtils.appendRow(strBuilderLocal, "Max Charging Voltage", charging_voltage_string);

                // charging wattage
                String charging_wattage_string = "";
                if (charging_wattage >= 0) {
                    double charging_wattage_value = charging_wattage/1000000.0;
                    DecimalFormat chargingWattageFormat = new DecimalFormat("##.##");
                    charging_wattage_string = chargingWattageFormat.format(charging_wattage_value) + " " + "W";
                }
                HtmlRowUtils.appendRow(strBuilderLocal, "Max Charging Wattage", charging_wattage_string);

                //charge time remaining
                String charge_time_remaining_string = "";
                // computeChargeTimeRemaining returns milliseconds, or -1 when the platform has no
                // estimate. In that case the row stays empty.
                long charge_time_remaining = ((BatteryManager) this.getSystemService(Context.BATTERY_SERVICE)).computeChargeTimeRemaining();
                if (charge_time_remaining >= 0) {
                    int day = 0, hour = 0, minute = 0;
                    // Splits the milliseconds with carries into days, hours and minutes. For
                    // example, 5430000 ms is 5430 s, which becomes 90 min 30 s and then 1 h 30
                    // min. The leftover seconds are never displayed.
                    long second = charge_time_remaining / 1000;
                    if (second >= 60) {
                        minute = (int) (second / 60);
                        second -= minute * 60;
                    }
                    if (minute >= 60) {
                        hour = minute / 60;
                        minute -= hour * 60;
                    }
                    if (hour >= 24) {
                        day = hour / 24;
                        hour -= day * 24;
                    }

                    Locale locale = getResources().getConfiguration().getLocales().get(0);
                    MeasureFormat measureFormat = MeasureFormat.getInstance(locale, MeasureFormat.FormatWidth.NARROW);
                    measureFormat.formatMeasures(
                            new Measure(day, MeasureUnit.DAY),
                            new Measure(hour, MeasureUnit.HOUR),
                            new Measure(minute, MeasureUnit.MINUTE),
                            new Measure(minute, MeasureUnit.SECOND)
                    );

                    // The WIDE format spells the units out in the first locale of the current
                    // configuration. In both branches a zero hour together with a zero minute
                    // matches no case, so an estimate under one minute, or a whole number of days,
                    // leaves the string empty.
                    measureFormat = MeasureFormat.getInstance(locale, MeasureFormat.FormatWidth.WIDE);

                    if (day > 0) {
                        if (hour > 0 && minute > 0) {
                            charge_time_remaining_string = measureFormat.formatMeasures(
                                    new Measure(day, MeasureUnit.DAY),
                                    new Measure(hour, MeasureUnit.HOUR),
                                    new Measure(minute, MeasureUnit.MINUTE)
                            );
                        } else if (hour > 0 && minute == 0) {
                            charge_time_remaining_string = measureFormat.formatMeasures(
                                    new Measure(day, MeasureUnit.DAY),
                                    new Measure(hour, MeasureUnit.HOUR)
                            );
                        } else if (hour == 0 && minute > 0) {
                            charge_time_remaining_string = measureFormat.formatMeasures(
                                    new Measure(day, MeasureUnit.DAY),
                                    new Measure(minute, MeasureUnit.MINUTE)
                            );
                        }
                    } else {
                        if (hour > 0 && minute > 0) {
                            charge_time_remaining_string = measureFormat.formatMeasures(
                                    new Measure(hour, MeasureUnit.HOUR),
                                    new Measure(minute, MeasureUnit.MINUTE)
                            );
                        } else if (hour > 0 && minute == 0) {
                            charge_time_remaining_string = measureFormat.formatMeasures(
                                    new Measure(hour, MeasureUnit.HOUR)
                            );
                        } else if (hour == 0 && minute > 0) {
                            charge_time_remaining_string = measureFormat.formatMeasures(
                                    new Measure(minute, MeasureUnit.MINUTE)
                            );
                        }
                    }

                    // Keeps appendRow from receiving null when formatMeasures yields none.
                    if (charge_time_remaining_string == null) charge_time_remaining_string = "";
                }
                HtmlRowUtils.appendRow(strBuilderLocal, "Charge time remaining", charge_time_remaining_string);


                // plugged
                int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                // A plugged value of 0, or any code without a case, keeps "UNKNOWN".
                String plugged_result = "UNKNOWN";
                switch (plugged) {
                    case BatteryManager.BATTERY_PLUGGED_AC:
                        plugged_result = "AC";
                        break;
                    case BatteryManager.BATTERY_PLUGGED_USB:
                        plugged_result = "USB";
                        break;
                    case BatteryManager.BATTERY_PLUGGED_DOCK:
                        plugged_result = "DOCK";
                        break;
                    case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                        plugged_result = "WIRELESS";
                        break;
                }
                HtmlRowUtils.appendRow(strBuilderLocal, "Charging source", plugged_result);
            }

            // get final string
            battery_intent_info = String.valueOf(strBuilderLocal);
        }

        // if battery result is not empty
        if (battery_intent_info != null && !battery_intent_info.isEmpty()) {
            // The heading colour comes from Utils.getColorAttr for a theme attribute, with the hex
            // string passed as its last argument. The heading goes in front of the collected
            // battery rows.
            stringBuilder.append("<h1><font color=").append(Utils.getColorAttr(this, "web_chapter_text_color", "#7058AD")).append(">Battery</font></h1>").append(battery_intent_info);
        }

        // gather infos about camera
        StringBuilder str_Builder_Camera = new StringBuilder();
        // The camera chapter starts with its heading, so its string is never empty, even when no
        // camera is listed.
        str_Builder_Camera.append("<br><h1><font color=").append(Utils.getColorAttr(this, "web_chapter_text_color", "#7058AD")).append(">Camera</font></h1>");
        CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        String[] id_cameras = new String[0];
        try {
            // If the ID list cannot be read, the array stays empty and the chapter holds only its
            // heading.
            id_cameras = manager.getCameraIdList();
        } catch (CameraAccessException ignored) {
        }
        // cycle cameras
        for (String id_camera : id_cameras) {
            // Default label, kept when the lens facing is null or unlisted. A camera whose
            // characteristics throw is skipped without any row.
            String str_camera = "Camera " + id_camera;
            // get characteristics for cameras list
            manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            CameraCharacteristics characteristics = null;
            try {
                characteristics = manager.getCameraCharacteristics(id_camera);
            } catch (CameraAccessException ignored) {
            }
            // if characteristics is not null
            if (characteristics != null) {
                StringBuilder sbuilder = new StringBuilder();
                // get front or back camera
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (facing != null) {
                    switch (facing) {
                        case CameraCharacteristics.LENS_FACING_FRONT:
                            str_camera = "Front Camera";
                            break;
                        case CameraCharacteristics.LENS_FACING_BACK:
                            str_camera = "Back Camera";
                            break;
                        case CameraCharacteristics.LENS_FACING_EXTERNAL:
                            str_camera = "External Camera";
                            break;
                    }
                }

                sbuilder.append("<ul>");
                Rect sensorArraySize = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                if (sensorArraySize != null && !sensorArraySize.isEmpty())
                {
                    final int width = sensorArraySize.width();
                    final int height = sensorArraySize.height();
                    // Multiplied as long before scaling. 4000 × 3000 gives 12000000 pixels, shown
                    // as "12.0 MP (4000 x 3000 pixels)" with the default locale's decimal
                    // separator. A null or empty active array gives no row.
                    long megapixels = (long) width * (long) height;
                    if (megapixels > 0) {
                        float megapixels_float = megapixels/1000f/1000f;
                        String megapixels_string = String.format(Locale.getDefault(), "%.1f", megapixels_float);
                        HtmlRowUtils.appendListItem(sbuilder, "Resolution", megapixels_string + " MP (" + width + " x " + height + " pixels)");
                    }
                }

                // get zoom range
                Range<Float> zoomRange = characteristics.get(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE);
                if (zoomRange != null) {
                    String zoomScale;
                    // Equal bounds show a single value such as "1.0"; otherwise both bounds are
                    // shown, as in "1.0 - 10.0".
                    if (zoomRange.getLower().equals(zoomRange.getUpper())) {
                        zoomScale = String.valueOf(zoomRange.getLower());
                    } else {
                        zoomScale = String.format("%s - %s", zoomRange.getLower(), zoomRange.getUpper());
                    }
                    HtmlRowUtils.appendListItem(sbuilder, "Zoom Range", zoomScale);
                }

                // get ISO scale
                Range<Integer> sensitivityScaleRange = characteristics.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
                if (sensitivityScaleRange != null) {
                    String scale;
                    // Same rule for ISO: a fixed sensitivity prints one number, and a range prints
                    // something like "100 - 3200 iso".
                    if (sensitivityScaleRange.getLower().equals(sensitivityScaleRange.getUpper())) {
                        scale = sensitivityScaleRange.getLower() + " iso";
                    } else {
                        scale = String.format("%s - %s iso", sensitivityScaleRange.getLower(), sensitivityScaleRange.getUpper());
                    }
                    HtmlRowUtils.appendListItem(sbuilder, "Sensitivity", scale);
                }

                // Focal Length
                float[] focalLength = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
                // Only a lens that reports exactly one focal length gets a row; a lens that lists
                // several is left out.
                if ((focalLength != null) && (focalLength.length == 1)) {
                    HtmlRowUtils.appendListItem(sbuilder, "Focal Length", focalLength[0] + " mm");
                }

                // CONTROL_AF__MODES
                StringBuilder str_AF_modes = new StringBuilder();
                int[] afMode_array = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
                // Each mode list below follows one pattern. It walks the int codes, puts ", "
                // before every element after the first, maps the listed CameraMetadata constants
                // to names, and adds a row only when the joined text is not empty. Codes without a
                // case add no name.
                if (afMode_array != null) {
                    // cycle threw intconstants array
                    for (int i = 0; i < afMode_array.length; i++) {
                        String value = "";
                        int af_mode = afMode_array[i];
                        if (i > 0) str_AF_modes.append(", ");
                        switch (af_mode) {
                            case CameraMetadata.CONTROL_AF_MODE_OFF:
                                value = "Off";
                                break;
                            case CameraMetadata.CONTROL_AF_MODE_AUTO:
                                value = "Auto";
                                break;
                            case CameraMetadata.CONTROL_AF_MODE_MACRO:
                                value = "Macro";
                                break;
                            case CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO:
                                value = "Continuous-video";
                                break;
                            case CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE:
                                value = "Continuous-picture";
                                break;
                            case CameraMetadata.CONTROL_AF_MODE_EDOF:
                                value = "Digital-focus";
                                break;
                        }
                        // add - string to mode
                        if (!value.isEmpty())
                            str_AF_modes.append(value);
                    }
                }
                String afModeWrite = String.valueOf(str_AF_modes);
                if (!afModeWrite.isEmpty()) {
                    HtmlRowUtils.appendListItem(sbuilder, "Auto Focus Modes", afModeWrite);
                }

                // Auto-White-Balance Modes
                StringBuilder str_AWB_modes = new StringBuilder();
                int[] awbMode_array = characteristics.get(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES);
                // Same joining pattern as the auto-focus list, applied to the white-balance
                // constants.
                if (awbMode_array != null) {
                    // cycle threw intconstants array
                    for (int i = 0; i < awbMode_array.length; i++) {
                        String value = "";
                        int awb_mode = awbMode_array[i];
                        if (i > 0) str_AWB_modes.append(", ");
                        switch (awb_mode) {
                            case CameraMetadata.CONTROL_AWB_MODE_OFF:
                                value = "Off";
                                break;
                            case CameraMetadata.CONTROL_AWB_MODE_AUTO:
                                value = "Auto";
                                break;
                            case CameraMetadata.CONTROL_AWB_MODE_INCANDESCENT:
                                value = "Incandescent Light";
                                break;
                            case CameraMetadata.CONTROL_AWB_MODE_FLUORESCENT:
                                value = "Fluorescent Light";
                                break;
                            case CameraMetadata.CONTROL_AWB_MODE_WARM_FLUORESCENT:
                                value = "Warm Fluorescent Light";
                                break;
                            case CameraMetadata.CONTROL_AWB_MODE_DAYLIGHT:
                                value = "Daylight light";
                                break;
                            case CameraMetadata.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT:
                                value = "Cloudy Daylight Light";
                                break;
                            case CameraMetadata.CONTROL_AWB_MODE_TWILIGHT:
                                value = "Twilight Light";
                                break;
                            case CameraMetadata.CONTROL_AWB_MODE_SHADE:
                                value = "Shade Light";
                                break;
                        }
                        // add - string to mode
                        if (!value.isEmpty())
                            str_AWB_modes.append(value);
                    }
                }
                String awbModeWrite = String.valueOf(str_AWB_modes);
                if (!awbModeWrite.isEmpty()) {
                    HtmlRowUtils.appendListItem(sbuilder, "Auto-White-Balance Modes", awbModeWrite);
                }

                // Auto-Exposure Modes
                StringBuilder str_AE_modes = new StringBuilder();
                int[] aeMode_Available_array = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);
                // Same joining pattern, applied to the auto-exposure and flash constants.
                if (aeMode_Available_array != null) {
                    // cycle threw intconstants array
                    for (int i = 0; i < aeMode_Available_array.length; i++) {
                        String value = "";
                        int ae_mode = aeMode_Available_array[i];
                        if (i > 0) str_AE_modes.append(", ");
                        switch (ae_mode) {
                            case CameraMetadata.CONTROL_AE_MODE_OFF:
                                value = "Off";
                                break;
                            case CameraMetadata.CONTROL_AE_MODE_ON:
                                value = "On";
                                break;
                            case CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH:
                                value = "Auto Flash";
                                break;
                            case CameraMetadata.CONTROL_AE_MODE_ON_ALWAYS_FLASH:
                                value = "Always Flash";
                                break;
                            case CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH_REDEYE:
                                value = "Flash Redeye";
                                break;
                            case CameraMetadata.CONTROL_AE_MODE_ON_EXTERNAL_FLASH:
                                value = "External Flash";
                                break;
                        }
                        // add - string to mode
                        if (!value.isEmpty())
                            str_AE_modes.append(value);
                    }
                }
                String aeModeWrite = String.valueOf(str_AE_modes);
                if (!aeModeWrite.isEmpty()) {
                    HtmlRowUtils.appendListItem(sbuilder, "Auto-Exposure Modes", aeModeWrite);
                }

                // Auto-Exposure Anti-Banding Modes
                StringBuilder str_AE_Antibanding_modes = new StringBuilder();
                int[] antibandingModes_array = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_ANTIBANDING_MODES);
                // Same joining pattern, applied to the anti-banding constants.
                if (antibandingModes_array != null) {
                    // cycle threw intconstants array
                    for (int i = 0; i < antibandingModes_array.length; i++) {
                        String value = "";
                        int antibanding_mode = antibandingModes_array[i];
                        if (i > 0) str_AE_Antibanding_modes.append(", ");
                        switch (antibanding_mode) {
                            case CameraMetadata.CONTROL_AE_ANTIBANDING_MODE_OFF:
                                value = "Off";
                                break;
                            case CameraMetadata.CONTROL_AE_ANTIBANDING_MODE_50HZ:
                                value = "50 Hz";
                                break;
                            case CameraMetadata.CONTROL_AE_ANTIBANDING_MODE_60HZ:
                                value = "60 Hz";
                                break;
                            case CameraMetadata.CONTROL_AE_ANTIBANDING_MODE_AUTO:
                                value = "Auto";
                                break;
                        }
                        // add - string to mode
                        if (!value.isEmpty())
                            str_AE_Antibanding_modes.append(value);
                    }
                }
                String antibandingModeWrite = String.valueOf(str_AE_Antibanding_modes);
                if (!antibandingModeWrite.isEmpty()) {
                    HtmlRowUtils.appendListItem(sbuilder, "Auto-Exposure Anti-Banding Modes", antibandingModeWrite);
                }

                // Color Effects
                StringBuilder str_color_effects_modes = new StringBuilder();
                int[] colorEffect_array = characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_EFFECTS);
                // Same joining pattern, applied to the colour effect constants.
                if (colorEffect_array != null) {
                    // cycle threw intconstants array
                    for (int i = 0; i < colorEffect_array.length; i++) {
                        String value = "";
                        int effect_mode = colorEffect_array[i];
                        if (i > 0) str_color_effects_modes.append(", ");
                        switch (effect_mode) {
                            case CameraMetadata.CONTROL_EFFECT_MODE_OFF:
                                value = "Off";
                                break;
                            case CameraMetadata.CONTROL_EFFECT_MODE_MONO:
                                value = "Mono";
                                break;
                            case CameraMetadata.CONTROL_EFFECT_MODE_NEGATIVE:
                                value = "Negative";
                                break;
                            case CameraMetadata.CONTROL_EFFECT_MODE_SOLARIZE:
                                value = "Solarize";
                                break;
                            case CameraMetadata.CONTROL_EFFECT_MODE_SEPIA:
                                value = "Sepia";
                                break;
                            case CameraMetadata.CONTROL_EFFECT_MODE_POSTERIZE:
                                value = "Posterize";
                                break;
                            case CameraMetadata.CONTROL_EFFECT_MODE_WHITEBOARD:
                                value = "Whiteboard";
                                break;
                            case CameraMetadata.CONTROL_EFFECT_MODE_BLACKBOARD:
                                value = "Blackboard";
                                break;
                            case CameraMetadata.CONTROL_EFFECT_MODE_AQUA:
                                value = "Aqua";
                                break;
                        }
                        // add - string to mode
                        if (!value.isEmpty())
                            str_color_effects_modes.append(value);
                    }
                }
                String colorEffectsWrite = String.valueOf(str_color_effects_modes);
                if (!colorEffectsWrite.isEmpty()) {
                    HtmlRowUtils.appendListItem(sbuilder, "Color Effects", colorEffectsWrite);
                }

                // Aberration Correction Modes
                StringBuilder str_aberration_modes = new StringBuilder();
                int[] aberration_array = characteristics.get(CameraCharacteristics.COLOR_CORRECTION_AVAILABLE_ABERRATION_MODES);
                // Same joining pattern, applied to the aberration correction constants.
                if (aberration_array != null) {
                    // cycle threw intconstants array
                    for (int i = 0; i < aberration_array.length; i++) {
                        String value = "";
                        int aberration_mode = aberration_array[i];
                        if (i > 0) str_aberration_modes.append(", ");
                        switch (aberration_mode) {
                            case CameraMetadata.COLOR_CORRECTION_ABERRATION_MODE_OFF:
                                value = "Off";
                                break;
                            case CameraMetadata.COLOR_CORRECTION_ABERRATION_MODE_FAST:
                                value = "Fast";
                                break;
                            case CameraMetadata.COLOR_CORRECTION_ABERRATION_MODE_HIGH_QUALITY:
                                value = "High Quality";
                                break;
                        }
                        // add - string to mode
                        if (!value.isEmpty())
                            str_aberration_modes.append(value);
                    }
                }
                String aberrationModeWrite = String.valueOf(str_aberration_modes);
                if (!aberrationModeWrite.isEmpty()) {
                    HtmlRowUtils.appendListItem(sbuilder, "Aberration Correction Modes", aberrationModeWrite);
                }

                // Auto-Exposure-Lock available
                Boolean aeLockAvailable = characteristics.get(CameraCharacteristics.CONTROL_AE_LOCK_AVAILABLE);
                // A key the camera does not report returns null and leaves its row out; otherwise
                // HtmlRowUtils.booleanToString renders the flag. The two lock flags and the flash
                // flag below follow the same rule.
                if (aeLockAvailable != null) {
                    HtmlRowUtils.appendListItem(sbuilder, "Auto-Exposure Lock", HtmlRowUtils.booleanToString(aeLockAvailable));
                }

                // AWB-Lock available
                Boolean awbLockAvailable = characteristics.get(CameraCharacteristics.CONTROL_AWB_LOCK_AVAILABLE);
                if (awbLockAvailable != null) {
                    HtmlRowUtils.appendListItem(sbuilder, "Auto-White Balance Lock", HtmlRowUtils.booleanToString(awbLockAvailable));
                }

                // Flash Light
                Boolean flash = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (flash != null) {
                    HtmlRowUtils.appendListItem(sbuilder, "Flash Available", HtmlRowUtils.booleanToString(flash));
                }

                // OIS
                int[] oisArray = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION);
                // "Yes" when the on mode (1) is among the listed stabilization modes.
                if (oisArray != null)
                    HtmlRowUtils.appendListItem(sbuilder, "Optical Image Stabilization", HtmlRowUtils.booleanToString(Arrays.stream(oisArray).anyMatch(mode -> mode == CameraMetadata.LENS_OPTICAL_STABILIZATION_MODE_ON)));

                // Stream supported
                StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

                // Each output format that convertFormat can name gets one row listing all its
                // sizes. A format for which it returns an empty string is skipped, and a null map
                // skips the whole stream section.
                if (map != null) {
                    int[] formatsCaptured = map.getOutputFormats();

                    for (int format : formatsCaptured) {
                        String formatName = convertFormat(format);
                        if (!formatName.isEmpty()) {
                            Size[] sizes = map.getOutputSizes(format);
                            StringBuilder sizeStr = new StringBuilder();
                            for (Size size : sizes) {
                                if (sizeStr.length() > 0) {sizeStr.append(", ");}
                                int w = size.getWidth();
                                int h = size.getHeight();
                                int multiple = Math.max(w, h);
                                boolean searching = true;
                                while (searching) {
                                    if ((multiple % w == 0) && (multiple % h == 0)) {
                                        searching = false;
                                    }
                                    multiple += 1;
                                }
                                int horizontal_aspect_ratio = multiple/h;
                                int vertical_aspect_ratio = multiple/w;

                                // Same megapixel rule as the resolution row: 1920 × 1080 is
                                // 2073600 pixels, shown as "2.1 MP". A zero product leaves out the
                                // arrow part.
                                long megapixels = (long) w * (long) h;
                                String megapixels_string = "";
                                if (megapixels > 0) {
                                    float megapixels_float = megapixels/1000f/1000f;
                                    megapixels_string = String.format(Locale.getDefault(), "%.1f", megapixels_float);}

                                // Each size is written as width x height, followed in parentheses
                                // by the two ratio numbers and, when known, the megapixels. Sizes
                                // are joined by ", ".
                                sizeStr.append(w).append("x").append(h).append(" (").append(horizontal_aspect_ratio).append(":").append(vertical_aspect_ratio);
                                if (!megapixels_string.isEmpty())
                                        sizeStr.append(" -> ").append(megapixels_string).append(" MP");
                                sizeStr.append(")");
                            }
                            HtmlRowUtils.appendListItem(sbuilder, "Stream supported (" + formatName + ")", String.valueOf(sizeStr));
                        }
                    }
                }

                // read every characteristic key supported by the camera
                List<CameraCharacteristics.Key<?>> keys = characteristics.getKeys();
                for (int i = 0; i < keys.size(); i++) {
                    CameraCharacteristics.Key<?> key = keys.get(i);
                    key.getName();
                    characteristics.get(key);
                }

                sbuilder.append("</ul>");
                // The camera's whole list becomes one row, whose label is the camera name coloured
                // from a theme attribute.
                HtmlRowUtils.appendRow(str_Builder_Camera, "<font color=" + Utils.getColorAttr(this, "web_paragraph_text_color", "#00897B") + ">" + str_camera + "</font>", sbuilder.toString());
            }
        }

        // get final string
        String camera_intent_info = String.valueOf(str_Builder_Camera);

        if (!camera_intent_info.isEmpty()) stringBuilder.append(camera_intent_info);

        // platform
        String str_result = PlatformInfo.getPlatformInfo(this);
        // Each helper section is appended only when it returned non-empty text. The order here is
        // the order of the chapters in the page.
        if (!str_result.isEmpty()) stringBuilder.append(str_result);

        // build
        str_result = BuildInfoUtils.getBuildInfo(this);
        if (!str_result.isEmpty()) stringBuilder.append(str_result);

        // runtime
        str_result = BuildInfoUtils.getRuntimeInfo(this);
        if (!str_result.isEmpty()) stringBuilder.append(str_result);

        // device extra settings
        str_result = BatteryInfo.getDeviceExtraInfo(this);
        if (!str_result.isEmpty()) stringBuilder.append(str_result);

        // always
        stringBuilder.append("{@string/mywebsite_href_top}{@string/mywebsite_footer}");

        // call new web window
        new HelpWebDialog().show(aboutactivity, String.valueOf(stringBuilder), getString(R.string.aboutinfoimportantnotice));
    }

    // Name of a camera output image format, empty when not listed
    private static String convertFormat(int format) {
        // The cases are integer format codes as returned by
        // StreamConfigurationMap.getOutputFormats. A code with no case returns an empty string,
        // which makes the stream loop skip that format, so a format appears in the page only once
        // it has a case here.
        switch (format) {
            case 1:
                return "RGBA_8888";
            case 2:
                return "RGBX_8888";
            case 3:
                return "RGB_888";
            case 4:
                return "RGB_565";
            case 16:
                return "NV16";
            case 17:
                return "NV21";
            case 20:
                return "YUY2";
            case 32:
                return "RAW_SENSOR";
            case 34:
                return "PRIVATE";
            case 35:
                return "YUV_420_888";
            case 36:
                return "RAW_PRIVATE";
            case 37:
                return "RAW10";
            case 256:
                return "JPEG";
            case 257:
                return "DEPTH_POINT_CLOUD";
            case 4098:
                return "RAW_DEPTH";
            case 4099:
                return "RAW_DEPTH10";
            case 4101:
                return "JPEG/R";
            case 538982489:
                return "Y8";
            case 540422489:
                return "Y16";
            case 842094169:
                return "YV12";
            case 1144402265:
                return "DEPTH16";
            case 1212500294:
                return "HEIC";
            case 1768253795:
                return "DEPTH_JPEG";
            default:
                return "";
        }
    }

    /** called when an activity you launched exits, giving you the requestCode you started it with,
     the resultCode it returned, and any additional data from it.
     The <var>resultCode</var> will be {@link #RESULT_CANCELED} if the activity explicitly returned that,
     didn't return any result, or crashed during its operation. */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parent call comes first. Every result is logged before the request codes are
        // checked.
        super.onActivityResult(requestCode, resultCode, data);
        MyDebug.Log_d("___onActivityResult___",
                "requestCode = " + requestCode +
                        " - resultCode = " + resultCode +
                        " - data = " + data);

        // For either update request code, a result other than RESULT_OK resets the flag with
        // setLastImmediateInstalling(false); a successful result changes nothing here.
        if (requestCode == UPDATE_IMMEDIATE_REQUEST_CODE)
            if (resultCode != RESULT_OK) UpdateAppUtils.setLastImmediateInstalling(aboutactivity, false);

        if (requestCode == UPDATE_FLEXIBLE_REQUEST_CODE)
            if (resultCode != RESULT_OK) UpdateAppUtils.setLastImmediateInstalling(aboutactivity, false);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open start drawer. The default back handling runs only when the
        // drawer is closed or missing. Toolbar home also arrives here through
        // onOptionsItemSelected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout_about);
        if ((drawer != null) && (drawer.isDrawerOpen(GravityCompat.START))) {
            drawer.closeDrawer(GravityCompat.START);
        }
        else super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Nothing to do before the activity is set up
        if (aboutactivity == null) return;

        // The id of the clicked view
        int id = view.getId();

        // Intercept the click of the single button
        if (id == R.id.imageViewAppIcon) {
            // The app icon opens the build-information dialog, which in turn offers the device
            // info page.
            openBuildInformationDialog();
        }
        else if (id == R.id.appfacebookaddress) {
            Utils.openBrowser(aboutactivity, getString(R.string.settings_app_facebook_url));
        }
        else if (id == R.id.appemailaddress) {
            Utils.sendEmail(aboutactivity);
        }
        else if (id == R.id.appwebsite) {
            Utils.openBrowser(aboutactivity, getString(R.string.settings_app_support_url));
        }
        else if (id == R.id.appupdatethisapp) {
            UpdateAppClass.updateAppProcedure(aboutactivity, false);
        }
        else if (id == R.id.appsourcecredits) {
            // The four help buttons each show an HTML string resource in a new HelpWebDialog,
            // titled with a second string resource.
            String htmlText = getString(R.string.HelpWindowAppCredits);
            String htmlTag = getString(R.string.aboutinfoappcredits_brief);
            new HelpWebDialog().show(aboutactivity, htmlText, htmlTag);
        }
        else if (id == R.id.appimportantnotification) {
            String htmlText = getString(R.string.HelpAboutImportantNotice);
            String htmlTag = getString(R.string.aboutinfoimportantnotice);
            new HelpWebDialog().show(aboutactivity, htmlText, htmlTag);
        }
        else if (id == R.id.appcopyrightnotice) {
            String htmlText = getString(R.string.HelpCopyrightNotice);
            String htmlTag = getString(R.string.settings_app_copyright_notice);
            new HelpWebDialog().show(aboutactivity, htmlText, htmlTag);
        }
        else if (id == R.id.apphistorybutton) {
            String htmlText = getString(R.string.HelpAboutAppHistory);
            String htmlTag = getString(R.string.aboutinfoapphistory_long);
            new HelpWebDialog().show(aboutactivity, htmlText, htmlTag);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Null when onCreate found no drawer or no navigation view; the configuration change is
        // then only passed to the parent.
        if (actionBarDrawerToggle!=null) {
            // reload the up indicator for the new configuration
            actionBarDrawerToggle.onConfigurationChanged(newConfig);
            actionBarDrawerToggle.syncState();
        }
    }

    @SuppressLint("RtlHardcoded")
    @Override // Called when the activity is starting.
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so whatever it sets on the activity is in
        // place before the layout is inflated.
        SettingsUtils.SetActivityTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navbar_activity_about);
        Toolbar toolbar = findViewById(R.id.toolbar_config);
        setSupportActionBar(toolbar);
        if (getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // In the debug state, the title gets the fixed build timestamp in the short date-time
            // style and the subtitle gets the display metrics. Otherwise the subtitle is a string
            // resource.
            if (MyDebug.getCurrentDebugState()) {
                final Date buildDate = new Date(1714403354560L);
                DateFormat buildFormatter = java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.SHORT, java.text.DateFormat.SHORT);
                String actionBarTitle = buildFormatter.format(buildDate);
                String actionbar_main_title = String.valueOf(getSupportActionBar().getTitle());
                getSupportActionBar().setTitle(actionbar_main_title + " (" + actionBarTitle + ")");
                // Call the function
                getSupportActionBar().setSubtitle(Utils.getDisplayMetrics(this));
            }
            else {
                getSupportActionBar().setSubtitle(getString(R.string.ActionBarSubtitle_AboutWindow));
            }
        }

        // Either view may be absent from the layout. The drawer toggle and the navigation listener
        // are set up only when both are present.
        final NavigationView navigationView = findViewById(R.id.nav_view_about);
        DrawerLayout drawer = findViewById(R.id.drawer_layout_about);

        //Setup the ActionBarDrawerToggle (Hamburger Icon)
        if ((drawer != null) && (navigationView != null)) {
            // add a hamburger to the navbar
            actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            // The toggle follows drawer open and close events, and syncState draws the indicator
            // for the current state. onPostCreate and onConfigurationChanged call syncState again
            // later.
            drawer.addDrawerListener(actionBarDrawerToggle);
            actionBarDrawerToggle.syncState();
            // setup navbar menu click event listener
            navigationView.setNavigationItemSelectedListener(this);
        }

        // Getting a reference to the activity
        aboutactivity = this;

        // Intercept the click of the app icon to pass from build info
        ImageView imageViewAppIcon = findViewById(R.id.imageViewAppIcon);
        // aboutactivity was assigned just above, before any listener is attached, so clicks find
        // it set. Each view below is optional: a missing one is skipped, and a present one gets
        // this activity as its click listener and a tooltip, with onClick dispatching on the view
        // id.
        if (imageViewAppIcon != null) {
            imageViewAppIcon.setOnClickListener(this);
            TooltipCompat.setTooltipText(imageViewAppIcon, getString(R.string.ssidinfo_deviceinfo));
        }

        // Intercept the opening of the browser to visit the facebook page
        MaterialButton materialButtonFacebook = findViewById(R.id.appfacebookaddress);
        if (materialButtonFacebook != null) {
            materialButtonFacebook.setOnClickListener(this);
            TooltipCompat.setTooltipText(materialButtonFacebook, getString(R.string.settings_app_facebook_tooltip));
        }

        // Intercept the email send
        MaterialButton materialButtonEmail = findViewById(R.id.appemailaddress);
        if (materialButtonEmail != null) {
            materialButtonEmail.setOnClickListener(this);
            TooltipCompat.setTooltipText(materialButtonEmail, getString(R.string.settings_app_support_sendmail));
        }

        // Intercept the click
        MaterialButton materialButtonWebSite = findViewById(R.id.appwebsite);
        if (materialButtonWebSite != null) {
            materialButtonWebSite.setOnClickListener(this);
            TooltipCompat.setTooltipText(materialButtonWebSite, getString(R.string.settings_app_support_summary));
        }

        // Intercept the click of the source credits
        MaterialButton materialSourceCredits = findViewById(R.id.appsourcecredits);
        if (materialSourceCredits != null) {
            materialSourceCredits.setOnClickListener(this);
            TooltipCompat.setTooltipText(materialSourceCredits, getString(R.string.aboutinfoappcredits_brief));
        }

        // Intercept the click of the important notes
        MaterialButton materialButtonImportantNotice = findViewById(R.id.appimportantnotification);
        if (materialButtonImportantNotice != null) {
            materialButtonImportantNotice.setOnClickListener(this);
            TooltipCompat.setTooltipText(materialButtonImportantNotice, getString(R.string.aboutinfoimportantnotice));
        }

        // Intercept the click of the copyright notice
        MaterialButton materialButtonCopyrightNotice = findViewById(R.id.appcopyrightnotice);
        if (materialButtonCopyrightNotice != null) {
            materialButtonCopyrightNotice.setOnClickListener(this);
            TooltipCompat.setTooltipText(materialButtonCopyrightNotice, getString(R.string.settings_app_copyright_notice));
        }

        // Intercept the click of the app history
        MaterialButton materialButtonAppHistory = findViewById(R.id.apphistorybutton);
        if (materialButtonAppHistory != null) {
            materialButtonAppHistory.setOnClickListener(this);
            TooltipCompat.setTooltipText(materialButtonAppHistory, getString(R.string.aboutinfoapphistory_long));
        }

        // Intercept the opening of the browser to update this app
        MaterialButton materialButtonUpdateThisApp = findViewById(R.id.appupdatethisapp);
        if (materialButtonUpdateThisApp != null) {
            TooltipCompat.setTooltipText(materialButtonUpdateThisApp, getString(R.string.apkdownloadstring));
            // Enabled, wired to onClick and given an update badge by UpdateAppUtils using
            // aboutactivity.
            if (Utils.isPremiumVariant()) {
                materialButtonUpdateThisApp.setEnabled(true);
                materialButtonUpdateThisApp.setOnClickListener(this);
                UpdateAppUtils.setAboutWindowUpdateBadge(aboutactivity, materialButtonUpdateThisApp);
            }
            else {
                materialButtonUpdateThisApp.setEnabled(true);
                materialButtonUpdateThisApp.setOnClickListener(this);
                UpdateAppUtils.setAboutWindowUpdateBadge(aboutactivity, materialButtonUpdateThisApp);
            }
        }

        // Intercept the click of the wake on lan button
        ImageView WakeOnLanButton = findViewById(R.id.btn_app_wol);
        if (WakeOnLanButton != null) {
            // The product icons use method references to their own open...Url handlers instead of
            // going through onClick.
            WakeOnLanButton.setOnClickListener(this::openWolUrl);
            TooltipCompat.setTooltipText(WakeOnLanButton, getString(R.string.about_boxinfo_wol_summary));
        }

        // Intercept the click of the ssid app button
        ImageView SsidChangerButton = findViewById(R.id.btn_app_ssid);
        if (SsidChangerButton != null) {
            SsidChangerButton.setOnClickListener(this::openSsidUrl);
            TooltipCompat.setTooltipText(SsidChangerButton, getString(R.string.about_boxinfo_ssid_summary));
        }

        // Intercept the click of the pst app button
        ImageView StaticWifiSignalButton = findViewById(R.id.btn_app_pst);
        if (StaticWifiSignalButton != null) {
            StaticWifiSignalButton.setOnClickListener(this::openPstUrl);
            TooltipCompat.setTooltipText(StaticWifiSignalButton, getString(R.string.about_boxinfo_pst_summary));
        }

        // Intercept the click of the quick device controls app button
        ImageView AndroidQuickDeviceControlsButton = findViewById(R.id.btn_app_qdc);
        if (AndroidQuickDeviceControlsButton != null) {
            AndroidQuickDeviceControlsButton.setOnClickListener(this::openQdcUrl);
            TooltipCompat.setTooltipText(AndroidQuickDeviceControlsButton, getString(R.string.about_boxinfo_qdc_summary));
        }

        // Intercept the click of the app manager app button
        ImageView EasyDeviceControlAppMgrButton = findViewById(R.id.btn_app_appmgr);
        if (EasyDeviceControlAppMgrButton != null) {
            EasyDeviceControlAppMgrButton.setOnClickListener(this::openAppMgrUrl);
            TooltipCompat.setTooltipText(EasyDeviceControlAppMgrButton, getString(R.string.about_boxinfo_appmgr_summary));
        }

        // Intercept the click of the ccd app button
        ImageView EasyDeviceControlCcdButton = findViewById(R.id.btn_app_ccd);
        if (EasyDeviceControlCcdButton != null) {
            EasyDeviceControlCcdButton.setOnClickListener(this::openCcdUrl);
            TooltipCompat.setTooltipText(EasyDeviceControlCcdButton, getString(R.string.about_boxinfo_ccd_summary));
        }

        // Intercept the click of the ibancd app button
        ImageView IconBasedAutomaticNightlightChangerButton = findViewById(R.id.btn_app_ibancd);
        if (IconBasedAutomaticNightlightChangerButton != null) {
            IconBasedAutomaticNightlightChangerButton.setOnClickListener(this::openIbancdUrl);
            TooltipCompat.setTooltipText(IconBasedAutomaticNightlightChangerButton, getString(R.string.about_boxinfo_ibancd_summary));
        }

        // Intercept the click of the tsw app button
        ImageView TaskerSmartWifiButton = findViewById(R.id.btn_app_tsw);
        if (TaskerSmartWifiButton != null) {
            TaskerSmartWifiButton.setOnClickListener(this::openTswUrl);
            TooltipCompat.setTooltipText(TaskerSmartWifiButton, getString(R.string.about_boxinfo_tsw_summary));
        }

        // Setting the writing of version and in appropriate fields
        try {
            // Get the app version information
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Write the current build to the log
            Utils.writeLogCurrentBuild();
            // Show the app version name
            TextView abouttextviewbuildrelease = findViewById(R.id.abouttextview_buildrelease);
            // Any exception in this try block, such as a failed package lookup or a TextView
            // missing from the layout, is logged by the catch below. It also skips every later
            // step in the block, including registerForActivityResult.
            abouttextviewbuildrelease.setText(packageInfo.versionName);

            // Get the build date by reading the date in millis then using dateFormat
            TextView abouttextviewbuilddate = findViewById(R.id.abouttextview_builddate);
            // The same fixed build timestamp as the debug title, shown here as a medium-style date
            // only.
            final Date buildDate = new Date(1714403354560L);
            java.text.DateFormat buildFormatter = java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM);
            String buildDateString = buildFormatter.format(buildDate);
            abouttextviewbuilddate.setText(buildDateString);

            // Updating minimum OS version required for installing this app
            TextView abouttextviewminsdk = findViewById(R.id.abouttextview_minsdk);
            // The minimum OS level is a constant here, not read from the package. When
            // getAndroidOSName returns an empty string, only the bare number is shown.
            int minSdkValue = Build.VERSION_CODES.R;
            String minsdksummary = Utils.getAndroidOSName(minSdkValue, false, false);
            if (!minsdksummary.isEmpty()) {
                abouttextviewminsdk.setText(minSdkValue + " (" + minsdksummary + ")");
            } else {
                abouttextviewminsdk.setText(String.valueOf(minSdkValue));
            }

            // Updating target OS version coded for using this app
            TextView abouttextviewtargetsdk = findViewById(R.id.abouttextview_targetsdk);
            // The target level is read from the installed application's info. It is shown like the
            // minimum level, with its OS name in parentheses when one is known.
            Context context = getApplicationContext();
            //noinspection DataFlowIssue
            int targetSdkValue = context.getApplicationInfo().targetSdkVersion;
            String targetsdksummary = Utils.getAndroidOSName(targetSdkValue, false, false);
            if (!targetsdksummary.isEmpty()) {
                abouttextviewtargetsdk.setText(targetSdkValue + " (" + targetsdksummary + ")");
            } else {
                abouttextviewtargetsdk.setText(String.valueOf(targetSdkValue));
            }

            // Show where the app was downloaded
            TextView abouttextviewdownloadfrom = findViewById(R.id.abouttextview_downloadedfrom);
            // A fixed store name; the format call only copies it into the field.
            String formattedHtmlText = String.format("%s", "Google Store");
            abouttextviewdownloadfrom.setText(formattedHtmlText);

            // Show the Android release running on this device
            TextView abouttextview_currentrelease = findViewById(R.id.abouttextview_currentrelease);

            // Obtain an OS read-only string describing which development codename.
            String CurrentCodeName = Build.VERSION.CODENAME;

            // if the os is not a development release, so get the text code name
            if (CurrentCodeName.toLowerCase().contains("rel")) {
                // A codename containing "rel" after lowercasing, such as "REL", is treated as a
                // release build. In that case the release number is shown, with the OS name when
                // known.
                int CurrentOS = Build.VERSION.SDK_INT;
                String codenamesummary = Utils.getAndroidOSName(CurrentOS, false, false);
                // if return value is not empty set the results
                if (!codenamesummary.isEmpty()) {
                    abouttextview_currentrelease.setText(android.os.Build.VERSION.RELEASE + " (" + codenamesummary + ")");
                } else {
                    abouttextview_currentrelease.setText(android.os.Build.VERSION.RELEASE);
                }
            }
            // else if the os is a development release, so get the code name too and the device build id
            else {
                // on displays at least 640 dp wide also show the build id
                if (Utils.GetDeviceDPWidth(aboutactivity) >= 640) {
                    // On a development build the codename is always shown, and the build ID is
                    // added only when the display is at least 640 dp wide.
                    abouttextview_currentrelease.setText(CurrentCodeName + " (" + android.os.Build.ID + ")");
                } else {
                    abouttextview_currentrelease.setText(CurrentCodeName);
                }
            }

            // Write the compiler information, on one or two rows depending on the available width

            // Get a reference to the textview object
            final TextView textView_compilerversion = findViewById(R.id.abouttextview_compilerversion);
            // Add a listener for layout changes in the view
            textView_compilerversion.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override // add on global layout listener
                        public void onGlobalLayout() {
                            // Remove the listener, this prevents it from being called multiple times
                            textView_compilerversion.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            // Text view horizontal width
                            int textViewWidth = textView_compilerversion.getMeasuredWidth();
                            // Assign variable for measuring if measure text can fit on a single line
                            String newline = "";
                            String oneLine = getString(R.string.about_compiler_version) + getString(R.string.AndroidStudioRelease) + ", " +
                                    getString(R.string.about_java_version) + " " + getString(R.string.BuildJavaVersionString) + ").";
                            // The listener runs once, after layout, when the measured width is
                            // known. For example, with a 300 px view and a one-line text 420 px
                            // wide, the text is split; if the rows measure 250 and 180 px, the
                            // wider one is below 300, so both rows are set with a line break.
                            float textWidthOneRow = textView_compilerversion.getPaint().measureText(oneLine);
                            MyDebug.Log_d("___textWidthOneRow___", textWidthOneRow + " -> " + textView_compilerversion.getMeasuredWidth());
                            // split into two rows when the text is not narrower than the text view
                            if (textWidthOneRow >= textViewWidth) {
                                String firstRow = getString(R.string.about_compiler_version) + getString(R.string.AndroidStudioRelease) + ",";
                                newline = getString(R.string.about_java_version) + " " + getString(R.string.BuildJavaVersionString) + ").";
                                float textWidthTwoRows = Math.max(
                                        textView_compilerversion.getPaint().measureText(firstRow),
                                        textView_compilerversion.getPaint().measureText(newline)
                                );
                                MyDebug.Log_d("___textWidthTwoRows___", textWidthTwoRows + " -> " + textView_compilerversion.getMeasuredWidth());
                                // The two-row form is used only when its wider row fits. Otherwise
                                // the one-line text is set unchanged, as it is when the one-line
                                // text is already narrower than the view.
                                if (textWidthTwoRows < textViewWidth) {
                                    newline = firstRow + "\n" + newline;
                                    textView_compilerversion.setText(newline);}
                                else textView_compilerversion.setText(oneLine);}
                            else textView_compilerversion.setText(oneLine);
                        }
                    }
            );

            // registerForActivityResult has to be called before the activity is started, and
            // calling it here in onCreate meets that rule. The launcher goes into the static
            // field, and its results are handled by onOpenFileResult.
            launchOpenFileActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onOpenFileResult);
        }

        // Log any failure while filling the version fields
        catch (Exception ex) {
            MyDebug.Log_d("__AboutActivity Exception__", ex.toString());
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        // Home, settings and help start their activities and the tutorial runs through Utils;
        // after those the drawer is closed. Exit and about return at once and leave the drawer as
        // it is, about because this screen is already shown. Every path returns true, so the
        // tapped item is shown as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout_about);
        Intent intent;
        int id = menuItem.getItemId();
        if (id == R.id.nav_home) {
            intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        } else if (id == R.id.menu_settings) {
            intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        } else if (id == R.id.menu_help) {
            intent = new Intent(this, HelpActivity.class);
            startActivity(intent);
        } else if (id == R.id.menu_exit) {
            ExitActivity.exit(this);
            return true;
        } else if (id == R.id.menu_about) {
            return true;
        } else if (id == R.id.menu_tutorial) {
            Utils.runTutorial(this);
        }
        if (drawer != null) drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar home arrow behaves like Back, so an open drawer closes before the activity
        // is left.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing again after state restore makes the toggle icon match a drawer that was restored
        // open.
        if (actionBarDrawerToggle!=null) actionBarDrawerToggle.syncState();
    }

    @Override
    public void onResume() {
        // Runs on every return to the foreground, so the about item is highlighted again after the
        // user visits other screens.
        super.onResume();
        // Set the Nav item highlighted
        Utils.setNavigationBarChecked(this, R.id.menu_about, R.id.nav_view_about);
        // Checks for updates only in non premium variants
        if (!Utils.isPremiumVariant()) {
            // aboutactivity is set by onCreate, which always runs before onResume.
            UpdateAppClass.onResumeAppProcedure(aboutactivity);
        }
    }

    @SuppressLint("DiscouragedApi")
    public void openBuildInformationDialog() {
            // listener that opens the device info page
            View.OnClickListener callback = this::showDeviceInfoPage;
            // build the data to be displayed
            StringBuilder strbuilder = new StringBuilder();
            // Each Build field becomes one row through BuildInfoUtils, in a fixed order. The
            // message dialog shown at the end gets showDeviceInfoPage as its button callback.
            BuildInfoUtils.androidbuild_mod_strappend(strbuilder, "Board", android.os.Build.BOARD);
            BuildInfoUtils.androidbuild_mod_strappend(strbuilder, "Bootloader", android.os.Build.BOOTLOADER);
            BuildInfoUtils.androidbuild_mod_strappend(strbuilder, "Brand", android.os.Build.BRAND);
            BuildInfoUtils.androidbuild_mod_strappend(strbuilder, "CPU_ABI", android.os.Build.CPU_ABI);
            BuildInfoUtils.androidbuild_mod_strappend(strbuilder, "CPU_ABI2", android.os.Build.CPU_ABI2);
            BuildInfoUtils.androidbuild_mod_strappend(strbuilder, "Device", android.os.Build.DEVICE);
            BuildInfoUtils.androidbuild_mod_strappend(strbuilder, "Display", android.os.Build.DISPLAY);
            BuildInfoUtils.androidbuild_mod_strappend(strbuilder, "Fingerprint", android.os.Build.FINGERPRINT);
            BuildInfoUtils.androidbuild_mod_strappend(strbuilder, "Hardware", android.os.Build.HARDWARE);
            BuildInfoUtils.androidbuild_mod_strappend(strbuilder, "Host", android.os.Build.HOST);
            BuildInfoUtils.androidbuild_mod_strappend(strbuilder, "ID", android.os.Build.ID);
            BuildInfoUtils.androidbuild_mod_strappend(strbuilder, "Manufacturer", android.os.Build.MANUFACTURER);
            BuildInfoUtils.androidbuild_mod_strappend(strbuilder, "Model", android.os.Build.MODEL);
            // Android 12 (API level 31)
            // The Original Design Manufacturer (ODM) sku for the device, if the device has more than one possible ODM.
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.R) {
                BuildInfoUtils.androidbuild_mod_strappend(strbuilder, "ODM_SKU", android.os.Build.ODM_SKU);
            }
            BuildInfoUtils.androidbuild_mod_strappend(strbuilder, "Product", android.os.Build.PRODUCT);
            // SDK_INT greater than R means API 31 or later, the level at which these fields and
            // ODM_SKU above are read.
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.R) {
                // The vendor-defined SKU of the device.
                BuildInfoUtils.androidbuild_mod_strappend(strbuilder, "SKU", android.os.Build.SKU);
                // The manufacturer of the device's primary system-on-chip.
                BuildInfoUtils.androidbuild_mod_strappend(strbuilder, "SOC Manufacturer", android.os.Build.SOC_MANUFACTURER);
                // The model name of the device's primary system-on-chip.
                BuildInfoUtils.androidbuild_mod_strappend(strbuilder, "SOC Model", android.os.Build.SOC_MODEL);
            }
            BuildInfoUtils.androidbuild_mod_arrayappend(strbuilder, "Supported 32 bit Abis", android.os.Build.SUPPORTED_32_BIT_ABIS);
            BuildInfoUtils.androidbuild_mod_arrayappend(strbuilder, "Supported 64 bit Abis", android.os.Build.SUPPORTED_64_BIT_ABIS);
            BuildInfoUtils.androidbuild_mod_arrayappend(strbuilder, "Supported Abis", android.os.Build.SUPPORTED_ABIS);
            BuildInfoUtils.androidbuild_mod_strappend(strbuilder, "Tags", android.os.Build.TAGS);
            long BuildTimeInMillis = android.os.Build.TIME;
            Date buildTime = new Date(BuildTimeInMillis);
            // A build made today shows only the time; any other day shows both date and time, in
            // medium style.
            boolean isTodays = DateUtils.isToday(BuildTimeInMillis);
            DateFormat sdf;
            if (isTodays)
                // Only return String, eg: 上午11:25:00
                sdf = DateFormat.getTimeInstance(DateFormat.MEDIUM);
            else
                // Return String eg: 2020-3-4 上午11:25:00
                sdf = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
            String buildTimeStrings = sdf.format(buildTime);
            BuildInfoUtils.androidbuild_mod_strappend(strbuilder,"Time", buildTimeStrings);
            BuildInfoUtils.androidbuild_mod_strappend(strbuilder, "Type", android.os.Build.TYPE);
            BuildInfoUtils.androidbuild_mod_strappend(strbuilder, "User", android.os.Build.USER);
            BuildInfoUtils.androidbuild_mod_strappend(strbuilder, "Version Base OS", android.os.Build.VERSION.BASE_OS);
            BuildInfoUtils.androidbuild_mod_strappend(strbuilder, "Version Codename", android.os.Build.VERSION.CODENAME);
            BuildInfoUtils.androidbuild_mod_strappend(strbuilder, "Version Incremental", android.os.Build.VERSION.INCREMENTAL);
            // The developer preview revision of a prerelease SDK. This value will always be 0 on production platforms.
            // Additionally, if this value is non-zero, the corresponding Build.VERSION.SDK_INT will change to the next
            // version after the corresponding SDK_INT.
            BuildInfoUtils.androidbuild_mod_strappend(strbuilder,"Version Preview SDK Int", String.valueOf(android.os.Build.VERSION.PREVIEW_SDK_INT));
            BuildInfoUtils.androidbuild_mod_strappend(strbuilder, "Version Release", android.os.Build.VERSION.RELEASE);
            BuildInfoUtils.androidbuild_mod_strappend(strbuilder, "Version Release/Codename", android.os.Build.VERSION.RELEASE_OR_CODENAME);
            // Android 13 (API level 33)
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                BuildInfoUtils.androidbuild_mod_strappend(strbuilder, "Version Release or Preview Display", android.os.Build.VERSION.RELEASE_OR_PREVIEW_DISPLAY);
                // Show the SDK extension version matching the device SDK if the device SDK >= 33
                int apiLevel = -1;
                // apiLevel starts at -1, which means no match. The map goes from extension IDs to
                // versions, and the entry whose key equals SDK_INT supplies the row. Without such
                // an entry the row is omitted.
                Map<Integer, Integer> allSdkExtensionVersions = SdkExtensions.getAllExtensionVersions();
                for (Map.Entry<Integer, Integer> entry : allSdkExtensionVersions.entrySet()) {
                    if (entry.getKey() == android.os.Build.VERSION.SDK_INT) {
                        apiLevel = entry.getValue();
                        break;
                    }
                }
                if (apiLevel >= 0) BuildInfoUtils.androidbuild_mod_strappend(strbuilder,"Version SDK Extension", String.valueOf(apiLevel));
            }
            // SDK Integer Version Code Android
            BuildInfoUtils.androidbuild_mod_strappend(strbuilder,"Version SDK Integer", String.valueOf(android.os.Build.VERSION.SDK_INT));
            // getFields returns the public fields of VERSION_CODES, which the loop below reads
            // reflectively against the running SDK level.
            final Field[] sdkIntFieldList = android.os.Build.VERSION_CODES.class.getFields();
            String sdk_name = "";
            // Every VERSION_CODES constant is scanned. The last field whose value equals SDK_INT
            // gives the name. A field that is not an int (Robolectric adds one to the class) is skipped.
            for (final Field f : sdkIntFieldList) {
                try {
                    if (f.getInt(android.os.Build.VERSION_CODES.class) == android.os.Build.VERSION.SDK_INT) {
                        sdk_name = f.getName();
                    }
                } catch (final IllegalAccessException | IllegalArgumentException e) {
                }
            }
            BuildInfoUtils.androidbuild_mod_strappend(strbuilder,"Version SDK Name", sdk_name);
            BuildInfoUtils.androidbuild_mod_strappend(strbuilder, "Version Security Patch", android.os.Build.VERSION.SECURITY_PATCH);
            // getCurrentWebViewPackage can return null; a null package or a null or empty version
            // name leaves the WebView row out.
            PackageInfo webViewPackageInfo = WebView.getCurrentWebViewPackage();
            if (webViewPackageInfo != null) {
                String web_version = webViewPackageInfo.versionName;
                if ((web_version != null) && (!web_version.isEmpty())) {
                    BuildInfoUtils.androidbuild_mod_strappend(strbuilder, "WebView Version", web_version);
                }
            }
            // show result text in a non cancelable message display dialog
            Utils.materialDisplayMessage(this, String.valueOf(strbuilder), getString(R.string.ssidinfo_deviceinfo), true, callback, getString(R.string.aboutinfonotification_brief));
    }
}
