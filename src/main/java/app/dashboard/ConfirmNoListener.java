package app.dashboard;

import android.content.DialogInterface;

/** The "No" of the remove-card dialog: the swiped card comes back into the list. */
class ConfirmNoListener implements DialogInterface.OnClickListener {
    final IdCardListFragment owner;

    ConfirmNoListener(IdCardListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.cardAdapter.refresh();
    }
}
