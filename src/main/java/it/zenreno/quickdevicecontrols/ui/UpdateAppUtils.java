/*
 * Keeps update-check bookkeeping in one private SharedPreferences file: the last check status, the
 * last version code, an immediate-install flag and the next scheduled check time, which is also
 * cached in a static field. checkAppUpdatedRelease gates on the period preference, the
 * Wi-Fi/Ethernet setting and the schedule, then hands off to UpdateAppClass.updateAppProcedure.
 * The settings handlers reset the file and status and post a deferred check. Writing a status
 * refreshes the About badge on the navigation bar, whose view is remembered statically so calls
 * without a view still reach it.
 */
package it.zenreno.quickdevicecontrols.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.FrameLayout;

import it.zenreno.libs.materialutils.button.MaterialButton;
import it.zenreno.libs.supportlib.navbar.java.NavigationView;
import it.zenreno.quickdevicecontrols.MyDebug;
import it.zenreno.quickdevicecontrols.R;
import it.zenreno.quickdevicecontrols.SettingsUtils;
import it.zenreno.quickdevicecontrols.UpdateAppClass;
import it.zenreno.quickdevicecontrols.Utils;

import java.util.Calendar;

/**
 * Static-only holder: its state lives in static fields and the shared preferences file, so every
 * Activity in the process sees the same values.
 */
public final class UpdateAppUtils {
    //**********************************************************************************************
    // CONSTANTS
    //**********************************************************************************************
    //Update App Status
    public static final int UPDATE_CHECKED_NOTDONE=0;
    /**
     * The status codes are the contiguous range 0..4; getLastCheckUpdateStatus maps anything
     * outside it to UPDATE_CHECKED_NOTDONE, so a new code must stay inside that range or the clamp
     * must be widened.
     */
    public static final int UPDATE_CHECKED_DONE_NOTAVAILABLE=1;
    public static final int UPDATE_CHECKED_DONE_AVAILABLE=2;
    public static final int UPDATE_CHECKED_DONE_NONETWORK=3;
    public static final int UPDATE_CHECKED_DONE_NOREASON=4;
    //SharedPreferences
    public static final String UPDATE_CHECK_FILE="update_check_file";
    /**
     * The string key holds only a readable copy of the time; the shown reads use the long key
     * alone.
     */
    public static final String FLAG_UPDATE_CHECKUPDATE_NEXT_SCHEDULE_STR="UpdateCheckUpdateNextScheduleString";
    public static final String FLAG_UPDATE_CHECKUPDATE_NEXT_SCHEDULE_LONG="UpdateCheckUpdateNextScheduleLong";
    public static final String FLAG_UPDATE_LASTCHECKSTATUS="UpdateLastCheckStatus";
    public static final String FLAG_UPDATE_LASTCHECKVERSIONCODE="UpdateLastCheckVersionCode";
    public static final String FLAG_UPDATE_LASTIMMEDIATEINSTALLING="UpdateLastImmediateInstalling";

    //**********************************************************************************************
    // VARIABLES
    //**********************************************************************************************
    private static NavigationView lastNavigationView;
    /**
     * Epoch-millisecond cache of the next due check; 0 means not loaded, and it is set by
     * setCheckUpdateNextSchedule and reset by clearCheckUpdateNextSchedule.
     */
    public static long checkUpdateNextSchedule=0L;

    //**********************************************************************************************
    // CONSTRUCTOR
    //**********************************************************************************************
    private UpdateAppUtils() {
        super();
        // Throws even when the constructor is reached through reflection, so no instance can
        // exist.
        throw new RuntimeException("Utility Class");
    }//UpdateAppUtils CLASS CONSTRUCTOR

