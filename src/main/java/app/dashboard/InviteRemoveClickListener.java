/*
 * Dialog click handler that removes the family member at a fixed list position: it takes that
 * member's id, removes the row from the adapter, then asks the fragment to delete the member on
 * the server.
 */
package app.dashboard;

import android.content.DialogInterface;

import com.rennetra.model.InviteFamilyModel;

class InviteRemoveClickListener implements DialogInterface.OnClickListener {
    final InviteFamilyFragment parentFragment;
    final int position;

    InviteRemoveClickListener(InviteFamilyFragment parentFragment, int position) {
        this.parentFragment = parentFragment;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The id must be read before removeItem, because afterwards this position holds a
        // different item or none.
        String member_id = "" + ((InviteFamilyModel) parentFragment.membersAdapter.getItems().get(position)).getId();
        parentFragment.membersAdapter.removeItem(position);
        parentFragment.deleteMember(member_id);
    }
}
