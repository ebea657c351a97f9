/*
 * Shows the empty state of the ID card screen: a single add button that opens IdCardAddFragment,
 * and a one-time tour bubble pointing at that button. onResume sets the toolbar and, 600 ms later,
 * shows the bubble unless the user's "List_your_id_card_show" preference is set or the static
 * tourShown flag shows it has already appeared. tourShown is shared by all instances; onCreate and
 * onCreateView reset it to false, and it is set to true just before the bubble is shown.
 * startTourIfNeeded runs a separate tour that requires that same preference to be true, so the two
 * tours never both qualify at the same moment.
 */
package app.dashboard;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.recode.mybenefitplace.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.api.APIBaseClass;
import com.rennetra.util.bubbleshowcase.ArrowPosition;
import com.tarento.android.bean.ConnectionResponse;

import androidx.core.content.ContextCompat;

import listener.NotificationActionListener;

import network.ApiResponse;

import showcase.ShowcaseBuilder;
import showcase.ShowcaseView;

import tour.AppTourHelper;

import util.AnalyticsLogger;
import util.AppPreferences;
import util.AppUtils;
import util.LoadingDialog;

public class IdCardEmptyFragment extends BaseFragment {

    private ImageView addCardButton;
    /**
     * Last bubble built by showTour; it is null until one has been shown.
     */
    private ShowcaseView tourCase = null;

    private BottomNavigationView bottomNav;

    static  boolean tourShown=true;

