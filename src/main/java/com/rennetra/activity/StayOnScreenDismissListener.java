package com.rennetra.activity;

import dialog.DialogHelper;

/**
 * Dismiss callback of the email screen's one-button alerts (no network, consent not given): the
 * user stays on the screen, so dismissing does nothing.
 */
class StayOnScreenDismissListener implements DialogHelper.OnTourDismiss {

    StayOnScreenDismissListener(Object owner) {
    }

    @Override
    public void onDismiss() {
    }
}
