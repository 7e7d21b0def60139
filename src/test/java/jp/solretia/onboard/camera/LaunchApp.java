/*
 * Finds the launcher activity by resolving a MAIN/LAUNCHER intent limited to the app's package and
 * builds it with a ServiceHost already made. It prints one summary line, a tree of the visible
 * views, and a line after shutdown; nothing is asserted, so the run only reports.
 */
package jp.solretia.onboard.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as a launcher does, in Robolectric: the manifest's launcher activity with its
 * Application, through create, start and resume, prints what the screen shows, then stops it.
 * Run: mvn -B test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        // The resolved class name is set on the intent, so the activity is started with an intent
        // naming itself as well as the launcher action and category.
        main.setClassName(app, launcher.activityInfo.name);
        ServiceHost host = new ServiceHost();
        ActivityController<? extends Activity> screen =
                Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup();
        host.pump();
        System.out.println(app.getClass().getName() + " started " + launcher.activityInfo.name
                + "; service " + host.service.getClass().getName() + " has " + host.service.clients.size()
                + " client(s), preview " + (host.service.previewActive ? "running" : "stopped"));
        print(screen.get().getWindow().getDecorView(), "");
        screen.pause().stop().destroy();
        host.pump();
        // After the screen is destroyed and pumped, host.controller.destroy() ends the host's own
        // controller before the remaining client count is printed.
        host.controller.destroy();
        System.out.println("stopped; service clients left: " + host.service.clients.size());
    }

    private static void print(View view, String indent) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only ids whose top byte is 0x7f, the app's own resource package, are turned into entry
        // names; framework ids and views with no id print no name.
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Views with neither a name nor text are not printed, but their children are still visited
        // with two more spaces of indent.
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
