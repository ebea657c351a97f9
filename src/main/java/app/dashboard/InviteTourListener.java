/*
 * Tour callback for the add-family-member tile. Skipping or tapping the tile both clear
 * InviteFamilyFragment.viewCreating, store a per-user flag (USER_ID + "List_invite_family")
 * marking the step as seen, and log which choice was made. Only a tile tap goes on to open the
 * add-member screen; cancel and shown events do nothing.
 */
package app.dashboard;

import showcase.ShowcaseView;
import showcase.TourListener;
import util.AnalyticsLogger;
import util.AppPreferences;

class InviteTourListener implements TourListener {
   final InviteFamilyFragment holder;

   InviteTourListener(InviteFamilyFragment holder) {
      this.holder = holder;
   }

   public void onHidden(ShowcaseView view) {
   }

   public void onShown(ShowcaseView view) {
   }

   public void onSkip(ShowcaseView view) {
      InviteFamilyFragment.viewCreating = false;
      String key = AppPreferences.getInstance().getString("USER_ID", "") + "List_invite_family";
      AppPreferences.getInstance().putBoolean(key, true);
      AnalyticsLogger.logEvent(this.holder.getActivity(), "AppTour", "Skip_Click_AddNewFamilyMember", "invite_family", "invite_family");
   }

   public void onTargetClick(ShowcaseView view) {
      InviteFamilyFragment.viewCreating = false;
      String key = AppPreferences.getInstance().getString("USER_ID", "") + "List_invite_family";
      AppPreferences.getInstance().putBoolean(key, true);
      AnalyticsLogger.logEvent(this.holder.getActivity(), "AppTour", "Tile_Click_AddNewFamilyMember", "invite_family", "invite_family");
      this.holder.openAddMember();
   }
}
