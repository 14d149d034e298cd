package ca.veldevio.ws.MemberServices;

/**
 * Events interface for async web service calls.
 */
public interface IWsdl2CodeEvents
{
    /**
     * methodName identifies which call completed. data is the raw result object.
     */
    public void Wsdl2CodeFinished(String methodName, Object data);
    public void Wsdl2CodeEndedRequest();
    public void Wsdl2CodeStartedRequest();
    /**
     * Receives any exception raised while the request was being made.
     */
    public void Wsdl2CodeFinishedWithException(Exception ex);
}
