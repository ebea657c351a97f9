/*
 * Dismiss callback whose constructor ignores its click listener and whose onDismiss does nothing.
 */
package app.dashboard;

import android.view.View;

import dialog.DialogHelper;

class DismissListener implements DialogHelper.OnTourDismiss {

    DismissListener(final View.OnClickListener actions) {
    }

    @Override
    public void onDismiss() {
    }

}
