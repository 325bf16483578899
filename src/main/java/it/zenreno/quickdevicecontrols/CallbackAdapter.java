/*
 * Routes callbacks from the Activity Result API, fragment results and Play Core update tasks to
 * static handlers in SettingsFileXmlSupport, SettingsActivity and UpdateAppClass, so one class can
 * be registered for each with a chosen kind; kind is its only state.
 */
package it.zenreno.quickdevicecontrols;

import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.fragment.app.FragmentResultListener;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;

/**
 * Single callback object for several interfaces. Kind only matters for onActivityResult: 0 handles the export
 * file result and any other value the import one. The remaining callbacks ignore kind.
 */
public final class CallbackAdapter implements ActivityResultCallback<Object>, FragmentResultListener,
        OnCompleteListener<AppUpdateInfo>, OnSuccessListener<Object> {
    public final int kind;

    public CallbackAdapter(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onActivityResult(Object result) {
        // Both branches cast the result to ActivityResult, so a launcher registered with this
        // callback must deliver that type or a ClassCastException is thrown; kind 1 or -5 both
        // take the import branch.
        switch (kind) {
            case 0: SettingsFileXmlSupport.onSaveResult((ActivityResult) result); break;
            default: SettingsFileXmlSupport.onOpenResult((ActivityResult) result); break;
        }
    }

    @Override
    public final void onFragmentResult(String requestKey, Bundle bundle) {
        SettingsActivity.onFragmentResultReceived(bundle, requestKey);
    }

    @Override
    public final void onComplete(Task<AppUpdateInfo> updateInfoTask) {
        UpdateAppClass.onUpdateInfoTaskComplete(updateInfoTask);
    }

    @Override
    public final void onSuccess(Object result) {
        UpdateAppClass.onUpdateInfoLoaded((AppUpdateInfo) result);
    }
}
