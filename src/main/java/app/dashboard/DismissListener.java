package app.dashboard;

import dialog.DialogHelper;

/**
 * The given actions are ignored, and dismissing does nothing.
 */
class DismissListener implements DialogHelper.OnTourDismiss {

    DismissListener(final ReminderFragment.Actions actions) {
    }

    @Override
    public void onDismiss() {
    }

}
