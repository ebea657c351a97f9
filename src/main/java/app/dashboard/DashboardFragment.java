/*
 * Runs the dashboard screen: it lays out up to six feature tiles from a dashboard JSON kept in
 * CacheStore and sends each tile tap to a screen, an email, a phone action or a web page, chosen
 * by the feature key. It also walks users through a tile-by-tile tour. Tour progress lives in
 * per-user boolean preferences prefixed with USER_ID, and pendingTours holds the tile positions
 * still to show. The six CardView fields must be bound by onCreateView before the tour check that
 * onResume schedules can point at them. Tapping the ID card tile before the cards are synced runs
 * an upload chain: dental images, then vision images, each sent as base64 JSON, then a card fetch,
 * with onApiResponse moving to the next step by request code. A banner loads through Glide with a
 * packaged fallback logo, and a local broadcast receiver, registered between onStart and onStop,
 * reacts to new notifications.
 */
package app.dashboard;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.recode.mybenefitplace.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.activity.LoginActivity;
import com.rennetra.api.APIBaseClass;
import com.rennetra.api.IDCardGetAPI;
import com.rennetra.api.IDCardSendAPI;
import com.rennetra.api.LogoutApi;
import com.rennetra.model.DashboardModel;
import com.rennetra.model.FeatureModel;
import com.rennetra.util.bubbleshowcase.ArrowPosition;
import com.tarento.android.bean.ConnectionResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import cache.CacheStore;

import callbacks.ApiCallback;

import dialog.DialogHelper;

import showcase.ShowcaseBuilder;
import showcase.ShowcaseView;

import util.AlertDialogs;
import util.AnalyticsLogger;
import util.AppPreferences;
import util.AppUtils;
import util.FileStorage;
import util.LoadingDialog;

public class DashboardFragment extends BaseFragment {


    /**
     * Unread message count used for the oehub tile badge. It is static, so every instance of this
     * fragment shares it. It is reloaded from the unread_count preference in onResume and in
     * bindDashboardTiles. The default of -1 (nothing stored) and 0 both keep the badge hidden,
     * because only values above zero show it.
     */
    static int unreadCount = -1;

    /**
     * Scroll container of the tiles. onResume stops any fling and scrolls it back to the top, so
     * each return to the dashboard starts at the first row.
     */
    private NestedScrollView scrollView;
    /**
     * Tile cards bound in bindDashboardTiles from card1 to card6. They stay null until
     * onCreateView has run. showNextTour uses them as tour targets for list positions 0 to 5, so a
     * tour step started before binding finds no target and shows nothing.
     */
    private CardView firstCard;
    private CardView secondCard;
    private CardView thirdCard;
    private CardView fourthCard;
    private CardView fifthCard;
    private CardView sixthCard;
    /**
     * Created lazily in onStart and set back to null in onStop after it is unregistered. Each
     * start therefore registers one new receiver, and the following stop removes it.
     */
    private BroadcastReceiver notificationReceiver;
    /**
     * Banner view. It is hidden in onCreateView and sized by setupBannerLayout. Only the Glide
     * listener makes it visible, with either the loaded banner or a packaged logo.
     */
    private ImageView appLogo;
    /**
     * Set in onCreate and compared in showFallback to choose which packaged logo, and at what
     * size, the banner falls back to when loading fails.
     */
    public String packageName;
    /**
     * App name label. It is hidden in onCreateView and hidden again on every banner load, so the
     * banner area shows only the logo view.
     */
    private TextView appNameText;
    /**
     * Raw list of FeatureModel read from the cached dashboard JSON by showNextTour; the Integer
     * keys of pendingTours are indexes into it. bindDashboardTiles declares its own local list of
     * the same name and never touches this field.
     */
    private ArrayList dashboardFeatures;

    /**
     * Tour steps still due. Each Integer key is the feature's index in dashboardFeatures and each
     * value is its feature key. showNextTour fills the map only when it is empty and prunes
     * entries whose screen was visited. onTourStepDismissed removes the dismissed position and
     * marks the dashboard tour shown once the map is empty.
     */
    HashMap pendingTours = new HashMap(); // To keep track of showcase pending to be shown in a queue
    /**
     * Dismiss action passed to every inactive-feature message in routeFeature and
     * handleFeatureClick, so closing that message only closes it.
     */
    DialogHelper.OnTourDismiss emptyAction = () -> doNothing();
    /**
     * Cancel action of the logout confirmation in confirmLogout; choosing Cancel leaves the
     * session and the stored token untouched.
     */
    DialogHelper.OnTourCancel emptyCancelAction = () -> doNothingOnCancel();
    /**
     * OK of the logout confirmation: ends the session on the server as the splash does, clears
     * the login status and opens the sign-in screen in place of this task.
     */
    DialogHelper.OnTourDismiss logoutListener = () -> logout();

    /**
     * Filled in onCreate from the setting_geofencing boolean argument. When true, the next
     * scheduled tour check resets every tour flag and reopens the welcome dialog. It then sets
     * this back to false, so later resumes of the same instance take the normal path.
     */
    private Boolean showTourOnLaunch = false;
    /**
     * Handler of the delayed tour check. A new one is made on every onResume, and onPause cancels
     * its pending post and drops it, so the check never runs while the fragment is paused.
     */
    Handler tourHandler = null;

    /**
     * Card chosen for the current tour step. showNextTour clears it for each queued entry it looks
     * at and then sets it from the tile position of the entry it settles on.
     */
    private View tourTargetView = null;
    /**
     * Feature of the tile that the current tour step points at; showNextTour assigns it in the
     * same statement that reads the feature for the showcase.
     */
    private FeatureModel selectedFeature = null;

    /**
     * Showcase of the last tour step. It is assigned inside the UI-thread runnable of
     * showTourStep, which also returns it to the caller.
     */
    private ShowcaseView tourShowcase;

    /**
     * Bodies of emptyAction and emptyCancelAction. Both are empty, so the dialogs they are
     * attached to only close.
     */
    private static void doNothing() {
        // EMPTY ACTION
    }

    private static void doNothingOnCancel() {
        // EMPTY ACTION
    }

