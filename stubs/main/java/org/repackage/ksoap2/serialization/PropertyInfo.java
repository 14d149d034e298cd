/*
 * Stand-in for the ksoap2 SOAP client library (org.repackage.ksoap2), which no registry serves.
 * The name and type of one property of a KvmSerializable.
 */
package org.repackage.ksoap2.serialization;

public class PropertyInfo {
    public static final Class<?> STRING_CLASS = String.class;
    public static final Class<?> BOOLEAN_CLASS = Boolean.class;

    public String name;
    public Object type;
}
