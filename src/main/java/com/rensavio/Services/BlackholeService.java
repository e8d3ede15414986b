package com.rensavio.Services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.net.InetAddress;

import com.lastvpn.client.R;

/**
 * Kill switch. On start it holds a tun that takes the default route and is never read, so no
 * traffic leaves the device while the real tunnel is down; on stop it closes the tun and ends.
 * ConnectivityMonitor starts it when the VPN network is lost; MainActivity stops it before each
 * connect.
 */
public class BlackholeService extends VpnService {
    public enum Command {start, stop}

    private static final String TAG = "BlackholeService";
    private static final String CHANNEL_ID = "kill_switch";
    private static final int NOTIFICATION_ID = 2;

    private ParcelFileDescriptor tun;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Command command = intent != null ? (Command) intent.getSerializableExtra("Command") : null;
        if (command == Command.start) {
            // Started as a foreground service from the background, so it must go foreground.
            startForeground(NOTIFICATION_ID, buildNotification());
            startBlackhole();
        } else {
            stopBlackhole();
        }
        return START_NOT_STICKY;
    }

    private void startBlackhole() {
        if (tun != null) {
            return;
        }
        try {
            tun = new Builder()
                    .setSession(getString(R.string.publisher))
                    .addAddress(InetAddress.getByName("10.111.222.1"), 32)
                    .addRoute(InetAddress.getByName("0.0.0.0"), 0)
                    .establish();
        } catch (Exception e) {
            Log.e(TAG, "Unable to establish the blackhole tun", e);
        }
        // establish() gives null when VPN consent is missing; nothing is held then.
        if (tun == null) {
            stopBlackhole();
        }
    }

    private void stopBlackhole() {
        try {
            if (tun != null) {
                tun.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Unable to close the blackhole tun", e);
        }
        tun = null;
        stopForeground(true);
        stopSelf();
    }

    private Notification buildNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.publisher), NotificationManager.IMPORTANCE_LOW));
        }
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.publisher))
                .setContentText("VPN connection lost: traffic is blocked")
                .setOngoing(true)
                .build();
    }

    @Override
    public void onRevoke() {
        stopBlackhole();
        super.onRevoke();
    }

    @Override
    public void onDestroy() {
        try {
            if (tun != null) {
                tun.close();
            }
        } catch (Exception ignored) {
        }
        tun = null;
        super.onDestroy();
    }
}
