package helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import it.zenreno.quickdevicecontrols.R;

/** Options of the help windows, kept in the default preferences file */
public final class HelpWindowPrefs {

    private HelpWindowPrefs() {
        throw new RuntimeException("Utility Class");
    }

    @SuppressWarnings("deprecation")
    private static SharedPreferences getPreferences(Context context) {
        // This is the same file PrefsHelper.getEditor writes to, so these getters read back what
        // setHelpFabButtons stores.
        return context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);
    }

    // Help dialogs as wide as the screen
    public static boolean getHelpFullWidth(Context context) {
        // Off until the user turns it on.
        return getPreferences(context).getBoolean(context.getString(R.string.flag_help_windows_enable_full_width), false);
    }

    // Zoom buttons shown in the help windows
    public static boolean getHelpFabButtons(Context context) {
        return getPreferences(context).getBoolean(context.getString(R.string.flag_help_windows_enable_fab_buttons), true);
    }

    public static void setHelpFabButtons(Context context, boolean enabled) {
        // The editor comes from PrefsHelper, which opens the same default file that getPreferences
        // reads. apply() updates the in-memory values at once and writes the file in the
        // background.
        SharedPreferences.Editor editor = PrefsHelper.getEditor(context, Context.MODE_PRIVATE);
        editor.putBoolean(context.getString(R.string.flag_help_windows_enable_fab_buttons), enabled);
        editor.apply();
    }

    // Opacity of the zoom buttons, in percent
    public static int getHelpFabOpacity(Context context) {
        // 60 percent when the option was never set.
        return getPreferences(context).getInt(context.getString(R.string.flag_help_windows_fab_buttons_opacity), 60);
    }
}
