/*
 * Handles the dashboard tour shown on one tile held by a TourTileHolder. A skip and a target click
 * both set a per-user boolean under USER_ID + "LANDING_" + feature key (user 7 with key steps
 * gives 7LANDING_steps) and log an AppTour analytics event. A skip then removes the tile's
 * position from the owner's pending tours and shows the next one, while a target click ends the
 * step and opens that tile's feature.
 */
package app.dashboard;

import util.AnalyticsLogger;
import util.AppPreferences;

import showcase.ShowcaseView;
import showcase.TourListener;

class TourActionListener implements TourListener {
    final TourTileHolder host;

    TourActionListener(TourTileHolder holder) {
        host = holder;
    }

    public void onSkip(ShowcaseView tour) {
        String tourKey = new StringBuilder().append(AppPreferences.getInstance().getString("USER_ID", ""))
                .append("LANDING_")
                .append(host.feature.getFeature_key())
                .toString();
        AppPreferences.getInstance().putBoolean(tourKey, true);
        AnalyticsLogger.logEvent(host.owner.getActivity(), "AppTour", "Skip_Click_" + host.feature.getFeature_key(), "dashboard",
                "dashboard");
        // The pending tours are keyed by position, so this drops this tile's entry.
        host.owner.pendingTours.remove(Integer.valueOf(host.position));
        host.owner.showNextTour();
    }

    public void onTargetClick(ShowcaseView tour) {
        String tourKey = new StringBuilder().append(AppPreferences.getInstance().getString("USER_ID", ""))
                .append("LANDING_")
                .append(host.feature.getFeature_key())
                .toString();
        AppPreferences.getInstance().putBoolean(tourKey, true);
        AnalyticsLogger.logEvent(host.owner.getActivity(), "AppTour", "Tile_Click_" + host.feature.getFeature_key(), "dashboard",
                "dashboard");
        host.owner.onTourStepDismissed(host.position, host.feature);
    }

    public void onHidden(ShowcaseView tour) {
    }

    public void onShown(ShowcaseView tour) {
    }
}
