/*
 * Calls a SOAP 1.1 member web service, offering a blocking method and an AsyncTask wrapper for
 * each remote operation. Each blocking method builds a SoapSerializationEnvelope, adds the
 * operation's named properties and posts it to url with a limit of timeOut milliseconds. Every
 * operation except GetRegIdFromToken also attaches an AuthHeader built by buildAuthHeader. Most
 * blocking methods return envelope.bodyIn, or null after passing any exception to eventHandler
 * when one is set. Each Async method calls Wsdl2CodeStartedRequest on the main thread, runs the
 * blocking twin on a worker, then calls Wsdl2CodeEndedRequest and, for a non-null result,
 * Wsdl2CodeFinished with an operation tag. The url, timeOut and eventHandler fields are shared by
 * all calls and are read only when a request actually runs.
 */
package ca.veldevio.ws.MemberServices;

import android.os.AsyncTask;
import android.util.Log;

import ca.veldevio.OCTApplication;
import ca.veldevio.OCTEnv;

import java.util.List;

import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.repackage.ksoap2.HeaderProperty;
import org.repackage.ksoap2.SoapEnvelope;
import org.repackage.ksoap2.SoapFault;
import org.repackage.ksoap2.serialization.SoapObject;
import org.repackage.ksoap2.serialization.SoapPrimitive;
import org.repackage.ksoap2.serialization.SoapSerializationEnvelope;
import org.repackage.ksoap2.transport.HttpTransportSE;

public class MemberServices {

    /**
     * Log tag with an "OCT." prefix. Only the business-address update logs with it; the other
     * debug logs in this class use the literal tag "result".
     */
    private static final String TAG = "OCT."+MemberServices.class.getSimpleName();

    /**
     * Receives the start, end, finish and exception callbacks. It may stay null for purely
     * blocking use, because the blocking methods check it before reporting an exception. The Async
     * overloads without a header list check it and throw. The overloads that take a header list
     * call it directly from onPreExecute, so they need it set before they are invoked.
     */
    public IWsdl2CodeEvents eventHandler;
    /**
     * Only buildAuthHeader reads this field. Request objects and SOAPAction strings spell the same
     * URI as literals, so assigning a different value here moves just the AuthHeader elements into
     * the new namespace, while request bodies keep the literal one.
     */
    public String NAMESPACE = "http://tempuri.org/";
    /**
     * Endpoint address, read each time a request builds its HttpTransportSE, so a change applies
     * to the next request. It stays null after the no-argument constructor until setUrl or direct
     * assignment sets it.
     */
    public String url = null;
    /**
     * Milliseconds, handed straight to HttpTransportSE. The default 30000 is 30 seconds.
     * setTimeOut and the three-argument constructor take seconds instead and multiply by 1000, so
     * the field and its setter use different units.
     */
    public int timeOut = 30000;

    /**
     * Leaves eventHandler and url null. Before any request, the caller must assign url, either
     * through setUrl or the public field. For Async calls the caller must also assign
     * eventHandler.
     */
    public MemberServices() {
    }

    /**
     * Copies the endpoint from OCTEnv.getMemberServicesUrl() once, at construction. A later setUrl
     * call is the only way this instance moves to another address. The timeout stays at the 30000
     * ms default.
     */
    public MemberServices(IWsdl2CodeEvents eventhandler) {
        this.eventHandler = eventhandler;
        this.url = OCTEnv.getMemberServicesUrl();
    }

    /**
     * Uses the given address verbatim and keeps the default 30000 ms timeout.
     */
    public MemberServices(IWsdl2CodeEvents eventhandler, final String Url) {
        this.eventHandler = eventhandler;
        this.url = Url;
    }

    /**
     * Timeout is in seconds and goes through setTimeOut. For example, Timeout 20 stores 20000 in
     * timeOut.
     */
    public MemberServices(IWsdl2CodeEvents eventhandler, final String Url, final int Timeout) {
        this.eventHandler = eventhandler;
        this.url = Url;
        setTimeOut(Timeout);
    }

    /**
     * Converts seconds to milliseconds with int arithmetic. For example, 45 becomes 45000, and
     * values above 2147483 seconds overflow the int. Because every request builds its transport
     * when it runs, a new value also applies to Async tasks that are queued but have not yet
     * reached doInBackground.
     */
    public void setTimeOut(final int timeoutSeconds) {
        this.timeOut = timeoutSeconds * 1000;
    }

    /**
     * Like the timeout, the new address takes effect for any request whose transport is built
     * after this call, including Async tasks still waiting in the executor queue.
     */
    public void setUrl(final String url) {
        this.url = url;
    }

    /**
     * Checks the handler, then forwards to the six-argument overload, whose parameter order
     * differs from this one. The trace runs (idToken, Nonce, b2cClientId, b2cUserFlow, language),
     * then (idToken, Nonce, language, b2cClientId, b2cUserFlow, null), then MemberLogin(idToken,
     * language, b2cClientId, b2cUserFlow, Nonce, null). Each hop reorders by position, so anyone
     * editing one signature must recheck both calls.
     */
    public void MemberLoginAsync(final String idToken, final String Nonce, final String b2cClientId, final String b2cUserFlow,
                                 final String language) throws Exception {
        if (eventHandler == null)
            throw new Exception("Async Methods Requires IWsdl2CodeEvents");
        this.MemberLoginAsync(idToken, Nonce, language, b2cClientId, b2cUserFlow, null);
    }

    /**
     * Fills language from OCTApplication.getInstance().getLanguage() at call time, so the language
     * active when the call is queued is sent, not the language when the request runs.
     */
    public void MemberLoginAsync(final String idToken, final String Nonce, final String b2cClientId, final String b2cUserFlow) throws
            Exception {
        this.MemberLoginAsync(idToken, Nonce, b2cClientId, b2cUserFlow, OCTApplication.getInstance().getLanguage());
    }

    /**
     * Performs no null check on eventHandler, because onPreExecute dereferences it. AsyncTask
     * instances must be created and executed on the main thread, so this method and its shorter
     * overloads must be called from there. The header list is captured and reused on the worker
     * thread.
     */
    public void MemberLoginAsync(final String idToken, final String Nonce, final String language, final String b2cClientId, final String b2cUserFlow, final List<HeaderProperty> headers) throws Exception {

        // Anonymous AsyncTask whose result is the reply body. It captures the final parameters,
        // but it reads url, timeOut and eventHandler from this instance only when its steps run,
        // so it sees any changes made after scheduling.
        AsyncTask<Void, SoapObject, SoapObject> task = new AsyncTask<Void, SoapObject, SoapObject>() {
            // Runs on the main thread before the background step. This guarantees that the start
            // callback precedes any exception callback raised by the request.
            protected void onPreExecute() {
                eventHandler.Wsdl2CodeStartedRequest();
            }

            // Runs on a worker thread. When the request fails, MemberLogin's catch block calls
            // Wsdl2CodeFinishedWithException from this worker thread, not from the main thread. A
            // handler that touches views there has to post back to the UI thread itself.
            protected SoapObject doInBackground(Void... vd) {
                return MemberLogin(idToken, language, b2cClientId, b2cUserFlow, Nonce, headers);
            }

            // Runs on the main thread after the background step. The end callback fires whether or
            // not the request failed, so progress UI can always be cleared. After a failure the
            // callbacks arrive as Started, FinishedWithException on the worker, then Ended, with
            // no Finished.
            protected void onPostExecute(SoapObject result) {
                eventHandler.Wsdl2CodeEndedRequest();

                if (result != null) {
                    eventHandler.Wsdl2CodeFinished("MemberLogin", result);
                }
            }
        };
        // AsyncTask.execute uses the default serial executor, so queued tasks across the app run
        // one at a time. A slow request, which can take up to timeOut, delays every later task. A
        // task instance can be executed only once, which is why each call builds a new one.
        task.execute();
    }

    /**
     * Blocking form without extra HTTP headers. Note that b2cNonce comes last here, while the
     * Async overloads take the nonce second.
     */
    public SoapObject MemberLogin(final String idToken, final String language, final String b2cClientId, final String b2cUserFlow,
                                  final String b2cNonce) {

        return MemberLogin(idToken, language, b2cClientId, b2cUserFlow, b2cNonce, null);
    }

    /**
     * Blocks for up to timeOut while the request runs. Run it off the main thread: there, Android
     * raises NetworkOnMainThreadException, which the catch below would report as an ordinary
     * failure. The five properties are sent in the order they are added.
     */
    public SoapObject MemberLogin(final String idToken, final String language, final String b2cClientId, final String b2cUserFlow,
                                  final String b2cNonce, final List<HeaderProperty> headers) {

        // SOAP 1.1 envelope. In SOAP 1.1 the action string passed to call() travels as the
        // SOAPAction HTTP header.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); // create Envelope
        // implicitTypes suppresses xsi:type attributes on the properties. dotNet qualifies child
        // elements with the request namespace, in the style .NET ASMX services expect. Every
        // blocking method in this class sets both flags the same way.
        envelope.implicitTypes = true;
        envelope.dotNet = true;

        // The namespace and element name together identify the remote operation. They must match
        // both the service contract and the SOAPAction string used below.
        SoapObject request = new SoapObject("http://tempuri.org/", "MemberLogin"); // create Soap Object
        request.addProperty("idToken", idToken);
        request.addProperty("language", language);
        request.addProperty("b2cClientId", b2cClientId);
        request.addProperty("b2cUserFlow", b2cUserFlow);
        request.addProperty("b2cNonce", b2cNonce);

        // Sets the envelope body. The body and headerOut are read only when call() serializes the
        // envelope, so their relative order does not matter.
        envelope.setOutputSoapObject(request);
        // A one-element array holding the AuthHeader. buildAuthHeader returns a fresh Element each
        // time, so envelopes running concurrently on different threads never share a header node.
        envelope.headerOut = new Element[1];
        envelope.headerOut[0] = buildAuthHeader();

        // Builds a new transport for each request, capturing url and timeOut as they are now. A
        // null url makes this or the call below fail, and that failure is handled like any other
        // error.
        HttpTransportSE androidHttpTransport = new HttpTransportSE(url, timeOut);

        try {
            // A non-null list adds its entries as extra HTTP request headers, while null uses the
            // plain overload. Either way the parsed reply lands in envelope.bodyIn, and any
            // response headers the call returns are ignored.
            if (headers != null)
                androidHttpTransport.call("http://tempuri.org/MemberLogin", envelope, headers);
            else
                androidHttpTransport.call("http://tempuri.org/MemberLogin", envelope);
            // If bodyIn holds something other than a SoapObject, this cast throws
            // ClassCastException. The catch below handles it like a network error.
            SoapObject result = (SoapObject) envelope.bodyIn;

            return result;
        } catch (Exception e) {
            // Reports every failure to the handler when one is set, even for direct blocking
            // calls, then prints the stack trace and falls through to return null. A blocking
            // caller cannot tell a timeout from a parse error by the return value alone.
            if (eventHandler != null)
                eventHandler.Wsdl2CodeFinishedWithException(e);
            e.printStackTrace();
        }
        // Reached only after an exception. Null is this method's only failure signal.
        return null;
    }

    /**
     * Defaults the language from the application at call time, then goes through the overload that
     * checks for a handler.
     */
    public void MemberCheckAsync(final String regToken) throws Exception {
        this.MemberCheckAsync(regToken, OCTApplication.getInstance().getLanguage());
    }

    /**
     * Throws before scheduling anything when no handler is set, so no start or end callback fires
     * in that case.
     */
    public void MemberCheckAsync(final String regToken, final String language) throws Exception {
        if (eventHandler == null)
            throw new Exception("Async Methods Requires IWsdl2CodeEvents");
        MemberCheckAsync(regToken, language, null);
    }

