package app.helpdialog;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * DoubleTapZoomListener.java
 * Listener for double tap to reset zoom to default.
 */

public final class DoubleTapZoomListener extends GestureDetector.SimpleOnGestureListener {
    public final HelpWebDialog dialog;
    public final Context context;

    public DoubleTapZoomListener(HelpWebDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        // Double-tap to default zoom
        dialog.setZoomIndex(context, dialog.defaultZoom);
        return true;
    }
}
