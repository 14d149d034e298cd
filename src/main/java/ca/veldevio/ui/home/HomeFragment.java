/*
 * Shows the home screen: a set of entry buttons and an announcement banner, hosted in the
 * activity's nav_host_fragment container. onCreateView wires the buttons, most of which stack
 * another fragment through replaceFragment, and then replays a pending deep link by clicking the
 * matching button. Once the view exists, onActivityCreated loads announcements through the
 * GetAnnouncements task, whose parsed result is kept in mAnnouncements, shown by populateUI and
 * read again by the banner's click handler. The membership-card button sends a member-services
 * request whose reply reaches Wsdl2CodeFinished, which opens the returned card through an external
 * view intent.
 */
package ca.veldevio.ui.home;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ca.veldevio.OCTApplication;
import ca.veldevio.R;
import ca.veldevio.activities.common.CriticalUpdateActivity;
import ca.veldevio.activities.common.Login;
import ca.veldevio.model.Announcement;
import ca.veldevio.ui.biometrics.BiometricFragment;
import ca.veldevio.ui.e_vote.EVoteFragment;
import ca.veldevio.ui.find_a_teacher.FindATeacherFragment;
import ca.veldevio.ui.membership_package.MembershipPackageFragment;
import ca.veldevio.util.OCTPreferencesUtil;
import ca.veldevio.util.OCTUtils;
import ca.veldevio.ws.MemberServices.IWsdl2CodeEvents;
import ca.veldevio.ws.MemberServices.MemberServices;
import ca.veldevio.ws.PublicServices.PublicServices;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.repackage.ksoap2.serialization.SoapObject;

/**
 * Passed as the event listener to both the MemberServices and PublicServices clients, so the
 * Wsdl2Code callbacks below receive events from both.
 */
public class HomeFragment extends Fragment implements IWsdl2CodeEvents, ca.veldevio.ws.PublicServices.IWsdl2CodeEvents {

    private ProgressDialog mDialog;
    private PublicServices mServices;

    /**
     * Null until a matching response is parsed in onPostExecute; both populateUI and the banner's
     * click handler guard against null and empty before reading the first entry.
     */
    private List<Announcement> mAnnouncements;
    private TextView announcementMessage;
    /**
     * Argument key that carries the first announcement's link into AnnouncementFragment.
     */
    private static final String ANNOUNCEMENT_KEY = "Announcement.Key";
    /**
     * Screen diagonal in inches, rounded to one decimal by dynamicFont.
     */
    private double diagonalInches;
    Fragment fragment;
    /**
     * The "home" key records which home entry led to the current screen; the DEEPLINK keys hold a
     * pending deep-link target.
     */
    SharedPreferences sharedPreferences;
    Fragment replaceFragment;
    Button membershipCard;
    Button findTeacher;
    Button eVote;
    Button memberPackage;
    Button profile;
    ImageView background;
    private int[] images;
    Float screenSize;
    TextView mTitle;
    ImageView logo;
    TextView logout;


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        BottomNavigationView navView = getActivity().findViewById(R.id.nav_view);
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        // The toolbar belongs to the activity and is shared with other screens, so the back arrow
        // and title they set are cleared here.
        toolbar.setNavigationIcon(null);
        mTitle = toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(null);

        sharedPreferences = getActivity().getSharedPreferences("ca.veldevio", Context.MODE_PRIVATE);
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // "home" is reset to Home on every view creation; the card and package buttons overwrite
        // it before they navigate.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("home", "Home");
        editor.apply();
        navView.getMenu().getItem(3).setEnabled(true);
        logout = toolbar.findViewById(R.id.logout);
        logo = toolbar.findViewById(R.id.logo);
        logout.setVisibility(View.GONE);
        logo.setVisibility(View.VISIBLE);
        membershipCard = view.findViewById(R.id.membership_card);
        findTeacher = view.findViewById(R.id.find_teacher);
        memberPackage = view.findViewById(R.id.membership_package);
        profile = view.findViewById(R.id.profile);
        eVote = view.findViewById(R.id.e_vote);
        background = view.findViewById(R.id.home_background);
        OCTUtils.setAppLanguage(null, getActivity());

