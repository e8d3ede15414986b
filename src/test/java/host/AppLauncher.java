package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;


import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import utils.PrefsHelper;

/**
 * The start command (see README): starts the stand-in account server, launches the manifest's
 * launcher activity, follows the activities it opens, and saves the screen shown to
 * target/screen.png. -Duser=NAME -Dpassword=PASS saves a login first, as a returning user has.
 * Not a test: surefire runs it only when named with -Dtest=AppLauncher.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp") // a common phone's screen, where the whole home page shows
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        AppHost.start();
        Application app = RuntimeEnvironment.getApplication();
        if (System.getProperty("user") != null) {
            PrefsHelper.putString(app, "USERNAME", System.getProperty("user"));
            PrefsHelper.putString(app, "PASSWORD", System.getProperty("password", ""));
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("Started " + activity.getClass().getSimpleName() + " against " + AppHost.server.url());
        for (int i = 0; i < 10; i++) {
            AppHost.settle(500);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                next = shadowOf(activity).getNextStartedActivity();
            }
            if (next == null || next.getComponent() == null) {
                break;
            }
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            System.out.println("Opened " + activity.getClass().getSimpleName());
        }
        AppHost.settle(500);
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + activity.getClass().getSimpleName() + " saved to target/screen.png");
        AppHost.server.stop();
        AppHost.server = null;
    }
}
