/*
 * A Runnable that shows card_save_message_text as a long toast. It takes both the context and the
 * string from the SaveCallback's fragment.
 */
package app.dashboard;

import android.widget.Toast;

import com.recode.mybenefitplace.R;

class CardSaveToastTask implements Runnable {
    final IdCardAddFragment.SaveCallback host;

    CardSaveToastTask(IdCardAddFragment.SaveCallback callback) {
        host = callback;
    }

    public void run() {
        Toast.makeText(host.fragment.getActivity(), host.fragment.getString(R.string.card_save_message_text), Toast.LENGTH_LONG).show();
    }
}
