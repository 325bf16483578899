package it.zenreno.quickdevicecontrols;

import android.view.View;

/**
 * Each action index opens one link in AboutActivity; any index outside 0 to 7 shows the device
 * info page.
 */
public final class AboutClickListener implements View.OnClickListener {

    public final AboutActivity activity;
    public final int action;

    public AboutClickListener(AboutActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            default:
                AboutActivity.showDeviceInfoPage(activity, view);
                break;
            case 0:
                AboutActivity.openAppMgrUrl(activity, view);;
                break;
            case 1:
                AboutActivity.openCcdUrl(activity, view);;
                break;
            case 2:
                AboutActivity.openIbancdUrl(activity, view);;
                break;
            case 3:
                AboutActivity.openPstUrl(activity, view);;
                break;
            case 4:
                AboutActivity.openQdcUrl(activity, view);;
                break;
            case 5:
                AboutActivity.openSsidUrl(activity, view);;
                break;
            case 6:
                AboutActivity.openTswUrl(activity, view);;
                break;
            case 7:
                AboutActivity.openWolUrl(activity, view);;
                break;
        }
    }
}
