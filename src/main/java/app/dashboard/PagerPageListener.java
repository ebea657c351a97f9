/*
 * Keeps LeaderboardFragment2's date label and page content in step with its pager. a() resets
 * currentPosition to 0, then pairs position 1 with the week label and weekly reload, position 2
 * with the month label and monthly reload, and any other value with the time label and daily
 * refresh; stats are reloaded afterwards. c() saves the old tab as previousTab, stores the new
 * position, resets currentPosition, logs the page event and reloads stats.
 */
package app.dashboard;

import androidx.viewpager.widget.ViewPager;

class PagerPageListener implements ViewPager.OnPageChangeListener {
    final LeaderboardFragment2 host;

    PagerPageListener(LeaderboardFragment2 fragment) {
        host = fragment;
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        LeaderboardFragment2.currentPosition = 0;
        if (position == 1) {
            host.dateLabel.setText(host.weekLabel(LeaderboardFragment2.currentPosition));
            LeaderboardFragment.getInstance(LeaderboardFragment2.pager, LeaderboardFragment2.consentGiven).reload();
        } else if (position == 2) {
            host.dateLabel.setText(host.monthLabel(LeaderboardFragment2.currentPosition));
            MonthlyPageFragment.getInstance(LeaderboardFragment2.pager, LeaderboardFragment2.consentGiven).reload();
        } else {
            host.dateLabel.setText(host.timeLabel(LeaderboardFragment2.currentPosition));
            StepsLeaderboardFragment.getInstance(LeaderboardFragment2.pager, LeaderboardFragment2.consentGiven).refreshAll();
        }
        host.loadStats();
    }

    public void onPageScrollStateChanged(int state) {
    }

    public void onPageSelected(int position) {
        host.previousTab = host.tabType;
        host.tabType = position;
        LeaderboardFragment2.currentPosition = 0;
        host.logPageEvent();
        host.loadStats();
    }
}
