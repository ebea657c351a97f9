/*
 * Success callback that casts the response to y4.a_2 and stores the fragment's totalSteps for it
 * in result[0]. It then starts the fragment's loader for key with that value truncated to int, so
 * 1234.9 becomes 1234.
 */
package app.dashboard;

import x5.f_2;

class ValueResultCallback implements f_2 {
   final DailyListFragment fragment;
   final String key;
   final float[] result;

   ValueResultCallback(DailyListFragment fragment, float[] result, String key) {
      this.fragment = fragment;
      this.result = result;
      this.key = key;
   }

   public void a(Object response) {
      this.saveValue((y4.a_2) response);
   }

   public void saveValue(y4.a_2 response) {
      this.result[0] = this.fragment.totalSteps(response);
      this.fragment.startLoader(this.key, (int) this.result[0]);
   }
}
