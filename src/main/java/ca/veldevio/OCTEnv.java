/*
 * Builds the service endpoints, auth key and localized web page addresses that the rest of the app
 * opens. environment, fixed at Prod here, selects the SOAP service base, the auth key and an
 * English query suffix. The page getters pick a French or English settings key from the default
 * Locale, read it through OCTPreferencesUtil and fall back to a built-in address when the lookup
 * gives null. getVotingUrl has no fallback and getCollegeWebsiteUrl reads no setting. Nothing is
 * cached, so a changed locale or newly stored settings show up on the next call.
 */
package ca.veldevio;

import ca.veldevio.util.OCTPreferencesUtil;

import java.util.Locale;

public class OCTEnv {
	/**
	 * The single switch read by isInProduction, the endpoint base, getAuthKey and
	 * getExternalUrlAppendEnglish; nothing in this class reassigns it, so all of them give their
	 * Prod answer.
	 */
	private static Environment environment = Environment.Prod;

	private enum Environment {
		Test,
		Prod
	}

	/**
	 * True only while environment is Prod, which is the only value this class ever gives it.
	 */
	public static boolean isInProduction(){
		return environment == Environment.Prod;
	}

	/**
	 * When the property is set it overrides both environments and is returned unchanged, so it has
	 * to end with a slash: the callers append the file name directly, so a base ending in "/ws/"
	 * yields "/ws/MemberServices.asmx".
	 */
	private static String getServicesEndpointUrl(){
		// A run without the real services points both at a stand-in with this system property.
		if ( System.getProperty("ca.veldevio.services.url") != null )
			return System.getProperty("ca.veldevio.services.url");
		if ( environment.equals(Environment.Prod) )
			return "https://apps.regulator.example/webservices/mobileappwebservicesv11s3/";
		else
			return "https://testmobileapp.regulator.example/webservices/mobileappswebservicesv11s3crm/";
	}

	public static String getPublicServicesUrl(){
		return getServicesEndpointUrl() + "PublicServices.asmx";
	}

	public static String getMemberServicesUrl(){
		return getServicesEndpointUrl() + "MemberServices.asmx";
	}

	/**
	 * Chosen by environment alone; setting the services system property changes the endpoint but
	 * not this key.
	 */
	public static String getAuthKey() {
		if ( environment.equals(Environment.Prod) )
			return "YOUR_PROD_AUTH_KEY";
		else
			return "YOUR_TEST_AUTH_KEY";
	}

	/**
	 * Gives a query suffix for English pages: nothing in Prod, a language parameter in Test. As it
	 * starts with '?', it only forms a valid query on an address that has no query yet.
	 */
	public static String getExternalUrlAppendEnglish() {
		if ( environment.equals(Environment.Prod) ) {
			return "";
		} else {
			return "?sc_lang=en-ca";
		}
	}

	/**
	 * Each URL getter below returns the French variant for French locales and the English one otherwise,
	 * preferring the downloaded setting over the built-in default.
	 */

	public static String getVotingUrl() {
		// French is chosen when the default locale is the very CANADA_FRENCH or FRENCH instance,
		// or prints as fr_FR or fr_CA; any other locale, for example fr_BE or en_CA, takes the
		// English branch. Every getter below repeats this test.
		if (Locale.getDefault() == Locale.CANADA_FRENCH
				|| Locale.getDefault() == Locale.FRENCH
				|| Locale.getDefault().toString().equals("fr_FR")
				|| Locale.getDefault().toString().equals("fr_CA")) {
			// Unlike the getters below there is no built-in address, so the result is whatever
			// getSettingValue returns for the key, including before any settings have been stored.
			return OCTPreferencesUtil.getSettingValue("EvoteUrlFrench");
		}
		return OCTPreferencesUtil.getSettingValue("EvoteUrlEnglish");
	}

	public static String getAdvisoriesUrl() {
		if (Locale.getDefault() == Locale.CANADA_FRENCH
				|| Locale.getDefault() == Locale.FRENCH
				|| Locale.getDefault().toString().equals("fr_FR")
				|| Locale.getDefault().toString().equals("fr_CA")) {
			// getSettingValue is read twice, once for the null test and once for the value; a
			// stored setting always wins, and the literal is used only when the lookup gives null.
			return OCTPreferencesUtil.getSettingValue("ProAdvUrlUrlFrench") != null ? OCTPreferencesUtil.getSettingValue("ProAdvUrlUrlFrench") : "https://www.regulator.example/resources/categories/professional-advisories?mobile=yes&sc_lang=fr-CA";
		}
		return OCTPreferencesUtil.getSettingValue("ProAdvUrlEnglish") != null ? OCTPreferencesUtil.getSettingValue("ProAdvUrlEnglish") :  "https://www.regulator.example/resources/categories/professional-advisories?mobile=yes";
	}

