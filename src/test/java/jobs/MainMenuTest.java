/*
 * Logs in, opens the main screen on its settings page and clicks side-menu items to check where
 * each one leads. Logout wipes the stored username, password and last service, then restarts at
 * the splash screen in a cleared task. Share shows a dialog that only its cancel text closes.
 * Per-app opens the per-app screen.
 */
package jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.lastvpn.client.R;
import com.rensavio.Activities.MainActivity;
import com.rensavio.Activities.PerAppActivity;
import com.rensavio.Activities.SplashScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import utils.PrefsHelper;

/** Job 5: the side menu (nav_menu on the settings page), its items reaching MainActivity.OnMenuClicked. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    private Application app;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        app = MainSession.login();
        PrefsHelper.setSelectedService(app, "OpenVPN");
        // The menu items sit on the settings page, so the bottom bar is switched to that page
        // before any test runs.
        activity = MainSession.page(R.id.nav_settings);
    }

    @After
    public void tearDown() {
        MainSession.close();
    }

    @Test
    public void logoutClearsLoginAndOpensSplash() {
        // performClick returns true only when a click listener is attached, so this also checks
        // that the item is wired up.
        assertTrue(activity.findViewById(R.id.nav_logout).performClick());
        assertNull(PrefsHelper.getString(app, "USERNAME", null));
        assertNull(PrefsHelper.getString(app, "PASSWORD", null));
        assertNull(PrefsHelper.getString(app, "LAST_SERVICE", null));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK drops the logged-out screens from the back stack, so back
        // cannot return to them.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareShowsDialogThatCancelCloses() {
        activity.findViewById(R.id.nav_share_app).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        assertNotNull(share.findViewById(R.id.btnPlayStore));
        // A dialog that is not cancelable ignores back presses and outside touches, which leaves
        // the cancel text as the only way out.
        assertFalse(shadowOf(share).isCancelable());
        share.findViewById(R.id.txtCancel).performClick();
        assertFalse(share.isShowing());
    }

    @Test
    public void perAppOpensPerAppScreen() {
        activity.findViewById(R.id.nav_perapp).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PerAppActivity.class.getName(), next.getComponent().getClassName());
    }
}
