/*
 * Shows the College website address from OCTEnv in the shared web page screen, with its own
 * toolbar title.
 */
package ca.veldevio.ui.college_website;

import ca.veldevio.OCTEnv;
import ca.veldevio.R;
import ca.veldevio.ui.web.WebPageFragment;

public class CollegeWebsiteFragment extends WebPageFragment {

    @Override
    protected String getUrl() {
        return OCTEnv.getCollegeWebsiteUrl();
    }

    @Override
    protected int getTitleResource() {
        return R.string.title_college_website;
    }
}
