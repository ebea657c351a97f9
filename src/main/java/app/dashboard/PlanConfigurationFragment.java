/*
 * Lets the user pick a carrier and then a plan for the plan type given in the "selected_plan_type"
 * argument, and opens PlanSummaryFragment for that pair. Two list views act as drop-downs under
 * the carrier and plan fields: clicking a field or its icon opens or collapses its list, and
 * picking a row fills the field and sets selectedProvider or selectedPlanId. Carriers come from
 * UserInfoStore; choosing one loads that carrier's plans from PlanDataStore into the second list,
 * so a plan can only be picked after a carrier. A summary saved earlier in AppPreferences restores
 * the selection when the view is created, and user info from request 12 is saved locally.
 */
package app.dashboard;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.recode.mybenefitplace.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.api.APIBaseClass;
import com.rennetra.api.UserInfoApi;
import com.rennetra.model.UserInfoModel;
import com.tarento.android.bean.ConnectionResponse;

import org.json.JSONException;
import org.json.JSONObject;

import dialog.DialogHelper;

import util.AlertDialogs;
import util.AnalyticsLogger;
import util.AppPreferences;
import util.AppUtils;
import util.LoadingDialog;
import util.NetworkUtils;
import database.PlanDataStore;
import database.UserInfoStore;

public class PlanConfigurationFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, Animation.AnimationListener {
    private EditText providerInput;
    private EditText planInput;
    private ListView providerList;
    private ListView planList;
    /**
     * Cursors behind the two lists. planCursor is replaced on every carrier selection and stays
     * null until the first one.
     */
    private Cursor providerCursor;
    private Cursor planCursor;
    private RelativeLayout planButtonLayout;
    private String planType;
    private String selectedProvider;
    private String savedProviderName;
    private String savedPlanName;
    /**
     * Id of the chosen plan. It is cleared whenever the carrier changes or the plan list is
     * collapsed, and the summary button checks it.
     */
    private String selectedPlanId;
    private String savedPlanId;
    private int savedProviderPosition;
    private String selectedPlanName;
    private ImageView planIcon;
    private ImageView providerIcon;
    /**
     * When invoked, starts BaseActivity with FLAG_ACTIVITY_CLEAR_TOP, which returns to an existing
     * instance and closes the activities above it.
     */
    private DialogHelper.OnTourDismiss dismissController = new DialogHelper.OnTourDismiss() {
        @Override
        public void onDismiss() {
            Intent intent = new Intent(getActivity(), BaseActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    };
    /**
     * Saves the model on the UI thread; a null model is skipped.
     */
    private void storeUserInfo(final UserInfoModel userInfoModel) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (userInfoModel != null) {
                    UserInfoStore.getInstance().saveUserInfo(userInfoModel);
                    ((SimpleCursorAdapter) providerList.getAdapter()).changeCursor(providerCursor = UserInfoStore.getInstance().getProviders(planType));
                }
            }
        });
    }
    /**
     * planType must be set first, because the carrier cursor is queried for it. That cursor must
     * carry the _id column that CursorAdapter requires. The plan list gets no adapter here;
     * selectProvider gives it one.
     */
    private void setView(View view) {
        providerInput = view.findViewById(R.id.planinfo_select_provider_et_provider);
        providerIcon = view.findViewById(R.id.planinfo_select_provider_iv);
        providerIcon.setOnClickListener(this);
        providerInput.setOnClickListener(this);
        planInput = view.findViewById(R.id.planinfo_select_plan_et_plan);
        planIcon = view.findViewById(R.id.planinfo_select_plan_iv);
        planIcon.setOnClickListener(this);
        planInput.setOnClickListener(this);
        planButtonLayout = view.findViewById(R.id.plan_info_view_button);
        planButtonLayout.setVisibility(View.GONE);
        View btn_findsummary = view.findViewById(R.id.planinfo_findsummary);
        btn_findsummary.setOnClickListener(this);
        providerList = (ListView) view.findViewById(R.id.planinfo_select_providerlist);
        providerCursor = UserInfoStore.getInstance().getProviders(planType);
        SimpleCursorAdapter prvCursorAdapter = new SimpleCursorAdapter(getActivity(),
                R.layout.row_provider_spinner, providerCursor,
                new String[]{"plan_provider_name"}, new int[]{R.id.spinner_provider});
        providerList.setAdapter(prvCursorAdapter);
        providerList.setOnItemClickListener(this);
        planList = (ListView)view. findViewById(R.id.planinfo_select_planlist);
        planList.setOnItemClickListener(this);
    }
    /**
     * Expects JSON stored under "selected_plan_summary_prefs" plus planType, holding an object
     * keyed by planType. For example, for "Vision" the key is "selected_plan_summary_prefsVision"
     * and the value is {"Vision":{"plan_info_plan_id":…}}. A missing field is logged and stops the
     * reading, so fields read before it stay set. Called only after the caller has checked that
     * the stored string is not null.
     */
    private void loadSavedPlan() {
        String planJson =AppPreferences.getInstance().getString("selected_plan_summary_prefs"+ planType, null);
        try {
           JSONObject currentPlan =
                    new JSONObject(planJson).getJSONObject(planType);

            savedPlanId = currentPlan.getString("plan_info_plan_id");
            savedPlanName = currentPlan.getString("plan_info_plan_name");
            savedProviderName = currentPlan.getString("plan_info_provider_name");
        } catch (JSONException e) {
            AnalyticsLogger.logException(getActivity(),e);

        }
    }
    /**
     * Collapses the plan list and returns the field to its placeholder, unselected look. Clearing
     * selectedPlanId makes the summary button ask for a plan again. The plan_info_for_colonial
     * boolean resource picks one of two colour schemes, as in the other selection methods.
     */
    private void resetPlanSelection() {

        planButtonLayout.setVisibility(View.VISIBLE);
        planList.setVisibility(View.GONE);
        planInput.setText(AppUtils.getString(R.string.text_plan_selection));
        selectedPlanId = null;
        if (!getActivity().getResources().getBoolean(R.bool.plan_info_for_colonial)) {
            planInput.setBackgroundResource(R.color.eT_unselected_color);
        } else {
            planInput.setBackgroundResource(R.color.setting_view_color);
            planInput.setTextColor(getActivity().getResources().getColor(R.color.black));
        }

        planInput.setTypeface(null, Typeface.NORMAL);
        planIcon.setImageResource(R.drawable.down);
    }
    private void resetProviderSelection() {
        planButtonLayout.setVisibility(View.VISIBLE);
        providerList.setVisibility(View.GONE);
        providerInput.setText(AppUtils.getString(R.string.text_carrier_selection));
        selectedProvider = null;
        if (!getActivity().getResources().getBoolean(R.bool.plan_info_for_colonial)) {
            providerInput.setBackgroundResource(R.color.eT_unselected_color);
        } else {
            providerInput.setBackgroundResource(R.color.setting_view_color);
            providerInput.setTextColor(getActivity().getResources().getColor(R.color.black));
        }
        providerInput.setTypeface(null, Typeface.NORMAL);
        providerIcon.setImageResource(R.drawable.down);
    }
    /**
     * position is the row clicked in planList, which is backed by planCursor, so the same index
     * yields that plan's name and id.
     */
    private void selectPlan(int position) {

        planButtonLayout.setVisibility(View.VISIBLE);

        planCursor.moveToPosition(position);
        String planName = planCursor.getString(planCursor.getColumnIndex("plan_name"));
        planInput.setText(planName);

        planCursor.moveToPosition(position);
        int planIdColumn = planCursor.getColumnIndex("plan_id");
        selectedPlanId = planCursor.getString(planIdColumn);
        selectedPlanName = planName;

        planList.setVisibility(View.GONE);

        if (!getActivity().getResources().getBoolean(R.bool.plan_info_for_colonial)) {
            planInput.setBackgroundResource(R.color.eT_selected_color);
        } else {
            planInput.setBackgroundResource(R.color.plan_row_color);
            planInput.setTextColor(getResources().getColor(R.color.white));
        }

        planInput.setTypeface(null, Typeface.BOLD);
        planIcon.setImageResource(R.drawable.edit);
    }
    /**
     * Saves position per plan type so onCreateView can reselect the carrier later, and reads the
     * carrier name at that row. It styles the carrier field as chosen and the plan field as not
     * chosen, then loads that carrier's plans by plan_provider_id into a new plan adapter.
     */
    private void selectProvider(int position) {

        if (providerCursor.moveToFirst()) {

        } else {
            providerCursor.moveToFirst();
        }

        AppPreferences.getInstance().putInt("provider_adapter_position" + planType, position);
            providerCursor.moveToPosition(position);
            try {
                int providerNameColumn = providerCursor.getColumnIndex("plan_provider_name");
                selectedProvider = providerCursor.getString(providerNameColumn);

            } catch (Exception e) {
                AnalyticsLogger.logException(getActivity(),e);

            }

        providerInput.setText(selectedProvider);
        providerList.setVisibility(View.GONE);

        // A new carrier invalidates any chosen plan, so the summary button asks for a plan until
        // one is picked again.
        selectedPlanId = null;
        planIcon.setImageResource(R.drawable.down);
        planInput.setClickable(true);
        planIcon.setClickable(true);

        if (!getActivity().getResources().getBoolean(R.bool.plan_info_for_colonial)) {
            providerInput.setBackgroundResource(R.color.emergency_services_text_color);
            planInput.setBackgroundResource(R.color.eT_unselected_color);
        } else {
            providerInput.setBackgroundResource(R.color.plan_row_color);
            providerInput.setTextColor(getActivity().getResources().getColor(R.color.white));
        }

        planInput.setTypeface(null, Typeface.NORMAL);
        providerInput.setTypeface(null, Typeface.BOLD);
        providerIcon.setImageResource(R.drawable.edit);

        providerCursor.moveToPosition(position);
        // If loading fails, the error is logged and planCursor keeps its previous value, which the
        // new adapter then shows.
        try {
            PlanDataStore plansDBHelper = PlanDataStore.getInstance();
            planCursor = plansDBHelper.getPlans(providerCursor.getString(
                    providerCursor.getColumnIndex("plan_provider_id")));
        } catch (Exception e) {
            AnalyticsLogger.logException(getActivity(),e);

        }

        SimpleCursorAdapter plnCursorAdapter = new SimpleCursorAdapter(getActivity(),
                R.layout.row_plan_spinner, planCursor,
                new String[]{"plan_name"}, new int[]{R.id.spinner_plan});
        planList.setAdapter(plnCursorAdapter);

    }

    /**
     * Dismisses the loading dialog and shows the connection error text on the UI thread, only
     * while the host activity exists and is not finishing.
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
     * Request 12 carries user info. A status code of 402 goes to AppUtils.handlePaymentRequired;
     * any other status is saved through storeUserInfo.
     */
    @Override
    public void onApiResponse(APIBaseClass api, int requestCode) {
        switch (requestCode) {
            case 12:
                UserInfoApi userInfoApi = (UserInfoApi) api;
                if (userInfoApi.getUserInfoModel().getStatus_code() == 402) {

                    AppUtils.handlePaymentRequired(getActivity());

                } else {
                    storeUserInfo(userInfoApi.getUserInfoModel());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.planinfo_findsummary:
                // Without a connection the button does nothing. The three checks cover each
                // missing combination: neither chosen, plan without carrier, and carrier without
                // plan. The summary is pushed only when both are set.
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    if (TextUtils.isEmpty(selectedProvider) && TextUtils.isEmpty(selectedPlanId)) {
                        AlertDialogs.showAlert(getActivity(), getString(R.string.select_carrier));
                        return;
                    }
                    if (TextUtils.isEmpty(selectedProvider) && !TextUtils.isEmpty(selectedPlanId)) {
                        AlertDialogs.showAlert(getActivity(), getString(R.string.choose_your_carrier));
                        return;
                    }
                    if (!TextUtils.isEmpty(selectedProvider) && TextUtils.isEmpty(selectedPlanId)) {
                        AlertDialogs.showAlert(getActivity(), getString(R.string.choose_your_plan));
                        return;
                    }
                    AnalyticsLogger.logEvent(getActivity(),
                            "ButtonClick",
                            getString(R.string.view_summary_plan), "PlanConfigure");
                    // PlanSummaryFragment receives the plan type, plan id, carrier name and plan
                    // name, using the same field keys as the saved summary JSON.
                    Bundle bundle = new Bundle();
                    bundle.putString("selected_plan_type", planType);
                    bundle.putString("plan_info_plan_id", selectedPlanId);
                    bundle.putString("plan_info_provider_name", selectedProvider);
                    bundle.putString("plan_info_plan_name", selectedPlanName);
                    Fragment planSummaryFragment = new PlanSummaryFragment();
                    planSummaryFragment.setArguments(bundle);
                    ((BaseActivity) getActivity())
                            .loadFragment("SummaryPlanInfo",
                                    "InScreenUIOptions",
                                    planSummaryFragment, true);
                }
                break;

            case R.id.planinfo_select_plan_et_plan:
            case R.id.planinfo_select_plan_iv:
                // Without a carrier the plan list cannot open, and the plan field and icon are
                // made non-clickable until selectProvider picks one.
                if (TextUtils.isEmpty(selectedProvider)) {
                    planInput.setClickable(false);
                    planIcon.setClickable(false);
                    AlertDialogs.showAlert(getActivity(), getString(R.string.choose_your_carrier));
                } else {
                    // The same click opens a closed list (hiding the carrier list) or collapses an
                    // open one, which also clears the chosen plan.
                    if (planList.getVisibility() == View.VISIBLE) {
                        resetPlanSelection();
                    } else {
                        planList.setVisibility(View.VISIBLE);
                        providerList.setVisibility(View.GONE);
                        planIcon.setImageResource(R.drawable.up);
                    }
                    // selectedPlanName is taken from the field's current text, whichever branch
                    // ran.
                    selectedPlanName = planInput.getText().toString();
                }
                break;

            case R.id.planinfo_select_provider_et_provider:
            case R.id.planinfo_select_provider_iv:
                // Collapsing the carrier list clears both the carrier and the plan. Opening it
                // copies the field's current text into selectedProvider.
                if (providerList.getVisibility() == View.VISIBLE) {
                    resetProviderSelection();
                    resetPlanSelection();
                } else {
                    providerList.setVisibility(View.VISIBLE);
                    planList.setVisibility(View.GONE);
                    providerIcon.setImageResource(R.drawable.up);
                    selectedProvider = providerInput.getText().toString();
                }

                break;

            default:
                break;
        }
    }

    /**
     * The header title follows the plan type: Medical, PPO or HMO Dental, and Vision each get
     * their own title. Other non-empty types leave the header unchanged, and an empty type gets
     * the plain plan-info title. The views are wired only when the argument is present.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_plan_configuration, container, false);
        Bundle args = getArguments();
        if (args != null && args.containsKey("selected_plan_type")) {
            planType = args.getString("selected_plan_type");
            if (!TextUtils.isEmpty(planType)) {
                switch (planType) {
                    case "Medical":
                        ((BaseActivity) getActivity()).setToolbarTitle(getString(R.string.medical) + " " + getString(R.string.plan_info));

                    break;
                    case "PPO Dental":
                    case "HMO Dental":
                        ((BaseActivity) getActivity()).setToolbarTitle(getString(R.string.dental) + " " + getString(R.string.plan_info));
                        break;
                    case "Vision":
                        ((BaseActivity) getActivity()).setToolbarTitle(getString(R.string.vision) + " " + getString(R.string.plan_info));
                        break;
                }
            } else {
                ((BaseActivity) getActivity()).setToolbarTitle(getString(R.string.plan_info));
        }

            setView(view);
            new UserInfoApi(getActivity()).execute(12, this);
            String planJson = AppPreferences.getInstance().getString("selected_plan_summary_prefs" + planType, null);

            // Restoring replays the carrier selection at the saved position (0 if none was saved),
            // which reloads its plans. It then marks both fields as chosen and restores the saved
            // plan id, so the summary button passes its checks.
            if (planJson != null) {
                loadSavedPlan();
                if (savedProviderName != null && savedPlanName != null) {
                    savedProviderPosition = AppPreferences.getInstance().getInt("provider_adapter_position" + planType, 0);
                    selectProvider(savedProviderPosition);
                    planInput.setText(savedPlanName);
                    selectedPlanName = savedPlanName;
                    planInput.setBackgroundResource(R.color.eT_selected_color);
                    planInput.setTypeface(null, Typeface.BOLD);
                    planIcon.setImageResource(R.drawable.edit);

                    providerInput.setText(savedProviderName);
                    providerInput.setBackgroundResource(R.color.eT_selected_color);
                    providerInput.setTypeface(null, Typeface.BOLD);
                    providerIcon.setImageResource(R.drawable.edit);

                    selectedPlanId = savedPlanId;
                }
            }
        }
        return view;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Both lists share this listener; the parent's id tells which one was clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View arg1,
                            int position, long arg3) {

        if (parent.getId() == R.id.planinfo_select_providerlist) {
            selectProvider(position);
        } else if (parent.getId() == R.id.planinfo_select_planlist) {
            selectPlan(position);
        }

    }

    /**
     * Reapplies the toolbar each time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        applyToolbar(true, true, true, false, false,
                ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));
    }
}
