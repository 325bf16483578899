/*
 * A settings screen that loads the main preference XML, wires each interactive preference to one
 * shared click handler or one shared change handler, and shows live status for the overlay
 * permission, notification access and app language. The two handlers pick their action by
 * comparing the preference key case-insensitively, so the keys used here must match those in the
 * XML. Theme, full screen and badge changes save the choice and then restart SettingsActivity in a
 * fresh task. The language list is rebuilt from the locales_config XML into static arrays on
 * LocaleConfigUtils. It also sets currentLocaleStringValue, which the change handler reads to skip
 * re-applying the same language. The permission launcher is registered while the preferences are
 * created and is used later by the notification request.
 */
package it.zenreno.quickdevicecontrols;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.icu.util.ULocale;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.LocaleManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.os.LocaleListCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import it.zenreno.quickdevicecontrols.ui.UpdateAppUtils;

import localization.LocaleEntry;
import comparators.LocaleNameComparator;
import localization.LocaleConfigUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Preferences are told apart only by their key strings: literals for most, string resources for
 * the switch flags, so renaming a key in the XML silently disconnects its handler.
 */
public class SettingsFragmentMain extends PreferenceFragmentCompat
{
    /**
     * Stays null until onCreatePreferences registers it; requestForPermissionNotificationsAccess
     * checks for null before launching.
     */
    private ActivityResultLauncher<String> requestPermissionLauncher;
    /**
     * Language tag last shown as selected, for example "it-IT", or "" for the default entry or
     * when no activity was available; written only by displayCurrentAppLanguage and
     * onPreferenceChanged.
     */
    private String currentLocaleStringValue = "";

    /**
     * The notification id and channel id go together: the channel is created just before the
     * permission request, and the notification is posted on it from onPermissionResult.
     */
    static final int NOTIFICATION_ID = 10000;
    static final String CHANNEL_ID = "notification_access_channel";
    /**
     * Fetched from the activity in onCreatePreferences and left null when there is no activity, so
     * every use checks it first.
     */
    NotificationManager notificationManager = null;

    /**
     * Captured once in onCreatePreferences; onPreferenceClicked does nothing when it is null.
     */
    private FragmentActivity fragmentActivity = null;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {

        // Has to run first, because every findPreference lookup below searches the hierarchy this
        // inflates.
        setPreferencesFromResource(R.xml.preferences_main, rootKey);

        // A static key set on SettingsActivity lets a caller open this screen already scrolled to
        // one preference; null or empty means no scrolling.
        final String scrollParagraph = SettingsActivity.scrollParagraph;
        if (scrollParagraph != null && !scrollParagraph.isEmpty())
            scrollToPreference(SettingsActivity.scrollParagraph);

        fragmentActivity = getActivity();
        if (fragmentActivity != null)
            notificationManager = (NotificationManager) fragmentActivity.getSystemService(Context.NOTIFICATION_SERVICE);

        // Registered while the fragment is being created, which AndroidX requires before the
        // fragment is started; registering later from a click would throw.
        requestPermissionLauncher =
                registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::onPermissionResult);

        // button to click listener
        final Preference.OnPreferenceClickListener clickMainListener = this::onPreferenceClicked;

        // preference to change listener
        final Preference.OnPreferenceChangeListener changeMainListener = this::onPreferenceChanged;

        // The stored theme is an int that is written back as its decimal string, so it only
        // selects an entry whose value is that string; the change handler stores the position
        // returned by findIndexOfValue instead.
        ListPreference settingsTheme = findPreference("pref_theme_string");
        if (settingsTheme != null)
        {
            settingsTheme.setOnPreferenceChangeListener(changeMainListener);
            final String value = String.valueOf(SettingsUtils.getPreferenceTheme(fragmentActivity));
            settingsTheme.setValue(value);
        }

        // The summary is filled at once and again in onResume, so the text reflects the permission
        // after the user comes back from the system page.
        Preference permButtonGoToSettingsPage = findPreference("button_system_alert_window_permission");
        if (permButtonGoToSettingsPage != null)
        {
            permButtonGoToSettingsPage.setOnPreferenceClickListener(clickMainListener);
            displayOverOtherAppsPermission();
        }

