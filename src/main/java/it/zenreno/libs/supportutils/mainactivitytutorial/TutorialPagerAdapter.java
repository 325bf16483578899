/*
 * Gives the tutorial ViewPager2 one new SectionFragment per page, and passes each its 1-based
 * position as "section_number".
 */
package it.zenreno.libs.supportutils.mainactivitytutorial;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

/*
 * Adapter that supplies one tutorial section fragment per page.
 */
public final class TutorialPagerAdapter extends FragmentStateAdapter {
    /**
     * The page count. TutorialActivity sets it right after building the adapter and before
     * attaching it to the pager.
     */
    public int sectionCount;

    @Override
    public final int getItemCount() {
        return sectionCount;
    }

    public TutorialPagerAdapter(FragmentActivity fm) {
        super(fm);
    }

    @Override
    public Fragment createFragment(int position) {
        // Section numbers start at 1
        TutorialActivity.SectionFragment fragment = new TutorialActivity.SectionFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", position + 1);
        fragment.setArguments(args);
        return fragment;
    }
}
