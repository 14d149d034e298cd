/*
 * Shows the news page address from OCTEnv in the shared web page screen, with the news toolbar
 * title.
 */
package ca.veldevio.ui.news;

import ca.veldevio.OCTEnv;
import ca.veldevio.R;
import ca.veldevio.ui.web.WebPageFragment;

public class NewsFragment extends WebPageFragment {

    @Override
    protected String getUrl() {
        return OCTEnv.getNewsURL();
    }

    @Override
    protected int getTitleResource() {
        return R.string.title_activity_news;
    }
}
