package deviceinfo;

import android.text.TextUtils;

/** Rows of the device information page (HTML) */
public final class HtmlRowUtils {

    private HtmlRowUtils() {
        throw new RuntimeException("Utility Class");
    }

    /** One row "label: value"; a missing value leaves the row empty after the label */
    public static void appendRow(StringBuilder sb, String label, String value) {
        // Label and value are appended as they are, so any markup in them is kept in the page.
        sb.append("<b>").append(label).append(":</b> ").append(value == null ? "" : value).append("<br>");
    }

    /** One item of a list opened with &lt;ul&gt; */
    public static void appendListItem(StringBuilder sb, String label, String value) {
        // Only the value is HTML-escaped. The label is appended as it is.
        sb.append("<li>").append(label).append(": ").append(TextUtils.htmlEncode(value == null ? "" : value)).append("</li>");
    }

    public static String booleanToString(boolean value) {
        return value ? "Yes" : "No";
    }
}
