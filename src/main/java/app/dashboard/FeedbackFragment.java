/*
 * Feedback screen: bindViews wires a text field with a live character counter and a save button,
 * and onClick validates the text and sends it trimmed through AppFeedbackApi. The API callbacks
 * either toast the error or, on status 200, toast the server message and replace the screen with a
 * DashboardFragment. The same request code, 58, is passed to execute and checked in onApiResponse,
 * so both must change together. The toolbar is reset on every resume, and field errors are cleared
 * on pause.
 */
package app.dashboard;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.recode.mybenefitplace.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.activity.ScreenTimerActivity;
import com.rennetra.api.APIBaseClass;
import com.rennetra.api.AppFeedbackApi;
import com.tarento.android.bean.ConnectionResponse;

import util.AnalyticsLogger;
import util.AppPreferences;
import util.LoadingDialog;

public class FeedbackFragment extends BaseFragment implements View.OnClickListener {
    private TextView countText;
    private EditText feedbackInput;
    /**
     * Starts non-empty, so refreshTitle falls back to the stored feature_name or the dialog app
     * name only if this is cleared to empty.
     */
    private String title = "Feedback";
    private TextView saveButton;

    private void submitFeedback() {
        // Sends the trimmed text. The result arrives in onApiResponse or onApiError, with this
        // fragment as the callback.
        new AppFeedbackApi(getActivity(), this.feedbackInput.getText().toString().trim())
                .execute(58, this);
    }

    /**
     * Exit path after a successful submit: logs screen time under the given label, clears the
     * stored feature_name, then replaces the current fragment with a fresh DashboardFragment.
     */
    private void openDashboard(String label) {
        AnalyticsLogger.logScreenTime(getActivity(), "dashboard", "Profile", label, ScreenTimerActivity.getSessionElapsed());
        AppPreferences.getInstance().putString("feature_name", "");
        DashboardFragment dashboardFragment = new DashboardFragment();
        ((BaseActivity) getActivity()).loadFragment("Feedback", "dashboard", "Feedback", dashboardFragment, false);
    }

    private void refreshTitle() {
        if (TextUtils.isEmpty(title)) {
            title = AppPreferences.getInstance().getString("feature_name", getString(R.string.app_name_in_dialog));
        }
        applyToolbarWithTitle(title, false, true, true, false, false, ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));
        ((BaseActivity) getActivity()).setNavigationVisible(false);
    }

    public void clearErrors() {
        try {
            // Runs on the UI thread because it touches the EditText. A null feedbackInput, as
            // before bindViews, is skipped, and failures such as a detached activity are recorded
            // to Crashlytics instead of thrown.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (feedbackInput != null) {
                        feedbackInput.setError(null);
                        feedbackInput.clearFocus();
                    }
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void hideKeyboard() {
        View currentFocus = getActivity().getCurrentFocus();
        if (currentFocus != null) {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    public void bindViews(View view) {
        countText = view.findViewById(R.id.count_text);
        // The counter starts from the resource string and is rewritten as "<length>/500" on each
        // edit.
        countText.setText(getActivity().getResources().getString(R.string._0_500));
        feedbackInput = view.findViewById(R.id.feedback_value);
        feedbackInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                feedbackInput.setError(null);
            }

            // Both hooks clear the error and rewrite the counter. beforeTextChanged sees the text
            // before the edit, so the onTextChanged value is the one left showing: typing a fourth
            // character shows 4/500.
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                try {
                    feedbackInput.setError(null);
                    countText.setText(feedbackInput.getText().length() + "/500");
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                try {
                    feedbackInput.setError(null);
                    countText.setText(feedbackInput.getText().length() + "/500");
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });
        saveButton = view.findViewById(R.id.save_btn);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onApiError(APIBaseClass apiBaseClass, final ConnectionResponse connectionResponse) {
        super.onApiError(apiBaseClass, connectionResponse);
        // Failure UI is shown only while the activity is alive. The loading dialog is hidden
        // first, then the server's error message is toasted on the UI thread.
        if (getActivity() != null && !getActivity().isFinishing()) {
            LoadingDialog.hide(getActivity());
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(getActivity(), connectionResponse.getErrorMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void onApiResponse(final APIBaseClass apiBaseClass, int requestCode) {
        LoadingDialog.dismissAll();
        // Acts only on request code 58 with a non-null response. Any status other than 200 leaves
        // the user on this screen with no message.
        if (requestCode == 58 && getActivity() != null && ((AppFeedbackApi) apiBaseClass).getResponse() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (((AppFeedbackApi) apiBaseClass).getResponse().getStatus_code() == 200) {
                        Toast.makeText(getActivity(), ((AppFeedbackApi) apiBaseClass).getResponse().getMessage(), Toast.LENGTH_SHORT).show();
                        openDashboard("Feedback");
                    }
                }
            });
        }
    }

    public void onClick(View view) {
        hideKeyboard();
        if (view.getId() == R.id.save_btn) {
            // The rater timestamp is written on every save tap, even when validation fails. The
            // captured flag below is set only for non-empty input.
            AppPreferences.getInstance().putLong("App_Rater_Last_Shown", System.currentTimeMillis());
            AnalyticsLogger.logEvent(getActivity(), "ButtonClick", "Submit", "Feedback", "Feedback");
            // Whitespace-only text counts as empty because it is trimmed first. It gets an inline
            // error and focus instead of a request.
            if (feedbackInput != null && !TextUtils.isEmpty(this.feedbackInput.getText().toString().trim())) {
                AppPreferences.getInstance().putBoolean("App_Rater_Feedback_Captured", true);
                feedbackInput.clearFocus();
                submitFeedback();
            } else if (feedbackInput != null) {
                feedbackInput.setError("Feedback Field cannot be empty!");
                feedbackInput.requestFocus();
            }
        }
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_feedback_layout, viewGroup, false);
        bindViews(inflate);
        return inflate;
    }

    public void onPause() {
        super.onPause();
        clearErrors();
    }

    public void onResume() {
        super.onResume();
        // Title and bottom bar are reapplied on every resume rather than once in onCreateView.
        refreshTitle();
    }
}
