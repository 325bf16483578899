/*
 * Gathers stateless static helpers for the app's screens and its device-controls service:
 * permission checks and intents that open system pages, SDK and build checks, vibration and
 * network tests, dp and colour conversions, dialogs, snackbars, notifications and a numeric input
 * filter. Nothing is cached between calls, and each method reads fresh from the Context, Activity
 * or Build fields it is given. The system-page openers go through startPage, and openBrowser and
 * sendEmail use the same try/catch, so a screen the device lacks turns into a short "not
 * supported" toast instead of a crash. The static click handlers near the end take the same
 * arguments as dialog and snackbar clicks.
 */
package it.zenreno.quickdevicecontrols;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;

import it.zenreno.libs.supportlib.navbar.java.NavigationView;
import it.zenreno.libs.supportutils.mainactivitytutorial.TutorialActivity;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import tutorial.TutorialPage;

/**
 * Static helpers shared by the activities, the settings screens and the device controls:
 * permissions, system pages, platform checks, dialogs, messages and formatting.
 */
public final class Utils {

    /**
     * Throwing, and not just being private, also stops reflection from creating an instance.
     */
    private Utils() {
        throw new RuntimeException("Utility Class");
    }

    //**********************************************************************************************
    // PERMISSIONS AND SYSTEM PAGES
    //**********************************************************************************************

    // WRITE_SECURE_SETTINGS can only be granted with adb
    public static boolean hasWriteSecureSettingsPermission(Context context) {
        // True only for an exact grant; denied and never-granted both give false, and nothing is
        // requested.
        return context.checkSelfPermission(Manifest.permission.WRITE_SECURE_SETTINGS) == PackageManager.PERMISSION_GRANTED;
    }

    // "Modify system settings" special access
    public static boolean checkSystemWritePermission(Context context) {
        // Reflects the per-app toggle on the page that callSystemWritePermission opens.
        return Settings.System.canWrite(context);
    }

