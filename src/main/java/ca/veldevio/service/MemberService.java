/*
 * Fetches and saves a member's preferences through the SOAP client and turns each reply into a
 * ResponseCallback call. A get or set request is sent with the stored registration token and
 * language. The client later calls Wsdl2CodeFinished with the reply, which is routed by its root
 * element name. The reply is parsed into MemberPreferences on success, into an ApiError on fail,
 * or reported as an error otherwise. Invalid credentials short-circuit to errorCredentials.
 */
package ca.veldevio.service;

import android.app.Activity;

import ca.veldevio.OCTApplication;
import ca.veldevio.R;
import ca.veldevio.model.ApiError;
import ca.veldevio.model.MemberPreferences;
import ca.veldevio.util.OCTUtils;
import ca.veldevio.ws.MemberServices.IWsdl2CodeEvents;
import ca.veldevio.ws.MemberServices.MemberServices;

import java.util.Objects;

import org.repackage.ksoap2.serialization.SoapObject;

public class MemberService implements IWsdl2CodeEvents {

    /**
     * Operation names passed to callback.success, so the receiver can tell a get reply from a set
     * reply.
     */
    private static final String SET_MEMBER_PREFERENCES = "SetMemberPreferences";
    private static final String GET_MEMBER_PREFERENCES = "GetMemberPreferences";

    private static final String SUCCESS = "success";
    private static final String FAIL = "fail";

    private ResponseCallback callback;
    private Activity activity;

    /**
     * Built with this as its event sink, so every reply for this instance comes back through the
     * Wsdl2Code methods below.
     */
    private MemberServices memberServices = new MemberServices(this);

    public MemberService(Activity activity, ResponseCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void getMemberPreferences() {
        try {
            memberServices.GetMemberPreferencesAsync(OCTApplication.getInstance().getRegToken(),
                    OCTApplication.getInstance().getLanguage());
        } catch (Exception e) {
            // Only failures thrown while starting the request land here; failures during the call
            // go to Wsdl2CodeFinishedWithException.
            callback.error(R.string.update_error, "");
        }
    }

    public void setMemberPreferences(int loginDurationID, int notifications) {
        try {
            memberServices.SetMemberPreferencesAsync(OCTApplication.getInstance().getRegToken(),
                    loginDurationID, notifications, OCTApplication.getInstance().getLanguage());
        } catch (Exception e) {
            callback.error(R.string.update_error, "");
        }
    }

    @Override
    public void Wsdl2CodeFinished(String methodName, Object data) {

        SoapObject rootProp = (SoapObject) data;

        // A root name other than these two cases falls through with no callback at all.
        switch (rootProp.getName()) {
            case "GetMemberPreferencesResponse":
                parseMemberPreferencesResponse(rootProp, GET_MEMBER_PREFERENCES);
                break;
            case "SetMemberPreferencesResponse":
                parseMemberPreferencesResponse(rootProp, SET_MEMBER_PREFERENCES);
                break;
        }
    }

    /**
     * Parse the response for get/set member preferences.
     *
     * @param rootProp The response's root property.
     * @param operation Whether this is a get or a set request.
     */
    private void parseMemberPreferencesResponse(SoapObject rootProp, String operation) {

        String result = "";

        // Set replies wrap the data in SetMemberPreferencesResult and get replies in
        // GetMemberPreferencesResult; the oct element is read from either one.
        SoapObject resultProp = operation.equals(SET_MEMBER_PREFERENCES)
                ? (SoapObject) rootProp.getPropertySafely("SetMemberPreferencesResult")
                : (SoapObject) rootProp.getPropertySafely("GetMemberPreferencesResult");

        SoapObject ocProp = (SoapObject) resultProp.getPropertySafely("oct");

        if (OCTUtils.isInvalidCredentialsResponse(ocProp)) {
            callback.errorCredentials();
            return;
        }

        String response = ocProp.getPropertyAsString("response");
        String message = ocProp.getPropertyAsString("message");
        String errorcodeStr = ocProp.getPrimitivePropertyAsString("errorcode");
        // Parsed before the response is checked, so every reply, success included, needs a numeric
        // errorcode or this throws NumberFormatException.
        int errorcodeInt = Integer.parseInt(errorcodeStr);

        // Matching ignores case, so "SUCCESS" counts too; a successful set reply is parsed for
        // preferences just as a get reply is.
        if (SUCCESS.equalsIgnoreCase(response)) {
            MemberPreferences memberPreferences = parseMemberPreferencesResult(ocProp);
            callback.success(memberPreferences, operation);
        } else if (FAIL.equalsIgnoreCase(response)) {
            ApiError apiError = new ApiError(message, errorcodeInt);
            callback.success(apiError, operation);
        } else {
            // result is still empty here, so the receiver gets the error message resource with no
            // extra text.
            callback.error(R.string.update_error, result);
        }
    }

    /**
     * Parse member preferences from the response.
     *
     * @param root The response's "oct" property.
     * @return The parsed member preferences, or null if parsing failed.
     */
    private MemberPreferences parseMemberPreferencesResult(SoapObject root) {
        MemberPreferences memberPreferences = null;

        try {
            int durationID;
            int notifications;

            String durationIDStr = root.getPrimitivePropertySafelyAsString("durationID");
            // An empty string maps to 0; for example "3" gives 3, while "abc" throws and the parse
            // ends with null.
            durationID = Objects.equals(durationIDStr, "") ? 0 : Integer.parseInt(root.getPrimitivePropertySafelyAsString("durationID"));

            String notificationStr = root.getPrimitivePropertySafelyAsString("notifications");
            notifications = Objects.equals(notificationStr, "") ? 0 : Integer.parseInt(root.getPrimitivePropertySafelyAsString("notifications"));

            // Only 1 means enabled: "1" gives true, while "0", "2" or an empty value give false.
            memberPreferences = new MemberPreferences(durationID, (notifications == 1));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Returning from finally discards any exception, so a failed parse reaches the caller
            // as null and callback.success then receives null.
            return memberPreferences;
        }
    }

    @Override
    public void Wsdl2CodeEndedRequest() {
        /* Do nothing */
    }

    /**
     * A call that fails on the way is reported as an error, on the main thread as the replies are.
     */
    @Override
    public void Wsdl2CodeFinishedWithException(Exception ex) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.error(R.string.update_error, "");
            }
        });
    }

    @Override
    public void Wsdl2CodeStartedRequest() {
        /* Do nothing */
    }
}
