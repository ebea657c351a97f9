/*
 * Drives the emergency services screens through the app's UI and checks both what they show and
 * the contacts the server holds for the signed-in user. Each test begins with
 * openEmergencyServices, which puts the emergency tile on the dashboard, signs in and taps it.
 * From there the tests move from the services screen to the contacts list and the add form with
 * click and screen. The list returned by contactsOf is read again after each action, so waiting on
 * its size shows when a save or delete has reached the server. Tests also change that list
 * directly to act as edits made on another device.
 */
package app.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.recode.mybenefitplace.R;
import com.rennetra.activity.AppTest;
import com.rennetra.services.LockService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

import server.DataArea;

public class EmergencyServicesTest extends DataScreens {

    private Activity openEmergencyServices() {
        // dashboardTile runs before signIn, so the tile is already in place when the signed-in
        // dashboard first loads.
        dashboardTile("emergency_services", "Emergency", "5");
        Activity home = signIn(EMAIL, PIN);
        tapTile(home, "Emergency");
        return home;
    }

    /** Fills the add form: name, relation (by position), the three numbers and the default (0 home, 1 mobile, 2 work). */
    private static void fill(AddEmergencyContactFragment form, String name, int relation, String home, String mobile,
                             String work, int defaultNumber) {
        type(form, R.id.et_es_contacts_name, name);
        ((Spinner) form.requireView().findViewById(R.id.spinner_es_contacts_relation)).setSelection(relation);
        type(form, R.id.et_es_contacts_home, home);
        type(form, R.id.et_es_contacts_mobile, mobile);
        type(form, R.id.et_es_contacts_work, work);
        ((Spinner) form.requireView().findViewById(R.id.default_contacts)).setSelection(defaultNumber);
        // idle runs the pending main-thread work, so the selections and any input formatting take
        // effect before the caller reads or saves the form.
        idle();
    }

