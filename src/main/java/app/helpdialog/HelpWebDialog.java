/*
 * Builds and shows a help dialog whose body is an in-app HTML page, with zoom controls and a zoom
 * level that is saved between sessions. show() inflates the layout, sets up the floating zoom
 * buttons, fills resource placeholders in the HTML through processTemplate, loads the page,
 * restores the saved text zoom, and then hands this instance to its touch, gesture, click and
 * layout listeners. Those listeners share the public fields (zoomIndex, webView, webSettings,
 * dialog) with setZoomIndex, which applies a new zoom, saves it and refreshes the label.
 * processTemplate and getFormattedString call each other, so string resources can contain
 * placeholders of their own.
 */
package app.helpdialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.TooltipCompat;

import helpers.HelpWindowPrefs;
import helpers.PrefsHelper;

import it.zenreno.libs.materialutils.floatingactionbutton.FloatingActionButton;
import it.zenreno.quickdevicecontrols.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import touch.WebTouchListener;

public final class HelpWebDialog {

    /**
     * Current text zoom in percent, as passed to WebSettings.setTextZoom; show() and setZoomIndex
     * replace it.
     */
    public int zoomIndex = 100;
    /**
     * Set by show() to the WebView's own text zoom plus the zoominHelpIndex resource offset.
     */
    public int defaultZoom = 100;
    /**
     * Recomputed from zoomIndex on every change as zoomIndex / 0.1, so a zoom of 120 gives 1200.
     */
    public float zoomScale = 3.5F;
    public View dialogView = null;

    /**
     * Static, so every instance shares one value; the constructor sets it to true and show() then
     * overwrites it from the preferences.
     */
    public static boolean zoomButtonsVisible;
    public boolean fullWidthLayout = false;

    public WebView webView;
    public WebSettings webSettings;
    public TextView zoomLabel;
    public AlertDialog dialog;
    public ScaleGestureDetector scaleDetector;
    public GestureDetector gestureDetector;

    public HelpWebDialog() {
        zoomButtonsVisible = true;
    }

