/*
 * Checks the main screen's home page. It covers which service, country and server the page shows
 * from saved preferences, and how it falls back and rewrites them when they are unknown. It covers
 * how states 0, 1 and 2 change the status text, the connection timer and the country flag, and how
 * picking a service in the bottom sheet saves and shows that service's default location. Each test
 * logs in through MainSession, writes the preferences with save() and opens the screen with
 * MainSession.main(); tearDown closes the session.
 */
package jobs;

import static jobs.MainSession.text;
import static org.junit.Assert.*;

import android.app.Application;
import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lastvpn.client.R;
import com.rensavio.Activities.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import utils.PrefsHelper;

/** Jobs 6 and 7: the home page's selection, state and timer, and the service picker sheet. */
@RunWith(RobolectricTestRunner.class)
public class MainHomeTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = MainSession.login();
    }

    @After
    public void tearDown() {
        MainSession.close();
    }

    /**
     * The same three preferences the location picker writes; LAST_COUNTRY_ID is written to the
     * PREF file directly.
     */
    private void save(String service, String country, int id) {
        PrefsHelper.setSelectedService(app, service);
        PrefsHelper.putString(app, "LAST_COUNTRY", country);
        app.getSharedPreferences("PREF", 0).edit().putInt("LAST_COUNTRY_ID", id).apply();
    }

    /**
     * Checks both the texts on screen and the saved preferences, so a fallback must also have been
     * written back.
     */
    private void assertSelection(MainActivity activity, String service, String country, int id, String server) {
        assertEquals(service, text(activity, R.id.txtSelectedService));
        assertEquals(server, text(activity, R.id.txtSelectedServer));
        assertEquals(service, PrefsHelper.getSelectedService(app));
        assertEquals(country, PrefsHelper.getSelectedCountry(app));
        assertEquals(id, app.getSharedPreferences("PREF", 0).getInt("LAST_COUNTRY_ID", -1));
    }

    @Test
    public void savedSelectionIsShown() {
        save("OpenVPN", "NL", 102);
        // Id 102 selects Amsterdam 2 rather than the country's entry 101.
        assertSelection(MainSession.main(), "OpenVPN", "NL", 102, "Amsterdam 2");
    }

    @Test
    public void unknownOrMissingEntriesFallBack() {
        // Unknown service, country and id all fall back to OpenVPN in NL with entry 101.
        save("Nope", "XX", 999);
        assertSelection(MainSession.main(), "OpenVPN", "NL", 101, "Amsterdam 1");
        // Id 501 is a DE entry, not a US one, so the US entry 502 is used instead.
        save("LastVPN", "US", 501);
        assertSelection(MainSession.main(), "LastVPN", "US", 502, "Dallas");
        app.getSharedPreferences("PREF", 0).edit().clear().commit(); // nothing saved: the default service
        assertSelection(MainSession.main(), "Cisco", "US", 301, "New York");
    }

    @Test
    public void connectionStateAndTimerAreShown() {
        long set = System.currentTimeMillis();
        // A start stored 3723 s earlier, that is 1 h 2 min 3 s, in the form the screen reads back.
        PrefsHelper.putString(app, "CONNECTION_TIME", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT)
                .format(new Date(set - 3723_000L)));
        MainActivity activity = MainSession.main();
        View timer = activity.findViewById(R.id.txtConnectionTimer);
        View flag = activity.findViewById(R.id.imgCountryFlag);
        assertEquals("Not Connected", text(activity, R.id.txtStatus));
        assertTrue(flag.isEnabled());
        // Connecting hides the timer and disables the flag.
        activity.viewModel.setState(1);
        assertEquals("Connecting...", text(activity, R.id.txtStatus));
        assertEquals(View.INVISIBLE, timer.getVisibility());
        assertFalse(flag.isEnabled());
        activity.viewModel.setState(2);
        // Lets the timer's first update run before its text is read.
        MainSession.idle();
        assertEquals("Connected", text(activity, R.id.txtStatus));
        assertEquals(View.VISIBLE, timer.getVisibility());
        String shown = text(activity, R.id.txtConnectionTimer);
        // Turns HH:MM:SS back into seconds, e.g. 01:02:03 gives 3600 + 120 + 3 = 3723.
        String[] hms = shown.replace("Connection Time : ", "").split(":");
        long seconds = Long.parseLong(hms[0]) * 3600 + Long.parseLong(hms[1]) * 60 + Long.parseLong(hms[2]);
        // 01:02:03 plus the time this test has taken, and up to a second that the stored start drops
        assertTrue(shown, seconds >= 3723 && seconds <= 3723 + (System.currentTimeMillis() - set) / 1000 + 1);
        // Back in state 0 the timer hides and the flag is enabled again.
        activity.viewModel.setState(0);
        assertEquals("Not Connected", text(activity, R.id.txtStatus));
        assertEquals(View.INVISIBLE, timer.getVisibility());
        assertTrue(flag.isEnabled());
    }

    @Test
    public void pickedServiceIsSavedAndShown() {
        save("OpenVPN", "NL", 102);
        MainActivity activity = MainSession.main();
        // Opens the service picker sheet; idling lets it show before the latest dialog is taken.
        activity.findViewById(R.id.txtChangeService).performClick();
        MainSession.idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        RecyclerView list = sheet.findViewById(R.id.rc_services);
        // One row per service, seven in all.
        assertEquals(7, list.getAdapter().getItemCount());
        // Clicking the LastVPN row closes the sheet and selects that service's default location,
        // DE with entry 501.
        MainSession.row(list, R.id.txtServiceName, "LastVPN").performClick();
        MainSession.idle();
        assertFalse(sheet.isShowing());
        assertSelection(activity, "LastVPN", "DE", 501, "Berlin");
    }
}
