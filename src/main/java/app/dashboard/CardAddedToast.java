/*
 * When run, shows a long toast made of card_text, owner.cardName and added_text, separated
 * by single spaces, using owner's activity as the context.
 */
package app.dashboard;

import android.widget.Toast;

import com.recode.mybenefitplace.R;

class CardAddedToast implements Runnable {
    final IdCardAddFragment owner;

    CardAddedToast(IdCardAddFragment callback) {
        this.owner = callback;
    }

    public void run() {
        Toast.makeText(owner.getActivity(),
                owner.getString(R.string.card_text)+" "+ owner.cardName +" "+owner.getString(R.string.added_text), Toast.LENGTH_LONG).show();
    }
}
