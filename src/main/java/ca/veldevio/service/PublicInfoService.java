/*
 * Turns a GetSettings SOAP reply into a list of Setting objects, saves them to preferences and
 * passes them to the callback. The client delivers replies to Wsdl2CodeFinished, which routes
 * GetSettingsResponse to the parser. A failed call becomes an error callback.
 */
package ca.veldevio.service;

import ca.veldevio.OCTConstants;
import ca.veldevio.R;
import ca.veldevio.model.Setting;
import ca.veldevio.util.OCTPreferencesUtil;
import ca.veldevio.util.OCTUtils;
import ca.veldevio.ws.PublicServices.IWsdl2CodeEvents;
import ca.veldevio.ws.PublicServices.PublicServices;

import java.util.ArrayList;
import java.util.List;

import org.repackage.ksoap2.serialization.SoapObject;

public class PublicInfoService implements IWsdl2CodeEvents {
    private static final String SUCCESS = "success";
    private static final String FAIL = "fail";

    private PublicServices publicServices = new PublicServices(this);

    private ResponseCallback callback;

    public PublicInfoService(ResponseCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns null on invalid credentials, an empty list when the response is not success, and
     * otherwise the parsed list; the caller here ignores the value.
     */
    public List<Setting> handleDownloadSettingsResponse(SoapObject rootProp) {
        List<Setting> settingsList = new ArrayList<>();
        SoapObject resultProp = (SoapObject) rootProp.getPropertySafely("GetSettingsResult");
        SoapObject ocProp = (SoapObject) resultProp.getPropertySafely("oct");
        if (OCTUtils.isInvalidCredentialsResponse(ocProp)) {
            callback.errorCredentials();
            return null;
        }

        String response = OCTUtils.getSoapPrimitiveString(ocProp, "response");
        // Matching is case-sensitive, so "Success" falls to the else branch.
        if (SUCCESS.equals(response)) {
            int count = ocProp.getPropertyCount();
            // Children 0 through count minus 4 are read as settings and the last three are
            // skipped; with 10 children, indices 0 to 6 give seven settings. Index i also picks
            // the id from OCTConstants.SETTINGS_RETURN, which needs at least count minus 3
            // entries.
            for (int i = 0; i < count - 3; i++) {
                Setting setting = new Setting();
                SoapObject soapObject = (SoapObject) ocProp.getProperty(i);
                setting.setValue(soapObject.getPrimitivePropertySafelyAsString("value"));
                setting.setId(OCTConstants.SETTINGS_RETURN[i]);
                settingsList.add(setting);
            }
            OCTPreferencesUtil.setSettings(settingsList);
            callback.success(settingsList, "Settings");
        } else {
            // Any non-success response is reported as a credentials error, not a general error.
            callback.errorCredentials();
        }

        return settingsList;
    }

    @Override
    public void Wsdl2CodeFinished(String methodName, Object data) {
        SoapObject rootProp = (SoapObject) data;
        switch (rootProp.getName()) {
            case "GetSettingsResponse":
                handleDownloadSettingsResponse(rootProp);
                break;
        }
    }

    @Override
    public void Wsdl2CodeFinishedWithException(Exception ex) {
        callback.error(R.string.ScreenPersonalInfo_Error_Message_address_can_not_check, "");
    }

    @Override
    public void Wsdl2CodeEndedRequest() {
    }

    @Override
    public void Wsdl2CodeStartedRequest() {
    }
}
