/*
 * Tests PullToRefreshView and CaptureOptionsView on their own, inside a bare Robolectric activity.
 * The pull test builds a tall scrolling list and feeds it synthetic drags through drag, counting
 * refresh-listener calls after each gesture. The options test gives the view colour and option
 * lists, reads its private ListView fields through Host.field, and sends a leftward swipe.
 */
package com.galtatec.PhotoApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.Views.PullToRefreshView;
import com.galtatec.PhotoApp.Features.Album.V1.Views.CaptureOptionsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/** Rules of the app's own views that the list screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class ViewRulesTest {
    /**
     * Sends a DOWN, 20 evenly spaced MOVE events 10 ms apart and an UP at 300 ms, all at x 200.
     * From 300 to 400, the moves step 5 px each: (400 - 300) * i / 20.
     */
    private static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, fromY, 0));
        for (int i = 1; i <= 20; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 200, fromY + (toY - fromY) * i / 20, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 200, toY, 0));
    }

    @Test
    public void pullToRefreshCallsItsListenerOncePerPullAtTheTop() {
        // setup() carries the activity through create, start and resume, so setContentView below
        // has a window to fill.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        PullToRefreshView pull = new PullToRefreshView(a);
        AtomicInteger calls = new AtomicInteger();
        pull.setOnRefreshListener(calls::incrementAndGet);
        ScrollView scroll = new ScrollView(a);
        LinearLayout rows = new LinearLayout(a);
        rows.setOrientation(LinearLayout.VERTICAL);
        // Sixty rows of 100 px give 6000 px of content, far taller than the 1800 px root, so the
        // ScrollView can really scroll.
        for (int i = 0; i < 60; i++) {
            TextView row = new TextView(a);
            row.setHeight(100);
            rows.addView(row);
        }
        scroll.addView(rows);
        pull.addView(scroll);
        FrameLayout root = new FrameLayout(a);
        root.addView(pull, new FrameLayout.LayoutParams(-1, -1));
        a.setContentView(root);
        // Measuring and laying out by hand at 1080 by 1800 gives every view real bounds before the
        // synthetic drags reach it.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1800);

        // A pull of only 100 px must leave the listener uncalled.
        drag(pull, 300, 400);
        assertEquals("a short pull does nothing", 0, calls.get());
        // A pull of 1400 px from the top fires the listener once and leaves the view refreshing.
        drag(pull, 300, 1700);
        assertEquals(1, calls.get());
        assertTrue(pull.isRefreshing());
        drag(pull, 300, 1700);
        assertEquals("no second refresh while refreshing", 1, calls.get());
        // Clearing the refreshing state means only the scroll position can stop the next pull.
        pull.setRefreshing(false);
        // Scrolled 500 px down, the list is no longer at its top.
        scroll.scrollTo(0, 500);
        drag(pull, 300, 1700);
        assertEquals("a list scrolled down scrolls instead", 1, calls.get());
    }

    @Test
    public void captureOptionsListTheGroupsTheyAreGivenAndTakeASwipe() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        CaptureOptionsView options = new CaptureOptionsView(new ToolKit(a)) {};
        options.setColorsList(new ArrayList<>(Arrays.asList("None", "Mono")));
        options.setDefaultColor("Mono");
        options.setMainOptions(new ArrayList<>(Arrays.asList("Color Filters", "White Balance")));
        // Two colours were given, so the colour list's adapter holds two items.
        assertEquals(2, Host.<ListView>field(options, "colorModes").getAdapter().getCount());
        // White Balance is a main option but no balance list was given, so its adapter exists and
        // is empty.
        assertEquals(0, Host.<ListView>field(options, "balanceModes").getAdapter().getCount());
        // No scene list or scene option was given, and the scene ListView has no adapter at all.
        assertEquals(null, Host.<ListView>field(options, "sceneModes").getAdapter());
        long t = SystemClock.uptimeMillis();
        // The DOWN at x 500 and UP at x 100 make a 400 px leftward swipe in 100 ms; onTouchEvent
        // returning true means the view handled it.
        options.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 50, 0));
        assertTrue("a swipe left is taken", options.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 50, 0)));
    }
}
