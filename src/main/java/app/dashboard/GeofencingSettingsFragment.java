/*
 * Settings screen with three switches: fingerprint login, wellness data consent and replaying the
 * app tour. Each switch is seeded from AppPreferences in onCreateView and again in setupSwitches,
 * which also attaches the listeners, so the first setChecked calls run before any listener exists.
 * Consent lives in the "wellnessConsent" preference. onResume asks the server for the current
 * value (request 64), and moving the switch sends the new value (request 63). onSuccess then
 * writes the outcome back to the preference and mirrors it on the switch. Turning the tour switch
 * on clears the per-user tour flags and replaces this screen with the dashboard.
 */
package app.dashboard;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.recode.mybenefitplace.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.api.APIBaseClass;
import com.rennetra.api.ConsentResponse;
import com.tarento.android.bean.ConnectionResponse;

import util.AnalyticsLogger;
import util.AppPreferences;
import util.AppUtils;
import util.LoadingDialog;

import network.ApiResponse;

import listener.NotificationActionListener;

public class GeofencingSettingsFragment extends BaseFragment implements NotificationActionListener {

    /**
     * Captured in onAttach and used by setupSwitches to resolve the switches' text colours.
     */
    private Context context;
    private Boolean fingerprintEnabled;
    private SwitchCompat fingerprintToggle;
    private SwitchCompat userConsentToggle;
    private SwitchCompat appTourToggle;
    /**
     * Each callConsentApi call replaces this, so onSuccess always reads the consent data of
     * the most recently created request.
     */
    private ConsentResponse consentApi;
    private Boolean wellnessConsented;
    private Boolean fingerprintNotPresent;
    private Boolean showAppTour;
    private String featureName = "";
    /**
     * Both are passed to the ConsentResponse constructor. onResume sets them to false and true for
     * a plain refresh; the consent switch listener sets true and the new checked state.
     * consentValue is also what a successful request 63 or 65 writes to the preference.
     */
    private boolean consentToggled = false;
    private boolean consentValue = false;

