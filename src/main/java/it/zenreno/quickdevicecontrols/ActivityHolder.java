package it.zenreno.quickdevicecontrols;

import android.app.Activity;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;

/**
 * Keeps a reference to the given activity and hands it install state changes through UpdateAppClass.
 */
public final class ActivityHolder implements InstallStateUpdatedListener {

    public final Activity activity;

    public ActivityHolder(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onStateUpdate(InstallState state) {
        UpdateAppClass.onInstallStateChanged(activity, state);
    }

}
