/*
 * Medical history form: bindViews reads the current USER_ID, binds the fields and blood-group
 * spinner, then loadFormData fills them from preferences keyed by that id. Save validates name,
 * then age, and sends either AddMedicalHistoryApi or EditMedicalHistoryApi depending on
 * isNewRecord, both under request code 17. On success, handleSaveResponse writes the submitted
 * values back to the same per-user keys and returns to the previous screen. Status 2 instead shows
 * a session-expired alert; dismissing it clears all preferences and restarts at LoginActivity.
 */
package app.dashboard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.recode.mybenefitplace.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.activity.LoginActivity;
import com.rennetra.api.APIBaseClass;
import com.rennetra.api.AddMedicalHistoryApi;
import com.rennetra.api.EditMedicalHistoryApi;
import com.rennetra.model.EditMedicalHistoryModel;
import com.tarento.android.bean.ConnectionResponse;

import java.util.Arrays;
import java.util.List;

import dialog.DialogHelper;
import util.AlertDialogs;
import util.AnalyticsLogger;
import util.AppPreferences;
import util.AppUtils;
import util.LoadingDialog;

public class MedicalHistoryFragment extends BaseFragment implements View.OnClickListener {
   private TextView cancelButton;
   private Spinner bloodGroupSpinner;
   private TextInputEditText weightInput;
   private TextInputEditText medicationInput;
   private TextInputEditText ageInput;
   private TextInputEditText nameInput;
   private TextInputEditText allergiesInput;
   private TextView saveButton;
   /**
    * Replaced in onCreate by the medical_history string, falling back to the stored feature_name
    * when that string is empty.
    */
   private String title = "Medical History";
   /**
    * Holds the spinner's current item text, which is what gets sent and stored as the blood group.
    * It stays null until the spinner reports a selection.
    */
   private String bloodGroup;
   private int selectedIndex;
   /**
    * True until loadFormData finds a stored name, and set back to true if loading throws. It
    * decides whether submitForm uses the add call or the edit call.
    */
   private boolean isNewRecord = true;
   private String userId;
   /**
    * Runs when the session-expired alert is dismissed: wipes every stored preference, not just
    * this user's, then starts LoginActivity with the given flags and finishes this activity.
    */
   DialogHelper.OnTourDismiss sessionExpiredListener = new DialogHelper.OnTourDismiss() {
      @Override
      public void onDismiss() {
         AppPreferences.getInstance().clear();
         Intent intent = new Intent(MedicalHistoryFragment.this.getActivity(), LoginActivity.class);
         intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         MedicalHistoryFragment.this.getActivity().startActivity(intent);
         MedicalHistoryFragment.this.getActivity().finish();
      }
   };
   /**
    * Linear search of the blood_groups_arrays resource for an exact, case-sensitive match. Returns
    * -1 when nothing matches, for example for the empty default read in loadFormData.
    */
   private int findBloodGroupIndex(String bloodGroupName) {
      String[] groups = this.getActivity().getResources().getStringArray(R.array.blood_groups_arrays);
      int index = -1;

      for(int i = 0; i < groups.length; ++i) {
         if (bloodGroupName.equals(groups[i])) {
            index = i;
            break;
         }
      }

      return index;
   }

   /**
    * Runs on the UI thread because it touches views and the loading dialog. Status 2 stops early
    * with the alert and status 1 saves the form. Any other status, or a null model, skips saving
    * but still goes back.
    */
   private void handleSaveResponse(final EditMedicalHistoryModel response) {
      this.getActivity().runOnUiThread(new Runnable() {
         public void run() {
            LoadingDialog.hide(MedicalHistoryFragment.this.getActivity());
            if (response != null) {
               if (response.getStatus_code() == 2) {
                  AlertDialogs.showAlert(MedicalHistoryFragment.this.getActivity(), MedicalHistoryFragment.this.getString(R.string.session_expired), sessionExpiredListener);
                  return;
               }

               if (response.getStatus_code() == 1) {
                  // Age defaults to 0. A non-numeric value is recorded to Crashlytics rather than
                  // thrown, so the other fields are still saved; validateAge normally ensures a
                  // number from 1 to 120 before the request.
                  int age = 0;

                  try {
                     if (!TextUtils.isEmpty(ageInput.getText().toString().trim())) {
                        age = Integer.parseInt(ageInput.getText().toString().trim());
                     }
                  } catch (NumberFormatException e) {
                     FirebaseCrashlytics.getInstance().recordException(e);
                  }

                  // Keys are USER_ID plus a field suffix, the same ones loadFormData reads, so the
                  // next open shows what was just saved.
                  AppPreferences.getInstance().putString(userId + "_user_name", nameInput.getText().toString().trim());
                  AppPreferences.getInstance().putInt(userId + "_user_age", age);
                  AppPreferences.getInstance().putString(userId + "_user_weight", weightInput.getText().toString().trim());
                  AppPreferences.getInstance().putString(userId + "_user_blood_group", bloodGroup);
                  AppPreferences.getInstance().putString(userId + "_user_allergies", allergiesInput.getText().toString().trim());
                  AppPreferences.getInstance().putString(userId + "_user_medication", medicationInput.getText().toString().trim());
               }
            }

            // Leaves the screen after any response except status 2, but only while the activity is
            // alive.
            if (getActivity() != null && !getActivity().isFinishing()) {
               MedicalHistoryFragment.this.getActivity().onBackPressed();
            }

         }
      });
   }

