/*
 * Runs once, after the web view's first layout pass, to fit the dialog's controls to the measured
 * sizes. It wires the zoom toggle to a ZoomToggleListener, with an icon that matches the shared
 * visibility flag. It takes the web view width minus the right-hand column, in dp, to decide
 * whether the two large buttons show text and how wide they must be. Last, it restyles the alert
 * title: centered, single line, in the theme's primary color, and auto-sized. dialog.webView and
 * dialog.dialog must be set before the listener is registered.
 */
package app.helpdialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.TooltipCompat;
import androidx.core.widget.TextViewCompat;

import deviceinfo.BuildInfoUtils;

import it.zenreno.libs.materialutils.button.MaterialButton;
import it.zenreno.libs.materialutils.floatingactionbutton.FloatingActionButton;
import it.zenreno.quickdevicecontrols.R;


/**
 * LayoutAdjustListener.java
 * Adjusts the dialog layout after initialization.
 */
public final class LayoutAdjustListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final HelpWebDialog dialog;
    public final Context context;
    public final String title;

    public LayoutAdjustListener(HelpWebDialog dialog, Context context, String title) {
        this.dialog = dialog;
        this.context = context;
        this.title = title;
    }

    @Override
    public final void onGlobalLayout() {
        // The listener removes itself first, so this work happens only once; otherwise every later
        // layout would rebuild the listener and reset the texts.
        dialog.webView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        View webView = dialog.webView;
        int webViewDp;
        int dialogDp;
        View dialogView = dialog.dialogView;
        // Set up the zoom toggle and adjust the buttons to the dialog width, only if dialogView is available
        if (dialogView != null) {
            FloatingActionButton fabZoomIn = dialogView.findViewById(R.id.fabZoomIn);
            FloatingActionButton fabZoomOut = dialogView.findViewById(R.id.fabZoomOut);
            FloatingActionButton fabZoomReset = dialogView.findViewById(R.id.fabZoomDefault);
            ImageButton buttonZoomToggle = dialogView.findViewById(R.id.webviewdialog_zoom_toggle);
            // If any of the four views is missing from the layout, the toggle is not wired at all.
            if (fabZoomIn != null && fabZoomOut != null
                    && fabZoomReset != null && buttonZoomToggle != null) {
                if (HelpWebDialog.zoomButtonsVisible) {
                    buttonZoomToggle.setImageResource(R.drawable.ic_outline_toggle_on_24);
                } else {
                    buttonZoomToggle.setImageResource(R.drawable.ic_outline_toggle_off_24);
                }
                TooltipCompat.setTooltipText(
                        buttonZoomToggle,
                        context.getString(R.string.webdialog_zoombutton_tooltip));
                buttonZoomToggle.setOnClickListener(
                        new ZoomToggleListener(
                                context, buttonZoomToggle,
                                fabZoomIn,
                                fabZoomOut,
                                fabZoomReset));
            }
            // Measured widths are valid only after layout. dialogDp starts as the full web view
            // width.
            webViewDp = HelpWebDialog.pxToDp(webView.getMeasuredWidth(), context);
            dialogDp = webViewDp;
            View rightLayout = dialogView.findViewById(R.id.linearLayout_right);
            final int adjustedWidth = rightLayout!=null
                    ? HelpWebDialog.pxToDp(rightLayout.getMeasuredWidth(), context)
                    : 0;
            // The right column is subtracted only when the web view is wider than it, so the
            // subtraction never gives zero or less. For example, 400dp minus a 56dp column gives
            // 344dp.
            if (webViewDp > adjustedWidth) {
                dialogDp = webViewDp - adjustedWidth;
            }
            MaterialButton confirmButton = dialogView
                    .findViewById(R.id.webviewdialog_confirmbutton_large);
            MaterialButton topButton = dialogView
                    .findViewById(R.id.webviewdialog_topbutton_large);
            if (confirmButton!=null && topButton!=null) {
                // Define size limits in dp
                int minSize = BuildInfoUtils.getDimensionPixelSize(context, R.dimen.webviewdialog_minbuttonsize_100dp, 200);
                int minSizeDp = HelpWebDialog.pxToDp(minSize, context);
                int dimVal = BuildInfoUtils.getDimensionPixelSize(context, R.dimen.webviewdialog_divider_margin_wide, 20);
                // The divider allowance is five times the wide divider margin in dp. For example,
                // a 4dp margin gives 20dp.
                final int DIVIDER_MARGIN_DP = HelpWebDialog.pxToDp(dimVal, context) * 5;
                // Both texts are cleared, leaving icon-only buttons, when two minimum-size buttons
                // plus the allowance don't fit. For example, if minSizeDp is 100 and the allowance
                // is 20, any dialogDp under 220 clears the texts.
                if (dialogDp < (minSizeDp * 2) + DIVIDER_MARGIN_DP) {
                    confirmButton.setText(null);
                    topButton.setText(null);
                } else {
                    confirmButton.setText(R.string.webdialog_confirmbutton_text);
                    topButton.setText(R.string.webdialog_topbutton_text);
                    int size150 = BuildInfoUtils.getDimensionPixelSize(context, R.dimen.webviewdialog_minbuttonsize_150dp, 300);
                    int size150dp  = HelpWebDialog.pxToDp(size150, context);
                    int size200 = BuildInfoUtils.getDimensionPixelSize(context, R.dimen.webviewdialog_minbuttonsize_200dp, 400);
                    int size200dp = HelpWebDialog.pxToDp(size200, context);
                    // Set minWidth based on available width
                    int widthToUse = minSize;
                    int scaledPadding = minSize / 10;
                    // The thresholds are tested in ascending order, so the widest size that fits
                    // wins. For example, with 150dp and 200dp sizes and a 20dp allowance, 350
                    // picks the 150 size and 420 picks the 200 size. The tests compare dp values,
                    // but the width and padding applied stay in pixels.
                    if (dialogDp >= (size150dp * 2) + DIVIDER_MARGIN_DP) {
                        widthToUse = size150;
                        scaledPadding = size150 / 10;
                    }
                    if (dialogDp >= (size200dp * 2) + DIVIDER_MARGIN_DP) {
                        widthToUse = size200;
                        scaledPadding = size200 / 10;
                    }
                    confirmButton.setIconPadding(scaledPadding);
                    topButton.setIconPadding(scaledPadding);
                    confirmButton.setMinWidth(widthToUse);
                    topButton.setMinWidth(widthToUse);
                }
            }
        }
        // Custom dialog title
        TextView titleTextView = dialog.dialog.findViewById(R.id.alertTitle);
        // If the dialog has no view with the alertTitle id, the title is left as it is.
        if (titleTextView != null) {
            ViewParent parent = titleTextView.getParent();
            // Padding on the title's container is cleared only when that container is a
            // LinearLayout.
            if (parent instanceof LinearLayout) {
                LinearLayout parentLayout = (LinearLayout) parent;
                parentLayout.setPadding(0, 0, 0, 0);
            }
            // Reads colorPrimary from the current theme, using mid-gray when the attribute is
            // unset, and recycles the TypedArray straight after.
            TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{ R.attr.colorPrimary });
            int colorPrimary = a.getColor(0, 0xFF808080);
            a.recycle();
            titleTextView.setTextColor(colorPrimary);
            titleTextView.setGravity(Gravity.CENTER);
            titleTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            // Single line, horizontal scrolling and an end ellipsis keep a long title on one
            // truncated line instead of wrapping it.
            titleTextView.setSingleLine(true);
            titleTextView.setMaxLines(1);
            titleTextView.setHorizontallyScrolling(true);
            titleTextView.setEllipsize(TextUtils.TruncateAt.END);
            titleTextView.setPadding(0, 0, 0, 0);
            titleTextView.setText(title);
            // If either lookup gives a negative value, the check below treats the size as
            // unavailable.
            int min = BuildInfoUtils.getDimensionPixelSize(context, R.dimen.mycustomtextsize_18_22, -1);
            int max = BuildInfoUtils.getDimensionPixelSize(context, R.dimen.mycustomtextsize_24_28, -1);
            if (max<0 || min<0) {
                // Fallback: set a default size if the custom dimensions aren't available
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(titleTextView, 18, 24, 1, TypedValue.COMPLEX_UNIT_SP);
            } else {
                // The resolved sizes are in pixels, so the unit here is PX. The fallback above
                // uses 18 to 24 in SP. Both step by 1.
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(titleTextView, min, max, 1, TypedValue.COMPLEX_UNIT_PX);
            }
        }
    }
}
