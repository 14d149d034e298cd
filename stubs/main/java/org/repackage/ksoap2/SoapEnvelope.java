/*
 * Stand-in for the ksoap2 SOAP client library (org.repackage.ksoap2), which no registry serves.
 * Written from this app's calls only: a SOAP 1.1 envelope with header elements and a body.
 */
package org.repackage.ksoap2;

import org.kxml2.kdom.Element;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** Header elements written before the body. */
    public Element[] headerOut;
    /** The body's first element as read from the reply: a SoapObject tree or a SoapFault. */
    public Object bodyIn;
    /** The request written into the body. */
    public Object bodyOut;

    /** Only SOAP 1.1 (VER11) is written. */
    public SoapEnvelope(int version) {
    }
}