        Preference permNotificationsGoToSettingsPage = findPreference("button_notifications_access");
        if (permNotificationsGoToSettingsPage != null)
        {
            permNotificationsGoToSettingsPage.setOnPreferenceClickListener(clickMainListener);
            displayNotificationsAccessPermission();
        }


        // Entries and the selected value for this list are filled by displayCurrentAppLanguage,
        // which runs below through the next lookup and again in onResume.
        ListPreference currentLanguage = findPreference("button_app_currentapplanguage_preapi33");
        if (currentLanguage != null)
        {
            currentLanguage.setVisible(true);
            currentLanguage.setOnPreferenceChangeListener(changeMainListener);
        }

        // displayCurrentAppLanguage hides this button whenever the fragment has an activity, so in
        // practice only the list above is shown.
        Preference currentAppLanguage = findPreference("button_app_currentapplanguage");
        if (currentAppLanguage != null)
        {
            currentAppLanguage.setOnPreferenceClickListener(clickMainListener);
            displayCurrentAppLanguage();
        }


        Preference appDetailsPreference = findPreference("button_app_settings_details");
        if (appDetailsPreference != null)
            appDetailsPreference.setOnPreferenceClickListener(clickMainListener);


        Preference preferenceSupportUpdatePage = findPreference("button_app_settings_support_page");
        if (preferenceSupportUpdatePage != null)
            preferenceSupportUpdatePage.setOnPreferenceClickListener(clickMainListener);


        Preference preferenceTutorial = findPreference("button_app_settings_tutorial");
        if (preferenceTutorial != null)
            preferenceTutorial.setOnPreferenceClickListener(clickMainListener);


        // The switch keys come from string resources so they match the XML keys; the change
        // handler compares against the same resources.
        SwitchPreferenceCompat switchFullScreen = findPreference(getString(R.string.flag_enable_full_screen));
        if (switchFullScreen != null)
        {
            // the full screen option is only offered where the system bars can be hidden
            if (Utils.canHideSystemBars(fragmentActivity))
                switchFullScreen.setOnPreferenceChangeListener(changeMainListener);
            else
                switchFullScreen.setVisible(false);
        }


        SwitchPreferenceCompat switchUseBadges = findPreference(getString(R.string.flag_show_badges_navbar));
        if (switchUseBadges != null && getActivity() != null)
        {
            switchUseBadges.setOnPreferenceChangeListener(changeMainListener);
        }


        // Same pattern as the theme list: the stored period index is shown through its decimal
        // string value.
        ListPreference checkUpdate = findPreference("pref_check_update_period");
        if (checkUpdate != null && getActivity() != null)
        {
            checkUpdate.setVisible(true);
            checkUpdate.setOnPreferenceChangeListener(changeMainListener);
            final String value = String.valueOf(SettingsUtils.getPreferenceCheckUpdatePeriod(getActivity()));
            checkUpdate.setValue(value);
        }

        SwitchPreferenceCompat switchUpdateAllNetworks = findPreference(getString(R.string.flag_app_update_all_networks));
        if (switchUpdateAllNetworks != null && getActivity() != null)
        {
            switchUpdateAllNetworks.setOnPreferenceChangeListener(changeMainListener);
        }

        // Hidden in the premium variant; it has no change listener here, so toggling it only
        // persists the switch value.
        SwitchPreferenceCompat switchForceUpdate = findPreference(getString(R.string.flag_app_force_immediate_update));
        if (switchForceUpdate != null)
        {
            switchForceUpdate.setVisible(! Utils.isPremiumVariant());
        }

