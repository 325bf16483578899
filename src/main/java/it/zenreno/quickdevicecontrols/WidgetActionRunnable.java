/*
 * Runs one WidgetUtilsDeviceControls wait-for-toggle method, chosen by kind, with the stored
 * context and target state, so the call can be posted to a thread or handler as a Runnable.
 */
package it.zenreno.quickdevicecontrols;

import android.content.Context;

public final class WidgetActionRunnable implements Runnable {
    public final Context context;
    public final boolean enable;
    public final int kind;

    public WidgetActionRunnable(int kind, Context context, boolean enable) {
        this.kind = kind;
        this.context = context;
        this.enable = enable;
    }

    @Override
    public final void run() {
        // Kinds 0 to 8 each select one setting; any other value, such as 9, 42 or -1, falls
        // through to the Wi-Fi toggle.
        switch (kind) {
            case 0: WidgetUtilsDeviceControls.waitForAodToggle(context, enable); break;
            case 1: WidgetUtilsDeviceControls.waitForGpsToggle(context, enable); break;
            case 2: WidgetUtilsDeviceControls.waitForShowSecondsToggle(context, enable); break;
            case 3: WidgetUtilsDeviceControls.waitForChargingSoundsToggle(context, enable); break;
            case 4: WidgetUtilsDeviceControls.waitForDataEnabledToggle(context, enable); break;
            case 5: WidgetUtilsDeviceControls.waitForNotificationBubblesToggle(context, enable); break;
            case 6: WidgetUtilsDeviceControls.waitForHeadsupToggle(context, enable); break;
            case 7: WidgetUtilsDeviceControls.waitForDt2wToggle(context, enable); break;
            case 8: WidgetUtilsDeviceControls.waitForNfcToggle(context, enable); break;
            default: WidgetUtilsDeviceControls.waitForWifiToggle(context, enable); break;
        }
    }
}
