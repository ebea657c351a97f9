/*
 * Fetches a benefits-card response when the view is built and shows it in a RecyclerView as
 * sections: one from the client name, key, logo and client list, then one per plan.
 * fetchBenefitsCard sends the request with the stored token. onApiResponse passes the result to
 * bindBenefitsCard on the UI thread unless its status is 402, and onApiError toasts the error
 * text. bindBenefitsCard branches on status: 200 fills the list, 400 shows the server message
 * instead, and 401 shows a session-expired message that leads to LoginActivity. featureName,
 * filled in onCreate, becomes the toolbar title in onResume and is handed to the adapter.
 */
package app.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.recode.mybenefitplace.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.activity.LoginActivity;
import com.rennetra.api.APIBaseClass;
import com.rennetra.api.BenefitsCardApi;
import com.rennetra.model.BenefitsCardClientModel;
import com.rennetra.model.BenefitsCardPlanModel;
import com.rennetra.model.BenefitsCardResponseModel;
import com.rennetra.model.ListHeaderModel;
import com.tarento.android.bean.ConnectionResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import adapter.BenefitsAdapter;

import dialog.DialogHelper;

import util.AlertDialogs;
import util.AppPreferences;
import util.AppUtils;
import util.LoadingDialog;
import util.NetworkUtils;

public class BenefitsCardFragment extends BaseFragment {
	private BottomNavigationView bottomNavigation;
	private TextView emptyText;
	private BenefitsAdapter benefitsAdapter;
	private RecyclerView benefitsRecyclerView;
	/**
	 * Reread from preferences at each fetch; it is an empty string when no token is stored.
	 */
	private String authToken;
	private String featureName = "";
	/**
	 * Shown with the list on a 200 response and hidden with it on a 400 response.
	 */
	private View dividerView;

	/**
	 * Used only for the 401 session-expired message; dismissing that message clears preferences
	 * and opens LoginActivity.
	 */
	DialogHelper.OnTourDismiss dialogDismissCallback = new DialogHelper.OnTourDismiss()
	{
		@Override
		public void onDismiss() {
			AppPreferences.getInstance().clear();
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			// Together with NEW_TASK, CLEAR_TASK makes LoginActivity the root of a fresh task and
			// removes the existing activities, so Back cannot return to this screen.
			intent.addFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.addFlags(
					Intent.FLAG_ACTIVITY_NEW_TASK);
			getActivity().startActivity(intent);
			getActivity().finish();
		}
	};

	/**
	 * The token is read again on every call, so a token stored since the last fetch is used. The
	 * loading dialog stays up until onApiResponse or onApiError hides it.
	 */
	private void fetchBenefitsCard() {
		authToken = AppPreferences.getInstance().getString("authToken", "");
		LoadingDialog.show(getActivity());
		BenefitsCardApi benefitsCardApi = new BenefitsCardApi(getActivity(), authToken);
		// Request code 24 must match the case handled in onApiResponse.
		benefitsCardApi.execute(24, this);
	}

	/* Distroy all the dialog Boxes */

	private void clearPendingDialogs() {
		AlertDialogs.dismissAll(getActivity().getApplicationContext());
	}

