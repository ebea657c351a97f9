package app.dashboard;

/**
 * Owner of the Fit connection's permission prompt listeners (PermissionDialogListener,
 * PermissionDeclinedListener): the daily steps screen they act on.
 */
class PermissionDialogOwner {
    final StepsLeaderboardFragment fragment;

    PermissionDialogOwner(StepsLeaderboardFragment fragment) {
        this.fragment = fragment;
    }
}
