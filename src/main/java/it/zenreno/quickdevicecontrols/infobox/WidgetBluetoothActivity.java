/*
 * Asks the system to turn Bluetooth on or off from a transparent activity with no UI of its own.
 * start packs the requested state and the useCloseDialog flag into extras; onCreate launches the
 * enable or disable request for result, and onActivityResult finishes the activity once the user
 * answers, first refreshing the Bluetooth control when the request succeeded and useCloseDialog is
 * set.
 */
package it.zenreno.quickdevicecontrols.infobox;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import it.zenreno.quickdevicecontrols.DeviceControlsService;
import it.zenreno.quickdevicecontrols.MyDebug;
import it.zenreno.quickdevicecontrols.SettingsUtils;
import it.zenreno.quickdevicecontrols.WidgetUtilsMethods;

public class WidgetBluetoothActivity extends AppCompatActivity {

    private boolean bluetoothEnable = false;
    private boolean useCloseDialog = false;

    /**
     * Uses the same flags as the info box so a widget or service context can launch this activity
     * in a fresh task.
     */
    public static void start(Context ctx, boolean bluetoothEnable, boolean useCloseDialog) {

        Intent infoboxIntent = new Intent(ctx, WidgetBluetoothActivity.class);
        infoboxIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        infoboxIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        infoboxIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Bundle vBundle = new Bundle();

        vBundle.putBoolean("bluetoothenable", bluetoothEnable);
        vBundle.putBoolean("useCloseDialog", useCloseDialog);
        infoboxIntent.putExtras(vBundle);
        ctx.startActivity(infoboxIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        MyDebug.Log_d("__WidgetBluetoothActivity onActivityResult__", requestCode + " -> " + resultCode + " -> " + intent);

        // Request codes 100 and 200 are handled alike; only the result code and the flag matter,
        // so a cancelled request just finishes.
        if (resultCode == RESULT_OK && useCloseDialog) {
            DeviceControlsService.updateBluetoothControl(this);
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SettingsUtils.SetTransparentTheme(this);
        super.onCreate(savedInstanceState);

        try {
            Intent currIntent = getIntent();
            Bundle vBundle = currIntent.getExtras();
            if (vBundle != null) {
                bluetoothEnable = vBundle.getBoolean("bluetoothenable", false);
                useCloseDialog = vBundle.getBoolean("useCloseDialog", false);
            }

            // If the system returns no BluetoothManager, the next call throws and the catch block
            // opens the Bluetooth settings page instead.
            BluetoothManager mBluetoothManager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager.getAdapter() != null) {

                if (bluetoothEnable) {
                    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableIntent, 100);
                } else {
                    // hidden framework action, not exposed as a public SDK constant
                    Intent disableIntent = new Intent("android.bluetooth.adapter.action.REQUEST_DISABLE");
                    // If no activity handles this action, startActivityForResult throws
                    // ActivityNotFoundException and the catch falls back to Bluetooth settings.
                    startActivityForResult(disableIntent, 200);
                }
            } else {
                //The device has no BT hardware.
                finish();
            }
        } catch (Exception ex) {
            // The stack trace is printed only when debugging is on; either way the user is sent to
            // the system Bluetooth settings and this activity ends.
            if (MyDebug.getCurrentDebugState())
                MyDebug.printStackTrace(ex);
            WidgetUtilsMethods.openSettingsPage(this, android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
            finish();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Transitions are suppressed so the transparent activity opens and closes without
        // animation.
        overridePendingTransition(0, 0);
    }


    @Override
    public void onStart() {
        super.onStart();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyDebug.Log_d("__WidgetBluetoothActivity onDestroy__", "__WidgetBluetoothActivity onDestroy");
    }

}