    /**
     * Ends the session. When an auth token is stored, a logout request is sent, and its result,
     * success or error, clears the token. The login status change and the screen change do not
     * wait for that result. They run at once, so the sign-in screen opens while the request is
     * still in flight, and also when no token exists and nothing is sent.
     */
    private void logout() {
        if (!TextUtils.isEmpty(AppPreferences.getInstance().getString("authToken", ""))) {
            // Built on the application context, which stays valid after the new task below clears
            // this activity; the response can arrive after that happens.
            LogoutApi logoutApi = new LogoutApi(requireActivity().getApplicationContext());
            logoutApi.execute(48, new ApiCallback() {
                @Override
                public void onApiResponse(APIBaseClass apiBaseClass, int requestId) {
                    // Success and error both blank the token, so the stored token is gone
                    // whichever way the server answers.
                    AppPreferences.getInstance().putString("authToken", "");
                }

                @Override
                public void onApiError(APIBaseClass apiBaseClass, ConnectionResponse connectionResponse) {
                    AppPreferences.getInstance().putString("authToken", "");
                }
            });
        }
        // Written before the sign-in screen starts. onCreateView writes it back to true whenever
        // the dashboard view is created again after a new sign-in.
        AppPreferences.getInstance().putBoolean("APP_LOGIN_STATUS", false);
        Intent intent = new Intent(requireActivity(), LoginActivity.class);
        // CLEAR_TASK together with NEW_TASK removes every activity of the current task, so Back
        // from the sign-in screen cannot return to the dashboard.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Gives the view focus, so the scroll view keeps to the top tile rather than to a view focused
     * earlier.
     */
    private void requestInitialFocus(View view) {
        // In touch mode, requestFocus is refused for a view that is not focusable in touch mode,
        // so this flag must be set first for the call below to take effect.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }

    /**
     * Uploads the dental card payload. Request code 44 routes the result to the matching case in
     * onApiResponse, which starts the vision step. With no auth token, nothing is sent and no
     * callback follows, so the chain stops here.
     */
    private void syncDentalCards(JSONObject object) {
        String authToken = AppPreferences.getInstance().getString("authToken", "");
        try {
            if (!TextUtils.isEmpty(authToken)) {
                // The request code must match case 44 in onApiResponse. Changing one without the
                // other breaks the dental-to-vision hand-off.
                IDCardSendAPI api = new IDCardSendAPI(getActivity(), authToken, object);
                api.execute(44, this);
            }
        } catch (Exception e) {
            // An exception here is logged. As with a missing token, no callback arrives, so the
            // chain stops at the dental step without reaching vision or the card fetch.
            AnalyticsLogger.logException(getActivity(), e);
        }
    }

    /**
     * Same upload as syncDentalCards, but with request code 45. Case 45 of onApiResponse answers
     * it by marking the vision and ID card flags synced and fetching the card count. Without an
     * auth token nothing is sent, so the chain ends here without that fetch and without setting
     * either flag.
     */
    private void syncVisionCards(JSONObject object) {
        String authToken = AppPreferences.getInstance().getString("authToken", "");
        try {
            if (!TextUtils.isEmpty(authToken)) {
                IDCardSendAPI api = new IDCardSendAPI(getActivity(), authToken, object);
                // Request code 45 must stay in step with case 45 in onApiResponse; changing one
                // without the other leaves the vision reply unhandled and the chain unfinished.
                api.execute(45, this);
            }
        } catch (Exception e) {
            AnalyticsLogger.logException(getActivity(), e);
        }
    }

    /**
     * First step of the chain started by openIdCardAfterSync and by case 46. It looks for up to
     * four images: front and back Dental images in the dental directory, and front and back
     * DentalTwo images in the second dental directory. The sides of each plan go into one inner
     * array, and idCards holds only the non-empty ones. For example, with only Dental-front.jpg
     * and DentalTwo-back.jpg on disk, idCards is [[dental front], [second plan back]]: two groups
     * of one object each.
     */
    private void buildDentalIdCards() {
        JSONArray cardArray = new JSONArray();
        JSONArray dentalCards = new JSONArray();
        JSONArray dentalCardsTwo = new JSONArray();

        File mFront = new File(FileStorage.getDentalCardDirectory(), "Dental-front.jpg");
        File mBack = new File(FileStorage.getDentalCardDirectory(), "Dental-back.jpg");
        JSONObject idCardsObj = new JSONObject();
        try {
            // Sides of the first plan are built inline with name Dental Card and planType Dental.
            // The second plan goes through buildIdCardJson, with DentalTwo for both fields.
            if (mFront.exists()) {
                Uri dentalFront = Uri.fromFile(mFront);
                JSONObject frontSide = new JSONObject();
                frontSide.put("id", "");
                frontSide.put("name", "Dental Card");
                // encodeUriToBase64 returns null on any read or decode failure. String
                // concatenation then writes the word null after the data prefix instead of
                // throwing.
                String s = encodeUriToBase64(dentalFront);
                frontSide.put("data", "data:image/png;base64," + s);
                // isFront tells the receiver which side the image shows: true for the front file
                // here, false for the back file below.
                frontSide.put("isFront", true);
                frontSide.put("planType", "Dental");
                dentalCards.put(frontSide);
            }
            if (mBack.exists()) {
                Uri dentalBack = Uri.fromFile(mBack);
                JSONObject backSide = new JSONObject();
                backSide.put("id", "");
                backSide.put("name", "Dental Card");
                String s = encodeUriToBase64(dentalBack);
                backSide.put("data", "data:image/png;base64," + s);
                backSide.put("isFront", false);
                backSide.put("planType", "Dental");
                dentalCards.put(backSide);
            }
            File dentalFrontFileTwo = new File(FileStorage.getDentalCardTwoDirectory(), "DentalTwo-front.jpg");
            File dentalBackFileTwo = new File(FileStorage.getDentalCardTwoDirectory(), "DentalTwo-back.jpg");
            if (dentalFrontFileTwo.exists()) {
                JSONObject mFrontObj = buildIdCardJson(Uri.fromFile(dentalFrontFileTwo), "DentalTwo", "DentalTwo", true);
                // buildIdCardJson returns null when building the JSON throws, so that side is left
                // out instead of adding a null entry to the group.
                if (mFrontObj != null) {
                    dentalCardsTwo.put(mFrontObj);
                }
            }
            if (dentalBackFileTwo.exists()) {
                JSONObject mBackObj = buildIdCardJson(Uri.fromFile(dentalBackFileTwo), "DentalTwo", "DentalTwo", false);
                if (mBackObj != null) {
                    dentalCardsTwo.put(mBackObj);
                }
            }
            // Only groups holding at least one side are added, so the payload never carries an
            // empty inner array. With no file found, idCards ends up as an empty array, but then
            // the branch below does not send it.
            if (dentalCards.length() > 0) {
                cardArray.put(dentalCards);
            }
            if (dentalCardsTwo.length() > 0) {
                cardArray.put(dentalCardsTwo);
            }

            // The payload is complete before the branch below, which either sends it or moves
            // straight on to vision.
            idCardsObj.put("idCards", cardArray);

            if (dentalCards.length() > 0 || dentalCardsTwo.length() > 0) {
                // When this flag is already true, no request is sent. onApiResponse is then never
                // called with 44, so the vision step is not reached from here.
                if (!AppPreferences.getInstance().getBoolean("is_dental_synchronized", false)) {
                    syncDentalCards(idCardsObj);
                }
            } else {
                // No dental image at all: nothing is sent, and the chain goes straight to the
                // vision step without the request code 44 round trip.
                buildVisionIdCards();
            }

        } catch (Exception e) {
            // A JSON or file error is logged, and the chain stops here without reaching the vision
            // step or the card fetch.
            AnalyticsLogger.logException(getActivity(), e);
        }
    }

    /**
     * Last step of the card upload chain. Its payload has the same shape as the dental one. When
     * there are no vision images, the chain finishes here instead of in onApiResponse case 45.
     */
    private void buildVisionIdCards() {
        JSONArray cardArray = new JSONArray();
        JSONArray visionCards = new JSONArray();
        JSONArray visionCardsTwo = new JSONArray();

        File mFront = new File(FileStorage.getVisionCardDirectory(), "Vision-front.jpg");
        File mBack = new File(FileStorage.getVisionCardDirectory(), "Vision-back.jpg");
        JSONObject idCardsObj = new JSONObject();
        try {
            // First vision plan, built inline with name Vision Card and planType Vision, as the
            // dental method does for its first plan.
            if (mFront.exists()) {
                Uri visionFront = Uri.fromFile(mFront);
                JSONObject frontSide = new JSONObject();
                frontSide.put("id", "");
                frontSide.put("name", "Vision Card");
                String s = encodeUriToBase64(visionFront);
                frontSide.put("data", "data:image/png;base64," + s);
                frontSide.put("isFront", true);
                frontSide.put("planType", "Vision");
                visionCards.put(frontSide);
            }
            if (mBack.exists()) {
                Uri visionBack = Uri.fromFile(mBack);
                JSONObject backSide = new JSONObject();
                backSide.put("id", "");
                backSide.put("name", "Vision Card");
                String s = encodeUriToBase64(visionBack);
                backSide.put("data", "data:image/png;base64," + s);
                backSide.put("isFront", false);
                backSide.put("planType", "Vision");
                visionCards.put(backSide);
            }
            // Second vision plan, read from its own directory and built by buildIdCardJson with
            // VisionTwo as both name and plan type; null results are skipped.
            File visionFrontFileTwo = new File(FileStorage.getVisionCardTwoDirectory(), "VisionTwo-front.jpg");
            File visionBackFileTwo = new File(FileStorage.getVisionCardTwoDirectory(), "VisionTwo-back.jpg");

            if (visionFrontFileTwo.exists()) {
                JSONObject mFrontObj = buildIdCardJson(Uri.fromFile(visionFrontFileTwo), "VisionTwo", "VisionTwo", true);
                if (mFrontObj != null) {
                    visionCardsTwo.put(mFrontObj);
                }
            }
            if (visionBackFileTwo.exists()) {
                JSONObject mBackObj = buildIdCardJson(Uri.fromFile(visionBackFileTwo), "VisionTwo", "VisionTwo", false);
                if (mBackObj != null) {
                    visionCardsTwo.put(mBackObj);
                }
            }
            // As with dental, only non-empty groups are added, so idCards lists the first plan's
            // group before the second one's whenever both exist.
            if (visionCards.length() > 0) {
                cardArray.put(visionCards);
            }
            if (visionCardsTwo.length() > 0) {
                cardArray.put(visionCardsTwo);
            }

            idCardsObj.put("idCards", cardArray);

            if (visionCards.length() > 0 || visionCardsTwo.length() > 0) {
                // When is_vision_synchronized is already true, nothing is sent. This call then
                // neither marks the ID cards synced nor fetches the count. Case 45 of
                // onApiResponse is what sets this flag to true.
                if (!AppPreferences.getInstance().getBoolean("is_vision_synchronized", false)) {
                    syncVisionCards(idCardsObj);
                }
            } else {
                // No vision images: mark the whole ID card sync as done. The card count fetched
                // next (result code 41) then decides between the card screen and the empty screen.
                AppPreferences.getInstance().putBoolean("is_id_card_synchronized", true);
                fetchIdCardCount();
            }
        } catch (Exception e) {
            // A thrown error is logged and the chain stops at this step, so the loading dialog is
            // closed only if a later request ends in onApiResponse or onApiError.
            AnalyticsLogger.logException(getActivity(), e);
        }
    }

    /**
     * Marks every tour for the current user as seen. The dashboard, bottom bar and side menu
     * flags, each LANDING_ feature flag, and the showcase and list flags all become true.
     * APP_TOUR_INFO and continue become false, so the welcome dialog is not offered again. Every
     * key is prefixed with USER_ID, so each user on the device keeps separate flags. resetAppTour
     * writes the opposite value to each of the same seventeen keys.
     */
    private void markTourShown() {
        String userId = AppPreferences.getInstance().getString("USER_ID", "");
        String dashboardTourKey = userId + "DASHBOARD_APP_TOUR_SHOWN";
        String bottomBarTourKey = userId + "BOTTOM_BAR_APP_TOUR_SHOWN";
        String landingKey = userId + "LANDING_";
        String sideMenuTourKey = userId + "SIDE_MENU_APP_TOUR_SHOWN";
        String apptourInfoKey = userId + "APP_TOUR_INFO";
        String isSHowCaseKey = userId + "isShowcase_SideMenu";
        String listIdCardKey = userId + "List_your_id_card_show";
        String listInviteFamilyKey = userId + "List_invite_family";

        AppPreferences.getInstance().putBoolean(dashboardTourKey, true);
        AppPreferences.getInstance().putBoolean(bottomBarTourKey, true);
        AppPreferences.getInstance().putBoolean(landingKey + "talk_to_a_doctor", true);
        AppPreferences.getInstance().putBoolean(landingKey + "plan_info", true);
        AppPreferences.getInstance().putBoolean(landingKey + "your_id_card", true);
        AppPreferences.getInstance().putBoolean(landingKey + "invite_family", true);
        AppPreferences.getInstance().putBoolean(landingKey + "pokitdok", true);
        AppPreferences.getInstance().putBoolean(landingKey + "wellness", true);
        AppPreferences.getInstance().putBoolean(landingKey + "oehub", true);
        AppPreferences.getInstance().putBoolean(landingKey + "benefits_card", true);
        AppPreferences.getInstance().putBoolean(landingKey + "setting_geofencing", true);
        AppPreferences.getInstance().putBoolean(sideMenuTourKey, true);
        // False here turns the welcome dialog off. scheduleTourCheck then calls showNextTour,
        // which finds the dashboard flag true and only reports the tour as finished to the
        // activity.
        AppPreferences.getInstance().putBoolean(apptourInfoKey, false);
        AppPreferences.getInstance().putBoolean(isSHowCaseKey, true);
        AppPreferences.getInstance().putBoolean(listIdCardKey, true);
        AppPreferences.getInstance().putBoolean(listInviteFamilyKey, true);
        AppPreferences.getInstance().putBoolean(userId + "continue", false);


    }

    /**
     * Decides what starts the tour from two per-user flags. If the dashboard tour was already
     * shown, the activity is told it is finished. If it was not shown and the welcome dialog is
     * turned off, the first tour step is shown at once. If it was not shown and the dialog is
     * still on, the welcome dialog asks whether to start; this is the state of a new user, because
     * APP_TOUR_INFO defaults to true and the tour flag to false.
     */
    private void showWelcomeDialog() {
        final String userId = AppPreferences.getInstance().getString("USER_ID", "");
        final String username = AppPreferences.getInstance().getString("first_name", "");
        final String dashboardTourKey = userId + "DASHBOARD_APP_TOUR_SHOWN";
        final String apptourInfoKey = userId + "APP_TOUR_INFO";
        final boolean showAppTourInfo = AppPreferences.getInstance().getBoolean(apptourInfoKey, true);
        final boolean tourCompleted = AppPreferences.getInstance().getBoolean(dashboardTourKey, false);
        if (tourCompleted || !showAppTourInfo) {
            if (!tourCompleted) {
                showNextTour();
            } else {
                // App Tour Is Shown
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ((BaseActivity) getActivity()).onDashboardTourFinished();
                }
            }
        } else {
            // The message names the user when a first name is stored, using the format string that
            // takes it; otherwise the plain message is shown.
            final String title= getString(R.string.title_apptour);
            String message= getString(R.string.showcase_info_message);
            if (!TextUtils.isEmpty(username)) {
                message= String.format(getString(R.string.showcase_info_message_username), username);
            }
            final String positiveText = getString(R.string.next);
            final String negativeText = getString(R.string.not_now);
            final String desc = message;

            try {
                // A plain Dialog built on the activity. requireActivity throws when the fragment
                // is detached, and the catch below then skips the dialog entirely.
                final Dialog dialog = new Dialog(requireActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawableResource(R.drawable.round_corner);
                dialog.setContentView(R.layout.dialog_welcome);
                // Not cancelable, so Back or a touch outside cannot close it. The user must choose
                // one of the two buttons, and each button writes the choice before dismissing.
                dialog.setCancelable(false);
                TextView titleTv = dialog.findViewById(R.id.title_tv);
                if (titleTv != null) {
                    titleTv.setText(title);
                }
                TextView descTv = dialog.findViewById(R.id.desc_tv);
                if (descTv != null) {
                    descTv.setText(desc);
                }
                TextView positiveButton = dialog.findViewById(R.id.btn_positive);
                positiveButton.setText(positiveText);
                TextView negativeButton = dialog.findViewById(R.id.btn_negative);
                negativeButton.setText(negativeText);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Next turns the dialog off for later launches, logs the choice and starts
                        // the first tour step. Later checks then go straight to showNextTour.
                        AppPreferences.getInstance().putBoolean(apptourInfoKey, false);
                        AnalyticsLogger.logAppTourChoice(getActivity(),userId, true);
                        showNextTour();
                        dialog.dismiss();
                    }
                });

                negativeButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Restrict to Show tour on future launch.
                        AppPreferences.getInstance().putBoolean(apptourInfoKey, false);
                        AnalyticsLogger.logAppTourChoice(getActivity(),userId, false);
                        // Not now marks everything seen, so no dashboard step or landing tour
                        // appears later unless resetAppTour runs again through a launch request.
                        markTourShown();
                        dialog.dismiss();
                    }
                });

                dialog.show();
            } catch (Exception e) {
                // A failure while building the dialog is only printed. No tour starts, and the
                // same decision is made again on the next resume.
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds one card side in the shape the upload sends: a blank id, the name, the image as a
     * data URI, isFront and planType. It returns null when building throws, and every caller skips
     * a null result.
     */
    private JSONObject buildIdCardJson(Uri imgUri, String cardName, String planType, boolean isFront) {
        try {
            JSONObject idCardObj = new JSONObject();
            idCardObj.put("id", "");
            idCardObj.put("name", cardName);
            // A failed encoding gives null here, so data becomes the prefix followed by the text
            // null rather than an exception.
            String s = encodeUriToBase64(imgUri);
            idCardObj.put("data", "data:image/png;base64," + s);
            idCardObj.put("isFront", isFront);
            idCardObj.put("planType", planType);
            return idCardObj;
        } catch (Exception e) {
            AnalyticsLogger.logException(getActivity(), e);
            return null;
        }
    }

    /**
     * Reads the image at uri through the activity's ContentResolver, which opens the file URIs
     * made by Uri.fromFile as well as content URIs. It decodes the image to a Bitmap and
     * re-encodes it with encodeBitmapToBase64. Any exception is logged and null is returned. A
     * detached fragment with a null activity, a missing file, and an undecodable image whose null
     * bitmap makes compress throw all end the same way.
     */
    private String encodeUriToBase64(Uri uri) {
        String s = null;
        try {
            ContentResolver content = getActivity().getContentResolver();
            InputStream inputStream = content.openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            s = encodeBitmapToBase64(bitmap);
        } catch (Exception e) {
            AnalyticsLogger.logException(getActivity(), e);
        }

        return s;
    }

    /**
     * Compresses at JPEG quality 100 and encodes with Base64.DEFAULT, which inserts a line break
     * every 76 output characters and one at the end. For example, three input bytes come out as
     * four characters followed by a line break. A null bitmap throws here, and the caller catches
     * it.
     */
    private String encodeBitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    /**
     * Checks only the read permission. onRequestPermissionsResult likewise looks only at the first
     * result, which belongs to the read permission in the request that routeFeature makes.
     */
    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    // Maps a feature key to the tour icon
    private int getTourIcon(String featureKey) {
        // Keys are compared without regard to case, and any key not listed below falls back to the
        // welcome icon.
        if (featureKey.equalsIgnoreCase("talk_to_a_doctor")) {
            return R.drawable.ic_talk_tour;
        }
        if (featureKey.equalsIgnoreCase("plan_info")) {
            return R.drawable.ic_plan_info_tour;
        }
        if (featureKey.equalsIgnoreCase("your_id_card")) {
            return R.drawable.ic_idcard_tour;
        }
        if (featureKey.equalsIgnoreCase("invite_family")) {
            return R.drawable.ic_invite_tour;
        }
        if (featureKey.equalsIgnoreCase("pokitdok")) {
            return R.drawable.ic_plan_balances_tour;
        }
        if (featureKey.equalsIgnoreCase("wellness")) {
            return R.drawable.ic_wellness_tour;
        }
        if (featureKey.equalsIgnoreCase("oehub")) {
            return R.drawable.ic_message_hub_tour;
        }
        if (featureKey.equalsIgnoreCase("benefits_card")) {
            return R.drawable.ic_company_policy_tour;
        }
        if (featureKey.equalsIgnoreCase("setting_geofencing")) {
            return R.drawable.ic_setting_tour;
        }
        return R.drawable.ic_welcome_tour;
    }

    // Shows the showcase bubble for one dashboard tile
    private ShowcaseView showTourStep(View targetView, FeatureModel feature, String title, String description,
                                      String subtitle, int position) {
        // Nothing is shown while BaseActivity.isTourSuppressed is set; the last assigned
        // tourShowcase is then returned unchanged.
        if (BaseActivity.isTourSuppressed == false) {
            try {
                int iconRes = getTourIcon(feature.getFeature_key());
                // No bubble appears without a target card, or when the activity is gone or
                // finishing.
                if (targetView != null && getActivity() != null && !getActivity().isFinishing()) {
                    // runOnUiThread runs the block at once when called on the UI thread, so the
                    // tourShowcase returned below is then the new bubble. From another thread the
                    // block is posted instead, and the returned value is whatever the field held
                    // before.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowcaseBuilder builder = new ShowcaseBuilder(getActivity()).title(title).description(description);
                            Drawable drawable = ContextCompat.getDrawable(requireActivity(), iconRes);
                            Objects.requireNonNull(drawable);
                            // Positions 0 and 1 put the arrow at the top of the bubble, and
                            // positions 2 and above put it at the bottom: position 1 gives TOP and
                            // position 2 gives BOTTOM. The listener receives this fragment with
                            // the step's feature and position, the same two values that
                            // onTourStepDismissed takes.
                            tourShowcase = builder.image(drawable)
                                    .arrowPosition(position > 1 ? ArrowPosition.BOTTOM : ArrowPosition.TOP)
                                    .backgroundColor(getActivity().getResources().getColor(R.color.app_tour_popup, null))
                                    .textColor(Color.BLACK).titleTextSize(17).descriptionTextSize(16)
                                    .typeface(AppUtils.getTourTypeface(getActivity()))
                                    .disableTargetClick(false).disableCloseAction(false)
                                    .listener(new TourActionListener(new TourTileHolder(DashboardFragment.this, feature, position))).targetView(targetView).show();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return tourShowcase;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Fixed value that the fallback in loadBannerImage compares against the package names it
        // knows.
        packageName = "com.example.benefits";
        // Runs in onCreate, and so always before onCreateView, where setupBannerLayout reads the
        // screen density through AppUtils.
        AppUtils.initScreenMetrics(getActivity());

        // Fetch arguments from bundle
        if (getArguments() != null && getArguments().containsKey("setting_geofencing")) {
            // The flag is read only when the argument is present; otherwise showTourOnLaunch stays
            // false and the tour check takes its normal path.
            showTourOnLaunch = getArguments().getBoolean("setting_geofencing", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup viewGroup, Bundle bundle) {
        // The welcome text, the app name and the logo start hidden. The logo becomes visible only
        // from the Glide listener in loadBannerImage.
        View inflate = inflater.inflate(R.layout.fragment_dashboard, viewGroup, false);
        scrollView = inflate.findViewById(R.id.dashboard_nestedscroll);
        TextView textView = inflate.findViewById(R.id.welcome_text);
        textView.setVisibility(View.GONE);

        appNameText = inflate.findViewById(R.id.app_name);
        appNameText.setVisibility(View.GONE);
        appLogo = inflate.findViewById(R.id.app_logo);
        appLogo.setVisibility(View.GONE);
        // Must come after the lookup of appLogo, because setupBannerLayout sets its layout params
        // and starts the banner load.
        setupBannerLayout();
        // Login status is set on every view creation; logout writes it false again.
        AppPreferences.getInstance().putBoolean("APP_LOGIN_STATUS", true);
        // Tiles are bound on each view creation, and again by UnreadCountUpdater when a new
        // message changes the unread count.
        bindDashboardTiles(inflate);
        return inflate;
    }

    @Override
    public void onResume() {
        super.onResume();
        System.gc();
        // firstCard is null until onCreateView binds it, hence the check. Focusing it keeps the
        // scroll view at the top tile.
        if (firstCard != null) {
            requestInitialFocus(firstCard);
        }

        // load background color
        applyBackgroundColor();

        // The banner is reloaded on every resume, in addition to the load from setupBannerLayout
        // on view creation. skipMemoryCache in loadBannerImage keeps Glide from reusing an
        // in-memory copy.
        loadBannerOnUi();

        // reload unread count
        unreadCount = AppPreferences.getInstance().getInt("unread_count", -1);

        try {
            if (scrollView != null) {
                // fling(0) stops any fling still running, so leftover momentum does not carry past
                // the smooth scroll back to the top.
                scrollView.fling(0);
                scrollView.smoothScrollTo(0, 0);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);

        }

        // Scheduled last, after the cards and banner are set up; onPause cancels it again if the
        // fragment pauses within the delay.
        scheduleTourCheck();

    }

    /**
     * Posts the tour decision 200 ms after resume. The decision runs only when the tour is not
     * suppressed, the activity exists and is not finishing, and the activity reports no overlay.
     * Without a launch request, it opens the welcome dialog if the per-user APP_TOUR_INFO flag is
     * on (default true) and otherwise calls showNextTour. With a launch request, it clears every
     * tour flag first, so the whole tour starts over from the welcome dialog.
     */
    private void scheduleTourCheck() {
        // Schedule the check with a 200ms delay
        tourHandler = new Handler();
        // The no-argument Handler created just above binds to the looper of the calling thread,
        // which is the main thread because onResume runs on it.
        tourHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // The activity is cast to BaseActivity for the overlay check. Any exception in
                    // the block is printed, and the check is dropped until the next resume.
                    if (BaseActivity.isTourSuppressed == false && getActivity() != null && !getActivity().isFinishing()
                            && !((BaseActivity) getActivity()).isOverlayVisible()) {
                        if (showTourOnLaunch == false) {
                            String userId = AppPreferences.getInstance().getString("USER_ID", "");
                            String apptourInfoKey = userId + "APP_TOUR_INFO";
                            final boolean showAppTourInfo = AppPreferences.getInstance().getBoolean(apptourInfoKey, true);
                            if (showAppTourInfo) {
                               showWelcomeDialog();
                            }else{
                                showNextTour();
                            }
                        } else {
                            // Cleared before the reset, so the restart happens once per launch
                            // request and not on every later resume.
                            showTourOnLaunch = false;
                            String userId = AppPreferences.getInstance().getString("USER_ID", "");
                            String dashboardTourKey = userId + "DASHBOARD_APP_TOUR_SHOWN";
                            String apptourInfoKey = userId + "APP_TOUR_INFO";

                            // Reset all show tour
                            AppPreferences.getInstance().putBoolean(apptourInfoKey, true);
                            AppPreferences.getInstance().putBoolean(dashboardTourKey, false);
                            // resetAppTour writes the two keys set just above, and every other
                            // tour flag, before the welcome dialog reads them.
                            resetAppTour();
                            showWelcomeDialog();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 200);
    }

    @Override
    public void onPause() {
        super.onPause();
        System.gc();

        if (tourHandler != null) {
            // A null token removes every pending post of this handler, so a check posted by
            // onResume cannot fire after the pause.
            tourHandler.removeCallbacksAndMessages(null);
            tourHandler = null;
        }
    }

    public void applyBackgroundColor() {
        // The stored colour string is passed to the activity as it is. The toolbar is then set
        // with no title and a light grey background drawable.
        final String color = AppPreferences.getInstance().getString("dashboard_color_bg", "");
        ((BaseActivity) requireActivity()).setBackgroundColor(color);
        applyToolbarWithTitle("", true, true, true, false, false, ContextCompat.getDrawable(getActivity(),
                R.color.lighter_grey));
    }

    @Override
    public void onApiResponse(APIBaseClass api, int requestCode) {
        // Request codes form the upload chain: 46 (medical) → dental build, 44 (dental) → vision
        // build, 45 (vision) → the ID card fetch. 41 is the ID card fetch that stores the card
        // count and opens the ID card screen.
        switch (requestCode) {
            case 46: {
                // A 200 status only triggers AppUtils.onIdCardsSynced; the chain moves to the next
                // step whatever the status. The cast assumes that the request sent with this code
                // was an IDCardSendAPI.
                if (((IDCardSendAPI) api).getResponse().getStatus_code() == 200) {
                    AppUtils.onIdCardsSynced();
                }
                // The medical and dental flags are written false after their uploads, so they
                // never block a later run. The vision flag, written true in case 45, does block
                // later vision uploads in buildVisionIdCards.
                AppPreferences.getInstance().putBoolean("is_medical_synchronized", false);
                // build dental cards
                buildDentalIdCards();
                break;
            }
            case 44: {
                // Case 44 answers the dental upload and starts the vision build, which either
                // sends its own request or, with no vision images, finishes the chain itself.
                if (((IDCardSendAPI) api).getResponse().getStatus_code() == 200) {
                    AppUtils.onIdCardsSynced();
                }
                AppPreferences.getInstance().putBoolean("is_dental_synchronized", false);

                // build vision cards
                buildVisionIdCards();
                break;
            }
            case 45: {
                // Case 45 ends the uploads: the vision flag and the overall ID card flag both
                // become true before the count fetch runs.
                if (((IDCardSendAPI) api).getResponse().getStatus_code() == 200) {
                    AppUtils.onIdCardsSynced();
                }
                AppPreferences.getInstance().putBoolean("is_vision_synchronized", true);

                // Once set, a tap on the ID card tile skips the upload chain and opens the list or
                // the empty screen from the stored count.
                AppPreferences.getInstance().putBoolean("is_id_card_synchronized", true);
                fetchIdCardCount();
                break;
            }
            case 41: {
                // A null request object ends the case at once, before the cast below.
                if (api == null) {
                    break;
                }
                IDCardGetAPI idCardGetAPI = (IDCardGetAPI) api;
                // The stored count changes only on a 200 status. Otherwise the previous value
                // decides the screen, or 0 if none was stored. For example, a failed fetch on a
                // first run leads to the empty screen.
                if (idCardGetAPI.getListResponse().getStatus_code() == 200) {
                    AppPreferences.getInstance().putInt("id_card_count", idCardGetAPI.getIdCardModel().getIdCards().size());
                }
                // The fetch ends the upload chain: close the loading dialog opened by
                // openIdCardAfterSync before switching screens.
                LoadingDialog.dismiss(getActivity());
                // With at least one card, the sync toast is shown and the list opens; a count of
                // zero opens the empty screen. Both loads use the four-argument loadFragment form.
                if (getIdCardCount() > 0) {
                    showSyncMessage();
                    IdCardListFragment screenSource = new IdCardListFragment("DashboardTile");
                    ((BaseActivity) requireActivity()).loadFragment("your_id_card", "DashboardTile", screenSource, false);
                } else {
                    IdCardEmptyFragment idCardEmptyFragment = new IdCardEmptyFragment();
                    ((BaseActivity) requireActivity()).loadFragment("your_id_card", "DashboardTile", idCardEmptyFragment, false);
                }
                break;
            }

        }

    }

    @Override
    public void onApiError(APIBaseClass api,
                                  final ConnectionResponse connectionResponse) {
        // Covers every request sent with this fragment as callback: the upload steps and the card
        // fetch alike. The logout request uses its own callback. An error at an upload step ends
        // the chain before is_id_card_synchronized is set, so the next tile tap runs the chain
        // again.
        super.onApiError(api, connectionResponse);
        if (getActivity() != null && !getActivity().isFinishing()) {
            // The loading dialog opened by openIdCardAfterSync is closed here on any error; the
            // error text is then shown as a long toast on the UI thread.
            LoadingDialog.dismiss(getActivity());
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(getActivity(), connectionResponse.getErrorMessage(), Toast.LENGTH_LONG)
                            .show();
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Register to receive messages.
        if (notificationReceiver == null) {
            // The receiver object is created only when none exists. onStop nulls it, so each start
            // makes a new one and registers it.
            notificationReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        // A detached fragment makes getActivity return null, so this call throws;
                        // the exception is recorded and that update is skipped.
                        getActivity().
                                runOnUiThread(new UnreadCountUpdater(DashboardFragment.this));

                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            };
        }
        // Registered with LocalBroadcastManager, so only broadcasts sent through the same manager
        // inside this app, with this action, reach it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(notificationReceiver,
                new IntentFilter("com.recode.broadcast.NOTIFICATION_RECEIVED"));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregister since the activity is not visible
        if (notificationReceiver != null) {
            // Unregistering on stop pairs with the registration in onStart, so no badge update is
            // posted while the fragment is not visible.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(notificationReceiver);
            notificationReceiver = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
    }

    private int getIdCardCount() {
        // Returns 0 when no fetch has stored a count yet, so both routeFeature and case 41 treat
        // an unknown count as no cards.
        return AppPreferences.getInstance().getInt("id_card_count", 0);
    }

    /**
     * Fetches the ID cards (result code 41) once the uploads are done, so the stored count
     * includes the cards just sent.
     */
    private void fetchIdCardCount() {
        String authToken = AppPreferences.getInstance().getString("authToken", "");
        // No token check here. The request goes out with whatever token is stored, and a failure
        // reaches onApiError, which closes the loading dialog.
        new IDCardGetAPI(getActivity(), authToken).execute(41, this);
    }

    /**
     * Callback for the result from requesting permissions. This method
     * is invoked for every call on {@link #requestPermissions(String[], int)}.
     * <strong>Note:</strong> It is possible that the permissions request interaction
     * with the user is interrupted. In this case you will receive empty permissions
     * and results arrays which should be treated as a cancellation.
     *
     * @param requestCode  The request code passed in {@link #requestPermissions(String[], int)}.
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions
     *                     which is either {@link PackageManager#PERMISSION_GRANTED}
     *                     or {@link PackageManager#PERMISSION_DENIED}. Never null.
     * @see #requestPermissions(String[], int)
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 50 is the code that routeFeature passes with its storage permission request. An empty
        // result array from an interrupted request, or a denied read permission, shows the sync
        // toast and starts nothing. is_id_card_synchronized stays false, so the next tap checks
        // the permission again.
        if (requestCode == 50) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The chain is started on the UI thread because openIdCardAfterSync first shows
                // the loading dialog.
                requireActivity().
                        runOnUiThread(() -> openIdCardAfterSync());
            } else {
                Toast.makeText(getActivity(), getString(R.string.sync_message_text), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void showSyncMessage() {
        // Shown after a finished chain found at least one card, right before the card list opens.
        Toast.makeText(getActivity(), getString(R.string.sync_message_text_2), Toast.LENGTH_LONG).show();
    }

    /**
     * All six tile handlers forward only the feature to handleFeatureClick and ignore the clicked
     * view. What a tile does therefore depends only on the feature that bindDashboardTiles bound
     * to it.
     */
    private void onPlaceholder1Clicked(FeatureModel feature, View v) {
        handleFeatureClick(feature);
    }

    private void onPlaceholder2Clicked(FeatureModel feature, View v) {
        handleFeatureClick(feature);
    }

    private void onPlaceholder3Clicked(FeatureModel feature, View v) {
        handleFeatureClick(feature);
    }

    private void onPlaceholder4Clicked(FeatureModel feature, View v) {
        handleFeatureClick(feature);

    }

    private void onPlaceholder5Clicked(FeatureModel feature, View v) {
        handleFeatureClick(feature);

    }

    private void onPlaceholder6Clicked(FeatureModel feature, View v) {
        handleFeatureClick(feature);
    }

    /**
     * Loads the banner without binding it to a view. submit() only starts the load, and the
     * listener below is what puts the drawable into appLogo, or a packaged logo on failure.
     */
    @SuppressLint("CheckResult")
    private void loadBannerImage(final Context context, String imageUrl) {

        try {
            // Spinner used as the placeholder while loading: a 5 px stroke and a 30 px radius,
            // started at once.
            CircularProgressDrawable drawable = new CircularProgressDrawable(context);
            drawable.setStrokeWidth(5f);
            drawable.setCenterRadius(30f);
            drawable.start();

            // A newly created RequestOptions is changed in place by placeholder, skipMemoryCache
            // and fitCenter, so their return values can be ignored; the CheckResult suppression
            // above silences the lint warning for that.
            BaseRequestOptions<?> requestOptions = new RequestOptions();

            requestOptions.placeholder(drawable);
            // Skipping the memory cache makes each call go to Glide's disk cache or the source
            // again, instead of reusing an in-memory copy of an earlier banner.
            requestOptions.skipMemoryCache(true);
            requestOptions.fitCenter();

            // AppUtils.toImageSource turns the stored banner string into the source Glide loads;
            // the cross-fade applies once the drawable arrives.
            Glide.with(context)
                    .load(AppUtils.toImageSource(imageUrl))
                    .apply(requestOptions)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .listener(new RequestListener<Drawable>() {
                        private void showFallback(Context context) {
                            // Fallback logo: the package name chooses the drawable. For the second
                            // listed package, the logo is also given a fixed size of 300 by 300
                            // pixels, stretched with FIT_XY, which replaces the width that
                            // setupBannerLayout set. Any other package name gets the default logo
                            // at the existing size.
                            appLogo.setVisibility(View.VISIBLE);
                            if (packageName.equalsIgnoreCase("com.example.flavorone")) {
                                appLogo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.logo_1));
                            } else if (packageName.equalsIgnoreCase("com.example.flavortwo")) {
                                appLogo.getLayoutParams().height = 300;
                                appLogo.getLayoutParams().width = 300;
                                appLogo.setScaleType(ImageView.ScaleType.FIT_XY);
                                appLogo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.logo));
                            } else {
                                appLogo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.logo));
                            }
                        }

                        private void showDrawable(Drawable drawable) {
                            // Makes the logo visible first, since onCreateView hid it, and then
                            // sets the loaded drawable.
                            appLogo.setVisibility(View.VISIBLE);
                            appLogo.setImageDrawable(drawable);
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return onDrawableReady(resource, model, target, dataSource, isFirstResource);
                        }

                        // Shows the loaded banner on the UI thread, because the load callback may
                        // arrive off the main thread; like the fallback, it needs an attached activity.
                        public boolean onDrawableReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (appLogo != null && getActivity() != null) {
                                getActivity().
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showDrawable(drawable);
                                            }
                                        });
                            }
                            // Returning false leaves Glide to finish the request as usual; the
                            // listener only mirrors the result into appLogo.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException glideException, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Both checks guard the UI update. With no activity, a failure leaves
                            // the banner hidden.
                            if (appLogo != null && getActivity() != null) {
                                getActivity().
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                showFallback(context);
                                            }
                                        });
                            }
                            return false;
                        }
                    }).submit();
        } catch (Exception e) {
            // Any exception while setting up the request is recorded, and the banner stays as it
            // was.
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    private void openIdCardFragment(String feautureKey, String featureName) {
        // Opens the card list through the five-argument loadFragment, with the feature key and
        // name and the DashboardTile source.
        IdCardListFragment screenSource = new IdCardListFragment("DashboardTile");
        ((BaseActivity) requireActivity()).loadFragment(feautureKey, featureName, "DashboardTile", screenSource, true);
    }

    /**
     * Shows a loading dialog and starts the upload chain (dental, then vision, then the card
     * fetch), which opens the ID card screen. The dialog is closed by the card fetch (case 41) or
     * by a connection error.
     */
    private void openIdCardAfterSync() {
        LoadingDialog.show(getActivity());
        buildDentalIdCards();
    }

    final void onTourStepDismissed(final int tour, final FeatureModel feature) {

        // Handles the end of a tour step on the UI thread, and only while the activity exists and
        // is not finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The int position autoboxes to the same Integer keys that showNextTour
                    // stored. Example: with {1: plan_info, 3: oehub}, dismissing step 1 leaves {3:
                    // oehub}. The dashboard tour is not marked shown yet, and the plan_info
                    // feature opens as if its tile were tapped.
                    if (pendingTours.containsKey(tour)) {
                        pendingTours.remove(tour);
                    }
                    if (pendingTours.size() == 0) {
                        String userId = AppPreferences.getInstance().getString("USER_ID", "");
                        String dashboardTourKey = userId + "DASHBOARD_APP_TOUR_SHOWN";
                        AppPreferences.getInstance().putBoolean(dashboardTourKey, true);
                    }
                    // Whenever the activity is alive, ending a step also runs the tile's action,
                    // including an inactive message or the storage permission request.
                    handleFeatureClick(feature);
                }
            });
        }

    }

    /**
     * Opposite of markTourShown for the same seventeen keys. Every tour and landing flag becomes
     * false, and APP_TOUR_INFO and continue become true, so the welcome dialog and each tour step
     * will be offered again to this user.
     */
    private void resetAppTour() {
        String userId = AppPreferences.getInstance().getString("USER_ID", "");
        String dashboardTourKey = userId + "DASHBOARD_APP_TOUR_SHOWN";
        String bottomBarTourKey = userId + "BOTTOM_BAR_APP_TOUR_SHOWN";
        String landingKey = userId + "LANDING_";
        String sideMenuTourKey = userId + "SIDE_MENU_APP_TOUR_SHOWN";
        String apptourInfoKey = userId + "APP_TOUR_INFO";
        String isSHowCaseKey = userId + "isShowcase_SideMenu";
        String listIdCardKey = userId + "List_your_id_card_show";
        String listInviteFamilyKey = userId + "List_invite_family";

        AppPreferences.getInstance().putBoolean(dashboardTourKey, false);
        AppPreferences.getInstance().putBoolean(bottomBarTourKey, false);
        AppPreferences.getInstance().putBoolean(landingKey + "talk_to_a_doctor", false);
        AppPreferences.getInstance().putBoolean(landingKey + "plan_info", false);
        AppPreferences.getInstance().putBoolean(landingKey + "your_id_card", false);
        AppPreferences.getInstance().putBoolean(landingKey + "invite_family", false);
        AppPreferences.getInstance().putBoolean(landingKey + "pokitdok", false);
        AppPreferences.getInstance().putBoolean(landingKey + "wellness", false);
        AppPreferences.getInstance().putBoolean(landingKey + "oehub", false);
        AppPreferences.getInstance().putBoolean(landingKey + "benefits_card", false);
        AppPreferences.getInstance().putBoolean(landingKey + "setting_geofencing", false);
        AppPreferences.getInstance().putBoolean(sideMenuTourKey, false);
        AppPreferences.getInstance().putBoolean(apptourInfoKey, true);
        AppPreferences.getInstance().putBoolean(isSHowCaseKey, false);
        AppPreferences.getInstance().putBoolean(listIdCardKey, false);
        AppPreferences.getInstance().putBoolean(listInviteFamilyKey, false);
        AppPreferences.getInstance().putBoolean(userId + "continue", true);

    }

    /**
     * Gives the banner a width in pixels chosen by screen density, with content height. A density
     * of 4 or more gives 550, 3 or more gives 450, and 2 or more gives 400; anything lower wraps
     * its content. For example, density 2.75 falls into the 400 branch. The method then starts the
     * banner load, so appLogo must already be bound.
     */
    private void setupBannerLayout() {
        RelativeLayout.LayoutParams params;
        double density = AppUtils.getScreenDensity(getContext());
        if (density >= 4) {
            params = new RelativeLayout.LayoutParams(550, RelativeLayout.LayoutParams.WRAP_CONTENT);
        } else if (density >= 3) {
            params = new RelativeLayout.LayoutParams(450, RelativeLayout.LayoutParams.WRAP_CONTENT);
        } else if (density >= 2) {
            params = new RelativeLayout.LayoutParams(400, RelativeLayout.LayoutParams.WRAP_CONTENT);
        } else if (density >= 1.5) {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        } else if (density >= 1.0) {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        } else {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        }

        appLogo.setLayoutParams(params);
        // FIT_CENTER keeps the banner's aspect ratio inside the width chosen above.
        appLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        loadBannerOnUi();
    }

    private void loadBanner() {
        // The banner URL comes from preferences, with an empty string when none is stored.
        // AppUtils.toImageSource turns it into the request URL.
        final String dashboardBanner = (AppPreferences.getInstance().getString("dashboard_banner", ""));
        loadBannerImage(getActivity(), dashboardBanner);
        // The app name stays hidden on every load, whatever the banner result.
        if (appNameText != null) {
            appNameText.setVisibility(View.GONE);
        }
    }

    private void loadBannerOnUi() {
        // getActivity must be non-null here; the callers are onCreateView and onResume, where the
        // fragment is attached. Called from the UI thread, the block runs at once.
        getActivity().
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadBanner();
                    }
                });
    }

    private void confirmLogout() {
        // OK runs logoutListener and so logout; Cancel runs the empty action. It is reached from
        // the Logout key in routeFeature.
        AlertDialogs.showConfirmDialog(getActivity(), getString(R.string.logout_confirm), getString(R.string.ok), logoutListener,
                getString(R.string.cancel), emptyCancelAction);
    }

    // Handle feature click
    public void handleFeatureClick(FeatureModel currentFeature) {
        // Reads each field of the feature once. routeFeature receives them as plain strings, and
        // the template id is used only by the branch below.
        final String feature_key = currentFeature.getFeature_key();
        final String status = currentFeature.getStatus();
        String inactive_msg = currentFeature.getInactive_msg();
        String active_msg = currentFeature.getActive_msg();
        String displayName = currentFeature.getDisplay_name();
        String ref = currentFeature.getReference();
        String templateId = currentFeature.getIdCardTemplateId();
        String url_type = currentFeature.getUrl_type();

        // The click is logged before any check, so taps on inactive tiles and the actions run by
        // ending a tour step are counted too.
        AnalyticsLogger.logDashboardClick(getActivity(), "DashboardTile", feature_key, "dashboard");


        // The dynamic card key is matched here without regard to case; all other keys go to
        // routeFeature, whose switch compares exactly.
        if (feature_key.equalsIgnoreCase("dynamic_idcard")) {
            // Only a status of 1 opens the screen; any other status shows the feature's inactive
            // message.
            if (status.equals("1")) {
                AppPreferences.getInstance().putString("feature_name", displayName);
                AppPreferences.getInstance().putString("find_price_reference", ref);
                // The template id is stored in preferences and also passed in the fragment
                // arguments, together with the display name.
                AppPreferences.getInstance().putString("idcard_feature_template_id", templateId);
                Bundle mbundle = new Bundle();
                mbundle.putString("idcard_feature_template_id", templateId);
                mbundle.putString("feature_name", displayName);

                FindPriceFragment idCardFeatureFragment = new FindPriceFragment();
                idCardFeatureFragment.setArguments(mbundle);
                ((BaseActivity) requireActivity()).loadFragment(feature_key, displayName, "DashboardTile", idCardFeatureFragment, true);
            } else {
                AlertDialogs.showMessage(getActivity(), inactive_msg,
                        emptyAction);
            }
        } else {
            routeFeature(feature_key, status, inactive_msg, active_msg, displayName, ref, url_type);
        }


    }

    /**
     * Mapping Fragments
     */
    private void routeFeature(String feature_key, String status, String inactive_msg, String active_msg, String displayName, String ref, String url_type) {
        // Most branches share one shape. With status 1, they store the display name and the
        // feature's messages or reference in preferences, then load the target screen through
        // BaseActivity.loadFragment with the DashboardTile tag. With any other status, they show
        // inactive_msg with emptyAction. Keys not listed fall to default and do nothing.
        switch (feature_key) {
            case "dynamic_idcard":
                if (status.equals("1")) {
                    AppPreferences.getInstance().putString("feature_name", displayName);
                    AppPreferences.getInstance().putString("find_price_reference", ref);
                    AppPreferences.getInstance().putString("idcard_feature_template_id", active_msg);
                    FindPriceFragment findPriceFragment = new FindPriceFragment();
                    ((BaseActivity) requireActivity()).loadFragment(feature_key, displayName, "DashboardTile", findPriceFragment, true);
                } else {
                    AlertDialogs.showMessage(getActivity(), inactive_msg,
                            emptyAction);
                }
                break;
            // Both ID card keys share one route.
            case "your_id_card":
            case "your_id_card_2":
                // Both ID card keys clear the dialog-shown flag and then check whether the upload
                // chain has already run.
                if (status.equals("1")) {
                    AppPreferences.getInstance().putString("feature_name", displayName);
                    AppPreferences.getInstance().putString("your_id_card_active_message", active_msg);
                    // The dialog-shown flag is reset on every tap of an active ID card tile,
                    // before any screen opens.
                    AppPreferences.getInstance().putBoolean("id_card_is_dialog_shown", false);
                    int id_card_count = getIdCardCount();
                    final boolean isIDCardSync = AppPreferences.getInstance().getBoolean("is_id_card_synchronized", false);
                    // Cards not synced yet: with the read permission granted, the chain runs.
                    // Otherwise read and write permissions are requested with code 50, and
                    // onRequestPermissionsResult continues from there.
                    if (isIDCardSync == false) {
                        if (hasStoragePermission()) { // check for storage permission
                            getActivity().
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            openIdCardAfterSync();
                                        }
                                    });
                        } else {
                            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 50);
                        }
                    } else {
                        // Already synced: the stored count alone decides the screen, with no
                        // network call; a count of 0 opens the empty screen.
                        if (id_card_count > 0) {
                            IdCardListFragment screenSource = new IdCardListFragment("DashboardTile");
                            ((BaseActivity) requireActivity()).loadFragment(feature_key, displayName, "DashboardTile", screenSource, true);

                        } else {
                            IdCardEmptyFragment idCardEmptyFragment = new IdCardEmptyFragment();
                            ((BaseActivity) requireActivity()).loadFragment(feature_key, displayName, "DashboardTile", idCardEmptyFragment, true);
                        }
                    }
                } else {
                    AlertDialogs.showMessage(getActivity(), inactive_msg,
                            emptyAction);
                }

                break;
            case "invite_family":
                if (status.equals("1")) {
                    AppPreferences.getInstance().putString("feature_name", displayName);
                    AppPreferences.getInstance().putString("invite_family_service_active_message", active_msg);
                    InviteFamilyFragment inviteFamilyFragment = new InviteFamilyFragment();
                    ((BaseActivity) requireActivity()).loadFragment(feature_key, displayName, "DashboardTile", inviteFamilyFragment, true);
                } else {
                    AlertDialogs.showMessage(getActivity(), inactive_msg,
                            emptyAction);
                }

                break;
            case "plan_info":
                if (status.equals("1")) {
                    AppPreferences.getInstance().putString("feature_name", displayName);
                    AppPreferences.getInstance().putString("plan_info_active_message", active_msg);
                    AppPreferences.getInstance().putBoolean("plan_info_is_dialog_shown", false);
                    PlanInfoFragment planInfoFragment = new PlanInfoFragment();
                    ((BaseActivity) requireActivity()).loadFragment(feature_key, displayName, "DashboardTile", planInfoFragment, true);
                } else {
                    AlertDialogs.showMessage(getActivity(), inactive_msg,
                            emptyAction);
                }
                break;
            case "talk_to_a_doctor":
                final String webviewurl = AppPreferences.getInstance().getString("talk_to_doctor_webview_url", "");
                final String isWebviewUrlExists = AppPreferences.getInstance().getString("talk_to_doctor_has_webview_url", "0");

                // The web path is tried before the status. A stored URL together with the flag
                // string 1 opens it in an external viewer whatever the feature's status, after
                // setting App_Rater_user_action.
                if (!TextUtils.isEmpty(webviewurl) &&
                        isWebviewUrlExists.equalsIgnoreCase("1")) {
                    // open memd webview
                    AppPreferences.getInstance().putBoolean("App_Rater_user_action", true);
                    AnalyticsLogger.logExternalLink(getActivity(), "memd_web", "memd_web"
                            , BaseActivity.analyticsUserType, "DashboardTile", BaseFragment.elapsedSinceResume());
                    // ACTION_VIEW with the parsed URL leaves the choice of app to the system,
                    // outside this fragment's navigation.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webviewurl));
                    requireActivity().startActivity(intent);
                } else {
                    if (status.equals("1")) {
                        AppPreferences.getInstance().putString("feature_name", displayName);
                        AppPreferences.getInstance().putString("talk_to_doctor_reference", ref);
                        AppPreferences.getInstance().putString("talk_to_a_doctor_active_message", active_msg);
                        AppPreferences.getInstance().putBoolean("talk_to_doctor_is_dialog_shown", false);
                        TalkToDoctorFragment talkToDoctorFragment = new TalkToDoctorFragment();
                        ((BaseActivity) requireActivity()).loadFragment(feature_key, displayName, "DashboardTile", talkToDoctorFragment, true);
                    } else {
                        AlertDialogs.showMessage(getActivity(), inactive_msg,
                                emptyAction);
                    }
                }
                break;
            case "ultipro":
                if (status.equals("1")) {
                    // Reference routing used by many branches. A non-empty reference that is an
                    // email address, or starts with mailto, goes to openEmail. One that is a phone
                    // number, or starts with tel, sms, smsto, mms or mmsto, goes to openPhone.
                    // Anything else opens the web screen. For example, a reference starting with
                    // sms: goes to openPhone, while an https link reaches VisitWebsiteFragment.
                    if (!TextUtils.isEmpty(ref) && (AppUtils.isValidEmail(ref) || ref.startsWith("mailto:"))) {
                        ((BaseActivity) getActivity()).openEmail(ref, "ultipro");
                    } else if (!TextUtils.isEmpty(ref) && (AppUtils.isPhoneNumber(ref) || ref.startsWith("tel:") || ref.startsWith("sms:") || ref.startsWith("smsto:") || ref.startsWith("mms:") || ref.startsWith("mmsto:"))) {
                        ((BaseActivity) getActivity()).openPhone(ref, "ultipro");
                    } else {
                        // The web screen gets the reference, the message and the URL type through
                        // preferences as well as through its arguments bundle.
                        AppPreferences.getInstance().putString("feature_name", displayName);
                        AppPreferences.getInstance().putString("visit_website_reference", ref);
                        AppPreferences.getInstance().putString("visit_website_active_message", active_msg);
                        AppPreferences.getInstance().putString("url_type", url_type);
                        VisitWebsiteFragment visitWebsiteFragment = new VisitWebsiteFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("VisitWebsiteFragmentFrom", "BaseActivity");
                        bundle.putString("VisitWebsiteFragmentFrom", ref);
                        bundle.putString("feature_key", feature_key);
                        bundle.putString("url_type", url_type);
                        visitWebsiteFragment.setArguments(bundle);
                        ((BaseActivity) requireActivity()).loadFragment(feature_key, displayName, "DashboardTile", visitWebsiteFragment, true);
                    }
                } else {
                    AlertDialogs.showMessage(getActivity(), inactive_msg,
                            emptyAction);
                }
                break;
            case "company_policies":
                if (status.equals("1")) {
                    // Same reference routing as above, with company_policies as the source label
                    // passed to openEmail and openPhone.
                    if (!TextUtils.isEmpty(ref) && (AppUtils.isValidEmail(ref) || ref.startsWith("mailto:"))) {
                        ((BaseActivity) getActivity()).openEmail(ref, "company_policies");
                    } else if (!TextUtils.isEmpty(ref) && (AppUtils.isPhoneNumber(ref) || ref.startsWith("tel:") || ref.startsWith("sms:") || ref.startsWith("smsto:") || ref.startsWith("mms:") || ref.startsWith("mmsto:"))) {
                        ((BaseActivity) getActivity()).openPhone(ref, "company_policies");
                    } else {
                        AppPreferences.getInstance().putString("feature_name", displayName);
                        AppPreferences.getInstance().putString("visit_website_reference", ref);
                        AppPreferences.getInstance().putString("visit_website_active_message", active_msg);
                        AppPreferences.getInstance().putString("url_type", url_type);
                        VisitWebsiteFragment visitWebsiteFragment = new VisitWebsiteFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("VisitWebsiteFragmentFrom", "BaseActivity");
                        bundle.putString("VisitWebsiteFragmentFrom", ref);
                        bundle.putString("feature_key", feature_key);
                        bundle.putString("url_type", url_type);
                        visitWebsiteFragment.setArguments(bundle);
                        ((BaseActivity) requireActivity()).loadFragment(feature_key, displayName, "DashboardTile", visitWebsiteFragment, true);
                    }


                } else {
                    AlertDialogs.showMessage(getActivity(), inactive_msg,
                            emptyAction);
                }
                break;
            case "company_updates":
                if (status.equals("1")) {
                    // Same routing again, labelled company_updates; its web fallback writes the
                    // same shared visit_website keys as the other web branches.
                    if (!TextUtils.isEmpty(ref) && (AppUtils.isValidEmail(ref) || ref.startsWith("mailto:"))) {
                        ((BaseActivity) getActivity()).openEmail(ref, "company_updates");
                    } else if (!TextUtils.isEmpty(ref) && (AppUtils.isPhoneNumber(ref) || ref.startsWith("tel:") || ref.startsWith("sms:") || ref.startsWith("smsto:") || ref.startsWith("mms:") || ref.startsWith("mmsto:"))) {
                        ((BaseActivity) getActivity()).openPhone(ref, "company_updates");
                    } else {
                        AppPreferences.getInstance().putString("feature_name", displayName);
                        AppPreferences.getInstance().putString("visit_website_reference", ref);
                        AppPreferences.getInstance().putString("visit_website_active_message", active_msg);
                        AppPreferences.getInstance().putString("url_type", url_type);
                        VisitWebsiteFragment visitWebsiteFragment = new VisitWebsiteFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("VisitWebsiteFragmentFrom", "BaseActivity");
                        bundle.putString("VisitWebsiteFragmentFrom", ref);
                        bundle.putString("feature_key", feature_key);
                        bundle.putString("url_type", url_type);
                        visitWebsiteFragment.setArguments(bundle);
                        ((BaseActivity) requireActivity()).loadFragment(feature_key, displayName, "DashboardTile", visitWebsiteFragment, true);
                    }
                } else {
                    AlertDialogs.showMessage(getActivity(), inactive_msg,
                            emptyAction);
                }
                break;
            // Three keys share one branch, and the feature key itself is passed as the label to
            // openEmail and openPhone.
            case "benefits_counselor":
            case "benefit_tips":
            case "alex_hsa":
                if (status.equals("1")) {
                    if (!TextUtils.isEmpty(ref) && (AppUtils.isValidEmail(ref) || ref.startsWith("mailto:"))) {
                        ((BaseActivity) getActivity()).openEmail(ref, feature_key);
                    } else if (!TextUtils.isEmpty(ref) && (AppUtils.isPhoneNumber(ref) || ref.startsWith("tel:") || ref.startsWith("sms:") || ref.startsWith("smsto:") || ref.startsWith("mms:") || ref.startsWith("mmsto:"))) {
                        ((BaseActivity) getActivity()).openPhone(ref, feature_key);
                    } else {
                        // The reference is stored under a key built from the feature, for example
                        // visit_website_benefit_tips, and the screen is tagged BottomBar rather
                        // than DashboardTile.
                        AppPreferences.getInstance().putString("visit_website_" + feature_key, ref);
                        AppPreferences.getInstance().putString("feature_name", displayName);
                        AppPreferences.getInstance().putString("visit_website_active_message", active_msg);
                        AppPreferences.getInstance().putString("url_type", url_type);
                        VisitWebsiteFragment visitWebsiteFragment = new VisitWebsiteFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("VisitWebsiteFragmentFrom", "BaseActivity");
                        bundle.putString("VisitWebsiteFragmentFrom", ref);
                        bundle.putString("feature_key", feature_key);
                        bundle.putString("url_type", url_type);
                        visitWebsiteFragment.setArguments(bundle);
                        ((BaseActivity) getActivity()).loadFragment(feature_key, displayName, "BottomBar", visitWebsiteFragment, true);
                    }
                } else {
                    AlertDialogs.showMessage(getActivity(), inactive_msg,
                            emptyAction);
                }
                break;
            case "training":
                if (status.equals("1")) {
                    // Training uses the same routing and shared web keys; only its label differs.
                    if (!TextUtils.isEmpty(ref) && (AppUtils.isValidEmail(ref) || ref.startsWith("mailto:"))) {
                        ((BaseActivity) getActivity()).openEmail(ref, "training");
                    } else if (!TextUtils.isEmpty(ref) && (AppUtils.isPhoneNumber(ref) || ref.startsWith("tel:") || ref.startsWith("sms:") || ref.startsWith("smsto:") || ref.startsWith("mms:") || ref.startsWith("mmsto:"))) {
                        ((BaseActivity) getActivity()).openPhone(ref, "training");
                    } else {
                        AppPreferences.getInstance().putString("feature_name", displayName);
                        AppPreferences.getInstance().putString("visit_website_reference", ref);
                        AppPreferences.getInstance().putString("visit_website_active_message", active_msg);
                        AppPreferences.getInstance().putString("url_type", url_type);
                        VisitWebsiteFragment visitWebsiteFragment = new VisitWebsiteFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("VisitWebsiteFragmentFrom", "BaseActivity");
                        bundle.putString("VisitWebsiteFragmentFrom", ref);
                        bundle.putString("feature_key", feature_key);
                        bundle.putString("url_type", url_type);
                        visitWebsiteFragment.setArguments(bundle);
                        ((BaseActivity) requireActivity()).loadFragment(feature_key, displayName, "DashboardTile", visitWebsiteFragment, true);
                    }
                } else {
                    AlertDialogs.showMessage(getActivity(), inactive_msg,
                            emptyAction);
                }
                break;
            case "rx_pricing":
                if (status.equals("1")) {
                    if (!TextUtils.isEmpty(ref) && (AppUtils.isValidEmail(ref) || ref.startsWith("mailto:"))) {
                        ((BaseActivity) getActivity()).openEmail(ref, "rx_pricing");
                    } else if (!TextUtils.isEmpty(ref) && (AppUtils.isPhoneNumber(ref) || ref.startsWith("tel:") || ref.startsWith("sms:") || ref.startsWith("smsto:") || ref.startsWith("mms:") || ref.startsWith("mmsto:"))) {
                        ((BaseActivity) getActivity()).openPhone(ref, "rx_pricing");
                    } else {
                        // rx_pricing keeps its own reference and message keys and opens
                        // RxPricingFragment instead of the web screen.
                        AppPreferences.getInstance().putString("feature_name", displayName);
                        AppPreferences.getInstance().putString("rx_pricing_reference", ref);
                        AppPreferences.getInstance().putString("rx_pricing_active_message", active_msg);
                        RxPricingFragment rxPricingFragment = new RxPricingFragment();
                        ((BaseActivity) requireActivity()).loadFragment(feature_key, displayName, "DashboardTile", rxPricingFragment, true);
                    }
                } else {
                    AlertDialogs.showMessage(getActivity(), inactive_msg,
                            emptyAction);
                }
                break;
            case "rx":
                if (status.equals("1")) {
                    if (!TextUtils.isEmpty(ref) && (AppUtils.isValidEmail(ref) || ref.startsWith("mailto:"))) {
                        ((BaseActivity) getActivity()).openEmail(ref, "rx");
                    } else if (!TextUtils.isEmpty(ref) && (AppUtils.isPhoneNumber(ref) || ref.startsWith("tel:") || ref.startsWith("sms:") || ref.startsWith("smsto:") || ref.startsWith("mms:") || ref.startsWith("mmsto:"))) {
                        ((BaseActivity) getActivity()).openPhone(ref, "rx");
                    } else {
                        // rx stores only the display name and message before opening RxFragment;
                        // its reference is used only for the email and phone checks.
                        AppPreferences.getInstance().putString("feature_name", displayName);
                        AppPreferences.getInstance().putString("rx_active_message", active_msg);
                        RxFragment rxFragment = new RxFragment();
                        ((BaseActivity) requireActivity()).loadFragment(feature_key, displayName, "DashboardTile", rxFragment, true);
                    }
                } else {
                    AlertDialogs.showMessage(getActivity(), inactive_msg,
                            emptyAction);
                }
                break;
            case "employee_toolkit":
                if (status.equals("1")) {
                    // Employee toolkit: same routing, web fallback through the shared
                    // visit_website keys.
                    if (!TextUtils.isEmpty(ref) && (AppUtils.isValidEmail(ref) || ref.startsWith("mailto:"))) {
                        ((BaseActivity) getActivity()).openEmail(ref, "employee_toolkit");
                    } else if (!TextUtils.isEmpty(ref) && (AppUtils.isPhoneNumber(ref) || ref.startsWith("tel:") || ref.startsWith("sms:") || ref.startsWith("smsto:") || ref.startsWith("mms:") || ref.startsWith("mmsto:"))) {
                        ((BaseActivity) getActivity()).openPhone(ref, "employee_toolkit");
                    } else {
                        AppPreferences.getInstance().putString("feature_name", displayName);
                        AppPreferences.getInstance().putString("visit_website_reference", ref);
                        AppPreferences.getInstance().putString("visit_website_active_message", active_msg);
                        AppPreferences.getInstance().putString("url_type", url_type);
                        VisitWebsiteFragment visitWebsiteFragment = new VisitWebsiteFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("VisitWebsiteFragmentFrom", "BaseActivity");
                        bundle.putString("VisitWebsiteFragmentFrom", ref);
                        bundle.putString("feature_key", feature_key);
                        bundle.putString("url_type", url_type);
                        visitWebsiteFragment.setArguments(bundle);
                        ((BaseActivity) requireActivity()).loadFragment(feature_key, displayName, "DashboardTile", visitWebsiteFragment, true);
                    }
                } else {
                    AlertDialogs.showMessage(getActivity(), inactive_msg,
                            emptyAction);
                }
                break;
            case "manager_toolkit":
                if (status.equals("1")) {
                    // Manager toolkit: same routing and shared web keys as the employee toolkit
                    // branch.
                    if (!TextUtils.isEmpty(ref) && (AppUtils.isValidEmail(ref) || ref.startsWith("mailto:"))) {
                        ((BaseActivity) getActivity()).openEmail(ref, "manager_toolkit");
                    } else if (!TextUtils.isEmpty(ref) && (AppUtils.isPhoneNumber(ref) || ref.startsWith("tel:") || ref.startsWith("sms:") || ref.startsWith("smsto:") || ref.startsWith("mms:") || ref.startsWith("mmsto:"))) {
                        ((BaseActivity) getActivity()).openPhone(ref, "manager_toolkit");
                    } else {
                        AppPreferences.getInstance().putString("feature_name", displayName);
                        AppPreferences.getInstance().putString("visit_website_reference", ref);
                        AppPreferences.getInstance().putString("visit_website_active_message", active_msg);
                        AppPreferences.getInstance().putString("url_type", url_type);
                        VisitWebsiteFragment visitWebsiteFragment = new VisitWebsiteFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("VisitWebsiteFragmentFrom", "BaseActivity");
                        bundle.putString("VisitWebsiteFragmentFrom", ref);
                        bundle.putString("feature_key", feature_key);
                        bundle.putString("url_type", url_type);
                        visitWebsiteFragment.setArguments(bundle);
                        ((BaseActivity) requireActivity()).loadFragment(feature_key, displayName, "DashboardTile", visitWebsiteFragment, true);
                    }
                } else {
                    AlertDialogs.showMessage(getActivity(), inactive_msg,
                            emptyAction);
                }
                break;
            case "terms_privacy":
                // Terms and privacy has no reference routing: status 1 opens its screen directly.
                if (status.equals("1")) {
                    AppPreferences.getInstance().putString("feature_name", displayName);
                    AppPreferences.getInstance().putString("terms_and_privacy_active_message", active_msg);
                    TermsPrivacyFragment termsPrivacyFragment = new TermsPrivacyFragment();
                    ((BaseActivity) requireActivity()).loadFragment(feature_key, displayName, "DashboardTile", termsPrivacyFragment, true);
                } else {
                    AlertDialogs.showMessage(getActivity(), inactive_msg,
                            emptyAction);
                }
                break;
            case "about_us":
                if (status.equals("1")) {
                    // About us stores its reference under its own URL key before opening
                    // AboutFragment.
                    AppPreferences.getInstance().putString("about_us_reference_url", ref);
                    AppPreferences.getInstance().putString("feature_name", displayName);
                    AppPreferences.getInstance().putString("about_us_active_message", active_msg);
                    AboutFragment aboutUsFragment = new AboutFragment();
                    ((BaseActivity) requireActivity()).loadFragment(feature_key, displayName, "DashboardTile", aboutUsFragment, true);
                } else {
                    AlertDialogs.showMessage(getActivity(), inactive_msg,
                            emptyAction);
                }
                break;
            case "cdhp_coach":
                // The coach screen gets its reference and message through its own preference keys.
                if (status.equals("1")) {
                    AppPreferences.getInstance().putString("feature_name", displayName);
                    AppPreferences.getInstance().putString("cdhp_coach_reference", ref);
                    AppPreferences.getInstance().putString("cdhp_coach_active_message", active_msg);
                    CoachWebFragment cdhpCoachFragment = new CoachWebFragment();
                    ((BaseActivity) requireActivity()).loadFragment(feature_key, displayName, "DashboardTile", cdhpCoachFragment, true);
                } else {
                    AlertDialogs.showMessage(getActivity(), inactive_msg,
                            emptyAction);
                }
                break;
            case "medical_research":
                if (status.equals("1")) {
                    // Medical research routes email and phone references first, and otherwise
                    // stores its own reference keys for its screen.
                    if (!TextUtils.isEmpty(ref) && (AppUtils.isValidEmail(ref) || ref.startsWith("mailto:"))) {
                        ((BaseActivity) getActivity()).openEmail(ref, "medical_research");
                    } else if (!TextUtils.isEmpty(ref) && (AppUtils.isPhoneNumber(ref) || ref.startsWith("tel:") || ref.startsWith("sms:") || ref.startsWith("smsto:") || ref.startsWith("mms:") || ref.startsWith("mmsto:"))) {
                        ((BaseActivity) getActivity()).openPhone(ref, "medical_research");
                    } else {
                        AppPreferences.getInstance().putString("feature_name", displayName);
                        AppPreferences.getInstance().putString("medical_research_reference", ref);
                        AppPreferences.getInstance().putString("medical_research_active_message", active_msg);
                        MedicalResearchFragment medicalResearchFragment = new MedicalResearchFragment();
                        ((BaseActivity) requireActivity()).loadFragment(feature_key, displayName, "DashboardTile", medicalResearchFragment, true);
                    }
                } else {
                    AlertDialogs.showMessage(getActivity(), inactive_msg,
                            emptyAction);
                }
                break;
            case "covid_toolkit":
                if (status.equals("1")) {
                    // Same routing as the other web-backed tiles; its web fallback writes the
                    // shared visit_website keys.
                    if (!TextUtils.isEmpty(ref) && (AppUtils.isValidEmail(ref) || ref.startsWith("mailto:"))) {
                        ((BaseActivity) getActivity()).openEmail(ref, "covid_toolkit");
                    } else if (!TextUtils.isEmpty(ref) && (AppUtils.isPhoneNumber(ref) || ref.startsWith("tel:") || ref.startsWith("sms:") || ref.startsWith("smsto:") || ref.startsWith("mms:") || ref.startsWith("mmsto:"))) {
                        ((BaseActivity) getActivity()).openPhone(ref, "covid_toolkit");
                    } else {
                        AppPreferences.getInstance().putString("feature_name", displayName);
                        AppPreferences.getInstance().putString("visit_website_reference", ref);
                        AppPreferences.getInstance().putString("visit_website_active_message", active_msg);
                        AppPreferences.getInstance().putString("url_type", url_type);
                        VisitWebsiteFragment visitWebsiteFragment = new VisitWebsiteFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("VisitWebsiteFragmentFrom", "BaseActivity");
                        bundle.putString("VisitWebsiteFragmentFrom", ref);
                        bundle.putString("feature_key", feature_key);
                        bundle.putString("url_type", url_type);
                        visitWebsiteFragment.setArguments(bundle);
                        ((BaseActivity) requireActivity()).loadFragment(feature_key, displayName, "DashboardTile", visitWebsiteFragment, true);
                    }
                } else {
                    AlertDialogs.showMessage(getActivity(), inactive_msg,
                            emptyAction);
                }
                break;
            case "bswift":
                if (status.equals("1")) {

                    // This branch tests for email first and has no empty-reference check. A
                    // reference that is neither an email address nor mailto is checked for the
                    // phone forms, and anything else opens the web screen.
                    if (!AppUtils.isValidEmail(ref) && !ref.startsWith("mailto:")) {
                        if (AppUtils.isPhoneNumber(ref) || ref.startsWith("tel:") || ref.startsWith("sms:") || ref.startsWith("smsto:") || ref.startsWith("mms:") || ref.startsWith("mmsto:")) {
                            ((BaseActivity) getActivity()).openPhone(ref, "bswift");
                        } else {
                            AppPreferences.getInstance().putString("feature_name", displayName);
                            AppPreferences.getInstance().putString("visit_website_reference", ref);
                            AppPreferences.getInstance().putString("visit_website_active_message", active_msg);
                            AppPreferences.getInstance().putString("url_type", url_type);
                            VisitWebsiteFragment visitWebsiteFragment = new VisitWebsiteFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("VisitWebsiteFragmentFrom", "BaseActivity");
                            bundle.putString("VisitWebsiteFragmentFrom", ref);
                            bundle.putString("feature_key", feature_key);
                            bundle.putString("url_type", url_type);
                            visitWebsiteFragment.setArguments(bundle);
                            ((BaseActivity) requireActivity()).loadFragment(feature_key, displayName, "DashboardTile", visitWebsiteFragment, true);
                        }
                    } else {
                        ((BaseActivity) getActivity()).openEmail(ref, "bswift");
                    }
                } else {
                    AlertDialogs.showMessage(getActivity(), inactive_msg,
                            emptyAction);
                }
                break;
            case "call_a_conceirge":
                // Concierge resets its dialog-shown flag on every active tap and stores its own
                // reference for CallConciergeFragment.
                if (status.equals("1")) {
                    AppPreferences.getInstance().putString("feature_name", displayName);
                    AppPreferences.getInstance().putString("call_a_concierge_reference", ref);
                    AppPreferences.getInstance().putString("call_a_conceirge_active_message", active_msg);
                    AppPreferences.getInstance().putBoolean("call_a_conceirge_is_dialog_shown", false);
                    CallConciergeFragment callConciergeFragment = new CallConciergeFragment();
                    ((BaseActivity) requireActivity()).loadFragment(feature_key, displayName, "DashboardTile", callConciergeFragment, true);
                } else {
                    AlertDialogs.showMessage(getActivity(), inactive_msg,
                            emptyAction);
                }
                break;
            case "healthcare_101":
                if (status.equals("1")) {
                    // Healthcare 101 uses the shared routing and its own reference keys for
                    // HealthCareFragment.
                    if (!TextUtils.isEmpty(ref) && (AppUtils.isValidEmail(ref) || ref.startsWith("mailto:"))) {
                        ((BaseActivity) getActivity()).openEmail(ref, "healthcare_101");
                    } else if (!TextUtils.isEmpty(ref) && (AppUtils.isPhoneNumber(ref) || ref.startsWith("tel:") || ref.startsWith("sms:") || ref.startsWith("smsto:") || ref.startsWith("mms:") || ref.startsWith("mmsto:"))) {
                        ((BaseActivity) getActivity()).openPhone(ref, "healthcare_101");
                    } else {
                        AppPreferences.getInstance().putString("feature_name", displayName);
                        AppPreferences.getInstance().putString("health_care_101_reference", ref);
                        AppPreferences.getInstance().putString("health_care_101_active_message", active_msg);
                        HealthCareFragment healthCareFragment = new HealthCareFragment();
                        ((BaseActivity) requireActivity()).loadFragment(feature_key, displayName, "DashboardTile", healthCareFragment, true);
                    }
                } else {
                    AlertDialogs.showMessage(getActivity(), inactive_msg,
                            emptyAction);
                }
                break;
            case "wellness":
                // Writes the same plan_info message and dialog-shown keys as the plan_info branch,
                // so the two features share those values.
                if (status.equals("1")) {
                    AppPreferences.getInstance().putString("feature_name", displayName);
                    AppPreferences.getInstance().putString("plan_info_active_message", active_msg);
                    AppPreferences.getInstance().putBoolean("plan_info_is_dialog_shown", false);
                    AppPreferences.getInstance().getBoolean("is_family_user", false);
                    // The screen comes from WellnessFragment.getInstance rather than from a
                    // constructor.
                    WellnessFragment wellnessFragment = WellnessFragment.getInstance();
                    ((BaseActivity) requireActivity()).loadFragment(feature_key, displayName, "DashboardTile", wellnessFragment, true);
                } else {
                    AlertDialogs.showMessage(getActivity(), inactive_msg,
                            emptyAction);
                }
                break;
            case "emergency_services":
                // Emergency services resets its own dialog-shown flag before loading the screen.
                if (status.equals("1")) {
                    AppPreferences.getInstance().putString("feature_name", displayName);
                    AppPreferences.getInstance().putString("emergency_services_active_message", active_msg);
                    AppPreferences.getInstance().putBoolean("emergency_is_dialog_shown", false);
                    EmergencyFragment emergencyFragment = new EmergencyFragment();
                    ((BaseActivity) requireActivity()).loadFragment(feature_key, displayName, "DashboardTile", emergencyFragment, true);
                } else {
                    AlertDialogs.showMessage(getActivity(), inactive_msg,
                            emptyAction);
                }
                break;
            case "employee_benefits_handbook":
                if (status.equals("1")) {
                    if (!TextUtils.isEmpty(ref) && (AppUtils.isValidEmail(ref) || ref.startsWith("mailto:"))) {
                        ((BaseActivity) getActivity()).openEmail(ref, "employee_benefits_handbook");
                    } else if (!TextUtils.isEmpty(ref) && (AppUtils.isPhoneNumber(ref) || ref.startsWith("tel:") || ref.startsWith("sms:") || ref.startsWith("smsto:") || ref.startsWith("mms:") || ref.startsWith("mmsto:"))) {
                        ((BaseActivity) getActivity()).openPhone(ref, "employee_benefits_handbook");
                    } else {
                        // A web reference opens directly in an external viewer instead of an
                        // in-app screen. A failure to start it is recorded, and an empty reference
                        // shows a short error toast.
                        if (!TextUtils.isEmpty(ref)) {
                            try {
                                AnalyticsLogger.logExternalLink(requireActivity(), "employee_benefits_handbook", "employee_benefits_handbook"
                                        , BaseActivity.analyticsUserType, "DashboardTile", BaseFragment.elapsedSinceResume());
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ref));
                                startActivity(intent);
                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        } else {
                            try {
                                Toast.makeText(getActivity(), getString(R.string.something_wrong_text), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        }
                    }
                } else {
                    AlertDialogs.showMessage(getActivity(), inactive_msg,
                            emptyAction);
                }
                break;
            case "find_a_doctor":
                // Find a doctor also stores the URL type, which its screen receives only through
                // preferences.
                if (status.equals("1")) {
                    if (!TextUtils.isEmpty(ref) && (AppUtils.isValidEmail(ref) || ref.startsWith("mailto:"))) {
                        ((BaseActivity) getActivity()).openEmail(ref, "find_a_doctor");
                    } else if (!TextUtils.isEmpty(ref) && (AppUtils.isPhoneNumber(ref) || ref.startsWith("tel:") || ref.startsWith("sms:") || ref.startsWith("smsto:") || ref.startsWith("mms:") || ref.startsWith("mmsto:"))) {
                        ((BaseActivity) getActivity()).openPhone(ref, "find_a_doctor");
                    } else {
                        AppPreferences.getInstance().putString("feature_name", displayName);
                        AppPreferences.getInstance().putString("find_a_doctor_reference", ref);
                        AppPreferences.getInstance().putString("find_a_doctor_active_message", active_msg);
                        AppPreferences.getInstance().putString("url_type", url_type);
                        FindDoctorFragment findDoctorFragment = new FindDoctorFragment();
                        ((BaseActivity) requireActivity()).loadFragment(feature_key, displayName, "DashboardTile", findDoctorFragment, true);
                    }
                } else {
                    AlertDialogs.showMessage(getActivity(), inactive_msg,
                            emptyAction);
                }
                break;
            case "find_an_optician":
                // The optician branch mirrors find a doctor with its own reference, message and
                // URL type keys.
                if (status.equals("1")) {
                    if (!TextUtils.isEmpty(ref) && (AppUtils.isValidEmail(ref) || ref.startsWith("mailto:"))) {
                        ((BaseActivity) getActivity()).openEmail(ref, "find_an_optician");
                    } else if (!TextUtils.isEmpty(ref) && (AppUtils.isPhoneNumber(ref) || ref.startsWith("tel:") || ref.startsWith("sms:") || ref.startsWith("smsto:") || ref.startsWith("mms:") || ref.startsWith("mmsto:"))) {
                        ((BaseActivity) getActivity()).openPhone(ref, "find_an_optician");
                    } else {
                        AppPreferences.getInstance().putString("feature_name", displayName);
                        AppPreferences.getInstance().putString("find_an_optician_reference", ref);
                        AppPreferences.getInstance().putString("find_an_optician_active_message", active_msg);
                        AppPreferences.getInstance().putString("url_type", url_type);
                        FindOpticianFragment findOpticianFragment = new FindOpticianFragment();
                        ((BaseActivity) requireActivity()).loadFragment(feature_key, displayName, "DashboardTile", findOpticianFragment, true);
                    }
                } else {
                    AlertDialogs.showMessage(getActivity(), inactive_msg,
                            emptyAction);
                }
                break;
            case "find_a_dentist":
                // The dentist branch stores a reference and message but no URL type.
                if (status.equals("1")) {
                    if (!TextUtils.isEmpty(ref) && (AppUtils.isValidEmail(ref) || ref.startsWith("mailto:"))) {
                        ((BaseActivity) getActivity()).openEmail(ref, "find_a_dentist");
                    } else if (!TextUtils.isEmpty(ref) && (AppUtils.isPhoneNumber(ref) || ref.startsWith("tel:") || ref.startsWith("sms:") || ref.startsWith("smsto:") || ref.startsWith("mms:") || ref.startsWith("mmsto:"))) {
                        ((BaseActivity) getActivity()).openPhone(ref, "find_a_dentist");
                    } else {
                        AppPreferences.getInstance().putString("feature_name", displayName);
                        AppPreferences.getInstance().putString("find_a_dentist_reference", ref);
                        AppPreferences.getInstance().putString("find_a_dentist_active_message", active_msg);
                        DentistFragment findDentistFragment = new DentistFragment();
                        ((BaseActivity) requireActivity()).loadFragment(feature_key, displayName, "DashboardTile", findDentistFragment, true);
                    }
                } else {
                    AlertDialogs.showMessage(getActivity(), inactive_msg,
                            emptyAction);
                }
                break;
            case "contact_us":
                // Contact us opens its screen directly, with no reference routing.
                if (status.equals("1")) {
                    AppPreferences.getInstance().putString("feature_name", displayName);
                    AppPreferences.getInstance().putString("contact_us_active_message", active_msg);
                    ContactUsFragment contactUsFragment = new ContactUsFragment();
                    ((BaseActivity) requireActivity()).loadFragment(feature_key, displayName, "DashboardTile", contactUsFragment, true);
                } else {
                    AlertDialogs.showMessage(getActivity(), inactive_msg,
                            emptyAction);
                }
                break;
            case "pokitdok":
                // This plan-balances branch opens its web screen with only the name and message
                // stored.
                if (status.equals("1")) {
                    AppPreferences.getInstance().putString("feature_name", displayName);
                    AppPreferences.getInstance().putString("pokitdoc_service_active_message", active_msg);
                    PokitdocWebFragment pokitdokFragment = new PokitdocWebFragment();
                    ((BaseActivity) requireActivity()).loadFragment(feature_key, displayName, "DashboardTile", pokitdokFragment, true);
                } else {
                    AlertDialogs.showMessage(getActivity(), inactive_msg,
                            emptyAction);
                }
                break;
            case "call_for_help":
                // This branch has no else, so with a status other than 1 a tap does nothing
                // visible.
                if (status.equals("1")) {
                    AppPreferences.getInstance().putString("feature_name", displayName);
                    AppPreferences.getInstance().putString("call_for_help_active_message", active_msg);
                    CallForHelpFragment callForHelpFragment = new CallForHelpFragment();
                    ((BaseActivity) requireActivity()).loadFragment(feature_key, displayName, "DashboardTile", callForHelpFragment, true);
                }
                break;
            case "oehub":
                if (status.equals("1")) {
                    AppPreferences.getInstance().putString("feature_name", displayName);
                    AppPreferences.getInstance().putString("notification_active_message", active_msg);
                    // The notification list is tagged SideMenu instead of DashboardTile when
                    // loaded.
                    NotificationListFragment notificationListFragment = new NotificationListFragment();
                    ((BaseActivity) requireActivity()).loadFragment(feature_key, displayName, "SideMenu", notificationListFragment, true);
                } else {
                    AlertDialogs.showMessage(getActivity(), inactive_msg,
                            emptyAction);
                }
                break;
            case "visit_website":
                // Generic website tile: same routing, and the web fallback writes the shared
                // visit_website keys plus the URL type.
                if (status.equals("1")) {
                    if (!TextUtils.isEmpty(ref) && (AppUtils.isValidEmail(ref) || ref.startsWith("mailto:"))) {
                        ((BaseActivity) getActivity()).openEmail(ref, "visit_website");
                    } else if (!TextUtils.isEmpty(ref) && (AppUtils.isPhoneNumber(ref) || ref.startsWith("tel:") || ref.startsWith("sms:") || ref.startsWith("smsto:") || ref.startsWith("mms:") || ref.startsWith("mmsto:"))) {
                        ((BaseActivity) getActivity()).openPhone(ref, "visit_website");
                    } else {
                        AppPreferences.getInstance().putString("feature_name", displayName);
                        AppPreferences.getInstance().putString("visit_website_reference", ref);
                        AppPreferences.getInstance().putString("visit_website_active_message", active_msg);
                        AppPreferences.getInstance().putString("url_type", url_type);
                        VisitWebsiteFragment visitWebsiteFragment = new VisitWebsiteFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("VisitWebsiteFragmentFrom", "BaseActivity");
                        bundle.putString("VisitWebsiteFragmentFrom", ref);
                        bundle.putString("feature_key", feature_key);
                        bundle.putString("url_type", url_type);
                        visitWebsiteFragment.setArguments(bundle);
                        ((BaseActivity) requireActivity()).loadFragment(feature_key, displayName, "DashboardTile", visitWebsiteFragment, true);
                    }
                } else {
                    AlertDialogs.showMessage(getActivity(), inactive_msg,
                            emptyAction);
                }
                break;
            case "find_price":
                // Find price stores its reference under find_price_reference, the same key that
                // the dynamic card branch writes.
                if (status.equals("1")) {
                    if (!TextUtils.isEmpty(ref) && (AppUtils.isValidEmail(ref) || ref.startsWith("mailto:"))) {
                        ((BaseActivity) getActivity()).openEmail(ref, "find_price");
                    } else if (!TextUtils.isEmpty(ref) && (AppUtils.isPhoneNumber(ref) || ref.startsWith("tel:") || ref.startsWith("sms:") || ref.startsWith("smsto:") || ref.startsWith("mms:") || ref.startsWith("mmsto:"))) {
                        ((BaseActivity) getActivity()).openPhone(ref, "find_price");
                    } else {
                        AppPreferences.getInstance().putString("feature_name", displayName);
                        AppPreferences.getInstance().putString("find_price_reference", ref);
                        AppPreferences.getInstance().putString("find_prices_active_message", active_msg);
                        FindPriceFragment findPriceFragment = new FindPriceFragment();
                        ((BaseActivity) requireActivity()).loadFragment(feature_key, displayName, "DashboardTile", findPriceFragment, true);
                    }
                } else {
                    AlertDialogs.showMessage(getActivity(), inactive_msg,
                            emptyAction);
                }
                break;
            case "benefits_card":
                // The benefits card branch opens its screen with the name and message stored.
                if (status.equals("1")) {
                    AppPreferences.getInstance().putString("feature_name", displayName);
                    AppPreferences.getInstance().putString("benefits_card_active_message", active_msg);
                    BenefitsCardFragment benefitsCardFragment = new BenefitsCardFragment();
                    ((BaseActivity) requireActivity()).loadFragment(feature_key, displayName, "DashboardTile", benefitsCardFragment, true);
                } else {
                    AlertDialogs.showMessage(getActivity(), inactive_msg,
                            emptyAction);
                }
                break;
            case "chatbot":
                if (status.equals("1")) {
                    // The chatbot opens the web screen directly, with no email or phone routing
                    // and no URL type; its bundle carries only the reference and the feature key.
                    AppPreferences.getInstance().putString("feature_name", displayName);
                    AppPreferences.getInstance().putString("visit_website_reference", ref);
                    AppPreferences.getInstance().putString("visit_website_active_message", active_msg);
                    VisitWebsiteFragment chatbotFragment = new VisitWebsiteFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("VisitWebsiteFragmentFrom", ref);
                    bundle.putString("feature_key", feature_key);
                    chatbotFragment.setArguments(bundle);
                    ((BaseActivity) requireActivity()).loadFragment(feature_key, displayName, "DashboardTile", chatbotFragment, true);
                } else {
                    AlertDialogs.showMessage(getActivity(), inactive_msg,
                            emptyAction);
                }
                break;
            case "save_dollar":
                // Save dollar stores its message under the tools key and opens ToolsFragment.
                if (status.equals("1")) {
                    AppPreferences.getInstance().putString("feature_name", displayName);
                    AppPreferences.getInstance().putString("tools_active_message", active_msg);
                    ToolsFragment saveDollarFragment = new ToolsFragment();
                    ((BaseActivity) requireActivity()).loadFragment(feature_key, displayName, "DashboardTile", saveDollarFragment, true);
                } else {
                    AlertDialogs.showMessage(getActivity(), inactive_msg,
                            emptyAction);
                }
                break;
            case "discovery_benefits":
                // Discovery benefits routes email and phone references first, then opens its own
                // screen.
                if (status.equals("1")) {
                    if (!TextUtils.isEmpty(ref) && (AppUtils.isValidEmail(ref) || ref.startsWith("mailto:"))) {
                        ((BaseActivity) getActivity()).openEmail(ref, "discovery_benefits");
                    } else if (!TextUtils.isEmpty(ref) && (AppUtils.isPhoneNumber(ref) || ref.startsWith("tel:") || ref.startsWith("sms:") || ref.startsWith("smsto:") || ref.startsWith("mms:") || ref.startsWith("mmsto:"))) {
                        ((BaseActivity) getActivity()).openPhone(ref, "discovery_benefits");
                    } else {
                        AppPreferences.getInstance().putString("feature_name", displayName);
                        AppPreferences.getInstance().putString("", active_msg);

                        DiscoveryBenefitsFragment discoveryBenefitsFragment = new DiscoveryBenefitsFragment();
                        ((BaseActivity) requireActivity()).loadFragment(feature_key, displayName, "DashboardTile", discoveryBenefitsFragment, true);

                    }
                } else {
                    AlertDialogs.showMessage(getActivity(), inactive_msg,
                            emptyAction);
                }
                break;
            case "setting_geofencing":
                // Geofencing settings resets its dialog-shown flag before loading the settings
                // screen.
                if (status.equals("1")) {
                    AppPreferences.getInstance().putString("feature_name", displayName);
                    AppPreferences.getInstance().putString("geofencing_active_message", active_msg);
                    AppPreferences.getInstance().putBoolean("geofencing_is_dialog_shown", false);
                    GeofencingSettingsFragment geofencingFragment = new GeofencingSettingsFragment();
                    ((BaseActivity) requireActivity()).loadFragment(feature_key, displayName, "DashboardTile", geofencingFragment, true);
                } else {
                    AlertDialogs.showMessage(getActivity(), inactive_msg,
                            emptyAction);
                }
                break;
            // Matched exactly, capital L included. It opens the confirmation dialog instead of
            // logging out at once.
            case "Logout":
                confirmLogout();
                break;
            default:
                break;
        }
    }

    // Shows the next pending dashboard tour step, or finishes the dashboard tour
    final void showNextTour() {
        // Runs one step of the dashboard tour per call. When the dashboard tour flag is already
        // set, it only confirms the flag and tells the activity the tour is finished.
        String username = AppPreferences.getInstance().getString("first_name", "");
        String userId = AppPreferences.getInstance().getString("USER_ID", "");
        String dashboardTourKey = userId + "DASHBOARD_APP_TOUR_SHOWN";
        if (!AppPreferences.getInstance().getBoolean(dashboardTourKey, false)) {
            // The queue is rebuilt from the cached dashboard only when it is empty. Keys are list
            // indexes, not order numbers, and only eight feature keys whose landing flag is still
            // false are queued. Example: a list of wellness, about_us and plan_info, with nothing
            // visited, gives {0: wellness, 2: plan_info}.
            if (pendingTours.size() == 0) {
                dashboardFeatures = null;
                String jsonString = CacheStore.getInstance().get("dashboard_icons_key");
                if (jsonString != null) {
                    DashboardModel dashboardModel = new Gson().fromJson(jsonString, DashboardModel.class);
                    if (dashboardModel != null) {
                        dashboardFeatures = dashboardModel.getDashboard();
                    }
                }
                if (dashboardFeatures != null && dashboardFeatures.size() > 0) {
                    int position = 0;
                    for (FeatureModel feature : (ArrayList<FeatureModel>) dashboardFeatures) {
                        String featureKey = feature.getFeature_key();
                        String landingKey = userId + "LANDING_" + featureKey;
                        // A true LANDING_ flag means the user has already been through that
                        // feature, so it is not queued.
                        if (!AppPreferences.getInstance().getBoolean(landingKey, false)) {
                            if (featureKey.equalsIgnoreCase("talk_to_a_doctor")) {
                                pendingTours.put(position, "talk_to_a_doctor");
                            } else if (featureKey.equalsIgnoreCase("plan_info")) {
                                pendingTours.put(position, "plan_info");
                            } else if (featureKey.equalsIgnoreCase("your_id_card")) {
                                pendingTours.put(position, "your_id_card");
                            } else if (featureKey.equalsIgnoreCase("invite_family")) {
                                pendingTours.put(position, "invite_family");
                            } else if (featureKey.equalsIgnoreCase("pokitdok")) {
                                pendingTours.put(position, "pokitdok");
                            } else if (featureKey.equalsIgnoreCase("wellness")) {
                                pendingTours.put(position, "wellness");
                            } else if (featureKey.equalsIgnoreCase("oehub")) {
                                pendingTours.put(position, "oehub");
                            } else if (featureKey.equalsIgnoreCase("benefits_card")) {
                                pendingTours.put(position, "benefits_card");
                            }
                        }
                        position++;
                    }
                }
            }
            try {
                if (pendingTours != null && pendingTours.size() > 0) {
                    // drop tours whose feature screen was already visited
                    Iterator<Integer> keys = ((Set<Integer>) pendingTours.keySet()).iterator();
                    while (keys.hasNext()) {
                        int position = keys.next();
                        String tourKey = (String) pendingTours.get(position);
                        if (tourKey != null && (tourKey.equalsIgnoreCase("talk_to_a_doctor") || tourKey.equalsIgnoreCase("plan_info")
                                || tourKey.equalsIgnoreCase("your_id_card") || tourKey.equalsIgnoreCase("invite_family")
                                || tourKey.equalsIgnoreCase("setting_geofencing") || tourKey.equalsIgnoreCase("pokitdok")
                                || tourKey.equalsIgnoreCase("oehub") || tourKey.equalsIgnoreCase("benefits_card")
                                || tourKey.equalsIgnoreCase("wellness"))) {
                            String landingKey = userId + "LANDING_" + tourKey;
                            if (AppPreferences.getInstance().getBoolean(landingKey, false)) {
                                // Removing through the iterator lets entries leave the map while
                                // its key set is being walked.
                                keys.remove();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If the map is non-empty after pruning, one step is shown and the method returns; if
            // it is empty, the tour counts as finished below.
            if (pendingTours.size() > 0) {
                Collections.sort(new ArrayList(pendingTours.keySet()), new Comparator<Integer>() {
                    @Override
                    public int compare(Integer first, Integer second) {
                        return first.compareTo(second);
                    }
                });
                Iterator iterator = pendingTours.keySet().iterator();
                String title = "";
                String description = "";
                int position;
                // Takes keys in the map's iteration order and fills the title and description for
                // each key. It keeps looping while the position is 6 or more, since only six cards
                // exist. When the keys run out that way, it returns without showing a step and
                // without marking the tour finished. Example: {7: oehub} loops once, finds no next
                // key and returns.
                do {
                    if (!iterator.hasNext()) {
                        return;
                    }
                    position = (Integer) iterator.next();
                    String tourKey = (String) pendingTours.get(position);
                    if (tourKey.equalsIgnoreCase("talk_to_a_doctor")) {
                        // The title is the feature's display name at that list position, the same
                        // position that picks the card below.
                        title = ((FeatureModel) dashboardFeatures.get(position)).getDisplay_name();
                        String webviewUrl = AppPreferences.getInstance().getString("talk_to_doctor_webview_url", "");
                        String hasWebviewUrl = AppPreferences.getInstance().getString("talk_to_doctor_has_webview_url", "0");
                        // Uses the same web-URL test as the talk_to_a_doctor branch of
                        // routeFeature, so the text describes whichever action a tap will take.
                        description = !TextUtils.isEmpty(webviewUrl) && hasWebviewUrl.equalsIgnoreCase("1")
                                ? getString(R.string.showcase_memd) : getString(R.string.showcase_talk2doctor);
                    } else if (tourKey.equalsIgnoreCase("plan_info")) {
                        title = ((FeatureModel) dashboardFeatures.get(position)).getDisplay_name();
                        description = getString(R.string.showcase_planinfo);
                    } else if (tourKey.equalsIgnoreCase("your_id_card")) {
                        title = ((FeatureModel) dashboardFeatures.get(position)).getDisplay_name();
                        // The ID card text is formatted with the app name string from resources.
                        description = String.format(getString(R.string.showcase_idcards), getString(R.string.app_name_in_dialog));
                    } else if (tourKey.equalsIgnoreCase("invite_family")) {
                        title = ((FeatureModel) dashboardFeatures.get(position)).getDisplay_name();
                        description = getString(R.string.showcase_invite_family);
                    } else if (tourKey.equalsIgnoreCase("setting_geofencing")) {
                        title = ((FeatureModel) dashboardFeatures.get(position)).getDisplay_name();
                        description = String.format(getString(R.string.showcase_settings), username);
                    } else if (tourKey.equalsIgnoreCase("wellness")) {
                        title = ((FeatureModel) dashboardFeatures.get(position)).getDisplay_name();
                        description = getString(R.string.showcase_wellness);
                    } else if (tourKey.equalsIgnoreCase("pokitdok")) {
                        title = ((FeatureModel) dashboardFeatures.get(position)).getDisplay_name();
                        description = getString(R.string.showcase_planbalance);
                    } else if (tourKey.equalsIgnoreCase("oehub")) {
                        title = ((FeatureModel) dashboardFeatures.get(position)).getDisplay_name();
                        description = getString(R.string.showcase_message_hub);
                    } else if (tourKey.equalsIgnoreCase("benefits_card")) {
                        title = ((FeatureModel) dashboardFeatures.get(position)).getDisplay_name();
                        description = getString(R.string.showcase_company_plans);
                    }
                    tourTargetView = null;
                } while (position >= 6 || dashboardFeatures.size() <= 0);
                // The card is picked by list index, from firstCard for index 0 to sixthCard for
                // index 5, whereas bindDashboardTiles fills tiles by each feature's order_number.
                if (position == 0) {
                    tourTargetView = firstCard;
                } else if (position == 1) {
                    tourTargetView = secondCard;
                } else if (position == 2) {
                    tourTargetView = thirdCard;
                } else if (position == 3) {
                    tourTargetView = fourthCard;
                } else if (position == 4) {
                    tourTargetView = fifthCard;
                } else if (position == 5) {
                    tourTargetView = sixthCard;
                }
                FeatureModel feature = selectedFeature = (FeatureModel) dashboardFeatures.get(position);
                View targetView = tourTargetView;
                // Without a bound card, because the view is not created yet, no step is shown and
                // the entry stays queued.
                if (targetView != null) {
                    showTourStep(targetView, feature, title, description, "", position);
                }
                return;
            }
            // Nothing is left to show: the dashboard tour is marked shown for this user and the
            // activity is told it has finished.
            String shownKey = AppPreferences.getInstance().getString("USER_ID", "") + "DASHBOARD_APP_TOUR_SHOWN";
            AppPreferences.getInstance().putBoolean(shownKey, true);
            if (getActivity() != null && !getActivity().isFinishing()) {
                ((BaseActivity) getActivity()).onDashboardTourFinished();
            }
        } else {
            String shownKey = AppPreferences.getInstance().getString("USER_ID", "") + "DASHBOARD_APP_TOUR_SHOWN";
            AppPreferences.getInstance().putBoolean(shownKey, true);
            if (getActivity() != null && !getActivity().isFinishing()) {
                ((BaseActivity) getActivity()).onDashboardTourFinished();
            }
        }
    }

    /**
     * Binds the six cards and fills each tile from the cached dashboard JSON. Each feature lands
     * on the tile named by its order_number, 1 to 6, and features with any other number are not
     * shown. When two features share a number, the later one in the list overwrites the text, icon
     * and click listener. With no cached JSON or an empty list, the tiles keep their layout
     * defaults and get no listeners.
     */
    void bindDashboardTiles(View view) {
        firstCard = view.findViewById(R.id.card1);
        secondCard = view.findViewById(R.id.card2);
        thirdCard = view.findViewById(R.id.card3);
        fourthCard = view.findViewById(R.id.card4);
        fifthCard = view.findViewById(R.id.card5);
        sixthCard = view.findViewById(R.id.card6);

        // check for saved preference on unread count
        unreadCount = AppPreferences.getInstance().getInt("unread_count", -1);

        // The unread count read just above is what the badges in the loop use. The dashboard JSON
        // comes from the same cache key that showNextTour reads.
        final String jsonString = CacheStore.getInstance().get("dashboard_icons_key");
        DashboardModel dashboardModel = null;

        if (jsonString != null) {
            // Gson builds the model from the cached string. The list declared below is local and
            // separate from the dashboardFeatures field used by the tour.
            dashboardModel = new Gson().fromJson(jsonString, DashboardModel.class);
        }

        ArrayList<FeatureModel> dashboardFeatures = null;

        if (dashboardModel != null) {
            dashboardFeatures = dashboardModel.getDashboard();
        }

        if (dashboardFeatures != null && dashboardFeatures.size() > 0) {
            for (FeatureModel currentFeature : dashboardFeatures) {

                final String feature_key = currentFeature.getFeature_key();
                boolean reference_is_email = false;
                String icon_name = getIconName(feature_key);
                TextView counterView;

                // Check if call_a_concierge reference is email
                if (feature_key.equals("call_a_conceirge") |
                        feature_key.equals("call_for_help")) {
                    // The regular expression must match the whole reference: at least one
                    // character, an @, more characters, a dot and then lowercase letters only. A
                    // reference ending in .com matches, while one ending in .COM does not.
                    Pattern pattern = Pattern.compile(".+@.+\\.[a-z]+");
                    // An empty reference leaves the result false. Both keys write the same
                    // preference below, so if both features appear, the later one in the list
                    // decides its value.
                    if (!TextUtils.isEmpty(currentFeature.getReference())) {
                        final String ref = currentFeature.getReference();
                        reference_is_email = pattern.matcher(ref).matches();
                    }

                    // set reference is email
                    AppPreferences.getInstance().putBoolean("call_a_concierge_reference_is_email", reference_is_email);
                }

                // Tile 1: its badge is hidden first and shown only for oehub with an unread count
                // above zero. Counts over 99 show as 99: 150 gives 99, 5 gives 5, and the default
                // -1 keeps the badge hidden.
                if (currentFeature.getOrder_number().equals("1")) {
                    RelativeLayout layout = view.findViewById(R.id.place_holder_1_rl);
                    ImageView image = view.findViewById(R.id.place_holder_1_iv);
                    TextView text = view.findViewById(R.id.place_holder_1_tv);
                    TextView countText = view.findViewById(R.id.badge_1);
                    counterView = countText;
                    // hide counter by default
                    counterView.setVisibility(View.GONE);

                    // show counter if feature key is oe_hub and count>0
                    if (feature_key.equalsIgnoreCase("oehub") && unreadCount > 0) {
                        String cntText = "";
                        // Caps the badge text at two digits, whatever the stored count.
                        if (unreadCount > 99) {
                            cntText = "99";
                        } else {
                            cntText = "" + unreadCount;
                        }
                        countText.setText(cntText);
                        counterView.setVisibility(View.VISIBLE);
                    } else {
                        counterView.setVisibility(View.GONE);
                    }

                    text.setText(currentFeature.getDisplay_name());
                    // getIconName gives a drawable name, which AppUtils.getDrawableId resolves to
                    // a resource id.
                    image.setImageResource(AppUtils.getDrawableId(icon_name));
                    // The lambda captures this loop's feature, so each tile opens the feature it
                    // was filled with.
                    layout.setOnClickListener(tile -> onPlaceholder1Clicked(currentFeature, tile));
                }

                // Tile 2: same steps as tile 1, with the place_holder_2 views and badge_2.
                if (currentFeature.getOrder_number().equals("2")) {
                    RelativeLayout layout = view.findViewById(R.id.place_holder_2_rl);
                    ImageView image = view.findViewById(R.id.place_holder_2_iv);
                    TextView text = view.findViewById(R.id.place_holder_2_tv);

                    TextView countText = view.findViewById(R.id.badge_2);

                    counterView = countText;
                    // hide counter by default
                    counterView.setVisibility(View.GONE);

                    // show counter if feature key is oe_hub and count>0
                    if (feature_key.equalsIgnoreCase("oehub") && unreadCount > 0) {
                        String cntText = "";
                        if (unreadCount > 99) {
                            cntText = "99";
                        } else {
                            cntText = "" + unreadCount;
                        }
                        countText.setText(cntText);
                        counterView.setVisibility(View.VISIBLE);
                    } else {
                        counterView.setVisibility(View.GONE);
                    }

                    text.setText(currentFeature.getDisplay_name());
                    image.setImageResource(AppUtils.getDrawableId(icon_name));
                    layout.setOnClickListener(tile -> onPlaceholder2Clicked(currentFeature, tile));
                }

                // Tile 3: same badge rule and binding as tile 1, with the place_holder_3 views.
                if (currentFeature.getOrder_number().equals("3")) {
                    RelativeLayout layout = view.findViewById(R.id.place_holder_3_rl);
                    ImageView image = view.findViewById(R.id.place_holder_3_iv);
                    TextView text = view.findViewById(R.id.place_holder_3_tv);
                    TextView countText = view.findViewById(R.id.badge_3);

                    counterView = countText;
                    // hide counter by default
                    counterView.setVisibility(View.GONE);

                    // show counter if feature key is oe_hub and count>0
                    if (feature_key.equalsIgnoreCase("oehub") && unreadCount > 0) {
                        String cntText = "";
                        if (unreadCount > 99) {
                            cntText = "99";
                        } else {
                            cntText = "" + unreadCount;
                        }
                        countText.setText(cntText);
                        counterView.setVisibility(View.VISIBLE);
                    } else {
                        counterView.setVisibility(View.GONE);
                    }

                    text.setText(currentFeature.getDisplay_name());
                    image.setImageResource(AppUtils.getDrawableId(icon_name));
                    layout.setOnClickListener(tile -> onPlaceholder3Clicked(currentFeature, tile));

                }

                // Tile 4: same binding, using place_holder_4 and badge_4.
                if (currentFeature.getOrder_number().equals("4")) {
                    RelativeLayout layout = view.findViewById(R.id.place_holder_4_rl);
                    ImageView image = view.findViewById(R.id.place_holder_4_iv);
                    TextView text = view.findViewById(R.id.place_holder_4_tv);

                    TextView countText = view.findViewById(R.id.badge_4);
                    counterView = countText;
                    // hide counter by default
                    counterView.setVisibility(View.GONE);

                    // show counter if feature key is oe_hub and count>0
                    if (feature_key.equalsIgnoreCase("oehub") && unreadCount > 0) {
                        String cntText = "";
                        if (unreadCount > 99) {
                            cntText = "99";
                        } else {
                            cntText = "" + unreadCount;
                        }
                        countText.setText(cntText);
                        counterView.setVisibility(View.VISIBLE);
                    } else {
                        counterView.setVisibility(View.GONE);
                    }

                    text.setText(currentFeature.getDisplay_name());
                    image.setImageResource(AppUtils.getDrawableId(icon_name));
                    layout.setOnClickListener(tile -> onPlaceholder4Clicked(currentFeature, tile));
                }

                // Tile 5: same binding, using place_holder_5 and badge_5.
                if (currentFeature.getOrder_number().equals("5")) {
                    RelativeLayout layout = view.findViewById(R.id.place_holder_5_rl);
                    ImageView image = view.findViewById(R.id.place_holder_5_iv);
                    TextView text = view.findViewById(R.id.place_holder_5_tv);

                    TextView countText = view.findViewById(R.id.badge_5);
                    counterView = countText;
                    // hide counter by default
                    counterView.setVisibility(View.GONE);

                    // show counter if feature key is oe_hub and count>0
                    if (feature_key.equalsIgnoreCase("oehub") && unreadCount > 0) {
                        String cntText = "";
                        if (unreadCount > 99) {
                            cntText = "99";
                        } else {
                            cntText = "" + unreadCount;
                        }
                        countText.setText(cntText);
                        counterView.setVisibility(View.VISIBLE);
                    } else {
                        counterView.setVisibility(View.GONE);
                    }

                    text.setText(currentFeature.getDisplay_name());
                    image.setImageResource(AppUtils.getDrawableId(icon_name));
                    layout.setOnClickListener(tile -> onPlaceholder5Clicked(currentFeature, tile));
                }
                // Tile 6: the last tile; its order number 6 matches sixthCard, the last card the
                // tour can target.
                if (currentFeature.getOrder_number().equals("6")) {
                    RelativeLayout layout = view.findViewById(R.id.place_holder_6_rl);
                    ImageView image = view.findViewById(R.id.place_holder_6_iv);
                    TextView text = view.findViewById(R.id.place_holder_6_tv);

                    TextView countText = view.findViewById(R.id.badge_6);

                    counterView = countText;
                    // hide counter by default
                    counterView.setVisibility(View.GONE);

                    // show counter if feature key is oe_hub and count>0
                    if (feature_key.equalsIgnoreCase("oehub") && unreadCount > 0) {
                        String cntText = "";
                        if (unreadCount > 99) {
                            cntText = "99";
                        } else {
                            cntText = "" + unreadCount;
                        }
                        countText.setText(cntText);
                        counterView.setVisibility(View.VISIBLE);
                    } else {
                        counterView.setVisibility(View.GONE);
                    }

                    text.setText(currentFeature.getDisplay_name());
                    image.setImageResource(AppUtils.getDrawableId(icon_name));
                    layout.setOnClickListener(tile -> onPlaceholder6Clicked(currentFeature, tile));
                }
            }
        }
    }

    // Do all the mapping related to icon name with feature key
    private String getIconName(String icon_name) {
        // Maps a feature key to a drawable name. Listed keys are compared without regard to case
        // and get fixed names. Three keys get the plain prefix ic_ plus the key, and every other
        // key gets ic_dashboard_ plus the key exactly as given. For example, about_us gives
        // ic_dashboard_about_us, and About_Us would give ic_dashboard_About_Us.
        String image_name;

        if ("dynamic_idcard".equalsIgnoreCase(icon_name)) {
            image_name = "ic_dashboard_your_id_card";
        } else if ("company_updates".equalsIgnoreCase(icon_name)) {
            image_name = "ic_dashboard_oehub";
        } else if ("ultipro".equalsIgnoreCase(icon_name)) {
            image_name = "ic_dashboard_visit_website";
        } else if ("covid_toolkit".equalsIgnoreCase(icon_name) | "bswift".equalsIgnoreCase(icon_name)) {
            image_name = "ic_dashboard_visit_website";
        } else if ("manager_toolkit".equalsIgnoreCase(icon_name)) {
            image_name = "manager_toolkit";
        } else if ("employee_toolkit".equalsIgnoreCase(icon_name)) {
            image_name = "employee_toolkit";
        } else if ("training".equalsIgnoreCase(icon_name)) {
            image_name = "training";
        } else if ("company_policies".equalsIgnoreCase(icon_name)) {
            image_name = "company_policies";
        } else if ("wellness".equalsIgnoreCase(icon_name)) {
            image_name = "ic_wellness";
        } else if ("benefits_counselor".equalsIgnoreCase(icon_name) | "benefit_tips".equalsIgnoreCase(icon_name) | "alex_hsa".equalsIgnoreCase(icon_name)) {
            // These three keys use ic_ without the dashboard part, for example ic_benefit_tips.
            image_name = "ic_" + icon_name;
        } else {
            image_name = "ic_dashboard_" + icon_name;
        }
        return image_name;
    }


}
