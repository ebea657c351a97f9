/*
 * The profile set-up step, as far as its dialog listeners need it: the text fields an edit dialog
 * changes and the value each had before, which the dialog's negative button puts back
 * (DialogCancelListener, RestoreTextListener, RestoreTextAltListener, NegativeClickListener), and
 * the value a text dialog reports (TextBindingListener). Nothing opens it; BaseFragment tells it
 * apart from the other screens.
 */
package app.dashboard;

import android.widget.EditText;

import androidx.fragment.app.Fragment;

public class ProfileSetupFragment extends Fragment {
    String previousValue;
    EditText textField;
    String savedText;
    EditText inputField;
    String selectedValue;
}
