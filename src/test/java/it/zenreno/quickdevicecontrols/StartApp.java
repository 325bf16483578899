package it.zenreno.quickdevicecontrols;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.helpdialog.HelpWebDialog;
import it.zenreno.libs.supportutils.mainactivitytutorial.TutorialActivity;

/** Starts the app under Robolectric (not a test: run it by name, see README).
 *  -Dscreen=main|settings|devices|help|helpdialog|about|deviceinfo|tutorial picks the screen; it prints the texts on screen and writes target/screen-NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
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
                show(screen, ShadowDialog.getLatestDialog().getWindow().getDecorView());
                break;
            case "tutorial":
                MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
                Utils.runTutorial(main);
                show(screen, Robolectric.buildActivity(TutorialActivity.class,
                        shadowOf(main).getNextStartedActivity()).setup().get());
                break;
            default:
                show(screen, Robolectric.buildActivity(MainActivity.class).setup().get());
        }
    }

    static void show(String name, Activity activity) throws Exception {
        show(name, activity.getWindow().getDecorView());
    }

    static void show(String name, View root) throws Exception {
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        System.out.println("== " + name);
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== wrote " + png.getAbsolutePath());
    }

    static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
            // a WebView draws nothing here: its page is printed as text
            System.out.println(Html.fromHtml(shadowOf((WebView) view).getLastLoadDataWithBaseURL().data, Html.FROM_HTML_MODE_COMPACT));
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
