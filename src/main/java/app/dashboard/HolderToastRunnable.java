/*
 * Works like the fragment variant, and run shows the
 * message as a short toast on its activity.
 */
package app.dashboard;

import android.widget.Toast;

import androidx.fragment.app.Fragment;

class HolderToastRunnable implements Runnable {
    private final Fragment ctx;
    private final String message;

    HolderToastRunnable(Fragment frag, String message) {
        this.ctx = frag;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(ctx.getActivity(), message, Toast.LENGTH_SHORT).show();
    }
}
