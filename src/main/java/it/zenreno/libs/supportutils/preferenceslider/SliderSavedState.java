/*
 * Carries a slider preference's value and range across instance-state saves, stored in a Parcel
 * after the base saved state.
 */
package it.zenreno.libs.supportutils.preferenceslider;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.preference.Preference;

/** Instance state of a SliderPreference that is not persisted: its value and range */
public final class SliderSavedState extends Preference.BaseSavedState {
    public int value;
    public int minValue;
    public int maxValue;

    public SliderSavedState(Parcelable superState) {
        super(superState);
    }

    public SliderSavedState(Parcel source) {
        super(source);
        // Read in the same order writeToParcel writes them; changing one order without the other
        // would mix up the fields.
        value = source.readInt();
        minValue = source.readInt();
        maxValue = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(value);
        dest.writeInt(minValue);
        dest.writeInt(maxValue);
    }

    /**
     * Android rebuilds this state from a parcel through this static CREATOR field.
     */
    public static final Creator<SliderSavedState> CREATOR = new Creator<SliderSavedState>() {
        @Override
        public SliderSavedState createFromParcel(Parcel in) {
            return new SliderSavedState(in);
        }

        @Override
        public SliderSavedState[] newArray(int size) {
            return new SliderSavedState[size];
        }
    };
}
