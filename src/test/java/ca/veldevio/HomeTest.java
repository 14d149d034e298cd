/*
 * Tests the Home tab: the announcement banner and the page it opens, the e-vote button and its
 * setting, the empty message when offline, and a background image that changes on each resume. The
 * background is compared by the resource ID its drawable was made from.
 */
package ca.veldevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ca.veldevio.ui.home.AnnouncementFragment;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class HomeTest extends AppTestCase {

    private static int backgroundShown(MainActivity activity) {
        ImageView background = activity.findViewById(R.id.home_background);
        // The resource ID the background drawable was made from, so two images can be compared as
        // plain ints.
        return shadowOf(background.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void homeShowsTheAnnouncementTheVoteButtonAndAChangingBackground() {
        ActivityController<MainActivity> controller = launchFromSplash(new android.content.Intent());
        MainActivity activity = controller.get();
        TextView announcement = activity.findViewById(R.id.announcement);
        waitFor("the announcement", () -> announcement.getText().toString().startsWith("Council election"));
        Button vote = activity.findViewById(R.id.e_vote);
        assertEquals(View.VISIBLE, vote.getVisibility());
        assertEquals("Vote in the Council election", vote.getText().toString());

        int before = backgroundShown(activity);
        // A pause followed by a resume is expected to pick a different background; the test only
        // checks that the ID changed.
        controller.pause().resume();
        settle();
        assertNotEquals(before, backgroundShown(activity));
    }

    @Test
    public void theVoteButtonIsHiddenUnlessTheSettingIsTrue() {
        // services is shared by every test, so the finally block sets the value back to "true" to
        // keep the button visible for later tests.
        services.data.setProperty("setting.EvoteEnabled", "false");
        try {
            MainActivity activity = launchFromSplash(new android.content.Intent()).get();
            assertEquals(View.GONE, activity.findViewById(R.id.e_vote).getVisibility());
        } finally {
            services.data.setProperty("setting.EvoteEnabled", "true");
        }
    }

    @Test
    public void offlineHomeShowsTheEmptyMessage() {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app counts as offline; launchMain skips the splash, so no
        // settings are downloaded.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = launchMain(null).get();
        assertEquals(activity.getString(R.string.announcement_empty_message),
                ((TextView) activity.findViewById(R.id.announcement)).getText().toString());
    }

    @Test
    public void tappingTheBannerOpensTheAnnouncementPage() {
        MainActivity activity = launchMain(null).get();
        TextView announcement = activity.findViewById(R.id.announcement);
        waitFor("the announcement", () -> announcement.getText().toString().startsWith("Council election"));
        clickView(announcement);
        assertTrue(shown(activity) instanceof AnnouncementFragment);
        assertEquals("https://www.regulator.example/news/council-election", loadedUrl(shown(activity)));
    }
}