    public final void show(Context ctx, String html, String title) {

        // Both detectors are created before any early return, so these fields are set on every
        // call; their listeners receive this instance and act on its zoom state.
        scaleDetector = new ScaleGestureDetector(ctx, new PinchZoomListener(this, ctx));
        gestureDetector = new GestureDetector(ctx, new DoubleTapZoomListener(this, ctx));

        try {
            LayoutInflater inflater = LayoutInflater.from(ctx);
            dialogView = inflater.inflate(R.layout.webview_dialog, null);
        } catch (Exception e) {
            // ignored
        }

        // If inflation failed there is no view to show, so the method ends without creating a
        // dialog.
        if (dialogView == null) { return; }

        fullWidthLayout = HelpWindowPrefs.getHelpFullWidth(ctx);
        zoomButtonsVisible = HelpWindowPrefs.getHelpFabButtons(ctx);

        FloatingActionButton fabZoomIn = dialogView.findViewById(R.id.fabZoomIn);
        FloatingActionButton fabZoomOut = dialogView.findViewById(R.id.fabZoomOut);
        FloatingActionButton fabZoomDefault = dialogView.findViewById(R.id.fabZoomDefault);
        if (fabZoomIn != null && fabZoomOut != null && fabZoomDefault != null) {
            TooltipCompat.setTooltipText(fabZoomIn, ctx.getString(R.string.menu_zoom_in));
            TooltipCompat.setTooltipText(fabZoomOut, ctx.getString(R.string.menu_zoom_out));
            TooltipCompat.setTooltipText(fabZoomDefault, ctx.getString(R.string.menu_zoom_def));
            int opacity = HelpWindowPrefs.getHelpFabOpacity(ctx);
            // Opacity is a percentage: 75 gives alpha 0.75, and any value outside 0..100 falls
            // back to 0.6.
            if (opacity < 0 || opacity > 100) {
                fabZoomIn.setAlpha(0.6F);
                fabZoomOut.setAlpha(0.6F);
                fabZoomDefault.setAlpha(0.6F);
            } else {
                float alpha = (float)opacity / 100F;
                fabZoomIn.setAlpha(alpha);
                fabZoomOut.setAlpha(alpha);
                fabZoomDefault.setAlpha(alpha);
            }
            // One listener class serves all zoom buttons, and the code picks the button: 0 to 2
            // here for the floating buttons, 3 and 4 below for the dialog buttons.
            fabZoomIn.setOnClickListener(new ZoomStepListener(this, ctx, 0));
            fabZoomOut.setOnClickListener(new ZoomStepListener(this, ctx, 1));
            fabZoomDefault.setOnClickListener(new ZoomStepListener(this, ctx, 2));
            // Hidden buttons keep their listeners; only their visibility changes.
            if (!zoomButtonsVisible) {
                fabZoomIn.setVisibility(View.GONE);
                fabZoomOut.setVisibility(View.GONE);
                fabZoomDefault.setVisibility(View.GONE);
            }
        }

        webView = null;
        try {
            webView = dialogView.findViewById(R.id.webview_view);
        } catch (Exception e) {
            // ignored
        }
        // Returning here leaves dialog null, so nothing is shown.
        if (webView == null) { return; }

        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setScrollbarFadingEnabled(false);
        webView.clearCache(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_INSET);
        webView.setWebViewClient(new ExternalLinkClient());

        webSettings = webView.getSettings();
        // Script, content and file access, network loads and geolocation are all turned off, so
        // the page can only use what is in its HTML and in the base URL's resources.
        webSettings.setJavaScriptEnabled(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setAllowContentAccess(false);
        webSettings.setAllowFileAccess(false);
        webSettings.setBlockNetworkLoads(true);
        webSettings.setGeolocationEnabled(false);
        // Passes a single null format array: the string case hands it to getFormattedString, which
        // sees args[0] null, uses plain getString and passes no arrays to nested placeholders.
        String data = processTemplate(ctx, html, new Object[][]{null});
        // The base URL points at the app's drawable resources, so relative image references in the
        // HTML are resolved there.
        webView.loadDataWithBaseURL("file:///android_res/drawable/", data, "text/html", "utf-8", null);

        int webviewSizeFix = ctx.getResources().getInteger(R.integer.zoominHelpIndex);
        // With the usual text zoom of 100 and an offset of 20, defaultZoom becomes 120.
        defaultZoom = webSettings.getTextZoom() + webviewSizeFix;

        SharedPreferences sp = ctx.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(ctx), Context.MODE_PRIVATE);
        int savedZoom = sp.getInt(ctx.getString(R.string.help_zoom_index), -1);
        // A missing key returns -1 and 0 is also ignored, so only a positive saved value overrides
        // the default.
        if (savedZoom > 0) {
            zoomIndex = savedZoom;
            webSettings.setTextZoom(zoomIndex);
        } else {
            zoomIndex = defaultZoom;
            // With an offset of 0, defaultZoom already equals the WebView's own text zoom, so it
            // is left as it is.
            if (webviewSizeFix > 0) {
                webSettings.setTextZoom(zoomIndex);
            }
        }
        zoomScale = ((float)zoomIndex / 0.1F);

        // The touch listener gets this instance so that touches can reach the zoom state and the
        // detectors created above.
        webView.setOnTouchListener(new WebTouchListener(this));

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(title);
        builder.setView(dialogView);
        builder.setCancelable(true);
        dialog = builder.create();
        try {
            // The dialog is shown before its window is resized below, because the width is set on
            // the window of the shown dialog.
            dialog.show();
        } catch (Exception e) {
            // ignored
        }

        if (fullWidthLayout) {
            Window win = dialog.getWindow();
            if (win != null) {
                WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
                if (wm != null) {
                    int webviewdialogWidth = LinearLayout.LayoutParams.MATCH_PARENT;
                    try {
                        int webviewDialogWidthMode = ctx.getResources().getInteger(R.integer.webviewdialog_width_integer);
                        // Width mode 2 makes the window wrap its content; any other value, or a
                        // missing resource (caught below), keeps it at full width.
                        if (webviewDialogWidthMode == 2) { webviewdialogWidth = LinearLayout.LayoutParams.WRAP_CONTENT; }
                    } catch (Exception e) {
                        // ignored
                    }
                    win.setLayout(webviewdialogWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                }
            }
        }

        // The layout listener is added only after the dialog is shown and receives the title along
        // with this instance.
        webView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutAdjustListener(this, ctx, title));

        View zoomOutButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        // Each dialog button is wired only if getButton returned a view: negative zooms out (code
        // 3) and positive zooms in (code 4).
        if (zoomOutButton != null) {
            TooltipCompat.setTooltipText(zoomOutButton, ctx.getString(R.string.menu_zoom_out));
            zoomOutButton.setContentDescription(ctx.getString(R.string.menu_zoom_out));
            zoomOutButton.setOnClickListener(new ZoomStepListener(this, ctx, 3));
        }
        View zoomInButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (zoomInButton != null) {
            TooltipCompat.setTooltipText(zoomInButton, ctx.getString(R.string.menu_zoom_in));
            zoomInButton.setContentDescription(ctx.getString(R.string.menu_zoom_in));
            zoomInButton.setOnClickListener(new ZoomStepListener(this, ctx, 4));
        }
        Button confirmButton = dialogView.findViewById(R.id.webviewdialog_confirmbutton_large);
        if (confirmButton != null) {
            TooltipCompat.setTooltipText(confirmButton, ctx.getString(R.string.webdialog_confirmbutton_tooltip));
            // Codes 0 and 1 tell the shared action listener which of the confirm and top buttons
            // was pressed.
            confirmButton.setOnClickListener(new ActionClickListener(this, 0));
        }
        Button topButton = dialogView.findViewById(R.id.webviewdialog_topbutton_large);
        if (topButton != null) {
            TooltipCompat.setTooltipText(topButton, ctx.getString(R.string.webdialog_topbutton_tooltip));
            topButton.setOnClickListener(new ActionClickListener(this, 1));
        }
        zoomLabel = dialogView.findViewById(R.id.webviewdialog_zoomindex);
        // This only writes text if the label exists and is visible, so a hidden label keeps its
        // text.
        updateZoomLabel(ctx);
    }



