/*
 * Brackets a thumb drag with the preference's sliding flag, which SliderChangeListener reads to
 * skip storing each intermediate value.
 */
package it.zenreno.libs.supportutils.preferenceslider;

import com.google.android.material.slider.Slider;


/** Dragging of a SliderPreference's thumb: the value is stored when the touch ends */
public final class SliderTouchListener implements Slider.OnSliderTouchListener {
    private final SliderPreference preference;

    public SliderTouchListener(SliderPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onStartTrackingTouch(Slider slider) {
        preference.sliding = true;
    }

    @Override
    public void onStopTrackingTouch(Slider slider) {
        // The flag is cleared first, then the final value is stored once for the whole drag.
        preference.sliding = false;
        preference.updateFromSlider((it.zenreno.libs.materialutils.slider.Slider) slider);
    }
}
