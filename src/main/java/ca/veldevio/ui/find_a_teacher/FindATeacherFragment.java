/*
 * Shows the find-a-teacher page address from OCTEnv in the shared web page screen, with the
 * find_teacher title.
 */
package ca.veldevio.ui.find_a_teacher;

import ca.veldevio.OCTEnv;
import ca.veldevio.R;
import ca.veldevio.ui.web.WebPageFragment;

public class FindATeacherFragment extends WebPageFragment {

    @Override
    protected String getUrl() {
        return OCTEnv.getFindATeacherUrl();
    }

    @Override
    protected int getTitleResource() {
        return R.string.find_teacher;
    }
}
