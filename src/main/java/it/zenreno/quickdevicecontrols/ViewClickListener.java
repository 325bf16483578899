/*
 * Forwards a view click, with the stored Snackbar, to Utils: kind 0 calls the action-click handler
 * and every other kind the dismiss-click handler.
 */
package it.zenreno.quickdevicecontrols;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public final class ViewClickListener implements View.OnClickListener {
    public final Snackbar target;
    public final int kind;

    public ViewClickListener(Snackbar target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: Utils.onMessageActionClick(target, v); break;
            default: Utils.onMessageDismissClick(target, v); break;
        }
    }
}
