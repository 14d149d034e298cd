package ca.veldevio.util;

import android.content.Context;
import android.content.SharedPreferences;

import ca.veldevio.OCTApplication;
import ca.veldevio.OCTConstants;
import ca.veldevio.model.Setting;

import java.util.List;

/**
 * Stores all settings as one string under a single preferences key, in the form
 * "id:value;id:value" with no trailing separator.
 */
public class OCTPreferencesUtil {
    private static final String SETTINGS_PREF = "setting_pref";
    private static final String SETTINGS_KEY = "settings_key";

    public static void setSettings(List<Setting> settings) {
        StringBuilder sb = new StringBuilder();
        for(Setting setting : settings) {
            sb.append(setting.getId()).append(":").append(setting.getValue()).append(";");
        }

        // Drops the final ';' so the last entry ends the string; an empty list stores "".
        if(sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        SharedPreferences.Editor editor = OCTApplication.getInstance().getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE).edit();
        editor.putString(SETTINGS_KEY, sb.toString());
        editor.apply();
    }

    public static String getSettingValue(String id) {
        String propertyValue = null;

        SharedPreferences preferences = OCTApplication.getInstance().getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE);
        String settingStr = preferences.getString(SETTINGS_KEY,"");

        if(settingStr.length() > 0) {
            int firstPos = 0;
            // A match at index 0 and no match both start from 0, so an unknown id reads the first
            // entry.
            firstPos = settingStr.indexOf(id) > 0 ? settingStr.indexOf(id) : 0;
            String tmp = settingStr.substring(firstPos);
            // The last setting has no trailing ';'
            if(!id.equals(OCTConstants.SETTINGS_RETURN[OCTConstants.SETTINGS_RETURN.length - 1])) {
                firstPos = tmp.indexOf(";");
                tmp = tmp.substring(0, firstPos);
            }
            // Limit 2 keeps any ':' inside the value; an entry with no ':' gives one element and
            // splitted[1] throws.
            String[] splitted = tmp.split(":", 2);

            if(splitted.length > 0) {
                propertyValue = splitted[1];
            }
        }

        return propertyValue;
    }
}
