/*
 * Builds an HSV colour picker dialog around one shared three-float array. The hue slider writes
 * its first slot, touches on the square write saturation and value, and every change calls update
 * to retint the square and the preview. The caller reads the dialog field and shows it itself; the
 * buttons only report a colour through the callback.
 */
package it.zenreno.libs.supportutils.preferencecolorpicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.slider.Slider;

import it.zenreno.libs.supportutils.widgetcolordialog.WidgetColorSquare;
import it.zenreno.quickdevicecontrols.R;

/** Builds (does not show) the colour picker dialog: a hue bar, the saturation/value square and a
 *  preview. OK hands the picked colour to the callback, the neutral button the initial colour. */
public final class ColorPickerBuilder {

    /** Receives the accepted colour */
    public interface Callback {
        void onColorPicked(int color);
    }

    public final AlertDialog dialog;
    /**
     * Hue in degrees, then saturation and value in 0..1, starting from currentColor; the
     * conversion drops any alpha.
     */
    private final float[] hsv = new float[3];
    private final WidgetColorSquare square;
    private final View preview;

    @SuppressLint("ClickableViewAccessibility")
    public ColorPickerBuilder(Context context, int currentColor, int initialColor, String title, Callback callback) {
        Color.colorToHSV(currentColor, hsv);
        View view = LayoutInflater.from(context).inflate(R.layout.color_picker_dialog, null);
        square = view.findViewById(R.id.color_picker_square);
        preview = view.findViewById(R.id.color_picker_preview);
        Slider hue = view.findViewById(R.id.color_picker_hue);
        // A hue that rounds to 360, such as 359.7, becomes 0, so the slider gets a value within
        // one turn.
        hue.setValue(Math.round(hsv[0]) % 360);
        hue.addOnChangeListener((slider, value, fromUser) -> {
            hsv[0] = value;
            update();
        });
        square.setOnTouchListener((v, event) -> {
            // Calling performClick on release keeps the accessibility click handling that a custom
            // touch listener would otherwise bypass.
            if (event.getAction() == MotionEvent.ACTION_UP) v.performClick();
            // Touches outside the square are clamped: an x of 150 on a 100-wide square gives
            // saturation 1, not 1.5.
            hsv[1] = Math.max(0f, Math.min(1f, event.getX() / v.getWidth()));
            // Y is inverted so that the top edge is full value: a y of 25 on a 100-high square
            // gives value 0.75.
            hsv[2] = Math.max(0f, Math.min(1f, 1f - event.getY() / v.getHeight()));
            update();
            return true;
        });
        // Paints the square and the preview once before any input, so they start out showing
        // currentColor.
        update();

        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(android.R.string.ok, (d, which) -> callback.onColorPicked(getColor()))
                .setNegativeButton(android.R.string.cancel, null)
                .setNeutralButton(R.string.color_picker_default, (d, which) -> callback.onColorPicked(initialColor))
                .create();
    }

    /** The colour in the picker, opaque */
    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    private void update() {
        square.setHue(hsv[0]);
        preview.setBackgroundColor(getColor());
    }
}
