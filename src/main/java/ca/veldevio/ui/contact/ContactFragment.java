/*
 * Shows the contact page address from OCTEnv in the shared web page screen, titled as Contact Us.
 */
package ca.veldevio.ui.contact;

import ca.veldevio.OCTEnv;
import ca.veldevio.R;
import ca.veldevio.ui.web.WebPageFragment;

public class ContactFragment extends WebPageFragment {

    @Override
    protected String getUrl() {
        return OCTEnv.getContactsUrl();
    }

    @Override
    protected int getTitleResource() {
        return R.string.title_activity_contact_us;
    }
}
