/*
 * Applies zoom button presses in steps of 5 percent through setZoomIndex. Action 0 and any
 * unlisted value step up, 1 and 3 step down, and 2 resets to defaultZoom.
 */
package app.helpdialog;

import android.content.Context;
import android.view.View;

/**
 * ZoomStepListener.java
 * Listener for zoom in'[+]', zoom out '[-]' and reset '[=]' buttons.
 */
public final class ZoomStepListener implements View.OnClickListener {

    public final HelpWebDialog dialog;
    public final Context context;
    public final int action;

    public ZoomStepListener(HelpWebDialog dialog, Context context, int action) {
        this.dialog = dialog;
        this.context = context;
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                // The guard tests the index before the step, so the highest reachable index is
                // 305. From 300, one press gives 305, and further presses do nothing.
                if (dialog.zoomIndex <= 300) {
                    dialog.setZoomIndex(context, dialog.zoomIndex + 5);
                }
                break;
            case 1:
                // In the same way, the lowest reachable index is 35, reached from 40 minus 5.
                if (dialog.zoomIndex >= 40) {
                    dialog.setZoomIndex(context, dialog.zoomIndex - 5);
                }
                break;
            case 2:
                dialog.setZoomIndex(context, dialog.defaultZoom);
                break;

            case 3:
                if (dialog.zoomIndex >= 40) {
                    dialog.setZoomIndex(context, dialog.zoomIndex - 5);
                }
                break;

            default:
                if (dialog.zoomIndex <= 300) {
                    dialog.setZoomIndex(context, dialog.zoomIndex + 5);
                }
                break;
        }

    }
}