	public static String getLibraryUrl() {
		if (Locale.getDefault() == Locale.CANADA_FRENCH
				|| Locale.getDefault() == Locale.FRENCH
				|| Locale.getDefault().toString().equals("fr_FR")
				|| Locale.getDefault().toString().equals("fr_CA")) {
			return OCTPreferencesUtil.getSettingValue("LibraryUrlFrench") != null ? OCTPreferencesUtil.getSettingValue("LibraryUrlFrench"): "https://library.regulator.example/client/fr_FR/testfr";
		}
		return OCTPreferencesUtil.getSettingValue("LibraryUrlEnglish") != null ? OCTPreferencesUtil.getSettingValue("LibraryUrlEnglish") : "https://library.regulator.example/client/en_GB/defaultCAS";
	}

	public static String getEservicesUrl() {
		if (Locale.getDefault() == Locale.CANADA_FRENCH
				|| Locale.getDefault() == Locale.FRENCH
				|| Locale.getDefault().toString().equals("fr_FR")
				|| Locale.getDefault().toString().equals("fr_CA")) {
			return OCTPreferencesUtil.getSettingValue("EservicesUrlFrench") != null ? OCTPreferencesUtil.getSettingValue("EservicesUrlFrench") :"https://www.regulator.example/eservices/home?mobile=yes&sc_lang=fr-CA";
		}
		return OCTPreferencesUtil.getSettingValue("EservicesUrlEnglish")!= null? OCTPreferencesUtil.getSettingValue("EservicesUrlEnglish") : "https://www.regulator.example/eservices/home?mobile=yes&sc_lang=en";
	}

	public static String getNewsURL() {
		if ( Locale.getDefault() == Locale.CANADA_FRENCH || Locale.getDefault() == Locale.FRENCH
				|| Locale.getDefault().toString().equals("fr_FR") || Locale.getDefault().toString().equals("fr_CA") ) {
			return OCTPreferencesUtil.getSettingValue("NewsUrlFrench")!= null ? OCTPreferencesUtil.getSettingValue("NewsUrlFrench") : "https://www.regulator.example/public/media/announcements?mobile=yes&sc_lang=fr-CA";
		} else {
			return OCTPreferencesUtil.getSettingValue("NewsUrlEnglish")!= null ? OCTPreferencesUtil.getSettingValue("NewsUrlEnglish") : "https://www.regulator.example/public/media/announcements?mobile=yes";
		}
	}

	public static String getProfileURL () {
		if ( Locale.getDefault() == Locale.CANADA_FRENCH || Locale.getDefault() == Locale.FRENCH ||
				Locale.getDefault().toString().equals("fr_FR") || Locale.getDefault().toString().equals("fr_CA")) {
			// The built-in profile pages sit on a different host from the other fallbacks, and
			// only the French one carries a language parameter.
			return OCTPreferencesUtil.getSettingValue("ProfileDetailsUrlFrench")!= null ? OCTPreferencesUtil.getSettingValue("ProfileDetailsUrlFrench") : "https://clove.regulator.example/membersareasingle/general?sc_lang=fr-ca";
		} else {
			return OCTPreferencesUtil.getSettingValue("ProfileDetailsUrlEnglish")!= null ? OCTPreferencesUtil.getSettingValue("ProfileDetailsUrlEnglish") : "https://clove.regulator.example/membersareasingle/general";
		}
	}

	public static String getContactsUrl() {
		if ( Locale.getDefault() == Locale.CANADA_FRENCH || Locale.getDefault() == Locale.FRENCH
				|| Locale.getDefault().toString().equals("fr_FR") || Locale.getDefault().toString().equals("fr_CA") ) {
			return OCTPreferencesUtil.getSettingValue("ContactUrlFrench") != null ? OCTPreferencesUtil.getSettingValue("ContactUrlFrench") : "https://www.regulator.example/common/mobile/contact-us-mobile-fr";
		} else {
			return OCTPreferencesUtil.getSettingValue("ContactUrlEnglish") != null ? OCTPreferencesUtil.getSettingValue("ContactUrlEnglish") : "https://www.regulator.example/common/mobile/contact-us-mobile-en";
		}
	}


	/**
	 * The "##" placeholder in the downloaded setting is replaced with the member id.
	 */
	public static String getCertificateViewURL(String id) {
		if (Locale.getDefault() == Locale.CANADA_FRENCH
				|| Locale.getDefault() == Locale.FRENCH
				|| Locale.getDefault().toString().equals("fr_FR")
				|| Locale.getDefault().toString().equals("fr_CA")) {
			// A stored address gets every "##" replaced by id, so id 12345 turns "...memberid=##"
			// into "...memberid=12345"; a stored value without "##" comes back with no id at all.
			// The fallback builds the address itself by appending id as the memberid parameter.
			return OCTPreferencesUtil.getSettingValue("MemberInfoUrlFrench") != null ? OCTPreferencesUtil.getSettingValue("MemberInfoUrlFrench").replace("##", id) : "https://www.regulator.example/findateacher/memberinfo?memberid=" + id + "&sc_lang=fr-CA&mobile=yes";
		}
		return OCTPreferencesUtil.getSettingValue("MemberInfoUrlEnglish") != null ? OCTPreferencesUtil.getSettingValue("MemberInfoUrlEnglish").replace("##", id) : "https://www.regulator.example/findateacher/memberinfo?memberid=" + id + "&sc_lang=en&mobile=yes";
	}

