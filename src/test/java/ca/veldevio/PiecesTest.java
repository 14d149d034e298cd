/*
 * Unit checks for small shared helpers: settings looked up by id, locale-driven addresses built by
 * OCTEnv, a width-capped linear layout, OCTUtils text and date utilities, and readers for SOAP
 * replies. The store helper writes settings through OCTPreferencesUtil, so later lookups and the
 * OCTEnv builders in the same test see them. Several tests change the JVM default locale, so each
 * URL assertion depends on the setDefault call made just before it.
 */
package ca.veldevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.AttributeSet;
import android.view.View;

import ca.veldevio.activities.common.MaxWidthLinearLayout;
import ca.veldevio.model.Setting;
import ca.veldevio.util.OCTPreferencesUtil;
import ca.veldevio.util.OCTUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.repackage.ksoap2.serialization.SoapObject;
import org.repackage.ksoap2.serialization.SoapPrimitive;
import org.robolectric.Robolectric;

public class PiecesTest extends AppTestCase {

    /**
     * Takes id/value pairs flattened into one varargs array: an even index is an id and the next
     * index is its value, so callers must pass an even count. The whole list goes to setSettings
     * in one call.
     */
    private static void store(String... idsAndValues) {
        List<Setting> settings = new ArrayList<>();
        for (int i = 0; i < idsAndValues.length; i += 2) {
            Setting setting = new Setting();
            setting.setId(idsAndValues[i]);
            setting.setValue(idsAndValues[i + 1]);
            settings.add(setting);
        }
        OCTPreferencesUtil.setSettings(settings);
    }

    @Test
    public void settingsAreFoundByTheirWholeIdAndAnUnknownIdHasNoValue() {
        // Asserted before any store call: with no settings written, the lookup yields null.
        assertNull(OCTPreferencesUtil.getSettingValue("ClientID"));
        // The first value contains the text ClientID inside a query string, so the asserts that
        // follow show the lookup matches the id field and not text inside some value.
        store("AuthEndpoint", "https://signin.example/a?ClientID=app", "ClientID", "app:1", "VideosUrlFrench", "https://v.example/fr");
        assertEquals("app:1", OCTPreferencesUtil.getSettingValue("ClientID"));
        assertEquals("https://v.example/fr", OCTPreferencesUtil.getSettingValue("VideosUrlFrench"));
        assertNull(OCTPreferencesUtil.getSettingValue("Unknown"));
        // A prefix of a stored id does not match, so lookup uses the whole id.
        assertNull(OCTPreferencesUtil.getSettingValue("Client"));
    }

    @Test
    public void urlsFollowTheLanguageAndPreferTheDownloadedSetting() {
        // With a Canadian French locale and nothing stored, both certificate addresses carry the
        // fr-CA tag, and only the view address adds the mobile flag.
        Locale.setDefault(Locale.CANADA_FRENCH);
        assertEquals("https://www.regulator.example/findateacher/memberinfo?memberid=42&sc_lang=fr-CA&mobile=yes",
                OCTEnv.getCertificateViewURL("42"));
        assertEquals("https://www.regulator.example/findateacher/memberinfo?memberid=42&sc_lang=fr-CA",
                OCTEnv.getCertificateShareURL("42"));
        // Once stored, the setting for the current language wins over the built-in address, and
        // its ## placeholder is replaced by the member id. For example, ##&fr with 42 becomes
        // 42&fr.
        store("MemberInfoUrlEnglish", "https://m.example/?id=##&en", "MemberInfoUrlFrench", "https://m.example/?id=##&fr", "VideosUrlFrench", "v");
        assertEquals("https://m.example/?id=42&fr", OCTEnv.getCertificateViewURL("42"));
        Locale.setDefault(Locale.CANADA);
        assertEquals("https://m.example/?id=42&en", OCTEnv.getCertificateViewURL("42"));
        // No stored setting matches the website, so the built-in English address is used.
        assertEquals("https://www.regulator.example/?sc_lang=en", OCTEnv.getCollegeWebsiteUrl());
        // French with a Belgian country still gives the English website address.
        Locale.setDefault(new Locale("fr", "BE"));
        assertEquals("https://www.regulator.example/?sc_lang=en", OCTEnv.getCollegeWebsiteUrl());
    }

