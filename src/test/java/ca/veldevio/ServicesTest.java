/*
 * Exercises the SOAP service layer against the test services: MemberService preference reads and
 * writes, the PublicInfoService settings download, and MemberServices faults and network failures.
 * Reports captures every callback into one list in arrival order, so tests assert on the list size
 * and on the index of each expected report, waiting on the size for calls that finish later.
 * signInToken performs a real MemberLogin to get a token the services accept. reply builds a
 * hand-made envelope for feeding the handlers directly.
 */
package ca.veldevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import ca.veldevio.model.ApiError;
import ca.veldevio.model.MemberPreferences;
import ca.veldevio.model.Setting;
import ca.veldevio.service.MemberService;
import ca.veldevio.service.PublicInfoService;
import ca.veldevio.service.ResponseCallback;
import ca.veldevio.util.OCTPreferencesUtil;
import ca.veldevio.ws.MemberServices.IWsdl2CodeEvents;
import ca.veldevio.ws.MemberServices.MemberServices;
import ca.veldevio.ws.PublicServices.PublicServices;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.repackage.ksoap2.serialization.SoapObject;
import org.repackage.ksoap2.serialization.SoapPrimitive;
import org.robolectric.Robolectric;

public class ServicesTest extends AppTestCase {

    /** Records what a service reports. */
    static class Reports implements ResponseCallback, IWsdl2CodeEvents {
        /**
         * The list is shared by both callback interfaces. Success data, error resource ids, the
         * credentials marker string and exceptions all land here in call order, while the started
         * and ended request events add nothing.
         */
        final List<Object> got = new ArrayList<>();

        @Override public void success(Object data, String operation) { got.add(data); }

        /**
         * Only the status resource id is kept and the result text is dropped, so tests compare
         * against R.string ids.
         */
        @Override public void error(int statusRes, String result) { got.add(statusRes); }

        @Override public void errorCredentials() { got.add("credentials"); }

        @Override public void Wsdl2CodeFinished(String methodName, Object data) { got.add(data); }

        @Override public void Wsdl2CodeEndedRequest() { }

        @Override public void Wsdl2CodeStartedRequest() { }

        @Override public void Wsdl2CodeFinishedWithException(Exception ex) { got.add(ex); }
    }

    /**
     * Logs in with a code the test services accept, then reads the token from MemberLoginResult
     * and its oct child.
     */
    private static String signInToken() {
        SoapObject reply = new MemberServices(new Reports()).MemberLogin("code-519842", "E", "members-app", "B2C_1_members_signin", "n");
        SoapObject oct = (SoapObject) ((SoapObject) reply.getProperty("MemberLoginResult")).getProperty("oct");
        return oct.getPropertyAsString("regtoken");
    }

    /**
     * Builds the nesting a live reply has: an operation Response holding an operation Result
     * holding an oct object whose primitives come from id/value pairs, which must come in pairs.
     * For example, reply with GetSettings, errorcode and x gives GetSettingsResponse, then
     * GetSettingsResult, then oct with errorcode x.
     */
    private static SoapObject reply(String operation, String... fields) {
        SoapObject oct = new SoapObject("", "oct");
        for (int i = 0; i < fields.length; i += 2) {
            oct.addProperty(fields[i], new SoapPrimitive(fields[i + 1]));
        }
        return new SoapObject("", operation + "Response").addProperty(operation + "Result",
                new SoapObject("", operation + "Result").addProperty("oct", oct));
    }

