/*
 * Timer task that closes the loading dialog EmergencyContactsFragment shows when it resumes; it
 * holds the runnable that scheduled it.
 */
package app.dashboard;

import java.util.TimerTask;

import util.LoadingDialog;

class HideLoaderTask extends TimerTask {
    final Runnable owner;

    HideLoaderTask(Runnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        LoadingDialog.dismissAll();
    }
}
