/*
 * Stores a byte array as a Vector of Byte so ksoap2 can serialize it. It is built from Base64 text
 * in a SoapPrimitive or from a byte array; toString encodes it back to Base64, and each element is
 * exposed to ksoap2 as a "byte" property.
 */
package ca.veldevio.ws.MemberServices;

import android.util.Base64;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Objects;
import java.util.Vector;

import org.repackage.ksoap2.serialization.KvmSerializable;
import org.repackage.ksoap2.serialization.PropertyInfo;
import org.repackage.ksoap2.serialization.SoapPrimitive;

/**
 * VectorByte class is a Vector of Byte objects.
 * A class goal to override default KSoap Vector serialization method.
 */
public class VectorByte extends Vector<Byte>  implements KvmSerializable {

    public VectorByte() {}

    public VectorByte(SoapPrimitive source) {
        if (source != null) {
            String val = source.toString();
            // Text equal to NULL_STRING returns early, leaving the vector empty.
            if (Objects.equals(val, NULL_STRING))
                return;
            // Malformed Base64 makes Base64.decode throw IllegalArgumentException, which reaches
            // the caller.
            byte[] bytes = android.util.Base64.decode(source.toString(), android.util.Base64.DEFAULT);
            for (byte b : bytes) {
                this.add(b);
            }
        }
    }

    public VectorByte(byte[] bytes) {
        for (byte b : bytes) {
            this.add(b);
        }
    }

    @Override
    public Object getProperty(int index) {
        return this.get(index);
    }

    @Override
    public int getPropertyCount() {
        return this.size();
    }

    @Override
    public void setProperty(int index, Object value) { }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        info.name = "byte";
        info.type = Byte.class;
    }

    @Override
    public String toString() {
        // DEFAULT flags add line breaks; for bytes 1, 2, 3 this returns "AQID" followed by a
        // newline.
        return android.util.Base64.encodeToString(toBytes(), android.util.Base64.DEFAULT);
    }

    /**
     * Copies the elements in iteration order into a new array of equal length.
     */
    public byte[] toBytes() {
        byte[] bytes = new byte[this.size()];
        Iterator<Byte> iterator = this.iterator();
        int index = 0;
        while (iterator.hasNext()) {
            bytes[index] = iterator.next();
            index++;
        }
        return bytes;
    }

    private static String NULL_STRING = "";
}
