/*
 * Presents a biometric sign-in screen inside the app's navigation host, with an underlined link
 * that falls back to the web login. Tapping the button shows a BiometricPrompt. On success it
 * shows a blocking progress dialog and sends the stored biometric token to the MemberCheck SOAP
 * call, whose reply comes back through Wsdl2CodeFinished. A success code saves the login, requests
 * the language preference (a second reply through the same handler) and swaps in a fragment chosen
 * from the selected bottom-navigation item and the saved "home" preference. Hardware problems,
 * lockout and rejected codes turn biometrics off with migrateToBiometrics(false) and open the
 * Login fragment. mLoadingAnimation is shared by the prompt callback, the SOAP handlers and the
 * push-status callbacks, and several of these paths dismiss it.
 */
package ca.veldevio.ui.biometrics;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ca.veldevio.OCTApplication;
import ca.veldevio.OCTConstants;
import ca.veldevio.OCTEnv;
import ca.veldevio.R;
import ca.veldevio.activities.common.CriticalUpdateActivity;
import ca.veldevio.activities.common.Login;
import ca.veldevio.model.MemberLanguage;
import ca.veldevio.service.MemberService;
import ca.veldevio.service.ResponseCallback;
import ca.veldevio.ui.e_vote.EVoteFragment;
import ca.veldevio.ui.home.HomeFragment;
import ca.veldevio.ui.library.LibraryFragment;
import ca.veldevio.ui.membership_package.MembershipPackageFragment;
import ca.veldevio.ui.profile.ProfileFragment;
import ca.veldevio.ui.resources.ResourcesFragment;
import ca.veldevio.util.OCTPreferencesUtil;
import ca.veldevio.util.OCTUtils;
import ca.veldevio.ws.MemberServices.IWsdl2CodeEvents;
import ca.veldevio.ws.MemberServices.MemberServices;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.urbanairship.UAirship;

import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Executor;

import okhttp3.HttpUrl;

import org.repackage.ksoap2.serialization.SoapObject;
import org.repackage.ksoap2.serialization.SoapPrimitive;

public class BiometricFragment extends Fragment implements ResponseCallback, IWsdl2CodeEvents {

    View view;

    /**
     * Set by getLoginStringValues in onCreateView; the policy is only used there, to build the
     * auth endpoint.
     */
    private String settingsSignInPolicy;
    private String settingsClientID;
    /**
     * Read by getSignInURL, so getLoginStringValues must have run before a successful login builds
     * the cookie URL.
     */
    private String settingsUrlAuthEndpoint;
    private String settingsUrlRedirect;

    /**
     * The bottom navigation and toolbar belong to the hosting activity, not to this fragment's
     * layout, so the activity must provide views with these ids.
     */
    BottomNavigationView navView;
    Toolbar toolbar;
    Button loginOption;
    TextView azureLink;
    /**
     * Null until the first successful biometric match; a new dialog is created on each success,
     * which is why every dismiss checks for null first.
     */
    private ProgressDialog mLoadingAnimation;

    /**
     * Rebuilt on every button tap, so the cancel branch of the callback acts on the prompt from
     * the latest tap.
     */
    private BiometricPrompt mBiometricPrompt;


    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // The layout is inflated without attaching it to the container, because the fragment
        // manager attaches the returned view.
        view = inflater.inflate(R.layout.activity_biometric_login, container, false);
        navView = getActivity().findViewById(R.id.nav_view);

        // The app language is set before any getString call below, so the labels and login
        // settings are read after it.
        OCTUtils.setAppLanguage(null, getActivity());
        getLoginStringValues();

        azureLink = view.findViewById(R.id.azure_link);

        String web_login_link = getString(R.string.web_login_link_label);
        SpannableString textlink = new SpannableString(web_login_link);
        // The underline spans the whole label, from index 0 to its length.
        textlink.setSpan(new UnderlineSpan(), 0, web_login_link.length(), 0);
        azureLink.setText(textlink);

        azureLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchLoginWebView();
            }
        });

        toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Back goes from the profile tab to home and also selects the home tab; from the
                // resources tab it reloads ResourcesFragment; from the home tab it reloads
                // HomeFragment; any other tab just pops the back stack.
                if (navView.getSelectedItemId() == R.id.navigation_profile) {
                    HomeFragment fragmentHome = new HomeFragment();
                    replaceFragment(fragmentHome);
                    navView.setSelectedItemId(R.id.navigation_home);
                } else if (navView.getSelectedItemId() == R.id.navigation_resources) {
                    ResourcesFragment fragmentLibrary = new ResourcesFragment();
                    replaceFragment(fragmentLibrary);
                } else if (navView.getSelectedItemId() == R.id.navigation_home) {
                    HomeFragment fragmentHome = new HomeFragment();
                    replaceFragment(fragmentHome);
                } else {
                    getFragmentManager().popBackStack();
                }
            }
        });

        loginOption = view.findViewById(R.id.biometric_prompt);
        loginOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap builds a fresh prompt bound to the activity, with its callbacks posted
                // to the main thread so they can touch views and dialogs.
                Executor mainExecutor = getMainThreadExecutor();
                BiometricPrompt.AuthenticationCallback authenticationCallback = getAuthenticationCallback();
                mBiometricPrompt = new BiometricPrompt(getActivity(), mainExecutor, authenticationCallback);

                // The library's builder requires negative button text when device credentials are
                // not allowed; tapping that button arrives as ERROR_NEGATIVE_BUTTON in
                // onAuthenticationError.
                BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                        .setTitle(getString(R.string.dialog_message_1))
                        .setDescription(getString(R.string.dialog_message_2))
                        .setNegativeButtonText(getString(R.string.cancel))
                        .build();

                mBiometricPrompt.authenticate(promptInfo);
            }
        });

        return view;
    }


    /**
     * Error codes other than the four handled below, such as a user cancel or a timeout, are
     * ignored and leave the screen as it is.
     */
    private BiometricPrompt.AuthenticationCallback getAuthenticationCallback() {
        return new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // When no usable biometric hardware or enrollment exists, biometrics are turned
                // off and the web login is opened.
                if (errorCode == BiometricPrompt.ERROR_HW_NOT_PRESENT || errorCode == BiometricPrompt.ERROR_NO_BIOMETRICS
                        || errorCode == BiometricPrompt.ERROR_HW_UNAVAILABLE) {
                    OCTApplication.getInstance().migrateToBiometrics(false);
                    launchLoginWebView();
                } else if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                    // Cancel Authentication

                    mBiometricPrompt.cancelAuthentication();
                } else if (errorCode == BiometricPrompt.ERROR_LOCKOUT) {
                    // Lockout shows a dialog that cannot be dismissed by tapping outside it, so OK
                    // is the only exit, and it also turns biometrics off and opens the web login.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(getString(R.string.auth_failed_title));
                    builder.setMessage(getResources().getString(R.string.auth_failed_desc));
                    builder.setCancelable(false);
                    builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            OCTApplication.getInstance().migrateToBiometrics(false);
                            launchLoginWebView();
                        }
                    });
                    builder.show();
                }
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);

                // The dialog cannot be cancelled by the user; it stays up until a SOAP or
                // push-status callback dismisses it.
                mLoadingAnimation = new ProgressDialog(getContext());
                mLoadingAnimation.setMessage(getResources().getString(R.string.please_wait));
                mLoadingAnimation.setCancelable(false);
                mLoadingAnimation.show();

                // The token comes from the application singleton, not from the
                // AuthenticationResult, which is used only to confirm the match.
                String biometricToken = OCTApplication.getInstance().getBiometricToken();

                memberCheck(biometricToken);

            }

            @Override
            public void onAuthenticationFailed() {
                // A sample that is not recognized leaves the prompt open for another try, so no
                // action is needed here.
                super.onAuthenticationFailed();
            }
        };
    }

    private Executor getMainThreadExecutor() {
        return new MainThreadExecutor();
    }

    /**
     * Posting to a Handler on the main looper means a runnable always runs later on the UI thread,
     * even when execute is called from that thread.
     */
    public static class MainThreadExecutor implements Executor {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable r) {
            handler.post(r);
        }
    }

    /**
     * Passing this as the event listener routes the MemberCheck reply to Wsdl2CodeFinished, or to
     * Wsdl2CodeFinishedWithException when the call fails on the way. An exception thrown while
     * creating or starting the call shows the general error toast instead. Offline, the dialog is
     * closed and the no-internet error is shown without calling the service.
     */
    private void memberCheck(String token) {
        if (OCTUtils.isNetworkAvailable(getContext())) {

            try {
                MemberServices svc = new MemberServices(this);
                svc.MemberCheckAsync(token);

            } catch (Exception e) {
                displayLoginFailedMessage();
            }
        } else {
            if (mLoadingAnimation != null && mLoadingAnimation.isShowing()) {
                mLoadingAnimation.dismiss();
            }
            OCTUtils.displayNoInternetAccessError(getContext());
        }
    }

    private void displayLoginFailedMessage() {
        // The toast uses the application context from UAirship, so it does not depend on this
        // fragment's context.
        Toast.makeText(UAirship.getApplicationContext(), R.string.general_error, Toast.LENGTH_LONG).show();
    }

    /**
     * MemberService reports back through success, error or errorCredentials. Both cookies are set
     * for URLs built at call time; the sign-in URL carries a fresh random nonce on each call.
     */
    private void onSuccessfulLogin() {

        MemberService svc = new MemberService(getActivity(), this);
        svc.getMemberPreferences();

        OCTApplication.getInstance().setCookies(String.valueOf(getSignInURL()));
        OCTApplication.getInstance().setCookies(String.valueOf(OCTEnv.getLibraryUrl()));

        OCTApplication.getInstance().saveDeviceUserDetailsToAirship(getActivity());
    }

    /**
     * Returns null after showing a toast when reading "langpref" fails.
     */
    private MemberLanguage parseGetMemberLanguageResult(SoapObject oct) {
        MemberLanguage member = null;

        try {
            member = new MemberLanguage();
            member.setLanguage(OCTUtils.getSoapPrimitiveString(oct, "langpref"));

        } catch (Exception e) {
            handleCardError();
            member = null;
        }

        return member;
    }

    private void handleCardError() {
        Toast.makeText(UAirship.getApplicationContext(), R.string.auth_failed_title, Toast.LENGTH_SHORT).show();
    }

    private void saveLanguagePreference(MemberLanguage memberLanguage) {
        // The value is written to the "ca.veldevio" preferences under "languagepreference". apply()
        // writes it to disk in the background.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("ca.veldevio", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("languagepreference", memberLanguage.getLanguage());
        editor.apply();
    }


    // region Push Set Status callbacks

    @Override
    public void success(Object result, String caller) {
        // Whatever the result or caller, the dialog is closed and the push-status path runs. error
        // below ends the same way, so both outcomes lead to the same place.
        if (mLoadingAnimation != null && mLoadingAnimation.isShowing()) {
            mLoadingAnimation.dismiss();
        }

        onPushStatusRetrieved();
    }

    @Override
    public void error(int errorCode, String message) {
        if (mLoadingAnimation != null && mLoadingAnimation.isShowing()) {
            mLoadingAnimation.dismiss();
        }

        onPushStatusRetrieved();
    }

    // endregion

    private void onPushStatusRetrieved() {
        showSplashAndLandOnHome();
    }

    private void showSplashAndLandOnHome() {
        Toast.makeText(getContext(), "Error login bio", Toast.LENGTH_LONG);
    }

    /**
     * When the member service rejects the credentials, biometrics are turned off and the user is
     * sent to the web login.
     */
    @Override
    public void errorCredentials() {
        OCTApplication.getInstance().migrateToBiometrics(false);
        launchLoginWebView();
    }

    /**
     * The "web_login" flag is saved in AuthStatePreference before the Login fragment replaces this
     * one. Offline, only the error is shown and this screen stays.
     */
    public void launchLoginWebView() {
        if (OCTUtils.isNetworkAvailable(getContext())) {
            getActivity().getSharedPreferences("AuthStatePreference", Context.MODE_PRIVATE).edit().putBoolean("web_login", true).apply();

            Login fragment = new Login();
            replaceFragment(fragment);

        } else {
            OCTUtils.displayNoInternetAccessError(getContext());
        }
    }

    /**
     * The new fragment replaces the content of nav_host_fragment and the transaction is pushed
     * onto the back stack without a name, so Back returns to this screen. The fragment must still
     * be attached, since getFragmentManager is used.
     */
    public void replaceFragment(Fragment someFragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.nav_host_fragment, someFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    // region MemberCheck Callbacks

    @Override
    public void Wsdl2CodeStartedRequest() {

    }

    @Override
    public void Wsdl2CodeFinished(String methodName, Object data) {
        // One handler serves three SOAP replies, told apart by the root element name or by the
        // method name. Any cast or lookup failure in any of them ends in the catch, which closes
        // the loading dialog and shows the general error toast.
        try {
            // A reply whose data is not a SoapObject fails this cast and lands in the catch below.
            SoapObject soapObject = (SoapObject) data;

            if ("MemberCheckResponse".equals(soapObject.getName())) {
                SoapObject response = (SoapObject) soapObject.getPropertySafely("MemberCheckResult");
                SoapObject oct = (SoapObject) response.getPropertySafely("oct");
                SoapPrimitive errorCode = (SoapPrimitive) oct.getPropertySafely("errorcode");
                // On success the reg token is saved together with the app's reg id. The language
                // request then starts, and navigation happens at once without waiting for that
                // second reply.
                if (OCTConstants.LOGIN_ERROR_CODE_SUCCESS.equals(errorCode.toString())) {
                    SoapPrimitive rt = (SoapPrimitive) oct.getPropertySafely("regtoken");
                    String regToken = rt.toString();
                    String regId = OCTApplication.getInstance().getRegId();

                    OCTApplication.getInstance().saveSuccessfulLogin(regToken, regId);


                    MemberServices svc = new MemberServices(this);
                    svc.GetLangPrefAndLogAirshipAsync(regToken);

                    SharedPreferences prefs = getActivity().getSharedPreferences("ca.veldevio", Context.MODE_PRIVATE);
                    String val = prefs.getString("home", null);

                    // Destination table: the resources tab leads to LibraryFragment. The home tab
                    // leads to HomeFragment after a card request when "home" is "Membership Card",
                    // to EVoteFragment for "E-Vote", and otherwise to MembershipPackageFragment,
                    // including when nothing is saved. Any other tab leads to
                    // MembershipPackageFragment for "Membership Package" and to ProfileFragment
                    // otherwise. For example, the home tab with no saved value gives
                    // MembershipPackageFragment.
                    if (navView.getSelectedItemId() == R.id.navigation_resources) {
                        LibraryFragment fragmentLibrary = new LibraryFragment();
                        replaceFragment(fragmentLibrary);
                    } else if (navView.getSelectedItemId() == R.id.navigation_home) {
                        if (Objects.equals(val, "Membership Card")) {
                            try {
                                // If starting the card request throws, HomeFragment is not shown
                                // and the trace is printed. The card reply is handled by the
                                // method-name check further down.
                                getMemberCardFile();
                                HomeFragment fragmentHome = new HomeFragment();
                                replaceFragment(fragmentHome);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (Objects.equals(val, "E-Vote")) {
                            EVoteFragment fragmentEVote = new EVoteFragment();
                            replaceFragment(fragmentEVote);
                        } else {
                            MembershipPackageFragment fragmentMembership = new MembershipPackageFragment();
                            replaceFragment(fragmentMembership);
                        }
                    } else {
                        if (Objects.equals(val, "Membership Package")) {
                            MembershipPackageFragment fragmentMembership = new MembershipPackageFragment();
                            replaceFragment(fragmentMembership);
                        } else {
                            ProfileFragment fragmentProfile = new ProfileFragment();
                            replaceFragment(fragmentProfile);
                        }
                    }
                } else if (OCTConstants.EXPIRED_AUTH_TOKEN.equals(errorCode.toString())) {
                    // An expired token shows a dialog whose only button turns biometrics off and
                    // opens the web login. The progress dialog is closed right after this dialog
                    // is shown.
                    new AlertDialog.Builder(getContext())
                            .setMessage(R.string.msg_token_expired)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    OCTApplication.getInstance().migrateToBiometrics(false);
                                    launchLoginWebView();
                                }
                            })
                            .show();

                    mLoadingAnimation.dismiss();
                } else {
                    // Falls back to "Authentication Failed!" unless the reply carries a message
                    // element.
                    SoapPrimitive sp = (SoapPrimitive) oct.getPropertySafely("message");
                    String errorMessage = "Authentication Failed!";

                    if (sp != null) {
                        errorMessage = sp.toString();
                    }

                    // For a member not in good standing, the server message is shown with an OK
                    // button that opens the fees page in a browser. The logout_uri resource is
                    // also loaded in a WebView that is never added to a layout.
                    if (OCTConstants.LOGIN_ERROR_CODE_NOT_GOOD_STANDING.equals(errorCode.toString())) {

                        new AlertDialog.Builder(getContext()).setMessage(errorMessage).setNeutralButton(
                                        "OK",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which
                                            ) {
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                Uri feesUri = Uri.parse("http://portal.example/members/fees");
                                                intent.setData(feesUri);
                                                startActivity(intent);
                                            }
                                        }
                                ).show();
                        WebView logoutWebView = new WebView(getContext());
                        logoutWebView.loadUrl(getString(R.string.logout_uri));
                    } else if (OCTUtils.isCriticalUpdateAvailable(oct)) {
                        // Critical update is available; launch the update screen
                        final Intent intent = new Intent(getActivity(), CriticalUpdateActivity.class);
                        // The update screen starts as a new task and clears the existing one, so
                        // the user cannot navigate back into the app behind it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
                    } else {
                        // For any other error code, the app logs out only when the progress dialog
                        // was still showing.
                        if (mLoadingAnimation != null && mLoadingAnimation.isShowing()) {
                            mLoadingAnimation.dismiss();
                            OCTApplication.getInstance().logout(getActivity());
                        }
                    }

                    // After any rejected code that is not the expired-token case, the dialog is
                    // closed, biometrics are turned off and the web login replaces this screen,
                    // even while the standing dialog is shown.
                    if (mLoadingAnimation != null && mLoadingAnimation.isShowing()) {
                        mLoadingAnimation.dismiss();
                    }

                    OCTApplication.getInstance().migrateToBiometrics(false);
                    launchLoginWebView();

                }
            }

            // This is checked on its own rather than as an else branch, so the second reply, from
            // GetLangPrefAndLogAirshipAsync, also passes through this handler and finishes the
            // login with onSuccessfulLogin.
            if ("GetLangPrefAndLogAirshipResponse".equals(soapObject.getName())) {
                SoapObject response = (SoapObject) soapObject.getPropertySafely("GetLangPrefAndLogAirshipResult");
                SoapObject oct = (SoapObject) response.getPropertySafely("oct");

                // memberLanguage may be null here, and saveLanguagePreference calls a method on it.
                MemberLanguage memberLanguage = parseGetMemberLanguageResult(oct);
                OCTApplication.getInstance().setMemberLanguage(memberLanguage);
                saveLanguagePreference(memberLanguage);
                onSuccessfulLogin();
            }
            // The card reply is matched by method name. Its result string is appended to a fixed
            // save URL, and the view intent is started only when at least one installed activity
            // can handle it; otherwise nothing happens.
            if (methodName.equals("GetMemberCardFileAndroid")) {
                if (data != null) {
                    String jwtToken = soapObject.getPropertySafely("GetMemberCardFileAndroidResult").toString();
                    final String saveCardUrl = "https://pay.google.com/gp/v/save/" + jwtToken;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(saveCardUrl));
                    if (getActivity().getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                        startActivity(intent);
                    }
                }
            }
        } catch (Exception e) {
            if (mLoadingAnimation != null && mLoadingAnimation.isShowing()) {
                mLoadingAnimation.dismiss();
            }
            displayLoginFailedMessage();
        }
    }

    /**
     * A call that fails on the way (no reply, a server fault) ends the sign-in wait the same way.
     * It is reported off the main thread, so the dialog and toast are handled on it.
     */
    @Override
    public void Wsdl2CodeFinishedWithException(Exception ex) {
        // The dialog and toast are handled on the main thread through MainThreadExecutor.
        getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (mLoadingAnimation != null && mLoadingAnimation.isShowing()) {
                    mLoadingAnimation.dismiss();
                }
                displayLoginFailedMessage();
            }
        });
    }

    @Override
    public void Wsdl2CodeEndedRequest() {

    }

    // endregion

    @Override
    public void onResume() {
        super.onResume();
        // The screen name is reported to Firebase Analytics each time the fragment resumes,
        // including when the user returns to it.
        OCTApplication.mFirebaseAnalytics.setCurrentScreen(getActivity(), "Biometrics Login", null);
    }

    /**
     * settingsUrlAuthEndpoint must parse as an http or https URL, because HttpUrl.parse returns
     * null otherwise. The query adds client_id, scope, redirect_uri, response_type=code and a new
     * UUID nonce on each call.
     */
    private HttpUrl getSignInURL() {
        String scope = getString(R.string.b2c_scope_string);
        HttpUrl signinAuth = HttpUrl.parse(settingsUrlAuthEndpoint).newBuilder()
                .addQueryParameter("client_id", settingsClientID)
                .addQueryParameter("scope", scope)
                .addQueryParameter("redirect_uri", settingsUrlRedirect)
                .addQueryParameter("response_type", "code")
                .addQueryParameter("nonce", UUID.randomUUID().toString()).build();
        return signinAuth;
    }

    private void getLoginStringValues() {
        settingsSignInPolicy = OCTPreferencesUtil.getSettingValue("SigninPolicy") == null ? getString(R.string.b2c_signupin_policy) : OCTPreferencesUtil.getSettingValue("SigninPolicy");
        settingsClientID = OCTPreferencesUtil.getSettingValue("ClientID") == null ? getString(R.string.b2c_client_id) : OCTPreferencesUtil.getSettingValue("ClientID");
        settingsUrlRedirect = OCTPreferencesUtil.getSettingValue("RedirectUrl") == null ? getString(R.string.b2c_redirect_uri) : OCTPreferencesUtil.getSettingValue("RedirectUrl");
        settingsUrlAuthEndpoint = OCTPreferencesUtil.getSettingValue("AuthEndpoint") == null ? getString(R.string.b2c_endpoint_auth) : OCTPreferencesUtil.getSettingValue("AuthEndpoint") + "p=" + settingsSignInPolicy;
    }

    /**
     * Requests the card file using the saved reg token and the system language. The reply reaches
     * Wsdl2CodeFinished under the method name "GetMemberCardFileAndroid".
     */
    private void getMemberCardFile() throws Exception {
        MemberServices svc = new MemberServices(this);
        svc.GetMemberCardFileAsync(OCTApplication.getInstance().getRegToken(), OCTUtils.getSystemLanguage());
    }

}
