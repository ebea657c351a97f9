/*
 * Runnable that shows a long toast for a failed ID card request, using the fragment and API stored
 * in an IdCardAddFragment. The message defaults to a generic error string and is replaced by the
 * server's message when the response and its message are both present.
 */
package app.dashboard;

import android.widget.Toast;

import com.recode.mybenefitplace.R;

class ErrorToastTask implements Runnable {
    final IdCardAddFragment holder;

    ErrorToastTask(IdCardAddFragment holder) {
        this.holder = holder;
    }

    public void run() {
        String error = this.holder.getActivity().getString(R.string.something_wrong_text);
        // A null response or a null message keeps the generic text.
        if (!(this.holder.api.getResponse() == null || this.holder.api.getResponse().getMessage() == null)) {
            error = this.holder.api.getResponse().getMessage();
        }
        Toast.makeText(this.holder.getActivity(), error, Toast.LENGTH_LONG).show();
    }
}
