package app.dashboard;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.recode.mybenefitplace.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.api.APIBaseClass;
import com.tarento.android.bean.ConnectionResponse;

import androidx.core.content.ContextCompat;

import dialog.DialogHelper;

import util.AlertDialogs;
import util.AnalyticsLogger;
import util.AppPreferences;
import util.LoadingDialog;

public class TalkToDoctorFragment extends BaseFragment {
    /**
     * Starts empty, so onCreate always fills it from the "feature_name" preference; onResume uses
     * it as the toolbar title.
     */
    private String featureName = "";

    /**
     * The package manager signals a missing package by throwing NameNotFoundException, which is
     * recorded to Crashlytics and turned into false.
     */
    private boolean isPackageInstalled(Context context,String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    private void showActiveMessage(String message) {

        // The dismiss callback does nothing, so closing the dialog has no further effect.
        AlertDialogs.showMessage(getActivity(), message, new DialogHelper.OnTourDismiss() {
            @Override
            public void onDismiss() {
            }
        });
    }

    private void openStoreLink(String storePage) {
        // Splits at the first "=" only, so ".../details?id=pkg&hl=en" keeps the tail "pkg&hl=en"
        // whole for trimming below. The only caller passes a URL that contains "=", so index 1
        // exists.
        String[] urlPage = storePage.split("=", 2);
        String packageName = urlPage[1];
        if (!TextUtils.isEmpty(packageName)) {
            // Drops any further query parameters, so "pkg&hl=en" becomes "pkg". A tail that starts
            // with "&" leaves an empty id, which becomes null so that nothing is launched.
            if (packageName.contains("&")) {
                packageName = packageName.split("&", 2)[0];
                if (TextUtils.isEmpty(packageName)) {
                    packageName = null;
                }
            }
        }

        // Launches only while the fragment is attached to an activity that is not finishing,
        // because that activity is the context used to start the intent.
        if (!TextUtils.isEmpty(packageName) && getActivity() != null && !getActivity().isFinishing()) {
            openAppOrStore(getActivity(), packageName);
        }
    }

    public  void openAppOrStore(Context context, String packageName) {
        try {
            Intent intent = null;

            if(isPackageInstalled(context,packageName)){
                try{
                    intent = context.getPackageManager().getLaunchIntentForPackage(packageName);

                    if (intent != null) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                }catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            if (intent == null) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("market://details?id=" + packageName));
            }
            context.startActivity(intent);
        } catch (Exception e) {
            // Launch failed, fall back to the Play Store listing
            Intent playIntent = new Intent(Intent.ACTION_VIEW);
            playIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            playIntent.setData(Uri.parse("market://details?id=" + packageName));
            try {
                context.startActivity(playIntent);
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
    }

    /**
     * This is the error path from the API layer. It hides the loader and shows the response's
     * error message as a long toast on the UI thread, only while the activity is alive.
     */
    @Override
    public void onApiError(APIBaseClass apiBase, ConnectionResponse response) {
        super.onApiError(apiBase, response);
        if (getActivity() != null && !getActivity().isFinishing()) {
            LoadingDialog.hide(getActivity());
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * This fragment sends no API requests, so there is no success response to handle.
     */
    @Override
    public void onApiResponse(APIBaseClass apiBase, int requestCode) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the preference only while featureName is empty, falling back to the app-name
        // string.
        if (TextUtils.isEmpty(featureName)) {
            featureName = AppPreferences.getInstance().getString("feature_name", getString(R.string.app_name_in_dialog));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.activity_talk_to_doctor, container, false);

        fragmentView.findViewById(R.id.phone_call_doctor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPreferences.getInstance().putBoolean("App_Rater_user_action", true);
                AnalyticsLogger.logEvent(getActivity(), "Phone", "Call", "talk_to_a_doctor");
                // The number comes from preferences, with the bundled tele_number string as the
                // fallback. The cast below requires the host activity to be a BaseActivity.
                String number = AppPreferences.getInstance().getString("talk_to_doctor_reference", getString(R.string.tele_number));
                ((BaseActivity) getActivity()).openPhone(number, "talk_to_a_doctor");
            }
        });

        fragmentView.findViewById(R.id.video_call_doctor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPreferences.getInstance().putBoolean("App_Rater_user_action", true);
                AnalyticsLogger.logEvent(getActivity(), "Phone", "Video", "talk_to_a_doctor");
                // Uses the stored URL only if it is non-empty, points at play.google.com and
                // contains "=" so that openStoreLink can split out the id. Otherwise the built-in
                // default URL is used.
                String playStore = AppPreferences.getInstance().getString("talk_to_a_doctor_play_store_url", "https://play.google.com/store/apps/details?id=com.mdlive.mobile&hl=en");
                if (!TextUtils.isEmpty(playStore)
                        && playStore.contains("play.google.com")
                        && playStore.contains("=")) {
                    openStoreLink(playStore);
                } else {
                    openStoreLink("https://play.google.com/store/apps/details?id=com.mdlive.mobile&hl=en");
                }
            }
        });

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        applyToolbarWithTitle(featureName, false, true, true, false, false, ContextCompat.getDrawable(getActivity(), R.drawable.talk_to_a_doctor));
        String message = AppPreferences.getInstance().getString("talk_to_a_doctor_active_message", "");
        // The flag is set before the dialog appears, so the message shows once even if the user
        // leaves without dismissing it. An empty message never opens a dialog.
        if (!TextUtils.isEmpty(message) && !AppPreferences.getInstance().getBoolean("talk_to_doctor_is_dialog_shown", Boolean.FALSE)) {
            AppPreferences.getInstance().putBoolean("talk_to_doctor_is_dialog_shown", true);
            showActiveMessage(message);
        }
    }
}
