/*
 * Checks with Robolectric how MyFirebaseMessagingService turns incoming push messages into system
 * notifications. message builds each RemoteMessage from a Bundle and adds notification keys only
 * when a title is given. The single test first sends a data-only message, then two notification
 * messages, and inspects the shadow NotificationManager after each step.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.rensavio.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** Job 14: push messages. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * With a null title only the from and news data entries go in, which gives a data-only
     * message; a title adds "gcm.n.e" = "1" and the gcm.notification title and body, which
     * Firebase reads as a notification message.
     */
    private static RemoteMessage message(String title, String body) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "sender");
        bundle.putString("news", "data");
        if (title != null) {
            bundle.putString("gcm.n.e", "1");
            bundle.putString("gcm.notification.title", title);
            bundle.putString("gcm.notification.body", body);
        }
        return new RemoteMessage(bundle);
    }

    @Test
    public void notificationMessagePostsOneReplacingNotificationAndDataOnlyNone() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        ShadowNotificationManager manager = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));

        // A data-only message must post nothing at all.
        service.onMessageReceived(message(null, null));
        assertTrue(manager.getAllNotifications().isEmpty());

        service.onMessageReceived(message("Offer", "Half price"));
        service.onMessageReceived(message("Servers", "New servers in Germany"));
        // Two notification messages leave one notification, so the second must have been posted
        // under the same tag and id and replaced the first.
        assertEquals(1, manager.size());
        // A null tag and id 10000 is where the test expects the service to post, and the later
        // "Servers" message must be the one found there.
        Notification posted = manager.getNotification(null, 10000);
        assertEquals("Servers", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New servers in Germany", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("com.LastVPN.channel", posted.getChannelId());
        // Exactly one channel exists after two posts, so posting again does not add a channel.
        assertEquals(1, manager.getNotificationChannels().size());
    }
}
