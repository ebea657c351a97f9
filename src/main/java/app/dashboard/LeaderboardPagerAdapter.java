package app.dashboard;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.recode.mybenefitplace.R;

/**
 * The three pages of the wellness leaderboard: daily (StepsLeaderboardFragment), weekly
 * (LeaderboardFragment) and monthly (MonthlyPageFragment), each the shared instance that
 * LeaderboardFragment2 reloads.
 */
public class LeaderboardPagerAdapter extends FragmentPagerAdapter {

    private final Activity activity;
    private final boolean restoreScroll;

    public LeaderboardPagerAdapter(Activity activity, boolean restoreScroll, FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.activity = activity;
        this.restoreScroll = restoreScroll;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 1) {
            return LeaderboardFragment.getInstance(LeaderboardFragment2.pager, restoreScroll);
        } else if (position == 2) {
            return MonthlyPageFragment.getInstance(LeaderboardFragment2.pager, restoreScroll);
        }
        return StepsLeaderboardFragment.getInstance(LeaderboardFragment2.pager, restoreScroll);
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
