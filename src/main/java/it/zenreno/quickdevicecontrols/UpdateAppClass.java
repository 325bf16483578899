/*
 * Checks Google Play for a newer app version and, depending on a flag, either only records the
 * outcome or starts an immediate or flexible in-app update. updateAppProcedure stores the activity
 * and the flag in static fields, and the info task's main-thread listeners then pass the result to
 * onUpdateInfoTaskComplete and onUpdateInfoLoaded, which read those fields. A flexible update
 * registers a state listener; its DOWNLOADED status shows a restart snackbar whose action ends in
 * onCompleteUpdateClick. onResumeAppProcedure rebuilds the manager, then resumes an immediate
 * update or shows the snackbar again for a downloaded flexible one.
 */
package it.zenreno.quickdevicecontrols;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import it.zenreno.quickdevicecontrols.ui.UpdateAppUtils;

import java.util.concurrent.Executor;

@SuppressWarnings("CodeBlock2Expr")
public final class UpdateAppClass {
    /**
     * Request codes passed to startUpdateFlowForResult, so the activity can tell which update flow
     * a result belongs to.
     */
    private static final int UPDATE_FLEXIBLE_REQUEST_CODE = 6708;
    private static final int UPDATE_IMMEDIATE_REQUEST_CODE = 4502;
    /**
     * Kept so the INSTALLED case can unregister the same instance that was registered; each
     * startFlexibleUpdate call replaces it.
     */
    private static InstallStateUpdatedListener listener;
    /**
     * Null until updateAppProcedure (when online) or onResumeAppProcedure assigns it; each of
     * those calls replaces it, and registering, unregistering and completeUpdate all use the
     * current one.
     */
    private static AppUpdateManager appUpdateManager;
    /**
     * True when the caller only wants the outcome recorded through UpdateAppUtils; false makes
     * each outcome show a snackbar or start an update.
     */
    private static boolean checkUpdateOnly;
    /**
     * Activity from the latest updateAppProcedure call, passed to the snackbar helper and to
     * UpdateAppUtils by the listeners that run later.
     */
    private static Activity appContext;

    private UpdateAppClass() {
    }

    public static void openFileActivity(Activity activity, Intent newIntent)
    {
    }

    /**
     * Returns the manager created last, or null if neither procedure has run yet.
     */
    public static AppUpdateManager getAppUpdateManager() {
        return appUpdateManager;
    }

