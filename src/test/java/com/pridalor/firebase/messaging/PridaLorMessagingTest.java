/*
 * Tests the handling of incoming push messages. receive() builds a data message with a title, a
 * body, a target activity class and a "screen" route, passes it straight to a newly created
 * PridaLorMessagingService, and returns every posted notification. With the notification
 * permission granted, one notification on the "mua_default" channel should open MainActivity with
 * the route readable back through readRouteExtras. Without the permission nothing is posted.
 * Separately, the main screen must request that permission.
 */
package com.pridalor.firebase.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.pridalor.anypdf.ui.activites.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PridaLorMessagingTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private List<Notification> receive() {
        RemoteMessage message = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("title", "New tools")
                .addData("body", "Merge PDFs from the drawer")
                .addData("mua_activity", MainActivity.class.getName())
                .addData("screen", "merge")
                .build();
        // onMessageReceived is called directly on the created service, so the notification is
        // posted before the manager is read.
        Robolectric.buildService(PridaLorMessagingService.class).create().get().onMessageReceived(message);
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aReceivedMessageShowsItsNotificationAndRoute() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        List<Notification> posted = receive();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("New tools", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Merge PDFs from the drawer", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("mua_default", notification.getChannelId());
        // The shadow PendingIntent exposes the intent it wraps, which is what opens when the
        // notification is tapped.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // The route data travels as intent extras, and readRouteExtras turns them back into a map,
        // here expected to give screen=merge.
        Map<String, String> extras = PridaLorMessaging.get().readRouteExtras(opened);
        assertEquals("merge", extras.get("screen"));
    }

    @Test
    public void theMainScreenAsksForThePermission() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only the first permission of the last request is checked.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void withoutPermissionNothingIsPosted() {
        // With the permission denied the service must not post at all, so the list stays empty.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertTrue(receive().isEmpty());
    }
}
