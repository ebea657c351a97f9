/*
 * Copies each changed text value into holder.outer.selectedValue, replacing the earlier value; a
 * dismissal leaves it untouched.
 */
package app.dashboard;

import callbacks.TextBindingListenerCallback;

class TextBindingListener implements TextBindingListenerCallback {

    final FormHolder holder;

    TextBindingListener(FormHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onValueChanged(String value) {
        holder.outer.selectedValue = value;
    }

    @Override
    public void onDismissed() {

    }
}
