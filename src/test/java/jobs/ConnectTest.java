package jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.*;
import android.os.IBinder;
import android.widget.TextView;

import app.openconnect.core.OpenVpnService;
import app.openconnect.core.ProfileManager;

import com.lastvpn.client.R;
import com.rensavio.Activities.MainActivity;
import com.rensavio.Services.DigitalResistanceService;
import com.rensavio.Services.ProxyVPNService;

import connection.ConnectionLevel;
import data.ServerConfig;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;
import host.AppHost;
import profile.VpnProfile2;
import utils.PrefsHelper;

import java.net.InetAddress;
import java.net.ServerSocket;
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
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** The instance the app is bound to: Android hands started intents to it (the host's part). */
    static Service running(Class<?> cls) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IBinder[] binder = new IBinder[1];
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
        java.lang.reflect.Method getService = binder[0].getClass().getDeclaredMethod("getService");
        getService.setAccessible(true);
        return (Service) getService.invoke(binder[0]);
    }

    static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Before
    public void setUp() throws Exception {
        controller = launch();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause();
    }

    private JSONObject server(String service, String country) throws Exception {
        return ServerConfig.services.getJSONObject(service).getJSONArray(country).getJSONObject(0);
    }

    private int connect(String service, JSONObject server) {
        PrefsHelper.putString(app, "LAST_SERVICE", service);
        activity.connectProfile(service, server);
        return state();
    }

    private int state() {
        return activity.viewModel.connectionStatus.getValue();
    }

    /** The next intent started with extras for cls (binds are recorded there too). */
    private Intent started(Class<?> cls) {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(cls.getName()) && i.getExtras() != null) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void openvpnDownloadsProfileAndConnects() throws Exception {
        assertEquals(1, connect("OpenVPN", server("OpenVPN", "NL")));
        Intent start = null;
        for (int i = 0; i < 100 && start == null; i++) {
            AppHost.settle(50);
            start = started(OpenVPNService.class);
        }
        VpnProfile2 profile = (VpnProfile2) start.getSerializableExtra(OpenVPNService.EXTRA_PROFILE);
        assertEquals("nl1.vpn.example:1194:demo", profile.remoteHost + ":" + profile.remotePort + ":" + profile.username);
        assertEquals(activity.getString(R.string.publisher), profile.name);
        Robolectric.buildService(OpenVPNService.class, start).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(2, state());
    }

    @Test
    public void openvpnProfileNotServedGivesState0() throws Exception {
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
        Intent start = started(OpenVpnService.class);
        assertNotNull(start.getStringExtra("app.openconnect.UUID"));
        running(OpenVpnService.class).onStartCommand(start, 0, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(2, state());
    }

    /** Nothing plays tun2socks here, so the descriptor hand-over fails and the attempt ends. */
    @Test
    public void proxyBackEndsStartProxyServiceWithExtras() throws Exception {
        String[][] cases = {{"ShadowsocksR", "NL", "CONNECT_SHADOWSOCKSR", "nl3.vpn.example", "REMOTE_OBFS", "tls1.2_ticket_auth"},
                {"LastVPN", "DE", "CONNECT_SHADOWSOCKS", "de3.vpn.example", "REMOTE_PASSWORD", "ss-secret"},
                {"Stunnel", "NL", "CONNECT_STUNNEL", "nl4.vpn.example", "LOCAL_USERNAME", "demo"}};
        for (String[] c : cases) {
            assertEquals(1, connect(c[0], server(c[0], c[1])));
            Intent start = started(ProxyVPNService.class);
            assertEquals("CONNECT " + c[2] + " " + c[3] + " " + c[5], start.getStringExtra("EVENT_KEY") + " "
                    + start.getStringExtra("MODE_KEY") + " " + start.getStringExtra("REMOTE_SERVER") + " " + start.getStringExtra(c[4]));
            assertEquals(server(c[0], c[1]).getInt("Port"), start.getIntExtra("REMOTE_PORT", 0));
            running(ProxyVPNService.class).onStartCommand(start, 0, 1);
            ShadowLooper.idleMainLooper();
            assertEquals("Unable to establish VPN connection", dialogMessage());
            if (!c[0].equals("Stunnel")) { // not-connected resets the state for the shadowsocks modes only
                assertEquals(0, state());
            }
        }
    }

    @Test
    public void telegramProxyConnectsWhenItsPortListens() throws Exception {
        ServerSocket daemon; // stands in for the proxy daemon (nothing runs libssr.so here)
        try {
            daemon = new ServerSocket(8001, 5, InetAddress.getLoopbackAddress());
        } catch (java.io.IOException inUse) { // another test's stand-in listens there
            daemon = new ServerSocket();
        }
        try (ServerSocket listening = daemon) {
            connect("TelegramProxy", server("TelegramProxy", "FI"));
            Intent start = started(DigitalResistanceService.class);
            assertEquals("CONNECT_SHADOWSOCKSR fi1.vpn.example", start.getStringExtra("MODE_KEY") + " " + start.getStringExtra("REMOTE_SERVER"));
            running(DigitalResistanceService.class).onStartCommand(start, 0, 1);
            for (int i = 0; i < 100 && state() != 2; i++) {
                AppHost.settle(50);
            }
            assertEquals(2, state());
            assertEquals("Socks 5 Listening On : 127.0.0.1 Port 8001", dialogMessage());
        }
    }

    @Test
    public void lastServiceGatesWhichCallbacksAct() throws Exception {
        PrefsHelper.putString(app, "LAST_SERVICE", "IKEv2");
        activity.viewModel.setState(1);
        VpnStatus.updateState("CONNECTED", "", 0, ConnectionLevel.LEVEL_CONNECTED);
        Intent cisco = new Intent(app, OpenVpnService.class).putExtra("app.openconnect.UUID",
                ProfileManager.create("us1.vpn.example").getUUID().toString());
        running(OpenVpnService.class).onStartCommand(cisco, 0, 1);
        ShadowLooper.idleMainLooper();
        activity.handleProxyEvent("EVENT_NOTCONNECTED");
        activity.handleTelegramEvent("EVENT_NOTCONNECTED");
        assertEquals(1, state());
        PrefsHelper.putString(app, "LAST_SERVICE", "OpenVPN");
        VpnStatus.updateState("CONNECTED", "", 0, ConnectionLevel.LEVEL_CONNECTED);
        assertEquals(2, state());
        PrefsHelper.putString(app, "LAST_SERVICE", null); // no choice saved counts as Cisco
        ((OpenVpnService) running(OpenVpnService.class)).stopVPN();
        assertEquals(0, state());
    }

    @Test
    public void missingKeyGivesState0AndNoTimeout() {
        assertEquals(0, connect("Stunnel", new JSONObject()));
        assertEquals("Internal Error !", dialogMessage());
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void timeoutAfter60sGivesState0AndMessage() throws Exception {
        connect("LastVPN", server("LastVPN", "DE"));
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertEquals(1, state());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, state());
        assertEquals(activity.getString(R.string.vpn_timeout), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ikev2ConnectsAndDisconnectAllStopsEveryBackEnd() throws Exception {
        assertEquals(1, connect("IKEv2", server("IKEv2", "DE")));
        ShadowLooper.idleMainLooper();
        assertEquals(2, state());
        List<String> commands = net.android.tunneling.System.commands();
        int before = commands.size();
        activity.disconnectAll();
        assertEquals(0, state());
        assertEquals(VpnStateService.State.DISABLED, ((VpnStateService) running(VpnStateService.class)).getState());
        assertTrue(commands.subList(before, commands.size()).contains("pkill -9 ss-local"));
        String stopped = "";
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) {
            stopped += i.getComponent().getShortClassName() + ":" + i.getAction() + " ";
        }
        assertTrue(stopped, stopped.contains("DigitalResistanceService:null"));
        assertTrue(stopped, stopped.contains("OpenVPNService:" + OpenVPNService.DISCONNECT_VPN));
    }
}
