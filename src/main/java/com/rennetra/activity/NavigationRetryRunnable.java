/*
 * Runs on the UI thread for a NavigationTimerTask. With an anchor view it resets the shared retry
 * count and navigates at once; without one it asks for another navigation attempt.
 */
package com.rennetra.activity;

class NavigationRetryRunnable implements Runnable {

    final NavigationTimerTask task;

    NavigationRetryRunnable(NavigationTimerTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.anchorView != null) {
            BaseActivity.retryCount = 0;
            task.host.activity.navigateTo(task.anchorView, task.index, task.navItem, task.title, task.subtitle, "");
        } else {
            // retryCount is static and shared by all tasks. Retries happen only at counts 0 and 1,
            // so at most two follow in a row until a navigation with an anchor view resets the
            // count.
            if (BaseActivity.retryCount < 2) {
                task.host.activity.retryNavigation();
                BaseActivity.retryCount++;
            }
        }
    }
}
