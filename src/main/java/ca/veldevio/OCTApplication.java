/*
 * Application singleton that holds the login session: the registration token, the registration id
 * and password ciphertexts kept in an OCTKeyStore, biometric settings, the last login time and
 * member data. On creation it sets the default locale and currency formats, reloads the session
 * from the "ca.veldevio" preferences, and decides whether the user is still logged in. getRegToken
 * and getState repeat that check on every call, so an expired session is cleared when it is next
 * read. It also writes downloaded PDF receipts or certificates to a folder in the external cache,
 * and logs out by clearing state, saving web cookies and loading a logout page in a new WebView.
 */
package ca.veldevio;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.multidex.MultiDex;

import ca.veldevio.model.MemberCard;
import ca.veldevio.model.MemberLanguage;
import ca.veldevio.receivers.OCTAutopilot;
import ca.veldevio.util.OCTPreferencesUtil;
import ca.veldevio.util.OCTUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.urbanairship.UAirship;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import okhttp3.HttpUrl;

public class OCTApplication extends Application {

    /**
     * Filenames are built as base + registration id + system language code (+ year for tax
     * receipts) + extension; see getFilename.
     */
    private static final String TAX_RECEIPT_FILENAME_BASE = "OCT_tax_receipt_";
    private static final String CERTIFICATE_FILENAME_BASE = "OCT_certificate_";
    private static final String FILENAME_EXT = ".pdf";
    private static final String APPLICATION_FOLDER = "OCT";

    /**
     * Set in the constructor, so getInstance returns null only before the framework has built the
     * Application.
     */
    private static OCTApplication mInstance;
    private String mLanguage = null;
    private Locale mLocale = null;
    private String mRegistrationId = null;
    private String mRegToken = null;
    private String mBioToken = null;
    private boolean mIsBiometricEnabled = false;
    private Date mLastLoginTime = null;
    /**
     * Only a starting value; checkRegTokenValidity overwrites it from the token and the last login
     * time.
     */
    private OCTApplicationState mState = OCTApplicationState.NOT_LOGGED_IN;
    private MemberCard mMemberCard = null;
    private MemberLanguage mMemberLanguage = null;
    private String cookies;
    private OCTKeyStore mKeyStore;
    private ProgressDialog pDialog;
    public static FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Captured in onCreate before loadSystemLanguage replaces the default Locale, so it keeps the
     * device's own language.
     */
    public static String originalDeviceLanguage;
    private boolean isFromPayToPersonalInfo = false;

    public OCTApplication() {
        mInstance = this;
    }

    public static OCTApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must exist before loadSharedPreferences, which fills its two encryptors.
        mKeyStore = new OCTKeyStore();
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        originalDeviceLanguage = Locale.getDefault().getLanguage();

        // The language goes first so the default Locale and number formats are set before any
        // session data is read.
        loadSystemLanguage();
        loadSharedPreferences();