    /**
     * Dismisses the loading dialog and shows the connection error text, only while the host
     * activity exists and is not finishing. The toast is posted with runOnUiThread so it is shown
     * on the UI thread whichever thread delivers the callback.
     */
    @Override
    public void onApiError(APIBaseClass api, final ConnectionResponse response) {
        super.onApiError(api, response);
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

    /**
     * Left empty; this screen updates its state in onSuccess.
     */
    @Override
    public void onApiResponse(APIBaseClass api, int requestCode) {

    }

    /**
     * Same handling as onApiError, but for ApiResponse errors. A null response is ignored and
     * leaves the loading dialog as it is.
     */
    @Override
    public void onFailure(final ApiResponse response) {
        if (response != null) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                LoadingDialog.dismiss(getActivity());
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    /**
     * Builds a fresh ConsentResponse from consentToggled and consentValue and runs it with this
     * fragment as listener. Any exception, including the IllegalStateException that
     * requireActivity throws once the fragment is detached, is printed and otherwise ignored.
     */
    private void callConsentApi(boolean isUpdate) {
        try {
            consentApi = new ConsentResponse(requireActivity(), consentToggled, consentValue);

            // 63: consent changed by the user, 64: refresh on resume
            if (isUpdate) {
                consentApi.execute(63, this);
            } else {
                consentApi.execute(64, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets all app tour related preference flags
     */
    private void resetAppTourFlags() {
        // Every key is prefixed with the stored USER_ID, so the flags are kept per user; e.g. a
        // user id "42" gives the key "42DASHBOARD_APP_TOUR_SHOWN".
        String userId = AppPreferences.getInstance().getString("USER_ID", "");

        String dashboardAppTourKey = userId+"DASHBOARD_APP_TOUR_SHOWN";
        String bottomBarAppTourKey = userId + "BOTTOM_BAR_APP_TOUR_SHOWN";
        String talkToADoctorKey = userId + "LANDING_"+ "talk_to_a_doctor";
        String planInfoKey = userId + "LANDING_"+ "plan_info";
        String idCardKey = userId + "LANDING_"+ "your_id_card";
        String inviteFamilyKey = userId + "LANDING_"+ "invite_family";
        String pokitDokKey = userId + "LANDING_"+ "pokitdok";
        String wellnessKey = userId + "LANDING_"+ "wellness";
        String oehubKey = userId + "LANDING_"+ "oehub";
        String benefitsCardKey = userId + "LANDING_"+ "benefits_card";
        String geofencingKey = userId + "LANDING_"+ "setting_geofencing";
        String sideMenuAppTourKey = userId + "SIDE_MENU_APP_TOUR_SHOWN";
        String appTourInfoKey = userId + "APP_TOUR_INFO";
        String isShowcaseSideMenu = userId + "isShowcase_SideMenu";
        String idCardShow = userId + "List_your_id_card_show";
        String inviteFamily = userId + "List_invite_family";
        String continueTour = userId + "continue";

        // All shown and landing flags go to false so each tour step is offered again, while
        // APP_TOUR_INFO and continue are set to true. These writes come after the tour switch
        // listener has set APP_TOUR_INFO to false, so true is what remains.
        AppPreferences.getInstance().putBoolean(dashboardAppTourKey, false);
        AppPreferences.getInstance().putBoolean(bottomBarAppTourKey, false);
        AppPreferences.getInstance().putBoolean(talkToADoctorKey, false);
        AppPreferences.getInstance().putBoolean(planInfoKey, false);
        AppPreferences.getInstance().putBoolean(idCardKey, false);
        AppPreferences.getInstance().putBoolean(inviteFamilyKey, false);
        AppPreferences.getInstance().putBoolean(pokitDokKey, false);
        AppPreferences.getInstance().putBoolean(wellnessKey, false);
        AppPreferences.getInstance().putBoolean(oehubKey, false);
        AppPreferences.getInstance().putBoolean(benefitsCardKey, false);
        AppPreferences.getInstance().putBoolean(geofencingKey, false);
        AppPreferences.getInstance().putBoolean(sideMenuAppTourKey, false);
        AppPreferences.getInstance().putBoolean(appTourInfoKey, true);
        AppPreferences.getInstance().putBoolean(isShowcaseSideMenu, false);
        AppPreferences.getInstance().putBoolean(idCardShow, false);
        AppPreferences.getInstance().putBoolean(inviteFamily, false);
        AppPreferences.getInstance().putBoolean(continueTour, true);
    }

    /**
     * Dispatches on the request code. 64 is the refresh sent from onResume, 63 is the change sent
     * by the consent switch, and 65 is handled like 63. A status code of 200 and a status code of
     * 0 both count as success.
     */
    @Override
    public void onSuccess(ApiResponse apiResponse, int responseCode) {
        switch (responseCode) {
            case 64: {
                // Starts from the stored value, or true if nothing is stored, so a failed or empty
                // refresh rewrites the preference unchanged and only resyncs the switch.
                boolean status = AppPreferences.getInstance().getBoolean("wellnessConsent", Boolean.TRUE);
                try {
                    if (consentApi != null && consentApi.getConsentData() != null) {
                        if (consentApi.getConsentData().getStatusCode() == 200 || consentApi.getConsentData().getStatusCode() == 0) {
                            status = consentApi.getConsentData().getConsentStatus();
                            if (!TextUtils.isEmpty(consentApi.getConsentData().getJoinDate())) {
                                // A parsed value of 0 is not stored, which leaves any earlier
                                // wellness_join_date in place.
                                long joinDate = AppUtils.parseDate(consentApi.getConsentData().getJoinDate());

                                if (joinDate != 0) {
                                    AppPreferences.getInstance().putLong("wellness_join_date", joinDate);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                AppPreferences.getInstance().putBoolean("wellnessConsent", status);
                AppPreferences.getInstance().putBoolean("wellnessConsent", status);
                // Runs whether or not the refresh succeeded, so after every refresh result the
                // switch shows the preference.
                updateConsentSwitch();
                break;
            }
            case 63:
            case 65:
                try {
                    // On a failed status the preference keeps its old value, and
                    // updateConsentSwitch moves the switch back to it, undoing the user's toggle
                    // on screen. When consentApi or its data is null, neither step runs and the
                    // switch keeps the user's choice.
                    if (consentApi != null && consentApi.getConsentData() != null) {
                        if (consentApi.getConsentData().getStatusCode() == 200 ||
                                consentApi.getConsentData().getStatusCode() == 0) {
                            AppPreferences.getInstance().putBoolean("wellnessConsent", consentValue);
                            AppPreferences.getInstance().putBoolean("wellnessConsent", consentValue);
                        }
                        updateConsentSwitch();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * featureName is read from the "feature_name" preference only while it is still empty, falling
     * back to the app name string; later calls reuse the cached value.
     */
    private void setupToolbar() {
        if (TextUtils.isEmpty(featureName))
            featureName = AppPreferences.getInstance().getString("feature_name", getString(R.string.app_name_in_dialog));
        applyToolbarWithTitle(featureName, true, true, true, false, false,
                ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));
    }

    /**
     * Reads the preference rather than taking a parameter, so callers must store the new consent
     * value first, as onSuccess does. The update is posted to the UI thread and skipped when
     * the activity is gone.
     */
    private void updateConsentSwitch() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean status = AppPreferences.getInstance().getBoolean("wellnessConsent", Boolean.TRUE);
                    userConsentToggle.setChecked(status);
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Seeds all three switches from preferences before setupSwitches runs. setupSwitches repeats
     * the reads, and its values are the ones left on screen.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_geofencing_settings, container, false);
        fingerprintEnabled = AppPreferences.getInstance().getBoolean("is_finger_print_enable", false);
        fingerprintToggle = rootView.findViewById(R.id.toggle_btn);
        fingerprintToggle.setChecked(fingerprintEnabled);
        wellnessConsented = AppPreferences.getInstance().getBoolean("wellnessConsent", Boolean.TRUE);
        userConsentToggle = rootView.findViewById(R.id.user_consent_btn);
        userConsentToggle.setChecked(wellnessConsented);
        String userId = AppPreferences.getInstance().getString("USER_ID", "");
        String dashboardAppTourKey = userId+"DASHBOARD_APP_TOUR_SHOWN";
        String sideMenuAppTourKey = userId + "SIDE_MENU_APP_TOUR_SHOWN";
        String bottomBarAppTourKey = userId + "BOTTOM_BAR_APP_TOUR_SHOWN";
        String idCardShowKey = userId + "List_your_id_card_show";
        String inviteFamilyKey = userId + "List_invite_family";
        // The tour switch is on when any of the five per-user flags is still false; e.g. dashboard
        // and side menu shown (true) but bottom bar not shown (false) gives true.
        showAppTour = !AppPreferences.getInstance().getBoolean(dashboardAppTourKey, false)
                || !AppPreferences.getInstance().getBoolean(sideMenuAppTourKey, false)
                || !AppPreferences.getInstance().getBoolean(bottomBarAppTourKey, false)
                || !AppPreferences.getInstance().getBoolean(idCardShowKey,false)
                || !AppPreferences.getInstance().getBoolean(inviteFamilyKey,false);

        appTourToggle = rootView.findViewById(R.id.app_tour_btn);
        appTourToggle.setChecked(showAppTour);
        ((BaseActivity) getActivity()).setToolbarTitle(AppPreferences.getInstance().getString("feature_name", getString(R.string.app_name_in_dialog)));

        setupSwitches(rootView);

        return rootView;
    }

    /**
     * Every resume requests the server's consent state (request 64) with consentToggled false, so
     * the switch is refreshed after returning to this screen; setupToolbar then applies the title.
     */
    @Override
    public void onResume() {
        super.onResume();
        consentToggled = false;
        consentValue = true;
        callConsentApi(false);
        setupToolbar();
    }

    /**
     * Expects an inflated rootView and looks the switches up again by id. Each switch gets its
     * checked state before its listener is attached, so seeding neither logs analytics nor sends a
     * consent request.
     */
    public void setupSwitches(View rootView) {
        final String email = AppPreferences.getInstance().getString("EMAIL_ID", null);

        fingerprintEnabled = AppPreferences.getInstance().getBoolean("is_finger_print_enable", false);
        fingerprintNotPresent = AppPreferences.getInstance().getBoolean("fingerprint_hw_not_present", false);
        fingerprintToggle = rootView.findViewById(R.id.toggle_btn);
        // When the hardware is reported missing, the switch is made non-clickable and greyed out,
        // but it still shows the stored state.
        if (fingerprintNotPresent) {
            fingerprintToggle.setClickable(false);
            fingerprintToggle.setTextColor(ContextCompat.getColor(context, R.color.deactivate_color));
        } else {
            fingerprintToggle.setClickable(true);
            fingerprintToggle.setTextColor(ContextCompat.getColor(context, R.color.settings_text));
        }
        // The shown state comes from AppUtils for the stored email and replaces the
        // is_finger_print_enable value set in onCreateView.
        Boolean enable = AppUtils.isFingerprintEnabled(email);
        fingerprintToggle.setChecked(enable);
        fingerprintToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                AnalyticsLogger.logEvent(getActivity(), "ToggleButton", "FingerPrintSetting", "setting_geofencing");

                // With no stored email the setting is always written as false, whatever the user
                // chose.
                if (email != null) {
                    AppUtils.setFingerprintEnabled(email, isChecked);
                } else {
                    AppUtils.setFingerprintEnabled(email, Boolean.FALSE);
                }
            }
        });

        wellnessConsented = AppPreferences.getInstance().getBoolean("wellnessConsent", Boolean.TRUE);
        userConsentToggle = rootView.findViewById(R.id.user_consent_btn);
        userConsentToggle.setClickable(true);
        userConsentToggle.setTextColor(ContextCompat.getColor(context,R.color.settings_text));
        userConsentToggle.setChecked(wellnessConsented);
        userConsentToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AnalyticsLogger.logEvent(getActivity(),
                        "ToggleButton",
                        "wellnessConsent", "setting_geofencing");
                // Each change is recorded and sent at once as request 63; the switch position is
                // confirmed or reverted when onSuccess runs.
                consentToggled = true;
                consentValue = isChecked;
                callConsentApi(consentToggled);
            }
        });
        String userId = AppPreferences.getInstance().getString("USER_ID", "");
        String dashboardAppTourKey = userId+"DASHBOARD_APP_TOUR_SHOWN";
        String sideMenuAppTourKey = userId + "SIDE_MENU_APP_TOUR_SHOWN";
        String bottomBarAppTourKey = userId + "BOTTOM_BAR_APP_TOUR_SHOWN";
        String idCardShowKey = userId + "List_your_id_card_show";
        // Recomputed here from four of the five flags read in onCreateView. Because it runs later,
        // this result sets the switch's initial state.
        showAppTour = !AppPreferences.getInstance().getBoolean(dashboardAppTourKey, false)
                || !AppPreferences.getInstance().getBoolean(sideMenuAppTourKey, false)
                || !AppPreferences.getInstance().getBoolean(bottomBarAppTourKey, false)
                || !AppPreferences.getInstance().getBoolean(idCardShowKey, false);

        appTourToggle = rootView.findViewById(R.id.app_tour_btn);
        appTourToggle.setClickable(true);
        appTourToggle.setTextColor(ContextCompat.getColor(context,R.color.settings_text));
        appTourToggle.setChecked(showAppTour);
        appTourToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AnalyticsLogger.logEvent(getActivity(),
                        "ToggleButton",
                        "App_tour_prompt", "setting_geofencing");
                // Every change, on or off, writes false to APP_TOUR_INFO and to the dashboard,
                // side menu and bottom bar flags; turning the switch off stops there.
                String userId = AppPreferences.getInstance().getString("USER_ID", "");
                String appTourInfoKey = userId + "APP_TOUR_INFO";
                String dashboardAppTourKey = userId + "DASHBOARD_APP_TOUR_SHOWN";
                String sideMenuAppTourKey = userId + "SIDE_MENU_APP_TOUR_SHOWN";
                String bottomBarAppTourKey = userId + "BOTTOM_BAR_APP_TOUR_SHOWN";
                AppPreferences.getInstance().putBoolean(appTourInfoKey, false);
                AppPreferences.getInstance().putBoolean(dashboardAppTourKey, false);
                AppPreferences.getInstance().putBoolean(sideMenuAppTourKey, false);
                AppPreferences.getInstance().putBoolean(bottomBarAppTourKey, false);
                // Turning the switch on also resets the full set of tour flags, clears
                // feature_name, and replaces this screen with a DashboardFragment whose
                // setting_geofencing argument is true. A failure while switching is sent to
                // Crashlytics rather than thrown.
                if (isChecked) {
                    // Reset all the app tour related flags
                    resetAppTourFlags();

                    try {
                        AppPreferences.getInstance().putString("feature_name", "");
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("setting_geofencing", true);
                        Fragment dashboardFragment = new DashboardFragment();
                        dashboardFragment.setArguments(bundle);
                        ((BaseActivity) getActivity()).loadFragment("setting_geofencing",
                                "setting_geofencing", "Dashboard", dashboardFragment, false);
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            }
        });
    }
}
