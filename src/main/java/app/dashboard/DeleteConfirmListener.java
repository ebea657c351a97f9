/*
 * Yes button of the emergency contact delete dialog: remembers the swiped contact's id as the
 * fragment's pendingDeleteId and asks the server to delete it; the reply removes it from the
 * stored slots.
 */
package app.dashboard;

import android.content.DialogInterface;

import com.rennetra.model.EmergencyDetailModel;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final EmergencyContactsFragment fragment;
    final int position;

    DeleteConfirmListener(EmergencyContactsFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EmergencyDetailModel contact = fragment.contactsAdapter.getItems().get(position);
        fragment.pendingDeleteId = contact.getId();
        fragment.deleteContact(contact.getId());
    }
}
