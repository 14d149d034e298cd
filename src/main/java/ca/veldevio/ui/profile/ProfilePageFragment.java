/*
 * Shows the profile web page in a WebView and turns the shared activity toolbar into a back bar
 * for it. onCreateView sets up the toolbar and WebView. On a fresh start it loads the profile URL
 * under a loading dialog; after recreation it restores the history that onSaveInstanceState saved.
 * A WebViewClient watches each navigation: it shows a loading dialog, logs the app out when a page
 * hits the logout address, and reroutes PDF links; onPageFinished closes the dialog.
 * onActivityCreated then checks the login state and may swap this page out at once.
 */
package ca.veldevio.ui.profile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ca.veldevio.OCTApplication;
import ca.veldevio.OCTEnv;
import ca.veldevio.R;
import ca.veldevio.activities.common.Login;
import ca.veldevio.ui.home.HomeFragment;
import ca.veldevio.util.OCTUtils;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.Objects;

public class ProfilePageFragment extends Fragment {

    /**
     * Used by the toolbar back handler, the page client, state saving and the pause and resume
     * callbacks, so it must be assigned in onCreateView before any of them run.
     */
    WebView profile;

    /**
     * Null means no loading dialog is open. shouldOverrideUrlLoading creates one only when null,
     * and onPageFinished dismisses it and sets it back to null so the next navigation gets a fresh
     * one.
     */
    private ProgressDialog dialog;
    SharedPreferences sharedPreferences;

    int selectedItemId;
    Toolbar toolbar;

    TextView logout;
    ImageView logo;
    TextView mTitle;

    BottomNavigationView navView;
    MenuItem selectedItem;


