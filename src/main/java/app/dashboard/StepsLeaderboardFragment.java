/*
 * Shows a daily leaderboard in a swipe-to-refresh list and reads the user's daily step total from
 * the Google Fit API. loadLeaderboard sends the leaderboard request with code 59, and
 * onApiResponse hands the returned list to displayLeaderboard, which posts the update to the UI
 * thread. The step path runs from requestStepsData through dayStartMillis and buildReadRequest to
 * fetchDailySteps, whose callback objects receive the result. The selected tab position from
 * WellnessFragment chooses the date for both paths. A single shared instance is kept in a
 * static field, so view fields are rebound each time onCreateView runs.
 */
package app.dashboard;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.recode.mybenefitplace.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.api.APIBaseClass;
import com.rennetra.api.LeaderboardDataApi;
import com.tarento.android.bean.ConnectionResponse;

import org.joda.time.DateTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import adapter.LeaderboardRowAdapter;
import adapter.LeaderboardRowAdapter.OwnRowListener;
import network.ApiResponse;
import listener.NotificationActionListener;
import tasks.SyncTask;
import util.AlertDialogs;
import util.AnalyticsLogger;
import util.AppPreferences;
import util.LoadingDialog;

public class StepsLeaderboardFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, OwnRowListener, NotificationActionListener {
    /**
     * Set to this in onCreateView, so it holds the same object as the fragment itself.
     */
    StepsLeaderboardFragment fragment;
    private RelativeLayout parentLayout;
    TextView emptyText;
    ConstraintLayout headerLayout;
    RecyclerView recyclerView;
    LeaderboardRowAdapter presenter;
    SwipeRefreshLayout refreshLayout;
    /**
     * Holds the running sync task so onSuccess can release it when code 62 completes.
     */
    private SyncTask syncTask;
    /**
     * The shared instance, which getInstance creates lazily and onDestroy releases.
     */
    private static StepsLeaderboardFragment instance;
    /**
     * Static, so it is shared by every caller; getInstance overwrites it and onResume resets it
     * from WellnessFragment.consentGiven.
     */
    static boolean restoreScrollPosition = false;
    /**
     * Set once a prompt of the Fit connection is shown (the location and activity permissions,
     * then Fit itself); PermissionDialogListener clears it once it asks, so Fit's prompt follows.
     */
    boolean permissionDialogPending;

    public StepsLeaderboardFragment() {
    }


    private void displayLeaderboard(ArrayList list, int challenge) {
        System.gc();
        // DailyListUpdater receives this fragment, the list and the challenge value, and
        // runOnUiThread runs it on the main thread, because onApiResponse may be called off the UI
        // thread. A reply that arrives after the fragment is detached is dropped.
        Runnable runnable = new DailyListUpdater(this, list, challenge);
        if (getActivity() != null) {
            getActivity().runOnUiThread(runnable);
        }
    }

