/*
 * Shows the emergency contacts from the caller's list in a RecyclerView, with each row bound to
 * one contact's name, relation and default number. A tap on a row passes that row's contact to the
 * listener set through setContactClickListener, if there is one. getItems returns the list the
 * adapter reads, so changes made through it show on the next bind once the caller notifies.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.recode.mybenefitplace.R;
import com.rennetra.model.EmergencyDetailModel;

import java.util.List;

/** The rows of the emergency contacts: name, relation and the default number; a tap opens one. */
public class EmergencyContactsAdapter extends RecyclerView.Adapter<EmergencyContactsAdapter.ContactHolder> {

    /** Told which contact was tapped. */
    public interface ContactClickListener {
        void onContactClicked(EmergencyDetailModel model);
    }

    private final Context context;
    private final List<EmergencyDetailModel> contacts;
    private ContactClickListener listener;

    @SuppressWarnings("unchecked")
    public EmergencyContactsAdapter(Context context, List contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    public void setContactClickListener(ContactClickListener listener) {
        this.listener = listener;
    }

    public List<EmergencyDetailModel> getItems() {
        return contacts;
    }

    /** Puts a row that was swiped away but not deleted back in place. */
    public void resetSwipeState() {
        // Rebinds every row rather than only the swiped position.
        notifyDataSetChanged();
    }

    @Override
    public ContactHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ContactHolder(LayoutInflater.from(context).inflate(R.layout.row_emergency_contact, parent, false));
    }

    @Override
    public void onBindViewHolder(ContactHolder holder, int position) {
        // The contact is captured at bind time. The listener field is read at tap time, so a
        // listener set after binding still receives taps.
        final EmergencyDetailModel contact = contacts.get(position);
        holder.name.setText(contact.getName());
        holder.relation.setText(contact.getRelation());
        holder.number.setText(contact.getDefault_contact_number());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onContactClicked(contact);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    static class ContactHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView relation;
        final TextView number;

        ContactHolder(View view) {
            super(view);
            name = view.findViewById(R.id.contact_name);
            relation = view.findViewById(R.id.contact_relation);
            number = view.findViewById(R.id.contact_number);
        }
    }
}
