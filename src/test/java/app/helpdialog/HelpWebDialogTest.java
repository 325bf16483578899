/*
 * Robolectric tests of the help window. They show it over the main activity with a small template
 * page, press its buttons and send synthetic pinch and double-tap gestures. They then read the
 * text zoom back from the WebView settings, the dialog's label and the default shared preferences.
 * Static helpers build the touch events and wrap the WebView's engine and link requests in
 * reflection proxies, so calls that the shadow WebView ignores can still be observed. The template
 * tests call the static processTemplate directly to check how each kind of placeholder expands or
 * is left as written.
 */
package app.helpdialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import it.zenreno.quickdevicecontrols.AboutActivity;
import it.zenreno.quickdevicecontrols.MainActivity;
import it.zenreno.quickdevicecontrols.R;

@RunWith(RobolectricTestRunner.class)
public class HelpWebDialogTest {

    /**
     * Application context for the template tests, which need neither an activity nor a theme.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * The same preference file the dialog reads and writes, so a test can seed values before show
     * and read back what a click or gesture stored.
     */
    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a fresh main activity on every call, so each dialog reads the preferences as they are
     * at that moment. The page holds one string placeholder and one external link, and later tests
     * follow that link.
     */
    private HelpWebDialog show() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        HelpWebDialog help = new HelpWebDialog();
        help.show(activity, "<p>{@string/app_name} <a href=\"https://example.com/\">site</a></p>", "Title");
        // Runs pending main-thread work so the dialog and its page are fully set up before the
        // caller looks at its views.
        shadowOf(Looper.getMainLooper()).idle();
        return help;
    }

    private void click(HelpWebDialog help, int id) {
        help.dialogView.findViewById(id).performClick();
    }

    /** A two-finger pinch on the view that grows (factor > 1) or shrinks the span between the fingers */
    public static void pinch(View view, float factor) {
        long t = SystemClock.uptimeMillis();
        // Pointer index 1 is packed into the action, so the POINTER_DOWN and POINTER_UP below
        // refer to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(view, t, t, MotionEvent.ACTION_DOWN, 100);
        touch(view, t, t + 10, MotionEvent.ACTION_POINTER_DOWN | second, 100, 2100);
        touch(view, t, t + 20, MotionEvent.ACTION_MOVE, 100, 2140);  // past the slop: the pinch starts
        // The span becomes 2040 times factor against the 2040 at which the pinch began, so the
        // detector reports a scale of exactly factor. For example, factor 2 moves the span from
        // 2040 to 4080.
        touch(view, t, t + 30, MotionEvent.ACTION_MOVE, 100, 100 + 2040 * factor);
        // Both pointers are still listed at their last positions, so lifting the second finger
        // reports no further change of span.
        touch(view, t, t + 40, MotionEvent.ACTION_POINTER_UP | second, 100, 100 + 2040 * factor);
        touch(view, t, t + 50, MotionEvent.ACTION_UP, 100);
    }

    public static void doubleTap(View view) {
        long t = SystemClock.uptimeMillis();
        // Two down/up pairs at the same point, the second down 150 ms after the first, well inside
        // the gesture detector's double-tap window.
        touch(view, t, t, MotionEvent.ACTION_DOWN, 100);
        touch(view, t, t + 50, MotionEvent.ACTION_UP, 100);
        touch(view, t + 150, t + 150, MotionEvent.ACTION_DOWN, 100);
        touch(view, t + 150, t + 200, MotionEvent.ACTION_UP, 100);
    }

    /**
     * Builds one event with a pointer for each entry in xs, with ids counting up from 0 and every
     * pointer at y 100. The shared down time makes the detectors see a single gesture. The event
     * goes back to the pool after dispatch, because obtain took it from there.
     */
    private static void touch(View view, long down, long time, int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 100;
        }
        MotionEvent event = MotionEvent.obtain(down, time, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Robolectric's WebView engine does nothing: this one also notes the argument of each pageUp call */
    public static List<Object> recordPageUp(WebView webView) throws Exception {
        // Swaps the WebView's private engine field for a dynamic proxy of that field's interface
        // type. The proxy forwards every call to the old engine, so behaviour is unchanged, and it
        // adds pageUp's first argument to the returned list as calls arrive.
        List<Object> calls = new ArrayList<>();
        Field field = WebView.class.getDeclaredField("mProvider");
        field.setAccessible(true);
        Object engine = field.get(webView);
        Class<?> type = field.getType();
        field.set(webView, Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getName().equals("pageUp")) calls.add(args[0]);
            return method.invoke(engine, args);
        }));
        return calls;
    }

    /** What a WebView hands to shouldOverrideUrlLoading when a link is tapped */
    public static WebResourceRequest linkTap(String url) {
        // Every request method except getUrl returns null.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : null);
    }

    @Test
    public void aboutHistoryShowsTheProcessedPageAndCloseButtonClosesIt() {
        // Opens the real history page through About's button rather than through show, so template
        // processing runs on the full resource text.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.apphistorybutton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) dialog.findViewById(R.id.webview_view))
                .getLastLoadDataWithBaseURL();
        // Relative references in the page resolve against the app's drawable resources.
        assertEquals("file:///android_res/drawable/", page.baseUrl);
        assertTrue(page.data, page.data.contains("Released April 29, 2024."));
        // After processing, no unexpanded placeholder opener may remain in the page.
        assertFalse(page.data, page.data.contains("{@"));

        dialog.findViewById(R.id.webviewdialog_confirmbutton_large).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void topButtonScrollsToTheTopAndLinksOpenOutside() throws Exception {
        HelpWebDialog help = show();
        // The engine is wrapped only after show, because show creates the WebView.
        List<Object> pageUps = recordPageUp(help.webView);
        click(help, R.id.webviewdialog_topbutton_large);
        // The top button makes a single pageUp call with true, which jumps to the very top instead
        // of moving up one page.
        assertEquals(List.of(true), pageUps);

        // A true result means the WebView does not load the link itself. Instead, a VIEW intent
        // for the same URL is started from the application.
        assertTrue(shadowOf(help.webView).getWebViewClient()
                .shouldOverrideUrlLoading(help.webView, linkTap("https://example.com/")));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/", started.getDataString());
    }

    @Test
    public void zoomButtonsStepBy5Within35And305AndStoreTheZoom() {
        // From 300, one zoom-in step of 5 reaches the upper bound 305, and a second step stays
        // there. The stored preference, the WebView text zoom and the percentage label all follow
        // the same value.
        prefs().edit().putInt("help_zoom_index", 300).commit();
        HelpWebDialog help = show();
        click(help, R.id.fabZoomIn);
        assertEquals(305, prefs().getInt("help_zoom_index", 0));
        assertEquals(305, help.webSettings.getTextZoom());
        assertEquals("305%", ((TextView) help.dialogView.findViewById(R.id.webviewdialog_zoomindex)).getText().toString());
        click(help, R.id.fabZoomIn);
        assertEquals(305, help.zoomIndex);

        // From 40, one step out gives the lower bound 35, and another step stays at 35.
        prefs().edit().putInt("help_zoom_index", 40).commit();
        help = show();
        click(help, R.id.fabZoomOut);
        assertEquals(35, prefs().getInt("help_zoom_index", 0));
        click(help, R.id.fabZoomOut);
        assertEquals(35, help.zoomIndex);
        // the default is the WebView's zoom (100) plus zoominHelpIndex (10)
        click(help, R.id.fabZoomDefault);
        assertEquals(110, prefs().getInt("help_zoom_index", 0));
    }

    @Test
    public void pinchZoomsWithinTheBoundsAndDoubleTapRestoresTheDefault() {
        // From 100, a pinch of factor 2 gives 200, and a second doubles it to 400, which is
        // clamped to 305. A factor of 0.1 then gives 30.5, clamped to 35, and a double tap
        // restores the default 110.
        prefs().edit().putInt("help_zoom_index", 100).commit();
        HelpWebDialog help = show();
        pinch(help.webView, 2);
        assertEquals(200, prefs().getInt("help_zoom_index", 0));
        assertEquals(200, help.webSettings.getTextZoom());
        pinch(help.webView, 2);
        assertEquals(305, prefs().getInt("help_zoom_index", 0));
        pinch(help.webView, 0.1F);
        assertEquals(35, prefs().getInt("help_zoom_index", 0));
        doubleTap(help.webView);
        assertEquals(110, prefs().getInt("help_zoom_index", 0));
        assertEquals(110, help.webSettings.getTextZoom());
    }

    @Test
    public void toggleHidesAndShowsTheZoomButtonsAndStoresTheChoice() {
        // With no stored choice the zoom buttons start visible, so the first click hides them and
        // stores false, and the second click shows them and stores true.
        HelpWebDialog help = show();
        View zoomIn = help.dialogView.findViewById(R.id.fabZoomIn);
        click(help, R.id.webviewdialog_zoom_toggle);
        // Each getBoolean default is the opposite of the expected value, so the assert fails if
        // nothing was written.
        assertFalse(prefs().getBoolean("flag_help_windows_enable_fab_buttons", true));
        assertEquals(View.GONE, zoomIn.getVisibility());
        click(help, R.id.webviewdialog_zoom_toggle);
        assertTrue(prefs().getBoolean("flag_help_windows_enable_fab_buttons", false));
        assertEquals(View.VISIBLE, zoomIn.getVisibility());
    }

    @Test
    public void fullWidthOpacityAndHiddenButtonsFollowThePreferences() {
        // With no preferences set, the window wraps its content and the zoom buttons are drawn at
        // 60 % opacity.
        HelpWebDialog help = show();
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, help.dialog.getWindow().getAttributes().width);
        assertEquals(0.6F, help.dialogView.findViewById(R.id.fabZoomIn).getAlpha(), 0.001F);

        prefs().edit().putBoolean("flag_help_windows_enable_full_width", true)
                .putBoolean("flag_help_windows_enable_fab_buttons", false)
                .putInt("flag_help_windows_fab_buttons_opacity", 75).commit();
        help = show();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, help.dialog.getWindow().getAttributes().width);
        View zoomIn = help.dialogView.findViewById(R.id.fabZoomIn);
        assertEquals(0.75F, zoomIn.getAlpha(), 0.001F);
        assertEquals(View.GONE, zoomIn.getVisibility());

        // An opacity of 150 is out of range and falls back to the 60 % default.
        prefs().edit().putInt("flag_help_windows_fab_buttons_opacity", 150).commit();
        assertEquals(0.6F, show().dialogView.findViewById(R.id.fabZoomIn).getAlpha(), 0.001F);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void templateExpandsResourcePlaceholdersAndLeavesUnknownNames() {
        // Each {@type/name} placeholder is replaced by the resource's value, and the extra
        // argument array holds format arguments, here 7 for section_format.
        assertEquals("Quick Device Controls <hr/> Page 7",
                HelpWebDialog.processTemplate(app, "{@string/app_name} {@string/mywebsite_href_top} {@string/section_format}",
                        new Object[][] {{7}}));
        // An array placeholder takes the item at the index after the dot, and the .9 form is left
        // exactly as written.
        assertEquals("Priority only / {@array/dnd_multiselect_entries.9}",
                HelpWebDialog.processTemplate(app, "{@array/dnd_multiselect_entries.1} / {@array/dnd_multiselect_entries.9}"));
        // Under xhdpi, a dimension expands to pixels by default and to dip with suffix .1, so 20px
        // and 10.0dip reflect a density of 2. An integer expands to its plain value.
        assertEquals("20px 10.0dip 500",
                HelpWebDialog.processTemplate(app, "{@dimen/webviewdialog_button_margin} {@dimen/webviewdialog_button_margin.1} "
                        + "{@integer/max_flash_vibration_duration}"));
        // A colour expands to #AARRGGBB, and suffix .1 drops the alpha byte. An unknown colour
        // expands to nothing, as the brackets show, while unknown string, integer and dimension
        // names and unknown types are kept verbatim.
        assertEquals("#cc000000 #000000 []",
                HelpWebDialog.processTemplate(app, "{@color/black_trans80} {@color/black_trans80.1} [{@color/no_such_color}]"));
        String unknown = "{@string/no_such_string} {@integer/no_such_integer} {@dimen/no_such_dimen} {@other/app_name}";
        assertEquals(unknown, HelpWebDialog.processTemplate(app, unknown));
    }

    @Test
    public void templateExpandsThemeColoursDatesAndWebViewDependentStrings() {
        // the theme's colour without its alpha byte; a style placeholder stays as it is
        String colour = "{@attr.color/web_chapter_text_color} {@style/AppTheme_White_Theme#background}";
        assertEquals("#1565c0 {@style/AppTheme_White_Theme#background}", HelpWebDialog.processTemplate(
                new ContextThemeWrapper(app, R.style.AppTheme_White_Theme), colour));
        // A different theme yields its own value for the same attribute.
        assertEquals("#000000", HelpWebDialog.processTemplate(
                new ContextThemeWrapper(app, R.style.AppTheme_WhiteBlack_Theme), "{@attr.color/web_chapter_text_color}"));

        // A date placeholder takes day/month/year, then a locale after the dot and an optional
        // DateFormat style after a comma. Style 3 is SHORT, the non-numeric x falls back to the
        // long form, and a year-first date is left unexpanded.
        assertEquals("April 29, 2024 | 4/29/24 | 29 aprile 2024 | {@date/2024-04-29.en}",
                HelpWebDialog.processTemplate(app, "{@date/29/04/2024.en} | {@date/29/04/2024.en,3} | "
                        + "{@date/29/04/2024.it,x} | {@date/2024-04-29.en}"));

        // A string.webkit placeholder names two strings. With the default WebView package it
        // expands the first, and once a package with the version code set below is current, the
        // same call expands the second, so the package is checked on each call.
        String webkit = "{@string.webkit/menu_zoom_in.menu_zoom_out}";
        assertEquals("Zoom in", HelpWebDialog.processTemplate(app, webkit));
        PackageInfo webViewPackage = new PackageInfo();
        webViewPackage.versionCode = 278512410;
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        assertEquals("Zoom out", HelpWebDialog.processTemplate(app, webkit));
    }
}
