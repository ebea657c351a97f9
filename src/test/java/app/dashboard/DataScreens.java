package app.dashboard;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.recode.mybenefitplace.R;
import com.rennetra.activity.AppTest;

import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

import server.AuthArea;

/** Helpers of the data screens' tests: dashboard tiles, the screen on top, swipes and dialogs. */
abstract class DataScreens extends AppTest {

    static final String EMAIL = "pat@example.com";
    static final String PIN = "1234";

    /** Puts a feature on the employer's dashboard in the tile slot of the given order, before sign-in. */
    protected void dashboardTile(String key, String name, String order) {
        AuthArea auth = server.area(AuthArea.class);
        AuthArea.Employer employer = auth.employers.isEmpty() ? auth.addEmployer("E1", "Acme")
                : auth.employers.values().iterator().next();
        employer.dashboard.removeIf(f -> order.equals(f.get("order_number")));
        employer.dashboard.add(AuthArea.feature(key, name, order, ""));
    }

    /** Taps the dashboard tile that shows the name. */
    protected static void tapTile(Activity home, String name) {
        int[] labels = {R.id.place_holder_1_tv, R.id.place_holder_2_tv, R.id.place_holder_3_tv,
                R.id.place_holder_4_tv, R.id.place_holder_5_tv, R.id.place_holder_6_tv};
        int[] tiles = {R.id.place_holder_1_rl, R.id.place_holder_2_rl, R.id.place_holder_3_rl,
                R.id.place_holder_4_rl, R.id.place_holder_5_rl, R.id.place_holder_6_rl};
        waitUntil("the tile " + name, () -> {
            for (int i = 0; i < labels.length; i++) {
                TextView label = home.findViewById(labels[i]);
                if (label != null && name.contentEquals(label.getText())) {
                    home.findViewById(tiles[i]).performClick();
                    return true;
                }
            }
            return false;
        });
    }

    /** The screen on top of the host's container once it is of the type. */
    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T screen(Activity host, Class<T> type) {
        Fragment[] found = new Fragment[1];
        waitUntil(type.getSimpleName(), () -> type.isInstance(found[0] = ((FragmentActivity) host)
                .getSupportFragmentManager().findFragmentById(R.id.container_body)) && found[0].isResumed());
        return (T) found[0];
    }

    /** Swipes the row away as ItemTouchHelper reports it to the screen's callback. */
    protected static void swipe(RecyclerView list, int position) throws Exception {
        ItemTouchHelper helper = null;
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                helper = (ItemTouchHelper) list.getItemDecorationAt(i);
            }
        }
        assertNotNull("no swipe on the list", helper);
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        ((ItemTouchHelper.Callback) callback.get(helper)).onSwiped(holder, ItemTouchHelper.LEFT);
    }

    /** Presses the positive button of the latest dialog. */
    protected static void yes() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Fragment screen, int id) {
        View view = screen.requireView().findViewById(id);
        view.performClick();
        idle();
    }

    /**
     * Goes back from the screen at once, as the user's back press does, before the main looper has
     * run the reply of the request it has just sent; then lets the reply in, which finds it gone.
     */
    protected static void leaveBeforeReply(Activity host) {
        host.onBackPressed();
        waitUntil("the replies", AppTest::requestsAnswered);
    }

    protected static void type(Fragment screen, int id, String text) {
        ((TextView) screen.requireView().findViewById(id)).setText(text);
    }
}
