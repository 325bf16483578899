/*
 * Maps a dialog button click to one of four static handlers chosen by kind: 0 goes to
 * SettingsActivity, 1 and 2 to the Utils positive and negative handlers, and every other value to
 * the neutral handler.
 */
package it.zenreno.quickdevicecontrols;

import android.content.DialogInterface;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int kind;

    public DialogActionListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: SettingsActivity.onDialogCloseClick(dialog, which); break;
            case 1: Utils.onDialogPositiveClick(dialog, which); break;
            case 2: Utils.onDialogNegativeClick(dialog, which); break;
            default: Utils.onDialogNeutralClick(dialog, which); break;
        }
    }
}
