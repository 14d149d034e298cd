/*
 * Configures Airship once it is ready. It turns on user notifications, then registers one
 * OCTNotificationListener for push, token, notification and channel events, and an
 * OCTDeepLinkListener for deep links. Because the same listener object fills every role, its
 * language field is shared.
 */
package ca.veldevio.receivers;

import androidx.annotation.NonNull;

import ca.veldevio.notification.OCTNotificationListener;

import com.urbanairship.Autopilot;
import com.urbanairship.UAirship;

public class OCTAutopilot extends Autopilot {

    @Override
    public void onAirshipReady(@NonNull UAirship airship) {
        airship.getPushManager().setUserNotificationsEnabled(true);

        // Our custom listener.
        OCTNotificationListener octNotificationListener = new OCTNotificationListener();
        OCTDeepLinkListener deepLinkListener = new OCTDeepLinkListener();

        airship.getPushManager().addPushListener(octNotificationListener);
        airship.getPushManager().addPushTokenListener(octNotificationListener);
        airship.getPushManager().setNotificationListener(octNotificationListener);
        airship.getChannel().addChannelListener(octNotificationListener);
        airship.setDeepLinkListener(deepLinkListener);
    }
}
