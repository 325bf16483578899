package it.zenreno.quickdevicecontrols;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.view.View;

import com.google.android.play.core.install.InstallState;

import i1.o_2;
import i1.s_2;

import it.zenreno.libs.supportlib.snackbar.java.SnackbarContentLayout;
import it.zenreno.quickdevicecontrols.ui.UpdateAppUtils;

import s2.m_2;

@SuppressWarnings("CodeBlock2Expr")
public final class UpdateAppClass {
    /**
     * Request codes passed to startIntentSenderForResult; the activity's result handler tells
     * flexible and immediate flows apart by these values.
     */
    private static final int UPDATE_FLEXIBLE_REQUEST_CODE = 6708;
    private static final int UPDATE_IMMEDIATE_REQUEST_CODE = 4502;
    private static m1.a_2 listener;
    private static i1.b_2 appUpdateManager;
    /**
     * When true the outcome is stored as a status code through UpdateAppUtils instead of being
     * shown as a snackbar.
     */
    private static boolean checkUpdateOnly;
    private static Activity appContext;

    private UpdateAppClass() {
    }

    public static void openFileActivity(Activity activity, Intent newIntent)
    {
    }

    public static i1.b_2 getAppUpdateManager() {
        return appUpdateManager;
    }

    @SuppressWarnings("UnusedReturnValue")
    private static void startUpdateForResult(
            i1.a_2 appUpdateInfo,
            @SuppressWarnings("SameParameterValue") int appUpdateType,
            Activity context,
            int resultCode) {
        // The update flow is started on a separate thread; only one launch per update info is
        // allowed by the j flag checked below.
        Thread updaterThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    s_2 updateOptions = s_2.a(appUpdateType);
                    // The update flow is launched only once for the same update info.
                    if (context != null && appUpdateInfo != null && appUpdateInfo.b(updateOptions) != null && !appUpdateInfo.j) {
                        // Set before launching so a second call with the same info object, for
                        // example from onResume, does not open the flow twice.
                        appUpdateInfo.j = true;
                        context.startIntentSenderForResult(appUpdateInfo.b(updateOptions).getIntentSender(), resultCode, null, 0, 0, 0, null);
                    }
                } catch (IntentSender.SendIntentException e) {
                    MyDebug.printStackTrace(e);
                }
            }
        });
        updaterThread.start();
    }

    /**
     * Entry point for both the silent check and the user-triggered check; with no network it
     * records status 3 or shows a no-connection snackbar and does nothing else.
     */
    public static void updateAppProcedure(Activity activity, boolean checkForUpdateOnly)
    {
        checkUpdateOnly = checkForUpdateOnly;
        appContext = activity;
        if (Utils.checkNetworkConnection(appContext))
        {
            appUpdateManager = a1.d_2.g(appContext);

            MyDebug.Log_d("__appUpdateManager__", String.valueOf(appUpdateManager));

            // Checks that the platform will allow the specified type of update.
            r1.l_2 appUpdateInfoTask = ((i1.f_2) appUpdateManager).a();

            MyDebug.Log_d("__appUpdateInfoTask__", String.valueOf(appUpdateInfoTask));

            r1.k_2 mainThreadExecutor = r1.e_2.a;

            // Completion listener
            appUpdateInfoTask.b.a(new r1.f_2(mainThreadExecutor,
                    (r1.a_2) task -> onUpdateInfoTaskComplete((r1.d_2) task)));
            // Called after each listener is added so a listener added to an already finished task
            // still fires.
            appUpdateInfoTask.e();

            // Success listener
            appUpdateInfoTask.b.a(new r1.f_2(mainThreadExecutor,
                    (r1.c_2) result -> onUpdateInfoLoaded((i1.a_2) result)));
            appUpdateInfoTask.e();
        }
        else
        {
            if (checkUpdateOnly)
                UpdateAppUtils.setLastCheckUpdateStatus(appContext, 3);
            else
                Utils.displaySnackBarMultilinebyResource(appContext, R.id.aboutActivityCoordinatorLayout, R.string.apkdownloadnonetconn);
        }
    }

    /**
     * Logs the result on success; on failure only a recorded exception produces status 4 or the
     * install-fail snackbar.
     */
    private static void onUpdateInfoTaskComplete(r1.d_2 appUpdateInfoTask) {
        if (appUpdateInfoTask.b()) {
            MyDebug.Log_d("__addOnCompleteListener___", String.valueOf(((i1.a_2) appUpdateInfoTask.a()).a));
        } else {
            Throwable e;
            // The exception field is read under the task's lock, the same object the task uses
            // when it stores a result.
            synchronized(((r1.l_2)appUpdateInfoTask).a) {
                e = ((r1.l_2)appUpdateInfoTask).e;
            }
            if (e != null)
            {
                MyDebug.Log_d("__addOnCompleteListener Ex___",e.getMessage());
                if (checkUpdateOnly)
                    UpdateAppUtils.setLastCheckUpdateStatus(appContext, 4);
                else
                    Utils.displaySnackBarMultilinebyResource(appContext, R.id.aboutActivityCoordinatorLayout, R.string.update_install_fail);
            }
        }
    }

    /**
     * Maps the availability code to a status or message; in check-only mode it also schedules the
     * next check.
     */
    private static void onUpdateInfoLoaded(i1.a_2 appUpdateInfo) {
        MyDebug.Log_d("__addOnSuccessListener__", appUpdateInfo + " -> " + appUpdateInfo.b + " -> immediate = " +
                appUpdateInfo.a(1) + " - flexible = " +
                appUpdateInfo.a(0));

        if (checkUpdateOnly)
            UpdateAppUtils.setWeatherNextSchedule(appContext);

        switch (appUpdateInfo.b)
        {
            case 1: //CODE -> UpdateAvailability.UPDATE_NOT_AVAILABLE
                if (checkUpdateOnly)
                    UpdateAppUtils.setLastCheckUpdateStatus(appContext, 1);
                else
                    Utils.displaySnackBarMultilinebyResource(appContext, R.id.aboutActivityCoordinatorLayout, R.string.update_notavailable_message);
                break;
            case 0: //CODE -> UpdateAvailability.UNKNOWN
                if (checkUpdateOnly)
                    UpdateAppUtils.setLastCheckUpdateStatus(appContext, 4);
                else
                    Utils.displaySnackBarMultilinebyResource(appContext, R.id.aboutActivityCoordinatorLayout, R.string.update_unknown_message);
                break;
            case 2: //CODE -> UpdateAvailability.UPDATE_AVAILABLE

                if (checkUpdateOnly)
                {
                    UpdateAppUtils.setLastCheckUpdateStatus(appContext, 2);
                }
                else
                {
                    boolean immediateAllowed = appUpdateInfo.a(1);
                    boolean flexibleAllowed = appUpdateInfo.a(0);
                    boolean forceImmediateUpdate = SettingsUtils.getPreferenceForceImmediateUpdate(appContext);

                    // Immediate is chosen when it is the only type allowed, or when it is allowed
                    // and the preference forces it; otherwise flexible is used.
                    if (!immediateAllowed && !flexibleAllowed)
                        Utils.displaySnackBarMultilinebyResource(appContext, R.id.aboutActivityCoordinatorLayout, R.string.update_unknown_message);
                    else if ((immediateAllowed && forceImmediateUpdate) || (immediateAllowed && !flexibleAllowed)) {
                        MyDebug.Log_d("__addOnSuccessListener__", "AppUpdateType.IMMEDIATE");
                        // Recorded before launching so the app can tell that an immediate install
                        // was started.
                        UpdateAppUtils.setLastImmediateInstalling(appContext, true);
                        startUpdateForResult(appUpdateInfo, 1, appContext, UPDATE_IMMEDIATE_REQUEST_CODE);
                    }
                    else if (flexibleAllowed){
                        MyDebug.Log_d("__addOnSuccessListener__", "AppUpdateType.FLEXIBLE");
                        startFlexibleUpdate(appUpdateInfo, appContext);
                    }
                }
                break;
            case 3: //CODE -> UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
                if (!checkUpdateOnly)
                    Utils.displaySnackBarMultilinebyResource(appContext, R.id.aboutActivityCoordinatorLayout, R.string.update_inprogress_message);
                break;
        }
    }

    /**
     * The listener must be registered before the flow starts, otherwise early state changes would
     * be missed.
     */
    private static void startFlexibleUpdate(i1.a_2 appUpdateInfo, Activity activity) {
        // Before starting an update, register a listener for updates.
        listener = state -> onInstallStateChanged(activity, (InstallState) state);
        i1.f_2 manager = (i1.f_2) appUpdateManager;
        synchronized (manager) {
            p1.a_2 listenerRegistry = manager.b;
            synchronized (listenerRegistry) {
                listenerRegistry.a.f("registerListener");
                listenerRegistry.d.add(listener);
                listenerRegistry.b();
            }
        }

        // Start an update.
        MyDebug.Log_d("__addOnSuccessListener__", "AppUpdateType.FLEXIBLE -> startUpdateFlowForResult");
        startUpdateForResult(appUpdateInfo, 0, activity, UPDATE_FLEXIBLE_REQUEST_CODE);
    }

    /**
     * Only FAILED, DOWNLOADED and INSTALLED do anything beyond logging.
     */
    private static void onInstallStateChanged(Activity activity, InstallState state) {

        MyDebug.Log_d("__InstallStateUpdatedListener__", String.valueOf(((m1.b_2) state).a));

        switch (((m1.b_2) state).a) {
            case 0: // InstallStatus.UNKNOWN
                MyDebug.Log_d("__addOnSuccessListener__","AppUpdateType.FLEXIBLE -> InstallStatus.UNKNOWN");
                break;
            case 2: // InstallStatus.DOWNLOADING
                MyDebug.Log_d("__addOnSuccessListener__","AppUpdateType.FLEXIBLE -> InstallStatus.DOWNLOADING");
                break;
            case 3: // InstallStatus.INSTALLING
                MyDebug.Log_d("__addOnSuccessListener__","AppUpdateType.FLEXIBLE -> InstallStatus.INSTALLING");
                break;
            case 5: // InstallStatus.FAILED
                MyDebug.Log_d("__addOnSuccessListener__","AppUpdateType.FLEXIBLE -> InstallStatus.FAILED");
                popupSnackbarForFailedUpdate(activity);
                break;
            case 6: // InstallStatus.CANCELED
                MyDebug.Log_d("__addOnSuccessListener__","AppUpdateType.FLEXIBLE -> InstallStatus.CANCELED");
                break;
            case 1: // InstallStatus.PENDING
                MyDebug.Log_d("__addOnSuccessListener__","AppUpdateType.FLEXIBLE -> InstallStatus.PENDING");
                break;
            case 10: // InstallStatus.REQUIRES_UI_INTENT
                MyDebug.Log_d("__addOnSuccessListener__","AppUpdateType.FLEXIBLE -> InstallStatus.REQUIRES_UI_INTENT");
                break;
            case 4: // InstallStatus.INSTALLED
                MyDebug.Log_d("__addOnSuccessListener__","AppUpdateType.FLEXIBLE -> InstallStatus.INSTALLED");

                // After install the listener is removed from the same registry and under the same
                // locks it was added with.
                if (listener != null) {
                    i1.f_2 manager = (i1.f_2) appUpdateManager;
                    synchronized (manager) {
                        p1.a_2 listenerRegistry = manager.b;
                        synchronized (listenerRegistry) {
                            listenerRegistry.a.f("unregisterListener");
                            listenerRegistry.d.remove(listener);
                            listenerRegistry.b();
                        }
                    }
                }
                break;

            case 11: // InstallStatus.DOWNLOADED
                MyDebug.Log_d("__addOnSuccessListener__","AppUpdateType.FLEXIBLE -> InstallStatus.DOWNLOADED");
                // Set before prompting the user to restart into the downloaded update.
                UpdateAppUtils.setLastImmediateInstalling(appContext, true);
                popupSnackbarForCompleteUpdate(activity);
                break;
        }
    }

    private static void popupSnackbarForCompleteUpdate(Activity activity) {
        m_2 mSnackbar = m_2.g(activity.findViewById(R.id.aboutActivityCoordinatorLayout),
                activity.getString(R.string.update_download_finished),
                -2 // indefinite duration
        );

        // Action 1 falls into ActionClickListener's default branch, which calls
        // onCompleteUpdateClick.
        mSnackbar.h(activity.getString(R.string.update_restart),
                new ActionClickListener(1));

        int themeAccentColor = Utils.getThemeAccentColor(activity, Color.rgb(128, 128, 128));
        ((SnackbarContentLayout) mSnackbar.i.getChildAt(0)).getActionView().setTextColor(themeAccentColor);
        mSnackbar.d();
    }

    private static void popupSnackbarForFailedUpdate(Activity activity) {
        m_2 mSnackbar = m_2.g(activity.findViewById(R.id.aboutActivityCoordinatorLayout),
                activity.getString(R.string.update_download_failed),
                0 // long duration
        );

        mSnackbar.h(activity.getString(R.string.update_retry),
                view -> onRetryUpdateClick(activity, view));

        int themeAccentColor = Utils.getThemeAccentColor(activity, Color.rgb(128, 128, 128));
        ((SnackbarContentLayout) mSnackbar.i.getChildAt(0)).getActionView().setTextColor(themeAccentColor);
        mSnackbar.d();
    }

    /**
     * Retrying always runs the user-visible procedure, never the check-only one.
     */
    private static void onRetryUpdateClick(Activity activity, View view) {
        updateAppProcedure(activity, false);
    }

    public static void onCompleteUpdateClick(View view) {
        // Asks the install service to complete the downloaded update;
        // without a bound service the request fails with error -9.
        i1.f_2 appUpdateManager = (i1.f_2) UpdateAppClass.appUpdateManager;
        String packageName = appUpdateManager.c.getPackageName();
        o_2 installManager = appUpdateManager.a;
        o1.f_2 installService = installManager.a;
        // With no bound service a failed task is created but not returned, so nobody is notified
        // of the error.
        if (installService == null) {
            Object[] errorArgs = {-9};
            o_2.e.d("onError(%d)", errorArgs);
            j1.a_2 error = new j1.a_2(-9, 1);
            r1.l_2 tcs = new r1.l_2();
            tcs.c(error);
        } else {
            Object[] logArgs = {packageName};
            o_2.e.f("completeUpdate(%s)", logArgs);
            r1.i_2 taskCompletionSource = new r1.i_2();
            installService.b(new i1.k_2(installManager, taskCompletionSource, taskCompletionSource, packageName), taskCompletionSource);
        }
    }

    /**
     * Uses a fresh manager instance, so it works even when updateAppProcedure has not run in this
     * process.
     */
    public static void onResumeAppProcedure(Activity activity)
    {
        r1.l_2 appUpdateInfo = ((i1.f_2) a1.d_2.g(activity)).a();

        r1.k_2 mainThreadExecutor = r1.e_2.a;
        appUpdateInfo.b.a(new r1.f_2(mainThreadExecutor,
                (r1.c_2) result -> onResumeUpdateInfoLoaded(activity, (i1.a_2) result)));
        appUpdateInfo.e();
    }

    private static void onResumeUpdateInfoLoaded(Activity activity, i1.a_2 appUpdateInfo) {
        MyDebug.Log_d("___onResume-Main___", "appUpdateInfo.updateAvailability() = " + appUpdateInfo.b);
        int updateAvailability = appUpdateInfo.b;
        // Availability 2 with install status 11 means a flexible download is waiting; availability
        // 3 with immediate allowed resumes the immediate flow.
        if (updateAvailability != 2) {
            // An immediate update already in progress is resumed.
            if (updateAvailability == 3 && appUpdateInfo.a(1)) {
                startUpdateForResult(appUpdateInfo, 1, activity, UPDATE_IMMEDIATE_REQUEST_CODE);
            }
        } else if (appUpdateInfo.a(0) && appUpdateInfo.c == 11) {
            // A flexible update has been downloaded but not yet installed.
            popupSnackbarForCompleteUpdate(activity);
        }
    }

}
