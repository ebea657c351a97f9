/*
 * A Runnable that shows card_save_message_text as a long toast. It uses the given
 * IdCardAddFragment for both the context and the string.
 */
package app.dashboard;

import android.widget.Toast;

import com.recode.mybenefitplace.R;

class CardSaveToastRunner implements Runnable {
    final IdCardAddFragment host;

    CardSaveToastRunner(IdCardAddFragment callback) {
        host = callback;
    }

    public void run() {
        Toast.makeText(host.getActivity(), host.getString(R.string.card_save_message_text), Toast.LENGTH_LONG).show();
    }
}
