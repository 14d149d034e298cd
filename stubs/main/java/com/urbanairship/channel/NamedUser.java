/*
 * Stand-in for the Airship push SDK (com.urbanairship), which no registry serves: only what this
 * app calls, with no push service behind it.
 */
package com.urbanairship.channel;

public class NamedUser {
    private String id;

    public void setId(String id) { this.id = id; }

    public String getId() { return id; }
}
