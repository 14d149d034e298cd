/*
 * Shows the voting page address from OCTEnv in the shared web page screen, with the e-vote toolbar
 * title.
 */
package ca.veldevio.ui.e_vote;

import ca.veldevio.OCTEnv;
import ca.veldevio.R;
import ca.veldevio.ui.web.WebPageFragment;

public class EVoteFragment extends WebPageFragment {

    @Override
    protected String getUrl() {
        return OCTEnv.getVotingUrl();
    }

    @Override
    protected int getTitleResource() {
        return R.string.title_e_vote;
    }
}