    /**
     * Needs show() to have set webSettings and webView first. A null ctx skips saving and the
     * label update but still applies the zoom.
     */
    public final void setZoomIndex(Context ctx, int value) {
        zoomIndex = value;
        if (ctx != null) {
            // Saves under the same help_zoom_index key that show() reads, so the next dialog opens
            // at this zoom.
            SharedPreferences.Editor editor = PrefsHelper.getEditor(ctx, Context.MODE_PRIVATE);
            editor.putInt(ctx.getString(R.string.help_zoom_index), value);
            editor.apply();
        }
        updateZoomLabel(ctx);
        zoomScale = ((float)zoomIndex / 0.1F);
        webSettings.setTextZoom(zoomIndex);
        webView.computeScroll();
    }

    public final void updateZoomLabel(Context ctx) {
        // For a zoomIndex of 120 the label shows "120%".
        if ((zoomLabel != null) && (zoomLabel.getVisibility() == TextView.VISIBLE) && (ctx != null)) {
            String zoomIndexFormatted = zoomIndex + "%";
            zoomLabel.setText(zoomIndexFormatted);
        }
    }



    /**
     * Divides by densityDpi / 160 and truncates: at 480 dpi the factor is 3.0, so 300 px gives 100
     * dp and 301 px also gives 100.
     */
    public static int pxToDp(int px, Context ctx) {
        return (int) (px / (ctx.getResources().getDisplayMetrics().densityDpi / 160.0F));
    }

    /**
     * Each argument array serves one nesting level: the first array formats this string, and the
     * rest go to processTemplate so nested string placeholders can use them in turn. With no
     * arrays, or a null first array, getString is called without format arguments.
     */
    public static String getFormattedString(Context ctx, int id, Object[]... args) {
        String val;
        if (args.length == 0) {
            val = ctx.getString(id);
        } else {
            if (args[0] != null) {
                val = ctx.getString(id, args[0]);
            } else {
                val = ctx.getString(id);
            }
        }
        if (args.length > 1) {
            Object[][] remainingArgs = Arrays.copyOfRange(args, 1, args.length);
            return processTemplate(ctx, val, remainingArgs);
        } else {
            return processTemplate(ctx, val);
        }
    }

