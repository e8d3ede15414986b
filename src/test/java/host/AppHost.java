package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;


import accountserver.AccountServer;

import helpers.AuthClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Does the host's part for the app under Robolectric: starts the stand-in account server on a
 * free local port, points the app's account-server setting at it, sets the application's
 * nativeLibraryDir to the folder where the build puts the native stand-ins (java.library.path), as
 * Android sets it at install, and answers bindService for the app's services with each service's
 * own binder, as Android would.
 */
public final class AppHost {
    public static AccountServer server;

    public static void start() throws Exception {
        if (server == null) {
            server = AccountServer.start(0);
        }
        AuthClient.baseUrl = server.url();
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().nativeLibraryDir = System.getProperty("java.library.path");
        for (String name : new String[]{"com.rensavio.Services.ProxyVPNService",
                "com.rensavio.Services.DigitalResistanceService", "de.blinkt.openvpn.core.OpenVPNService",
                "org.strongswan.android.logic.VpnStateService", "app.openconnect.core.OpenVpnService"}) {
            Class<? extends Service> cls = Class.forName(name).asSubclass(Service.class);
            Intent intent = new Intent(app, cls);
            Service service = Robolectric.buildService(cls, intent).create().get();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    intent, new ComponentName(app, cls), service.onBind(intent));
        }
    }

    /** Runs the main looper until the app's network replies have arrived and been handled. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }
}
