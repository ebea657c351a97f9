/*
 * Alert dismiss callback that keeps nothing from the click listener it receives and takes no
 * action on dismiss.
 */
package app.dashboard;

import android.view.View;

import dialog.DialogHelper;

class NotConfiguredDismissListener implements DialogHelper.OnTourDismiss {
    NotConfiguredDismissListener(View.OnClickListener onClickListener) {
    }

    public void onDismiss() {
    }
}
