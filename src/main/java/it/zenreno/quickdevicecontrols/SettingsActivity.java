package it.zenreno.quickdevicecontrols;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.navigation.NavigationView.OnNavigationItemSelectedListener;

import it.zenreno.libs.supportlib.navbar.java.NavigationView;
import it.zenreno.quickdevicecontrols.ui.UpdateAppUtils;

/** Class to represent the Settings window: it hosts the main settings or, with the extra
 *  fragmentToLoad = 2, the device controls settings, scrolled to the extra scrollToParagraph
 */
public class SettingsActivity extends AppCompatActivity implements OnNavigationItemSelectedListener {

    /** Preference key the shown fragment scrolls to, from the extra "scrollToParagraph" */
    public static String scrollParagraph = "";
    /** The live settings window, for the static handlers */
    private static SettingsActivityHolder holder;
    private ActionBarDrawerToggle actionBarDrawerToggle = null;

    /** Method to enable the navigation drawer (main settings) or to lock it and show the back
     *  arrow (sub-screens)
     *
     * @param enabled true for the drawer
     */
    public static void setDrawerState(boolean enabled) {
        // The static handlers can run with no live window; then they do nothing.
        if (holder == null) return;
        SettingsActivity activity = holder.activity;
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout_settings);
        if (drawer == null || activity.actionBarDrawerToggle == null) return;
        drawer.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        activity.actionBarDrawerToggle.setDrawerIndicatorEnabled(enabled);
        // Up is always enabled: with the drawer indicator off, the toggle shows the back arrow
        // instead of the drawer icon.
        if (activity.getSupportActionBar() != null)
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Redraws the toolbar icon after the indicator change.
        activity.actionBarDrawerToggle.syncState();
    }

    /** Method to restart the live settings window, so that a new theme or mode applies
     *
     */
    public static void restartSettingsActivity() {
        if (holder == null) return;
        SettingsActivity activity = holder.activity;
        Intent intent = new Intent(activity, SettingsActivity.class);
        // Clearing the task leaves the new window as the only one, with no stale copy behind it in
        // the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.finish();
        activity.startActivity(intent);
    }

    /** Method to handle the OK button of the reset dialog: all options return to their defaults
     *
     */
    public static void onDialogButtonClick(SettingsActivity activity, DialogInterface dialog, int which) {
        // Options are reset first, then the dialog is closed, then the window restarts so the
        // default theme applies.
        SettingsUtils.ResetAllOptions(activity);
        dialog.dismiss();
        Utils.settingsRestartAfterReset(activity);
    }

    /** Method to handle the Cancel button of a settings dialog
     *
     */
    public static void onDialogCloseClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /** Method to handle the toolbar's back arrow of a sub-screen
     *
     */
    public static void onActionClick(View view) {
        // Goes through the dispatcher so that a fragment back stack entry is popped first.
        if (holder != null)
            holder.activity.getOnBackPressedDispatcher().onBackPressed();
    }

    /** Method to handle a result posted by a settings fragment
     *
     */
    public static void onFragmentResultReceived(Bundle bundle, String requestKey) {
        MyDebug.Log_d("___onFragmentResultReceived___", requestKey + " -> " + bundle);
    }

    /** Overloaded method to handle creation of the activity
     *
     * @param savedInstanceState bundle saved instance
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        SettingsUtils.SetActivityTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navbar_activity_settings);
        // The newest window replaces any earlier one here, and onDestroy clears the holder only if
        // it still points to itself.
        holder = new SettingsActivityHolder(this);

        Toolbar toolbar = findViewById(R.id.toolbar_config);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setSubtitle(getString(R.string.ActionBarSubtitle_SettingsWindow));

        // set up the navigation drawer
        DrawerLayout drawer = findViewById(R.id.drawer_layout_settings);
        NavigationView navigationView = findViewById(R.id.nav_view_settings);
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(actionBarDrawerToggle);
        // The toggle sends clicks here only while the drawer indicator is off, that is, on a
        // sub-screen.
        actionBarDrawerToggle.setToolbarNavigationClickListener(new ActionClickListener(0));
        actionBarDrawerToggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        UpdateAppUtils.setBadgeForNavigationView(navigationView, this, 0);

        Intent intent = getIntent();
        // This is null when the extra is missing, and it is overwritten on every creation,
        // including after a rotation.
        scrollParagraph = intent.getStringExtra("scrollToParagraph");
        // This runs only on first creation: after recreation the fragment manager restores the
        // shown fragment itself, and replacing it would lose that state.
        if (savedInstanceState == null) {
            // Any value other than 2, or no extra, loads the main settings.
            boolean deviceControls = intent.getIntExtra("fragmentToLoad", 0) == 2;
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings_container, deviceControls ? new SettingsFragmentDeviceControls() : new SettingsFragmentMain())
                    .commit();
        }
        // Back from a sub-screen returns to the main settings, which have the drawer again
        getSupportFragmentManager().addOnBackStackChangedListener(() ->
                setDrawerState(getSupportFragmentManager().getBackStackEntryCount() == 0
                        && getSupportFragmentManager().findFragmentById(R.id.settings_container) instanceof SettingsFragmentMain));
    }

    /** Overloaded base method to handle onBackPressed
     *
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout_settings);
        // Back first closes an open drawer
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings_menu, menu);
        // Returning true shows the menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.menu_reset_settings) {
            // Asks before all options return to their defaults
            new MaterialAlertDialogBuilder(this)
                    .setTitle(R.string.settings_reset_title)
                    .setMessage(R.string.settings_reset_message)
                    .setPositiveButton(android.R.string.ok, new DialogClickListener(0, this))
                    .setNegativeButton(android.R.string.cancel, new DialogActionListener(0))
                    .show();
            // The item is handled here, so the base class does not see it.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.setNavigationBarChecked(this, R.id.menu_settings, R.id.nav_view_settings);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A restart can create the new window before the old one is destroyed, so the holder is
        // cleared only when it still points to this one.
        if (holder != null && holder.activity == this)
            holder = null;
    }

    /** Implemented NavigationListener for press items on main view
     *
     * @param item menu item clicked
     * @return true if item intercept by activity/fragment
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_exit) {
            ExitActivity.exit(this);
            return true;
        } else if (id == R.id.nav_home) {
            startActivity(new Intent(this, MainActivity.class));
        } else if (id == R.id.menu_help) {
            startActivity(new Intent(this, HelpActivity.class));
        } else if (id == R.id.menu_about) {
            startActivity(new Intent(this, AboutActivity.class));
        } else if (id == R.id.menu_tutorial) {
            Utils.runTutorial(this);
        }
        // menu_settings: already on this screen

        DrawerLayout drawer = findViewById(R.id.drawer_layout_settings);
        // Every item except Exit ends here, so the drawer is closed when the user comes back.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
