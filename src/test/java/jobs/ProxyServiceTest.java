/*
 * Sends intents to ProxyVPNService and checks two things: the config files it writes under the
 * app's files directory, and the daemon command lines listed by
 * net.android.tunneling.System.commands(). run() records how long that list is, starts a fresh
 * service and returns only the commands added after that point. Three CONNECT modes are compared
 * against their expected configs and commands. DISCONNECT is checked for its pid-file kill and the
 * pkill of each daemon. Intents with no event, an unknown mode or the stop action are checked as
 * well.
 */
package jobs;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;

import com.rensavio.Activities.MainActivity;
import com.rensavio.Services.ProxyVPNService;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import utils.PrefsHelper;

/** Job 13: ProxyVPNService's CONNECT modes (configs and daemons) and DISCONNECT. */
@RunWith(RobolectricTestRunner.class)
public class ProxyServiceTest {
    private Application app;

    @Before
    public void setUp() {
        // Only the disconnect test opens a main screen; the other tests run the service alone.
        app = RuntimeEnvironment.getApplication();
    }

    /** A CONNECT intent for mode with every extra that some mode reads. */
    static Intent connect(String mode, String server, int port) {
        // One intent serves every mode, because each mode reads only the extras it needs.
        return new Intent(RuntimeEnvironment.getApplication(), ProxyVPNService.class).putExtra("EVENT_KEY", "CONNECT")
                .putExtra("MODE_KEY", mode).putExtra("REMOTE_SERVER", server).putExtra("REMOTE_PORT", port)
                .putExtra("REMOTE_ENCRYPTION", "aes-256-cfb").putExtra("REMOTE_PASSWORD", "secret")
                .putExtra("REMOTE_PROTOCOL", "origin").putExtra("REMOTE_OBFS", "plain")
                .putExtra("LOCAL_USERNAME", "demo").putExtra("LOCAL_PASSWORD", "demo1234");
    }

    /** Runs the intent on a new service and returns the daemon commands it gave. */
    private List<String> run(Intent intent) {
        // Commands from earlier runs in the same test stay in the list, so the starting size marks
        // where this run's commands begin.
        int before = net.android.tunneling.System.commands().size();
        Robolectric.buildService(ProxyVPNService.class, intent).create().startCommand(0, 1);
        List<String> all = net.android.tunneling.System.commands();
        // The slice is read right away, before any later run adds more commands.
        return all.subList(before, all.size());
    }

    private String file(String name) throws Exception {
        return new String(Files.readAllBytes(new File(app.getFilesDir(), name).toPath()));
    }

    private static boolean has(List<String> commands, String part) {
        // Expected parts begin at the library name, so any directory in front of it is not
        // compared.
        return commands.stream().anyMatch(c -> c.contains(part));
    }

