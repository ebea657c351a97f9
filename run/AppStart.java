/*
 * The README's start command: starts the stand-in server, launches the manifest's launcher
 * activity under Robolectric, follows the screens the app opens until it settles, and prints the
 * screen it reaches (activity, fragments, texts shown). Run it through surefire:
 * mvn -q -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The stub server is started before the launcher activity is built, so requests the app
        // makes while starting go to it. It is stopped at the end only if nothing in between
        // throws.
        StubServer.start();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        List<ResolveInfo> found = pm.queryIntentActivities(launcher, 0);
        // When no launcher activity resolves for the package, the named splash class is used
        // instead. When several resolve, the first one found is used.
        String name = found.isEmpty() ? "com.rennetra.activity.SplashActivity" : found.get(0).activityInfo.name;
        Activity current = open(new Intent().setClassName(RuntimeEnvironment.getApplication(), name));
        // The loop ends once 4 seconds pass with no new activity, and never runs past 30 seconds.
        // For example, a screen started at 3 s pushes the end to 7 s; if nothing else starts, the
        // loop ends at 7 s.
        long settled = System.currentTimeMillis() + 4000;
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < Math.min(settled, deadline)) {
            // Idling runs the tasks queued on the main looper, so any startActivity they make is
            // recorded before it is read below.
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity consumes the recorded intent. Intents with no component, such
            // as implicit ones, are skipped and lost.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                // The earlier activity is not finished here; current only points at the newest one
                // built.
                current = open(next);
                settled = System.currentTimeMillis() + 4000;
            }
            // The sleep gives other threads real time to run between idles.
            Thread.sleep(50);
        }
        StringBuilder out = new StringBuilder("\n=== Screen reached ===\nActivity: ")
                .append(current.getClass().getName()).append('\n');
        if (current instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) current).getSupportFragmentManager().getFragments()) {
                out.append("Fragment: ").append(f.getClass().getName()).append('\n');
            }
        }
        out.append("Texts:\n");
        texts(current.getWindow().getDecorView(), out);
        System.out.println(out);
        StubServer.stop();
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException when the component class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its views exist when they are read later.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void texts(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // The text is printed when present. The hint is printed in brackets only when the text
            // is empty.
            if (text.length() > 0) {
                out.append("  ").append(text).append('\n');
            } else if (hint != null && hint.length() > 0) {
                out.append("  [").append(hint).append("]\n");
            }
        }
        // Children are walked depth-first in child order, so texts print in layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
