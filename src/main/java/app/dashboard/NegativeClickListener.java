/*
 * Handles a dialog button press: on the negative button it copies owner.outer.savedText back into
 * owner.outer.textField, and it does nothing for other buttons or when the saved text is null or
 * empty.
 */
package app.dashboard;

import android.content.DialogInterface;
import android.text.TextUtils;

class NegativeClickListener implements DialogInterface.OnClickListener {
    final ParentDialogHost owner;

    NegativeClickListener(ParentDialogHost host) {
        this.owner = host;
    }

    // Restores the saved text when the negative button is pressed
    public void onClick(DialogInterface dialogInterface, int id) {
        if (id == DialogInterface.BUTTON_NEGATIVE && !TextUtils.isEmpty(owner.outer.savedText)) {
            owner.outer.textField.setText(owner.outer.savedText);
        }
    }
}
