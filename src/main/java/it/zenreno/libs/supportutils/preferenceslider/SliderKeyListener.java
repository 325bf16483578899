/*
 * Maps key presses on a slider preference's row to value changes. Each handled key picks a signed
 * step, and the new value is clamped to the preference's range, set on the slider and stored
 * through updateFromSlider.
 */
package it.zenreno.libs.supportutils.preferenceslider;

import android.view.KeyEvent;
import android.view.View;


/** Keys on a SliderPreference's row: left/right and minus/plus move the value by one step, page
 *  up/down by the page step */
public final class SliderKeyListener implements View.OnKeyListener {
    private final SliderPreference preference;

    public SliderKeyListener(SliderPreference preference) {
        this.preference = preference;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key-down is handled, so one press moves the value once even though its up event
        // also arrives; with no slider yet, the key is left unhandled.
        if (event.getAction() != KeyEvent.ACTION_DOWN || preference.slider == null) return false;
        int step;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_MINUS:
                step = -preference.stepSize;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_PLUS:
            case KeyEvent.KEYCODE_EQUALS:
                step = preference.stepSize;
                break;
            case KeyEvent.KEYCODE_PAGE_DOWN:
                step = -preference.pageStep * preference.stepSize;
                break;
            case KeyEvent.KEYCODE_PAGE_UP:
                step = preference.pageStep * preference.stepSize;
                break;
            default:
                return false;
        }
        // Clamps at both ends: with value 95, max 100, step size 1 and page step 10, page up gives
        // 100 rather than 105.
        int newValue = Math.max(preference.minValue, Math.min(preference.maxValue, preference.value + step));
        preference.slider.setValue(newValue);
        preference.updateFromSlider(preference.slider);
        return true;
    }
}
