package ca.veldevio.ui.home;

import ca.veldevio.R;
import ca.veldevio.ui.web.WebPageFragment;

/**
 * Shows the page that the home banner's announcement links to, given as argument "Announcement.Key".
 */
public class AnnouncementFragment extends WebPageFragment {

    @Override
    protected String getUrl() {
        // Throws if created without arguments. A missing key gives the WebView a null URL.
        return getArguments().getString("Announcement.Key");
    }

    @Override
    protected int getTitleResource() {
        return R.string.title_announcement;
    }
}