   private void showKeyboard() {
      ((InputMethodManager)this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.nameInput, InputMethodManager.SHOW_FORCED);
   }

   /**
    * Fills each field from its per-user key, defaulting to empty strings and age 0. A missing age
    * therefore shows as "0", which validateAge rejects until the user changes it. The cursor is
    * moved to the end of the name.
    */
   private void loadFormData() {
      try {
         this.nameInput.setText(AppPreferences.getInstance().getString(this.userId + "_user_name", ""));
         this.nameInput.setSelection(this.nameInput.getText().length());
         // A stored name means the record already exists and must be edited
         if (this.nameInput != null && !TextUtils.isEmpty(this.nameInput.getText())) {
            this.isNewRecord = false;
         }

         this.ageInput.setText(AppPreferences.getInstance().getInt(this.userId + "_user_age", 0) + "");
         this.weightInput.setText(AppPreferences.getInstance().getString(this.userId + "_user_weight", ""));
         this.bloodGroupSpinner.setSelection(this.findBloodGroupIndex(AppPreferences.getInstance().getString(this.userId + "_user_blood_group", "")));
         this.allergiesInput.setText(AppPreferences.getInstance().getString(this.userId + "_user_allergies", ""));
         this.medicationInput.setText(AppPreferences.getInstance().getString(this.userId + "_user_medication", ""));
      } catch (Exception e) {
         this.isNewRecord = true;
         FirebaseCrashlytics.getInstance().recordException(e);
      }

   }

   private void updateToolbar() {
      applyToolbarWithTitle(this.title, false, true, false, false, true, ContextCompat.getDrawable(this.getActivity(), R.color.lighter_grey));
      ((BaseActivity)this.getActivity()).setNavigationVisible(false);
   }

   /**
    * Reads every field trimmed, plus the stored authToken; age is sent as the raw string, not the
    * parsed number. Both calls use request code 17, which onApiResponse checks.
    */
   private void submitForm() {
      LoadingDialog.show(this.getActivity(), false);
      String token = AppPreferences.getInstance().getString("authToken", "");
      String name = this.nameInput.getText().toString().trim();
      String age = this.ageInput.getText().toString().trim();
      String weight = this.weightInput.getText().toString().trim();
      String allergies = this.allergiesInput.getText().toString().trim();
      String medication = this.medicationInput.getText().toString().trim();

      if (this.isNewRecord) {
         (new AddMedicalHistoryApi(this.getActivity(), this.userId, name, age, weight, this.bloodGroup, allergies, medication, token)).execute(17, this);
      } else {
         (new EditMedicalHistoryApi(this.getActivity(), this.userId, name, age, weight, this.bloodGroup, allergies, medication, token)).execute(17, this);
      }

   }

