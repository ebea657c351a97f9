/*
 * Lists stored notifications in a swipe-to-refresh RecyclerView and keeps them in step with the
 * server. fetchNotifications sends request 52 through NotificationFetchApi; its success stores the
 * unread count, reloads rows from NotificationDao and sends a local NOTIFICATION_RECEIVED
 * broadcast. Item taps and reads send request 53 through sendReadReceipt, whose success stores the
 * unread count, broadcasts and rebinds the list. A push notification id kept in preferences is
 * opened at once in onCreate when its stored row exists with a type other than "0", or later when
 * showNotifications runs. Static flags carry this state across instances.
 */
package app.dashboard;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.recode.mybenefitplace.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.api.APIBaseClass;
import com.rennetra.model.EncryptionModel;
import com.rennetra.model.NotificationModel;
import com.rennetra.model.ReadReceipt;
import com.tarento.android.bean.ConnectionResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import security.Decryptor;

import adapter.NotificationAdapter;

import network.NotificationFetchApi;
import network.ReadReceiptApi;

import database.NotificationDao;

import listener.NotificationActionListener;

import util.AnalyticsLogger;
import util.AppPreferences;
import util.LoadingDialog;

import network.ApiResponse;

/**
 * Implements the adapter listener, swipe refresh and NotificationActionListener callbacks itself,
 * so this instance receives all of them.
 */
