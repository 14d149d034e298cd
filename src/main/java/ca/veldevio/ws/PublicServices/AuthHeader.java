/*
 * Carries the same nine authentication-header fields as a ksoap2 KvmSerializable. The SoapObject
 * constructor fills each field from its named property when that property is a SoapPrimitive or an
 * already-typed String or Boolean; otherwise the field keeps its Java default. For output, ksoap2
 * asks getPropertyCount for the size, then getPropertyInfo and getProperty for each index, so
 * those three methods must stay aligned on one index order. setProperty keeps nothing, so incoming
 * values never land in the fields through it.
 */
package ca.veldevio.ws.PublicServices;

import java.util.Hashtable;

import org.repackage.ksoap2.serialization.KvmSerializable;
import org.repackage.ksoap2.serialization.PropertyInfo;
import org.repackage.ksoap2.serialization.SoapObject;
import org.repackage.ksoap2.serialization.SoapPrimitive;

/**
 * AuthHeader Object.
 */
public class AuthHeader implements KvmSerializable
{
    /**
     * Written and read under the lowercase element name "authKey", unlike the capitalized names of
     * the other eight properties.
     */
    public String authKey;
    public String encodedMustUnderstand;
    public String encodedMustUnderstand12;
    /**
     * Booleans default to false, so false also results when the element is absent or its text is
     * not "true".
     */
    public boolean mustUnderstand;
    public String actor;
    public String role;
    public boolean didUnderstand;
    public String encodedRelay;
    public boolean relay;

    /**
     * Produces null strings and false flags; fields are public and set directly by callers.
     */
    public AuthHeader()
    {
    }

    /**
     * Reads nine properties one after another; each lookup is guarded by hasProperty, so a header
     * missing some elements still builds with the rest filled.
     */
    public AuthHeader(SoapObject soapObject)
    {
        // Null input returns at once with every field at its default.
        if (soapObject == null)
            return;
        if (soapObject.hasProperty("authKey"))
        {
            java.lang.Object obj = soapObject.getProperty("authKey");
            // Matches only SoapPrimitive itself, not a subclass; such a value fails the String
            // test too and is dropped.
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive = (SoapPrimitive)obj;
                authKey = primitive.toString();
            }
            else if (obj != null && obj instanceof String)
            {
                authKey = (String)obj;
            }
        }
        if (soapObject.hasProperty("EncodedMustUnderstand"))
        {
            java.lang.Object obj = soapObject.getProperty("EncodedMustUnderstand");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive = (SoapPrimitive)obj;
                encodedMustUnderstand = primitive.toString();
            }
            else if (obj != null && obj instanceof String)
            {
                encodedMustUnderstand = (String)obj;
            }
        }
        if (soapObject.hasProperty("EncodedMustUnderstand12"))
        {
            java.lang.Object obj = soapObject.getProperty("EncodedMustUnderstand12");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive = (SoapPrimitive)obj;
                encodedMustUnderstand12 = primitive.toString();
            }
            else if (obj != null && obj instanceof String)
            {
                encodedMustUnderstand12 = (String)obj;
            }
        }
        if (soapObject.hasProperty("MustUnderstand"))
        {
            java.lang.Object obj = soapObject.getProperty("MustUnderstand");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive = (SoapPrimitive)obj;
                // Only the text "true", ignoring case, parses to true; for example "False", "0" or
                // an empty value all give false.
                mustUnderstand = Boolean.parseBoolean(primitive.toString());
            }
            else if (obj != null && obj instanceof Boolean)
            {
                // A Boolean already produced by ksoap2 is unboxed directly; other types are
                // ignored.
                mustUnderstand = (Boolean)obj;
            }
        }
        if (soapObject.hasProperty("Actor"))
        {
            java.lang.Object obj = soapObject.getProperty("Actor");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive = (SoapPrimitive)obj;
                actor = primitive.toString();
            }
            else if (obj != null && obj instanceof String)
            {
                actor = (String)obj;
            }
        }
        if (soapObject.hasProperty("Role"))
        {
            java.lang.Object obj = soapObject.getProperty("Role");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive = (SoapPrimitive)obj;
                role = primitive.toString();
            }
            else if (obj != null && obj instanceof String)
            {
                role = (String)obj;
            }
        }
        if (soapObject.hasProperty("DidUnderstand"))
        {
            java.lang.Object obj = soapObject.getProperty("DidUnderstand");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive = (SoapPrimitive)obj;
                didUnderstand = Boolean.parseBoolean(primitive.toString());
            }
            else if (obj != null && obj instanceof Boolean)
            {
                didUnderstand = (Boolean)obj;
            }
        }
        if (soapObject.hasProperty("EncodedRelay"))
        {
            java.lang.Object obj = soapObject.getProperty("EncodedRelay");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive = (SoapPrimitive)obj;
                encodedRelay = primitive.toString();
            }
            else if (obj != null && obj instanceof String)
            {
                encodedRelay = (String)obj;
            }
        }
        if (soapObject.hasProperty("Relay"))
        {
            java.lang.Object obj = soapObject.getProperty("Relay");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class))
            {
                SoapPrimitive primitive = (SoapPrimitive)obj;
                relay = Boolean.parseBoolean(primitive.toString());
            }
            else if (obj != null && obj instanceof Boolean)
            {
                relay = (Boolean)obj;
            }
        }
    }

    /**
     * Returns fields by the fixed index order 0 to 8 shared with getPropertyInfo; reordering one
     * method alone mislabels the serialized values.
     */
    @Override
    public java.lang.Object getProperty(int propertyIndex)
    {
        switch(propertyIndex)
        {
            case 0:
                return authKey;
            case 1:
                return encodedMustUnderstand;
            case 2:
                return encodedMustUnderstand12;
            case 3:
                // The boolean becomes a Boolean here, consistent with BOOLEAN_CLASS declared for
                // index 3.
                return mustUnderstand;
            case 4:
                return actor;
            case 5:
                return role;
            case 6:
                return didUnderstand;
            case 7:
                return encodedRelay;
            case 8:
                return relay;
        }
        // Reached for any index other than 0 to 8.
        return null;
    }

    /**
     * Nine, one per case in getProperty and getPropertyInfo; adding a field means changing all
     * three.
     */
    @Override
    public int getPropertyCount()
    {
        return 9;
    }

    /**
     * Sets the declared type and the element name for the given index; the Hashtable parameter is
     * unused.
     */
    @Override
    public void getPropertyInfo(int propertyIndex, @SuppressWarnings("rawtypes") Hashtable arg1, PropertyInfo info)
    {
        switch(propertyIndex)
        {
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "authKey";
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "EncodedMustUnderstand";
                break;
            case 2:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "EncodedMustUnderstand12";
                break;
            case 3:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "MustUnderstand";
                break;
            case 4:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Actor";
                break;
            case 5:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Role";
                break;
            case 6:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "DidUnderstand";
                break;
            case 7:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "EncodedRelay";
                break;
            case 8:
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "Relay";
                break;
            // An unknown index leaves info as the caller passed it.
            default:
                break;
        }
    }

    /**
     * Discards its arguments, so deserialization through this method leaves the object unchanged.
     */
    @Override
    public void setProperty(int arg0, java.lang.Object arg1)
    {
    }
}
