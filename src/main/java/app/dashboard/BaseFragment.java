/*
 * Shared base for the dashboard screens. It turns API results into error toasts and dialogs, keeps
 * the bottom navigation in step with the current screen, and styles the host toolbar. On each
 * resume it decides whether to show a welcome, a network warning or an app-rating prompt. Much of
 * its state is static or in AppPreferences: lastResumeTime, BaseActivity.currentFragment and
 * pageIndicatorPositions, plus rater keys such as last_app_rater_visible, App_Rater_user_action and
 * App_Rater_Time_Tracker. Rating runs onResume, then checkRatingEligibility, then
 * requestRatingPrompt, which uses either the Play in-app review flow or a yes/no popup. The
 * toolbar helpers cast the host to BaseActivity, so they only work inside it.
 */
package app.dashboard;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.recode.mybenefitplace.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.activity.LoginActivity;
import com.rennetra.activity.ScreenTimerActivity;
import com.rennetra.api.APIBaseClass;
import com.rennetra.api.AppFeedbackApi;
import com.rennetra.model.DecryptResponse;
import com.tarento.android.bean.ConnectionResponse;

import dialog.DialogHelper;
import callbacks.ApiCallback;
import util.AlertDialogs;
import util.AnalyticsLogger;
import util.AppPreferences;
import util.AppUtils;
import util.LoadingDialog;
import util.NetworkUtils;
import com.google.gson.Gson;
import com.google.android.gms.tasks.Task;

public abstract class BaseFragment extends Fragment implements ApiCallback {

    /**
     * Static, so it is shared by every instance. onResume sets it to the current time, while
     * onStart, onPause and every read through computeResumeDuration set it to 0. A value of 0
     * means no resume is on record.
     */
    private static long lastResumeTime = 0;

