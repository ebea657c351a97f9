/*
 * Copies each changed text value into holder.selectedValue, replacing the earlier value; a
 * dismissal leaves it untouched.
 */
package app.dashboard;

import callbacks.TextBindingListenerCallback;

class TextBindingListener implements TextBindingListenerCallback {

    final ProfileSetupFragment holder;

    TextBindingListener(ProfileSetupFragment holder) {
        this.holder = holder;
    }

    @Override
    public void onValueChanged(String value) {
        holder.selectedValue = value;
    }

    @Override
    public void onDismissed() {

    }
}
