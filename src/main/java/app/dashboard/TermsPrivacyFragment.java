package app.dashboard;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.recode.mybenefitplace.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.api.APIBaseClass;

import androidx.core.content.ContextCompat;
import util.AlertDialogs;
import util.AppPreferences;

/**
 * The terms and privacy screen: titled from feature_name, it shows the stored
 * terms_and_privacy_active_message and opens its two halves, the terms of use (TermsOfUseFragment)
 * and the privacy policy (PrivacyPolicyFragment), whose title-less toolbars keep this title.
 * RxFragment is the same two-choice screen with its own message and links.
 */
public class TermsPrivacyFragment extends BaseFragment {

    private String featureName = "";

    /** The tile's key, under which both choices open. */
    protected String featureKey() {
        return "terms_privacy";
    }

    protected String activeMessageKey() {
        return "terms_and_privacy_active_message";
    }

    /** The two buttons' labels. */
    protected int[] labels() {
        return new int[]{R.string.web_terms_of_use_label, R.string.web_privacy_policy_label};
    }

    /** The screen the first (0) or second (1) button opens. */
    protected Fragment choice(int which) {
        return which == 0 ? new TermsOfUseFragment() : new PrivacyPolicyFragment();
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
        View view = inflater.inflate(R.layout.fragment_two_choices, container, false);
        int[] ids = {R.id.first_choice_btn, R.id.second_choice_btn};
        for (int i = 0; i < ids.length; i++) {
            final int which = i;
            Button button = view.findViewById(ids[i]);
            button.setText(labels()[i]);
            button.setOnClickListener(v -> ((BaseActivity) getActivity()).loadFragment(featureKey(), "InScreenUIOptions", choice(which), true));
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String activeMessage = AppPreferences.getInstance().getString(activeMessageKey(), "");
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
