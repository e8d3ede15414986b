/*
 * Installs two packages, lists one of them in the DISABLED_APPS preference and opens the per-app
 * screen, waiting until the screen's adapter exists. In each row, the switch is checked when the
 * app is not in that list. The tests check how switch clicks and the search box rewrite the
 * comma-terminated list.
 */
package jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.lastvpn.client.R;
import com.rensavio.Activities.PerAppActivity;

import host.AppHost;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import utils.PrefsHelper;

/** Job 9: the per-app screen, its switches (DISABLED_APPS) and search filter. */
@RunWith(RobolectricTestRunner.class)
public class MainPerAppTest {
    private Application app;
    private PerAppActivity activity;

    @Before
    public void setUp() throws Exception {
        app = MainSession.login();
        install("com.example.maps", "Maps");
        install("com.example.notes", "Notes");
        PrefsHelper.putString(app, "DISABLED_APPS", "com.example.notes,");
        activity = Robolectric.buildActivity(PerAppActivity.class).setup().get();
        // The adapter appears only after the looper has run for a while. If it never appears, the
        // tests fail on the null adapter.
        settleUntil(() -> activity.appAdapter != null);
    }

    private void install(String name, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        // nonLocalizedLabel is the text the list shows, and toggle() searches rows by it.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private CompoundButton toggle(String label) {
        View row = MainSession.row(activity.findViewById(R.id.appList), R.id.txtAppName, label);
        // Returns null when no laid-out row carries the label, for example when the search filter
        // has hidden it.
        return row == null ? null : row.findViewById(R.id.sw_service);
    }

    private void settleUntil(java.util.function.BooleanSupplier done) throws Exception {
        // Stops as soon as the condition holds, at most 100 rounds of 50 ms. A timeout does not
        // throw, so the assertion that follows reports the failure.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            AppHost.settle(50);
        }
    }

    @Test
    public void toggledAppsAreSaved() {
        // Once the adapter is ready, the loading dialog must be gone.
        assertFalse(activity.progressDialog.isShowing());
        assertFalse(toggle("Notes").isChecked());
        CompoundButton maps = toggle("Maps");
        assertTrue(maps.isChecked());
        // Unchecking Maps appends its package at the end of the list and keeps Notes first.
        maps.performClick();
        assertEquals("com.example.notes,com.example.maps,", PrefsHelper.getString(app, "DISABLED_APPS", ""));
        // Checking Notes removes only its own entry, which leaves "com.example.maps,".
        toggle("Notes").performClick();
        assertEquals("com.example.maps,", PrefsHelper.getString(app, "DISABLED_APPS", ""));
    }

    @Test
    public void searchNarrowsTheList() throws Exception {
        int all = activity.appAdapter.getItemCount();
        // Other installed packages may also be listed, so only a lower bound is checked.
        assertTrue(all >= 2);
        ((EditText) activity.findViewById(R.id.txtFilter)).setText("MAP");
        // The filter applies later, so the test waits for the count to change. The text "MAP"
        // still matches Maps, so the match ignores case.
        settleUntil(() -> activity.appAdapter.getItemCount() != all);
        assertEquals(1, activity.appAdapter.getItemCount());
        assertNull(toggle("Notes"));
        toggle("Maps").performClick();
        // A switch in the filtered list edits the same saved list as in the full one.
        assertEquals("com.example.notes,com.example.maps,", PrefsHelper.getString(app, "DISABLED_APPS", ""));
        ((EditText) activity.findViewById(R.id.txtFilter)).setText("");
        // Clearing the search restores the full count that was noted before filtering.
        settleUntil(() -> activity.appAdapter.getItemCount() != 1);
        assertEquals(all, activity.appAdapter.getItemCount());
    }
}
