package app.dashboard;

import android.view.View;

/** Hides the add button of the ID card list while the list scrolls down. */
class ScrollDownRunnable implements Runnable {
    final IdCardListFragment fragment;

    ScrollDownRunnable(IdCardListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.addCardButton.setVisibility(View.GONE);
    }
}
