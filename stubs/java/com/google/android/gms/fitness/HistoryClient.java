/*
 * Stand-in for Google Fit (not served): the history client, answering the two reads the app
 * makes from a step history that this device keeps per Google account, as the Fit service does.
 * Steps enter that history through recordSteps (what the device's step counter does; tests call
 * it too).
 */
package com.google.android.gms.fitness;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Value;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HistoryClient {

    /** Each account's step records, by account email: {time in epoch millis, steps}. */
    private static final Map<String, List<long[]>> HISTORY = new HashMap<>();

    private final String account;

    HistoryClient(GoogleSignInAccount account) {
        this.account = key(account.getEmail());
    }

    private static String key(String email) {
        return email == null ? "" : email.trim().toLowerCase();
    }

    /** Records steps taken at a time (epoch millis) by the account with this email (null: an account without one). */
    public static void recordSteps(String accountEmail, long timeMillis, int steps) {
        synchronized (HISTORY) {
            HISTORY.computeIfAbsent(key(accountEmail), k -> new ArrayList<>()).add(new long[]{timeMillis, steps});
        }
    }

    /** Forgets every account's steps. */
    public static void clearHistory() {
        synchronized (HISTORY) {
            HISTORY.clear();
        }
    }

    /** Steps of this account from start (inclusive) to end (exclusive). */
    private int steps(long start, long end) {
        int total = 0;
        synchronized (HISTORY) {
            for (long[] record : HISTORY.getOrDefault(account, Collections.emptyList())) {
                if (record[0] >= start && record[0] < end) {
                    total += (int) record[1];
                }
            }
        }
        return total;
    }

    /** One data set of the type holding the total, empty when the type is not steps or there are none. */
    private DataSet total(DataType dataType, long start, long end) {
        List<DataPoint> points = new ArrayList<>();
        int steps = dataType == DataType.TYPE_STEP_COUNT_DELTA ? steps(start, end) : 0;
        if (steps > 0) {
            points.add(new DataPoint(DataType.AGGREGATE_STEP_COUNT_DELTA, new Value(steps)));
        }
        return new DataSet(DataType.AGGREGATE_STEP_COUNT_DELTA, points);
    }

    /** Aggregates each requested source over the time range, in buckets of the requested length when one is set. */
    public Task<DataReadResponse> readData(DataReadRequest request) {
        long start = request.getStartTime(TimeUnit.MILLISECONDS);
        long end = request.getEndTime(TimeUnit.MILLISECONDS);
        long bucket = request.getBucketDuration(TimeUnit.MILLISECONDS);
        List<Bucket> buckets = new ArrayList<>();
        List<DataSet> dataSets = new ArrayList<>();
        for (DataSource source : request.getAggregatedDataSources()) {
            if (bucket <= 0) {
                dataSets.add(total(source.getDataType(), start, end));
                continue;
            }
            for (long from = start; from < end; from += bucket) {
                long to = Math.min(from + bucket, end);
                buckets.add(new Bucket(Collections.singletonList(total(source.getDataType(), from, to))));
            }
        }
        return Tasks.forResult(new DataReadResponse(buckets, dataSets));
    }

    /** The total since midnight of the current day in the device's time zone. */
    public Task<DataSet> readDailyTotal(DataType dataType) {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        return Tasks.forResult(total(dataType, midnight.getTimeInMillis(), System.currentTimeMillis() + 1));
    }
}
