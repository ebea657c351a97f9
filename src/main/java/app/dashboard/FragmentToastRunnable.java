/*
 * Shows the stored message as a short toast on the activity of ctx.fragment when run, with the
 * text fixed at construction.
 */
package app.dashboard;

import android.widget.Toast;

class FragmentToastRunnable implements Runnable {
    private final FragmentHolder ctx;
    private final String message;

    FragmentToastRunnable(FragmentHolder frag, String message) {
        this.ctx = frag;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(ctx.fragment.getActivity(), message, Toast.LENGTH_SHORT).show();
    }
}