    @Test
    public void connectWritesConfigsAndStartsDaemonsPerMode() throws Exception {
        List<String> ss = run(connect("CONNECT_SHADOWSOCKS", "de3.vpn.example", 8389));
        // The local SOCKS port 5080 written here is the same one tun2socks is given through
        // --socks-server-addr.
        assertTrue(file("ss-local-vpn.conf").contains("\"server\": \"de3.vpn.example\", \"server_port\": 8389, "
                + "\"local_port\": 5080, \"password\": \"secret\", \"method\":\"aes-256-cfb\""));
        assertTrue(file("ss-tunnel-vpn.conf").contains("\"local_port\": 7053"));
        assertTrue(has(ss, "/libss-local.so -u -b 127.0.0.1 -t 600 -c " + app.getFilesDir() + "/ss-local-vpn.conf"));
        assertTrue(has(ss, "/libss-tunnel.so -u -t 600 -b 127.0.0.1 -l 7053 -L 8.8.8.8:53"));
        assertTrue(has(ss, "/libpdnsd-ssr.so -c " + app.getFilesDir() + "/pdnsd-vpn.conf"));
        assertTrue(has(ss, "--socks-server-addr 127.0.0.1:5080 --tunfd "));

        // SSR mode uses the same local port 5080 but writes its settings to ssr-vpn.conf.
        List<String> ssr = run(connect("CONNECT_SHADOWSOCKSR", "nl3.vpn.example", 8388));
        assertTrue(file("ssr-vpn.conf").contains("\"server\": \"nl3.vpn.example\", \"server_port\": 8388, \"local_port\": 5080"));
        assertTrue(file("ssr-vpn.conf").contains("\"protocol\": \"origin\", \"obfs\": \"plain\""));
        assertTrue(has(ssr, "/libssr.so -u -c " + app.getFilesDir() + "/ssr-vpn.conf"));
        assertTrue(has(ssr, "/ssr-tunnel.conf -f "));

        List<String> stunnel = run(connect("CONNECT_STUNNEL", "nl4.vpn.example", 8443));
        // Stunnel listens on local port 8093 and connects to the server. The jsocks config points
        // at that same 8093 and carries the local login.
        assertTrue(file("stunnel-vpn.conf").contains("accept = 127.0.0.1:8093\nconnect = nl4.vpn.example:8443\n"));
        // In stunnel mode pdnsd queries over TCP only and runs from libpdnsd instead of
        // libpdnsd-ssr.
        assertTrue(file("pdnsd-vpn.conf").contains("query_method = tcp_only;"));
        assertTrue(file("jsocks-vpn.conf").contains("\"port\": 8093,\n                \"user\": \"demo\",\n                \"pass\": \"demo1234\""));
        assertTrue(has(stunnel, "/libstunnel.so " + app.getFilesDir() + "/stunnel-vpn.conf"));
        assertTrue(has(stunnel, "/libpdnsd.so -c "));
        // the stand-in tun2socks takes the descriptor, so no attempt is torn down
        assertFalse(stunnel.contains("pkill -9 tun2socks"));
    }

    @Test
    public void disconnectKillsDaemonsAndReportsNotConnected() throws Exception {
        // The service reports its state to a main screen's view model, so a screen is launched
        // first.
        ActivityController<MainActivity> controller = ConnectTest.launch();
        MainActivity activity = controller.get();
        PrefsHelper.putString(app, "LAST_SERVICE", "LastVPN");
        // The state starts non-zero, so reading 0 at the end can only come from the disconnect.
        activity.viewModel.setState(2);
        ProxyVPNService service = (ProxyVPNService) ConnectTest.running(ProxyVPNService.class);
        File pid = new File(app.getFilesDir(), "ss-local-vpn.pid");
        // A pid file containing 4242 lets the test see the disconnect read the pid, kill that
        // process and delete the file.
        Files.write(pid.toPath(), "4242\n".getBytes());
        int before = net.android.tunneling.System.commands().size();
        service.onStartCommand(new Intent(app, ProxyVPNService.class).putExtra("EVENT_KEY", "DISCONNECT"), 0, 1);
        // The state report is posted to the main looper, and idling it delivers the report before
        // the check.
        ShadowLooper.idleMainLooper();
        List<String> all = net.android.tunneling.System.commands();
        List<String> commands = all.subList(before, all.size());
        assertTrue(commands.contains("kill -9 4242"));
        assertFalse(pid.exists());
        // Every daemon from every mode is killed, whichever mode connected.
        for (String name : new String[]{"ss-local", "ss-tunnel", "pdnsd", "pdnsd-ssr", "tun2socks", "stunnel", "ssr", "ssr-tunnel"}) {
            assertTrue(name, commands.contains("pkill -9 " + name));
        }
        assertEquals(0, (int) activity.viewModel.connectionStatus.getValue());
        controller.pause();
    }

    @Test
    public void startCommandDefaults() {
        // An intent without EVENT_KEY acts as a disconnect and kills the daemons.
        Intent noEvent = new Intent(app, ProxyVPNService.class).putExtra("REMOTE_SERVER", "x");
        assertTrue(run(noEvent).contains("pkill -9 ss-local"));
        // An unknown mode runs no commands at all.
        assertTrue(run(connect("CONNECT_OTHER", "x", 1)).isEmpty());
        // The stop action string also disconnects, the same as the intent with no event.
        Intent stopAction = new Intent(app, ProxyVPNService.class).setAction("com.proxyvpnservice.LastVPN.stopvpn");
        assertTrue(run(stopAction).contains("pkill -9 ss-local"));
    }
}