    /**
     * FLAG_ACTIVITY_CLEAR_TOP makes an existing BaseActivity in the task come forward and finishes
     * the activities above it, rather than stacking a second copy.
     */
    DialogHelper.OnTourDismiss homeRedirectListener = new DialogHelper.OnTourDismiss() {
        @Override
        public void onDismiss() {
            Intent intent = new Intent(getActivity(), BaseActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onApiError(APIBaseClass request, final ConnectionResponse response) {

        // Dismissed before any branch, so no loading dialog is left on screen whatever the
        // response code.
        LoadingDialog.dismiss(getActivity());
        // Every branch needs the activity, so a reply after the user left shows nothing.
        if (getActivity() == null)
            return;
        // The branches form one else-if chain. If the code is 1004 while the network dialog is
        // showing, the first test fails and the chain falls through to the generic toast at the
        // end instead of showing the network message.
        if (response.getResponseCode()== APIBaseClass.NO_NETWORK && !ScreenTimerActivity.networkDialogShown)
            showNetworkError();

        else if(response.getResponseCode() == APIBaseClass.SERVER_TIMEOUT)
            showServerError();
        //if it is a multi login let them know about it
        else if(response.getResponseCode() == 401 || response.getResponseCode() == 402)
            showMultiLoginDialog(getActivity(), response.getErrorMessage());
        else if(getActivity() !=null && !getActivity().isFinishing()) {
            // Toasts are posted to the UI thread. The isFinishing check above keeps them from
            // being queued for an activity that is closing.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(response.getResponseString()!=null){
                        // When a body exists, it is converted to a DecryptResponse with Gson.fromJson
                        // and that object's message is shown. Without a body, the raw error
                        // message is shown.
                        DecryptResponse decryptResponse= new Gson().fromJson(response.getResponseString(),DecryptResponse.class);
                        Toast toast = Toast.makeText(getActivity(), decryptResponse.getMessage(), Toast.LENGTH_LONG);
                        toast.show();
                    }
                    else {
                        Toast toast = Toast.makeText(getActivity(), response.getErrorMessage(), Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // While the activity is alive, only its own loading dialog is dismissed. When it is
        // finishing or detached, dismissAll clears them all.
        if(getActivity() != null && !getActivity().isFinishing())
            LoadingDialog.dismiss(getActivity());
        else
            LoadingDialog.dismissAll();
        System.gc();
        // From here until the next onResume, elapsedSinceResume returns 0.
        lastResumeTime = 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        System.gc();
        // Fallback: 10 seconds after every resume, any loading dialog still on the activity is
        // dismissed, even if its request has not returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismiss(getActivity());
            }
        }, 10000);



        lastResumeTime = System.currentTimeMillis();
        // The bottom bar follows the static BaseActivity.currentFragment, not necessarily this
        // instance.
        updatePageIndicator(BaseActivity.currentFragment);
        // The offline warning is held back while the network dialog is up, so the two dialogs
        // never stack.
        if (!NetworkUtils.isNetworkAvailable(getActivity())  && !ScreenTimerActivity.networkDialogShown) {
            LoadingDialog.dismiss(getActivity());
            showNetworkErrorSafe();
        }

        String newUserEmail =   AppPreferences.getInstance().getString("EMAIL_ID","");
        // The welcome needs a stored email whose NEW_USER_<email> flag is false. Nothing here sets
        // that flag, so the welcome repeats on every resume until other code sets it.
        if(!TextUtils.isEmpty(newUserEmail) && !AppPreferences.getInstance().getBoolean("NEW_USER_"+newUserEmail,false)){
                AppUtils.showWelcome(getActivity(),newUserEmail);

        }

        String userId = AppPreferences.getInstance().getString("USER_ID","");
        // Every tour key is prefixed with USER_ID, so each user has separate progress. For
        // example, USER_ID "42" gives "42DASHBOARD_APP_TOUR_SHOWN". With no id stored, the bare
        // names are used.
        String dashboardTourKey = userId+"DASHBOARD_APP_TOUR_SHOWN";
        String sideMenuTourKey = userId+"SIDE_MENU_APP_TOUR_SHOWN";
        String bottomBarTourKey = userId+"BOTTOM_BAR_APP_TOUR_SHOWN";
        String appTourInfoKey = userId+"APP_TOUR_INFO";
        String listIdCardKey = userId+"List_your_id_card_show";
        String listInviteFamilyKey = userId+"List_invite_family";

        boolean   dashTourShown = AppPreferences.getInstance().getBoolean(dashboardTourKey,false);
        boolean   sideMenuTourShown = AppPreferences.getInstance().getBoolean(sideMenuTourKey, false);
        boolean   bottomBarTourShown = AppPreferences.getInstance().getBoolean(bottomBarTourKey, false);
        // Unlike the other keys, APP_TOUR_INFO defaults to true. A user with nothing stored
        // therefore never reaches the rater.
        boolean tourShowInfo = AppPreferences.getInstance().getBoolean(appTourInfoKey, true);

        boolean listCardShown = AppPreferences.getInstance().getBoolean(listIdCardKey,false);
        boolean inviteFamilyShown = AppPreferences.getInstance().getBoolean(listInviteFamilyKey,false);

        // The app rater is only considered once every app tour has been completed
        if(dashTourShown && sideMenuTourShown && bottomBarTourShown && listCardShown &&  inviteFamilyShown && !tourShowInfo) {

            String firstName = AppPreferences.getInstance().getString("first_name", "");
            String lastName = AppPreferences.getInstance().getString("last_name", "");
            // When no first or last name is stored, the rater state is reset: the user action is
            // cleared and the tracker set to 0.
            if (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)) {
                AppPreferences.getInstance().putBoolean("App_Rater_user_action", false);
                AppPreferences.getInstance().putLong("App_Rater_Time_Tracker", 0);
            } else {

                boolean show_feedback = AppPreferences.getInstance().getBoolean("show_feedback", true);
                if (show_feedback) {
                    // FRESH_INSTALL is cleared only once all tours are done and feedback is
                    // enabled.
                    AppPreferences.getInstance().putBoolean("FRESH_INSTALL", false);
                    checkRatingEligibility();
                }else{
                    // With feedback disabled, the same reset is applied as for profile setup.
                    AppPreferences.getInstance().putBoolean("App_Rater_user_action", false);

                    AppPreferences.getInstance().putLong("App_Rater_Time_Tracker", 0);

                }
            }
        }

        Fragment currentFragment = BaseActivity.currentFragment;
        // The empty branch leaves the tracker running while the card screens are current. Any
        // other screen sets it to 0. This runs after checkRatingEligibility, so a tracker start
        // written there on a non-card screen is cleared again in the same resume.
        if(currentFragment instanceof BenefitsCardFragment || currentFragment instanceof IdCardListFragment || currentFragment instanceof IdCardAddFragment || currentFragment instanceof IdCardEmptyFragment){

        }else{
            AppPreferences.getInstance().putLong("App_Rater_Time_Tracker", 0);
        }
    }

    @Override
    public void onStart(){
        super.onStart();
        // Clears any timestamp left from an earlier resume, so a read before the next onResume
        // gives 0.
        lastResumeTime = 0;
    }

    @Override
    public void onStop(){
        super.onStop();
        System.gc();
    }

    /**
     * Each value can be read only once per resume. For example, after a resume at time 1000, a
     * call at 4000 returns 3000 and a second call returns 0.
     */
    public static long elapsedSinceResume() {
        return computeResumeDuration();
    }

    /** The same value, under the name the analytics calls pass it as. */
    public static long getAnalyticsTag() {
        return elapsedSinceResume();
    }

    // Returns the time since the last resume and clears the stored resume time
    private static long computeResumeDuration() {
        try {
            if (lastResumeTime > 0)
                return System.currentTimeMillis() - lastResumeTime;
            else
                return 0;
        }catch(Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
            return 0;
        }finally {
            // The finally block runs even after the return above, so the stored time is cleared on
            // every path.
            lastResumeTime = 0;
        }
    }

   /**
    * Needs the window token of a view on screen. A null view or a finishing activity leaves the
    * keyboard alone, and any exception is only printed.
    */
   public void hideKeyboard(View view) {
       try {
           if (getActivity() != null && !getActivity().isFinishing()) {
               InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
               if (view != null)
                   imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
           }
       }
       catch (Exception e) {
           e.printStackTrace();
       }
    }

    /**
     * Uses the activity it is given, not getActivity(). The dialog text comes from
     * multi_login_alert. Dismissing it opens LoginActivity and finishes the current activity, and
     * any exception is sent to Crashlytics.
     */
    public void showMultiLoginDialog(final Activity activity, String message) {
        if(activity !=null && !activity.isFinishing()){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AlertDialogs.showMessage(activity, activity.getString(R.string.multi_login_alert), new DialogHelper.OnTourDismiss() {

                            @Override
                            public void onDismiss() {
                                Intent intent = new Intent(activity, LoginActivity.class);
                                activity.startActivity(intent);
                                activity.finish();
                            }
                        });
                    }catch (Exception e){
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            });
        }

    }

    /**
     * pageIndicator is a menu item id passed to findItem. If bottomNavigation is null, getMenu
     * throws before anything is stored. If the id is not in the menu, the static field and
     * page_indicator_pos are already written before the exception is recorded.
     */
    public void setPageIndicator(int pageIndicator){
        try {
            Menu menu = BaseActivity.bottomNavigation.getMenu();
            BaseActivity.pageIndicatorPos = pageIndicator;
            AppPreferences.getInstance().putInt("page_indicator_pos", pageIndicator);
            if (menu != null) menu.findItem(pageIndicator).setChecked(true);
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Item id 4 is hidden and marked checked, which moves the checked state onto an item the user
     * cannot see. Nothing happens while bottomNavigation is null.
     */
    public void resetPageIndicator(){
        try {
            if (BaseActivity.bottomNavigation != null) {
                BaseActivity.pageIndicatorPos = BaseActivity.HIDDEN_ITEM;
                AppPreferences.getInstance().putInt("page_indicator_pos", BaseActivity.pageIndicatorPos);
                BaseActivity.bottomNavigation.getMenu().findItem(BaseActivity.pageIndicatorPos).setVisible(false).setChecked(true);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * The same as applyToolbar, but it also sets the title. When hideBars is true, both the toolbar
     * and the navigation are hidden. The colour comes from dashboard_color_bg, which is empty by
     * default. The try only covers posting the Runnable: requireActivity failing inside run is not
     * caught here.
     */
    protected void applyToolbarWithTitle(final String  title, final boolean showLeftIcon, final boolean showRightIcon, final boolean showSearch, final boolean showNotifications, final boolean hideBars, final Drawable drawable) {
        try {
            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String selectedColor = AppPreferences.getInstance().getString("dashboard_color_bg", "");
                    ((BaseActivity) requireActivity()).setTitle(title);
                    ((BaseActivity) requireActivity()).setNavigationVisible(!hideBars);
                    ((BaseActivity) requireActivity()).setToolbarHidden(hideBars);
                    ((BaseActivity) requireActivity()).setBackgroundColor(selectedColor);
                    ((BaseActivity) requireActivity()).setToolbarColors(selectedColor, showLeftIcon, showRightIcon);
                    ((BaseActivity) requireActivity()).setNotificationsVisible(showNotifications);
                    ((BaseActivity) requireActivity()).setSearchVisible(showSearch);
                    ((BaseActivity) requireActivity()).setToolbarBackground(drawable);
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Leaves the current title unchanged. Otherwise identical to applyToolbarWithTitle, with the
     * same flag meanings and the same rule that only posting is inside the try.
     */
    protected void applyToolbar(final boolean showLeftIcon,
                                final boolean showRightIcon, final boolean showSearch,
                                final boolean showNotifications, final boolean hideBars, final Drawable drawable) {
        try {
            requireActivity().runOnUiThread(new Runnable() {
                public void run() {
                    String selectedColor = AppPreferences.getInstance().getString("dashboard_color_bg", "");

                    ((BaseActivity) requireActivity()).setNavigationVisible(!hideBars);
                    ((BaseActivity) requireActivity()).setToolbarHidden(hideBars);
                    ((BaseActivity) requireActivity()).setBackgroundColor(selectedColor);
                    ((BaseActivity) requireActivity()).setToolbarColors(selectedColor, showLeftIcon, showRightIcon);
                    ((BaseActivity) requireActivity()).setNotificationsVisible(showNotifications);
                    ((BaseActivity) requireActivity()).setSearchVisible(showSearch);
                    ((BaseActivity) requireActivity()).setToolbarBackground(drawable);

                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Looks up the fragment's simple class name in pageIndicatorPositions, with NotificationListFragment
     * mapped to the key "oehub". A missing map or key resets the indicator. A key stored with a
     * null value changes nothing.
     */
    public void updatePageIndicator(Fragment fragment){
        String fragmentName = fragment.getClass().getSimpleName();
        if(fragmentName.equalsIgnoreCase("NotificationListFragment"))
            fragmentName = "oehub";

        try{
            if(BaseActivity.pageIndicatorPositions == null || !BaseActivity.pageIndicatorPositions.containsKey(fragmentName)){
                resetPageIndicator();
            }
            else{
                Integer index = BaseActivity.pageIndicatorPositions.get(fragmentName);
                if(index != null)
                    setPageIndicator(index);
            }
        }
        catch(Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Runs on the UI thread and dismisses the loading dialog again before showing network_problem.
     */
    private void showNetworkError() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismiss(getActivity());
                AppUtils.showMessage(getActivity(),getResources().getString(R.string.network_problem));
            }
        });
    }

    /**
     * Shows server_error on the UI thread. Unlike the network variants, it leaves any loading
     * dialog as it is.
     */
    private void showServerError() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppUtils.showMessage(getActivity(),getResources().getString(R.string.server_error));
            }
        });
    }

    /**
     * Used by onResume. It matches showNetworkError, except that a missing string resource is
     * logged to analytics instead of being thrown.
     */
    private void showNetworkErrorSafe() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    LoadingDialog.dismiss(getActivity());
                    AppUtils.showMessage(getActivity(),getResources().getString(R.string.network_problem));
                }catch (Resources.NotFoundException e){
                    AnalyticsLogger.logException(getActivity(),e);
                }
            }
        });
    }

    private void checkRatingEligibility() {
        // When feedback_version is true, last_app_rater_visible is reset to now on every check.
        // pendingMillis is then near 0, so only the under-5-second branch can run.
        if(AppPreferences.getInstance().getBoolean("feedback_version",false)){
            AppPreferences.getInstance().putLong("last_app_rater_visible", System.currentTimeMillis());
        }
        // Cleared so that the No button in showFeedbackPopup will open FeedbackFragment.
        AppPreferences.getInstance().putBoolean("is_feedback",false);
        // If the key was never stored, the default is now, which also puts pendingMillis under 5
        // seconds.
        long lastAppRaterShow = AppPreferences.getInstance().getLong("last_app_rater_visible", System.currentTimeMillis());
        long pendingMillis = System.currentTimeMillis() - lastAppRaterShow;
        // More than 30 days since the rater was last shown
        if(pendingMillis > 2592000000L){
            boolean userAction = AppPreferences.getInstance().getBoolean("App_Rater_user_action",false);
            long trackerTime = AppPreferences.getInstance().getLong("App_Rater_Time_Tracker", System.currentTimeMillis());
            // A stored 0 is replaced by now in preferences, but the local trackerTime stays 0.
            // timeTracked then equals the current epoch millis, so it passes the 30-second test
            // below on this same call.
            if(trackerTime == 0){
                AppPreferences.getInstance().putLong("App_Rater_Time_Tracker",System.currentTimeMillis());
            }
            long timeTracked = System.currentTimeMillis() - trackerTime;
            // Nothing more happens unless other code has set App_Rater_user_action to true.
            if(!userAction) return;
            Fragment currentFragment = BaseActivity.currentFragment;
            // No prompt while there is no current screen or while one of these screens is current.
            if(currentFragment == null ||  currentFragment instanceof IdCardListFragment || currentFragment instanceof IdCardEmptyFragment
                    ||  currentFragment instanceof IdCardAddFragment || currentFragment instanceof CallConciergeFragment
                    || currentFragment instanceof VisitWebsiteFragment || currentFragment instanceof CallForHelpFragment
                    || currentFragment instanceof NotificationListFragment || currentFragment instanceof NotificationDetailFragment || currentFragment instanceof NotificationFragment
                    || currentFragment instanceof InviteFamilyFragment || currentFragment instanceof EditFamilyMemberFragment || currentFragment instanceof AddInviteMemberFragment
                    || currentFragment instanceof BenefitsCardFragment) return;
            // More than 30 seconds of tracked time: both rater flags are reset before the prompt,
            // so it will not fire again straight away.
            if(timeTracked > 30000L){
                AppPreferences.getInstance().putLong("App_Rater_Time_Tracker", 0);
                AppPreferences.getInstance().putBoolean("App_Rater_user_action", false);
                requestRatingPrompt();
            }
            else if(BaseActivity.currentScreenName.equalsIgnoreCase(CallConciergeFragment.class.getSimpleName())
                    || (BaseActivity.currentScreenName.equalsIgnoreCase(VisitWebsiteFragment.class.getSimpleName()))
                    || (BaseActivity.currentScreenName.equalsIgnoreCase(TalkToDoctorFragment.class.getSimpleName()))) {
                // Under 30 seconds, the prompt still fires on the concierge, chat and
                // talk-to-doctor screens, as named by BaseActivity.currentScreenName.
                AppPreferences.getInstance().putLong("App_Rater_Time_Tracker", 0);
                AppPreferences.getInstance().putBoolean("App_Rater_user_action", false);
                requestRatingPrompt();
            }

        }
        // Shown less than 5 seconds ago
        else if(pendingMillis < 5000L){
            // These are the same steps as in the 30-day branch, repeated for a rater shown less
            // than 5 seconds ago.
            boolean userAction = AppPreferences.getInstance().getBoolean("App_Rater_user_action",false);
            long trackerTime = AppPreferences.getInstance().getLong("App_Rater_Time_Tracker", System.currentTimeMillis());
            if(trackerTime == 0){
                AppPreferences.getInstance().putLong("App_Rater_Time_Tracker",System.currentTimeMillis());
            }
            long timeTracked = System.currentTimeMillis() - trackerTime;
            if(!userAction) return;
            Fragment currentFragment = BaseActivity.currentFragment;
            if(currentFragment == null ||  currentFragment instanceof IdCardListFragment || currentFragment instanceof IdCardEmptyFragment
                    ||  currentFragment instanceof IdCardAddFragment || currentFragment instanceof CallConciergeFragment
                    || currentFragment instanceof VisitWebsiteFragment || currentFragment instanceof CallForHelpFragment
                    || currentFragment instanceof NotificationListFragment || currentFragment instanceof NotificationDetailFragment || currentFragment instanceof NotificationFragment
                    || currentFragment instanceof InviteFamilyFragment || currentFragment instanceof EditFamilyMemberFragment || currentFragment instanceof AddInviteMemberFragment
                    || currentFragment instanceof BenefitsCardFragment) return;
            if(timeTracked > 30000L){
                AppPreferences.getInstance().putLong("App_Rater_Time_Tracker", 0);
                AppPreferences.getInstance().putBoolean("App_Rater_user_action", false);
                requestRatingPrompt();
            }
            else if(BaseActivity.currentScreenName.equalsIgnoreCase(CallConciergeFragment.class.getSimpleName())
                    || (BaseActivity.currentScreenName.equalsIgnoreCase(VisitWebsiteFragment.class.getSimpleName()))
                    || (BaseActivity.currentScreenName.equalsIgnoreCase(TalkToDoctorFragment.class.getSimpleName()))) {
                AppPreferences.getInstance().putLong("App_Rater_Time_Tracker", 0);
                AppPreferences.getInstance().putBoolean("App_Rater_user_action", false);
                requestRatingPrompt();
            }

        }
    }

    private void requestRatingPrompt() {
        // When feedback_version is true, the Play in-app review flow is used. Otherwise the app's
        // own yes/no popup is shown.
        if(AppPreferences.getInstance().getBoolean("feedback_version",false)){
            try{
                if(getActivity() != null && !getActivity().isFinishing()) {
                    ReviewManager manager = ReviewManagerFactory.create(getActivity());
                    Task request = manager.requestReviewFlow();
                    // launchInAppReview is handed to the task returned by requestReviewFlow through
                    // addOnCompleteListener, and onReviewFlowFailed through addOnFailureListener.
                    request.addOnCompleteListener(task -> launchInAppReview(manager, task));
                    request.addOnFailureListener(error -> onReviewFlowFailed(error));
                }
            }catch (Exception e){
                FirebaseCrashlytics.getInstance().recordException(e);
            }

        }else{
            showFeedbackPopup();
        }
    }


    private void launchInAppReview(ReviewManager reviewManager, Task request) {
        // When isSuccessful() is true, getResult() is cast to ReviewInfo and launched. When it is
        // false, only the time is stamped.
        if (request.isSuccessful()) {
            ReviewInfo reviewInfo = (ReviewInfo) request.getResult();

            if (reviewInfo != null) {
                Task task = reviewManager.launchReviewFlow(getActivity(), reviewInfo);
                task.addOnCompleteListener(success ->onInAppReviewComplete(success));
                task.addOnFailureListener(error -> onReviewLaunchFailed(error));
            }
        } else {
            AppPreferences.getInstance().putLong("last_app_rater_visible", System.currentTimeMillis());

        }

    }

    /**
     * A failed launch stamps last_app_rater_visible, the same as if the rater had been shown.
     */
    private static void onReviewLaunchFailed(Exception error) {
        AppPreferences.getInstance().putLong("last_app_rater_visible", System.currentTimeMillis());
    }

    private void onInAppReviewComplete(Task task) {
        // After the review flow completes, the feedback request is sent.
        requestAppFeedback();
    }

    /**
     * A failed review request also stamps last_app_rater_visible with the current time.
     */
    private static void onReviewFlowFailed(Exception exception) {
        AppPreferences.getInstance().putLong("last_app_rater_visible", System.currentTimeMillis());
    }



    private void showFeedbackPopup(){
        try{
            // The time is stamped before the dialog is built, so it counts as shown even if
            // building the dialog throws.
            AppPreferences.getInstance().putLong("last_app_rater_visible", System.currentTimeMillis());
            AnalyticsLogger.logEvent(getActivity(), "FeedbackPopUPShown");
            AlertDialogs.showConfirmDialog(getActivity(), R.string.app_rater_message, R.string.yes, new DialogHelper.OnTourDismiss() {
                @Override
                public void onDismiss() {
                    AnalyticsLogger.logEventWithParams(getActivity(), "ButtonClick","Yes",BaseActivity.currentScreenName,BaseActivity.currentScreenName);
                    requestAppFeedback();
                }
            }, R.string.no, new DialogHelper.OnTourCancel() {
                @Override
                public void onCancel() {
                    // No opens FeedbackFragment through loadFragment only while is_feedback is
                    // false. checkRatingEligibility clears that flag before each prompt.
                    if(!AppPreferences.getInstance().getBoolean("is_feedback",false)){
                        AnalyticsLogger.logEventWithParams(getActivity(), "ButtonClick","No",BaseActivity.currentScreenName,BaseActivity.currentScreenName);
                        FeedbackFragment feedbackFragment = new FeedbackFragment();
                        ((BaseActivity)requireActivity()).loadFragment("app_rater_new","AppRaterScreen",BaseActivity.currentScreenName,feedbackFragment,true);
                    }
                }
            });
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void requestAppFeedback(){
        AppFeedbackApi api = new AppFeedbackApi(getActivity(),"");
        // Both callbacks clear App_Rater_Feedback_Captured. onApiError sets App_Rater_Last_Shown
        // to 0, while onApiResponse sets it to the current time.
        api.execute(58, new ApiCallback() {
            @Override
            public void onApiError(APIBaseClass request, ConnectionResponse response) {
                AppPreferences.getInstance().putLong("App_Rater_Last_Shown", 0);
                AppPreferences.getInstance().putBoolean("App_Rater_Feedback_Captured", false);
                if(getActivity() != null && !AppPreferences.getInstance().getBoolean("feedback_version",false)){
                    // When feedback_version is false, this opens the store listing for this
                    // package through a market: URI.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
                }
            }

            @Override
            public void onApiResponse(APIBaseClass request, int responseCode) {
                AppPreferences.getInstance().putLong("App_Rater_Last_Shown", System.currentTimeMillis());
                AppPreferences.getInstance().putBoolean("App_Rater_Feedback_Captured", false);
                if(getActivity() != null && !AppPreferences.getInstance().getBoolean("feedback_version",false)){
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
                }
            }
        });
    }

}
