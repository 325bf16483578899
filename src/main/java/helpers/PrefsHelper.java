package helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** Editor of the default preferences file, and the root tag of the exported settings file */
public final class PrefsHelper {

    private PrefsHelper() {
        throw new RuntimeException("Utility Class");
    }

    /** The editor of the default preferences file, the one the getters of the settings read */
    @SuppressWarnings("deprecation")
    public static SharedPreferences.Editor getEditor(Context context, int mode) {
        // The mode is passed through to getSharedPreferences. Edits take effect only once the
        // caller calls apply() or commit() on the returned editor.
        return context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), mode).edit();
    }

    /** The root tag of the settings file, e.g. it.zenreno.quickdevicecontrols_XMLFormatSettingsFile */
    public static String getSettingsTag(String packageName, String suffix) {
        // Plain concatenation with no separator, so the suffix has to carry any separator it
        // needs.
        return packageName + suffix;
    }
}
