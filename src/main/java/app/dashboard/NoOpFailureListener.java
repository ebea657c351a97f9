/*
 * Failure listener that ignores the fragment passed in and silently swallows every exception.
 */
package app.dashboard;

import x5.e_2;

class NoOpFailureListener implements e_2 {
   NoOpFailureListener(DailyListFragment fragment) {
   }

   public void onFailure(Exception e) {
   }
}
