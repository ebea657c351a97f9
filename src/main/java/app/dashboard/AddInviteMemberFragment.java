/*
 * Add form for a new family member: EditFamilyMemberFragment, the edit form, on the same layout,
 * with the email open for input, the spinners starting at "Select" and an invite button. Saving
 * sends InviteFamilyMembersApi under the same request code, 33, and the same reply handling.
 */
package app.dashboard;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.recode.mybenefitplace.R;
import com.rennetra.api.EditInviteFamilyMembersApi;
import com.rennetra.api.InviteFamilyMembersApi;

public class AddInviteMemberFragment extends EditFamilyMemberFragment {

    @Override
    EditInviteFamilyMembersApi newMemberApi(int id, String firstName, String lastName, String email, String gender,
                                            String dob, String relation, String apiKey) {
        return new InviteFamilyMembersApi(getActivity(), firstName, lastName, email, gender, dob, relation, apiKey);
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        ((TextView) view.findViewById(R.id.invite_family_btn)).setText(R.string.invite);
        EditText email = view.findViewById(R.id.email);
        email.setEnabled(true);
        email.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
        ((Spinner) view.findViewById(R.id.gender_spinner)).setSelection(0);
        ((Spinner) view.findViewById(R.id.relationship_spinner)).setSelection(0);
    }

    /** Something was entered: a text field is filled or a spinner left "Select". */
    @Override
    public boolean hasUnsavedChanges() {
        View view = getView();
        for (int id : new int[]{R.id.fname, R.id.lname, R.id.email, R.id.dob_tv}) {
            if (!TextUtils.isEmpty(((EditText) view.findViewById(id)).getText().toString().trim())) {
                return true;
            }
        }
        return ((Spinner) view.findViewById(R.id.gender_spinner)).getSelectedItemPosition() > 0
                || ((Spinner) view.findViewById(R.id.relationship_spinner)).getSelectedItemPosition() > 0;
    }
}
