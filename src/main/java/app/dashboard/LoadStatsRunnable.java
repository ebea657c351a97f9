package app.dashboard;

/**
 * Brings WellnessFragment's date label in line with the tab shown and the shared offset: the
 * day, the week or the month.
 */
class LoadStatsRunnable implements Runnable {
    final WellnessFragment fragment;

    LoadStatsRunnable(WellnessFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.dateLabel == null) {
            return;
        }
        int position = WellnessFragment.getCurrentPosition();
        if (fragment.tabType == 1) {
            fragment.dateLabel.setText(fragment.weekLabel(position));
        } else if (fragment.tabType == 2) {
            fragment.dateLabel.setText(fragment.monthLabel(position));
        } else {
            fragment.dateLabel.setText(fragment.timeLabel(position));
        }
    }
}
