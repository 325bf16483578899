/*
 * Routes a click on a view to one of several methods of the AboutActivity it holds, chosen by an
 * integer fixed when the listener is built.
 */
package it.zenreno.quickdevicecontrols;

import android.view.View;

public final class AboutClickListener implements View.OnClickListener {

    public final AboutActivity activity;
    /**
     * Selects the activity method in onClick: values 0 to 7 map to the URL-opening methods in the
     * order of the switch, and any other value, negative ones included, shows the device info
     * page.
     */
    public final int action;

    public AboutClickListener(AboutActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            default:
                activity.showDeviceInfoPage(view);
                break;
            case 0:
                activity.openAppMgrUrl(view);
                break;
            case 1:
                activity.openCcdUrl(view);
                break;
            case 2:
                activity.openIbancdUrl(view);
                break;
            case 3:
                activity.openPstUrl(view);
                break;
            case 4:
                activity.openQdcUrl(view);
                break;
            case 5:
                activity.openSsidUrl(view);
                break;
            case 6:
                activity.openTswUrl(view);
                break;
            case 7:
                activity.openWolUrl(view);
                break;
        }
    }
}
