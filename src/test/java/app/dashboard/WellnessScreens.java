package app.dashboard;

import android.accounts.Account;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.HistoryClient;
import com.recode.mybenefitplace.R;
import com.rennetra.activity.AppTest;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import server.AuthArea;
import server.ConsentArea;
import server.StubServer;
import server.WellnessArea;

/**
 * Helpers of the wellness tests: users and their consent, the Google account whose step history
 * the Fit stand-in keeps, the wellness screen's pages and rows.
 */
public abstract class WellnessScreens extends AppTest {

    protected static final String PIN = "1234";

    /**
     * A fresh device: no Fit history, no Google account, no WorkManager and no wellness screens yet
     * (and none left behind for the next test).
     */
    @Before
    @After
    public void newDevice() throws Exception {
        HistoryClient.clearHistory();
        // a device names the app's process after its package (WorkManager runs work only there)
        RuntimeEnvironment.getApplication().getApplicationInfo().processName = RuntimeEnvironment.getApplication().getPackageName();
        for (Class<?> type : new Class<?>[]{Class.forName("com.google.android.gms.auth.api.signin.internal.zbn"),
                Storage.class, Class.forName("androidx.work.impl.WorkManagerImpl"), WellnessFragment.class,
                StepsLeaderboardFragment.class, WeeklyLeaderboardFragment.class, MonthlyPageFragment.class}) {
            // the singletons a new process starts without (they hold the last test's context or screens)
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Registers a user of the employer; a consenting user joined the step challenge on joinDate. */
    protected StubServer.User user(String email, String firstName, LocalDate joinDate) {
        AuthArea auth = server.area(AuthArea.class);
        AuthArea.Employer employer = auth.employers.isEmpty() ? auth.addEmployer("E1", "Acme")
                : auth.employers.values().iterator().next();
        StubServer.User user = auth.addRegisteredUser(email, firstName, "Lee", employer, PIN);
        if (joinDate != null) {
            server.area(ConsentArea.class).consent.put(user.id, true);
            server.area(ConsentArea.class).joinDate.put(user.id, joinDate.toString());
        }
        return user;
    }

    /** The user's step total of the day as the server keeps it, or null. */
    protected Long stepsOnServer(StubServer.User user, LocalDate day) {
        return server.area(WellnessArea.class).steps.getOrDefault(user.id, new TreeMap<>()).get(day);
    }

    /** Signs the device into the Google account, as Play services does once the user grants what the app's Fit connection asks. */
    protected static void googleAccount(String email) {
        GoogleSignInAccount account = GoogleSignInAccount.fromAccountAndScopes(new Account(email, "com.google"),
                new Scope("https://www.googleapis.com/auth/fitness.activity.read"),
                new Scope("https://www.googleapis.com/auth/fitness.location.read"));
        Storage.getInstance(RuntimeEnvironment.getApplication()).saveDefaultGoogleSignInAccount(account,
                GoogleSignInOptions.DEFAULT_SIGN_IN);
    }

    /** Signs in and opens the wellness screen from its dashboard tile. */
    protected WellnessFragment openWellness(String email) {
        return openWellness(signIn(email, PIN));
    }

    /** Opens the wellness screen from the dashboard's tile. */
    protected static WellnessFragment openWellness(Activity home) {
        waitUntil("the wellness tile", () -> {
            TextView label = home.findViewById(R.id.place_holder_5_tv);
            return label != null && "Wellness".contentEquals(label.getText()) && home.findViewById(R.id.place_holder_5_rl).performClick();
        });
        return screen(home, WellnessFragment.class);
    }

    /** The screen on top of the host's container once it is of the type and resumed. */
    protected static <T extends Fragment> T screen(Activity host, Class<T> type) {
        Fragment[] found = new Fragment[1];
        waitUntil(type.getSimpleName(), () -> type.isInstance(found[0] = ((FragmentActivity) host)
                .getSupportFragmentManager().findFragmentById(R.id.container_body)) && found[0].isResumed());
        return type.cast(found[0]);
    }

    /** The pager's page of the type once it is resumed. */
    protected static <T extends Fragment> T page(WellnessFragment wellness, Class<T> type) {
        Fragment[] found = new Fragment[1];
        waitUntil(type.getSimpleName(), () -> {
            for (Fragment f : wellness.getChildFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.isResumed()) {
                    found[0] = f;
                    return true;
                }
            }
            return false;
        });
        return type.cast(found[0]);
    }

    /** The rows a leaderboard page shows, each as "rank name steps"; none while its empty text shows. */
    protected static List<String> rows(Fragment page) {
        RecyclerView list = page.requireView().findViewById(R.id.leaderboard_recycler_view);
        List<String> rows = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        if (list.getVisibility() == View.VISIBLE && adapter != null) {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                rows.add(String.join(" ", texts(holder.itemView)));
            }
        }
        return rows;
    }

    /** Pulls the page's list down, as the swipe gesture reports it. */
    protected static void pullToRefresh(Fragment page) throws Exception {
        SwipeRefreshLayout layout = page.requireView().findViewById(R.id.swipe_leaderboard_container);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
