package it.zenreno.quickdevicecontrols;

import androidx.preference.Preference;
import androidx.activity.result.ActivityResultCallback;

/**
 * Forwards activity results and preference change and click events of the
 * Main settings screen to {@link SettingsFragmentMain}.
 */
public final class MainPrefListener implements ActivityResultCallback<Boolean>,
        Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    /**
     * Receives a permission launcher result as well as preference events, all forwarded to this
     * one fragment.
     */
    public final SettingsFragmentMain fragment;

    public MainPrefListener(SettingsFragmentMain fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onActivityResult(Boolean result) {
        // Unboxing the Boolean throws if a null result arrives.
        SettingsFragmentMain.onPermissionResult(fragment, result);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newVal) {
        return SettingsFragmentMain.dispatchPreferenceChange(fragment, preference, newVal);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return SettingsFragmentMain.dispatchPreferenceClick(fragment, preference);
    }
}
