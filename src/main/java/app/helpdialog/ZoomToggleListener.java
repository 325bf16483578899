/*
 * Shows or hides the floating zoom in, zoom out and reset buttons. The wanted state is the
 * opposite of the static HelpWebDialog.zoomButtonsVisible flag. That state is written to
 * preferences and read back into the flag. Only when the stored value matches does the listener
 * update the toggle icon and the visibility of the three buttons.
 */
package app.helpdialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import helpers.HelpWindowPrefs;

import it.zenreno.libs.materialutils.floatingactionbutton.FloatingActionButton;
import it.zenreno.quickdevicecontrols.R;

/**
 * ZoomToggleListener.java
 *
 * Listener for the toggle button that shows or hides the floating zoom buttons.
 */

public final class ZoomToggleListener implements View.OnClickListener {

    public final ImageButton toggleButton;
    public final FloatingActionButton zoomInButton;
    public final FloatingActionButton zoomOutButton;
    public final FloatingActionButton zoomResetButton;
    public final Context context;

    public ZoomToggleListener(final Context context,
                              final ImageButton toggleButton,
                              final FloatingActionButton zoomInButton,
                              final FloatingActionButton zoomOutButton,
                              final FloatingActionButton zoomResetButton) {
        this.context = context;
        this.toggleButton = toggleButton;
        this.zoomInButton = zoomInButton;
        this.zoomOutButton = zoomOutButton;
        this.zoomResetButton = zoomResetButton;
    }

    @Override
    public final void onClick(View v) {
        boolean wantedState = !HelpWebDialog.zoomButtonsVisible;
        HelpWindowPrefs.setHelpFabButtons(context, wantedState);
        // Reading the saved value back keeps the shared flag in step with preferences. If the
        // write did not take effect, the flag is unchanged and the views stay as they were.
        HelpWebDialog.zoomButtonsVisible = HelpWindowPrefs.getHelpFabButtons(context);
        if (HelpWebDialog.zoomButtonsVisible == wantedState) {
            if (HelpWebDialog.zoomButtonsVisible) {
                toggleButton.setImageResource(R.drawable.ic_outline_toggle_on_24);
            } else {
                toggleButton.setImageResource(R.drawable.ic_outline_toggle_off_24);
            }
            // Hidden buttons use GONE, so they take up no space in the layout.
            final int visibility = HelpWebDialog.zoomButtonsVisible ?
                    View.VISIBLE : View.GONE;
            zoomInButton.setVisibility(visibility);
            zoomOutButton.setVisibility(visibility);
            zoomResetButton.setVisibility(visibility);
        }
    }
}
