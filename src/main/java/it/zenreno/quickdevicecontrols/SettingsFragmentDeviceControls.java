/*
 * Builds the device-controls preference screen from XML, keeps each entry's summary and enabled
 * state in step with current permissions and stored settings, and turns taps and edits into stored
 * values or system actions. onCreatePreferences attaches DeviceControlsPrefListener instances, and
 * each callback goes through a static dispatch method into a private handler on this fragment.
 * handlePreferenceChange writes values through SettingsUtils and returns whether the preference
 * framework should keep the new value. handlePreferenceClick opens system pages, records the
 * current brightness, or shows a dialog. onResume re-runs the display helpers, so states changed
 * outside the app show up when the user comes back.
 */
package it.zenreno.quickdevicecontrols;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import it.zenreno.libs.supportutils.preferenceslider.SliderPreference;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Apart from the activity captured at creation, the fragment keeps no state of its own; every
 * display helper reads permissions and SettingsUtils again on each call.
 */
public class SettingsFragmentDeviceControls extends PreferenceFragmentCompat {

	/**
	 * Assigned in onCreatePreferences. handlePreferenceClick does nothing while this is still
	 * null, so taps are ignored until the preferences have been created with an attached activity.
	 */
	private FragmentActivity fragmentActivity = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Each preference is looked up by key and set up only if the XML defines it, so a key missing
	 * from the resource is skipped by its null check. Brightness and multi-select summaries are
	 * set only here and in the handlers, because onResume does not refresh them.
	 */
	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

		setHasOptionsMenu(true);

		setPreferencesFromResource(R.xml.preferences_devices, rootKey);

		SettingsActivity.setDrawerState(false);

		// SCROLL TO THE REQUESTED PARAGRAPH, IF ANY
		String scrollParagraph = SettingsActivity.scrollParagraph;
		// The requested key comes from a static field on SettingsActivity; null or an empty string
		// means no scroll.
		if (scrollParagraph != null && !scrollParagraph.isEmpty()) {
			scrollToPreference(SettingsActivity.scrollParagraph);
		}

		// Initialization of preferences
		fragmentActivity = getActivity();

		// The two listeners wrap the same fragment and behave the same way. Each one implements
		// all three callback interfaces, so the split between clicks and changes is only a matter
		// of naming.
		DeviceControlsPrefListener prefListener		= new DeviceControlsPrefListener(this);
		DeviceControlsPrefListener prefChangeListener	= new DeviceControlsPrefListener(this);

		final Preference systemAlertWindowPermissionButton = this.findPreference("button_system_alert_window_permission");
		if (systemAlertWindowPermissionButton != null) {
			systemAlertWindowPermissionButton.setOnPreferenceClickListener(prefListener);
			// Called here as well as in onResume, so the summary is already set when the list is
			// first drawn.
			displayOverOtherAppsPermission();
		}

		final Preference writeSecureSettingsButton = this.findPreference("write_secure_settings");
		if (writeSecureSettingsButton != null && getActivity() != null) {
			writeSecureSettingsButton.setOnPreferenceClickListener(prefListener);
		}

		final Preference writeSettingsButton = findPreference("button_systemsettingstoggle");
		if (writeSettingsButton != null) {
			writeSettingsButton.setOnPreferenceClickListener(prefListener);
		}

		final Preference dndAccessButton = findPreference("button_donotdisturbtoggle");
		if (dndAccessButton != null) {
			dndAccessButton.setOnPreferenceClickListener(prefListener);
		}

		final Preference bluetoothPermissionButton = findPreference("button_bluetoothtoggle");
		if (bluetoothPermissionButton != null) {
			bluetoothPermissionButton.setOnPreferenceClickListener(prefListener);
		}

		final SwitchPreferenceCompat switchWidgetRootChecker = this.findPreference(this.getString(R.string.flag_widget_rootaccess));
		if (switchWidgetRootChecker != null) {
			switchWidgetRootChecker.setOnPreferenceChangeListener(prefChangeListener);
		}

		final Preference buttonWidgetBrightnessMin = findPreference("button_bright_min");
		if (buttonWidgetBrightnessMin != null && getActivity() != null) {
			buttonWidgetBrightnessMin.setOnPreferenceClickListener(prefListener);
			// A negative stored value means no brightness has been captured; the reset button
			// writes -1. For example, a stored 40 shows "40", and -1 shows the not-available text.
			final int myBrightnessMin = SettingsUtils.getPreferenceWidgetBrightnessMin(getActivity());
			if (myBrightnessMin >= 0) {
				buttonWidgetBrightnessMin.setSummary(String.valueOf(myBrightnessMin));
			} else {
				buttonWidgetBrightnessMin.setSummary(R.string.widgetbrightnessnotavail);
			}
		}

