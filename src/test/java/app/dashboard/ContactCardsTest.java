/*
 * Tests the concierge and call-for-help card screens that open from dashboard tiles.
 * signInWithCards puts both tiles in slots 5 and 6, signs in, and then stores each card for the
 * user in the stub server's DataArea, so the card is in place before any tile is tapped. Each test
 * taps a tile, waits through screen() for the card fragment to resume, and waits through buttons()
 * for the button row to fill. It then clicks the buttons and reads the intents they start from
 * Robolectric's ShadowApplication.
 */
package app.dashboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.recode.mybenefitplace.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;

import server.DataArea;

public class ContactCardsTest extends DataScreens {

    /**
     * Signs in first because server.user(EMAIL) is read after signIn. The cards are stored only
     * after that, which still comes before the card screen sends its request.
     */
    private Activity signInWithCards() {
        dashboardTile("call_a_conceirge", "Concierge", "5");
        dashboardTile("call_for_help", "Call for help", "6");
        Activity home = signIn(EMAIL, PIN);
        DataArea data = server.area(DataArea.class);
        // The arguments are the title, the number to call, the mail address and the number to
        // text. The first test expects exactly these as tel:, EXTRA_EMAIL and sms: values.
        data.setConciergeCard(server.user(EMAIL), "Your concierge", "8005550100", "concierge@example.com", "8005550101")
                .body.add("We answer every day from 8 to 8.");
        // Empty mail and text values. The help card test expects a row of one button only.
        data.setHelpCard(server.user(EMAIL), "Help line", "8005550199", "", "").body.add("Call us any time.");
        return home;
    }

    /**
     * The row fills only once the card's reply has been handled, so this waits for the exact child
     * count instead of reading it at once.
     */
    private static LinearLayout buttons(Fragment card, int count) {
        LinearLayout row = card.requireView().findViewById(R.id.ll_connectbtn);
        waitUntil(count + " buttons", () -> row.getChildCount() == count);
        return row;
    }

    @Test
    public void conciergeCardCallsMailsAndTexts() {
        Activity home = signInWithCards();
        tapTile(home, "Concierge");
        CallConciergeFragment card = screen(home, CallConciergeFragment.class);
        LinearLayout row = buttons(card, 3);
        assertTrue(texts(card.requireView()).containsAll(List.of("Your concierge", "We answer every day from 8 to 8.")));

        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The buttons are in call, mail, text order (children 0, 1 and 2). Mail and text start
        // their intents right away, with no permission needed.
        row.getChildAt(1).performClick();
        Intent mail = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"concierge@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        row.getChildAt(2).performClick();
        assertEquals("sms:8005550101", app.getNextStartedActivity().getDataString());

        // The call waits for the CALL_PHONE answer, then dials.
        row.getChildAt(0).performClick();
        // The first tap must not start ACTION_CALL, because CALL_PHONE has not been granted yet.
        assertNotEquals(Intent.ACTION_CALL, app.getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, asked.requestedPermissions);
        // Robolectric records the request but never answers it. The test grants the permission on
        // the shadow and hands the GRANTED result to the activity by hand; only then does the dial
        // intent follow.
        app.grantPermissions(Manifest.permission.CALL_PHONE);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:8005550100", call.getDataString());
    }

    @Test
    public void helpCardShowsOnlyItsCallButton() {
        Activity home = signInWithCards();
        // Granted before the tap, so the call button dials at once with no permission request in
        // between.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        tapTile(home, "Call for help");
        CallForHelpFragment card = screen(home, CallForHelpFragment.class);
        LinearLayout row = buttons(card, 1);
        assertTrue(texts(card.requireView()).containsAll(List.of("Help line", "Call us any time.")));
        row.getChildAt(0).performClick();
        assertEquals("tel:8005550199", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    /** Taps the card's tile and takes the card away before the reply to its request is in. */
    private void leaveCardBeforeItsReply(String tile) {
        Activity home = signInWithCards();
        tapTile(home, tile);
        ((FragmentActivity) home).getSupportFragmentManager().executePendingTransactions();
        leaveBeforeReply(home);
    }

    @Test
    public void conciergeCardLeftBeforeItsReply() {
        leaveCardBeforeItsReply("Concierge");
    }

    @Test
    public void helpCardLeftBeforeItsReply() {
        leaveCardBeforeItsReply("Call for help");
    }

    @Test
    public void videoCallWithoutAnAppStoreLeavesTheDoctorScreen() {
        dashboardTile("talk_to_a_doctor", "Doctor", "5");
        Activity home = signIn(EMAIL, PIN);
        tapTile(home, "Doctor");
        TalkToDoctorFragment doctor = screen(home, TalkToDoctorFragment.class);
        // Nothing here opens the app or the store link, as on a device without an app store.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(doctor, R.id.video_call_doctor);
        assertSame(doctor, screen(home, TalkToDoctorFragment.class));
    }

    @Test
    public void aCardTheServerDoesNotHaveIsAnError() {
        dashboardTile("call_a_conceirge", "Concierge", "5");
        Activity home = signIn(EMAIL, PIN);
        tapTile(home, "Concierge");
        CallConciergeFragment card = screen(home, CallConciergeFragment.class);
        // No card is stored for this user, so the screen's request gets nothing back to show. The
        // test waits for the something_wrong_text toast.
        waitUntil("the error", () -> card.getString(R.string.something_wrong_text).equals(lastToast()));
    }
}
