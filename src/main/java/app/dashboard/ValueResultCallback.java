/*
 * Success callback that casts the response to y4.a_2 and stores the fragment's totalSteps for it
 * in result[0]. It then starts the fragment's loader for key with that value truncated to int, so
 * 1234.9 becomes 1234.
 */
package app.dashboard;

import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.OnSuccessListener;

class ValueResultCallback implements OnSuccessListener<DataReadResponse> {
   final StepsLeaderboardFragment fragment;
   final String key;
   final float[] result;

   ValueResultCallback(StepsLeaderboardFragment fragment, float[] result, String key) {
      this.fragment = fragment;
      this.result = result;
      this.key = key;
   }

   public void onSuccess(DataReadResponse response) {
      this.saveValue(response);
   }

   public void saveValue(DataReadResponse response) {
      this.result[0] = this.fragment.totalSteps(response);
      this.fragment.startLoader(this.key, (int) this.result[0]);
   }
}
