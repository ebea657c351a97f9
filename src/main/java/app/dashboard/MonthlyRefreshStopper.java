/*
 * Runnable that stops the refresh indicator of a MonthlyPageFragment and does nothing while its
 * refreshLayout is null.
 */
package app.dashboard;

class MonthlyRefreshStopper implements Runnable {
    final MonthlyPageFragment owner;

    MonthlyRefreshStopper(MonthlyPageFragment fragment) {
        owner = fragment;
    }

    public void run() {
        if (owner.refreshLayout != null) {
            owner.refreshLayout.setRefreshing(false);
        }
    }
}