    void uploadSteps(String date, int steps) {
        try {
            // Uses code 62, which onSuccess matches to release the sync task; a failure here
            // is only printed, and syncTask keeps its previous value.
            syncTask = new SyncTask(requireActivity(), date, steps);
            syncTask.execute(62, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Adds the value of every field of every data point into one float. If reading a point throws,
     * the sum so far is returned instead of failing the whole total.
     */
    private float sumDataSet(DataSet dataSet) {
        float steps = 0f;
        try {
            for (DataPoint dp : dataSet.getDataPoints()) {
                for (Field field : dp.getDataType().getFields()) {
                    steps += dp.getValue(field).asInt();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return steps;
    }

    // Returns the start of the day containing millis, or its end when end is true.
    private long dayStartMillis(long millis, boolean end) {
        // A zero or negative input is not converted and gives 0, which then reaches the read
        // request as a time bound.
        if (millis > 0) {
            try {
                Calendar calendar = GregorianCalendar.getInstance(Locale.getDefault());
                calendar.setTimeInMillis(millis);
                calendar.add(Calendar.DATE, 0);
                // Formatting with a fixed time text and parsing it back snaps the instant to the
                // day's start or end in the default time zone. For example, an afternoon time
                // gives that day's 00:00:00 when end is false and 23:59:59 when end is true.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.getDefault());
                if (end)
                    sdf = new SimpleDateFormat("yyyy-MM-dd 23:59:59", Locale.getDefault());
                String date = sdf.format(calendar.getTime());
                if (!TextUtils.isEmpty(date)) {
                    return parseDateMillis(date, !end);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }


    /**
     * Builds the date text as year-month-day. A month below 10 gets a leading zero, so month 7
     * gives "-07-" and month 11 gives "-11-". The day is appended without padding. An exception
     * leaves the empty string.
     */
    private String formatDate(int tabPosition) {
        String date = "";
        try {
            DateTime calendarDate = DateTime.now().plusDays(tabPosition);
            int day = calendarDate.getDayOfMonth();
            int year = calendarDate.getYear();
            if (calendarDate.getMonthOfYear() < 10) {
                date = year + "-0" + calendarDate.getMonthOfYear() + "-" + day;
            } else {
                date = year + "-" + calendarDate.getMonthOfYear() + "-" + day;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }


    private void requestStepsData() {
        // The tab's date supplies the day, so the step window matches the leaderboard date shown
        // in that tab.
        long lastUpdate = getLastUpdateMillis(WellnessFragment.getCurrentPosition());
        String date = formatDate(WellnessFragment.getCurrentPosition());
        long startTime = dayStartMillis(lastUpdate, false);
        long endTime = dayStartMillis(lastUpdate, true);
        DataReadRequest readRequest = buildReadRequest(startTime, endTime);
        if (readRequest != null) {
            fetchDailySteps(date, readRequest);
        }
    }

    private long getLastUpdateMillis(int tabPosition) {
        // The current time is only a fallback; it is used when the tab's day cannot be computed.
        long lastUpdateMillis = DateTime.now().getMillis();
        try {
            lastUpdateMillis = DateTime.now().plusDays(tabPosition).getMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastUpdateMillis;
    }

    public static StepsLeaderboardFragment getInstance(ViewPager vpPager, boolean restoreScroll) {
        try {
            if (instance == null)
                instance = new StepsLeaderboardFragment();
            // Overwrites the shared flag on every call, even when an existing instance is
            // returned.
            restoreScrollPosition = restoreScroll;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return instance;
    }

    public static DataReadRequest buildReadRequest(long startTime, long endTime) {
        // Describes the "estimated_steps" stream of the package "com.google.android.gms" for
        // DataType.TYPE_STEP_COUNT_DELTA. The request below covers startTime to endTime in
        // milliseconds with a unit of one day.
        DataSource estimatedSteps = new DataSource.Builder().setAppPackageName("com.google.android.gms").setDataType(DataType.TYPE_STEP_COUNT_DELTA).setType(DataSource.TYPE_DERIVED).setStreamName("estimated_steps").build();

        return new DataReadRequest.Builder().aggregate(estimatedSteps).bucketByTime(1, TimeUnit.DAYS).setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS).build();
    }


    private void fetchDailySteps(String date, DataReadRequest readRequest) {
        // A one-element array so the callback object can add to the total, which a plain local
        // float could not allow.
        final float[] totalSteps = {0};
        FitnessOptions fitnessOptions = FitnessOptions.builder().addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ).addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ).build();
        // The read is sent only when this check passes for the current account and options.
        // Otherwise nothing is read and neither callback runs.
        if (GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(requireActivity()), fitnessOptions)) {
            Fitness.getHistoryClient(requireActivity(), Objects.requireNonNull(GoogleSignIn.getLastSignedInAccount(requireActivity()))).readData(readRequest).addOnSuccessListener(new StepsReadListener(this, totalSteps, date)).addOnFailureListener(new NoOpFailureListener(this));
        } else if (!permissionDialogPending) {
            // Not connected to Fit: the connection asks once for the device's location and activity
            // permissions, then for Fit itself.
            permissionDialogPending = true;
            if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                AlertDialogs.showConfirmDialog(requireActivity(), getString(R.string.fit_permission_title), getString(R.string.fit_permission_message),
                        getString(R.string.allow), getString(R.string.not_now), false,
                        new PermissionDialogListener(new PermissionDialogOwner(this)), new PermissionDeclinedListener(new PermissionDialogOwner(this)));
            } else {
                AlertDialogs.showConfirmDialog(requireActivity(), getString(R.string.fit_connect_title), getString(R.string.fit_connect_message),
                        getString(R.string.connect), getString(R.string.not_now), false,
                        new FitConnectListener(new FitConnectDialogOwner(this)), null);
            }
        }
    }

    /** Whether a package (the Google Fit app) is installed on the device. */
    boolean isAppInstalled(Activity activity, String packageName) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens a link (the Google Fit store page) outside the app. */
    void openUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Asks the user to let the app read the step history that fetchDailySteps and the background sync read. */
    void connectGoogleFit() {
        FitnessOptions fitnessOptions = FitnessOptions.builder().addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ).addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ).addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ).build();
        GoogleSignIn.requestPermissions(this, 1, GoogleSignIn.getAccountForExtension(requireActivity(), fitnessOptions), fitnessOptions);
    }

    @Override
    public void logAndClose() {
        try {
            // The analytics event and back navigation run only while the activity is attached and
            // not finishing.
            if (getActivity() != null && !getActivity().isFinishing()) {
                AnalyticsLogger.logEvent(getActivity(), getActivity().getString(R.string.you), getActivity().getString(R.string.key_daily), "InScreenUIOptions", BaseFragment.elapsedSinceResume());
                getActivity().onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // Runs through the listener registered with setOnRefreshListener(this), so a swipe reloads
        // the leaderboard.
        loadLeaderboard();
    }

    @Override
    public void onSuccess(ApiResponse response, int requestCode) {
        // Stops the spinner for every finished request; only code 62 also releases the sync task.
        refreshLayout.setRefreshing(false);
        if (requestCode == 62) {
            if (syncTask != null)
                syncTask.release();
        }
    }

    @Override
    public void onFailure(ApiResponse response) {
    }

    @Override
    public void onApiError(APIBaseClass apiBase, ConnectionResponse error) {
        super.onApiError(apiBase, error);
        // Stops the spinner and dismisses the dialog shown in loadLeaderboard, so the screen does
        // not stay blocked after an error.
        refreshLayout.setRefreshing(false);
        LoadingDialog.dismiss(getActivity());
    }

    @Override
    public void onApiResponse(APIBaseClass apiBase, int requestCode) {
        refreshLayout.setRefreshing(false);
        LoadingDialog.dismiss(getActivity());
        if (requestCode == 59) {
            LeaderboardDataApi leaderboardDataApi = ((LeaderboardDataApi) apiBase);
            // Both checks test the same call, so this only guards against a null response.
            if (leaderboardDataApi.getResponse() != null && leaderboardDataApi.getResponse() != null) {
                // Status 0 and 200 are both accepted. The challenge value is saved under "daily"
                // before the list is shown, so it persists even if display fails later.
                if (leaderboardDataApi.getResponse().getStatus() == 0 || leaderboardDataApi.getResponse().getStatus() == 200) {
                    AppPreferences.getInstance().putInt("daily", leaderboardDataApi.getResponse().getChallenge());
                    displayLeaderboard(leaderboardDataApi.getResponse().getData(), leaderboardDataApi.getResponse().getChallenge());
                }
            }

        }
    }

    public long parseDateMillis(String dateStr, boolean endDate) {
        if (!TextUtils.isEmpty(dateStr)) {
            try {
                // Parses in the default time zone to match dayStartMillis. A parse failure or
                // empty input returns 0, and endDate is not read.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                format.setTimeZone(TimeZone.getDefault());
                Date date = format.parse(dateStr);
                if (date != null)
                    return date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = this;
        // A page the system recreated (after a rotation, say) becomes the shared instance that
        // the wellness screen reloads.
        instance = this;
        View view = inflater.inflate(R.layout.fragment_leaderboard_list, container, false);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());

        parentLayout = view.findViewById(R.id.parent_relative);
        // The list, header and empty text start hidden; showing them is left to the list update.
        parentLayout.setVisibility(View.VISIBLE);
        emptyText = view.findViewById(R.id.empty_list_tv);
        emptyText.setVisibility(View.GONE);
        headerLayout = view.findViewById(R.id.header_row);
        headerLayout.setVisibility(View.GONE);
        recyclerView = view.findViewById(R.id.leaderboard_recycler_view);
        recyclerView.setVisibility(View.GONE);
        recyclerView.setLayoutManager(mLayoutManager);
        refreshLayout = view.findViewById(R.id.swipe_leaderboard_container);
        refreshLayout.setRefreshing(false);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.colorAccent,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);
        // Posted after the layout is set up, so it runs once the swipe container is attached to
        // the view tree.
        refreshLayout.post(new DailyRefreshStopper(this));
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the loading dialog when the screen leaves the foreground, so it does not outlive
        // the fragment's visible state.
        LoadingDialog.dismiss(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared instance goes with its screen, so that it holds no views or activity of a
        // screen that is gone, and the next screen gets a new one.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads the leaderboard before the scroll flag is reset from the consent
        // value.
        loadLeaderboard();
        restoreScrollPosition = WellnessFragment.consentGiven;
        BaseActivity.bottomNavigation.setVisibility(View.GONE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void loadLeaderboard() {
        // The dialog shown here is closed in onApiResponse, onApiError or onPause. The same date
        // goes in as both range bounds, so the request covers a single day of type "daily".
        LoadingDialog.show(requireActivity());
        new LeaderboardDataApi(requireActivity(), formatDate(WellnessFragment.getCurrentPosition()), formatDate(WellnessFragment.getCurrentPosition()), "daily").execute(59, this);
    }


    public float totalSteps(DataReadResponse stepsResponse) {
        float steps = 0f;
        // Bucketed results take priority. The plain data sets are summed only when there are no
        // buckets, and an empty response totals 0.
        if (stepsResponse.getBuckets().size() > 0) {
            for (Bucket bucket : stepsResponse.getBuckets())
                for (DataSet dataSet : bucket.getDataSets())
                    steps += sumDataSet(dataSet);
        } else if (stepsResponse.getDataSets().size() > 0) {
            for (DataSet dataSet : stepsResponse.getDataSets()) {
                steps += sumDataSet(dataSet);
            }
        }
        return steps;
    }


    public void refreshAll() {
        // Starts the step read and the leaderboard request one after the other, and neither waits
        // for the other to finish.
        requestStepsData();
        loadLeaderboard();
    }

}