        // Autopilot starts only if a network is available when the process is created; nothing
        // here retries it later.
        if(OCTUtils.isNetworkAvailable(this)) {
            // Start the Airship autopilot
            OCTAutopilot.automaticTakeOff(this);
        }
    }

    @Override
    public void onTerminate() {
        // Persists the session fields before the process goes away.
        saveSharedPreferences();
        super.onTerminate();
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Loads the secondary dex files before onCreate, so classes in them are usable on API
        // levels without native multidex.
        MultiDex.install(this);
    }

    private DecimalFormat floatDecimalFormat = null;
    private NumberFormat currencyIntFormat = null;
    private NumberFormat currencyFloatFormat = null;
    /**
     * Rebuilds the Locale and formats on every call; getLanguage and getmLocale call it each time,
     * so a changed system language is picked up. A language of "F" selects Locale.CANADA_FRENCH,
     * and any other value selects Locale.CANADA.
     */
    public void loadSystemLanguage() {
        mLanguage = OCTUtils.getSystemLanguage();
        Locale.setDefault(TextUtils.equals(mLanguage, "F")?Locale.CANADA_FRENCH:Locale.CANADA);
        mLocale = Locale.getDefault();
        currencyIntFormat = NumberFormat.getCurrencyInstance();
        currencyIntFormat.setGroupingUsed(true);
        // No fraction digits, so 1234.56 is rounded and shown as a whole amount with grouping,
        // such as $1,235 in Locale.CANADA.
        currencyIntFormat.setMaximumFractionDigits(0);
        currencyFloatFormat = NumberFormat.getCurrencyInstance();
        currencyFloatFormat.setGroupingUsed(true);
        currencyFloatFormat.setMinimumFractionDigits(2);
        // Always two decimals with no grouping, e.g. 3.5 becomes "3.50"; it uses the default
        // Locale's decimal symbol.
        floatDecimalFormat = new DecimalFormat("0.00");
    }

    private void loadSharedPreferences() {
        SharedPreferences sharedPreferences = getSharedPreferences("ca.veldevio", Context.MODE_PRIVATE);
        String temp_encryption = "";
        String temp_iv = "";
        if (sharedPreferences == null) {
            return;
        }
        // A missing key yields 0, so after loading this is never null but may be the epoch.
        mLastLoginTime = new Date(sharedPreferences.getLong("oct_last_login_time", 0));
        mRegToken = sharedPreferences.getString("oct_reg_token", null);
        mBioToken = sharedPreferences.getString("oct_biometric_token", null);
        mIsBiometricEnabled = sharedPreferences.getBoolean("oct_biometrics_enabled", false);

        temp_encryption = sharedPreferences.getString("oct_reg_id_encryption",null);
        temp_iv = sharedPreferences.getString("oct_reg_id_IV",null);
        // A missing key gives null here, which is passed on to the encryptor as is.
        mKeyStore.getEncryptorRegId().setEncryption(getByteArrayFromString(temp_encryption));
        mKeyStore.getEncryptorRegId().setIv(getByteArrayFromString(temp_iv));

        temp_encryption = sharedPreferences.getString("oct_passwd_encryption",null);
        temp_iv = sharedPreferences.getString("oct_passwd_IV",null);
        mKeyStore.getEncryptorPassword().setEncryption(getByteArrayFromString(temp_encryption));
        mKeyStore.getEncryptorPassword().setIv(getByteArrayFromString(temp_iv));

        try {
            // Sets the same encryptor values again and decrypts the registration id; any failure
            // is only printed, so the validity check below still runs.
            loadKeystoreData(sharedPreferences);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also rewrites the preferences, since checkRegTokenValidity always saves.
        checkRegTokenValidity();
    }

    /**
     * The registration id is decrypted only when both its ciphertext and IV are present; the
     * password parts are loaded but not decrypted here.
     */
    private void loadKeystoreData(SharedPreferences sharedPreferences){

        byte[] encryptedRegID = getByteArrayFromString(sharedPreferences.getString("oct_reg_id_encryption",null));
        byte[] encryptionIvRegID = getByteArrayFromString(sharedPreferences.getString("oct_reg_id_IV",null));
        byte[] encryptedPassword = getByteArrayFromString(sharedPreferences.getString("oct_passwd_encryption",null));
        byte[] encryptionIvPassword = getByteArrayFromString(sharedPreferences.getString("oct_passwd_IV",null));

        if(encryptedRegID!=null && encryptionIvRegID!=null){
            mKeyStore.getEncryptorRegId().setEncryption(encryptedRegID);
            mKeyStore.getEncryptorRegId().setIv(encryptionIvRegID);
            mRegistrationId = mKeyStore.decryptRegID();
        }

        if(encryptedPassword!=null && encryptionIvPassword!=null){
            mKeyStore.getEncryptorPassword().setEncryption(encryptedPassword);
            mKeyStore.getEncryptorPassword().setIv(encryptionIvPassword);
        }
    }

    /**
     * Parses the Arrays.toString text written by saveSharedPreferences: "[1, -2, 3]" loses its
     * brackets, splits on ", " and yields {1, -2, 3}. Both a missing key and the text "null" (what
     * Arrays.toString gives for a null array) return null.
     */
    private byte[] getByteArrayFromString(String strByteArray){
        byte[] encryptedByteArray = null;
        if(strByteArray != null && !strByteArray.equals("null")){
            strByteArray = strByteArray.substring(1, strByteArray.length()-1);
            String[] strByteList = strByteArray.split(", ");
            encryptedByteArray = new byte[strByteList.length];
            for(int i=0; i<strByteList.length; i++){
                encryptedByteArray[i] = Byte.parseByte(strByteList[i]);
            }
        }

        return encryptedByteArray;
    }

    /**
     * Stores the token, both ciphertexts with their IVs, and the login time; the plain
     * registration id and the biometric fields are not written here.
     */
    private void saveSharedPreferences() {
        SharedPreferences sharedPreferences =
                getSharedPreferences("ca.veldevio",Context.MODE_PRIVATE);
        if (sharedPreferences == null) {
            return;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("oct_reg_token", mRegToken);
        editor.putString("oct_reg_id_encryption", Arrays.toString(mKeyStore.getEncryptorRegId().getEncryption()));
        editor.putString("oct_reg_id_IV", Arrays.toString(mKeyStore.getEncryptorRegId().getIv()));
        editor.putString("oct_passwd_encryption", Arrays.toString(mKeyStore.getEncryptorPassword().getEncryption()));
        editor.putString("oct_passwd_IV", Arrays.toString(mKeyStore.getEncryptorPassword().getIv()));
        // A null login time is stored as 0, which loadSharedPreferences reads back as the epoch.
        editor.putLong("oct_last_login_time", (mLastLoginTime != null) ? mLastLoginTime.getTime() : 0);
        // apply writes to disk in the background, so a crash right after may lose this write.
        editor.apply();
    }

    /**
     * Keeps the token only when it is non-null and the last login has not expired; otherwise it
     * clears the token and sets NOT_LOGGED_IN.
     */
    private void checkRegTokenValidity() {
         if (!OCTUtils.isLastLoginExpired(mLastLoginTime) && mRegToken != null) {
            mState = OCTApplicationState.LOGGED_IN;
        } else {
            mRegToken = null;
            mState = OCTApplicationState.NOT_LOGGED_IN;
        }
        saveSharedPreferences();
    }

    /**
     * Records a fresh login with the current time as the last login time, then refreshes the
     * biometric copy of the token if biometrics are on.
     */
    public void saveSuccessfulLogin(String regToken, String registrationId) {
        mRegToken = regToken;
        mRegistrationId = registrationId;
        mLastLoginTime = new Date();
        mState = OCTApplicationState.LOGGED_IN;
        saveSharedPreferences();
        if (isBiometricsEnabled()) {
            migrateToBiometrics(true);
        }
    }

    /**
     * Enabling copies the current token into "oct_biometric_token"; disabling writes null, which
     * SharedPreferences treats as removing the key.
     */
    public void migrateToBiometrics(boolean enabled) {
        SharedPreferences sharedPreferences =
                getSharedPreferences("ca.veldevio", Context.MODE_PRIVATE);
        if (sharedPreferences == null) {
            return;
        }

        mIsBiometricEnabled = enabled;

        String value = null;
        if (enabled) {
            // getRegToken reruns the validity check, so an expired token is stored as null here.
            value = getRegToken();
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("oct_biometrics_enabled", enabled);
        editor.putString("oct_biometric_token", value);
        editor.apply();
    }

    public boolean isBiometricsEnabled() {
        return mIsBiometricEnabled;
    }

    /**
     * Reads from the separate "AuthStatePreference" file that resetState also writes.
     */
    public Boolean isWebLoginScreen() {
        SharedPreferences sharedPreferences = getSharedPreferences("AuthStatePreference", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("web_login", false);
    }

    /**
     * Reads the preferences, not the fields, so it reflects the last write made by
     * migrateToBiometrics.
     */
    public String getBiometricToken() {
        SharedPreferences sharedPreferences =
                getSharedPreferences("ca.veldevio", Context.MODE_PRIVATE);
        return sharedPreferences.getString("oct_biometric_token", null);
    }

    public boolean getBiometricSettingOption() {
        SharedPreferences sharedPreferences =
                getSharedPreferences("ca.veldevio", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("oct_biometrics_enabled", false);
    }

    public String getLanguage() {
        loadSystemLanguage();
        return mLanguage;
    }

    /**
     * Decrypts again when the field is null, for example after a logout with biometrics off.
     */
    public String getRegId() {
        if(mRegistrationId==null){
            mRegistrationId = mKeyStore.decryptRegID();
        }

        return mRegistrationId;
    }

    public OCTKeyStore getmKeyStore() {
        return mKeyStore;
    }

    public String getRegToken() {
        checkRegTokenValidity();
        return mRegToken;
    }

    public OCTApplicationState getState() {
        checkRegTokenValidity();
        return mState;
    }

    public void logout(Activity activity) {
        logout(activity, null, false);
    }
    public void logout(Activity activity, boolean isSignUp) {
        logout(activity,null, isSignUp);
    }

    public void logout(Activity activity, String imagePreference) {
        logout(activity, imagePreference, false);
    }
    public void logout(Activity activity, String imagePreference, boolean isFromSignUp) {
        // With biometrics on, the registration id survives logout so biometric sign-in can use it.
        if(!isBiometricsEnabled()){
            mRegistrationId = null;
        }

        mRegToken = null;
        mLastLoginTime = null;
        mState = OCTApplicationState.NOT_LOGGED_IN;
        setMemberCard(null);

        // Persists the cleared token and a login time of 0 so a restart also starts logged out.
        saveSharedPreferences();

        // Cookies for the sign-in URL are saved before the login state is reset.
        getInstance().saveCookies(getSignInURL().toString());
        resetState();
        // The new WebView uses the shared CookieManager, so loading the logout URI goes out with
        // the app's web cookies.
        WebView mWView = new WebView(activity);
        mWView.loadUrl(getString(R.string.logout_uri));
        // Handler() binds to the calling thread's Looper, so logout must run on a thread that has
        // one; after 2000 ms it dismisses pDialog if it is showing.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }
        }, 2000);

    }

    // Save cookies in Shared Preferences
    public void saveCookies(String url) {
        CookieManager.getInstance().setAcceptCookie(true);
        // Reads the current cookie header for the URL from the WebView cookie store; this can be
        // null when there are none.
        cookies = CookieManager.getInstance().getCookie(url);
        SharedPreferences sharedPreferences =
                getSharedPreferences("ca.veldevio", Context.MODE_PRIVATE);
        if (sharedPreferences == null) {
            return;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("", cookies);
        editor.apply();
    }

    public void setCookies(String cookiesUrl) {
        SharedPreferences sharedPreferences =
                getSharedPreferences("ca.veldevio", Context.MODE_PRIVATE);
        // Reads back the string saved by saveCookies and applies it to the given URL.
        cookies = sharedPreferences.getString("", null);

        CookieManager.getInstance().setCookie(cookiesUrl, cookies);
    }

    // Remove all web cookies
    public void clearCookies() {
        CookieManager.getInstance().removeAllCookies(null);
        // flush makes the removal persistent instead of waiting for the automatic sync.
        CookieManager.getInstance().flush();
    }

    public void resetLanguageCookies(String url) {
        CookieManager cookieManager = CookieManager.getInstance();

        // Max-Age=-1 expires each cookie at once, clearing both language cookies for the URL.
        String cookie_lang = "website#lang=; Max-Age=-1";
        String cookie_prefer = "Prefer_Language=; Max-Age=-1";
        cookieManager.setCookie(url, cookie_lang);
        cookieManager.setCookie(url, cookie_prefer);
    }

    public void resetState() {
        SharedPreferences sharedPreferences = getSharedPreferences("AuthStatePreference", Context.MODE_PRIVATE);
        // The login state is stored as the string "0", not as an int.
        sharedPreferences.edit().putString("loginstate", "0").apply();
    }

    public MemberCard getMemberCard() { return mMemberCard; }

    public void setMemberCard(MemberCard memberCard) {
        this.mMemberCard = memberCard;
    }

    public MemberLanguage getMemberLanguage() { return mMemberLanguage; }

    public void setMemberLanguage(MemberLanguage memberLanguage) {
        this.mMemberLanguage = memberLanguage;
    }

    public Locale getmLocale() {
        loadSystemLanguage();
        return mLocale;
    }

    /**
     * Used only in tax receipt filenames through getFile; it stays 0 until set.
     */
    private int taxYear = 0;

    public void setTaxYearValue(int value) {
        taxYear = value;
    }

    private String fileToGet;

    /**
     * "tax" selects the tax receipt name in getFilename; any other value selects the certificate
     * name.
     */
    public void setFileToGetValue(String requestType) {
        fileToGet = requestType;
    }

    /**
     * Returns false when the folder can't be made or the write fails; the stream is closed either
     * way.
     */
    public boolean writeToFile(byte[] pdfData) {
        File applicationDirectory = getApplicationContext().getExternalCacheDir();

        File oct_directory = new File(applicationDirectory.getAbsolutePath() + "/" + APPLICATION_FOLDER);
        boolean isApplicationFolderAvailable = oct_directory.exists();
        File file = null;
        // If the folder can't be made, file stays null, which leads to the false return below.
        if(!isApplicationFolderAvailable){
            isApplicationFolderAvailable = oct_directory.mkdirs();
            if(isApplicationFolderAvailable) {
                file = getFile();
            }
        } else {
            file = getFile();
        }

        BufferedOutputStream stream = null;
        try {
            if(file != null) {
                stream =  new BufferedOutputStream(new FileOutputStream(file));
            }
            // A missing stream is turned into an exception so it takes the same failure path as a
            // failed write.
            if (stream == null) {
                throw new Exception();
            }
            stream.write(pdfData);
            stream.flush();
            stream.close();
            return true;
        } catch (Exception e) {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException ignored) {
            }
            return false;
        }

    }

    /**
     * Uses the stored taxYear and fileToGet, so setFileToGetValue and setTaxYearValue must be
     * called before it.
     */
    public File getFile() {
        File applicationDirectory = getApplicationContext().getExternalCacheDir();
        File oct_directory = new File(applicationDirectory.getAbsolutePath() + "/" + APPLICATION_FOLDER);
        return new File(oct_directory, getFilename(taxYear));
    }

    /**
     * With registration id "R1" and language "E", "tax" and year 0 give
     * "OCT_tax_receipt_R1E0.pdf", while any other type gives "OCT_certificate_R1E.pdf" and ignores
     * the year.
     */
    public String getFilename(int year) {
        if (Objects.equals(fileToGet, "tax")) {
            return TAX_RECEIPT_FILENAME_BASE + OCTApplication.getInstance().getRegId() + OCTUtils.getSystemLanguage() + year + FILENAME_EXT;
        } else {
            return CERTIFICATE_FILENAME_BASE + OCTApplication.getInstance().getRegId() + OCTUtils.getSystemLanguage() + FILENAME_EXT;
        }
    }

    public void saveDeviceUserDetailsToAirship(Activity activity){
        SharedPreferences sharedPreferences =
                activity.getSharedPreferences("ca.veldevio", Context.MODE_PRIVATE);
        String language = sharedPreferences.getString("languagepreference", null);
        Set<String> tags = new HashSet<>();
        tags.add("is_registered");
        // The language tag is "is_english" only for "E"; every other stored value gives
        // "is_french".
        tags.add(language.equals("E") ? "is_english" : "is_french");
        UAirship.shared().getChannel().setTags(tags);
        // Falls back to the "regno" preference when no registration id is held in memory.
        if(mRegistrationId==null){
            mRegistrationId = sharedPreferences.getString("regno", null);
        }
        UAirship.shared().getNamedUser().setId(mRegistrationId);
    }



    public boolean isExistingFile(String processType){
        // True only when the requested type matches the last type set and that file exists on
        // disk.
        return fileToGet != null && processType.equals(fileToGet) && getFile().exists();
    }


    /**
     * Each setting falls back to its resource string when the preference is missing, and a new
     * random nonce is made on each call.
     */
    private HttpUrl getSignInURL() {
        String url = OCTPreferencesUtil.getSettingValue("SigninPolicy") == null ? getString(R.string.b2c_signupin_policy) : OCTPreferencesUtil.getSettingValue("SigninPolicy");
        String client_id = OCTPreferencesUtil.getSettingValue("ClientID") == null ? getString(R.string.b2c_client_id) : OCTPreferencesUtil.getSettingValue("ClientID");
        String redirect_uri = OCTPreferencesUtil.getSettingValue("RedirectUrl") == null ? getString(R.string.b2c_redirect_uri) : OCTPreferencesUtil.getSettingValue("RedirectUrl");
        HttpUrl httpUrl = HttpUrl.parse((OCTPreferencesUtil.getSettingValue("AuthEndpoint") == null ? getString(R.string.b2c_endpoint_auth) : OCTPreferencesUtil.getSettingValue("AuthEndpoint") + "p=" + url))
                .newBuilder()
                .addQueryParameter("client_id", client_id)
                .addQueryParameter("scope", getString(R.string.b2c_scope_string))
                .addQueryParameter("redirect_uri", redirect_uri)
                .addQueryParameter("response_type", "code")
                .addQueryParameter("nonce", UUID.randomUUID().toString())
                .build();

        return httpUrl;
    }

}
