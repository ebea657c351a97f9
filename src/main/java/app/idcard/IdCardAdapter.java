/*
 * Shows ID cards from the very list passed to the constructor, not a copy, so changes made through
 * getCards or removeCard reach the caller's list too. The item count is always the card count plus
 * one: card rows come first, and the last position is the add row. Each click is passed to the
 * Listener given to setListener. The listener is read when the click happens, so one set after
 * binding still gets the click, and with none set clicks do nothing.
 */
package app.idcard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.recode.mybenefitplace.R;
import com.rennetra.model.IdCardDBModel;

import java.util.ArrayList;

/**
 * The ID card list: one row per card (its name, front and back images, share and download) and a
 * last row that adds a card.
 */
public class IdCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** What the rows ask for. Type 0 shares a card's link, 1 downloads its file. */
    public interface Listener {
        void onCardSelected(String cardId, String cardTitle, String frontUrl, String backUrl);

        void onAddCardRequested();

        void onDownloadRequested(int type, String id, String title);
    }

    /**
     * View types; TYPE_ADD is used only for the extra last position.
     */
    private static final int TYPE_CARD = 0;
    private static final int TYPE_ADD = 1;

    private final Context context;
    private final ArrayList<IdCardDBModel.IdCards> cards;
    private Listener listener;

    public IdCardAdapter(Context context, ArrayList<IdCardDBModel.IdCards> cards) {
        this.context = context;
        this.cards = cards;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public ArrayList<IdCardDBModel.IdCards> getCards() {
        return cards;
    }

    /** Redraws every row (a row swiped but kept comes back). */
    public void refresh() {
        notifyDataSetChanged();
    }

    public void removeCard(int position) {
        // Removes from the shared list and animates just that row, and the add row moves up one. A
        // position at or past the card count makes ArrayList throw IndexOutOfBoundsException.
        cards.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        // For example, 3 cards give 4 items: positions 0 to 2 are cards and 3 is the add row; with
        // no cards there is only the add row.
        return cards.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 cards, position 2 is TYPE_CARD and position 3 is TYPE_ADD.
        return position < cards.size() ? TYPE_CARD : TYPE_ADD;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_ADD) {
            return new AddHolder(inflater.inflate(R.layout.row_id_card_add, parent, false));
        }
        return new CardHolder(inflater.inflate(R.layout.row_id_card, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Any holder that isn't a CardHolder is the add row, which only needs its click set.
        if (!(holder instanceof CardHolder)) {
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAddCardRequested();
                }
            });
            return;
        }
        // Holders are recycled, so every bind sets new click handlers that capture this card and
        // replace those of the row's earlier card.
        final IdCardDBModel.IdCards card = cards.get(position);
        CardHolder row = (CardHolder) holder;
        row.name.setText(card.getName());
        // Glide loads in the background; loading into a recycled ImageView replaces the request
        // started for its earlier card.
        Glide.with(context).load(card.getFront_url()).into(row.front);
        Glide.with(context).load(card.getBack_url()).into(row.back);
        row.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCardSelected(card.getId(), card.getName(), card.getFront_url(), card.getBack_url());
            }
        });
        row.share.setOnClickListener(v -> {
            if (listener != null) {
                listener.onDownloadRequested(0, card.getId(), card.getName());
            }
        });
        row.download.setOnClickListener(v -> {
            if (listener != null) {
                listener.onDownloadRequested(1, card.getId(), card.getName());
            }
        });
    }

    static class CardHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView front;
        final ImageView back;
        final TextView share;
        final TextView download;

        CardHolder(View view) {
            super(view);
            // These ids must exist in row_id_card; otherwise findViewById gives null and binding
            // fails.
            name = view.findViewById(R.id.id_card_name);
            front = view.findViewById(R.id.id_card_front);
            back = view.findViewById(R.id.id_card_back);
            share = view.findViewById(R.id.id_card_share);
            download = view.findViewById(R.id.id_card_download);
        }
    }

    static class AddHolder extends RecyclerView.ViewHolder {
        AddHolder(View view) {
            super(view);
        }
    }
}
