/*
 * Runs a help screen that offers the user call, email and text contacts. onCreateView builds the
 * list and its header, then starts a CallForHelpDataApi request. The answer reaches onApiResponse,
 * or onApiError on error. A 200 answer passes to onCallForHelpDataLoaded, which stores phone,
 * email and sms in fields. It then builds the contact buttons, loads the logo with Glide, fills
 * the body list and sizes it. callPhone and onRequestPermissionsResult work as a pair, so a call
 * refused for lack of permission is retried once permission is granted.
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
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.recode.mybenefitplace.R;
import com.rennetra.api.APIBaseClass;
import com.rennetra.api.CallForHelpDataApi;
import com.rennetra.model.CallForHelpDataApiReponseModel;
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

public class CallForHelpFragment extends BaseFragment {

    private ImageView logoView;
    private ListView bodyList;
    private TextView titleView;
    private LinearLayout buttonsLayout;
    /**
     * Set to true after the first display in onResume, so the active message appears at most once
     * for each fragment instance, however often it resumes.
     */
    private Boolean activeMessageShown = false;
    /**
     * Starts empty so that onCreate fills it from the "feature_name" preference, falling back to
     * the app_name_in_dialog string; onResume uses it as the toolbar title.
     */
    private String featureName = "";

    /**
     * These stay null until a 200 response arrives. A null or empty value means that channel gets
     * no button. fitListViewHeight also reads them to decide whether the button row is shown.
     */
    private String phone, email, sms;
    private BodyListAdapter bodyAdapter;

    private void showActiveMessage(String message) {
        // The dismiss callback does nothing, so the dialog only informs and leaves the screen as
        // it was.
        AlertDialogs.showMessage(getActivity(), message, new DialogHelper.OnTourDismiss() {
            @Override
            public void onDismiss() {
            }
        });
    }

    private void requestCallForHelpData() {
        // The loading dialog opened here is closed by onApiResponse on success or by onApiError
        // on failure. The user id defaults to an empty string when the preference is absent.
        LoadingDialog.show(getActivity());
        String userId = AppPreferences.getInstance().getString("USER_ID", "");
        CallForHelpDataApi callForHelpDataApi = new CallForHelpDataApi(getActivity(), userId);
        // 37 identifies this request in onApiResponse
        callForHelpDataApi.execute(37, this);
    }

    // Shows only the contact buttons whose values are present and spreads them over the row.
    private void setupContactButtons() {
        // This is logged each time the buttons are rebuilt, which happens after every successful
        // load, not on a tap.
        AnalyticsLogger.logScreenEvent(getActivity(), "CallForHelp", "CallConciergeScreen", "ButtonClick", elapsedSinceResume());

        // New ImageViews are made on every call. The later removeAllViews drops the earlier ones,
        // so a reload replaces the row instead of adding to it.
        ImageView call, email, sms;
        call = new ImageView(getActivity());
        email = new ImageView(getActivity());
        sms = new ImageView(getActivity());
        int count = 0;
        // When no contact value is present the row is hidden and the method returns early, before
        // any view is added.
        if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(this.email) && TextUtils.isEmpty(this.sms)) {
            if (buttonsLayout != null)
                buttonsLayout.setVisibility(View.GONE);
            return;
        } else {
            if (buttonsLayout != null)
                buttonsLayout.setVisibility(View.VISIBLE);
            // Each present value adds one to count. Each listener reads the field when tapped, not
            // when attached.
            if (!TextUtils.isEmpty(phone)) {
                count = count + 1;
                call.setVisibility(View.VISIBLE);

                call.setImageDrawable(getResources().getDrawable(R.drawable.cfh_call, null));
                call.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsLogger.logButtonClick(getActivity(), "ButtonClick", "Call", "CallConciergeScreen");
                        callPhone(phone);
                    }
                });
            }
            // The "this." prefix is needed because the local ImageViews named email and sms hide
            // the fields of the same name.
            if (!TextUtils.isEmpty(this.email)) {
                count = count + 1;
                email.setVisibility(View.VISIBLE);
                email.setImageDrawable(getResources().getDrawable(R.drawable.cfh_mail, null));
                email.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsLogger.logButtonClick(getActivity(), "ButtonClick", "Email", "CallConciergeScreen");
                        // The outer-class qualifier reaches the field, because inside the listener
                        // a bare email would mean the local ImageView.
                        sendEmail(CallForHelpFragment.this.email);
                    }
                });
            }
            if (!TextUtils.isEmpty(this.sms)) {
                count = count + 1;
                sms.setVisibility(View.VISIBLE);
                sms.setImageDrawable(getResources().getDrawable(R.drawable.cfh_text, null));
                sms.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsLogger.logButtonClick(getActivity(), "ButtonClick", "Text", "CallConciergeScreen");
                        sendSms(CallForHelpFragment.this.sms);
                    }
                });
            }
            if (buttonsLayout != null) {
                // With weightSum equal to count and each child given weight 1, each button takes
                // 1/count of the row, e.g. half each when count is 2.
                buttonsLayout.setWeightSum(count);
                // Clears any buttons from an earlier load before the current set is added.
                buttonsLayout.removeAllViews();
                if (count == 0) {
                    buttonsLayout.setVisibility(View.GONE);
                } else {
                    buttonsLayout.setVisibility(View.VISIBLE);

                    // In every branch addView comes before getLayoutParams. The view has no layout
                    // params until buttonsLayout adds it and supplies LinearLayout.LayoutParams,
                    // so the cast would fail the other way round. A single button keeps its
                    // default width and gets a height of 200 pixels.
                    if (count == 1) {
                        if (!TextUtils.isEmpty(phone)) {
                            buttonsLayout.addView(call);
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) call.getLayoutParams();
                            params.height = 200;
                            params.weight = 1;
                            call.setLayoutParams(params);
                        } else if (!TextUtils.isEmpty(this.email)) {
                            buttonsLayout.addView(email);
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) email.getLayoutParams();
                            params.height = 200;
                            params.weight = 1;
                            email.setLayoutParams(params);
                        } else if (!TextUtils.isEmpty(this.sms)) {
                            buttonsLayout.addView(sms);
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sms.getLayoutParams();
                            params.height = 200;
                            params.weight = 1;
                            sms.setLayoutParams(params);
                        }
                    } else if (count == 2) {
                        // The branches test the three possible pairs. The buttons always appear in
                        // the order call, email, text, whichever two are present.
                        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(this.email)) {
                            buttonsLayout.addView(call);
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) call.getLayoutParams();
                            // A width of 0 with weight 1 lets the weights share the full row width
                            // equally.
                            params.width = 0;
                            params.height = 200;
                            params.weight = 1;
                            call.setLayoutParams(params);

                            buttonsLayout.addView(email);
                            params = (LinearLayout.LayoutParams) email.getLayoutParams();
                            params.width = 0;
                            params.height = 200;
                            params.weight = 1;
                            email.setLayoutParams(params);
                        } else if (!TextUtils.isEmpty(this.email) && !TextUtils.isEmpty(this.sms)) {
                            buttonsLayout.addView(email);
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) email.getLayoutParams();
                            params.width = 0;
                            params.height = 200;
                            params.weight = 1;
                            email.setLayoutParams(params);

                            buttonsLayout.addView(sms);
                            params = (LinearLayout.LayoutParams) sms.getLayoutParams();
                            params.width = 0;
                            params.height = 200;
                            params.weight = 1;
                            sms.setLayoutParams(params);
                        } else if (!TextUtils.isEmpty(this.sms) && !TextUtils.isEmpty(phone)) {
                            buttonsLayout.addView(call);
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) call.getLayoutParams();
                            params.width = 0;
                            params.height = 200;
                            params.weight = 1;
                            call.setLayoutParams(params);
                            buttonsLayout.addView(sms);
                            params = (LinearLayout.LayoutParams) sms.getLayoutParams();
                            params.width = 0;
                            params.height = 200;
                            params.weight = 1;
                            sms.setLayoutParams(params);
                        }
                    } else if (count == 3) {
                        // With all three present, each button takes a third of the row.
                        buttonsLayout.addView(call);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) call.getLayoutParams();
                        params.width = 0;
                        params.height = 200;
                        params.weight = 1;
                        call.setLayoutParams(params);

                        buttonsLayout.addView(email);
                        params = (LinearLayout.LayoutParams) email.getLayoutParams();
                        params.width = 0;
                        params.height = 200;
                        params.weight = 1;
                        email.setLayoutParams(params);

                        buttonsLayout.addView(sms);
                        params = (LinearLayout.LayoutParams) sms.getLayoutParams();
                        params.width = 0;
                        params.height = 200;
                        params.weight = 1;
                        sms.setLayoutParams(params);
                    }
                }
            }
        }
    }

    private void onCallForHelpDataLoaded(final CallForHelpDataApiReponseModel response) {
        // The work is posted to the UI thread because it changes views.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The fields are set first because setupContactButtons and fitListViewHeight both
                // read them.
                phone = response.getPhone();
                email = response.getEmail();
                sms = response.getSms();

                if (buttonsLayout != null)
                    setupContactButtons();
                DisplayMetrics displaymetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                // The width is in pixels and is inserted into the logo URL below.
                int screenWidth = displaymetrics.widthPixels;

                String logoUrl = response.getLogoUrl();
                if (!TextUtils.isEmpty(logoUrl)) {
                    // The URL is split at "image/upload". When that marker is found, the parts
                    // before and after it are rejoined with "/w_" plus the screen width. For a
                    // width of 1080, "A" + "image/upload" + "/B" becomes "Aimage/upload/w_1080/B".
                    // When the marker is absent, split returns one element and the URL is loaded
                    // as given.
                    String[] separate = logoUrl.split("image/upload");

                    if (separate != null && separate.length > 1) {

                        String finalImageUrl;
                        try {
                            // request the logo scaled to the screen width
                            StringBuilder sb = new StringBuilder();
                            String sub1 = separate[0] != null ? separate[0] : "";
                            String sub2 = separate[1] != null ? separate[1] : "";
                            sb.append(sub1).append("image/upload").append("/w_").append(screenWidth).append(sub2);
                            finalImageUrl = sb.toString();
                            Glide.with(getActivity()).load(AppUtils.toImageSource(finalImageUrl)).into(logoView);
                        } catch (Exception e) {
                            // If building the sized URL throws, the unchanged logo URL is loaded
                            // instead.
                            Glide.with(getActivity()).load(AppUtils.toImageSource(logoUrl)).into(logoView);
                        }
                    } else {
                        Glide.with(getActivity()).load(AppUtils.toImageSource(logoUrl)).into(logoView);
                    }
                }

                String title = response.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    titleView.setText(title);
                }

                List<String> data = response.getBody();
                // If the body is null or empty, the list stays hidden as onCreateView left it,
                // since only fitListViewHeight makes it visible.
                if (data != null && data.size() > 0) {
                    bodyAdapter = new BodyListAdapter(data, getActivity());
                    // set adapter to listview
                    bodyList.setAdapter(bodyAdapter);

                    // hide divider of listview
                    bodyList.setDivider(null);

                    // Size the listview against the screen height and show it.
                    fitListViewHeight(bodyList);
                }
            }
        });
    }


    /**
     * A null number does nothing. Without CALL_PHONE the method asks for it with request code 1
     * and returns without dialling. onRequestPermissionsResult then calls it again once permission
     * is granted. ACTION_CALL places the call directly, without opening the dialer first.
     */
    private void callPhone(String phone) {
        if (phone != null) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + phone));
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1);
                return;
            }
            startActivity(intent);
        }
    }


    /**
     * Opens a plain-text send intent with the single address in EXTRA_EMAIL. It is started without
     * a chooser.
     */
    private void sendEmail(String email) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        startActivity(intent);
    }

    /**
     * A "sms:" URI with ACTION_VIEW opens a messaging app addressed to the given number.
     */
    private void sendSms(String sms) {
        Intent intent = new Intent(
                Intent.ACTION_VIEW, Uri
                .parse("sms:" + sms));
        startActivity(intent);
    }

    /**
     * This is the failure path: it closes the loading dialog and shows the response's error
     * message. It does so only while the activity is attached and not finishing.
     */
    @Override
    public void onApiError(APIBaseClass apibc, final ConnectionResponse response) {
        super.onApiError(apibc, response);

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
     * Only request code 37 is handled. Status 402 goes to auth-error handling, 200 fills the
     * screen, and any other status shows a generic message. A null response model only closes the
     * loading dialog.
     */
    @Override
    public void onApiResponse(APIBaseClass apibc, int requestCode) {
        LoadingDialog.dismiss(getActivity());
        if (getActivity() == null) return;
        if (requestCode == 37) {
            CallForHelpDataApi cfls = (CallForHelpDataApi) apibc;
            if (cfls.getResponseModel() != null) {
                if (cfls.getResponseModel().getStatus_code() == 402) {
                    AppUtils.handlePaymentRequired(getActivity());
                    return;
                } else if (cfls.getResponseModel().getStatus_code() == 200) {
                    onCallForHelpDataLoaded(cfls.getResponseModel());
                } else {
                    Toast.makeText(getActivity(), getString(R.string.something_wrong_text), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check keeps any value already set on the field instead of replacing it with the
        // preference.
        if (TextUtils.isEmpty(featureName)) {
            featureName = AppPreferences.getInstance().getString("feature_name", getString(R.string.app_name_in_dialog));
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.activity_call_for_help, container,
                false);

        bodyList = (ListView) rootView.findViewById(R.id.lv_call_for_help_desc);
        // The list stays hidden until fitListViewHeight has sized it.
        bodyList.setVisibility(View.GONE);

        // Inflate Header for list view
        ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.header_call_concierge, bodyList, false);

        // bind header views
        bodyList.addHeaderView(vg, null, false);

        logoView = rootView.findViewById(R.id.iv_captivated_logo);
        titleView = rootView.findViewById(R.id.tv_call_concierge_title);
        buttonsLayout = rootView.findViewById(R.id.ll_connectbtn);

        // The data is requested every time the view is created, so a recreated view fetches it
        // again.
        requestCallForHelpData();

        return rootView;
    }

    /**
     * This method is to receive the result of permission request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 1 matches the one callPhone uses. The call is retried only when the first
        // result is a grant.
        if (requestCode == 1 && grantResults != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callPhone(phone);
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        applyToolbarWithTitle(featureName, false, true,
                true, false, false,
                ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));

        // The message comes from the "call_for_help_active_message" preference. An empty or
        // missing value shows nothing.
        String message = AppPreferences.getInstance().getString("call_for_help_active_message", "");
        if (!TextUtils.isEmpty(message) && !activeMessageShown) {
            showActiveMessage(message);
            activeMessageShown = true;
        }
    }

    /**
     * Measures the list items and sets the listview's height from the screen height,
     * leaving more room below it the shorter its content is.
     */
    public void fitListViewHeight(ListView lv) {
        // Get list item adapter
        ListAdapter listAdapter = lv.getAdapter();
        // After addHeaderView, lv.getAdapter returns a wrapper that includes the header, so the
        // header is counted and measured with the body rows. With no adapter set, nothing is sized
        // or shown.
        if (listAdapter != null) {
            int totalAllHeight = 0;
            int itemCount = listAdapter.getCount();
            for (int i = 0; i < itemCount; i++) {
                // Get list view item view.
                View listItem = listAdapter.getView(i, null, lv);

                // Calculate list item view .
                listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                // Add size value.
                totalAllHeight += listItem.getMeasuredHeight();
            }

            int dividerHeight = lv.getDividerHeight();

            int listPaddingTop = lv.getPaddingTop();
            int listPaddingBottom = lv.getPaddingBottom();

            // Get list view's layout params.
            ViewGroup.LayoutParams params = lv.getLayoutParams();

            // Set list view's new height.
            if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(email) && TextUtils.isEmpty(sms)) {
                // With no contact values the button row is hidden and the list fills its parent.
                if (buttonsLayout != null)
                    buttonsLayout.setVisibility(View.GONE);
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                if (buttonsLayout != null)
                    buttonsLayout.setVisibility(View.VISIBLE);
                try {
                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                    int height = displaymetrics.heightPixels;
                    // Less total item height leaves more space below the list. For a 2000-pixel
                    // screen and a 150-pixel action bar: under 800 gives 2000-(900+30)=1070, under
                    // 1200 gives 2000-(600+30)=1370, and otherwise 2000-(300+30)=1670.
                    if (totalAllHeight < 800) {
                        params.height = height - (AppUtils.getActionBarHeight(getActivity()) * 6 + 30);
                    } else if (totalAllHeight < 1200) {
                        params.height = height - (AppUtils.getActionBarHeight(getActivity()) * 4 + 30);
                    } else {
                        params.height = height - (AppUtils.getActionBarHeight(getActivity()) * 2 + 30);
                    }
                } catch (Exception e) {
                    // On failure the error is sent to Crashlytics and the list keeps its previous
                    // height.
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
            // Set list view parent view layout params.
            lv.setLayoutParams(params);

            // Request layout refresh
            lv.requestLayout();
            // The list is made visible here only after its height has been set.
            bodyList.setVisibility(View.VISIBLE);
        }
    }
}
