/*
 * Responds to a toggle by logging an analytics event and then starting or stopping LockService,
 * and records the choice under the "switch_on" and "isLockEnabled" preference keys. The owner's
 * fragment supplies the activity and the strings, so it must be attached when the toggle changes.
 */
package app.dashboard;

import android.content.Intent;
import android.widget.CompoundButton;

import com.recode.mybenefitplace.R;
import com.rennetra.services.LockService;

import util.AnalyticsLogger;
import util.AppPreferences;

class LockToggleListener implements CompoundButton.OnCheckedChangeListener {
    final EmergencyFragment owner;

    LockToggleListener(EmergencyFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(final CompoundButton button, final boolean isChecked) {
        AnalyticsLogger.logEvent(
            this.owner.getActivity(),
            "ToggleButton",
            this.owner.getString(R.string.enable_widget_on_lock_screen),
            "EmergencyServicesScreen"
        );
        // Enabling writes "switch_on" before starting the service and "isLockEnabled" after it.
        // Disabling clears both flags before stopping the service.
        if (isChecked) {
            AppPreferences.getInstance().putBoolean("switch_on", true);
            this.owner.getActivity().startService(new Intent(this.owner.getActivity(), LockService.class));
            AppPreferences.saveBoolean("isLockEnabled", true);
        } else {
            AppPreferences.getInstance().putBoolean("switch_on", false);
            AppPreferences.saveBoolean("isLockEnabled", false);
            this.owner.getActivity().stopService(new Intent(this.owner.getActivity(), LockService.class));
        }

    }
}
