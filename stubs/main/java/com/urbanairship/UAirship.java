/*
 * Stand-in for the Airship push SDK (com.urbanairship), which no registry serves: only what this
 * app calls, with no push service behind it.
 */
package com.urbanairship;

import android.content.Context;

import com.urbanairship.actions.DeepLinkListener;
import com.urbanairship.channel.AirshipChannel;
import com.urbanairship.channel.NamedUser;
import com.urbanairship.push.PushManager;

public class UAirship {
    static UAirship sharedAirship;

    final Context context;
    private final PushManager pushManager = new PushManager(this);
    private final AirshipChannel channel = new AirshipChannel();
    private final NamedUser namedUser = new NamedUser();
    private DeepLinkListener deepLinkListener;

    UAirship(Context context) {
        this.context = context;
    }

    /** The airship of the last take-off. */
    public static UAirship shared() {
        // Throws at once whenever no take-off has set the airship, while Airship's shared() waits
        // for a take-off that is still under way.
        if (sharedAirship == null) {
            throw new IllegalStateException("Airship has not taken off");
        }
        return sharedAirship;
    }

    public static Context getApplicationContext() {
        return shared().context;
    }

    public static String getPackageName() {
        return getApplicationContext().getPackageName();
    }

    public PushManager getPushManager() { return pushManager; }

    public AirshipChannel getChannel() { return channel; }

    public NamedUser getNamedUser() { return namedUser; }

    public DeepLinkListener getDeepLinkListener() { return deepLinkListener; }

    public void setDeepLinkListener(DeepLinkListener deepLinkListener) {
        this.deepLinkListener = deepLinkListener;
    }
}
