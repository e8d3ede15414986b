package jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lastvpn.client.R;
import com.rensavio.Activities.MainActivity;

import data.ServerConfig;
import helpers.AuthClient;
import host.AppHost;
import java.util.ArrayList;
import java.util.List;
import okhttp3.Response;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import utils.PrefsHelper;

/** Test support: a session as the splash leaves it, from a real login reply of the stand-in server. */
final class MainSession {
    private static final List<ActivityController<MainActivity>> built = new ArrayList<>();

    /** Logs demo/demo1234 in at the running server and sets the reply's parts as SplashRequestCallback does. */
    static Application login() throws Exception {
        AppHost.start();
        String reply;
        try (Response r = AuthClient.getClient().newCall(AuthClient.buildLoginRequest("demo", "demo1234")).execute()) {
            reply = r.body().string();
        }
        JSONObject json = new JSONObject(reply);
        ServerConfig.settings = json.getJSONObject("Settings");
        ServerConfig.user = json.getJSONObject("User");
        ServerConfig.services = json.getJSONObject("Services");
        Application app = RuntimeEnvironment.getApplication();
        PrefsHelper.putString(app, "USERNAME", "demo");
        PrefsHelper.putString(app, "PASSWORD", "demo1234");
        // an exempt app is not sent to the battery settings, which would be the first started activity
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        return app;
    }

    static MainActivity main() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        built.add(controller);
        idle();
        return controller.get();
    }

    /** Pauses and destroys the main screens that main() built, so their listeners go with them. */
    static void close() {
        for (ActivityController<MainActivity> controller : built) {
            controller.pause().stop().destroy();
        }
        built.clear();
    }

    /** The main screen showing the bottom bar's page item. */
    static MainActivity page(int item) {
        MainActivity activity = main();
        ((BottomNavigationView) activity.findViewById(R.id.bottomNavigationView)).setSelectedItemId(item);
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lays the list out as the screen would and returns the row whose label reads label, or null. */
    static View row(ViewGroup list, int labelId, String label) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(labelId);
            if (text != null && label.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
