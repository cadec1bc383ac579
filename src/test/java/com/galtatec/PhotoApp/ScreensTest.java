/*
 * Starts manifest screens directly from a bare intent, clicks a button found by its text, and
 * checks the result code each screen finishes with. It also checks that
 * PhotoUncaughtExceptionHandler finishes the open screens and starts the app again at
 * BaseActivity. While the handler runs, a SecurityManager refuses System.exit so the test's JVM
 * keeps running.
 */
package com.galtatec.PhotoApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galtatec.PhotoApp.Common.Activities.BaseActivity;
import com.galtatec.PhotoApp.Common.Activities.TestActivity;
import com.galtatec.PhotoApp.Common.Debug.PhotoUncaughtExceptionHandler;
import com.galtatec.PhotoApp.Features.Album.V1.Activities.AlbumEventChooseColorActivity;
import com.galtatec.PhotoApp.Features.Album.V1.Activities.AlbumEventCropActivity;
import com.galtatec.PhotoApp.Features.Album.V1.Activities.AlbumEventSelectImageActivity;
import com.galtatec.PhotoApp.Features.Album.V1.Activities.AlbumTagActivity;
import com.galtatec.PhotoApp.Features.Album.V1.Activities.AlbumViewLovesActivity;
import com.galtatec.PhotoApp.Features.Album.V1.Activities.AlbumViewTagsActivity;
import com.galtatec.PhotoApp.Features.CreateAlbum.Activities.CreateChooseColorActivity;
import com.galtatec.PhotoApp.Features.Publish.V1.Activities.PublishTagActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The screens in the manifest that nothing in the app starts: each opens from an intent and does what its code does. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Before
    public void setUp() {
        Host.prepareDevice();
    }

    /**
     * Depth-first search for the first Button whose text is exactly the given string; null if
     * none, which makes resultOfClick fail with a NullPointerException.
     */
    private static Button button(View v, String text) {
        if (v instanceof Button && text.contentEquals(((Button) v).getText())) return (Button) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = button(((ViewGroup) v).getChildAt(i), text);
                if (b != null) return b;
            }
        return null;
    }

    private static int resultOfClick(Class<? extends Activity> type, String buttonText) {
        Activity a = Host.launch(type, new Intent());
        button(a.getWindow().getDecorView(), buttonText).performClick();
        // Waits at most 2 seconds for the screen to finish after the click.
        Host.settle(a::isFinishing, 2000);
        assertTrue(type.getSimpleName(), a.isFinishing());
        // The result code the screen passed to setResult before finishing.
        return Shadows.shadowOf(a).getResultCode();
    }

    @Test
    public void placeholderScreensReturnTheirResultCodes() {
        // Each expected code is the value that screen's own code sets for that click.
        assertEquals(50000001, resultOfClick(AlbumTagActivity.class, "Click Save"));
        assertEquals(60000001, resultOfClick(AlbumViewLovesActivity.class, "Click on a Profile"));
        assertEquals(60000001, resultOfClick(AlbumViewTagsActivity.class, "Click on a Profile"));
        assertEquals(Activity.RESULT_OK, resultOfClick(AlbumEventChooseColorActivity.class, "Click Save Color"));
        assertEquals(Activity.RESULT_CANCELED, resultOfClick(CreateChooseColorActivity.class, "Click Cancel"));
        assertEquals(Activity.RESULT_OK, resultOfClick(AlbumEventCropActivity.class, "Click Crop Image"));
        assertEquals(Activity.RESULT_OK, resultOfClick(AlbumEventSelectImageActivity.class, "Select Image"));
        assertEquals(Activity.RESULT_OK, resultOfClick(PublishTagActivity.class, "Click Save"));
        Activity tag = Host.launch(AlbumTagActivity.class, new Intent());
        // Back on AlbumTagActivity sets a different code from Save, checked next.
        tag.onBackPressed();
        assertEquals(50000002, Shadows.shadowOf(tag).getResultCode());
        // TestActivity has no button to test; it only has to open and be shown.
        assertTrue(Host.launch(TestActivity.class, new Intent()).getWindow().getDecorView().isShown());
    }

    /** A crash finishes the open screens and starts the app again (System.exit is refused for the test's sake). */
    @Test
    @SuppressWarnings("removal")
    public void crashFinishesTheScreensAndRestartsTheApp() {
        Activity screen = Host.launch(TestActivity.class, new Intent());
        // Kept so the test's original manager comes back in the finally block.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Allows every other permission, including setting the original manager back
            // afterwards.
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Turns the handler's exit into an exception instead of ending the test JVM.
                throw new SecurityException("exit refused in the test");
            }
        });
        try {
            // The handler is called directly on the test thread instead of waiting for a real
            // crash.
            new PhotoUncaughtExceptionHandler(RuntimeEnvironment.getApplication(), null)
                    .uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        } finally {
            System.setSecurityManager(before);
        }
        assertTrue(screen.isFinishing());
        // The restart is started through the application, so its shadow holds the intent.
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BaseActivity.class.getName(), next.getComponent().getClassName());
    }
}
