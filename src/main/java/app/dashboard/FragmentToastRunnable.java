/*
 * Shows the stored message as a short toast on the activity of the fragment ctx when run, with the
 * text fixed at construction.
 */
package app.dashboard;

import android.widget.Toast;

import androidx.fragment.app.Fragment;

class FragmentToastRunnable implements Runnable {
    private final Fragment ctx;
    private final String message;

    FragmentToastRunnable(Fragment frag, String message) {
        this.ctx = frag;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(ctx.getActivity(), message, Toast.LENGTH_SHORT).show();
    }
}
