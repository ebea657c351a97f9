/*
 * Runnable that copies the stored unread_count into DashboardFragment's static unreadCount, or -1
 * if none is stored, and redraws the dashboard's tiles so that the unread badge shows it.
 */
package app.dashboard;

import util.AppPreferences;

class UnreadCountUpdater implements Runnable {
   final DashboardFragment dashboard;

   UnreadCountUpdater(DashboardFragment dashboard) {
      this.dashboard = dashboard;
   }

   public void run() {
      DashboardFragment.unreadCount = AppPreferences.getInstance().getInt("unread_count", -1);
      if (dashboard.getView() != null) {
         dashboard.bindDashboardTiles(dashboard.getView());
      }
   }
}
