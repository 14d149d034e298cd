package ca.veldevio;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import ca.veldevio.activities.common.Login;
import ca.veldevio.ui.contact.ContactFragment;
import ca.veldevio.ui.e_vote.EVoteFragment;
import ca.veldevio.ui.find_a_teacher.FindATeacherFragment;
import ca.veldevio.ui.home.HomeFragment;
import ca.veldevio.ui.library.LibraryFragment;
import ca.veldevio.ui.membership_package.CertificateV2Fragment;
import ca.veldevio.ui.membership_package.MembershipPackageFragment;
import ca.veldevio.ui.news.NewsFragment;
import ca.veldevio.ui.professional_advisories.ProfessionalAdvisoriesFragment;
import ca.veldevio.ui.profile.EServicesFragment;
import ca.veldevio.ui.profile.ProfileFragment;
import ca.veldevio.ui.profile.ProfilePageFragment;
import ca.veldevio.ui.resources.ResourcesFragment;
import ca.veldevio.ui.settings.SettingsFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class DeepLinkTest extends AppTestCase {

    /** Each link arrives while Main shows the Contact tab, and opens the screen given. */
    private static void assertLinksOpen(ActivityController<MainActivity> controller, Map<String, Class<?>> expected) {
        // Contact is the start for each link because no link expects it, so a link that changes
        // nothing is always reported.
        BottomNavigationView nav = controller.get().findViewById(R.id.nav_view);
        StringBuilder wrong = new StringBuilder();
        for (Map.Entry<String, Class<?>> link : expected.entrySet()) {
            nav.setSelectedItemId(R.id.navigation_contact);
            settle();
            assertEquals(ContactFragment.class, shown(controller.get()).getClass());
            // newIntent delivers the link to the running activity, as a link arriving while the
            // app is open would.
            controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link.getKey())));
            settle();
            Fragment shown = shown(controller.get());
            if (shown == null || shown.getClass() != link.getValue()) {
                wrong.append(link.getKey()).append(" opened ").append(shown).append("; ");
            }
        }
        // The LinkedHashMap keeps insertion order, so the message lists the wrong links in the
        // order they were added.
        assertEquals("", wrong.toString());
    }

    /** The link starts the app: the splash hands it to Main, which opens the screen given. */
    private static void assertColdStartOpens(String link, Class<?> screen) {
        // A cold start goes through the splash, which must carry the link's data over to Main.
        assertEquals(screen, shown(launchFromSplash(new Intent(Intent.ACTION_VIEW, Uri.parse(link))).get()).getClass());
    }

    private static Map<String, Class<?>> linksOpenWhoeverFollowsThem() {
        // These links open the same screen whether or not a member is signed in; both tests add
        // the member-only links on top.
        Map<String, Class<?>> expected = new LinkedHashMap<>();
        expected.put("oct://news", NewsFragment.class);
        expected.put("oct://resources", ResourcesFragment.class);
        expected.put("oct://find-a-teacher", FindATeacherFragment.class);
        expected.put("oct://library", LibraryFragment.class);
        expected.put("oct://professional-advisories", ProfessionalAdvisoriesFragment.class);
        return expected;
    }

    @Test
    public void signedOutLinksOpenTheirScreenOrTheSignIn() {
        Map<String, Class<?>> expected = linksOpenWhoeverFollowsThem();
        // Signed out, member-only links open Login; e-vote still opens its own screen.
        expected.put("oct://certificate", Login.class);
        expected.put("oct://membership-information", Login.class);
        expected.put("oct://profile", Login.class);
        expected.put("oct://profile-details", Login.class);
        expected.put("oct://e-services", Login.class);
        expected.put("oct://settings", Login.class);
        expected.put("oct://membership-card", Login.class);
        expected.put("oct://tax-receipt", Login.class);
        expected.put("oct://e-vote", EVoteFragment.class);
        assertColdStartOpens("oct://library", LibraryFragment.class);
        // A plain launch with no link data, so Main starts on its default tab before the links
        // arrive.
        assertLinksOpen(launchFromSplash(new Intent()), expected);
    }

    @Test
    public void signedInLinksOpenTheirScreen() {
        // Installed before sign-in so that an https link to pay.google.com has an app to open it.
        // With that, the membership-card link is expected to leave Home shown.
        installViewer("https", "pay.google.com", null);
        signedIn("519842");
        Map<String, Class<?>> expected = linksOpenWhoeverFollowsThem();
        expected.put("oct://certificate", CertificateV2Fragment.class);
        expected.put("oct://membership-information", MembershipPackageFragment.class);
        expected.put("oct://profile", ProfileFragment.class);
        expected.put("oct://profile-details", ProfilePageFragment.class);
        expected.put("oct://e-services", EServicesFragment.class);
        expected.put("oct://settings", SettingsFragment.class);
        expected.put("oct://membership-card", HomeFragment.class);
        // Tax-receipt is expected to leave Profile shown rather than open a screen of its own.
        expected.put("oct://tax-receipt", ProfileFragment.class);
        expected.put("oct://e-vote", EVoteFragment.class);
        assertColdStartOpens("oct://settings", SettingsFragment.class);
        // A new Main with a null intent; the signed-in state saved by signedIn carries over, and
        // the activity signedIn returned is not used.
        assertLinksOpen(launchMain(null), expected);
    }
}
