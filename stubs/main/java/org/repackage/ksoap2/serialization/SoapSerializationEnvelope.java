/*
 * Stand-in for the ksoap2 SOAP client library (org.repackage.ksoap2), which no registry serves.
 * Writes the request SoapObject into a SOAP 1.1 envelope and reads the reply's body into a tree:
 * an element with child elements, or with no content, becomes a SoapObject; an element with text
 * becomes a SoapPrimitive; a soap:Fault becomes a SoapFault.
 */
package org.repackage.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.repackage.ksoap2.SoapEnvelope;
import org.repackage.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Writes headerOut and the bodyOut request into SOAP 1.1 XML, and parse, read and skip turn a
 * reply into bodyIn as a tree or a SoapFault.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
    /** Leave out xsi:type attributes (none are written here). */
    public boolean implicitTypes;
    /** Write the request's children in the request's own namespace, as .NET services expect. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    public void write(OutputStream out) throws IOException {
        XmlSerializer xml = new KXmlSerializer();
        xml.setOutput(out, "UTF-8");
        xml.startDocument("UTF-8", null);
        // The envelope prefix here is soap, where the library writes v and also declares xsi, xsd
        // and SOAP-encoding prefixes, which this stub leaves out.
        xml.setPrefix("soap", ENV);
        xml.startTag(ENV, "Envelope");
        if (headerOut != null) {
            xml.startTag(ENV, "Header");
            for (org.kxml2.kdom.Element header : headerOut) {
                header.write(xml);
            }
            xml.endTag(ENV, "Header");
        }
        xml.startTag(ENV, "Body");
        if (bodyOut instanceof SoapObject) {
            SoapObject request = (SoapObject) bodyOut;
            xml.setPrefix("", request.getNamespace());
            writeObject(xml, request);
        }
        xml.endTag(ENV, "Body");
        xml.endTag(ENV, "Envelope");
        xml.endDocument();
    }

    private void writeObject(XmlSerializer xml, SoapObject object) throws IOException {
        String namespace = object.getNamespace();
        xml.startTag(namespace, object.getName());
        for (int i = 0; i < object.getPropertyCount(); i++) {
            Object value = object.getProperty(i);
            if (value instanceof SoapObject) {
                writeObject(xml, (SoapObject) value);
                continue;
            }
            String childNamespace = dotNet ? namespace : "";
            xml.startTag(childNamespace, object.getPropertyName(i));
            if (value != null) {
                xml.text(value.toString());
            }
            xml.endTag(childNamespace, object.getPropertyName(i));
        }
        xml.endTag(namespace, object.getName());
    }

    public void parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = new KXmlParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, null);
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
        parser.nextTag();
        if ("Header".equals(parser.getName())) {
            // Reply header elements are dropped, where the library keeps them in headerIn.
            skip(parser);
            parser.nextTag();
        }
        parser.require(XmlPullParser.START_TAG, ENV, "Body");
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, null, null);
        if (ENV.equals(parser.getNamespace()) && "Fault".equals(parser.getName())) {
            SoapObject fault = (SoapObject) read(parser);
            bodyIn = new SoapFault(fault.getPrimitivePropertySafelyAsString("faultcode"),
                    fault.getPrimitivePropertySafelyAsString("faultstring"));
        } else {
            bodyIn = read(parser);
        }
    }

    private static Object read(XmlPullParser parser) throws IOException, XmlPullParserException {
        String namespace = parser.getNamespace();
        String name = parser.getName();
        SoapObject object = new SoapObject(namespace, name);
        StringBuilder text = new StringBuilder();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                Object child = read(parser);
                object.addProperty(parser.getName(), child);
            } else if (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        if (object.getPropertyCount() == 0 && text.toString().trim().length() > 0) {
            return new SoapPrimitive(text.toString());
        }
        return object;
    }

    private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            }
        }
    }
}
