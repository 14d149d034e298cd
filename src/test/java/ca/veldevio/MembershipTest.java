package ca.veldevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.OrientationEventListener;
import android.widget.TextView;

import ca.veldevio.ui.membership_package.CertificateV2Fragment;
import ca.veldevio.ui.membership_package.MembershipCardActivity;
import ca.veldevio.ui.membership_package.MembershipPackageFragment;
import ca.veldevio.ui.professional_advisories.ProfessionalAdvisoriesFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class MembershipTest extends AppTestCase {

    @Test
    public void thePackageShowsTheMemberAndOpensItsPages() {
        MainActivity activity = signedIn("519842");
        clickView(activity.findViewById(R.id.profile_membership_package));
        assertTrue(shown(activity) instanceof MembershipPackageFragment);
        waitFor("the member's name", () -> "Marie Tremblay".contentEquals(((TextView) activity.findViewById(R.id.txt_membername)).getText()));
        // The label joins fixed text with the registration number used to sign in.
        assertEquals("Registration number: 519842", ((TextView) activity.findViewById(R.id.txt_referencenumber)).getText().toString());

        clickView(activity.findViewById(R.id.btn_professional_advisories));
        assertTrue(shown(activity) instanceof ProfessionalAdvisoriesFragment);
        // Popping the back stack returns to the package page, so the certificate button can be
        // found there.
        shown(activity).getParentFragmentManager().popBackStackImmediate();
        settle();
        clickView(activity.findViewById(R.id.btn_certificate));
        assertTrue(shown(activity) instanceof CertificateV2Fragment);
    }

    @Test
    public void theMembershipCardButtonSavesTheCardToGooglePay() {
        // Without a viewer for pay.google.com, the save link would have no app to open it and no
        // intent would be started.
        installViewer("https", "pay.google.com", null);
        MainActivity activity = signedIn("519842");
        activity.<BottomNavigationView>findViewById(R.id.nav_view).setSelectedItemId(R.id.navigation_home);
        settle();
        activity.findViewById(R.id.membership_card).performClick();
        String url = waitForStarted("Google Pay", activity).getData().toString();
        assertTrue(url, url.startsWith("https://pay.google.com/gp/v/save/"));
        String payload = new String(Base64.getUrlDecoder().decode(url.split("\\.")[3]), StandardCharsets.UTF_8);
        assertTrue(payload, payload.contains("\"regno\":\"519842\""));
    }

    @Test
    public void turningThePhoneOpensTheCardAndClosingItKeepsTheBackground() {
        MainActivity activity = signedIn("519842");
        // The listener is private, so reflection fetches it. Calling it with 90 degrees stands in
        // for turning the phone sideways.
        OrientationEventListener listener = ReflectionHelpers.getField(activity, "orientationEventListener");
        listener.onOrientationChanged(90);
        // Read without waiting: the orientation change starts the card activity at once.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MembershipCardActivity.class.getName(), started.getComponent().getClassName());

        SharedPreferences images = app().getSharedPreferences("AuthStatePreference", Context.MODE_PRIVATE);
        // -1 stands for no stored image; the same default is used when comparing after Main is
        // rebuilt.
        int imageBefore = images.getInt("image_resource_id", -1);
        org.robolectric.android.controller.ActivityController<MembershipCardActivity> card =
                Robolectric.buildActivity(MembershipCardActivity.class, started).setup();
        waitFor("the card", () -> "Marie Tremblay".contentEquals(((TextView) card.get().findViewById(R.id.text_member)).getText()));
        assertEquals("2027-06-30", ((TextView) card.get().findViewById(R.id.text_valid_to)).getText().toString());
        card.get().findViewById(R.id.image_card_close).performClick();
        assertTrue(card.get().isFinishing());
        // A fresh Main after the card closes must reuse the stored background image, not pick a
        // new one.
        Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        assertEquals(imageBefore, images.getInt("image_resource_id", -1));
    }

    @Test
    public void offlineTheCardShowsWhatTheSignInKeptAndAFailedLoadSaysSo() {
        signedIn("519842");
        // Pointed at an address the test expects to be unreachable; startStandIns restores the
        // real address before the next test.
        System.setProperty("ca.veldevio.services.url", "http://127.0.0.1:9/");
        MembershipCardActivity unreachable = Robolectric.buildActivity(MembershipCardActivity.class).setup().get();
        waitFor("the card error", () -> unreachable.getString(R.string.error_loading_card).equals(ShadowToast.getTextOfLatestToast()));
        // After the error toast the progress dialog must be closed as well.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline, the card must show the name and number saved at sign-in without loading
        // anything.
        shadowOf(cm).setActiveNetworkInfo(null);
        MembershipCardActivity card = Robolectric.buildActivity(MembershipCardActivity.class).setup().get();
        assertEquals("Marie Tremblay", ((TextView) card.findViewById(R.id.text_member)).getText().toString());
        assertEquals("519842", ((TextView) card.findViewById(R.id.text_registration_number)).getText().toString());
        // Only checks that the declaration line contains the year 2026.
        assertTrue(((TextView) card.findViewById(R.id.ScreenCard_Declaration_En_Line1_label)).getText().toString().contains("2026"));
    }
}
