/*
 * Drives a form for adding an emergency contact: a name, a relation picked from a spinner, home,
 * mobile and work numbers, and which of those three numbers is the default. Each phone field has
 * its own TextWatcher that rewrites the digits as "(123) 456-7890" while the user types. Tapping
 * save runs a chain of validators, then sends the contact through AddEmergencyContactsApi under
 * request code 13. The result comes back through onApiResponse or onApiError. On success,
 * handleSaveResponse records the contact in the first or second per-user slot in AppPreferences
 * and leaves the screen.
 */
package app.dashboard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.recode.mybenefitplace.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.activity.LoginActivity;
import com.rennetra.api.APIBaseClass;
import com.rennetra.api.AddEmergencyContactsApi;
import com.rennetra.model.AddEmergencyContactModel;
import com.tarento.android.bean.ConnectionResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dialog.DialogHelper;

import util.AlertDialogs;
import util.AnalyticsLogger;
import util.AppPreferences;
import util.AppUtils;
import util.FileStorage;
import util.LoadingDialog;
import androidx.core.content.ContextCompat;

public class AddEmergencyContactFragment extends BaseFragment implements View.OnClickListener {
    private Spinner relationSpinner;
    private TextInputEditText nameEditText;
    private TextInputEditText homeEditText;
    private TextInputEditText mobileEditText;
    private TextInputEditText workEditText;
    /**
     * Index of the chosen relation, updated by the spinner listener. validateRelation rejects 0,
     * so the first entry of the relation array can never be submitted.
     */
    private int relationPosition;
    private String title = "Add Contact";
    /**
     * Used as the prefix of every per-contact preference key, so the stored contact slots are kept
     * apart for each user ID.
     */
    private String userId;
    private String authToken;
    private TextView saveButton;
    private TextView cancelButton;
    private Spinner defaultContactSpinner;
    /**
     * Set by submitContact from getDefaultPhone and reused by handleSaveResponse, so it holds the
     * unformatted number of whichever field the default spinner pointed at.
     */
    private String defaultContact;
    private String firstContactId;
    /**
     * Server-assigned ID read from a successful save response and stored as a string in a
     * preference slot.
     */
    private int contactId;
    private String secondContactId;
    private String relationName;

