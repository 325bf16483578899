/*
 * Checks the battery section of the device information page: each test sends a sticky
 * ACTION_BATTERY_CHANGED broadcast, opens AboutActivity, shows the info dialog and searches the
 * HTML last loaded into its WebView for expected rows. BatteryManager and PowerManager shadow
 * values are set before page() is called, so they are in place when the page is built.
 */
package it.zenreno.quickdevicecontrols;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The battery rows the device information page computes */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoPageTest {

    /**
     * Level and scale are separate extras that the page turns into a percentage; for example, 45
     * of 200 is shown as 22 %.
     */
    private static Intent battery(int level, int scale, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale).putExtra(BatteryManager.EXTRA_STATUS, status);
    }

    /** The page's HTML with this battery broadcast as the sticky one */
    private static String page(Intent batteryChanged) {
        // With null, no broadcast is sent and whatever sticky one is present stays.
        if (batteryChanged != null) RuntimeEnvironment.getApplication().sendStickyBroadcast(batteryChanged);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Shows the dialog whose WebView receives the page through loadDataWithBaseURL, which is
        // read back below.
        about.showDeviceInfoPage(null);
        WebView webView = ShadowDialog.getLatestDialog().findViewById(R.id.webview_view);
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    private static void assertHas(String page, String... parts) {
        // The failure message includes the whole page, so a missing row can be found in the
        // output.
        for (String part : parts) assertTrue(part + " in " + page, page.contains(part));
    }

    @Test
    public void batteryPercentAndStatusNamesPickTheChargeOrDischargeRows() {
        int[] statuses = {BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_STATUS_DISCHARGING,
                BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_STATUS_NOT_CHARGING, BatteryManager.BATTERY_STATUS_UNKNOWN};
        String[] names = {"Charging", "Discharging", "Full", "Not-charging", "Unknown"};
        // Only CHARGING and FULL are expected to use the charge row; every other status uses the
        // discharge row.
        String[] current = {"Current charge", "Current discharge", "Current charge", "Current discharge", "Current discharge"};
        for (int i = 0; i < statuses.length; i++) {
            String page = page(battery(45, 200, statuses[i]));
            assertHas(page, ">Battery</font></h1><b>Level:</b> 22 %<br>", "<b>Status:</b> " + names[i] + "<br>",
                    "<b>" + current[i] + ":</b> <br>");
            // The Max Charging Voltage row must appear exactly when the charge row is used.
            assertTrue(names[i], page.contains("<b>Max Charging Voltage:</b>") == current[i].equals("Current charge"));
        }
    }

    @Test
    public void dischargingBatteryRows() {
        Context app = RuntimeEnvironment.getApplication();
        BatteryManager bm = (BatteryManager) app.getSystemService(Context.BATTERY_SERVICE);
        // Values are picked so each row can be traced: 4500000 shows as 4.5 mWh, and 1250000 as
        // 1.25 A of discharge.
        shadowOf(bm).setIntProperty(BatteryManager.BATTERY_PROPERTY_ENERGY_COUNTER, 4500000);
        shadowOf(bm).setIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, -1250000);
        // A charge counter of 3000000 shows as 3000 mAh, and 3000 mAh at 60 % capacity gives the
        // 5000 mAh software capacity.
        shadowOf(bm).setIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER, 3000000);
        shadowOf(bm).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 60);
        ((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setBatteryDischargePrediction(Duration.ofSeconds(5400), false);
        // Temperature 315 shows as 31.5 C and voltage 4123 as 4.1 V; the 5400 s prediction shows
        // as 01:30:00.
        Intent intent = battery(100, 100, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 315).putExtra(BatteryManager.EXTRA_VOLTAGE, 4123)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
        assertHas(page(intent), "<b>Level:</b> 100 %<br>", "<b>Health:</b> Good<br>", "<b>Temperature:</b> 31.5 C<br>",
                "<b>Voltage:</b> 4.1 V<br>", "<b>Remaining energy:</b> 4.5 mWh<br>", "<b>Current discharge:</b> 1.25 A<br>",
                "<b>Charge counter:</b> 3000 mAh<br>", "<b>Capacity (software):</b> 5000 mAh<br>",
                "<b>Technology:</b> Li-ion<br>", "<b>Battery Saver:</b> No<br>", "<b>Estimated Duration:</b> 01:30:00<br>");
    }

    @Test
    public void chargingBatteryRows() {
        Context app = RuntimeEnvironment.getApplication();
        // 93780000 ms is 26 h 3 min, shown as 1 day, 2 hours, 3 minutes.
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE)).setChargeTimeRemaining(93780000L);
        Intent intent = battery(50, 100, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra("max_charging_current", 2000000).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB);
        // no max_charging_voltage: 5 V is taken
        assertHas(page(intent), "<b>Max Charging Amperage:</b> 2 A<br>", "<b>Max Charging Voltage:</b> 5 V<br>",
                "<b>Max Charging Wattage:</b> 10 W<br>", "<b>Charge time remaining:</b> 1 day, 2 hours, 3 minutes<br>",
                "<b>Charging source:</b> USB<br>");
    }
}
