/*
 * Opens the device's email chooser addressed to the contact address as soon as the view is
 * created, and shows a stored notice on each resume. The loading dialog shown in onCreateView is
 * dismissed at the end of sendContactEmail, whether or not an email app was found. Connection
 * errors only produce a toast, and onApiResponse handles nothing.
 */
package app.dashboard;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.recode.mybenefitplace.R;
import com.rennetra.api.APIBaseClass;
import com.tarento.android.bean.ConnectionResponse;

import androidx.core.content.ContextCompat;
import dialog.DialogHelper;

import util.AnalyticsLogger;
import util.AppPreferences;
import util.LoadingDialog;
import util.AlertDialogs;

public class ContactUsFragment extends BaseFragment {
    private String featureName = "";

    private void sendContactEmail() {
        AnalyticsLogger.logScreenEvent(getActivity(), "ContactUsScreen", "ContactUsScreen", "ContactUs", BaseFragment.elapsedSinceResume());
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        // Address from the contact_us_reference_url preference, else the contact_us_url resource.
        // Only the recipient is set, with no subject or body.
        String emailId = AppPreferences.getInstance().getString("contact_us_reference_url", getResources().getString(R.string.contact_us_url));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailId});
        try {
            startActivity(Intent.createChooser(emailIntent, getString(R.string.sending_mail)));
        } catch (ActivityNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Toast.makeText(getActivity(), R.string.no_email_clients, Toast.LENGTH_SHORT).show();
        }
        LoadingDialog.dismiss(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (TextUtils.isEmpty(featureName)) {
            featureName = AppPreferences.getInstance().getString("feature_name", getString(R.string.app_name_in_dialog));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_us, container, false);
        LoadingDialog.show(getActivity());
        sendContactEmail();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshTitle();
        // Checked on every resume, so a stored message appears again each time the screen resumes.
        String contactUsMessage = AppPreferences.getInstance().getString("contact_us_active_message", "");
        if (!TextUtils.isEmpty(contactUsMessage)) showActiveMessage(contactUsMessage);
    }

    private void refreshTitle() {
        applyToolbarWithTitle(featureName, true, true, true, false, false, ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));
    }

    @Override
    public void onApiError(APIBaseClass baseApi, final ConnectionResponse response) {
        super.onApiError(baseApi, response);
        // The reply can arrive after the screen has closed; return then.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        LoadingDialog.dismiss(getActivity());
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onApiResponse(final APIBaseClass baseApi, final int apiFlag) {

    }

    private void showActiveMessage(String activeMessage) {
        AlertDialogs.showMessage(getActivity(), activeMessage, new DialogHelper.OnTourDismiss() {
            @Override
            public void onDismiss() {

            }
        });
    }
}
