/*
 * Drives the emergency medical history form against the stub server and checks three things: what
 * a save stores, what a reopened form shows, and when a save is turned away. Each test registers
 * the Emergency dashboard tile, signs in, and opens the form from the emergency screen through
 * openMedicalHistory. It then types and clicks with helpers inherited from DataScreens. Results
 * are read both from the form's own views and from the server's DataArea map, keyed by the
 * signed-in user's id.
 */
package app.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;

import com.recode.mybenefitplace.R;

import com.rennetra.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import server.DataArea;

public class MedicalHistoryTest extends DataScreens {

    /**
     * Clicks the medical history row on the emergency screen and returns the form that opens from
     * it. Calling it again after a save gives a fresh form, which is how restored values are
     * checked.
     */
    private MedicalHistoryFragment openMedicalHistory(Activity home) {
        click(screen(home, EmergencyFragment.class), R.id.medical_history_row);
        return screen(home, MedicalHistoryFragment.class);
    }

    /**
     * Reads an edit field's current text by view id. requireView throws if the form has no view.
     */
    private static String text(MedicalHistoryFragment form, int id) {
        return ((EditText) form.requireView().findViewById(id)).getText().toString();
    }

    @Test
    public void savedHistoryIsShownAgainAndCanBeChanged() {
        dashboardTile("emergency_services", "Emergency", "5");
        Activity home = signIn(EMAIL, PIN);
        tapTile(home, "Emergency");
        MedicalHistoryFragment form = openMedicalHistory(home);
        type(form, R.id.et_es_medical_history_name, "Pat Lee");
        type(form, R.id.et_es_medical_history_age, "40");
        type(form, R.id.et_es_medical_history_weight, "70");
        ((Spinner) form.requireView().findViewById(R.id.spinner_medical_history_blood_group)).setSelection(7);
        type(form, R.id.et_es_medical_history_allergies, "Peanuts");
        type(form, R.id.et_es_medical_history_medication, "None");
        // Settles pending work before saving, so the save reads the fields as they were set above.
        idle();
        click(form, R.id.save_btn);

        // The server's saved histories, keyed by user id and then by field name. The save lands
        // asynchronously, hence the wait before reading it.
        Map<Long, Map<String, Object>> saved = server.area(DataArea.class).medicalHistory;
        long id = server.user(EMAIL).id;
        waitUntil("the history", () -> saved.containsKey(id));
        assertEquals("O+", saved.get(id).get("blood_group"));
        assertEquals("Peanuts", saved.get(id).get("allergies"));

        // Reopening the form must fill every field from the saved history.
        MedicalHistoryFragment again = openMedicalHistory(home);
        assertEquals("Pat Lee", text(again, R.id.et_es_medical_history_name));
        assertEquals("40", text(again, R.id.et_es_medical_history_age));
        assertEquals("O+", ((Spinner) again.requireView().findViewById(R.id.spinner_medical_history_blood_group))
                .getSelectedItem());
        assertEquals("Peanuts", text(again, R.id.et_es_medical_history_allergies));

        // Changing only the age and saving again must update the same record and keep the other
        // fields, such as the name.
        type(again, R.id.et_es_medical_history_age, "41");
        click(again, R.id.save_btn);
        waitUntil("the change", () -> "41".equals(saved.get(id).get("age")));
        assertEquals("Pat Lee", saved.get(id).get("name"));
        // After the second save the emergency screen must be back in front.
        screen(home, EmergencyFragment.class);
    }

    @Test
    public void anAgeOver120IsRefused() {
        dashboardTile("emergency_services", "Emergency", "5");
        Activity home = signIn(EMAIL, PIN);
        tapTile(home, "Emergency");
        MedicalHistoryFragment form = openMedicalHistory(home);
        type(form, R.id.et_es_medical_history_name, "Pat Lee");
        // 121 is one past the highest age the form accepts, so the save must stop at a field
        // error.
        type(form, R.id.et_es_medical_history_age, "121");
        click(form, R.id.save_btn);
        EditText age = form.requireView().findViewById(R.id.et_es_medical_history_age);
        assertEquals("Invalid Age", String.valueOf(age.getError()));
        // No history may reach the server for this user.
        assertFalse(server.area(DataArea.class).medicalHistory.containsKey(server.user(EMAIL).id));
    }

    @Test
    public void aSaveAfterTheSessionEndedLeadsToLogin() {
        dashboardTile("emergency_services", "Emergency", "5");
        Activity home = signIn(EMAIL, PIN);
        tapTile(home, "Emergency");
        MedicalHistoryFragment form = openMedicalHistory(home);
        // Opens a fresh server session for the same user, which the test treats as ending the
        // app's own. The save then draws the multi-login notice instead of storing anything.
        server.openSession(server.user(EMAIL));
        type(form, R.id.et_es_medical_history_name, "Pat Lee");
        type(form, R.id.et_es_medical_history_age, "40");
        click(form, R.id.save_btn);
        waitUntil("the notice", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(form.getString(R.string.multi_login_alert),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Confirming the notice must lead to the login screen, with nothing stored for the user.
        yes();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(server.area(DataArea.class).medicalHistory.containsKey(server.user(EMAIL).id));
    }
}
