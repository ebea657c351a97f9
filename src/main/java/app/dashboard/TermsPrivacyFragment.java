package app.dashboard;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.recode.mybenefitplace.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.api.APIBaseClass;

import androidx.core.content.ContextCompat;
import util.AlertDialogs;
import util.AppPreferences;

/**
 * The terms and privacy screen: titled from feature_name, it shows the stored
 * terms_and_privacy_active_message and opens its two halves, the terms of use (WebViewFragment3)
 * and the privacy policy (PrivacyPolicyFragment), whose title-less toolbars keep this title.
 */
public class TermsPrivacyFragment extends BaseFragment {

    private String featureName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (TextUtils.isEmpty(featureName)) {
            featureName = AppPreferences.getInstance().getString("feature_name", getString(R.string.app_name_in_dialog));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_terms_privacy, container, false);
        view.findViewById(R.id.terms_of_use_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).loadFragment("terms_privacy", "InScreenUIOptions", new WebViewFragment3(), true);
            }
        });
        view.findViewById(R.id.privacy_policy_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).loadFragment("terms_privacy", "InScreenUIOptions", new PrivacyPolicyFragment(), true);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String activeMessage = AppPreferences.getInstance().getString("terms_and_privacy_active_message", "");
        if (!TextUtils.isEmpty(activeMessage)) {
            AlertDialogs.showMessage(getActivity(), activeMessage, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        applyToolbarWithTitle(featureName, true, true, true, false, false, ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));
    }

    @Override
    public void onApiResponse(APIBaseClass api, int requestCode) {
    }
}
