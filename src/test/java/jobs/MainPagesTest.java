package jobs;

import static jobs.MainSession.page;
import static jobs.MainSession.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Network;
import android.widget.CompoundButton;

import com.lastvpn.client.R;
import com.rensavio.Activities.MainActivity;
import com.rensavio.Services.BlackholeService;

import data.ServerConfig;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.Locale;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowVpnService;
import vpn.monitor.ConnectivityMonitor;

/** Jobs 10 and 11: the profile page and the kill-switch setting with the VPN-lost watcher. */
@RunWith(RobolectricTestRunner.class)
public class MainPagesTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = MainSession.login();
    }

    @Test
    public void profileShowsAccount() {
        MainActivity activity = page(R.id.nav_profile);
        Locale locale = activity.getResources().getConfiguration().locale;
        assertEquals("demo", text(activity, R.id.txtUsername));
        DateFormat shown = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
        assertEquals(shown.format(date(2024, 1, 15, 10, 30, 0)), text(activity, R.id.txtFirstLogin));
        Date expiry = date(2099, 12, 31, 23, 59, 59);
        assertEquals(shown.format(expiry), text(activity, R.id.txtExpiryDate));
        long days = TimeUnit.MILLISECONDS.toDays(expiry.getTime() - new Date().getTime());
        assertEquals(String.valueOf(days), text(activity, R.id.txtRemainingDays));
        assertEquals(String.valueOf(days), text(activity, R.id.txtRemainingDays2));
    }

    private static Date date(int y, int mo, int d, int h, int mi, int s) {
        return Date.from(LocalDateTime.of(y, mo, d, h, mi, s).atZone(ZoneId.systemDefault()).toInstant());
    }

    @Test
    public void profileBeforeFirstConnectionShowsPlaceholder() {
        ServerConfig.user.remove("FirstLogin");
        ServerConfig.user.remove("ExpiryDate");
        MainActivity activity = page(R.id.nav_profile);
        String placeholder = app.getString(R.string.after_first_connection);
        assertEquals(placeholder, text(activity, R.id.txtFirstLogin));
        assertEquals(placeholder, text(activity, R.id.txtExpiryDate));
        assertEquals(placeholder, text(activity, R.id.txtRemainingDays));
    }

    @Test
    public void killSwitchSettingDecidesBlackholeOnVpnLoss() {
        MainActivity activity = page(R.id.nav_settings);
        CompoundButton ks = activity.findViewById(R.id.sw_killswitch);
        assertFalse(ks.isChecked());
        ks.performClick();
        assertTrue(app.getSharedPreferences("PREF", 0).getBoolean("SHOULD_ENABLE_KS", false));
        assertTrue(((CompoundButton) page(R.id.nav_settings).findViewById(R.id.sw_killswitch)).isChecked());

        while (shadowOf(app).getNextStartedService() != null) { }
        Network network = ShadowNetwork.newInstance(7);
        ShadowVpnService.setPrepareResult(null); // VPN permission granted
        ConnectivityMonitor.INSTANCE.getVpnCallback().onLost(network);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BlackholeService.class.getName(), started.getComponent().getClassName());
        assertEquals(BlackholeService.Command.start, started.getSerializableExtra("Command"));

        ShadowVpnService.setPrepareResult(new Intent()); // permission not granted
        ConnectivityMonitor.INSTANCE.getVpnCallback().onLost(network);
        assertNull(shadowOf(app).getNextStartedService());
        ShadowVpnService.setPrepareResult(null);

        ks.performClick();
        assertFalse(app.getSharedPreferences("PREF", 0).getBoolean("SHOULD_ENABLE_KS", true));
        ConnectivityMonitor.INSTANCE.getVpnCallback().onLost(network);
        assertNull(shadowOf(app).getNextStartedService());
    }
}
