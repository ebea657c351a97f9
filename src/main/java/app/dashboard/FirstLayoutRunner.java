/*
 * Turns off the leaderboard's refresh indicator; when the owner's swipe layout is null, run does
 * nothing.
 */
package app.dashboard;

class FirstLayoutRunner implements Runnable {
    final LeaderboardFragment owner;

    FirstLayoutRunner(LeaderboardFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (this.owner.swipeRefreshLayout != null) {
            this.owner.swipeRefreshLayout.setRefreshing(false);
        }

    }
}
