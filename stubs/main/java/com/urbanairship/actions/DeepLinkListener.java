/*
 * Stand-in for the Airship push SDK (com.urbanairship), which no registry serves: only what this
 * app calls, with no push service behind it.
 */
package com.urbanairship.actions;

import androidx.annotation.NonNull;

public interface DeepLinkListener {
    boolean onDeepLink(@NonNull String deepLink);
}
