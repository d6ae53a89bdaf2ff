/*
 * Starts the app under Robolectric as a launcher would, runs every service that gets started, and
 * then prints the text of each window left on screen. The launch activity comes from the manifest
 * and goes through its full setup. Each queued service start is then replayed against one
 * controller per service class, so a service started from another service's start is handled in
 * the same loop. After the main looper is idled, each window manager view is printed as an
 * indented tree of its visible text.
 */
package free.cleanmaster;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * This starts the app in its host here, Robolectric: mvn -B test -Dtest=StartApp. It is the start,
 * not a test, so surefire's default patterns leave it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher's way: the manifest's MAIN / LAUNCHER activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs create, start and resume, so any service the activity starts in onCreate is
        // already queued when the loop below runs.
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        // As Android does, a service is created on its first start, each start runs onStartCommand,
        // and stopSelf destroys it.
        Map<String, ServiceController<? extends Service>> services = new HashMap<>();
        // The loop reads until the queue is empty. A service that starts another one in
        // onStartCommand adds to this same queue, so the chain is followed: for example, a
        // FloatingButtonClean start can queue ScreenOnService, which a later pass then creates.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            // A class that already has a live instance only gets another start command, so create
            // runs once per instance.
            if (!services.containsKey(name)) {
                services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
            }
            ServiceController<? extends Service> controller = services.get(name).withIntent(intent).startCommand(0, 1);
            // A service that stopped itself is destroyed and dropped from the map, so its next
            // start creates a fresh instance.
            if (shadowOf(controller.get()).isStoppedBySelf()) {
                services.remove(name).destroy();
            }
        }
        // This runs the work the services posted to the main thread, so their windows are in place
        // before they are listed.
        ShadowLooper.idleMainLooper();
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            System.out.println("window " + ((WindowManager.LayoutParams) window.getLayoutParams()).getTitle() + ":");
            print(window, "  ");
        }
    }

    /**
     * Prints the view and its children depth first, two spaces deeper at each level. An invisible
     * or gone view is skipped together with its whole subtree, and compound buttons show [x] or [
     * ] before their text.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof CompoundButton) {
            System.out.println(indent + (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + ((TextView) view).getText());
        } else if (view instanceof TextView) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
