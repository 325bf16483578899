/*
 * Wraps one SettingsActivity reference in a final field that the constructor sets once.
 */
package it.zenreno.quickdevicecontrols;

public final class SettingsActivityHolder {
    public final SettingsActivity activity;

    public SettingsActivityHolder(SettingsActivity activity) {
        this.activity = activity;
    }
}
