package it.zenreno.quickdevicecontrols;

import androidx.preference.Preference;
import androidx.preference.q_2;
import androidx.preference.r_2;

/**
 * Forwards preference change and click events of the Device Controls screen
 * to {@link SettingsFragmentDeviceControls}.
 */
public final class DeviceControlsPrefListener implements r_2, q_2, androidx.preference.d_2 {

    /**
     * Every callback forwards to this fragment through static dispatchers, so the listener must be
     * created per fragment instance.
     */
    public final SettingsFragmentDeviceControls fragment;

    public DeviceControlsPrefListener(SettingsFragmentDeviceControls fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean a(Preference preference, Object newVal) {
        // The returned boolean is passed back unchanged, so the fragment decides whether the new
        // value is accepted or the click is consumed.
        return SettingsFragmentDeviceControls.dispatchPreferenceChange(fragment, preference, newVal);
    }

    @Override
    public boolean d(Preference preference) {
        return SettingsFragmentDeviceControls.dispatchPreferenceClick(fragment, preference);
    }
}
