/*
 * Builds the "Platform" HTML section of the device information page as one string: a chapter
 * heading in the theme colour, then label/value rows added through HtmlRowUtils.appendRow for
 * build, display and memory facts.
 */
package deviceinfo;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import it.zenreno.quickdevicecontrols.Utils;

/** The "Platform" section of the device information page */
public final class PlatformInfo {

    /**
     * Throws so that the utility class is never instantiated, not even through reflection.
     */
    private PlatformInfo() {
        throw new RuntimeException("Utility Class");
    }

    public static String getPlatformInfo(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append("<br><h1><font color=").append(Utils.getColorAttr(context, "web_chapter_text_color", "#7058AD"))
                .append(">Platform</font></h1>");
        HtmlRowUtils.appendRow(sb, "Manufacturer", Build.MANUFACTURER);
        HtmlRowUtils.appendRow(sb, "Model", Build.MODEL);
        HtmlRowUtils.appendRow(sb, "Android", Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")");
        HtmlRowUtils.appendRow(sb, "Hardware", Build.HARDWARE);
        HtmlRowUtils.appendRow(sb, "Board", Build.BOARD);
        // These metrics are read here only for the density factor; the "Display" row takes its
        // text from Utils.getDisplayMetrics instead.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        HtmlRowUtils.appendRow(sb, "Display", Utils.getDisplayMetrics(context));
        HtmlRowUtils.appendRow(sb, "Density", dm.density + "x");
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Without the activity service, both memory rows are left out rather than shown empty.
        if (am != null) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memoryInfo);
            // Shows available memory over total memory, each formatted with the same call as the
            // heap row of the runtime section.
            HtmlRowUtils.appendRow(sb, "Memory", Utils.formatSizeString(memoryInfo.availMem, 1) + " / " + Utils.formatSizeString(memoryInfo.totalMem, 1));
            HtmlRowUtils.appendRow(sb, "Low memory", HtmlRowUtils.booleanToString(memoryInfo.lowMemory));
        }
        return sb.toString();
    }
}
