/*
 * Drives MainActivity's connect flow under Robolectric for each back end. Every test logs in and
 * opens the main screen, then either calls connectProfile directly or presses Connect after saving
 * a selection. It then checks the state the view model reports (0 not connected, 1 connecting, 2
 * connected), the dialog or toast shown, and the intents the app starts or stops. Services are
 * reached through their bound instances from running(), and intents are taken from Robolectric's
 * started-service queue, which every read drains. LAST_SERVICE is written before each connect
 * because callbacks from back ends other than the saved one leave the state alone; background work
 * is awaited by polling AppHost.settle in 50 ms rounds.
 */
package jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.*;
import android.os.IBinder;
import android.widget.TextView;

import app.openconnect.core.OpenVpnService;
import app.openconnect.core.ProfileManager;
import app.ui.HomeFragment;

import com.lastvpn.client.R;
import com.rensavio.Activities.MainActivity;
import com.rensavio.Services.DigitalResistanceService;
import com.rensavio.Services.ProxyVPNService;

import de.blinkt.openvpn.core.ConnectionStatus;
import data.ServerConfig;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;
import host.AppHost;
import de.blinkt.openvpn.VpnProfile;
import utils.PrefsHelper;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.strongswan.android.logic.VpnStateService;

/** Job 12: MainActivity.connectProfile per back end, the LAST_SERVICE gate, errors, timeout, disconnectAll. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** Logs in as demo at the stand-in server, as the splash screen does, and opens the main screen. */
    static ActivityController<MainActivity> launch() throws Exception {
        MainSession.login();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // setup() runs the activity through create, start and resume; idling the main looper
        // afterwards runs work posted during start-up before a test reads the screen.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** The instance the app is bound to: Android hands started intents to it (the host's part). */
    static Service running(Class<?> cls) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IBinder[] binder = new IBinder[1];
        // BIND_AUTO_CREATE creates the service if needed; the connection callback arrives only
        // once the main looper is idled below, so binder[0] stays null until then.
        app.bindService(new Intent(app, cls), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binder[0] = service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        ShadowLooper.idleMainLooper();
        // The binder's class must declare a no-argument getService that returns the service
        // instance; setAccessible lets the call through when it is not public. A service that
        // never connects leaves binder[0] null, and this line then throws.
        java.lang.reflect.Method getService = binder[0].getClass().getDeclaredMethod("getService");
        getService.setAccessible(true);
        return (Service) getService.invoke(binder[0]);
    }

    static String dialogMessage() {
        // Reads the message view of the most recent dialog, so it throws if no dialog has been
        // shown.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Before
    public void setUp() throws Exception {
        controller = launch();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // Pauses the screen after each test; the IKEv2 test resumes it before returning so that
        // this pause finds a resumed activity.
        controller.pause();
    }

    private JSONObject server(String service, String country) throws Exception {
        // First server listed for the country under the service in the bundled config.
        return ServerConfig.services.getJSONObject(service).getJSONArray(country).getJSONObject(0);
    }

    private int connect(String service, JSONObject server) {
        // Saved before connecting, since the activity acts only on callbacks from the saved
        // service.
        PrefsHelper.putString(app, "LAST_SERVICE", service);
        activity.connectProfile(service, server);
        // Read straight after the call, so it shows the state that connectProfile set
        // synchronously, before any background work.
        return state();
    }

    private int state() {
        return activity.viewModel.connectionStatus.getValue();
    }

    /** The next intent started with extras for cls (binds are recorded there too). */
    private Intent started(Class<?> cls) {
        // getNextStartedService removes each intent it returns, so skipped intents (binds without
        // extras, other services) are gone for later calls; null once the queue runs dry.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(cls.getName()) && i.getExtras() != null) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void openvpnDownloadsProfileAndConnects() throws Exception {
        // State 1 right after the call; the profile is fetched in the background, so the start
        // intent is polled for up to 100 rounds of 50 ms.
        assertEquals(1, connect("OpenVPN", server("OpenVPN", "NL")));
        Intent start = null;
        for (int i = 0; i < 100 && start == null; i++) {
            AppHost.settle(50);
            start = started(OpenVPNService.class);
        }
        VpnProfile profile = (VpnProfile) start.getSerializableExtra(OpenVPNService.EXTRA_PROFILE);
        // Host, port and user name are compared as one string, so a mismatch shows all three at
        // once.
        assertEquals("nl1.vpn.example:1194:demo", profile.remoteHost + ":" + profile.remotePort + ":" + profile.mUsername);
        assertEquals(activity.getString(R.string.publisher), profile.name);
        // Building and starting the service with the captured intent is what moves the screen to
        // state 2 once the main looper runs.
        Robolectric.buildService(OpenVPNService.class, start).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(2, state());
    }

    @Test
    public void openvpnProfileNotServedGivesState0() throws Exception {
        // Profile 999 is not served, so the download fails; the loop waits for state 0 rather than
        // a fixed time.
        connect("OpenVPN", new JSONObject().put("ProfileUrl", AppHost.server.url() + "/profiles/999.ovpn"));
        for (int i = 0; i < 100 && state() != 0; i++) {
            AppHost.settle(50);
        }
        assertEquals(0, state());
        assertEquals("Unable to retrieve vpn profile", dialogMessage());
    }

    @Test
    public void ciscoStartsOpenconnectWithProfileUuid() throws Exception {
        connect("Cisco", server("Cisco", "US"));
        // The start intent carrying the profile's UUID is already queued when connect returns, so
        // no polling is needed.
        Intent start = started(OpenVpnService.class);
        assertNotNull(start.getStringExtra("app.openconnect.UUID"));
        running(OpenVpnService.class).onStartCommand(start, 0, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(2, state());
    }

    /**
     * Picks the service's first server in country as the location picker's result does, presses
     * Connect, gives the VPN consent that it asks for and returns the intent that the app started.
     */
    private Intent connectFromButton(String service, String country, Class<?> cls) throws Exception {
        // The three preferences the location picker saves; refreshSelection below makes the home
        // fragment read them again.
        PrefsHelper.setSelectedService(app, service);
        PrefsHelper.putString(app, "LAST_COUNTRY", country);
        app.getSharedPreferences("PREF", 0).edit().putInt("LAST_COUNTRY_ID", server(service, country).getInt("_id")).apply();
        ((HomeFragment) activity.getSupportFragmentManager().findFragmentByTag("main")).refreshSelection();
        // A non-null prepare result makes the app ask for consent through startActivityForResult,
        // which the next two lines pick up and answer with RESULT_OK.
        ShadowVpnService.setPrepareResult(new Intent()); // consent not given yet
        activity.findViewById(R.id.btnConnect).performClick();
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, null);
        // Runs the work the consent result posts before the started intent is looked up.
        ShadowLooper.idleMainLooper();
        return started(cls);
    }

    /** The stand-in tun2socks takes the descriptor: each proxy mode connects; Connect again disconnects. */
    @Test
    public void proxyBackEndsConnectFromTheButtonAndDisconnect() throws Exception {
        // Each row: service, country, expected MODE_KEY, expected server host, the extra to check
        // and its expected value.
        String[][] cases = {{"LastVPN", "DE", "CONNECT_SHADOWSOCKS", "de3.vpn.example", "REMOTE_PASSWORD", "ss-secret"},
                {"ShadowsocksR", "NL", "CONNECT_SHADOWSOCKSR", "nl3.vpn.example", "REMOTE_OBFS", "tls1.2_ticket_auth"},
                {"Stunnel", "NL", "CONNECT_STUNNEL", "nl4.vpn.example", "LOCAL_USERNAME", "demo"}};
        // One bound instance serves all three rounds, so each round also checks that the previous
        // disconnect left it ready for another connect.
        ProxyVPNService service = (ProxyVPNService) running(ProxyVPNService.class);
        for (String[] c : cases) {
            // The latest dialog before connecting; it must still be the latest afterwards, so a
            // successful connect shows none.
            Dialog before = ShadowDialog.getLatestDialog();
            Intent start = connectFromButton(c[0], c[1], ProxyVPNService.class);
            assertEquals(1, state());
            // EVENT_KEY, MODE_KEY, REMOTE_SERVER and the case's extra, joined by spaces and
            // compared in one go.
            assertEquals("CONNECT " + c[2] + " " + c[3] + " " + c[5], start.getStringExtra("EVENT_KEY") + " "
                    + start.getStringExtra("MODE_KEY") + " " + start.getStringExtra("REMOTE_SERVER") + " " + start.getStringExtra(c[4]));
            // The port must match the config entry that was picked.
            assertEquals(server(c[0], c[1]).getInt("Port"), start.getIntExtra("REMOTE_PORT", 0));
            service.onStartCommand(start, 0, 1);
            ShadowLooper.idleMainLooper();
            assertEquals(c[0], 2, state());
            assertEquals("Connected", MainSession.text(activity, R.id.txtStatus));
            // The timer must still read under ten seconds, so it started at this connect.
            assertTrue(MainSession.text(activity, R.id.txtConnectionTimer).startsWith("Connection Time : 00:00:0"));
            assertSame(c[0], before, ShadowDialog.getLatestDialog());

            // Pressing Connect while connected disconnects: state 0 after one idle, and the
            // service no longer reports a connection.
            activity.findViewById(R.id.btnConnect).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(0, state());
            assertFalse(service.isConnected());
        }
    }

    @Test
    public void proxyHandOverWithNothingListeningShowsError() throws Exception {
        // a socket path that cannot be cleared: the stand-in tun2socks cannot listen there
        assertTrue(new File(app.getFilesDir(), "sock_file/left").mkdirs());
        // mkdirs above created both sock_file and sock_file/left, so a non-empty directory sits at
        // that path; the hand-over then fails and a new error dialog must appear.
        Dialog before = ShadowDialog.getLatestDialog();
        Intent start = connectFromButton("LastVPN", "DE", ProxyVPNService.class);
        // Bound after the consent; this is the instance the start intent is handed to.
        ProxyVPNService service = (ProxyVPNService) running(ProxyVPNService.class);
        service.onStartCommand(start, 0, 1);
        ShadowLooper.idleMainLooper();
        assertNotSame(before, ShadowDialog.getLatestDialog());
        assertEquals("Unable to establish VPN connection", dialogMessage());
        assertEquals(0, state());
        assertFalse(service.isConnected());
    }

    /** The stand-in daemon (libssr.so) listens on the port of its config. */
    @Test
    public void telegramProxyConnectsWhenItsDaemonListens() throws Exception {
        // This back end hands over to its own service, checked here by MODE_KEY and host only.
        Intent start = connectFromButton("TelegramProxy", "FI", DigitalResistanceService.class);
        assertEquals("CONNECT_SHADOWSOCKSR fi1.vpn.example", start.getStringExtra("MODE_KEY") + " " + start.getStringExtra("REMOTE_SERVER"));
        running(DigitalResistanceService.class).onStartCommand(start, 0, 1);
        // The daemon starts in the background; state 2 is polled for up to 100 rounds.
        for (int i = 0; i < 100 && state() != 2; i++) {
            AppHost.settle(50);
        }
        assertEquals(2, state());
        // The dialog reports the listening address and port 8001 from the daemon's config.
        assertEquals("Socks 5 Listening On : 127.0.0.1 Port 8001", dialogMessage());
        // disconnectAll takes effect at once: state 0 and the service no longer running.
        activity.disconnectAll();
        assertEquals(0, state());
        assertFalse(((DigitalResistanceService) running(DigitalResistanceService.class)).getRunning());
    }

    @Test
    public void telegramProxyWhoseDaemonNeverListensShowsError() throws Exception {
        app.getApplicationInfo().nativeLibraryDir = app.getCacheDir().getPath(); // no daemon installed there
        Dialog before = ShadowDialog.getLatestDialog();
        running(DigitalResistanceService.class).onStartCommand(
                connectFromButton("TelegramProxy", "FI", DigitalResistanceService.class), 0, 1);
        // Waits up to 200 rounds of 50 ms, twice the other polls, for any new dialog.
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == before; i++) {
            AppHost.settle(50);
        }
        assertNotSame(before, ShadowDialog.getLatestDialog());
        assertEquals("Unable to establish VPN connection", dialogMessage());
    }

    @Test
    public void lastServiceGatesWhichCallbacksAct() throws Exception {
        // IKEv2 is saved, and each callback below comes from another back end, so none of them may
        // move the state away from 1.
        PrefsHelper.putString(app, "LAST_SERVICE", "IKEv2");
        activity.viewModel.setState(1);
        // A CONNECTED update that would give state 2 if OpenVPN were the saved service.
        VpnStatus.updateState("CONNECTED", "", 0, ConnectionStatus.LEVEL_CONNECTED);
        Intent cisco = new Intent(app, OpenVpnService.class).putExtra("app.openconnect.UUID",
                ProfileManager.create("us1.vpn.example").getUUID().toString());
        running(OpenVpnService.class).onStartCommand(cisco, 0, 1);
        ShadowLooper.idleMainLooper();
        // Failure events of the proxy and telegram back ends, which would give state 0 under their
        // own saved services.
        activity.handleProxyEvent("EVENT_NOTCONNECTED");
        activity.handleTelegramEvent("EVENT_NOTCONNECTED");
        assertEquals(1, state());
        // With OpenVPN saved, the same update now takes effect.
        PrefsHelper.putString(app, "LAST_SERVICE", "OpenVPN");
        VpnStatus.updateState("CONNECTED", "", 0, ConnectionStatus.LEVEL_CONNECTED);
        assertEquals(2, state());
        PrefsHelper.putString(app, "LAST_SERVICE", null); // no choice saved counts as Cisco
        ((OpenVpnService) running(OpenVpnService.class)).stopVPN();
        assertEquals(0, state());
    }

    @Test
    public void missingKeyGivesState0AndNoTimeout() {
        // An empty server object lacks the keys this back end needs, so connectProfile ends in
        // state 0 with an error dialog at once.
        assertEquals(0, connect("Stunnel", new JSONObject()));
        assertEquals("Internal Error !", dialogMessage());
        // Idles past the 60-second timeout; no toast shows that no timeout was armed for the
        // failed attempt.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void timeoutAfter60sGivesState0AndMessage() throws Exception {
        connect("LastVPN", server("LastVPN", "DE"));
        // 59 s is still inside the timeout; one more second reaches 60 s and drops the state to 0
        // with the timeout toast.
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertEquals(1, state());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, state());
        assertEquals(activity.getString(R.string.vpn_timeout), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ikev2ConnectsAndDisconnectAllStopsEveryBackEnd() throws Exception {
        // IKEv2 reaches state 2 after one idle, without polling.
        assertEquals(1, connect("IKEv2", server("IKEv2", "DE")));
        ShadowLooper.idleMainLooper();
        assertEquals(2, state());
        // Commands run so far; only those added by disconnectAll are searched below.
        List<String> commands = net.android.tunneling.System.commands();
        int before = commands.size();
        activity.disconnectAll();
        assertEquals(0, state());
        assertEquals(VpnStateService.State.DISABLED, ((VpnStateService) running(VpnStateService.class)).getState());
        assertTrue(commands.subList(before, commands.size()).contains("pkill -9 ss-local"));
        String stopped = "";
        // Drains the stopped-service queue into one string of class-name and action pairs, so each
        // stop is checked by substring and the whole list prints on failure.
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) {
            stopped += i.getComponent().getShortClassName() + ":" + i.getAction() + " ";
        }
        assertTrue(stopped, stopped.contains("DigitalResistanceService:null"));
        assertTrue(stopped, stopped.contains("OpenVPNService:" + OpenVPNService.DISCONNECT_VPN));

        // a paused screen no longer hears strongSwan's states
        controller.pause();
        ((VpnStateService) running(VpnStateService.class)).connect(null, true);
        // A connect on the bound VPN state service while the screen is paused must leave it at
        // state 0.
        ShadowLooper.idleMainLooper();
        assertEquals(0, state());
        // Resumed so that tearDown's pause acts on a resumed screen.
        controller.resume();
    }
}
