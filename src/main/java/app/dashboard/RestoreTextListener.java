/*
 * Dialog button handler that acts only on the negative button, putting the fragment's savedText
 * back into its inputField. Empty or null saved text leaves the field as it is, and any other
 * button does nothing.
 */
package app.dashboard;

import android.content.DialogInterface;
import android.text.TextUtils;

class RestoreTextListener implements DialogInterface.OnClickListener {

	final ProfileSetupFragment holder;

	RestoreTextListener(ProfileSetupFragment holder) {
		this.holder = holder;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_NEGATIVE) {

			if (!TextUtils.isEmpty(holder.savedText)) {
				holder.inputField.setText(holder.savedText);

			}

		}
	}
}
