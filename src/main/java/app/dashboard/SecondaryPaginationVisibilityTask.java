/*
 * Runnable with the same logic as PaginationVisibilityTask: the owner's placeholder is visible
 * unless there is an adapter whose item count is 1 or less, in which case it is set to GONE.
 */
package app.dashboard;

import android.view.View;

class SecondaryPaginationVisibilityTask implements Runnable {
    final PaginationContainer.PaginationBinder outer;

    SecondaryPaginationVisibilityTask(PaginationContainer.PaginationBinder binder) {
        outer = binder;
    }

    public void run() {
        if (this.outer.owner.adapter == null || this.outer.owner.adapter.getItemCount() > 1) {
            this.outer.owner.placeholderView.setVisibility(View.VISIBLE);
        } else {
            this.outer.owner.placeholderView.setVisibility(View.GONE);
        }
    }
}
