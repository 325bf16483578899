package touch;

import android.view.MotionEvent;
import android.view.View;

import app.helpdialog.HelpWebDialog;

/** Hands the touches of the help dialog's page to its pinch and double-tap detectors. */
public final class WebTouchListener implements View.OnTouchListener {
    public final HelpWebDialog dialog;

    public WebTouchListener(HelpWebDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every event goes to both detectors, pinch first. Their results are ignored, so one
        // gesture can reach both.
        dialog.scaleDetector.onTouchEvent(event);
        dialog.gestureDetector.onTouchEvent(event);
        // Returning false lets the WebView still handle the touch (scrolling, links).
        return false;
    }
}
