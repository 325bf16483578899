package it.zenreno.libs.supportutils.preferenceslider;

import com.google.android.material.slider.Slider;


/** Value changes of a SliderPreference's slider: a change made by the user is stored at once
 *  unless the thumb is being dragged, which is stored when the touch ends; the value text follows
 *  the thumb in both cases */
public final class SliderChangeListener implements Slider.OnChangeListener {
    private final SliderPreference preference;

    public SliderChangeListener(SliderPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onValueChange(Slider slider, float value, boolean fromUser) {
        // While the thumb is dragged, storing waits for onStopTrackingTouch. Changes not made by
        // the user also only refresh the text.
        if (fromUser && !preference.sliding) {
            preference.updateFromSlider((it.zenreno.libs.materialutils.slider.Slider) slider);
        } else if (preference.valueView != null) {
            // The cast truncates: a value of 12.9 shows as "12".
            preference.valueView.setText(String.valueOf((int) value));
        }
    }
}
