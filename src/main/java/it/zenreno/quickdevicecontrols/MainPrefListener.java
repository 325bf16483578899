package it.zenreno.quickdevicecontrols;

import androidx.preference.Preference;
import androidx.preference.q_2;
import androidx.preference.r_2;

/**
 * Forwards activity results and preference change and click events of the
 * Main settings screen to {@link SettingsFragmentMain}.
 */
public final class MainPrefListener implements androidx.activity.result.c_2, r_2, q_2 {

    /**
     * Receives a permission launcher result as well as preference events, all forwarded to this
     * one fragment.
     */
    public final SettingsFragmentMain fragment;

    public MainPrefListener(SettingsFragmentMain fragment) {
        this.fragment = fragment;
    }

    @Override
    public void b(Object result) {
        // Unboxing the cast Boolean throws if a null result arrives.
        SettingsFragmentMain.onPermissionResult(fragment, (Boolean) result);
    }

    @Override
    public boolean a(Preference preference, Object newVal) {
        return SettingsFragmentMain.dispatchPreferenceChange(fragment, preference, newVal);
    }

    @Override
    public boolean d(Preference preference) {
        return SettingsFragmentMain.dispatchPreferenceClick(fragment, preference);
    }
}
