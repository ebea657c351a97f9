/*
 * Shows the invite-family tour on the fragment's add button only when all of these hold: the
 * per-user tour flag is false now and was false when this was posted,
 * InviteFamilyFragment.inviteShown is false, and the activity exists and is not finishing.
 */
package app.dashboard;

import com.recode.mybenefitplace.R;

import util.AppPreferences;

class InviteTourRunnable implements Runnable {
    final InviteFamilyFragment fragment;
    final String tourKey;
    final boolean tourSeen;

    InviteTourRunnable(InviteFamilyFragment fragment, String tourKey, boolean tourSeen) {
        this.fragment = fragment;
        this.tourKey = tourKey;
        this.tourSeen = tourSeen;
    }

    @Override
    public void run() {
        if (!AppPreferences.getInstance().getBoolean(tourKey, false)
                && !tourSeen
                && !InviteFamilyFragment.inviteShown
                && fragment.getActivity() != null
                && !fragment.getActivity().isFinishing()) {

            // The static flag is set before the tour is shown, so any other queued runnable sees
            // it and skips.
            InviteFamilyFragment.inviteShown = true;
            String addButtonText = fragment.getString(R.string.add_btn_invite_family);
            String addButtonTitle = fragment.getString(R.string.sec_title_add_btn);
            fragment.showTour(fragment.addButton, "", addButtonText, addButtonTitle, tourKey);
        }
    }
}
