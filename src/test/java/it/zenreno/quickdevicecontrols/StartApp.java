/*
 * A command-line entry point run through Robolectric as one @Test, picking its work from system
 * properties. For screens, start() builds the chosen activity or dialog, and show() lays its view
 * out at 720x1280, prints every visible text through printTexts and writes a PNG under target/.
 * For controls, a Queue is subscribed to DeviceControlsService's publishers, and each control
 * received is printed through describe. When a tile is named, its action is then performed, and
 * the main looper is advanced to collect republished controls, started activities and the last
 * toast.
 */
package it.zenreno.quickdevicecontrols;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.service.controls.Control;
import android.service.controls.actions.BooleanAction;
import android.service.controls.actions.CommandAction;
import android.service.controls.actions.ControlAction;
import android.service.controls.actions.FloatAction;
import android.service.controls.templates.ControlTemplate;
import android.service.controls.templates.RangeTemplate;
import android.service.controls.templates.ToggleTemplate;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Flow;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.helpdialog.HelpWebDialog;
import it.zenreno.libs.supportutils.mainactivitytutorial.TutorialActivity;

/** Starts the app under Robolectric (not a test: run it by name, see README).
 *  -Dscreen=main|settings|devices|help|helpdialog|about|deviceinfo|tutorial picks the screen; it prints the texts on screen and writes target/screen-NAME.png.
 *  -Dscreen=controls plays the system UI's part for DeviceControlsService: it lists every tile with its state, and with
 *  -Dtile=ID (-Dvalue=N for the brightness slider) performs that tile's action and prints what follows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Any unknown value falls through to the main activity, like the default "main".
        String screen = System.getProperty("screen", "main");
        switch (screen) {
            case "settings":
                show(screen, Robolectric.buildActivity(SettingsActivity.class).setup().get());
                break;
            case "devices":
                show(screen, Robolectric.buildActivity(SettingsActivity.class,
                        new Intent().putExtra("fragmentToLoad", 2)).setup().get());
                break;
            case "help":
                show(screen, Robolectric.buildActivity(HelpActivity.class).setup().get());
                break;
            case "helpdialog":
                // The help dialog is shown over a running main activity, and the dialog's own
                // window is what gets drawn.
                new HelpWebDialog().show(Robolectric.buildActivity(MainActivity.class).setup().get(),
                        RuntimeEnvironment.getApplication().getString(R.string.HelpAboutAppHistory), "Help window");
                show(screen, ShadowDialog.getLatestDialog().getWindow().getDecorView());
                break;
            case "about":
                show(screen, Robolectric.buildActivity(AboutActivity.class).setup().get());
                break;
            case "deviceinfo":
                AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
                about.showDeviceInfoPage(null);
                // The page is taken from the latest dialog, so showDeviceInfoPage is expected to
                // have shown one.
                show(screen, ShadowDialog.getLatestDialog().getWindow().getDecorView());
                break;
            case "tutorial":
                MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
                // Robolectric does not launch started activities, so the intent that runTutorial
                // started is taken and used to build TutorialActivity directly.
                Utils.runTutorial(main);
                show(screen, Robolectric.buildActivity(TutorialActivity.class,
                        shadowOf(main).getNextStartedActivity()).setup().get());
                break;
            case "controls":
                controls(System.getProperty("tile"), System.getProperty("value"));
                break;
            default:
                show(screen, Robolectric.buildActivity(MainActivity.class).setup().get());
        }
    }

    /** SystemUI's side of a publisher: asks for everything and queues what comes */
    static final class Queue implements Flow.Subscriber<Control> {
        /**
         * Unbounded, so onNext never blocks the publisher.
         */
        final BlockingQueue<Control> controls = new LinkedBlockingQueue<>();
        /**
         * Asks for an unlimited number of controls up front, so the publisher never waits for
         * further requests.
         */
        public void onSubscribe(Flow.Subscription subscription) { subscription.request(Long.MAX_VALUE); }
        public void onNext(Control control) { controls.add(control); }
        /**
         * A publisher error fails the run instead of being logged.
         */
        public void onError(Throwable throwable) { throw new AssertionError(throwable); }
        public void onComplete() { }
    }

    static void controls(String tileId, String value) throws Exception {
        // Only create() is run on the service; the publishers are used directly, with no system
        // binding.
        DeviceControlsService service = Robolectric.buildService(DeviceControlsService.class).create().get();
        Queue available = new Queue();
        service.createPublisherForAllAvailable().subscribe(available);
        List<String> ids = new ArrayList<>();
        // Reads whatever the all-available publisher has queued by the time subscribe returns.
        for (Control control : available.controls) ids.add(control.getControlId());
        // a tile that is not offered here can still be asked for, as SystemUI keeps the chosen ones
        if (tileId != null && !ids.contains(tileId)) ids.add(tileId);

        Queue live = new Queue();
        // The live publisher is expected to send one control per requested id, and each is awaited
        // for up to 10 seconds.
        service.createPublisherFor(ids).subscribe(live);
        // LinkedHashMap keeps the printing order and allows the lookup by id below.
        Map<String, Control> shown = new LinkedHashMap<>();
        System.out.println("== controls (" + available.controls.size() + " offered; id | title | state | status text | subtitle)");
        for (int i = 0; i < ids.size(); i++) {
            Control control = live.controls.poll(10, TimeUnit.SECONDS);
            shown.put(control.getControlId(), control);
            System.out.println(describe(control));
        }
        // Without -Dtile, only the list is printed.
        if (tileId == null) return;

        Control before = shown.get(tileId);
        // A tile with no live control has no template and therefore gets a CommandAction.
        ControlTemplate template = before != null ? before.getControlTemplate() : null;
        ControlAction action;
        // The action follows the template: a toggle gets the opposite state (an "on" tile is sent
        // false), a range gets -Dvalue or else its maximum, and anything else gets a plain
        // command.
        if (template instanceof ToggleTemplate)
            action = new BooleanAction(tileId, !((ToggleTemplate) template).isChecked());
        else if (template instanceof RangeTemplate)
            action = new FloatAction(tileId, value != null ? Float.parseFloat(value) : ((RangeTemplate) template).getMaxValue());
        else
            action = new CommandAction(tileId);
        System.out.println("== action " + action.getClass().getSimpleName() + " on " + tileId);
        // The callback can only capture effectively final values, so the response travels through
        // a one-element array; -1 remains if no answer arrives.
        CountDownLatch answered = new CountDownLatch(1);
        int[] response = {-1};
        service.performControlAction(tileId, action, result -> { response[0] = result; answered.countDown(); });
        if (!answered.await(10, TimeUnit.SECONDS)) System.out.println("no answer");
        System.out.println("response: " + (response[0] == ControlAction.RESPONSE_OK ? "OK" : String.valueOf(response[0])));
        // the polling tiles are published again after a delay: let 4 s pass, in steps
        for (int step = 0; step < 8; step++) {
            Control published;
            while ((published = live.controls.poll(300, TimeUnit.MILLISECONDS)) != null)
                System.out.println("published: " + describe(published));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        Intent started;
        // Started activities are queued on the application shadow because the service, not an
        // activity, starts them.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
            System.out.println("activity started: " + started + (started.getExtras() != null ? " " + started.getExtras() : ""));
        if (ShadowToast.getTextOfLatestToast() != null)
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }

    static String describe(Control control) {
        ControlTemplate template = control.getControlTemplate();
        String state;
        // A non-OK status is printed by name, indexing the array with the status code.
        if (control.getStatus() != Control.STATUS_OK)
            state = new String[]{"unknown", "ok", "not found", "error", "disabled"}[control.getStatus()];
        else if (template instanceof ToggleTemplate) state = ((ToggleTemplate) template).isChecked() ? "on" : "off";
        else if (template instanceof RangeTemplate) state = ((RangeTemplate) template).getMinValue() + ".."
                + ((RangeTemplate) template).getMaxValue() + " = " + ((RangeTemplate) template).getCurrentValue();
        else state = "command";
        return control.getControlId() + " | " + control.getTitle() + " | " + state + " | " + control.getStatusText()
                + (control.getSubtitle().length() > 0 ? " | " + control.getSubtitle() : "");
    }

    static void show(String name, Activity activity) throws Exception {
        show(name, activity.getWindow().getDecorView());
    }

    static void show(String name, View root) throws Exception {
        // EXACTLY specs force a 720x1280 layout whatever the view asks for, so every screen is
        // drawn at the same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        System.out.println("== " + name);
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream does not create directories, so target/ must already exist.
        File png = new File("target/screen-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== wrote " + png.getAbsolutePath());
    }

    static void printTexts(View view) {
        // Returning here skips the whole subtree of an INVISIBLE or GONE view, not just the view
        // itself.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
            // a WebView draws nothing here: its page is printed as text
            System.out.println(Html.fromHtml(shadowOf((WebView) view).getLastLoadDataWithBaseURL().data, Html.FROM_HTML_MODE_COMPACT));
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Prints a depth-first, top-down listing of every non-empty text, each on its own
            // line.
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
