/*
 * Drives the server picker screen under Robolectric on top of a fresh login from MainSession, with
 * OpenVPN chosen as the selected service. One test follows a pick made from the home page's
 * location button: the country and server id are saved, the picker finishes with a result, and
 * that result updates the home page. It then adds a country with two servers and waits for the
 * ping cache to fill so it can check each signal icon. The other test toggles rating-bar stars and
 * checks both the comma-terminated FAVORITE_LIST preference and the bottom bar's favourites
 * filter.
 */
package jobs;

import static jobs.MainSession.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lastvpn.client.R;
import com.rensavio.Activities.MainActivity;
import com.rensavio.Activities.SelectCountryActivity;

import data.ServerConfig;
import host.AppHost;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import utils.PrefsHelper;

/** Job 8: the location picker, its favourites and filter, and the pick returning to the home page. */
@RunWith(RobolectricTestRunner.class)
public class MainLocationsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = MainSession.login();
        // The service is set before any picker is built, so the picker reads this service's server
        // list when it starts.
        PrefsHelper.setSelectedService(app, "OpenVPN");
    }

    @After
    public void tearDown() {
        MainSession.close();
    }

    /**
     * setup() runs create, start and resume, so the list adapter exists and holds its groups
     * before the test reads it.
     */
    private static SelectCountryActivity picker(Intent intent) {
        return Robolectric.buildActivity(SelectCountryActivity.class, intent).setup().get();
    }

    /** The server's row, with every country expanded. */
    private static View server(Activity activity, String name) {
        ExpandableListView list = activity.findViewById(R.id.serverList);
        // Child rows exist only for expanded groups, so every group is expanded first. row() then
        // lays the list out in a 1000 by 5000 box and scans only the rows that were laid out, so a
        // server below that height comes back null.
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            list.expandGroup(g);
        }
        return MainSession.row(list, R.id.txtCountry, name);
    }

    private static RatingBar star(Activity activity, String name) {
        return server(activity, name).findViewById(R.id.ratingBar);
    }

    @Test
    public void pickedServerIsSavedAndShownAtHome() throws Exception {
        MainActivity main = MainSession.main();
        main.findViewById(R.id.btnLocation).performClick();
        // The home page starts the picker for a result, and this same intent is handed back later
        // so receiveResult matches that request.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        SelectCountryActivity activity = picker(intent);
        // Group 0 is the NL country, and its two children are the Amsterdam servers.
        assertEquals(2, activity.countryList.getGroupCount());
        assertEquals("NL", activity.countryList.getGroup(0));
        assertEquals(2, activity.countryList.getChildrenCount(0));

        // The click lands on the child container, which the picker treats as the choice. It saves
        // the country code and the server's _id, 103 for Frankfurt, then finishes with RESULT_OK.
        server(activity, "Frankfurt").findViewById(R.id.child_container).performClick();
        assertEquals("DE", PrefsHelper.getSelectedCountry(app));
        assertEquals(103, app.getSharedPreferences("PREF", 0).getInt("LAST_COUNTRY_ID", -1));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        // Robolectric does not deliver the result on its own. The test passes it back to the home
        // page and idles the main looper so the selected-server label is refreshed before it is
        // read.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        MainSession.idle();
        assertEquals("Frankfurt", text(main, R.id.txtSelectedServer));

        // each server's signal icon: a host that answers shows its time, one that does not the low one
        ServerConfig.services.getJSONObject("OpenVPN").put("ZZ", new JSONArray()
                .put(new JSONObject().put("_id", 901).put("ServerName", "Here").put("Address", "127.0.0.1:443"))
                .put(new JSONObject().put("_id", 902).put("ServerName", "Nowhere").put("Address", "nowhere.invalid")));
        // A new picker is built here so that it reads the services object that now includes the
        // added ZZ country.
        activity = picker(new Intent(app, SelectCountryActivity.class));
        // Polls up to 200 times at 50 ms each, about 10 seconds, until the pings fill pingCache.
        // If the cache stays empty the loop just ends and the icon assertions fail.
        for (int i = 0; i < 200 && activity.countryList.pingCache.isEmpty(); i++) {
            AppHost.settle(50);
        }
        assertEquals(R.drawable.ic_signal_full, signal(activity, "Here"));
        assertEquals(R.drawable.ic_signal_low, signal(activity, "Nowhere"));
    }

    private static int signal(Activity activity, String name) {
        // Robolectric records the resource id a drawable was created from, so icons are compared
        // by id rather than by their pixels.
        return shadowOf(((ImageView) server(activity, name).findViewById(R.id.imgPing)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void favouritesAreSavedAndFiltered() {
        // Seeds the list with Frankfurt's id 103. The list format is each id followed by a comma.
        PrefsHelper.putString(app, "FAVORITE_LIST", "103,");
        SelectCountryActivity activity = picker(new Intent(app, SelectCountryActivity.class));
        assertEquals(1f, star(activity, "Frankfurt").getRating(), 0f);
        assertEquals(0f, star(activity, "Amsterdam 1").getRating(), 0f);
        // Each setRating fires the bar's listener, which rewrites the saved list. Removing 103 and
        // adding Amsterdam 2 leaves "102,", which shows that Amsterdam 2 has id 102.
        star(activity, "Frankfurt").setRating(0f);
        star(activity, "Amsterdam 2").setRating(1f);
        assertEquals("102,", PrefsHelper.getString(app, "FAVORITE_LIST", ""));

        BottomNavigationView bar = activity.findViewById(R.id.bottomNavigation);
        View empty = activity.findViewById(R.id.txtNotAvailable);
        // The favourites filter keeps only countries that have a starred server: here one country
        // with one server, so the empty-state text stays hidden.
        bar.setSelectedItemId(R.id.nav_favorite_servers);
        assertEquals(1, activity.countryList.getGroupCount());
        assertEquals(1, activity.countryList.getChildrenCount(0));
        assertEquals(View.GONE, empty.getVisibility());
        // the filtered list reuses the row of Amsterdam 1: showing it must not star that server
        assertEquals(1f, star(activity, "Amsterdam 2").getRating(), 0f);
        assertEquals("102,", PrefsHelper.getString(app, "FAVORITE_LIST", ""));

        // Unstarring the last favourite leaves an empty string rather than removing the key; the
        // null default in the read would expose a removed key.
        star(activity, "Amsterdam 2").setRating(0f);
        assertEquals("", PrefsHelper.getString(app, "FAVORITE_LIST", null));
        bar.setSelectedItemId(R.id.nav_all_servers);
        // Switching away and back rebuilds the filtered list from the now empty saved list. No
        // groups remain, so txtNotAvailable is shown.
        bar.setSelectedItemId(R.id.nav_favorite_servers);
        assertEquals(0, activity.countryList.getGroupCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
        // Going back to all servers restores both countries and hides the empty-state text again.
        bar.setSelectedItemId(R.id.nav_all_servers);
        assertEquals(2, activity.countryList.getGroupCount());
        assertEquals(View.GONE, empty.getVisibility());
    }
}
