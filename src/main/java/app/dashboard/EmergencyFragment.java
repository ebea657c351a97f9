/*
 * The emergency services screen (the emergency_services tile): the switch that shows the emergency
 * widget on the lock screen (LockToggleListener starts and stops LockService) and the ways into
 * EmergencyContactsFragment and MedicalHistoryFragment. The tile's active message is shown once
 * after the tile opens it.
 */
package app.dashboard;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.core.content.ContextCompat;

import com.recode.mybenefitplace.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.api.APIBaseClass;

import util.AlertDialogs;
import util.AppPreferences;

public class EmergencyFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Holds the toolbar title, read once in onCreate from the feature_name preference with the
     * emergency_services string as fallback, and applied again on every resume.
     */
    private String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = AppPreferences.getInstance().getString("feature_name", getString(R.string.emergency_services));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_emergency_services, container, false);
        CompoundButton lockSwitch = view.findViewById(R.id.lock_screen_switch);
        // The saved state is applied before the listener is attached, so restoring it does not
        // fire LockToggleListener or start or stop LockService.
        lockSwitch.setChecked(AppPreferences.getInstance().getBoolean("switch_on", false));
        lockSwitch.setOnCheckedChangeListener(new LockToggleListener(this));
        // Both rows share this fragment's onClick, which tells them apart by view id.
        view.findViewById(R.id.emergency_contacts_row).setOnClickListener(this);
        view.findViewById(R.id.medical_history_row).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        applyToolbarWithTitle(title, false, true, true, false, false, ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));
        String message = AppPreferences.getInstance().getString("emergency_services_active_message", "");
        // The message shows only when it is non-empty and the emergency_is_dialog_shown flag is
        // false. The flag is set before the dialog appears, and this fragment never clears it, so
        // later resumes skip the dialog.
        if (!TextUtils.isEmpty(message) && !AppPreferences.getInstance().getBoolean("emergency_is_dialog_shown", false)) {
            AppPreferences.getInstance().putBoolean("emergency_is_dialog_shown", true);
            AlertDialogs.showMessage(getActivity(), message, () -> { });
        }
    }

    @Override
    public void onClick(View view) {
        // Each row pushes its own screen through the hosting BaseActivity with the same tag
        // arguments; any other view id is ignored.
        if (view.getId() == R.id.emergency_contacts_row) {
            ((BaseActivity) getActivity()).loadFragment("emergency_services", "InScreenUIOptions", new EmergencyContactsFragment(), true);
        } else if (view.getId() == R.id.medical_history_row) {
            ((BaseActivity) getActivity()).loadFragment("emergency_services", "InScreenUIOptions", new MedicalHistoryFragment(), true);
        }
    }

    /**
     * API responses are ignored on this screen.
     */
    @Override
    public void onApiResponse(APIBaseClass api, int requestCode) {
    }
}
