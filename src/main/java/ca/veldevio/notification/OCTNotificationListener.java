/*
 * Receives Airship channel, push token, push and notification events, and mostly just logs each
 * one. When the channel is first created, it tags the channel with a language tag taken from the
 * system language. When a notification is opened, it tells the SDK whether the app takes over the
 * open. One instance fills all four listener roles, so the language field it keeps is shared
 * across the callbacks.
 */
package ca.veldevio.notification;

import android.util.Log;

import androidx.annotation.NonNull;

import ca.veldevio.util.OCTUtils;

import com.urbanairship.UAirship;
import com.urbanairship.channel.AirshipChannelListener;
import com.urbanairship.push.NotificationActionButtonInfo;
import com.urbanairship.push.NotificationInfo;
import com.urbanairship.push.NotificationListener;
import com.urbanairship.push.PushListener;
import com.urbanairship.push.PushMessage;
import com.urbanairship.push.PushTokenListener;

import java.util.HashSet;
import java.util.Set;

public class OCTNotificationListener implements PushListener, NotificationListener, PushTokenListener, AirshipChannelListener {

    private static final String TAG = "OCTListener";

    /**
     * Set only in onChannelCreated; no method here reads it afterwards.
     */
    private String airshipLanguage;

    @Override
    public void onChannelCreated(@NonNull String channelId) {
        Log.i(TAG, "Channel created " + channelId);

        // Only "E" yields is_english; any other value, not just French, yields is_french.
        airshipLanguage = OCTUtils.getSystemLanguage();
        Set<String> tags = new HashSet<>();
        tags.add(airshipLanguage.equals("E")
                ? "is_english" : "is_french");
        // setTags replaces the channel's tag set with this single tag rather than adding to it.
        UAirship.shared().getChannel().setTags(tags);
    }

    @Override
    public void onChannelUpdated(@NonNull String channelId) {
        Log.i(TAG, "Channel updated " + channelId);
    }

    @Override
    public void onNotificationPosted(@NonNull NotificationInfo notificationInfo) {
        Log.i(TAG, "Notification posted. Alert: " + notificationInfo.getMessage().getAlert() + ". NotificationId: " + notificationInfo.getNotificationId());
    }

    @Override
    public boolean onNotificationOpened(@NonNull NotificationInfo notificationInfo) {
        Log.i(TAG, "Notification opened. Alert: " + notificationInfo.getMessage().getAlert() + ". NotificationId: " + notificationInfo.getNotificationId());

        // Consume the open when the message carries a deep link action.
        return  notificationInfo.getMessage().getActions().containsKey("^d");
    }

    @Override
    public boolean onNotificationForegroundAction(@NonNull NotificationInfo notificationInfo, @NonNull NotificationActionButtonInfo notificationActionButtonInfo) {
        Log.i(TAG, "Notification foreground action. Button ID: " + notificationActionButtonInfo.getButtonId() + ". NotificationId: " + notificationInfo.getNotificationId());
        // Returning false leaves a foreground button tap to the SDK's default handling.
        return false;
    }

    @Override
    public void onNotificationBackgroundAction(@NonNull NotificationInfo notificationInfo, @NonNull NotificationActionButtonInfo notificationActionButtonInfo) {
        Log.i(TAG, "Notification background action. Button ID: " + notificationActionButtonInfo.getButtonId() + ". NotificationId: " + notificationInfo.getNotificationId());
    }

    @Override
    public void onNotificationDismissed(@NonNull NotificationInfo notificationInfo) {
        Log.i(TAG, "Notification dismissed. Alert: " + notificationInfo.getMessage().getAlert() + ". Notification ID: " + notificationInfo.getNotificationId());
    }

    @Override
    public void onPushReceived(@NonNull PushMessage pushMessage, boolean notificationPosted) {
        Log.i(TAG, "Push received " + pushMessage.getAlert() + ". Notification posted: " + notificationPosted);
    }

    @Override
    public void onPushTokenUpdated(@NonNull String token) {
        // Only logs the token; nothing here stores it.
        Log.i(TAG, "Push token updated: " + token);
    }

}
