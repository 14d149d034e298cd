/*
 * Static helpers shared across the app: choosing and saving the display language, checking network
 * and SIM state, reading fields out of SOAP responses, showing standard dialogs, formatting and
 * shifting dates, and small string, HTML and stream conversions. The methods keep no state of
 * their own; the language chosen in setAppLanguage is saved under "oct_app_language" in the
 * "ca.veldevio" preferences and read back there when no language is passed. The SOAP checks all go
 * through getSoapPrimitiveString, so a missing or non-primitive field reads as null.
 */
package ca.veldevio.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import ca.veldevio.OCTApplication;
import ca.veldevio.OCTConstants;
import ca.veldevio.OCTEnv;
import ca.veldevio.R;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

import org.repackage.ksoap2.serialization.SoapObject;
import org.repackage.ksoap2.serialization.SoapPrimitive;
import org.xmlpull.v1.XmlSerializer;

public class OCTUtils {

    /**
     * Passed unchanged to both the crash and the update registration calls.
     */
    private static final String HOCKEY_APP_ID = "YOUR_HOCKEYAPP_APP_ID";

    public static String getSystemLanguage() {
        String systemLanguage = Locale.getDefault().getLanguage();
        // The test is a substring match on the lowercased code, so "fr" gives "F" and "en" gives
        // "E"; every other code without an f falls back to "E".
        if(systemLanguage != null && systemLanguage.toLowerCase().contains("f")) {
            return "F";
        }
        return "E";
    }

    /**
     * A null lang reuses the saved choice, or the device default language when none is saved. The
     * activity must contain the toolbar with its logout view and all five bottom navigation items,
     * since each findViewById result is used without a null check.
     */
    public static void setAppLanguage(String lang, Activity activity) {
        if (lang == null) {
            SharedPreferences prefs = activity.getSharedPreferences("ca.veldevio", Context.MODE_PRIVATE);
            lang = prefs.getString("oct_app_language", Locale.getDefault().getLanguage());
        }

        // The resources configuration is updated before any text is fetched, so the getText calls
        // below return strings for the new locale.
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);

