/*
 * Four callbacks reporting a request's start, end, result and exception.
 */
package ca.veldevio.ws.PublicServices;

public interface IWsdl2CodeEvents
{
    public void Wsdl2CodeFinished(String methodName, Object data);
    public void Wsdl2CodeEndedRequest();
    public void Wsdl2CodeStartedRequest();
    public void Wsdl2CodeFinishedWithException(Exception ex);
}
