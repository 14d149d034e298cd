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
            // The entry is found by its whole id at the start of an entry, so an id inside another
            // id or inside a value is not taken for it; an unknown id has no value.
            firstPos = (";" + settingStr).indexOf(";" + id + ":");
            if (firstPos < 0) {
                return null;
            }
            String tmp = settingStr.substring(firstPos);
            // The last setting has no trailing ';'
            if(!id.equals(OCTConstants.SETTINGS_RETURN[OCTConstants.SETTINGS_RETURN.length - 1])) {
                firstPos = tmp.indexOf(";");
                tmp = tmp.substring(0, firstPos);
            }
            // Limit 2 keeps any ':' inside the value.
            String[] splitted = tmp.split(":", 2);

            if(splitted.length > 1) {
                propertyValue = splitted[1];
            }
        }

        return propertyValue;
    }
}
