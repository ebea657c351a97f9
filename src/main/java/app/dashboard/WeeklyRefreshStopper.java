/*
 * Turns off the leaderboard's refresh indicator; when the owner's swipe layout is null, run does
 * nothing.
 */
package app.dashboard;

class WeeklyRefreshStopper implements Runnable {
    final WeeklyLeaderboardFragment owner;

    WeeklyRefreshStopper(WeeklyLeaderboardFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (this.owner.swipeRefreshLayout != null) {
            this.owner.swipeRefreshLayout.setRefreshing(false);
        }

    }
}
