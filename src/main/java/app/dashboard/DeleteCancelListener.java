/*
 * No button of the emergency contact delete dialog: puts the swiped row back.
 */
package app.dashboard;

import android.content.DialogInterface;

class DeleteCancelListener implements DialogInterface.OnClickListener {
    final EmergencyContactsFragment fragment;

    DeleteCancelListener(EmergencyContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.contactsAdapter.resetSwipeState();
    }
}
