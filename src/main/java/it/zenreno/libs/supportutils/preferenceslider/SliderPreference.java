/*
 * Integer preference drawn as a Slider, with an optional TextView showing the number. The
 * constructor reads every styled attribute once into fields: range, step, label behaviour, and
 * thumb, tick and track appearance. onBindViewHolder takes the slider and value view from the
 * layout, applies those settings, attaches the shared listener objects and pushes the current
 * value. updateFromSlider brings a slider value back through callChangeListener and either accepts
 * it through setValue or rolls the slider back; setValue clamps, persists and updates the text.
 * When the preference is not persistent, the value and range travel through SliderSavedState
 * across instance-state save and restore.
 */
package it.zenreno.libs.supportutils.preferenceslider;

import deviceinfo.BuildInfoUtils;


import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.AbsSavedState;
import android.view.View;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import it.zenreno.libs.materialutils.slider.Slider;
import it.zenreno.quickdevicecontrols.R;



public class SliderPreference extends Preference {

    /**
     * Appearance settings read once in the constructor. onBindViewHolder applies most of them only
     * when set: null tints and sizes of zero or less leave the slider's own values. Elevation and
     * stroke width are applied always.
     */
    public final float thumbElevation;
    public final int thumbRadius;
    public final float thumbStrokeWidth;
    public final ColorStateList thumbTint;
    public final ColorStateList thumbStrokeColor;
    public final int tickActiveRadius;
    public final int tickInactiveRadius;
    public final ColorStateList tickTint;
    public final ColorStateList tickActiveTint;
    public final ColorStateList tickInactiveTint;
    public final ColorStateList trackTint;
    public final ColorStateList trackActiveTint;
    public final ColorStateList trackInactiveTint;
    public final int trackHeight;
    public final int labelBehavior;
    /**
     * Defaults to -1 via BuildInfoUtils when the dimension can't be read; only values of zero or
     * more reach the slider.
     */
    public final int trackSidePadding;

    public final boolean showValue;
    public final int tickCount;
    public final boolean tickVisible;
    public final int pageStep;
    /**
     * Both step values are forced to at least 1, so a configured 0 or negative value becomes 1.
     */
    public final int stepSize;
    public final boolean hasFixedPosition;
    public final boolean adjustable;

    /**
     * Range and value are not final because onRestoreInstanceState replaces them.
     */
    public int minValue;
    public int maxValue;
    public int value;
    public boolean sliding;
    /**
     * Both views come from the latest bind; valueView stays null whenever showValue is false, and
     * setValue and updateFromSlider then skip the text.
     */
    public Slider slider;
    public TextView valueView;

    /**
     * One instance of each listener per preference, each given this preference, and each added to
     * the slider on every bind.
     */
    public final SliderTouchListener sliderTouchListener = new SliderTouchListener(this);
    public final SliderChangeListener defaultChangeListener = new SliderChangeListener(this);
    public final SliderKeyListener defaultKeyListener = new SliderKeyListener(this);

    public SliderPreference(Context context) {
        this(context, null);
    }

    public SliderPreference(Context context, AttributeSet attrs) {
        // Two-argument inflation uses R.attr.sliderPreferenceStyle as the default style attribute.
        this(context, attrs, R.attr.sliderPreferenceStyle);
    }

