/*
 * Tests the ID card screens, which open from the bottom bar, against cards the server holds for
 * one user. openIdCards grants the storage permissions, signs in, gives the user cards with a red
 * front and a blue back 8×5 PNG, and selects bottom bar item 1. openList also waits until the list
 * shows one row per card plus one more. pick answers the image chooser, swipe calls the
 * ItemTouchHelper callback directly, and tapTarget sends touches to a tour bubble. The tests check
 * the fragment in container_body, the server's cards, toasts, dialogs and started intents.
 */
package app.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.recode.mybenefitplace.R;
import com.rennetra.activity.AppTest;
import com.rennetra.activity.BaseActivity;
import com.rennetra.activity.ImagePreviewActivity;
import com.rennetra.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.List;

import server.IdCardArea;
import showcase.ShowcaseView;
import util.AppPreferences;

/** The ID card screens, opened from the bottom bar's "ID cards" as a signed-in user opens them. */
public class IdCardsTest extends AppTest {

    private static final String EMAIL = "pat@acme.example";

    /**
     * The application is used to grant and deny permissions, for the cache directory, for the
     * package manager and for the download service.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Signs in with the storage permissions the ID card route asks for, gives the user these cards
     * on the server and taps "ID cards".
     */
    private BaseActivity openIdCards(String... cards) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BaseActivity base = (BaseActivity) signIn(EMAIL, "1234");
        for (String name : cards) {
            // Each name is passed twice to addCard, together with a red front image and a blue
            // back image.
            server.area(IdCardArea.class).addCard(server.user(EMAIL), name, name, png(Color.RED), png(Color.BLUE));
        }
        // Item 1 of the bottom bar opens the ID cards, and item 0 opens the dashboard, as
        // addCardWithTwoSidesAndSeeItListed shows.
        BaseActivity.bottomNavigation.setSelectedItemId(1);
        return base;
    }

    private static Fragment shown(BaseActivity base) {
        // The fragment in container_body is the screen that the tests check with instanceof.
        return base.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    private static RecyclerView list(BaseActivity base) {
        return base.findViewById(R.id.dynamic_id_card_recycler_view);
    }

    private BaseActivity openList(String... names) {
        BaseActivity base = openIdCards(names);
        // The list holds one row per card plus one more row after them;
        // refusedUploadAndDeleteShowTheirMessages shows that this extra row opens the add screen.
        waitUntil("the list", () -> shown(base) instanceof IdCardListFragment && list(base).getAdapter() != null
                && list(base).getAdapter().getItemCount() == names.length + 1);
        return base;
    }

    private static String png(int color) {
        // Fills an 8×5 bitmap with one color, compresses it to PNG at quality 100, and returns it
        // as Base64 without line breaks; this is the form addCard is given here.
        Bitmap bitmap = Bitmap.createBitmap(8, 5, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** An image file the picker hands back, in the app's cache. */
    private Uri imageFile(String name, int color) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The same PNG bytes, decoded from Base64, are written as a cache file so the picker
            // can return a file Uri.
            out.write(Base64.decode(png(color), Base64.DEFAULT));
        }
        return Uri.fromFile(file);
    }

    /** Taps the button and answers the picker it starts with the image, as the platform would. */
    private void pick(BaseActivity base, int button, Uri uri) {
        base.findViewById(button).performClick();
        // The button must start a chooser for a result; the test then delivers RESULT_OK with the
        // file Uri as the data.
        Intent chooser = shadowOf(base).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(base).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** Swipes the row away, as ItemTouchHelper reports a finished swipe. */
    private static void swipe(BaseActivity base, int position) {
        RecyclerView list = list(base);
        ItemTouchHelper helper = null;
        // ItemTouchHelper attaches itself to a RecyclerView as an item decoration, so the loop
        // finds it there; the last match is kept.
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                helper = (ItemTouchHelper) list.getItemDecorationAt(i);
            }
        }
        // The callback is a private field, read by reflection; calling onSwiped with LEFT skips
        // the touch gesture itself.
        ItemTouchHelper.Callback callback = ReflectionHelpers.getField(helper, "mCallback");
        callback.onSwiped(list.findViewHolderForAdapterPosition(position), ItemTouchHelper.LEFT);
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private List<IdCardArea.Card> serverCards() {
        // The tests read this list after actions, and clear it directly to change what the server
        // holds.
        return server.area(IdCardArea.class).cards(server.user(EMAIL));
    }

    @Test
    public void addCardWithTwoSidesAndSeeItListed() throws Exception {
        BaseActivity base = openIdCards();
        // With no cards on the server, the ID cards entry shows the empty fragment instead of the
        // list.
        waitUntil("the empty state", () -> shown(base) instanceof IdCardEmptyFragment);
        base.findViewById(R.id.add_card_btn).performClick();
        waitUntil("the add screen", () -> shown(base) instanceof IdCardAddFragment);
        ((EditText) base.findViewById(R.id.id_card_name_et)).setText("Medical");
        pick(base, R.id.id_card_front_btn, imageFile("front.png", Color.RED));
        // The add fragment's static fields are checked, lastImageResult after the front and
        // lastResult after the back, before the next side is picked or the card is saved.
        waitUntil("the front", () -> IdCardAddFragment.lastImageResult != null);
        pick(base, R.id.id_card_back_btn, imageFile("back.png", Color.BLUE));
        waitUntil("the back", () -> IdCardAddFragment.lastResult != null);
        base.findViewById(R.id.id_card_save_btn).performClick();

        waitUntil("the list", () -> shown(base) instanceof IdCardListFragment
                && texts(list(base)).contains("Medical"));
        // The toast names the saved card, "Card Medical added", and the server must hold both
        // sides.
        assertEquals("Card Medical added", lastToast());
        assertEquals(1, serverCards().size());
        assertEquals("Medical", serverCards().get(0).name);
        assertNotNull(serverCards().get(0).front);
        assertNotNull(serverCards().get(0).back);

        // The next visit from the bottom bar opens the list, not the empty state.
        BaseActivity.bottomNavigation.setSelectedItemId(0);
        waitUntil("the dashboard", () -> shown(base) instanceof DashboardFragment);
        BaseActivity.bottomNavigation.setSelectedItemId(1);
        waitUntil("the list again", () -> shown(base) instanceof IdCardListFragment
                && texts(list(base)).contains("Medical"));
    }

    @Test
    public void openCardAndPreviewItsSides() {
        BaseActivity base = openList("Dental");
        // Row 0 opens the card in the add fragment, with its name filled in.
        list(base).findViewHolderForAdapterPosition(0).itemView.performClick();
        waitUntil("the card", () -> shown(base) instanceof IdCardAddFragment);
        assertEquals("Dental", ((EditText) base.findViewById(R.id.id_card_name_et)).getText().toString());

        base.findViewById(R.id.id_card_back_iv).performClick();
        Intent preview = shadowOf(base).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        String back = preview.getStringExtra("id_card_preview_uri");
        // The preview gets the back side's address under server_url + "files/idcards/", with
        // "/back" in it.
        assertTrue(back, back.startsWith(text(R.string.server_url) + "files/idcards/") && back.contains("/back"));
        ImagePreviewActivity shownImage = launch(preview);
        // Tapping the previewed image closes the preview activity.
        shownImage.findViewById(R.id.previewed_image).performClick();
        assertTrue(shownImage.isFinishing());

        // Saving a new name keeps both sides.
        ((EditText) base.findViewById(R.id.id_card_name_et)).setText("Dental plus");
        base.findViewById(R.id.id_card_save_btn).performClick();
        waitUntil("the list", () -> shown(base) instanceof IdCardListFragment
                && texts(list(base)).contains("Dental plus"));
        assertEquals(text(R.string.card_save_message_text), lastToast());
        assertNotNull(serverCards().get(0).front);
        assertNotNull(serverCards().get(0).back);
    }

    @Test
    public void downloadAndShareTheCardLink() throws Exception {
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        // The downloads provider package is installed in the shadow package manager, so the app
        // finds it present when it downloads.
        shadowOf(app.getPackageManager()).installPackage(downloads);
        BaseActivity base = openList("Vision");

        list(base).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.id_card_download).performClick();
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        waitUntil("the download", () -> shadowOf(manager).getRequestCount() == 1);
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        String link = shadowOf(request).getUri().toString();
        // The download link points under files/idcards/ and ends in ".pdf", and the request's
        // title is the card's name.
        assertTrue(link, link.startsWith(text(R.string.server_url) + "files/idcards/") && link.endsWith(".pdf"));
        assertEquals("Vision", shadowOf(request).getTitle().toString());
        try (InputStream in = new URL(link).openStream()) {
            // The first four bytes are read as ISO-8859-1, which maps each byte to one character,
            // and must be the PDF header "%PDF".
            assertEquals("%PDF", new String(in.readNBytes(4), "ISO-8859-1"));
        }

        list(base).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.id_card_share).performClick();
        Intent[] chooser = new Intent[1];
        // A one-element array holds the chooser, because the lambda can only assign through an
        // effectively final reference.
        waitUntil("the share sheet", () -> (chooser[0] = shadowOf(base).getNextStartedActivity()) != null);
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String shared = send.getStringExtra(Intent.EXTRA_TEXT);
        // The chooser wraps an ACTION_SEND whose text carries the card's files/idcards link.
        assertTrue(shared, shared.contains(text(R.string.server_url) + "files/idcards/"));

        // Android 10 and later neither grant the storage permissions nor need them for the
        // Downloads folder: the download saves the file without them.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        list(base).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.id_card_download).performClick();
        waitUntil("the download without the permissions", () -> shadowOf(manager).getRequestCount() == 2);
        // No permission request is recorded, yet a second download request is queued.
        assertNull(shadowOf(base).getLastRequestedPermission());

        // Before Android 10 the download asks for them and saves the file once they are granted.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        // Once SDK_INT reads as P (API 28), the tap asks for permissions and queues no download
        // until they are answered.
        list(base).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.id_card_download).performClick();
        waitUntil("the permission request", () -> shadowOf(base).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(base).getLastRequestedPermission();
        assertEquals(2, shadowOf(manager).getRequestCount());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The request is answered with two PERMISSION_GRANTED results, after which a third
        // download request is queued.
        base.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitUntil("the download after the grant", () -> shadowOf(manager).getRequestCount() == 3);
    }

    @Test
    public void deleteCardsUntilTheEmptyState() {
        BaseActivity base = openList("Medical", "Dental");
        // With two cards, position 2 is the extra row. Swiping it must open no dialog, shown by
        // the latest dialog staying the same object.
        list(base).scrollToPosition(2);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        swipe(base, 2);
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        // Scrolling back lays out positions 0 and 1 again, so the next swipes find their view
        // holders.
        list(base).scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();

        swipe(base, 1);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to delete Dental?", shadowOf(ask).getMessage().toString());
        // Cancelling the delete brings the swiped row back, and the server keeps both cards.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil("the row back", () -> list(base).findViewHolderForAdapterPosition(1) != null);
        assertEquals(2, serverCards().size());

        // Position 0 is Medical, so confirming its delete leaves Dental as the only card on the
        // server.
        swipe(base, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server has the delete before the app has its reply. The next swipe waits for that
        // reply, or the reply to the first delete could find one row left and show the empty state.
        waitUntil("the delete's reply", () -> serverCards().size() == 1 && requestsAnswered());
        assertEquals(text(R.string.idcard_removed_text), lastToast());
        assertEquals("Dental", serverCards().get(0).name);
        assertTrue(shown(base) instanceof IdCardListFragment);

        // Deleting the last card replaces the list with the empty state.
        swipe(base, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the empty state", () -> shown(base) instanceof IdCardEmptyFragment);
        assertTrue(serverCards().isEmpty());
    }

    @Test
    public void refusedUploadAndDeleteShowTheirMessages() {
        BaseActivity base = openList("Medical");
        // With one card, position 1 is the extra row, which opens an empty add screen. Saving only
        // a name is refused with the front-side toast, and the screen stays open.
        list(base).findViewHolderForAdapterPosition(1).itemView.performClick();
        waitUntil("the add screen", () -> shown(base) instanceof IdCardAddFragment);
        ((EditText) base.findViewById(R.id.id_card_name_et)).setText("Dental");
        base.findViewById(R.id.id_card_save_btn).performClick();
        waitUntil("the refusal", () -> "Please add the front of the card.".equals(lastToast()));
        assertTrue(shown(base) instanceof IdCardAddFragment);
        assertEquals(1, serverCards().size());

        base.onBackPressed();
        // The list shows two child views again: the one card and the extra row.
        waitUntil("the list", () -> shown(base) instanceof IdCardListFragment && list(base).getChildCount() == 2);
        // With the server's cards cleared, deleting the card that is still listed fails and shows
        // some_error_text.
        serverCards().clear();
        swipe(base, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the refusal", () -> text(R.string.some_error_text).equals(lastToast()));
    }

    @Test
    public void endedSessionSendsADeleteBackToLogin() {
        BaseActivity base = openList("Medical");
        // Clearing the sessions ends the sign-in on the server. The delete then gets the
        // multi_login_alert dialog, whose positive button starts LoginActivity, and the card
        // stays.
        server.sessions.clear();
        swipe(base, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the session message", () -> text(R.string.multi_login_alert).equals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(1, serverCards().size());
    }

    @Test
    public void emptyStateTourShowsOnceAndOpensTheAddScreen() {
        BaseActivity base = openIdCards();
        waitUntil("the empty state", () -> shown(base) instanceof IdCardEmptyFragment);
        ShowcaseView[] bubble = new ShowcaseView[1];
        // The tour bubble appears after a delay, so the main looper's clock is moved on 600 ms
        // before the test looks for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitUntil("the tour bubble", () -> (bubble[0] = bubble(base)) != null);
        // Tapping the bubble's target closes the bubble and opens the add screen.
        tapTarget(bubble[0], base.findViewById(R.id.add_card_btn));
        waitUntil("the add screen", () -> shown(base) instanceof IdCardAddFragment);
        assertNull(bubble(base));

        base.onBackPressed();
        waitUntil("the empty state", () -> shown(base) instanceof IdCardEmptyFragment);
        // After going back to the empty state, no bubble appears even after another 600 ms, so the
        // tour shows only once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNull(bubble(base));
    }

    @Test
    public void listTourOpensTheAddScreenAndReportsTheFinishedAppTour() {
        BaseActivity base = openList("Medical");
        // The other tours are done, so this step ends the app tour.
        String userId = AppPreferences.getInstance().getString("USER_ID", "");
        for (String shown : new String[]{"DASHBOARD_APP_TOUR_SHOWN", "SIDE_MENU_APP_TOUR_SHOWN", "BOTTOM_BAR_APP_TOUR_SHOWN"}) {
            // Each key is the user's id followed by the tour's name, the same prefix that
            // APP_TOUR_INFO uses below.
            AppPreferences.getInstance().putBoolean(userId + shown, true);
        }
        AppPreferences.getInstance().putBoolean(userId + "APP_TOUR_INFO", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ShowcaseView[] bubble = new ShowcaseView[1];
        waitUntil("the tour bubble", () -> (bubble[0] = bubble(base)) != null);
        tapTarget(bubble[0], base.findViewById(R.id.add_card_btn));
        waitUntil("the add screen", () -> shown(base) instanceof IdCardAddFragment);
        // The server records the user's id in tourCompleted once the app reports the finished
        // tour.
        waitUntil("the tour reported", () -> server.area(IdCardArea.class).tourCompleted.contains(server.user(EMAIL).id));
    }

    /** A finger's tap on the bubble's target. */
    private static void tapTarget(ShowcaseView bubble, View target) {
        int[] at = new int[2];
        int[] of = new int[2];
        bubble.getLocationInWindow(at);
        target.getLocationInWindow(of);
        // The tap lands at the target's center, in the bubble's coordinates: the target's window
        // offset minus the bubble's, plus half its size. For example, a target at (100, 400)
        // measuring 80×40, with the bubble at (0, 0), gives (140, 420).
        float x = of[0] - at[0] + target.getWidth() / 2f;
        float y = of[1] - at[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A DOWN and then an UP at the same point, 50 ms apart, make a single tap.
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static ShowcaseView bubble(BaseActivity base) {
        // The bubble is the ShowcaseView whose texts include the add_btn_idcard string, searched
        // from the decor view; the result is null when there is none.
        return find(base.getWindow().getDecorView(), text(R.string.add_btn_idcard));
    }

    private static ShowcaseView find(View view, String text) {
        // A depth-first search that returns the first match in child order, or null when no view
        // in the tree matches.
        if (view instanceof ShowcaseView && texts(view).contains(text)) {
            return (ShowcaseView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ShowcaseView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