    @Test
    public void memberPreferencesAreReadAndSavedAndABadValueIsAnApiError() {
        // The token saved as the login comes from a real sign-in, so the preference calls carry a
        // token the services accept.
        app().saveSuccessfulLogin(signInToken(), "519842");
        // A bare activity that has not been set up serves as the context the service takes.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        Reports reports = new Reports();
        MemberService service = new MemberService(activity, reports);

        // Writes login duration option 3 and notifications 0, then reads them back. The second
        // report shows 0 read as notifications off.
        service.setMemberPreferences(3, 0);
        // Each wait is on the report count, so the read starts only after the write has been
        // reported.
        waitFor("the saved preferences", () -> reports.got.size() == 1);
        service.getMemberPreferences();
        waitFor("the preferences", () -> reports.got.size() == 2);
        MemberPreferences preferences = (MemberPreferences) reports.got.get(1);
        assertEquals(3, preferences.getLoginDurationOption());
        assertEquals(false, preferences.isNotificationsEnabled());

        // Option 9 is refused and reported as an ApiError object rather than an error resource id.
        service.setMemberPreferences(9, 1);
        waitFor("the refusal", () -> reports.got.size() == 3);
        assertTrue(reports.got.get(2) instanceof ApiError);
    }

    @Test
    public void memberPreferencesReportInvalidCredentialsUnknownRepliesAndFailedCalls() {
        app().saveSuccessfulLogin("a-token-the-services-forgot", "519842");
        Reports reports = new Reports();
        MemberService service = new MemberService(Robolectric.buildActivity(Activity.class).get(), reports);
        service.getMemberPreferences();
        waitFor("the reply", () -> reports.got.size() == 1);
        // An unknown token ends in errorCredentials, recorded as the credentials string.
        assertEquals("credentials", reports.got.get(0));

        // The finished handler is called by hand with a response value it does not recognise, an
        // empty message and error code 0. It reports update_error.
        service.Wsdl2CodeFinished("GetMemberPreferences", reply("GetMemberPreferences", "response", "maybe", "message", "", "errorcode", "0"));
        assertEquals(R.string.update_error, reports.got.get(1));

        // With the services URL pointed at an address where calls fail, a new service's request is
        // also reported as update_error.
        System.setProperty("ca.veldevio.services.url", "http://127.0.0.1:9/");
        new MemberService(Robolectric.buildActivity(Activity.class).get(), reports).getMemberPreferences();
        waitFor("the failure", () -> reports.got.size() == 3);
        assertEquals(R.string.update_error, reports.got.get(2));
    }

    @Test
    public void publicInfoStoresAndReportsTheSettingsOrTheCredentialsError() {
        Reports reports = new Reports();
        PublicInfoService service = new PublicInfoService(reports);
        // A live GetSettings reply goes to the handler, which returns the parsed list and also
        // reports that same list.
        List<Setting> settings = service.handleDownloadSettingsResponse(new PublicServices().GetSettings("key", "E"));
        // One setting is kept for each entry of SETTINGS_RETURN.
        assertEquals(OCTConstants.SETTINGS_RETURN.length, settings.size());
        assertEquals(settings, reports.got.get(0));
        // The handler also stores the settings, so the redirect value can be read through
        // OCTPreferencesUtil afterwards.
        assertEquals("ca.veldevio://oauth/redirect", OCTPreferencesUtil.getSettingValue("RedirectUrl"));

        // An invalid-credentials error code yields null and a credentials report instead of a
        // list.
        assertNull(service.handleDownloadSettingsResponse(reply("GetSettings", "errorcode", OCTConstants.LOGIN_ERROR_CODE_INVALID_CREDENTIALS)));
        assertEquals("credentials", reports.got.get(1));
    }

    @Test
    public void serviceFaultsAndUnreachableServicesReachTheHandler() {
        Reports reports = new Reports();
        // A fault from the service makes the call return null and reaches the exception callback
        // with the fault text as its message.
        assertNull(new MemberServices(reports).GetMemberCertificate("a-token-the-services-forgot", "E"));
        assertEquals("Invalid credentials.", ((Exception) reports.got.get(0)).getMessage());

        // The two-argument constructor takes an explicit endpoint. A connection failure returns
        // null and reports an IOException.
        assertNull(new MemberServices(reports, "http://127.0.0.1:9/MemberServices.asmx").GetMemberCardData("t", "E"));
        assertTrue(reports.got.get(1) instanceof java.io.IOException);
    }
}