        // The import and export keys handled in onPreferenceClicked are not wired in this method;
        // the shared click listener is passed along here with the activity and this fragment.
        SettingsFileXmlSupport.registerActivityLaunchersListeners(fragmentActivity, this, clickMainListener);
    }


    /**
     * The user may change permissions or the app language in system pages opened from this screen,
     * so all three status displays are refreshed on every return.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        MyDebug.Log_d("___FragmentWidget___", "onResume");

        displayCurrentAppLanguage();
        displayNotificationsAccessPermission();
        displayOverOtherAppsPermission();
    }


    /**
     * Every path returns false, so the click is never reported as handled and the preference keeps
     * its default click behaviour as well.
     */
    private boolean onPreferenceClicked(Preference preference)
    {
        Context context = getContext();

        MyDebug.Log_d("__onPreferenceClick-widget__", preference + " - " + preference.getKey());

        // Both are needed: the activity starts the settings intents and shows toasts, the context
        // is used by the other branches.
        if (fragmentActivity == null || context == null)
            return false;

        if (preference.getKey().equalsIgnoreCase("button_importsettings"))
            SettingsFileXmlSupport.openFile();
        else if (preference.getKey().equalsIgnoreCase("button_exportsettings"))
            SettingsFileXmlSupport.saveFile();
        else if (preference.getKey().equalsIgnoreCase("button_notifications_access"))
            requestForPermissionNotificationsAccess();
        else if (preference.getKey().equalsIgnoreCase("button_system_alert_window_permission"))
            requestForPermissionDisplayOverOtherApps();
        else if (preference.getKey().equalsIgnoreCase("button_app_settings_details"))
        {
            // Opens the system details page for this package; any RuntimeException from
            // startActivity, for example when no activity resolves the intent, ends in a short
            // "not supported" toast.
            try
            {
                Intent appSettingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                appSettingsIntent.setData(Uri.fromParts("package", fragmentActivity.getPackageName(), null));
                appSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                fragmentActivity.startActivity(appSettingsIntent);
            }
            catch (RuntimeException exc)
            {
                MyDebug.Log_e("___RUNTIME_EXCEPTION___", exc.getMessage());
                Toast.makeText(fragmentActivity, fragmentActivity.getString(R.string.FunctionNotSupported), Toast.LENGTH_SHORT).show();
            }
        }
        else if (preference.getKey().equalsIgnoreCase("button_app_currentapplanguage"))
        {
            // The per-app language settings action exists only from API 33; on older systems the
            // failure is only logged.
            try
            {
                Intent appLanguageIntent = new Intent(Settings.ACTION_APP_LOCALE_SETTINGS, Uri.parse("package:" + fragmentActivity.getPackageName()));
                appLanguageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                fragmentActivity.startActivity(appLanguageIntent);
            }
            catch (Exception e)
            {
                MyDebug.Log_d("__button_app_currentapplanguage__", e.getMessage());
            }
        }
        else if (preference.getKey().equalsIgnoreCase("button_app_settings_support_page"))
        {
            Context ctx = getContext();
            if (ctx != null)
            {
                String supportPageURL = ctx.getString(R.string.settings_app_support_url);
                Utils.openBrowser(getContext(), supportPageURL);
            }

        }
        else if (preference.getKey().equalsIgnoreCase("button_app_settings_tutorial"))
        {
            Context ctx = getContext();
            if (ctx != null)
                Utils.runTutorial(ctx);
        }

        return false;
    }

    /**
     * Returning true lets the preference save newValue, and false rejects it. The theme and update
     * period branches return false when nothing changed, the language branch always returns false,
     * and every other key falls through to true.
     */
    private boolean onPreferenceChanged(Preference preference, Object newValue)
    {
        MyDebug.Log_d("__onPreferenceChange-widget__", preference + " - " + newValue + " - " + preference.getKey());

        int currentPrefValue, newPrefValue;
        final FragmentActivity activity = getActivity();

        String stringValue = newValue.toString();

        // The theme is saved as the chosen position, not the raw value: picking the entry at
        // position 2 while 2 is already stored returns false and skips the restart.
        if (preference.getKey().equalsIgnoreCase("pref_theme_string"))
        {
            ListPreference lp = (ListPreference)preference;
            newPrefValue = lp.findIndexOfValue(stringValue);
            if (activity != null && newPrefValue != SettingsUtils.getPreferenceTheme(activity))
            {
                SettingsUtils.SetPreferenceTheme(activity, newPrefValue);
                restartSettingsActivity(activity);
                return true;
            }
            else
                return false;
        }
        else if (preference.getKey().equalsIgnoreCase("button_app_currentapplanguage_preapi33"))
        {
            ListPreference lp = (ListPreference)preference;
            newPrefValue = lp.findIndexOfValue(stringValue);

            MyDebug.Log_d("__APP_LANGUAGE__", stringValue + " -> " + newPrefValue + " -> " + currentLocaleStringValue);

            // findIndexOfValue gives -1 for a value not present in the entry values; the app
            // locale list is then cleared so the app follows the system language.
            if (newPrefValue < 0)
            {
                MyDebug.Log_d("__APP_LANG_1__", stringValue + " -> " + newPrefValue + " -> " + currentLocaleStringValue);
                AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList());
            }
            else if (stringValue.equalsIgnoreCase(currentLocaleStringValue))
                return false;
            else
            {
                currentLocaleStringValue = stringValue;

                // The empty string is the value given to the leading default-language entry built
                // in displayCurrentAppLanguage, so picking it clears the app locales.
                if (currentLocaleStringValue.isEmpty())
                {
                    MyDebug.Log_d("__APP_LANG_2__", stringValue + " -> " + newPrefValue + " -> " + currentLocaleStringValue);
                    AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList());
                }
                else
                {
                    // The tag comes from the list's entry values, for example "it-IT", and becomes
                    // a one-element locale list.
                    AppCompatDelegate.setApplicationLocales(
                            LocaleListCompat.
                                    forLanguageTags(currentLocaleStringValue));

                    if (MyDebug.getCurrentDebugState() && activity != null)
                    {
                        LocaleListCompat ref = AppCompatDelegate.getApplicationLocales();
                        MyDebug.Log_d("___getApplicationLocales___", LocaleManagerCompat.getApplicationLocales(activity) + " -> " + ref + " -> stringValue = " + stringValue);
                    }
                }
            }

            // The list never saves the choice itself; its shown value is recomputed from the
            // applied app locales by displayCurrentAppLanguage.
            return false;
        }
        else if (preference.getKey().equalsIgnoreCase(getString(R.string.flag_enable_full_screen)))
        {

            MyDebug.Log_d("____FULL SCREEN MODE____", stringValue);

            if (activity != null)
            {
                // A switch delivers a Boolean, so the text "true" marks it as turned on.
                SettingsUtils.setPreferenceUseFullScreenMode(activity, stringValue.equalsIgnoreCase("true"));
                SettingsActivity.restartSettingsActivity();
            }
        }
        else if (preference.getKey().equalsIgnoreCase(getString(R.string.flag_show_badges_navbar)))
        {
            // The activity is finished here and again inside restartSettingsActivity before the
            // new task starts.
            SettingsUtils.setPreferenceShowBadgesNavigationBar(activity, stringValue.equalsIgnoreCase("true"));
            activity.finish();
            restartSettingsActivity(activity);
        }
        else if (preference.getKey().equalsIgnoreCase("pref_check_update_period"))
        {
            // The period is compared as a list position against the stored index; both old and new
            // positions are handed to UpdateAppUtils so it can act on the transition.
            ListPreference lp = (ListPreference)preference;

            newPrefValue = lp.findIndexOfValue(stringValue);
            currentPrefValue = SettingsUtils.getPreferenceCheckUpdatePeriod(activity);

            if (newPrefValue != currentPrefValue)
                UpdateAppUtils.manageSettingsCheckUpdatePeriod(activity, currentPrefValue, newPrefValue);
            else
                return false;

        }
        else if (preference.getKey().equalsIgnoreCase(getString(R.string.flag_app_update_all_networks)))
        {
            // The flag is saved before UpdateAppUtils is called, so the call sees the new setting.
            SettingsUtils.setPreferenceCheckUpdateUseAllNetworks(activity, stringValue.equalsIgnoreCase("true"));
            UpdateAppUtils.manageSettingsUseAllNetworks(activity);
        }

        return true;

    }

    /**
     * The static forwarders below give code that holds a fragment reference access to the private
     * handlers.
     */
    public static void onPermissionResult(SettingsFragmentMain fragment, Boolean isGranted)
    {
        fragment.onPermissionResult(isGranted);
    }

    public static boolean dispatchPreferenceChange(SettingsFragmentMain fragment, Preference preference, Object newValue)
    {
        return fragment.onPreferenceChanged(preference, newValue);
    }

    public static boolean dispatchPreferenceClick(SettingsFragmentMain fragment, Preference preference)
    {
        return fragment.onPreferenceClicked(preference);
    }

    /**
     * On API 33+ the confirmation notification depends on the current areNotificationsEnabled
     * state rather than on isGranted; the isGranted value itself is only logged.
     */
    private void onPermissionResult(Boolean isGranted)
    {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            if (notificationManager != null && notificationManager.areNotificationsEnabled())
            {
                Utils.displayStatusBarUrgentNotification(fragmentActivity, getString(R.string.notifications_access_title),
                        getString(R.string.notifications_access_on), CHANNEL_ID, NOTIFICATION_ID);
            }
        }

        if (isGranted)
        {
            // Permission is granted.
            MyDebug.Log_d("___requestPermissionLauncher___", "isGranted");
        }
        else
        {
            MyDebug.Log_d("___requestPermissionLauncher___", "isNOTGranted");
        }
    }

    /**
     * Rebuilds the pre-API 33 language list from locales_config. It sorts the languages by display
     * name, puts the default entry first, stores three parallel static arrays, then selects the
     * entry that matches the first applied app locale. entryKeys holds String.valueOf(locale),
     * entries holds titles, and entryValues holds tags.
     */
    private void displayCurrentAppLanguage()
    {
        // Starting false means the system language button is hidden whenever fragmentActivity is
        // set.
        boolean visibility = false;
        String settingCurrentValue = "";

        final Preference prefCurrentAppLanguage = findPreference("button_app_currentapplanguage");
        if (prefCurrentAppLanguage != null && fragmentActivity != null)
            prefCurrentAppLanguage.setVisible(visibility);


        final FragmentActivity activity = getActivity();
        if (activity != null)
        {
            visibility = true;

            ListPreference currentLanguage = findPreference("button_app_currentapplanguage_preapi33");
            if (currentLanguage != null)
            {
                currentLanguage.setVisible(visibility);

                Resources resources = activity.getResources();

                // locales_config readed from XML
                String tag = "";
                String entry_title = "";
                ArrayList<String> listKeys, listValues, listTitles;
                ArrayList<LocaleEntry> listLocaleEntry;
                Locale locale;

                try
                {
                    // getXml throws Resources.NotFoundException when the resource is missing,
                    // which is caught below.
                    XmlResourceParser parser = resources.getXml(R.xml.locales_config);

                    // READ XML locales_config
                    ArrayList<String> languages = LocaleConfigUtils.readLocales(parser, resources);

                    if (!languages.isEmpty())
                    {
                        // construct Locale entries for sorting
                        listLocaleEntry = new ArrayList<>();
                        for (int i = 0; i < languages.size(); i++)
                        {
                            tag = languages.get(i);
                            // Only the first locale of each tag is used; a tag such as "it-IT"
                            // gives Locale it_IT.
                            locale = LocaleListCompat.forLanguageTags(tag).get(0);

                            if (locale != null)
                            {
                                ULocale localeHelper = ULocale.forLocale(locale);

                                // The name is shown in the device's default display locale; when
                                // ULocale gives nothing, LocaleConfigUtils supplies a fallback,
                                // and languages still without a name are dropped.
                                entry_title = localeHelper.getDisplayName();

                                if (entry_title.isEmpty())
                                    entry_title = LocaleConfigUtils.getDisplayName(locale, Locale.getDefault());

                                if (!entry_title.isEmpty())
                                    listLocaleEntry.add(new LocaleEntry(locale, tag, entry_title));
                            }
                        }

                        // sorting - calling class method "compare"
                        Collections.sort(listLocaleEntry, new LocaleNameComparator(2));

                        // the default language entry goes first
                        listLocaleEntry.add(0, new LocaleEntry(null, null, activity.getString(R.string.settings_app_defaultapplanguage)));

                        // sorted
                        listKeys = new ArrayList<>();
                        listTitles = new ArrayList<>();
                        listValues = new ArrayList<>();

                        for (int i = 0; i < listLocaleEntry.size(); i++)
                        {
                            entry_title = listLocaleEntry.get(i).title;
                            locale = listLocaleEntry.get(i).locale;

                            listTitles.add(entry_title);
                            listKeys.add(String.valueOf(locale));

                            if (locale != null)
                                listValues.add(String.valueOf(listLocaleEntry.get(i).tag));
                            else
                                listValues.add("");
                        }

                        // These are static, so they outlive this fragment; when reading fails or
                        // finds no languages, the arrays from an earlier run stay and are used
                        // below.
                        LocaleConfigUtils.entryKeys = listKeys.toArray(new String[0]);
                        LocaleConfigUtils.entries = listTitles.toArray(new String[0]);
                        LocaleConfigUtils.entryValues = listValues.toArray(new String[0]);
                    }
                }
                catch (Resources.NotFoundException exc)
                {
                    // no locales_config: the previous entries are kept
                }
                catch (XmlPullParserException exc1)
                {
                    // unreadable locales_config: the previous entries are kept
                }
                catch (IOException exc2)
                {
                    // unreadable locales_config: the previous entries are kept
                }


                // Both titles and values must be present; otherwise the list keeps whatever
                // entries and value it already had.
                if (LocaleConfigUtils.entries != null && LocaleConfigUtils.entries.length > 0)
                {
                    if (LocaleConfigUtils.entryValues != null && LocaleConfigUtils.entryValues.length > 0)
                    {
                        currentLanguage.setEntries(LocaleConfigUtils.entries);
                        currentLanguage.setEntryValues(LocaleConfigUtils.entryValues);


                        // The first value of the app locale
                        // list is matched against entryKeys, which hold String.valueOf(locale),
                        // for example "it_IT", not the language tag. When a key matches, the
                        // stored value becomes the tag from entryValues, for example "it-IT". When
                        // nothing matches, the raw locale string stays as the value.
                        final LocaleListCompat localeCompat = LocaleManagerCompat.getApplicationLocales(activity);

                        if (!localeCompat.isEmpty())
                        {
                            int entryIndex = 0;
                            settingCurrentValue = String.valueOf(localeCompat.get(entryIndex));
                            currentLanguage.setValue(settingCurrentValue);
                            // The first matching key wins; when none matches, the list keeps the
                            // raw locale string as its value and its summary is not changed.
                            for (int idx = 0; idx < LocaleConfigUtils.entryKeys.length; idx++)
                            {
                                if (settingCurrentValue.equalsIgnoreCase((String) LocaleConfigUtils.entryKeys[idx]))
                                {
                                    currentLanguage.setSummary(LocaleConfigUtils.entries[idx]);
                                    settingCurrentValue = (String) LocaleConfigUtils.entryValues[idx];
                                    currentLanguage.setValue(settingCurrentValue);
                                    break;
                                }
                            }
                        }
                        else
                        {
                            // An empty app locale list means the app follows the system, so the
                            // default entry at position 0 is selected with its "" value.
                            currentLanguage.setSummary(LocaleConfigUtils.entries[0]);
                            settingCurrentValue = String.valueOf(LocaleConfigUtils.entryValues[0]);
                            currentLanguage.setValue(settingCurrentValue);
                        }
                    }
                }
            }
        }

        // Runs even when there is no activity, which resets the remembered tag to "".
        currentLocaleStringValue = settingCurrentValue;
        MyDebug.Log_d("___currentLocaleStringValue___", settingCurrentValue);

        if (MyDebug.getCurrentDebugState())
        {
            // Debug-only: logs a secure system setting read by name, and has no effect on the
            // screen.
            final String theme_customization_overlay_packages = Settings.Secure.getString(fragmentActivity.getContentResolver(),
                    "theme_customization_overlay_packages");
            MyDebug.Log_d("___theme_customization_overlay_packages___", theme_customization_overlay_packages);
        }
    }

    /**
     * Before API 33 the notification row is hidden and marked as on; from API 33 it is shown with
     * a summary that follows areNotificationsEnabled.
     */
    private void displayNotificationsAccessPermission()
    {
        final Preference pref = findPreference("button_notifications_access");
        if (pref != null && getActivity() != null)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            {
                if (notificationManager != null && notificationManager.areNotificationsEnabled())
                    pref.setSummary(R.string.notifications_access_on);
                else
                    pref.setSummary(R.string.notifications_access_off);

                pref.setVisible(true);
            }
            else
            {
                pref.setVisible(false);
                pref.setSummary(R.string.notifications_access_on);
            }
        }
    }

    /**
     * The row is shown in both cases; only the summary tells whether the overlay permission is
     * held.
     */
    private void displayOverOtherAppsPermission()
    {
        final Preference pref = findPreference("button_system_alert_window_permission");
        if (pref != null && getActivity() != null)
        {
            if (Utils.checkDisplayOverOtherAppsPermission(getActivity()))
            {
                pref.setVisible(true);
                pref.setSummary(R.string.displayoverotherappspermissiontexton);
            }
            else
            {
                pref.setVisible(true);
                pref.setSummary(R.string.displayoverotherappspermissiontextoff);
            }
        }
    }

    /**
     * NEW_TASK together with CLEAR_TASK starts SettingsActivity alone in a fresh task. finish()
     * only schedules the activity's end, so the fragment is still attached when its own
     * startActivity runs.
     */
    private void restartSettingsActivity(FragmentActivity activity)
    {
        final Intent restartActivity = new Intent(activity, SettingsActivity.class);
        restartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        restartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        restartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.finish();
        startActivity(restartActivity);
    }

    /**
     * Without the overlay permission the user is asked for it; with it, the app settings page is
     * opened instead.
     */
    private void requestForPermissionDisplayOverOtherApps()
    {
        FragmentActivity activity = getActivity();
        Context context = getContext();
        if (activity == null || context == null)
            return;

        if (!Utils.checkDisplayOverOtherAppsPermission(context))
            Utils.askDisplayOverOtherAppsPermission(activity);
        else
            Utils.callAppSettingsPage(context);
    }

    /**
     * The system dialog is shown only when the permission is missing, the system is API 33+ and no
     * rationale is due. shouldShowRequestPermissionRationale returns true after an earlier denial,
     * so that case and all others open the app settings page.
     */
    private void requestForPermissionNotificationsAccess()
    {
        String permission = "android.permission.POST_NOTIFICATIONS";

        FragmentActivity activity = getActivity();
        Context context = getContext();
        if (activity == null || context == null)
            return;

        boolean shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale(permission);

        MyDebug.Log_d("___shouldShowRequestPermissionRationale___", String.valueOf(shouldShowRequestPermissionRationale));

        if (ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !shouldShowRequestPermissionRationale)
        {
            MyDebug.Log_d("____requestForNotificationsAccess____", "requestForNotificationsAccess = " + requestPermissionLauncher);

            if (requestPermissionLauncher != null)
            {
                // You can directly ask for the permission.
                // The registered ActivityResultCallback gets the result of this request.

                Utils.createUrgentNotificationChannel(context, CHANNEL_ID, context.getString(R.string.notifications_access_title), context.getString(R.string.notifications_access_title));

                requestPermissionLauncher.launch(permission);
            }
        }
        else
        {
            Utils.callAppSettingsPage(getContext());
        }

    }
}
