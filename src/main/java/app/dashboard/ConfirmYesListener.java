/*
 * Confirms the removal of one ID card from a list, acting as the positive button of a dialog. It
 * reads the card's ID at the given position, removes the card from the fragment's cardAdapter and
 * passes the ID to deleteIdCard. The ID is read before the removal, because afterwards the position
 * would refer to the next card. A toast failure is reported to Crashlytics instead of being
 * thrown.
 */
package app.dashboard;

import android.content.DialogInterface;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.recode.mybenefitplace.R;
import com.rennetra.model.IdCardDBModel;

class ConfirmYesListener implements DialogInterface.OnClickListener {
    final IdCardListFragment owner;
    final int position;

    ConfirmYesListener(IdCardListFragment owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(owner.getActivity() != null && !owner.getActivity().isFinishing()) {
            String cardID = ((IdCardDBModel.IdCards) owner.cardAdapter.getCards().get(position)).getId();
            owner.cardAdapter.removeCard(position);
            owner.deleteIdCard(cardID);
            try {
                Toast.makeText(owner.getActivity(),
                        owner.getString(R.string.idcard_removed_text), Toast.LENGTH_LONG).show();
            }catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }
}
