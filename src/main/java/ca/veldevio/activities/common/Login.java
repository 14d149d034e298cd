/*
 * Builds the sign-in URL from downloaded settings or resource defaults, shows it in a WebView and
 * watches navigation for the redirect URI. A redirect with a code triggers the MemberLogin call,
 * sent with the same nonce that was put in the URL. Its reply, and later the language-preference
 * reply, arrive in Wsdl2CodeFinished, which dispatches on the SOAP response name. Success stores
 * the token, registration number and profile fields and replaces this screen; errors show a dialog
 * or the critical update screen.
 */
package ca.veldevio.activities.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ca.veldevio.OCTApplication;
import ca.veldevio.OCTConstants;
import ca.veldevio.OCTEnv;
import ca.veldevio.R;
import ca.veldevio.model.MemberLanguage;
import ca.veldevio.service.MemberService;
import ca.veldevio.service.ResponseCallback;
import ca.veldevio.ui.e_vote.EVoteFragment;
import ca.veldevio.ui.home.HomeFragment;
import ca.veldevio.ui.membership_package.MembershipPackageFragment;
import ca.veldevio.ui.profile.ProfileFragment;
import ca.veldevio.util.OCTPreferencesUtil;
import ca.veldevio.util.OCTUtils;
import ca.veldevio.ws.MemberServices.IWsdl2CodeEvents;
import ca.veldevio.ws.MemberServices.MemberServices;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.UUID;

import okhttp3.HttpUrl;

import org.repackage.ksoap2.serialization.SoapObject;

/**
 * Web sign-in. The sign-in page redirects to the redirect URI with a code, which MemberLogin
 * exchanges for the member's token; the screen the member asked for (the "home" preference) then
 * opens.
 */
public class Login extends Fragment implements IWsdl2CodeEvents, ResponseCallback {

    private WebView webView;
    private ProgressDialog mLoadingAnimation;
    private BottomNavigationView navView;
    private String signInPolicy;
    private String clientId;
    private String redirectUrl;
    private String authEndpoint;
    /**
     * Regenerated on each load of the sign-in page; memberLogin sends the latest value, which is
     * the one in the page that produced the code.
     */
    private String nonce;
    /**
     * The last sign-in URL loaded; on success the cookies are saved for this address.
     */
    private String signInUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the layout of the web page screens; only its web_view is used here.
        View view = inflater.inflate(R.layout.fragment_videos, container, false);
        navView = getActivity().findViewById(R.id.nav_view);
        OCTUtils.setAppLanguage(null, getActivity());

        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        TextView mTitle = toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(R.string.sign_in);
        ImageView logo = toolbar.findViewById(R.id.logo);
        logo.setVisibility(View.GONE);

        // Each of these values prefers the downloaded setting and falls back to the string
        // resource when the setting is null.
        signInPolicy = OCTPreferencesUtil.getSettingValue("SigninPolicy") == null ? getString(R.string.b2c_signupin_policy) : OCTPreferencesUtil.getSettingValue("SigninPolicy");
        clientId = OCTPreferencesUtil.getSettingValue("ClientID") == null ? getString(R.string.b2c_client_id) : OCTPreferencesUtil.getSettingValue("ClientID");
        redirectUrl = OCTPreferencesUtil.getSettingValue("RedirectUrl") == null ? getString(R.string.b2c_redirect_uri) : OCTPreferencesUtil.getSettingValue("RedirectUrl");
        // When the AuthEndpoint setting exists, "p=" and the policy are appended directly to its
        // value, so that value must already end ready for a query parameter. The resource default
        // is used unchanged, without the policy.
        authEndpoint = OCTPreferencesUtil.getSettingValue("AuthEndpoint") == null ? getString(R.string.b2c_endpoint_auth) : OCTPreferencesUtil.getSettingValue("AuthEndpoint") + "p=" + signInPolicy;

        // A session that ended on the server leaves "web_login" set: its cookies must not sign
        // the member straight back in.
        if (OCTApplication.getInstance().isWebLoginScreen()) {
            OCTApplication.getInstance().clearCookies();
        }

