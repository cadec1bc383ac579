/*
 * Drives the guest list, guest invites, profile editing, log out and the intro tutorial through
 * their real screens under Robolectric, checking the results against an in-process server store.
 * Each test sets up accounts, albums and memberships with direct API posts through Host. It then
 * opens a screen with openAlbum and its callers and acts on views found by their text or by a
 * named field. Asynchronous work is awaited with Host.settle polling, and a condition that never
 * holds is used as a timed pause. Results are read from Host.server().store while holding its
 * lock, or from toasts and result codes.
 */
package com.galtatec.PhotoApp;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import com.galtatec.PhotoApp.Common.Activities.BaseActivity;
import com.galtatec.PhotoApp.Common.StaticData;
import com.galtatec.PhotoApp.Features.Album.V1.Activities.AlbumMainActivity;
import com.galtatec.PhotoApp.Features.Album.V1.Activities.AlbumProfileCropActivity;
import com.galtatec.PhotoApp.Features.Album.V1.Activities.AlbumProfileEditActivity;
import com.galtatec.PhotoApp.Features.Album.V1.Activities.AlbumProfileSelectImageActivity;
import com.galtatec.PhotoApp.Features.Guests.V1.Activities.FacebookInviteActivity;
import com.galtatec.PhotoApp.Features.Guests.V1.Activities.FacebookInviteMessageActivity;
import com.galtatec.PhotoApp.Features.Guests.V1.Activities.GuestListActivity;
import com.galtatec.PhotoApp.Features.Guests.V1.Activities.GuestsInviteEmailActivity;
import com.galtatec.PhotoApp.Features.Guests.V1.ContactsRecycler.ContactHeaderView;
import com.galtatec.PhotoApp.Features.Launch.V1.Activities.LaunchWelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import photoapp.server.Store;

