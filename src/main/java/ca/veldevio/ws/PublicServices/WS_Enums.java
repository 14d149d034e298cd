/*
 * Holds the SOAP protocol-version choice as a nested enum, with a default option.
 */
package ca.veldevio.ws.PublicServices;

public class WS_Enums {
    public enum SoapProtocolVersion {
        Default,
        Soap11,
        Soap12
    }
}