        webView = view.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any page outside the redirect URI loads normally. The redirect itself is never
                // loaded, because returning true consumes it.
                if (!url.startsWith(redirectUrl)) {
                    return false;
                }
                String code = Uri.parse(url).getQueryParameter("code");
                // A redirect without a code restarts the sign-in page with a fresh nonce.
                if (code == null) {
                    loadSignInPage();
                } else {
                    memberLogin(code);
                }
                return true;
            }
        });

        // Without a network nothing loads, and the alert is the only feedback.
        if (OCTUtils.isNetworkAvailable(getActivity())) {
            loadSignInPage();
        } else {
            OCTUtils.showNoInternetAlert(getActivity());
        }
        return view;
    }

    private void loadSignInPage() {
        nonce = UUID.randomUUID().toString();
        // HttpUrl encodes every parameter and joins it to whatever query the endpoint already has.
        // For example, an endpoint ending in "?p=X" becomes
        // "?p=X&client_id=…&scope=…&redirect_uri=…&response_type=code&nonce=…".
        signInUrl = HttpUrl.parse(authEndpoint).newBuilder()
                .addQueryParameter("client_id", clientId)
                .addQueryParameter("scope", getString(R.string.b2c_scope_string))
                .addQueryParameter("redirect_uri", redirectUrl)
                .addQueryParameter("response_type", "code")
                .addQueryParameter("nonce", nonce).build().toString();
        webView.loadUrl(signInUrl);
    }

    private void memberLogin(String code) {
        // The progress dialog is dismissed in Wsdl2CodeEndedRequest, in the error branches of the
        // replies, or below if the call can't be started.
        mLoadingAnimation = OCTUtils.displayProgressBar(getActivity());
        try {
            // Any exception while starting the asynchronous call is reported as a missing internet
            // connection.
            new MemberServices(this).MemberLoginAsync(code, nonce, clientId, signInPolicy);
        } catch (Exception e) {
            dismissLoading();
            OCTUtils.displayNoInternetAccessError(getActivity());
        }
    }

    private void dismissLoading() {
        if (mLoadingAnimation != null && mLoadingAnimation.isShowing()) {
            mLoadingAnimation.dismiss();
        }
    }

    /**
     * Error code "0" means success. Any other code, or a missing one, goes first to the
     * critical-update check and then to the failure dialog.
     */
    private void onMemberLogin(SoapObject oct) throws Exception {
        String errorCode = OCTUtils.getSoapPrimitiveString(oct, "errorcode");
        if (OCTConstants.LOGIN_ERROR_CODE_SUCCESS.equals(errorCode)) {
            String regToken = OCTUtils.getSoapPrimitiveString(oct, "regtoken");
            String regNo = OCTUtils.getSoapPrimitiveString(oct, "regno");
            // The registration number is kept encrypted in the application's key store wrapper as
            // well as in the shared preferences below.
            OCTApplication.getInstance().getmKeyStore().encryptRegID(regNo);
            OCTApplication.getInstance().saveSuccessfulLogin(regToken, regNo);
            getActivity().getSharedPreferences("ca.veldevio", Context.MODE_PRIVATE).edit()
                    .putString("regno", regNo)
                    .putString("fullname", OCTUtils.getSoapPrimitiveString(oct, "fullname"))
                    .putString("valid_o", OCTUtils.getSoapPrimitiveString(oct, "validto"))
                    .putString("amfyear", OCTUtils.getSoapPrimitiveString(oct, "amfyear"))
                    .apply();
            getActivity().getSharedPreferences("AuthStatePreference", Context.MODE_PRIVATE).edit()
                    .putBoolean("web_login", false).apply();
            OCTApplication.getInstance().saveCookies(signInUrl);
            // The language preference is requested next, and its reply comes back through
            // Wsdl2CodeFinished; the next screen opens without waiting for it.
            new MemberServices(this).GetLangPrefAndLogAirshipAsync(regToken);
            openRequestedScreen();
        } else if (OCTUtils.isCriticalUpdateAvailable(oct)) {
            dismissLoading();
            Intent intent = new Intent(getActivity(), CriticalUpdateActivity.class);
            // NEW_TASK together with CLEAR_TASK removes every existing activity of the task, so
            // back can't return to the app from the update screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
        } else {
            dismissLoading();
            String message = OCTUtils.getSoapPrimitiveString(oct, "message");
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.auth_failed_title)
                    .setMessage(message != null ? message : getString(R.string.general_error))
                    .setPositiveButton(R.string.ok, null)
                    .show();
            // For error code 403, the logout page is also loaded in a WebView that is never
            // attached to the screen. The sign-in page then reloads, as for any other failure.
            if (OCTConstants.LOGIN_ERROR_CODE_NOT_GOOD_STANDING.equals(errorCode)) {
                new WebView(getContext()).loadUrl(getString(R.string.logout_uri));
            }
            loadSignInPage();
        }
    }

    /**
     * Opens the screen named by the "home" preference, as BiometricFragment does after MemberCheck.
     */
    private void openRequestedScreen() {
        // The choice depends on both the "home" value and the selected bottom tab. On the Home
        // tab, "Membership Card" opens Home with the deep-link flags set, "E-Vote" opens the vote
        // page, and anything else, null included, opens the membership package. On any other tab,
        // "Membership Package" opens the package and anything else opens the profile.
        SharedPreferences prefs = getActivity().getSharedPreferences("ca.veldevio", Context.MODE_PRIVATE);
        String home = prefs.getString("home", null);
        Fragment next;
        if (navView.getSelectedItemId() == R.id.navigation_home) {
            if ("Membership Card".equals(home)) {
                // Home asks for the card as soon as it shows, now that the member is signed in.
                prefs.edit().putString("DEEPLINK_PROFILE_URL", home).putBoolean("DEEPLINK_URL", true).apply();
                next = new HomeFragment();
            } else if ("E-Vote".equals(home)) {
                next = new EVoteFragment();
            } else {
                next = new MembershipPackageFragment();
            }
        } else if ("Membership Package".equals(home)) {
            next = new MembershipPackageFragment();
        } else {
            next = new ProfileFragment();
        }
        // The sign-in screen is replaced but kept on the back stack, so back returns to it.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.nav_host_fragment, next);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void Wsdl2CodeFinished(String methodName, Object data) {
        try {
            SoapObject soapObject = (SoapObject) data;
            if ("MemberLoginResponse".equals(soapObject.getName())) {
                SoapObject result = (SoapObject) soapObject.getPropertySafely("MemberLoginResult");
                onMemberLogin((SoapObject) result.getPropertySafely("oct"));
            } else if ("GetLangPrefAndLogAirshipResponse".equals(soapObject.getName())) {
                SoapObject result = (SoapObject) soapObject.getPropertySafely("GetLangPrefAndLogAirshipResult");
                MemberLanguage memberLanguage = new MemberLanguage();
                // The reply's langpref value is stored both in the application and in the
                // preferences under "languagepreference". After that, the member preferences are
                // requested and the library cookies are set.
                memberLanguage.setLanguage(OCTUtils.getSoapPrimitiveString((SoapObject) result.getPropertySafely("oct"), "langpref"));
                OCTApplication.getInstance().setMemberLanguage(memberLanguage);
                SharedPreferences prefs = OCTApplication.getInstance().getSharedPreferences("ca.veldevio", Context.MODE_PRIVATE);
                prefs.edit().putString("languagepreference", memberLanguage.getLanguage()).apply();
                new MemberService(getActivity(), this).getMemberPreferences();
                OCTApplication.getInstance().setCookies(OCTEnv.getLibraryUrl());
                OCTApplication.getInstance().saveDeviceUserDetailsToAirship(getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
            dismissLoading();
            Toast.makeText(OCTApplication.getInstance(), R.string.general_error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void Wsdl2CodeFinishedWithException(Exception ex) {
    }

    @Override
    public void Wsdl2CodeEndedRequest() {
        // Dismisses the progress dialog only if it exists and is still showing, so repeated calls
        // are harmless.
        dismissLoading();
    }

    @Override
    public void Wsdl2CodeStartedRequest() {
    }

    @Override
    public void success(Object data, String operation) {
    }

    @Override
    public void error(int statusRes, String result) {
    }

    @Override
    public void errorCredentials() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen as "Sign In" to Firebase Analytics each time it resumes.
        OCTApplication.mFirebaseAnalytics.setCurrentScreen(getActivity(), "Sign In", null);
    }
}