		final Preference buttonWidgetBrightnessMax = findPreference("button_bright_max");
		if (buttonWidgetBrightnessMax != null && getActivity() != null) {
			buttonWidgetBrightnessMax.setOnPreferenceClickListener(prefListener);
			// Same rule as the minimum: a value of 0 or more is shown as a number, anything below
			// shows the not-available text.
			final int myBrightnessMax = SettingsUtils.getPreferenceWidgetBrightnessMax(getActivity());
			if (myBrightnessMax >= 0) {
				buttonWidgetBrightnessMax.setSummary(String.valueOf(myBrightnessMax));
			} else {
				buttonWidgetBrightnessMax.setSummary(R.string.widgetbrightnessnotavail);
			}
		}

		final Preference buttonWidgetBrightnessReset = findPreference("button_bright_delete");
		if (buttonWidgetBrightnessReset != null) {
			buttonWidgetBrightnessReset.setOnPreferenceClickListener(prefListener);
		}

		final SwitchPreferenceCompat switchWidgetDNDMgt = this.findPreference(this.getString(R.string.flag_dnd_mgt_toggle));
		if (switchWidgetDNDMgt != null) {
			// Enabled unconditionally, with no permission or root check.
			switchWidgetDNDMgt.setEnabled(true);
		}

		final MultiSelectListPreference multiSelectListPreference = findPreference("pref_dnd_multiselect_list");
		if (multiSelectListPreference != null && getActivity() != null) {
			multiSelectListPreference.setEnabled(true);
			MyDebug.Log_d("___MultiSelectListPreference____", Arrays.toString(multiSelectListPreference.getEntries()));
			Set<String> selected = multiSelectListPreference.getValues();
			// Passing null makes getDNDSummaryString read the values already stored in the
			// preference.
			multiSelectListPreference.setSummary(getDNDSummaryString(multiSelectListPreference, null));
			MyDebug.Log_d("___MultiSelectListPreference____", String.valueOf(selected));
			multiSelectListPreference.setOnPreferenceChangeListener(prefChangeListener);
			// Reads the same key straight from the default SharedPreferences file; the result is
			// only logged.
			Set<String> listPref = getActivity().getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(getActivity()), Context.MODE_PRIVATE).getStringSet("pref_dnd_multiselect_list", new HashSet<>());
			if (listPref != null) {
				MyDebug.Log_d("___MultiSelectListPreference____", listPref + " -> " + listPref.size());
			}
		}

		final MultiSelectListPreference multiSelectListPreferenceST = findPreference("pref_screen_timeout_multiselect_list");
		if (multiSelectListPreferenceST != null && getActivity() != null) {
			multiSelectListPreferenceST.setOnPreferenceChangeListener(prefChangeListener);
			MyDebug.Log_d("___MultiSelectListPreference____", Arrays.toString(multiSelectListPreferenceST.getEntries()));
			Set<String> selected = multiSelectListPreferenceST.getValues();
			// This list reuses the DND summary builder, so its stored values must also be integer
			// indexes into its entries.
			multiSelectListPreferenceST.setSummary(getDNDSummaryString(multiSelectListPreferenceST, null));
			MyDebug.Log_d("___MultiSelectListPreference____", String.valueOf(selected));
			Set<String> listPref = getActivity().getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(getActivity()), Context.MODE_PRIVATE).getStringSet("pref_screen_timeout_multiselect_list", new HashSet<>());
			if (listPref != null) {
				MyDebug.Log_d("___MultiSelectListPreference____", listPref + " -> " + listPref.size());
			}
		}

		final ListPreference dataEnabledSeekBarListPreference = this.findPreference("pref_data_enabled");
		if (dataEnabledSeekBarListPreference != null && getActivity() != null) {
			dataEnabledSeekBarListPreference.setOnPreferenceChangeListener(prefChangeListener);
			// The stored number is the index that handlePreferenceChange saves from
			// findIndexOfValue, but here it is set back as a value string. The two agree only when
			// each entry value is its own index written as text, such as "0", "1", "2".
			dataEnabledSeekBarListPreference.setValue(String.valueOf(SettingsUtils.getPreferenceDataEnabledStatusSeekbar(getActivity())));
		}

		final ListPreference threeStatesSeekBarListPreference = this.findPreference("pref_dark_theme_switch_mgt");
		if (threeStatesSeekBarListPreference != null && getActivity() != null) {
			threeStatesSeekBarListPreference.setOnPreferenceChangeListener(prefChangeListener);
			threeStatesSeekBarListPreference.setValue(String.valueOf(SettingsUtils.getPreferenceQSManagement(getActivity())));
		}

		final ListPreference digitalWellbeingSeekBarListPreference = this.findPreference("pref_digital_wellbeing_switch_mgt");
		if (digitalWellbeingSeekBarListPreference != null && getActivity() != null) {
			digitalWellbeingSeekBarListPreference.setOnPreferenceChangeListener(prefChangeListener);
			// Same index-as-value rule as the data list above.
			digitalWellbeingSeekBarListPreference.setValue(String.valueOf(SettingsUtils.getPreferenceDigitalWellbeingManagement(getActivity())));
		}

		final EditTextPreference flashVibrationDuration = this.findPreference("pref_system_flash_vibrationduration");
		if (flashVibrationDuration != null) {
			// The bind callback runs each time the edit dialog opens, so the range filter from
			// bindVibrationEditText is applied to every fresh EditText.
			flashVibrationDuration.setOnBindEditTextListener(new DeviceControlsPrefListener(this));
			flashVibrationDuration.setOnPreferenceChangeListener(prefChangeListener);
			flashVibrationDuration.setText(String.valueOf(SettingsUtils.getPreferenceSystemFlashVibrationDuration(getActivity())));
		}

		final SliderPreference storageDecimalsSlider = this.findPreference(this.getString(R.string.flag_widget_storage_decimals));
		if (storageDecimalsSlider != null) {
			storageDecimalsSlider.setOnPreferenceChangeListener(prefChangeListener);
		}

	}

	/**
	 * The click handlers send the user to system and app settings pages, so every
	 * permission-dependent summary is recomputed when the fragment comes back to the foreground.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MyDebug.Log_d("___FragmentWidget___", "onResume");
		displaySystemSettingsWriteOption();
		displayDNDAccessOption();
		displayBluetoothConnect();
		displayOverOtherAppsPermission();
		// Must run before displayCustomBedtimeSwitch: it may clear the stored root flag, and the
		// bedtime switch reads that flag.
		displayRootAvailable();
		displayWriteSecureSettings();
		displayCustomBedtimeSwitch();
		displayFlashVibrationDuration();
	}

	/**
	 * The button stays enabled in both cases because a click always opens the system
	 * write-settings page; only the summary tells the user the current state.
	 */
	private void displaySystemSettingsWriteOption() {
		final Preference pref_write_mode = findPreference("button_systemsettingstoggle");
		if (pref_write_mode != null) {
			if (Utils.checkSystemWritePermission(getContext())) {
				pref_write_mode.setEnabled(true);
				pref_write_mode.setSummary(R.string.ipappcanwriteon);
			} else {
				pref_write_mode.setEnabled(true);
				pref_write_mode.setSummary(R.string.ipappcanwriteoff);
			}
		}
	}

	/**
	 * The false argument is passed through to
	 * WidgetUtilsDeviceControls.checkSystemVolumePermission. As with write settings, only the
	 * summary changes between the two states.
	 */
	private void displayDNDAccessOption() {
		final Preference dndPreference = findPreference("button_donotdisturbtoggle");
		if (dndPreference != null) {
			if (getContext() != null) {
				if (WidgetUtilsDeviceControls.checkSystemVolumePermission(getContext(), false)) {
					dndPreference.setEnabled(true);
					dndPreference.setSummary(R.string.ipdndaccessison);
				} else {
					dndPreference.setEnabled(true);
					dndPreference.setSummary(R.string.ipdndaccessisoff);
				}
			}
		}
	}

	/**
	 * The BLUETOOTH_CONNECT runtime permission exists only from Android 12 (API 31). Below that
	 * level the button is disabled and shown as granted.
	 */
	private void displayBluetoothConnect() {
		final Preference bluetoothPreference = findPreference("button_bluetoothtoggle");
		if (bluetoothPreference != null) {
			if (getActivity() != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
					if (Utils.checkNetworkBluetoothPermission(getActivity())) {
						bluetoothPreference.setSummary(R.string.ipbluetoothconnectison);
					} else {
						bluetoothPreference.setSummary(R.string.ipbluetoothconnectisoff);
					}
					bluetoothPreference.setEnabled(true);
				} else {
					bluetoothPreference.setEnabled(false);
					bluetoothPreference.setSummary(R.string.ipbluetoothconnectison);
				}
			}
		}
	}

	/**
	 * When root is not detected, the switch is disabled and any stored root flag is turned off.
	 * This keeps features gated on that flag, such as the custom bedtime switch, turned off as
	 * well.
	 */
	private void displayRootAvailable() {
		final Preference rootChecker = this.findPreference(this.getString(R.string.flag_widget_rootaccess));
		if (rootChecker != null) {
			if (getActivity() != null) {
				if (WidgetUtilsMethods.isRootAvailable()) {
					rootChecker.setEnabled(true);
				} else {
					rootChecker.setEnabled(false);
					if (SettingsUtils.getPreferenceRootAccess(getActivity())) {
						SettingsUtils.setPreferenceRootAccess(getActivity(), false);
					}
				}
			}
		}
	}

	/**
	 * The entry is made visible in both branches; only the summary text differs.
	 */
	private void displayOverOtherAppsPermission() {
		final Preference sysAlertWindow = this.findPreference("button_system_alert_window_permission");
		if (sysAlertWindow != null) {
			if (getActivity() != null) {
				if (Utils.checkDisplayOverOtherAppsPermission(getActivity())) {
					sysAlertWindow.setVisible(true);
					sysAlertWindow.setSummary(R.string.displayoverotherappspermissiontexton);
				} else {
					sysAlertWindow.setVisible(true);
					sysAlertWindow.setSummary(R.string.displayoverotherappspermissiontextoff);
				}
			}
		}

	}

	/**
	 * A positive duration shows as milliseconds, for example 250 gives "250 msec". Zero or less
	 * shows a fixed resource string instead.
	 */
	private void displayFlashVibrationDuration() {
		final Preference flashVibText = this.findPreference("pref_system_flash_vibrationduration");
		if (flashVibText != null) {
			if (getActivity() != null) {
				int vibDuration = SettingsUtils.getPreferenceSystemFlashVibrationDuration(getActivity());
				if (vibDuration > 0) {
					flashVibText.setSummary(vibDuration + " msec");
				} else {
					flashVibText.setSummary(R.string.widgettextwritesecuresettingsdisabled);
				}
			}
		}
	}

	private void displayWriteSecureSettings() {
		final Preference setWriteSecureSettingsTips = this.findPreference("write_secure_settings");
		if (setWriteSecureSettingsTips != null) {
			if (getActivity() != null) {
				if (Utils.hasWriteSecureSettingsPermission(getActivity())) {
					setWriteSecureSettingsTips.setSummary(R.string.widgettextwritesecuresettingsenabled);
				} else {
					setWriteSecureSettingsTips.setSummary(R.string.widgettextwritesecuresettingsdisabled);
				}
			}
		}
	}

	/**
	 * Enabled only when both conditions hold: API 33 or higher and the stored root flag is on. In
	 * every other case the switch is disabled.
	 */
	private void displayCustomBedtimeSwitch() {
		// ENABLE CUSTOM BEDTIME SWITCH OPTION ONLY IF ANDROID 13+ AND ROOT WIDGET PREFERENCE ENABLED
		SwitchPreferenceCompat switchCustomBedtime = this.findPreference(this.getString(R.string.flag_qs_usecustombedtime));
		if (switchCustomBedtime != null) {
			if (getActivity() != null) {
				boolean isFullyEnabled = false;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					if (SettingsUtils.getPreferenceRootAccess(getActivity())) {
						isFullyEnabled = true;
					}
				}
				switchCustomBedtime.setEnabled(isFullyEnabled);
			}
		}
	}

	/**
	 * Entry point used by DeviceControlsPrefListener. It returns the handler's verdict on whether
	 * the framework should persist newValue.
	 */
	public static boolean dispatchPreferenceChange(SettingsFragmentDeviceControls fragment, Preference preference, Object newValue) {
		return fragment.handlePreferenceChange(preference, newValue);
	}

	public static void dispatchTextBind(SettingsFragmentDeviceControls fragment, EditText editText) {
		fragment.bindVibrationEditText(editText);
	}

	/**
	 * Builds a comma-separated list of entry labels, treating each selected value as an integer
	 * index into getEntries(). Values come from the stored set, or from selectedItems when that is
	 * not null. For example, a new set printed as "[0, 2]" and split on commas gives "[0" and "
	 * 2]", which clean to 0 and 2; with entries A, B, C the result is "A, C". A value that does
	 * not parse as an integer throws NumberFormatException, and an index outside the entries
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private String getDNDSummaryString(MultiSelectListPreference multiSelectListPreference, String[] selectedItems) {
		StringBuilder str = new StringBuilder();
		CharSequence[] cs = multiSelectListPreference.getEntries();
		MyDebug.Log_d("___getDNDSummaryString getEntries____", Arrays.toString(cs));
		if (selectedItems == null) {
			Set<String> selected = multiSelectListPreference.getValues();
			MyDebug.Log_d("___getDNDSummaryString getValues____", String.valueOf(selected));
			selectedItems = selected.toArray(new String[0]);
		}
		MyDebug.Log_d("___getDNDSummaryString selected____", Arrays.toString(selectedItems) + " -> " + selectedItems.length);
		for (int i = 0; i < selectedItems.length; i++) {
			String string = selectedItems[i];
			// Strips the brackets and spaces left over from Set.toString() splitting, so "[0"
			// becomes "0" and " 2]" becomes "2". An empty set gives "[]", which strips to empty
			// and is skipped.
			String myStr = string.replace("[", "").replace("]", "").replace(" ", "");
			if (!myStr.isEmpty()) {
				int myInt = Integer.parseInt(myStr);
				MyDebug.Log_d("___getDNDSummaryString for____", String.valueOf(myInt));
				// AVOID ADDING A SEPARATOR AT THE START OF SUMMARY
				if (i > 0) str.append(", ");
				str.append(cs[myInt]);
			}
		}
		// When nothing is selected, a row of dashes is used so the summary is never blank.
		if (str.length() == 0) {
			str.append("-------");
		}
		return str.toString();
	}

	/**
	 * Keys are compared case-insensitively. Returning true lets the framework store newValue, and
	 * false rejects it. Keys that match no branch, and the data branch when context is null, fall
	 * through to the final true.
	 */
	private boolean handlePreferenceChange(Preference preference, Object newValue) {

		MyDebug.Log_d("__onPreferenceChange-widget__", preference + " - " + newValue + " - " + preference.getKey());
		final Context context = getActivity();
		final String stringValue = newValue.toString();

		// WIDGET ROOT ACCESS PREFERENCE
		if (preference.getKey().equalsIgnoreCase(getString(R.string.flag_widget_rootaccess))) {
			// A switch delivers a Boolean, whose toString is "true" or "false".
			boolean isChecked = stringValue.equalsIgnoreCase("true");
			// CHECK ROOT AVAILABILITY IF TRUE
			if (isChecked) {
				if (WidgetUtilsMethods.isRootAvailable()) {
					MyDebug.Log_d("____ROOT isChecked___", String.valueOf(true));
				}
			}
			SettingsUtils.setPreferenceRootAccess(context, isChecked);
			// The bedtime switch depends on the root flag, so it is re-evaluated right after the
			// flag is written.
			displayCustomBedtimeSwitch();
		}

		// MULTISELECTION DND PREFERENCE
		else if (preference.getKey().equalsIgnoreCase("pref_dnd_multiselect_list")) {
			MultiSelectListPreference multiSelectListPreference = (MultiSelectListPreference) preference;
			Set<String> selected = multiSelectListPreference.getValues();
			MyDebug.Log_d("___MULTISELECT DND values____", String.valueOf(selected));
			MyDebug.Log_d("___MULTISELECT DND valentries____", Arrays.toString(multiSelectListPreference.getEntries()));
			MyDebug.Log_d("___MULTISELECT DND valentryvalues____", Arrays.toString(multiSelectListPreference.getEntryValues()));
			MyDebug.Log_d("___MULTISELECT DND stringValue____", stringValue);
			// The split and the char array are used only for logging.
			String[] arrayofChars = stringValue.split(",");
			MyDebug.Log_d("___MULTISELECT DND splitofchars____", Arrays.toString(arrayofChars));
			char[] arrayofChars2 = stringValue.toCharArray();
			MyDebug.Log_d("___MULTISELECT DND arrayofchars____", String.valueOf(arrayofChars2));
			// This listener runs before the framework saves the new set, so getValues() would
			// still return the old selection. The summary is therefore built from newValue's text
			// form instead.
			multiSelectListPreference.setSummary(getDNDSummaryString(multiSelectListPreference, newValue.toString().split(",")));
			if (arrayofChars.length < 2) {
				MyDebug.Log_d("___MULTISELECT DND less than 2____", selected + " " + stringValue);
			}
			return true;
		}

		// MULTISELECTION SCREEN TIMEOUT PREFERENCE
		else if (preference.getKey().equalsIgnoreCase("pref_screen_timeout_multiselect_list")) {
			MultiSelectListPreference multiSelectListPreferenceST = (MultiSelectListPreference) preference;
			Set<String> selected = multiSelectListPreferenceST.getValues();
			MyDebug.Log_d("___MULTISELECT ST values____", String.valueOf(selected));
			MyDebug.Log_d("___MULTISELECT ST valentries____", Arrays.toString(multiSelectListPreferenceST.getEntries()));
			MyDebug.Log_d("___MULTISELECT ST valentryvalues____", Arrays.toString(multiSelectListPreferenceST.getEntryValues()));
			MyDebug.Log_d("___MULTISELECT ST stringValue____", stringValue);
			String[] arrayofChars = stringValue.split(",");
			MyDebug.Log_d("___MULTISELECT ST splitofchars____", Arrays.toString(arrayofChars));
			char[] arrayofChars2 = stringValue.toCharArray();
			MyDebug.Log_d("___MULTISELECT ST arrayofchars____", String.valueOf(arrayofChars2));
			// Same parsing as the DND branch.
			multiSelectListPreferenceST.setSummary(getDNDSummaryString(multiSelectListPreferenceST, newValue.toString().split(",")));
			if (arrayofChars.length < 2) {
				MyDebug.Log_d("___MULTISELECT DND less than 2____", selected + " " + stringValue);
			}
			return true;
		}

		// LIST DATA SEEKBAR PREFERENCE
		else if (preference.getKey().equalsIgnoreCase("pref_data_enabled")) {
			// findIndexOfValue returns -1 for an unknown value, and that -1 is stored as is.
			// Returning false when the index equals the stored one stops the framework from
			// writing the same value again.
			int index = ((ListPreference) preference).findIndexOfValue(stringValue);
			if (context != null) {
				if (index != SettingsUtils.getPreferenceDataEnabledStatusSeekbar(context)) {
					SettingsUtils.setPreferenceDataEnabledStatusSeekbar(context, index);
					return true;
				} else {
					return false;
				}
			}
		}

		// THREE STATES THEME AND SWITCH MANAGEMENT PREFERENCES
		else if (preference.getKey().equalsIgnoreCase("pref_dark_theme_switch_mgt")) {
			int index = ((ListPreference) preference).findIndexOfValue(stringValue);
			// Same index rule as the data list, without the null check on context.
			if (index != SettingsUtils.getPreferenceQSManagement(context)) {
				SettingsUtils.setPreferenceQSManagement(context, index);
				return true;
			} else {
				return false;
			}
		}

		// THREE STATES DIGITAL WELLBEING PREFERENCES
		else if (preference.getKey().equalsIgnoreCase("pref_digital_wellbeing_switch_mgt")) {
			int index = ((ListPreference) preference).findIndexOfValue(stringValue);
			if (index != SettingsUtils.getPreferenceDigitalWellbeingManagement(context)) {
				SettingsUtils.setPreferenceDigitalWellbeingManagement(context, index);
				return true;
			} else {
				return false;
			}
		}

		// SYSTEM FLASH VIBRATION DURATION CHANGED
		else if (preference.getKey().equalsIgnoreCase("pref_system_flash_vibrationduration")) {
			// An empty string is rejected. Non-empty text is parsed as an int, and the filter set
			// in bindVibrationEditText limits what can be typed. SettingsUtils is written first,
			// so the refreshed summary shows the new number.
			if (!stringValue.isEmpty()) {
				SettingsUtils.setPreferenceSystemFlashVibrationDuration(context, Integer.parseInt(stringValue));
				displayFlashVibrationDuration();
				return true;
			} else {
				return false;
			}
		}

		// STORAGE DECIMALS CHANGED: REFRESH WIDGETS
		else if (preference.getKey().equalsIgnoreCase(getString(R.string.flag_widget_storage_decimals))) {
			// Defaults to 1 when the slider value is not parseable. Widgets are refreshed only
			// when the new value differs from what SettingsUtils currently returns.
			int newIndex = 1;
			try {
				newIndex = Integer.parseInt(stringValue);
			} catch (Exception e) {
				MyDebug.Log_d("___STORAGE DECIMALS LIST Exception_____", e.toString());
			}
			MyDebug.Log_d("___STORAGE DECIMALS LIST_____", String.valueOf(newIndex));
			if (newIndex != SettingsUtils.getPreferenceStorageDecimals(context)) {
				Utils.updateAllWidgets(context);
			}
		}

		return true;
	}

	/**
	 * Returns false in every case, so the click is always reported to the framework as not
	 * handled.
	 */
	private boolean handlePreferenceClick(final Preference preference) {
		final Context context = getContext();
		MyDebug.Log_d("__onPreferenceClick-widget__", preference + " - " + preference.getKey());
		if (fragmentActivity != null && context != null) {
			if (preference.getKey().equalsIgnoreCase("button_systemsettingstoggle")) {
				Utils.callSystemWritePermission(context);
			} else if (preference.getKey().equalsIgnoreCase("button_donotdisturbtoggle")) {
				WidgetUtilsDeviceControls.callNotificationAccessSettings(context);
			} else if (preference.getKey().equalsIgnoreCase("button_bluetoothtoggle")) {
				requestForPermissionBluetooth();
			} else if (preference.getKey().equalsIgnoreCase("button_system_alert_window_permission")) {
				Utils.askDisplayOverOtherAppsPermission(fragmentActivity);
			} else if (preference.getKey().equalsIgnoreCase("button_bright_min")) {
				// SAVE CURRENT BRIGHTNESS VALUE AS MINIMUM
				int initialBrightnessMin = WidgetUtilsDeviceControls.getBrightnessValue(fragmentActivity);
				int screenBrightnessMax = SettingsUtils.getPreferenceWidgetBrightnessMax(fragmentActivity);
				MyDebug.Log_d("__screenBrightnessMin__", String.valueOf(initialBrightnessMin));
				// BRIGHTNESS MIN SHOULDN'T BE GREATER THAN BRIGHTNESS MAX
				if (screenBrightnessMax >= 0 && initialBrightnessMin >= screenBrightnessMax) {
					Toast.makeText(fragmentActivity, fragmentActivity.getString(R.string.widgetbrightnessminvalue), Toast.LENGTH_LONG).show();
				} else {
					SettingsUtils.setPreferenceWidgetBrightnessMin(fragmentActivity, initialBrightnessMin);
					preference.setSummary(String.valueOf(initialBrightnessMin));
				}
			} else if (preference.getKey().equalsIgnoreCase("button_bright_max")) {
				// SAVE CURRENT BRIGHTNESS VALUE AS MAXIMUM
				int initialBrightnessMax = WidgetUtilsDeviceControls.getBrightnessValue(fragmentActivity);
				int screenBrightnessMin = SettingsUtils.getPreferenceWidgetBrightnessMin(fragmentActivity);
				MyDebug.Log_d("__screenBrightnessMax__", String.valueOf(initialBrightnessMax));
				// BRIGHTNESS MIN SHOULDN'T BE GREATER THAN BRIGHTNESS MAX
				if (screenBrightnessMin >= 0 && initialBrightnessMax <= screenBrightnessMin) {
					Toast.makeText(getActivity(), fragmentActivity.getString(R.string.widgetbrightnessmaxvalue), Toast.LENGTH_LONG).show();
				} else {
					SettingsUtils.setPreferenceWidgetBrightnessMax(fragmentActivity, initialBrightnessMax);
					preference.setSummary(String.valueOf(initialBrightnessMax));
				}
			} else if (preference.getKey().equalsIgnoreCase("button_bright_delete")) {
				// RESET SAVED BRIGHTNESS MIN AND MAX
				SettingsUtils.setPreferenceWidgetBrightnessMin(fragmentActivity, -1);
				SettingsUtils.setPreferenceWidgetBrightnessMax(fragmentActivity, -1);
				// SHOW DEFAULT WARNING OPTION
				final Preference btnMin = findPreference("button_bright_min");
				if (btnMin != null) {
					btnMin.setSummary(R.string.widgetbrightnessnotavail);
				}
				final Preference btnMax = findPreference("button_bright_max");
				if (btnMax != null) {
					btnMax.setSummary(R.string.widgetbrightnessnotavail);
				}
			} else if (preference.getKey().equalsIgnoreCase("write_secure_settings")) {
				final String newTitle = getString(R.string.widgettextwritesecuresettings);
				final Spanned newMessage;
				// The dialog text depends on whether the permission is already held, giving the
				// matching instructions to disable or to enable it.
				if (Utils.hasWriteSecureSettingsPermission(context)) {
					newMessage = Utils.getSpannedHTMLCode(getString(R.string.widgettextwritesecuresettingsaboutdisable));
				} else {
					newMessage = Utils.getSpannedHTMLCode(getString(R.string.widgettextwritesecuresettingsaboutenable));
				}

				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
				dialogBuilder.setTitle(newTitle);
				dialogBuilder.setCancelable(true);
				dialogBuilder.setMessage(newMessage);
				// The OK button gets a DialogClickListener tagged 1 together with this fragment;
				// handleDialogOk is the fragment-side routine that refreshes the summary.
				dialogBuilder.setPositiveButton(android.R.string.ok, new DialogClickListener(1, this));
				AlertDialog dialog = dialogBuilder.show();

				// The message view exists only once show() has returned, so making the text
				// selectable, and therefore copyable, has to happen after the dialog is shown.
				View textView = dialog.findViewById(android.R.id.message);
				if (textView instanceof TextView) {
					((TextView) textView).setTextIsSelectable(true);
				}
				Utils.setAlertDialogWidth(context, dialog, false);
			}
		}
		return false;
	}

	/**
	 * The upper bound comes from an integer resource, and both bounds are passed to
	 * Utils.InputFilterMinMax as strings: 0 and that maximum.
	 */
	private void bindVibrationEditText(EditText editText) {
		int maxVibrationDuration = getResources().getInteger(R.integer.max_flash_vibration_duration);
		MyDebug.Log_d("___max_flash_vibration_duration___", String.valueOf(maxVibrationDuration));
		editText.setFilters(new InputFilter[] {new Utils.InputFilterMinMax("0", String.valueOf(maxVibrationDuration))});
	}

	public static boolean dispatchPreferenceClick(SettingsFragmentDeviceControls fragment, Preference preference) {
		return fragment.handlePreferenceClick(preference);
	}

	/**
	 * dialog and which are unused; the only effect is to refresh the write-secure-settings summary
	 * after the user confirms.
	 */
	private void handleDialogOk(DialogInterface dialog, int which) {

		// RELOAD WRITE_SECURE_SETTINGS ENABLED TEXT MESSAGE
		displayWriteSecureSettings();
	}

	public static void dispatchDialogOk(SettingsFragmentDeviceControls fragment, DialogInterface dialog, int which) {
		fragment.handleDialogOk(dialog, which);
	}

	private void requestForPermissionBluetooth() {
		MyDebug.Log_d("____requestForPermissionBluetooth____", "requestForPermissionBluetooth");
		final FragmentActivity activity = getActivity();
		final Context context = getContext();
		if (activity != null && context != null) {
			// Permissions are requested only on API 31 or higher when BLUETOOTH_CONNECT is not yet
			// granted; the request uses code 0. In every other case, including when the permission
			// is already granted, the app's settings page opens instead. The request is made on
			// the activity, so the result is delivered to the activity.
			if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION}, 0);
			} else {
				Utils.callAppSettingsPage(getContext());
			}
		}
	}

	// Forwards preference callbacks to the fragment
	private static class DeviceControlsPrefListener implements Preference.OnPreferenceClickListener,
			Preference.OnPreferenceChangeListener,
			EditTextPreference.OnBindEditTextListener {
		/**
		 * Every callback goes through this reference, so the listener works only while the
		 * fragment is attached.
		 */
		private final SettingsFragmentDeviceControls fragment;


		private DeviceControlsPrefListener(SettingsFragmentDeviceControls fragment) {
			this.fragment = fragment;
		}

		@Override
		public boolean onPreferenceClick(Preference preference) {
			// Its result is whatever handlePreferenceClick returns, which is false in every
			// branch.
			return SettingsFragmentDeviceControls.dispatchPreferenceClick(fragment, preference);
		}

		@Override
		public boolean onPreferenceChange(Preference preference, Object value) {
			// Its boolean decides whether the framework stores the changed value.
			return SettingsFragmentDeviceControls.dispatchPreferenceChange(fragment, preference, value);
		}

		@Override
		public void onBindEditText(EditText editText) {
			// Called each time the edit dialog binds its EditText, so the input filter is set
			// again on every open.
			SettingsFragmentDeviceControls.dispatchTextBind(fragment, editText);
		}
	}

}
