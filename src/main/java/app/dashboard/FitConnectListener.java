/*
 * Dialog handler that checks whether the fitness app's package is installed. If it is missing, the
 * fragment opens the app's store listing. If it is present, the shared AlertDialogs dialog is
 * dismissed and the fragment's connect flow starts.
 */
package app.dashboard;

import android.content.DialogInterface;

import util.AlertDialogs;

class FitConnectListener implements DialogInterface.OnClickListener {
   final FitConnectDialogOwner holder;

   FitConnectListener(FitConnectDialogOwner holder) {
      this.holder = holder;
   }

   // Sends the user to the Play Store when Google Fit is not installed
   public void onClick(DialogInterface dialog, int which) {
      if (!this.holder.fragment.isAppInstalled(this.holder.fragment.getActivity(), "com.google.android.apps.fitness")) {
         this.holder.fragment.openUrl("https://play.google.com/store/apps/details?id=com.google.android.apps.fitness&hl=en&gl=US");
      } else {
         AlertDialogs.dismiss();
         this.holder.fragment.connectGoogleFit();
      }

   }
}