    //**********************************************************************************************
    // METHODS
    //**********************************************************************************************
    public static void checkAppUpdatedRelease(final Activity act) {
        //Check if the next scheduled update check is due
        if(act==null) return;
        // Any exception is only logged, so a failure here just skips this round of checking.
        try {
            //Get the update check period preference
            int periodIndex= SettingsUtils.getPreferenceCheckUpdatePeriod(act);
            //Verify if it is disabled
            if(periodIndex==0) return;
            //Put the WiFi/Ethernet check
            if(!Utils.checkOnlyWifiEthernetEnabled(act)) return;
            //Get the Next Update to be done
            if(checkUpdateNextSchedule==0) checkUpdateNextSchedule=getCheckUpdateNextSchedule(act);
            // The cache loads from preferences only while it is 0; a stored 0 keeps it at 0, so
            // preferences are reread on every call.
            MyDebug.Log_d("__checkUpdateNextSchedule__","checkUpdateNextSchedule = "+Utils.getTimefromlong(checkUpdateNextSchedule));
            Calendar now= Calendar.getInstance();
            long nowTime=now.getTimeInMillis();
            MyDebug.Log_d("__now_checkUpdateNextSchedule__",Utils.getTimefromlong(nowTime)+" - "+Utils.getTimefromlong(checkUpdateNextSchedule));
            // A stored value of 0 (never set, cleared, or a period with no matching branch in
            // setCheckUpdateNextSchedule) makes this always true, so a check runs on every call until
            // a real schedule is written.
            if(nowTime>=checkUpdateNextSchedule) {
                MyDebug.Log_d("__now >= checkUpdateNextSchedule__",Utils.getTimefromlong(nowTime)+" - "+Utils.getTimefromlong(checkUpdateNextSchedule));
                // The clamped status always hits one of the five cases, and four of them start the
                // procedure at once. This method never writes the schedule itself.
                int checkUpdateStatus = UpdateAppUtils.getLastCheckUpdateStatus(act);
                switch (checkUpdateStatus) {
                    case UPDATE_CHECKED_NOTDONE:
                    case UPDATE_CHECKED_DONE_NOTAVAILABLE:
                    case UPDATE_CHECKED_DONE_AVAILABLE:
                    case UPDATE_CHECKED_DONE_NOREASON:
                        UpdateAppClass.updateAppProcedure(act,true);
                        break;
                    case UPDATE_CHECKED_DONE_NONETWORK:
                        // For a check that last failed for lack of network, a live connection is
                        // required first; without one the call returns and the same branch is
                        // retried on the next call.
                        if(!Utils.checkNetworkConnection(act)) return;
                        UpdateAppClass.updateAppProcedure(act,true);
                        break;
                } //end of switch
            }
        }catch (Exception e) {
            MyDebug.Log_d("___checkAppUpdatedRelease___",e.toString());
        }
    }

    public static void clearCheckUpdateNextSchedule(final Activity act) {
        if(act==null) return;
        try {
            SharedPreferences prefs = act.getSharedPreferences(UPDATE_CHECK_FILE,Context.MODE_PRIVATE);
            SharedPreferences.Editor editor=prefs.edit();
            // clear() wipes the whole file, not just the schedule: status, version code and the
            // immediate-install flag return to their defaults (NOTDONE, 0, false). Zeroing the
            // cache after it makes the next check due at once.
            editor.clear();
            editor.apply();
            checkUpdateNextSchedule=0L;
        }catch (Exception e) {
            MyDebug.Log_d("___clearCheckUpdateNextSchedule___",e.toString());
        }
    }