public class NotificationListFragment extends BaseFragment implements NotificationAdapter.Listener,
        View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, NotificationActionListener {

    private RecyclerView notificationRecyclerView;
    /**
     * Kept so the adapter listener can be set inside anonymous Runnables, where this refers to the
     * Runnable.
     */
    private NotificationListFragment selfFragment;
    private TextView emptyText;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Read from preferences only in onCreate; clearing the preference in onItemClick leaves this
     * copy unchanged, and showNotifications still uses it.
     */
    private String pushNotificationId;
    private RelativeLayout wholeLayout;
    private String featureName = "";
    private NotificationAdapter notificationAdapter;
    /**
     * Static, so the value set by the most recent onCreate governs onResume for every instance;
     * true sends onResume straight to a server fetch.
     */
    private static boolean openedFromPush;
    /**
     * True while a push notification still waits to be opened. onItemClick, onRefresh,
     * showNotifications and onCreate without a push id clear it.
     */
    private static boolean pendingPushOpen;
    /**
     * Blocks further onItemClick calls once one has started opening an item; it is reset in
     * onPause, onResume and onSuccess.
     */
    private static boolean openingNotification;
    /**
     * This class only ever sets it to false, each time the adapter is re-set.
     */
    public static boolean needsRefresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selfFragment = this;
        View v = inflater.inflate(R.layout.activity_notification_recycler_view, container, false);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        wholeLayout = v.findViewById(R.id.whole_relative);
        wholeLayout.setVisibility(View.VISIBLE);
        emptyText = v.findViewById(R.id.empty_list_tv);
        emptyText.setVisibility(View.GONE);
        notificationRecyclerView = v.findViewById(R.id.dynamic_id_card_recycler_view);
        // The list stays hidden until loadNotificationsFromDb or showNotifications chooses between
        // rows and the empty text.
        notificationRecyclerView.setVisibility(View.GONE);
        notificationRecyclerView.setLayoutManager(mLayoutManager);

        swipeRefresh = v.findViewById(R.id.swipe_container);
        swipeRefresh.setRefreshing(false);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.colorAccent, android.R.color.holo_green_dark, android.R.color.holo_orange_dark, android.R.color.holo_blue_dark);
        // Posted, so refreshing is switched off again after the view has been returned and
        // attached.
        swipeRefresh.post(new Runnable() {
            @Override public void run() {
                if (swipeRefresh != null)
                    swipeRefresh.setRefreshing(false);
            }
        });

        return v;
    }

    /**
     * Reads rows that NotificationDao.queryAfter returns for getLastFetchTime and shows either
     * them or the empty text. A null or empty cursor, an empty list and any exception all end with
     * the empty text. The cursor is closed in finally on every path.
     */
    private void loadNotificationsFromDb() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    long last_fetch = getLastFetchTime();

                    cursor = NotificationDao.getInstance().queryAfter(last_fetch);
                    if (cursor != null && cursor.getCount() > 0) {
                        ArrayList<NotificationModel> list = NotificationDao.toList(cursor);
                        if (list.size() > 0 && getActivity() != null && !getActivity().isFinishing()) {
                            // showNotifications also calls runOnUiThread, but this code already
                            // runs on the UI thread, so its Runnable runs at once, before the
                            // visibility changes below.
                            showNotifications(list);
                            notificationRecyclerView.setVisibility(View.VISIBLE);
                            emptyText.setVisibility(View.GONE);
                        } else {
                            notificationRecyclerView.setVisibility(View.GONE);
                            emptyText.setVisibility(View.VISIBLE);
                        }

                    } else {
                        notificationRecyclerView.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    notificationRecyclerView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                    FirebaseCrashlytics.getInstance().recordException(e);
                } finally {
                    if (cursor != null)
                        cursor.close();
                }
            }
        });
    }

    /**
     * Builds a new adapter from the given list each time. An empty list or a null adapter from
     * NotificationAdapter.create shows the empty text instead. After binding, a pending push id is
     * looked up again, so a notification fetched since onCreate can still be opened.
     */
    private void showNotifications(final ArrayList<NotificationModel> notifications) {
        System.gc();
        LoadingDialog.hide(getActivity());
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        if (notifications.size() > 0) {
                            notificationAdapter = NotificationAdapter.create(requireActivity(), notifications);
                            if (notificationAdapter != null) {
                                notificationAdapter.setListener(selfFragment);

                                // The view cache is sized to the whole list, so rows that scroll
                                // off stay cached instead of being rebound.
                                notificationRecyclerView.setItemViewCacheSize(notifications.size());
                                notificationRecyclerView.setAdapter(notificationAdapter);

                                if (notificationRecyclerView != null) {
                                    needsRefresh = false;
                                    RecyclerView.Adapter adapter = notificationRecyclerView.getAdapter();
                                    notificationRecyclerView.setAdapter(adapter);
                                }

                                // pendingPushOpen is cleared first, so this lookup runs once even
                                // when the row is missing or has type "0".
                                if (!TextUtils.isEmpty(pushNotificationId) && pendingPushOpen) {
                                    pendingPushOpen = false;
                                    Cursor cursor = NotificationDao.getInstance().queryById(pushNotificationId);
                                    if (cursor != null && cursor.getCount() > 0) {
                                        NotificationModel model = NotificationDao.fromCursor(cursor);
                                        if (model != null && !model.getNotification_type().equalsIgnoreCase("0")) {
                                            onItemClick(model);
                                        }
                                    }
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                }
                            } else {
                                notificationRecyclerView.setVisibility(View.GONE);
                                emptyText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            notificationRecyclerView.setVisibility(View.GONE);
                            emptyText.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    // Failures are reported, and the loading dialog is still hidden below.
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

                LoadingDialog.hide(getActivity());
            }
        });
    }

    /**
     * The host must be a BaseActivity because of the cast below. Worked case: arguments with NF
     * true and a stored push id whose row has type "1" open that row straight away, and
     * onItemClick clears pendingPushOpen and the stored id. If the row is missing or has type "0",
     * a fetch starts and pendingPushOpen stays true, so showNotifications can try again once rows
     * load. Without arguments, both flags become false.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            openedFromPush = getArguments().getBoolean("NF", false);
            pushNotificationId = AppPreferences.getInstance().getString("push_notification_id", "");
            if (!TextUtils.isEmpty(pushNotificationId)) {
                pendingPushOpen = true;
                Cursor cursor = NotificationDao.getInstance().queryById(pushNotificationId);
                if (cursor != null && cursor.getCount() > 0) {
                    NotificationModel model = NotificationDao.fromCursor(cursor);
                    if (model != null && !model.getNotification_type().equalsIgnoreCase("0")) {
                        onItemClick(model);
                    } else {
                        fetchNotifications("0");
                    }
                } else {
                    fetchNotifications("0");
                }
                if (cursor != null) {
                    cursor.close();
                }
            } else {
                pendingPushOpen = false;
            }
        } else {
            openedFromPush = false;
            pendingPushOpen = false;
        }
        ((BaseActivity) getActivity()).dismissAllDialogs();

        // Filled only when empty, falling back to app_name_in_dialog when the preference is unset.
        if (TextUtils.isEmpty(featureName)) {
            featureName = AppPreferences.getInstance().getString("feature_name", getString(R.string.app_name_in_dialog));
        }
    }

    /**
     * cancelAll removes every notification this app has posted. Failures, including
     * requireActivity throwing on a detached fragment, are reported rather than thrown.
     */
    private void cancelSystemNotifications() {
        try {
            NotificationManager notificationManager = (NotificationManager) requireActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * LocalBroadcastManager delivers only to receivers registered in this app's process; failures
     * are reported.
     */
    private void sendNotificationReceivedBroadcast() {
        try {
            LocalBroadcastManager.getInstance(requireActivity()).sendBroadcast(new Intent("com.recode.broadcast.NOTIFICATION_RECEIVED"));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Resets openingNotification so that the next tap is accepted when the screen returns.
     */
    @Override
    public void onPause() {
        super.onPause();
        openingNotification = false;
        LoadingDialog.hide(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        openingNotification = false;
        setupTitle();

        // BaseActivity's static bottomNavigation must already be set when this fragment resumes.
        BaseActivity.bottomNavigation.setVisibility(View.VISIBLE);
        // A push launch always fetches from the server and clears system notifications. Otherwise
        // rows from queryAfter are shown from the database, and a server fetch happens only when
        // there are none.
        if (openedFromPush) {
            hideLoadingDelayed();
            fetchNotifications("0");
            cancelSystemNotifications();
        } else {
            long last_fetch = getLastFetchTime();
            // This cursor is only used for its count, and is closed once it is read.
            Cursor cursor = NotificationDao.getInstance().queryAfter(last_fetch);
            if (cursor != null && cursor.getCount() > 0) {
                loadNotificationsFromDb();
            } else {
                fetchNotifications("0");
                cancelSystemNotifications();
            }
            if (cursor != null) {
                cursor.close();
            }
            hideLoadingDelayed();
        }
    }

    /**
     * Falls back to app_name_in_dialog read from the activity if featureName is still empty.
     */
    private void setupTitle() {
        if (TextUtils.isEmpty(featureName)) {
            /* Get Plan Title First Time if featureName is undefined  */
            featureName = getActivity().getString(R.string.app_name_in_dialog);
        }
        applyToolbarWithTitle(featureName, true, true, true, false,false, ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));
    }

    /**
     * Shows the loading dialog and hides it 1000 ms later from a Timer thread, whatever any fetch
     * does in the meantime.
     */
    private void hideLoadingDelayed() {
        LoadingDialog.show(getActivity());
        Timer timerObj = new Timer();
        timerObj.schedule(new TimerTask() {
            @Override
            public void run() {
                LoadingDialog.hide(getActivity());
            }
        }, 1000L);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
    }

    /**
     * Only unread items (is_read 0) are marked read in the database, get a read receipt and clear
     * system notifications. Items already read, and null, get nothing beyond dismissing loading
     * dialogs.
     */
    @Override
    public void onItemRead(NotificationModel model) {
        LoadingDialog.dismissAll();
        if (model != null) {
            if (model.getIs_read() == 0) {
                NotificationDao.getInstance().markAsRead(model);
                sendReadReceipt("" + model.getId(), model.getMessage_type(), false);
                cancelSystemNotifications();
            } else {
                LoadingDialog.dismissAll();
            }
        }
    }

    @Override
    public void onItemClick(NotificationModel model) {
        LoadingDialog.dismissAll();
        // A tap while openingNotification is true is dropped after loading dialogs are dismissed.
        if (openingNotification) {
            return;
        }

        cancelSystemNotifications();
        openingNotification = true;

        pendingPushOpen = false;
        AppPreferences.getInstance().putString("push_notification_id", "");

        AppPreferences.getInstance().putBoolean("App_Rater_user_action", true);
        AnalyticsLogger.logEvent(getActivity(), "listItemClick", "listItemClick", "MessagesListScreen", "MessagesListScreen");
        if (model != null) {
            try {
                sendReadReceipt("" + model.getId(), model.getMessage_type(), false);

                Bundle extras = new Bundle();
                extras.putString(NotificationDao.KEY_NOTIFICATION_ID, "" + model.getId());
                extras.putString("feature_name", featureName);
                if (!TextUtils.isEmpty(model.getUrl())) {
                    String url = model.getUrl();
                    if (url.contains("www.surveymonkey.com")) {
                        try {
                            Intent viewIntent =
                                    new Intent("android.intent.action.VIEW",
                                            Uri.parse(url));
                            Intent shareIntent = Intent.createChooser(viewIntent, "Choose Your Browser");
                            // When no app can handle the view intent, or the chooser path throws,
                            // a plain ACTION_VIEW intent is started instead.
                            if (viewIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                                startActivity(shareIntent);
                            } else {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                        }
                    } else {
                        NotificationDetailFragment fragment = new NotificationDetailFragment();
                        fragment.setArguments(extras);

                        ((BaseActivity)requireActivity()).loadFragment("MessageDetailScreen", "listItemClick", fragment, true);
                    }
                } else {
                    // Without a link, the item is marked read locally and shown in full.
                    NotificationDao.getInstance().markAsRead(model);
                    NotificationFragment fragment = new NotificationFragment();
                    fragment.setArguments(extras);
                    ((BaseActivity)requireActivity()).loadFragment("MessageScreen", "listItemClick", fragment, true);
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Stops the swipe spinner and hides the loading dialog for any failed request.
     */
    @Override
    public void onFailure(ApiResponse response) {
        swipeRefresh.setRefreshing(false);
        LoadingDialog.hide(getActivity());
    }

    /**
     * A manual refresh cancels any pending push open, so the reload cannot reopen that
     * notification.
     */
    @Override
    public void onRefresh() {
        pendingPushOpen = false;
        refreshNotifications();
    }

    /**
     * Request 53 is a read receipt and 52 a notification fetch. Both decrypt the body and store
     * unread_count only when the decrypted text is non-empty and parses to a ReadReceipt; Gson
     * returns null for an empty string, so the check covers that case too.
     */
    @Override
    public void onSuccess(final ApiResponse ar, final int requestCode) {
        openingNotification = false;
        Gson mJsonParser = new Gson();
        swipeRefresh.setRefreshing(false);
        LoadingDialog.hide(getActivity());
        switch (requestCode) {
            case 53:
                if (ar != null && ar.getBody() != null) {
                    try {
                        String res = decryptResponse(ar.getBody());
                        ReadReceipt readReceipt = mJsonParser.fromJson(res, ReadReceipt.class);
                        if (!TextUtils.isEmpty(res) && readReceipt != null) {
                            AppPreferences.getInstance().putInt("unread_count", readReceipt.getUnread_count());
                        }
                        sendNotificationReceivedBroadcast();
                        requireActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Re-setting the current adapter makes the RecyclerView drop its
                                // rows and rebind them all from the adapter's data.
                                if (notificationRecyclerView != null) {
                                    needsRefresh = false;
                                    RecyclerView.Adapter adapter = notificationRecyclerView.getAdapter();
                                    notificationRecyclerView.setAdapter(adapter);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 52:
                try {
                    if (ar != null) {
                        try {
                            String res = decryptResponse(ar.getBody().toString());
                            ReadReceipt readReceipt = mJsonParser.fromJson(res, ReadReceipt.class);
                            if (!TextUtils.isEmpty(res) && readReceipt != null) {
                                AppPreferences.getInstance().putInt("unread_count", readReceipt.getUnread_count());
                            }
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                } finally {
                    // The finally block reloads rows and broadcasts even when the body is
                    // unreadable. Any exception other than JsonSyntaxException, such as one from a
                    // null body, still propagates after it.
                    loadNotificationsFromDb();
                    sendNotificationReceivedBroadcast();
                }
                break;
        }
    }

    /**
     * Handles errors reported through APIBaseClass the same way onFailure handles failed requests.
     */
    @Override
    public void onApiError(final APIBaseClass apibc, final ConnectionResponse response) {
        super.onApiError(apibc, response);
        swipeRefresh.setRefreshing(false);
        LoadingDialog.hide(getActivity());
    }

    @Override
    public void onApiResponse(final APIBaseClass apibc, final int requestCode) {
        /* Closing Loading Dialog if we get any sucess from Api */
        LoadingDialog.hide(getActivity());
    }

    /**
     * Returns the current instant in epoch milliseconds rather than a stored value, so each call
     * gives a later time. The last_notification_fetch preference written by saveLastFetchTime is
     * not read here.
     */
    public long getLastFetchTime() {
        return DateTime.now(DateTimeZone.UTC).getMillis();
    }

    /**
     * Expects JSON whose response field holds the encrypted text, which is trimmed and passed to
     * Decryptor. Empty input, a missing or empty response field, or any exception all give an
     * empty string, and exceptions are logged through AnalyticsLogger.
     */
    protected String decryptResponse(String result) {
        try {
            if (TextUtils.isEmpty(result)) {
                return "";
            }

            Gson parser = new Gson();
            EncryptionModel responseModel = parser.fromJson(result, EncryptionModel.class);
            if (responseModel != null && !TextUtils.isEmpty(responseModel.getResponse())) {
                return Decryptor.decrypt(responseModel.getResponse().trim());
            }
        } catch (Exception e) {
            AnalyticsLogger.logException(getActivity(), e);
        }
        return "";
    }

    /**
     * Always fetches with "0" as the last-fetch argument, whatever value is stored.
     */
    public void refreshNotifications() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        AppPreferences.getInstance().getString("last_notification_fetch", "0");
        fetchNotifications("0");
    }

    /**
     * The fetch time is saved before the request is sent, so it records when the request started
     * even if the request fails.
     */
    public void fetchNotifications(String last_fetch) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        LoadingDialog.show(getActivity());
        saveLastFetchTime();
        new NotificationFetchApi(getActivity(), last_fetch).execute(52, this);
    }

    public void saveLastFetchTime() {
        try {
            // Calendar's time in milliseconds is counted from the epoch, so the UTC zone does not
            // change the stored number. It is saved as a string, or as "0" when this throws.
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            long time = cal.getTimeInMillis();
            AppPreferences.getInstance().putString("last_notification_fetch", "" + time);
        } catch (Exception e) {
            AppPreferences.getInstance().putString("last_notification_fetch", "0");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * refresh_list is passed through to ReadReceiptApi, and every caller here passes false. The
     * response arrives as request 53 in onSuccess.
     */
    public void sendReadReceipt(String id, String message_type, boolean refresh_list) {
        // The loading dialog is hidden again in onSuccess, onFailure or onApiError.
        LoadingDialog.show(requireActivity());
        new ReadReceiptApi(getActivity(), id, message_type, refresh_list).execute(53, this);
    }
}
