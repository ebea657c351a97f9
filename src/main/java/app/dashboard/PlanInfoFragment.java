/*
 * The plan information screen (the plan_info tile): lists the plan types and opens
 * PlanConfigurationFragment for the one tapped, with it as "selected_plan_type". The tile's active
 * message is shown once after the tile opens it.
 */
package app.dashboard;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.recode.mybenefitplace.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.api.APIBaseClass;

import util.AlertDialogs;
import util.AppPreferences;

public class PlanInfoFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is read once per fragment creation from "feature_name", falling back to the
        // plan_info string when no name is stored.
        title = AppPreferences.getInstance().getString("feature_name", getString(R.string.plan_info));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_plan_info, container, false);
        ListView planTypes = view.findViewById(R.id.plan_type_list);
        // Each row is one string from the plan_types array, so the item that onItemClick reads
        // back for a position is always a String.
        planTypes.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.spinner_row,
                getResources().getStringArray(R.array.plan_types)));
        planTypes.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        applyToolbarWithTitle(title, false, true, true, false, false, ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));
        String message = AppPreferences.getInstance().getString("plan_info_active_message", "");
        // An empty message leaves the flag untouched. The flag is set before the alert opens, so
        // later resumes skip the alert even if it was dismissed at once.
        if (!TextUtils.isEmpty(message) && !AppPreferences.getInstance().getBoolean("plan_info_is_dialog_shown", false)) {
            AppPreferences.getInstance().putBoolean("plan_info_is_dialog_shown", true);
            // The dismiss callback does nothing; closing the alert only returns to the list.
            AlertDialogs.showMessage(getActivity(), message, () -> { });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle args = new Bundle();
        // The tapped row's own text becomes the plan type, e.g. tapping the second row passes the
        // second string of plan_types.
        args.putString("selected_plan_type", (String) parent.getItemAtPosition(position));
        PlanConfigurationFragment fragment = new PlanConfigurationFragment();
        fragment.setArguments(args);
        ((BaseActivity) getActivity()).loadFragment("plan_info", "InScreenUIOptions", fragment, true);
    }

    /**
     * No request is made from this screen, so there is no response to handle.
     */
    @Override
    public void onApiResponse(APIBaseClass api, int requestCode) {
    }
}