    /**
     * "Forced" only defers the call; checkAppUpdatedRelease still applies its period, Wi-Fi and
     * schedule gates. The settings handlers clear the schedule first, so their checks are due,
     * while setBadgeForNavigationView does not, so its check honours the stored schedule.
     */
    public static void forceCheckAppUpdatedRelease(final Activity act) {
        if(act==null) return;
        try {
            // A no-argument Handler binds to the calling thread's Looper and throws if there is
            // none, which the catch logs. Posting runs the check after the current message, such
            // as a settings callback, returns.
            Handler mHandler = new Handler();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    UpdateAppUtils.checkAppUpdatedRelease(act);
                }
            });
        }catch (Exception e) {
            MyDebug.Log_d("___forceCheckAppUpdatedRelease___",e.toString());
        }
    }

    public static int getLastCheckUpdateStatus(Context context) {
        int lastCheckStatus = UPDATE_CHECKED_NOTDONE;
        if(context != null) {
            try {
                SharedPreferences prefs = context.getSharedPreferences(UPDATE_CHECK_FILE,Context.MODE_PRIVATE);
                lastCheckStatus = prefs.getInt(FLAG_UPDATE_LASTCHECKSTATUS,UPDATE_CHECKED_NOTDONE);
                // Example: a stored 7 becomes NOTDONE, as do a missing key, a null context and a
                // read error.
                if(lastCheckStatus<UPDATE_CHECKED_NOTDONE || lastCheckStatus>UPDATE_CHECKED_DONE_NOREASON) lastCheckStatus=UPDATE_CHECKED_NOTDONE;
            }catch (Exception e) {
                MyDebug.Log_d("___getLastCheckUpdateStatus___",e.toString());
            }
        }
        return lastCheckStatus;
    }

    /**
     * Returns 0 for a missing key, a null context or a read error; no range check is applied.
     */
    public static int getLastCheckUpdateVersionCode(Context context) {
        int lastCheckUpdateVersionCode = 0;
        if(context != null) {
            try {
                SharedPreferences prefs = context.getSharedPreferences(UPDATE_CHECK_FILE,Context.MODE_PRIVATE);
                lastCheckUpdateVersionCode=prefs.getInt(FLAG_UPDATE_LASTCHECKVERSIONCODE,0);
            }catch (Exception e) {
                MyDebug.Log_d("___getLastCheckUpdateVersionCode___",e.toString());
            }
        }
        return lastCheckUpdateVersionCode;
    }

    /**
     * False unless true was stored; a null context or a read error also gives false.
     */
    public static boolean getLastImmediateInstalling(Context context) {
        boolean immInst = false;
        if(context != null) {
            try {
                SharedPreferences prefs = context.getSharedPreferences(UPDATE_CHECK_FILE,Context.MODE_PRIVATE);
                immInst=prefs.getBoolean(FLAG_UPDATE_LASTIMMEDIATEINSTALLING,false);
            }catch (Exception e) {
                MyDebug.Log_d("___getLastImmediateInstalling___",e.toString());
            }
        }
        return immInst;
    }

    /**
     * Returns 0 when nothing was scheduled, after a clear, or for a null Activity. The log line
     * appears only in debug mode on an emulator.
     */
    public static long getCheckUpdateNextSchedule(final Activity act) {
        long checkPeriod=0L;
        if(act!=null) {
            try {
                SharedPreferences prefs = act.getSharedPreferences(UPDATE_CHECK_FILE,Context.MODE_PRIVATE);
                checkPeriod = prefs.getLong(FLAG_UPDATE_CHECKUPDATE_NEXT_SCHEDULE_LONG,0L);
                if(MyDebug.getCurrentDebugState() && Utils.isRunningUnderEmulator())
                    MyDebug.Log_d("___getCheckUpdateNextSchedule___","Next schedule is : "+Utils.getTimefromlong(checkPeriod));
            }catch (Exception e) {
                MyDebug.Log_d("___getCheckUpdateNextSchedule___",e.toString());
            }
        }
        return checkPeriod;
    }

    /**
     * The period is saved and the file cleared before the transition is handled, in two separate
     * try blocks, so a failed save still lets the follow-up step run. Example: old 1, new 2 takes
     * the third branch: status NOTDONE, then a posted check, which is due because the cache is 0.
     */
    public static void manageSettingsCheckUpdatePeriod(final Activity act, int oldPeriod, int newPeriod) {
        if(act==null) return;
        try {
            SettingsUtils.setPreferenceCheckUpdatePeriod(act,newPeriod);
            UpdateAppUtils.clearCheckUpdateNextSchedule(act);
        }catch (Exception e) {
            MyDebug.Log_d("___manageSettingsCheckUpdatePeriod1___",e.toString());
        }
        try {
            // Enabling forces a check, disabling stores NOTDONE (which also hides the About
            // badge), and any change between enabled periods, including the same value again, does
            // both. 0 to 0 or negative values do nothing more.
            if((oldPeriod==0) && (newPeriod>0))
                UpdateAppUtils.forceCheckAppUpdatedRelease(act);
            else if((oldPeriod>0) && (newPeriod==0))
                UpdateAppUtils.setLastCheckUpdateStatus(act,UpdateAppUtils.UPDATE_CHECKED_NOTDONE);
            else if((oldPeriod>0) && (newPeriod>0)) {
                UpdateAppUtils.setLastCheckUpdateStatus(act,UpdateAppUtils.UPDATE_CHECKED_NOTDONE);
                UpdateAppUtils.forceCheckAppUpdatedRelease(act);
            }
        }catch (Exception e) {
            MyDebug.Log_d("___manageSettingsCheckUpdatePeriod2___",e.toString());
        }
    }

    /**
     * Acts only when checks are enabled and the last status is NONETWORK or NOTDONE, the outcomes
     * that a network restriction can cause. AVAILABLE, NOTAVAILABLE and NOREASON keep their
     * schedule.
     */
    public static void manageSettingsUseAllNetworks(final Activity act) {
        if(act==null) return;
        try {
            int periodIndex=SettingsUtils.getPreferenceCheckUpdatePeriod(act);
            if(periodIndex>0) {
                int lastCheckStatus=UpdateAppUtils.getLastCheckUpdateStatus(act);
                // Order matters: clearing the file comes before writing NOTDONE, so the status
                // survives the clear and the posted check finds a zero schedule.
                if((lastCheckStatus==UpdateAppUtils.UPDATE_CHECKED_DONE_NONETWORK)||(lastCheckStatus==UpdateAppUtils.UPDATE_CHECKED_NOTDONE)) {
                    UpdateAppUtils.clearCheckUpdateNextSchedule(act);
                    UpdateAppUtils.setLastCheckUpdateStatus(act,UpdateAppUtils.UPDATE_CHECKED_NOTDONE);
                    UpdateAppUtils.forceCheckAppUpdatedRelease(act);
                }
            }
        }catch (Exception e) {
            MyDebug.Log_d("___manageSettingsCheckUpdatePeriod1___",e.toString());
        }
    }

    public static void setAboutWindowUpdateBadge(Activity mActivity, MaterialButton updateButton) {
        if(mActivity==null) return;
        if(updateButton==null) return;
        try {
            int lastCheckStatus=getLastCheckUpdateStatus(mActivity);
            // Only AVAILABLE shows the "available" image; every other status, including a check
            // never done, shows the other image.
            if(lastCheckStatus==UpdateAppUtils.UPDATE_CHECKED_DONE_AVAILABLE)
                updateButton.setImageResource(R.drawable.ic_about_update_app_available);
            else
                updateButton.setImageResource(R.drawable.ic_about_update_app_notavail);
            MyDebug.Log_d("__setAboutWindowUpdateBadge__","updateButton = "+updateButton);
        }catch (Exception e) {
            MyDebug.Log_d("___setAboutWindowUpdateBadge___",e.toString());
        }
    }

    /**
     * Badges are built only when the badge preference is on, but the deferred check is posted
     * either way.
     */
    public static void setBadgeForNavigationView(final NavigationView navigationView, final Activity activity, final int oldId) {
        if(activity==null) return;
        if(navigationView==null) return;
        //Create Badges on the Dynamic/Static Navigation Bar
        if(SettingsUtils.getPreferenceShowBadgesNavigationBar(activity)) {
            //Debug only: create a counter badge for the Home item on Dynamic/Static Navigation Bar
            try {
                // Debug builds put a fixed counter of 1000 on the Home item; it is never updated
                // afterwards.
                if(MyDebug.getCurrentDebugState()) {
                    MenuItem menuItem=navigationView.getMenu().findItem(R.id.nav_home);
                    LayoutInflater layoutInflater = LayoutInflater.from(activity);
                    // Inflated with no parent, so the badge is attached only through setActionView
                    // below.
                    final FrameLayout frameLayout = (FrameLayout) layoutInflater.inflate(R.layout.notification_badge_text, null);
                    Button counterButton = frameLayout.findViewById(R.id.counterButton);
                    int value=1000;
                    counterButton.setText(String.valueOf(value));
                    counterButton.setTypeface(null, Typeface.BOLD);
                    menuItem.setActionView(frameLayout);
                    MyDebug.Log_d("___setBadgeForNavigationView1___","FrameLayout = "+frameLayout);
                }
            }catch (Exception e) {
                MyDebug.Log_d("___setBadgeForNavigationView1___",e.toString());
            }
            //Create for the About item on Dynamic/Static Navigation Bar
            updateAboutItemOnDynamicNavigationBar(activity,navigationView);
        }
        //Procedure to update the badges on demand
        forceCheckAppUpdatedRelease(activity);
    }

    /**
     * No range check on write; a value outside 0..4 reads back as NOTDONE.
     */
    public static void setLastCheckUpdateStatus(Activity act, int lastCheckStatus) {
        if(act==null) return;
        try {
            SharedPreferences prefs = act.getSharedPreferences(UPDATE_CHECK_FILE,Context.MODE_PRIVATE);
            SharedPreferences.Editor editor=prefs.edit();
            editor.putInt(FLAG_UPDATE_LASTCHECKSTATUS,lastCheckStatus);
            editor.apply();
            // apply() updates the in-memory preferences at once, so this refresh already reads the
            // new status. Passing null makes it use the remembered navigation view.
            updateAboutItemOnDynamicNavigationBar(act,null);
        }catch (Exception e) {
            MyDebug.Log_d("___setLastCheckUpdateStatus___",e.toString());
        }
    }

    /**
     * Stored without validation and read back by getLastCheckUpdateVersionCode.
     */
    public static void setLastCheckUpdateVersionCode(Activity act, int lastCheckUpdateVersionCode) {
        if(act==null) return;
        try {
            SharedPreferences prefs = act.getSharedPreferences(UPDATE_CHECK_FILE,Context.MODE_PRIVATE);
            SharedPreferences.Editor editor=prefs.edit();
            editor.putInt(FLAG_UPDATE_LASTCHECKVERSIONCODE,lastCheckUpdateVersionCode);
            editor.apply();
        }catch (Exception e) {
            MyDebug.Log_d("___setLastCheckUpdateVersionCode___",e.toString());
        }
    }

    /**
     * Stored as given and read back by getLastImmediateInstalling.
     */
    public static void setLastImmediateInstalling(Activity act, boolean immInst) {
        if(act==null) return;
        try {
            SharedPreferences prefs = act.getSharedPreferences(UPDATE_CHECK_FILE,Context.MODE_PRIVATE);
            SharedPreferences.Editor editor=prefs.edit();
            editor.putBoolean(FLAG_UPDATE_LASTIMMEDIATEINSTALLING,immInst);
            editor.apply();
        }catch (Exception e) {
            MyDebug.Log_d("___setLastImmediateInstalling___",e.toString());
        }
    }

    /**
     * The next check time is counted from now, not from the previous schedule.
     */
    public static void setCheckUpdateNextSchedule(Activity act) {
        if(act==null) return;
        try {
            int periodIndex=SettingsUtils.getPreferenceCheckUpdatePeriod(act);
            Calendar calendar= Calendar.getInstance();
            long checkPeriod=0L;
            // In debug mode on an emulator, any enabled period gives now plus 2 minutes, so the
            // cycle can be watched quickly.
            if(MyDebug.getCurrentDebugState() && Utils.isRunningUnderEmulator()) {
                if(periodIndex>0) {
                    //Debug on emulator: adds 2 minutes
                    int minutes=2;
                    calendar.add(Calendar.MINUTE,minutes);
                    checkPeriod=calendar.getTimeInMillis();
                }
            }else {
                // Index 1 adds 24 hours and index 2 adds 168 hours. Example: called Monday at
                // 10:00 with index 2, the next check is the following Monday at 10:00. Any other
                // index leaves 0, which checkAppUpdatedRelease treats as always due.
                if(periodIndex==1) {
                    //One day updates
                    calendar.add(Calendar.HOUR_OF_DAY,24);
                    checkPeriod=calendar.getTimeInMillis();
                }else if(periodIndex==2) {
                    //Week updates
                    calendar.add(Calendar.HOUR_OF_DAY,24*7);
                    checkPeriod=calendar.getTimeInMillis();
                }
            }
            SharedPreferences prefs = act.getSharedPreferences(UPDATE_CHECK_FILE,Context.MODE_PRIVATE);
            SharedPreferences.Editor editor=prefs.edit();
            // The long and readable-string keys are written in one edit, so they are applied
            // together.
            editor.putLong(FLAG_UPDATE_CHECKUPDATE_NEXT_SCHEDULE_LONG, checkPeriod);
            editor.putString(FLAG_UPDATE_CHECKUPDATE_NEXT_SCHEDULE_STR,Utils.getTimefromlong(checkPeriod));
            editor.apply();
            // Keeps the cache equal to what was written, so checkAppUpdatedRelease uses it without
            // a reread.
            checkUpdateNextSchedule=checkPeriod;
            if(MyDebug.getCurrentDebugState() && Utils.isRunningUnderEmulator())
                MyDebug.Log_d("___setCheckUpdateNextSchedule___","Next schedule is : "+Utils.getTimefromlong(checkPeriod));
        }catch (Exception e) {
            MyDebug.Log_d("___setCheckUpdateNextSchedule___",e.toString());
        }
    }

    /**
     * When the badge preference is off, nothing changes, so an existing badge stays as it is.
     */
    public static void updateAboutItemOnDynamicNavigationBar(Activity activity, NavigationView navigationView) {
        if(activity==null) return;
        //Create Badge for the About item on the Dynamic/Static Navigation Bar
        if(SettingsUtils.getPreferenceShowBadgesNavigationBar(activity)) {
            // A non-null view replaces the remembered one; null falls back to the last view passed
            // in. If none was ever passed, the method returns.
            if(navigationView==null) navigationView=lastNavigationView;
            else lastNavigationView=navigationView;
            if(navigationView==null) return;
            //Create the FrameLayout Item for the About item on Dynamic/Static Navigation Bar
            try {
                MenuItem menuItem = navigationView.getMenu().findItem(R.id.menu_about);
                LayoutInflater layoutInflater = LayoutInflater.from(activity);
                final FrameLayout frameLayout = (FrameLayout) layoutInflater.inflate(R.layout.notification_badge_image, null);
                // A fresh badge view is inflated on each call, and it is attached only when the
                // About item exists in the menu.
                if(menuItem!=null && frameLayout!=null) {
                    int lastCheckStatus = getLastCheckUpdateStatus(activity);
                    // Only AVAILABLE attaches the badge; any other status removes the action view,
                    // hiding a badge left from an earlier check.
                    if(lastCheckStatus==UpdateAppUtils.UPDATE_CHECKED_DONE_AVAILABLE) {
                        //Update is Available
                        menuItem.setActionView(frameLayout);
                    }else {
                        //Update is NOT Available
                        menuItem.setActionView(null);
                    }
                }
            }catch (Exception e) {
                MyDebug.Log_d("___setBadgeForNavigationView3___",e.toString());
            }
        }
    }

}//END ---> UpdateAppUtils CLASS
