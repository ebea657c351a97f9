/*
 * Click listener for a ProfileSetupFragment dialog. On the negative button it puts previousValue
 * back into textField, unless that value is empty. Any other button leaves the field as it is.
 */
package app.dashboard;

import android.content.DialogInterface;
import android.text.TextUtils;

class DialogCancelListener implements DialogInterface.OnClickListener {
    final ProfileSetupFragment host;

    DialogCancelListener(ProfileSetupFragment dialogHandler) {
        host = dialogHandler;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_NEGATIVE && !TextUtils.isEmpty(host.previousValue)) {
            host.textField.setText(host.previousValue);
        }
    }
}
