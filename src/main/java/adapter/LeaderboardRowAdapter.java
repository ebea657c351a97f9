package adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.recode.mybenefitplace.R;
import com.rennetra.model.LeaderboardRow;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import util.AppPreferences;

/**
 * The rows of a step leaderboard ("daily", "weekly" or "monthly"): rank, name and steps, the
 * user's own row shown as "You" and steps that reach the period's challenge marked. A tap on the
 * user's own row keeps its position (under USER_ID + "_<type>_pos", when the list restores its
 * scroll position) and hands over to the screen's listener.
 */
public class LeaderboardRowAdapter extends RecyclerView.Adapter<LeaderboardRowAdapter.RowHolder> {

    /** The leaderboard screen the rows belong to, told when the user taps their own row. */
    public interface OwnRowListener {
        void logAndClose();
    }

    private final Context context;
    private final ArrayList items;
    private final int challenge;
    private final String type;
    private final boolean restoreScroll;
    private OwnRowListener listener;

    public LeaderboardRowAdapter(Context context, ArrayList items, int challenge, String type, boolean restoreScroll) {
        this.context = context;
        this.items = items;
        this.challenge = challenge;
        this.type = type;
        this.restoreScroll = restoreScroll;
    }

    public void setListener(OwnRowListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(context).inflate(R.layout.item_leaderboard_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        LeaderboardRow row = (LeaderboardRow) items.get(position);
        String userId = AppPreferences.getInstance().getString("USER_ID", "");
        boolean self = userId.equals(row.getUser_id());
        holder.rank.setText(String.valueOf(row.getRank()));
        holder.name.setText(self ? context.getString(R.string.you) : row.getName());
        holder.name.setTypeface(null, self ? Typeface.BOLD : Typeface.NORMAL);
        holder.steps.setText(NumberFormat.getInstance(Locale.getDefault()).format(row.getSteps()));
        holder.steps.setTextColor(ContextCompat.getColor(context,
                challenge > 0 && row.getSteps() >= challenge ? R.color.leaderboard_goal_met : R.color.leaderboard_steps));
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context,
                self ? R.color.leaderboard_self_row : android.R.color.transparent));
        holder.itemView.setOnClickListener(self ? v -> {
            if (restoreScroll) {
                AppPreferences.getInstance().putInt(userId + "_" + type + "_pos", holder.getAdapterPosition());
            }
            if (listener != null) {
                listener.logAndClose();
            }
        } : null);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class RowHolder extends RecyclerView.ViewHolder {
        final TextView rank;
        final TextView name;
        final TextView steps;

        RowHolder(View view) {
            super(view);
            rank = view.findViewById(R.id.rank_tv);
            name = view.findViewById(R.id.name_tv);
            steps = view.findViewById(R.id.steps_tv);
        }
    }
}
