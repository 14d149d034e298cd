/*
 * Stand-in for the Airship push SDK (com.urbanairship), which no registry serves: only what this
 * app calls, with no push service behind it.
 */
package com.urbanairship.channel;

import androidx.annotation.NonNull;

public interface AirshipChannelListener {
    void onChannelCreated(@NonNull String channelId);

    void onChannelUpdated(@NonNull String channelId);
}
