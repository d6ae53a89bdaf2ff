/*
 * Drives FloatingButtonClean under Robolectric with fake touches on its window view. Each test
 * checks the windows the service adds, the preferences it writes, the activities and services it
 * starts, and whether it stops itself. Every test starts a fresh service with 1000 MB free of 4000
 * MB and the widget flag on, and sends each MotionEvent straight to the button's view. The helpers
 * read windows from the shadow window manager, so a view counts as shown only while its window is
 * added.
 */
package free.cleanmaster.service;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.free.antivirus.year2019.R;

import free.cleanmaster.ui.MainActivity;
import free.cleanmaster.ui.TranperentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FloatingButtonCleanTest {
    // The display is 320 x 470 px: its centre is (160, 235), the close zone starts below 361.
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() throws Exception {
        // The service's statics outlive a test, as they outlive a service in one process.
        setStatic("timePress", 0L);
        // Each of these statics is reset, so a value left by an earlier test cannot change the
        // next one.
        setStatic("COUNT_CLOSE_VIEW", 0);
        setStatic("isScale", false);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // The memory used is (4000 - 1000) / 4000 = 75%, which is the text the first test expects.
        memoryInfo.availMem = 1000L * 1024 * 1024;
        memoryInfo.totalMem = 4000L * 1024 * 1024;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
        // commit makes the flag readable before start() runs the service.
        sharedPreferences.edit().putBoolean("enable_widget", true).commit();
    }

    @Test
    public void startShowsTheButtonWithTheMemoryUsed() {
        FloatingButtonClean service = start();
        assertTrue(windows().contains(service.view));
        assertEquals("75%", ((TextView) service.view.findViewById(R.id.ramUsed)).getText().toString());
        assertEquals("Clean now", ShadowToast.getTextOfLatestToast());
        // This start of ScreenOnService is what lets a later screen-on bring the button back after
        // the button stops itself.
        assertEquals(ScreenOnService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void startWithTheWidgetOffRemovesTheButtonAndStops() {
        // Removing the key, instead of writing false, also checks the default-false read.
        sharedPreferences.edit().remove("enable_widget").commit();
        FloatingButtonClean service = start();
        assertFalse(windows().contains(service.view));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void pressShowsTheCircleAndTheCentreHidesTheCloseBar() {
        FloatingButtonClean service = start();
        touch(service, MotionEvent.ACTION_DOWN, 10, 245);
        assertTrue(shows(R.id.circle));
        assertTrue(shows(R.id.imgClose));
        // Each move is judged by where the button stood before it, so the centre takes two.
        touch(service, MotionEvent.ACTION_MOVE, 150, 230);
        touch(service, MotionEvent.ACTION_MOVE, 150, 230);
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) service.view.getLayoutParams();
        // After the two moves the window sits at 140, 220, which is ten less than the touch point
        // 150, 230 on each axis.
        assertEquals(140, layoutParams.x);
        assertEquals(220, layoutParams.y);
        // A 500 ms vibration is expected once the button reaches the centre.
        assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertFalse(shows(R.id.imgClose));
        // Two moves back out to 30, 100 bring the close bar back.
        touch(service, MotionEvent.ACTION_MOVE, 30, 100);
        touch(service, MotionEvent.ACTION_MOVE, 30, 100);
        assertTrue(shows(R.id.imgClose));
    }

    @Test
    public void dropOnTheCircleOpensTheCleanAndStops() {
        FloatingButtonClean service = start();
        touch(service, MotionEvent.ACTION_DOWN, 10, 245);
        // A single move before the release is enough for this drop to land on the circle.
        touch(service, MotionEvent.ACTION_MOVE, 150, 230);
        touch(service, MotionEvent.ACTION_UP, 150, 230);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(TranperentActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("open_by_service", false));
        // The counter goes from 0 to 1 under its stored key, whose spelling the service must
        // match.
        assertEquals(1, sharedPreferences.getLong("count_clean_by_floatingciew", 0));
        // Every window is gone after the drop, not only the button's.
        assertTrue(windows().isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void doubleTapOnTheFourthCleanOpensTheMainScreen() {
        // A stored count of 3 makes this the fourth clean.
        sharedPreferences.edit().putLong("count_clean_by_floatingciew", 3).commit();
        FloatingButtonClean service = start();
        touch(service, MotionEvent.ACTION_DOWN, 10, 245);
        touch(service, MotionEvent.ACTION_UP, 10, 245);
        // Down, up, down on one spot counts as a double tap. setUp reset timePress to 0, so only
        // these presses take part.
        touch(service, MotionEvent.ACTION_DOWN, 10, 245);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(windows().contains(service.view));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void theSecondCloseTurnsTheWidgetOff() throws Exception {
        // Each pass starts a fresh service, drags the button down to y 410, inside the close zone
        // that starts below 361, and releases it. The flag is still on after the first close and
        // must be off after the second.
        for (int close = 1; close <= 2; close++) {
            assertTrue(sharedPreferences.getBoolean("enable_widget", false));
            FloatingButtonClean service = start();
            touch(service, MotionEvent.ACTION_DOWN, 10, 245);
            touch(service, MotionEvent.ACTION_MOVE, 10, 410);
            touch(service, MotionEvent.ACTION_UP, 10, 410);
            assertTrue(windows().isEmpty());
            assertTrue(shadowOf(service).isStoppedBySelf());
            setStatic("timePress", 0L);
        }
        assertFalse(sharedPreferences.getBoolean("enable_widget", true));
    }

    @Test
    public void releaseElsewhereSlidesToTheNearerEdge() throws Exception {
        FloatingButtonClean service = start();
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) service.view.getLayoutParams();
        // The release at x 30 is left of the display's centre at 160, so the button slides to x 1.
        drag(service, 10, 245, 30, 60);
        assertEquals(1, layoutParams.x);
        setStatic("timePress", 0L);
        // The release at x 260 is right of 160, so the button slides to 319 minus its own width,
        // against the right edge.
        drag(service, 11, 60, 260, 60);
        assertEquals(319 - service.view.findViewById(R.id.btn).getWidth(), layoutParams.x);
    }

    @Test
    public void aCancelledPressTakesTheCircleDownAndTheNextPressShowsIt() throws Exception {
        FloatingButtonClean service = start();
        touch(service, MotionEvent.ACTION_DOWN, 10, 245);
        // After a cancel, neither the circle nor the close bar may remain, and the next press must
        // show the circle again.
        touch(service, MotionEvent.ACTION_CANCEL, 10, 245);
        assertFalse(shows(R.id.circle));
        assertFalse(shows(R.id.imgClose));
        setStatic("timePress", 0L);
        touch(service, MotionEvent.ACTION_DOWN, 10, 245);
        assertTrue(shows(R.id.circle));
    }

    @Test
    public void aDropOnTheCircleLeavesNoCircleTimerRunning() throws Exception {
        // Timer threads that are already alive are recorded, so only the threads this test starts
        // are checked.
        Set<Thread> timers = timers();
        // Unlike start(), this keeps the controller, so this service can be destroyed before the
        // next one starts.
        ServiceController<FloatingButtonClean> controller = Robolectric.buildService(FloatingButtonClean.class).create().startCommand(0, 1);
        touch(controller.get(), MotionEvent.ACTION_DOWN, 10, 245);
        // The circle is looked up while the press is showing it.
        View circle = find(R.id.circle);
        touch(controller.get(), MotionEvent.ACTION_MOVE, 150, 230);
        touch(controller.get(), MotionEvent.ACTION_MOVE, 150, 230);
        // This starts the large circle's timer.
        idle(circle);
        touch(controller.get(), MotionEvent.ACTION_UP, 150, 230);
        controller.destroy();
        // The next button's press and release elsewhere leave none either.
        setStatic("timePress", 0L);
        FloatingButtonClean next = start();
        touch(next, MotionEvent.ACTION_DOWN, 10, 245);
        circle = find(R.id.circle);
        touch(next, MotionEvent.ACTION_MOVE, 30, 100);
        idle(circle);
        touch(next, MotionEvent.ACTION_UP, 30, 100);
        // Each new Timer thread gets one second to end, and a thread still alive after that fails
        // the test.
        for (Thread timer : timers()) {
            if (!timers.contains(timer)) {
                timer.join(1000);
                assertFalse(timer.isAlive());
            }
        }
    }

    /**
     * Creates the service, runs one start command with flags 0 and startId 1, and idles the main
     * looper so that work the service posted has run before the caller looks.
     */
    private FloatingButtonClean start() {
        FloatingButtonClean service = Robolectric.buildService(FloatingButtonClean.class).create().startCommand(0, 1).get();
        ShadowLooper.idleMainLooper();
        return service;
    }

    /**
     * Presses, moves once and releases, then advances the main looper by 50 ms and waits on
     * service.thread. This way the slide to the edge has finished before the caller reads x.
     */
    private void drag(FloatingButtonClean service, int fromX, int fromY, int toX, int toY) throws InterruptedException {
        touch(service, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(service, MotionEvent.ACTION_MOVE, toX, toY);
        touch(service, MotionEvent.ACTION_UP, toX, toY);
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        service.thread.join();
    }

    private void idle(View circle) {
        // Robolectric can't step an animation on a window's root, so the circle window's is cleared
        // before each task.
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {
            circle.getRootView().clearAnimation();
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /**
     * Down time and event time are both 0, and x and y are given in the view's own coordinates.
     */
    private void touch(FloatingButtonClean service, int action, float x, float y) {
        service.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private boolean shows(int id) {
        return find(id) != null;
    }

    /**
     * Searches every added window and returns null when none of them holds the id.
     */
    private View find(int id) {
        for (View window : windows()) {
            if (window.findViewById(id) != null) {
                return window.findViewById(id);
            }
        }
        return null;
    }

    /**
     * java.util.Timer names its threads "Timer-" followed by a number, which is how these threads
     * are found.
     */
    private static Set<Thread> timers() {
        Set<Thread> timers = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-")) {
                timers.add(thread);
            }
        }
        return timers;
    }

    /**
     * Writes a private static field of FloatingButtonClean through reflection. The name must match
     * the field exactly, or NoSuchFieldException fails the test.
     */
    private static void setStatic(String name, Object value) throws Exception {
        java.lang.reflect.Field field = FloatingButtonClean.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
