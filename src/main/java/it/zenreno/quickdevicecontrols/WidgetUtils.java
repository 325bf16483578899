/*
 * Reads the global zen_mode setting, returning -1 when the setting is missing or not an integer.
 */
package it.zenreno.quickdevicecontrols;

import android.content.Context;
import android.provider.Settings;

final class WidgetUtils {
	private WidgetUtils() {
		throw new RuntimeException("Utility Class");
	}

    public static int getDoNotDisturbMode(Context context){
        return Settings.Global.getInt(context.getContentResolver(), "zen_mode", -1);
    }


}
