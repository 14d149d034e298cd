/*
 * Drives the main activity's profile tab end to end against the test services. It covers the
 * greeting, the details web page with its document and logout links, e-services, a failed
 * tax-receipt call, the wallet card, the offline case, token rejection and toolbar logout. Each
 * test starts from a signed-in or freshly launched activity and checks both what is on screen and
 * the application state. The logout paths end by confirming a dialog with pressOk, after which
 * assertHomeShown must pass.
 */
package ca.veldevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ca.veldevio.ui.home.HomeFragment;
import ca.veldevio.ui.profile.ProfileFragment;
import ca.veldevio.ui.profile.ProfilePageFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTestCase {

    /**
     * Checks the selected bottom-bar item and the class of the shown fragment separately, so a
     * fragment change without a matching selection, or the reverse, fails.
     */
    private static void assertHomeShown(MainActivity activity) {
        assertEquals(R.id.navigation_home, activity.<BottomNavigationView>findViewById(R.id.nav_view).getSelectedItemId());
        assertEquals(HomeFragment.class, shown(activity).getClass());
    }

    /**
     * Clicks the positive button of the most recent dialog and then calls settle, so callers
     * assert only after the click's follow-up work.
     */
    private static void pressOk() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void profileGreetsTheMemberAndOpensDetailsAndEServices() {
        MainActivity activity = signedIn("519842");
        // The greeting joins a fixed phrase with the signed-in member's full name.
        assertEquals("Welcome back, Marie Tremblay",
                ((TextView) shown(activity).getView().findViewById(R.id.announcement)).getText().toString());

        clickView(activity.findViewById(R.id.profile_details));
        assertTrue(shown(activity) instanceof ProfilePageFragment);
        WebView details = (WebView) shown(activity).getView();
        assertEquals("https://members.regulator.example/profile", shadowOf(details).getLastLoadedUrl());
        // a document link opens in the viewer only
        assertTrue(shadowOf(details).getWebViewClient().shouldOverrideUrlLoading(details, "https://members.regulator.example/receipts/2025.pdf"));
        // shouldOverrideUrlLoading returns true for a PDF link, and the view then loads the
        // document viewer with the original address URL-encoded into its url parameter, for
        // example a colon becomes %3A and a slash becomes %2F.
        assertEquals("https://docs.google.com/gview?embedded=true&url=https%3A%2F%2Fmembers.regulator.example%2Freceipts%2F2025.pdf",
                shadowOf(details).getLastLoadedUrl());
        // The details page is popped at once and then settled, so the profile screen is back
        // before the e-services view is looked up.
        shown(activity).getParentFragmentManager().popBackStackImmediate();
        settle();
        clickView(activity.findViewById(R.id.eservices));
        // The e-services address gets the mobile flag and the English language tag.
        assertEquals("https://www.regulator.example/eservices?mobile=yes&sc_lang=en", loadedUrl(shown(activity)));
    }

    @Test
    public void aTokenTheServicesRejectLogsTheMemberOutToHome() {
        // The activity is launched through the splash, then given a token that the test services
        // reject, so the profile tab's service call comes back as invalid credentials.
        MainActivity activity = launchFromSplash(new android.content.Intent()).get();
        app().saveSuccessfulLogin("a-token-the-services-forgot", "519842");
        activity.<BottomNavigationView>findViewById(R.id.nav_view).setSelectedItemId(R.id.navigation_profile);
        // the profile's "please wait" is an AlertDialog too
        waitFor("the logged-out dialog", () -> ShadowAlertDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowAlertDialog.getLatestDialog() instanceof ProgressDialog));
        assertEquals(activity.getString(R.string.msg_logged_out),
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
        pressOk();
        // Once the logged-out message is confirmed, the app is logged out and home is on screen.
        assertEquals(OCTApplicationState.NOT_LOGGED_IN, app().getState());
        assertHomeShown(activity);
    }

    @Test
    public void aFailedCallEndsTheTaxReceiptWaitAndTheWalletStillOpens() {
        // A viewer for https links on the wallet host is registered first, so the card intent
        // later in the test has somewhere to go.
        installViewer("https", "pay.google.com", null);
        MainActivity activity = signedIn("519842");
        // Pointing the services at an address where the call fails makes the tax-receipt request
        // fail. Waiting for the general error toast shows that the wait ended.
        System.setProperty("ca.veldevio.services.url", "http://127.0.0.1:9/");
        activity.findViewById(R.id.tax_receipt).performClick();
        waitFor("the failure message", () -> activity.getString(R.string.general_error).equals(ShadowToast.getTextOfLatestToast()));

        // The test services URL is restored before the card tap, showing the screen still works
        // after the failed call.
        System.setProperty("ca.veldevio.services.url", services.baseUrl());
        activity.findViewById(R.id.profile_membership_card).performClick();
        assertTrue(waitForStarted("Google Pay", activity).getDataString().startsWith("https://pay.google.com/gp/v/save/"));
    }

    @Test
    public void offlineTheProfileTabAsksForAConnection() {
        MainActivity activity = launchFromSplash(new android.content.Intent()).get();
        // Clearing the active network makes the app treat the device as offline.
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.<BottomNavigationView>findViewById(R.id.nav_view).setSelectedItemId(R.id.navigation_profile);
        settle();
        // Offline, the tab shows the sign-in screen together with the needs-internet dialog.
        assertEquals("Sign In", title(activity));
        assertEquals(activity.getString(R.string.you_need_internet_error),
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void toolbarLogoutSignsTheMemberOutAndGoesHome() {
        MainActivity activity = signedIn("519842");
        // Toolbar logout sets the logged-out state and removes the stored token before the
        // confirmation is pressed. Home is checked only after OK.
        clickView(activity.findViewById(R.id.logout));
        assertEquals(activity.getString(R.string.done_logged_out),
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
        assertEquals(OCTApplicationState.NOT_LOGGED_IN, app().getState());
        // The token is read straight from the app's private preferences to show that the stored
        // copy is gone.
        assertNull(app().getSharedPreferences("ca.veldevio", Context.MODE_PRIVATE).getString("oct_reg_token", null));
        pressOk();
        assertHomeShown(activity);
    }

    @Test
    public void theWebLogoutLinkInProfileDetailsSignsTheMemberOut() {
        MainActivity activity = signedIn("519842");
        clickView(activity.findViewById(R.id.profile_details));
        Fragment details = shown(activity);
        WebView webView = (WebView) details.getView();
        // The page's URL handler is called directly with the account logout address, the same
        // entry a link tap in the page goes through.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://members.regulator.example/account/logout");
        settle();
        assertEquals(OCTApplicationState.NOT_LOGGED_IN, app().getState());
        pressOk();
        assertHomeShown(activity);
    }
}
