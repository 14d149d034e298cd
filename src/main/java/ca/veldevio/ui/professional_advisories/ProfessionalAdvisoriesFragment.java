/*
 * Shows the professional advisories page address from OCTEnv in the shared web page screen, with
 * its own toolbar title.
 */
package ca.veldevio.ui.professional_advisories;

import ca.veldevio.OCTEnv;
import ca.veldevio.R;
import ca.veldevio.ui.web.WebPageFragment;

public class ProfessionalAdvisoriesFragment extends WebPageFragment {

    @Override
    protected String getUrl() {
        return OCTEnv.getAdvisoriesUrl();
    }

    @Override
    protected int getTitleResource() {
        return R.string.title_professional_advisories;
    }
}
