/*
 * Shows the response's message as a long toast over the owning leaderboard fragment's activity
 * when run, for example on the UI thread.
 */
package app.dashboard;

import android.widget.Toast;

import network.ApiResponse;

class ErrorToaster implements Runnable {
	final WellnessFragment owner;
	final ApiResponse response;

	ErrorToaster(WellnessFragment fragment, ApiResponse apiResponse) {
		owner = fragment;
		response = apiResponse;
	}

	@Override
	public void run() {
		Toast.makeText(owner.getActivity(), response.getMessage(), Toast.LENGTH_LONG).show();
	}
}
