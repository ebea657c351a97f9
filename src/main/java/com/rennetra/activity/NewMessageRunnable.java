/*
 * Reacts to an incoming message intent: its "title" extra is shown in a "New Message" dialog
 * unless a notification list, notification or notification detail fragment is current. Afterwards
 * it always refreshes the unread count and navigation, re-applies the current fragment and
 * dismisses loading, even when no dialog appeared.
 */
package com.rennetra.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.recode.mybenefitplace.R;

import app.dashboard.NotificationDetailFragment;
import app.dashboard.NotificationFragment;
import app.dashboard.NotificationListFragment;

class NewMessageRunnable implements Runnable {

    final BaseActivity.ActivityHost host;
    final Intent intent;

    NewMessageRunnable(BaseActivity.ActivityHost host, Intent intent) {
        this.host = host;
        this.intent = intent;
    }

    @Override
    public void run() {
        String message = "";

        // With no extras the message stays empty and no dialog is shown.
        if (intent.getExtras() != null)
            message = intent.getExtras().getString("title", "");
        Fragment currentFragment = BaseActivity.currentFragment;

        if (!(currentFragment instanceof NotificationListFragment)
                && !(currentFragment instanceof NotificationFragment)
                && !(currentFragment instanceof NotificationDetailFragment)
                && !TextUtils.isEmpty(message)) {
            host.activity.showMessageDialog("New Message",
                    message, host.activity.getString(R.string.dismiss));
        }
        host.activity.refreshUnreadCount();
        host.activity.updateNavigation();
        host.activity.setCurrentFragment(BaseActivity.currentFragment);
        host.activity.dismissLoading();
    }
}
