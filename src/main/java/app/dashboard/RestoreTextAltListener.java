/*
 * Same negative-button behaviour as RestoreTextListener, for the profile set-up's age dialog. It restores the fragment's non-empty savedText into inputField and ignores other
 * buttons.
 */
package app.dashboard;

import android.content.DialogInterface;
import android.text.TextUtils;

class RestoreTextAltListener implements DialogInterface.OnClickListener {

	final ProfileSetupFragment holder;

	RestoreTextAltListener(ProfileSetupFragment holder) {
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
