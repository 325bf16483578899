package it.zenreno.quickdevicecontrols;

import android.os.Bundle;

import androidx.fragment.app.c1_2;

/**
 * Single callback object for several interfaces. Kind only matters for b: 0 handles the export
 * file result and any other value the import one. The remaining callbacks ignore kind.
 */
public final class CallbackAdapter implements androidx.activity.result.c_2, c1_2, r1.a_2, r1.c_2 {
    public final int kind;

    public CallbackAdapter(int kind) {
        this.kind = kind;
    }

    /**
     * The result is cast unchecked, so this adapter must only be registered where that result type
     * is delivered.
     */
    @Override
    public final void b(Object result) {
        switch (kind) {
            case 0: SettingsFileXmlSupport.onExportFileResult((androidx.activity.result.b_2) result); break;
            default: SettingsFileXmlSupport.onImportFileResult((androidx.activity.result.b_2) result); break;
        }
    }

    @Override
    public final void a(Bundle bundle, String requestKey) {
        SettingsActivity.onFragmentResultReceived(bundle, requestKey);
    }

    @Override
    public final void g(r1.d_2 updateInfoTask) {
        UpdateAppClass.onUpdateInfoTaskComplete(updateInfoTask);
    }

    @Override
    public final void e(Object result) {
        UpdateAppClass.onUpdateInfoLoaded((i1.a_2) result);
    }
}
