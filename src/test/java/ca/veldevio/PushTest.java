/*
 * Exercises the Airship push setup: the tag set at take-off, and what opening a delivered
 * notification starts. A push with a deep link in its ^d extra starts an intent that resolves to
 * the splash screen and, launched through it, lands on the news tab. A push without a link starts
 * the splash directly. A push whose link no app screen handles starts nothing.
 */
package ca.veldevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import ca.veldevio.activities.common.SplashScreenActivity;
import ca.veldevio.ui.news.NewsFragment;

import com.urbanairship.UAirship;
import com.urbanairship.push.NotificationInfo;
import com.urbanairship.push.PushMessage;

import java.util.Collections;

import org.junit.Test;

public class PushTest extends AppTestCase {

    @Test
    public void takeOffTagsTheChannelAndAPushDeepLinkOpensTheApp() {
        // Right after take-off, the channel carries exactly one tag, the English-language one.
        assertEquals(Collections.singleton("is_english"), UAirship.shared().getChannel().getTags());

        NotificationInfo posted = UAirship.shared().getPushManager()
                .deliver(new PushMessage("New council bulletin", Collections.singletonMap("^d", "oct://news")));
        UAirship.shared().getPushManager().open(posted);
        // Opening the push starts an intent that carries the link as its data instead of naming a
        // class. The package manager then resolves it to the splash.
        Intent link = shadowOf(app()).getNextStartedActivity();
        assertEquals("oct://news", link.getDataString());
        assertEquals(SplashScreenActivity.class.getName(),
                app().getPackageManager().resolveActivity(link, 0).activityInfo.name);

        // Passing that same intent through the splash ends on the news tab.
        MainActivity main = launchFromSplash(link).get();
        assertTrue(shown(main) instanceof NewsFragment);

        // a push without a link opens the app at its start
        UAirship.shared().getPushManager().open(UAirship.shared().getPushManager()
                .deliver(new PushMessage("Offices closed on Friday", Collections.emptyMap())));
        Intent launch = shadowOf(app()).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());

        // a link that no screen of the app takes is left alone
        shadowOf(app()).checkActivities(true);
        UAirship.shared().getPushManager().open(UAirship.shared().getPushManager()
                .deliver(new PushMessage("Read the bulletin", Collections.singletonMap("^d", "https://www.regulator.example/news"))));
        // With activity checking on, an intent that resolves to no activity is not recorded as
        // started, so null shows the web link launched nothing.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
