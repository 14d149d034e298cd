/*
 * Robolectric tests that the app's home buttons, resources buttons and bottom-navigation tabs each
 * show a fragment with the expected URL and activity title, in English and in French. They also
 * check that the videos page's WebViewClient claims a vnd.youtube link, that its WebView gets the
 * activity's resume, and that a recreated activity shows HomeFragment. Each test starts
 * MainActivity through launchFromSplash and drives it through view clicks and tab selection.
 */
package ca.veldevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import ca.veldevio.ui.home.HomeFragment;
import ca.veldevio.util.OCTUtils;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class WebPagesTest extends AppTestCase {

    /**
     * Clicks the button, then checks the URL loaded in the fragment that shown() returns and the
     * activity title. It then pops that fragment off its parent's back stack so that the next call
     * starts from the same screen.
     */
    private static void assertOpens(MainActivity activity, int button, String url, String title) {
        clickView(activity.findViewById(button));
        Fragment page = shown(activity);
        assertEquals(url, loadedUrl(page));
        assertEquals(title, title(activity));
        // Without this pop, the next button in the same test would be looked for while the web
        // page is still on top.
        page.getParentFragmentManager().popBackStackImmediate();
        settle();
    }

    @Test
    public void resourcesButtonsOpenTheirPages() {
        MainActivity activity = launchFromSplash(new Intent()).get();
        // The resources buttons are clicked only after their tab is selected.
        activity.<BottomNavigationView>findViewById(R.id.nav_view).setSelectedItemId(R.id.navigation_resources);
        settle();
        assertOpens(activity, R.id.library, "https://library.regulator.example/client/en_GB/members", "Library");
        assertOpens(activity, R.id.professional_advisories, "https://www.regulator.example/resources/advisories?mobile=yes", "Professional Advisories");
        assertOpens(activity, R.id.find_an_aq, "https://www.regulator.example/findanaq?sc_lang=en&mobile=yes", "Find an AQ");
        assertOpens(activity, R.id.college_website, "https://www.regulator.example/?sc_lang=en", "College Website");
        assertOpens(activity, R.id.find_teacher, "https://www.regulator.example/findateacher?sc_lang=en&mobile=yes", "Find a Teacher");
        assertOpens(activity, R.id.videos, "https://www.youtube.com/@regulator", "Videos");
    }

    @Test
    public void theVideosPageLeavesAppLinksItCantOpenResumesAndSurvivesRecreation() {
        ActivityController<MainActivity> controller = launchFromSplash(new Intent());
        MainActivity activity = controller.get();
        activity.<BottomNavigationView>findViewById(R.id.nav_view).setSelectedItemId(R.id.navigation_resources);
        settle();
        clickView(activity.findViewById(R.id.videos));
        WebView webView = shown(activity).getView().findViewById(R.id.web_view);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Robolectric's WebView loads no page, so the test calls onPageFinished itself to reach
        // the state after the videos page has loaded.
        client.onPageFinished(webView, "https://www.youtube.com/@regulator");
        // With checkActivities on, Robolectric throws ActivityNotFoundException when nothing
        // resolves a started intent. The next assertion therefore also requires the client to
        // handle a vnd.youtube link that no installed app can open.
        shadowOf(app()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "vnd.youtube:dQw4w9WgXcQ"));

        // pause() then resume() drive the activity's lifecycle, and the next line checks that the
        // resume reaches the page's WebView.
        controller.pause().resume();
        assertTrue(shadowOf(webView).wasOnResumeCalled());
        // recreate() swaps in a new activity, so the check below reads controller.get() again
        // instead of the old activity.
        controller.recreate();
        settle();
        assertTrue(shown(controller.get()) instanceof HomeFragment);
    }

    @Test
    public void homeButtonsOpenFindATeacherAndTheVote() {
        MainActivity activity = launchFromSplash(new Intent()).get();
        assertOpens(activity, R.id.find_teacher, "https://www.regulator.example/findateacher?sc_lang=en&mobile=yes", "Find a Teacher");
        assertOpens(activity, R.id.e_vote, "https://vote.regulator.example/ballot?lang=en", "E-Vote");
    }

    @Test
    public void inFrenchTheTabsLoadTheFrenchPages() {
        MainActivity activity = launchFromSplash(new Intent()).get();
        // The language is switched before any tab is selected, so both tabs below are loaded with
        // French URLs and titles.
        OCTUtils.setAppLanguage("fr", activity);
        BottomNavigationView nav = activity.findViewById(R.id.nav_view);
        nav.setSelectedItemId(R.id.navigation_news);
        settle();
        assertEquals("https://www.regulator.example/news?mobile=yes&sc_lang=fr-CA", loadedUrl(shown(activity)));
        assertEquals("Nouvelles", title(activity));
        nav.setSelectedItemId(R.id.navigation_contact);
        settle();
        assertEquals("https://www.regulator.example/contact-us-mobile-fr", loadedUrl(shown(activity)));
        assertEquals("Nous joindre", title(activity));
    }
}