   /**
    * Accepts only a whole number from 1 to 120 after trimming. Empty input shows "Age is
    * required", 0 or negative shows "Age cannot be zero", and above 120 shows "Invalid Age".
    * Non-numeric input such as "2a" fails with no message, only a Crashlytics record. Each shown
    * error also takes focus and turns the hint to the error colour.
    */
   private boolean validateAge() {
      if (TextUtils.isEmpty(this.ageInput.getText().toString().trim())) {
         this.ageInput.setError("Age is required");
         this.ageInput.requestFocus();
         this.ageInput.setHintTextColor(this.getResources().getColor(R.color.design_default_color_error, null));
         return false;
      } else if (!TextUtils.isEmpty(this.ageInput.getText().toString().trim())) {
         try {
            Integer ageValue = Integer.parseInt(this.ageInput.getText().toString().trim());
            if (ageValue < 0 || ageValue == 0) {
               this.ageInput.setError("Age cannot be zero");
               this.ageInput.requestFocus();
               this.ageInput.setHintTextColor(this.getResources().getColor(R.color.design_default_color_error, null));
               return false;
            }

            if (ageValue > 120) {
               this.ageInput.setError("Invalid Age");
               this.ageInput.requestFocus();
               this.ageInput.setHintTextColor(this.getResources().getColor(R.color.design_default_color_error, null));
               return false;
            }
         } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
         }

         return true;
      } else {
         return true;
      }
   }

   /**
    * Checks only that the trimmed name is non-empty, so spaces alone fail.
    */
   private boolean validateName() {
      if (TextUtils.isEmpty(this.nameInput.getText().toString().trim())) {
         this.nameInput.setError("Name is required");
         this.nameInput.requestFocus();
         this.nameInput.setHintTextColor(this.getResources().getColor(R.color.design_default_color_error, null));
         return false;
      } else {
         return true;
      }
   }

   @Override
   public void onApiError(APIBaseClass api, final ConnectionResponse response) {
      super.onApiError(api, response);
      // Hides the loading dialog and toasts the server error only while the activity is alive.
      if (this.getActivity() != null && !this.getActivity().isFinishing()) {
         LoadingDialog.hide(this.getActivity());
         this.getActivity().runOnUiThread(new Runnable() {
            public void run() {
               Toast.makeText(MedicalHistoryFragment.this.getActivity(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
            }
         });
      }

   }

   @Override
   public void onApiResponse(APIBaseClass api, int requestCode) {
      // The dialog is hidden before the request code is checked, so any success callback closes
      // it.
      LoadingDialog.hide(this.getActivity());
      if (requestCode == 17) {
         EditMedicalHistoryApi medicalHistoryApi = (EditMedicalHistoryApi)api;
         // Status 402 hands over to handlePaymentRequired and skips handleSaveResponse, so the
         // screen stays open.
         if (medicalHistoryApi.getResponse().getStatus_code() == 402) {
            AppUtils.handlePaymentRequired(this.getActivity());
            return;
         }

         this.handleSaveResponse(medicalHistoryApi.getResponse());
      }
   }

   public void onClick(View view) {
      // Hides the keyboard on any tap. Cancel goes back; save logs the tap, validates name before
      // age, and submits only if both pass, so age errors are not shown while the name is missing.
      int vid=view.getId();

      this.hideKeyboard();
      if (vid == R.id.cancel_btn) {
         this.getActivity().onBackPressed();
      } else if (vid == R.id.save_btn) {
         AnalyticsLogger.logAction(this.getActivity(), "ButtonClick", this.saveButton.getText().toString(), "EditMedicalHistory");
         if (this.validateName() && this.validateAge()) {
            this.submitForm();
         }
      }

   }

   public void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      this.title = this.getActivity().getResources().getString(R.string.medical_history);
      if (TextUtils.isEmpty(this.title)) {
         this.title = AppPreferences.getInstance().getString("feature_name", this.getString(R.string.app_name_in_dialog));
      }

   }

   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
      View view = inflater.inflate(R.layout.fragment_edit_medical_history, container, false);
      this.bindViews(view);
      this.showKeyboard();
      return view;
   }

   public void onResume() {
      super.onResume();
      this.updateToolbar();
   }

   public void hideKeyboard() {
      View
              currentFocus = this.getActivity().getCurrentFocus();
      if (currentFocus != null) {
         InputMethodManager inputMethodManager = (InputMethodManager)this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
         inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
      }

   }

   public void bindViews(View view) {
      // USER_ID is read first, before loadFormData runs at the end of this method, because every
      // preference key is built from it.
      this.userId = AppPreferences.getInstance().getString("USER_ID", "");
      this.nameInput = (TextInputEditText)view.findViewById(R.id.et_es_medical_history_name);
      this.ageInput = (TextInputEditText)view.findViewById(R.id.et_es_medical_history_age);
      this.weightInput = (TextInputEditText)view.findViewById(R.id.et_es_medical_history_weight);
      this.allergiesInput = (TextInputEditText)view.findViewById(R.id.et_es_medical_history_allergies);
      this.medicationInput = (TextInputEditText)view.findViewById(R.id.et_es_medical_history_medication);
      this.cancelButton = view.findViewById(R.id.cancel_btn);
      this.cancelButton.setOnClickListener(this);
      this.saveButton = view.findViewById(R.id.save_btn);
      this.saveButton.setOnClickListener(this);
      this.bloodGroupSpinner = view.findViewById(R.id.spinner_medical_history_blood_group);
      List
              bloodGroups = Arrays.asList(this.getResources().getStringArray(R.array.blood_groups_arrays));
      ArrayAdapter
              adapter = new ArrayAdapter(this.getActivity(), R.layout.spinner_row, bloodGroups);
      adapter.setDropDownViewResource(R.layout.spinner_row);
      this.bloodGroupSpinner.setAdapter(adapter);
      // Keeps bloodGroup and selectedIndex in step with the spinner. The item text, not the index,
      // is what gets submitted and stored.
      this.bloodGroupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
         public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
            MedicalHistoryFragment.this.selectedIndex = position;
            MedicalHistoryFragment.this.bloodGroup = (String)parent.getItemAtPosition(position);
         }

         public void onNothingSelected(AdapterView<?> parent) {
         }
      });
      // Called last so every field and the spinner adapter exist before values are set into them.
      this.loadFormData();
   }


}
