/*
 * Shows the e-services page address from OCTEnv in the shared web page screen, with the e-services
 * title.
 */
package ca.veldevio.ui.profile;

import ca.veldevio.OCTEnv;
import ca.veldevio.R;
import ca.veldevio.ui.web.WebPageFragment;

public class EServicesFragment extends WebPageFragment {

    @Override
    protected String getUrl() {
        return OCTEnv.getEservicesUrl();
    }

    @Override
    protected int getTitleResource() {
        return R.string.title_e_services;
    }
}