    public SliderPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SliderPreference(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // The layout must contain R.id.slider for binding to wire anything; the value TextView is
        // optional.
        setLayoutResource(R.layout.simple_slider);

        TypedArray a =
                context.obtainStyledAttributes(
                        attrs, it.zenreno.libs.supportutils.R.styleable.SliderPreference, defStyleAttr, defStyleRes);

        minValue = a.getInt(R.styleable.SliderPreference_sliderMin, 0);
        // The maximum is read from android:max and defaults to 100; the minimum defaults to 0.
        maxValue = a.getInt(R.styleable.SliderPreference_android_max, 100);
        stepSize = Math.max(a.getInt(R.styleable.SliderPreference_trackStepSize, 1), 1);
        pageStep = Math.max(a.getInt(R.styleable.SliderPreference_sliderPageStep, 1), 1);
        tickCount = a.getInt(R.styleable.SliderPreference_sliderVisibleTickCount, 10);
        labelBehavior = a.getInt(R.styleable.SliderPreference_sliderValueLabelBehavior, 0);
        adjustable = a.getBoolean(R.styleable.SliderPreference_sliderAdjustable, true);
        showValue = a.getBoolean(R.styleable.SliderPreference_sliderShowSeekBarValue, false);
        hasFixedPosition = a.getBoolean(R.styleable.SliderPreference_valueFixedPosition, false);
        trackSidePadding
                = BuildInfoUtils
                .getDimensionPixelSize(
                        context,
                        R.dimen.default_slider_track_side_padding,
                        -1
                );

        thumbElevation = a.getDimension(R.styleable.SliderPreference_sliderThumbElevation, 0);
        // The thumb radius attribute falls back to a dimension resource, and to 0 if that can't be
        // read, which leaves the slider's own radius.
        thumbRadius =
                a.getDimensionPixelSize(
                        R.styleable.SliderPreference_sliderThumbRadius,
                        BuildInfoUtils
                                .getDimensionPixelSize(
                                        context,
                                        R.dimen.defaultSliderThumbRadius,
                                        0
                                )
                );
        thumbStrokeWidth = a.getDimension(
                R.styleable.SliderPreference_sliderThumbStrokeWidth,
                0
        );
        thumbTint
                = BuildInfoUtils
                .getColorStateList(
                        context,
                        a,
                        R.styleable.SliderPreference_sliderThumbColor
                );

        thumbStrokeColor
                = BuildInfoUtils
                .getColorStateList(
                        context,
                        a,
                        R.styleable.SliderPreference_sliderThumbStrokeColor
                );

        tickVisible = a.getBoolean(R.styleable.SliderPreference_sliderTickVisible, true);
        tickTint
                = BuildInfoUtils
                .getColorStateList(
                        context,
                        a,
                        R.styleable.SliderPreference_sliderTickColor
                );

        tickActiveTint
                = BuildInfoUtils
                .getColorStateList(
                        context,
                        a,
                        R.styleable.SliderPreference_sliderTickColorActive
                );

        tickInactiveTint
                = BuildInfoUtils
                .getColorStateList(
                        context,
                        a,
                        R.styleable.SliderPreference_sliderTickColorInactive
                );

        tickActiveRadius
                = a.getDimensionPixelSize(
                R.styleable.SliderPreference_sliderTickRadiusActive,
                0
        );

        tickInactiveRadius
                = a.getDimensionPixelSize(
                R.styleable.SliderPreference_sliderTickRadiusInactive,
                0
        );

        trackTint
                = BuildInfoUtils
                .getColorStateList(
                        context,
                        a,
                        R.styleable.SliderPreference_sliderTrackColor
                );

        trackActiveTint
                = BuildInfoUtils
                .getColorStateList(
                        context,
                        a,
                        R.styleable.SliderPreference_sliderTrackColorActive
                );

        trackInactiveTint
                = BuildInfoUtils
                .getColorStateList(
                        context,
                        a,
                        R.styleable.SliderPreference_sliderTrackColorInactive
                );

        trackHeight
                = a.getDimensionPixelSize(
                R.styleable.SliderPreference_sliderTrackHeight,
                0
        );

        // Recycled only after every attribute has been read; all later code uses the copied
        // fields.
        a.recycle();
    }

    public final void setValue(int value, boolean notifyChanged) {

        int oldValue = this.value;

        int clampedValue = value;
        // The value is clamped into minValue..maxValue: with 0..100, 150 becomes 100 and -5
        // becomes 0.
        if (clampedValue < minValue) {
            clampedValue = minValue;
        }
        if (clampedValue > maxValue) {
            clampedValue = maxValue;
        }

        // A clamped value equal to the current one does nothing: no text update, no persist, no
        // notify. Since value starts at 0, an initial value of 0 is not written.
        if (clampedValue != oldValue) {
            this.value = clampedValue;
            // Change the value of the view.
            if(valueView != null) {
                valueView.setText(String.valueOf(
                        this.value
                ));
            }
            // persistInt writes only when the preference is persistent and has a key.
            persistInt(this.value);
            // notifyChanged asks the list to rebind the row, which pushes the new value into the
            // slider.
            if (notifyChanged) {
                notifyChanged();
            }
        }
    }

