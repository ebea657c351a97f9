/*
 * Hides the loading overlay of the host's activity when posted, unless the static current fragment
 * is a DashboardFragment. The fragment is read when the runnable runs, not when it is created.
 */
package com.rennetra.activity;

import android.view.View;

import androidx.fragment.app.Fragment;

import app.dashboard.DashboardFragment;

class HideLoadingRunnable implements Runnable {

    final BaseActivity.ActivityHost host;

    HideLoadingRunnable(BaseActivity.ActivityHost host) {
        this.host = host;
    }

    @Override
    public void run() {
        Fragment currentFragment = BaseActivity.currentFragment;
        if (!(currentFragment instanceof DashboardFragment))
            host.activity.loadingView.setVisibility(View.GONE);
    }
}
