/*
 * Moves the tutorial's pager one page back or forward, or closes the tutorial, depending on the
 * action code fixed at construction.
 */
package tutorial;

import android.view.View;

import it.zenreno.libs.supportutils.mainactivitytutorial.TutorialActivity;

/** The buttons of the tutorial: 0 previous page, 1 next page, 2 skip and 3 finish, which close it */
public final class TutorialNavigationListener implements View.OnClickListener {
    public final TutorialActivity activity;
    public final int action;

    public TutorialNavigationListener(TutorialActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        // Codes 0 and 1 step from the activity's current page, animated only when the activity
        // allows animations. Every other code falls to default and finishes the activity, so 2, 3
        // and any unknown value all close it.
        switch (action) {
            case 0:
                activity.viewPager.setCurrentItem(activity.currentPage - 1, activity.areAnimationsEnabled());
                break;
            case 1:
                activity.viewPager.setCurrentItem(activity.currentPage + 1, activity.areAnimationsEnabled());
                break;
            default:
                activity.finish();
                break;
        }
    }
}
