/*
 * Checks sign-in started from the main activity. A valid code logs the member in and opens the
 * profile, while an unknown code leaves them signed out on the login screen with an error dialog.
 * signIn returns the Login fragment, so its loaded authorize address can be checked.
 */
package ca.veldevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import ca.veldevio.activities.common.Login;
import ca.veldevio.ui.profile.ProfileFragment;

import com.urbanairship.UAirship;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SignInTest extends AppTestCase {

    @Test
    public void signInFromProfileLogsTheMemberInAndOpensProfile() {
        MainActivity activity = launchMain(null).get();
        Login login = signIn(activity, "code-519842");
        // The sign-in page is an authorization request carrying the sign-in policy and the client
        // id.
        assertTrue(loadedUrl(login).startsWith("https://signin.regulator.example/oauth2/v2.0/authorize?p=B2C_1_members_signin&client_id=members-app"));

        // Waits until the profile is shown and its greeting ends with the member's name from the
        // login reply.
        waitFor("the profile greeting", () -> shown(activity) instanceof ProfileFragment
                && ((TextView) shown(activity).getView().findViewById(R.id.announcement)).getText().toString().endsWith("Marie Tremblay"));
        assertEquals(OCTApplicationState.LOGGED_IN, app().getState());
        assertEquals("519842", app().getRegId());
        // The login reply's details are stored under the fullname, valid_o and amfyear keys in the
        // app's private preferences.
        SharedPreferences prefs = app().getSharedPreferences("ca.veldevio", Context.MODE_PRIVATE);
        assertEquals("Marie Tremblay", prefs.getString("fullname", null));
        assertEquals("2027-06-30", prefs.getString("valid_o", null));
        assertEquals("2026", prefs.getString("amfyear", null));
        // The Airship named user is waited for until it equals the registration id, and the
        // channel then has the registered tag alongside the English one.
        waitFor("the Airship details", () -> "519842".equals(UAirship.shared().getNamedUser().getId()));
        assertTrue(UAirship.shared().getChannel().getTags().contains("is_registered"));
        assertTrue(UAirship.shared().getChannel().getTags().contains("is_english"));
    }

    @Test
    public void anUnknownCodeShowsTheErrorAndStaysSignedOut() {
        MainActivity activity = launchMain(null).get();
        signIn(activity, "not-a-code");
        // the sign-in's "please wait" is an AlertDialog too
        waitFor("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        // The dialog shows the service's error text, and the login screen stays on top.
        assertEquals("The sign-in code is not valid.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(OCTApplicationState.NOT_LOGGED_IN, app().getState());
        assertTrue(shown(activity) instanceof Login);
    }
}
