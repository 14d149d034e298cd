/*
 * Opens an Airship deep link as a view intent limited to this app's own package, and reports
 * whether an activity accepted it.
 */
package ca.veldevio.receivers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.urbanairship.UAirship;
import com.urbanairship.actions.DeepLinkListener;

public class OCTDeepLinkListener implements DeepLinkListener {

    @Override
    public boolean onDeepLink(@NonNull String deepLink) {
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context, not from an activity.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink))
                .setPackage(UAirship.getPackageName())
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            UAirship.getApplicationContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No screen of the app takes this link, so it is reported as not handled.
            return false;
        }

        return true;
    }
}
