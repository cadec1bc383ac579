/*
 * Robolectric tests for creating, switching, joining, removing and editing albums, changing an
 * album's cover and showing its info. Screens are driven by the visible views that show a given
 * text or hint, not by field names. A tap goes to the nearest view with a click listener, and each
 * started activity is followed through Host. Data is set up through Host.account, Host.album and
 * Host.post to the test server's API. Results are checked in the shown text or in the server's
 * store, read while holding its lock. Host.TaskStack is a shadow for every test, the camera test
 * adds PhotoCamera, and returnTo hands activity results back by hand.
 */
package com.galtatec.PhotoApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtatec.PhotoApp.Common.Activities.BaseActivity;
import com.galtatec.PhotoApp.Features.Album.V1.Activities.AlbumMainActivity;
import com.galtatec.PhotoApp.Features.Album.V1.Activities.AlbumSwitchEventActivity;
import com.galtatec.PhotoApp.Features.CreateAlbum.Activities.CreateCreateEventActivity;
import com.galtatec.PhotoApp.Features.CreateAlbum.Views.AccessCodeSuggestionsDialog;
import com.galtatec.PhotoApp.Features.Launch.V1.Activities.LaunchSwitchEventActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import photoapp.server.Store;

/** Create, open, join, remove, edit an album, change its cover, view its info. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.TaskStack.class)
public class AlbumJobsTest {
    @Before
    public void setUp() {
        // Runs before every test, and each test then builds its own accounts and albums.
        Host.prepareDevice();
    }

    @Test
    public void createAlbumFromWelcomeThroughAccountCreation() {
        // The launch gives the splash, and next gives the welcome screen it routes to.
        Activity welcome = next(Host.launch(BaseActivity.class, new Intent(Intent.ACTION_MAIN)));
        // The create-album entry shows no text, so it is found by the drawable resource its image
        // was created from.
        tap(find(welcome, v -> v instanceof ImageView && ((ImageView) v).getDrawable() != null
                && Shadows.shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == R.drawable.createarinfo));
        Activity account = next(welcome);
        tap(text(account, R.string.create_or_login_create_text));
        type(text(account, R.string.create_name_placeholder), "Dana Creator");
        type(text(account, R.string.placeholder_enter_email), "dana.creator@example.com");
        type(text(account, R.string.placeholder_enter_password), "secret1");
        tap(text(account, R.string.create_button_label));
        Activity create = next(account);
        assertEquals(CreateCreateEventActivity.class, create.getClass());
        // The album list must also have been started and recorded after the create screen.
        assertEquals(LaunchSwitchEventActivity.class.getName(), Shadows.shadowOf(create).getNextStartedActivity().getComponent().getClassName());
        type(text(create, R.string.string_name_of_album), "Dana's Picnic");
        // Index 0 picks the first suggested album type.
        pickType(create, R.string.string_event_type_description, 0);
        // After the type is picked, a dialog shows an option with this text, and the test taps it
        // to stay in the app.
        tap(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof TextView && "Stay on PhotoApp".equals(((TextView) v).getText().toString())));
        type(text(create, R.string.string_choose_unique_album_id), "DANAPICNIC");
        // The label shows in a header and on the footer button, and last picks the footer one.
        tap(last(create, R.string.string_create_album));
        Activity feed = next(create);
        assertEquals(AlbumMainActivity.class, feed.getClass());
        Host.settle(() -> Host.text(feed).contains("Dana's Picnic"), 20000);
        assertTrue(Host.text(feed).contains("Dana's Picnic"));
        synchronized (Host.server().store) {
            // The album must be stored under the chosen code with the typed title.
            Store.Event e = Host.server().store.eventByCode("DANAPICNIC");
            assertEquals("Dana's Picnic", e.title);
        }
    }

    @Test
    public void switchToAnotherAlbumFromAnAlbum() throws Exception {
        String[] me = Host.account("Sam Switcher", "sam.switcher@example.com", "secret1");
        String alpha = Host.album(me, "Alpha Trip", "ALPHATRIP1");
        String beta = Host.album(me, "Beta Party", "BETAPARTY1");
        String[] guest = Host.account("Gil Guest", "gil.guest@example.com", "secret1");
        // The guest joins with the same fields the app sends, so the album has two members.
        Host.post("/api/user/join_event", "access_code", "BETAPARTY1", "oauth_token", guest[1], "user_id", guest[0], "client_id", "photo_android");
        // One photo from the guest gives the album one photo that counts as new for its creator.
        photo(guest, beta);
        Host.signIn(me, alpha);
        Activity feed = next(Host.launch(BaseActivity.class, new Intent(Intent.ACTION_MAIN)));
        tap(text(feed, R.string.icon_flip));
        Activity list = next(feed);
        assertEquals(AlbumSwitchEventActivity.class, list.getClass());
        Host.settle(() -> Host.text(list).contains("1 New!"), 20000);
        String rows = Host.text(list);
        // (?s) lets .* cross line breaks, and each lone "." matches a one-character line between
        // values. The album with the new photo must come first, with its code, 2 members, 1 photo
        // and the "1 New!" badge, followed by the other album with 1 member and 0 photos.
        assertTrue(rows, rows.matches("(?s).*Beta Party\n.\nBETAPARTY1\n.\n2\n.\n1\n1 New!\nAlpha Trip\n.\nALPHATRIP1\n.\n1\n.\n0\n.*"));
        Host.album(me, "Gamma Fair", "GAMMAFAIR1");
        // This album is added after the list has loaded, so only the pull to refresh can bring it
        // in.
        pull(list);
        Host.settle(() -> Host.text(list).contains("Gamma Fair"), 20000);
        assertTrue(Host.text(list).contains("GAMMAFAIR1"));
        tap(find(list, v -> v instanceof TextView && "Beta Party".equals(((TextView) v).getText().toString())));
        Activity opened = next(list);
        assertEquals(AlbumMainActivity.class, opened.getClass());
        // Picking a row must make it the app's current event.
        assertEquals(beta, com.galtatec.PhotoApp.Common.StaticData.eventID());
        Host.settle(() -> Host.text(opened).contains("Beta Party"), 20000);
        assertTrue(Host.text(opened).contains("Beta Party"));
    }

    @Test
    public void joinAnotherAlbumByCode() {
        String[] owner = Host.account("Olga Owner", "olga.owner@example.com", "secret1");
        String wedding = Host.album(owner, "Olga's Wedding", "OLGAWED1");
        String[] me = Host.account("Jo Joiner", "jo.joiner@example.com", "secret1");
        Host.signIn(me, null);
        Activity list = next(Host.launch(BaseActivity.class, new Intent(Intent.ACTION_MAIN)));
        assertEquals(LaunchSwitchEventActivity.class, list.getClass());
        // The join entry is matched by its literal text, not a string resource.
        tap(literal(list, "Join Album"));
        type(text(list, R.string.common_access_key), "OLGAWED1");
        tap(text(list, R.string.icon_fa_arrow_right));
        Activity feed = next(list);
        assertEquals(AlbumMainActivity.class, feed.getClass());
        Host.settle(() -> Host.text(feed).contains("Olga's Wedding"), 20000);
        assertTrue(Host.text(feed).contains("Olga's Wedding"));
        synchronized (Host.server().store) {
            // The owner and the joiner make two members.
            assertEquals(2, Host.server().store.events.get(wedding).members.size());
        }
    }

    @Test
    public void removeAlbumsFromMyList() {
        String[] me = Host.account("Rita Remover", "rita.remover@example.com", "secret1");
        String mine = Host.album(me, "Old Reunion", "OLDREUNION1");
        String[] neighbour = Host.account("Ned Neighbour", "ned.neighbour@example.com", "secret1");
        String bbq = Host.album(neighbour, "Neighbour BBQ", "NEDBBQ1");
        // The user joins a neighbour's album, so the list has one album of their own and one
        // joined album.
        Host.post("/api/user/join_event", "access_code", "NEDBBQ1", "oauth_token", me[1], "user_id", me[0], "client_id", "photo_android");
        Host.signIn(me, null);
        Activity list = next(Host.launch(BaseActivity.class, new Intent(Intent.ACTION_MAIN)));
        Host.settle(() -> Host.text(list).contains("Neighbour BBQ"), 20000);
        tap(text(list, R.string.common_edit));
        // Delete buttons show only after Edit is tapped, so the test waits for the delete text.
        Host.settle(() -> Host.text(list).contains(RuntimeEnvironment.getApplication().getString(R.string.md_delete)), 5000);
        tap(text(row(list, "Old Reunion"), R.string.md_delete));
        View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Deleting an album you created asks first, with this message.
        assertTrue(Host.text(confirm).contains("You are the creator of this album. Are you sure you want to delete it?"));
        tap(literal(confirm, "Delete"));
        Host.settle(() -> !Host.text(list).contains("Old Reunion"), 20000);
        // Removing a joined album is tapped with no dialog step, and the test waits for its row to
        // vanish.
        tap(text(row(list, "Neighbour BBQ"), R.string.md_delete));
        Host.settle(() -> !Host.text(list).contains("Neighbour BBQ"), 20000);
        synchronized (Host.server().store) {
            // The created album is gone from the store, while the joined one stays and keeps only
            // its owner.
            assertTrue(!Host.server().store.events.containsKey(mine));
            assertEquals(1, Host.server().store.events.get(bbq).members.size());
        }
    }

    @Test
    public void createAlbumChecksItsFieldsAndOffersFreeIds() {
        String[] other = Host.account("Tia Taken", "tia.taken@example.com", "secret1");
        Host.album(other, "Summer Fest", "SUMMERFEST");
        String[] me = Host.account("Cal Creator", "cal.creator@example.com", "secret1");
        Host.signIn(me, null);
        Activity list = next(Host.launch(BaseActivity.class, new Intent(Intent.ACTION_MAIN)));
        tap(literal(list, "Create Album"));
        Activity create = next(list);
        View go = last(create, R.string.string_create_album);
        // Each assertToast taps Save again. The checks come in this order: name, ID, type, then ID
        // length, then date.
        assertToast(go, "Please enter a valid Album Name");
        type(text(create, R.string.string_name_of_album), "Summer Fest");
        // This toast text matches the app's string exactly as shown.
        assertToast(go, "Please Event a valid Album ID");
        type(text(create, R.string.string_choose_unique_album_id), "SUMF");
        // With the short ID "SUMF" in place, the missing type is reported before the ID's length.
        assertToast(go, string(R.string.error_create_v3_required_type));
        // -1 turns the picker to its last page, the typed-in kind, and the next line types that
        // kind.
        pickType(create, R.string.string_event_type_description, -1);
        type(text(create, R.string.string_event_type_description), "Street festival");
        // Only once a type is given is the 4-character ID rejected for being shorter than 6.
        assertToast(go, "Album ID must be at least 6 characters.");
        type(text(create, R.string.string_choose_unique_album_id), "SUMMERFEST");
        // The first tap on "does not apply" makes a date required and unset, which gives the date
        // error. The second tap turns it back.
        tap(text(create, R.string.string_does_not_apply));
        assertToast(go, string(R.string.error_create_event_invalid_event_date));
        tap(text(create, R.string.string_does_not_apply));
        tap(go);
        // SUMMERFEST is already taken, so saving opens the suggestions dialog. The test waits
        // until it is both latest and showing.
        Host.settle(() -> ShadowDialog.getLatestDialog() instanceof AccessCodeSuggestionsDialog && ShadowDialog.getLatestDialog().isShowing(), 20000);
        View codes = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        tap(literal(codes, "SUMMERFEST1"));
        tap(Host.<View>field(ShadowDialog.getLatestDialog(), "etAccessCode")); // an own id, left blank: the pick is dropped
        // With the pick dropped and no ID typed, Save in the dialog refuses.
        assertToast(text(codes, R.string.label_save), "Please select an Album ID or enter your own.");
        tap(literal(codes, "SUMMERFEST1"));
        tap(text(codes, R.string.label_save));
        Activity feed = next(create);
        assertEquals(AlbumMainActivity.class, feed.getClass());
        synchronized (Host.server().store) {
            Store.Event e = Host.server().store.eventByCode("SUMMERFEST1");
            assertEquals("Summer Fest", e.title);
            // The typed-in type is stored as written.
            assertEquals("Street festival", e.type);
        }
    }

    @Test
    public void joinAndRemoveReportTheirErrors() {
        String[] owner = Host.account("Gus Gone", "gus.gone@example.com", "secret1");
        String gone = Host.album(owner, "Gone Party", "GONEPARTY1");
        String[] me = Host.account("Eve Errors", "eve.errors@example.com", "secret1");
        Host.post("/api/user/join_event", "access_code", "GONEPARTY1", "oauth_token", me[1], "user_id", me[0], "client_id", "photo_android");
        Host.signIn(me, null);
        Activity list = next(Host.launch(BaseActivity.class, new Intent(Intent.ACTION_MAIN)));
        Host.settle(() -> Host.text(list).contains("Gone Party"), 20000);
        tap(literal(list, "Join Album"));
        View arrow = text(list, R.string.icon_fa_arrow_right);
        assertToast(arrow, string(R.string.common_please_enter_access_code));
        type(text(list, R.string.common_access_key), "NOSUCHCODE1");
        // An unknown code gets the server's "does not exist" message.
        assertToast(arrow, "Album does not exist");
        // The owner deletes the album behind the list's back, so the user's later removal of it
        // fails.
        Host.post("/api/user/remove_event", "event_id", gone, "oauth_token", owner[1], "user_id", owner[0], "client_id", "photo_android");
        tap(text(list, R.string.common_edit));
        // This tap does not refresh the list first, so the row is still there to tap, and the
        // failed removal shows this toast.
        assertToast(text(row(list, "Gone Party"), R.string.md_delete), "There was an error removing this event. Please try again");
    }

    @Test
    public void editAlbumFromMyList() {
        String[] me = Host.account("Ed Editor", "ed.editor@example.com", "secret1");
        String id = Host.album(me, "Plain Album", "PLAINALBUM1");
        Host.signIn(me, null);
        Activity list = next(Host.launch(BaseActivity.class, new Intent(Intent.ACTION_MAIN)));
        Host.settle(() -> Host.text(list).contains("Plain Album"), 20000);
        tap(text(list, R.string.common_edit));
        tap(text(row(list, "Plain Album"), R.string.md_edit));
        Activity edit = next(list);
        Host.settle(() -> Host.text(edit).contains("PLAINALBUM1"), 20000);
        type(text(edit, R.string.hint_album_name), "Fancy Album");
        // Index 1 is expected to be the "Birthday" type, as checked below.
        pickType(edit, R.string.hint_album_type, 1);
        tap(text(edit, R.string.hint_event_date));
        // Saving the date dialog unchanged still sets a date, and the shown text is kept to
        // compare with the stored date.
        tap(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.string.label_save));
        String shownDate = text(edit, R.string.hint_event_date).getText().toString();
        type(text(edit, R.string.hint_album_id), "FANCYALBUM1");
        android.widget.AutoCompleteTextView where = (android.widget.AutoCompleteTextView) text(edit, R.string.hint_location);
        where.requestFocus();
        type(where, "Golden Gate");
        // The adapter may still be null while no places have come, so the NullPointerException
        // means "not yet".
        Host.settle(() -> { try { return where.getAdapter().getCount() > 0; } catch (NullPointerException noPlacesYet) { return false; } }, 20000);
        // the places list drops down as on a device (Robolectric reports the window as not shown, so it would stay up)
        where.showDropDown();
        android.widget.ListView places = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        // The first suggested place is clicked as a list item, which makes the app fetch its
        // details.
        places.performItemClick(where.getAdapter().getView(0, null, places), 0, 0);
        // The condition never holds, so the full 1500 ms passes for the place details to arrive
        // before more edits.
        Host.settle(() -> false, 1500);
        type(text(edit, R.string.hint_description), "Bring a blanket");
        tap(text(edit, R.string.allow_sharing));
        tap(text(edit, R.string.private_album));
        // Each of the three switches is flipped once from its starting state, which the last
        // assertion fixes as private on, sharing off and guest invites off.
        tap(text(edit, R.string.guests_can_invite));
        tap(last(edit, R.string.label_save));
        Store.Event e = Host.server().store.events.get(id);
        // The wait ends only once the title, the private flag and the place details have all
        // reached the store from the save.
        Host.settle(() -> { synchronized (Host.server().store) { return e.isPrivate && e.placeDetails != null && "Fancy Album".equals(e.title); } }, 20000);
        synchronized (Host.server().store) {
            assertEquals("FANCYALBUM1", e.accessCode);
            // Changing the ID uses one of the allowed code changes, which leaves 2.
            assertEquals(2, e.codeChangesRemaining);
            assertEquals("Birthday", e.type);
            assertEquals("Bring a blanket", e.about);
            assertTrue(e.eventDateApplies);
            // The stored date is split as year-month-day and formatted by the app's own helper, so
            // it can be compared with the text shown.
            String[] ymd = e.eventDate.split("-");
            assertEquals(shownDate, com.galtatec.PhotoApp.Features.Album.V1.Helpers.EditEventHelper.genDateString(
                    Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2])));
            assertEquals("Golden Gate Park, San Francisco, CA, USA", e.address);
            assertEquals("37.7694", e.latitude);
            assertEquals("-122.4862", e.longitude);
            assertEquals("San Francisco", e.city);
            assertTrue(e.isPrivate && !e.allowShareSocial && !e.guestCanInvite);
        }
        // A successful save closes the edit screen.
        assertTrue(edit.isFinishing());
    }

    @Test
    public void editAlbumReportsItsErrorsAndAsksBeforeLeaving() {
        String[] other = Host.account("Ola Other", "ola.other@example.com", "secret1");
        Host.album(other, "Taken Album", "TAKENALBUM1");
        String[] me = Host.account("Kim Keeper", "kim.keeper@example.com", "secret1");
        String id = Host.album(me, "Kim's Album", "KIMALBUM1");
        Host.signIn(me, null);
        Activity list = next(Host.launch(BaseActivity.class, new Intent(Intent.ACTION_MAIN)));
        Host.settle(() -> Host.text(list).contains("Kim's Album"), 20000);
        tap(text(list, R.string.common_edit));
        tap(text(row(list, "Kim's Album"), R.string.md_edit));
        Activity edit = next(list);
        Host.settle(() -> Host.text(edit).contains("KIMALBUM1"), 20000);
        View save = last(edit, R.string.label_save);
        type(text(edit, R.string.hint_album_name), "");
        assertToast(save, "Please enter a name for your Album.");
        type(text(edit, R.string.hint_album_name), "Kim's Best Album");
        type(text(edit, R.string.hint_album_id), "TAKENALBUM1");
        assertToast(save, "The selected access token is already taken.");
        // A rejected ID puts the field back to the album's current ID.
        assertEquals("KIMALBUM1", text(edit, R.string.hint_album_id).getText().toString());
        // Back with unsaved changes must ask, not close.
        edit.onBackPressed();
        View ask = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(Host.text(ask).contains("You have made Changes to your Album. Would you like to discard or save these changes?"));
        // Choosing Save in that dialog saves the new title.
        tap(literal(ask, "Save"));
        Store.Event e = Host.server().store.events.get(id);
        Host.settle(() -> { synchronized (Host.server().store) { return "Kim's Best Album".equals(e.title); } }, 20000);
        assertEquals("Kim's Best Album", e.title);
        synchronized (Host.server().store) {
            // With no code changes left, a fresh edit screen should refuse an ID change.
            e.codeChangesRemaining = 0;
        }
        // The edit screen is launched directly, given the album id in the edit_event_id extra.
        Activity again = Host.launch(com.galtatec.PhotoApp.Features.Album.V1.Activities.AlbumEventEditActivity.class,
                new Intent().putExtra("edit_event_id", id));
        Host.settle(() -> Host.text(again).contains("KIMALBUM1"), 20000);
        tap(text(again, R.string.hint_album_id));
        // Tapping the ID field now shows this message and does not allow editing.
        assertTrue(Host.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("You have updated your album ID too many times"));
    }

    @Test
    public void viewAlbumInfo() {
        String[] me = Host.account("Ina Info", "ina.info@example.com", "secret1");
        String id = Host.album(me, "Info Gala", "INFOGALA1");
        // The about text and date are set through the update API, so the info dialog has them to
        // show.
        Host.post("/api/event/update", "event_id", id, "about", "Black tie, bring a friend", "eventDate", "2026-03-14", "eventDateApplies", "true",
                "oauth_token", me[1], "user_id", me[0], "client_id", "photo_android");
        Host.signIn(me, id);
        Activity feed = next(Host.launch(BaseActivity.class, new Intent(Intent.ACTION_MAIN)));
        Host.settle(() -> Host.text(feed).contains("Info Gala"), 20000);
        tap(literal(feed, "Album Info"));
        View info = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        String shown = Host.text(info);
        // The dialog shows the title with its creator on the next line, and the code, the about
        // text and the date in long form.
        assertTrue(shown, shown.contains("Info Gala\nCreated by: Ina Info") && shown.contains("INFOGALA1") && shown.contains("Black tie, bring a friend")
                && shown.contains("March 14, 2026"));
        String cover;
        synchronized (Host.server().store) {
            cover = Host.server().store.events.get(id).coverUrl;
        }
        View img = find(info, v -> v instanceof com.galtatec.PhotoApp.Common.Views.SimpleSquareAsyncImageView);
        // The image view's lastUrl field is read by reflection. When the store has no cover, the
        // default party image from the server is expected.
        assertEquals(cover == null ? Host.server().baseUrl() + "/files/defaults/type-party.png" : cover, org.robolectric.util.ReflectionHelpers.getField(img, "lastUrl"));
        ShadowDialog.getLatestDialog().dismiss();
        // The top bar's info icon must open the same dialog.
        tap(text(feed, R.string.icon_info)); // the top bar's info icon shows and opens the same
        assertTrue(Host.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Info Gala\nCreated by: Ina Info"));
    }

    @Test
    public void theAlbumDateKeepsItsDayAndAChangedDateAsksBeforeLeaving() {
        String[] me = Host.account("Dana Date", "dana.date@example.com", "secret1");
        String id = Host.album(me, "Date Night", "DATENIGHT1");
        Host.post("/api/event/update", "event_id", id, "eventDate", "2026-01-15", "eventDateApplies", "true",
                "oauth_token", me[1], "user_id", me[0], "client_id", "photo_android");
        Activity edit = editFromAlbumInfo(me, id);
        Host.settle(() -> Host.text(edit).contains("DATENIGHT1"), 20000);
        tap(text(edit, R.string.hint_event_date));
        // Saving the picker unchanged keeps the stored date.
        tap(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.string.label_save));
        assertEquals("January 15, 2026", text(edit, R.string.hint_event_date).getText().toString());
        tap(text(edit, R.string.hint_event_date));
        Dialog dates = ShadowDialog.getLatestDialog();
        // The month pager is moved to item 2, and the shown month becomes two later while the day
        // stays the same.
        Host.<android.support.v4.view.ViewPager>field(Host.field(dates, "picker"), "monthPager").setCurrentItem(2);
        tap(text(dates.getWindow().getDecorView(), R.string.label_save));
        assertEquals("March 15, 2026", text(edit, R.string.hint_event_date).getText().toString());
        edit.onBackPressed();
        assertTrue(Host.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("You have made Changes to your Album"));
        // The changed date counts as an unsaved change, so Back asks and the screen stays open.
        assertTrue(!edit.isFinishing());
    }

    @Test
    public void changeCoverFromTheGallery() throws Exception {
        String[] me = Host.account("Cora Cover", "cora.cover@example.com", "secret1");
        String id = Host.album(me, "Cover Story", "COVERSTORY1");
        java.io.File photo = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "beach.jpg");
        // A real 800×600 JPEG is written, so the gallery and the crop screen have an image to
        // decode.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(800, 600, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // A MediaStore image row pointing at that file is provided, so the gallery lists it.
        Host.provide(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, java.util.Map.of("_id", 11, "bucket_id", "1", "bucket_display_name", "Camera",
                "_data", photo.getPath(), "mime_type", "image/jpeg", "date_modified", 1, "date_added", 1, "_display_name", "beach.jpg", "_size", photo.length()));
        Activity edit = editFromAlbumInfo(me, id);
        tap(text(edit, R.string.edit_cover_photo));
        Activity gallery = next(edit);
        assertEquals(com.galtatec.PhotoApp.Features.CreateAlbum.Activities.CreateSelectImageActivity.class, gallery.getClass());
        android.support.v7.widget.RecyclerView grid = (android.support.v7.widget.RecyclerView) find(gallery, v -> v instanceof android.support.v7.widget.RecyclerView);
        Host.settle(() -> grid.getChildCount() > 0, 20000);
        // Tapping the first grid item opens the crop screen for that image.
        tap(grid.getChildAt(0));
        cropAndSaveCover(next(gallery), gallery, edit, id);
    }

    @Test
    @Config(shadows = {Host.TaskStack.class, PhotoCamera.class})
    public void changeCoverWithTheCamera() throws Exception {
        // The device is given a camera feature and one camera, so the app offers and opens the
        // camera.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, new android.hardware.Camera.CameraInfo());
        String[] me = Host.account("Cam Shooter", "cam.shooter@example.com", "secret1");
        String id = Host.album(me, "Snapshots", "SNAPSHOTS1");
        Activity edit = editFromAlbumInfo(me, id);
        tap(text(edit, R.string.edit_cover_photo));
        Activity gallery = next(edit);
        tap(text(gallery, R.string.glyph_camera));
        Activity camera = next(gallery);
        assertEquals(com.galtatec.PhotoApp.Features.Album.V1.Activities.AlbumEventCaptureActivity.class, camera.getClass());
        // find throws AssertionError while no SurfaceView exists, which here means the preview has
        // not been added yet.
        Host.settle(() -> { // the capture screen adds its preview once the camera has opened
            try {
                return find(camera, v -> v instanceof android.view.SurfaceView) != null;
            } catch (AssertionError notYet) {
                return false;
            }
        }, 10000);
        android.view.SurfaceView preview = (android.view.SurfaceView) find(camera, v -> v instanceof android.view.SurfaceView);
        org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder surface = Shadows.shadowOf(preview).getFakeSurfaceHolder();
        // The fake surface holder does not call its callbacks itself, so surfaceCreated is called
        // by hand to let the preview start.
        for (android.view.SurfaceHolder.Callback c : surface.getCallbacks()) c.surfaceCreated(surface);
        tap(text(camera, R.string.glyph_shutter));
        // takenFile is set once the shot has been saved, which enables Next.
        Host.settle(() -> Host.field(camera, "takenFile") != null, 20000);
        tap(text(camera, R.string.label_next));
        // The capture result is handed to the gallery, which then opens the crop screen.
        returnTo(camera, gallery);
        cropAndSaveCover(next(gallery), gallery, edit, id);
    }

    /** A device camera: the shot it hands over is a real JPEG (Robolectric's hands over no bytes). */
    @org.robolectric.annotation.Implements(android.hardware.Camera.class)
    public static class PhotoCamera extends org.robolectric.shadows.ShadowCamera {
        /**
         * This is the camera object the shadow stands for, and it is passed to the picture
         * callback.
         */
        @org.robolectric.annotation.RealObject
        private android.hardware.Camera real;

        @Override
        @org.robolectric.annotation.Implementation
        protected void takePicture(android.hardware.Camera.ShutterCallback shutter, android.hardware.Camera.PictureCallback raw,
                                   android.hardware.Camera.PictureCallback jpeg) {
            // A real 640×480 JPEG is encoded here, so the app gets bytes it can decode. Only the
            // JPEG callback is called, and the shutter and raw callbacks are not.
            java.io.ByteArrayOutputStream shot = new java.io.ByteArrayOutputStream();
            try {
                javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(640, 480, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", shot);
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
            jpeg.onPictureTaken(shot.toByteArray(), real);
        }
    }

    private static Activity editFromAlbumInfo(String[] me, String id) {
        // Signing in with this album id makes the launch open that album's feed.
        Host.signIn(me, id);
        Activity feed = next(Host.launch(BaseActivity.class, new Intent(Intent.ACTION_MAIN)));
        Host.settle(() -> Host.text(feed).contains("Album Info"), 20000);
        tap(literal(feed, "Album Info"));
        // The edit button in the info dialog opens the edit screen.
        tap(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.string.event_edit));
        return next(feed);
    }

    /** Saves the crop screen's box, hands the crop back to the edit screen, saves there: the server holds the 2:1 cover. */
    private static void cropAndSaveCover(Activity crop, Activity gallery, Activity edit, String id) throws Exception {
        assertEquals(com.galtatec.PhotoApp.Features.CreateAlbum.Activities.CreateCropPhotoActivity.class, crop.getClass());
        // The crop screen loads its image in the background, so Save waits until a drawable is
        // set.
        Host.settle(() -> ((ImageView) Host.field(crop, "imageView")).getDrawable() != null, 20000);
        tap(text(crop, R.string.label_save));
        // Saving the crop finishes the crop screen once its result is ready.
        Host.settle(crop::isFinishing, 20000);
        // The crop's result goes to the gallery, and then the gallery's result goes to the edit
        // screen, as Android would chain them.
        returnTo(crop, gallery);
        returnTo(gallery, edit);
        tap(last(edit, R.string.label_save));
        Store.Event e = Host.server().store.events.get(id);
        // The cover reaches the store only after the edit screen's save has uploaded it.
        Host.settle(() -> { synchronized (Host.server().store) { return e.coverUrl != null; } }, 20000);
        java.awt.image.BufferedImage cover;
        synchronized (Host.server().store) {
            // The store keys files by the part of the URL after "/files/", which is 7 characters
            // long.
            cover = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(Host.server().store.files.get(e.coverUrl.substring(e.coverUrl.indexOf("/files/") + 7))));
        }
        // The saved cover must be exactly twice as wide as it is high.
        assertEquals("the 2:1 crop", cover.getWidth(), 2 * cover.getHeight());
    }

    //<editor-fold desc="Driving the screens">
    private static Activity next(Activity from) {
        final Activity[] next = new Activity[1];
        // This waits up to 30000 ms for Host.follow to report a screen started from this one.
        Host.settle(() -> (next[0] = Host.follow(from)) != null, 30000);
        // On failure, the message gives the latest toast and the old screen's text, to show why
        // nothing opened.
        assertNotNull("no next screen after " + from.getClass().getSimpleName() + "; toast: " + ShadowToast.getTextOfLatestToast()
                + "; showing:\n" + Host.text(from), next[0]);
        return next[0];
    }

    /**
     * A simple test on a View, used so the search helpers take a lambda.
     */
    interface Match { boolean test(View v); }

    private static List<View> all(View root, Match m) {
        List<View> out = new ArrayList<>();
        collect(root, m, out);
        return out;
    }

    private static void collect(View v, Match m, List<View> out) {
        // A view that is not VISIBLE is skipped together with all of its children.
        if (v.getVisibility() != View.VISIBLE) return;
        if (m.test(v)) out.add(v);
        // The search is depth-first in child order, so index 0 of the result is the first match in
        // tree order.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), m, out);
    }

    private static View find(Activity a, Match m) { return find(a.getWindow().getDecorView(), m); }

    private static View find(View root, Match m) {
        List<View> l = all(root, m);
        // find fails at once when nothing matches. Callers that need to wait wrap it in settle and
        // catch the AssertionError.
        assertTrue("no such view", !l.isEmpty());
        return l.get(0);
    }

    /** The visible view showing this string as its text or hint. */
    private static TextView text(Activity a, int res) { return text(a.getWindow().getDecorView(), res); }

    private static TextView text(View root, int res) {
        String s = RuntimeEnvironment.getApplication().getString(res);
        // A view matches on its text or its hint, so empty fields can be found by their
        // placeholder.
        return (TextView) find(root, v -> v instanceof TextView && (s.equals(String.valueOf(((TextView) v).getText()))
                || s.equals(String.valueOf(((TextView) v).getHint()))));
    }

    /** A tap: the view itself or the nearest ancestor that listens. */
    private static void tap(View v) {
        View t = v;
        while (t != null && !t.hasOnClickListeners()) t = t.getParent() instanceof View ? (View) t.getParent() : null;
        assertNotNull("nothing listens to a tap here", t);
        t.performClick();
        // settle runs with a condition that already holds and a zero limit after every tap.
        Host.settle(() -> true, 0);
    }

    private static void type(TextView field, String s) { field.setText(s); }

    /** The last visible view showing this string (the footer button where a header shows it too). */
    private static View last(Activity a, int res) {
        String s = RuntimeEnvironment.getApplication().getString(res);
        // Unlike text, only the text is compared and not the hint. An empty result makes get
        // throw.
        List<View> l = all(a.getWindow().getDecorView(), v -> v instanceof TextView && s.equals(String.valueOf(((TextView) v).getText())));
        return l.get(l.size() - 1);
    }

    private static TextView literal(Activity a, String s) { return literal(a.getWindow().getDecorView(), s); }

    private static TextView literal(View root, String s) {
        // literal matches exact fixed text, for labels that are not taken from string resources.
        return (TextView) find(root, v -> v instanceof TextView && s.equals(((TextView) v).getText().toString()));
    }

    /** The album row (in a switch screen's list) that shows this title. */
    private static View row(Activity a, String title) {
        View[] row = new View[1];
        Host.settle(() -> {
            // From each view showing the title, the walk climbs to its AlbumItemView row.
            for (View v : all(a.getWindow().getDecorView(), v -> v instanceof TextView && title.equals(((TextView) v).getText().toString()))) {
                while (!(v instanceof com.galtatec.PhotoApp.Common.Views.AlbumRecycler.AlbumItemView)) v = (View) v.getParent();
                // A row that is shown replaces any earlier pick. A row that is not shown is kept
                // only while nothing else has been found.
                if (row[0] == null || v.isShown()) row[0] = v;
            }
            // This retries for up to 5000 ms until the list has bound a row with this title.
            return row[0] != null;
        }, 5000);
        return row[0];
    }

    /** A finger pulling the list down and letting go. */
    private static void pull(Activity a) {
        View p = find(a, v -> v instanceof com.galtatec.PhotoApp.Common.Views.PullToRefreshView);
        // All event times are offsets from one start. The finger goes down at y 10, moves to 200
        // and 2000 at +20 and +200 ms, and lifts at +300 ms, far enough to start a refresh.
        long t = android.os.SystemClock.uptimeMillis();
        p.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y : new int[]{200, 2000}) p.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + y / 10, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
        p.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 300, android.view.MotionEvent.ACTION_UP, 100, 2000, 0));
    }

    /** Another member's photo, uploaded as the app does (upload-init, then the PUT to the S3 stand-in). */
    private static void photo(String[] by, String eventId) throws Exception {
        // upload_init returns the bucket and key, and the image bytes are then PUT to the server's
        // /s3/ path under them.
        com.google.gson.JsonObject init = Host.post("/api/media/upload_init", "oauth_token", by[1], "user_id", by[0], "event_id", eventId,
                "media_type", "1", "media_format", "mobile", "mime_type", "image/jpg", "file_size", "1", "client_id", "photo_android");
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.io.ByteArrayOutputStream jpg = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "jpg", jpg);
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(Host.server().baseUrl() + "/s3/"
                + init.get("S3_upload_bucket").getAsString() + "/" + init.get("S3_upload_key").getAsString()).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        c.getOutputStream().write(jpg.toByteArray());
        // The test relies on the upload being accepted and checks only that the PUT answers 200.
        assertEquals(200, c.getResponseCode());
    }

    private static String string(int res) { return RuntimeEnvironment.getApplication().getString(res); }

    /** Taps and expects this toast (the screen stays). */
    private static void assertToast(View v, String toast) {
        // The toasts are reset, so the wait below sees only a toast caused by this tap.
        ShadowToast.reset();
        tap(v);
        Host.settle(() -> ShadowToast.getTextOfLatestToast() != null, 20000);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Once the suggested types have come (the arrow shows), opens the type field's picker, turns it to the type at this index (-1: the last, the typed-in kind) and saves. */
    private static void pickType(Activity a, int field, int index) {
        String arrow = string(R.string.icon_arrow_down_hd);
        // The down arrow shows once the suggested types have loaded, and opening the picker before
        // then would find no pages.
        Host.settle(() -> !all(a.getWindow().getDecorView(), v -> v instanceof TextView && arrow.equals(((TextView) v).getText().toString())).isEmpty(), 20000);
        tap(text(a, field));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) find(dialog, v -> v instanceof android.support.v4.view.ViewPager);
        // -1 means the last page, where the user types their own kind.
        pager.setCurrentItem(index < 0 ? pager.getAdapter().getCount() - 1 : index);
        tap(text(dialog, R.string.label_save));
    }


    /** The finished screen's result, handed to the screen that started it (as Android does). */
    private static void returnTo(Activity done, Activity caller) {
        // The finished screen must be finishing, otherwise it has no result to hand back.
        assertTrue(done.isFinishing());
        // The result code and intent set by the finished screen are delivered to the caller, as
        // Android would deliver them.
        Shadows.shadowOf(caller).receiveResult(done.getIntent(), Shadows.shadowOf(done).getResultCode(), Shadows.shadowOf(done).getResultIntent());
        Host.settle(() -> true, 0);
    }
    //</editor-fold>
}
