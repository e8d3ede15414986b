/*
 * Runs the proxy daemon as a started service and lets bound clients reach it through LocalBinder,
 * which is how they set the event callback and call stopProxy. A CONNECT intent's extras become
 * the daemon's JSON config. startProxy writes that config to a file and launches the daemon, and a
 * separate probe thread waits for the port and posts the outcome back to the main thread. The
 * daemon field marks which start is current, and stopDaemon is the single place that tears a
 * daemon down.
 */
package com.rensavio.Services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Locale;

import vpn.monitor.EventCallback;
import vpn.monitor.NativeDaemon;

/**
 * The Telegram proxy: a local ShadowsocksR SOCKS 5 daemon on 127.0.0.1:8001, without a tunnel.
 * On CONNECT it writes the daemon's config, starts it and reports EVENT_SUCCESS once the port
 * accepts connections, or EVENT_ERROR; stopProxy reports EVENT_NOTCONNECTED. Events reach the
 * callback on the main thread.
 */
public class DigitalResistanceService extends Service {
    private static final String TAG = "DigitalResistance";
    private static final int LOCAL_PORT = 8001;

    public final class LocalBinder extends Binder {
        public DigitalResistanceService getService() {
            return DigitalResistanceService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private EventCallback eventCallback;
    /**
     * A probe thread compares this field by identity with the instance it started, to tell whether
     * its result still applies. It is volatile because the probe thread reads it.
     */
    private volatile NativeDaemon daemon;
    private volatile boolean running = false;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setEventCallback(EventCallback callback) {
        eventCallback = callback;
    }

    public boolean getRunning() {
        return running;
    }

    public int getLocalPort() {
        return LOCAL_PORT;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent != null ? intent.getExtras() : null;
        // A null intent, which a sticky restart may deliver, starts nothing; so does any event
        // other than CONNECT.
        if (extras != null && "CONNECT".equals(extras.getString("EVENT_KEY"))) {
            // A missing string extra is formatted as the text null and a missing REMOTE_PORT as 0.
            // Only the two params default to empty.
            String config = String.format(Locale.ENGLISH, "{\"server\": \"%s\", \"server_port\": %d, \"local_port\": %d, " +
                            "\"password\": \"%s\", \"method\":\"%s\", \"timeout\": 600, \"protocol\": \"%s\", \"obfs\": \"%s\", " +
                            "\"obfs_param\": \"%s\", \"protocol_param\": \"%s\"}",
                    extras.getString("REMOTE_SERVER"), extras.getInt("REMOTE_PORT"), LOCAL_PORT,
                    extras.getString("REMOTE_PASSWORD"), extras.getString("REMOTE_ENCRYPTION"),
                    extras.getString("REMOTE_PROTOCOL"), extras.getString("REMOTE_OBFS"),
                    extras.getString("REMOTE_OBFS_PARAM", ""), extras.getString("REMOTE_PROTOCOL_PARAM", ""));
            startProxy(config);
        }
        return START_STICKY;
    }

    private void startProxy(String config) {
        // Any earlier daemon is stopped first, so only one daemon at a time binds port 8001.
        stopDaemon();
        File configFile = new File(getFilesDir() + "/ssr-telegram.conf");
        try {
            PrintWriter writer = new PrintWriter(configFile);
            writer.println(config);
            writer.close();
        } catch (FileNotFoundException e) {
            // A failed write is only logged, and the daemon is still launched afterwards.
            Log.e(TAG, "Unable to write " + configFile, e);
        }
        final NativeDaemon started = new NativeDaemon(getApplicationInfo().nativeLibraryDir + "/libssr.so",
                "-u", "-b", "127.0.0.1", "-c", configFile.getPath());
        daemon = started;
        started.thread.start();
        // The daemon counts as up once its port accepts a connection; 10 tries 500 ms apart.
        new Thread(() -> {
            boolean listening = false;
            // In the worst case this gives up after about 15 s: 10 × (500 ms sleep + up to 1000 ms
            // connect timeout). The loop also stops as soon as this daemon is replaced.
            for (int i = 0; i < 10 && !listening && daemon == started; i++) {
                try {
                    Thread.sleep(500);
                    Socket socket = new Socket();
                    socket.connect(new InetSocketAddress("127.0.0.1", LOCAL_PORT), 1000);
                    socket.close();
                    listening = true;
                } catch (Exception ignored) {
                }
            }
            final boolean success = listening;
            // The result is posted to the main thread, which is where running and the callback are
            // changed.
            mainHandler.post(() -> {
                // A later CONNECT or stopProxy has replaced this daemon: its result is stale.
                if (daemon != started) {
                    return;
                }
                if (success) {
                    running = true;
                    notifyCallback("EVENT_SUCCESS");
                } else {
                    stopDaemon();
                    notifyCallback("EVENT_ERROR");
                }
            });
        }, TAG).start();
    }

    /**
     * Called by a new start, a failed probe, stopProxy and onDestroy. With no daemon present it
     * only resets the fields.
     */
    private void stopDaemon() {
        if (daemon != null) {
            daemon.stop();
        }
        daemon = null;
        running = false;
    }

    public void stopProxy() {
        stopDaemon();
        notifyCallback("EVENT_NOTCONNECTED");
    }

    private void notifyCallback(String state) {
        if (eventCallback != null) {
            eventCallback.handleTelegramEvent(state);
        }
    }

    @Override
    public void onDestroy() {
        // Stops the daemon without notifying the callback, unlike stopProxy.
        stopDaemon();
        super.onDestroy();
    }
}
