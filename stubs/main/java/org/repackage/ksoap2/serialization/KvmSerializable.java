/*
 * Stand-in for the ksoap2 SOAP client library (org.repackage.ksoap2), which no registry serves.
 * An object that describes its properties by index.
 */
package org.repackage.ksoap2.serialization;

import java.util.Hashtable;

public interface KvmSerializable {
    Object getProperty(int index);

    int getPropertyCount();

    void setProperty(int index, Object value);

    void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
}
