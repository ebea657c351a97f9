package app.dashboard;

/**
 * Owner of OpenFitStoreListener, the Fit connection's install-or-connect choice: the daily steps
 * screen it acts on.
 */
class FitnessInstallListener {
    final StepsLeaderboardFragment fragment;

    FitnessInstallListener(StepsLeaderboardFragment fragment) {
        this.fragment = fragment;
    }
}