    public AddEmergencyContactFragment() {
        new DialogHelper.OnTourDismiss() {
            @Override
            public void onDismiss() {
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_emergency_contacts,
                container, false);
        initViews(rootView);
        showKeyboard();
        return rootView;
    }

    /**
     * Reapplies the toolbar on every resume, so it is set again each time the fragment comes back
     * into view.
     */
    @Override
    public void onResume() {
        super.onResume();
        setupToolbar();
    }

    /**
     * Uses the window token of the view that has focus. When nothing has focus, the keyboard is
     * left as it is.
     */
    public void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Binds the form fields and buttons, fills both spinners and attaches the three phone
     * formatters. It must run before any click or validation, because every other method reads the
     * fields it assigns.
     */
    public void initViews(View rootView) {
        nameEditText = (TextInputEditText) rootView.findViewById(R.id.et_es_contacts_name);
        homeEditText = (TextInputEditText) rootView.findViewById(R.id.et_es_contacts_home);
        mobileEditText = (TextInputEditText) rootView.findViewById(R.id.et_es_contacts_mobile);
        workEditText = (TextInputEditText) rootView.findViewById(R.id.et_es_contacts_work);
        saveButton = rootView.findViewById(R.id.save_btn);
        saveButton.setOnClickListener(this);
        cancelButton = rootView.findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(this);
        userId = AppPreferences.getInstance().getString("USER_ID", "");
        defaultContactSpinner = rootView.findViewById(R.id.default_contacts);
        // The order here fixes the positions that getDefaultPhone switches on: 0 is home, 1 is
        // mobile and 2 is work.
        List<String> spinnerList = new ArrayList<>();
        spinnerList.add(getResources().getString(R.string.emergency_home));
        spinnerList.add(getResources().getString(R.string.emergency_mobile));
        spinnerList.add(getResources().getString(R.string.emergency_work));
        ArrayAdapter<String> defaultAdapter = new ArrayAdapter<>(getActivity(), R.layout
                .spinner_row, spinnerList);
        defaultAdapter.setDropDownViewResource(R.layout.spinner_row);
        defaultContactSpinner.setAdapter(defaultAdapter);

        // Starts at the first, rejected entry until the listener reports a real selection.
        relationPosition = 0;
        relationSpinner = rootView.findViewById(R.id.spinner_es_contacts_relation);
        List<String> benefitList = Arrays.asList(getResources().getStringArray(R.array
                .defaults_relation_arrays));
        ArrayAdapter<String> benefitsPrefAdapter = new ArrayAdapter<>(getActivity(), R.layout
                .spinner_row, benefitList);
        benefitsPrefAdapter.setDropDownViewResource(R.layout.spinner_row);
        relationSpinner.setAdapter(benefitsPrefAdapter);
        // Keeps the index for validation and the item's text, which is sent to the API and stored
        // as the relation name.
        relationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                relationPosition = position;
                relationName = (String) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Each phone field is formatted as "(123) 456-7890" while typing and cleared on deletion
        homeEditText.addTextChangedListener(new TextWatcher() {

            // deleting is set in onTextChanged and read in afterTextChanged. formatting guards
            // against re-entering while the watcher rewrites the field.
            private boolean deleting = false;
            private boolean formatting;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            // Backspace gives before=1 and count=0, which counts as deleting; typing one digit gives
            // before=0 and count=1, which does not.
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (count < before && count < 14) {
                    deleting = true;
                } else {
                    deleting = false;
                }
            }

            // Rebuilds the text from its digits alone. Example: "(123) 4567" becomes "(123)
            // 456-7", and "12345" becomes "(123) 45". A deletion instead empties the whole field.
            @Override
            public void afterTextChanged(Editable editable) {
                if (!deleting) {
                    if (!formatting) {
                        formatting = true;
                        StringBuilder unformatted = new StringBuilder();
                        StringBuilder formatted = new StringBuilder();
                        char[] nums = homeEditText.getText().toString().toCharArray();
                        for (int i = 0; i < nums.length; i++) {
                            if (Character.isDigit(nums[i]))
                                unformatted.append(nums[i]);
                        }
                        // With fewer than three digits the raw text is left as typed, so "12"
                        // stays "12" with no parentheses.
                        if (unformatted.toString().length() < 3) {
                            formatting = false;
                            return;
                        }
                        formatted.append(new String() + "(" + unformatted.toString().substring(0, 3) + ") ");
                        if (unformatted.toString().length() >= 6) {
                            formatted.append(new String() + unformatted.toString().substring(3, 6) + "-");
                            // Only the first ten digits are kept. For example, "12345678901"
                            // becomes "(123) 456-7890" and the eleventh digit is dropped.
                            if (unformatted.toString().length() >= 10) {
                                formatted.append(unformatted.toString().substring(6, 10));
                            } else {
                                formatted.append(unformatted.toString().substring(6));
                            }
                        } else {
                            formatted.append(unformatted.toString().substring(3));
                        }
                        // The listener is detached around setText so that writing the formatted
                        // text does not call this watcher again. The cursor is then moved to the
                        // end.
                        homeEditText.removeTextChangedListener(this);
                        homeEditText.setText(formatted.toString());
                        homeEditText.setSelection(homeEditText.getText().toString().length());
                        homeEditText.addTextChangedListener(this);
                        formatting = false;
                    }
                } else {
                    // Any deletion clears the field completely rather than removing one character
                    // from the formatted text.
                    formatting = false;
                    homeEditText.setText("");
                    homeEditText.addTextChangedListener(this);
                }

            }
        });

        // Same formatting and clear-on-delete rules as the home field, applied to the mobile
        // field.
        mobileEditText.addTextChangedListener(new TextWatcher() {
            private boolean deleting = false;
            private boolean formatting;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (count < before && count < 14) {
                    deleting = true;
                } else {
                    deleting = false;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!deleting) {
                    if (!formatting) {
                        formatting = true;
                        StringBuilder unformatted = new StringBuilder();
                        StringBuilder formatted = new StringBuilder();
                        char[] nums = mobileEditText.getText().toString().toCharArray();
                        for (int i = 0; i < nums.length; i++) {
                            if (Character.isDigit(nums[i]))
                                unformatted.append(nums[i]);
                        }
                        if (unformatted.toString().length() < 3) {
                            formatting = false;
                            return;
                        }
                        formatted.append(new String() + "(" + unformatted.toString().substring(0, 3) + ") ");
                        if (unformatted.toString().length() >= 6) {
                            formatted.append(new String() + unformatted.toString().substring(3, 6) + "-");
                            if (unformatted.toString().length() >= 10) {
                                formatted.append(unformatted.toString().substring(6, 10));
                            } else {
                                formatted.append(unformatted.toString().substring(6));
                            }
                        } else {
                            formatted.append(unformatted.toString().substring(3));
                        }
                        mobileEditText.removeTextChangedListener(this);
                        mobileEditText.setText(formatted.toString());
                        mobileEditText.setSelection(mobileEditText.getText().toString().length());
                        mobileEditText.addTextChangedListener(this);
                        formatting = false;
                    }
                } else {
                    formatting = false;
                    mobileEditText.setText("");
                    mobileEditText.addTextChangedListener(this);
                }

            }
        });