    /**
     * Checks the lock-screen switch first, then adds two contacts, opens one, and deletes the
     * other by swipe, comparing the rows with the server's list at each step.
     */
    @Test
    public void lockScreenWidgetAndContacts() throws Exception {
        Activity home = openEmergencyServices();
        EmergencyFragment services = screen(home, EmergencyFragment.class);
        Application app = RuntimeEnvironment.getApplication();
        CompoundButton lock = services.requireView().findViewById(R.id.lock_screen_switch);
        // The first click on the switch must start LockService and the second must stop it; each
        // assertion reads the next start or stop recorded on the application's shadow.
        lock.performClick();
        assertEquals(LockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        lock.performClick();
        assertEquals(LockService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        click(services, R.id.emergency_contacts_row);
        List<Map<String, Object>> stored = server.area(DataArea.class).contactsOf(server.user(EMAIL));
        String[][] contacts = {{"Ann Lee", "5551234567"}, {"Bob Lee", "5559876543"}};
        // Each pass opens the add form from the list, saves one contact, and waits for the
        // server's list to reach i + 1 entries before comparing the raw mobile stored at index i.
        for (int i = 0; i < contacts.length; i++) {
            EmergencyContactsFragment list = screen(home, EmergencyContactsFragment.class);
            click(list, R.id.add_card_btn);
            AddEmergencyContactFragment add = screen(home, AddEmergencyContactFragment.class);
            fill(add, contacts[i][0], 1, "", contacts[i][1], "", 1);
            // The mobile field formats the digits as they are typed. For "5551234567" the expected
            // text is "(555) " + "123" + "-" + "4567", taken from substring(3, 6) and
            // substring(6).
            assertEquals("(555) " + contacts[i][1].substring(3, 6) + "-" + contacts[i][1].substring(6),
                    ((EditText) add.requireView().findViewById(R.id.et_es_contacts_mobile)).getText().toString());
            click(add, R.id.save_btn);
            // count is an effectively final copy of i + 1, because the lambda cannot capture the
            // changing loop variable i.
            int count = i + 1;
            waitUntil("contact " + count, () -> stored.size() == count);
            assertEquals(contacts[i][1], stored.get(i).get("mobile"));
        }
        EmergencyContactsFragment list = screen(home, EmergencyContactsFragment.class);
        RecyclerView rows = list.requireView().findViewById(R.id.contact_recyclerview);
        waitUntil("both rows", () -> texts(rows).containsAll(List.of("Ann Lee", "Bob Lee")));
        // With two contacts stored, the add button is gone; it must come back once one of them is
        // deleted further down.
        assertEquals(View.GONE, list.requireView().findViewById(R.id.add_card_btn).getVisibility());

        // Position 1 holds Bob Lee, so his detail screen must show his name, the relation picked
        // as position 1 and his unformatted mobile.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        ContactDetailFragment detail = screen(home, ContactDetailFragment.class);
        assertTrue(texts(detail.requireView()).containsAll(List.of("Bob Lee", "Spouse", "5559876543")));
        home.onBackPressed();

        EmergencyContactsFragment again = screen(home, EmergencyContactsFragment.class);
        RecyclerView rows2 = again.requireView().findViewById(R.id.contact_recyclerview);
        // The swipe needs a view holder at position 0, so the test waits until the rows are laid
        // out again after going back.
        waitUntil("the rows", () -> rows2.findViewHolderForAdapterPosition(0) != null);
        swipe(rows2, 0);
        // yes confirms the delete dialog that the swipe opens.
        yes();
        waitUntil("the removal", () -> stored.size() == 1);
        // The row at position 0 was Ann Lee, so after the delete Bob Lee is the only entry and
        // sits at index 0.
        assertEquals("Bob Lee", stored.get(0).get("name"));
        waitUntil("one row", () -> !texts(rows2).contains("Ann Lee") && texts(rows2).contains("Bob Lee"));
        assertTrue(again.requireView().findViewById(R.id.add_card_btn).isShown());
    }

    @Test
    public void aContactWithoutANameIsRefused() {
        Activity home = openEmergencyServices();
        click(screen(home, EmergencyFragment.class), R.id.emergency_contacts_row);
        click(screen(home, EmergencyContactsFragment.class), R.id.add_card_btn);
        AddEmergencyContactFragment add = screen(home, AddEmergencyContactFragment.class);
        // A name made of a single space counts as no name: saving sets the enter_name error on the
        // field, and the server's list stays empty.
        fill(add, " ", 1, "5551234567", "", "", 0);
        click(add, R.id.save_btn);
        EditText name = add.requireView().findViewById(R.id.et_es_contacts_name);
        assertEquals(add.getString(R.string.enter_name), String.valueOf(name.getError()));
        assertTrue(server.area(DataArea.class).contactsOf(server.user(EMAIL)).isEmpty());
    }

    /** A contact stored on the server as the app stores one. */
    private Map<String, Object> contact(String name, String mobile) {
        return server.area(DataArea.class).addEmergencyContact(server.user(EMAIL), name, "", mobile, "", "Spouse", mobile);
    }

    private AddEmergencyContactFragment openAddForm(Activity home) {
        // Takes the same two taps the first tests make by hand: the services row, then the list's
        // add button.
        click(screen(home, EmergencyFragment.class), R.id.emergency_contacts_row);
        click(screen(home, EmergencyContactsFragment.class), R.id.add_card_btn);
        return screen(home, AddEmergencyContactFragment.class);
    }

    @Test
    public void aRefusedSaveCanBeTriedAgain() {
        Activity home = openEmergencyServices();
        AddEmergencyContactFragment add = openAddForm(home);
        // Two contacts added meanwhile on another device: the server refuses a third.
        contact("Ann Lee", "5551234567");
        contact("Bob Lee", "5559876543");
        // Default number 1 selects the mobile, the only number filled in here.
        fill(add, "Cy Lee", 1, "", "5551112222", "", 1);
        click(add, R.id.save_btn);
        // The refused save is only known to be over once every request has had its reply; only
        // then is the server's list changed for the retry.
        waitUntil("the refusal", AppTest::requestsAnswered);
        List<Map<String, Object>> stored = server.area(DataArea.class).contactsOf(server.user(EMAIL));
        // Removing index 1 drops Bob Lee and leaves Ann Lee alone. The retried save from the same
        // form then lands at index 1, which is why that entry must be named Cy Lee.
        stored.remove(1);
        click(add, R.id.save_btn);
        waitUntil("the second try", () -> stored.size() == 2);
        assertEquals("Cy Lee", stored.get(1).get("name"));
    }

    @Test
    public void addFormLeftBeforeTheSaveReply() {
        Activity home = openEmergencyServices();
        AddEmergencyContactFragment add = openAddForm(home);
        fill(add, "Ann Lee", 1, "", "5551234567", "", 1);
        // The save is tapped on the view itself rather than through click, and leaveBeforeReply
        // leaves the screen before the reply. The contact must still reach the server.
        add.requireView().findViewById(R.id.save_btn).performClick();
        leaveBeforeReply(home);
        assertEquals("Ann Lee", server.area(DataArea.class).contactsOf(server.user(EMAIL)).get(0).get("name"));
    }

    @Test
    public void contactListLeftBeforeTheDeleteReply() throws Exception {
        Activity home = openEmergencyServices();
        contact("Ann Lee", "5551234567");
        click(screen(home, EmergencyFragment.class), R.id.emergency_contacts_row);
        EmergencyContactsFragment list = screen(home, EmergencyContactsFragment.class);
        RecyclerView rows = list.requireView().findViewById(R.id.contact_recyclerview);
        // The wait also covers requestsAnswered, so the list's own load has had its reply before
        // the swipe starts the delete.
        waitUntil("the row", () -> rows.findViewHolderForAdapterPosition(0) != null && AppTest.requestsAnswered());
        swipe(rows, 0);
        // The dialog's yes, handed to its listener as the dialog's button handler does.
        new DeleteConfirmListener(list, 0).onClick(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        leaveBeforeReply(home);
        // The delete must still reach the server, although the list was left before its reply came
        // back.
        assertTrue(server.area(DataArea.class).contactsOf(server.user(EMAIL)).isEmpty());
    }

    @Test
    public void contactsRemovedElsewhereLeaveTheList() {
        Activity home = openEmergencyServices();
        contact("Ann Lee", "5551234567");
        click(screen(home, EmergencyFragment.class), R.id.emergency_contacts_row);
        EmergencyContactsFragment list = screen(home, EmergencyContactsFragment.class);
        waitUntil("the row", () -> texts(list.requireView()).contains("Ann Lee") && AppTest.requestsAnswered());
        home.onBackPressed();
        // Clearing the server's list after going back acts as a delete made elsewhere. Reopening
        // the contacts list must then show empty_tv instead of the old row.
        server.area(DataArea.class).contactsOf(server.user(EMAIL)).clear();
        click(screen(home, EmergencyFragment.class), R.id.emergency_contacts_row);
        View empty = screen(home, EmergencyContactsFragment.class).requireView().findViewById(R.id.empty_tv);
        waitUntil("the empty list", () -> empty.getVisibility() == View.VISIBLE);
    }
}
