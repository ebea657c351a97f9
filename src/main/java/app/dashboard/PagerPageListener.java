/*
 * Keeps WellnessFragment's date label and page content in step with its pager. onPageScrolled
 * resets currentPosition to 0, then pairs position 1 with the week label and weekly reload,
 * position 2 with the month label and monthly reload, and any other value with the time label and
 * daily refresh; stats are reloaded afterwards. onPageSelected saves the old tab as previousTab,
 * stores the new position, resets currentPosition, logs the page event and reloads stats.
 */
package app.dashboard;

import androidx.viewpager.widget.ViewPager;

class PagerPageListener implements ViewPager.OnPageChangeListener {
    final WellnessFragment host;

    PagerPageListener(WellnessFragment fragment) {
        host = fragment;
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        WellnessFragment.currentPosition = 0;
        if (position == 1) {
            host.dateLabel.setText(host.weekLabel(WellnessFragment.currentPosition));
            WeeklyLeaderboardFragment.getInstance(WellnessFragment.pager, WellnessFragment.consentGiven).reload();
        } else if (position == 2) {
            host.dateLabel.setText(host.monthLabel(WellnessFragment.currentPosition));
            MonthlyPageFragment.getInstance(WellnessFragment.pager, WellnessFragment.consentGiven).reload();
        } else {
            host.dateLabel.setText(host.timeLabel(WellnessFragment.currentPosition));
            StepsLeaderboardFragment.getInstance(WellnessFragment.pager, WellnessFragment.consentGiven).refreshAll();
        }
        host.loadStats();
    }

    public void onPageScrollStateChanged(int state) {
    }

    public void onPageSelected(int position) {
        host.previousTab = host.tabType;
        host.tabType = position;
        WellnessFragment.currentPosition = 0;
        host.logPageEvent();
        host.loadStats();
    }
}
