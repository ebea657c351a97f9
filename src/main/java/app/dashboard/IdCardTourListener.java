/*
 * Handles the ID card tour step. Skipping it and tapping its tile both clear
 * IdCardEmptyFragment.tourShown. Both store a per-user "seen" flag, log the event and call the
 * fragment's startTourIfNeeded. A tile tap then also opens IdCardAddFragment through the hosting
 * BaseActivity. The shown and hidden callbacks do nothing.
 */
package app.dashboard;

import com.rennetra.activity.BaseActivity;

import showcase.ShowcaseView;
import showcase.TourListener;
import util.AnalyticsLogger;
import util.AppPreferences;

class IdCardTourListener implements TourListener {

    /**
     * The fragment used for analytics, moving the tour on and reaching the activity.
     */
    final IdCardEmptyFragment fragment;

    IdCardTourListener(IdCardEmptyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onShown(ShowcaseView showcaseView) {
    }

    @Override
    public void onSkip(ShowcaseView showcaseView) {
        IdCardEmptyFragment.tourShown = false;
        // The key starts with the stored user id, so each user on the device has their own seen
        // flag.
        String uniqueIdCardTourApp = AppPreferences.getInstance().getString("USER_ID", "") + "List_your_id_card_show";
        AnalyticsLogger.logTourEvent(fragment.getActivity(), "AppTour", "Skip_Click_your_id_card_show", "your_id_card_show", "your_id_card_show");
        AppPreferences.getInstance().putBoolean(uniqueIdCardTourApp, true);
        fragment.startTourIfNeeded();
    }

    @Override
    public void onHidden(ShowcaseView showcaseView) {
    }

    @Override
    public void onTargetClick(ShowcaseView showcaseView) {
        IdCardEmptyFragment.tourShown = false;
        String uniqueIdCardTourApp = AppPreferences.getInstance().getString("USER_ID", "") + "List_your_id_card_show";
        AppPreferences.getInstance().putBoolean(uniqueIdCardTourApp, true);
        AnalyticsLogger.logTourEvent(fragment.getActivity(), "AppTour", "Tile_Click_your_id_card_show", "your_id_card_show", "your_id_card_show");
        fragment.startTourIfNeeded();
        // currentFragment is set before loadFragment is called. The hosting activity must be a
        // BaseActivity for the cast to succeed.
        BaseActivity.currentFragment = new IdCardAddFragment();
        BaseActivity baseActivity = (BaseActivity) fragment.getActivity();
        baseActivity.loadFragment("your_id_card_show", "InScreenUIOptions", BaseActivity.currentFragment, true);

    }
}
