package deviceinfo;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.provider.Settings;

import java.text.DecimalFormat;

import it.zenreno.quickdevicecontrols.Utils;

/** Battery and device settings of the device information page */
public final class BatteryInfo {

    private BatteryInfo() {
        throw new RuntimeException("Utility Class");
    }

    /** The last battery status broadcast (sticky), or null */
    public static Intent getBatteryIntent(Context context) {
        // With a null receiver nothing is registered. The call only returns the last sticky
        // battery intent, or null if none was ever sent.
        return context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /** A battery current property (microampere) as "1.25 A"; empty when the device doesn't report it */
    public static String getCurrentInfo(int batteryProperty, Context context) {
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        if (bm == null) return "";
        int microAmpere = bm.getIntProperty(batteryProperty);
        // getIntProperty gives Integer.MIN_VALUE for a property the device doesn't support. Zero
        // is treated the same way, so no reading shows as an empty value rather than "0 A".
        if (microAmpere == Integer.MIN_VALUE || microAmpere == 0) return "";
        // The sign depends on the device and the charging direction, so only the magnitude is
        // shown: -1250000 µA gives "1.25 A".
        return new DecimalFormat("##.##").format(Math.abs(microAmpere) / 1000000.0) + " A";
    }

    /** The "Device settings" section: settings the device controls show or change */
    public static String getDeviceExtraInfo(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append("<br><h1><font color=").append(Utils.getColorAttr(context, "web_chapter_text_color", "#7058AD"))
                .append(">Device settings</font></h1>");
        // The setting is in milliseconds: 30000 shows as "30 s". A missing setting gives -1, which
        // integer division shows as "0 s".
        HtmlRowUtils.appendRow(sb, "Screen timeout", Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1) / 1000 + " s");
        HtmlRowUtils.appendRow(sb, "Brightness", String.valueOf(Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1)));
        HtmlRowUtils.appendRow(sb, "Modify system settings", HtmlRowUtils.booleanToString(Utils.checkSystemWritePermission(context)));
        HtmlRowUtils.appendRow(sb, "Write secure settings", HtmlRowUtils.booleanToString(Utils.hasWriteSecureSettingsPermission(context)));
        return sb.toString();
    }
}
