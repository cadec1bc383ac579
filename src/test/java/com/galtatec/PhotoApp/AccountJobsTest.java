/*
 * Robolectric tests that drive joining, sign-up, log-in, password reset, support and terms as a
 * user would, starting from a launch of BaseActivity. Each test first creates its accounts and
 * albums through Host. It then reaches a screen with welcome, next, joinScreen or loginScreen and
 * fills views found by the names of the owning objects' fields. Finally it checks the screen text,
 * the latest toast, the next started activity or the server's store. The store is read only inside
 * synchronized blocks on it.
 */
package com.galtatec.PhotoApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galtatec.PhotoApp.Common.Activities.BaseActivity;
import com.galtatec.PhotoApp.Common.Views.Dialogs.SupportDialog;
import com.galtatec.PhotoApp.Features.Album.V1.Activities.AlbumMainActivity;
import com.galtatec.PhotoApp.Features.Launch.V1.Activities.LaunchCreateOrLoginActivity;
import com.galtatec.PhotoApp.Features.Launch.V1.Activities.LaunchLoginActivity;
import com.galtatec.PhotoApp.Features.Launch.V1.Activities.LaunchSwitchEventActivity;
import com.galtatec.PhotoApp.Features.Launch.V1.Activities.LaunchTOSActivity;
import com.galtatec.PhotoApp.Features.Launch.V1.Views.FacebookBridgeDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Joining, accounts, log-in, password reset, support and terms, from the welcome screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    @Before
    public void setUp() {
        // Runs before every test, so each test starts from the same device state and then builds
        // its own data.
        Host.prepareDevice();
    }

    /** The app's start, as the launcher or a link starts it: the splash, then the screen it routes to. */
    private static Activity welcome(Intent launch) {
        // The launched activity is the splash. One call to next moves on to the screen the splash
        // starts for this intent.
        return next(Host.launch(BaseActivity.class, launch));
    }

    /** Waits for the next screen the app starts from this one. */
    private static Activity next(Activity from) {
        // A one-slot array lets the lambda store the found activity, because a lambda may only
        // capture effectively final locals.
        final Activity[] next = new Activity[1];
        // The condition stores Host.follow's result and tests it in one step, and settle is given
        // up to 30000 ms. If no screen appears, null is returned and the callers' class assertions
        // fail.
        Host.settle(() -> (next[0] = Host.follow(from)) != null, 30000);
        return next[0];
    }

    /** Taps the view and waits as a user would (the welcome screen drops taps within 700 ms of the last). */
    private static void click(Object owner, String view) {
        // Views are looked up by the owner's field name, so renaming such a field in the app
        // breaks these tests.
        Host.<View>field(owner, view).performClick();
        // The condition never holds, so the full 800 ms passes, which is longer than the 700 ms
        // the welcome screen ignores taps for.
        Host.settle(() -> false, 800);
    }

    private static void type(Object owner, String view, String text) {
        // Only setText is called, so no key events are sent. Text watchers still fire, since
        // setText notifies them.
        Host.<TextView>field(owner, view).setText(text);
    }

    @Test
    public void joinWithAccessCodeThenSignUpOpensTheAlbum() {
        // Index 0 of the returned array is what later checks compare with member user ids.
        String[] owner = Host.account("Nora Field", "nora.field@example.com", "secret1");
        String eventId = Host.album(owner, "Lake Picnic", "LAKE22");
        // The code is typed in lower case while the album was made with it in upper case, so the
        // test expects the lookup to accept either case.
        Activity join = joinScreen("lake22");
        assertEquals(LaunchCreateOrLoginActivity.class, join.getClass());
        // The assertion message is the whole screen text, so a failure shows what the screen held
        // instead.
        assertTrue(Host.text(join), Host.text(join).contains("Join Nora Field's Album\nLake Picnic"));

        // The create and log-in forms are views held in fields of the join screen, so the tap goes
        // to its createOrLoginView.
        click(Host.field(join, "createOrLoginView"), "tvCreateAccount");
        Object create = Host.field(join, "createView");
        type(create, "etName", "Ivy Guest");
        type(create, "etEmail", "ivy.guest@example.com");
        type(create, "etPassword", "secret2");
        click(create, "llLogin");
        // The album screen is expected straight after sign-up on the join screen, with no list
        // screen in between.
        Activity album = next(join);
        assertEquals(AlbumMainActivity.class, album.getClass());
        Host.settle(() -> Host.text(album).contains("Lake Picnic"), 20000);
        assertTrue(Host.text(album), Host.text(album).contains("Lake Picnic"));
        // A new user with this email must exist and be listed among the album's members.
        synchronized (Host.server().store) {
            String ivy = Host.server().store.userByEmail("ivy.guest@example.com").id;
            assertTrue(Host.server().store.events.get(eventId).members.stream().anyMatch(m -> ivy.equals(m.userId)));
        }
    }

    @Test
    public void inviteLinkJoinsTheAlbum() {
        String[] owner = Host.account("Omar Reed", "omar.reed@example.com", "secret1");
        String eventId = Host.album(owner, "Harbor Walk", "HARBOR7");
        String key;
        synchronized (Host.server().store) {
            key = Host.server().store.events.get(eventId).urlKey;
        }
        // The server builds a link from the album's urlKey, and the first entry of its "links"
        // array is opened as an ACTION_VIEW intent.
        String link = Host.post("/branch/url", "data[urlkey]", key, "data[goto]", "album").getAsJsonArray("links").get(0).getAsString();
        // When signed out, the link leads past the splash and one more screen to the join screen,
        // hence a second next.
        Activity join = next(welcome(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link))));
        assertEquals(LaunchCreateOrLoginActivity.class, join.getClass());
        assertTrue(Host.text(join), Host.text(join).contains("Join Omar Reed's Album\nHarbor Walk"));

        String[] me = Host.account("Pia Hart", "pia.hart@example.com", "secret2");
        // Once signed in, the same link is expected to skip the join screen and open the album.
        Host.signIn(me, null);
        Activity album = next(welcome(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link))));
        assertEquals(AlbumMainActivity.class, album.getClass());
        Host.settle(() -> Host.text(album).contains("Harbor Walk"), 20000);
        assertTrue(Host.text(album), Host.text(album).contains("Harbor Walk"));
        synchronized (Host.server().store) {
            // Joining by link must have added the signed-in user to the album's members.
            assertTrue(Host.server().store.events.get(eventId).members.stream().anyMatch(m -> me[0].equals(m.userId)));
        }
    }

    @Test
    public void signUpWithAnExistingEmailSignsIn() {
        String[] owner = Host.account("Ruth Gray", "ruth.gray@example.com", "secret1");
        String eventId = Host.album(owner, "Cabin Weekend", "CABIN5");
        String[] me = Host.account("Quinn Lee", "quinn.lee@example.com", "secret3");
        Activity join = joinScreen("CABIN5");
        click(Host.field(join, "createOrLoginView"), "tvCreateAccount");
        Object create = Host.field(join, "createView");
        type(create, "etName", "Quinn Lee");
        type(create, "etEmail", "quinn.lee@example.com");
        type(create, "etPassword", "secret3");
        // The email already has an account and the right password is given, so sign-up ends in the
        // album and the existing user becomes a member.
        click(create, "llLogin");
        Activity album = next(join);
        assertEquals(AlbumMainActivity.class, album.getClass());
        synchronized (Host.server().store) {
            assertTrue(Host.server().store.events.get(eventId).members.stream().anyMatch(m -> me[0].equals(m.userId)));
        }
    }

    @Test
    public void signUpChecksItsFields() {
        Host.album(Host.account("Sara Pine", "sara.pine@example.com", "secret1"), "Beach Day", "BEACH3");
        Host.account("Tara Wood", "tara.wood@example.com", "secret3");
        Activity join = joinScreen("BEACH3");
        click(Host.field(join, "createOrLoginView"), "tvCreateAccount");
        Object create = Host.field(join, "createView");
        // Each row holds a name, an email, a password and the toast expected. The rows run in
        // order on the same form, and the last uses a registered email with a wrong password.
        String[][] cases = {
                {"", "new.user@example.com", "secret9", s(R.string.error_enter_name)},
                {"New User", "", "secret9", s(R.string.error_enter_email)},
                {"New User", "new.user", "secret9", s(R.string.error_invalid_email)},
                {"New User", "new.user@example.com", "", s(R.string.error_enter_password)},
                {"New User", "new.user@example.com", "abc", "Password must be at least 6 characters"},
                {"Tara Wood", "tara.wood@example.com", "wrong99", s(R.string.error_email_registered)}};
        for (String[] c : cases) {
            type(create, "etName", c[0]);
            type(create, "etEmail", c[1]);
            type(create, "etPassword", c[2]);
            click(create, "llLogin");
            // Waits up to 10000 ms for the expected toast. The assertEquals after it then shows
            // which toast appeared if it never matched.
            Host.settle(() -> c[3].equals(ShadowToast.getTextOfLatestToast()), 10000);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        assertEquals(LaunchCreateOrLoginActivity.class, join.getClass());
        // None of the six bad submissions may have started another screen.
        assertNull(Shadows.shadowOf(join).getNextStartedActivity());
    }

    @Test
    public void logInListsMyAlbums() {
        String[] me = Host.account("Uma Stone", "uma.stone@example.com", "secret5");
        Host.album(me, "Uma's Birthday", "UMABDAY");
        Host.album(me, "Office Party", "OFFICE9");
        Activity login = loginScreen();
        Object view = Host.field(login, "loginView");
        type(view, "etEmail", "uma.stone@example.com");
        type(view, "etPassword", "secret5");
        click(view, "llLogin");
        Activity list = next(login);
        // A user who already has albums goes to the album list after log-in.
        assertEquals(LaunchSwitchEventActivity.class, list.getClass());
        Host.settle(() -> Host.text(list).contains("Office Party"), 20000);
        assertTrue(Host.text(list), Host.text(list).contains("Uma's Birthday") && Host.text(list).contains("Office Party"));
    }

    @Test
    public void logInWithFacebookLinksTheAccountWithThatEmail() {
        String[] me = Host.account("Rita Moss", "rita.moss@example.com", "secret4");
        synchronized (Host.server().store) {
            // The store is given a Facebook identity with the same email as the existing account,
            // so the bridge dialog asks for that account's password.
            Host.server().store.setFacebook("100900", "Rita Moss", "rita.moss@example.com");
        }
        Activity login = loginScreen();
        click(login, "rlFbConnect");
        // The dialog appears after the app's requests, so the test waits for it before reading it.
        Host.settle(() -> ShadowDialog.getLatestDialog() instanceof FacebookBridgeDialog, 20000);
        Dialog bridge = ShadowDialog.getLatestDialog();
        assertTrue(Host.<TextView>field(bridge, "tvHeader").getText().toString().contains("An account for rita.moss@example.com already exists"));
        type(bridge, "etPassword", "secret4");
        click(bridge, "sendTxt");
        assertEquals(LaunchSwitchEventActivity.class, next(login).getClass());
        synchronized (Host.server().store) {
            // Entering the right password links the Facebook id to the existing account.
            assertEquals("100900", Host.server().store.users.get(me[0]).fbId);
        }
    }

    @Test
    public void forgotPasswordSendsTheResetEmail() {
        Host.account("Vera Cole", "vera.cole@example.com", "secret6");
        Activity login = loginScreen();
        Object view = Host.field(login, "loginView");
        type(view, "etEmail", "vera.cole@example.com");
        click(view, "flForgotPassword");
        // The toast appears only after the server answers, so the test waits for it.
        Host.settle(() -> s(R.string.forgot_password_emailed).equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertEquals(s(R.string.forgot_password_emailed), ShadowToast.getTextOfLatestToast());
        synchronized (Host.server().store) {
            // The server must have recorded a reset for exactly the typed email.
            assertTrue(Host.server().store.passwordResets.stream().anyMatch(m -> "vera.cole@example.com".equals(m.get("email"))));
        }
    }

    @Test
    public void logInScreenChecksItsFields() {
        Host.account("Will Ash", "will.ash@example.com", "secret7");
        Activity login = loginScreen();
        Object view = Host.field(login, "loginView");
        // Each row holds an email, a password, the view to tap and the toast expected. The last
        // two rows tap the forgot-password view instead of log-in.
        String[][] cases = {
                {"", "secret7", "llLogin", s(R.string.error_enter_email)},
                {"will.ash", "secret7", "llLogin", s(R.string.error_invalid_email)},
                {"will.ash@example.com", "", "llLogin", s(R.string.error_enter_your_password)},
                {"will.ash@example.com", "wrong77", "llLogin", s(R.string.error_incorrect_login)},
                {"", "", "flForgotPassword", s(R.string.validation_no_email)},
                {"will.ash", "", "flForgotPassword", s(R.string.validation_invalid_email)}};
        for (String[] c : cases) {
            type(view, "etEmail", c[0]);
            type(view, "etPassword", c[1]);
            click(view, c[2]);
            Host.settle(() -> c[3].equals(ShadowToast.getTextOfLatestToast()), 10000);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // None of the failed attempts may have started another screen.
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void supportRequestReachesTheServer() throws Exception {
        Activity w = welcome(new Intent(Intent.ACTION_MAIN));
        click(Host.field(w, "welcomeView2"), "llSupport");
        Dialog support = ShadowDialog.getLatestDialog();
        assertTrue(support instanceof SupportDialog);
        type(support, "txtEmail", "xena.fox@example.com");
        type(support, "txtSupport", "My photos do not show up");
        click(support, "lblSend");
        Host.settle(() -> "Support request sent!".equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertEquals("Support request sent!", ShadowToast.getTextOfLatestToast());
        // The app's version name and code are read here, because the support text sent to the
        // server must include both.
        android.content.pm.PackageInfo info = w.getPackageManager().getPackageInfo(w.getPackageName(), 0);
        synchronized (Host.server().store) {
            // The request text must hold the email and message together, then the version lines in
            // this form.
            assertTrue(Host.server().store.reviews.stream().anyMatch(m -> m.get("text").contains("xena.fox@example.com\n\nMy photos do not show up")
                    && m.get("text").contains("Version Name: " + info.versionName + "\nVersion Number: " + info.versionCode)));
        }
    }

    @Test
    public void termsOfServiceOpenFromWelcome() {
        Activity w = welcome(new Intent(Intent.ACTION_MAIN));
        click(Host.field(w, "welcomeView2"), "lblTerms");
        Activity terms = next(w);
        assertEquals(LaunchTOSActivity.class, terms.getClass());
        // The terms screen must show the full terms string from the app's resources.
        assertTrue(Host.text(terms).contains(s(R.string.terms_of_service_text)));
    }

    @Test
    public void welcomeScreenErrors() throws Exception {
        Activity w = welcome(new Intent(Intent.ACTION_MAIN));
        Object view = Host.field(w, "welcomeView2");
        // Tapping join reveals the access code field and its next button on the same welcome view.
        click(view, "flJoin");
        // An empty code and an unknown code both get a toast, and the unknown code gets the
        // failed-to-connect text.
        String[][] cases = {{"", s(R.string.access_code_empty_access_code)}, {"NOSUCH42", s(R.string.access_code_failed_to_connect)}};
        for (String[] c : cases) {
            type(view, "txtAccessCode", c[0]);
            click(view, "flAccessCodeNext");
            Host.settle(() -> c[1].equals(ShadowToast.getTextOfLatestToast()), 10000);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        String[] owner = Host.account("Yara Bell", "yara.bell@example.com", "secret1");
        Host.album(owner, "Ski Trip", "SKI2024");
        // The server address is read from a system property, and its port is replaced by one taken
        // from a socket that closes at the end of the try. Nothing listens there, so the request
        // cannot connect.
        String base = System.getProperty("photoapp.server");
        try (java.net.ServerSocket gone = new java.net.ServerSocket(0)) {
            System.setProperty("photoapp.server", base.substring(0, base.lastIndexOf(':') + 1) + gone.getLocalPort());
        }
        try {
            // The toasts are reset, so that the wait below sees a new toast and not the one left
            // from the earlier cases.
            ShadowToast.reset();
            type(view, "txtAccessCode", "SKI2024");
            click(view, "flAccessCodeNext");
            Host.settle(() -> ShadowToast.getTextOfLatestToast() != null, 20000);
            assertEquals(s(R.string.access_code_failed_to_connect), ShadowToast.getTextOfLatestToast());
        } finally {
            // The address is restored in finally, so that the server is reached again even if the
            // assertion fails.
            System.setProperty("photoapp.server", base);
        }
        assertNull(Shadows.shadowOf(w).getNextStartedActivity());

        click(view, "llSupport");
        Dialog support = ShadowDialog.getLatestDialog();
        type(support, "txtSupport", "Help");
        click(support, "lblSend");
        // No wait beyond click's 800 ms is used, so the dialog's checks must show their toasts
        // during or just after the tap.
        assertEquals("Please enter a valid email address", ShadowToast.getTextOfLatestToast());
        type(support, "txtEmail", "zoe.park@example.com");
        type(support, "txtSupport", "");
        click(support, "lblSend");
        assertEquals("Please enter your support request", ShadowToast.getTextOfLatestToast());
        // After a rejected send the support dialog stays open.
        assertTrue(support.isShowing());
    }

    private static String s(int id) {
        // Resource text is read from the running application, so the expected text follows the
        // app's strings.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Welcome -> "join" -> the access code -> the join screen. */
    private static Activity joinScreen(String code) {
        // Starts with a plain launcher intent, so the app routes to the welcome screen.
        Activity w = welcome(new Intent(Intent.ACTION_MAIN));
        Object view = Host.field(w, "welcomeView2");
        click(view, "flJoin");
        type(view, "txtAccessCode", code);
        click(view, "flAccessCodeNext");
        return next(w);
    }

    /** Welcome -> "I have an account" -> the log-in screen. */
    private static Activity loginScreen() {
        Activity w = welcome(new Intent(Intent.ACTION_MAIN));
        // The existing-account entry on the welcome view leads to the log-in screen.
        click(Host.field(w, "welcomeView2"), "llExisting");
        Activity login = next(w);
        assertEquals(LaunchLoginActivity.class, login.getClass());
        return login;
    }
}
