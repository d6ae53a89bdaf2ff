/*
 * Runs TranperentActivity against two installed packages, one ordinary and one flagged as system.
 * A shadow ActivityManager adds 300 MB of free memory on every kill. The tests check that the
 * ordinary package is the one killed, that the toast reports the memory gained, that the service
 * start depends on the "open_by_service" extra, and that the activity finishes.
 */
package free.cleanmaster.ui;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import free.cleanmaster.service.FloatingButtonClean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TranperentActivityTest.FreeingActivityManager.class)
public class TranperentActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);

    /**
     * Each killed package frees 300 MB, as a real kill frees memory.
     */
    @Implements(ActivityManager.class)
    public static class FreeingActivityManager extends ShadowActivityManager {
        /**
         * Running total of free memory. It is static because Robolectric builds the shadow itself,
         * and setUp resets it to 0 before each test.
         */
        static long availMem;

        @Implementation
        @Override
        protected void killBackgroundProcesses(String packageName) {
            super.killBackgroundProcesses(packageName);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            // The addition happens before the assignment, so after one kill both the field and the
            // reported availMem are 300 MB.
            memoryInfo.availMem = availMem += 300L * 1024 * 1024;
            setMemoryInfo(memoryInfo);
        }
    }

    @Before
    public void setUp() {
        FreeingActivityManager.availMem = 0;
        // Only this package is neither a system app nor the app itself, so one kill raises free
        // memory by 300 MB. The activity divides that by 1024 * 1024 and shows 300.
        install("com.other.app", 0);
        install("com.system.app", ApplicationInfo.FLAG_SYSTEM);
    }

    @Test
    public void openedByTheServiceCleansAndBringsTheButtonBack() {
        Intent intent = new Intent(app, TranperentActivity.class).putExtra("open_by_service", true);
        TranperentActivity activity = Robolectric.buildActivity(TranperentActivity.class, intent).create().get();
        // The package the shadow recorded as killed must be the ordinary one and not the system
        // one.
        assertEquals("com.other.app", shadowOf(activityManager).getBackgroundPackage());
        assertEquals("300 MB freed", ShadowToast.getTextOfLatestToast());
        assertEquals(FloatingButtonClean.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openedWithoutTheExtraCleansWithoutStartingTheService() {
        TranperentActivity activity = Robolectric.buildActivity(TranperentActivity.class).create().get();
        assertEquals("com.other.app", shadowOf(activityManager).getBackgroundPackage());
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(activity.isFinishing());
    }

    /**
     * Registers a package with the shadow package manager, giving its ApplicationInfo the flags
     * that the activity's system filter reads.
     */
    private void install(String packageName, int flags) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
    }
}