        // Same formatting and clear-on-delete rules as the home field, applied to the work field.
        workEditText.addTextChangedListener(new TextWatcher() {
            private boolean deleting = false;
            private boolean formatting;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (count < before && count < 14) {
                    deleting = true;
                } else {
                    deleting = false;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!deleting) {
                    if (!formatting) {
                        formatting = true;
                        StringBuilder unformatted = new StringBuilder();
                        StringBuilder formatted = new StringBuilder();
                        char[] nums = workEditText.getText().toString().toCharArray();
                        for (int i = 0; i < nums.length; i++) {
                            if (Character.isDigit(nums[i]))
                                unformatted.append(nums[i]);
                        }
                        if (unformatted.toString().length() < 3) {
                            formatting = false;
                            return;
                        }
                        formatted.append(new String() + "(" + unformatted.toString().substring(0, 3) + ") ");
                        if (unformatted.toString().length() >= 6) {
                            formatted.append(new String() + unformatted.toString().substring(3, 6) + "-");
                            if (unformatted.toString().length() >= 10) {
                                formatted.append(unformatted.toString().substring(6, 10));
                            } else {
                                formatted.append(unformatted.toString().substring(6));
                            }
                        } else {
                            formatted.append(unformatted.toString().substring(3));
                        }
                        workEditText.removeTextChangedListener(this);
                        workEditText.setText(formatted.toString());
                        workEditText.setSelection(workEditText.getText().toString().length());
                        workEditText.addTextChangedListener(this);
                        formatting = false;
                    }
                } else {
                    formatting = false;
                    workEditText.setText("");
                    workEditText.addTextChangedListener(this);
                }

            }
        });
    }

    /**
     * Called only after every validator in onClick has passed. It sends the unformatted numbers
     * and stops early, without any request, when the field picked as default is empty.
     */
    private void submitContact(final View v) {
        // Reads the user ID and token again at submit time, so the request carries the values
        // currently stored.
        userId = AppPreferences.getInstance().getString("USER_ID", "");
        authToken = AppPreferences.getInstance().getString("authToken", "");
        // Example: the default spinner is on Mobile but the mobile field is blank. The result is
        // "", the mobile field shows an error and no request is made.
        defaultContact = getDefaultPhone(defaultContactSpinner.getSelectedItemPosition());

        String name = nameEditText.getText().toString().trim();

        String home = homeEditText.getText().toString().trim();
        // The unformatted value replaces the text only when it is non-empty. Otherwise the trimmed
        // text is sent as it is.
        if (!TextUtils.isEmpty(AppUtils.unformatPhoneNumber(home))) {
            home = AppUtils.unformatPhoneNumber(home);
        }
        String mobile = mobileEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(AppUtils.unformatPhoneNumber(mobile))) {
            mobile = AppUtils.unformatPhoneNumber(mobile);
        }
        String work = workEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(AppUtils.unformatPhoneNumber(work))) {
            work = AppUtils.unformatPhoneNumber(work);
        }
        if (!TextUtils.isEmpty(defaultContact)) {
            LoadingDialog.show(getActivity());
            // Detaches the save button's listener, so further taps send no duplicate request while
            // this one is pending; the reply or the error puts it back.
            v.setOnClickListener(null);
            AddEmergencyContactsApi addEmergencyAPI = new AddEmergencyContactsApi(getActivity(), userId, name,
                    home, mobile, work, relationName, defaultContact, authToken);
            // Request code 13 is checked again in onApiResponse to route the reply to this save.
            addEmergencyAPI.execute(13, this);
        }
    }

    /**
     * Fails only when the name and all three numbers are blank. It then marks every field at once
     * and shows a single message.
     */
    private boolean validateContactNotEmpty() {
        nameEditText.setError(null);
        homeEditText.setError(null);
        workEditText.setError(null);
        mobileEditText.setError(null);
        if (TextUtils.isEmpty(nameEditText.getText().toString().trim()) && TextUtils.isEmpty(homeEditText.getText().toString().trim())
                && TextUtils.isEmpty(workEditText.getText().toString().trim()) && TextUtils.isEmpty(mobileEditText.getText().toString().trim())) {
            AppUtils.showMessage(getActivity(), getString(R.string.error_emergency));
            homeEditText.setError(getString(R.string.home_req));
            workEditText.setError(getString(R.string.work_req));
            mobileEditText.setError(getString(R.string.mobile_req));
            nameEditText.setError(getString(R.string.enter_name));
            return false;
        }
        return true;
    }

    /**
     * Requires a non-blank name. On failure it moves focus to the name field.
     */
    private boolean validateName() {
        nameEditText.setError(null);
        if (TextUtils.isEmpty(nameEditText.getText().toString().trim())) {
            nameEditText.setError(getString(R.string.enter_name));
            nameEditText.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * A blank number passes, so optional fields are only checked when they have content.
     */
    private boolean validatePhoneNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return true;
        } else {
            if (!AppUtils.isPhoneNumber(phoneNumber)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks home, then mobile, then work, and stops at the first invalid one. Only that field
     * gets an error and focus.
     */
    private boolean validatePhoneNumbers() {
        homeEditText.setError(null);
        workEditText.setError(null);
        mobileEditText.setError(null);
        if (!validatePhoneNumber(homeEditText.getText().toString().trim())) {
            homeEditText.setError(getActivity().getString(R.string.home_error));
            homeEditText.requestFocus();
            return false;
        }
        if (!validatePhoneNumber(mobileEditText.getText().toString().trim())) {
            mobileEditText.setError(getActivity().getString(R.string.mobile_error));
            mobileEditText.requestFocus();
            return false;
        }
        if (!validatePhoneNumber(workEditText.getText().toString().trim())) {
            workEditText.setError(getActivity().getString(R.string.work_error));
            workEditText.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Shows a message instead of a field error, because a spinner has no error text.
     */
    private boolean validateRelation() {
        if (relationPosition == 0) {
            AppUtils.showMessage(getActivity(), getString(R.string.enter_relation));
            return false;
        }
        return true;
    }

    /**
     * Needs at least one of the three numbers to be filled. Which one is the default is enforced
     * later, in getDefaultPhone.
     */
    private boolean validateAtLeastOnePhone() {
        homeEditText.setError(null);
        workEditText.setError(null);
        mobileEditText.setError(null);
        if (TextUtils.isEmpty(homeEditText.getText().toString().trim()) && TextUtils.isEmpty(mobileEditText.getText().toString().trim())
                && TextUtils.isEmpty(workEditText.getText().toString().trim())) {
            AppUtils.showMessage(getActivity(), getString(R.string.enter_phone));
            homeEditText.setError(getString(R.string.home_req));
            workEditText.setError(getString(R.string.work_req));
            mobileEditText.setError(getString(R.string.mobile_req));
            return false;
        }
        return true;
    }

    /**
     * Maps the default spinner position to a field and returns that field's unformatted number.
     * For an empty field it sets an error and returns "". Any position other than 0, 1 or 2 also
     * returns "".
     */
    private String getDefaultPhone(int position) {
        String defaultContact = "";
        switch (position) {
            case 0:
                String home = homeEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(AppUtils.unformatPhoneNumber(home))) {
                    home = AppUtils.unformatPhoneNumber(home);
                    homeEditText.clearFocus();
                    defaultContact = home;
                    return defaultContact;
                } else {
                    homeEditText.setError("Home Number cannot be empty");
                    homeEditText.requestFocus();
                }
                break;
            case 1:
                String mobile = mobileEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(AppUtils.unformatPhoneNumber(mobile))) {
                    mobile = AppUtils.unformatPhoneNumber(mobile);
                    mobileEditText.clearFocus();
                    defaultContact = mobile;
                    return defaultContact;
                } else {
                    mobileEditText.setError("Mobile Number cannot be empty");
                    mobileEditText.requestFocus();
                }
                break;
            case 2:
                String work = workEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(AppUtils.unformatPhoneNumber(work))) {
                    work = AppUtils.unformatPhoneNumber(work);
                    workEditText.clearFocus();
                    defaultContact = work;
                    return defaultContact;
                } else {
                    workEditText.setError("Work Number cannot be empty");
                    workEditText.requestFocus();
                }
                break;
        }
        return defaultContact;
    }


    /**
     * Runs on the UI thread because the callback may not arrive on it. Status 2 shows the
     * session-expired dialog, status 1 stores the contact and leaves the screen, and a null
     * response only hides the loading dialog.
     */
    private void handleSaveResponse(final AddEmergencyContactModel response) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismiss(getActivity());
                saveButton.setOnClickListener(AddEmergencyContactFragment.this);

                if (response != null) {
                    if (response.getStatus_code() == 2) {
                        AlertDialogs.showMessage(getActivity(),
                                getString(R.string.session_expired), sessionExpiredListener);
                    } else {
                        if (response.getStatus_code() == 1) {
                            String contactName = nameEditText.getText().toString().trim();
                            String home = homeEditText.getText().toString().trim();
                            String mobile = mobileEditText.getText().toString().trim();
                            String work = workEditText.getText().toString().trim();

                            contactId = response.getId();
                            // Both slot IDs are read before the write. The branch below depends on
                            // these earlier values.
                            firstContactId = AppPreferences.getInstance().getString(userId + "_first_contact_id", "");
                            secondContactId = AppPreferences.getInstance().getString(userId + "_second_contact_id", "");
                            // The new ID goes to the first slot if that slot is empty, and
                            // otherwise to the second slot, overwriting any earlier second
                            // contact.
                            if (TextUtils.isEmpty(firstContactId)) {
                                AppPreferences.getInstance().putString(userId + "_first_contact_id", "" + contactId);
                                firstContactId = AppPreferences.getInstance().getString(userId + "_first_contact_id", "");
                            } else {
                                AppPreferences.getInstance().putString(userId + "_second_contact_id", "" + contactId);
                                secondContactId = AppPreferences.getInstance().getString(userId + "_second_contact_id", "");
                            }

                            // Trace of a first save: the first slot was empty, so it now holds the
                            // ID while the second slot is still empty, and the details go under
                            // the "_first_" keys. Trace of a later save: the second slot was just
                            // written, so this test fails and the branch below stores the details
                            // under the "_second_" keys.
                            if (!TextUtils.isEmpty(firstContactId) && TextUtils.isEmpty(secondContactId)) {
                                AppPreferences.getInstance().putString(userId + "_first_contact_id", "" + contactId);
                                AppPreferences.getInstance().putString(userId + "_first_contact_name", contactName);
                                AppPreferences.getInstance().putString(userId + "_first_home_no", home);
                                AppPreferences.getInstance().putString(userId + "_first_mobile_no", mobile);
                                AppPreferences.getInstance().putString(userId + "_first_work_no", work);
                                AppPreferences.getInstance().putString(userId + "_first_contact_relation_name", relationName);
                                AppPreferences.getInstance().putString(userId + "_first_default_contact", defaultContact);
                            } else if (!TextUtils.isEmpty(AppPreferences.getInstance().getString(userId + "_second_contact_id", ""))) {
                                AppPreferences.getInstance().putString(userId + "_second_contact_id", "" + contactId);
                                AppPreferences.getInstance().putString(userId + "_second_contact_name", contactName);
                                AppPreferences.getInstance().putString(userId + "_second_home_no", home);
                                AppPreferences.getInstance().putString(userId + "_second_mobile_no", mobile);
                                AppPreferences.getInstance().putString(userId + "_second_work_no", work);
                                AppPreferences.getInstance().putString(userId + "_second_contact_relation_name", relationName);
                                AppPreferences.getInstance().putString(userId + "_second_default_contact", defaultContact);
                            }

                            // Leaves the form only on status 1. Other status codes keep the user
                            // on the form.
                            getActivity().onBackPressed();
                        }
                    }
                }
            }
        });
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(nameEditText, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Handles the error path. It hides the loading dialog and shows the response's error message,
     * but only while the activity is still alive.
     */
    @Override
    public void onApiError(APIBaseClass api, final ConnectionResponse response) {
        super.onApiError(api, response);
        if(getActivity() != null && !getActivity().isFinishing()){
            LoadingDialog.dismiss(getActivity());
            saveButton.setOnClickListener(this);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(),response.getErrorMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * A status of 402 (HTTP Payment Required) is passed to AppUtils.handlePaymentRequired instead
     * of going through handleSaveResponse.
     */
    @Override
    public void onApiResponse(APIBaseClass api, int request) {
        if (getActivity() == null) return;
        if (request == 13) {
            AddEmergencyContactsApi addEmergencyAPI = (AddEmergencyContactsApi) api;
            if (addEmergencyAPI.getResponse().getStatus_code() == 402) {
                AppUtils.handlePaymentRequired(getActivity());
            } else {
                handleSaveResponse(addEmergencyAPI.getResponse());
            }

        }
    }

    /**
     * title starts as "Add Contact". Only when it is empty does the stored feature name, or else
     * the app-name string, take its place.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (TextUtils.isEmpty(title)) {
            title = AppPreferences.getInstance().getString("feature_name", getString(R.string.app_name_in_dialog));
        }
    }

    /**
     * Casts the host activity to BaseActivity, so this fragment only works inside that activity
     * type.
     */
    private void setupToolbar() {
        ((BaseActivity) getActivity()).setNavigationVisible(false);
        applyToolbarWithTitle(title, false, true, false, false, true,
                ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));

    }

    /**
     * Hides the keyboard before handling any tap, so error messages and the next screen are not
     * covered by it.
     */
    @Override
    public void onClick(View v) {
        hideKeyboard();
        switch (v.getId()) {
            case R.id.save_btn:
                // The validators run in order and the first failure stops the chain. So a blank
                // name is reported before a missing relation, and a missing relation before a bad
                // number.
                if (validateContactNotEmpty()) {
                    if (validateName()) {
                        if (validateRelation()) {
                            if (validateAtLeastOnePhone()) {
                                if (validatePhoneNumbers()) {
                                    AnalyticsLogger.logEvent(getActivity(), "ButtonClick",
                                            saveButton.getText().toString(),
                                            "AddEmergencyContacts");
                                    submitContact(v);
                                }
                            }
                        }
                    }
                }
                break;
            // Cancel leaves without saving, and any typed input is lost.
            case R.id.cancel_btn:
                getActivity().onBackPressed();
                break;
            default:
                break;
        }
    }

    // Clears stored data and returns to the login screen when the session has expired
    DialogHelper.OnTourDismiss sessionExpiredListener =
            new DialogHelper.OnTourDismiss() {
                @Override
                public void onDismiss() {
                    // Clears every stored preference, including the per-user contact slots and the
                    // stored token.
                    AppPreferences.getInstance().clear();
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    // Together these flags start the login screen as the root of a new task, so
                    // back cannot return to this screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                }
            };

}
