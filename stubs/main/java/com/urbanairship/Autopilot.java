/*
 * Stand-in for the Airship push SDK (com.urbanairship), which no registry serves: only what this
 * app calls, with no push service behind it. Take-off finds the app's Autopilot named in the manifest's
 * "com.urbanairship.autopilot" meta-data, creates UAirship, calls onAirshipReady, then creates
 * the channel.
 */
package com.urbanairship;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

public class Autopilot {

    public void onAirshipReady(@NonNull UAirship airship) {
    }

    /** Takes off once for the application; later calls do nothing. */
    public static synchronized void automaticTakeOff(Context context) {
        Context application = context.getApplicationContext();
        if (UAirship.sharedAirship != null && UAirship.sharedAirship.context == application) {
            return;
        }
        try {
            ApplicationInfo info = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            String name = info.metaData == null ? null : info.metaData.getString("com.urbanairship.autopilot");
            Autopilot autopilot = name == null ? new Autopilot()
                    : (Autopilot) Class.forName(name).getDeclaredConstructor().newInstance();
            UAirship airship = new UAirship(application);
            UAirship.sharedAirship = airship;
            autopilot.onAirshipReady(airship);
            // The channel is created at once, not later over the network as in Airship.
            airship.getChannel().create();
        } catch (Exception e) {
            throw new IllegalStateException("Airship take-off failed", e);
        }
    }
}
