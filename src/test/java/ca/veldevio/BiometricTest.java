/*
 * Drives biometric sign-in from Profile without a real prompt. promptOnProfile turns biometrics
 * on, signs out and reopens Profile so BiometricFragment appears, then takes its authentication
 * callback by reflection. Each test calls that callback with one outcome: success, success with an
 * expired token, success with the services unreachable, or the no-biometrics error. It then checks
 * where the app ends up and whether biometrics stay on.
 */
package ca.veldevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.biometric.BiometricPrompt;

import ca.veldevio.activities.common.Login;
import ca.veldevio.ui.biometrics.BiometricFragment;
import ca.veldevio.ui.profile.ProfileFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class BiometricTest extends AppTestCase {

    /** A member who turned biometrics on and signed out; Profile then offers biometric sign-in. */
    private static BiometricPrompt.AuthenticationCallback promptOnProfile(MainActivity activity) {
        // Biometrics are turned on before the logout, so the signed-out Profile offers biometric
        // sign-in instead of the Login page.
        app().migrateToBiometrics(true);
        app().logout(activity);
        BottomNavigationView nav = activity.findViewById(R.id.nav_view);
        // Going to Home and back makes Profile load again after the logout, rather than keep what
        // it showed while signed in.
        nav.setSelectedItemId(R.id.navigation_home);
        settle();
        nav.setSelectedItemId(R.id.navigation_profile);
        settle();
        assertTrue(shown(activity) instanceof BiometricFragment);
        // The callback comes through a private method by reflection. Tests decide the prompt's
        // outcome by calling it directly.
        return ReflectionHelpers.callInstanceMethod(shown(activity), "getAuthenticationCallback");
    }

    @Test
    public void aRecognisedFingerSignsTheMemberBackIn() {
        MainActivity activity = signedIn("519842");
        promptOnProfile(activity).onAuthenticationSucceeded(null);
        waitFor("the profile greeting", () -> shown(activity) instanceof ProfileFragment
                && ((TextView) shown(activity).getView().findViewById(R.id.announcement)).getText().toString().endsWith("Marie Tremblay"));
        assertEquals(OCTApplicationState.LOGGED_IN, app().getState());
    }

    @Test
    public void anExpiredBiometricTokenTurnsBiometricsOffAndOpensTheSignIn() {
        MainActivity activity = signedIn("519842");
        BiometricPrompt.AuthenticationCallback callback = promptOnProfile(activity);
        // Written after the prompt is set up but before success is reported, so the sign-in made
        // with the stored token meets "expired".
        app().getSharedPreferences("ca.veldevio", Context.MODE_PRIVATE).edit().putString("oct_biometric_token", "expired").apply();
        callback.onAuthenticationSucceeded(null);
        waitFor("the expired-token dialog", () -> ShadowAlertDialog.getLatestDialog() instanceof AlertDialog
                && activity.getString(R.string.msg_token_expired).equals(
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString()));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Settling after the dialog's OK button lets the switch to Login and the biometrics change
        // finish before they are checked.
        settle();
        assertFalse(app().isBiometricsEnabled());
        assertTrue(shown(activity) instanceof Login);
    }

    @Test
    public void unreachableServicesEndTheWaitWithAMessage() {
        MainActivity activity = signedIn("519842");
        BiometricPrompt.AuthenticationCallback callback = promptOnProfile(activity);
        // Pointed at an address the test expects to be unreachable; startStandIns restores the
        // real address before the next test.
        System.setProperty("ca.veldevio.services.url", "http://127.0.0.1:9/");
        callback.onAuthenticationSucceeded(null);
        waitFor("the failure message", () -> activity.getString(R.string.general_error).equals(ShadowToast.getTextOfLatestToast()));
        // Besides the error toast, the progress dialog must be closed, so a failed call does not
        // leave the member waiting.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void noEnrolledFingerprintFallsBackToTheSignInPage() {
        MainActivity activity = signedIn("519842");
        // The no-biometrics error must turn biometrics off and fall back to the sign-in page.
        promptOnProfile(activity).onAuthenticationError(BiometricPrompt.ERROR_NO_BIOMETRICS, "none");
        settle();
        assertFalse(app().isBiometricsEnabled());
        assertTrue(shown(activity) instanceof Login);
    }
}
