/*
 * Sends a click to SettingsActivity.onActionClick when action is 0 and to
 * UpdateAppClass.onCompleteUpdateClick for any other value; UpdateAppClass builds one with 1 for
 * its restart action.
 */
package it.zenreno.quickdevicecontrols;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {

    public final int action;

    public ActionClickListener(int action) {
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        switch (action){
            default:
                UpdateAppClass.onCompleteUpdateClick(view);
                break;
            case 0:
                SettingsActivity.onActionClick(view);
        }
    }
}
