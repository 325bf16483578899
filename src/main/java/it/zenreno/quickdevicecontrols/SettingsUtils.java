/*
 * Reads and writes the app's settings as typed values, mostly in the default shared-preferences
 * file, each under a key named by a string resource except the two multi-select lists, which use
 * literal keys. Several setters take their editor from PrefsHelper.getEditor, while every getter
 * opens the default file by name. Getters supply defaults and, for several integers, clamp or
 * reset out-of-range values, so callers and the XML export see normalized values. The stored theme
 * code drives the three theme methods, which pick a style resource for an activity.
 * settingsWritetoXmlFile serializes the current values through the getters, and
 * settingsReadFromXmlFile feeds a parsed document back through the setters, then calls
 * Utils.settingsRestartAfterReset.
 */
package it.zenreno.quickdevicecontrols;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import android.preference.PreferenceManager;

import helpers.HelpWindowPrefs;
import helpers.PrefsHelper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Document;
import org.xmlpull.v1.XmlSerializer;

/**
 * Stateless holder of static helpers: each preference method looks up its SharedPreferences
 * afresh, so nothing is cached and the methods can be called in any order.
 */
public final class SettingsUtils {

    /**
     * Throwing, not just being private, makes instantiation fail even through reflection.
     */
    private SettingsUtils() {
        throw new RuntimeException("Utility Class");
    }



    // Reset all options stored in shared preferences
    public static void ResetAllOptions(Context c) {
        // Addresses the default preferences file by name, the same file every getter below reads.
        SharedPreferences sp = c.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(c), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // clear() removes every key in that file, including the theme and the legacy dark-theme
        // flag, so a later getPreferenceTheme finds neither and returns 2.
        editor.clear();
        // apply() updates the in-memory copy at once and writes to disk in the background, so
        // reads right after this call already see the empty file.
        editor.apply();
    }



    // Update Activity theme on creation
    public static void SetActivityTheme(@NonNull Activity activity)               { SetBaseActivityTheme(activity, false); }

    // Update Activity theme on creation - compact menus variant
    public static void SetActivityThemeCompactMenus(@NonNull Activity activity) { SetBaseActivityTheme(activity, true ); }

    /**
     * Shared by both public theme methods; compactmenus only selects the _Compact variant of the
     * same style family. Android applies a theme set through setTheme only to views inflated
     * afterwards, so this must run before the activity's setContentView.
     */
    private static void SetBaseActivityTheme(@NonNull Activity activity, boolean compactmenus) {
        // getPreferenceTheme only returns 0..4, so one of the five cases below always matches.
        final int thememode = getPreferenceTheme(activity);

        switch (thememode) {
            case 0: //light
                if (compactmenus) activity.setTheme(R.style.AppTheme_White_Theme_Compact);
                else activity.setTheme(R.style.AppTheme_White_Theme);
                break;

            case 1: //dark
                if (compactmenus) activity.setTheme(R.style.AppTheme_Dark_Theme_Compact);
                else activity.setTheme(R.style.AppTheme_Dark_Theme);
                break;

            // Code 2 is also the value getPreferenceTheme returns for a missing or out-of-range
            // setting.
            case 2: //light single window dark
                if (compactmenus) activity.setTheme(R.style.AppTheme_WhiteDark_Theme_Compact);
                else activity.setTheme(R.style.AppTheme_WhiteDark_Theme);
                break;

            case 3: // black and white theme - dark
                if (compactmenus) activity.setTheme(R.style.AppTheme_Black_Theme_Compact);
                else activity.setTheme(R.style.AppTheme_Black_Theme);
                break;

            case 4: // white and black theme - light
                if (compactmenus) activity.setTheme(R.style.AppTheme_WhiteBlack_Theme_Compact);
                else activity.setTheme(R.style.AppTheme_WhiteBlack_Theme);
                break;

            // Not reached while getPreferenceTheme keeps its result within 0..4; the activity
            // would then keep the theme it already has.
            default:
                break;
        }

        // Full-screen mode is applied after the theme and only on this path; SetTransparentTheme
        // does not touch the system bars.
        if (getPreferenceUseFullScreenMode(activity))
            Utils.hideSystemBars(activity);
    }


    /**
     * Maps the same five theme codes to the _Transparent styles, with no compact variant and no
     * full-screen handling; like the other theme methods it must run before views are inflated.
     */
    public static void SetTransparentTheme(Activity activity)
    {
        // A null activity is ignored instead of throwing.
        if (activity == null) return;

        // Same normalized 0..4 code as SetBaseActivityTheme uses, so both always agree on the
        // theme family.
        final int thememode = getPreferenceTheme(activity);

        switch (thememode) {
            case 0: //light
                activity.setTheme(R.style.AppTheme_White_Theme_Transparent);
                break;

            case 1: //dark
                activity.setTheme(R.style.AppTheme_Dark_Theme_Transparent);
                break;

            case 2: //light single window dark
                activity.setTheme(R.style.AppTheme_WhiteDark_Theme_Transparent);
                break;

            case 3: // black and white theme - dark
                activity.setTheme(R.style.AppTheme_Black_Theme_Transparent);
                break;

            case 4: // white and black theme - light
                activity.setTheme(R.style.AppTheme_WhiteBlack_Theme_Transparent);
                break;

            default:
                break;
        }
    }



