package app.dashboard;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Owner of the pagination visibility tasks: a list's adapter and the view shown while the list
 * has more than one item or no adapter yet.
 */
class PaginationContainer {
    RecyclerView.Adapter adapter;
    View placeholderView;

    /** Hands the container to the tasks. */
    static class PaginationBinder {
        final PaginationContainer owner;

        PaginationBinder(PaginationContainer owner) {
            this.owner = owner;
        }
    }
}
