/*
 * Gives each subclass a web screen that needs only a URL and a title resource. onCreateView sets
 * up the toolbar, its back arrow and the bottom navigation. onViewCreated then loads the page only
 * when a network is available, with a progress dialog that closes when a page finishes loading.
 * webView stays null offline, and every later use checks for that.
 */
package ca.veldevio.ui.web;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import ca.veldevio.OCTApplication;
import ca.veldevio.R;
import ca.veldevio.util.OCTUtils;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * A web page of the College shown in a WebView under the toolbar, as VideoFragment shows the
 * videos: back goes through the page history first, then leaves the screen.
 */
public abstract class WebPageFragment extends Fragment {

    private WebView webView;

    private ProgressDialog dialog;

    /**
     * Called only on first creation; a recreated screen restores its saved WebView state instead.
     */
    protected abstract String getUrl();

    protected abstract int getTitleResource();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_videos, container, false);

        final Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back steps through the page history first. With no history left, or offline
                // where webView is null, the fragment is popped off the back stack.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    getFragmentManager().popBackStack();
                }
            }
        });

        // As on Home and Resources, the Profile tab, which the profile screen disables, works
        // again (News and Contact are tabs too).
        BottomNavigationView navView = getActivity().findViewById(R.id.nav_view);
        // The menu must have at least four items; the item at index 3 is enabled on every web
        // screen.
        navView.getMenu().getItem(3).setEnabled(true);

        OCTUtils.setAppLanguage(null, getActivity());

        TextView mTitle = toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(getTitleResource());
        ImageView logo = toolbar.findViewById(R.id.logo);
        logo.setVisibility(View.GONE);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (OCTUtils.isNetworkAvailable(getActivity())) {
            webView = view.findViewById(R.id.web_view);
            webView.getSettings().setJavaScriptEnabled(true);
            dialog = new ProgressDialog(getActivity());
            // The user can't cancel the dialog, so it stays until onPageFinished dismisses it.
            dialog.setCancelable(false);
            dialog.setMessage(getResources().getString(R.string.general_loading));
            dialog.show();
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            // A fresh screen loads getUrl(), while a recreated one restores the WebView from the
            // saved bundle.
            if (savedInstanceState == null) {
                webView.loadUrl(getUrl());
            } else {
                webView.restoreState(savedInstanceState);
            }
        } else {
            OCTUtils.showNoInternetAlert(getActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The WebView is paused and resumed with the fragment; the null check covers the offline
        // case, where no WebView was set up.
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
        // The screen is reported under the subclass's simple name, for example NewsFragment.
        OCTApplication.mFirebaseAnalytics.setCurrentScreen(getActivity(), getClass().getSimpleName(), null);
    }
}