    /**
     * Shows the app tour bubble pointing at the given view.
     */
    private ShowcaseView showTour(final View view, final String titile, final String msg, final String nextmsg, final String screenPref) {

        // Builds and shows the bubble on the UI thread, with the arrow on the right, black text on
        // the popup color, the close action disabled and an IdCardTourListener for this fragment.
        // When called from the UI thread, as it is from the Handler in onResume, runOnUiThread
        // runs the block at once, so the returned tourCase is the new bubble. Exceptions are
        // printed and swallowed, which leaves tourCase unchanged.
        try {
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {

                        tourCase = new ShowcaseBuilder(getActivity())
                                .title(titile)
                                .description(msg)
                                .arrowPosition(ArrowPosition.RIGHT)
                                .backgroundColor(getActivity().getResources().getColor(R.color.app_tour_popup, null))
                                .textColor(Color.BLACK)
                                .gravity(Gravity.CENTER)
                                .textSize(16)
                                .showOnce(false)
                                .disableTargetClick(false)
                                .disableCloseAction(true)
                                .image(AppUtils.getTourImage(getActivity()))
                                .listener(new IdCardTourListener(IdCardEmptyFragment.this))
                                .targetView(view)
                                .show();



                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return tourCase;
    }

    /**
     * Tells the server through AppTourHelper (request 68) that the tour is done, only in one case:
     * the dashboard, side-menu and bottom-bar tours are all marked shown for this user, the ID card
     * list flag is set, and APP_TOUR_INFO is false. APP_TOUR_INFO defaults to true, so a user with no
     * stored value never sends it. Both listener callbacks do nothing.
     */
    final  void startTourIfNeeded() {


        String user_id = AppPreferences.getInstance().getString("USER_ID", "");

        // Every key is prefixed with the user id, so each user on the device keeps separate tour
        // state.
        String dashboardTourPref = user_id + "DASHBOARD_APP_TOUR_SHOWN";
        String sideMenuTourPref = user_id + "SIDE_MENU_APP_TOUR_SHOWN";
        String bottombarMenuTourPref = user_id + "BOTTOM_BAR_APP_TOUR_SHOWN";
        String idCardTourPref = user_id + "APP_TOUR_INFO";
        String idCard ="List_your_id_card_show";


        boolean isDashboardTourShown = AppPreferences.getInstance().getBoolean(dashboardTourPref, false);
        boolean isSideMenuTourShown = AppPreferences.getInstance().getBoolean(sideMenuTourPref, false);
        boolean isBottombarMenuTourShown = AppPreferences.getInstance().getBoolean(bottombarMenuTourPref, false);
        boolean isIdCardTourShown = AppPreferences.getInstance().getBoolean(idCardTourPref, true);

        boolean isIdCard = AppPreferences.getInstance().getBoolean(user_id+idCard, false);
        if (isDashboardTourShown && isSideMenuTourShown && isBottombarMenuTourShown && isIdCard  && !isIdCardTourShown) {

            AnalyticsLogger.setUserId(getActivity(), user_id);

            AppTourHelper tourUtils = new AppTourHelper(getActivity());
            tourUtils.execute(68, new NotificationActionListener() {
                @Override
                public void onFailure(ApiResponse response) {
                }

                @Override
                public void onSuccess(ApiResponse response, int actionIndex) {
                }
            });
        }
    }


    private void applyToolbarTitle() {

        ((BaseActivity) requireActivity()).setToolbarTitle(getString(R.string.your_id_card));
        applyToolbarWithTitle(getString(R.string.your_id_card), false, true, true, false, false, ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));

        BaseActivity.toolbarView.setVisibility(View.VISIBLE);
    }


    @Override
    public void onApiError(APIBaseClass api, ConnectionResponse response) {
        super.onApiError(api, response);

        // Dismisses the loader and, while the activity is alive, shows the error message as a long
        // toast.
        LoadingDialog.dismiss(getActivity());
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
    public void onApiResponse(APIBaseClass api, int requestCode) {


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bottomNav = (BottomNavigationView) getActivity().findViewById(R.id.bottom_navigation);
        if(bottomNav !=null) {
            bottomNav.getMenu();
        }

        tourShown=false;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset again here, so each newly created view can show the bubble once more.
        tourShown=false;
        // Unlike the concierge screen, this stores the page position on every view creation, not
        // only when the screen is opened from a notification.
        if (BaseActivity.pageIndicatorPositions != null && BaseActivity.pageIndicatorPositions.get("your_id_card") != null) {
            BaseActivity.pageIndicatorPos = BaseActivity.pageIndicatorPositions.get("your_id_card");
            AppPreferences.getInstance().putInt("page_indicator_pos", BaseActivity.pageIndicatorPos);
        }

        // Stores the current time under the app-rater time key each time the view is built.
        AppPreferences.getInstance().putLong("App_Rater_Time_Tracker", System.currentTimeMillis());

        View view = inflater.inflate(R.layout.activity_new_dynamic_id_card_capture, container, false);
        addCardButton = view.findViewById(R.id.add_card_btn);


        addCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The add button sets two app-rater action flags and logs the click. It then shows
                // the loader, stores a new IdCardAddFragment as BaseActivity.currentFragment and
                // loads it; this fragment's onPause dismisses that loader.
                AppPreferences.getInstance().putBoolean("App_Rater_user_action", true);
                AppPreferences.getInstance().putBoolean("App_Rater_user_action_add", true);
                String animKey = "dynamic_idcard";
                AnalyticsLogger.logButtonClick(getActivity(), "ButtonClick", "Camera", animKey);

                LoadingDialog.show(getActivity());

                BaseActivity.currentFragment = new IdCardAddFragment();

                ((BaseActivity) getActivity()).loadFragment("your_id_card_show", "InScreenUIOptions", BaseActivity.currentFragment, true);


            }
        });

        return view;

    }

    @Override
    public void onPause() {
        super.onPause();
        LoadingDialog.dismiss(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        applyToolbarTitle();
        String user_id = AppPreferences.getInstance().getString("USER_ID", "");
        final String idCardPref = user_id + "List_your_id_card_show";

        // Runs on the main thread 600 ms after resume. The preference and the activity are checked
        // when it runs, because either may have changed during the delay.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                boolean isIdCardVisible = AppPreferences.getInstance().getBoolean(idCardPref, false);
                // tourShown is set before showTour is called, so a resume that comes soon after
                // does not show a second bubble.
                if (!isIdCardVisible && !tourShown) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        tourShown = true;

                        String msg = getActivity().getResources().getString(R.string.add_btn_idcard);

                        showTour(addCardButton, "", msg, "", idCardPref);
                    }
                }
            }
        }, 600);

    }
}
