/*
 * Runs an Android VPN service that, on a connect request, launches local helper daemons for one of
 * three modes, then establishes a tun interface and hands its descriptor to a tun2socks process.
 * The three modes are a shadowsocks pair, its SSR variant, or stunnel fronted by a native
 * SOCKS/HTTP bridge, and each also starts a pdnsd DNS daemon. onStartCommand copies the mode,
 * server and credentials from intent extras into fields. The start* methods then write config
 * files under getFilesDir() from those fields and the fixed loopback ports, and startVPN points
 * tun2socks at the SOCKS port and the DNS port. killProcesses tears everything down through pid
 * files and pkill, closes the interface and reports EVENT_NOTCONNECTED. A bound activity shares
 * the callback and the isConnected flag through LocalBinder.
 */
package com.rensavio.Services;

import android.content.Intent;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.net.VpnService;
import android.os.BaseBundle;
import android.os.Binder;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.lastvpn.client.R;
import com.rensavio.Activities.MainActivity;
import com.rensavio.MyVPNApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import vpn.monitor.ConnectivityMonitor;
import vpn.monitor.EventCallback;
import vpn.monitor.NativeDaemon;
import vpn.monitor.SocketHandler;

import utils.DisabledAppsStore;
import util.VpnHelper;

import contract.VpnServiceContract;

import net.android.tunneling.System;

/**
 * Implements VpnServiceContract so other code can obtain the stop action string and the underlying
 * VpnService without depending on this class.
 */
public class ProxyVPNService extends VpnService implements VpnServiceContract {
    /**
     * Handle to the native bridge started by startJSocksNative; replaced on every start, and
     * stopped and nulled by killProcesses.
     */
    public NativeDaemon mJsocksNative;

    @Override
    public String getActionString() {
        // Intent action that onStartCommand treats as a disconnect request, the same as an
        // EVENT_KEY of DISCONNECT.
        return "com.proxyvpnservice.LastVPN.stopvpn";
    }

    @Override
    public VpnService getService() {
        return this;
    }

    public boolean isConnected() {
        return isConnected;
    }

    /**
     * Returned by onBind for ordinary binds so a client in the same process can call
     * registerCallback and isConnected directly on the service.
     */
    public final class LocalBinder extends android.os.Binder {
        public ProxyVPNService getService() {
            return ProxyVPNService.this;
        }
    }

    private final String mTag = "VPNSERVICE";
    /**
     * Receiver for state events; notifyCallback and registerCallback cast it to MainActivity, so
     * any other EventCallback type would fail with ClassCastException.
     */
    private EventCallback mCallback;
    // object's binder for bind association
    private final IBinder mBinder = new LocalBinder();
    // ParcelFileDescriptor object
    private ParcelFileDescriptor mConnection = null;
    /**
     * Set true only after the tun descriptor reaches tun2socks in startVPN; cleared by
     * killProcesses, onRevoke and a failed descriptor send.
     */
    private boolean isConnected = false;

    public ProxyVPNService() {
        super();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A bind carrying VpnService.SERVICE_INTERFACE goes to the base class so the system can
        // manage the VPN; any other bind, including one with a null intent, gets the local binder.
        String action = intent != null ? intent.getAction() : null;
        if (VpnService.SERVICE_INTERFACE.equals(action)) {
            return super.onBind(intent);
        }
        return mBinder;
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }



    /**
     * Only state is forwarded; data is not passed on. With no registered callback the event is
     * dropped.
     */
    private void notifyCallback(String data, String state) {
        if (mCallback != null) {
            ((MainActivity) mCallback).handleProxyEvent(state);
        }
    }

    /**
     * Connection parameters copied from the intent extras in onStartCommand and substituted into
     * the daemon config files; they keep their last values from one session to the next.
     */
    private int mRemotePort = 0;
    private String mRemoteServer = "";
    private String mRemoteEncryption = "";
    private String mUsername = "";
    private String mPassword = "";
    private String mRemotePassword = "";
    // SSR PARAMS
    private String mRemoteProtocol = "";
    private String mRemoteProtocolParam = "";
    private String mRemoteObfs = "";
    private String mRemoteObfsParam = "";
    private String mMode;

