/*
 * Checks that a created ScreenOnService answers a screen-on broadcast by starting
 * FloatingButtonClean, and that after it is destroyed a second broadcast starts nothing.
 */
package free.cleanmaster.service;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreenOnServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void screenOnStartsTheFloatingButtonUntilDestroyed() {
        ServiceController<ScreenOnService> controller = Robolectric.buildService(ScreenOnService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Broadcasts are delivered through the main looper, so the looper is idled before the
        // started service is read.
        ShadowLooper.idleMainLooper();
        assertEquals(FloatingButtonClean.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        controller.destroy();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        // null shows that onDestroy unregistered the receiver.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
