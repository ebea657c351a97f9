/*
 * Same negative-button behaviour as RestoreTextListener, reached through an EditDialogAgeListener
 * holder. It restores the fragment's non-empty savedText into inputField and ignores other
 * buttons.
 */
package app.dashboard;

import android.content.DialogInterface;
import android.text.TextUtils;

class RestoreTextAltListener implements DialogInterface.OnClickListener {

	final EditDialogAgeListener holder;

	RestoreTextAltListener(EditDialogAgeListener holder) {
		this.holder = holder;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_NEGATIVE) {

			if (!TextUtils.isEmpty(holder.fragment.savedText)) {
				holder.fragment.inputField.setText(holder.fragment.savedText);

			}

		}
	}
}
