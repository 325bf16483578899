/*
 * Routes a dialog button click to one of three preference classes' cancel handlers, chosen by the
 * index fixed at construction. Each of those handlers calls an empty ignoreClick, so a click only
 * closes the dialog.
 */
package it.zenreno.quickdevicecontrols.preference;

import android.content.DialogInterface;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
    /**
     * 0 selects the edit-text preference, 1 the list preference, and any other value the
     * multi-select preference.
     */
    public final int index;
    public DialogButtonListener(int i) {
        this.index = i;
    }
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.index) {
            case 0:
                CenteredTitleEditTextPreference.onCancelClicked(dialogInterface, i);
                return;
            case 1:
                CenteredTitleListPreference.onCancelClicked(dialogInterface, i);
                return;
            // Covers 2 and any other value.
            default:
                CenteredTitleMultiSelectListPreference.onCancelClicked(dialogInterface, i);
        }
    }
}