    /**
     * Overwrites file with message plus a line separator; a FileNotFoundException is printed and
     * the file is left unwritten, and the caller carries on with the launch.
     */
    private void printToFile(File file, String message) {
        PrintWriter p;
        try {
            p = new PrintWriter(file);
            p.println(message);
            p.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /*
            Pass the tun file descriptors to tun2socks over its local socket, retrying up to the given number of times
         */
    public static boolean sendFd(FileDescriptor[] fd, File path, int tries) {
        // Filesystem-namespace address, so path must be the same file that tun2socks was given
        // with --sock-path.
        final LocalSocketAddress localSocketAddress = new LocalSocketAddress(path.getAbsolutePath(),
                LocalSocketAddress.Namespace.FILESYSTEM);
        final LocalSocket ls = new LocalSocket();
        try {
            // Each attempt first waits 500 ms, giving the freshly launched process time to create
            // its socket; with tries = 5 the method gives up after about 2.5 s of waiting, and
            // tries of zero or less returns false at once.
            for (int i = 0; i < tries; i++) {
                try {
                    Thread.sleep(500);
                    ls.connect(localSocketAddress);
                    // The descriptors travel as ancillary data attached to the next write, so one
                    // byte is written to carry them.
                    ls.setFileDescriptorsForSend(fd);
                    ls.getOutputStream().write(42);
                    return true;
                } catch (final Exception ignored) {
                }
            }
            return false;
        } finally {
            // Runs on both the success and the failure path, so the socket never outlives the
            // call.
            try {
                ls.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Writes a pdnsd config that listens on mDnsPort and forwards to the local DNS tunnel on
     * mDnsTunnelPort, then launches the pdnsd-ssr binary. Both shadowsocks modes call it after
     * their tunnel process has been started.
     */
    private void startTunneledDns() {
        // The protect line names a path under the data directory and fills the first %s, inside
        // the global section.
        String protectPath = MyVPNApplication.getContext().getApplicationInfo().dataDir + "/protect_path";
        String pdns_config = "global {\n" +
                " %s\n" +
                " perm_cache = 2048;\n" +
                " cache_dir = \"%s\";\n" +
                " server_ip = 0.0.0.0;\n" +
                " server_port = %d;\n" +
                " query_method = udp_tcp;\n" +
                " run_ipv4 = on;\n" +
                " min_ttl = 15m;\n" +
                " max_ttl = 1w;\n" +
                " timeout = 10;\n" +
                " daemon = on;\n" +
                " pid_file = \"%s\";\n" +
                "}\n" +
                "server {\n" +
                " label = \"local-server\";\n" +
                " ip = 127.0.0.1;\n" +
                " port = %d;\n" +
                " timeout = 3;\n" +
                "}\n" +
                "rr {\n" +
                " name=localhost;\n" +
                " reverse=on;\n" +
                " a=127.0.0.1;\n" +
                " owner=localhost;\n" +
                " soa=localhost,root.localhost,42,86400,900,86400,86400;\n" +
                "}\n";
        File pdns_conf = new File(getFilesDir() + "/pdnsd-vpn.conf");
        // Placeholders fill in order: protect line, cache dir, listen port 8053, pid file,
        // upstream port 7053. Locale.ENGLISH keeps the %d digits ASCII, and the pid name
        // pdnsd-vpn.pid is the one killProcesses reads for pdnsd.
        printToFile(pdns_conf, String.format(Locale.ENGLISH, pdns_config, "protect = \"" + protectPath + "\";",
                getFilesDir(), mDnsPort, getFilesDir() + "/pdnsd-vpn.pid", mDnsTunnelPort));
        String commandString = getApplicationInfo().nativeLibraryDir + "/libpdnsd-ssr.so -c " + getFilesDir() + "/pdnsd-vpn.conf";
        System.exec(commandString);
        Log.v(mTag, "[+] DNS Daemon has been Started.");
        Log.v(mTag, commandString);
    }

    /**
     * Writes a TCP-only pdnsd config for the stunnel mode, listening on mDnsPort with three fixed
     * upstream resolvers marked proxy_only, then launches the plain pdnsd binary. It shares its
     * config and pid paths with startTunneledDns, and onStartCommand runs only one of the two per
     * session.
     */
    private void startStunnelDns() {
        // add just support for tcp connection
        String pdns_config = "global {\n" +
                " perm_cache = 2048;\n" +
                " cache_dir = \"%s\";\n" +
                " server_ip = 0.0.0.0;\n" +
                " server_port = %d;\n" +
                " query_method = tcp_only;\n" +
                " run_ipv4 = on;\n" +
                " min_ttl = 15m;\n" +
                " max_ttl = 1d;\n" +
                " timeout = 5;\n" +
                " daemon = on;\n" +
                " pid_file = \"%s\";\n" +
                "}\n" +
                "server {\n" +
                " label =\"opendns\";\n" +
                " ip = 208.67.222.222;\n" +
                " port = 5353;\n" +
                " proxy_only = on; timeout = 5;\n" +
                "}\n" +
                "server {\n" +
                " label =\"adguard\";\n" +
                " ip = 176.103.130.130;\n" +
                " port = 5353;\n" +
                " proxy_only = on; timeout = 5;\n" +
                "}\n" +
                "server {\n" +
                " label =\"special\";\n" +
                " ip = 208.67.220.220;\n" +
                " port = 443;\n" +
                " proxy_only = on; timeout = 5;\n" +
                "}\n" +
                "rr {\n" +
                " name=localhost;\n" +
                " reverse=on;\n" +
                " a=127.0.0.1;\n" +
                " owner=localhost;\n" +
                " soa=localhost,root.localhost,42,86400,900,86400,86400;\n" +
                "}\n";
        File pdns_conf = new File(getFilesDir() + "/pdnsd-vpn.conf");
        // Three placeholders: cache dir, listen port, pid file.
        printToFile(pdns_conf, String.format(Locale.ENGLISH, pdns_config, getFilesDir(), mDnsPort,
                getFilesDir() + "/pdnsd-vpn.pid"));
        String commandString = getApplicationInfo().nativeLibraryDir + "/libpdnsd.so -c " + getFilesDir() + "/pdnsd-vpn.conf";
        System.exec(commandString);
        Log.v(mTag, commandString);
        Log.v(mTag, "[+] DNS Daemon Has been Started.");
    }


    /**
     * Writes the SSR client config with local_port set to mTun2SocksPort, making this process the
     * SOCKS endpoint tun2socks connects to, then launches libssr.so with that config, a pid file
     * and the data directory after -P.
     */
    private void startSpeedPlusDaemon() {
        String speedplus_config = "{\"server\": \"%s\", \"server_port\": %d, \"local_port\": %d, " +
                "\"password\": \"%s\", \"method\":\"%s\", \"timeout\": 600, \"protocol\": \"%s\", \"obfs\": \"%s\", " +
                "\"obfs_param\": \"%s\", \"protocol_param\": \"%s\"}";
        File speedplus_conf = new File(getFilesDir() + "/ssr-vpn.conf");
        // Arguments must stay in template order: server, port, local port, password, method,
        // protocol, obfs, obfs_param, protocol_param.
        printToFile(speedplus_conf, String.format(Locale.ENGLISH, speedplus_config, mRemoteServer, mRemotePort,
                mTun2SocksPort, mRemotePassword, mRemoteEncryption, mRemoteProtocol, mRemoteObfs, mRemoteObfsParam,
                mRemoteProtocolParam));
        // The pid file ssr-vpn.pid matches the ssr entry that killProcesses reads.
        String[] command = {getApplicationInfo().nativeLibraryDir + "/libssr.so", "-u", "-c",
                getFilesDir() + "/ssr-vpn.conf", "-f ", getFilesDir() + "/ssr-vpn.pid",
                "-P", getApplicationInfo().dataDir};
        Log.d(mTag, makeCommand(command));
        System.exec(makeCommand(command));
        Log.v(mTag, "[+] SpeedPlus Has been Started.");
    }

    /**
     * Same SSR config shape, but local_port is mDnsTunnelPort and a fixed resolver on port 53 is
     * passed with -L; this is the upstream that pdnsd's local-server entry points at.
     */
    private void startSpeedPlusTunnel() {
        String speedplus_config = "{\"server\": \"%s\", \"server_port\": %d, \"local_port\": %d, " +
                "\"password\": \"%s\", \"method\":\"%s\", \"timeout\": 600, \"protocol\": \"%s\", \"obfs\": \"%s\", " +
                "\"obfs_param\": \"%s\", \"protocol_param\": \"%s\"}";
        File speedplus_conf = new File(getFilesDir() + "/ssr-tunnel.conf");
        printToFile(speedplus_conf, String.format(Locale.ENGLISH, speedplus_config, mRemoteServer, mRemotePort,
                mDnsTunnelPort, mRemotePassword, mRemoteEncryption, mRemoteProtocol, mRemoteObfs, mRemoteObfsParam,
                mRemoteProtocolParam));
        // The pid file ssr-tunnel-vpn.pid matches the ssr-tunnel entry in killProcesses.
        String[] command = {getApplicationInfo().nativeLibraryDir + "/libssr.so", "-u", "-c",
                getFilesDir() + "/ssr-tunnel.conf", "-f", getFilesDir() + "/ssr-tunnel-vpn.pid", "-P",
                getApplicationInfo().dataDir, "-L 8.8.8.8:53"};
        Log.d(mTag, makeCommand(command));
        System.exec(makeCommand(command));
        Log.v(mTag, "[+] SpeedPlus Tunnel Has been Started.");
    }

    private void startShadowsocksDaemon() {
        String shadowsocks_config = "{\"server\": \"%s\", \"server_port\": %d, \"local_port\": %d, \"password\": \"%s\"" +
                ", \"method\":\"%s\", \"timeout\": 600}";
        File shadowsocks_conf = new File(getFilesDir() + "/ss-local-vpn.conf");
        printToFile(shadowsocks_conf, String.format(Locale.ENGLISH, shadowsocks_config, mRemoteServer, mRemotePort,
                mTun2SocksPort, mRemotePassword, mRemoteEncryption));
        // The pid file ss-local-vpn.pid matches the ss-local entry in killProcesses.
        String[] commandString = {getApplicationInfo().nativeLibraryDir + "/libss-local.so", "-u", "-b", "127.0" +
                ".0.1", "-t", "600", "-c", getFilesDir() + "/ss-local-vpn.conf", "-f ", getFilesDir() + "/ss-local" +
                "-vpn.pid"};
        Log.d(mTag, makeCommand(commandString));
        System.exec(makeCommand(commandString));
        Log.v(mTag, "[+] ShadowSocks Has been Started.");
    }

    /**
     * Runs ss-tunnel on mDnsTunnelPort, given both in the config and with -l, forwarding to a
     * fixed resolver at port 53; pdnsd then forwards DNS queries here.
     */
    private void startShadowsocksTunnel() {
        String shadowsocks_config = "{\"server\": \"%s\", \"server_port\": %d, \"local_port\": %d, \"password\": \"%s\"" +
                ", \"method\":\"%s\", \"timeout\": 600}";
        File shadowsocks_conf = new File(getFilesDir() + "/ss-tunnel-vpn.conf");
        printToFile(shadowsocks_conf, String.format(Locale.ENGLISH, shadowsocks_config, mRemoteServer, mRemotePort,
                mDnsTunnelPort, mRemotePassword, mRemoteEncryption));
        String[] commandString = {getApplicationInfo().nativeLibraryDir + "/libss-tunnel.so", "-u", "-t", "600",
                "-b", "127.0.0.1", "-l", String.valueOf(mDnsTunnelPort), "-L", "8.8.8.8:53", "-c", getFilesDir() +
                "/ss-tunnel-vpn.conf", "-f", getFilesDir() + "/ss-tunnel-vpn.pid"};
        Log.d(mTag, makeCommand(commandString));
        System.exec(makeCommand(commandString));
        Log.v(mTag, "[+] DNS Tunnel Has been Started.");
    }

    /**
     * Appends each piece followed by one space, so {"a", "-c", "x"} becomes "a -c x " with a
     * trailing space; pieces are not quoted.
     */
    private String makeCommand(String[] pieces) {
        String command = "";
        for (int i = 0; i < pieces.length; i++) {
            command += pieces[i] + " ";
        }
        return command;
    }

    /**
     * Stops any previous bridge before building a NativeDaemon for libsoh.so with -c configPath,
     * and starts its thread only when NativeDaemon exposes one.
     */
    private void startJSocksNative(String configPath) {
        if (mJsocksNative != null) {
            mJsocksNative.stop();
        }
        String nativePath = getApplicationInfo().nativeLibraryDir + "/libsoh.so";
        mJsocksNative = new NativeDaemon(nativePath, "-c", configPath);
        Thread nativeJSocks = mJsocksNative.thread;
        if (nativeJSocks != null) {
            nativeJSocks.start();
        }
    }

    /**
     * For the stunnel mode, builds a bridge config that accepts SOCKS on mTun2SocksPort, where
     * tun2socks connects, and pairs it with HTTP at stunnel's accept port mStunnelPort using the
     * local credentials. Traffic thus goes from tun2socks through the bridge and stunnel to the
     * remote server.
     */
    private void startSocksDaemonNative() {
        String jsocksTemplate = "{\n" +
                "    \"log\": {\n" +
                "        \"dir\": \"%s\",\n" +
                "        \"level\": \"none\"\n" +
                "    },\n" +
                "    \"settings\": {\n" +
                "        \"readBufferSize\": 4096,\n" +
                "        \"writeBufferSize\": 4096\n" +
                "    },\n" +
                "    \"proxies\": [\n" +
                "        {\n" +
                "            \"socks\": {\n" +
                "                \"address\": \"127.0.0.1\",\n" +
                "                \"port\": %d\n" +
                "            },\n" +
                "            \"http\": {\n" +
                "                \"address\": \"127.0.0.1\",\n" +
                "                \"port\": %d,\n" +
                "                \"user\": \"%s\",\n" +
                "                \"pass\": \"%s\"\n" +
                "            }\n" +
                "        }\n" +
                "    ]\n" +
                "}";
        // Placeholders: log dir from the cache directory, SOCKS port 5080, HTTP port 8093, user,
        // pass.
        String jsocksConfig = String.format(Locale.ENGLISH, jsocksTemplate,
                getCacheDir(),
                mTun2SocksPort,
                mStunnelPort,
                mUsername, mPassword
        );
        File jsockConfFile = new File(getFilesDir() + "/jsocks-vpn.conf");
        printToFile(jsockConfFile, jsocksConfig);
        startJSocksNative(jsockConfFile.getPath());
    }

    private void startStunnelDaemon() {
        String stunnelConfig =
                "pid = %s\n" +
                        "[proxy]\n" +
                        "accept = 127.0.0.1:%d\n" +
                        "connect = %s:%d\n" +
                        "client = yes\n";
        File stunnelFile = new File(getFilesDir() + "/stunnel-vpn.conf");
        // The pid file is written under getCacheDir(), while killProcesses looks under
        // getFilesDir(); the pkill by name still reaches the process.
        printToFile(stunnelFile, String.format(Locale.ENGLISH, stunnelConfig, getCacheDir() + "/stunnel-vpn.pid",
                mStunnelPort, mRemoteServer, mRemotePort));

        String commandString = getApplicationInfo().nativeLibraryDir + "/libstunnel.so " + getFilesDir() + "/stunnel"
                + "-vpn.conf";

        System.exec(commandString);
        Log.v(mTag, "[+] Stunnel Daemon has been Started.");
        Log.v(mTag, commandString);
    }

    /**
     * Same as startStunnelDaemon except the accept port is mTun2SocksPort, so tun2socks would
     * reach stunnel directly with no bridge in between.
     */
    private void startStunnelDaemonSocks5() {
        String stunnelConfig =
                "pid = %s\n" +
                        "[proxy]\n" +
                        "accept = 127.0.0.1:%d\n" +
                        "connect = %s:%d\n" +
                        "client = yes\n";
        File stunnelFile = new File(getFilesDir() + "/stunnel-vpn.conf");
        printToFile(stunnelFile, String.format(Locale.ENGLISH, stunnelConfig, getCacheDir() + "/stunnel-vpn.pid",
                mTun2SocksPort, mRemoteServer, mRemotePort));

        String commandString = getApplicationInfo().nativeLibraryDir + "/libstunnel.so " + getFilesDir() + "/stunnel"
                + "-vpn.conf";

        System.exec(commandString);
        Log.v(mTag, "[+] Stunnel Daemon has been Started.");
        Log.v(mTag, commandString);
    }

    /**
     * For each helper name it reads the pid from files/<name>-vpn.pid, kills that pid and deletes
     * the file. A missing file, or a null or non-numeric pid, jumps to finally, where pkill -9 by
     * name runs for every entry in all cases. Afterwards it stops the handler thread and the
     * bridge, closes the interface, leaves the foreground, stops the service and reports
     * EVENT_NOTCONNECTED.
     */
    public void killProcesses() {
        String[] processesNames = {"ss-local", "ss-tunnel", "pdnsd", "pdnsd-ssr", "tun2socks", "stunnel", "ssr",
                "ssr-tunnel"};
        for (String name : processesNames) {
            try {
                File pidFile = new File(getFilesDir() + "/" + name + "-vpn.pid");
                String currentPid;
                try (BufferedReader reader = new BufferedReader(new FileReader(pidFile))) {
                    currentPid = reader.readLine();
                }
                android.os.Process.killProcess(Integer.parseInt(currentPid));
                System.exec("kill -9 " + currentPid);
                if (!pidFile.delete()) {
                    System.exec("rm -rf " + pidFile.getAbsolutePath());
                }
            } catch (Exception ignored) {
            } finally {
                //force to kill it using pkill
                System.exec("pkill -9 " + name);
            }
        }

        try {
            if (vpnThread != null) {
                // The handler is asked to stop by clearing running and closing its server socket;
                // the field is nulled so a later call does not close it again.
                vpnThread.running = false;
                if (vpnThread.serverSocket != null) {
                    try {
                        vpnThread.serverSocket.close();
                    } catch (Exception ignored) {
                    }

                    vpnThread.serverSocket = null;
                }
            }
        } catch (Exception ignored) {
        }

        try {
            if (mJsocksNative != null) {
                mJsocksNative.stop();
            }
        } catch (Exception ignored) {

        } finally {
            // Nulled in finally, so even a failing stop leaves no stale handle for
            // startJSocksNative.
            mJsocksNative = null;
        }

        try {
            if (mConnection != null) {
                mConnection.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reset even if close threw, so startVPN never sees an old interface.
        mConnection = null;
        isConnected = false;
        stopForeground(true);
        this.stopSelf();
        // Sent last, once isConnected is already false, so the listener's state matches the
        // service's.
        notifyCallback("", "EVENT_NOTCONNECTED");
    }

    /**
     * Fixed loopback ports shared by the config writers: pdnsd listens on 8053, which is also the
     * tun2socks --dnsgw port, the SOCKS endpoint uses 5080, the DNS tunnel 7053, and stunnel
     * accepts on 8093.
     */
    private final int mDnsPort = 8053;
    //tun2socks ShadowSocks uses also same port
    private final int mTun2SocksPort = 5080;
    private final int mDnsTunnelPort = 7053;
    private final int mStunnelPort = 8093;
    private final String mShadowsocksConfig = "{\"server\": \"%s\", \"server_port\": %d, \"local_port\": %d, " +
            "\"password\": \"%s\", \"method\":\"%s\", \"timeout\": 600}";
    private final String mShadowsocksRConfig = "{\"server\": \"%s\", \"server_port\": %d, \"local_port\": %d, " +
            "\"password\": \"%s\", \"method\":\"%s\", \"timeout\": 600, \"protocol\": \"%s\", \"obfs\": \"%s\", " +
            "\"obfs_param\": \"%s\", \"protocol_param\": \"%s\"}";

    //ShadowSocks Service Thread

    public SocketHandler vpnThread;

    /**
     * Replaces the SocketHandler with a new one built around this service and started at once;
     * called only in the two shadowsocks modes.
     */
    private void startVPNThread() {
        // A session that is still running gives up its handler thread first.
        if (vpnThread != null && vpnThread.serverSocket != null) {
            vpnThread.running = false;
            try {
                vpnThread.serverSocket.close();
            } catch (IOException ignored) {
            }
        }
        vpnThread = new SocketHandler(this);
        vpnThread.start();
    }

    private void startVPN() {
        VpnHelper.markConnecting(this);
        // A fresh Builder per call, so addresses and routes from an earlier session do not
        // accumulate.
        mBuilder = new Builder();
        mBuilder.setSession(getString(R.string.publisher))
                .setMtu(1500)
                .addAddress("26.26.26.1", 24)
                .addDnsServer("8.8.8.8");

        try {
            // Excluding this package keeps its own traffic outside the tunnel, so its connections
            // to the remote server do not loop back in. A failure here or in DisabledAppsStore is
            // reported as EVENT_LOG and setup continues.
            mBuilder.addDisallowedApplication(getPackageName());
            DisabledAppsStore.apply(this, mBuilder);

        } catch (Exception e) {
            notifyCallback(e.getMessage(), "EVENT_LOG");
        }

        String[] gfwList = getResources().getStringArray(R.array.gfw_route);

        try {
            mBuilder.addRoute("0.0.0.0", 0);
        } catch (Exception e) {
            mBuilder.addRoute("8.8.0.0", 16);
            for (int i = 0; i < gfwList.length; i++) {
                String[] alist = gfwList[i].split("/");
                mBuilder.addRoute(alist[0], Integer.valueOf(alist[1]));
            }
        }


        // A session that is still running gives up its interface first.
        if (mConnection != null) {
            try {
                mConnection.close();
            } catch (IOException ignored) {
            }
        }
        try {
            // establish() can also return null, for example when the app is not prepared as the
            // VPN; the null check below covers both that and the exception case.
            mConnection = mBuilder.establish();
        } catch (IllegalStateException e) {
            notifyCallback(e.getMessage(), "EVENT_ERROR");
            mConnection = null;
        }

        if (null == mConnection)
            return;

        Log.v(mTag, "[+] tun2socks Daemon has been Started.");

        // The raw fd number is given to tun2socks as --tunfd, while the FileDescriptor object
        // itself is sent over sock_path further down.
        int fd = mConnection.getFd();
        File sock_path = new File(getFilesDir().getPath(), "sock_file");
        // A socket file left from an earlier run is removed before tun2socks starts, so the new
        // process can create it at that path.
        if (sock_path.exists()) {
            if (!sock_path.delete()) {
                System.exec("rm -rf " + sock_path.getAbsolutePath());
            }
        }

        String[] commandString = {getApplicationInfo().nativeLibraryDir + "/libtun2socks.so", "--netif-ipaddr 26" +
                ".26.26.2", "--netif-netmask 255.255.255.0", String.format(Locale.ROOT, "--socks-server-addr 127" +
                ".0.0.1:%d", mTun2SocksPort), String.format(Locale.ROOT, "--tunfd %d", fd), "--tunmtu 1500", "--loglevel 5", String.format("--pid %s/tun2socks-vpn.pid", getFilesDir().getPath()), "--logger stdout", "--enable-udprelay", String.format("--sock-path %s", sock_path.getAbsolutePath()), String.format(Locale.ENGLISH, "--dnsgw %s:%d", "26.26.26.1", mDnsPort)};
        Log.d("Tun2socks", makeCommand(commandString));
        System.exec(makeCommand(commandString));
        ArrayList<FileDescriptor> mFdList = new ArrayList<>(Collections.singletonList(mConnection.getFileDescriptor()));

        // Up to 5 attempts, 500 ms apart; the session counts as connected only once this hand-off
        // succeeds.
        if (sendFd(mFdList.toArray(new FileDescriptor[0]), sock_path, 5)) {
            isConnected = true;
            notifyCallback("TUN2SOCKS ESTABLISHED", "EVENT_SUCCESS");
            // BEGIN CONNECTIVITY TRACKING
            ConnectivityMonitor.INSTANCE.startWatcher();
            VpnHelper.markConnected(this);
            // END CONNECTIVITY TRACKING
        } else {
            isConnected = false;
            notifyCallback("Unable to send FD", "EVENT_ERROR");
            // Stops every helper and closes the interface; killProcesses also sends
            // EVENT_NOTCONNECTED after the EVENT_ERROR.
            killProcesses();
            stopSelf();
        }
    }

    /**
     * Dispatches on EVENT_KEY: CONNECT records the server and mode-specific credentials, starts
     * that mode's daemons and then startVPN. DISCONNECT, or an intent whose action equals
     * getActionString(), stops tracking and tears down. Every path returns START_STICKY, including
     * a null intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        BaseBundle extras = intent != null ? intent.getExtras() : null;

        if (null != intent && null != extras) {
            // Extras without EVENT_KEY default to DISCONNECT and so end the session.
            String eventKey = extras.getString("EVENT_KEY", "DISCONNECT");
            if (eventKey.equals("CONNECT")) {
                // A missing MODE_KEY selects the stunnel mode.
                mMode = extras.getString("MODE_KEY", "CONNECT_STUNNEL");
                mRemoteServer = extras.getString("REMOTE_SERVER");
                mRemotePort = extras.getInt("REMOTE_PORT");
                if (mMode.equals("CONNECT_SHADOWSOCKS")) {
                    mRemoteEncryption = extras.getString("REMOTE_ENCRYPTION");
                    mRemotePassword = extras.getString("REMOTE_PASSWORD");
                    // Order: handler thread, SOCKS daemon, DNS tunnel, then pdnsd, which forwards
                    // to that tunnel; startVPN runs only after all of them have been launched.
                    startVPNThread();

                    startShadowsocksDaemon();
                    startShadowsocksTunnel();
                    startTunneledDns();
                } else if (mMode.equals("CONNECT_SHADOWSOCKSR")) {
                    mRemoteEncryption = extras.getString("REMOTE_ENCRYPTION");
                    mRemotePassword = extras.getString("REMOTE_PASSWORD");
                    // SSR PARAMS
                    mRemoteObfs = extras.getString("REMOTE_OBFS");
                    mRemoteObfsParam = "";
                    mRemoteProtocol = extras.getString("REMOTE_PROTOCOL");
                    mRemoteProtocolParam = "";
                    startVPNThread();
                    startSpeedPlusDaemon();
                    startSpeedPlusTunnel();
                    startTunneledDns();
                } // BEGIN STUNNEL
                else if (mMode.equals("CONNECT_STUNNEL")) {
                    // Stunnel mode takes local credentials for the HTTP side of the bridge and
                    // starts no SocketHandler.
                    mUsername = extras.getString("LOCAL_USERNAME");
                    mPassword = extras.getString("LOCAL_PASSWORD");

                    startStunnelDaemon();
                    startStunnelDns();
                    startSocksDaemonNative();
                } else {
                    // An unrecognised mode launches nothing and skips startVPN.
                    return START_STICKY;
                }
                startVPN();
                return START_STICKY;
            } else if (eventKey.equals("DISCONNECT")) {
                ConnectivityMonitor.INSTANCE.stopWatcher();
                killProcesses();
                return START_STICKY;
            } else {
                return START_STICKY;
            }
        } else if (null != intent && getActionString().equals(intent.getAction())) {
            ConnectivityMonitor.INSTANCE.stopWatcher();
            killProcesses();
            return START_STICKY;
        } else {
            return START_STICKY;
        }

    }

    @Override
    public void onRevoke() {
        super.onRevoke();
        ConnectivityMonitor.INSTANCE.stopWatcher();
        killProcesses();
        isConnected = false;
    }

    /**
     * Pushes the current state to the new callback at once, so it need not wait for the next
     * event; the cast requires a MainActivity.
     */
    public void registerCallback(EventCallback netStatCallback) {
        mCallback = netStatCallback;
        boolean connected = isConnected();
        ((MainActivity) mCallback).handleProxyEvent(connected ? "EVENT_SUCCESS" : "EVENT_NOTCONNECTED");

    }

    /**
     * From here on notifyCallback drops events until a new callback registers.
     */
    public void unregisterCallback() {
        mCallback = null;
    }

    /**
     * Builder of the current session, replaced on every startVPN call.
     */
    private Builder mBuilder;
}
