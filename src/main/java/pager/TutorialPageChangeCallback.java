/*
 * Tracks a tutorial ViewPager2 through TutorialActivity's static sectionItems and sectionTotal and
 * the fields of the activity it is given. While the pages scroll, both page-counter labels take a
 * colour blended between the current and the next page. On selection it stores the page in the
 * activity, updates the labels and shows or hides the prev, next, skip and finish buttons.
 */
package pager;

import android.animation.ArgbEvaluator;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import it.zenreno.libs.supportutils.mainactivitytutorial.TutorialActivity;
import it.zenreno.quickdevicecontrols.R;

import tutorial.TutorialPage;

/** Follows the pages of the tutorial: the page number, the buttons of the first and last page, and
 *  the colour of the page counter, blended from one page's colour to the next while scrolling */
public final class TutorialPageChangeCallback extends ViewPager2.OnPageChangeCallback {
    public final TutorialActivity activity;
    public final ArgbEvaluator evaluator;

    public TutorialPageChangeCallback(TutorialActivity activity, ArgbEvaluator evaluator) {
        this.activity = activity;
        this.evaluator = evaluator;
    }

    private int pageColor(int position) {
        // sectionItems holds TutorialPage objects; the cast reaches textColor, a colour resource
        // id that is resolved here.
        return ContextCompat.getColor(activity, ((TutorialPage) TutorialActivity.sectionItems.get(position)).textColor);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Skips the work before the pages are loaded and for positions past the last page.
        if (TutorialActivity.sectionItems == null || position >= TutorialActivity.sectionTotal) return;
        // On the last page next equals position, so both colours match and no index past the end
        // is read.
        int next = Math.min(position + 1, TutorialActivity.sectionTotal - 1);
        // A positionOffset of 0.5, halfway between two pages, gives the colour midway between
        // them.
        int color = (int) evaluator.evaluate(positionOffset, pageColor(position), pageColor(next));
        ((TextView) activity.findViewById(R.id.section_label_bottomline_left)).setTextColor(color);
        ((TextView) activity.findViewById(R.id.section_label_bottomline_right)).setTextColor(color);
    }

    @Override
    public void onPageSelected(int position) {
        activity.currentPage = position;
        activity.updateSectionLabels(position);
        // Prev shows from the second page on, and on the last page finish replaces next and skip.
        boolean last = position == TutorialActivity.sectionTotal - 1;
        activity.prevButton.setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);
        activity.nextButton.setVisibility(last ? View.GONE : View.VISIBLE);
        activity.skipButton.setVisibility(last ? View.GONE : View.VISIBLE);
        activity.finishButton.setVisibility(last ? View.VISIBLE : View.GONE);
    }
}
