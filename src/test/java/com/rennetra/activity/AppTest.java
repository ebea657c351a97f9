package com.rennetra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.recode.mybenefitplace.R;
import com.mukesh.OtpView;
import com.rennetra.api.APIBaseClass;

import network.ApiRequest;
import server.AuthArea;
import server.StubServer;

/**
 * Base of the app's tests: a fresh stand-in server for each test, the app's singletons bound to
 * this test's application, and waits that let the request threads and the main looper run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        for (String name : new String[]{"cache.CacheStore", "database.NotificationDao", "app.db.IdCardDbHelper",
                "database.UserInfoStore", "database.PlanDataStore"}) {
            try {
                Field instance = Class.forName(name).getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ClassNotFoundException | NoSuchFieldException ignored) {
                // a store without a singleton keeps no context
            }
        }
    }

    /** The test's last requests are answered before it ends, so that no reply reaches the next test. */
    @After
    public void answerLastRequests() {
        waitUntil("the last replies", AppTest::requestsAnswered);
    }

    /**
     * Logs in as {@link #logIn} does, then lets the fingerprint offer that BaseActivity posts a
     * second after the first login come up and answers it with Later, as a user would, so that it
     * cannot come up in the middle of the test's later steps.
     */
    protected Activity signIn(String email, String pin) {
        Activity screen = logIn(email, pin);
        if (screen instanceof BaseActivity) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(screen.getString(R.string.fingerprint_enable_text), String.valueOf(shadowOf(offer).getMessage()));
            offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return screen;
    }

    /**
     * Registers the user (with a new employer when there is none) and logs in through
     * LoginActivity, as the app does after the email screen; returns the screen it opens, before
     * the fingerprint offer.
     */
    protected Activity logIn(String email, String pin) {
        AuthArea auth = server.area(AuthArea.class);
        if (server.user(email) == null) {
            AuthArea.Employer employer = auth.employers.isEmpty() ? auth.addEmployer("E1", "Acme")
                    : auth.employers.values().iterator().next();
            auth.addRegisteredUser(email, "Pat", "Lee", employer, pin);
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("Email", email)).setup().get();
        ((OtpView) login.findViewById(R.id.password)).setText(pin);
        return launch(nextStarted());
    }

    /** Runs the main looper until the condition holds, or fails after ten seconds. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /**
     * No request of the app's is running and the main looper has handled each reply, as when the
     * page has loaded; a test waits for this before it leaves a screen whose reply may be out.
     * The short pause first lets a pool thread that has just been handed a request pick it up.
     */
    protected static boolean requestsAnswered() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        for (Class<?> requests : new Class<?>[]{APIBaseClass.class, ApiRequest.class}) {
            if (ReflectionHelpers.<ThreadPoolExecutor>getStaticField(requests, "EXECUTOR").getActiveCount() > 0) {
                return false;
            }
        }
        return shadowOf(Looper.getMainLooper()).isIdle();
    }

    /** Holds the server's answers on the route until the returned latch opens, so that the user can leave first. */
    protected CountDownLatch hold(String method, String path) {
        Map<String, StubServer.Route> routes = ReflectionHelpers.getField(server, "routes");
        StubServer.Route real = routes.get(method + " " + path);
        CountDownLatch open = new CountDownLatch(1);
        server.route(method, path, r -> {
            open.await(10, TimeUnit.SECONDS);
            server.route(method, path, real);
            return real.handle(r);
        });
        return open;
    }

    /** Waits for the next activity the app starts and returns its intent. */
    protected static Intent nextStarted() {
        Intent[] next = new Intent[1];
        waitUntil("an activity to start", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the activity that the intent names, as the platform would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts of the visible TextViews under the view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
