package ca.veldevio;

/**
 * Values shared with the web services: the order of the settings in the GetSettings reply and the
 * error codes that the replies carry.
 */
public final class OCTConstants {

    /**
     * Setting ids in the order the GetSettings reply sends them; child i of "oct" is stored under
     * SETTINGS_RETURN[i].
     */
    public static final String[] SETTINGS_RETURN = {
            "AuthEndpoint", "SigninPolicy", "ClientID", "RedirectUrl",
            "EvoteEnabled", "EvoteButtonTextEnglish", "EvoteButtonTextFrench", "EvoteUrlEnglish", "EvoteUrlFrench",
            "ProAdvUrlEnglish", "ProAdvUrlUrlFrench", "LibraryUrlEnglish", "LibraryUrlFrench",
            "EservicesUrlEnglish", "EservicesUrlFrench", "NewsUrlEnglish", "NewsUrlFrench",
            "ProfileDetailsUrlEnglish", "ProfileDetailsUrlFrench", "ContactUrlEnglish", "ContactUrlFrench",
            "MemberInfoUrlEnglish", "MemberInfoUrlFrench", "ShareCertUrlEnglish", "ShareCertUrlFrench",
            "FindAnAQUrlEnglish", "FindAnAQUrlFrench", "FindATeacherUrlEnglish", "FindATeacherUrlFrench",
            "VideosUrlEnglish", "VideosUrlFrench"
    };

    /**
     * The replies carry error codes as text, and they are compared with equals, so the match must
     * be exact.
     */
    public static final String LOGIN_ERROR_CODE_SUCCESS = "0";
    public static final String LOGIN_ERROR_CODE_INVALID_CREDENTIALS = "401";
    public static final String LOGIN_ERROR_CODE_NOT_GOOD_STANDING = "403";
    public static final String EXPIRED_AUTH_TOKEN = "440";
    /**
     * An Integer, unlike the codes above, so compare it with a number, not with a reply's text.
     */
    public static final Integer ERROR_CODE_CRITICAL_UPDATE = 426;

    /**
     * The in-app language choices, in the same order in both languages.
     */
    public static final String[] IN_APP_LANG_enChoices = {"English", "French"};
    /**
     * Index i is the same choice in both arrays, so a choice made in one language maps to the
     * other.
     */
    public static final String[] IN_APP_LANG_frChoices = {"Anglais", "Français"};

    /**
     * Only holds constants and is never instantiated.
     */
    private OCTConstants() {
    }
}
