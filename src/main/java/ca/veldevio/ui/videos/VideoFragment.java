package ca.veldevio.ui.videos;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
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
import ca.veldevio.OCTEnv;
import ca.veldevio.R;
import ca.veldevio.util.OCTUtils;

/**
 * Shows the videos page in a WebView and hands YouTube app links to an external app.
 */
public class VideoFragment extends Fragment {

    private WebView webView;

    private ProgressDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_videos, container, false);

        final Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back steps through WebView history first, and leaves the fragment only when no
                // earlier page exists.
                if (webView != null && webView.canGoBack()) {
                    webViewGoBack();
                } else {
                    getFragmentManager().popBackStack();
                }
            }
        });

        // update language
        OCTUtils.setAppLanguage(null, getActivity());

        TextView mTitle = toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(R.string.title_activity_video_channel);
        ImageView logo = toolbar.findViewById(R.id.logo);
        logo.setVisibility(View.GONE);

        return v;
    }

    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(OCTUtils.isNetworkAvailable(getActivity())) {

            // A recreated fragment sets up its new WebView too, then restores the saved state
            // into it.
            if (savedInstanceState == null) {
                // create an initial instance of the WebView

                initViews(view);
            } else {
                // restore the WebView state

                initViews(view);
                webView.restoreState(savedInstanceState);
            }
        } else {
            // Without network no WebView is set up, so webView stays null and later null checks
            // skip loading and pausing.
            OCTUtils.showNoInternetAlert(getActivity());
        }
    }

    private void initViews(View view) {


        // create an instance of the WebView

        webView = view.findViewById(R.id.web_view);

        // enables Javascript

        webView.getSettings().setJavaScriptEnabled(true);

        // add WebViewClient

        webView.setWebViewClient(new WebViewClient());

        // create and display the ProgressDialog

        dialog = new ProgressDialog(getActivity());

        // The dialog cannot be cancelled, so it stays up until onPageFinished dismisses it.
        dialog.setCancelable(false);
        dialog.setMessage(getResources().getString(R.string.general_loading));
        dialog.show();

        // This client replaces the plain WebViewClient set above.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Check if it's a YouTube link
                if (url.startsWith("vnd.youtube")) {
                    // Open the link in the YouTube app; without one, the link does nothing
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true; // Returning true indicates that the WebView should not load the URL
                }
                // Returning false lets the WebView load every other URL itself.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Close the progress dialog
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated( savedInstanceState );

        // Runs after onViewCreated, so the page loads only if initViews created the WebView.
        loadData();
    }

    private void loadData() {

        // loads the videos page; no WebView exists when there was no network
        if (webView != null) {
            webView.loadUrl(OCTEnv.getVideosUrl());
        }
    }

    @Override
    public void onPause(){
        super.onPause();

        // While the loading dialog is showing, the WebView is not paused, so the page can keep
        // loading.
        if(dialog != null && dialog.isShowing()){
            return;
        }
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
        // Logs an app event.
        OCTApplication.mFirebaseAnalytics.setCurrentScreen(getActivity(), "Videos",
                null /* class override */);
    }

    private void webViewGoBack() {
        webView.goBack();
    }

}
