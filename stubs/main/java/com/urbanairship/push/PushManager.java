/*
 * Stand-in for the Airship push SDK (com.urbanairship), which no registry serves: only what this
 * app calls, with no push service behind it. It keeps the listeners, and deliver() is how a run hands it a
 * push, as the push service would.
 */
package com.urbanairship.push;

import android.content.Context;
import android.content.Intent;

import com.urbanairship.UAirship;

import java.util.ArrayList;
import java.util.List;

public class PushManager {
    private final UAirship airship;
    private final List<PushListener> pushListeners = new ArrayList<>();
    private final List<PushTokenListener> tokenListeners = new ArrayList<>();
    private NotificationListener notificationListener;
    private boolean userNotificationsEnabled;
    private int lastNotificationId;

    public PushManager(UAirship airship) {
        this.airship = airship;
    }

    public void setUserNotificationsEnabled(boolean enabled) { userNotificationsEnabled = enabled; }

    public void addPushListener(PushListener listener) { pushListeners.add(listener); }

    /**
     * Token listeners are kept but never called in this stub, while the Airship SDK calls them
     * when a push token is issued or changes.
     */
    public void addPushTokenListener(PushTokenListener listener) { tokenListeners.add(listener); }

    public void setNotificationListener(NotificationListener listener) { notificationListener = listener; }

    /**
     * Receives a push: the push listeners get it and, with user notifications on, a notification
     * is posted. Returns the posted notification, or null.
     */
    public NotificationInfo deliver(PushMessage message) {
        NotificationInfo info = userNotificationsEnabled ? new NotificationInfo(message, ++lastNotificationId) : null;
        for (PushListener listener : pushListeners) {
            listener.onPushReceived(message, info != null);
        }
        if (info != null && notificationListener != null) {
            notificationListener.onNotificationPosted(info);
        }
        return info;
    }

    /**
     * The member opens a posted notification: unless the notification listener consumes the open,
     * the app's launcher activity starts. Its deep link action goes to the deep link listener.
     */
    public void open(NotificationInfo info) {
        if (notificationListener == null || !notificationListener.onNotificationOpened(info)) {
            Context context = UAirship.getApplicationContext();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
        }
        String deepLink = info.getMessage().getActions().get("^d");
        if (deepLink != null && airship.getDeepLinkListener() != null) {
            airship.getDeepLinkListener().onDeepLink(deepLink);
        }
    }
}
