/*
 * Handles clicks on two dialog buttons. Action 0 dismisses the dialog that HelpWebDialog holds,
 * and any other action scrolls its web view up.
 */
package app.helpdialog;

import android.view.View;

/**
 * ActionClickListener.java
 *
 * Listener for the '[close]' and '[scroll up]' buttons of the dialog.
 */

public final class ActionClickListener implements View.OnClickListener {

    public final int action;
    public final HelpWebDialog dialog;

    public ActionClickListener(HelpWebDialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Any nonzero action scrolls. pageUp(true) jumps straight to the top.
        switch (action) {
            case 0:
                if (dialog.dialog != null) {
                    dialog.dialog.dismiss();
                }
                break;
            default:
                if (dialog.webView != null) {
                    dialog.webView.pageUp(true);
                }
                break;
        }
    }
}
