/*
 * Tests the family members screens through the app's UI and checks the members the server stores
 * for the signed-in user. The "Family members" tile opens the list; its add button leads to the
 * invite form and each row's edit control to the edit form, and the list is shown again after
 * either form saves. pickBirthDate sets the date of birth by answering the date picker that the
 * field opens. The stored member list is read after each action to see when a change has reached
 * the server.
 */
package app.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.recode.mybenefitplace.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import server.DataArea;

public class FamilyMembersTest extends DataScreens {

    /** Picks a day in the date of birth field's picker. */
    private static void pickBirthDate(EditFamilyMemberFragment form, int year, int month, int day) {
        click(form, R.id.dob_tv);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's date-set listener is called directly with the chosen day, as choosing a
        // date in the dialog would call it. The month is zero-based, as in Calendar.
        shadowOf(picker).getOnDateSetListenerCallback().onDateSet(picker.getDatePicker(), year, month, day);
        idle();
    }

    @Test
    public void addEditAndDeleteAMember() throws Exception {
        Activity home = signIn(EMAIL, PIN);
        tapTile(home, "Family members");
        InviteFamilyFragment list = screen(home, InviteFamilyFragment.class);
        // The add button only shows once the list has loaded, so the tests wait for it before
        // tapping.
        waitUntil("the add button", () -> list.addButton.isShown());

        list.addButton.performClick();
        AddInviteMemberFragment add = screen(home, AddInviteMemberFragment.class);
        type(add, R.id.fname, "Sam");
        type(add, R.id.lname, "Lee");
        type(add, R.id.email, "sam@example.com");
        pickBirthDate(add, 2010, Calendar.MARCH, 5);
        ((Spinner) add.requireView().findViewById(R.id.gender_spinner)).setSelection(2);
        ((Spinner) add.requireView().findViewById(R.id.relationship_spinner)).setSelection(2);
        idle();
        click(add, R.id.invite_family_btn);

        List<Map<String, Object>> members = server.area(DataArea.class).familyOf(server.user(EMAIL));
        waitUntil("the invitation", () -> members.size() == 1);
        assertEquals("sam@example.com", members.get(0).get("email"));
        // The picked date, Calendar.MARCH with day 5 in 2010, is stored year-month-day with zero
        // padding: "2010-03-05".
        assertEquals("2010-03-05", members.get(0).get("dob"));
        assertEquals("Child", members.get(0).get("relation"));
        InviteFamilyFragment back = screen(home, InviteFamilyFragment.class);
        RecyclerView rows = back.requireView().findViewById(R.id.invite_family_recyclerview);
        waitUntil("the member's row", () -> texts(rows).contains("Sam Lee"));

        // Row 0's member_edit control opens the edit form, which must show the stored email before
        // the first name is changed.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.member_edit).performClick();
        EditFamilyMemberFragment edit = screen(home, EditFamilyMemberFragment.class);
        assertEquals("sam@example.com", ((EditText) edit.requireView().findViewById(R.id.email)).getText().toString());
        type(edit, R.id.fname, "Samuel");
        click(edit, R.id.invite_family_btn);
        // The rename is checked on the server's first_name before the list row is expected to read
        // "Samuel Lee".
        waitUntil("the change", () -> "Samuel".equals(members.get(0).get("first_name")));
        InviteFamilyFragment again = screen(home, InviteFamilyFragment.class);
        RecyclerView rows2 = again.requireView().findViewById(R.id.invite_family_recyclerview);
        waitUntil("the changed row", () -> texts(rows2).contains("Samuel Lee"));

        // Swiping the only row and confirming removes the member from the server and leaves the
        // empty layout shown.
        swipe(rows2, 0);
        yes();
        waitUntil("the removal", members::isEmpty);
        waitUntil("the empty list", () -> again.requireView().findViewById(R.id.empty_layout).isShown());
    }

    @Test
    public void aFutureBirthDateIsRefused() {
        Activity home = signIn(EMAIL, PIN);
        tapTile(home, "Family members");
        InviteFamilyFragment list = screen(home, InviteFamilyFragment.class);
        waitUntil("the add button", () -> list.addButton.isShown());
        list.addButton.performClick();
        AddInviteMemberFragment add = screen(home, AddInviteMemberFragment.class);
        // Picks today's date one year ahead. The form must refuse it with the enter_dob_2 error
        // and leave the field empty.
        Calendar next = Calendar.getInstance();
        next.add(Calendar.YEAR, 1);
        pickBirthDate(add, next.get(Calendar.YEAR), next.get(Calendar.MONTH), next.get(Calendar.DAY_OF_MONTH));
        EditText dob = add.requireView().findViewById(R.id.dob_tv);
        assertEquals(add.getString(R.string.enter_dob_2), String.valueOf(dob.getError()));
        assertTrue(dob.getText().toString().isEmpty());
    }

    @Test
    public void fiveMembersLeaveNoAddButton() {
        Activity home = signIn(EMAIL, PIN);
        // The members are added directly on the server before the tile is tapped. Each date's day
        // is "0" + i, giving "2015-01-01" for i = 1 up to "2015-01-05".
        for (int i = 1; i <= DataArea.MAX_FAMILY_MEMBERS; i++) {
            server.area(DataArea.class).addFamilyMember(server.user(EMAIL), "Kid" + i, "Lee", "kid" + i + "@example.com",
                    "Female", "2015-01-0" + i, "Child");
        }
        tapTile(home, "Family members");
        InviteFamilyFragment list = screen(home, InviteFamilyFragment.class);
        RecyclerView rows = list.requireView().findViewById(R.id.invite_family_recyclerview);
        // The test expects MAX_FAMILY_MEMBERS to give five rows. Once they are all listed, the add
        // button must not be shown.
        waitUntil("five rows", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 5);
        assertFalse(list.addButton.isShown());
    }
}