	/**
	 * updateNeeded is true when called from onApiResponse, and the loading dialog is then hidden
	 * first. Each status is matched on the numeric status or the status_code string, numeric
	 * first, and any other status leaves the views unchanged. For example, status 0 with
	 * status_code "401" fails the 200 and 400 tests and reaches the session-expired branch. When
	 * the numeric status does not match, status_code must be non-null because equalsIgnoreCase is
	 * called on it.
	 */
	private void bindBenefitsCard(BenefitsCardResponseModel yourBenefitsResponseModel, boolean updateNeeded) {
		if (updateNeeded) {
			LoadingDialog.hide(getActivity());
		}

		if (yourBenefitsResponseModel.getStatus() == 200
				|| yourBenefitsResponseModel.getStatus_code().equalsIgnoreCase("200")) {// If Api Success
			emptyText.setVisibility(View.GONE);

			benefitsRecyclerView.setVisibility(View.VISIBLE);
			List<ListHeaderModel> listHeaderModelList = new ArrayList<>();
			dividerView.setVisibility(View.VISIBLE);
			// The ArrayList casts here and at setmClientList require getClients to return an
			// ArrayList instance; any other List type throws ClassCastException.
			List<BenefitsCardClientModel> clientModelList = (ArrayList) yourBenefitsResponseModel.getClients();
			// Section 0 is always this client header, and plan sections follow in plan_list order,
			// so a response with two plans yields three sections.
			ListHeaderModel headerModel = new ListHeaderModel();
			headerModel.setHeaderName(yourBenefitsResponseModel.getClient_display_name());
			headerModel.setHeaderKey(yourBenefitsResponseModel.getClient_key());
			headerModel.setJBrokerLogo(yourBenefitsResponseModel.getLogo());
			headerModel.setmClientList((ArrayList<BenefitsCardClientModel>) clientModelList);
			listHeaderModelList.add(headerModel);

			// plan_list must be non-null for the loop; an empty list leaves only the client header
			// section.
			List<BenefitsCardPlanModel> benefitsCardPlanModelList = yourBenefitsResponseModel.getPlan_list();

			/* One section per plan type */
			for (BenefitsCardPlanModel item : benefitsCardPlanModelList) {
				headerModel = new ListHeaderModel();
				headerModel.setHeaderName(item.getPlanType());
				headerModel.setmProviderList(item.getProviders());
				listHeaderModelList.add(headerModel);
			}
				// A new adapter replaces the old one on each bind. It is built only while the
				// activity is alive and not finishing and the RecyclerView is bound.
				if (getActivity() != null && !getActivity().isFinishing()) {
					try {
						if (benefitsRecyclerView != null) {
							benefitsAdapter = new BenefitsAdapter(getActivity(), featureName,  listHeaderModelList);
							benefitsRecyclerView.setAdapter(benefitsAdapter);
						}
					} catch (Exception e) {
						/* Closing Loading Dialog if we get any exception */
						LoadingDialog.hide(getActivity());
						FirebaseCrashlytics.getInstance().recordException(e);
					}
				}


		} else if (yourBenefitsResponseModel.getStatus() == 400
				|| yourBenefitsResponseModel.getStatus_code().equalsIgnoreCase("400")) {
			// The server message is both shown in place of the hidden list and toasted.
			emptyText.setVisibility(View.VISIBLE);
			emptyText.setText(yourBenefitsResponseModel.getMessage());
			benefitsRecyclerView.setVisibility(View.GONE);
			dividerView.setVisibility(View.GONE);
			Toast.makeText(getContext(), yourBenefitsResponseModel.getMessage(), Toast.LENGTH_LONG).show();

		} else if (yourBenefitsResponseModel.getStatus() == 401
				|| yourBenefitsResponseModel.getStatus_code().equalsIgnoreCase("401")) {
			AlertDialogs.showMessage(getActivity(), getString(R.string.session_expired),
					dialogDismissCallback);
		}

	}

	/**
	 * The dismiss callback does nothing, so closing this message triggers no further action here.
	 */
	private void showActiveMessage(String msg){
		AlertDialogs.showMessage(getActivity(), msg, new DialogHelper.OnTourDismiss() {
			@Override
			public void onDismiss() {

			}
		});
	}

