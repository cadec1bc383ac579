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
import com.galtatec.PhotoApp.Features.CreateAlbum.Activities.CreateCreateEventActivity;
import com.galtatec.PhotoApp.Features.Launch.V1.Activities.LaunchSwitchEventActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import photoapp.server.Store;

/** J10-J16: create, open, join, remove, edit an album, change its cover, view its info. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.TaskStack.class)
public class AlbumJobsTest {
    @Before
    public void setUp() {
        Host.prepareDevice();
    }

    @Test
    public void createAlbumFromWelcomeThroughAccountCreation() {
        Activity welcome = next(Host.launch(BaseActivity.class, new Intent(Intent.ACTION_MAIN)));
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
        assertEquals(LaunchSwitchEventActivity.class.getName(), Shadows.shadowOf(create).getNextStartedActivity().getComponent().getClassName());
        type(text(create, R.string.string_name_of_album), "Dana's Picnic");
        tap(text(create, R.string.string_event_type_description));
        Dialog types = ShadowDialog.getLatestDialog();
        tap(text(types.getWindow().getDecorView(), R.string.label_save));
        tap(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof TextView && "Stay on PhotoApp".equals(((TextView) v).getText().toString())));
        type(text(create, R.string.string_choose_unique_album_id), "DANAPICNIC");
        tap(last(create, R.string.string_create_album));
        Activity feed = next(create);
        assertEquals(AlbumMainActivity.class, feed.getClass());
        Host.settle(() -> Host.text(feed).contains("Dana's Picnic"), 20000);
        assertTrue(Host.text(feed).contains("Dana's Picnic"));
        synchronized (Host.server().store) {
            Store.Event e = Host.server().store.eventByCode("DANAPICNIC");
            assertEquals("Dana's Picnic", e.title);
        }
    }

    //<editor-fold desc="Driving the screens">
    private static Activity next(Activity from) {
        final Activity[] next = new Activity[1];
        Host.settle(() -> (next[0] = Host.follow(from)) != null, 30000);
        assertNotNull("no next screen after " + from.getClass().getSimpleName() + "; toast: " + ShadowToast.getTextOfLatestToast()
                + "; showing:\n" + Host.text(from), next[0]);
        return next[0];
    }

    interface Match { boolean test(View v); }

    private static List<View> all(View root, Match m) {
        List<View> out = new ArrayList<>();
        collect(root, m, out);
        return out;
    }

    private static void collect(View v, Match m, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (m.test(v)) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), m, out);
    }

    private static View find(Activity a, Match m) { return find(a.getWindow().getDecorView(), m); }

    private static View find(View root, Match m) {
        List<View> l = all(root, m);
        assertTrue("no such view", !l.isEmpty());
        return l.get(0);
    }

    /** The visible view showing this string as its text or hint. */
    private static TextView text(Activity a, int res) { return text(a.getWindow().getDecorView(), res); }

    private static TextView text(View root, int res) {
        String s = RuntimeEnvironment.getApplication().getString(res);
        return (TextView) find(root, v -> v instanceof TextView && (s.equals(String.valueOf(((TextView) v).getText()))
                || (((TextView) v).getText().length() == 0 && s.equals(String.valueOf(((TextView) v).getHint())))));
    }

    /** A tap: the view itself or the nearest ancestor that listens. */
    private static void tap(View v) {
        View t = v;
        while (t != null && !t.hasOnClickListeners()) t = t.getParent() instanceof View ? (View) t.getParent() : null;
        assertNotNull("nothing listens to a tap here", t);
        t.performClick();
        Host.settle(() -> true, 0);
    }

    private static void type(TextView field, String s) { field.setText(s); }

    /** The last visible view showing this string (the footer button where a header shows it too). */
    private static View last(Activity a, int res) {
        String s = RuntimeEnvironment.getApplication().getString(res);
        List<View> l = all(a.getWindow().getDecorView(), v -> v instanceof TextView && s.equals(String.valueOf(((TextView) v).getText())));
        return l.get(l.size() - 1);
    }
    //</editor-fold>
}