/** The guest list and guest management, invites by e-mail and Facebook, profile and picture, log out, the intro. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class GuestProfileJobsTest {
    /**
     * Runs before every test, so each test starts from Host.prepareDevice and then creates every
     * account and album it uses itself.
     */
    @Before
    public void setUp() {
        Host.prepareDevice();
    }

    /**
     * The creator opens the guest list after a second account joins by access code; the creator
     * should appear under Hosts with the creator label and the joiner under Registered Guests.
     */
    @Test
    public void seeWhoIsInTheAlbum() {
        // Host.account yields the pair the helpers below rely on: index 0 is sent as user_id and
        // index 1 as oauth_token.
        String[] me = Host.account("Gina Host", "gina.host@example.com", "secret1");
        // The returned value is the event id that every later API post and lookup uses; the third
        // argument is the access code guests pass to join.
        String event = Host.album(me, "Gina Picnic", "GINA44");
        join(Host.account("Paul Guest", "paul.guest@example.com", "secret1"), "GINA44");
        Activity list = guestList(me, event);
        String t = Host.text(list);
        assertTrue(t, t.contains("Hosts") && t.contains("You - Album Creator") && t.contains("Registered Guests") && t.contains("Paul Guest"));
    }

    /**
     * A viewer who only joined sees the same sections, but no card offers Promote, Block or
     * Remove.
     */
    @Test
    public void aPlainGuestSeesTheListWithoutHostActions() {
        String[] host = Host.account("Nora Host", "nora.host@example.com", "secret1");
        String event = Host.album(host, "Nora Night", "NORA44");
        String[] me = Host.account("Pia Guest", "pia.guest@example.com", "secret1");
        join(me, "NORA44");
        join(Host.account("Quinn Guest", "quinn.guest@example.com", "secret1"), "NORA44");
        Activity list = guestList(me, event);
        String t = Host.text(list);
        assertTrue(t, t.contains("Hosts") && t.contains("Nora Host") && t.contains("Registered Guests") && t.contains("Quinn Guest"));
        assertFalse(t, t.contains("Promote") || t.contains("Block") || t.contains("Remove"));
    }

    /**
     * The guest opens the invite screen while still a member, then the host deletes her through
     * the API, so the later Guest List tap loads for someone no longer in the album and must end
     * in the refusal toast.
     */
    @Test
    public void listRefusedToAGuestRemovedMeanwhile() {
        String[] me = Host.account("Vera Host", "vera.host@example.com", "secret1");
        String event = Host.album(me, "Vera Venue", "VERA44");
        String[] una = Host.account("Una Guest", "una.guest@example.com", "secret1");
        join(una, "VERA44");
        Activity list = invitePage(una, event);
        // The invitee id is looked up just before the delete, because member returns null once the
        // record is gone.
        Host.post("/api/guest/delete", "event_id", event, "invitee_id", member(event, "una.guest@example.com").inviteeId, "oauth_token", me[1], "user_id", me[0]);
        click(list, "Guest List");
        String refused = "Unable to retrieve guest list at this time. Please try again.";
        // The toast comes from an asynchronous request, so its text is polled for up to ten
        // seconds instead of read at once.
        assertTrue(Host.settle(() -> refused.equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    /**
     * Exercises each card action in turn (promote, demote, block, unblock, remove) and checks each
     * one in the server store, not only on screen.
     */
    @Test
    public void manageGuests() {
        String[] me = Host.account("Hana Host", "hana.host@example.com", "secret1");
        String event = Host.album(me, "Hana Party", "HANA45");
        join(Host.account("Rita Guest", "rita.guest@example.com", "secret1"), "HANA45");
        join(Host.account("Carl Cohost", "carl.cohost@example.com", "secret1"), "HANA45");
        join(Host.account("Ben Blocked", "ben.blocked@example.com", "secret1"), "HANA45");
        // Carl is made a host through the API before the list opens, so his card offers Demote
        // rather than Promote.
        promote(me, event, "carl.cohost@example.com");
        // The invite string uses the "Name <address>" form; Ivan has no account, so member matches
        // him by the invite's own email.
        invite(me, event, "Ivan Invitee <ivan.invitee@example.com>");
        Activity list = guestList(me, event);
        click(action(list, "Rita Guest", "Promote"));
        // After promote the member's admin flag reads "A"; after demote it reads "N".
        assertTrue(Host.settle(() -> "A".equals(member(event, "rita.guest@example.com").admin), 10000));
        click(action(list, "Carl Cohost", "Demote"));
        assertTrue(Host.settle(() -> "N".equals(member(event, "carl.cohost@example.com").admin), 10000));
        click(action(list, "Ben Blocked", "Block"));
        assertTrue(Host.settle(() -> member(event, "ben.blocked@example.com").blocked, 10000));
        // A blocked member moves into a Blocked Users section, and the Unblock button is looked up
        // there next.
        assertTrue(Host.text(list), Host.settle(() -> Host.text(list).contains("Blocked Users"), 5000));
        click(action(list, "Ben Blocked", "Unblock"));
        assertTrue(Host.settle(() -> !member(event, "ben.blocked@example.com").blocked, 10000));
        click(action(list, "Ivan Invitee", "Remove"));
        // Removal deletes the whole member record, so the lookup returns null rather than a
        // flagged entry.
        assertTrue(Host.settle(() -> member(event, "ivan.invitee@example.com") == null, 10000));
        assertFalse(Host.text(list).contains("Ivan Invitee"));
    }

    /**
     * Every button is captured while the list still shows four members, and then the server
     * removes them all, so each tap reaches a server that refuses; the app must show a refusal
     * toast for each and reload the list without them.
     */
    @Test
    public void changesTheServerRefusesAreUndone() {
        String[] me = Host.account("Olga Host", "olga.host@example.com", "secret1");
        String event = Host.album(me, "Olga Gala", "OLGA45");
        join(Host.account("Rex Guest", "rex.guest@example.com", "secret1"), "OLGA45");
        join(Host.account("Hal Cohost", "hal.cohost@example.com", "secret1"), "OLGA45");
        join(Host.account("Bo Blocked", "bo.blocked@example.com", "secret1"), "OLGA45");
        promote(me, event, "hal.cohost@example.com");
        // Bo is blocked directly through the API so that his card shows Unblock when the list
        // first loads.
        Host.post("/api/user/block", "event_id", event, "block_user_id", member(event, "bo.blocked@example.com").userId, "oauth_token", me[1], "user_id", me[0]);
        invite(me, event, "Ida Invitee <ida.invitee@example.com>");
        Activity list = guestList(me, event);
        // The buttons are taken now because the reloads after the refusals remove these cards.
        View[] buttons = {action(list, "Rex Guest", "Block"), action(list, "Hal Cohost", "Demote"), action(list, "Bo Blocked", "Unblock"), action(list, "Ida Invitee", "Remove")};
        // another host removes them all meanwhile
        for (String email : new String[]{"rex.guest@example.com", "hal.cohost@example.com", "bo.blocked@example.com", "ida.invitee@example.com"})
            Host.post("/api/guest/delete", "event_id", event, "invitee_id", member(event, email).inviteeId, "oauth_token", me[1], "user_id", me[0]);
        // performClick is called directly, without the click helper's pause, so the four requests
        // go out back to back.
        for (View b : buttons) b.performClick();
        // Waits for all four toasts and Bo's card to vanish; the outcome is not asserted here,
        // because the checks that follow cover it.
        Host.settle(() -> ShadowToast.shownToastCount() >= 4 && !Host.text(list).contains("Bo Blocked"), 15000);
        assertTrue(ShadowToast.showedToast("Unable to Block this user."));
        assertTrue(ShadowToast.showedToast("Unable to Demote this user."));
        assertTrue(ShadowToast.showedToast("Unable to Unblock this user."));
        // ShadowToast.showedToast matches exact text, so this message keeps its lack of a final
        // period.
        assertTrue(ShadowToast.showedToast("Unable to Remove this user"));
        Host.settle(() -> false, 3000); // the four reloads land
        String t = Host.text(list);
        assertFalse(t, t.contains("Rex Guest") || t.contains("Hal Cohost") || t.contains("Bo Blocked") || t.contains("Ida Invitee"));
    }

    /**
     * Two contacts come from the contacts provider; one is picked from the list and one address is
     * typed, giving two invites whose names and addresses must reach the server and the reloaded
     * guest list.
     */
    @Test
    public void inviteGuestsByEmail() {
        String[] me = Host.account("Ella Host", "ella.host@example.com", "secret1");
        String event = Host.album(me, "Ella Brunch", "ELLA46");
        // Rows for the Email content URI: data1 is the address column of that data kind and
        // display_name is the contact's name.
        Host.provide(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                Map.of("_id", 1, "display_name", "Lena Contact", "data1", "lena.contact@example.com"),
                Map.of("_id", 2, "display_name", "Mark Contact", "data1", "mark.contact@example.com"));
        Activity list = invitePage(me, event);
        // llEmail belongs to the fragment held in inviteFragment, hence the two field reads.
        click((View) Host.field(Host.field(list, "inviteFragment"), "llEmail"));
        Activity invite = Host.follow(list);
        assertEquals(GuestsInviteEmailActivity.class, invite.getClass());
        Host.settle(() -> Host.text(invite).contains("lena.contact@example.com"), 10000);
        // The first child of the first letter header found is its letter TextView, whose colour is
        // checked.
        TextView letter = (TextView) find(invite.getWindow().getDecorView(), ContactHeaderView.class).getChildAt(0);
        assertEquals("the letter headers read dark on their white band", Color.BLACK, letter.getCurrentTextColor());
        click(invite, "lena.contact@example.com");
        type(invite, "typed.guest@example.com");
        // The counter adds the tapped contact and the typed address: 1 + 1 = 2.
        assertTrue(Host.text(invite), Host.text(invite).contains("2 Guests Selected") && Host.text(invite).contains("Send 2 invites"));
        click(invite, "Send 2 invites");
        Host.settle(invite::isFinishing, 10000);
        // 20001 is the result code of the e-mail invite screen; the host and Facebook screens
        // below return 20002 and 20003.
        assertEquals(20001, Shadows.shadowOf(invite).getResultCode());
        // The contact's display name is stored with the invite, so the guest list can show a name
        // rather than the bare address.
        assertEquals("Lena Contact", member(event, "lena.contact@example.com").name);
        assertNotNull(member(event, "typed.guest@example.com"));
        // Handing the result back makes the invite screen reload, after which both invites show
        // under Invited Guests.
        returnTo(invite, list);
        Host.settle(() -> Host.text(list).contains("Lena Contact"), 15000);
        assertTrue(Host.text(list), Host.text(list).contains("Invited Guests") && Host.text(list).contains("typed.guest@example.com"));
    }

    /**
     * No contacts are provided, so only typed addresses can be picked, which lets the empty-send
     * and invalid-address toasts be checked before one valid host invite goes out.
     */
    @Test
    public void inviteHostsAndItsMessages() {
        String[] me = Host.account("Ada Host", "ada.host@example.com", "secret1");
        String event = Host.album(me, "Ada Dinner", "ADA46");
        // A URI with no rows leaves the contact list empty.
        Host.provide(ContactsContract.CommonDataKinds.Email.CONTENT_URI);
        Activity list = invitePage(me, event);
        click((View) Host.field(Host.field(list, "inviteFragment"), "llAdmin"));
        Activity invite = Host.follow(list);
        click(invite, "Send 0 invites");
        assertEquals("Please select hosts to invite", ShadowToast.getTextOfLatestToast());
        // A malformed address is refused with a toast and not added, which is why the button later
        // reads "Send 1 invites".
        type(invite, "not-an-email");
        assertEquals("Please enter a valid email", ShadowToast.getTextOfLatestToast());
        type(invite, "new.cohost@example.com");
        click(invite, "Send 1 invites");
        Host.settle(invite::isFinishing, 10000);
        assertEquals(20002, Shadows.shadowOf(invite).getResultCode());
        // Hosts invited this way are stored with admin "A" straight away.
        assertEquals("A", member(event, "new.cohost@example.com").admin);
    }

    /**
     * Links a Facebook account to the host, picks a friend, tries empty selections on both
     * screens, then sends a message and checks the invite recorded by the server and the member it
     * adds.
     */
    @Test
    public void inviteFacebookFriends() {
        String[] me = Host.account("Finn Host", "finn.host@example.com", "secret1");
        String event = Host.album(me, "Finn Fest", "FINN47");
        Store.FbUser fb;
        // Every read and write of the store in this class holds the store's own lock.
        synchronized (Host.server().store) {
            // The returned FbUser's id is later expected as the owner of the recorded invite.
            fb = Host.server().store.setFacebook("200047", "Finn Host", "finn.host@example.com");
        }
        Activity list = invitePage(me, event);
        click((View) Host.field(Host.field(list, "inviteFragment"), "llFB"));
        // The Facebook screen is started only after asynchronous work, so the next started
        // activity is polled for before following it.
        Host.settle(() -> Shadows.shadowOf(list).peekNextStartedActivity() != null, 10000);
        Activity friends = Host.follow(list);
        assertEquals(FacebookInviteActivity.class, friends.getClass());
        Host.settle(() -> Host.text(friends).contains("Maria Lopez"), 10000);
        click(friends, "Send 0 invites");
        assertEquals("Please select friends to invite first!", ShadowToast.getTextOfLatestToast());
        click(friends, "Maria Lopez");
        click(friends, "Send 1 invites");
        Activity message = Host.follow(friends);
        assertEquals(FacebookInviteMessageActivity.class, message.getClass());
        // The message screen arrives with the chosen friend selected, so this tap clears her and
        // the button reads 0 guests.
        click(message, "Maria Lopez");
        click(message, "Send Invite to 0 guests");
        assertEquals("Please select at least 1 friend to invite.", ShadowToast.getTextOfLatestToast());
        click(message, "Maria Lopez");
        ((TextView) Host.field(message, "etMessage")).setText("Come see the photos");
        click(message, "Send Invite to 1 guests");
        Host.settle(message::isFinishing, 15000);
        assertEquals(20003, Shadows.shadowOf(message).getResultCode());
        // Facebook members are found by the "fb:" prefix plus their Facebook id rather than by
        // email.
        Host.settle(() -> member(event, "fb:100001") != null, 10000);
        synchronized (Host.server().store) {
            // The last entry of fbInvites is the invite this test produced; owner, tags (the
            // friend id) and message are checked.
            Map<String, String> sent = Host.server().store.fbInvites.get(Host.server().store.fbInvites.size() - 1);
            assertEquals(fb.id, sent.get("owner"));
            assertEquals("100001", sent.get("tags"));
            assertEquals("Come see the photos", sent.get("message"));
        }
        assertEquals("Maria Lopez", member(event, "fb:100001").name);
        // Handing the message screen's result back makes the friend picker finish as well.
        returnTo(message, friends);
        assertTrue(friends.isFinishing());
    }

    /**
     * Changes both names, the e-mail and the password in one save and expects all four stored on
     * the account.
     */
    @Test
    public void editMyProfile() {
        String[] me = Host.account("Nora Old", "nora.old@example.com", "secret1");
        String event = Host.album(me, "Nora Trip", "NORA48");
        Activity edit = editProfile(me, event);
        setField(edit, "fieldFirstName", "Nora");
        setField(edit, "fieldLastName", "Renamed");
        setField(edit, "fieldEmail", "nora.new@example.com");
        // The change-password row is tapped before the old and new password fields are filled.
        click((View) Host.field(edit, "flChangePassword"));
        setField(edit, "fieldOldPassword", "secret1");
        setField(edit, "fieldNewPassword", "secret22");
        click((View) Host.field(edit, "saveBtn"));
        Host.settle(edit::isFinishing, 10000);
        // 30000001 is the result code the editor sets when saving.
        assertEquals(30000001, Shadows.shadowOf(edit).getResultCode());
        // The server update can land after the screen finishes, so the last name is polled before
        // the other fields are read.
        Host.settle(() -> "Renamed".equals(user(me[0]).last), 10000);
        Store.User u = user(me[0]);
        assertEquals("Nora", u.first);
        assertEquals("nora.new@example.com", u.email);
        assertEquals("secret22", u.password);
    }

    /**
     * Walks the editor's checks in order, fixing each before triggering the next, then covers the
     * two server refusals and a save where the e-mail is refused while the password goes through.
     */
    @Test
    public void profileMessages() {
        String[] me = Host.account("Walt Check", "walt.check@example.com", "secret1");
        Host.account("Taken Mail", "taken.mail@example.com", "secret1");
        String event = Host.album(me, "Walt Walk", "WALT48");
        Activity edit = editProfile(me, event);
        View save = Host.field(edit, "saveBtn");
        setField(edit, "fieldFirstName", "");
        click(save);
        assertEquals("Please enter a first name", ShadowToast.getTextOfLatestToast());
        setField(edit, "fieldFirstName", "Walter");
        // 26 letters here, together with the 6 of "Walter", bring up the name length message.
        setField(edit, "fieldLastName", "Abcdefghijklmnopqrstuvwxyz");
        click(save);
        assertEquals("Your name must be less than 30 characters in length", ShadowToast.getTextOfLatestToast());
        setField(edit, "fieldLastName", "Check");
        setField(edit, "fieldEmail", "walt.check@");
        click(save);
        assertEquals("Please enter a valid email address", ShadowToast.getTextOfLatestToast());
        setField(edit, "fieldEmail", "walt.check@example.com");
        click((View) Host.field(edit, "flChangePassword"));
        setField(edit, "fieldOldPassword", "secret1");
        // Three characters, below the six the message asks for.
        setField(edit, "fieldNewPassword", "abc");
        click(save);
        assertEquals("Your new password must be at least 6 characters in length", ShadowToast.getTextOfLatestToast());
        // The new password now equals the old one, which brings up the different-password message.
        setField(edit, "fieldNewPassword", "secret1");
        click(save);
        assertEquals("Your new password must be different from your old password.", ShadowToast.getTextOfLatestToast());
        // The local checks pass with a wrong current password, so the server refuses and the
        // stored password stays secret1.
        setField(edit, "fieldOldPassword", "wrong-one");
        setField(edit, "fieldNewPassword", "secret99");
        click(save);
        Host.settle(() -> "Unable to update your password, please double check your current password".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("Unable to update your password, please double check your current password", ShadowToast.getTextOfLatestToast());
        assertEquals("secret1", user(me[0]).password);
        // This address belongs to the account made at the start of this test, so the server
        // refuses it and the editor stays open.
        setField(edit, "fieldEmail", "taken.mail@example.com");
        click(save);
        Host.settle(() -> "Unable to update email at this time. Please try again".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("walt.check@example.com", user(me[0]).email);
        assertFalse(edit.isFinishing());
        // Resends the taken address together with a valid password change: the password is stored,
        // the e-mail is not, and the loading dialog is closed afterwards.
        setField(edit, "fieldEmail", "taken.mail@example.com");
        setField(edit, "fieldOldPassword", "secret1");
        setField(edit, "fieldNewPassword", "secret99");
        click(save);
        Host.settle(() -> "secret99".equals(user(me[0]).password), 10000);
        assertEquals("a refused e-mail still lets the new password through", "secret99", user(me[0]).password);
        assertEquals("walt.check@example.com", user(me[0]).email);
        assertFalse(Host.<android.app.Dialog>field(edit, "loadingSpinner").isShowing());
    }

    /**
     * Writes a JPEG into the app's files directory and lists it as a MediaStore image. The test
     * then picks it in the gallery, crops it and saves, and checks that the server holds a square
     * image at the URL the account reports.
     */
    @Test
    public void changeMyProfilePicture() throws Exception {
        String[] me = Host.account("Pia Picture", "pia.picture@example.com", "secret1");
        String event = Host.album(me, "Pia Portraits", "PIA49");
        File photo = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "pia.jpg");
        // A 400 by 300 image is not square, so a square stored file shows the crop was applied.
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(400, 300, java.awt.image.BufferedImage.TYPE_INT_RGB);
        javax.imageio.ImageIO.write(img, "jpg", photo);
        // The columns mimic a MediaStore image row; _data points at the file written above.
        Host.provide(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Map.of("_id", 7, "bucket_id", "1", "bucket_display_name", "Camera",
                "_data", photo.getPath(), "mime_type", "image/jpeg", "date_modified", 1, "date_added", 1, "_display_name", "pia.jpg", "_size", photo.length()));
        Activity edit = editProfile(me, event);
        click((View) Host.field(edit, "profileImage"));
        Activity gallery = Host.follow(edit);
        assertEquals(AlbumProfileSelectImageActivity.class, gallery.getClass());
        android.support.v7.widget.RecyclerView grid = find(gallery.getWindow().getDecorView(), android.support.v7.widget.RecyclerView.class);
        // The gallery grid fills asynchronously, so its first cell is only clicked once it exists.
        Host.settle(() -> grid.getChildCount() > 0, 10000);
        click(grid.getChildAt(0));
        Activity crop = Host.follow(gallery);
        assertEquals(AlbumProfileCropActivity.class, crop.getClass());
        // The crop view loads the image asynchronously; saving before a drawable is set would have
        // nothing to crop.
        Host.settle(() -> ((android.widget.ImageView) Host.field(crop, "imageView")).getDrawable() != null, 10000);
        click((View) Host.field(crop, "lblSave"));
        Host.settle(crop::isFinishing, 10000);
        // Results are passed back one step at a time: crop to gallery, which then finishes, then
        // gallery to editor.
        returnTo(crop, gallery);
        assertTrue(gallery.isFinishing());
        returnTo(gallery, edit);
        click((View) Host.field(edit, "saveBtn"));
        // The result code is checked right after the click, before waiting for the upload to reach
        // the account.
        assertEquals(30000001, Shadows.shadowOf(edit).getResultCode());
        Host.settle(() -> user(me[0]).picUrl != null, 10000);
        String url = user(me[0]).picUrl;
        // The user endpoint reports the same URL as profile_picture.
        assertEquals(url, Host.post("/api/user", "id", me[0], "oauth_token", me[1], "user_id", me[0]).getAsJsonObject("user").get("profile_picture").getAsString());
        java.awt.image.BufferedImage cropped;
        synchronized (Host.server().store) {
            // The store keys files by the part after "/files/", whose 7 characters are skipped: a
            // URL ending "/files/abc" gives the key "abc".
            cropped = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(Host.server().store.files.get(url.substring(url.indexOf("/files/") + 7))));
        }
        assertEquals("the square crop", cropped.getWidth(), cropped.getHeight());
    }

    /**
     * Logging out from the editor must open the welcome screen, clear the stored user id, and keep
     * the app on the welcome screen when it is launched again.
     */
    @Test
    public void logOut() {
        String[] me = Host.account("Leo Leaving", "leo.leaving@example.com", "secret1");
        String event = Host.album(me, "Leo Lunch", "LEO50");
        Activity edit = editProfile(me, event);
        click(edit, "Logout");
        Activity welcome = Host.follow(edit);
        assertEquals(LaunchWelcomeActivity.class, welcome.getClass());
        assertNull(StaticData.userID());
        Host.settle(() -> false, 500);
        // A fresh launch landing on the welcome screen shows the signed-out state outlived the
        // previous screens.
        Activity again = launchApp();
        assertEquals(LaunchWelcomeActivity.class, again.getClass());
    }

    /**
     * The intro must appear on first launch, close after five Next taps and Finish, and reopen
     * from the sidebar.
     */
    @Test
    public void introTutorial() {
        String[] me = Host.account("Ivy Intro", "ivy.intro@example.com", "secret1");
        Host.signIn(me, Host.album(me, "Ivy Island", "IVY51"));
        Activity main = launchApp();
        Host.settle(() -> tutorial(main) != null, 10000);
        DialogFragment intro = tutorial(main);
        assertNotNull("the intro shows on first run", intro);
        // Finish is looked up only after the five Next taps, on the page they lead to.
        for (int i = 0; i < 5; i++) click(find(intro.getView(), "Next"));
        click(find(intro.getView(), "Finish"));
        assertNull(tutorial(main));
        click((View) Host.field(Host.field(main, "sidebar"), "sidebarIntro"));
        assertNotNull("the sidebar shows it again", tutorial(main));
    }

    //<editor-fold desc="Steps">
    private static DialogFragment tutorial(Activity main) {
        // The fragment counts only while it is added, so one that is still registered under the
        // tag but not added reads as null.
        DialogFragment f = (DialogFragment) main.getFragmentManager().findFragmentByTag("tutorial_fragment");
        return f != null && f.isAdded() ? f : null;
    }

    /**
     * Joins through the API with the album's access code, as the given account.
     */
    private static void join(String[] account, String code) {
        Host.post("/api/user/join_event", "access_code", code, "oauth_token", account[1], "user_id", account[0]);
    }

    /**
     * The emails string is passed through unchanged, so it may use the "Name <address>" form.
     */
    private static void invite(String[] host, String event, String emails) {
        Host.post("/api/guest/add", "event_id", event, "emails", emails, "oauth_token", host[1], "user_id", host[0]);
    }

    /**
     * Makes the member with this e-mail a host of the event, acting as the given host.
     */
    private static void promote(String[] host, String event, String email) {
        Host.post("/api/guest/add_admin", "event_id", event, "admin_email", email, "oauth_token", host[1], "user_id", host[0]);
    }

    /**
     * Launches the entry activity and polls for up to 30 seconds until it starts its next screen;
     * the one-element array lets the lambda hand that screen back.
     */
    private static Activity launchApp() {
        Activity splash = Host.launch(BaseActivity.class, new Intent(Intent.ACTION_MAIN));
        final Activity[] next = new Activity[1];
        Host.settle(() -> (next[0] = Host.follow(splash)) != null, 30000);
        return next[0];
    }

    /**
     * Signs in before launching so the app opens the album feed, then waits until the user, the
     * user's events and the event are loaded. The feed must also have stopped refreshing and show
     * the event title, followed by a further one-second pause.
     */
    private static Activity openAlbum(String[] me, String event) {
        Host.signIn(me, event);
        Activity main = launchApp();
        assertEquals(AlbumMainActivity.class, main.getClass());
        Object feed = Host.field(main, "pullToRefreshView");
        // The getters are called with null arguments throughout, as they are here.
        Host.settle(() -> StaticData.userData().getUserEvents(null, null) != null && StaticData.eventData().getEvent(null, null) != null
                && StaticData.userData().getUser(null, null) != null && !((com.galtatec.PhotoApp.Common.Views.PullToRefreshView) feed).isRefreshing()
                && Host.text(main).contains(StaticData.eventData().getEvent(null, null).getTitle()), 15000);
        Host.settle(() -> false, 1000);
        return main;
    }

    /** The invite screen, from the nav bar's invite button (admins land on the invite tab). */
    private static Activity invitePage(String[] me, String event) {
        // flInvite sits inside the albumNavBar field, hence the nested field reads.
        Activity main = openAlbum(me, event);
        click((View) Host.field(Host.field(main, "albumNavBar"), "flInvite"));
        Activity list = Host.follow(main);
        assertEquals(GuestListActivity.class, list.getClass());
        return list;
    }

    /**
     * Switches to the Guest List tab and waits up to 20 seconds for the Registered Guests section,
     * which marks the loaded list.
     */
    private static Activity guestList(String[] me, String event) {
        Activity list = invitePage(me, event);
        click(list, "Guest List");
        Host.settle(() -> Host.text(list).contains("Registered Guests"), 20000);
        return list;
    }

    /** The profile editor: sidebar profile row, then the header's edit button. */
    private static Activity editProfile(String[] me, String event) {
        // Taps the sidebar's profile row until the header's action reads GO_TO_EDIT_PROFILE, then
        // uses the header's right button to open the editor.
        Activity main = openAlbum(me, event);
        Object header = Host.field(main, "albumHeader");
        // the feed's own loading may still set the header back to the album: open my profile until it shows
        Host.settle(() -> {
            if (Host.field(header, "editAlbumAction") == com.galtatec.PhotoApp.Features.Album.V1.Main.AlbumAction.GO_TO_EDIT_PROFILE) return true;
            ((View) Host.field(Host.field(main, "sidebar"), "sideBarProfile")).performClick();
            return false;
        }, 10000);
        click((View) Host.field(header, "flRight"));
        Activity edit = Host.follow(main);
        assertEquals(AlbumProfileEditActivity.class, edit.getClass());
        return edit;
    }

    /** The action (e.g. "Promote") on the guest's card. */
    private static View action(Activity list, String guest, String action) {
        // Finds the guest's name, climbs to the enclosing CardView and searches only that card for
        // the action text, so equal button labels on other cards are never matched.
        View card = find(list.getWindow().getDecorView(), guest);
        assertNotNull(guest + " in " + Host.text(list), card);
        while (!(card instanceof android.support.v7.widget.CardView)) card = (View) card.getParent();
        View button = find(card, action);
        assertNotNull(action + " on " + guest, button);
        while (!button.hasOnClickListeners()) button = (View) button.getParent();
        return button;
    }

    /**
     * Puts the address into the search field without submitting it, then the plus icon adds it as
     * a recipient or shows the invalid-address toast.
     */
    private static void type(Activity invite, String email) {
        ((SearchView) Host.field(invite, "searchView")).setQuery(email, false);
        click((View) Host.field(invite, "plusIcon"));
    }

    /**
     * Each named field holds an object whose txtField is the TextView that gets the text.
     */
    private static void setField(Activity a, String field, String text) {
        ((TextView) Host.field(Host.field(a, field), "txtField")).setText(text);
    }

    /** Hands the finished screen's result back to the screen that started it, as Android does. */
    private static void returnTo(Activity child, Activity parent) {
        // Only a finishing screen has a final result to hand back.
        assertTrue(child.isFinishing());
        // The child's own starting intent is passed so the parent can match the result to the
        // request that started it.
        Shadows.shadowOf(parent).receiveResult(child.getIntent(), Shadows.shadowOf(child).getResultCode(), Shadows.shadowOf(child).getResultIntent());
        // A short pause lets the parent start reacting to the result before the caller checks the
        // screen.
        Host.settle(() -> false, 300);
    }

    /**
     * Finds an event member by key: members with an account are matched by that account's e-mail,
     * others by the invite's e-mail, ignoring case, and a key "fb:<id>" matches the Facebook id.
     * It returns null when nothing matches.
     */
    private static Store.Member member(String event, String key) {
        synchronized (Host.server().store) {
            Store store = Host.server().store;
            for (Store.Member m : store.events.get(event).members) {
                Store.User u = m.userId == null ? null : store.users.get(m.userId);
                String email = u != null ? u.email : m.email;
                if (key.equalsIgnoreCase(email) || key.equals("fb:" + m.fbId)) return m;
            }
            return null;
        }
    }

    /**
     * Reads the stored account with this id while holding the store lock.
     */
    private static Store.User user(String id) {
        synchronized (Host.server().store) {
            return Host.server().store.users.get(id);
        }
    }

    /** Clicks the view showing this text (or its nearest clickable parent). */
    private static void click(Activity a, String text) {
        // Fails with the whole screen text when no visible view shows the text, which makes a
        // missing label easy to spot.
        View v = find(a.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text + " in " + Host.text(a), v);
        click(v);
    }

    private static void click(View v) {
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        Host.settle(() -> false, 400);
    }

    /**
     * Searches depth-first and returns the first match. Views that are not VISIBLE are skipped
     * along with their children, and only TextViews whose text exactly equals the given string
     * count.
     */
    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    /**
     * Unlike the text search, this one ignores visibility and returns the first view of the type
     * in depth-first order.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = find(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        return null;
    }
    //</editor-fold>
}
