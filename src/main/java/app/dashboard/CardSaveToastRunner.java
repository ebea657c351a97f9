/*
 * A Runnable that shows card_save_message_text as a long toast. It uses the fragment held by the
 * given IdCardAddFragment.SaveCallback for both the context and the string.
 */
package app.dashboard;

import android.widget.Toast;

import com.recode.mybenefitplace.R;

class CardSaveToastRunner implements Runnable {
    final IdCardAddFragment.SaveCallback host;

    CardSaveToastRunner(IdCardAddFragment.SaveCallback callback) {
        host = callback;
    }

    public void run() {
        Toast.makeText(host.fragment.getActivity(), host.fragment.getString(R.string.card_save_message_text), Toast.LENGTH_LONG).show();
    }
}
