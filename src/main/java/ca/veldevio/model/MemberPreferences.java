/*
 * Holds a member's login duration option and push notification choice; both fields are set only by
 * the constructor, so their initial defaults are never read.
 */
package ca.veldevio.model;

public class MemberPreferences {

    private int loginDurationOption = Integer.MIN_VALUE;
    private boolean notificationsEnabled = false;          // Whether to send push notifications.

    public MemberPreferences(int loginDuration, boolean notifications){
        this.loginDurationOption = loginDuration;
        this.notificationsEnabled = notifications;
    }

    public int getLoginDurationOption(){
        return loginDurationOption;
    }

    public boolean isNotificationsEnabled(){
        return notificationsEnabled;
    }
}
