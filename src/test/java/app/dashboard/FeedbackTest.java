/*
 * Tests the feedback screen that the rating prompt opens, checking its character counter, what the
 * server stores for the signed-in user, and the messages shown after saved and empty feedback.
 * openFeedback first reaches the dashboard, then loads FeedbackFragment through
 * BaseActivity.loadFragment with the names the prompt's "No" uses.
 */
package app.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.recode.mybenefitplace.R;
import com.rennetra.activity.BaseActivity;

import org.junit.Test;

import server.BenefitsArea;

public class FeedbackTest extends DataScreens {

    /** Opens the feedback screen as the rating prompt's "No" opens it. */
    private FeedbackFragment openFeedback(Activity home) {
        // The dashboard is reached first, so the feedback screen is loaded on top of it, the same
        // way the prompt opens it.
        screen(home, DashboardFragment.class);
        ((BaseActivity) home).loadFragment("app_rater_new", "AppRaterScreen", BaseActivity.currentScreenName,
                new FeedbackFragment(), true);
        return screen(home, FeedbackFragment.class);
    }

    @Test
    public void feedbackReachesTheServer() {
        Activity home = signIn(EMAIL, PIN);
        FeedbackFragment feedback = openFeedback(home);
        type(feedback, R.id.feedback_value, "  Great app  ");
        // The counter counts the text as typed, spaces included: "  Great app  " is 13 characters,
        // so it reads "13/500".
        assertEquals("13/500", ((TextView) feedback.requireView().findViewById(R.id.count_text)).getText().toString());
        click(feedback, R.id.save_btn);

        BenefitsArea benefits = server.area(BenefitsArea.class);
        waitUntil("the feedback", () -> !benefits.feedbackOf(server.user(EMAIL)).isEmpty());
        // The stored feedback is trimmed to "Great app", and after the save the dashboard shows
        // again with the thank-you toast.
        assertEquals("Great app", benefits.feedbackOf(server.user(EMAIL)).get(0));
        screen(home, DashboardFragment.class);
        assertEquals("Thank you for your feedback.", lastToast());
    }

    @Test
    public void feedbackLeftBeforeItsReply() {
        Activity home = signIn(EMAIL, PIN);
        FeedbackFragment feedback = openFeedback(home);
        type(feedback, R.id.feedback_value, "Great app");
        feedback.requireView().findViewById(R.id.save_btn).performClick();
        leaveBeforeReply(home);
        assertEquals("Great app", server.area(BenefitsArea.class).feedbackOf(server.user(EMAIL)).get(0));
    }

    @Test
    public void emptyFeedbackIsRefused() {
        Activity home = signIn(EMAIL, PIN);
        FeedbackFragment feedback = openFeedback(home);
        // Text made only of spaces counts as empty: the field gets the error and the server stores
        // nothing.
        type(feedback, R.id.feedback_value, "   ");
        click(feedback, R.id.save_btn);
        EditText input = feedback.requireView().findViewById(R.id.feedback_value);
        assertEquals("Feedback Field cannot be empty!", String.valueOf(input.getError()));
        assertTrue(server.area(BenefitsArea.class).feedbackOf(server.user(EMAIL)).isEmpty());
    }
}