        Resources resources = activity.getResources();

        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, displayMetrics);

        SharedPreferences prefs = activity.getSharedPreferences("ca.veldevio", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("oct_app_language", lang);
        editor.apply();

        OCTApplication.getInstance().loadSystemLanguage();
        // Views already on screen keep their old text after a locale change, so the toolbar and
        // navigation titles are reset by hand here.
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        TextView logoutItem = toolbar.findViewById(R.id.logout);
        logoutItem.setText(R.string.DrawerLeft_Logout_Text);

        BottomNavigationItemView newsBottomNav = activity.findViewById(R.id.navigation_news);
        newsBottomNav.setTitle(activity.getText(R.string.title_activity_news));
        BottomNavigationItemView resourceBottomNav = activity.findViewById(R.id.navigation_resources);
        resourceBottomNav.setTitle(activity.getText(R.string.title_resources));
        BottomNavigationItemView homeNav = activity.findViewById(R.id.navigation_home);
        homeNav.setTitle(activity.getText(R.string.title_home));
        BottomNavigationItemView profileNav = activity.findViewById(R.id.navigation_profile);
        profileNav.setTitle(activity.getText(R.string.title_profile));
        BottomNavigationItemView contactNav = activity.findViewById(R.id.navigation_contact);
        contactNav.setTitle(activity.getText(R.string.title_activity_contact_us));

    }

    public static boolean isLastLoginExpired(Date lastLoginDate) {
        if(lastLoginDate == null)
            return true;

        long dateDiff = (new Date()).getTime() - lastLoginDate.getTime();

        //1471228928 ms is about 17 days
        return dateDiff > 1471228928L;
    }

    /**
     * True only when an active network exists and reports itself connected; a connecting network
     * counts as unavailable.
     */
    public static boolean isNetworkAvailable(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static void displayNoInternetAccessError(Context activity) {
        Toast.makeText(activity, R.string.you_need_internet_error, Toast.LENGTH_LONG).show();
    }

    /**
     * Comparing from the constant side makes a null or missing errorcode read as false.
     */
    public static boolean isInvalidCredentialsResponse(SoapObject soapObject){
        if (soapObject == null)
            return false;

        String soapLoginresult = getSoapPrimitiveString(soapObject, "errorcode");
        return OCTConstants.LOGIN_ERROR_CODE_INVALID_CREDENTIALS.equals(soapLoginresult);
    }

    /**
     * TextUtils.equals accepts null, so a response without an errorcode gives false.
     */
    public static boolean isCriticalUpdateAvailable(SoapObject soapObject){
        if (soapObject == null)
            return false;

        String errorCode = getSoapPrimitiveString(soapObject, "errorcode");
        return TextUtils.equals(OCTConstants.ERROR_CODE_CRITICAL_UPDATE.toString(), errorCode);
    }

    /**
     * The dialog cannot be dismissed by the user, so the caller must keep the returned dialog and
     * dismiss it itself.
     */
    public static ProgressDialog displayProgressBar(Context context) {
        ProgressDialog loginProgressBar = new ProgressDialog(context);
        loginProgressBar.setMessage(OCTApplication.getInstance().getResources().getString(R.string.please_wait));
        loginProgressBar.setCancelable(false);
        loginProgressBar.show();
        return loginProgressBar;
    }

    public static String getSoapPrimitiveString(SoapObject info, String name) {
        String propertyValue = null;

        try {
            Object property = info.getPropertySafely(name);
            // Only a property whose class is exactly SoapPrimitive yields a value; a nested
            // SoapObject gives null, and a null property throws on getClass and is caught, also
            // giving null.
            if (SoapPrimitive.class.equals(property.getClass())) {
                SoapPrimitive primitive = (SoapPrimitive) property;
                propertyValue = primitive.toString();
            }
        }
        catch (Exception e) {
        }

        return propertyValue;
    }

    public static boolean getSoapPrimitiveBoolean(SoapObject info, String name) {
        boolean result = false;

        try{
            Object property = info.getPropertySafely(name);
            if (SoapPrimitive.class.equals(property.getClass())) {
                SoapPrimitive primitive = (SoapPrimitive) property;
                // "True" in any case or "1" mean true; "yes", "0", a missing field or any
                // exception all give false.
                result = "True".equalsIgnoreCase(primitive.toString()) || "1".equals(primitive.toString());
            }
        }
        catch (Exception e){
        }

        return result;
    }

    /**
     * French gets the fixed sc_lang query; every other language gets the suffix supplied by
     * OCTEnv.
     */
    public static String getMultilingualURL(String url) {
        if ("F".equals(OCTApplication.getInstance().getLanguage())) {
            url += "?sc_lang=fr-ca";
        } else {
            url += OCTEnv.getExternalUrlAppendEnglish();
        }
        return url;
    }

    public static boolean isTelephonyEnabled(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A null manager or any SIM state other than ready, such as absent or locked, gives false.
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * Hockey app implementation
     */
    public static void checkForCrashes(Context context){
        CrashManager.register(context, HOCKEY_APP_ID);
    }

    /**
     * Unlike crash registration this needs an Activity, not just a Context.
     */
    public static void checkForUpdates(Activity activity) {
        UpdateManager.register(activity, HOCKEY_APP_ID);
    }

    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;

        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            view = listAdapter.getView(i, null, listView);
            // Measure specs of 0 are UNSPECIFIED, so each row reports its natural height; each row
            // is built fresh because no convertView is passed.
            view.measure(0, 0);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit between rows, so n rows add n-1 divider heights; with 3 rows of 50 and a
        // divider of 2, the height is 154. An empty list is 0 high.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
        listView.setLayoutParams(params);
    }

    /**
     * Only "" and a single space count as empty; two spaces or a tab pass as non-empty.
     */
    public static boolean isNotNullOrEmpty(String string) {
        return string != null && !string.equals("") && !string.equals(" ");
    }

    public static Intent getPdfFileIntent(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK lets the intent be started from a non-Activity context such as the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromFile(new File(path));
        intent.setDataAndType(uri, "application/pdf");
        return intent;
    }

    public static String getRawResourcePath(String packageName, int id) {
        return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + packageName + "/" + id;
    }

    /**
     * Reads byte by byte until end of stream; the caller still owns and must close the input
     * stream, and any read error gives null instead of partial data.
     */
    public static byte[] InputStreamToByte(InputStream is) {

        try{
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            int i;
            while ((i = is.read()) != -1){
                bo.write(i);
            }
            byte[] bytes = bo.toByteArray();
            bo.close();
            return bytes;
        }catch (Exception e){
            return null;
        }
    }

    public static String makeXml2CData(String htmlStr) {
        XmlSerializer xmlSerializer = android.util.Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            xmlSerializer.setOutput(writer);
            // The whole input becomes one CDATA section, so markup inside it is kept as text
            // rather than parsed.
            xmlSerializer.cdsect(htmlStr);
            xmlSerializer.endDocument();
        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            // On failure the text written so far, possibly empty, is still returned.
            e.printStackTrace();
        }
        return writer.toString();
    }

    public static String parseDateStringyyyyMMdd(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        String year = String.valueOf(cal.get(Calendar.YEAR));
        // Calendar months start at 0, so MONTH 2 becomes "3" and is padded to "03"; day 5 becomes
        // "05" while day 12 stays "12".
        String month = String.valueOf(cal.get(Calendar.MONTH) + 1);
        String day = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
        String dateString;

        if (month.length() == 1)
            dateString = year + "-" + "0" + month;
        else
            dateString = year + "-" + month;

        if (day.length() == 1)
            dateString = dateString + "-" + "0" + day;
        else
            dateString = dateString + "-" + day;

        return dateString;
    }

    public static String parseDateStringMMMdd_yyyy(Date date) {
        // MMMM gives the full month name in the device language and dd pads the day to two digits.
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault());
        return sdf.format(date);
    }

    public static Date stringToDate(String dateString, String format) {
        if (dateString == null) return null;

        ParsePosition pos = new ParsePosition(0);
        SimpleDateFormat simpledateformat = new SimpleDateFormat(format, Locale.getDefault());
        // The ParsePosition form returns null on text it cannot parse instead of throwing, and
        // text left after a valid date is ignored.
        return simpledateformat.parse(dateString, pos);
    }

    public static Date today() {
        return new Date(System.currentTimeMillis());
    }

    public static Date dateSinceDate(Date today, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(today);
        // Calendar is lenient by default, so overflow rolls into the next month: day 30 plus 5 in
        // a 31-day month gives day 4 of the next month, and negative days go back.
        cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + days );
        return cal.getTime();
    }

    public static String getHtmlString(String sourceStr, int color) {
        // The regex matches a literal backslash followed by h, so "a\hb\hc" splits into a, b, c.
        String[] split = sourceStr.split("\\\\h");

        String htmlString = "";
        for (int i = 0; i < split.length; i++) {
            // Pieces at odd positions lie between a pair of markers and are the ones colored; with
            // color 255, "a\hb\hc" becomes "a<font color='255'>b</font>c", the color written as a
            // decimal int.
            if (i % 2 == 0) {
                htmlString += split[i];
            } else {
                htmlString += "<font color='"+color+"'>" + split[i] + "</font>";
            }
        }

        // These replace the literal two-character text backslash-r and the text "/r/n", not real
        // control characters.
        htmlString = htmlString.replace("\\r", "<br/>");
        htmlString = htmlString.replace("/r/n", "<br/>");

        return htmlString;
    }

    public static String getNumbers(String content) {
        // Every non-digit is removed, so "A1-B2 3" gives "123" and text with no digits gives "".
        Pattern p = Pattern.compile("[^0-9]");
        Matcher m = p.matcher(content);
        return m.replaceAll("").trim();
    }

    public static void showNoInternetAlert(Context context) {
        // Not cancelable, so only the OK button closes the alert.
        new AlertDialog.Builder(context)
                .setMessage(R.string.you_need_internet_error)
                .setTitle(R.string.error)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }
}
