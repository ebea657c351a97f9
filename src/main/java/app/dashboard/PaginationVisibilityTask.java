/*
 * Runnable that shows the binder owner's placeholder view when the owner has no adapter or the
 * adapter's item count is above 1, and hides it otherwise.
 */
package app.dashboard;

import android.view.View;

class PaginationVisibilityTask implements Runnable {
    final PaginationContainer.PaginationBinder outer;

    PaginationVisibilityTask(PaginationContainer.PaginationBinder binder) {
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
