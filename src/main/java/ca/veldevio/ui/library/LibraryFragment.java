/*
 * Shows the library page address from OCTEnv in the shared web page screen, with the library
 * toolbar title.
 */
package ca.veldevio.ui.library;

import ca.veldevio.OCTEnv;
import ca.veldevio.R;
import ca.veldevio.ui.web.WebPageFragment;

public class LibraryFragment extends WebPageFragment {

    @Override
    protected String getUrl() {
        return OCTEnv.getLibraryUrl();
    }

    @Override
    protected int getTitleResource() {
        return R.string.title_library;
    }
}
