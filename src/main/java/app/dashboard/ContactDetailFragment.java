/*
 * Shows one stored emergency contact: the "position" argument picks the slot (2 the second, any
 * other value the first) whose name, relation, numbers and default number EmergencyContactsFragment
 * and AddEmergencyContactFragment keep under USER_ID + "_first_" / "_second_" keys.
 */
package app.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.recode.mybenefitplace.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.api.APIBaseClass;

import util.AppPreferences;

/**
 * Fills the layout's six text views from the chosen contact slot each time the view is created,
 * showing empty text for any key that has not been stored. The fragment sends no requests, and
 * each time it comes to the front it hides the navigation and sets its own toolbar.
 */
public class ContactDetailFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_detail, container, false);
        // Missing arguments or a missing "position" key give 0, which picks the first slot; only 2
        // picks the second, so 1 or 3 also read "_first_".
        int position = getArguments() != null ? getArguments().getInt("position", 0) : 0;
        // For position 2 the prefix is USER_ID followed by "_second_", and each field key below
        // adds a suffix such as "contact_name".
        String slot = AppPreferences.getInstance().getString("USER_ID", "") + (position == 2 ? "_second_" : "_first_");
        AppPreferences prefs = AppPreferences.getInstance();
        ((TextView) view.findViewById(R.id.contact_detail_name)).setText(prefs.getString(slot + "contact_name", ""));
        ((TextView) view.findViewById(R.id.contact_detail_relation)).setText(prefs.getString(slot + "contact_relation_name", ""));
        ((TextView) view.findViewById(R.id.contact_detail_home)).setText(prefs.getString(slot + "home_no", ""));
        ((TextView) view.findViewById(R.id.contact_detail_mobile)).setText(prefs.getString(slot + "mobile_no", ""));
        ((TextView) view.findViewById(R.id.contact_detail_work)).setText(prefs.getString(slot + "work_no", ""));
        ((TextView) view.findViewById(R.id.contact_detail_default)).setText(prefs.getString(slot + "default_contact", ""));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).setNavigationVisible(false);
        applyToolbarWithTitle(getString(R.string.contact_details), false, true, false, false, true,
                ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));
    }

    /**
     * Left empty because this fragment starts no API request.
     */
    @Override
    public void onApiResponse(APIBaseClass api, int requestCode) {
    }
}