	public static String getCertificateShareURL(String id) {
		if (Locale.getDefault() == Locale.CANADA_FRENCH
				|| Locale.getDefault() == Locale.FRENCH
				|| Locale.getDefault().toString().equals("fr_FR")
				|| Locale.getDefault().toString().equals("fr_CA")) {
			// Same lookup and "##" replacement as getCertificateViewURL but with the ShareCert
			// keys; the fallback addresses differ from the view ones only by lacking the mobile
			// parameter.
			return OCTPreferencesUtil.getSettingValue("ShareCertUrlFrench")!= null ? OCTPreferencesUtil.getSettingValue("ShareCertUrlFrench").replace("##", id) : "https://www.regulator.example/findateacher/memberinfo?memberid="+ id + "&sc_lang=fr-CA";
		}
		return OCTPreferencesUtil.getSettingValue("ShareCertUrlEnglish")!= null ? OCTPreferencesUtil.getSettingValue("ShareCertUrlEnglish").replace("##", id) : "https://www.regulator.example/findateacher/memberinfo?memberid="+ id + "&sc_lang=en";
	}

	public static String getFindAnAq(){
		if (Locale.getDefault() == Locale.CANADA_FRENCH
				|| Locale.getDefault() == Locale.FRENCH
				|| Locale.getDefault().toString().equals("fr_FR")
				|| Locale.getDefault().toString().equals("fr_CA")) {
			return OCTPreferencesUtil.getSettingValue("FindAnAQUrlFrench") != null ? OCTPreferencesUtil.getSettingValue("FindAnAQUrlFrench") : "https://www.regulator.example/members/services/findanaqstart?mobile=yes&sc_lang=fr-CA";

		}
		return OCTPreferencesUtil.getSettingValue("FindAnAQUrlEnglish") != null ? OCTPreferencesUtil.getSettingValue("FindAnAQUrlEnglish") : "https://www.regulator.example/members/services/findanaqstart?sc_lang=en&mobile=yes";
	}

	public static String getCollegeWebsiteUrl(){
		if (Locale.getDefault() == Locale.CANADA_FRENCH
				|| Locale.getDefault() == Locale.FRENCH
				|| Locale.getDefault().toString().equals("fr_FR")
				|| Locale.getDefault().toString().equals("fr_CA")) {
			// Fixed addresses with no settings lookup, so downloaded settings cannot change this
			// page.
			return "https://www.regulator.example/?sc_lang=fr-ca";
		}
		return "https://www.regulator.example/?sc_lang=en";
	}

	public static String getFindATeacherUrl() {
		if (Locale.getDefault() == Locale.CANADA_FRENCH
				|| Locale.getDefault() == Locale.FRENCH
				|| Locale.getDefault().toString().equals("fr_FR")
				|| Locale.getDefault().toString().equals("fr_CA")) {
			return OCTPreferencesUtil.getSettingValue("FindATeacherUrlFrench") != null ? OCTPreferencesUtil.getSettingValue("FindATeacherUrlFrench") : "https://www.regulator.example/findateacher?sc_lang=fr-CA&mobile=yes";
		}
		return OCTPreferencesUtil.getSettingValue("FindATeacherUrlEnglish") != null ? OCTPreferencesUtil.getSettingValue("FindATeacherUrlEnglish") : "https://www.regulator.example/findateacher?sc_lang=en&mobile=yes";
	}

	public static String getVideosUrl() {
		if (Locale.getDefault() == Locale.CANADA_FRENCH
				|| Locale.getDefault() == Locale.FRENCH
				|| Locale.getDefault().toString().equals("fr_FR")
				|| Locale.getDefault().toString().equals("fr_CA")) {
			// Both languages fall back to the same channel address; only a stored setting can make
			// them differ.
			return OCTPreferencesUtil.getSettingValue("VideosUrlFrench") != null ? OCTPreferencesUtil.getSettingValue("VideosUrlFrench") : "https://www.youtube.com/channel/UC0000000000000000000000";
		}
		return OCTPreferencesUtil.getSettingValue("VideosUrlEnglish") != null ? OCTPreferencesUtil.getSettingValue("VideosUrlEnglish") : "https://www.youtube.com/channel/UC0000000000000000000000";
	}
}
