/*
 * Stand-in for the Airship push SDK (com.urbanairship), which no registry serves: only what this
 * app calls, with no push service behind it. The channel gets an id at take-off and keeps its tags.
 */
package com.urbanairship.channel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class AirshipChannel {
    private final List<AirshipChannelListener> listeners = new ArrayList<>();
    private final Set<String> tags = new HashSet<>();

    public void addChannelListener(AirshipChannelListener listener) {
        listeners.add(listener);
    }

    /** Replaces the whole tag set. */
    public void setTags(Set<String> tags) {
        this.tags.clear();
        this.tags.addAll(tags);
    }

    public Set<String> getTags() { return new HashSet<>(tags); }

    /** Called at take-off: gives the channel its id and tells the listeners. */
    public void create() {
        String id = UUID.randomUUID().toString();
        for (AirshipChannelListener listener : new ArrayList<>(listeners)) {
            listener.onChannelCreated(id);
        }
    }
}