    public final void updateFromSlider(Slider sbr) {
        // The slider's float is truncated, so 42.7 becomes 42.
        int newValue = (int) sbr.getValue();
        // An accepted change calls setValue with notifyChanged false, so no rebind is requested;
        // the slider already shows the value.
        if (newValue != this.value) {
            // Let listeners cancel the change.
            if (callChangeListener(newValue)) {
                // Change the value.
                setValue(newValue, false);
            }
            else /* rollback to maintain current state */ {
                // On a veto, the slider and the text go back to the stored value, so the view
                // keeps matching what is persisted.
                sbr.setValue(value);
                if(valueView != null) {
                    valueView.setText(String.valueOf(
                            value
                    ));
                }
            }
        }
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // No divider is drawn above this row.
        holder.setDividerAllowedAbove(false);

        // Inject the value view.
        valueView = (TextView) holder.findViewById(R.id.slider_preference_current_value);
        if(valueView != null) {

            // When the value is hidden, the reference is dropped so later text updates are
            // skipped.
            if (showValue) {
                valueView.setVisibility(View.VISIBLE);
            } else {
                valueView.setVisibility(View.GONE);
                valueView = null;
            }
        }

        // Inject the slider.
        slider = (Slider) holder.findViewById(R.id.slider);
        // Without a slider in the layout, binding stops here and none of the settings or listeners
        // are applied.
        if (slider == null) {
            return;
        }

        // The slider is tagged with the preference key.
        slider.setTag(getKey());

        // Prepare the slider.
        slider.changeListeners.add(defaultChangeListener);
        slider.touchListeners.add(sliderTouchListener);
        // Range and step are set before the value is assigned further down, so the value goes in
        // against the configured range.
        slider.setValueFrom(minValue);
        slider.setValueTo(maxValue);
        slider.setStepSize(stepSize);
        slider.setLabelBehavior(labelBehavior);
        if (thumbTint != null) slider.setThumbTintList(thumbTint);
        slider.setThumbElevation(thumbElevation);
        // Only a positive radius replaces the slider's own thumb radius.
        if (thumbRadius > 0)
            slider.setThumbRadius(thumbRadius);
        if (thumbStrokeColor != null)
            slider.setThumbStrokeColor(thumbStrokeColor);
        slider.setThumbStrokeWidth(thumbStrokeWidth);
        if (tickTint != null) slider.setTickTintList(tickTint);
        if (tickActiveTint != null) slider.setTickActiveTintList(tickActiveTint);
        if (tickInactiveTint != null) slider.setTickInactiveTintList(tickInactiveTint);
        if (tickActiveRadius > 0) slider.setTickActiveRadius(tickActiveRadius);
        if (tickInactiveRadius > 0) slider.setTickInactiveRadius(tickInactiveRadius);
        slider.setTickVisible(tickVisible);
        if (trackTint != null) slider.setTrackTintList(trackTint);
        if (trackActiveTint != null) slider.setTrackActiveTintList(trackActiveTint);
        if (trackInactiveTint != null) slider.setTrackInactiveTintList(trackInactiveTint);
        if (trackHeight > 0) slider.setTrackHeight(trackHeight);
        // Zero is a valid padding here; only the -1 fallback is skipped.
        if (trackSidePadding >= 0) slider.setTrackSidePadding(trackSidePadding);

        // Handle the slider status of enabling.
        slider.setEnabled(isEnabled());
        // Key handling is attached only to an enabled row.
        if(isEnabled())
            holder.itemView.setOnKeyListener(defaultKeyListener);

        // Assign the value to the slider.
        slider.setValue(value);
        // The text is refreshed on every bind, since a new row view may carry stale text.
        if (valueView != null) {
            valueView.setText(String.valueOf(
                    value
            ));
        }
    }

    @Override
    public final Object onGetDefaultValue(TypedArray a, int index) {
        // An absent default reads as 0.
        return a.getInt(index, 0);
    }

    @Override
    public final void onSetInitialValue(Object defaultValue) {
        // A missing default becomes 0 so the cast below has an Integer to work with.
        if(defaultValue == null)
            defaultValue = 0;
        // Reads the stored int, or the default if none is stored, and applies it with
        // notification; equal values leave it unchanged.
        setValue(getPersistedInt((Integer) defaultValue), true);
    }

    @Override
    public final Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // For a persistent preference the value is reloaded from storage, so only the superclass
        // state is returned.
        if (isPersistent()) {
            // No need to save instance state since it's persistent
            return superState;
        }

        final SliderSavedState myState = new SliderSavedState(
                (AbsSavedState) superState
        );
        // The saved value comes from this.value, so the row need not be bound.
        myState.value = value;
        // Range is saved with the value because onRestoreInstanceState overwrites both fields.
        myState.minValue = minValue;
        myState.maxValue = maxValue;
        return myState;
    }

    @Override
    public final void onRestoreInstanceState(Parcelable state) {
        // Only an object of exactly SliderSavedState class is unpacked; anything else goes
        // straight to the superclass.
        if (!state.getClass().equals(SliderSavedState.class)) {
            // Didn't save state for us in onSaveInstanceState
            super.onRestoreInstanceState(state);
            return;
        }

        SliderSavedState myState = (SliderSavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        // Fields are assigned directly, with no clamping and no persist, and the slider shows them
        // only after the rebind requested below.
        value = myState.value;
        minValue = myState.minValue;
        maxValue = myState.maxValue;
        // Requests a rebind so the restored value and range are applied to the slider.
        notifyChanged();
    }
}
