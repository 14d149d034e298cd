/*
 * Covers app start through the splash. Online, it stores the downloaded settings and then hands
 * over to main; offline, it starts main at once with nothing stored. A critical-update reply sends
 * it to the update screen, and a deep link in the launch intent reaches main's news tab.
 * startedBySplash sets up the splash with the given intent and waits for the activity it starts,
 * returning that intent so tests can check its target or launch it.
 */
package ca.veldevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.Button;

import ca.veldevio.activities.common.CriticalUpdateActivity;
import ca.veldevio.activities.common.SplashScreenActivity;
import ca.veldevio.ui.news.NewsFragment;
import ca.veldevio.util.OCTPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestCase {

    private Intent startedBySplash(Intent launch) {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        return waitForStarted("the splash to hand over", splash);
    }

    @Test
    public void splashStoresTheSettingsThenOpensHome() {
        Intent next = startedBySplash(new Intent(Intent.ACTION_MAIN));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The English library address was stored from the downloaded settings before the
        // hand-over.
        assertEquals("https://library.regulator.example/client/en_GB/members", OCTPreferencesUtil.getSettingValue("LibraryUrlEnglish"));
        MainActivity main = launchMain(next).get();
        assertEquals(R.id.navigation_home, main.<com.google.android.material.bottomnavigation.BottomNavigationView>findViewById(R.id.nav_view).getSelectedItemId());
        // the loading dialogs are the screen's: a device shows no dialog without its window
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            // Each shown dialog's base context must be the main activity itself.
            assertEquals(main, ((android.content.ContextWrapper) dialog.getContext()).getBaseContext());
        }
    }

    @Test
    public void offlineTheSplashOpensMainAtOnceWithoutSettings() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the splash starts main during setup without any wait and
        // finishes itself, and no settings are stored.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertNull(OCTPreferencesUtil.getSettingValue("LibraryUrlEnglish"));
    }

    @Test
    public void aCriticalUpdateReplyOpensTheUpdateScreen() {
        // The test services are told to answer with the critical-update flag, which diverts the
        // splash to the update screen.
        services.data.setProperty("criticalUpdate", "true");
        Intent next = startedBySplash(new Intent(Intent.ACTION_MAIN));
        assertEquals(CriticalUpdateActivity.class.getName(), next.getComponent().getClassName());

        CriticalUpdateActivity update = Robolectric.buildActivity(CriticalUpdateActivity.class, next).setup().get();
        Button button = update.findViewById(R.id.critical_update_button);
        // The button opens the store page for this app's package.
        button.performClick();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=ca.veldevio"),
                shadowOf(update).getNextStartedActivity().getData());
    }

    @Test
    public void aDeepLinkThatStartsTheAppReachesMain() {
        // The deep link in the launch intent survives the splash hand-over, and main shows the
        // news tab with the mobile news page loaded and its title.
        MainActivity main = launchFromSplash(new Intent(Intent.ACTION_VIEW, Uri.parse("oct://news"))).get();
        assertTrue(shown(main) instanceof NewsFragment);
        assertEquals("https://www.regulator.example/news?mobile=yes", loadedUrl(shown(main)));
        assertEquals("News", title(main));
    }
}
