/*
 * Stand-in for the Airship push SDK (com.urbanairship), which no registry serves: only what this
 * app calls, with no push service behind it.
 */
package com.urbanairship.push;

import androidx.annotation.NonNull;

public interface PushTokenListener {
    void onPushTokenUpdated(@NonNull String token);
}
