/*
 * Sends a dialog button click, with the stored target, to a static handler picked by kind: 0 for
 * SettingsActivity, 1 for SettingsFragmentDeviceControls, any other value for
 * CenteredTitleEditTextPreference.
 */
package it.zenreno.quickdevicecontrols;

import android.content.DialogInterface;

import it.zenreno.quickdevicecontrols.preference.CenteredTitleEditTextPreference;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    /**
     * Must be an instance of the type that matches kind, since onClick casts it before dispatch.
     */
    public final Object target;

    public DialogClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: SettingsActivity.onDialogButtonClick((SettingsActivity) target, dialog, which); break;
            case 1: SettingsFragmentDeviceControls.dispatchDialogOk((SettingsFragmentDeviceControls) target, dialog, which); break;
            default: CenteredTitleEditTextPreference.onSaveClicked((CenteredTitleEditTextPreference) target, dialog, which); break;
        }
    }
}
