/*
 * Stand-in for the ksoap2 SOAP client library (org.repackage.ksoap2), which no registry serves.
 * An extra HTTP header sent with a call.
 */
package org.repackage.ksoap2;

public class HeaderProperty {
    private final String key;
    private final String value;

    public HeaderProperty(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() { return key; }

    public String getValue() { return value; }
}
