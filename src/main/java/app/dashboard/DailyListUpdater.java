/*
 * Runnable that fills a StepsLeaderboardFragment's recycler view with a new LeaderboardRowAdapter
 * adapter built from the given items, or switches to the empty-state text when the list is empty.
 * It writes directly into the fragment's presenter, recyclerView, headerLayout and emptyText
 * fields, so those views must already be bound. However it ends, it asks WellnessFragment to
 * load its stats.
 */
package app.dashboard;

import android.view.View;

import java.util.ArrayList;

import adapter.LeaderboardRowAdapter;
import util.AppPreferences;

/**
 * Populate the adapter with the daily list results, or show the empty view
 */

class DailyListUpdater implements Runnable {

	final ArrayList items;
	final StepsLeaderboardFragment fragment;
	final int challenge;

	DailyListUpdater(StepsLeaderboardFragment fragment, ArrayList items, int challenge) {
		this.fragment = fragment;
		this.items = items;
		this.challenge = challenge;
	}

	@Override
	public void run() {
		try {
			// View work is skipped when the fragment is detached or its activity is finishing, but
			// control still falls through to the loadStats call below.
			if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {

				if (items.size() > 0) {
					fragment.presenter = new LeaderboardRowAdapter(fragment.getActivity(), items, challenge, "daily",
							StepsLeaderboardFragment.restoreScrollPosition);
					fragment.presenter.setListener(fragment.fragment);
					fragment.recyclerView.setItemViewCacheSize(items.size());
					fragment.recyclerView.setAdapter(fragment.presenter);
					fragment.presenter.notifyDataSetChanged();
					fragment.headerLayout.setVisibility(View.VISIBLE);
					fragment.recyclerView.setVisibility(View.VISIBLE);
					fragment.emptyText.setVisibility(View.GONE);

					// Restore the last saved scroll position for this user
					if (StepsLeaderboardFragment.restoreScrollPosition) {
						// The key is per user: the stored USER_ID with "_daily_pos" appended. When
						// nothing was saved, 0 is used.
						String prefName = AppPreferences.getInstance().getString("USER_ID", "") + "_daily_pos";
						int offsetDaily = AppPreferences.getInstance().getInt(prefName, 0);
						fragment.recyclerView.scrollToPosition(offsetDaily);
					}

				} else {
					fragment.headerLayout.setVisibility(View.GONE);
					fragment.recyclerView.setVisibility(View.GONE);
					fragment.emptyText.setVisibility(View.VISIBLE);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		WellnessFragment.getInstance().loadStats();

	}
}
