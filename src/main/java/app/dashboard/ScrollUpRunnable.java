package app.dashboard;

import android.view.View;

/** Shows the add button of the ID card list again when the list scrolls up. */
class ScrollUpRunnable implements Runnable {
    final IdCardListFragment fragment;

    ScrollUpRunnable(IdCardListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.addCardButton.setVisibility(View.VISIBLE);
    }
}
