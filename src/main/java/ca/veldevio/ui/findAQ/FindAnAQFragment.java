/*
 * Shows the page address returned by OCTEnv.getFindAnAq in the shared web page screen, with its
 * own title.
 */
package ca.veldevio.ui.findAQ;

import ca.veldevio.OCTEnv;
import ca.veldevio.R;
import ca.veldevio.ui.web.WebPageFragment;

public class FindAnAQFragment extends WebPageFragment {

    @Override
    protected String getUrl() {
        return OCTEnv.getFindAnAq();
    }

    @Override
    protected int getTitleResource() {
        return R.string.title_find_an_aq;
    }
}