	/**
	 * The error is ignored once the activity is gone or finishing. Otherwise the loading dialog is
	 * hidden and the error message is toasted on the main thread.
	 */
	@Override
	public void onApiError(final APIBaseClass apibc, final ConnectionResponse response) {
		super.onApiError(apibc, response);
		if (getActivity() == null || getActivity().isFinishing())
			return;

		/* Closing Loading Dialog if we get any Error Failure from Api */

		LoadingDialog.hide(getActivity());
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getActivity(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
			}
		});

	}

	/**
	 * Only request code 24 is handled; for any other code the method just hides the loading
	 * dialog.
	 */
	@Override
	public void onApiResponse(final APIBaseClass apibc, final int requestCode) {
		/* Closing Loading Dialog if we get any sucess from Api */
		LoadingDialog.hide(getActivity());
		// Binding and the 402 dialog both need a live activity.
		if (getActivity() == null || getActivity().isFinishing())
			return;
		switch (requestCode) {
			case 24:
				// Status 402 (signed in elsewhere) leads to sign-in, not binding. Other codes are ignored.
				if (((BenefitsCardApi) apibc).getResponseModel().getStatus() == 402) {
					AppUtils.handlePaymentRequired(getActivity());
				} else {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							bindBenefitsCard(((BenefitsCardApi) apibc).getResponseModel(), true);
						}
					});
				}
				return;
		}
	}

	/**
	 * The stored benefits_card_active_message is shown only when it is non-empty and
	 * NetworkUtils.isNetworkAvailable returns true.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		String clientMsg = AppPreferences.getInstance().getString("benefits_card_active_message", "");
		if(NetworkUtils.isNetworkAvailable(getActivity()) && !TextUtils.isEmpty(clientMsg)){
			showActiveMessage(clientMsg);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ((TextUtils.isEmpty(featureName))) {
			/* Get Plan Title First Time if featureName is undefined  */
			featureName = AppPreferences.getInstance().getString("feature_name", getString(R.string.app_name_in_dialog));
		}
		/* Store the page index if a value for key benefits_card exists */
		if (BaseActivity.pageIndicatorPositions != null && BaseActivity.pageIndicatorPositions.get("benefits_card") != null) {
			BaseActivity.pageIndicatorPos = BaseActivity.pageIndicatorPositions.get("benefits_card");
			AppPreferences.getInstance().putInt("page_indicator_pos", BaseActivity.pageIndicatorPos);
		}
		bottomNavigation = getActivity().findViewById(R.id.bottom_navigation);
		if (bottomNavigation != null) {
			bottomNavigation.getMenu();
		}
		if (getActivity() instanceof BaseActivity) ((BaseActivity)getActivity()).setToolbarTitle("");

	}

	/**
	 * Every creation of the view starts a new fetch. The views are bound before that, because the
	 * response handler writes to the list, divider and empty text.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_new_benefits_card, container, false);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		benefitsRecyclerView = view.findViewById(R.id.your_benefits_recyclerview);
		dividerView = view.findViewById(R.id.client_logo_divider);
		benefitsRecyclerView.setLayoutManager(layoutManager);
		emptyText = view.findViewById(R.id.tv_feature_not_active);
		fetchBenefitsCard();

		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		LoadingDialog.hide(getActivity());
		clearPendingDialogs();

	}

	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() instanceof BaseActivity) applyToolbarWithTitle(featureName, true, true, true, false,false, ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));
		try {
			// An unset tracker defaults to now. The first test is implied by the second: a stored
			// time more than 2000 ms old is written back unchanged, while a newer, future or unset
			// one is replaced with now. For example, a value 10,000 ms old is kept and one 1,500
			// ms old is reset.
			long time = AppPreferences.getInstance().getLong("App_Rater_Time_Tracker", System.currentTimeMillis());
			if (System.currentTimeMillis() - time > 0L && System.currentTimeMillis() - time > 2000L) {
				AppPreferences.getInstance().putLong("App_Rater_Time_Tracker", time);
			} else {
				AppPreferences.getInstance().putLong("App_Rater_Time_Tracker", System.currentTimeMillis());
			}
		} catch (Exception e) {
			// If reading or comparing throws, the tracker is reset to the current time and the
			// exception is reported.
			AppPreferences.getInstance().putLong("App_Rater_Time_Tracker", System.currentTimeMillis());
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		// The loading dialog is shown on every resume and hidden after 1000 ms from a Timer
		// thread, whatever the fetch result; the timer then ends its thread.
		LoadingDialog.show(getActivity());
		AppPreferences.getInstance().getString("strive_user_type", "");
		final Timer timerObj = new Timer();
		timerObj.schedule(new TimerTask() {
			@Override
			public void run() {
				LoadingDialog.hide(getActivity());
				timerObj.cancel();
			}
		}, 1000L);
	}
}