    /**
     * The header list is passed unchanged to the worker. On success the handler receives the body
     * under the tag "MemberCheck".
     */
    public void MemberCheckAsync(final String regToken, final String language, final List<HeaderProperty> headers) throws Exception {

        AsyncTask<Void, SoapObject, SoapObject> task = new AsyncTask<Void, SoapObject, SoapObject>() {
            protected void onPreExecute() {
                eventHandler.Wsdl2CodeStartedRequest();
            }

            protected SoapObject doInBackground(Void... vd) {
                return MemberCheck(regToken, language, headers);
            }

            protected void onPostExecute(SoapObject result) {
                eventHandler.Wsdl2CodeEndedRequest();

                if (result != null) {
                    eventHandler.Wsdl2CodeFinished("MemberCheck", result);
                }
            }
        };
        task.execute();
    }

    /**
     * Sends regToken and language. Only this three-argument blocking form exists for the
     * operation, so direct callers must pass null themselves when they have no extra HTTP headers.
     */
    public SoapObject MemberCheck(final String regToken, final String language, final List<HeaderProperty> headers) {

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); // create Envelope
        envelope.implicitTypes = true;
        envelope.dotNet = true;

        SoapObject request = new SoapObject("http://tempuri.org/", "MemberCheck"); // create Soap Object
        request.addProperty("regToken", regToken);
        request.addProperty("language", language);

        envelope.setOutputSoapObject(request);
        envelope.headerOut = new Element[1];
        envelope.headerOut[0] = buildAuthHeader();

        HttpTransportSE androidHttpTransport = new HttpTransportSE(url, timeOut);

        try {
            if (headers != null)
                androidHttpTransport.call("http://tempuri.org/MemberCheck", envelope, headers);
            else
                androidHttpTransport.call("http://tempuri.org/MemberCheck", envelope);
            SoapObject result = (SoapObject) envelope.bodyIn;

            return result;
        } catch (Exception e) {
            if (eventHandler != null)
                eventHandler.Wsdl2CodeFinishedWithException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Takes no language. It checks for a handler, then schedules the task without extra HTTP
     * headers.
     */
    public void GetRegIdFromTokenAsync(final String regToken) throws Exception {

        if (eventHandler == null)
            throw new Exception("Async Methods Requires IWsdl2CodeEvents");
        GetRegIdFromTokenAsync(regToken, null);
    }

    public void GetRegIdFromTokenAsync(final String regToken, final List<HeaderProperty> headers) throws Exception {

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            protected void onPreExecute() {
                eventHandler.Wsdl2CodeStartedRequest();
            }

            protected Void doInBackground(Void... vd) {
                GetRegIdFromToken(regToken, headers);
                return null;
            }

            protected void onPostExecute(Void result) {
                eventHandler.Wsdl2CodeEndedRequest();

                if (result != null) {
                    eventHandler.Wsdl2CodeFinished("GetRegIdFromToken", result);
                }
            }
        };
        task.execute();
    }

    /**
     * Blocking form without extra HTTP headers.
     */
    public void GetRegIdFromToken(final String regId) {
        GetRegIdFromToken(regId, null);
    }

    /**
     * Sends the regId argument under the wire name "regToken". Unlike every other operation here,
     * it never sets envelope.headerOut, so the request carries no AuthHeader. Nothing from the
     * reply is read or returned, and failures surface only through the exception callback and the
     * printed stack trace.
     */
    public void GetRegIdFromToken(final String regId, final List<HeaderProperty> headers) {

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); // create Envelope
        envelope.implicitTypes = true;
        envelope.dotNet = true;

        SoapObject request = new SoapObject("http://tempuri.org/", "GetRegIdFromToken"); // create Soap Object
        request.addProperty("regToken", regId);

        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(url, timeOut);

