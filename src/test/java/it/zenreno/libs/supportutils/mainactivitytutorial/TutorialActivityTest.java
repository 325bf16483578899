/*
 * Starts the tutorial the way the app does, by catching the intent that Utils.runTutorial sends
 * from the application and building TutorialActivity from it. The tests then drive its buttons and
 * check the pager, the page counter, the page colour and the first image. Every click is followed
 * by idling the main looper, so page changes and the button updates they trigger are applied
 * before the assertions. A locale qualifier switches one test to Italian resources to check that
 * the Italian image and text are chosen.
 */
package it.zenreno.libs.supportutils.mainactivitytutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import it.zenreno.quickdevicecontrols.R;
import it.zenreno.quickdevicecontrols.Utils;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    private static TutorialActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        // runTutorial only starts an activity, so the intent is taken from the shadow and the
        // activity receives exactly what runTutorial put in it.
        Utils.runTutorial(app);
        return Robolectric.buildActivity(TutorialActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private static void click(View button) {
        button.performClick();
        // Idling lets the counter and button visibility reflect the new page before the test reads
        // them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The counter is split over two views, current page on the left and page count on the right,
     * joined here as "n / total".
     */
    private static String label(TutorialActivity tutorial) {
        return ((TextView) tutorial.findViewById(R.id.section_label_bottomline_left)).getText() + " / "
                + ((TextView) tutorial.findViewById(R.id.section_label_bottomline_right)).getText();
    }

    /** The first page's image: the tutorial_controls animation, or its Italian version */
    private static View firstImage(TutorialActivity tutorial) {
        return tutorial.viewPager.findViewById(R.id.section_img);
    }

    @Test
    public void runTutorialShowsItsPagesWithCounterAndColour() {
        TutorialActivity tutorial = open();
        // Three pages; the first shows its title and text on two lines in the page's colour, which
        // the counter also takes on.
        assertEquals(3, tutorial.viewPager.getAdapter().getItemCount());
        assertEquals("1 / 3", label(tutorial));
        TextView text = tutorial.viewPager.findViewById(R.id.section_maintext);
        assertEquals("Add the tiles\nOpen the device controls of Android, choose Add controls and pick Quick Device Controls.",
                text.getText().toString());
        int colour = tutorial.getColor(R.color.tutorial_page_controls);
        assertEquals(colour, text.getCurrentTextColor());
        assertEquals(colour, ((TextView) tutorial.findViewById(R.id.section_label_bottomline_left)).getCurrentTextColor());
        assertEquals(R.drawable.tutorial_controls, shadowOf(firstImage(tutorial).getBackground()).getCreatedFromResId());
    }

    @Test
    public void nextAndPreviousMoveThroughThePagesAndTheFirstPageHasNoPrevious() {
        TutorialActivity tutorial = open();
        // On the first page the previous button is INVISIBLE, keeping its space, and it becomes
        // visible again from the second page.
        assertEquals(View.INVISIBLE, tutorial.prevButton.getVisibility());
        click(tutorial.nextButton);
        assertEquals(1, tutorial.viewPager.getCurrentItem());
        assertEquals("2 / 3", label(tutorial));
        assertEquals(View.VISIBLE, tutorial.prevButton.getVisibility());
        click(tutorial.prevButton);
        assertEquals(0, tutorial.viewPager.getCurrentItem());
        assertEquals("1 / 3", label(tutorial));
        assertEquals(View.INVISIBLE, tutorial.prevButton.getVisibility());
    }

    @Test
    public void lastPageTradesNextAndSkipForFinishWhichCloses() {
        TutorialActivity tutorial = open();
        // Finish stays GONE until the last page, where next and skip turn GONE instead.
        assertEquals(View.GONE, tutorial.finishButton.getVisibility());
        click(tutorial.nextButton);
        click(tutorial.nextButton);
        assertEquals("3 / 3", label(tutorial));
        assertEquals(View.GONE, tutorial.nextButton.getVisibility());
        assertEquals(View.GONE, tutorial.skipButton.getVisibility());
        assertEquals(View.VISIBLE, tutorial.finishButton.getVisibility());
        assertFalse(tutorial.isFinishing());
        click(tutorial.finishButton);
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void skipClosesTheTutorial() {
        TutorialActivity tutorial = open();
        // Skip finishes the tutorial straight from the first page without visiting the others.
        click(tutorial.skipButton);
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void tapOnTheAnimatedImageStopsAndRestartsIt() {
        TutorialActivity tutorial = open();
        View image = firstImage(tutorial);
        AnimationDrawable animation = (AnimationDrawable) image.getBackground();
        // The animation-list image is already running when shown, and each tap toggles it between
        // stopped and running.
        assertTrue(animation.isRunning());
        image.performClick();
        assertFalse(animation.isRunning());
        image.performClick();
        assertTrue(animation.isRunning());
    }

    @Test
    @Config(qualifiers = "it")
    public void italianShowsTheItalianImageAndTexts() {
        // With the it qualifier, the page uses the Italian image id and the Italian text
        // resources.
        TutorialActivity tutorial = open();
        assertEquals(R.drawable.tutorial_controls_it, shadowOf(firstImage(tutorial).getBackground()).getCreatedFromResId());
        TextView text = tutorial.viewPager.findViewById(R.id.section_maintext);
        assertTrue(text.getText().toString(), text.getText().toString().startsWith("Aggiungi i riquadri"));
    }
}