    public static void callSystemWritePermission(Context context) {
        // The "package:" URI opens the settings screen on this app's own toggle instead of the
        // list of all apps.
        startPage(context, new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + context.getPackageName())));
    }

    public static boolean checkNetworkBluetoothPermission(Context context) {
        // Returns true only when the permission is currently granted; it does not ask for it.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkDisplayOverOtherAppsPermission(Context context) {
        // This special access is granted on a system page, not through a runtime request;
        // askDisplayOverOtherAppsPermission opens that page.
        return Settings.canDrawOverlays(context);
    }

    public static void askDisplayOverOtherAppsPermission(Activity activity) {
        // As with the write-settings page, the package URI preselects this app.
        startPage(activity, new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName())));
    }

    public static void callAppSettingsPage(Context context) {
        // Uri.fromParts builds the same "package:<name>" form as the string concatenations above,
        // with the scheme-specific part encoded.
        startPage(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null)));
    }

    // Starts a system page in a new task; a device without it gets the "not supported" message
    private static void startPage(Context context, Intent intent) {
        // Adding the flag and starting share one try, so a failure in either step only shows the
        // toast.
        try {
            // A start from a non-Activity context, such as a service or the application context,
            // throws without a new task; Activities accept the flag too.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (RuntimeException e) {
            MyDebug.Log_e("___startPage___", e.getMessage());
            // The toast is all the user sees; the log line above keeps the detail.
            Toast.makeText(context, context.getString(R.string.FunctionNotSupported), Toast.LENGTH_SHORT).show();
        }
    }

    //**********************************************************************************************
    // PLATFORM AND BUILD
    //**********************************************************************************************

    // Settings panels exist from Android 10 (Q)
    public static boolean isQandroidRelease() {
        // Tests the running device and not the app's target: a device on API 28 gives false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isTargetSdk29(Context context) {
        // Unlike isQandroidRelease, this reads the app's declared targetSdkVersion, which does not
        // depend on the device; 29 and above give true.
        return context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q;
    }

    // The store build (googlestore) is not the premium variant
    public static boolean isPremiumVariant() {
        // The flavour name is compiled into BuildConfig, so the result is fixed per build; every
        // flavour other than "googlestore" counts as premium.
        return !BuildConfig.FLAVOR.equals("googlestore");
    }

    public static boolean isRunningUnderEmulator() {
        // Any single match is enough; goldfish and ranchu are the emulator's hardware names, and a
        // device whose strings merely contain one of these tokens counts too.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu");
    }

    // Name of an Android release, "" when the level is unknown
    public static String getAndroidOSName(int sdkInt, boolean withVersion, boolean withApiLevel) {
        String name;
        // Only levels from R (API 30) upward have names; sdkInt 29 reaches default and returns ""
        // at once, without the optional suffixes.
        switch (sdkInt) {
            case Build.VERSION_CODES.R: name = "Android 11"; break;
            case Build.VERSION_CODES.S: name = "Android 12"; break;
            case Build.VERSION_CODES.S_V2: name = "Android 12L"; break;
            case Build.VERSION_CODES.TIRAMISU: name = "Android 13"; break;
            case Build.VERSION_CODES.UPSIDE_DOWN_CAKE: name = "Android 14"; break;
            case Build.VERSION_CODES.VANILLA_ICE_CREAM: name = "Android 15"; break;
            // A literal level is matched in the same way as the named constants above.
            case 36: name = "Android 16"; break;
            default: return "";
        }
        // The release string is that of the running device, not of sdkInt: getAndroidOSName(33,
        // true, false) on an Android 14 phone gives "Android 13 (14)".
        if (withVersion) name += " (" + Build.VERSION.RELEASE + ")";
        // With (34, false, true) the result is "Android 14 API 34".
        if (withApiLevel) name += " API " + sdkInt;
        return name;
    }

    public static void writeLogCurrentBuild() {
        // One debug line gives the app id, the version name and code, the build variant, and the
        // device make, model and API level.
        MyDebug.Log_d("___CurrentBuild___", BuildConfig.APPLICATION_ID + " " + BuildConfig.VERSION_NAME
                + " (" + BuildConfig.VERSION_CODE + ") " + BuildConfig.BuildVariantStr
                + " - " + Build.MANUFACTURER + " " + Build.MODEL + " API " + Build.VERSION.SDK_INT);
    }

    // The system config decides whether apps may change the night mode without MODIFY_DAY_NIGHT_MODE
    public static boolean getLockDayNightMode(Context context) {
        // Resources.getSystem reads the framework's own resources, where this config flag lives,
        // not the app's.
        Resources system = Resources.getSystem();
        // getIdentifier returns 0 when the device's framework has no resource of that name.
        int id = system.getIdentifier("config_lockDayNightMode", "bool", "android");
        // The && chain keeps getBoolean from running with id 0, which would throw
        // Resources.NotFoundException; true means locked for this app, with the flag set and the
        // permission missing.
        return id != 0 && system.getBoolean(id)
                && context.checkSelfPermission("android.permission.MODIFY_DAY_NIGHT_MODE") != PackageManager.PERMISSION_GRANTED;
    }

    // Custom night mode type (schedule or bedtime), from Android 13
    public static int getCurrentCustomTypeMode(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // getNightModeCustomType exists only from API 33, so older devices and a missing service
        // get UNKNOWN instead of a call that would fail.
        if (uiModeManager == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
            return UiModeManager.MODE_NIGHT_CUSTOM_TYPE_UNKNOWN;
        return uiModeManager.getNightModeCustomType();
    }

    //**********************************************************************************************
    // DEVICE CONTROLS OPTIONS
    //**********************************************************************************************

    // There is no setting for these: the panels of Android 10 are used where they exist
    public static boolean getPreferenceWidgetPanelAndroidQ(Context context, int panelKind) {
        return true;
    }

    public static boolean getPreferenceWidgetPlaySound(Context context) {
        return true;
    }

    public static boolean getPreferenceWidgetViewPanel(Context context) {
        return true;
    }

    public static void performVibrate(Context context, int msec) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Devices with no vibrator and durations of zero or less do nothing; createOneShot rejects
        // a non-positive duration with IllegalArgumentException.
        if (vibrator != null && vibrator.hasVibrator() && msec > 0)
            vibrator.vibrate(VibrationEffect.createOneShot(msec, VibrationEffect.DEFAULT_AMPLITUDE));
    }

    // Publishes the controls again with the changed options
    public static void updateAllWidgets(Context context) {
        // Hands the context unchanged to DeviceControlsService's static method.
        DeviceControlsService.updateAllControls(context);
    }

    //**********************************************************************************************
    // NETWORK
    //**********************************************************************************************

    public static boolean checkNetworkConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service counts as no connection.
        if (cm == null) return false;
        // With no active network getActiveNetwork gives null and getNetworkCapabilities then gives
        // null, which the next line treats as offline.
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        // NET_CAPABILITY_INTERNET means the network claims internet access, not that the access
        // was validated, so a captive portal can still pass.
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    // An automatic update check may run: on any network if the option allows it, else on Wi-Fi or Ethernet only
    public static boolean checkOnlyWifiEthernetEnabled(Context context) {
        // The user option short-circuits before any network lookup, so the result is true even
        // with no connection at all.
        if (SettingsUtils.getPreferenceCheckUpdateUseAllNetworks(context)) return true;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        // Either Wi-Fi or Ethernet transport passes, a cellular-only link gives false, and so does
        // having no network.
        return caps != null && (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
    }

    //**********************************************************************************************
    // SCREEN
    //**********************************************************************************************

    public static int GetDeviceDPWidth(Context context) {
        // screenWidthDp belongs to the current configuration, so it changes with rotation and with
        // window size in multi-window mode.
        return context.getResources().getConfiguration().screenWidthDp;
    }

    public static int getPixelFromDp(int dp, Context context) {
        // applyDimension multiplies by the display density and the cast truncates: 10 dp at
        // density 2.625 gives 26.25, returned as 26.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static String getDisplayMetrics(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Gives text such as "1080x2400 px, 420 dpi, 411 dp".
        return dm.widthPixels + "x" + dm.heightPixels + " px, " + dm.densityDpi + " dpi, "
                + GetDeviceDPWidth(context) + " dp";
    }

    public static boolean canHideSystemBars(Activity activity) {
        // Only checks that there is a window to act on; it does not check the API level.
        return activity != null && activity.getWindow() != null;
    }

    public static void hideSystemBars(Activity activity) {
        Window window = activity.getWindow();
        // the decor view's controller: before setContentView the window has no decor yet and
        // Window.getInsetsController() would throw; a pending controller applies on attach
        WindowInsetsController controller = window.getDecorView().getWindowInsetsController();
        if (controller != null) {
            // The two bar types are OR-ed into one mask, so a single call hides both.
            controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
            // With this behaviour an edge swipe shows the bars for a moment over the content, and
            // they then hide again by themselves.
            controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }
    }

    //**********************************************************************************************
    // COLOURS AND TEXT
    //**********************************************************************************************

    public static int getThemeAccentColor(Context context, int defaultColor) {
        TypedValue value = new TypedValue();
        // The third argument resolves references, so value.data holds the final colour and not a
        // resource id; a theme without colorAccent returns the default.
        if (context.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorAccent, value, true))
            return value.data;
        return defaultColor;
    }

    // A colour attribute of the theme, looked up by name, as "#RRGGBB"
    public static String getColorAttr(Context context, String attrName, String defaultColor) {
        // The name is looked up in the app's own package, so only attributes the app declares are
        // found; 0 means there is no such name.
        int id = context.getResources().getIdentifier(attrName, "attr", context.getPackageName());
        TypedValue value = new TypedValue();
        if (id != 0 && context.getTheme().resolveAttribute(id, value, true))
            return String.format("#%06X", value.data & 0xFFFFFF);
        return defaultColor;
    }

    public static Spanned getSpannedHTMLCode(String html) {
        // FROM_HTML_MODE_LEGACY separates block elements with two newlines, as the older
        // one-argument fromHtml did.
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }

    public static String getTimefromlong(long millis) {
        // Short date style and medium time style, which includes seconds, in the default locale
        // and time zone.
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(new Date(millis));
    }

    public static String formatSizeString(long bytes, int decimals) {
        final String[] units = {"B", "KB", "MB", "GB", "TB"};
        double size = bytes;
        int unit = 0;
        // Each pass divides by 1024 and moves up one unit, with TB as the last: 1536 bytes gives
        // 1.5 KB, and 1024 TB or more stays in TB.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // Negative decimals are clamped to 0 so the pattern stays valid: (1536, 2) gives "1.50 KB"
        // with the locale's decimal separator, and negative byte counts skip the loop, so -5 gives
        // "-5 B".
        return String.format(Locale.getDefault(), "%." + Math.max(decimals, 0) + "f %s", size, units[unit]);
    }

    public static int compareStrings(String first, String second) {
        // Orders the two strings ignoring case; a null first argument throws NullPointerException.
        return first.compareToIgnoreCase(second);
    }

    public static void tintToolbarActionButtons(Menu menu, Context context) {
        for (int i = 0; i < menu.size(); i++)
            tintSingleToolbarActionButton(menu.getItem(i), context);
    }

    // Action icons take the colour of the text on the toolbar (colorOnPrimary)
    public static void tintSingleToolbarActionButton(MenuItem item, Context context) {
        Drawable icon = item.getIcon();
        // Items without an icon are left alone.
        if (icon == null) return;
        TypedValue value = new TypedValue();
        // Falls back to white when the theme lacks colorOnPrimary.
        int color = context.getTheme().resolveAttribute(com.google.android.material.R.attr.colorOnPrimary, value, true)
                ? value.data : Color.WHITE;
        // mutate gives this icon its own drawable state, so the filter does not tint other users
        // of the same cached drawable; SRC_IN keeps the icon's shape and replaces its colour.
        icon.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        // Setting the icon again makes the item show the tinted drawable.
        item.setIcon(icon);
    }

    //**********************************************************************************************
    // NAVIGATION
    //**********************************************************************************************

    public static void setNavigationBarChecked(Activity activity, int menuItemId, int navigationViewId) {
        NavigationView navigationView = activity.findViewById(navigationViewId);
        // A layout without this navigation view is passed over quietly.
        if (navigationView != null)
            navigationView.setCheckedItem(menuItemId);
    }

    public static void openBrowser(Context context, String url) {
        try {
            // Uri.parse does not validate, so a string that no app can handle ends in the catch.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (RuntimeException e) {
            Toast.makeText(context, context.getString(R.string.FunctionNotSupported), Toast.LENGTH_SHORT).show();
        }
    }

    public static void sendEmail(Activity activity) {
        // ACTION_SENDTO with a mailto URI offers only apps that handle mailto, which are email
        // apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.settings_app_support_email)));
        // The subject carries the app name and version name, so a support mail states which build
        // it comes from.
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " " + BuildConfig.VERSION_NAME);
        try {
            // The call is made from an Activity, so unlike openBrowser no new-task flag is added.
            activity.startActivity(intent);
        } catch (RuntimeException e) {
            Toast.makeText(activity, activity.getString(R.string.FunctionNotSupported), Toast.LENGTH_SHORT).show();
        }
    }

    // The tutorial pages: adding the tiles, the settings and the help
    public static void runTutorial(Context context) {
        ArrayList<TutorialPage> pages = new ArrayList<>();
        // Only the first page passes a second drawable that differs from its first, and it is the
        // only page with 1 as the last argument.
        pages.add(new TutorialPage(R.string.tutorial_page_controls, R.color.tutorial_page_controls, R.drawable.tutorial_controls, R.drawable.tutorial_controls_it, 1));
        pages.add(new TutorialPage(R.string.tutorial_page_settings, R.color.tutorial_page_settings, R.drawable.tutorial_settings, R.drawable.tutorial_settings, 0));
        pages.add(new TutorialPage(R.string.tutorial_page_help, R.color.tutorial_page_help, R.drawable.tutorial_help, R.drawable.tutorial_help, 0));
        Intent intent = new Intent(context, TutorialActivity.class);
        // TutorialActivity must read the list under the same "arrayList" key; the pages are passed
        // as Parcelables.
        intent.putParcelableArrayListExtra("arrayList", pages);
        // Lets a non-Activity context start the tutorial.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // Restarts the settings so that imported or reset values show
    public static void settingsRestartAfterReset(Activity activity) {
        Intent intent = new Intent(activity, SettingsActivity.class);
        // CLEAR_TASK with NEW_TASK removes the task's activities before the fresh settings screen
        // starts, so no older settings instance stays on the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The current activity is already finishing when the new one launches.
        activity.finish();
        activity.startActivity(intent);
    }

    //**********************************************************************************************
    // DIALOGS AND MESSAGES
    //**********************************************************************************************

    // Preference dialogs take 90% of the screen width, the others 80%
    public static void setAlertDialogWidth(Context context, AlertDialog dialog, boolean preferenceDialog) {
        if (dialog == null || dialog.getWindow() == null) return;
        // Multiplies before dividing in integers: 1080 px gives 972 for preference dialogs and 864
        // for the others.
        int width = context.getResources().getDisplayMetrics().widthPixels * (preferenceDialog ? 90 : 80) / 100;
        // Only the width is fixed; the height still wraps the content.
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static void materialDisplayMessage(Activity activity, String message, String title, boolean nonCancelable,
                                              View.OnClickListener callback, String buttonText) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        // The flag is inverted: nonCancelable true blocks dismissal by back and by outside touch.
        builder.setCancelable(!nonCancelable);
        builder.setPositiveButton(android.R.string.ok, new DialogActionListener(1));
        // The neutral button appears only when both a callback and a label are given.
        if (callback != null && buttonText != null)
            builder.setNeutralButton(buttonText, (dialog, which) -> callback.onClick(((AlertDialog) dialog).getButton(which)));
        // show() creates the dialog views, so the lookup below can find the message view, which
        // does not exist before the dialog is shown.
        AlertDialog dialog = builder.show();
        View messageView = dialog.findViewById(android.R.id.message);
        if (messageView instanceof TextView)
            ((TextView) messageView).setTextIsSelectable(true);
    }

    public static void onDialogPositiveClick(DialogInterface dialog, int which) {
        // dismiss fires only OnDismissListener, not OnCancelListener.
        dialog.dismiss();
    }

    public static void onDialogNegativeClick(DialogInterface dialog, int which) {
        // cancel also fires any OnCancelListener before the dialog is dismissed, unlike the
        // positive and neutral handlers.
        dialog.cancel();
    }

    public static void onDialogNeutralClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public static void displaySnackBarMultilinebyResource(Activity activity, int viewId, int stringId) {
        View view = activity.findViewById(viewId);
        // Without the anchor view no snackbar is shown.
        if (view == null) return;
        Snackbar snackbar = Snackbar.make(view, activity.getString(stringId), Snackbar.LENGTH_LONG);
        // The id belongs to Material's own snackbar layout.
        TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        // Snackbar text is cut at two lines by default; five lines fit longer resource strings.
        if (textView != null)
            textView.setMaxLines(5);
        snackbar.setAction(android.R.string.ok, new ViewClickListener(snackbar, 1));
        snackbar.show();
    }

    public static void onMessageActionClick(Snackbar snackbar, View view) {
        snackbar.dismiss();
    }

    public static void onMessageDismissClick(Snackbar snackbar, View view) {
        snackbar.dismiss();
    }

    //**********************************************************************************************
    // NOTIFICATIONS
    //**********************************************************************************************

    public static void createUrgentNotificationChannel(Context context, String channelId, String name, String description) {
        // IMPORTANCE_HIGH lets this channel's notifications appear as heads-up; once a channel id
        // exists, creating it again does not change its importance.
        NotificationChannel channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription(description);
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        if (nm != null)
            nm.createNotificationChannel(channel);
    }

    public static void displayStatusBarUrgentNotification(Context context, String title, String text, String channelId, int notificationId) {
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        if (nm == null) return;
        // setPriority only takes effect below Android 8; with channels the channel's importance
        // decides.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(text)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true);
        // Reusing a notificationId replaces the shown notification instead of adding another.
        nm.notify(notificationId, builder.build());
    }

    //**********************************************************************************************
    // INPUT FILTER
    //**********************************************************************************************

    // Accepts an edit only when the resulting text is a number within [min, max]
    public static class InputFilterMinMax implements InputFilter {
        private final int min;
        private final int max;

        public InputFilterMinMax(String min, String max) {
            // Bounds that are not integers throw NumberFormatException at construction.
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Builds the text as it would be after the edit: the kept head of dest, the inserted
            // slice of source, then the kept tail; with dest "12", typing "5" at index 2 gives
            // "125".
            String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                    + dest.subSequence(dend, dest.length());
            // Clearing the field is allowed; an empty value is refused when it is saved
            if (result.isEmpty()) return null;
            try {
                int value = Integer.parseInt(result);
                // With min 1 and max 100 and text "10", typing "0" gives "100" and is kept;
                // another "0" gives "1000" and is refused.
                if (value >= min && value <= max) return null;
            } catch (NumberFormatException e) {
                // not a number
            }
            // Returning "" replaces the inserted text with nothing, so the field keeps its old
            // content, while null accepts the edit as typed.
            return "";
        }
    }
}
