/*
 * Checks that ActivityUtil, once its callbacks are registered on the application, tracks the
 * foreground state: true after setup, false once the only activity is paused and stopped, and true
 * again after restart and resume.
 */
package xcrash.obf;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityUtilTest {

    @Test
    public void stoppedTopActivityLeavesTheForegroundAndResumingComesBack() {
        ActivityUtil util = new ActivityUtil();
        util.registerActivityCallbacks(RuntimeEnvironment.getApplication());
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(util.foreground);

        controller.pause().stop(); // home pressed
        assertFalse(util.foreground);

        controller.restart().resume();
        assertTrue(util.foreground);
    }
}
