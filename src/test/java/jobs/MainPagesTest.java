/*
 * Checks the profile page against the user object in the login reply, and the kill-switch switch
 * on the settings page. After each flip of the switch, the kill-switch test calls vpnLossStarts.
 * That method connects the proxy service, fires onLost on the one network callback the service
 * registered, records which service was started in response, then stops the proxy service. Each
 * call therefore starts disconnected with no callbacks. ShadowVpnService's prepare result plays
 * the part of the VPN permission, and it decides whether a loss may start the blackhole service.
 */
package jobs;

import static jobs.MainSession.page;
import static jobs.MainSession.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.CompoundButton;

import com.lastvpn.client.R;
import com.rensavio.Activities.MainActivity;
import com.rensavio.Services.BlackholeService;
import com.rensavio.Services.ProxyVPNService;

import data.ServerConfig;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.Locale;
import java.util.Set;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowVpnService;

/** Jobs 10 and 11: the profile page and the kill-switch setting with the VPN-lost watcher. */
@RunWith(RobolectricTestRunner.class)
public class MainPagesTest {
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
    public void profileShowsAccount() {
        MainActivity activity = page(R.id.nav_profile);
        Locale locale = activity.getResources().getConfiguration().locale;
        assertEquals("demo", text(activity, R.id.txtUsername));
        // The page shows dates in the locale's MEDIUM style. The expected text is formatted the
        // same way, so the test holds under any locale.
        DateFormat shown = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
        // Expected instants are built in the system default zone, so they match the page no matter
        // which zone the host uses.
        assertEquals(shown.format(date(2024, 1, 15, 10, 30, 0)), text(activity, R.id.txtFirstLogin));
        Date expiry = date(2099, 12, 31, 23, 59, 59);
        assertEquals(shown.format(expiry), text(activity, R.id.txtExpiryDate));
        // toDays truncates, so any part of a day left before the expiry is dropped from the count.
        long days = TimeUnit.MILLISECONDS.toDays(expiry.getTime() - new Date().getTime());
        assertEquals(String.valueOf(days), text(activity, R.id.txtRemainingDays));
        // Both remaining-days labels must show the same whole-day count.
        assertEquals(String.valueOf(days), text(activity, R.id.txtRemainingDays2));
    }

    private static Date date(int y, int mo, int d, int h, int mi, int s) {
        return Date.from(LocalDateTime.of(y, mo, d, h, mi, s).atZone(ZoneId.systemDefault()).toInstant());
    }

    @Test
    public void profileBeforeFirstConnectionShowsPlaceholder() {
        // With both keys gone the account looks as if it has never connected. Even the
        // remaining-days label then shows the placeholder instead of a number.
        ServerConfig.user.remove("FirstLogin");
        ServerConfig.user.remove("ExpiryDate");
        MainActivity activity = page(R.id.nav_profile);
        String placeholder = app.getString(R.string.after_first_connection);
        assertEquals(placeholder, text(activity, R.id.txtFirstLogin));
        assertEquals(placeholder, text(activity, R.id.txtExpiryDate));
        assertEquals(placeholder, text(activity, R.id.txtRemainingDays));
    }

    @Test
    public void killSwitchSettingDecidesBlackholeOnVpnLoss() throws Exception {
        MainActivity activity = page(R.id.nav_settings);
        CompoundButton ks = activity.findViewById(R.id.sw_killswitch);
        ShadowVpnService.setPrepareResult(null); // VPN permission granted
        // SHOULD_ENABLE_KS has never been written, so the switch starts unchecked.
        assertFalse(ks.isChecked());
        assertNull(vpnLossStarts()); // never set: off, as the page shows

        // One click both saves SHOULD_ENABLE_KS and changes what a later VPN loss does.
        ks.performClick();
        assertTrue(app.getSharedPreferences("PREF", 0).getBoolean("SHOULD_ENABLE_KS", false));
        // A freshly built settings page reads the saved preference, which shows the checked state
        // survives rebuilding the page.
        assertTrue(((CompoundButton) page(R.id.nav_settings).findViewById(R.id.sw_killswitch)).isChecked());
        Intent started = vpnLossStarts();
        assertEquals(BlackholeService.class.getName(), started.getComponent().getClassName());
        // The blackhole service receives its start command as the serializable extra Command.
        assertEquals(BlackholeService.Command.start, started.getSerializableExtra("Command"));

        // A non-null prepare result means the VPN permission is still missing. In that case a loss
        // starts nothing, even with the kill switch on.
        ShadowVpnService.setPrepareResult(new Intent()); // permission not granted
        assertNull(vpnLossStarts());
        // Restores the granted permission so the last call can again be judged only by the switch.
        ShadowVpnService.setPrepareResult(null);

        // Turning the switch off clears the preference, and a loss then starts no service.
        ks.performClick();
        assertFalse(app.getSharedPreferences("PREF", 0).getBoolean("SHOULD_ENABLE_KS", true));
        assertNull(vpnLossStarts());
    }

    /**
     * Connects ProxyVPNService (LastVPN mode), loses the VPN network through the watcher that the
     * connected service registered with the host's ConnectivityManager, then stops the service from
     * its notification action. Returns the service that the loss started, or null.
     */
    private Intent vpnLossStarts() throws Exception {
        ProxyVPNService service = (ProxyVPNService) ConnectTest.running(ProxyVPNService.class);
        service.onStartCommand(ProxyServiceTest.connect("CONNECT_SHADOWSOCKS", "de3.vpn.example", 8389), 0, 1);
        assertTrue(service.isConnected());
        Set<ConnectivityManager.NetworkCallback> watchers =
                shadowOf(app.getSystemService(ConnectivityManager.class)).getNetworkCallbacks();
        // Exactly one callback means the connected service registered one watcher, and earlier
        // calls removed theirs.
        assertEquals(1, watchers.size());
        // Drains every earlier started-service record, so the next read returns only what the loss
        // started.
        while (shadowOf(app).getNextStartedService() != null) { }
        watchers.iterator().next().onLost(ShadowNetwork.newInstance(7));
        // This is null when the loss started no service.
        Intent started = shadowOf(app).getNextStartedService();
        // Sending the service its own action string stops it the way its notification does. The
        // next line then requires the watcher to be gone, which keeps the count at one on the
        // following call.
        service.onStartCommand(new Intent(app, ProxyVPNService.class).setAction(service.getActionString()), 0, 1);
        assertTrue(shadowOf(app.getSystemService(ConnectivityManager.class)).getNetworkCallbacks().isEmpty());
        return started;
    }
}
