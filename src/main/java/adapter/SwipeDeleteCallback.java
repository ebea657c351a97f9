package adapter;

import android.content.Context;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Swipe-to-delete for the list screens (ID cards, family members, emergency contacts): a row
 * swiped left is handed to the screen's {@link #onSwiped}, which asks before deleting. Rows cannot
 * be dragged.
 */
public abstract class SwipeDeleteCallback extends ItemTouchHelper.SimpleCallback {

    protected final Context context;

    public SwipeDeleteCallback(Context context) {
        super(0, ItemTouchHelper.LEFT);
        this.context = context;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }
}
