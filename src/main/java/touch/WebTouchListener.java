package touch;

import android.view.MotionEvent;
import android.view.View;

import app.helpdialog.HelpWebDialog;

/** Hands the touches of the help dialog's page to its pinch and double-tap detectors. Kind 1, the
 *  only one, is the dialog's WebView. */
public final class WebTouchListener implements View.OnTouchListener {
    public final int kind;
    public final HelpWebDialog dialog;

    public WebTouchListener(int kind, HelpWebDialog dialog) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        dialog.scaleDetector.onTouchEvent(event);
        dialog.gestureDetector.onTouchEvent(event);
        // Returning false lets the WebView still handle the touch (scrolling, links).
        return false;
    }
}
