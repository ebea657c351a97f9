/*
 * Runnable that copies the stored unread_count into DashboardFragment's static unreadCount, or -1
 * if none is stored. It ignores the callback passed in.
 */
package app.dashboard;

import android.content.BroadcastReceiver;

import util.AppPreferences;

class UnreadCountUpdater implements Runnable {
   UnreadCountUpdater(BroadcastReceiver callback) {
   }

   public void run() {
      DashboardFragment.unreadCount = AppPreferences.getInstance().getInt("unread_count", -1);
   }
}
