package adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.recode.mybenefitplace.R;
import com.rennetra.model.NotificationModel;

import java.util.ArrayList;

/**
 * The rows of the message hub: title and text of each message, unread ones in bold with a
 * "mark as read" button. A tap on a row opens it; the button only marks it read.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.Holder> {

    /** What the list screen does with a row. */
    public interface Listener {
        void onItemRead(NotificationModel model);

        void onItemClick(NotificationModel model);
    }

    private final Activity activity;
    private final ArrayList<NotificationModel> items;
    private Listener listener;

    private NotificationAdapter(Activity activity, ArrayList<NotificationModel> items) {
        this.activity = activity;
        this.items = items;
    }

    /** An adapter over the messages, or null when there is no screen or no list. */
    public static NotificationAdapter create(Activity activity, ArrayList<NotificationModel> items) {
        if (activity == null || items == null) {
            return null;
        }
        return new NotificationAdapter(activity, items);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.row_notification, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final NotificationModel model = items.get(position);
        boolean unread = model.getIs_read() == 0;
        holder.title.setText(model.getTitle());
        holder.title.setTypeface(unread ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        holder.message.setText(model.getMessage());
        holder.markRead.setVisibility(unread ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(model);
            }
        });
        holder.markRead.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemRead(model);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView message;
        final TextView markRead;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.notification_row_title);
            message = view.findViewById(R.id.notification_row_message);
            markRead = view.findViewById(R.id.notification_row_read);
        }
    }
}
