/*
 * Stand-in for the ksoap2 SOAP client library (org.repackage.ksoap2), which no registry serves.
 * A SOAP 1.1 fault read from a reply.
 */
package org.repackage.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
    public String faultcode;
    public String faultstring;

    /**
     * ksoap2's SoapFault also keeps faultactor and detail, which this stub drops.
     */
    public SoapFault(String faultcode, String faultstring) {
        super(faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }
}
