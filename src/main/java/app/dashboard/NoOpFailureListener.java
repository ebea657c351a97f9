/*
 * Failure listener that ignores the fragment passed in and silently swallows every exception.
 */
package app.dashboard;

import com.google.android.gms.tasks.OnFailureListener;

class NoOpFailureListener implements OnFailureListener {
   NoOpFailureListener(StepsLeaderboardFragment fragment) {
   }

   public void onFailure(Exception e) {
   }
}
