/*
 * Calls two SOAP operations on the public web service, each sent as a SOAP 1.1 .NET-style envelope
 * with an AuthHeader element in the header. Both calls block until the response arrives and return
 * the response body as a SoapObject, or null after reporting the exception to eventHandler when
 * one is set. GetSettingsAsync runs GetSettings on an AsyncTask and reports its progress through
 * eventHandler. The url and timeOut fields are read on every call, so changing them affects later
 * requests.
 */
package ca.veldevio.ws.PublicServices;

import android.os.AsyncTask;

import ca.veldevio.OCTEnv;

import java.util.List;

import org.kxml2.kdom.Element;
import org.repackage.ksoap2.HeaderProperty;
import org.repackage.ksoap2.SoapEnvelope;
import org.repackage.ksoap2.serialization.SoapObject;
import org.repackage.ksoap2.serialization.SoapSerializationEnvelope;
import org.repackage.ksoap2.transport.HttpTransportSE;

/**
 * Client for the public SOAP web services.
 */
public class PublicServices {

    public String NAMESPACE = "https://testmobileapp.example/WebServices/MobileAppsWebServicesV11/";
    public String url = null;
    /**
     * Milliseconds passed to HttpTransportSE; the field default is used unless setTimeOut or the
     * four-argument constructor changes it.
     */
    public int timeOut = 60000;
    public IWsdl2CodeEvents eventHandler;
    public WS_Enums.SoapProtocolVersion soapVersion;
    public AuthHeader authHeaderValue;

    private static final String TAG = "OCT.PublicSerivce";

    public PublicServices()
    {
        // The service address comes from OCTEnv when no url is given.
        this.url = OCTEnv.getPublicServicesUrl();
    }

    public PublicServices(IWsdl2CodeEvents eventHandler)
    {
        this.eventHandler = eventHandler;
        this.url = OCTEnv.getPublicServicesUrl();
    }

    public PublicServices(IWsdl2CodeEvents eventHandler, String url)
    {
        this.eventHandler = eventHandler;
        this.url = url;
    }

    public PublicServices(IWsdl2CodeEvents eventHandler, String url, int timeOut)
    {
        this.eventHandler = eventHandler;
        this.url = url;
        // The timeOut argument is in seconds and goes through the same conversion as setTimeOut.
        this.setTimeOut(timeOut);
    }

    /**
     * Converts seconds to milliseconds: 45 becomes 45000. Values above 2147483 exceed int range
     * when multiplied.
     */
    public void setTimeOut(int timeOutSeconds)
    {
        timeOut = timeOutSeconds * 1000;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public SoapObject GetMobileAnnouncements(String regToken, String language) {
        return GetMobileAnnouncements(regToken, language, null);
    }

    /**
     * Gets mobile announcements.
     */
    private SoapObject GetMobileAnnouncements(String regToken, String language, List<HeaderProperty> headers){
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // implicitTypes omits xsi:type attributes and dotNet selects .NET-style encoding, settings
        // both operations share.
        envelope.implicitTypes = true;
        envelope.dotNet = true;
        SoapObject request = new SoapObject("https://apps.example/WebServices/MobileAppsWebServices/","GetMobileAnnouncements");
        request.addProperty("regToken",regToken);
        request.addProperty("language",language);
        envelope.setOutputSoapObject(request);
        // The header is rebuilt on each call, so the auth key is read from OCTEnv at request time.
        envelope.headerOut = new Element[1];
        envelope.headerOut[0] = buildAuthHeader();
        HttpTransportSE transport=new HttpTransportSE(url, timeOut);
        try{
            // A null headers list selects the two-argument call, which sends no extra HTTP
            // headers.
            if (headers != null) {
                transport.call("https://apps.example/WebServices/MobileAppsWebServices/GetMobileAnnouncements", envelope, headers);
            } else {
                transport.call("https://apps.example/WebServices/MobileAppsWebServices/GetMobileAnnouncements", envelope);
            }
            return (SoapObject)envelope.bodyIn;
        }catch (Exception e) {
            // Transport failures and a body that cannot be cast to SoapObject are both caught
            // here; the handler hears of them and the caller gets null.
            if (eventHandler != null)
                eventHandler.Wsdl2CodeFinishedWithException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * eventHandler must be set before calling, because every callback below uses it without a null
     * check.
     */
    public void GetSettingsAsync(final String token, final String language, final List<HeaderProperty> headers) throws Exception {
        AsyncTask<Void, SoapObject, SoapObject> GetSettingsTask = new AsyncTask<Void, SoapObject, SoapObject>() {
            @Override
            protected void onPreExecute(){
                PublicServices.this.eventHandler.Wsdl2CodeStartedRequest();
            }

            @Override
            protected SoapObject doInBackground(Void... params) {
                // Runs on the background thread, so an exception reported inside GetSettings
                // reaches the handler from that thread, not from the UI thread.
                return GetSettings(token, language, headers);
            }

            @Override
            protected void onPostExecute(SoapObject result) {
                // The end callback always fires first; the finished callback follows only for a
                // non-null result, so a failed call gives an exception report and an end but no
                // finished.
                PublicServices.this.eventHandler.Wsdl2CodeEndedRequest();
                if (result != null)
                    PublicServices.this.eventHandler.Wsdl2CodeFinished("GetSettings", result);
            }
        };
        GetSettingsTask.execute();
    }

    public SoapObject GetSettings(String token, String language) {
        return GetSettings(token, language, null);
    }

    /**
     * Gets settings. The request always sends the fixed registration token, not the given one.
     */
    public SoapObject GetSettings(String token, String language, List<HeaderProperty> headers)
    {
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = true;
        SoapObject request = new SoapObject("https://apps.example/WebServices/MobileAppsWebServices/","GetSettings");
        request.addProperty("regToken","YOUR_REG_TOKEN");
        request.addProperty("language", language);
        envelope.setOutputSoapObject(request);
        envelope.headerOut = new Element[1];
        envelope.headerOut[0] = buildAuthHeader();
        HttpTransportSE transport=new HttpTransportSE(url, timeOut);
        try{
            if (headers != null) {
                transport.call("https://apps.example/WebServices/MobileAppsWebServices/GetSettings", envelope, headers);
            } else {
                transport.call("https://apps.example/WebServices/MobileAppsWebServices/GetSettings", envelope);
            }
            return (SoapObject)envelope.bodyIn;
        }catch (Exception e) {
            if (eventHandler != null)
                eventHandler.Wsdl2CodeFinishedWithException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds an AuthHeader element in NAMESPACE holding one authKey child whose text is the key
     * from OCTEnv.
     */
    public Element buildAuthHeader() {
        Element authHeader = new Element().createElement(NAMESPACE, "AuthHeader");
        Element authKey = new Element().createElement(NAMESPACE, "authKey");
        authKey.addChild(org.kxml2.kdom.Node.TEXT, OCTEnv.getAuthKey());
        authHeader.addChild(org.kxml2.kdom.Node.ELEMENT, authKey);
        return authHeader;
    }

}
