package it.zenreno.libs.supportutils.preferencecolorpicker;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.app.AlertDialog;

import it.zenreno.quickdevicecontrols.R;

/** Once the colour dialog's message area is laid out, the picker takes the same side padding, so
 *  that it lines up with the title and the message */
public final class DialogLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View message;
    private final AlertDialog dialog;

    public DialogLayoutListener(View message, AlertDialog dialog) {
        this.message = message;
        this.dialog = dialog;
    }

    @Override
    public void onGlobalLayout() {
        // Removed first so the padding is applied only once.
        message.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // If the layout has no picker view, nothing changes. Only the start and end padding are
        // copied; the picker keeps its own top and bottom padding.
        View picker = dialog.findViewById(R.id.color_picker_layout);
        if (picker != null)
            picker.setPadding(message.getPaddingStart(), picker.getPaddingTop(), message.getPaddingEnd(), picker.getPaddingBottom());
    }
}
