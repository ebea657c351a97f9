/*
 * Shows a concierge contact screen. On view creation it requests the concierge data, and the
 * success callback fills in a logo, a title, a list of body lines and a row of call, email and
 * text buttons. The phone, email and sms fields are written only in populateScreen. After that
 * they are read by buildActionButtons, setListHeight, the click handlers and the permission
 * callback, so the response must arrive before any of those can act on a channel. A call goes
 * through dialPhone, which asks for CALL_PHONE when it is missing and dials again from
 * onRequestPermissionsResult once it is granted. A loading dialog covers the request and is
 * dismissed on success, on failure and on pause.
 */
package app.dashboard;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.recode.mybenefitplace.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.api.APIBaseClass;
import com.rennetra.api.CallAConciergeDataApi;
import com.rennetra.model.CallAConciergeDataApiResponseModel;
import com.tarento.android.bean.ConnectionResponse;

import java.util.List;

import adapter.BodyListAdapter;

import androidx.core.content.ContextCompat;

import dialog.DialogHelper;

import util.AlertDialogs;
import util.AnalyticsLogger;
import util.AppPreferences;
import util.AppUtils;
import util.LoadingDialog;

public class CallConciergeFragment extends BaseFragment {


    private ImageView logoView;
    private TextView titleView;
    /**
     * Contact values from the last successful response. Each is null until populateScreen runs,
     * and a null or empty value leaves that channel without a button.
     */
    private String phone, email, sms;
    /**
     * Row that holds the contact buttons. It is looked up in onCreateView and rebuilt from scratch
     * by buildActionButtons on every successful load.
     */
    LinearLayout actionButtons;
    private ListView listView;
    private BodyListAdapter bodyAdapter;
    /**
     * Toolbar title. onCreate fills it from the "feature_name" preference only while it is still
     * empty, falling back to the app-name string.
     */
    private String featureName = "";
    /**
     * Per-instance guard so the stored active message is shown at most once for this fragment,
     * although onResume runs every time the screen returns.
     */
    private Boolean activeMessageShown = false;
    private BottomNavigationView bottomNav;

    /**
     * function to show the active message.
     */
    private void showActiveMessage(String message) {
        // The dismiss callback is empty because closing this dialog needs no follow-up.
        AlertDialogs.showMessage(getActivity(), message, new DialogHelper.OnTourDismiss() {
            @Override
            public void onDismiss() {

            }
        });
    }

