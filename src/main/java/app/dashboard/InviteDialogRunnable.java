/*
 * Shows the invite-family tour on the fragment's add button only when all of these hold: the
 * per-email preference flag is false, the prompt was not dismissed,
 * InviteFamilyFragment.inviteShown is false, and the activity exists and is not finishing.
 */
package app.dashboard;

import com.recode.mybenefitplace.R;

import util.AppPreferences;

class InviteDialogRunnable implements Runnable {
    final InviteFamilyFragment prompt;
    final String email;
    final boolean dismissed;

    InviteDialogRunnable(InviteFamilyFragment prompt, String email, boolean dismissed) {
        this.prompt = prompt;
        this.email = email;
        this.dismissed = dismissed;
    }

    @Override
    public void run() {
        if (!AppPreferences.getInstance().getBoolean(email, false)
                && !dismissed
                && !InviteFamilyFragment.inviteShown
                && prompt.getActivity() != null
                && !prompt.getActivity().isFinishing()) {

            // The static flag is set before the tour is shown, so any other queued runnable sees
            // it and skips.
            InviteFamilyFragment.inviteShown = true;
            String addButtonText = prompt.getString(R.string.add_btn_invite_family);
            String addButtonTitle = prompt.getString(R.string.sec_title_add_btn);
            prompt.showTour(prompt.addButton, "", addButtonText, addButtonTitle, email);
        }
    }
}
