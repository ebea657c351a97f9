/*
 * Runnable that ends the refreshing state of a StepsLeaderboardFragment's refreshLayout, doing
 * nothing while that layout is null.
 */
package app.dashboard;

class RefreshStopRunnable implements Runnable {
    final StepsLeaderboardFragment owner;

    RefreshStopRunnable(StepsLeaderboardFragment stepsLeaderboardFragment) {
        owner = stepsLeaderboardFragment;
    }

    @Override
    public void run() {
        if (owner.refreshLayout != null) {
            owner.refreshLayout.setRefreshing(false);
        }
    }
}