        // dynamicFont returns the screen height in inches, not the diagonal, so the 3.2 threshold
        // below applies to height.
        screenSize = dynamicFont();

        // Small screens: drop the button icons
        if(screenSize <= 3.2){
            membershipCard.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            findTeacher.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            memberPackage.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            profile.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            eVote.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        // The button is shown only when the setting is exactly "true"; a missing setting hides it.
        if (OCTPreferencesUtil.getSettingValue("EvoteEnabled") != null && (OCTPreferencesUtil.getSettingValue("EvoteEnabled")).equals("true")) {
            eVote.setVisibility(View.VISIBLE);
            // Any language string containing "F" picks the French button text; every other
            // language gets the English one.
            eVote.setText(OCTPreferencesUtil.getSettingValue(OCTApplication.getInstance().getLanguage().contains("F")? "EvoteButtonTextFrench":"EvoteButtonTextEnglish"));
        } else {
            eVote.setVisibility(View.GONE);
        }

        membershipCard.setText(R.string.button_membership_card);
        memberPackage.setText(R.string.membership_package_profile);
        profile.setText(R.string.title_profile);
        findTeacher.setText(R.string.find_teacher);

        announcementMessage = view.findViewById(R.id.announcement);
        announcementMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The first announcement's link is used, as populateUI shows its copy. With no
                // link, the banner stops taking clicks.
                if (OCTUtils.isNetworkAvailable(getActivity())) {
                    Bundle bundle = new Bundle();
                    if (mAnnouncements != null &&
                            !mAnnouncements.isEmpty() &&
                            mAnnouncements.get(0).getUrlLink() != null) {
                        bundle.putString(ANNOUNCEMENT_KEY, mAnnouncements.get(0).getUrlLink());
                        fragment = new AnnouncementFragment();
                        fragment.setArguments(bundle);
                        replaceFragment(fragment, "announcement_message");
                    } else {
                        announcementMessage.setClickable(false);
                    }
                } else {
                    OCTUtils.showNoInternetAlert(getActivity());
                }
            }
        });

        /*  Membership card */
        membershipCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is compared by its string form, so only the exact names NOT_LOGGED_IN
                // and LOGGED_IN match the branches below.
                String state = OCTApplication.getInstance().getState().toString();
                Boolean biometricsEnabled = OCTApplication.getInstance().isBiometricsEnabled();

                //Navigate to the Sign in page when State is NOT_LOGGED_IN
                if (OCTUtils.isNetworkAvailable(getActivity())) {
                    if (Objects.equals(state, "NOT_LOGGED_IN") && !biometricsEnabled) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("home", "Membership Card");
                        editor.apply();
                        replaceFragment = new Login();
                        replaceFragment(replaceFragment, "Membership Card");
                        logo.setVisibility(View.GONE);
                        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
                        mTitle.setText(getResources().getString(R.string.sign_in));

                        // The back arrow adds a fresh HomeFragment on top of the stack through
                        // replaceFragment instead of popping the login screen.
                        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                replaceFragment = new HomeFragment();
                                replaceFragment(replaceFragment, "Membership Card");
                            }
                        });
                    } else if (Objects.equals(state, "NOT_LOGGED_IN") && biometricsEnabled) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("home", "Membership Card");
                        editor.apply();
                        // Same flow as the branch above, but signed-out users with biometrics
                        // enabled are sent to BiometricFragment instead of Login.
                        replaceFragment = new BiometricFragment();
                        replaceFragment(replaceFragment, "Membership Card");
                        logo.setVisibility(View.GONE);
                        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
                        mTitle.setText(getResources().getString(R.string.sign_in));

                        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                replaceFragment = new HomeFragment();
                                replaceFragment(replaceFragment, "Membership Card");
                            }
                        });
                    } else {
                        // State is LOGGED_IN state. So proceed as normal.
                        try {
                            // Reached with a network for LOGGED_IN and for any state other than
                            // NOT_LOGGED_IN; the reply arrives later in Wsdl2CodeFinished.
                            getMemberCardFile();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (!OCTUtils.isNetworkAvailable(getActivity()) && Objects.equals(state, "LOGGED_IN")) {
                    // Offline but logged in, the card request is still sent instead of showing the
                    // no-internet alert.
                    try {
                        getMemberCardFile();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    OCTUtils.showNoInternetAlert(getActivity());
                }

            }
        });


        findTeacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OCTUtils.isNetworkAvailable(getActivity())) {
                    fragment = new FindATeacherFragment();
                    replaceFragment(fragment, "find_teacher");
                } else {
                    OCTUtils.showNoInternetAlert(getActivity());
                }

            }
        });


        eVote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OCTUtils.isNetworkAvailable(getActivity())) {
                    fragment = new EVoteFragment();
                    replaceFragment(fragment, "e_vote");
                } else {
                    OCTUtils.showNoInternetAlert(getActivity());
                }
            }
        });


        memberPackage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OCTUtils.isNetworkAvailable(getActivity())) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("home", "Membership Package");
                    editor.apply();
                    fragment = new MembershipPackageFragment();
                    replaceFragment(fragment, "Membership Package");
                } else {
                    OCTUtils.showNoInternetAlert(getActivity());
                }
            }
        });

        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OCTUtils.isNetworkAvailable(getActivity())) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("home", "Home");
                    editor.apply();
                    // Selecting the bottom-navigation item hands navigation to that view's own
                    // selection listener instead of stacking a fragment here.
                    navView.setSelectedItemId(R.id.navigation_profile);
                } else {
                    OCTUtils.showNoInternetAlert(getActivity());
                }
            }
        });

        // Handle a pending deep link once
        boolean flag = sharedPreferences.getBoolean( "DEEPLINK_URL", true);
        // The flag defaults to true, so a stored target is handled when DEEPLINK_URL has never
        // been written.
        if(flag) {
            String url = sharedPreferences.getString("DEEPLINK_PROFILE_URL", null);
            if (url != null) {
                // These strings must match exactly what was stored under "DEEPLINK_PROFILE_URL".
                // Another screen's target (Resources, Profile) stays pending for that screen.
                if (url.equals("Membership Card")) {
                    membershipCard.performClick();
                } else if (url.equals("Membership Package")) {
                    memberPackage.performClick();
                } else if (url.equals("Find a Teacher")) {
                    findTeacher.performClick();
                } else if (url.equals("E-Vote")) {
                    if (OCTPreferencesUtil.getSettingValue("EvoteEnabled") != null && (OCTPreferencesUtil.getSettingValue("EvoteEnabled")).equals("true")) {
                        eVote.performClick();
                    }
                } else {
                    return view;
                }
                // The flag is cleared after any of the four matches, including E-Vote while it is
                // disabled, so a disabled E-Vote link is dropped rather than kept pending.
                editor.putBoolean("DEEPLINK_URL", false);
                editor.apply();
            }
        }

        return view;
    }

    /***
     * This method sets the Background Image for the Home Page of the Application.
     * Background Images can be added and removed from the application.
     */
    private void setBackgroundImage() {
        // The stored index selects from this list in order; for example a stored value of 2 shows
        // profile_background.
        images =  new int[]{R.drawable.teacher_background_2_cropped, R.drawable.home_background, R.drawable.profile_background,
                            R.drawable.resources_background, R.drawable.teacher_background_1_cropped, R.drawable.membership_package_background_image_cropped};
        SharedPreferences preferences = getActivity().getSharedPreferences("AuthStatePreference", Context.MODE_PRIVATE);
        // The index is read from the "AuthStatePreference" file, not the "ca.veldevio" file, and
        // defaults to 0, the first image; it must stay within 0 to 5 to index this six-entry
        // array.
        int value = preferences.getInt("image_resource_id", 0);
        background.setImageResource(images[value]);
    }

    private float dynamicFont() {
        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics cover the whole display, including system bars, so the size does not depend
        // on window decorations.
        getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;

        float widthDpi = metrics.xdpi;
        float heightDpi = metrics.ydpi;

        // For example, a 1080 by 2340 pixel screen at 400 dpi on both axes gives 2.7 by 5.85
        // inches; the 5.85 height is above 3.2, so the button icons stay.
        float widthInches = widthPixels / widthDpi;
        float heightInches = heightPixels / heightDpi;

        diagonalInches = Math.sqrt((widthInches * widthInches) + (heightInches * heightInches));
        // Multiplying by 10, rounding and dividing by 10 keeps one decimal: with the sizes above,
        // the square root of 41.5125 is about 6.443, which rounds to 64 and then 6.4.
        diagonalInches = (double) Math.round(diagonalInches * 10) / 10;

        return heightInches;
    }

    public void replaceFragment(Fragment someFragment, String tag) {
        // add, not replace, keeps the home fragment's view beneath the new one, so popping the
        // back stack reveals it again.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.nav_host_fragment, someFragment, tag);

        // The transaction joins the back stack, so the system back action removes the added
        // fragment.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The background is reapplied on every resume, so a changed stored index shows when the
        // user comes back to this screen.
        setBackgroundImage();
        OCTApplication.mFirebaseAnalytics.setCurrentScreen(getActivity(), "Home", null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, which matters because the offline branch of
        // loadDataFromServices writes to announcementMessage, assigned there.
        initComponents();
        loadDataFromServices();
    }


    // ////////////////////////////////////////////////////////////////////////
    //
    // methods used to trigger web services and load them into the UI
    //
    // ////////////////////////////////////////////////////////////////////////

    private void initComponents() {
        // The client is given this fragment as its listener, so a failed request reaches
        // Wsdl2CodeFinishedWithException.
        mServices = new PublicServices(this);
    }

    private void loadDataFromServices() {
        initComponents();
        // Offline, no request is sent and the banner shows the empty message at once.
        if (OCTUtils.isNetworkAvailable(getActivity())) {
            new GetAnnouncements().execute();
        } else {
            announcementMessage.setText(getString(R.string.announcement_empty_message));
        }

    }


    /**
     * Each child of the "ads" property becomes one Announcement in response order, so two ads give
     * a two-item list; with no "ads" property the list is empty and populateUI shows the empty
     * message.
     */
    private List<Announcement> parseGetMobileAnnouncementsResult(SoapObject GetMobileAnnouncementsResult) {
        List<Announcement> announcements = new ArrayList<>();

        if (GetMobileAnnouncementsResult.hasProperty("ads")) {
            SoapObject ads = (SoapObject) GetMobileAnnouncementsResult.getPropertySafely("ads");
            int adsPropertyCount = ads.getPropertyCount();

            for (int i = 0; i < adsPropertyCount; i++) {
                SoapObject ad = (SoapObject) ads.getProperty(i);
                Announcement announcement = new Announcement();
                // The list holds the same object that the next two lines fill, so adding it before
                // setting its fields gives the same result.
                announcements.add(announcement);

                announcement.setUrlLink(OCTUtils.getSoapPrimitiveString(ad, "adlinktourl"));
                announcement.setCopy(OCTUtils.getSoapPrimitiveString(ad, "adcopy"));
            }
        }

        return announcements;
    }

    /**
     * Runs on the UI thread from onPostExecute, so the banner text can be set directly.
     */
    private void populateUI() {
        if (mAnnouncements != null &&
                !mAnnouncements.isEmpty()) {

            // The banner shows the first announcement, whose link a tap opens.
            announcementMessage.setText(mAnnouncements.get(0).getCopy());
        } else {
            announcementMessage.setText(getString(R.string.announcement_empty_message));
        }
    }

    protected void startCriticalUpdate() {
        Intent intent = new Intent(getActivity(), CriticalUpdateActivity.class);
        // NEW_TASK with CLEAR_TASK clears this task's existing activities, so back cannot return
        // to the home screen from the update screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.stay);

    }


    /**
     * Fetches announcements off the UI thread; onPreExecute and onPostExecute run on the UI thread
     * around the blocking call in doInBackground.
     */
    private class GetAnnouncements extends AsyncTask<Void, Void, SoapObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //if the processDialog hasn't been instantiated yet, create one
            if (mDialog == null) {
                // A new dialog is created and shown only while mDialog is null; a later run
                // dismisses the existing one instead of showing it.
                mDialog = new ProgressDialog(getActivity());
                mDialog.setMessage(getResources().getString(R.string.general_loading));
                // With cancelling turned off, the listener below that finishes the activity does
                // not fire on back presses or outside touches.
                mDialog.setCancelable(false);
                mDialog.show();
                mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        getActivity().finish();
                    }
                });
            } else {
                // otherwise dismiss the existing dialog
                mDialog.dismiss();
            }

        }

        @Override
        protected SoapObject doInBackground(Void... params) {
            // The current app language is sent so that the server can return announcements in that
            // language.
            return mServices.GetMobileAnnouncements("955efccc-e094-422c-838f-e7e3cd65f807", OCTApplication.getInstance().getLanguage());
        }

        @Override
        protected void onPostExecute(SoapObject GetMobileAnnouncementsResult) {
            super.onPostExecute(GetMobileAnnouncementsResult);

            // Parse the soap respond when it complete the task
            if (GetMobileAnnouncementsResult != null &&
                    "GetMobileAnnouncementsResponse".equals(GetMobileAnnouncementsResult.getName())) {
                SoapObject result = (SoapObject) GetMobileAnnouncementsResult.getPropertySafely("GetMobileAnnouncementsResult");
                // Both the update check and the ad list read from the same "oct" element.
                SoapObject oct = (SoapObject) result.getPropertySafely("oct");

                // A critical update returns early, as the task is cleared; the dialog is closed
                // first so that its window does not outlive the screen.
                if (OCTUtils.isCriticalUpdateAvailable(oct)) {
                    mDialog.dismiss();
                    startCriticalUpdate();
                    return;
                }
                mAnnouncements = parseGetMobileAnnouncementsResult(oct);
                populateUI();
            }

            //if processDialog is not null and its showing, just like before dismiss it
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }

        }

    }


    @Override
    public void Wsdl2CodeStartedRequest() {
    }

    @Override
    public void Wsdl2CodeFinished(String methodName, Object data) {
        // Only the card-file reply is handled; replies for any other method name are ignored.
        if (methodName.equals("GetMemberCardFileAndroid")) {
            if (data != null) {
                SoapObject result = (SoapObject) data;
                String card = result.getPropertySafely("GetMemberCardFileAndroidResult").toString();
                // The card string returned by the server is appended to a fixed save URL and
                // opened with a generic view intent.
                Intent save = new Intent(Intent.ACTION_VIEW, Uri.parse("https://pay.google.com/gp/v/save/" + card));
                PackageManager packageManager = getActivity().getPackageManager();
                // startActivity runs only when at least one installed activity resolves the
                // intent, which avoids an ActivityNotFoundException when nothing can open it.
                List activities = packageManager.queryIntentActivities(save, 0);
                boolean isIntentSafe = activities.size() > 0;
                if (isIntentSafe) {
                    startActivity(save);
                }
            }
        }

    }

    @Override
    public void Wsdl2CodeFinishedWithException(Exception ex) {
        // if processDialog is not null and its showing, just like before dismiss it
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }

        // The text change is posted to the UI thread, so it runs there whichever thread delivers
        // this callback.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                announcementMessage.setText(getString(R.string.announcement_empty_message));
            }
        });
    }

    @Override
    public void Wsdl2CodeEndedRequest() {

    }

    private void getMemberCardFile() throws Exception {
        // Uses the registration token from the application object; the reply arrives through
        // Wsdl2CodeFinished.
        new MemberServices(this).GetMemberCardFileAsync(OCTApplication.getInstance().getRegToken(), OCTUtils.getSystemLanguage());
    }
}
