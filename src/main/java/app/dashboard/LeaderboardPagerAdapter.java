/*
 * Supplies the wellness ViewPager with its three leaderboard pages and their tab titles. Position
 * 1 gives the weekly page, position 2 the monthly page, and any other position (0 included) the
 * daily page. Every getItem call passes WellnessFragment.pager and this adapter's restoreScroll
 * flag to the page's static getInstance.
 */
package app.dashboard;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.recode.mybenefitplace.R;

/**
 * The three pages of the wellness leaderboard: daily (StepsLeaderboardFragment), weekly
 * (WeeklyLeaderboardFragment) and monthly (MonthlyPageFragment), each the shared instance that
 * WellnessFragment reloads.
 */
public class LeaderboardPagerAdapter extends FragmentPagerAdapter {

    private final Activity activity;
    private final boolean restoreScroll;

    public LeaderboardPagerAdapter(Activity activity, boolean restoreScroll, FragmentManager fragmentManager) {
        // With this behaviour, pages off screen go no further than STARTED, so only the shown page
        // gets onResume; MonthlyPageFragment reloads in onResume, so it fetches only while it is
        // visible.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.activity = activity;
        this.restoreScroll = restoreScroll;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 1) {
            return WeeklyLeaderboardFragment.getInstance(WellnessFragment.pager, restoreScroll);
        } else if (position == 2) {
            // getInstance also overwrites MonthlyPageFragment.restoreScrollPosition with
            // restoreScroll, even when it returns an existing page.
            return MonthlyPageFragment.getInstance(WellnessFragment.pager, restoreScroll);
        }
        return StepsLeaderboardFragment.getInstance(WellnessFragment.pager, restoreScroll);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 1) {
            return activity.getString(R.string.key_week);
        } else if (position == 2) {
            return activity.getString(R.string.key_month);
        }
        return activity.getString(R.string.key_daily);
    }
}
