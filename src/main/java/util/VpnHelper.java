/*
 * Both mark methods post an ongoing notification under one fixed id, so markConnected replaces the
 * Connecting text instead of adding a second notification. Each call also makes the service a
 * foreground service again.
 */
package util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.lastvpn.client.R;

import contract.VpnServiceContract;

/**
 * The foreground notification of a VPN service, with a Disconnect action that sends the service
 * its stop action.
 */
public final class VpnHelper {
    private static final String CHANNEL_ID = "vpn_status";
    private static final int NOTIFICATION_ID = 1;

    public static void markConnecting(VpnServiceContract contract) {
        show(contract, "Connecting...");
    }

    public static void markConnected(VpnServiceContract contract) {
        show(contract, "Connected");
    }

    private static void show(VpnServiceContract contract, String text) {
        VpnService service = contract.getService();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from Android O. Creating a channel again with an existing id is
            // allowed, so this runs on every state change.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    service.getString(R.string.publisher), NotificationManager.IMPORTANCE_LOW));
        }
        // The intent targets the service's own class, so a Disconnect tap reaches that same
        // service with the action it treats as stop.
        Intent stop = new Intent(service, service.getClass()).setAction(contract.getActionString());
        // FLAG_UPDATE_CURRENT keeps one pending intent and refreshes its extras. FLAG_IMMUTABLE
        // exists from API 23, and recent Android versions require a mutability flag.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent stopIntent = PendingIntent.getService(service, 0, stop, flags);
        Notification notification = new NotificationCompat.Builder(service, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(service.getString(R.string.publisher))
                .setContentText(text)
                .setOngoing(true)
                .addAction(0, "Disconnect", stopIntent)
                .build();
        service.startForeground(NOTIFICATION_ID, notification);
    }
}