        try {
            if (headers != null)
                androidHttpTransport.call("http://tempuri.org/GetRegIdFromToken", envelope, headers);
            else
                androidHttpTransport.call("http://tempuri.org/GetRegIdFromToken", envelope);

        } catch (Exception e) {
            if (eventHandler != null)
                eventHandler.Wsdl2CodeFinishedWithException(e);
            e.printStackTrace();
        }
    }

    /**
     * Defaults the language from the application before reaching the null-handler check.
     */
    public void GetMemberMobileFeaturesAsync(final String regId) throws Exception {
        GetMemberMobileFeaturesAsync(regId, OCTApplication.getInstance().getLanguage());
    }

    /**
     * Throws when no handler is set, otherwise schedules the task with no extra HTTP headers.
     */
    public void GetMemberMobileFeaturesAsync(final String regId, final String language) throws Exception {

        if (eventHandler == null)
            throw new Exception("Async Methods Requires IWsdl2CodeEvents");
        GetMemberMobileFeaturesAsync(regId, language, null);
    }

    public void GetMemberMobileFeaturesAsync(final String regId, final String language, final List<HeaderProperty> headers) throws Exception {

        AsyncTask<Void, SoapObject, SoapObject> task = new AsyncTask<Void, SoapObject, SoapObject>() {
            protected void onPreExecute() {
                eventHandler.Wsdl2CodeStartedRequest();
            }

            protected SoapObject doInBackground(Void... vd) {
                return GetMemberMobileFeatures(regId, language, headers);
            }

            protected void onPostExecute(SoapObject result) {
                eventHandler.Wsdl2CodeEndedRequest();

                if (result != null) {
                    eventHandler.Wsdl2CodeFinished("GetMemberMobileFeatures", result);
                }
            }
        };
        task.execute();
    }

    public SoapObject GetMemberMobileFeatures(final String regId, final String language) {
        return GetMemberMobileFeatures(regId, language, null);
    }

    /**
     * Sends regId as "regToken" together with the language. On success the Async path reports the
     * body under "GetMemberMobileFeatures".
     */
    public SoapObject GetMemberMobileFeatures(final String regId, final String language, final List<HeaderProperty> headers) {

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); // create Envelope
        envelope.implicitTypes = true;
        envelope.dotNet = true;

        SoapObject request = new SoapObject("http://tempuri.org/", "GetMemberMobileFeatures"); // create Soap Object
        request.addProperty("regToken", regId);
        request.addProperty("language", language);

        envelope.setOutputSoapObject(request);
        envelope.headerOut = new Element[1];
        envelope.headerOut[0] = buildAuthHeader();

        HttpTransportSE androidHttpTransport = new HttpTransportSE(url, timeOut);

        try {
            if (headers != null)
                androidHttpTransport.call("http://tempuri.org/GetMemberMobileFeatures", envelope, headers);
            else
                androidHttpTransport.call("http://tempuri.org/GetMemberMobileFeatures", envelope);
            SoapObject result = (SoapObject) envelope.bodyIn;
            return result;

        } catch (Exception e) {
            if (eventHandler != null)
                eventHandler.Wsdl2CodeFinishedWithException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fills in two defaults: the application's current language and the literal os value
     * "ANDROID".
     */
    public void GetLangPrefAndLogAirshipAsync(final String regId) throws Exception {
        GetLangPrefAndLogAirshipAsync(regId, OCTApplication.getInstance().getLanguage(), "ANDROID");
    }

    public void GetLangPrefAndLogAirshipAsync(final String regId, final String language, final String os) throws Exception {

        if (eventHandler == null)
            throw new Exception("Async Methods Requires IWsdl2CodeEvents");
        GetLangPrefAndLogAirshipAsync(regId, language, os, null);
    }

    public void GetLangPrefAndLogAirshipAsync(final String regId, final String language, final String os, final List<HeaderProperty> headers) throws Exception {

        AsyncTask<Void, SoapObject, SoapObject> task = new AsyncTask<Void, SoapObject, SoapObject>() {
            protected void onPreExecute() {
                eventHandler.Wsdl2CodeStartedRequest();
            }

            protected SoapObject doInBackground(Void... vd) {
                return GetLangPrefAndLogAirship(regId, language, os, headers);
            }

            protected void onPostExecute(SoapObject result) {
                eventHandler.Wsdl2CodeEndedRequest();

                if (result != null) {
                    eventHandler.Wsdl2CodeFinished("GetLangPrefAndLogAirship", result);
                }
            }
        };
        task.execute();
    }

    public SoapObject GetLangPrefAndLogAirship(final String regId, final String language, final String os) {
        return GetLangPrefAndLogAirship(regId, language, os, null);
    }

    /**
     * Sends three properties in order: regToken (taken from regId), language and os. The tag and
     * SOAP action both use the operation name unchanged.
     */
    public SoapObject GetLangPrefAndLogAirship(final String regId, final String language, final String os, final List<HeaderProperty> headers) {

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); // create Envelope
        envelope.implicitTypes = true;
        envelope.dotNet = true;

        SoapObject request = new SoapObject("http://tempuri.org/", "GetLangPrefAndLogAirship"); // create Soap Object
        request.addProperty("regToken", regId);
        request.addProperty("language", language);
        request.addProperty("os", os);

        envelope.setOutputSoapObject(request);
        envelope.headerOut = new Element[1];
        envelope.headerOut[0] = buildAuthHeader();

        HttpTransportSE androidHttpTransport = new HttpTransportSE(url, timeOut);

        try {
            if (headers != null)
                androidHttpTransport.call("http://tempuri.org/GetLangPrefAndLogAirship", envelope, headers);
            else
                androidHttpTransport.call("http://tempuri.org/GetLangPrefAndLogAirship", envelope);
            SoapObject result = (SoapObject) envelope.bodyIn;
            return result;

        } catch (Exception e) {
            if (eventHandler != null)
                eventHandler.Wsdl2CodeFinishedWithException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Defaults the language, then goes through the null-handler check.
     */
    public void GetMemberCardDataAsync(final String regId) throws Exception {
        GetMemberCardDataAsync(regId, OCTApplication.getInstance().getLanguage());
    }

    public void GetMemberCardDataAsync(final String regId, final String language) throws Exception {
        if (eventHandler == null)
            throw new Exception("Async Methods Requires IWsdl2CodeEvents");
        GetMemberCardDataAsync(regId, language, null);
    }

    public void GetMemberCardDataAsync(final String regId, final String language, final List<HeaderProperty> headers) throws Exception {

        AsyncTask<Void, SoapObject, SoapObject> task = new AsyncTask<Void, SoapObject, SoapObject>() {
            protected void onPreExecute() {
                eventHandler.Wsdl2CodeStartedRequest();
            }

            protected SoapObject doInBackground(Void... vd) {
                return GetMemberCardData(regId, language, headers);
            }

            protected void onPostExecute(SoapObject result) {
                eventHandler.Wsdl2CodeEndedRequest();

                if (result != null) {
                    eventHandler.Wsdl2CodeFinished("GetMemberCardData", result);
                }
            }
        };
        task.execute();
    }

    public SoapObject GetMemberCardData(final String regId, final String language) {
        return GetMemberCardData(regId, language, null);
    }

    /**
     * Sends regToken and language. It returns the raw reply body for the handler or caller to
     * read.
     */
    public SoapObject GetMemberCardData(final String regId, final String language, final List<HeaderProperty> headers) {

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); // create Envelope
        envelope.implicitTypes = true;
        envelope.dotNet = true;

        SoapObject request = new SoapObject("http://tempuri.org/", "GetMemberCardData"); // create Soap Object
        request.addProperty("regToken", regId);
        request.addProperty("language", language);

        envelope.setOutputSoapObject(request);
        envelope.headerOut = new Element[1];
        envelope.headerOut[0] = buildAuthHeader();

        HttpTransportSE androidHttpTransport = new HttpTransportSE(url, timeOut);

        try {
            if (headers != null)
                androidHttpTransport.call("http://tempuri.org/GetMemberCardData", envelope, headers);
            else
                androidHttpTransport.call("http://tempuri.org/GetMemberCardData", envelope);
            SoapObject result = (SoapObject) envelope.bodyIn;
            return result;

        } catch (Exception e) {
            if (eventHandler != null)
                eventHandler.Wsdl2CodeFinishedWithException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Defaults the language from the application before the null-handler check.
     */
    public void GetMemberCertificateAsync(final String regId) throws Exception {
        GetMemberCertificateAsync(regId, OCTApplication.getInstance().getLanguage());
    }

    public void GetMemberCertificateAsync(final String regId, final String language) throws Exception {
        if (eventHandler == null)
            throw new Exception("Async Methods Requires IWsdl2CodeEvents");
        GetMemberCertificateAsync(regId, language, null);
    }

    public void GetMemberCertificateAsync(final String regId, final String language, final List<HeaderProperty> headers) throws Exception {

        // The task's result type is VectorByte rather than SoapObject, so Wsdl2CodeFinished
        // receives a different object type under "GetMemberCertificate" than it does under most
        // other tags.
        AsyncTask<Void, Void, VectorByte> task = new AsyncTask<Void, Void, VectorByte>() {
            protected void onPreExecute() {
                eventHandler.Wsdl2CodeStartedRequest();
            }

            protected VectorByte doInBackground(Void... vd) {
                return GetMemberCertificate(regId, language, headers);
            }

            protected void onPostExecute(VectorByte result) {
                eventHandler.Wsdl2CodeEndedRequest();

                if (result != null) {
                    eventHandler.Wsdl2CodeFinished("GetMemberCertificate", result);
                }
            }
        };
        task.execute();
    }

    public VectorByte GetMemberCertificate(final String regId, final String language) {
        return GetMemberCertificate(regId, language, null);
    }

    /**
     * Unlike most operations, this one unwraps the reply instead of returning it. It builds a
     * VectorByte from the first property of the reply body. It returns null on a fault, on an
     * exception, or on a body with no properties.
     */
    public VectorByte GetMemberCertificate(final String regId, final String language, final List<HeaderProperty> headers) {

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); // create Envelope
        envelope.implicitTypes = true;
        envelope.dotNet = true;

        SoapObject request = new SoapObject("http://tempuri.org/", "GetMemberCertificate"); // create Soap Object
        request.addProperty("regToken", regId);
        request.addProperty("language", language);

        // The header is set before the body here, unlike most operations. Both are only read when
        // call() serializes, so the order has no effect on the request.
        envelope.headerOut = new Element[1];
        envelope.headerOut[0] = buildAuthHeader();

        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(url, timeOut);

        try {
            if (headers != null)
                androidHttpTransport.call("http://tempuri.org/GetMemberCertificate", envelope, headers);
            else
                androidHttpTransport.call("http://tempuri.org/GetMemberCertificate", envelope);
            // A SOAP fault in bodyIn is turned into a plain Exception carrying the fault string
            // and reported to the handler, if set. No stack trace is printed on this path. The
            // method then reaches the final return null, and on the Async path the callbacks are
            // Started, FinishedWithException, Ended.
            if (envelope.bodyIn instanceof SoapFault) {
                SoapFault soapFault = (SoapFault) envelope.bodyIn;
                Exception exc = new Exception(soapFault.faultstring);

                if (eventHandler != null)
                    eventHandler.Wsdl2CodeFinishedWithException(exc);
            }
            else {
                // When the body has at least one property, the first property is cast to
                // SoapPrimitive. A nested object there would throw ClassCastException, which is
                // caught below. An empty body returns null without any exception callback, so an
                // Async caller sees only Started and Ended.
                SoapObject result = (SoapObject) envelope.bodyIn;
                if (result.getPropertyCount() > 0) {
                    SoapPrimitive primitive = (SoapPrimitive) result.getProperty(0);
                    VectorByte vc = new VectorByte(primitive);
                    return vc;
                }
            }

        } catch (Exception e) {
            if (eventHandler != null)
                eventHandler.Wsdl2CodeFinishedWithException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * There is no overload with a default language, so callers always pass language and the
     * integer year. Like the other short overloads, it throws when no handler is set.
     */
    public void GetMemberTaxReceiptAsync(final String regId, final String language, final int year) throws
            Exception {
        if (eventHandler == null)
            throw new Exception("Async Methods Requires IWsdl2CodeEvents");
        GetMemberTaxReceiptAsync(regId, language, year, null);
    }

    public void GetMemberTaxReceiptAsync(final String regId, final String language, final int year, final
    List<HeaderProperty> headers) throws Exception {

        // The result type is VectorByte, as for the certificate. On success the handler receives
        // it under "GetMemberTaxReceipt".
        AsyncTask<Void, Void, VectorByte> task = new AsyncTask<Void, Void, VectorByte>() {
            protected void onPreExecute() {
                eventHandler.Wsdl2CodeStartedRequest();
            }

            protected VectorByte doInBackground(Void... vd) {
                return GetMemberTaxReceipt(regId, language, year, headers);
            }

            protected void onPostExecute(VectorByte result) {
                eventHandler.Wsdl2CodeEndedRequest();

                if (result != null) {
                    eventHandler.Wsdl2CodeFinished("GetMemberTaxReceipt", result);
                }
            }
        };
        task.execute();
    }

    public VectorByte GetMemberTaxReceipt(final String regId, final String language, final int year) {
        return GetMemberTaxReceipt(regId, language, year, null);
    }

    /**
     * Builds the same three-step result as GetMemberCertificate: fault to exception, an empty body
     * to null, otherwise the first property wrapped in a VectorByte. The only request difference
     * is the extra year property.
     */
    public VectorByte GetMemberTaxReceipt(final String regId, final String language, final int year, final
    List<HeaderProperty> headers) {

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); // create Envelope
        envelope.implicitTypes = true;
        envelope.dotNet = true;

        SoapObject request = new SoapObject("http://tempuri.org/", "GetMemberTaxReceipt"); // create Soap Object
        request.addProperty("regToken", regId);
        request.addProperty("language", language);
        // The year is added as an int. Because implicitTypes is set, it goes out without an
        // xsi:type attribute.
        request.addProperty("year", year);

        envelope.headerOut = new Element[1];
        envelope.headerOut[0] = buildAuthHeader();

        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(url, timeOut);

        try {
            if (headers != null)
                androidHttpTransport.call("http://tempuri.org/GetMemberTaxReceipt", envelope, headers);
            else
                androidHttpTransport.call("http://tempuri.org/GetMemberTaxReceipt", envelope);
            // A fault reply takes the same route as in GetMemberCertificate: a plain Exception
            // with the fault string goes to the handler, and the method returns null.
            if (envelope.bodyIn instanceof SoapFault) {
                SoapFault soapFault = (SoapFault) envelope.bodyIn;
                Exception exc = new Exception(soapFault.faultstring);

                if (eventHandler != null)
                    eventHandler.Wsdl2CodeFinishedWithException(exc);
            }
            else {
                SoapObject result = (SoapObject) envelope.bodyIn;
                if (result.getPropertyCount() > 0) {
                    SoapPrimitive primitive = (SoapPrimitive) result.getProperty(0);
                    VectorByte vc = new VectorByte(primitive);
                    return vc;
                }
            }

        } catch (Exception e) {
            if (eventHandler != null)
                eventHandler.Wsdl2CodeFinishedWithException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Callers must supply the language, because no default-language overload exists. It throws
     * when no handler is set.
     */
    public void GetMemberTaxYearsAsync(final String regId, final String language) throws Exception {
        if (eventHandler == null)
            throw new Exception("Async Methods Requires IWsdl2CodeEvents");
        GetMemberTaxYearsAsync(regId, language, null);
    }

    public void GetMemberTaxYearsAsync(final String regId, final String language, final
    List<HeaderProperty> headers) throws Exception {

        AsyncTask<Void, SoapObject, SoapObject> task = new AsyncTask<Void, SoapObject, SoapObject>() {
            protected void onPreExecute() {
                eventHandler.Wsdl2CodeStartedRequest();
            }

            protected SoapObject doInBackground(Void... vd) {

                return GetMemberTaxYears(regId, language, headers);
            }

            protected void onPostExecute(SoapObject result) {
                eventHandler.Wsdl2CodeEndedRequest();

                if (result != null) {
                    eventHandler.Wsdl2CodeFinished("GetMemberTaxYears", result);
                }
            }
        };
        task.execute();
    }

    public void GetMemberTaxYears(final String regId, final String language) {
        GetMemberTaxYears(regId, language, null);
    }

    /**
     * Sends regToken and language and returns the raw body. The Async path tags it
     * "GetMemberTaxYears".
     */
    public SoapObject GetMemberTaxYears(final String regId, final String language, final
    List<HeaderProperty> headers) {

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); // create Envelope
        envelope.implicitTypes = true;
        envelope.dotNet = true;

        SoapObject request = new SoapObject("http://tempuri.org/", "GetMemberTaxYears"); // create Soap Object
        request.addProperty("regToken", regId);
        request.addProperty("language", language);

        envelope.setOutputSoapObject(request);
        envelope.headerOut = new Element[1];
        envelope.headerOut[0] = buildAuthHeader();

        HttpTransportSE androidHttpTransport = new HttpTransportSE(url, timeOut);

        try {
            if (headers != null)
                androidHttpTransport.call("http://tempuri.org/GetMemberTaxYears", envelope, headers);
            else
                androidHttpTransport.call("http://tempuri.org/GetMemberTaxYears", envelope);
            SoapObject result = (SoapObject) envelope.bodyIn;
            return result;
        } catch (Exception e) {
            if (eventHandler != null)
                eventHandler.Wsdl2CodeFinishedWithException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Defaults the language, then reaches the null-handler check in the two-argument form.
     */
    public void GetMemberFeesAsync(final String regId) throws Exception {
        GetMemberFeesAsync(regId, OCTApplication.getInstance().getLanguage());
    }

    public void GetMemberFeesAsync(final String regId, final String language) throws Exception {
        if (eventHandler == null)
            throw new Exception("Async Methods Requires IWsdl2CodeEvents");
        GetMemberFeesAsync(regId, language, null);
    }

    public void GetMemberFeesAsync(final String regId, final String language, final
    List<HeaderProperty> headers) throws Exception {

        AsyncTask<Void, SoapObject, SoapObject> task = new AsyncTask<Void, SoapObject, SoapObject>() {
            protected void onPreExecute() {
                eventHandler.Wsdl2CodeStartedRequest();
            }

            protected SoapObject doInBackground(Void... vd) {
                return GetMemberFees(regId, language, headers);
            }

            protected void onPostExecute(SoapObject result) {
                eventHandler.Wsdl2CodeEndedRequest();

                if (result != null) {
                    eventHandler.Wsdl2CodeFinished("GetMemberFees", result);
                }
            }
        };
        task.execute();
    }

    /**
     * Despite the missing Async suffix, this runs asynchronously and throws when no handler is
     * set. It calls the same GetMemberFees operation, but reports success under the tag
     * "GetMemberFeesInProfile", so a handler can tell which entry point produced the body.
     */
    public void GetMemberFeesInProfile(final String regId, final String language) throws Exception {
        if (eventHandler == null)
            throw new Exception("Async Methods Requires IWsdl2CodeEvents");
        GetMemberFeesInProfile(regId, language, null);
    }

    public void GetMemberFeesInProfile(final String regId, final String language, final
    List<HeaderProperty> headers) throws Exception {

        AsyncTask<Void, SoapObject, SoapObject> task = new AsyncTask<Void, SoapObject, SoapObject>() {
            protected void onPreExecute() {
                eventHandler.Wsdl2CodeStartedRequest();
            }

            protected SoapObject doInBackground(Void... vd) {
                return GetMemberFees(regId, language, headers);
            }

            protected void onPostExecute(SoapObject result) {
                eventHandler.Wsdl2CodeEndedRequest();

                if (result != null) {
                    eventHandler.Wsdl2CodeFinished("GetMemberFeesInProfile", result);
                }
            }
        };
        task.execute();
    }

    /**
     * Blocking form without extra HTTP headers. Both the Async and the profile entry points reach
     * the three-argument form instead.
     */
    public SoapObject GetMemberFees(final String regId, final String language) {
        return GetMemberFees(regId, language, null);
    }

    /**
     * Sends regToken and language. It logs the reply before returning it.
     */
    public SoapObject GetMemberFees(final String regId, final String language, final
    List<HeaderProperty> headers) {

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); // create Envelope
        envelope.implicitTypes = true;
        envelope.dotNet = true;

        SoapObject request = new SoapObject("http://tempuri.org/", "GetMemberFees");
        request.addProperty("regToken", regId);
        request.addProperty("language", language);


        envelope.setOutputSoapObject(request);
        envelope.headerOut = new Element[1];
        envelope.headerOut[0] = buildAuthHeader();


        HttpTransportSE androidHttpTransport = new HttpTransportSE(url, timeOut);

        try {
            if (headers != null)
                androidHttpTransport.call("http://tempuri.org/GetMemberFees", envelope, headers);
            else
                androidHttpTransport.call("http://tempuri.org/GetMemberFees", envelope);

            SoapObject result = (SoapObject) envelope.bodyIn;
            // Logs the whole reply at debug level under the tag "result". String.valueOf writes
            // "null" when bodyIn is null, where it would otherwise throw.
            Log.d("result", String.valueOf(result));
            return result;
        } catch (Exception e) {
            if (eventHandler != null)
                eventHandler.Wsdl2CodeFinishedWithException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The language is required here, because this operation has no default-language overload. It
     * throws when no handler is set.
     */
    public void GetMemberPaymentHistoryAsync(final String regId, final String language) throws Exception {
        if (eventHandler == null)
            throw new Exception("Async Methods Requires IWsdl2CodeEvents");
        GetMemberPaymentHistoryAsync(regId, language, null);
    }

    public void GetMemberPaymentHistoryAsync(final String regId, final String language, final
    List<HeaderProperty> headers) throws Exception {

        AsyncTask<Void, SoapObject, SoapObject> task = new AsyncTask<Void, SoapObject, SoapObject>() {
            protected void onPreExecute() {
                eventHandler.Wsdl2CodeStartedRequest();
            }

            protected SoapObject doInBackground(Void... vd) {
                return GetMemberPaymentHistory(regId, language, headers);
            }

            protected void onPostExecute(SoapObject result) {
                eventHandler.Wsdl2CodeEndedRequest();

                if (result != null) {
                    eventHandler.Wsdl2CodeFinished("GetMemberPaymentHistory", result);
                }
            }
        };
        task.execute();

    }

    public SoapObject GetMemberPaymentHistory(final String regId, final String language) {
        return GetMemberPaymentHistory(regId, language, null);
    }

    /**
     * Sends regToken and language and returns the raw body. The Async path tags it
     * "GetMemberPaymentHistory".
     */
    public SoapObject GetMemberPaymentHistory(final String regId, final String language, final
    List<HeaderProperty> headers) {
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); // create Envelope
        envelope.implicitTypes = true;
        envelope.dotNet = true;

        SoapObject request = new SoapObject("http://tempuri.org/", "GetMemberPaymentHistory"); // create Soap Object

        request.addProperty("regToken", regId);
        request.addProperty("language", language);

        envelope.setOutputSoapObject(request);
        envelope.headerOut = new Element[1];
        envelope.headerOut[0] = buildAuthHeader();


        HttpTransportSE androidHttpTransport = new HttpTransportSE(url, timeOut);

        try {
            if (headers != null)
                androidHttpTransport.call("http://tempuri.org/GetMemberPaymentHistory", envelope, headers);
            else
                androidHttpTransport.call("http://tempuri.org/GetMemberPaymentHistory", envelope);

            SoapObject result = (SoapObject) envelope.bodyIn;
            return result;
        } catch (Exception e) {
            if (eventHandler != null)
                eventHandler.Wsdl2CodeFinishedWithException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Defaults the language from the application.
     */
    public void GetMemberProfileAsync(final String regId) throws Exception {
        GetMemberProfileAsync(regId, OCTApplication.getInstance().getLanguage());
    }

    public void GetMemberProfileAsync(final String regId, final String language) throws Exception {
        if (eventHandler == null)
            throw new Exception("Async Methods Requires IWsdl2CodeEvents");
        GetMemberProfileAsync(regId, language, null);
    }

    public void GetMemberProfileAsync(final String regId, final String language, final
    List<HeaderProperty> headers) throws Exception {

        AsyncTask<Void, SoapObject, SoapObject> task = new AsyncTask<Void, SoapObject, SoapObject>() {
            protected void onPreExecute() {
                eventHandler.Wsdl2CodeStartedRequest();
            }

            protected SoapObject doInBackground(Void... vd) {
                return GetMemberProfile(regId, language, headers);
            }

            protected void onPostExecute(SoapObject result) {
                eventHandler.Wsdl2CodeEndedRequest();

                if (result != null) {
                    eventHandler.Wsdl2CodeFinished("GetMemberProfile", result);
                }
            }
        };
        task.execute();

    }

    public SoapObject GetMemberProfile(final String regId, final String language) {
        return GetMemberProfile(regId, language, null);
    }

    /**
     * Sends regToken and language. Like GetMemberFees, it logs the reply under "result" before
     * returning it.
     */
    public SoapObject GetMemberProfile(final String regId, final String language,
                                       final List<HeaderProperty> headers) {
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); // create Envelope
        envelope.implicitTypes = true;
        envelope.dotNet = true;

        SoapObject request = new SoapObject("http://tempuri.org/", "GetMemberProfile"); // create Soap Object

        request.addProperty("regToken", regId);
        request.addProperty("language", language);

        envelope.setOutputSoapObject(request);

        envelope.headerOut = new Element[1];
        envelope.headerOut[0] = buildAuthHeader();


        HttpTransportSE androidHttpTransport = new HttpTransportSE(url, timeOut);

        try {
            if (headers != null)
                androidHttpTransport.call("http://tempuri.org/GetMemberProfile", envelope, headers);
            else
                androidHttpTransport.call("http://tempuri.org/GetMemberProfile", envelope);

            SoapObject result = (SoapObject) envelope.bodyIn;
            // Debug log of the complete profile reply. Whatever the reply carries also ends up in
            // logcat.
            Log.d("result", String.valueOf(result));
            return result;
        } catch (Exception e) {
            if (eventHandler != null)
                eventHandler.Wsdl2CodeFinishedWithException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Defaults the language, then goes through the null-handler check.
     */
    public void ResendEmailVerificationAsync(final String regId) throws Exception {
        ResendEmailVerificationAsync(regId, OCTApplication.getInstance().getLanguage());
    }

    public void ResendEmailVerificationAsync(final String regId, final String language) throws Exception {
        if (eventHandler == null)
            throw new Exception("Async Methods Requires IWsdl2CodeEvents");
        ResendEmailVerificationAsync(regId, language, null);
    }

    public void ResendEmailVerificationAsync(final String regId, final String language, final
    List<HeaderProperty> headers) throws Exception {

        AsyncTask<Void, SoapObject, SoapObject> task = new AsyncTask<Void, SoapObject, SoapObject>() {
            protected void onPreExecute() {
                eventHandler.Wsdl2CodeStartedRequest();
            }

            protected SoapObject doInBackground(Void... vd) {
                return ResendEmailVerification(regId, language, headers);
            }

            protected void onPostExecute(SoapObject result) {
                eventHandler.Wsdl2CodeEndedRequest();

                if (result != null) {
                    eventHandler.Wsdl2CodeFinished("ResendEmailVerification", result);
                }
            }
        };
        task.execute();

    }

    public SoapObject ResendEmailVerification(final String regId, final String language) {
        return ResendEmailVerification(regId, language, null);
    }

    /**
     * Sends regToken and language, logs the reply under "result" and returns it.
     */
    public SoapObject ResendEmailVerification(final String regId, final String language,
                                              final List<HeaderProperty> headers) {
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); // create Envelope
        envelope.implicitTypes = true;
        envelope.dotNet = true;

        SoapObject request = new SoapObject("http://tempuri.org/", "ResendEmailVerification"); // create Soap Object

        request.addProperty("regToken", regId);
        request.addProperty("language", language);

        envelope.setOutputSoapObject(request);

        envelope.headerOut = new Element[1];
        envelope.headerOut[0] = buildAuthHeader();


        HttpTransportSE androidHttpTransport = new HttpTransportSE(url, timeOut);

        try {
            if (headers != null)
                androidHttpTransport.call("http://tempuri.org/ResendEmailVerification", envelope, headers);
            else
                androidHttpTransport.call("http://tempuri.org/ResendEmailVerification", envelope);

            SoapObject result = (SoapObject) envelope.bodyIn;
            Log.d("result", String.valueOf(result));
            return result;
        } catch (Exception e) {
            if (eventHandler != null)
                eventHandler.Wsdl2CodeFinishedWithException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Defaults the language from the application before scheduling.
     */
    public void GetMemberBusinessAddressAsync(final String regId) throws Exception {
        GetMemberBusinessAddressAsync(regId, OCTApplication.getInstance().getLanguage());
    }

    public void GetMemberBusinessAddressAsync(final String regId, final String language) throws Exception {

        if (eventHandler == null)
            throw new Exception("Async Methods Requires IWsdl2CodeEvents");
        GetMemberBusinessAddressAsync(regId, language, null);
    }

    public void GetMemberBusinessAddressAsync(final String regId, final String language, final
    List<HeaderProperty> headers) throws Exception {

        AsyncTask<Void, SoapObject, SoapObject> task = new AsyncTask<Void, SoapObject, SoapObject>() {
            protected void onPreExecute() {
                eventHandler.Wsdl2CodeStartedRequest();
            }

            protected SoapObject doInBackground(Void... vd) {

                return GetMemberBusinessAddress(regId, language, headers);
            }

            protected void onPostExecute(SoapObject result) {
                eventHandler.Wsdl2CodeEndedRequest();

                if (result != null) {
                    // The tag is the plural SOAP operation name "GetMemberBusinessAddresses", not
                    // the Java method name, so handlers must match on the plural form.
                    eventHandler.Wsdl2CodeFinished("GetMemberBusinessAddresses", result);
                }
            }
        };
        task.execute();
    }

    public SoapObject GetMemberBusinessAddress(final String regId, final String language) {
        return GetMemberBusinessAddress(regId, language, null);
    }

    public SoapObject GetMemberBusinessAddress(final String regId, final String language, final
    List<HeaderProperty> headers) {

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); // create Envelope
        envelope.implicitTypes = true;
        envelope.dotNet = true;

        // The remote operation is plural while the Java methods are singular. The element name and
        // the SOAPAction below must keep the plural spelling.
        SoapObject request = new SoapObject("http://tempuri.org/", "GetMemberBusinessAddresses");
        request.addProperty("regToken", regId);
        request.addProperty("language", language);

        envelope.setOutputSoapObject(request);
        envelope.headerOut = new Element[1];
        envelope.headerOut[0] = buildAuthHeader();

        HttpTransportSE androidHttpTransport = new HttpTransportSE(url, timeOut);

        try {
            if (headers != null)
                androidHttpTransport.call("http://tempuri.org/GetMemberBusinessAddresses", envelope, headers);
            else
                androidHttpTransport.call("http://tempuri.org/GetMemberBusinessAddresses", envelope);

            final SoapObject result = (SoapObject) envelope.bodyIn;
            return result;
        } catch (Exception e) {
            if (eventHandler != null)
                eventHandler.Wsdl2CodeFinishedWithException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Defaults the language from the application.
     */
    public void GetMemberEmploymentProfileAsync(final String regId) throws Exception {
        GetMemberEmploymentProfileAsync(regId, OCTApplication.getInstance().getLanguage());
    }

    public void GetMemberEmploymentProfileAsync(final String regId, final String language) throws Exception {
        if (eventHandler == null)
            throw new Exception("Async Methods Requires IWsdl2CodeEvents");
        GetMemberEmploymentProfileAsync(regId, language, null);
    }

    public void GetMemberEmploymentProfileAsync(final String regId, final String language, final
    List<HeaderProperty> headers) throws Exception {

        AsyncTask<Void, SoapObject, SoapObject> task = new AsyncTask<Void, SoapObject, SoapObject>() {
            protected void onPreExecute() {
                eventHandler.Wsdl2CodeStartedRequest();
            }

            protected SoapObject doInBackground(Void... vd) {
                return GetMemberEmploymentProfile(regId, language, headers);
            }

            protected void onPostExecute(SoapObject result) {
                eventHandler.Wsdl2CodeEndedRequest();

                if (result != null) {
                    eventHandler.Wsdl2CodeFinished("GetMemberEmploymentProfile", result);
                }
            }
        };
        task.execute();
    }

    public SoapObject GetMemberEmploymentProfile(final String regId, final String language) {
        return GetMemberEmploymentProfile(regId, language, null);
    }

    /**
     * Sends regToken and language and returns the raw body, tagged "GetMemberEmploymentProfile" on
     * the Async path.
     */
    public SoapObject GetMemberEmploymentProfile(final String regId, final String language, final
    List<HeaderProperty> headers) {

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); // create Envelope
        envelope.implicitTypes = true;
        envelope.dotNet = true;

        SoapObject request = new SoapObject("http://tempuri.org/", "GetMemberEmploymentProfile"); // create Soap Object

        request.addProperty("regToken", regId);
        request.addProperty("language", language);

        envelope.setOutputSoapObject(request);
        envelope.headerOut = new Element[1];
        envelope.headerOut[0] = buildAuthHeader();

        HttpTransportSE androidHttpTransport = new HttpTransportSE(url, timeOut);

        try {
            if (headers != null)
                androidHttpTransport.call("http://tempuri.org/GetMemberEmploymentProfile", envelope, headers);
            else
                androidHttpTransport.call("http://tempuri.org/GetMemberEmploymentProfile", envelope);

            SoapObject result = (SoapObject) envelope.bodyIn;
            return result;
        } catch (Exception e) {
            if (eventHandler != null)
                eventHandler.Wsdl2CodeFinishedWithException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Appends the application's current language to the eight address arguments and forwards them.
     * The nine-argument form checks the handler, and the ten-argument form schedules the task.
     */
    public void SetMemberAddressAsync(final String regToken, final String effectivedate, final String
            address1, final String address2, final String city, final int provinceId, final String
                                              postalcode, final int countryid) throws Exception {

        SetMemberAddressAsync(regToken, effectivedate, address1, address2, city, provinceId, postalcode,
                countryid, OCTApplication.getInstance().getLanguage());
    }

    public void SetMemberAddressAsync(final String regToken, final String effectivedate, final String
            address1, final String address2, final String city, final int provinceId, final String
                                              postalcode, final int countryid, final String language) throws Exception {

        if (eventHandler == null)
            throw new Exception("Async Methods Requires IWsdl2CodeEvents");
        SetMemberAddressAsync(regToken, effectivedate, address1, address2, city, provinceId, postalcode,
                countryid, language, null);
    }

    /**
     * The ten values are captured and handed unchanged to SetMemberAddress on the worker. On
     * success the body is reported as "SetMemberAddress".
     */
    public void SetMemberAddressAsync(final String regToken, final String effectivedate, final String
            address1, final String address2, final String city, final int provinceId, final String
                                              postalcode, final int countryid, final String language, final List<HeaderProperty> headers) throws Exception {


        AsyncTask<Void, SoapObject, SoapObject> task = new AsyncTask<Void, SoapObject, SoapObject>() {
            protected void onPreExecute() {
                eventHandler.Wsdl2CodeStartedRequest();
            }

            protected SoapObject doInBackground(Void... vd) {
                return SetMemberAddress(regToken, effectivedate, address1, address2, city, provinceId, postalcode,
                        countryid, language, headers);
            }

            protected void onPostExecute(SoapObject result) {
                eventHandler.Wsdl2CodeEndedRequest();

                if (result != null) {
                    eventHandler.Wsdl2CodeFinished("SetMemberAddress", result);
                }
            }
        };
        task.execute();
    }

    public SoapObject SetMemberAddress(final String regToken, final String effectivedate, final String address1,
                                       final String address2, final String city, final int provinceId,
                                       final String postalcode, final int countryid, final String language)
    {

        return SetMemberAddress(regToken, effectivedate, address1, address2, city, provinceId,
                postalcode, countryid, language, null);
    }

    /**
     * Unlike the business-address update, this sends provinceId and countryid exactly as given,
     * including zero or negative values.
     */
    public SoapObject SetMemberAddress(final String regToken, final String effectivedate, final String
            address1, final String address2, final String city, final int provinceId, final String
                                               postalcode, final int countryid, final String language, final List<HeaderProperty> headers) {

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); // create Envelope
        envelope.implicitTypes = true;
        envelope.dotNet = true;

        SoapObject request = new SoapObject("http://tempuri.org/", "SetMemberAddress"); // create Soap Object

        request.addProperty("regToken", regToken);
        // A null effectivedate leaves that element out of the request entirely, rather than
        // sending it with a null value. Every other string here is added even when it is null.
        if (effectivedate != null) {
            request.addProperty("effectivedate", effectivedate);
        }
        request.addProperty("address1", address1);
        request.addProperty("address2", address2);
        request.addProperty("city", city);
        // Sent unchanged. For example, provinceId 0 goes out as 0, whereas
        // SetMemberBusinessAddress would send a null property.
        request.addProperty("provinceId", provinceId);
        request.addProperty("postalcode", postalcode);
        request.addProperty("countryid", countryid);
        request.addProperty("language", language);

        envelope.setOutputSoapObject(request);
        envelope.headerOut = new Element[1];
        envelope.headerOut[0] = buildAuthHeader();

        HttpTransportSE androidHttpTransport = new HttpTransportSE(url, timeOut);

        try {
            if (headers != null)
                androidHttpTransport.call("http://tempuri.org/SetMemberAddress", envelope, headers);
            else
                androidHttpTransport.call("http://tempuri.org/SetMemberAddress", envelope);

            SoapObject result = (SoapObject) envelope.bodyIn;
            return result;
        } catch (Exception e) {
            if (eventHandler != null)
                eventHandler.Wsdl2CodeFinishedWithException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Appends the application's current language to the eleven business-address arguments, then
     * forwards them through the null-handler check.
     */
    public void SetMemberBusinessAddressAsync(final String regToken, final int organizationId, final String
            employerName, final String address1, final String address2, final String city, final int provinceId,
                                              final String postalCode, final int countryId, final String phoneNumber, final boolean over)
            throws Exception {

        SetMemberBusinessAddressAsync(regToken, organizationId, employerName, address1, address2, city,
                provinceId, postalCode, countryId, phoneNumber, over, OCTApplication.getInstance().getLanguage());
    }

    public void SetMemberBusinessAddressAsync(final String regToken, final int organizationId, final String
            employerName, final String address1, final String address2, final String city, final int provinceId,
                                              final String postalCode, final int countryId, final String phoneNumber, final boolean over, final String language)
            throws Exception {

        if (eventHandler == null)
            throw new Exception("Async Methods Requires IWsdl2CodeEvents");
        SetMemberBusinessAddressAsync(regToken, organizationId, employerName, address1, address2, city, provinceId,
                postalCode, countryId, phoneNumber, over, language, null);
    }

    public void SetMemberBusinessAddressAsync(final String regToken, final int organizationId, final String
            employerName, final String address1, final String address2, final String city, final int provinceId,
                                              final String postalCode, final int countryId, final String phoneNumber, final boolean over, final String language,
                                              final List<HeaderProperty> headers) throws Exception {


        AsyncTask<Void, SoapObject, SoapObject> task = new AsyncTask<Void, SoapObject, SoapObject>() {
            protected void onPreExecute() {
                eventHandler.Wsdl2CodeStartedRequest();
            }

            protected SoapObject doInBackground(Void... vd) {
                return SetMemberBusinessAddress(regToken, organizationId, employerName, address1, address2, city, provinceId,
                        postalCode, countryId, phoneNumber, over, language, headers);
            }

            protected void onPostExecute(SoapObject result) {
                eventHandler.Wsdl2CodeEndedRequest();

                if (result != null) {
                    eventHandler.Wsdl2CodeFinished("SetMemberBusinessAddress", result);
                }
            }
        };
        task.execute();
    }

    public SoapObject SetMemberBusinessAddress(final String regToken, final int organizationId, final String
            employerName, final String address1, final String address2, final String city, final int provinceId,
                                               final String postalCode, final int countryId, final String phoneNumber, final boolean over, final String language)
    {

        return SetMemberBusinessAddress(regToken, organizationId, employerName, address1, address2, city, provinceId,
                postalCode, countryId, phoneNumber, over, language, null);
    }

    /**
     * The wire names are mostly lower-case (organizationid, employername, postalcode,
     * phonenumber), so renaming a parameter must leave these strings alone.
     */
    public SoapObject SetMemberBusinessAddress(final String regToken, final int organizationId, final String
            employerName, final String address1, final String address2, final String city, final int provinceId,
                                               final String postalCode, final int countryId, final String phoneNumber, final boolean over, final String language,
                                               final List<HeaderProperty> headers) {

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); // create Envelope
        envelope.implicitTypes = true;
        envelope.dotNet = true;

        SoapObject request = new SoapObject("http://tempuri.org/", "SetMemberBusinessAddress"); // create Soap Object

        request.addProperty("regToken", regToken);
        // organizationId is sent as a plain int, with no special handling for zero or negative
        // values.
        request.addProperty("organizationid", organizationId);
        request.addProperty("employername", employerName);
        request.addProperty("address1", address1);
        request.addProperty("address2", address2);
        request.addProperty("city", city);
        // Only positive ids are sent as numbers. Zero or any negative value becomes a property
        // with a null value, which gives the service no province. For example, provinceId 0 or -1
        // is sent as null, while 9 is sent as 9.
        if (provinceId > 0) {
            request.addProperty("provinceId", provinceId);
        }
        else {
            request.addProperty("provinceId", null);
        }
        request.addProperty("postalcode", postalCode);
        // Applies the same positive-only rule to the country: countryId 0 is sent as null, and 2
        // is sent as 2.
        if (countryId > 0) {
            request.addProperty("countryid", countryId);
        }
        else {
            request.addProperty("countryid", null);
        }
        request.addProperty("phonenumber", phoneNumber);
        // The boolean is sent under the wire name "over".
        request.addProperty("over", over);
        request.addProperty("language", language);

        envelope.setOutputSoapObject(request);
        envelope.headerOut = new Element[1];
        envelope.headerOut[0] = buildAuthHeader();

        HttpTransportSE androidHttpTransport = new HttpTransportSE(url, timeOut);

        try {
            if (headers != null)
                androidHttpTransport.call("http://tempuri.org/SetMemberBusinessAddress", envelope, headers);
            else
                androidHttpTransport.call("http://tempuri.org/SetMemberBusinessAddress", envelope);

            SoapObject result = (SoapObject) envelope.bodyIn;
            // Logs the raw reply at info level with the class TAG. It is the only log in this
            // class that uses TAG.
            Log.i(TAG, "Set business address bodyIn = "+envelope.bodyIn);
            return result;
        } catch (Exception e) {
            if (eventHandler != null)
                eventHandler.Wsdl2CodeFinishedWithException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Defaults the language from the application before the null-handler check.
     */
    public void SetMemberBusinessAddressCurrentAsync(final String regToken, final int mbaId, final boolean bCurrent
    ) throws Exception {
        SetMemberBusinessAddressCurrentAsync(regToken, mbaId, bCurrent, OCTApplication.getInstance().getLanguage());
    }

    public void SetMemberBusinessAddressCurrentAsync(final String regToken, final int mbaId, final boolean bCurrent,
                                                     final String language) throws Exception {

        if (eventHandler == null)
            throw new Exception("Async Methods Requires IWsdl2CodeEvents");
        SetMemberBusinessAddressCurrentAsync(regToken, mbaId, bCurrent, language, null);
    }

    public void SetMemberBusinessAddressCurrentAsync(final String regToken, final int mbaId, final boolean bCurrent, final String language,
                                                     final List<HeaderProperty> headers) throws Exception {


        AsyncTask<Void, SoapObject, SoapObject> task = new AsyncTask<Void, SoapObject, SoapObject>() {
            protected void onPreExecute() {
                eventHandler.Wsdl2CodeStartedRequest();
            }

            protected SoapObject doInBackground(Void... vd) {
                return SetMemberBusinessAddressCurrent(regToken, mbaId, bCurrent, language, headers);
            }

            protected void onPostExecute(SoapObject result) {
                eventHandler.Wsdl2CodeEndedRequest();

                if (result != null) {
                    eventHandler.Wsdl2CodeFinished("SetMemberBusinessAddressCurrent", result);
                }
            }
        };
        task.execute();
    }

    public SoapObject SetMemberBusinessAddressCurrent(final String regToken, final int mbaId, final boolean bCurrent, final String language
    ) {

        return SetMemberBusinessAddressCurrent(regToken, mbaId, bCurrent, language, null);
    }

    public SoapObject SetMemberBusinessAddressCurrent(final String regToken, final int mbaId, final boolean bCurrent, final String language,
                                                      final List<HeaderProperty> headers) {

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); // create Envelope
        envelope.implicitTypes = true;
        envelope.dotNet = true;

        SoapObject request = new SoapObject("http://tempuri.org/", "SetMemberBusinessAddressCurrent"); // create Soap Object

        request.addProperty("regToken", regToken);
        // mbaId goes out as "memberBusinessAddressId" and bCurrent as "current". Both wire names
        // differ from the parameter names.
        request.addProperty("memberBusinessAddressId", mbaId);
        request.addProperty("current", bCurrent);
        request.addProperty("language", language);

        envelope.setOutputSoapObject(request);
        envelope.headerOut = new Element[1];
        envelope.headerOut[0] = buildAuthHeader();


        HttpTransportSE androidHttpTransport = new HttpTransportSE(url, timeOut);

        try {
            if (headers != null)
                androidHttpTransport.call("http://tempuri.org/SetMemberBusinessAddressCurrent", envelope, headers);
            else
                androidHttpTransport.call("http://tempuri.org/SetMemberBusinessAddressCurrent", envelope);

            SoapObject result = (SoapObject) envelope.bodyIn;
            return result;
        } catch (Exception e) {
            if (eventHandler != null)
                eventHandler.Wsdl2CodeFinishedWithException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Appends the application's current language to the nine employment flags and forwards them
     * through the null-handler check.
     */
    public void SetMemberEmploymentProfileAsync(final String regId, final boolean unemployed, final boolean
            notEmployedInEducation, final boolean employedInEducation, final boolean employerDeductsMemberFee, final
                                                boolean onLeave, final boolean fulltime, final boolean parttime, final boolean longTerm,
                                                final boolean shortTerm) throws Exception {

        SetMemberEmploymentProfileAsync(regId, unemployed, notEmployedInEducation, employedInEducation,
                employerDeductsMemberFee, onLeave, fulltime, parttime, longTerm, shortTerm, OCTApplication.getInstance().getLanguage());
    }

    public void SetMemberEmploymentProfileAsync(final String regId, final boolean unemployed, final boolean
            notEmployedInEducation, final boolean employedInEducation, final boolean employerDeductsMemberFee, final
                                                boolean onLeave, final boolean fulltime, final boolean parttime, final boolean longTerm,
                                                final boolean shortTerm, final String language) throws Exception {

        if (eventHandler == null)
            throw new Exception("Async Methods Requires IWsdl2CodeEvents");
        SetMemberEmploymentProfileAsync(regId, unemployed, notEmployedInEducation, employedInEducation,
                employerDeductsMemberFee, onLeave, fulltime, parttime, longTerm, shortTerm, language, null);
    }

    public void SetMemberEmploymentProfileAsync(final String regId, final boolean unemployed, final boolean
            notEmployedInEducation, final boolean employedInEducation, final boolean employerDeductsMemberFee, final
                                                boolean onLeave, final boolean fulltime, final boolean parttime, final boolean longTerm,
                                                final boolean shortTerm, final String language, final List<HeaderProperty> headers) throws Exception {


        AsyncTask<Void, SoapObject, SoapObject> task = new AsyncTask<Void, SoapObject, SoapObject>() {
            protected void onPreExecute() {
                eventHandler.Wsdl2CodeStartedRequest();
            }

            protected SoapObject doInBackground(Void... vd) {
                return SetMemberEmploymentProfile(regId, unemployed, notEmployedInEducation, employedInEducation,
                        employerDeductsMemberFee, onLeave, fulltime, parttime, longTerm, shortTerm, language, headers);
            }

            protected void onPostExecute(SoapObject result) {
                eventHandler.Wsdl2CodeEndedRequest();

                if (result != null) {
                    eventHandler.Wsdl2CodeFinished("SetMemberEmploymentProfile", result);
                }
            }
        };
        task.execute();

    }

    public SoapObject SetMemberEmploymentProfile(final String regId, final boolean unemployed, final boolean
            notEmployedInEducation, final boolean employedInEducation, final boolean employerDeductsMemberFee, final
                                                 boolean onLeave, final boolean fulltime, final boolean parttime, final boolean longTerm,
                                                 final boolean shortTerm, final String language) {

        return SetMemberEmploymentProfile(regId, unemployed, notEmployedInEducation, employedInEducation,
                employerDeductsMemberFee, onLeave, fulltime, parttime, longTerm, shortTerm, language, null);
    }

    /**
     * The headers-taking blocking form. Every flag is sent, even when false, so the service
     * receives the full set each time.
     */
    public SoapObject SetMemberEmploymentProfile(final String regId, final boolean unemployed, final boolean
            notEmployedInEducation, final boolean employedInEducation, final boolean employerDeductsMemberFee, final
                                                 boolean onLeave, final boolean fulltime, final boolean parttime, final boolean longTerm,
                                                 final boolean shortTerm, final String language, final List<HeaderProperty> headers) {

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); // create Envelope
        envelope.implicitTypes = true;
        envelope.dotNet = true;

        SoapObject request = new SoapObject("http://tempuri.org/", "SetMemberEmploymentProfile"); // create Soap Object

        // The first property takes the regId argument under the wire name "regToken".
        request.addProperty("regToken", regId);
        request.addProperty("unemployed", unemployed);
        request.addProperty("notEmployedInEducation", notEmployedInEducation);
        request.addProperty("employedInEducation", employedInEducation);
        request.addProperty("employerDeductsMemberFee", employerDeductsMemberFee);
        // The body carries fulltime before onleave, the reverse of the parameter order. The wire
        // names onleave, longterm and shortterm are lower-case, unlike their parameters.
        request.addProperty("fulltime", fulltime);
        request.addProperty("onleave", onLeave);
        request.addProperty("parttime", parttime);
        request.addProperty("longterm", longTerm);
        request.addProperty("shortterm", shortTerm);
        request.addProperty("language", language);

        envelope.setOutputSoapObject(request);
        envelope.headerOut = new Element[1];
        envelope.headerOut[0] = buildAuthHeader();


        HttpTransportSE androidHttpTransport = new HttpTransportSE(url, timeOut);

        try {
            if (headers != null)
                androidHttpTransport.call("http://tempuri.org/SetMemberEmploymentProfile", envelope, headers);
            else
                androidHttpTransport.call("http://tempuri.org/SetMemberEmploymentProfile", envelope);
            SoapObject result = (SoapObject) envelope.bodyIn;
            return result;
        } catch (Exception e) {
            if (eventHandler != null)
                eventHandler.Wsdl2CodeFinishedWithException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Defaults the language from the application before the null-handler check.
     */
    public void SetMemberEmailAsync(final String regToken, final String email) throws Exception {
        SetMemberEmailAsync(regToken, email, OCTApplication.getInstance().getLanguage());
    }

    public void SetMemberEmailAsync(final String regToken, final String email, final String language) throws Exception {

        if (eventHandler == null)
            throw new Exception("Async Methods Requires IWsdl2CodeEvents");
        SetMemberEmailAsync(regToken, email, language, null);
    }

    public void SetMemberEmailAsync(final String regToken, final String email, final String language, final
    List<HeaderProperty> headers) throws Exception {

        AsyncTask<Void, SoapObject, SoapObject> task = new AsyncTask<Void, SoapObject, SoapObject>() {
            protected void onPreExecute() {
                eventHandler.Wsdl2CodeStartedRequest();
            }

            protected SoapObject doInBackground(Void... vd) {
                return SetMemberEmail(regToken, email, language, headers);
            }

            protected void onPostExecute(SoapObject result) {
                eventHandler.Wsdl2CodeEndedRequest();

                if (result != null) {
                    eventHandler.Wsdl2CodeFinished("SetMemberEmail", result);
                }
            }
        };
        task.execute();
    }

    public SoapObject SetMemberEmail(final String regId, final String email, final String language) {
        return SetMemberEmail(regId, email, language, null);
    }

    /**
     * The token parameter is named regId here but regToken in the Async overloads. In both cases
     * it goes out as "regToken", and the reply is logged under "result".
     */
    public SoapObject SetMemberEmail(final String regId, final String email, final String language,
                                     final List<HeaderProperty> headers) {

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); // create Envelope
        envelope.implicitTypes = true;
        envelope.dotNet = true;

        SoapObject request = new SoapObject("http://tempuri.org/", "SetMemberEmail"); // create Soap Object

        request.addProperty("regToken", regId);
        request.addProperty("email", email);
        request.addProperty("language", language);

        envelope.setOutputSoapObject(request);
        envelope.headerOut = new Element[1];
        envelope.headerOut[0] = buildAuthHeader();


        HttpTransportSE androidHttpTransport = new HttpTransportSE(url, timeOut);

        try {
            if (headers != null)
                androidHttpTransport.call("http://tempuri.org/SetMemberEmail", envelope, headers);
            else
                androidHttpTransport.call("http://tempuri.org/SetMemberEmail", envelope);

            SoapObject result = (SoapObject) envelope.bodyIn;
            Log.d("result", String.valueOf(result));
            return result;
        } catch (Exception e) {
            if (eventHandler != null)
                eventHandler.Wsdl2CodeFinishedWithException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Defaults the language from the application, then forwards both passwords through the
     * null-handler check.
     */
    public void SetMemberPasswordAsync(final String regToken, final String oldPassword, final String
            newPassword) throws Exception {
        SetMemberPasswordAsync(regToken, oldPassword, newPassword, OCTApplication.getInstance().getLanguage());
    }

    public void SetMemberPasswordAsync(final String regToken, final String oldPassword, final String newPassword, final String language) throws Exception {

        if (eventHandler == null)
            throw new Exception("Async Methods Requires IWsdl2CodeEvents");
        SetMemberPasswordAsync(regToken, oldPassword, newPassword, language, null);
    }

    public void SetMemberPasswordAsync(final String regToken, final String oldPassword, final String
            newPassword, final String language, final List<HeaderProperty> headers) throws Exception {


        AsyncTask<Void, SoapObject, SoapObject> task = new AsyncTask<Void, SoapObject, SoapObject>() {
            protected void onPreExecute() {
                eventHandler.Wsdl2CodeStartedRequest();
            }

            protected SoapObject doInBackground(Void... vd) {
                return SetMemberPassword(regToken, oldPassword, newPassword, language, headers);
            }

            protected void onPostExecute(SoapObject result) {
                eventHandler.Wsdl2CodeEndedRequest();

                if (result != null) {
                    eventHandler.Wsdl2CodeFinished("SetMemberPassword", result);
                }
            }
        };
        task.execute();
    }

    public SoapObject SetMemberPassword(final String regToken, final String oldPassword, final String
            newPassword, final String language) {

        return SetMemberPassword(regToken, oldPassword, newPassword, language, null);
    }

    public SoapObject SetMemberPassword(final String regToken, final String oldPassword, final String
            newPassword, final String language, final List<HeaderProperty> headers) {

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); // create Envelope
        envelope.implicitTypes = true;
        envelope.dotNet = true;

        SoapObject request = new SoapObject("http://tempuri.org/", "SetMemberPassword"); // create Soap Object

        // Sends regToken, oldPassword, newPassword and language as separate properties, in that
        // order.
        request.addProperty("regToken", regToken);
        request.addProperty("oldPassword", oldPassword);
        request.addProperty("newPassword", newPassword);
        request.addProperty("language", language);

        envelope.setOutputSoapObject(request);
        envelope.headerOut = new Element[1];
        envelope.headerOut[0] = buildAuthHeader();


        HttpTransportSE androidHttpTransport = new HttpTransportSE(url, timeOut);

        try {
            if (headers != null)
                androidHttpTransport.call("http://tempuri.org/SetMemberPassword", envelope, headers);
            else
                androidHttpTransport.call("http://tempuri.org/SetMemberPassword", envelope);

            SoapObject result = (SoapObject) envelope.bodyIn;
            return result;
        } catch (Exception e) {
            if (eventHandler != null)
                eventHandler.Wsdl2CodeFinishedWithException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Defaults the language from the application before the null-handler check.
     */
    public void SetMemberCommonNameAsync(final String regToken, final String cname) throws Exception {
        SetMemberCommonNameAsync(regToken, cname, OCTApplication.getInstance().getLanguage());
    }

    public void SetMemberCommonNameAsync(final String regToken, final String cname, final String language) throws Exception {

        if (eventHandler == null)
            throw new Exception("Async Methods Requires IWsdl2CodeEvents");
        SetMemberCommonNameAsync(regToken, cname, language, null);
    }

    public void SetMemberCommonNameAsync(final String regToken, final String cname, final String language,
                                         final List<HeaderProperty> headers) throws Exception {


        AsyncTask<Void, SoapObject, SoapObject> task = new AsyncTask<Void, SoapObject, SoapObject>() {
            protected void onPreExecute() {
                eventHandler.Wsdl2CodeStartedRequest();
            }

            protected SoapObject doInBackground(Void... vd) {
                return SetMemberCommonName(regToken, cname, language, headers);
            }

            protected void onPostExecute(SoapObject result) {
                eventHandler.Wsdl2CodeEndedRequest();

                if (result != null) {
                    eventHandler.Wsdl2CodeFinished("SetMemberCommonName", result);
                }
            }
        };
        task.execute();
    }

    public SoapObject SetMemberCommonName(final String regToken, final String cname, final String language) {

        return SetMemberCommonName(regToken, cname, language, null);
    }

    public SoapObject SetMemberCommonName(final String regToken, final String cname, final String language,
                                          final List<HeaderProperty> headers) {

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); // create Envelope
        envelope.implicitTypes = true;
        envelope.dotNet = true;

        SoapObject request = new SoapObject("http://tempuri.org/", "SetMemberCommonName"); // create Soap Object

        request.addProperty("regToken", regToken);
        // The common name is sent under the short wire name "cname".
        request.addProperty("cname", cname);
        request.addProperty("language", language);

        envelope.setOutputSoapObject(request);
        envelope.headerOut = new Element[1];
        envelope.headerOut[0] = buildAuthHeader();


        HttpTransportSE androidHttpTransport = new HttpTransportSE(url, timeOut);

        try {
            if (headers != null)
                androidHttpTransport.call("http://tempuri.org/SetMemberCommonName", envelope, headers);
            else
                androidHttpTransport.call("http://tempuri.org/SetMemberCommonName", envelope);

            SoapObject result = (SoapObject) envelope.bodyIn;
            return result;
        } catch (Exception e) {
            if (eventHandler != null)
                eventHandler.Wsdl2CodeFinishedWithException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Defaults the language from the application before the null-handler check.
     */
    public void SetMemberPhoneNumberTypeAsync(final String regToken, final String phoneNumber, final int type) throws Exception {
        SetMemberPhoneNumberTypeAsync(regToken, phoneNumber, type, OCTApplication.getInstance().getLanguage());
    }

    public void SetMemberPhoneNumberTypeAsync(final String regToken, final String phoneNumber, final int type,
                                              final String language) throws Exception {

        if (eventHandler == null)
            throw new Exception("Async Methods Requires IWsdl2CodeEvents");
        SetMemberPhoneNumberTypeAsync(regToken, phoneNumber, type, language, null);
    }

    public void SetMemberPhoneNumberTypeAsync(final String regToken, final String phoneNumber, final int type,
                                              final String language, final List<HeaderProperty> headers) throws Exception {


        AsyncTask<Void, SoapObject, SoapObject> task = new AsyncTask<Void, SoapObject, SoapObject>() {
            protected void onPreExecute() {
                eventHandler.Wsdl2CodeStartedRequest();
            }

            protected SoapObject doInBackground(Void... vd) {
                return SetMemberPhoneNumberType(regToken, phoneNumber, type, language, headers);
            }

            protected void onPostExecute(SoapObject result) {
                eventHandler.Wsdl2CodeEndedRequest();

                if (result != null) {
                    eventHandler.Wsdl2CodeFinished("SetMemberPhoneNumberType", result);
                }
            }
        };
        task.execute();
    }

    public SoapObject SetMemberPhoneNumberType(final String regToken, final String phoneNumber, final int type, final String language) {

        return SetMemberPhoneNumberType(regToken, phoneNumber, type, language, null);
    }

    public SoapObject SetMemberPhoneNumberType(final String regToken, final String phoneNumber, final int type,
                                               final String language, final List<HeaderProperty> headers) {

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); // create Envelope
        envelope.implicitTypes = true;
        envelope.dotNet = true;

        SoapObject request = new SoapObject("http://tempuri.org/", "SetMemberPhoneNumberType"); // create Soap Object

        request.addProperty("regToken", regToken);
        request.addProperty("phoneNumber", phoneNumber);
        // The int type is sent as given, with no range check.
        request.addProperty("type", type);
        request.addProperty("language", language);

        envelope.setOutputSoapObject(request);
        envelope.headerOut = new Element[1];
        envelope.headerOut[0] = buildAuthHeader();


        HttpTransportSE androidHttpTransport = new HttpTransportSE(url, timeOut);
        try {
            if (headers != null)
                androidHttpTransport.call("http://tempuri.org/SetMemberPhoneNumberType", envelope, headers);
            else
                androidHttpTransport.call("http://tempuri.org/SetMemberPhoneNumberType", envelope);

            SoapObject result = (SoapObject) envelope.bodyIn;
            return result;
        } catch (Exception e) {
            if (eventHandler != null)
                eventHandler.Wsdl2CodeFinishedWithException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Defaults the language from the application before the null-handler check.
     */
    public void ForgetMemberPasswordAsync(final String registrationId, final String email) throws Exception {
        ForgetMemberPasswordAsync(registrationId, email, OCTApplication.getInstance().getLanguage());
    }

    public void ForgetMemberPasswordAsync(final String registrationId, final String email, final String language
    ) throws Exception {

        if (eventHandler == null)
            throw new Exception("Async Methods Requires IWsdl2CodeEvents");
        ForgetMemberPasswordAsync(registrationId, email, language, null);
    }

    public void ForgetMemberPasswordAsync(final String registrationId, final String email, final String language,
                                          final List<HeaderProperty> headers) throws Exception {


        AsyncTask<Void, SoapObject, SoapObject> task = new AsyncTask<Void, SoapObject, SoapObject>() {
            protected void onPreExecute() {
                eventHandler.Wsdl2CodeStartedRequest();
            }

            protected SoapObject doInBackground(Void... vd) {
                return ForgetMemberPassword(registrationId, email, language, headers);
            }

            protected void onPostExecute(SoapObject result) {
                eventHandler.Wsdl2CodeEndedRequest();

                if (result != null) {
                    eventHandler.Wsdl2CodeFinished("ForgetMemberPassword", result);
                }
            }
        };
        task.execute();
    }

    public SoapObject ForgetMemberPassword(final String registrationId, final String email, final String language) {

        return ForgetMemberPassword(registrationId, email, language, null);
    }

    public SoapObject ForgetMemberPassword(final String registrationId, final String email, final String language, final List<HeaderProperty> headers) {

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); // create Envelope
        envelope.implicitTypes = true;
        envelope.dotNet = true;

        SoapObject request = new SoapObject("http://tempuri.org/", "ForgetMemberPassword"); // create Soap Object

        // Unlike the member operations that send regToken, this one identifies the member with a
        // "registrationId" property plus the email.
        request.addProperty("registrationId", registrationId);
        request.addProperty("email", email);
        request.addProperty("language", language);

        envelope.setOutputSoapObject(request);
        envelope.headerOut = new Element[1];
        envelope.headerOut[0] = buildAuthHeader();


        HttpTransportSE androidHttpTransport = new HttpTransportSE(url, timeOut);
        try {
            if (headers != null)
                androidHttpTransport.call("http://tempuri.org/ForgetMemberPassword", envelope, headers);
            else
                androidHttpTransport.call("http://tempuri.org/ForgetMemberPassword", envelope);

            SoapObject result = (SoapObject) envelope.bodyIn;
            return result;
        } catch (Exception e) {
            if (eventHandler != null)
                eventHandler.Wsdl2CodeFinishedWithException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Defaults the language from the application before the null-handler check.
     */
    public void ForgetMemberPasswordEmailAsync(final String registrationId, final String email) throws Exception {
        ForgetMemberPasswordEmailAsync(registrationId, email, OCTApplication.getInstance().getLanguage());
    }

    public void ForgetMemberPasswordEmailAsync(final String registrationId, final String email, final String
            language) throws Exception {

        if (eventHandler == null)
            throw new Exception("Async Methods Requires IWsdl2CodeEvents");
        ForgetMemberPasswordEmailAsync(registrationId, email, language, null);
    }

    public void ForgetMemberPasswordEmailAsync(final String registrationId, final String email, final String
            language, final List<HeaderProperty> headers) throws Exception {


        AsyncTask<Void, SoapObject, SoapObject> task = new AsyncTask<Void, SoapObject, SoapObject>() {
            protected void onPreExecute() {
                eventHandler.Wsdl2CodeStartedRequest();
            }

            protected SoapObject doInBackground(Void... vd) {
                return ForgetMemberPasswordEmail(registrationId, email, language, headers);
            }

            protected void onPostExecute(SoapObject result) {
                eventHandler.Wsdl2CodeEndedRequest();

                if (result != null) {
                    eventHandler.Wsdl2CodeFinished("ForgetMemberPasswordEmail", result);
                }
            }
        };
        task.execute();
    }

    public SoapObject ForgetMemberPasswordEmail(final String registrationId, final String email, final String language) {

        return ForgetMemberPasswordEmail(registrationId, email, language, null);
    }

    public SoapObject ForgetMemberPasswordEmail(final String registrationId, final String email, final String language, final List<HeaderProperty> headers) {

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); // create Envelope
        envelope.implicitTypes = true;
        envelope.dotNet = true;

        // Takes the same three properties as ForgetMemberPassword, but names the operation
        // ForgetMemberPasswordEmail, both in the element and in the SOAPAction.
        SoapObject request = new SoapObject("http://tempuri.org/", "ForgetMemberPasswordEmail"); // create Soap Object

        request.addProperty("registrationId", registrationId);
        request.addProperty("email", email);
        request.addProperty("language", language);

        envelope.setOutputSoapObject(request);
        envelope.headerOut = new Element[1];
        envelope.headerOut[0] = buildAuthHeader();

        HttpTransportSE androidHttpTransport = new HttpTransportSE(url, timeOut);
        try {
            if (headers != null)
                androidHttpTransport.call("http://tempuri.org/ForgetMemberPasswordEmail", envelope, headers);
            else
                androidHttpTransport.call("http://tempuri.org/ForgetMemberPasswordEmail", envelope);

            SoapObject result = (SoapObject) envelope.bodyIn;
            return result;
        } catch (Exception e) {
            if (eventHandler != null)
                eventHandler.Wsdl2CodeFinishedWithException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Defaults the language from the application before the null-handler check.
     */
    public void GetDiscountCredentialsAsync(final String regId) throws Exception {
        GetDiscountCredentialsAsync(regId, OCTApplication.getInstance().getLanguage());
    }

    public void GetDiscountCredentialsAsync(final String regId, final String language) throws Exception {
        if (eventHandler == null)
            throw new Exception("Async Methods Requires IWsdl2CodeEvents");
        GetDiscountCredentialsAsync(regId, language, null);
    }

    public void GetDiscountCredentialsAsync(final String regId, final String language, final
    List<HeaderProperty> headers) throws Exception {

        AsyncTask<Void, SoapObject, SoapObject> task = new AsyncTask<Void, SoapObject, SoapObject>() {
            protected void onPreExecute() {
                eventHandler.Wsdl2CodeStartedRequest();
            }

            protected SoapObject doInBackground(Void... vd) {
                return GetDiscountCredentials(regId, language, headers);
            }

            protected void onPostExecute(SoapObject result) {
                eventHandler.Wsdl2CodeEndedRequest();

                if (result != null) {
                    eventHandler.Wsdl2CodeFinished("GetDiscountCredentials", result);
                }
            }
        };
        task.execute();
    }

    public SoapObject GetDiscountCredentials(final String regId, final String language) {
        return GetDiscountCredentials(regId, language, null);
    }

    public SoapObject GetDiscountCredentials(final String regId, final String language, final
    List<HeaderProperty> headers) {

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); // create Envelope
        envelope.implicitTypes = true;
        envelope.dotNet = true;

        SoapObject request = new SoapObject("http://tempuri.org/", "GetDiscountCredentials"); // create Soap Object

        request.addProperty("regToken", regId);
        request.addProperty("language", language);
        envelope.setOutputSoapObject(request);

        envelope.headerOut = new Element[1];
        envelope.headerOut[0] = buildAuthHeader();


        HttpTransportSE androidHttpTransport = new HttpTransportSE(url, timeOut);
        try {
            if (headers != null)
                androidHttpTransport.call("http://tempuri.org/GetDiscountCredentials", envelope, headers);
            else
                androidHttpTransport.call("http://tempuri.org/GetDiscountCredentials", envelope);

            SoapObject result = (SoapObject) envelope.bodyIn;
            return result;
        } catch (Exception e) {
            if (eventHandler != null)
                eventHandler.Wsdl2CodeFinishedWithException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The language is required, because this operation has no default-language overload. It throws
     * when no handler is set.
     */
    public void GetMemberPreferencesAsync(final String regId, final String language) throws Exception {
        if (eventHandler == null)
            throw new Exception("Async Methods Requires IWsdl2CodeEvents");
        GetMemberPreferencesAsync(regId, language, null);
    }

    public void GetMemberPreferencesAsync(final String regId, final String language, final
    List<HeaderProperty> headers) throws Exception {


        // The progress type here is Void instead of SoapObject. Since progress is never published,
        // the callbacks are the same as for the other tasks.
        AsyncTask<Void, Void, SoapObject> task = new AsyncTask<Void, Void, SoapObject>() {
            protected void onPreExecute() {
                eventHandler.Wsdl2CodeStartedRequest();
            }

            protected SoapObject doInBackground(Void... vd) {
                return GetMemberPreferences(regId, language, headers);
            }

            protected void onPostExecute(SoapObject result) {
                eventHandler.Wsdl2CodeEndedRequest();

                if (result != null) {
                    eventHandler.Wsdl2CodeFinished("GetMemberPreferences", result);
                }
            }
        };
        task.execute();
    }

    public SoapObject GetMemberPreferences(final String regId, final String language) {
        return GetMemberPreferences(regId, language, null);
    }

    public SoapObject GetMemberPreferences(final String regId, final String language, final
    List<HeaderProperty> headers) {

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = true;

        SoapObject request = new SoapObject("http://tempuri.org/", "GetMemberPreferences"); // create Soap Object

        request.addProperty("regToken", regId);
        request.addProperty("language", language);
        envelope.setOutputSoapObject(request);

        envelope.headerOut = new Element[1];
        envelope.headerOut[0] = buildAuthHeader();


        HttpTransportSE androidHttpTransport = new HttpTransportSE(url, timeOut);
        try {
            if (headers != null)
                androidHttpTransport.call("http://tempuri.org/GetMemberPreferences", envelope, headers);
            else
                androidHttpTransport.call("http://tempuri.org/GetMemberPreferences", envelope);

            SoapObject result = (SoapObject) envelope.bodyIn;
            return result;
        } catch (Exception e) {
            if (eventHandler != null)
                eventHandler.Wsdl2CodeFinishedWithException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The language is required here as well. It throws when no handler is set, then forwards both
     * ids with a null header list.
     */
    public void SetMemberPreferencesAsync(final String regId, final int durationID,
                                          final int notificationId, final String language) throws Exception {
        if (eventHandler == null)
            throw new Exception("Async Methods Requires IWsdl2CodeEvents");
        SetMemberPreferencesAsync(regId, durationID, notificationId, language, null);
    }

    public void SetMemberPreferencesAsync(final String regId, final int durationID, final int
            notificationId, final String language, final List<HeaderProperty> headers) throws Exception {


        AsyncTask<Void, Void, SoapObject> task = new AsyncTask<Void, Void, SoapObject>() {
            protected void onPreExecute() {
                eventHandler.Wsdl2CodeStartedRequest();
            }

            protected SoapObject doInBackground(Void... vd) {
                return SetMemberPreferences(regId, durationID, notificationId, language, headers);
            }

            protected void onPostExecute(SoapObject result) {
                eventHandler.Wsdl2CodeEndedRequest();

                if (result != null) {
                    eventHandler.Wsdl2CodeFinished("SetMemberPreferences", result);
                }
            }
        };
        task.execute();
    }

    public SoapObject SetMemberPreferences(final String regId, final int durationID, final int
            notificationId, final String language) {
        return SetMemberPreferences(regId, durationID, notificationId, language, null);
    }

    public SoapObject SetMemberPreferences(final String regId, final int durationID, final int
            notificationId, final String language, final List<HeaderProperty> headers) {

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); // create Envelope
        envelope.implicitTypes = true;
        envelope.dotNet = true;

        SoapObject request = new SoapObject("http://tempuri.org/", "SetMemberPreferences"); // create Soap Object

        request.addProperty("regToken", regId);
        request.addProperty("durationID", durationID);
        // notificationId goes out under the wire name "notifications", while durationID keeps its
        // own name.
        request.addProperty("notifications", notificationId);
        request.addProperty("language", language);

        // As with the certificate and tax receipt, the header is set before the body. The request
        // is the same either way, because both are read at call time.
        envelope.headerOut = new Element[1];
        envelope.headerOut[0] = buildAuthHeader();
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(url, timeOut);
        try {
            if (headers != null)
                androidHttpTransport.call("http://tempuri.org/SetMemberPreferences", envelope, headers);
            else
                androidHttpTransport.call("http://tempuri.org/SetMemberPreferences", envelope);

            SoapObject result = (SoapObject) envelope.bodyIn;
            return result;
        } catch (Exception e) {
            if (eventHandler != null)
                eventHandler.Wsdl2CodeFinishedWithException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Defaults the language from the application before the null-handler check.
     */
    public void GetMemberCardFileAsync(final String regId) throws Exception {
        GetMemberCardFileAsync(regId, OCTApplication.getInstance().getLanguage());
    }

    public void GetMemberCardFileAsync(final String regId, final String language) throws Exception {
        if (eventHandler == null)
            throw new Exception("Async Methods Requires IWsdl2CodeEvents");
        GetMemberCardFileAsync(regId, language, null);
    }

    public void GetMemberCardFileAsync(final String regId, final String language, final
    List<HeaderProperty> headers) throws Exception {

        AsyncTask<Void, SoapObject, SoapObject> task = new AsyncTask<Void, SoapObject, SoapObject>() {
            protected void onPreExecute() {
                eventHandler.Wsdl2CodeStartedRequest();
            }

            protected SoapObject doInBackground(Void... vd) {
                return GetMemberCardFile(regId, language, headers);
            }

            protected void onPostExecute(SoapObject result) {
                eventHandler.Wsdl2CodeEndedRequest();

                if (result != null) {
                    // The tag carries the SOAP operation's "Android" suffix instead of the Java
                    // method name, so handlers must match "GetMemberCardFileAndroid".
                    eventHandler.Wsdl2CodeFinished("GetMemberCardFileAndroid", result);
                }
            }
        };
        task.execute();
    }

    public SoapObject GetMemberCardFile(final String regId, final String language) {
        return GetMemberCardFile(regId, language, null);
    }

    public SoapObject GetMemberCardFile(final String regId, final String language, final List<HeaderProperty> headers) {

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); // create Envelope
        envelope.implicitTypes = true;
        envelope.dotNet = true;

        // The remote operation name includes the "Android" suffix, which the Java methods drop.
        // The element name and the SOAPAction must keep it.
        SoapObject request = new SoapObject("http://tempuri.org/", "GetMemberCardFileAndroid"); // create Soap Object

        request.addProperty("regToken", regId);
        request.addProperty("language", language);
        envelope.setOutputSoapObject(request);

        envelope.headerOut = new Element[1];
        envelope.headerOut[0] = buildAuthHeader();


        HttpTransportSE androidHttpTransport = new HttpTransportSE(url, timeOut);
        try {
            if (headers != null)
                androidHttpTransport.call("http://tempuri.org/GetMemberCardFileAndroid", envelope, headers);
            else
                androidHttpTransport.call("http://tempuri.org/GetMemberCardFileAndroid", envelope);

            SoapObject result = (SoapObject) envelope.bodyIn;
            return result;
        } catch (Exception e) {
            if (eventHandler != null)
                eventHandler.Wsdl2CodeFinishedWithException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Produces an AuthHeader element in NAMESPACE that wraps one authKey child, whose text is
     * OCTEnv.getAuthKey(). The key is read again on every call, so a changed key applies to the
     * next request. Each call returns a new element that no other envelope holds.
     */
    public Element buildAuthHeader() {

        // The Element created with new only serves to call createElement, which returns the
        // element that is actually used. The throwaway receivers are discarded.
        Element authHeader = new Element().createElement(NAMESPACE, "AuthHeader");
        Element authKey = new Element().createElement(NAMESPACE, "authKey");
        // Adds the key as a text node, so the serialized header reads AuthHeader containing
        // authKey containing the key text.
        authKey.addChild(Node.TEXT, OCTEnv.getAuthKey());
        // Nests authKey as an element child, making it the header's single child.
        authHeader.addChild(Node.ELEMENT, authKey);
        return authHeader;
    }
}