    public ProfilePageFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        navView = getActivity().findViewById(R.id.nav_view);
        toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);

        // Back first walks the WebView's own history. Only from the first loaded page does it
        // leave, to a new ProfileFragment placed on the back stack.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (profile.canGoBack()) {
                    profile.goBack();
                } else {
                    replaceFragment(new ProfileFragment());
                }
            }
        });
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.show();
        View view = inflater.inflate(R.layout.fragment_profile_page, container, false);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mTitle = toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(getResources().getString(R.string.profile_details));
        logout = toolbar.findViewById(R.id.logout);
        logout.setVisibility(View.GONE);
        logo = toolbar.findViewById(R.id.logo);
        logo.setVisibility(View.GONE);
        profile = view.findViewById(R.id.webview_profile);

        navView.getMenu().getItem(3)
                .setEnabled(true);

        sharedPreferences = getActivity().getSharedPreferences("ca.veldevio", Context.MODE_PRIVATE);
        OCTUtils.setAppLanguage(null, getActivity());
        if (OCTUtils.isNetworkAvailable(getActivity())) {
            profile.getSettings().setJavaScriptEnabled(true);
            profile.getSettings().setAppCacheEnabled(true);
            profile.setWebChromeClient(new WebChromeClient());
            // An initial scale of 1 percent with a wide viewport and overview mode opens the page
            // zoomed out to its full width; the zoom settings below let the user enlarge it.
            profile.setInitialScale(1);
            profile.getSettings().setUseWideViewPort(true);
            profile.getSettings().setLoadWithOverviewMode(true);
            profile.getSettings().setBuiltInZoomControls(true);
            profile.getSettings().setSupportZoom(true);
            // On a fresh start a blocking loading dialog is shown. After recreation, the saved
            // history is restored instead. The client is installed either way.
            if (savedInstanceState == null) {
                dialog = new ProgressDialog(getActivity());
                dialog.setCancelable(false);
                dialog.setMessage(getResources().getString(R.string.general_loading));
                dialog.show();
            } else {
                profile.restoreState(savedInstanceState);
            }
            // Installed before loadData at the end of this method, so onPageFinished of the first
            // load already closes the startup dialog.
            profile.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String webURL){
                    // A dialog still open from the fresh start is reused rather than stacked. This
                    // one is not made non-cancelable like the first.
                    if (dialog == null) {
                        dialog = new ProgressDialog(getActivity());
                        dialog.setMessage(getResources().getString(R.string.general_loading));
                        dialog.show();
                    }
                    // This is a substring match. The branch does not return, so the URL still goes
                    // through the PDF check below and, if it is not a PDF, returns false and the
                    // WebView loads it.
                    if(webURL.contains(getString(R.string.logout_uri_web)))
                    {
                        // The app-wide logout runs before the alert is built, so it takes effect
                        // even if the alert is never confirmed.
                        OCTApplication.getInstance().logout(getActivity(),true);
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                        // Set the message shown in the alert
                        builder.setMessage(R.string.done_logged_out);

                        // Set Alert Title
                        builder.setTitle(R.string.DrawerLeft_Logout_Text);

                        // Set Cancelable false
                        // for when the user clicks on the outside
                        // the Dialog Box then it will remain show
                        builder.setCancelable(false);

                        // Set the positive button with ok name
                        // OnClickListener method is use of
                        // DialogInterface interface.

                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                                // Moves the bottom bar selection to home, then puts a HomeFragment
                                // in the content area on the back stack.
                                navView.setSelectedItemId(R.id.navigation_home);
                                HomeFragment homeFragment = new HomeFragment();
                                replaceFragment(homeFragment);
                            }
                        });

                        // Create the Alert dialog
                        AlertDialog alertDialog = builder.create();
                        // Show the Alert Dialog box
                        alertDialog.show();
                    }
                    // Any URL containing "pdf" anywhere is opened through the Google Docs
                    // viewer instead, since a WebView does not render PDFs itself.
                    if (webURL.contains("pdf")) {
                        // Uri.encode percent-encodes the whole link so its own slashes and query
                        // characters stay inside the viewer's url parameter. Returning true stops
                        // the WebView from loading the original link.
                        profile.loadUrl("https://docs.google.com/gview?embedded=true&url="+Uri.encode(webURL));
                        return true;
                    }
                    return false;
                }
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                    }
                }

            });
        } else {
            // Without a network the WebView gets neither these settings nor a client, yet a fresh
            // start still requests the profile URL below.
            OCTUtils.showNoInternetAlert(getActivity());
        }

        // A restored page keeps its place; only a fresh start loads the profile URL.
        if (savedInstanceState == null) {
            loadData();
        }

        return view;
    }
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the WebView back and forward list in the same bundle that onCreateView hands to
        // restoreState.
        profile.saveState(outState);
    }

    private void loadData() {
        profile.loadUrl(OCTEnv.getProfileURL());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the WebView is paused; onResume resumes it.
        profile.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the WebView paused in onPause, then reports this screen to Firebase Analytics
        // under the name shown.
        profile.onResume();
        OCTApplication.mFirebaseAnalytics.setCurrentScreen(getActivity(), "oct://profile-details", null);
    }

    public void replaceFragment(Fragment fragment) {
        // Swaps the content of nav_host_fragment for the given fragment and adds the change to the
        // back stack, so Back returns here.
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.nav_host_fragment, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs after onCreateView, so toolbar, logout and mTitle are already assigned.
        super.onActivityCreated(savedInstanceState);
        // The state is compared by its string form; any state other than "NOT_LOGGED_IN" leaves
        // this page showing.
        String login_state = OCTApplication.getInstance().getState().toString();
        Boolean biometrics_enabled = OCTApplication.getInstance().isBiometricsEnabled();
        SharedPreferences preferences = getActivity().getSharedPreferences("ca.veldevio", Context.MODE_PRIVATE);


        if(Objects.equals(login_state, "NOT_LOGGED_IN") && !biometrics_enabled) { // Logged out without biometrics: show sign in.
            // Records "Profile" under "home" in the "ca.veldevio" preferences, the same key
            // ResourcesFragment sets to "Resources". It then puts Login on the back stack and
            // retitles the toolbar.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("home", "Profile");
            editor.apply();
            replaceFragment(new Login());
            toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
            logout.setVisibility(View.INVISIBLE);
            mTitle.setText(getResources().getString(R.string.sign_in));

        }
        else if (Objects.equals(login_state, "NOT_LOGGED_IN") && biometrics_enabled && navView.getSelectedItemId()==R.id.navigation_profile) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("home", "Profile");
            editor.apply();
            replaceFragment(new ProfileFragment());
        }
    }

}
