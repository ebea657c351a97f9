/*
 * Shows the plan chosen in PlanConfigurationFragment (plan type, carrier and plan from its
 * arguments) and keeps the choice under "selected_plan_summary_prefs" + plan type, as
 * {"<type>": {"plan_info_plan_id", "plan_info_plan_name", "plan_info_provider_name"}}, which
 * PlanConfigurationFragment restores the next time it opens for that type.
 */
package app.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.recode.mybenefitplace.R;
import com.rennetra.api.APIBaseClass;

import org.json.JSONException;
import org.json.JSONObject;

import util.AnalyticsLogger;
import util.AppPreferences;

public class PlanSummaryFragment extends BaseFragment {
    private String planType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_plan_summary, container, false);
        // Arguments must be set before the view is created, since every value below is read from
        // them.
        Bundle args = getArguments();
        planType = args.getString("selected_plan_type");
        String planId = args.getString("plan_info_plan_id");
        String providerName = args.getString("plan_info_provider_name");
        String planName = args.getString("plan_info_plan_name");
        ((TextView) view.findViewById(R.id.plan_summary_type)).setText(planType);
        ((TextView) view.findViewById(R.id.plan_summary_provider)).setText(providerName);
        ((TextView) view.findViewById(R.id.plan_summary_plan)).setText(planName);
        try {
            // A null argument value is left out of the stored object, because org.json drops a key
            // put with null.
            JSONObject plan = new JSONObject().put("plan_info_plan_id", planId).put("plan_info_plan_name", planName)
                    .put("plan_info_provider_name", providerName);
            // The storage key is the prefix plus the plan type, so each type keeps one saved
            // choice and a later save for the same type overwrites it. For example, type T is
            // stored under selected_plan_summary_prefsT.
            AppPreferences.getInstance().putString("selected_plan_summary_prefs" + planType,
                    new JSONObject().put(planType, plan).toString());
        } catch (JSONException e) {
            // A null plan type makes the outer put throw, so nothing is stored. The failure is
            // only logged, and the summary still shows.
            AnalyticsLogger.logException(getActivity(), e);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // planType was set in onCreateView, which runs before onResume, so the title is the plan
        // type followed by the plan_info label.
        applyToolbarWithTitle(planType + " " + getString(R.string.plan_info), true, true, true, false, false,
                ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));
    }

    /**
     * No request is made from this screen.
     */
    @Override
    public void onApiResponse(APIBaseClass api, int requestCode) {
    }
}
