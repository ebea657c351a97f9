/*
 * Edit form for an existing family member. onCreateView reads the member id and original values
 * from the arguments, and initViews wires the fields, date picker, spinners and buttons, then
 * fills them with those values and locks the email field. Submitting validates the text fields and
 * rejects "Select" spinner values, then sends EditInviteFamilyMembersApi with service code 33.
 * onApiResponse sends status 402 to payment handling and any other result to showInviteResult,
 * which handles status 2 by logging out and status 200 by going back. Cancel asks for confirmation
 * only when hasUnsavedChanges reports a difference.
 */
package app.dashboard;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.recode.mybenefitplace.R;
import com.rennetra.activity.LoginActivity;
import com.rennetra.api.APIBaseClass;
import com.rennetra.api.EditInviteFamilyMembersApi;
import com.rennetra.model.EditInviteFamilyModel;
import com.tarento.android.bean.ConnectionResponse;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import dialog.DialogHelper;

import util.AlertDialogs;
import util.AnalyticsLogger;
import util.AppPreferences;
import util.AppUtils;
import util.LoadingDialog;

import androidx.core.content.ContextCompat;

public class EditFamilyMemberFragment extends BaseFragment implements View.OnClickListener {
    private EditText firstNameField;
    private EditText lastNameField;
    private EditText emailField;
    /**
     * Holds either the "dob" argument text or a yyyy-MM-dd date written by updateDobText.
     */
    EditText dobField;
    private Spinner genderSpinner;
    private Spinner relationSpinner;
    private TextView submitButton;
    /**
     * Taken from the "id" argument (0 if missing) and sent to the API to identify the member being
     * edited.
     */
    private int memberId;
    /**
     * The original* values come from the arguments; they prefill the form and are the baseline
     * that hasUnsavedChanges compares against.
     */
    private String originalFirstName;
    private String originalLastName;
    private String originalEmail;
    private String originalDob;
    private String originalGender;
    private String originalRelation;
    /**
     * Updated by the spinner listeners and set to the original values at the end of initViews;
     * these strings are what submitInvite sends.
     */
    private String selectedGender = "";
    private String selectedRelation = "";
    /**
     * Shared by both picker launchers and the date listener, so a reopened picker starts at the
     * last date picked.
     */
    private final Calendar calendar = Calendar.getInstance();

    /**
     * The field's text just before the picker cleared it; the picker's Cancel button puts it back.
     */
    String previousDob = "";
    private final DialogHelper.OnTourDismiss emptyDismissCallback = new DialogHelper.OnTourDismiss() {
        @Override
        public void onDismiss() {

        }
    };

