/*
 * Runnable that fills the WeeklyLeaderboardFragment's list, but only while its activity exists
 * and is not finishing. When there are items it builds a LeaderboardRowAdapter as the fragment's
 * presenter, attaches it to the recycler view and shows the header and list. With no items it
 * shows the empty-list text instead. Any exception during this work is printed.
 */
package app.dashboard;

import android.view.View;

import java.util.ArrayList;

import adapter.LeaderboardRowAdapter;
import util.AppPreferences;

class WeeklyListUpdater implements Runnable {
    final WeeklyLeaderboardFragment owner;
    final ArrayList items;
    final int challenge;

    WeeklyListUpdater(WeeklyLeaderboardFragment fragment, ArrayList list, int challenge) {
        owner = fragment;
        items = list;
        this.challenge = challenge;
    }

    public void run() {
        try {
            if (owner.getActivity() != null && !owner.getActivity().isFinishing()) {
                if (items.size() > 0) {
                    owner.presenter = new LeaderboardRowAdapter(owner.getActivity(), items, challenge, "weekly", WeeklyLeaderboardFragment.restoreScrollPosition);
                    owner.presenter.setListener(owner.fragment);
                    // The cache size equals the item count, so every row view is kept; 25 items
                    // give a cache of 25.
                    owner.recyclerView.setItemViewCacheSize(items.size());
                    owner.recyclerView.setAdapter(owner.presenter);
                    owner.presenter.notifyDataSetChanged();
                    owner.headerRow.setVisibility(View.VISIBLE);
                    owner.recyclerView.setVisibility(View.VISIBLE);
                    owner.emptyListText.setVisibility(View.GONE);
                    if (WeeklyLeaderboardFragment.restoreScrollPosition) {
                        // The saved weekly position is stored per user under USER_ID +
                        // "_weekly_pos" and falls back to 0 when absent.
                        int p = AppPreferences.getInstance().getInt(AppPreferences.getInstance().getString("USER_ID", "") + "_weekly_pos", 0);
                        owner.recyclerView.scrollToPosition(p);
                    }
                } else {
                    owner.headerRow.setVisibility(View.GONE);
                    owner.recyclerView.setVisibility(View.GONE);
                    owner.emptyListText.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sits outside the try, so stats are reloaded even when binding throws or the activity is
        // finishing.
        WellnessFragment.getInstance().loadStats();
    }
}
