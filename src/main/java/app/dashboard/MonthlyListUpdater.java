/*
 * Applies a loaded monthly list to the owning MonthlyPageFragment's list views, then starts the
 * leaderboard stats load. It runs as a Runnable so the view changes can be posted to the UI
 * thread.
 */
package app.dashboard;

import android.view.View;

import java.util.ArrayList;

import adapter.LeaderboardRowAdapter;
import util.AppPreferences;

class MonthlyListUpdater implements Runnable {
    final MonthlyPageFragment owner;
    final ArrayList items;
    final int challenge;

    MonthlyListUpdater(MonthlyPageFragment fragment, ArrayList list, int challenge) {
        owner = fragment;
        items = list;
        this.challenge = challenge;
    }

    @Override
    public void run() {
        try {
            if (owner.getActivity() != null && !owner.getActivity().isFinishing()) {
                // A non-empty list gets a fresh adapter and shows the header and list; an empty
                // list hides both and shows emptyView.
                if (items.size() > 0) {
                    owner.adapter = new LeaderboardRowAdapter(owner.getActivity(), items, challenge, "monthly", MonthlyPageFragment.restoreScrollPosition);
                    owner.adapter.setListener(owner.listener);
                    // Caches one view per item, so no row is rebound while scrolling.
                    owner.recyclerView.setItemViewCacheSize(items.size());
                    owner.recyclerView.setAdapter(owner.adapter);
                    owner.adapter.notifyDataSetChanged();
                    owner.listHeader.setVisibility(View.VISIBLE);
                    owner.recyclerView.setVisibility(View.VISIBLE);
                    owner.emptyView.setVisibility(View.GONE);
                    if (MonthlyPageFragment.restoreScrollPosition) {
                        // Scroll back to the position saved for the current user
                        String key = AppPreferences.getInstance().getString("USER_ID", "") + "_monthly_pos";
                        int savedPosition = AppPreferences.getInstance().getInt(key, 0);
                        owner.recyclerView.scrollToPosition(savedPosition);
                    }

                } else {
                    owner.listHeader.setVisibility(View.GONE);
                    owner.recyclerView.setVisibility(View.GONE);
                    owner.emptyView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            // Errors are logged and swallowed so the stats load below still runs.
            e.printStackTrace();
        }

        // Runs even when the activity is gone or building the list failed.
        WellnessFragment.getInstance().loadStats();
    }
}