    @Test
    public void maxWidthLinearLayoutCapsItsWidth() {
        // maxWidth is given as 100px, so the cap is in raw pixels. The exact 500 width spec
        // exceeds it, and the measured width comes out at 100.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.maxWidth, "100px").build();
        MaxWidthLinearLayout layout = new MaxWidthLinearLayout(app(), attrs);
        layout.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        assertEquals(100, layout.getMeasuredWidth());
        // Built without attributes, no cap applies, and the exact 500 spec passes through
        // unchanged.
        MaxWidthLinearLayout uncapped = new MaxWidthLinearLayout(app());
        uncapped.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        assertEquals(500, uncapped.getMeasuredWidth());
    }

    @Test
    public void textAndDateHelpers() {
        // The first \h opens a font tag coloured with the int argument, the second \h closes it,
        // and \r becomes a br tag.
        assertEquals("a<font color='5'>b</font>c<br/>d", OCTUtils.getHtmlString("a\\hb\\hc\\rd", 5));
        // Only the digits are kept; brackets, spaces and the dash are dropped.
        assertEquals("5551234567", OCTUtils.getNumbers("(555) 123-4567"));
        // Calendar.set leaves the time of day as it was, which does not matter because only the
        // year, month and day are formatted.
        Calendar march5 = Calendar.getInstance();
        march5.set(2021, Calendar.MARCH, 5);
        assertEquals("2021-03-05", OCTUtils.parseDateStringyyyyMMdd(march5.getTime()));
        Calendar january30 = Calendar.getInstance();
        january30.set(2021, Calendar.JANUARY, 30);
        // Adding 5 days to the 30th of a 31-day month crosses the month end and lands on the 4th,
        // so dateSinceDate rolls over into the next month.
        assertEquals("2021-02-04", OCTUtils.parseDateStringyyyyMMdd(OCTUtils.dateSinceDate(january30.getTime(), 5)));
        // Text after a matched pattern is ignored, while text that does not fit the pattern yields
        // null rather than an exception.
        assertEquals("2021-03-05", OCTUtils.parseDateStringyyyyMMdd(OCTUtils.stringToDate("2021-03-05 trailing", "yyyy-MM-dd")));
        assertNull(OCTUtils.stringToDate("not a date", "yyyy-MM-dd"));
        // A single space counts as empty, so whitespace-only text fails the check.
        assertFalse(OCTUtils.isNotNullOrEmpty(" "));
        assertTrue(OCTUtils.isNotNullOrEmpty("x"));
        assertEquals("<![CDATA[<b>x</b>]]>", OCTUtils.makeXml2CData("<b>x</b>"));
    }

    @Test
    public void soapHelpersReadPrimitivesAndTheCriticalUpdateCode() {
        // getSoapPrimitiveString returns null both for a property that is an object rather than a
        // primitive and for a missing property, as the asserts below show.
        SoapObject oct = new SoapObject("", "oct")
                .addProperty("flag", new SoapPrimitive("1"))
                .addProperty("nested", new SoapObject("", "nested"))
                .addProperty("errorcode", new SoapPrimitive(OCTConstants.ERROR_CODE_CRITICAL_UPDATE.toString()));
        // The primitive 1 reads as true.
        assertTrue(OCTUtils.getSoapPrimitiveBoolean(oct, "flag"));
        assertNull(OCTUtils.getSoapPrimitiveString(oct, "nested"));
        assertNull(OCTUtils.getSoapPrimitiveString(oct, "absent"));
        // An errorcode equal to the critical-update constant flags the update, and the same reply
        // is not taken as an invalid-credentials response.
        assertTrue(OCTUtils.isCriticalUpdateAvailable(oct));
        assertFalse(OCTUtils.isInvalidCredentialsResponse(oct));
        // The language is reported as a one-letter code, E here.
        assertEquals("E", OCTUtils.getSystemLanguage());
    }
}
