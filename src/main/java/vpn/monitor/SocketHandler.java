package vpn.monitor;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.net.VpnService;
import android.util.Log;

import java.io.File;

import app.tasks.TaskRunnable;

/**
 * Listens on the protect_path socket (dataDir/protect_path, named in the pdnsd config). Each
 * connection passes a socket descriptor that the VPN service protects from the tunnel; the
 * exchange itself is TaskRunnable's default case. Stopped by clearing running and closing
 * serverSocket.
 */
public final class SocketHandler extends Thread {
    private static final String TAG = "SocketHandler";

    public volatile boolean running = false;
    public volatile LocalServerSocket serverSocket;
    private final VpnService vpnService;

    public SocketHandler(VpnService vpnService) {
        this.vpnService = vpnService;
    }

    @Override
    public void run() {
        File path = new File(vpnService.getApplicationInfo().dataDir, "protect_path");
        path.delete();
        try {
            LocalSocket localSocket = new LocalSocket();
            localSocket.bind(new LocalSocketAddress(path.getAbsolutePath(), LocalSocketAddress.Namespace.FILESYSTEM));
            serverSocket = new LocalServerSocket(localSocket.getFileDescriptor());
        } catch (Exception e) {
            Log.e(TAG, "Unable to bind " + path, e);
            return;
        }
        running = true;
        VpnServiceEndpoint endpoint = new VpnServiceEndpoint(vpnService, TAG);
        while (running) {
            try {
                LocalSocket socket = serverSocket.accept();
                new Thread(new TaskRunnable(endpoint, socket, 16)).start();
            } catch (Exception e) {
                if (running) {
                    Log.e(TAG, "Error when accept socket", e);
                }
                running = false;
            }
        }
    }
}
