package it.zenreno.quickdevicecontrols;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView.OnNavigationItemSelectedListener;

import it.zenreno.libs.supportlib.navbar.java.NavigationView;
import it.zenreno.quickdevicecontrols.ui.UpdateAppUtils;

/** Class to represent the main window, started by the launcher and by the drawers' Home item
 *
 */
public class MainActivity extends AppCompatActivity implements OnNavigationItemSelectedListener {

    private ActionBarDrawerToggle actionBarDrawerToggle = null;

    /** Overloaded method to handle creation of the activity
     *
     * @param savedInstanceState bundle saved instance
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView, so the views inflate
        // with it.
        SettingsUtils.SetActivityTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navbar_activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar_config);
        setSupportActionBar(toolbar);

        // set up the navigation drawer
        DrawerLayout drawer = findViewById(R.id.drawer_layout_main);
        NavigationView navigationView = findViewById(R.id.nav_view_main);
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(actionBarDrawerToggle);
        // Called after the listener is added, so the toolbar icon matches the drawer's current
        // state.
        actionBarDrawerToggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        // Badges of the drawer, and the periodic check for updates
        UpdateAppUtils.setBadgeForNavigationView(navigationView, this, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks Home as checked on every return, since another window may have left a different
        // item checked in the shared drawer.
        Utils.setNavigationBarChecked(this, R.id.nav_home, R.id.nav_view_main);
    }

    /** Overloaded base method to handle onBackPressed
     *
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout_main);
        // Back first closes an open drawer, as in the other windows
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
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
            // Returns without closing the drawer, because the app is leaving.
            ExitActivity.exit(this);
            return true;
        } else if (id == R.id.menu_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (id == R.id.menu_help) {
            startActivity(new Intent(this, HelpActivity.class));
        } else if (id == R.id.menu_about) {
            startActivity(new Intent(this, AboutActivity.class));
        } else if (id == R.id.menu_tutorial) {
            Utils.runTutorial(this);
        }
        // nav_home: already on this screen

        DrawerLayout drawer = findViewById(R.id.drawer_layout_main);
        // Every other item, including Home, ends here, so the drawer is already closed when the
        // user comes back from the window just started.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