    // Replaces {@type/name...} placeholders with values taken from the app's resources.
    public static String processTemplate(Context ctx, String content, Object[]... args) {
        String newContent = content;
        // Matches from "{@" up to the first "}", so placeholders cannot contain nested braces.
        Pattern pv = Pattern.compile("\\{@[^\\}]*\\}");
        // The matcher keeps scanning the original text while newContent changes; String.replace
        // swaps every copy of a placeholder at once, so a later duplicate match finds nothing left
        // to replace.
        Matcher m = pv.matcher(newContent);
        while (m.find()) {
            String value = m.group(0);
            String sParam = null;
            TypedValue tv;
            TypedArray ta;
            final String defaultDate = "dd/MM/yyyy";
            if (value != null) {
                sParam = value;
                sParam = sParam.replace("{", "");
                sParam = sParam.replace("}", "");
            }
            String type = null;
            if (sParam != null) {
                // The type is the text between '@' and the first '/', lowercased:
                // "{@Color/accent}" gives "color". Every placeholder therefore needs a '/' after
                // its type.
                type = sParam.substring(1, sParam.indexOf("/")).toLowerCase();
            }
            if (type != null) {
                int id, f;
                switch (type) {
                    case "string":
                        // The lookup passes the "string/name" text after the '@' as the name;
                        // getIdentifier accepts that fully qualified form and ignores the type
                        // argument.
                        id = ctx.getResources().getIdentifier(sParam.substring(1), type, ctx.getPackageName());
                        if (id != 0) {
                            if (args.length > 0) {
                                // All argument arrays are passed on, and getFormattedString uses
                                // the first one for this string.
                                newContent = newContent.replace(value, getFormattedString(ctx, id, args));
                            } else {
                                newContent = newContent.replace(value, getFormattedString(ctx, id));
                            }
                        }
                        break;

                    // "{@string.webkit/std_text.alt_text}" looks up the two string resources
                    // std_text and alt_text; the placeholder is replaced only if both exist.
                    case "string.webkit":
                        int z = sParam.indexOf("/");
                        if (z >= 0)  {
                            String wrappedParam = sParam.substring(z + 1);
                            z = wrappedParam.indexOf(".");
                            if (z >= 0)  {
                                String stdDef = wrappedParam.substring(0, z);
                                z += 1;
                                String lisDef = wrappedParam.substring(z);
                                int idStdDef = ctx.getResources().getIdentifier(stdDef, "string", ctx.getPackageName());
                                int idLisDef = ctx.getResources().getIdentifier(lisDef, "string", ctx.getPackageName());
                                if (idStdDef != 0 && idLisDef != 0) {
                                    String valueStdDef = ctx.getString(idStdDef);
                                    String valueLisDef = ctx.getString(idLisDef);
                                    PackageInfo webViewInfo = WebView.getCurrentWebViewPackage();
                                    String valueDef = valueStdDef;
                                    // The second string is used when the current WebView package's
                                    // versionCode is at or above this threshold; if no package
                                    // info is available the first is kept.
                                    if (webViewInfo != null && webViewInfo.versionCode >= 278512410) {
                                        valueDef = valueLisDef;
                                    }
                                    // An empty chosen string leaves the placeholder in the page.
                                    if (valueDef.length() > 0) {
                                        newContent = newContent.replace(value, valueDef);
                                    }
                                }
                            }
                        }
                        break;

                    // "{@array/labels.2}" looks up "array/labels" and inserts item 2, the third
                    // entry; the index after the dot must be a decimal number.
                    case "array":
                        z = sParam.indexOf(".");
                        if (z != -1) {
                            type = sParam.substring(1, z);
                            z++;
                            sParam = sParam.substring(z);
                            if ((type != null) && (!sParam.isEmpty())) {
                                id = ctx.getResources().getIdentifier(type, "array", ctx.getPackageName());
                                if (id != 0) {
                                    String[] values = ctx.getResources().getStringArray(id);
                                    f = Integer.parseInt(sParam);
                                    // An index past the end leaves the placeholder unchanged.
                                    if (f < values.length) {
                                        newContent = newContent.replace(value, values[f]);
                                    }
                                }
                            }
                        }
                        break;

                    // Without a dot the dimen text is converted; with a dot and the suffix 1
                    // ("{@dimen/margin.1}") the raw resource text is inserted unchanged.
                    case "dimen":
                        z = sParam.indexOf(".");
                        if (z == -1) {
                            id = ctx.getResources().getIdentifier(sParam.substring(1), type, ctx.getPackageName());
                            if (id != 0) {
                                String dimenValue = ctx.getString(id);
                                if (dimenValue.toLowerCase().contains("dip") || dimenValue.toLowerCase().contains("dp") || dimenValue.toLowerCase().contains("sp")) {
                                    float floatValue = Float.parseFloat(dimenValue.toLowerCase().replaceAll("([a-z])",""));
                                    // Letters are stripped and the number is scaled by density and
                                    // rounded: "16dp" at density 2.0 gives 32.0 + 0.5, which is
                                    // cut to 32, so "32px".
                                    float dp = floatValue * ctx.getResources().getDisplayMetrics().density;
                                    int px = (int) (dp + 0.5F);
                                    String pxStr = String.valueOf(px) + "px";
                                    if (pxStr.length() > 0) {
                                        newContent = newContent.replace(value, pxStr);
                                    }
                                } else {
                                    if (dimenValue.toLowerCase().contains("%")) {
                                        // Percent values are truncated to whole numbers: "50.5%"
                                        // becomes "50%".
                                        f = (int) Float.parseFloat(dimenValue.toLowerCase().replaceAll("%","") );
                                        String val = String.valueOf(f) + "%";
                                        if (val.length() > 0) {
                                            newContent = newContent.replace(value, val);
                                        }
                                    }
                                }
                            }
                        } else {
                            type = sParam.substring(1, z);
                            z++;
                            sParam = sParam.substring(z);
                            if ((type != null) && (!sParam.isEmpty()) && (sParam.equalsIgnoreCase("1"))) {
                                id = ctx.getResources().getIdentifier(type, "dimen", ctx.getPackageName());
                                if (id != 0) {
                                    newContent = newContent.replace(value, ctx.getString(id));
                                }
                            }
                        }
                        break;

                    case "integer":
                        // "{@integer/columns}" inserts the integer in decimal; a lookup that
                        // throws leaves the placeholder.
                        id = ctx.getResources().getIdentifier(sParam.substring(1), type, ctx.getPackageName());
                        if (id != 0) {
                            Integer intVal = null;
                            try {
                                intVal = ctx.getResources().getInteger(id);
                                String intValStr = String.valueOf(intVal);
                                if (intValStr.length() > 0) {
                                    newContent = newContent.replace(value, intValStr);
                                }
                            } catch (Exception e) {
                                // ignored
                            }
                        }
                        break;

                    // Unlike the other cases, color always replaces the placeholder, with an empty
                    // string if the resource is not found.
                    case "color":
                        z = sParam.indexOf(".");
                        if (z == -1) {
                            String cols = "";
                            id = ctx.getResources().getIdentifier(sParam.substring(1), type, ctx.getPackageName());
                            if (id != 0) {
                                cols = ctx.getString(id);
                            }
                            newContent = newContent.replace(value, cols);
                        } else {
                            type = sParam.substring(1, z);
                            z++;
                            sParam = sParam.substring(z);
                            if (type != null) {
                                String newColor = "";
                                id = ctx.getResources().getIdentifier(type, "color", ctx.getPackageName());
                                if (id != 0) {
                                    newColor = ctx.getString(id);
                                    // The suffix 1 removes the alpha pair from a nine-character
                                    // color: "#ff112233" becomes "#112233".
                                    if (sParam.equalsIgnoreCase("1")) {
                                        if (newColor.length() == 9) {
                                            newColor = newColor.substring(0, 1) + newColor.substring(3);
                                        }
                                    }
                                }
                                newContent = newContent.replace(value, newColor);
                            }
                        }
                        break;

                    // "{@attr.color/colorAccent}" resolves that attribute of the app's package
                    // through the current theme.
                    case "attr.color":
                        z = sParam.indexOf("/");
                        if (z != -1) {
                            z++;
                            sParam = sParam.substring(z);
                            if ((!sParam.isEmpty())) {
                                id = ctx.getResources().getIdentifier(sParam, "attr", ctx.getPackageName());
                                if (id != 0) {
                                    tv = new TypedValue();
                                    if (ctx.getTheme().resolveAttribute(id, tv, true)) {
                                        // A resolved 0xff336699 gives "ff336699", which becomes
                                        // "#336699"; if the attribute does not resolve, the
                                        // placeholder stays.
                                        String colorConverted = Integer.toHexString(tv.data);
                                        // drop the alpha byte
                                        if (colorConverted.length() == 8) { colorConverted = colorConverted.substring(2,8); }
                                        newContent = newContent.replace(value, "#" + colorConverted);
                                    }
                                }
                            }
                        }
                        break;

                    case "style":
                        // style placeholders are resolved but never substituted
                        z = sParam.indexOf("#");
                        if (z != -1) {
                            type = sParam.substring(1, z);
                            z++;
                            sParam = sParam.substring(z);
                            if ((type != null) && (!sParam.isEmpty())) {
                                id = ctx.getResources().getIdentifier(type, "style", ctx.getPackageName());
                                if (id != 0) {
                                    tv = new TypedValue();
                                    Resources.Theme theme = ctx.getTheme();
                                    theme.resolveAttribute(R.attr.imageButtonStyle, tv, true);
                                    int[] attrs = new int[]{ android.R.attr.background };
                                    ta = ctx.obtainStyledAttributes(id, attrs);
                                    int idResource = ta.getResourceId(0, android.R.color.black);
                                    ta.recycle();
                                }
                            }
                        }
                        break;

                    // The text after the first '/' is read as "<date in dd/MM/yyyy>.<language
                    // tag>" with an optional ",<style>"; the date's own slashes do no harm because
                    // only the first '/' and the first '.' are searched.
                    case "date":
                        z = sParam.indexOf("/");
                        if (z >= 0) {
                            String timestampParam = sParam.substring(z + 1);
                            z = timestampParam.indexOf(".");
                            if (z != -1) {
                                String inputDate = timestampParam.substring(0, z);
                                z += 1;
                                String localeStr = timestampParam.substring(z);
                                // The style defaults to DateFormat.LONG; a suffix such as ",2"
                                // selects DateFormat.MEDIUM, and a suffix that is not a number
                                // keeps LONG.
                                int fmt = DateFormat.LONG;
                                z = localeStr.indexOf(",");
                                if (z != -1) {
                                    String fmtStr = localeStr.substring(z + 1);
                                    localeStr = localeStr.substring(0, z);
                                    try {
                                        fmt = Integer.parseInt(fmtStr);
                                    } catch (Exception e) {
                                        // keeps the default style
                                    }
                                }
                                // The same locale is used to parse the fixed dd/MM/yyyy input and
                                // to format the output.
                                Locale locale = Locale.forLanguageTag(localeStr);
                                SimpleDateFormat dateParse = new SimpleDateFormat(defaultDate, locale);
                                // A date that does not parse, or a style number DateFormat
                                // rejects, throws here and leaves the placeholder in place.
                                try {
                                    Date d = dateParse.parse(inputDate);
                                    if (d != null) {
                                        DateFormat df = DateFormat.getDateInstance(fmt, locale);
                                        String formattedDate = df.format(d);
                                        newContent = newContent.replace(value, formattedDate);
                                    }
                                } catch (Exception e) {
                                    // ignored
                                }
                            }
                        }
                        break;

                }
            }
        }
        // Placeholders that match no case, or whose lookup fails, are left as they are in the
        // returned text.
        return newContent;
    }

}
