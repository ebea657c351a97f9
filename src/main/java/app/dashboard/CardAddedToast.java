/*
 * When run, shows a long toast made of card_text, owner.outer.cardName and added_text, separated
 * by single spaces, using owner.outer's activity as the context.
 */
package app.dashboard;

import android.widget.Toast;

import com.recode.mybenefitplace.R;

class CardAddedToast implements Runnable {
    final ApiErrorCallback owner;

    CardAddedToast(ApiErrorCallback callback) {
        this.owner = callback;
    }

    public void run() {
        Toast.makeText(owner.outer.getActivity(),
                owner.outer.getString(R.string.card_text)+" "+ owner.outer.cardName +" "+owner.outer.getString(R.string.added_text), Toast.LENGTH_LONG).show();
    }
}
