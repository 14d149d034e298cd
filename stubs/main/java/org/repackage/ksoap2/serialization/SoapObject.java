/*
 * Stand-in for the ksoap2 SOAP client library (org.repackage.ksoap2), which no registry serves.
 * A request to write, or a reply element that holds child elements: named properties in order,
 * each a SoapObject, a SoapPrimitive or (in a request) a plain value.
 */
package org.repackage.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike ksoap2's SoapObject, this one neither implements KvmSerializable nor keeps attributes.
 */
public class SoapObject {
    private final String namespace;
    private final String name;
    private final List<String> names = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getName() { return name; }

    public String getNamespace() { return namespace; }

    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    public int getPropertyCount() { return values.size(); }

    public String getPropertyName(int index) { return names.get(index); }

    public Object getProperty(int index) { return values.get(index); }

    public boolean hasProperty(String name) { return names.contains(name); }

    /** Throws when there is no property of that name. */
    public Object getProperty(String name) {
        if (!hasProperty(name)) {
            throw new RuntimeException("illegal property: " + name);
        }
        return values.get(names.indexOf(name));
    }

    /** Null when there is no property of that name. */
    public Object getPropertySafely(String name) {
        // An absent name gives null in this stub, whereas ksoap2 returns a NullSoapObject.
        return hasProperty(name) ? values.get(names.indexOf(name)) : null;
    }

    public String getPropertyAsString(String name) {
        return String.valueOf(getProperty(name));
    }

    /** The text of a primitive property; "" for an element without text. Throws when absent. */
    public String getPrimitivePropertyAsString(String name) {
        Object value = getProperty(name);
        return value instanceof SoapPrimitive ? value.toString() : "";
    }

    /** The text of a primitive property; "" when absent or without text. */
    public String getPrimitivePropertySafelyAsString(String name) {
        Object value = getPropertySafely(name);
        return value instanceof SoapPrimitive ? value.toString() : "";
    }
}
