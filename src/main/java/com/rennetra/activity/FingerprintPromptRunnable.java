/*
 * Shows the fingerprint opt-in choice dialog on the host activity, with the OK and later buttons
 * wired to that activity's positiveListener and negativeListener. The static currentActivity is
 * checked at run time, and nothing happens unless it is a BaseActivity. The analytics event is
 * logged only when the dialog is shown.
 */
package com.rennetra.activity;

import android.app.Activity;

import com.recode.mybenefitplace.R;

import util.AlertDialogs;
import util.AnalyticsLogger;

class FingerprintPromptRunnable implements Runnable {

    final BaseActivity.ActivityHost host;

    FingerprintPromptRunnable(BaseActivity.ActivityHost host) {
        this.host = host;
    }

    @Override
    public void run() {
        Activity activity = ScreenTimerActivity.currentActivity;
        if (activity != null && activity instanceof BaseActivity) {
            AnalyticsLogger.logEvent(host.activity, "FingerPrintPopUpShown");
            AlertDialogs.showChoiceDialog(host.activity,
                    host.activity.getString(R.string.fingerprint),
                    host.activity.getString(R.string.fingerprint_enable_text),
                    host.activity.getString(R.string.okay),
                    host.activity.positiveListener,
                    host.activity.getString(R.string.later_text),
                    host.activity.negativeListener);
        }
    }
}
