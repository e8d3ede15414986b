package com.rensavio;

import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.RemoteMessage;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.lastvpn.client.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("Firebase", new StringBuilder("From: ").append(remoteMessage.getFrom()).toString());
        if (remoteMessage.getData().size() > 0) {
            Log.d("Firebase", new StringBuilder("Message data payload: ").append(remoteMessage.getData()).toString());
        }
        if (remoteMessage.getNotification() != null) {
            Log.d("Firebase", new StringBuilder("Message Notification Body: ").append(remoteMessage.getNotification().getBody()).toString());
        }
        // Data-only messages have no notification to show
        if (remoteMessage.getNotification() == null) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The maximum priority counts on older platforms; from API 26 the channel's high
        // importance applies instead.
        Notification.Builder builder = new Notification.Builder(getApplicationContext()).setContentTitle(remoteMessage.getNotification().getTitle()).setContentText(remoteMessage.getNotification().getBody()).setSmallIcon(R.mipmap.ic_launcher).setPriority(Notification.PRIORITY_MAX);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an existing ID does not add a second one, so running this
            // for every message keeps one channel.
            notificationManager.createNotificationChannel(new NotificationChannel("com.LastVPN.channel", "Default Notification Channel", NotificationManager.IMPORTANCE_HIGH));
            builder.setChannelId("com.LastVPN.channel");
        }
        Notification notification = builder.build();
        NotificationManagerCompat notificationHelper = NotificationManagerCompat.from(getApplicationContext());
        // When the built notification asks for the side channel, notify queues it there and
        // cancels the regular slot 10000 instead of posting it.
        // Fixed ID 10000 with no tag, so each new message replaces the previous notification.
        notificationHelper.notify(null, 10000, notification);
    }

    @Override
    public final void onNewToken(String str) {
        // The token is only logged, never stored or sent.
        Log.d("Firebase", "Refreshed token received");
    }
}
