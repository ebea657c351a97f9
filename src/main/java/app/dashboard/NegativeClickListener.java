/*
 * Handles a dialog button press: on the negative button it copies owner.savedText back into
 * owner.textField, and it does nothing for other buttons or when the saved text is null or
 * empty.
 */
package app.dashboard;

import android.content.DialogInterface;
import android.text.TextUtils;

class NegativeClickListener implements DialogInterface.OnClickListener {
    final ProfileSetupFragment owner;

    NegativeClickListener(ProfileSetupFragment host) {
        this.owner = host;
    }

    // Restores the saved text when the negative button is pressed
    public void onClick(DialogInterface dialogInterface, int id) {
        if (id == DialogInterface.BUTTON_NEGATIVE && !TextUtils.isEmpty(owner.savedText)) {
            owner.textField.setText(owner.savedText);
        }
    }
}