    /**
     * Builds options for the requested type, checks them against the info, and gives both to a new
     * manager made from the context. A SendIntentException is only logged, so the caller receives
     * no signal that the launch failed.
     */
    @SuppressWarnings("UnusedReturnValue")
    private static void startUpdateForResult(
            AppUpdateInfo appUpdateInfo,
            @SuppressWarnings("SameParameterValue") int appUpdateType,
            Activity context,
            int resultCode) {
        // The update flow is started on a separate thread; the manager launches it only once per
        // update info.
        Thread updaterThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // defaultOptions carries only the update type, so isUpdateTypeAllowed checks
                    // just that type for this info.
                    AppUpdateOptions updateOptions = AppUpdateOptions.defaultOptions(appUpdateType);
                    // The update flow is launched only once for the same update info, so a second
                    // call with the same info object, for example from onResume, does not open it
                    // twice.
                    if (context != null && appUpdateInfo != null && appUpdateInfo.isUpdateTypeAllowed(updateOptions)) {
                        AppUpdateManagerFactory.create(context).startUpdateFlowForResult(appUpdateInfo, context, updateOptions, resultCode);
                    }
                } catch (IntentSender.SendIntentException e) {
                    MyDebug.printStackTrace(e);
                }
            }
        });
        updaterThread.start();
    }

    /**
     * Serves both a background check (checkForUpdateOnly true) and an update the user asked for.
     * Both arguments are stored before the asynchronous listeners read them. Without a connection,
     * no Play request is made.
     */
    public static void updateAppProcedure(Activity activity, boolean checkForUpdateOnly)
    {
        checkUpdateOnly = checkForUpdateOnly;
        appContext = activity;
        if (Utils.checkNetworkConnection(appContext))
        {
            // A new manager replaces the shared one, so a later startFlexibleUpdate registers its
            // listener on this instance.
            appUpdateManager = AppUpdateManagerFactory.create(appContext);

            MyDebug.Log_d("__appUpdateManager__", String.valueOf(appUpdateManager));

            // Checks that the platform will allow the specified type of update.
            Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

            MyDebug.Log_d("__appUpdateInfoTask__", String.valueOf(appUpdateInfoTask));

            // Both listeners run on the main thread, which the snackbars need. The complete
            // listener only acts on failure; a successful task reaches both listeners, and only
            // onUpdateInfoLoaded acts on it.
            Executor mainThreadExecutor = TaskExecutors.MAIN_THREAD;

            // Completion listener
            appUpdateInfoTask.addOnCompleteListener(mainThreadExecutor,
                    task -> onUpdateInfoTaskComplete(task));

            // Success listener
            appUpdateInfoTask.addOnSuccessListener(mainThreadExecutor,
                    result -> onUpdateInfoLoaded(result));
        }
        else
        {
            // Offline: a background check records only the NONETWORK status, while a user request
            // shows the no-connection message instead.
            if (checkUpdateOnly)
                UpdateAppUtils.setLastCheckUpdateStatus(appContext, UpdateAppUtils.UPDATE_CHECKED_DONE_NONETWORK);
            else
                Utils.displaySnackBarMultilinebyResource(appContext, R.id.aboutActivityCoordinatorLayout, R.string.apkdownloadnonetconn);
        }
    }

    /**
     * On failure with an exception, records NOREASON for a background check or shows the
     * install-failure snackbar; a failed task without an exception is ignored, and success is only
     * logged.
     */
    static void onUpdateInfoTaskComplete(Task<AppUpdateInfo> appUpdateInfoTask) {
        if (appUpdateInfoTask.isSuccessful()) {
            MyDebug.Log_d("__addOnCompleteListener___", String.valueOf(appUpdateInfoTask.getResult().availableVersionCode()));
        } else {
            Throwable e = appUpdateInfoTask.getException();
            if (e != null)
            {
                MyDebug.Log_d("__addOnCompleteListener Ex___",e.getMessage());
                if (checkUpdateOnly)
                    UpdateAppUtils.setLastCheckUpdateStatus(appContext, UpdateAppUtils.UPDATE_CHECKED_DONE_NOREASON);
                else
                    Utils.displaySnackBarMultilinebyResource(appContext, R.id.aboutActivityCoordinatorLayout, R.string.update_install_fail);
            }
        }
    }

    /**
     * Chooses what to record or show from the availability value. For a background check the next
     * check is scheduled first, whatever the result.
     */
    static void onUpdateInfoLoaded(AppUpdateInfo appUpdateInfo) {
        MyDebug.Log_d("__addOnSuccessListener__", appUpdateInfo + " -> " + appUpdateInfo.updateAvailability() + " -> immediate = " +
                appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE) + " - flexible = " +
                appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE));

        if (checkUpdateOnly)
            UpdateAppUtils.setCheckUpdateNextSchedule(appContext);

        switch (appUpdateInfo.updateAvailability())
        {
            case UpdateAvailability.UPDATE_NOT_AVAILABLE:
                if (checkUpdateOnly)
                    UpdateAppUtils.setLastCheckUpdateStatus(appContext, UpdateAppUtils.UPDATE_CHECKED_DONE_NOTAVAILABLE);
                else
                    Utils.displaySnackBarMultilinebyResource(appContext, R.id.aboutActivityCoordinatorLayout, R.string.update_notavailable_message);
                break;
            case UpdateAvailability.UNKNOWN:
                if (checkUpdateOnly)
                    UpdateAppUtils.setLastCheckUpdateStatus(appContext, UpdateAppUtils.UPDATE_CHECKED_DONE_NOREASON);
                else
                    Utils.displaySnackBarMultilinebyResource(appContext, R.id.aboutActivityCoordinatorLayout, R.string.update_unknown_message);
                break;
            case UpdateAvailability.UPDATE_AVAILABLE:

                if (checkUpdateOnly)
                {
                    UpdateAppUtils.setLastCheckUpdateStatus(appContext, UpdateAppUtils.UPDATE_CHECKED_DONE_AVAILABLE);
                }
                else
                {
                    boolean immediateAllowed = appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE);
                    boolean flexibleAllowed = appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE);
                    boolean forceImmediateUpdate = SettingsUtils.getPreferenceForceImmediateUpdate(appContext);

                    // Example: with immediate and flexible both allowed, the force preference off
                    // picks flexible and on picks immediate; with only immediate allowed,
                    // immediate is picked regardless; with neither allowed, the unknown message
                    // appears.
                    if (!immediateAllowed && !flexibleAllowed)
                        Utils.displaySnackBarMultilinebyResource(appContext, R.id.aboutActivityCoordinatorLayout, R.string.update_unknown_message);
                    else if ((immediateAllowed && forceImmediateUpdate) || (immediateAllowed && !flexibleAllowed)) {
                        MyDebug.Log_d("__addOnSuccessListener__", "AppUpdateType.IMMEDIATE");
                        UpdateAppUtils.setLastImmediateInstalling(appContext, true);
                        startUpdateForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, appContext, UPDATE_IMMEDIATE_REQUEST_CODE);
                    }
                    else if (flexibleAllowed){
                        MyDebug.Log_d("__addOnSuccessListener__", "AppUpdateType.FLEXIBLE");
                        startFlexibleUpdate(appUpdateInfo, appContext);
                    }
                }
                break;
            case UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS:
                // A background check records no status for an update already in progress; only the
                // schedule set above changes.
                if (!checkUpdateOnly)
                    Utils.displaySnackBarMultilinebyResource(appContext, R.id.aboutActivityCoordinatorLayout, R.string.update_inprogress_message);
                break;
        }
    }

    /**
     * The listener goes on the shared manager before the flow starts, so early status changes
     * reach it; it captures the activity so its snackbars appear there.
     */
    private static void startFlexibleUpdate(AppUpdateInfo appUpdateInfo, Activity activity) {
        // Before starting an update, register a listener for updates.
        listener = state -> onInstallStateChanged(activity, state);
        appUpdateManager.registerListener(listener);

        // Start an update.
        MyDebug.Log_d("__addOnSuccessListener__", "AppUpdateType.FLEXIBLE -> startUpdateFlowForResult");
        startUpdateForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, activity, UPDATE_FLEXIBLE_REQUEST_CODE);
    }

    /**
     * Only FAILED, INSTALLED and DOWNLOADED act; the other statuses are only logged.
     */
    static void onInstallStateChanged(Activity activity, InstallState state) {

        MyDebug.Log_d("__InstallStateUpdatedListener__", String.valueOf(state.installStatus()));

        switch (state.installStatus()) {
            case InstallStatus.UNKNOWN:
                MyDebug.Log_d("__addOnSuccessListener__","AppUpdateType.FLEXIBLE -> InstallStatus.UNKNOWN");
                break;
            case InstallStatus.DOWNLOADING:
                MyDebug.Log_d("__addOnSuccessListener__","AppUpdateType.FLEXIBLE -> InstallStatus.DOWNLOADING");
                break;
            case InstallStatus.INSTALLING:
                MyDebug.Log_d("__addOnSuccessListener__","AppUpdateType.FLEXIBLE -> InstallStatus.INSTALLING");
                break;
            case InstallStatus.FAILED:
                MyDebug.Log_d("__addOnSuccessListener__","AppUpdateType.FLEXIBLE -> InstallStatus.FAILED");
                popupSnackbarForFailedUpdate(activity);
                break;
            case InstallStatus.CANCELED:
                MyDebug.Log_d("__addOnSuccessListener__","AppUpdateType.FLEXIBLE -> InstallStatus.CANCELED");
                break;
            case InstallStatus.PENDING:
                MyDebug.Log_d("__addOnSuccessListener__","AppUpdateType.FLEXIBLE -> InstallStatus.PENDING");
                break;
            case InstallStatus.REQUIRES_UI_INTENT:
                MyDebug.Log_d("__addOnSuccessListener__","AppUpdateType.FLEXIBLE -> InstallStatus.REQUIRES_UI_INTENT");
                break;
            case InstallStatus.INSTALLED:
                MyDebug.Log_d("__addOnSuccessListener__","AppUpdateType.FLEXIBLE -> InstallStatus.INSTALLED");

                // After install the listener is removed from the manager it was registered with.
                if (listener != null) {
                    appUpdateManager.unregisterListener(listener);
                }
                break;

            case InstallStatus.DOWNLOADED:
                MyDebug.Log_d("__addOnSuccessListener__","AppUpdateType.FLEXIBLE -> InstallStatus.DOWNLOADED");
                // Uses the activity stored by the latest updateAppProcedure call, not the activity
                // argument.
                UpdateAppUtils.setLastImmediateInstalling(appContext, true);
                popupSnackbarForCompleteUpdate(activity);
                break;
        }
    }

    /**
     * The snackbar stays until the user acts on it; its restart action is ActionClickListener(1),
     * which calls onCompleteUpdateClick.
     */
    private static void popupSnackbarForCompleteUpdate(Activity activity) {
        Snackbar mSnackbar = Snackbar.make(activity.findViewById(R.id.aboutActivityCoordinatorLayout),
                activity.getString(R.string.update_download_finished),
                Snackbar.LENGTH_INDEFINITE
        );

        mSnackbar.setAction(activity.getString(R.string.update_restart),
                new ActionClickListener(1));

        // The action text takes the theme accent color, with mid grey passed as the default;
        // reaching the action view relies on the snackbar view's first child being a
        // SnackbarContentLayout.
        int themeAccentColor = Utils.getThemeAccentColor(activity, Color.rgb(128, 128, 128));
        ((SnackbarContentLayout) ((ViewGroup) mSnackbar.getView()).getChildAt(0)).getActionView().setTextColor(themeAccentColor);
        mSnackbar.show();
    }

    /**
     * Same layout for a failed download, shown for the long duration, with a retry action that
     * runs the whole user-started procedure again.
     */
    private static void popupSnackbarForFailedUpdate(Activity activity) {
        Snackbar mSnackbar = Snackbar.make(activity.findViewById(R.id.aboutActivityCoordinatorLayout),
                activity.getString(R.string.update_download_failed),
                Snackbar.LENGTH_LONG
        );

        mSnackbar.setAction(activity.getString(R.string.update_retry),
                view -> onRetryUpdateClick(activity, view));

        int themeAccentColor = Utils.getThemeAccentColor(activity, Color.rgb(128, 128, 128));
        ((SnackbarContentLayout) ((ViewGroup) mSnackbar.getView()).getChildAt(0)).getActionView().setTextColor(themeAccentColor);
        mSnackbar.show();
    }

    /**
     * Retry always runs as a user request, so its outcome appears as snackbars rather than
     * recorded status.
     */
    private static void onRetryUpdateClick(Activity activity, View view) {
        updateAppProcedure(activity, false);
    }

    public static void onCompleteUpdateClick(View view) {
        // Asks the install service to complete the downloaded update;
        // without a bound service the request fails with error -9, and the failed task is not
        // looked at, so nobody is notified of the error.
        appUpdateManager.completeUpdate();
    }

    /**
     * Replaces the shared manager and checks for a pending update on success only; checkUpdateOnly
     * and appContext stay as they were.
     */
    public static void onResumeAppProcedure(Activity activity)
    {
        appUpdateManager = AppUpdateManagerFactory.create(activity);
        Task<AppUpdateInfo> appUpdateInfo = appUpdateManager.getAppUpdateInfo();

        Executor mainThreadExecutor = TaskExecutors.MAIN_THREAD;
        appUpdateInfo.addOnSuccessListener(mainThreadExecutor,
                result -> onResumeUpdateInfoLoaded(activity, result));
    }

    private static void onResumeUpdateInfoLoaded(Activity activity, AppUpdateInfo appUpdateInfo) {
        MyDebug.Log_d("___onResume-Main___", "appUpdateInfo.updateAvailability() = " + appUpdateInfo.updateAvailability());
        // Example: DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS with immediate allowed starts the
        // immediate flow again; UPDATE_AVAILABLE with flexible allowed and install status
        // DOWNLOADED shows the restart snackbar; any other combination does nothing.
        int updateAvailability = appUpdateInfo.updateAvailability();
        if (updateAvailability != UpdateAvailability.UPDATE_AVAILABLE) {
            // An immediate update already in progress is resumed.
            if (updateAvailability == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                startUpdateForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, activity, UPDATE_IMMEDIATE_REQUEST_CODE);
            }
        } else if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE) && appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
            // A flexible update has been downloaded but not yet installed.
            popupSnackbarForCompleteUpdate(activity);
        }
    }

}
