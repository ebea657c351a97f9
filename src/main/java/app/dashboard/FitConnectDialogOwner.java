package app.dashboard;

/**
 * Owner of FitConnectListener, the Fit connection's install-or-connect choice: the daily steps
 * screen it acts on.
 */
class FitConnectDialogOwner {
    final StepsLeaderboardFragment fragment;

    FitConnectDialogOwner(StepsLeaderboardFragment fragment) {
        this.fragment = fragment;
    }
}
