package it.zenreno.quickdevicecontrols;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import android.preference.PreferenceManager;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.TooltipCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView.OnNavigationItemSelectedListener;

import it.zenreno.libs.materialutils.floatingactionbutton.FloatingActionButton;
import it.zenreno.libs.supportlib.navbar.java.NavigationView;

import helpers.PrefsHelper;
import helpers.HelpWindowPrefs;

import app.helpdialog.HelpWebDialog;

/** Class to represent Help window
 *
 */
public class HelpActivity extends AppCompatActivity implements View.OnTouchListener,
        OnNavigationItemSelectedListener, View.OnClickListener {

    private static          Context             helpContext;
    private static          WebView             webView;
    private static          WebSettings         webSet;
    private static          Activity            helpactivity;
    /**
     * Static, so the zoom values persist across activity instances and are read by static helpers
     * and the gesture listeners.
     */
    private static          int                 zoomdefaultindex = 100;
    private static          int                 zoomindex = 150;
    MenuItem                zoomIndexMenuItem;
    private ActionBarDrawerToggle actionBarDrawerToggle = null;
    private ScaleGestureDetector    mScaleDetector;
    private GestureDetector         gestureDetector;
    private float                   mScaleFactor = 3.5f;
    private final float             mScaleIndex = 0.1f;

    /** Method to get scale factor from an activity
     *
     * @param activity activity context
     * @return float comming zoom factor
     */
    public static float getScaleFactor(HelpActivity activity) {
        return activity.mScaleFactor;
    }

    /** Method to get a shared preferences zoom index
     *
     * @param ctx application context
     * @return int zoom index
     */
    private int getPreferenceZoomIndex (Context ctx) {
        // -1 signals "no saved zoom"; onCreate treats any value not above 0 as unset.
        int savedZoom = -1;

        if (ctx != null) {
            savedZoom = ctx.
                    getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(
                                    ctx),
                            Context.MODE_PRIVATE).
                    getInt (ctx.getString(R.string.help_zoom_index),
                            -1);
        }
        return savedZoom;
    }

    /** Method to set zoom factor from an activity
     *
     * @param activity activity context
     * @param mScaleFactor float zoom factor
     */
    public static void setScaleFactor(HelpActivity activity, float mScaleFactor) {
        activity.mScaleFactor = mScaleFactor;
    }

    /** Method to save a zoom index to preferences from an activity
     *
     * @param activity activity context
     * @param ctx application context
     * @param zoom int zoom index
     */
    public static void applyPreferenceZoomIndex (HelpActivity activity,
                                                 Context ctx,
                                                 int zoom) {
        activity.setPreferenceZoomIndex(ctx, zoom);
    }

    /** Method to apply zoom items from an activity
     *
     * @param activity activity context
     */
    public static void refreshZoomItems (HelpActivity activity) {
        activity.setZoomItems ();
    }

    /** Method to apply zoom index from an activity
     *
     * @param activity activity context
     * @param ctx application context
     * @param zoom int zoom index
     */
    public static void applyZoomIndex (HelpActivity activity,
                                       Context ctx,
                                       int zoom) {
        activity.applyZoom(ctx, zoom);
    }

    /** Method to show or hide a floating action button
     *
     * @param fabOn boolean for toggle show or hide button
     * @param item Item menu passed
     * @param ctx the passed application context
     */
    private void setFABItems (boolean fabOn, MenuItem item, Context ctx) {

        if (item != null && ctx != null) {
            if (fabOn) {
                item.setIcon(R.drawable.ic_outline_toggle_on_24);
            } else {
                item.setIcon(R.drawable.ic_outline_toggle_off_24);
            }
        }
        FloatingActionButton fabzoominbtn = findViewById(R.id.fabZoomIn);
        FloatingActionButton fabzoomoutbtn = findViewById(R.id.fabZoomOut);
        FloatingActionButton fabzoomdefbtn = findViewById(R.id.fabZoomDefault);
        if (fabzoominbtn != null && fabzoomoutbtn != null && fabzoomdefbtn != null) {
            int vstate = (fabOn ? View.VISIBLE : View.GONE);
            fabzoominbtn.setVisibility(vstate);
            fabzoomoutbtn.setVisibility(vstate);
            fabzoomdefbtn.setVisibility(vstate);
        }
    }

    /** Method to set a help zoom index
     *
     * @param ctx the application Context
     * @param zoomindex int zoom index
     */
    private void setPreferenceZoomIndex(Context ctx, int zoomindex) {

        if (ctx != null) {
            SharedPreferences.Editor xedit = PrefsHelper.getEditor(ctx,
                    Context.MODE_PRIVATE);
            xedit.putInt (ctx.getString(R.string.help_zoom_index),
                    zoomindex);
            xedit.apply();
        }
    }

    /** Method to apply string titles in zoom items
     *
     */
    private void setZoomItems () {
        if (zoomIndexMenuItem != null) {
            String titledesc = zoomindex + "%";
            zoomIndexMenuItem.setTitle(titledesc);
        }
    }

    /** Method to zoom the help text
     *
     * @param ctx the application context
     * @param zoom int zoom index
     */
    private void applyZoom(Context ctx, int zoom) {
        setPreferenceZoomIndex(ctx, zoom);
        zoomindex = zoom;
        MyDebug.Log_d("____zoomindex____", String.valueOf(zoomindex));
        // Keeps the pinch scale in step with button zoom: e.g. zoomindex 150 / 0.1 gives a scale
        // factor of 1500.
        mScaleFactor = (zoomindex / mScaleIndex);
        // webSet and webView are only set after a WebView was created in onCreate
        if (webSet != null) {
            webSet.setTextZoom(zoomindex);
            webView.computeScroll();
        }
        setZoomItems();
    }

    /** Method to return zoom index
     *
     * @return int _zoomdefaultindex
     */
    public static int getZoomDefaultIndex () {
        return zoomdefaultindex;
    }

    /** Method to get help application context
     *
     * @return Context helpContext
     */
    public static Context getHelpContext () {
        return helpContext;
    }

    /** Method to get webSettings
     *
     * @return WebSettings webSet
     */
    public static WebSettings getWebSettings () {
        return webSet;
    }

    /** Method to get zoomindex
     *
     * @return int zoomindex
     */
    public static int getZoomIndex () {
        return zoomindex;
    }

    /** Method to set zoomindex
     *
     * @param zindex int new zoomindex
     */
    public static void setZoomIndex (int zindex) {
        zoomindex = zindex;
    }

    /** Overloaded method to handle double-tab gesture
     *
     * @param motionEvent MotionEvent event
     * @return true if gesture is detected
     */
    @Override
    public boolean onTouch (View v, MotionEvent motionEvent) {
        mScaleDetector.onTouchEvent(motionEvent);
        gestureDetector.onTouchEvent(motionEvent);

        // Returning false lets the WebView still handle the touch (scrolling, links) after the
        // detectors have seen it.
        return false;
    }

    /** Overloaded method to handle zoom-in and zoom-out
     *
     * @param motionEvent MotionEvent event
     * @return true on detected operazion
     */
    @Override
    public boolean onTouchEvent (MotionEvent motionEvent) {
        // Without a WebView onCreate returns before the detector is made
        if (mScaleDetector != null) mScaleDetector.onTouchEvent(motionEvent);

        return true;
    }

    /** Overloaded method to handle creation of the activity
     *
     * @param icicle bundle icicle
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Narrow screens below 390 dp get the compact menu theme; this must be done before
        // setContentView.
        if (Utils.GetDeviceDPWidth(HelpActivity.this) >= 390) {
            SettingsUtils.SetActivityTheme(this);
        } else {
            SettingsUtils.SetActivityThemeCompactMenus(this);
        }

        setContentView (R.layout.navbar_activity_help);

        helpactivity = this;
        helpContext = this;
        Toolbar toolbar = findViewById(R.id.toolbar_config);
        setSupportActionBar (toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar ().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar ().setSubtitle(
                    getString(R.string.ActionBarSubtitle_HelpWindow));
        }

        // set up the navigation drawer
        final DrawerLayout drawer = findViewById (R.id.drawer_layout_help);
        NavigationView navigationView = findViewById (R.id.nav_view_help);
        if (drawer != null && navigationView != null)  {
            actionBarDrawerToggle =
                    new ActionBarDrawerToggle(
                            this,
                            drawer,
                            toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.addDrawerListener (actionBarDrawerToggle);
            actionBarDrawerToggle.syncState ();
            navigationView.setNavigationItemSelectedListener (this);
        }

        // handle zoom floating buttons
        FloatingActionButton fabZoomIn = findViewById (R.id.fabZoomIn);
        FloatingActionButton fabZoomOut = findViewById (R.id.fabZoomOut);
        FloatingActionButton fabZoomDef = findViewById (R.id.fabZoomDefault);

        if (fabZoomIn != null && fabZoomOut != null && fabZoomDef != null) {
            // Button tooltips
            TooltipCompat.setTooltipText(fabZoomIn,
                    getString(R.string.menu_zoom_in));
            TooltipCompat.setTooltipText(fabZoomOut,
                    getString(R.string.menu_zoom_out));
            TooltipCompat.setTooltipText(fabZoomDef,
                    getString(R.string.menu_zoom_def));

            // handle transparency
            int opacity = HelpWindowPrefs.getHelpFabOpacity (this);
            if (opacity >= 0 && opacity <= 100) {
                fabZoomIn.setAlpha((float) opacity / 100.f);
                fabZoomOut.setAlpha((float) opacity / 100.f);
                fabZoomDef.setAlpha((float) opacity / 100.f);
            } else {
                fabZoomIn.setAlpha(0.6f);
                fabZoomOut.setAlpha(0.6f);
                fabZoomDef.setAlpha(0.6f);
            }
            fabZoomIn.setOnClickListener (this);
            fabZoomOut.setOnClickListener(this);
            fabZoomDef.setOnClickListener(this);
        }

        // WebView section
        LinearLayout helpLayout = findViewById(R.id.mainHelpLayout);
        webView = null;
        try {
            // Built from the application context; a failure is only logged and the activity then
            // stops setting up the page.
            webView = new WebView(getApplicationContext());
        } catch (Exception e) {
            if (MyDebug.getCurrentDebugState()){
                MyDebug.Log_d("___HelpActivity___", e.toString());
            }
        }
        if (webView == null) {
            // Returning early leaves mScaleDetector and gestureDetector null; onTouchEvent skips
            // the scale detector then.
            return;
        }
        webView.setLayoutParams (new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (helpLayout != null) {
            helpLayout.addView(webView);
        }

        webSet = webView.getSettings();

        // set initial zoom
        int size = getResources().getInteger(R.integer.zoominHelpIndex);
        MyDebug.Log_d("____size____", String.valueOf(size));
        // Default zoom is the WebView's own text zoom plus the resource offset, e.g. 100 + 20 =
        // 120.
        zoomdefaultindex = webSet.getTextZoom();
        zoomdefaultindex += size;
        int zindex = getPreferenceZoomIndex(helpContext);
        // A saved zoom wins; otherwise the default is applied, but only written to the WebView
        // when the offset is positive.
        if (zindex > 0) {
            zoomindex = zindex;
            webSet.setTextZoom(zindex);
        } else  {
            zoomindex = zoomdefaultindex;
            if (size > 0) {
                webSet.setTextZoom(zoomindex);
            }
        }
        mScaleFactor = (zoomindex / mScaleIndex);

        // The help page is local HTML only, so scripts, file and content access, network loads and
        // geolocation are all turned off.
        webSet.setJavaScriptEnabled(false);
        webSet.setUseWideViewPort(false);
        webSet.setAllowContentAccess(false);
        webSet.setAllowFileAccess(false);
        webSet.setBlockNetworkLoads(true);
        webSet.setGeolocationEnabled(false);
        webView.setBackgroundColor (Color.TRANSPARENT);
        webView.setVerticalScrollBarEnabled (true);
        webView.setHorizontalScrollBarEnabled (true);
        webView.setScrollbarFadingEnabled (false);
        webView.clearCache (true);
        webView.setScrollBarStyle (View.SCROLLBARS_OUTSIDE_INSET);

        // Every link is handed to an external app rather than loaded inside this WebView.
        webView.setWebViewClient (new WebViewClient() {

            // Open clicked links in an external app
            @Override
            public boolean shouldOverrideUrlLoading (WebView view, String url) {
                MyDebug.Log_d("__shouldOverrideUrlLoading url__",
                        view + " - " + url);
                Intent intent = new Intent (Intent.ACTION_VIEW, Uri.parse (url));
                intent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity (intent);
                return true;
            }

            /** Open clicked links in an external app
             * @param view WebView view
             * @param request WebResourceRequest request
             * @return true if url loading intercepted
             */
            @Override
            public boolean shouldOverrideUrlLoading (WebView view, WebResourceRequest request) {
                MyDebug.Log_d("__shouldOverrideUrlLoading request__",
                        view + " - " + request.getUrl ());
                Intent intent = new Intent (Intent.ACTION_VIEW, request.getUrl ());
                intent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity (intent);
                return true;
            }
        });// WebViewClient

        String page = HelpWebDialog.processTemplate(
                this,
                getString(R.string.mywebsite),
                new Object[][] {null} );

        // The base URL lets the page refer to bundled drawables by relative name.
        webView.loadDataWithBaseURL ("file:///android_res/drawable/",
                page,
                "text/html",
                "utf-8",
                null);
        // Forward touch events to the zoom gesture detectors
        webView.setOnTouchListener (this);

        // ZoomIn and out methods
        mScaleDetector = new ScaleGestureDetector(helpactivity,
                new ScaleGestureDetector.OnScaleGestureListener() {

            @Override
            public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
                float mScaleFactor = getScaleFactor(HelpActivity.this);
                mScaleFactor *=  scaleGestureDetector.getScaleFactor();
                setScaleFactor(HelpActivity.this, mScaleFactor);
                // Don't let the object get too small or too large.
                setScaleFactor(HelpActivity.this, Math.max(350.0f,
                        Math.min(getScaleFactor(HelpActivity.this), 3050.0f)));
                setZoomIndex ((int)(mScaleIndex * getScaleFactor(HelpActivity.this)));
                // Null once a newer Help window has been closed
                if (getWebSettings() != null) getWebSettings().setTextZoom(getZoomIndex ());
                // Save zoom setting to preferences
                applyPreferenceZoomIndex(HelpActivity.this, getApplicationContext(), getZoomIndex ());
                refreshZoomItems(HelpActivity.this);

                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
                return true;
            }
            @Override
            public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
                // Do nothing on finish
            }
        });// mScaleDetector

        // Set default text zoom (double-touch)
        gestureDetector = new GestureDetector (HelpActivity.this,
                new GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {

                        applyZoomIndex(HelpActivity.this,
                                getHelpContext(),
                                getZoomDefaultIndex());
                        return true;
                    }
                });
    }

    /** Overloaded base method to handle onBackPressed
     *
     */
    @Override
    public void onBackPressed () {
        MyDebug.Log_d("___HelpActivity_"
                        + "onBackPressed___",
                "onBackPressed");

        DrawerLayout drawer = findViewById (R.id.drawer_layout_help);
        // Back first closes an open drawer and only leaves the activity when the drawer is already
        // closed.
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed ();
        }
    }

    /** Overloaded method to handle changes of the app dimension and orientation
     *
     * @param newConfig new device configuration
     */
    @Override
    public void onConfigurationChanged (Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (actionBarDrawerToggle != null) {
            // The drawer toggle is told about the new configuration and resynced so the toolbar
            // icon stays correct after rotation.
            actionBarDrawerToggle.onConfigurationChanged(newConfig);
            actionBarDrawerToggle.syncState();
        }
    }

    /** Overloaded method to handle loading of the activity
     *
     * @return boolean true on items resources loaded
     */
    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        super.onCreateOptionsMenu (menu);

        getMenuInflater().inflate (R.menu.help_window_menu, menu);
        // The zoom menu item is kept so its title can show the current percentage when zoom
        // changes later.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuitem = menu.getItem(i);
            if (menuitem.getItemId() == R.id.fabswitch) {
                setFABItems (HelpWindowPrefs.getHelpFabButtons (this), menuitem, this);
            }
            if (menuitem.getItemId() == R.id.help_zoomindex) {
                zoomIndexMenuItem = menuitem;
                setZoomItems();
            }
            menuitem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } // For menu item
        Utils.tintToolbarActionButtons (menu, this);

        return true;
    }

    /** Implemented NavigationListener for press items on main view
     *
     * @param item menu item clicked
     * @return true if item intercept by activity/fragment
     */
    @Override
    public boolean onNavigationItemSelected (MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_exit: {
                // Handle the exiting `Close Activity`
                ExitActivity.exit (this);
                return true;
            }
            case R.id.menu_settings: {
                // Handle the `Settings` action
                startActivity (new Intent (this, SettingsActivity.class));
                break;
            }
            case R.id.menu_tutorial: {
                Utils.runTutorial (this);
                break;
            }
            case R.id.nav_home: {
                // Call main activity
                startActivity (new Intent (this, MainActivity.class));
                break;
            }
            case R.id.menu_about: {
                startActivity (new Intent (this, AboutActivity.class));
                break;
            }
            // Already in help activity
            case R.id.menu_help: {
                // Already on this screen, so nothing is opened and the drawer is left as is.
                return true;
            }
        }

        DrawerLayout drawer = findViewById (R.id.drawer_layout_help);
        if (drawer != null) {
            drawer.closeDrawer(GravityCompat.START);
        }
        return true;
    }

    /** Overloaded base method to handle items click on main view
     *
     */
    @Override
    public boolean onOptionsItemSelected (MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.help_topbutton:
                // Scroll the Help content to the top
                if (webView != null) {
                    webView.pageUp(true);
                }
                return true;
            case R.id.fabswitch:
                // Switch click managed by activity as well
                boolean fabOn = !HelpWindowPrefs.getHelpFabButtons(this);
                HelpWindowPrefs.setHelpFabButtons (HelpActivity.this,
                        fabOn);
                // The icon and buttons are only updated if reading the setting back shows the new
                // value was stored.
                if (HelpWindowPrefs.getHelpFabButtons (HelpActivity.this) == fabOn)
                {
                    setFABItems(fabOn, item, this);
                    Utils.tintSingleToolbarActionButton (item, this);
                }
                return true;
            default:
                return super.onOptionsItemSelected (item);
        }
    }

    /** Overloaded method to handle work after initial setting of preferences
     *
     * @param savedInstanceState bundle saved instance
     */
    @Override
    public void onPostCreate (Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (actionBarDrawerToggle != null) {
            actionBarDrawerToggle.syncState ();
        }
    }

    /** Overloaded method to release the help page with the activity
     *
     */
    @Override
    protected void onDestroy () {
        // The static fields let go of this activity and its WebView, unless a newer Help window
        // holds them already.
        if (helpactivity == this) {
            if (webView != null) webView.destroy();
            webView = null;
            webSet = null;
            helpactivity = null;
            helpContext = null;
        }
        super.onDestroy();
    }

    /** Overloaded method to handle continuing of the activity
     *
     */
    @Override
    public void onResume () {
        super.onResume ();

        Utils.setNavigationBarChecked (this,
                R.id.menu_help,
                R.id.nav_view_help);
    }

    /** Method to handle click events
     *
     * @param view view passed
     */
    @Override
    public void onClick (View view) {

        switch (view.getId()) {
            case R.id.fabZoomIn: {
                // The check comes before the step, so zoom can reach 305% (300 + 5) but not
                // higher.
                if (getZoomIndex () <= 300) {
                    applyZoom (helpContext, getZoomIndex() + 5);
                }
            }
                break;
            case R.id.fabZoomOut: {
                // Likewise the lowest reachable zoom is 35% (40 - 5).
                if (getZoomIndex () >= 40) {
                    applyZoom (helpContext, getZoomIndex() - 5);
                }
            }
                break;
            case R.id.fabZoomDefault: {
                applyZoom(helpContext, getZoomDefaultIndex());
            }
                break;
        }
    }
}
