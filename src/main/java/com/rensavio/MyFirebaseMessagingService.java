package com.rensavio;

import notifications.NotificationHelper;

import messages.RemoteMessage;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.BaseBundle;
import android.os.Build;
import android.support.v4.media.a_2;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.lastvpn.client.R;

import collections.SizedMap;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("Firebase", a_2.p("From: ").append(remoteMessage.data.getString("from")).toString());
        // getData() is read as a SizedMap so its size field can be checked.
        if (((SizedMap) remoteMessage.getData()).size > 0) {
            Log.d("Firebase", a_2.p("Message data payload: ").append(remoteMessage.getData()).toString());
        }
        if (remoteMessage.getNotification() != null) {
            Log.d("Firebase", a_2.p("Message Notification Body: ").append(remoteMessage.getNotification().body).toString());
        }
        // Data-only messages have no notification to show
        if (remoteMessage.getNotification() == null) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService("notification");
        // Priority 2 is the maximum priority for older platforms; from API 26 the channel
        // importance 4 (high) applies instead.
        Notification.Builder priority = new Notification.Builder(getApplicationContext()).setContentTitle(remoteMessage.getNotification().title).setContentText(remoteMessage.getNotification().body).setSmallIcon(R.mipmap.ic_launcher).setPriority(2);
        if (Build.VERSION.SDK_INT >= 26) {
            // Creating a channel with an existing ID does not add a second one, so running this
            // for every message keeps one channel.
            notificationManager.createNotificationChannel(new NotificationChannel("com.LastVPN.channel", "Default Notification Channel", 4));
            priority.setChannelId("com.LastVPN.channel");
        }
        Notification build = priority.build();
        Context applicationContext = getApplicationContext();
        NotificationHelper notificationHelper = new NotificationHelper(applicationContext);
        BaseBundle baseBundle = build.extras;
        // When the built notification asks for the side channel, it is queued there and the
        // regular slot 10000 is cancelled instead of posted.
        if (baseBundle != null && baseBundle.getBoolean("android.support.useSideChannel")) {
            NotificationHelper.NotifyTask notifyTask = new NotificationHelper.NotifyTask(applicationContext.getPackageName(), build);
            synchronized (NotificationHelper.lock) {
                // Created lazily under the shared lock so only one manager exists.
                if (NotificationHelper.sideChannelManager == null) {
                    NotificationHelper.sideChannelManager = new NotificationHelper.SideChannelManager(applicationContext.getApplicationContext());
                }
                NotificationHelper.sideChannelManager.handler.obtainMessage(0, notifyTask).sendToTarget();
            }
            notificationHelper.manager.cancel(null, 10000);
            return;
        }
        // Fixed ID 10000 with no tag, so each new message replaces the previous notification.
        notificationHelper.manager.notify(null, 10000, build);
    }

    @Override
    public final void onNewToken(String str) {
        // The token is only logged, never stored or sent.
        Log.d("Firebase", "Refreshed token received");
    }
}
