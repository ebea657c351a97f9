/*
 * Works like the fragment variant but reads the fragment from a ToastHost, and run shows the
 * message as a short toast on its activity.
 */
package app.dashboard;

import android.widget.Toast;

class HolderToastRunnable implements Runnable {
    private final ToastHost ctx;
    private final String message;

    HolderToastRunnable(ToastHost frag, String message) {
        this.ctx = frag;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(ctx.fragment.getActivity(), message, Toast.LENGTH_SHORT).show();
    }
}
