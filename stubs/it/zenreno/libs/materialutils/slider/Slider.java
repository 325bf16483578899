package it.zenreno.libs.materialutils.slider;

import android.content.Context;
import android.util.AttributeSet;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for the maker's slider (it.zenreno.libs.materialutils), which can't be had: Material's
 *  Slider with the maker's public listener lists, which the slider calls on every change and
 *  touch, and the maker's setTrackSidePadding.
 */
public class Slider extends com.google.android.material.slider.Slider {

    public final List<OnChangeListener> changeListeners = new ArrayList<>();
    public final List<OnSliderTouchListener> touchListeners = new ArrayList<>();

    public Slider(Context context) {
        this(context, null);
    }

    public Slider(Context context, AttributeSet attrs) {
        this(context, attrs, com.google.android.material.R.attr.sliderStyle);
    }

    public Slider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addOnChangeListener((slider, value, fromUser) -> {
            for (OnChangeListener listener : new ArrayList<>(changeListeners))
                listener.onValueChange(slider, value, fromUser);
        });
        addOnSliderTouchListener(new OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(com.google.android.material.slider.Slider slider) {
                for (OnSliderTouchListener listener : new ArrayList<>(touchListeners))
                    listener.onStartTrackingTouch(slider);
            }

            @Override
            public void onStopTrackingTouch(com.google.android.material.slider.Slider slider) {
                for (OnSliderTouchListener listener : new ArrayList<>(touchListeners))
                    listener.onStopTrackingTouch(slider);
            }
        });
    }

    /** The space between the ends of the track and the sides of the view, in pixels: Material
     *  keeps it in a private field, which the next layout pass applies */
    public void setTrackSidePadding(int padding) {
        try {
            Field field = Class.forName("com.google.android.material.slider.BaseSlider").getDeclaredField("minTrackSidePadding");
            field.setAccessible(true);
            field.setInt(this, padding);
            requestLayout();
            invalidate();
        } catch (ReflectiveOperationException e) {
            // another Material version: the default padding stays
        }
    }
}
