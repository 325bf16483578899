package deviceinfo;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;

import java.util.Arrays;

import it.zenreno.quickdevicecontrols.BuildConfig;
import it.zenreno.quickdevicecontrols.Utils;

/** Build and runtime information of the device, and resource helpers of the support widgets */
public final class BuildInfoUtils {

    private BuildInfoUtils() {
        throw new RuntimeException("Utility Class");
    }

    /** One line "label: value" of the build information message; a missing value shows as "-" */
    public static void androidbuild_mod_strappend(StringBuilder sb, String label, String value) {
        sb.append(label).append(": ").append(value == null || value.isEmpty() ? "-" : value).append('\n');
    }

    /**
     * Array variant: the items are joined with ", ". A null array, or an empty one (which joins to
     * ""), shows as "-".
     */
    public static void androidbuild_mod_arrayappend(StringBuilder sb, String label, String[] values) {
        androidbuild_mod_strappend(sb, label, values == null ? null : String.join(", ", values));
    }

    /** The "Build" section of the device information page */
    public static String getBuildInfo(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append("<br><h1><font color=").append(Utils.getColorAttr(context, "web_chapter_text_color", "#7058AD"))
                .append(">Build</font></h1>");
        HtmlRowUtils.appendRow(sb, "App", BuildConfig.APPLICATION_ID + " " + BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")");
        HtmlRowUtils.appendRow(sb, "Variant", BuildConfig.BuildVariantStr);
        HtmlRowUtils.appendRow(sb, "Fingerprint", Build.FINGERPRINT);
        HtmlRowUtils.appendRow(sb, "Security patch", Build.VERSION.SECURITY_PATCH);
        // Arrays.toString gives the bracketed form, e.g. "[arm64-v8a, armeabi-v7a]", and "null"
        // for a missing array.
        HtmlRowUtils.appendRow(sb, "ABIs", Arrays.toString(Build.SUPPORTED_ABIS));
        return sb.toString();
    }

    /** The "Runtime" section of the device information page */
    public static String getRuntimeInfo(Context context) {
        Runtime runtime = Runtime.getRuntime();
        StringBuilder sb = new StringBuilder();
        sb.append("<br><h1><font color=").append(Utils.getColorAttr(context, "web_chapter_text_color", "#7058AD"))
                .append(">Runtime</font></h1>");
        HtmlRowUtils.appendRow(sb, "VM", System.getProperty("java.vm.name") + " " + System.getProperty("java.vm.version"));
        HtmlRowUtils.appendRow(sb, "Processors", String.valueOf(runtime.availableProcessors()));
        // Heap in use is the allocated heap minus its free part. It is set against maxMemory, the
        // limit the heap may grow to, not against what is allocated now.
        HtmlRowUtils.appendRow(sb, "Heap", Utils.formatSizeString(runtime.totalMemory() - runtime.freeMemory(), 1)
                + " / " + Utils.formatSizeString(runtime.maxMemory(), 1));
        return sb.toString();
    }

    /** A dimension in pixels, or the default when the resource can't be had */
    public static int getDimensionPixelSize(Context context, int dimenId, int defaultValue) {
        try {
            // A missing id, or an id that isn't a dimension, throws NotFoundException, which is
            // turned into the default.
            return context.getResources().getDimensionPixelSize(dimenId);
        } catch (Resources.NotFoundException e) {
            return defaultValue;
        }
    }

    /** A colour or colour state list attribute, null when absent */
    public static ColorStateList getColorStateList(Context context, TypedArray attributes, int index) {
        if (!attributes.hasValue(index)) return null;
        // A resource reference, such as a selector, is resolved through the context so that its
        // theme attributes resolve. A literal colour has no resource id and is read from the
        // TypedArray instead.
        int resourceId = attributes.getResourceId(index, 0);
        if (resourceId != 0) {
            ColorStateList list = context.getColorStateList(resourceId);
            if (list != null) return list;
        }
        return attributes.getColorStateList(index);
    }

    /** Border of the colour swatch when the XML gives none: the theme's text colour */
    public static int getDefaultBorderColor(Context context) {
        // The array is recycled after reading. Opaque grey is used when the theme doesn't define
        // textColorPrimary.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        int color = a.getColor(0, 0xFF808080);
        a.recycle();
        return color;
    }
}
