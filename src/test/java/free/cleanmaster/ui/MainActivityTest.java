/*
 * Checks MainActivity's launch entry, its check box and its clean button. It does this through the
 * default preferences the activity writes and the services and activities it asks to start.
 */
package free.cleanmaster.ui;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import com.free.antivirus.year2019.R;

import free.cleanmaster.service.FloatingButtonClean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launchStartsTheFloatingButtonWithTheBoxUnchecked() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest's launcher entry must point at MainActivity.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertStartedFloatingButton();
        // A fresh test has no stored flag, so the box starts unchecked.
        assertFalse(((CheckBox) activity.findViewById(R.id.cbFloating)).isChecked());
    }

    @Test
    public void theBoxStoresTheFlagAndStartsTheFloatingButton() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The start made in onCreate is cleared, so each check below sees only the start that the
        // click made.
        shadowOf(app).clearStartedServices();
        CheckBox cbFloating = activity.findViewById(R.id.cbFloating);
        // The first click turns the box on and stores true, and the second turns it off and stores
        // false. Each click starts the service again.
        cbFloating.performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("enable_widget", false));
        assertStartedFloatingButton();
        cbFloating.performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("enable_widget", true));
        assertStartedFloatingButton();
    }

    @Test
    public void cleanOpensTheCleaner() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btnClean).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(TranperentActivity.class.getName(), intent.getComponent().getClassName());
        // Without this extra, the cleaner does not restart the floating button.
        assertFalse(intent.hasExtra("open_by_service"));
    }

    private void assertStartedFloatingButton() {
        assertEquals(FloatingButtonClean.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
