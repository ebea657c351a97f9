/*
 * Shows the invited family members from the caller's list in a RecyclerView: full name, relation
 * and email per row. A tap on a row's edit icon passes that member's id and details to the
 * listener, if one is set. removeItem deletes from the same list getItems returns and animates
 * only that row, while resetSwipe rebinds everything.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.recode.mybenefitplace.R;
import com.rennetra.model.InviteFamilyModel;

import java.util.List;

/** The rows of the invited family members: name, relation and email, with an edit button. */
public class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.MemberHolder> {

    /** Told when the edit button of a row is tapped, with that member's details. */
    public interface OnMemberActionListener {
        void onMemberEdit(int id, String firstName, String lastName, String email, String dob, String mobile,
                          String phone, String gender, String relation);
    }

    private final Context context;
    private final List<InviteFamilyModel> members;
    private OnMemberActionListener listener;

    @SuppressWarnings("unchecked")
    public MemberAdapter(Context context, List members) {
        this.context = context;
        this.members = members;
    }

    public void setOnMemberActionListener(OnMemberActionListener listener) {
        this.listener = listener;
    }

    public List<InviteFamilyModel> getItems() {
        return members;
    }

    /**
     * position must be within the list, or remove throws. The rows after it move up one, and only
     * the removal is notified.
     */
    public void removeItem(int position) {
        members.remove(position);
        notifyItemRemoved(position);
    }

    /** Puts a row that was swiped away but not deleted back in place. */
    public void resetSwipe() {
        notifyDataSetChanged();
    }

    @Override
    public MemberHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MemberHolder(LayoutInflater.from(context).inflate(R.layout.row_family_member, parent, false));
    }

    @Override
    public void onBindViewHolder(MemberHolder holder, int position) {
        final InviteFamilyModel member = members.get(position);
        // A null first or last name shows as "null" in the joined text.
        holder.name.setText(member.getFirst_name() + " " + member.getLast_name());
        holder.relation.setText(member.getRelation());
        holder.email.setText(member.getEmail());
        // The member is captured at bind. The listener is looked up at tap time, so one set later
        // still gets taps.
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The arguments go in the interface's order: id, names, email, dob, mobile,
                    // phone, gender, relation. That order differs from the order the getters
                    // appear in the model.
                    listener.onMemberEdit(member.getId(), member.getFirst_name(), member.getLast_name(), member.getEmail(),
                            member.getDob(), member.getMobile(), member.getPhone(), member.getGender(), member.getRelation());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    static class MemberHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView relation;
        final TextView email;
        final ImageView edit;

        MemberHolder(View view) {
            super(view);
            name = view.findViewById(R.id.member_name);
            relation = view.findViewById(R.id.member_relation);
            email = view.findViewById(R.id.member_email);
            edit = view.findViewById(R.id.member_edit);
        }
    }
}
