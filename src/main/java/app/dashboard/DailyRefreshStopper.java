/*
 * Runnable that ends the refreshing state of a StepsLeaderboardFragment's refreshLayout, doing
 * nothing while that layout is null.
 */
package app.dashboard;

class DailyRefreshStopper implements Runnable {
    final StepsLeaderboardFragment owner;

    DailyRefreshStopper(StepsLeaderboardFragment stepsLeaderboardFragment) {
        owner = stepsLeaderboardFragment;
    }

    @Override
    public void run() {
        if (owner.refreshLayout != null) {
            owner.refreshLayout.setRefreshing(false);
        }
    }
}
