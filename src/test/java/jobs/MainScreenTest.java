/*
 * Builds the main screen after a fresh login, with chosen values written into the reply's
 * settings, and checks what the screen shows on start. A higher AppVersion brings up an update
 * dialog; if ForceUpdate is also set, that dialog cannot be cancelled and accepting it closes the
 * screen. A rise in MessageVersion shows one news dialog and records the new version in
 * MESSAGE_VERSION. The bottom bar swaps page fragments and starts the picker. A missing user sends
 * the app back to the splash screen.
 */
package jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lastvpn.client.R;
import com.rensavio.Activities.MainActivity;
import com.rensavio.Activities.SelectCountryActivity;
import com.rensavio.Activities.SplashScreenActivity;

import data.ServerConfig;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 4: the main screen's update dialog, news widget, bottom bar and missing session. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = MainSession.login();
    }

    @After
    public void tearDown() {
        MainSession.close();
    }

    @Test
    public void newerAppVersionOffersCancelableUpdate() throws Exception {
        // This is one above the reply's own 112, which shows no dialog, so the update is offered
        // but can be cancelled.
        ServerConfig.settings.put("AppVersion", "113");
        MainActivity activity = MainSession.main();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).isCancelable());
        // AlertDialog puts its message text in android.R.id.message.
        assertEquals(app.getString(R.string.update_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button opens AppUrl as the data of a new activity and leaves the main
        // screen running.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ServerConfig.settings.getString("AppUrl"), open.getDataString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void forcedUpdateCannotBeCancelledAndLeaves() throws Exception {
        // ForceUpdate is put as the string "true", in the same form as the other settings values.
        ServerConfig.settings.put("AppVersion", "200").put("ForceUpdate", "true");
        MainActivity activity = MainSession.main();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        // Accepting a forced update closes both the dialog and the screen, so the app cannot be
        // used without updating.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newsOpensOnceWhenMessageVersionRises() throws Exception {
        // MESSAGE_VERSION starts unset, which reads as 0, so 3 counts as a rise.
        ServerConfig.settings.put("MessageVersion", "3");
        MainSession.main();
        Dialog news = ShadowDialog.getLatestDialog();
        assertTrue(news.isShowing());
        assertEquals("Welcome", ((TextView) news.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("New servers in Germany.\nEnjoy!", ((TextView) news.findViewById(R.id.txtMessage)).getText().toString());
        // The new version is saved when the news is shown, and that saved value is what stops the
        // next screen from showing it again.
        assertEquals(3, app.getSharedPreferences("PREF", 0).getInt("MESSAGE_VERSION", 0));
        news.findViewById(R.id.txtCancel).performClick();
        assertFalse(news.isShowing());

        MainSession.main(); // same MessageVersion: no news again; AppVersion 112: no update dialog either
        // Across both screens, only the one news dialog was ever shown.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void bottomBarSwitchesPagesAndOpensLocations() {
        MainActivity activity = MainSession.main();
        BottomNavigationView bar = activity.findViewById(R.id.bottomNavigationView);
        assertShown(activity, "main");
        bar.setSelectedItemId(R.id.nav_profile);
        MainSession.idle();
        assertShown(activity, "profile");
        bar.setSelectedItemId(R.id.nav_settings);
        MainSession.idle();
        assertShown(activity, "settings");

        bar.setSelectedItemId(R.id.nav_locations);
        // Locations is not a page. Selecting it starts the picker for a result instead of swapping
        // fragments.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SelectCountryActivity.class.getName(), picker.getComponent().getClassName());
        // The bar's selection and selectedNavItem both stay on the page that was showing before.
        assertEquals(R.id.nav_settings, bar.getSelectedItemId());
        assertEquals(R.id.nav_settings, activity.selectedNavItem);
    }

    private static void assertShown(MainActivity activity, String tag) {
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerView);
        assertEquals(tag, shown.getTag());
        // Checks the fragment is resumed and not just attached, which catches a swap that has not
        // finished.
        assertTrue(shown.isResumed());
    }

    @Test
    public void withoutSessionGoesToSplash() {
        // A null user means there is no session. create() alone is enough, because the redirect
        // and finish already happen during creation.
        ServerConfig.user = null;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
    }
}
