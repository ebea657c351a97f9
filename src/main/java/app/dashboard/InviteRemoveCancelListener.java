/*
 * Dialog button handler that calls resetSwipe() on the holder fragment's membersAdapter for any
 * button, without checking which one was pressed.
 */
package app.dashboard;

import android.content.DialogInterface;

class InviteRemoveCancelListener implements DialogInterface.OnClickListener {
   final InviteFamilyFragment holder;

   InviteRemoveCancelListener(InviteFamilyFragment holder) {
      this.holder = holder;
   }

   public void onClick(DialogInterface dialog, int which) {
      this.holder.membersAdapter.resetSwipe();
   }
}
