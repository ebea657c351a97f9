/*
 * A TimerTask that holds everything one navigation needs, captured at construction. Its run method
 * is called on the Timer's background thread, so it only posts a NavigationRetryRunnable to the
 * host activity's UI thread, where the view and navigation work happen.
 */
package com.rennetra.activity;

import android.view.View;

import com.rennetra.model.FeatureModel;

import java.util.TimerTask;

class NavigationTimerTask extends TimerTask {

    final BaseActivity.ActivityHost host;
    /**
     * May be null, in which case NavigationRetryRunnable retries instead of navigating.
     */
    final View anchorView;
    final int index;
    final FeatureModel navItem;
    final String title;
    final String subtitle;

    NavigationTimerTask(BaseActivity.ActivityHost host, View anchorView, int index, FeatureModel navItem, String title, String subtitle) {
        this.host = host;
        this.anchorView = anchorView;
        this.index = index;
        this.navItem = navItem;
        this.title = title;
        this.subtitle = subtitle;
    }

    @Override
    public void run() {
        host.activity.runOnUiThread(new NavigationRetryRunnable(this));
    }
}