    // Change theme of application
    public static void SetPreferenceTheme(@NonNull Activity activity, int theme_code) {
        // Save selected theme to preferences in order to be restored later
        SharedPreferences sp = activity.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(activity), Context.MODE_PRIVATE);
        // The code is stored as given, with no range check; getPreferenceTheme maps anything
        // outside 0..4 to 2 when read, e.g. storing 9 reads back as 2.
        SharedPreferences.Editor ed = sp.edit();
        // Once this int key holds anything but -1, getPreferenceTheme stops consulting the legacy
        // dark-theme flag, although that flag stays in the file.
        ed.putInt(activity.getString(R.string.flag_app_maintheme), theme_code);
        ed.apply();
    }



    // Get app theme
    // returns: 0=light, 1=dark, 2=light (single window dark), 3=black and white, 4=white and black)
    public static int getPreferenceTheme(@NonNull Context context) {
        int theme;

        SharedPreferences sp = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);

        // -1 doubles as the "missing" marker, so an explicitly stored -1 takes the same path as an
        // absent key.
        theme = sp.getInt(context.getString(R.string.flag_app_maintheme), -1);

        if (theme == -1) {
            // Preference key for theme has never been set.
            // First check if the old dark theme key exists...
            boolean old_theme = sp.contains(context.getString(R.string.flag_theme_dark));
            // Logged on every call that reaches this branch.
            MyDebug.Log_d("___OLD KEY___", String.valueOf(old_theme));
            // The migrated value is only returned, never saved, so this lookup repeats on each
            // call until SetPreferenceTheme writes the int key.
            if (old_theme) {
                // Yes, read old dark theme flag value and convert it to the new scheme...
                boolean valueTheme = sp.getBoolean(context.getString(R.string.flag_theme_dark), true);
                // contains() was true, so the stored boolean decides: true gives 1 (dark), false
                // gives 0 (light).
                if (valueTheme)
                    theme = 1; // dark theme
                else
                    theme = 0; // light theme
            } else {
                // No old key either: use the default theme
                theme = 2;
            }
        } else if (theme < 0 || theme > 4) {
            // Out of range value: use the default theme
            theme = 2;
        }


        // Always within 0..4: e.g. stored 3 gives 3, stored 7 gives 2, and no int key with no
        // legacy key gives 2.
        return theme;
    }











    // Check if full screen mode is enabled
    public static boolean getPreferenceUseFullScreenMode(@NonNull Context context) {
        SharedPreferences sp = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);

        // False when the key is absent, which is also the state right after ResetAllOptions.
        return sp.getBoolean(context.getString(R.string.flag_enable_full_screen), false);
    }

    // Set flag for full screen mode
    public static void setPreferenceUseFullScreenMode(@NonNull Activity activity, boolean enabled) {
        // Returns without saving when activity is null.
        if (activity == null) return;

        SharedPreferences sp = activity.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(activity), Context.MODE_PRIVATE);

        SharedPreferences.Editor ed = sp.edit();
        ed.putBoolean(activity.getString(R.string.flag_enable_full_screen), enabled);
        ed.apply();
    }

    // Check if badges still needs to be shown navigation bar
    public static boolean getPreferenceShowBadgesNavigationBar(@NonNull Context context) {
        SharedPreferences sp = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);

        // False when unset, so badges are off until this flag is saved.
        return sp.getBoolean(context.getString(R.string.flag_show_badges_navbar), false);
    }

    // Set flag for badges in navigation bar
    public static void setPreferenceShowBadgesNavigationBar(@NonNull Activity activity, boolean enabled) {
        if (activity == null) return;

        SharedPreferences sp = activity.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(activity), Context.MODE_PRIVATE);

        SharedPreferences.Editor ed = sp.edit();
        ed.putBoolean(activity.getString(R.string.flag_show_badges_navbar), enabled);
        ed.apply();
    }








    // Set option for min brightness level in the app
    public static void setPreferenceWidgetBrightnessMin(@NonNull Context context, int seekbarvalue) {
        // Editor comes from PrefsHelper.getEditor while getPreferenceWidgetBrightnessMin opens the
        // default file directly; both must address the same file for the value to round-trip.
        SharedPreferences.Editor editor = PrefsHelper.getEditor(context, Context.MODE_PRIVATE);

        // Stored as given, without clamping and without comparison to the max value.
        editor.putInt(context.getString(R.string.flag_widget_brightness_min), seekbarvalue);
        editor.apply();
    }

    // Get option for min brightness level in the app (-1 = not selected)
    public static int getPreferenceWidgetBrightnessMin(@NonNull Context context) {
        SharedPreferences sp = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);

        // -1 is the unset marker; settingsWritetoXmlFile exports it unchanged and
        // settingsReadFromXmlFile passes it back as the fallback.
        return sp.getInt(context.getString(R.string.flag_widget_brightness_min), -1);
    }

    // Set option for max brightness level in the app
    public static void setPreferenceWidgetBrightnessMax(@NonNull Context context, int seekbarvalue) {
        // Same editor source as the min setter; the value is not checked against the stored
        // minimum.
        SharedPreferences.Editor editor = PrefsHelper.getEditor(context, Context.MODE_PRIVATE);

        editor.putInt(context.getString(R.string.flag_widget_brightness_max), seekbarvalue);
        editor.apply();
    }

    // Get option for max brightness level in the app (-1 = not selected)
    public static int getPreferenceWidgetBrightnessMax(@NonNull Context context) {
        SharedPreferences sp = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);

        // -1 again means unset, independently of the minimum, so either bound can be set alone.
        return sp.getInt(context.getString(R.string.flag_widget_brightness_max), -1);
    }






    // Set option for dnd widget
    public static void setPreferenceWidgetEnableDNDManagement(@NonNull Context context, boolean enableDND) {
        // Editor from PrefsHelper; the getter reads the default file under the same resource key.
        SharedPreferences.Editor editor = PrefsHelper.getEditor(context, Context.MODE_PRIVATE);

        editor.putBoolean(context.getString(R.string.flag_dnd_mgt_toggle), enableDND);
        editor.apply();
    }

    // Get option for dnd widget
    public static boolean getPreferenceWidgetEnableDNDManagement(@NonNull Context context) {
        SharedPreferences sp = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);

        // False when unset, so DND handling starts disabled.
        return sp.getBoolean(context.getString(R.string.flag_dnd_mgt_toggle), false);
    }






    // Set option for screen timeout management widget
    public static void setPreferenceWidgetEnableScreenTimeoutManagement(@NonNull Context context, boolean enableScreenTimeout) {
        // Only the on/off flag; the chosen timeout values are kept separately by
        // setPreferenceScreenTimeoutValuesManagement.
        SharedPreferences.Editor editor = PrefsHelper.getEditor(context, Context.MODE_PRIVATE);

        editor.putBoolean(context.getString(R.string.flag_screen_timeout_mgt_toggle), enableScreenTimeout);
        editor.apply();
    }

    // Get option for screen timeout management widget
    public static boolean getPreferenceWidgetEnableScreenTimeoutManagement(@NonNull Context context) {
        SharedPreferences sp = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);

        // False when unset.
        return sp.getBoolean(context.getString(R.string.flag_screen_timeout_mgt_toggle), false);
    }





    // Set option for root access
    public static void setPreferenceRootAccess(@NonNull Context context, boolean rootaccess) {
        // Stored as given; the same key is used by the getter, the export and the import.
        SharedPreferences.Editor editor = PrefsHelper.getEditor(context, Context.MODE_PRIVATE);

        editor.putBoolean(context.getString(R.string.flag_widget_rootaccess), rootaccess);
        editor.apply();
    }

    // Get option for root access shortcut
    public static boolean getPreferenceRootAccess(@NonNull Context context) {
        SharedPreferences sp = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);

        // False when unset, including right after ResetAllOptions.
        return sp.getBoolean(context.getString(R.string.flag_widget_rootaccess), false);
    }






    // Set option for data enabled status widget
    public static void setPreferenceDataEnabledStatusSeekbar(@NonNull Context context, int status) {
        // Stored as given, without a range check.
        SharedPreferences.Editor editor = PrefsHelper.getEditor(context, Context.MODE_PRIVATE);

        editor.putInt(context.getString(R.string.flag_widget_data_enabled_status), status);
        editor.apply();
    }

    // Get option for data enabled status widget
    public static int getPreferenceDataEnabledStatusSeekbar(@NonNull Context context) {
        SharedPreferences sp = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);

        // Default is 0, not -1, so an unset value and an explicit 0 look the same to callers.
        return sp.getInt(context.getString(R.string.flag_widget_data_enabled_status), 0);
    }






    // Set option for quick settings widget
    public static void setPreferenceQSManagement(@NonNull Context context, int evaluationmode) {
        // Stored unchecked; getPreferenceQSManagement resets out-of-range values to 0 when read.
        SharedPreferences.Editor editor = PrefsHelper.getEditor(context, Context.MODE_PRIVATE);

        editor.putInt(context.getString(R.string.flag_qs_management), evaluationmode);
        editor.apply();
    }

    // Get option for quick settings widget
    // Out of range values fall back to 0 (default)
    public static int getPreferenceQSManagement(@NonNull Context context) {
        // Returns the default mode 0 for a null context before touching resources.
        if (context == null) return 0;

        int mode = 0;
        try {
            // The accepted range comes from the length of the dark_theme_switch_values array, so
            // adding an entry there widens the valid modes without changing this code.
            String[] values = context.getResources().getStringArray(R.array.dark_theme_switch_values);
            // E.g. a three-entry array gives maxvalue 2, so stored 0..2 pass through and 3 is
            // reset to 0.
            final int maxvalue = values.length - 1;

            SharedPreferences sp = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);

            mode = sp.getInt(context.getString(R.string.flag_qs_management), 0);

            // Both ends reset to 0 rather than clamping: -1 and any value above maxvalue both
            // become 0.
            if (mode < 0) mode = 0;
            else
            if (mode > maxvalue) mode = 0;
        } catch (Exception e) {
            // Failures are only logged; mode still holds 0 if the resource or preference lookup
            // threw before assignment.
            MyDebug.Log_d("___getPreferenceQSManagement___", e.toString());
        }

        // Always within 0..maxvalue, or 0 after a failure.
        return mode;
    }






    // Set option for open dark theme settings
    public static void setPreferenceOpenDarkThemeSettings(@NonNull Context context, boolean enabled) {
        // Editor from PrefsHelper; stored as given.
        SharedPreferences.Editor editor = PrefsHelper.getEditor(context, Context.MODE_PRIVATE);

        editor.putBoolean(context.getString(R.string.flag_qs_opendarkthemepage), enabled);
        editor.apply();
    }

    // Get option for open dark theme settings
    public static boolean getPreferenceOpenDarkThemeSettings(@NonNull Context context) {
        SharedPreferences sp = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);

        // False when unset.
        return sp.getBoolean(context.getString(R.string.flag_qs_opendarkthemepage), false);
    }







    // Set option to use custom bedtime switch
    public static void setPreferenceUseCustomBedtime(@NonNull Context context, boolean val) {
        // Stored as given under the flag_qs_usecustombedtime key.
        SharedPreferences.Editor editor = PrefsHelper.getEditor(context, Context.MODE_PRIVATE);

        editor.putBoolean(context.getString(R.string.flag_qs_usecustombedtime), val);
        editor.apply();
    }

    // Get option to use custom bedtime switch
    public static boolean getPreferenceUseCustomBedtime(@NonNull Context context) {
        SharedPreferences sp = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);

        // False when unset.
        return sp.getBoolean(context.getString(R.string.flag_qs_usecustombedtime), false);
    }








    // Set option for digital wellbeing management
    public static void setPreferenceDigitalWellbeingManagement(@NonNull Context context, int control) {
        // Stored without a range check; the 0..2 range is enforced only when read.
        SharedPreferences.Editor editor = PrefsHelper.getEditor(context, Context.MODE_PRIVATE);

        editor.putInt(context.getString(R.string.flag_digitalwellbeing_management), control);
        editor.apply();
    }

    // Get option for digital wellbeing management
    // Valid values 0..2, out of range values fall back to 0 (default)
    public static int getPreferenceDigitalWellbeingManagement(@NonNull Context context) {
        int mode = 0;

        SharedPreferences sp = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);

        mode = sp.getInt(context.getString(R.string.flag_digitalwellbeing_management), 0);

        // E.g. stored 3 and stored -1 both read back as 0, while 1 and 2 pass through unchanged.
        if (mode < 0) mode = 0;
            else
        if (mode > 2) mode = 0;

        return mode;
    }







    // Set option for screen timeout variable fields
    public static void setPreferenceScreenTimeoutValuesManagement(@NonNull Context context, String control) {
        // A null or empty input leaves the stored list untouched, so a null or empty string from
        // settingsReadFromXmlFile overwrites nothing.
        if (control == null || control.isEmpty()) return;

        // Literal key, distinct from the flag_screen_timeout_management resource key used in the
        // XML file; the getter repeats this literal, so both must change together.
        final String SETTINGS_SCREEN_TIMEOUT_MULTISELECT_LIST = "pref_screen_timeout_multiselect_list";

        // Removing brackets and spaces
        String value = control.replace("[","").replace("]","").replace(" ","");

        // Separating in substrings the lists as CSV format
        String[] arrValue = value.split(",");

        // Logs the split entries and their count.
        MyDebug.Log_d("___setPreferenceScreenTimeoutValuesManagement___", Arrays.toString(arrValue) + " -> " + arrValue.length);

        if (arrValue != null && arrValue.length > 0) {
            // Accepts both the exported form "a,b" and a Set's text form "[a, b]": e.g. "[15, 30]"
            // becomes the set {"15","30"}. Spaces inside entries are removed too, duplicates
            // collapse, and entry order is lost because a HashSet is stored.
            Set<String> fl = new HashSet<>(Arrays.asList(arrValue));
            SharedPreferences sp = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // putStringSet replaces the whole previous set under this key.
            editor.putStringSet(SETTINGS_SCREEN_TIMEOUT_MULTISELECT_LIST, fl);
            editor.apply();
        }
    }

    // Get option screen timeout variable fields
    public static String getPreferenceScreenTimeoutValuesManagement(@NonNull Context context) {
        // Must match the literal key used by setPreferenceScreenTimeoutValuesManagement.
        final String SETTINGS_SCREEN_TIMEOUT_MULTISELECT_LIST = "pref_screen_timeout_multiselect_list";

        // Multi select list returned in CSV format
        String mode;

        SharedPreferences sp = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);

        // Entries of the screen_timeout_multilist_default_values array are the default when
        // nothing has been stored.
        Set<String> set = new HashSet<>(Arrays.asList(context.getResources().getStringArray(R.array.screen_timeout_multilist_default_values)));

        // String.valueOf on a Set gives "[a, b]", listed in the set's iteration order, so the CSV
        // order may differ from the order the values were entered.
        mode = String.valueOf(sp.getStringSet(SETTINGS_SCREEN_TIMEOUT_MULTISELECT_LIST, set));

        // Removing unuseful chars
        mode = mode.replace("[","").replace("]","").replace(" ","");

        // E.g. a stored set {"30","60"} comes back as "30,60" or "60,30"; callers should treat it
        // as unordered.
        return mode;
    }








    // Set option for DND variable fields
    public static void setPreferenceDoNotDisturbSwitchManagement(@NonNull Context context, String control) {
        // Null or empty input returns early, keeping the current DND list.
        if (control == null || control.isEmpty()) return;

        // Literal preference key; the XML file uses the separate flag_dnd_management resource key,
        // and the getter repeats this literal.
        final String SETTINGS_DND_MULTISELECT_LIST = "pref_dnd_multiselect_list";

        // Removing brackets and spaces
        String value = control.replace("[","").replace("]","").replace(" ","");

        // Separating in substrings the lists as CSV format
        String[] arrValue = value.split(",");

        MyDebug.Log_d("___setPreferenceDoNotDisturbSwitchManagement___", Arrays.toString(arrValue) + " -> " + arrValue.length);

        if (arrValue != null && arrValue.length > 0) {
            // Same parsing as the screen-timeout setter: "[1, 2, 2]" becomes {"1","2"}, with
            // brackets and spaces stripped and duplicates merged.
            Set<String> fl = new HashSet<>(Arrays.asList(arrValue));
            SharedPreferences sp = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // Overwrites the previous set as a whole.
            editor.putStringSet(SETTINGS_DND_MULTISELECT_LIST, fl);
            editor.apply();
        }
    }

    // Get option DND variable fields
    public static String getPreferenceDoNotDisturbSwitchManagement(@NonNull Context context) {
        // Must stay identical to the setter's literal key.
        final String SETTINGS_DND_MULTISELECT_LIST = "pref_dnd_multiselect_list";

        // Multi select list returned in CSV format
        String mode;

        SharedPreferences sp = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);

        // Entries of dnd_multiselect_default_values are used when the list was never stored.
        Set<String> set = new HashSet<>(Arrays.asList(context.getResources().getStringArray(R.array.dnd_multiselect_default_values)));

        // The Set's text form "[a, b]" in iteration order, so entry order is not preserved.
        mode = String.valueOf(sp.getStringSet(SETTINGS_DND_MULTISELECT_LIST, set));

        // Removing unuseful chars
        mode = mode.replace("[","").replace("]","").replace(" ","");

        // Returns bare CSV, the same shape the setter accepts, so export and import round-trip
        // through these two methods.
        return mode;
    }






    // Set vibration time for flash and vibration on system keys
    public static void setPreferenceSystemFlashVibrationDuration(@NonNull Context context, int msec) {
        // Method to store a new value for flash and vibration duration time - saved on app settings
        if (context == null) return;

        // Maximum allowed value, read from resources
        final int maxvalue = context.getResources().getInteger(R.integer.max_flash_vibration_duration);

        // Clamped to the nearest bound, unlike the QS and update-period values which reset to 0:
        // with a maximum of 500, 800 is stored as 500 and -5 as 0.
        if (msec < 0) msec = 0;
            else
        if (msec > maxvalue) msec = maxvalue;

        // Editor from PrefsHelper; the getter reads the default file under the same key.
        SharedPreferences.Editor editor = PrefsHelper.getEditor(context, Context.MODE_PRIVATE);

        editor.putInt(context.getString(R.string.flag_widget_systemflashvibrationduration), msec);
        // Stored synchronously with commit (instead of apply)
        editor.commit();
    }

    // Get vibration time for flash and vibration on system keys
    public static int getPreferenceSystemFlashVibrationDuration(@NonNull Context context) {
        // Returns 0 for a null context before reading resources.
        if (context == null) return 0;

        // Maximum allowed value, read from resources
        final int maxvalue = context.getResources().getInteger(R.integer.max_flash_vibration_duration);

        SharedPreferences sp = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);

        int duration = sp.getInt(context.getString(R.string.flag_widget_systemflashvibrationduration), 0);

        // Clamped again on read, so a value written by any other path is still capped at the
        // resource maximum.
        if (duration < 0) duration = 0;
            else
        if (duration > maxvalue) duration = maxvalue;

        // Always within 0..maxvalue, and 0 when unset.
        return duration;
    }




    // Set storage decimal digits to be shown
    public static void setPreferenceStorageDecimals(@NonNull Context context, int decimals) {
        SharedPreferences.Editor editor = PrefsHelper.getEditor(context, Context.MODE_PRIVATE);

        // Stored as given; no limit is applied to the number of decimals.
        editor.putInt(context.getString(R.string.flag_widget_storage_decimals), decimals);
        editor.apply();
    }

    // Get decimals to be shown on storage widget
    public static int getPreferenceStorageDecimals(@NonNull Context context) {
        SharedPreferences sp = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);

        // Defaults to 1 decimal when unset, matching the fallback used by settingsReadFromXmlFile.
        return sp.getInt(context.getString(R.string.flag_widget_storage_decimals), 1);
    }













    // Set flag for forcing immediate update
    public static void setPreferenceForceImmediateUpdate(@NonNull Activity activity, boolean active) {
        // Returns without saving when activity is null.
        if (activity == null) return;

        SharedPreferences sp = activity.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(activity), Context.MODE_PRIVATE);

        SharedPreferences.Editor ed = sp.edit();
        // Written straight to the default file rather than through PrefsHelper.
        ed.putBoolean(activity.getString(R.string.flag_app_force_immediate_update), active);
        ed.apply();
    }

    // Check if app forces immediate updates
    public static boolean getPreferenceForceImmediateUpdate(@NonNull Context context) {
        SharedPreferences sp = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);

        // False when unset.
        return sp.getBoolean(context.getString(R.string.flag_app_force_immediate_update), false);
    }



    // Set flag for check update method
    public static void setPreferenceCheckUpdateUseAllNetworks(@NonNull Activity activity, boolean enable) {
        if (activity == null) return;

        SharedPreferences sp = activity.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(activity), Context.MODE_PRIVATE);

        SharedPreferences.Editor ed = sp.edit();
        // Written to the default file under flag_app_update_all_networks.
        ed.putBoolean(activity.getString(R.string.flag_app_update_all_networks), enable);
        ed.apply();
    }

    // Get flag for check update method
    public static boolean getPreferenceCheckUpdateUseAllNetworks(@NonNull Context context) {
        SharedPreferences sp = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);

        // False when unset.
        return sp.getBoolean(context.getString(R.string.flag_app_update_all_networks), false);
    }



    // Set flag for check update period
    public static void setPreferenceCheckUpdatePeriod(@NonNull Context context, int checkvalue) {
        // Ignores a null context instead of throwing.
        if (context == null) return;

        try {
            // Valid values run from 0 to the last index of update_check_period_array, so the array
            // length sets the accepted range.
            String[] values = context.getResources().getStringArray(R.array.update_check_period_array);
            final int maxvalue = values.length - 1;

            // Out-of-range input is reset to 0, not clamped: with four entries, 7 is stored as 0
            // and -1 as 0.
            if (checkvalue < 0) checkvalue = 0;
            else
            if (checkvalue > maxvalue) checkvalue = 0;

            SharedPreferences sp = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // The checked value is written to the default file read by
            // getPreferenceCheckUpdatePeriod.
            editor.putInt(context.getString(R.string.flag_app_update_check_freq), checkvalue);

            editor.apply();
        } catch (Exception e) {
            // A failure before apply() is only logged, and nothing is written, so the previous
            // period stays.
            MyDebug.Log_d("___setPreferenceCheckUpdatePeriod___", e.toString());
        }
    }

    // Get flag for check update period
    public static int getPreferenceCheckUpdatePeriod(@NonNull Context context) {
        // Returns 0 for a null context.
        if (context == null) return 0;

        int frequence = 0 ;
        try {
            String[] values = context.getResources().getStringArray(R.array.update_check_period_array);
            // Same 0..last-index range as the setter, derived from the same array.
            final int maxvalue = values.length - 1;

            SharedPreferences sp = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);

            frequence = sp.getInt(context.getString(R.string.flag_app_update_check_freq), 0);

            // Values stored by any other path are also reset to 0 when out of range.
            if (frequence < 0) frequence = 0;
            else
            if (frequence > maxvalue) frequence = 0;
        } catch (Exception e) {
            // On failure the method still returns, giving 0 unless the stored value was already
            // read.
            MyDebug.Log_d("___getPreferenceCheckUpdatePeriod___", e.toString());
        }

        // Always within 0..last index, or 0 on failure.
        return frequence;
    }







    // Option for device control widget - show additional info if available
    public static void setPreferenceDeviceControlShowAdditionalInfo(@NonNull Context context, boolean val) {
        SharedPreferences.Editor editor = PrefsHelper.getEditor(context, Context.MODE_PRIVATE);

        // Stored as given under flag_devicecontrol_show_additional_info.
        editor.putBoolean(context.getString(R.string.flag_devicecontrol_show_additional_info), val);
        editor.apply();
    }

    // Option for device control widget - show additional info if available
    public static boolean getPreferenceDeviceControlShowAdditionalInfo(@NonNull Context context) {
        SharedPreferences sp = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);

        // False when unset.
        return sp.getBoolean(context.getString(R.string.flag_devicecontrol_show_additional_info), false);
    }











    // Option for device control widget - use custom color
    public static void setPreferenceDeviceControlUseCustomIconColor(@NonNull Context context, boolean customcolor) {
        SharedPreferences.Editor editor = PrefsHelper.getEditor(context, Context.MODE_PRIVATE);

        // Only switches the custom icon color on or off; the color itself is stored by
        // setPreferenceDeviceControlCustomIconColor.
        editor.putBoolean(context.getString(R.string.flag_devicecontrol_custom_color_icontint), customcolor);
        editor.apply();
    }

    // Option for device control widget - use custom color
    public static boolean getPreferenceDeviceControlUseCustomIconColor(@NonNull Context context) {
        SharedPreferences sp = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);

        // False when unset.
        return sp.getBoolean(context.getString(R.string.flag_devicecontrol_custom_color_icontint), false);
    }






    // Option for device control widget - use custom color
    public static void setPreferenceDeviceControlUseCustomBackgroundColor(@NonNull Context context, boolean customcolor) {
        SharedPreferences.Editor editor = PrefsHelper.getEditor(context, Context.MODE_PRIVATE);

        // Only the on/off switch; the background color is stored separately.
        editor.putBoolean(context.getString(R.string.flag_devicecontrol_custom_color_background), customcolor);
        editor.apply();
    }

    // Option for device control widget - use custom color
    public static boolean getPreferenceDeviceControlUseCustomBackgroundColor(@NonNull Context context) {
        SharedPreferences sp = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);

        // False when unset.
        return sp.getBoolean(context.getString(R.string.flag_devicecontrol_custom_color_background), false);
    }










    // Option for device control widget - use custom color
    public static void setPreferenceDeviceControlCustomIconColor(@NonNull Context context, int customcolor) {
        SharedPreferences.Editor editor = PrefsHelper.getEditor(context, Context.MODE_PRIVATE);

        // Stores the color int as given.
        editor.putInt(context.getString(R.string.flag_devicecontrol_color_icontint), customcolor);
        editor.apply();
    }

    // Option for device control widget - use custom color
    // Set default value for icontint
    public static int getPreferenceDeviceControlCustomIconColor(@NonNull Context context) {
        SharedPreferences sp = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);

        // The resource color is resolved on each call and serves only as the default while no
        // custom color is stored.
        int default_color = ContextCompat.getColor(context, R.color.devicecontrol_color_icontint);

        // A stored color wins over the resource default.
        return sp.getInt(context.getString(R.string.flag_devicecontrol_color_icontint), default_color);
    }






    // Option for device control widget - use custom color
    public static void setPreferenceDeviceControlCustomBackgroundColor(@NonNull Context context, int customcolor) {
        SharedPreferences.Editor editor = PrefsHelper.getEditor(context, Context.MODE_PRIVATE);

        // Stores the background color int as given.
        editor.putInt(context.getString(R.string.flag_devicecontrol_color_background), customcolor);
        editor.apply();
    }

    // Option for device control widget - use custom color
    // Set default value for custom background
    public static int getPreferenceDeviceControlCustomBackgroundColor(@NonNull Context context) {
        SharedPreferences sp = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);

        // Default resolved from the resource on each call; a stored value takes precedence.
        int default_color = ContextCompat.getColor(context, R.color.devicecontrol_color_background);

        return sp.getInt(context.getString(R.string.flag_devicecontrol_color_background), default_color);
    }














    // ======================================================================================
    // XML FILE MANAGEMENT
    // ======================================================================================


    public static void settingsWritetoXmlFile(FragmentActivity activity, XmlSerializer xmlSerializer) {
        // Each entry is fetched through its getter, so the file receives normalized values: theme
        // within 0..4, QS mode and update period reset to 0 when out of range, flash duration
        // clamped.
        SettingsFileXmlSupport.writeXMLint(xmlSerializer, activity.getString(R.string.flag_app_maintheme), getPreferenceTheme(activity));

        // Boolean entries are written with writeXMLbool and integers with writeXMLint, matching
        // the getXMLbool and getXMLint calls on import.
        SettingsFileXmlSupport.writeXMLbool(xmlSerializer, activity.getString(R.string.flag_enable_full_screen), getPreferenceUseFullScreenMode(activity));

        SettingsFileXmlSupport.writeXMLbool(xmlSerializer, activity.getString(R.string.flag_show_badges_navbar), getPreferenceShowBadgesNavigationBar(activity));

        // Help window settings are read through HelpWindowPrefs, but when they are restored some of
        // them are written straight to preferences under the same keys.
        SettingsFileXmlSupport.writeXMLbool(xmlSerializer, activity.getString(R.string.flag_help_windows_enable_full_width), HelpWindowPrefs.getHelpFullWidth(activity));

        SettingsFileXmlSupport.writeXMLbool(xmlSerializer, activity.getString(R.string.flag_help_windows_enable_fab_buttons), HelpWindowPrefs.getHelpFabButtons(activity));

        // Opacity is written as an int and read back with getXMLint under the same key.
        SettingsFileXmlSupport.writeXMLint(xmlSerializer, activity.getString(R.string.flag_help_windows_fab_buttons_opacity), HelpWindowPrefs.getHelpFabOpacity(activity));

        // Written as the already-checked index from getPreferenceCheckUpdatePeriod.
        SettingsFileXmlSupport.writeXMLint(xmlSerializer, activity.getString(R.string.flag_app_update_check_freq), getPreferenceCheckUpdatePeriod(activity));

        SettingsFileXmlSupport.writeXMLbool(xmlSerializer, activity.getString(R.string.flag_app_update_all_networks), getPreferenceCheckUpdateUseAllNetworks(activity));

        SettingsFileXmlSupport.writeXMLbool(xmlSerializer, activity.getString(R.string.flag_app_force_immediate_update), getPreferenceForceImmediateUpdate(activity));

        SettingsFileXmlSupport.writeXMLbool(xmlSerializer, activity.getString(R.string.flag_devicecontrol_custom_color_icontint), getPreferenceDeviceControlUseCustomIconColor(activity));

        SettingsFileXmlSupport.writeXMLbool(xmlSerializer, activity.getString(R.string.flag_devicecontrol_custom_color_background), getPreferenceDeviceControlUseCustomBackgroundColor(activity));

        SettingsFileXmlSupport.writeXMLbool(xmlSerializer, activity.getString(R.string.flag_devicecontrol_show_additional_info), getPreferenceDeviceControlShowAdditionalInfo(activity));

        // Colors are written as their raw ints, defaults included, so an export always carries a
        // concrete color.
        SettingsFileXmlSupport.writeXMLint(xmlSerializer, activity.getString(R.string.flag_devicecontrol_color_icontint), getPreferenceDeviceControlCustomIconColor(activity));

        SettingsFileXmlSupport.writeXMLint(xmlSerializer, activity.getString(R.string.flag_devicecontrol_color_background), getPreferenceDeviceControlCustomBackgroundColor(activity));

        // An unset brightness bound is written as -1.
        SettingsFileXmlSupport.writeXMLint(xmlSerializer, activity.getString(R.string.flag_widget_brightness_min), getPreferenceWidgetBrightnessMin(activity));

        SettingsFileXmlSupport.writeXMLint(xmlSerializer, activity.getString(R.string.flag_widget_brightness_max), getPreferenceWidgetBrightnessMax(activity));

        SettingsFileXmlSupport.writeXMLbool(xmlSerializer, activity.getString(R.string.flag_dnd_mgt_toggle), getPreferenceWidgetEnableDNDManagement(activity));

        // The CSV string from the getter is written under flag_dnd_management, not under the
        // literal preference key.
        SettingsFileXmlSupport.writeXMLstring(xmlSerializer, activity.getString(R.string.flag_dnd_management), getPreferenceDoNotDisturbSwitchManagement(activity));

        SettingsFileXmlSupport.writeXMLbool(xmlSerializer, activity.getString(R.string.flag_screen_timeout_mgt_toggle), getPreferenceWidgetEnableScreenTimeoutManagement(activity));

        // Same for the screen-timeout list: CSV under the resource key, order unspecified.
        SettingsFileXmlSupport.writeXMLstring(xmlSerializer, activity.getString(R.string.flag_screen_timeout_management), getPreferenceScreenTimeoutValuesManagement(activity));

        SettingsFileXmlSupport.writeXMLint(xmlSerializer, activity.getString(R.string.flag_widget_data_enabled_status), getPreferenceDataEnabledStatusSeekbar(activity));

        // The range-checked QS mode is exported.
        SettingsFileXmlSupport.writeXMLint(xmlSerializer, activity.getString(R.string.flag_qs_management), getPreferenceQSManagement(activity));

        SettingsFileXmlSupport.writeXMLbool(xmlSerializer, activity.getString(R.string.flag_qs_opendarkthemepage), getPreferenceOpenDarkThemeSettings(activity));

        SettingsFileXmlSupport.writeXMLbool(xmlSerializer, activity.getString(R.string.flag_qs_usecustombedtime), getPreferenceUseCustomBedtime(activity));

        SettingsFileXmlSupport.writeXMLint(xmlSerializer, activity.getString(R.string.flag_digitalwellbeing_management), getPreferenceDigitalWellbeingManagement(activity));

        // The clamped duration is exported.
        SettingsFileXmlSupport.writeXMLint(xmlSerializer, activity.getString(R.string.flag_widget_systemflashvibrationduration), getPreferenceSystemFlashVibrationDuration(activity));

        SettingsFileXmlSupport.writeXMLint(xmlSerializer, activity.getString(R.string.flag_widget_storage_decimals), getPreferenceStorageDecimals(activity));

        // settingsReadFromXmlFile reads these same keys, each by name.
        SettingsFileXmlSupport.writeXMLbool(xmlSerializer, activity.getString(R.string.flag_widget_rootaccess), getPreferenceRootAccess(activity));

    }



    /**
     * Each setting is read from the DOM with either its current value or a fixed default as the
     * fallback argument, then written back through its setter, except help full width and FAB
     * opacity, which are put into the default file directly. Setters that range-check (update
     * period, flash duration) normalize the imported value on the way in; the others store it as
     * read.
     */
    public static void settingsReadFromXmlFile(FragmentActivity activity, Document aDomDocument) {
        // Theme : 0=light, 1=dark, 2=light (dark single window), 3=black and white, 4=white and black
        int old_theme = getPreferenceTheme(activity);
        // The current, normalized theme is the fallback; SetPreferenceTheme stores whatever comes
        // back unchecked, and getPreferenceTheme normalizes it on the next read.
        SetPreferenceTheme(activity, SettingsFileXmlSupport.getXMLint(aDomDocument, activity.getString(R.string.flag_app_maintheme), old_theme));


        // App Settings screen
        boolean fullscreenmode = getPreferenceUseFullScreenMode(activity);
        // The current flag is read first so it can serve as the fallback for the lookup.
        setPreferenceUseFullScreenMode(activity, SettingsFileXmlSupport.getXMLbool(aDomDocument, activity.getString(R.string.flag_enable_full_screen), fullscreenmode));

        boolean showbadgesinnavbar = getPreferenceShowBadgesNavigationBar(activity);
        setPreferenceShowBadgesNavigationBar(activity, SettingsFileXmlSupport.getXMLbool(aDomDocument, activity.getString(R.string.flag_show_badges_navbar), showbadgesinnavbar));

        // The current help setting is the fallback for the imported one.
        boolean old_helpFullWidth = HelpWindowPrefs.getHelpFullWidth(activity);
        boolean new_helpFullWidth = SettingsFileXmlSupport.getXMLbool(aDomDocument, activity.getString(R.string.flag_help_windows_enable_full_width), old_helpFullWidth);
        // Written directly into the default preferences under the help key, not through a
        // HelpWindowPrefs setter.
        SharedPreferences sp = activity.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(activity), Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putBoolean(activity.getString(R.string.flag_help_windows_enable_full_width), new_helpFullWidth);
        ed.apply();


        // Unlike full width and opacity, this value goes through a HelpWindowPrefs setter.
        boolean old_helpFAB_Status = HelpWindowPrefs.getHelpFabButtons(activity);
        boolean new_helpFAB_Status = SettingsFileXmlSupport.getXMLbool(aDomDocument, activity.getString(R.string.flag_help_windows_enable_fab_buttons), old_helpFAB_Status);
        HelpWindowPrefs.setHelpFabButtons(activity, new_helpFAB_Status);

        int old_helpFAB_Opacity = HelpWindowPrefs.getHelpFabOpacity(activity);
        int new_helpFAB_Opacity = SettingsFileXmlSupport.getXMLint(aDomDocument, activity.getString(R.string.flag_help_windows_fab_buttons_opacity), old_helpFAB_Opacity);
        // A second editor on the same default file; each apply() updates memory at once, so
        // neither edit hides the other.
        SharedPreferences sp1 = activity.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(activity), Context.MODE_PRIVATE);
        SharedPreferences.Editor ed1 = sp1.edit();
        // Stored as read, with no range check on the opacity.
        ed1.putInt(activity.getString(R.string.flag_help_windows_fab_buttons_opacity), new_helpFAB_Opacity);
        ed1.apply();


        // The current period is the fallback passed to the lookup.
        int oldUpdate_check_freq = getPreferenceCheckUpdatePeriod(activity);
        int new_check_freq = SettingsFileXmlSupport.getXMLint(aDomDocument, activity.getString(R.string.flag_app_update_check_freq), oldUpdate_check_freq);
        // setPreferenceCheckUpdatePeriod resets an out-of-range imported index to 0 before
        // storing.
        setPreferenceCheckUpdatePeriod(activity, new_check_freq);


        // Current value as fallback, as for the other update settings.
        boolean all_networks = getPreferenceCheckUpdateUseAllNetworks(activity);
        boolean new_all_networks = SettingsFileXmlSupport.getXMLbool(aDomDocument, activity.getString(R.string.flag_app_update_all_networks), all_networks);
        setPreferenceCheckUpdateUseAllNetworks(activity, new_all_networks);


        boolean forceimmediateupdate = getPreferenceForceImmediateUpdate(activity);
        boolean new_forceimmediateupdate = SettingsFileXmlSupport.getXMLbool(aDomDocument, activity.getString(R.string.flag_app_force_immediate_update), forceimmediateupdate);
        // Saved only when the activity is non-null, per the setter.
        setPreferenceForceImmediateUpdate(activity, new_forceimmediateupdate);


        // The fallback here is false, not the current flag.
        boolean use_custom_icontint = SettingsFileXmlSupport.getXMLbool(aDomDocument, activity.getString(R.string.flag_devicecontrol_custom_color_icontint), false);
        setPreferenceDeviceControlUseCustomIconColor(activity, use_custom_icontint);
        boolean use_custom_background = SettingsFileXmlSupport.getXMLbool(aDomDocument, activity.getString(R.string.flag_devicecontrol_custom_color_background), false);
        setPreferenceDeviceControlUseCustomBackgroundColor(activity, use_custom_background);

        // Also falls back to false rather than the current value.
        boolean deviceControlShowAdditionalInfo = SettingsFileXmlSupport.getXMLbool(aDomDocument, activity.getString(R.string.flag_devicecontrol_show_additional_info), false);
        setPreferenceDeviceControlShowAdditionalInfo(activity, deviceControlShowAdditionalInfo);

        String icontint_key = activity.getString(R.string.flag_devicecontrol_color_icontint);
        // The resource default color is the fallback, not the current custom color.
        int custom_icontint = SettingsFileXmlSupport.getXMLint(aDomDocument, icontint_key, ContextCompat.getColor(activity, R.color.devicecontrol_color_icontint));
        setPreferenceDeviceControlCustomIconColor(activity, custom_icontint);

        // Background likewise falls back to the resource color.
        int custom_background = SettingsFileXmlSupport.getXMLint(aDomDocument, activity.getString(R.string.flag_devicecontrol_color_background), ContextCompat.getColor(activity, R.color.devicecontrol_color_background));
        setPreferenceDeviceControlCustomBackgroundColor(activity, custom_background);



        // Each bound uses its own current value as fallback, so -1 (unset) can be passed through.
        int old_brightness_min = SettingsUtils.getPreferenceWidgetBrightnessMin(activity);
        int brightness_min = SettingsFileXmlSupport.getXMLint(aDomDocument, activity.getString(R.string.flag_widget_brightness_min), old_brightness_min);
        // Stored without clamping or a min/max comparison.
        setPreferenceWidgetBrightnessMin(activity, brightness_min);
        int old_brightness_max = SettingsUtils.getPreferenceWidgetBrightnessMax(activity);
        int brightness_max = SettingsFileXmlSupport.getXMLint(aDomDocument, activity.getString(R.string.flag_widget_brightness_max), old_brightness_max);
        // The maximum is restored after the minimum; neither setter looks at the other.
        setPreferenceWidgetBrightnessMax(activity, brightness_max);


        boolean old_dnd_status = SettingsUtils.getPreferenceWidgetEnableDNDManagement(activity);
        boolean value = SettingsFileXmlSupport.getXMLbool(aDomDocument, activity.getString(R.string.flag_dnd_mgt_toggle), old_dnd_status);
        setPreferenceWidgetEnableDNDManagement(activity, value);
        // getXMLstring takes no fallback.
        String dnd_values = SettingsFileXmlSupport.getXMLstring(aDomDocument, activity.getString(R.string.flag_dnd_management));
        // The setter ignores a null or empty string, leaving the stored DND list as it was.
        setPreferenceDoNotDisturbSwitchManagement(activity, dnd_values);


        boolean old_screen_timeout_value = SettingsUtils.getPreferenceWidgetEnableScreenTimeoutManagement(activity);
        boolean screen_timeout_value = SettingsFileXmlSupport.getXMLbool(aDomDocument, activity.getString(R.string.flag_screen_timeout_mgt_toggle), old_screen_timeout_value);
        setPreferenceWidgetEnableScreenTimeoutManagement(activity, screen_timeout_value);
        // Same pattern for the screen-timeout list.
        String screen_timeout_values = SettingsFileXmlSupport.getXMLstring(aDomDocument, activity.getString(R.string.flag_screen_timeout_management));
        setPreferenceScreenTimeoutValuesManagement(activity, screen_timeout_values);


        // Current value as fallback.
        int old_data_enabled_status_value = SettingsUtils.getPreferenceDataEnabledStatusSeekbar(activity);
        int data_enabled_status_value = SettingsFileXmlSupport.getXMLint(aDomDocument, activity.getString(R.string.flag_widget_data_enabled_status), old_data_enabled_status_value);
        // Stored unchecked.
        setPreferenceDataEnabledStatusSeekbar(activity, data_enabled_status_value);


        // Falls back to 0, not the current mode; the setter stores the value unchecked and the
        // getter range-checks it later.
        int quicksettings_value = SettingsFileXmlSupport.getXMLint(aDomDocument, activity.getString(R.string.flag_qs_management), 0);
        setPreferenceQSManagement(activity, quicksettings_value);

        // The fallback for both quick-settings flags is false.
        boolean opendarkthemepage_value = SettingsFileXmlSupport.getXMLbool(aDomDocument, activity.getString(R.string.flag_qs_opendarkthemepage), false);
        setPreferenceOpenDarkThemeSettings(activity, opendarkthemepage_value);

        boolean usecustombedtime_value = SettingsFileXmlSupport.getXMLbool(aDomDocument, activity.getString(R.string.flag_qs_usecustombedtime), false);
        setPreferenceUseCustomBedtime(activity, usecustombedtime_value);



        // Falls back to 0; the 0..2 range is enforced only by the getter.
        int digitalwellbeing_value = SettingsFileXmlSupport.getXMLint(aDomDocument, activity.getString(R.string.flag_digitalwellbeing_management), 0);
        setPreferenceDigitalWellbeingManagement(activity, digitalwellbeing_value);

        // The setter clamps to the resource maximum and writes with commit().
        int flashvibrationduration = SettingsFileXmlSupport.getXMLint(aDomDocument, activity.getString(R.string.flag_widget_systemflashvibrationduration), 0);
        setPreferenceSystemFlashVibrationDuration(activity, flashvibrationduration);


        // Fallback 1 matches the getter's own default.
        int storagedecimals = SettingsFileXmlSupport.getXMLint(aDomDocument, activity.getString(R.string.flag_widget_storage_decimals), 1);
        setPreferenceStorageDecimals(activity, storagedecimals);


        // The current root-access flag is the fallback.
        boolean old_rootaccess = SettingsUtils.getPreferenceRootAccess(activity);
        boolean rootaccess = SettingsFileXmlSupport.getXMLbool(aDomDocument, activity.getString(R.string.flag_widget_rootaccess), old_rootaccess);
        // Last write before the restart call below, so every imported value is already stored when
        // it runs.
        setPreferenceRootAccess(activity, rootaccess);



        // Restart app to force updates on UI
        Utils.settingsRestartAfterReset(activity);
    }

}
