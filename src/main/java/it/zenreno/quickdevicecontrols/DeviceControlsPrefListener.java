/*
 * Relays preference change, click and EditText binding events to static dispatch methods of
 * SettingsFragmentDeviceControls, passing the fragment stored at construction so one listener can
 * serve several preferences of that screen.
 */
package it.zenreno.quickdevicecontrols;

import android.widget.EditText;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

/**
 * Forwards preference change and click events of the Device Controls screen
 * to {@link SettingsFragmentDeviceControls}.
 */
public final class DeviceControlsPrefListener implements Preference.OnPreferenceClickListener,
        Preference.OnPreferenceChangeListener, EditTextPreference.OnBindEditTextListener {

    public final SettingsFragmentDeviceControls fragment;

    public DeviceControlsPrefListener(SettingsFragmentDeviceControls fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newVal) {
        // Under androidx.preference, returning false here rejects the new value so it is not
        // saved; the dispatcher decides which.
        return SettingsFragmentDeviceControls.dispatchPreferenceChange(fragment, preference, newVal);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return SettingsFragmentDeviceControls.dispatchPreferenceClick(fragment, preference);
    }

    @Override
    public void onBindEditText(EditText editText) {
        SettingsFragmentDeviceControls.dispatchTextBind(fragment, editText);
    }
}
