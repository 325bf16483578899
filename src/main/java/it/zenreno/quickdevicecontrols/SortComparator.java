/*
 * Compares Control objects through DeviceControlsService.compareControls when sortType is 0, and
 * Strings through Utils.compareStrings for any other value; arguments of another type throw
 * ClassCastException.
 */
package it.zenreno.quickdevicecontrols;

import android.service.controls.Control;

import java.util.Comparator;

public final class SortComparator implements Comparator
{
    public final int sortType;

    public SortComparator(int sortType) {
        this.sortType = sortType;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (sortType) {
            default:
                return Utils.compareStrings((String) first, (String) second);
            case 0:
                return DeviceControlsService.compareControls((Control) first, (Control) second);
        }
    }
}
