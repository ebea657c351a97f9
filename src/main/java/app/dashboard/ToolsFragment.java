/*
 * Tools screen whose toolbar title is the saved "feature_name" preference, or the app dialog name
 * when none is saved. It has two buttons; each logs an analytics click and opens
 * TandemCareFragment or BestDoctorsFragment through BaseActivity.loadFragment under the
 * "save_dollar" tag. Request failures show the error message as a toast, and completed requests
 * are ignored.
 */
package app.dashboard;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.recode.mybenefitplace.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.api.APIBaseClass;
import com.tarento.android.bean.ConnectionResponse;

import util.AnalyticsLogger;
import util.AppPreferences;
import util.LoadingDialog;

import androidx.core.content.ContextCompat;

public class ToolsFragment extends BaseFragment {
    /**
     * Empty until onCreate fills it; used as the toolbar title.
     */
    private String featureName = "";

    private void setupToolbar() {
        // Called from onResume, so the title and toolbar come back whenever the screen returns to
        // the front.
        applyToolbarWithTitle(featureName, true, true, true, false, false, ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));
    }

    @Override
    public void onApiError(APIBaseClass api, final ConnectionResponse response) {
        super.onApiError(api, response);
        // The dialog and toast run only while the activity is still alive.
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

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the preference only while the title is still empty, so an instance keeps the first
        // value it loads.
        if (TextUtils.isEmpty(featureName)) {
            featureName = AppPreferences.getInstance().getString("feature_name", getString(R.string.app_name_in_dialog));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_tools_layout, container, false);

        view.findViewById(R.id.tandem_care_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.logEvent(getActivity(), "ButtonClick", getString(R.string.save_money), "save_dollar");
                // A new fragment is created on each click, and both buttons go through the same
                // loadFragment tag and arguments.
                TandemCareFragment fragment = new TandemCareFragment();
                ((BaseActivity) getActivity()).loadFragment("save_dollar", "InScreenUIOptions", fragment, true);
            }
        });

        view.findViewById(R.id.best_doc_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.logEvent(getActivity(), "ButtonClick", getString(R.string.second_opinions), "save_dollar");
                BestDoctorsFragment fragment = new BestDoctorsFragment();
                ((BaseActivity) getActivity()).loadFragment("save_dollar", "InScreenUIOptions", fragment, true);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        setupToolbar();
    }
}
