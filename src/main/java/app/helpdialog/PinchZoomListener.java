/*
 * Turns pinch gestures into web view text zoom. Each scale event multiplies the dialog's
 * zoomScale, clamps it, and takes a tenth of it as zoomIndex. That index is applied as the text
 * zoom percentage, saved to preferences, and shown by refreshing the zoom label.
 */
package app.helpdialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.ScaleGestureDetector;

import helpers.PrefsHelper;


import it.zenreno.quickdevicecontrols.R;

/**
 * PinchZoomListener.java
 *
 * Adds pinch-zoom ability to the dialog
 */

public final class PinchZoomListener implements ScaleGestureDetector.OnScaleGestureListener {
    public final HelpWebDialog dialog;
    public final Context context;
    public PinchZoomListener(HelpWebDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        // Scale the zoom by the pinch factor and keep it within its limits
        dialog.zoomScale *= detector.getScaleFactor();
        // Clamping to 350..3050 keeps zoomIndex within 35..305 percent. For example, 1200 pinched
        // by 1.5 gives 1800, which is text zoom 180.
        dialog.zoomScale = Math.max(350f, Math.min(dialog.zoomScale, 3050f));
        dialog.zoomIndex = (int)(dialog.zoomScale * 0.1f);
        dialog.webSettings.setTextZoom(dialog.zoomIndex);
        // Save the zoom percentage in the shared preferences
        final int percent = dialog.zoomIndex;
        if (context != null) {
            SharedPreferences.Editor editor = PrefsHelper.getEditor(context, Context.MODE_PRIVATE);
            editor.putInt(context.getString(R.string.help_zoom_index), percent);
            editor.apply();
        }
        dialog.updateZoomLabel(context);
        return true;
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true lets the detector go on sending onScale events for this gesture.
        return true;
    }

    @Override
    public final void onScaleEnd(ScaleGestureDetector detector) {
    }
}