    /**
     * Used when the server reports an expired session: it clears every saved preference, then
     * starts the login screen in a new, cleared task and finishes this activity, so Back cannot
     * return here.
     */
    DialogHelper.OnTourDismiss sessionExpiredCallback = new DialogHelper.OnTourDismiss() {
        @Override
        public void onDismiss() {
            AppPreferences.getInstance().clear();
            Intent intentHome = new Intent(getActivity(), LoginActivity.class);
            intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intentHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intentHome);
            getActivity().finish();
        }
    };

    /**
     * Checks first name, last name, email presence, email format and date of birth in that order.
     * The first failure sets an error, focuses that field and returns false, so only one error
     * shows at a time. Gender and relation are checked separately in onClick.
     */
    private boolean validateForm() {
        String first_name = firstNameField.getText().toString().trim();
        if (TextUtils.isEmpty(first_name)) {
            firstNameField.setError(getString(R.string.enter_first_name_1));
            firstNameField.requestFocus();
            return false;
        }
        String last_name = lastNameField.getText().toString().trim();
        if (TextUtils.isEmpty(last_name)) {
            lastNameField.setError(getString(R.string.enter_last_name_1));
            lastNameField.requestFocus();
            return false;
        }
        String email = emailField.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            emailField.setError(getString(R.string.enter_email_1));
            emailField.requestFocus();
            return false;
        }
        boolean checkEmail = AppUtils.isValidEmail(emailField.getText().toString().trim());
        if (!checkEmail) {
            emailField.setError(getString(R.string.enter_valid_email));
            emailField.requestFocus();
            return false;
        }
        String dob = dobField.getText().toString().trim();
        if (TextUtils.isEmpty(dob)) {
            dobField.setError(getString(R.string.enter_dob_1));
            dobField.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Returns the index of the first exact, case-sensitive match in R.array.gender, or -1 when the
     * gender is empty or not found.
     */
    private int findGenderIndex(String gender) {
        int spinnerPosition = -1; // Default to no selection

        if (!TextUtils.isEmpty(gender)) {
            String[] genders = getActivity().getResources().getStringArray(R.array.gender);

            for (int i = 0; i < genders.length; i++) {
                if (gender.equals(genders[i])) {
                    spinnerPosition = i;
                    break; // Stop loop once match is found
                }
            }
        }
        return spinnerPosition;
    }

    /**
     * Same lookup against R.array.relation, the array the relation spinner's adapter is built
     * from, so the index points to the matching row.
     */
    private int findRelationIndex(String relation) {
        final String[] relations = getActivity().getResources().getStringArray(R.array.relation);

        int spinnerPosition = -1; // Default to no selection
        if (!TextUtils.isEmpty(relation)) {
            for (int i = 0; i < relations.length; i++) {
                if (relation.equals(relations[i])) {
                    spinnerPosition = i;
                    break; // Stop loop once match is found
                }
            }
        }
        return spinnerPosition;
    }

    /**
     * Runs on the UI thread because it touches dialogs and toasts. Status 2 shows the
     * session-expired dialog, whose dismissal logs out. Status 200 shows the server message and
     * pops the screen. Any other status, or a null result, only dismisses the loading dialog.
     */
    private void showInviteResult(final EditInviteFamilyModel result) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismiss(getActivity());
                if (result != null) {
                    if (result.getStatus_code() == 2) {
                        AlertDialogs.showMessage(getActivity(), getString(R.string.session_expired), sessionExpiredCallback);
                        return;
                    }
                    if (result.getStatus_code() == 200) {
                        Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                        getActivity().onBackPressed();
                    }
                }
            }
        });
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(firstNameField, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Yes leaves the screen and No closes the dialog; both first check that the activity is still
     * alive.
     */
    private void confirmCancel() {
        final String message = getString(R.string.cancel_confirm_text);
        final String title = getString(R.string.app_name_in_dialog);
        AlertDialogs.showConfirmDialog(requireActivity(), title, message,
                getString(R.string.yes), getString(R.string.no), false,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            requireActivity().onBackPressed();
                        }
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            dialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Sends the trimmed field values and current spinner strings, with memberId and the saved
     * "authToken" as api_key. Service code 33 marks the reply in onApiResponse.
     */
    private void submitInvite() {
        LoadingDialog.show(getActivity());
        String user_id = AppPreferences.getInstance().getString("USER_ID", "");
        String api_key = AppPreferences.getInstance().getString("authToken", "");
        String first_name = firstNameField.getText().toString().trim();
        String last_name = lastNameField.getText().toString().trim();
        String email = emailField.getText().toString().trim();
        String dob = dobField.getText().toString().trim();
        EditInviteFamilyMembersApi api = newMemberApi(memberId, first_name, last_name, email, selectedGender, dob, selectedRelation, api_key);
        api.execute(33, this);
    }

    /** The request that saves the form: this edit form edits the member, the add form invites one. */
    EditInviteFamilyMembersApi newMemberApi(int id, String firstName, String lastName, String email, String gender,
                                            String dob, String relation, String apiKey) {
        return new EditInviteFamilyMembersApi(getActivity(), id, firstName, lastName, email, gender, dob, relation, apiKey);
    }

    private void updateDobText() {
        hideKeyboard(dobField);
        // Locale.US keeps the digits ASCII on any device locale; for example, a pick of 5 March
        // 2010 becomes "2010-03-05".
        final java.text.SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dobField != null) {
                    dobField.setText(sdf.format(calendar.getTime()));
                }
            }
        });

    }

    /**
     * If the activity is still alive, dismisses the loading dialog and shows the response's error
     * message as a long toast.
     */
    @Override
    public void onApiError(APIBaseClass api, final ConnectionResponse response) {
        super.onApiError(api, response);
        if (getActivity() != null && !getActivity().isFinishing()) {
            LoadingDialog.dismiss(getActivity());
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
                }
            });

        }
    }

    @Override
    public void onApiResponse(APIBaseClass api, int serviceCode) {
        // Dismisses every loading dialog before looking at the result.
        LoadingDialog.dismissAll();
        if (serviceCode == 33) {
            EditInviteFamilyMembersApi inviteFamilyMembersApi = (EditInviteFamilyMembersApi) api;
            // Assumes the response model is present; 402 goes to AppUtils.handlePaymentRequired
            // and every other code to showInviteResult.
            if (inviteFamilyMembersApi.getResponseModel().getStatus_code() == 402) {
                AppUtils.handlePaymentRequired(getActivity());
            } else {
                showInviteResult(inviteFamilyMembersApi.getResponseModel());
            }
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.cancel_btn:
                // Leaves at once when nothing differs from the originals; otherwise asks first.
                if (hasUnsavedChanges()) {
                    confirmCancel();
                } else {
                    requireActivity().onBackPressed();
                }
                break;
            case R.id.invite_family_btn:
                if (validateForm()) {
                    // "Select", in any case, counts as no choice. Gender is checked first, so at
                    // most one toast appears.
                    if (selectedGender.equalsIgnoreCase("Select") || selectedRelation.equalsIgnoreCase("Select")) {
                        hideKeyboard(submitButton);
                        if (selectedGender.equalsIgnoreCase("Select")) {
                            Toast.makeText(requireActivity(), requireActivity().getString(R.string.gender_error), Toast.LENGTH_SHORT).show();
                        } else if (selectedRelation.equalsIgnoreCase("Select")) {
                            Toast.makeText(requireActivity(), requireActivity().getString(R.string.relation_error), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        AnalyticsLogger.logEvent(getActivity(), "SaveButtonClick", submitButton.getText().toString(), "EditEmergencyContacts");
                        submitInvite();
                    }
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_add_invite_family, container, false);
        // Every key is optional: a missing key leaves that original value null, or memberId at 0.
        Bundle payload = getArguments();
        if (payload != null) {
            if (payload.containsKey("id")) {
                memberId = payload.getInt("id");
            }
            if (payload.containsKey("first_name")) {
                originalFirstName = payload.getString("first_name");
            }
            if (payload.containsKey("last_name")) {
                originalLastName = payload.getString("last_name");
            }
            if (payload.containsKey("email")) {
                originalEmail = payload.getString("email");
            }
            if (payload.containsKey("dob")) {
                originalDob = payload.getString("dob");
            }
            if (payload.containsKey("gender")) {
                originalGender = payload.getString("gender");
            }
            if (payload.containsKey("relation")) {
                originalRelation = payload.getString("relation");
            }

        }
        initViews(view);
        showKeyboard();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (submitButton != null) {
            hideKeyboard(submitButton);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        applyToolbar(false, true, false, false, true, ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));
    }

    public void initViews(View view) {

        // Writes the picked day into the shared calendar and compares it with now. compareTo is
        // negative only when the pick is later than the current moment, so a future date gets an
        // error and any other date is written to the field. Picking today passes because the
        // calendar keeps its earlier time of day. setMaxDate below already limits picks; this
        // check is a second guard.
        final DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                try {
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, monthOfYear);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    Date calendarTime = calendar.getTime();
                    Date currentDate = new Date();
                    int cal = currentDate.compareTo(calendarTime);
                    if (cal < 0) {
                        dobField.setError(getString(R.string.enter_dob_2));
                        dobField.requestFocus();
                    } else {
                        updateDobText();
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        };
        firstNameField = (TextInputEditText) view.findViewById(R.id.fname);
        lastNameField = (TextInputEditText) view.findViewById(R.id.lname);
        emailField = (TextInputEditText) view.findViewById(R.id.email);
        dobField = (TextInputEditText) view.findViewById(R.id.dob_tv);
        // Opens the same picker as the click listener below, so the picker appears when the field
        // gains focus and also when it is tapped while already focused.
        dobField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    try {
                        if (dobField != null && !TextUtils.isEmpty(dobField.getText())) {
                            previousDob = Objects.requireNonNull(dobField.getText()).toString();
                        }
                        // The field is emptied while the picker is open; only the picker's Cancel
                        // button restores previousDob.
                        dobField.setText("");
                        hideKeyboard(dobField);
                        DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                                dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dobField.setText(previousDob);
                            }
                        });
                        // Limits the picker to dates up to now.
                        dialog.getDatePicker().setMaxDate(new Date().getTime());
                        dialog.show();
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            }
        });
        dobField.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (dobField != null && !TextUtils.isEmpty(dobField.getText())) {
                        previousDob = Objects.requireNonNull(dobField.getText()).toString();
                    }
                    dobField.setText("");
                    hideKeyboard(dobField);

                    DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                            dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dobField.setText(previousDob);
                        }
                    });

                    dialog.getDatePicker().setMaxDate(new Date().getTime());
                    dialog.show();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });

        genderSpinner = view.findViewById(R.id.gender_spinner);
        List<String> gender_array = Arrays.asList(getResources().getStringArray(R.array.gender));

        ArrayAdapter<String> aa = new ArrayAdapter<String>(getActivity(), R.layout.spinner_row, gender_array);
        aa.setDropDownViewResource(R.layout.spinner_row);
        genderSpinner.setAdapter(aa);

        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View itemView, int position,
                                       long id) {
                // Stores the item's display string, not its position.
                selectedGender = (String) parent.getItemAtPosition(position);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        relationSpinner = view.findViewById(R.id.relationship_spinner);
        List<String> relation_array = Arrays.asList(getResources().getStringArray(R.array.relation));


        ArrayAdapter<String> aar = new ArrayAdapter<String>(getActivity(), R.layout.spinner_row, relation_array);
        aar.setDropDownViewResource(R.layout.spinner_row);
        relationSpinner.setAdapter(aar);

        relationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View itemView, int position,
                                       long id) {
                selectedRelation = (String) parent.getItemAtPosition(position);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        submitButton = view.findViewById(R.id.invite_family_btn);
        // The label says update because this form edits an existing member.
        submitButton.setText(getResources().getString(R.string.update));
        submitButton.setOnClickListener(this);
        submitButton = view.findViewById(R.id.cancel_btn);
        submitButton.setOnClickListener(this);


        firstNameField.setText(originalFirstName);
        lastNameField.setText(originalLastName);
        dobField.setText(originalDob);
        genderSpinner.setSelection(findGenderIndex(originalGender));
        relationSpinner.setSelection(findRelationIndex(originalRelation));
        // Starts the selections as the original strings rather than what the spinners currently
        // show.
        selectedGender = originalGender;
        selectedRelation = originalRelation;
        emailField.setText(originalEmail);
        // Email cannot be edited here; it is greyed out and disabled, though hasUnsavedChanges
        // still compares it.
        emailField.setTextColor(ContextCompat.getColor(getActivity(), R.color.lighter_grey_new));
        emailField.setEnabled(false);

    }

    /**
     * Returns true when any field differs from its original, ignoring case, and also whenever
     * either side of a pair is empty. For example, original first name "Ann" against field "ann"
     * counts as unchanged, but an empty original date of birth always counts as changed. Gender
     * and relation compare the selected strings, not spinner positions.
     */
    public boolean hasUnsavedChanges() {

        String first_name = firstNameField.getText().toString().trim();
        String last_name = lastNameField.getText().toString().trim();
        String email = emailField.getText().toString().trim();
        String dob = dobField.getText().toString().trim();

        return (TextUtils.isEmpty(originalFirstName) || TextUtils.isEmpty(first_name) || !originalFirstName.equalsIgnoreCase(first_name))
                || (TextUtils.isEmpty(originalLastName) || TextUtils.isEmpty(last_name) || !originalLastName.equalsIgnoreCase(last_name))
                || (TextUtils.isEmpty(originalEmail) || TextUtils.isEmpty(email) || !originalEmail.equalsIgnoreCase(email))
                || (TextUtils.isEmpty(originalDob) || TextUtils.isEmpty(dob) || !originalDob.equalsIgnoreCase(dob))
                || (TextUtils.isEmpty(originalGender) || TextUtils.isEmpty(selectedGender) || !originalGender.equalsIgnoreCase(selectedGender))
                || (TextUtils.isEmpty(originalRelation) || TextUtils.isEmpty(selectedRelation) || !originalRelation.equalsIgnoreCase(selectedRelation))
                ;
    }
}
