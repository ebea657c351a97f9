/*
 * Walks the plan info screens: choose a plan type, then a carrier and a plan from lists filled
 * from the stub server's plans, view the summary, and come back to find the choice restored.
 * Helpers reach screens through DataScreens and click list rows with performItemClick, waiting
 * where a list fills asynchronously. The prompts shown when a step is skipped are read from the
 * latest alert dialog.
 */
package app.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.recode.mybenefitplace.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import server.DataArea;

public class PlanInfoTest extends DataScreens {

    /**
     * Waits until the adapter has a row at this position, then clicks it, passing the adapter's
     * own row id for that row.
     */
    private static void pickRow(PlanConfigurationFragment screen, int listId, int position) {
        ListView list = screen.requireView().findViewById(listId);
        waitUntil("row " + position, () -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
    }

    /**
     * Clicks a plan type by position, passing the position as row id, and returns the carrier
     * screen it opens. No wait is made here, so the type list must already be filled.
     */
    private PlanConfigurationFragment pickPlanType(Activity home, int position) {
        PlanInfoFragment types = screen(home, PlanInfoFragment.class);
        ListView list = types.requireView().findViewById(R.id.plan_type_list);
        list.performItemClick(null, position, position);
        return screen(home, PlanConfigurationFragment.class);
    }

    /**
     * Row id of the first carrier. It changes when the plans are stored again, which lets the test
     * detect a fresh server answer.
     */
    private static long providerRowId(PlanConfigurationFragment screen) {
        ListView list = screen.requireView().findViewById(R.id.planinfo_select_providerlist);
        return list.getAdapter().getItemId(0);
    }

    private static String text(PlanConfigurationFragment screen, int id) {
        return ((EditText) screen.requireView().findViewById(id)).getText().toString();
    }

    @Test
    public void pickedPlanIsSummarisedAndRestored() {
        DataArea data = server.area(DataArea.class);
        data.addPlan("Vision", "SeeWell", "Vision Basic");
        data.addPlan("Vision", "EyeCare", "Eye Silver");
        data.addPlan("Vision", "EyeCare", "Eye Gold");
        data.addPlan("Medical", "HealthCo", "Health PPO");
        dashboardTile("plan_info", "My plan", "6");
        Activity home = signIn(EMAIL, PIN);

        tapTile(home, "My plan");
        // Position 3 of the type list leads to the Vision plans, as the summary assertions
        // confirm.
        PlanConfigurationFragment config = pickPlanType(home, 3);
        // Asking for a summary before a carrier is chosen shows the select-carrier prompt instead.
        click(config, R.id.planinfo_findsummary);
        assertEquals(config.getString(R.string.select_carrier),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        click(config, R.id.planinfo_select_provider_et_provider);
        // Row 1 of the carriers is EyeCare, and row 1 of its plans is Eye Gold, as the assertions
        // that follow confirm.
        pickRow(config, R.id.planinfo_select_providerlist, 1);
        assertEquals("EyeCare", text(config, R.id.planinfo_select_provider_et_provider));
        click(config, R.id.planinfo_select_plan_et_plan);
        pickRow(config, R.id.planinfo_select_planlist, 1);
        assertEquals("Eye Gold", text(config, R.id.planinfo_select_plan_et_plan));
        // Taken before leaving, so the reload on return can be told apart from the list seen now.
        long firstRowId = providerRowId(config);
        click(config, R.id.planinfo_findsummary);

        PlanSummaryFragment summary = screen(home, PlanSummaryFragment.class);
        assertTrue(texts(summary.requireView()).containsAll(List.of("Vision", "EyeCare", "Eye Gold")));

        // Back on the carrier screen, which asks the server for the plans again (they are stored
        // anew, with new row ids); its answer is awaited before leaving it.
        home.onBackPressed();
        PlanConfigurationFragment back = screen(home, PlanConfigurationFragment.class);
        waitUntil("the plans stored anew", () -> providerRowId(back) != firstRowId);
        home.onBackPressed();
        // Choosing the same type again must restore the carrier and plan picked earlier, and the
        // summary must show them.
        PlanConfigurationFragment again = pickPlanType(home, 3);
        assertEquals("EyeCare", text(again, R.id.planinfo_select_provider_et_provider));
        assertEquals("Eye Gold", text(again, R.id.planinfo_select_plan_et_plan));
        click(again, R.id.planinfo_findsummary);
        assertTrue(texts(screen(home, PlanSummaryFragment.class).requireView())
                .containsAll(List.of("Vision", "EyeCare", "Eye Gold")));
    }

    @Test
    public void planFieldOpensOnceACarrierIsChosen() {
        server.area(DataArea.class).addPlan("Vision", "SeeWell", "Vision Basic");
        dashboardTile("plan_info", "My plan", "6");
        Activity home = signIn(EMAIL, PIN);
        tapTile(home, "My plan");
        PlanConfigurationFragment config = pickPlanType(home, 3);
        // While no carrier is chosen, the plan field only prompts for one.
        click(config, R.id.planinfo_select_plan_et_plan);
        assertEquals(config.getString(R.string.choose_your_carrier),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        click(config, R.id.planinfo_select_provider_et_provider);
        // Once a carrier is picked, both the plan field and its icon must take clicks.
        pickRow(config, R.id.planinfo_select_providerlist, 0);
        assertTrue(config.requireView().findViewById(R.id.planinfo_select_plan_et_plan).isClickable());
        assertTrue(config.requireView().findViewById(R.id.planinfo_select_plan_iv).isClickable());
    }
}
