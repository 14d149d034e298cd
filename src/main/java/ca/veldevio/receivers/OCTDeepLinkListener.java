package ca.veldevio.receivers;

import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.urbanairship.UAirship;
import com.urbanairship.actions.DeepLinkListener;

public class OCTDeepLinkListener implements DeepLinkListener {

    @Override
    public boolean onDeepLink(@NonNull String deepLink) {
        // Limiting the intent to this package keeps the link inside the app; NEW_TASK is required
        // because it starts from the application context.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink))
                .setPackage(UAirship.getPackageName())
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        UAirship.getApplicationContext().startActivity(intent);

        // Always reports the link as handled, even if no activity matches.
        return true;
    }
}
