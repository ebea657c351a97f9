/*
 * Handles the ID card tour step. Skipping it and tapping its tile both clear
 * IdCardEmptyFragment.isShowTour. Both store a per-user "seen" flag, log the event and call the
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
     * The tour case supplies the fragment used for analytics, moving the tour on and reaching the
     * activity.
     */
    final IdCardEmptyFragment.TourCase tourCase;

    IdCardTourListener(IdCardEmptyFragment.TourCase tourCase) {
        this.tourCase = tourCase;
    }

    @Override
    public void onShowcaseShown(ShowcaseView showcaseView) {
    }

    @Override
    public void onSkipClick(ShowcaseView showcaseView) {
        IdCardEmptyFragment.isShowTour = false;
        // The key starts with the stored user id, so each user on the device has their own seen
        // flag.
        String uniqueIdCardTourApp = AppPreferences.getInstance().getString("USER_ID", "") + "List_your_id_card_show";
        AnalyticsLogger.logTourEvent(tourCase.fragment.getActivity(), "AppTour", "Skip_Click_your_id_card_show", "your_id_card_show", "your_id_card_show");
        AppPreferences.getInstance().putBoolean(uniqueIdCardTourApp, true);
        tourCase.fragment.startTourIfNeeded();
    }

    @Override
    public void onShowcaseHidden(ShowcaseView showcaseView) {
    }

    @Override
    public void onTileClick(ShowcaseView showcaseView) {
        IdCardEmptyFragment.isShowTour = false;
        String uniqueIdCardTourApp = AppPreferences.getInstance().getString("USER_ID", "") + "List_your_id_card_show";
        AppPreferences.getInstance().putBoolean(uniqueIdCardTourApp, true);
        AnalyticsLogger.logTourEvent(tourCase.fragment.getActivity(), "AppTour", "Tile_Click_your_id_card_show", "your_id_card_show", "your_id_card_show");
        tourCase.fragment.startTourIfNeeded();
        // currentFragment is set before showFragment is called. The hosting activity must be a
        // BaseActivity for the cast to succeed.
        BaseActivity.currentFragment = new IdCardAddFragment();
        BaseActivity baseActivity = (BaseActivity) tourCase.fragment.getActivity();
        baseActivity.showFragment("your_id_card_show", "InScreenUIOptions", BaseActivity.currentFragment, true);

    }
}
