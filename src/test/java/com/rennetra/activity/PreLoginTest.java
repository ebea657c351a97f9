/*
 * Checks the links on the sign-in screens and the change-user action. checkLinks clicks about,
 * terms and contact on a screen and checks the started intents. About and terms load in
 * AboutUsNewActivity from the URLs the splash stored, and contact builds a mail chooser.
 * launchResolved resolves an implicit intent through the package manager, so the consent text's
 * links are checked against the manifest. The change-user test walks the login, sign-up and forgot
 * screens and expects each to clear EMAIL_ID and return to the email screen.
 */
package com.rennetra.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.recode.mybenefitplace.R;

import server.AuthArea;
import server.StubServer;

/** Before login: the links of the sign-in screens, and changing the user. */
public class PreLoginTest extends SignInBase {

    /**
     * URL that both the terms link and the consent text's first link must load.
     */
    private static final String TERMS = StubServer.base() + "pages/terms";

    @Test
    public void eachScreensLinksOpenTheStoredPagesAndTheMailChooser() {
        // The registered email reaches LoginActivity and the added unregistered one reaches
        // sign-up, so the three checkLinks calls cover the email, login and sign-up screens.
        registerPat();
        server.area(AuthArea.class).addUser("sam@acme.com", "Sam", "Ray", server.area(AuthArea.class).employers.get("E1"));
        UserEmailVerifyActivity screen = emailScreen();
        checkLinks(screen);
        checkLinks(launch(submitEmail(EMAIL)));
        checkLinks(launch(submitEmail("sam@acme.com")));

        // The consent text's terms: and privacy: links reach the page through the manifest.
        TextView consent = screen.findViewById(R.id.user_consent_tv);
        // The first span is terms and the second privacy; clicking one starts an implicit intent,
        // which launchResolved resolves.
        URLSpan[] links = ((Spanned) consent.getText()).getSpans(0, consent.length(), URLSpan.class);
        links[0].onClick(consent);
        assertEquals(TERMS, shadowOf(launchResolved().webView).getLastLoadedUrl());
        links[1].onClick(consent);
        AboutUsNewActivity privacy = launchResolved();
        // The privacy link loads the app's own privacy_policy string with its title, not a server
        // page.
        assertEquals(screen.getString(R.string.privacy_policy), shadowOf(privacy.webView).getLastLoadedUrl());
        assertEquals(screen.getString(R.string.privacy_policy_text), privacy.titleView.getText().toString());
    }

    @Test
    public void changeUserFromLoginSignUpAndForgotGoesBackToTheEmailScreen() {
        registerPat();
        server.area(AuthArea.class).addUser("sam@acme.com", "Sam", "Ray", server.area(AuthArea.class).employers.get("E1"));
        // Change user on the login screen clears EMAIL_ID and starts the email screen; launching
        // that intent confirms it can be built.
        click(launch(submitEmail(EMAIL)), R.id.change_username);
        launch(emailScreenNext());
        assertEquals("", prefs().getString("EMAIL_ID", ""));

        click(launch(submitEmail("sam@acme.com")), R.id.change_username);
        emailScreenNext();
        assertEquals("", prefs().getString("EMAIL_ID", ""));

        // The resend control on the login screen opens the forgot screen, whose change user
        // behaves the same. The final emailScreen call checks that the splash now starts at the
        // email screen.
        click(loginFromSplash(), R.id.resend_otp);
        click(launch(nextStarted()), R.id.change_username);
        emailScreenNext();
        assertEquals("", prefs().getString("EMAIL_ID", ""));
        emailScreen();
    }

    /** About and terms open the stored pages in AboutUsNewActivity; contact opens the mail chooser. */
    private static void checkLinks(Activity screen) {
        // Each link starts a new activity, read from nextStarted and launched to inspect its web
        // view and title.
        click(screen, R.id.about_us);
        AboutUsNewActivity about = launch(nextStarted());
        assertEquals(StubServer.base() + "pages/about-us", shadowOf(about.webView).getLastLoadedUrl());
        assertEquals("About us", about.titleView.getText().toString());
        click(screen, R.id.terms_and_conditions);
        assertEquals(TERMS, shadowOf(((AboutUsNewActivity) launch(nextStarted())).webView).getLastLoadedUrl());

        // Contact starts a chooser titled Contact us that wraps an ACTION_SEND intent to the
        // contact reference the splash stored.
        click(screen, R.id.contact_us);
        Intent chooser = nextStarted();
        assertEquals("Contact us", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"support@benefits.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    private static Intent emailScreenNext() {
        // Takes the next started intent and requires that it targets the email screen.
        Intent next = nextStarted();
        assertEquals(UserEmailVerifyActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The link's implicit intent as the platform resolves it through the manifest. */
    private static AboutUsNewActivity launchResolved() {
        // Copies the implicit intent and targets the class that the package manager resolves, so
        // the launched activity is the one the manifest maps the link to.
        Intent implicit = nextStarted();
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(implicit, 0);
        return launch(new Intent(implicit).setClassName(info.activityInfo.packageName, info.activityInfo.name));
    }
}
