/*
 * A Runnable that shows card_save_message_text as a long toast. It takes both the context and the
 * string from the given IdCardAddFragment.
 */
package app.dashboard;

import android.widget.Toast;

import com.recode.mybenefitplace.R;

class CardSaveToastTask implements Runnable {
    final IdCardAddFragment host;

    CardSaveToastTask(IdCardAddFragment callback) {
        host = callback;
    }

    public void run() {
        Toast.makeText(host.getActivity(), host.getString(R.string.card_save_message_text), Toast.LENGTH_LONG).show();
    }
}
