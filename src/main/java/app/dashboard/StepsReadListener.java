/*
 * Success listener of the daily step read: stores the fragment's totalSteps for the
 * DataReadResponse in result[0]. The fragment then uploads that value for date, truncated to int,
 * so 1234.9 becomes 1234.
 */
package app.dashboard;

import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.OnSuccessListener;

class StepsReadListener implements OnSuccessListener<DataReadResponse> {
   final StepsLeaderboardFragment fragment;
   final String date;
   final float[] result;

   StepsReadListener(StepsLeaderboardFragment fragment, float[] result, String date) {
      this.fragment = fragment;
      this.result = result;
      this.date = date;
   }

   public void onSuccess(DataReadResponse response) {
      this.saveValue(response);
   }

   public void saveValue(DataReadResponse response) {
      this.result[0] = this.fragment.totalSteps(response);
      this.fragment.uploadSteps(this.date, (int) this.result[0]);
   }
}
