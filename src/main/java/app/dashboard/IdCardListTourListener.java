package app.dashboard;

import showcase.ShowcaseView;
import showcase.TourListener;
import util.AnalyticsLogger;
import util.AppPreferences;

/**
 * Handles the add-button tip of the ID card list, as IdCardTourListener does on the empty screen:
 * a skip or a tap on the button clears IdCardListFragment.tourEnabled, stores the per-user "seen"
 * flag, logs the choice and lets the fragment start the app tour request; a tap also opens the
 * add screen. The shown and hidden callbacks do nothing.
 */
class IdCardListTourListener implements TourListener {
    final IdCardListFragment fragment;

    IdCardListTourListener(IdCardListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onShown(ShowcaseView showcaseView) {
    }

    @Override
    public void onSkip(ShowcaseView showcaseView) {
        IdCardListFragment.tourEnabled = false;
        String tourKey = AppPreferences.getInstance().getString("USER_ID", "") + "List_your_id_card_show";
        AnalyticsLogger.logTourEvent(fragment.getActivity(), "AppTour", "Skip_Click_your_id_card_show", "your_id_card_show", "your_id_card_show");
        AppPreferences.getInstance().putBoolean(tourKey, true);
        fragment.showAppTourIfNeeded();
    }

    @Override
    public void onHidden(ShowcaseView showcaseView) {
    }

    @Override
    public void onTargetClick(ShowcaseView showcaseView) {
        IdCardListFragment.tourEnabled = false;
        String tourKey = AppPreferences.getInstance().getString("USER_ID", "") + "List_your_id_card_show";
        AppPreferences.getInstance().putBoolean(tourKey, true);
        AnalyticsLogger.logTourEvent(fragment.getActivity(), "AppTour", "Tile_Click_your_id_card_show", "your_id_card_show", "your_id_card_show");
        fragment.showAppTourIfNeeded();
        fragment.onAddCardRequested();
    }
}