    /**
     * Starts the request only while the activity is alive. The result arrives in onApiResponse or
     * onApiError, and both dismiss the loader shown here.
     */
    private void requestConciergeData() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            LoadingDialog.show(getActivity());
            // The user id comes from preferences and is an empty string when none is stored.
            String user_id = AppPreferences.getInstance().getString("USER_ID", "");
            CallAConciergeDataApi api = new CallAConciergeDataApi(getActivity(), user_id);
            // Request code 27 is the value onApiResponse matches to send this response to
            // populateScreen.
            api.execute(27, this);
        }
    }

    /**
     * Rebuilds the button row from the current phone, email and sms values. Each channel with a
     * value gets a fresh ImageView with its icon and click handler. The row is then cleared and
     * the used buttons are added in the fixed order call, email, text. The weightSum equals the
     * count and each button has weight 1, so the buttons split the row evenly; with two channels,
     * each takes half the width.
     */
    private void buildActionButtons() {
        String animKey = "CallForHelp";
        // This event is logged every time the row is built, which happens on every successful data
        // load.
        AnalyticsLogger.logEvent(getActivity(), animKey, "CallConciergeScreen", "ButtonClick", elapsedSinceResume());
        ImageView connectCall = new ImageView(getActivity());
        ImageView connectEmail = new ImageView(getActivity());
        ImageView connectSms = new ImageView(getActivity());
        // With no channel at all the row is hidden and no buttons are added.
        if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(email) && TextUtils.isEmpty(sms)) {
            if (actionButtons != null) {
                actionButtons.setVisibility(View.GONE);
            }
        } else {
            if (actionButtons != null) {
                actionButtons.setVisibility(View.VISIBLE);
            }

            // Number of channels that have a value. It selects the layout branch below and becomes
            // the row's weightSum.
            int btnCount = 0;
            if (!TextUtils.isEmpty(phone) && !connectCall.equals(null)) {
                btnCount += 1;
                connectCall.setVisibility(View.VISIBLE);
                connectCall.setImageDrawable(getResources().getDrawable(R.drawable.cfh_call, null));
                connectCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Before acting, every button logs the click and stores a user-action flag
                        // and the current time under the App_Rater preference keys.
                        AnalyticsLogger.logButtonClick(getActivity(),"ButtonClick","Call","CallConciergeScreen");
                        AppPreferences.getInstance().putBoolean("App_Rater_user_action", true);
                        AppPreferences.getInstance().putLong("App_Rater_Time_Tracker", System.currentTimeMillis());
                        dialPhone(phone);
                    }
                });

            }
            if (!TextUtils.isEmpty(email) && !connectEmail.equals(null)) {
                btnCount += 1;
                connectEmail.setVisibility(View.VISIBLE);
                connectEmail.setImageDrawable(getResources().getDrawable(R.drawable.cfh_mail, null));
                connectEmail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsLogger.logButtonClick(getActivity(),"ButtonClick","Email","CallConciergeScreen");
                        AppPreferences.getInstance().putBoolean("App_Rater_user_action", true);
                        AppPreferences.getInstance().putLong("App_Rater_Time_Tracker", System.currentTimeMillis());
                        sendEmail(email);
                    }
                });
            }
            if (!TextUtils.isEmpty(sms) && !connectSms.equals(null)) {
                btnCount += 1;
                connectSms.setVisibility(View.VISIBLE);
                connectSms.setImageDrawable(getResources().getDrawable(R.drawable.cfh_text, null));
                connectSms.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsLogger.logButtonClick(getActivity(),"ButtonClick","Text","CallConciergeScreen");
                        AppPreferences.getInstance().putBoolean("App_Rater_user_action", true);
                        AppPreferences.getInstance().putLong("App_Rater_Time_Tracker", System.currentTimeMillis());
                        sendSms(sms);
                    }
                });
            }

            // removeAllViews drops the buttons from any earlier build, so repeated loads never
            // stack duplicate buttons.
            if (actionButtons != null) {
                actionButtons.setWeightSum(btnCount);
                actionButtons.removeAllViews();
                if (btnCount == 0) {
                    actionButtons.setVisibility(View.GONE);
                }else {
                    actionButtons.setVisibility(View.VISIBLE);
                    if (btnCount == 1) {
                        if (!TextUtils.isEmpty(phone)) {
                            actionButtons.addView(connectCall);
                            // The params are read after addView because the row assigns
                            // LinearLayout.LayoutParams when a child is added; the cast depends on
                            // the view already being in the row. The height is a fixed 100 pixels.
                            LinearLayout.LayoutParams layout1 = (LinearLayout.LayoutParams) connectCall.getLayoutParams();
                            layout1.width = 0;
                            layout1.height = 100;
                            layout1.weight = 1;
                            connectCall.setLayoutParams(layout1);

                        } else if (!TextUtils.isEmpty(email)) {
                            actionButtons.addView(connectEmail);
                            LinearLayout.LayoutParams layout1 = (LinearLayout.LayoutParams) connectEmail.getLayoutParams();
                            layout1.height = 100;
                            layout1.weight = 1;
                            connectEmail.setLayoutParams(layout1);
                        } else if (!TextUtils.isEmpty(sms)) {
                            actionButtons.addView(connectSms);
                            LinearLayout.LayoutParams layout1 = (LinearLayout.LayoutParams) connectSms.getLayoutParams();
                            layout1.height = 100;
                            layout1.weight = 1;
                            connectSms.setLayoutParams(layout1);
                        }

                    } else if (btnCount == 2) {
                        // The two-channel cases keep the call, email, text order: call with email,
                        // email with text, or call with text. Width 0 with weight 1 makes the pair
                        // share the row equally.
                        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(email)) {
                            actionButtons.addView(connectCall);
                            LinearLayout.LayoutParams layout1 = (LinearLayout.LayoutParams) connectCall.getLayoutParams();
                            layout1.width = 0;
                            layout1.height = 100;
                            layout1.weight = 1;
                            connectCall.setLayoutParams(layout1);


                            actionButtons.addView(connectEmail);
                            LinearLayout.LayoutParams layout2 = (LinearLayout.LayoutParams) connectEmail.getLayoutParams();
                            layout2.width = 0;
                            layout2.height = 100;
                            layout2.weight = 1;
                            connectEmail.setLayoutParams(layout2);

                        } else if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(sms)) {
                            actionButtons.addView(connectEmail);
                            LinearLayout.LayoutParams layout1 = (LinearLayout.LayoutParams) connectEmail.getLayoutParams();
                            layout1.width = 0;
                            layout1.height = 100;
                            layout1.weight = 1;
                            connectEmail.setLayoutParams(layout1);

                            actionButtons.addView(connectSms);
                            LinearLayout.LayoutParams layout2 = (LinearLayout.LayoutParams) connectSms.getLayoutParams();
                            layout2.width = 0;
                            layout2.height = 100;
                            layout2.weight = 1;
                            connectSms.setLayoutParams(layout2);


                        } else if (!TextUtils.isEmpty(sms) && !TextUtils.isEmpty(phone)) {
                            actionButtons.addView(connectCall);
                            LinearLayout.LayoutParams layout1 = (LinearLayout.LayoutParams) connectCall.getLayoutParams();
                            layout1.width = 0;
                            layout1.height = 100;
                            layout1.weight = 1;
                            connectCall.setLayoutParams(layout1);


                            actionButtons.addView(connectSms);
                            LinearLayout.LayoutParams layout2 = (LinearLayout.LayoutParams) connectSms.getLayoutParams();
                            layout2.width = 0;
                            layout2.height = 100;
                            layout2.weight = 1;
                            connectSms.setLayoutParams(layout2);
                        }
                    } else if (btnCount == 3) {
                        // With all three channels present, each button gets one third of the row's
                        // width.
                        actionButtons.addView(connectCall);
                        LinearLayout.LayoutParams layout1 = (LinearLayout.LayoutParams) connectCall.getLayoutParams();
                        layout1.width = 0;
                        layout1.height = 100;
                        layout1.weight = 1;
                        connectCall.setLayoutParams(layout1);


                        actionButtons.addView(connectEmail);
                        LinearLayout.LayoutParams layout2 = (LinearLayout.LayoutParams) connectEmail.getLayoutParams();
                        layout2.width = 0;
                        layout2.height = 100;
                        layout2.weight = 1;
                        connectEmail.setLayoutParams(layout2);


                        actionButtons.addView(connectSms);
                        LinearLayout.LayoutParams layout3 = (LinearLayout.LayoutParams) connectSms.getLayoutParams();
                        layout3.width = 0;
                        layout3.height = 100;
                        layout3.weight = 1;
                        connectSms.setLayoutParams(layout3);

                    }
                }
            }
        }
    }



    /**
     * Fills the screen from a status-200 response, running on the UI thread because the API
     * callback may arrive on another thread. The contact fields are stored first because
     * setListHeight and buildActionButtons, called later in this block, base visibility and
     * buttons on them.
     */
    private void populateScreen(CallAConciergeDataApiResponseModel data) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                phone = data.getPhone();
                email = data.getEmail();
                sms = data.getSms();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                int width = 0;
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    width = displayMetrics.widthPixels;
                    // The logo target width is 90 percent of the screen width; for 1080 pixels
                    // that is 1080 - 108 = 972. If the activity is finishing, the width stays 0.
                    width = width - (width / 10);
                }

                String logo_url = data.getLogoUrl();

                if (!TextUtils.isEmpty(logo_url)) {
                    // The URL is split at "image/upload" and rebuilt with a "w_" plus width path
                    // segment placed directly after that marker, so the image is requested at the
                    // computed width. Only the first two pieces of the split are used.
                    String[] temp = logo_url.split("image/upload");
                    if (temp != null && temp.length > 1) {
                        try {
                            String temp_url = (temp[0] != null ? temp[0] : "") + "image/upload/w_" + width + (temp[1] != null ? temp[1] : "");
                            Glide.with(getActivity()).load(AppUtils.toImageSource(temp_url)).into(logoView);
                        } catch (Exception e) {
                            // If building the resized URL throws, the original URL is loaded
                            // unchanged. The same happens when the URL has no "image/upload" part.
                            Glide.with(getActivity()).load(AppUtils.toImageSource(logo_url)).into(logoView);
                        }
                    } else {
                        Glide.with(getActivity()).load(AppUtils.toImageSource(logo_url)).into(logoView);
                    }
                }

                String title = data.getTitle();
                // An empty title leaves the layout's existing text in place.
                if (!TextUtils.isEmpty(title)) {
                    titleView.setText(title);
                }
                List<String> body = data.getBody();
                // The list starts hidden and only setListHeight makes it visible, so a null or
                // empty body leaves the list hidden.
                if (body != null && body.size() > 0) {
                    try {
                        bodyAdapter = new BodyListAdapter(body, getActivity());
                        listView.setAdapter(bodyAdapter);
                        listView.setDivider(null);
                        setListHeight(listView);
                    } catch (Exception e) {
                        // A failure while building the list dismisses the loader and is recorded
                        // in Crashlytics instead of ending the screen.
                        LoadingDialog.dismiss(getActivity());
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
                if(actionButtons != null){

                    buildActionButtons();
                }


            }
        });
    }

    /**
     * Places the call directly with ACTION_CALL, which needs the CALL_PHONE permission. If the
     * check does not return 0 (PERMISSION_GRANTED), the permission is requested with code 1 and no
     * call is placed now; onRequestPermissionsResult dials the phone field once the permission is
     * granted. A null number does nothing.
     */
    private void dialPhone(String number) {
        if (number != null) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + number));
            int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1);
            } else {
                startActivity(intent);
            }
        }
    }

    /**
     * Starts a send intent addressed to the recipient with a plain-text type. The system picks the
     * handling app, and no subject or body is filled in.
     */
    private void sendEmail(String recipient) {
        Intent mail = new Intent(Intent.ACTION_SEND);
        mail.setType("text/plain");
        mail.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
        startActivity(mail);
    }

    /**
     * Opens the messaging app through an sms: URI with the number filled in; nothing is sent from
     * here.
     */
    private void sendSms(String number) {
        Intent send = new Intent(Intent.ACTION_VIEW);
        send.setData(Uri.parse("sms:" + number));
        startActivity(send);
    }


    @Override
    public void onApiError(APIBaseClass api, ConnectionResponse response) {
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

    @Override
    public void onApiResponse(APIBaseClass api, int requestCode) {
        // The loader is dismissed first so it closes for every outcome, including a null response
        // model, which otherwise does nothing.
        LoadingDialog.dismiss(getActivity());
        if (getActivity() == null) return;
        switch (requestCode) {

            case 27:
                CallAConciergeDataApi dataApi = (CallAConciergeDataApi) api;
                if (dataApi.getResponseModel() != null) {
                    // Status 402 goes to the session-expired handling, 200 fills the screen, and
                    // any other status shows a generic error toast.
                    if (dataApi.getResponseModel().getStatus_code() == 402) {
                        AppUtils.handlePaymentRequired(getActivity());
                    } else if (dataApi.getResponseModel().getStatus_code() == 200) {
                        populateScreen(dataApi.getResponseModel());
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.something_wrong_text), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (TextUtils.isEmpty(featureName)) {
            featureName = AppPreferences.getInstance().getString("feature_name", getString(R.string.app_name_in_dialog));
        }

        if (BaseActivity.isFromNotification) {
            if (BaseActivity.pageIndicatorPositions != null && BaseActivity.pageIndicatorPositions.get("call_a_conceirge") != null) {
                BaseActivity.pageIndicatorPos = BaseActivity.pageIndicatorPositions.get("call_a_conceirge");
                AppPreferences.getInstance().putInt("page_indicator_pos", BaseActivity.pageIndicatorPos);
            }
        }

        bottomNav = (BottomNavigationView) getActivity().findViewById(R.id.bottom_navigation);
        if (bottomNav != null) {
            bottomNav.getMenu();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list stays hidden until setListHeight sizes it. The header is added as a
        // non-selectable first row, the views the response will fill are bound, and only then is
        // the request started, so the callbacks find those views already set.
        View view = inflater.inflate(R.layout.activity_call_for_help, container, false);
        listView = (ListView) view.findViewById(R.id.lv_call_for_help_desc);
        listView.setVisibility(View.GONE);
        // The header is inflated against the list without being attached, so it gets layout params
        // that suit the list; addHeaderView then inserts it.
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.header_call_concierge, listView, false);
        listView.addHeaderView(viewGroup, null, false);


        logoView = view.findViewById(R.id.iv_captivated_logo);
        titleView = view.findViewById(R.id.tv_call_concierge_title);
        actionButtons = view.findViewById(R.id.ll_connectbtn);

        requestConciergeData();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the loader when the screen pauses, so it is not left showing over whatever comes
        // next.
        LoadingDialog.dismiss(getActivity());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                if (grantResults != null && grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dialPhone(phone);
                }

                break;
            }
        }
    }

    private void applyToolbarTitle() {
        // Uses featureName as the toolbar title, with the lighter grey color.
        applyToolbarWithTitle(featureName, false, true, true, false, false, ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));
    }

    @Override
    public void onResume() {
        super.onResume();
        applyToolbarTitle();
        // The message stored under this key is shown in a dialog the first time this instance
        // resumes with a non-empty value. The flag is set afterwards, so later resumes skip it.
        String key = "call_a_conceirge_active_message";

        String message = AppPreferences.getInstance().getString(key, "");
        if (!TextUtils.isEmpty(message) && !activeMessageShown) {
            showActiveMessage(message);
            activeMessageShown = true;
        }

    }


    /**
     * Method for Setting the Height of the ListView dynamically.
     */
    public void setListHeight(ListView listView) {
        // Sets the list's height and then shows the list. Without any contact channel, the list
        // fills its parent and the button row is hidden. Otherwise the measured content height
        // decides how much is taken off the screen height: under 800 pixels it subtracts six
        // toolbar heights plus 30, under 1200 it subtracts four, and above that two. For a
        // 1920-pixel screen with a 150-pixel toolbar, that gives 990, 1290 or 1590. If this
        // throws, the existing height is kept.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;

        int totalHeight = 0;
        View view = null;
        // Because a header was added, the list's adapter wraps the body adapter, so the count and
        // getView cover the header row as well as each body line. Each row is measured with an
        // unspecified size and the heights are added up.
        for (int i = 0; i < listAdapter.getCount(); i++) {
            view = listAdapter.getView(i, null, listView);
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += view.getMeasuredHeight();
        }

        int dividerHeight = listView.getDividerHeight();

        int paddingTop = listView.getPaddingTop();
        int paddingBottom = listView.getPaddingBottom();
        ViewGroup.LayoutParams params = listView.getLayoutParams();

        if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(email) && TextUtils.isEmpty(sms)) {
            if (actionButtons != null) {
                actionButtons.setVisibility(View.GONE);
            }
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }else {
            if (actionButtons != null) {
                actionButtons.setVisibility(View.VISIBLE);
            }


            try {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int height = displayMetrics.heightPixels;
                if (totalHeight < 800) {

                    params.height = height - ((AppUtils.getActionBarHeight(getActivity())) * 6 + 30);
                } else if (totalHeight < 1200) {
                    params.height = height - ((AppUtils.getActionBarHeight(getActivity())) * 4 + 30);
                } else {
                    params.height = height - ((AppUtils.getActionBarHeight(getActivity()) * 2) + 30);

                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

        }

        listView.setLayoutParams(params);
        listView.requestLayout();
        // The list hidden in onCreateView becomes visible here, after its height has been set.
        this.listView.setVisibility(View.VISIBLE);
    }


}
