/*
 * Helpers for device-control actions: running a command without a shell, running a built or given
 * command through su, checking whether su starts, and opening a settings screen by intent action.
 * Both command runners block the calling thread until their process ends.
 */
package it.zenreno.quickdevicecontrols;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public final class WidgetUtilsMethods {
	final static int mPowerOff = -10;
	
	private WidgetUtilsMethods()
	{
		throw new RuntimeException("Utility Class");
	}

	public static boolean isDualSimLoaded(Context context){
		return false;

	}

	public static boolean isDualSimDataEnabled()
	{
		return false;
	}



	public static void stopPowerOffProcedure(Context context){
	}

	public static void openBluetoothInfoBoxWindow(Context context){
	}


    /**
     * Splits the text on runs of whitespace into a program and its arguments, with no shell, so
     * pipes, quotes and redirection are passed on literally; for example "pm disable-user pkg"
     * becomes three arguments. Output is only logged and every exception is caught, so the caller
     * learns nothing about success.
     */
    public static void executeShellCommand(String command_or_action) {
        MyDebug.Log_d("___executeShellCommand___", command_or_action);
        Process process = null;
        try {
            // The error output joins the standard output, so a full error pipe cannot block the
            // command while its output is read.
            process = new ProcessBuilder(command_or_action.trim().split("\\s+")).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            int read;
            char[] buffer = new char[4096];
            StringBuilder output = new StringBuilder();

            // Reads 4096-char chunks until read returns -1, which happens once the process closes
            // its output.
            read = reader.read(buffer);
            MyDebug.Log_d("___read___", String.valueOf(read));
            while (read > 0) {
                output.append(buffer, 0, read);
                read = reader.read(buffer);
                MyDebug.Log_d("___read___", String.valueOf(read));
            }
            reader.close();
            MyDebug.Log_d("___adb pm output 1___", output.toString());

            // Waits for the command to finish.
            process.waitFor();
            MyDebug.Log_d("___adb pm output 2___", output.toString());
        } catch (IOException e) {
            MyDebug.Log_d("___disableApp_old___", "IOException", e);
        } catch (InterruptedException e) {
            MyDebug.Log_d("___disableApp_old___", "InterruptedException", e);
        } catch (Exception e) {
            MyDebug.Log_d("___disableApp_old___", "Exception", e);
        } finally {
            // Ends the command if it still runs and closes its streams, on every path
            if (process != null) process.destroy();
        }
    }

	/**
	 * Runs one command in a root shell. A non-empty inputCommand is used as given; otherwise
	 * toggleType picks a fixed command, and swichON selects its on or off form. Returns true once
	 * the shell has exited, whatever the command itself did; returns false on an I/O error, an
	 * interruption, or an unknown type with no input.
	 */
	public static boolean setConnectionWithRoot(boolean swichON, int toggleType, String inputCommand){
		String command = inputCommand;
		
		if(inputCommand ==null || inputCommand.isEmpty())
		{
			// Example: toggleType 2 with swichON false gives "svc wifi disable". Each built
			// command ends in a newline so the shell runs it before the exit line that follows.
			switch (toggleType){
				case 0 : // Data connection
					command = swichON
						? "svc data enable\n "
						: "svc data disable\n ";
					break;
				case	1 : // nfc
					command = swichON
						? "svc nfc enable\n "
						: "svc nfc disable\n ";
					break;
				case	2 : // WiFi
					command = swichON
						? "svc wifi enable\n "
						: "svc wifi disable\n ";
					break;
				case	3 : // Reboot
					command = swichON
						? "svc power reboot\n " 
						: "svc power shutdown\n ";
					break;
				case	4 : // Airplane mode setting
					command = swichON
						? "settings put global airplane_mode_on 1\n "
						: "settings put global airplane_mode_on 0\n ";
					break;
				case	5 : 
					command = swichON
						? "am broadcast -a android.intent.action.AIRPLANE_MODE --es state \"true\"\n "
						: "am broadcast -a android.intent.action.AIRPLANE_MODE --es state \"false\"\n ";
					break;
				case	6 : // USB tethering
					command = swichON
						? "svc usb setFunctions rndis\n " //Enable tethering
						: "svc usb setFunctions none\n "; //Disable tethering
					break;
				case	7 : //Location Enabled/Disabled
					command = swichON
						? "settings put secure location_mode 3\n " //HIGH_ACCURACY
						: "settings put secure location_mode 0\n ";
					break;
				case 	8 : //Location/GPS
					command = swichON
						? "settings put secure location_providers_allowed +gps\n "
						: "settings put secure location_providers_allowed -gps\n ";
					break;		
				case	9 : //Battery saving
					command = swichON
						?"settings put global low_power 1\n "
						: "settings put global low_power 0\n ";
					break;
				case	10: //Data Saver
					command = swichON
						? "cmd netpolicy set restrict-background true\n "
						: "cmd netpolicy set restrict-background false\n ";
					break;
				case	11: //Developer options
					command = swichON
						? "settings put global development_settings_enabled 1\n "
						: "settings put global development_settings_enabled 0\n ";
					break;
				case	12: //Developer options page
					command =  swichON
						? "am start -n com.android.settings/.SubSettings -e :settings:show_fragment com.android.settings.development.DevelopmentSettingsDashboardFragment\n "
							: "am start -n com.android.settings/.SubSettings -e :settings:show_fragment com.android.settings.development.DevelopmentSettings\n ";
					break;
				case	13: //Running Services
					// Opens the same page whatever the value of swichON.
					command = "am start -n com.android.settings/.SubSettings -e :settings:show_fragment com.android.settings.applications.RunningServices\n ";
					break;
				case	14: //Dark Mode Activated
					command = swichON
						? "cmd uimode night yes\n "
						: "cmd uimode night no\n ";
					break;
				case	15: //Dark Mode Automatic
					command = swichON
						? "cmd uimode night auto\n "
						: "cmd uimode night custom\n ";
					break;
				case	16: //Full immersive mode
					command =  swichON
						? "settings put global policy_control immersive.full=*\n "
							: "settings put global policy_control immersive.full=\n ";
					break;
				case	17:
					command =  swichON
						? "settings put global heads_up_notifications_enabled 1\n "
							: "settings put global heads_up_notifications_enabled 0\n ";
					break;
				case	18:
					command =  swichON
						? "settings put secure doze_always_on 1\n "
							: "settings put secure doze_always_on 0\n ";
					break;
				case	19: //WiFi
					command = swichON
							? "cmd wifi set-wifi-enabled enabled\n " //wifi on
							: "cmd wifi set-wifi-enabled disabled\n "; //Disable Wi-Fi
					break;
				case	20: //BT
					command = swichON
							? "svc bluetooth enable\n " //Enable Bluetooth
							: "svc bluetooth disable\n "; //Disable BT
					break;
				default:
					command = null;
					break;
			}
		}
		// Returns before su is started when there is nothing to run.
		if (command == null) return false;

		Process process = null;
		try {
			// The command is written to su's standard input rather than passed as an argument, and
			// the exit line ends the shell so waitFor can return.
			process = Runtime.getRuntime().exec("su");
			DataOutputStream os = new DataOutputStream(process.getOutputStream());
			os.writeBytes(command);
			os.flush();
			MyDebug.Log_d("___setConnectionWithRoot1___" , "outputStream = " + os
					+ " -> su = " + process
					+ " -> inputCommand = " + command
			);
			MyDebug.Log_d("___setConnectionWithRoot2___" , "outputStream = " + os
					+ " -> su = " + process
					+ " -> inputCommand = " + command
			);
			os.writeBytes("exit\n");  
			os.flush();
			try {
				process.waitFor();
			} catch (InterruptedException e) {
				// The finally block still destroys the process on this early return.
				return false;
			}
			MyDebug.Log_d("___setConnectionWithRoot3___" , "outputStream = " + os
					+ " -> su = " + process
					+ " -> inputCommand = " + command
			);
			os.close();
		} catch (IOException e) {

			return false;
		} finally {
			// Ends the su shell if it still runs and closes its streams, on every path
			if (process != null) process.destroy();
		}

		return true;
	}
	
	/**
	 * Any exception, such as an IOException when no su binary can be started, yields false.
	 */
	public static boolean isRootAvailable()
	{
		try {
			// True only if su could be started; whether root access is granted is not checked. The
			// shell is ended at once.
			Process p = Runtime.getRuntime().exec("su");
			MyDebug.Log_d("__isRootAvailable____", String.valueOf(p));
			p.destroy();
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * NEW_TASK lets a non-activity context start the screen, and CLEAR_TASK clears any task it
	 * would join. A RuntimeException, such as ActivityNotFoundException when nothing handles the
	 * action, is logged and shown as a short not-supported toast.
	 */
	public static void openSettingsPage(Context context, String pageAction) {
			try{
				Intent settingsIntent = new Intent(pageAction);
				settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
						Intent.FLAG_ACTIVITY_CLEAR_TASK);
				context.startActivity(settingsIntent);
			}catch(RuntimeException e){	
				String LOG_TAG = "ContentValues";
				MyDebug.Log_e(LOG_TAG , e.getMessage());
				Toast.makeText(context, context.getString(R.string.FunctionNotSupported), Toast.LENGTH_SHORT).show();
			}
	}

	public static void closeSystemDialog(
			@SuppressWarnings("unused")
			Context context){
	}
	
}
