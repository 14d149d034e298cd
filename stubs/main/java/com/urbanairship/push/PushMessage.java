/*
 * Stand-in for the Airship push SDK (com.urbanairship), which no registry serves: only what this
 * app calls, with no push service behind it. A push: its alert text and its actions ("^d" is the deep link action).
 */
package com.urbanairship.push;

import java.util.HashMap;
import java.util.Map;

public class PushMessage {
    private final String alert;
    private final Map<String, String> actions;

    public PushMessage(String alert, Map<String, String> actions) {
        this.alert = alert;
        this.actions = new HashMap<>(actions);
    }

    public String getAlert() { return alert; }

    /**
     * Actions are plain strings in this stub, whereas Airship gives each one as an ActionValue.
     */
    public Map<String, String> getActions() { return actions; }
}
