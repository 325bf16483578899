package it.zenreno.quickdevicecontrols;

import android.app.Activity;

/**
 * Only keeps a reference to the given activity.
 */
public final class ActivityHolder implements m1.a_2 {

    public final Activity activity;

    public ActivityHolder(Activity activity) {
        this.activity = activity;
    }

}
