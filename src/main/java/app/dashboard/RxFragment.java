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
 * The prescriptions screen: titled from feature_name, it shows the stored rx_active_message and
 * opens the two prescription links that sign-in stores, shop locally (rx_shop_locally_url) and
 * the 90-day trial (rx_90days_trial_url), each in a web page screen.
 */
public class RxFragment extends BaseFragment {

    private String featureName = "";

    /** The shop-locally link in the find-a-dentist screen's form (not-configured alert when empty). */
    public static class ShopLocallyFragment extends DentistFragment {
        public ShopLocallyFragment() {
            super("rx_shop_locally_url", null);
        }
    }

    /** The 90-day trial link in the same form. */
    public static class TrialFragment extends DentistFragment {
        public TrialFragment() {
            super("rx_90days_trial_url", null);
        }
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
        View view = inflater.inflate(R.layout.fragment_rx, container, false);
        view.findViewById(R.id.rx_shop_locally_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).loadFragment("rx", "InScreenUIOptions", new ShopLocallyFragment(), true);
            }
        });
        view.findViewById(R.id.rx_90days_trial_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).loadFragment("rx", "InScreenUIOptions", new TrialFragment(), true);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String activeMessage = AppPreferences.getInstance().getString("rx_active_message", "");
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
