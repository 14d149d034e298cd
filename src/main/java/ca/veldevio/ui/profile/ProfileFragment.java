/*
 * Builds the member profile screen: it sets up the host activity's toolbar and bottom navigation,
 * inflates a menu of buttons, and picks the first view from the login state, biometrics, network
 * and any pending deep link. Each button either swaps another fragment into the host container
 * through replaceFragment, or starts a MemberServices call whose reply comes back to
 * Wsdl2CodeFinished. The tax receipt path runs in this order: session check, storage permission,
 * tax years request, receipt request, file write, and then a PDF viewer. The flags
 * isCheckingSession and settingsCheckSession and the shared mDialog link those asynchronous steps,
 * and an invalid-credentials reply logs the member out and returns to Home.
 */
package ca.veldevio.ui.profile;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ca.veldevio.OCTApplication;
import ca.veldevio.R;
import ca.veldevio.activities.common.Login;
import ca.veldevio.model.MemberCard;
import ca.veldevio.ui.biometrics.BiometricFragment;
import ca.veldevio.ui.contact.ContactFragment;
import ca.veldevio.ui.home.HomeFragment;
import ca.veldevio.ui.library.LibraryFragment;
import ca.veldevio.ui.membership_package.CertificateV2Fragment;
import ca.veldevio.ui.membership_package.MembershipPackageFragment;
import ca.veldevio.ui.news.NewsFragment;
import ca.veldevio.ui.resources.ResourcesFragment;
import ca.veldevio.ui.settings.SettingsFragment;
import ca.veldevio.util.OCTUtils;
import ca.veldevio.ws.MemberServices.IWsdl2CodeEvents;
import ca.veldevio.ws.MemberServices.MemberServices;
import ca.veldevio.ws.MemberServices.VectorByte;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.text.Collator;
import java.util.List;

import org.repackage.ksoap2.serialization.SoapObject;

/**
 * Every MemberServices object made here gets this fragment as its listener, so the replies to all
 * four request types arrive in Wsdl2CodeFinished or Wsdl2CodeFinishedWithException and are told
 * apart by method name.
 */
public class ProfileFragment extends Fragment implements
        IWsdl2CodeEvents {

    /**
     * Used only for the viewer query in canDisplayPdf. openTaxReceipt writes the same type out as
     * a literal.
     */
    private static final String MIME_TYPE_PDF = "application/pdf";
    String welcomeName;
    /**
     * A single progress dialog shared by the logout, card data and tax receipt flows. Each flow
     * overwrites it, so Wsdl2CodeFinished and hideProgressDialog close whichever dialog was opened
     * last.
     */
    ProgressDialog mDialog;
    TextView welcome;
    /**
     * Set to true by checkSession once its card data request has been sent. While it is true, the
     * next reply is handled as a session check. It is cleared in Wsdl2CodeFinished or
     * Wsdl2CodeFinishedWithException.
     */
    private boolean isCheckingSession = false;
    Fragment fragment;
    BottomNavigationView navView;
    MenuItem selectedItem;
    int selectedItemId;
    String navSelected;
    /**
     * Primary strength makes comparisons ignore case and accents, so a tab title of "profile"
     * still matches "Profile".
     */
    Collator collator;
    Toolbar toolbar;
    ImageView logo;
    TextView mTitle;
    TextView logout;
    // Default to zero, which will always be less than any tax year.
    private int taxYear = 0;
    /**
     * Decides what a passing session check leads to. With false (tax receipt), Wsdl2CodeFinished
     * goes on to the storage permission check. With true (settings), the check ends there.
     */
    private boolean settingsCheckSession = false;
    Button profileMembershipPackage;
    Button profileMembershipCard;
    Button profileDetails;
    Button taxReceipt;
    Button settings;
    Button library;
    Button eServices;
    Button certificate;
    /**
     * The screen height in inches from dynamicFont, not the diagonal.
     */
    Float screenSize;
    /**
     * The screen diagonal, rounded to one decimal place by dynamicFont.
     */
    private double diagonalInches;
    private int[] images;
    ImageView imageView;
    //  constants for the permissions which you are requesting.
    private static final int PERMISSIONS_REQUEST_EXTERNAL_STORAGE = 1;

    /**
     * Runs on each creation of the view. It wires every listener and then decides, once, which
     * screen replaces this one at startup.
     */
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        SharedPreferences sharedPreferences;


        // The bottom navigation and the toolbar belong to the host activity, so changes made here
        // stay after this fragment is replaced.
        navView = getActivity().findViewById(R.id.nav_view);
        toolbar = getActivity().findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        // The icon is cleared on normal entry. Only the login and offline paths below set it to a
        // back arrow, and tapping it always leads to Home.
        toolbar.setNavigationIcon(null);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment = new HomeFragment();
                replaceFragment(fragment);
                navView.setSelectedItemId(R.id.navigation_home);
            }
        });

        // The fourth menu item stays disabled until replaceFragment runs, which turns it on again
        // after any swap.
        navView.getMenu().getItem(3).setEnabled(false);
        OCTUtils.setAppLanguage(null, getActivity());
        mTitle = toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(R.string.title_profile);

        logout = toolbar.findViewById(R.id.logout);
        logout.setVisibility(View.VISIBLE);
        logo = toolbar.findViewById(R.id.logo);
        logo.setVisibility(View.GONE);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_profile, container, false);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        imageView = root.findViewById(R.id.profile_image);

        welcome = root.findViewById(R.id.announcement);

        profileMembershipPackage = root.findViewById(R.id.profile_membership_package);
        profileMembershipCard = root.findViewById(R.id.profile_membership_card);
        profileDetails = root.findViewById(R.id.profile_details);
        taxReceipt = root.findViewById(R.id.tax_receipt);
        settings = root.findViewById(R.id.settings);
        library = root.findViewById(R.id.library);
        eServices = root.findViewById(R.id.eservices);
        certificate = root.findViewById(R.id.certificate);

        // Example: a height of 3.0 inches passes the test below, so every button loses its
        // compound drawables and shows only text. A height of 5.7 inches keeps them.
        screenSize = dynamicFont();
        if (screenSize <= 3.2) {
            profileMembershipPackage.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            profileMembershipCard.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            profileDetails.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            taxReceipt.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            settings.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            library.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            eServices.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            certificate.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        }
        // The "ca.veldevio" preferences hold the "home" marker, the deep link flags and the
        // registration token. The image and "web_login" keys live in "AuthStatePreference"
        // instead.
        sharedPreferences = getActivity().getSharedPreferences("ca.veldevio", Context.MODE_PRIVATE);
        // Read once and declared final, so the click listeners compare against the state as it was
        // when the view was created, even if the state changes later.
        final String state;
        state = OCTApplication.getInstance().getState().toString();
        Boolean biometrics = OCTApplication.getInstance().isBiometricsEnabled();

        collator = Collator.getInstance(java.util.Locale.getDefault());
        collator.setStrength(Collator.PRIMARY);
        // The title of the selected tab is captured now and later compared with the profile title
        // through the collator.
        selectedItemId = navView.getSelectedItemId();
        selectedItem = navView.getMenu().findItem(selectedItemId);
        navSelected = selectedItem.getTitle().toString();

        //Logout Action
        logout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Logging out needs the network. The dialog is dismissed as soon as logout
                // returns, and then the confirmation is shown.
                if (OCTUtils.isNetworkAvailable(getActivity())) {
                    mDialog = new ProgressDialog(getActivity());
                    mDialog.setMessage(getResources().getString(R.string.please_wait));
                    mDialog.setIndeterminate(false);
                    mDialog.setCancelable(false);
                    mDialog.show();

                    OCTApplication.getInstance().logout(getActivity(), true);

                    // Dismiss the progress dialog
                    mDialog.dismiss();

                    new AlertDialog.Builder(getContext())
                            .setMessage(R.string.done_logged_out)
                            .setTitle(R.string.DrawerLeft_Logout_Text)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();

                                            // The fragment goes to Home only if it is still
                                            // attached, Home is not already selected, and no deep
                                            // link is pending. Here an absent DEEPLINK_URL counts
                                            // as false.
                                            if (isAdded() && navView.getSelectedItemId() != R.id.navigation_home && !sharedPreferences.getBoolean("DEEPLINK_URL", false)) {

                                                navView.setSelectedItemId(R.id.navigation_home);
                                                fragment = new HomeFragment();
                                                replaceFragment(fragment);
                                            }
                                        }
                                    })
                            .show();
                } else {

                    OCTUtils.showNoInternetAlert(getActivity());
                }
            }
        });

        //Membership Package Action
        profileMembershipPackage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The "home" marker is stored before the network check, so it is saved even when
                // the device is offline and the screen does not change.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("home", "Membership Package");
                editor.apply();

                if (OCTUtils.isNetworkAvailable(getActivity())) {
                    fragment = new MembershipPackageFragment();
                    replaceFragment(fragment);
                } else {
                    OCTUtils.showNoInternetAlert(getActivity());
                }
            }
        });

        profileMembershipCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // This comes down to "online, or logged in". Example: offline with state
                // "LOGGED_IN" still requests the card file, while offline with "NOT_LOGGED_IN"
                // shows the no-internet alert.
                if (OCTUtils.isNetworkAvailable(getActivity()) || (!OCTUtils.isNetworkAvailable(getActivity()) && java.util.Objects.equals(state, "LOGGED_IN"))) {
                    try {
                        // The reply arrives as GetMemberCardFileAndroid. If starting the request
                        // throws, the error is only printed.
                        getMemberCardFile();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    OCTUtils.showNoInternetAlert(getActivity());
                }
            }
        });

        //Membership Details Action
        profileDetails.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (OCTUtils.isNetworkAvailable(getActivity())) {
                    fragment = new ProfilePageFragment();
                    replaceFragment(fragment);
                } else {
                    OCTUtils.showNoInternetAlert(getActivity());
                }
            }
        });

        //Tax Receipt Action
        taxReceipt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (OCTUtils.isNetworkAvailable(getActivity())) {

                    // The session check is followed by the permission check and download.
                    settingsCheckSession = false;
                    // The reply to this card data request reaches Wsdl2CodeFinished. Because the
                    // flag above is false, that reply triggers checkAppPermission, which leads to
                    // the download.
                    checkSession();

                } else {
                    OCTUtils.showNoInternetAlert(getActivity());
                }
            }
        });

        //Settings Action
        settings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (OCTUtils.isNetworkAvailable(getActivity())) {
                    // The session check is only sent here. SettingsFragment is swapped in right
                    // away without waiting for the reply, and an invalid-credentials reply later
                    // sends the member to Home.
                    settingsCheckSession = true;
                    checkSession();
                    fragment = new SettingsFragment();
                    replaceFragment(fragment);
                } else {
                    // Show no network message if the device is offline.
                    OCTUtils.showNoInternetAlert(getActivity());
                }
            }
        });

        //Library Action
        library.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (OCTUtils.isNetworkAvailable(getActivity())) {

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("home", "Profile Library");
                    editor.apply();

                    fragment = new LibraryFragment();
                    replaceFragment(fragment);
                } else {
                    OCTUtils.showNoInternetAlert(getActivity());
                }
            }
        });

        //eServices Action
        eServices.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (OCTUtils.isNetworkAvailable(getActivity())) {
                    fragment = new EServicesFragment();
                    replaceFragment(fragment);
                } else {
                    OCTUtils.showNoInternetAlert(getActivity());
                }
            }
        });

        //Certificate Action
        certificate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (OCTUtils.isNetworkAvailable(getActivity())) {
                    // The card data request and the swap to CertificateV2Fragment both happen on
                    // the same tap. The reply is handled by Wsdl2CodeFinished whenever it arrives.
                    loadDatafromService();
                    fragment = new CertificateV2Fragment();
                    replaceFragment(fragment);
                } else {
                    OCTUtils.showNoInternetAlert(getActivity());
                }
            }
        });

        // Routing at startup. Offline is handled in the last branch. Online, the state and
        // biometrics choose between the login screen, the biometric screen and the profile itself.
        if (OCTUtils.isNetworkAvailable(getActivity())) {
            // Not logged in and no biometrics: the Contact, News, Resources and Home tabs keep
            // their own screens. The Profile tab shows the login screen in place of the profile.
            if (java.util.Objects.equals(state, "NOT_LOGGED_IN") && !biometrics) {
                if (navView.getSelectedItemId() == R.id.navigation_contact) {
                    replaceFragment(new ContactFragment());
                } else if (navView.getSelectedItemId() == R.id.navigation_news) {
                    replaceFragment(new NewsFragment());
                } else if (navView.getSelectedItemId() == R.id.navigation_resources) {
                    replaceFragment(new ResourcesFragment());
                } else if (navView.getSelectedItemId() == R.id.navigation_home) {
                    replaceFragment(new HomeFragment());
                } else {
                    // The "home" marker is set to "Profile" before the login screen is shown.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("home", "Profile");
                    editor.apply();

                    // The login screen takes this fragment's place in the host container. The back
                    // arrow, the hidden logout and the sign-in title make the toolbar match it.
                    Fragment newProfileFragment = new Login();
                    replaceFragment(newProfileFragment);
                    toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
                    logout.setVisibility(View.INVISIBLE);
                    mTitle.setText(this.getResources().getString(R.string.sign_in));
                }

            } else if (java.util.Objects.equals(state, "NOT_LOGGED_IN") && biometrics) {

                // With biometrics on, only the Resources, Home and Profile tabs get a screen here.
                // Any other selected tab leaves this fragment showing.
                if (navView.getSelectedItemId() == R.id.navigation_resources) {
                    replaceFragment(new ResourcesFragment());
                    navView.setSelectedItemId(R.id.navigation_resources);

                } else if (navView.getSelectedItemId() == R.id.navigation_home) {

                    replaceFragment(new HomeFragment());
                    navView.setSelectedItemId(R.id.navigation_home);
                } else if (navView.getSelectedItemId() == R.id.navigation_profile) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("home", "Profile");
                    editor.apply();
                    // The biometric prompt screen replaces the profile, and the toolbar is set up
                    // the same way as for the login screen.
                    replaceFragment(new BiometricFragment());
                    toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
                    logout.setVisibility(View.INVISIBLE);
                    mTitle.setText(this.getResources().getString(R.string.sign_in));
                }

            } else {
                // Here an absent DEEPLINK_URL counts as true, so with no stored flag the
                // destination lookup below still runs. A null destination either shows Home or
                // loads the card data for the welcome text.
                if (sharedPreferences.getBoolean("DEEPLINK_URL", true)) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    String profileDest = sharedPreferences.getString("DEEPLINK_PROFILE_URL", null);

                    if (profileDest == null) {
                        if (navView.getSelectedItemId() == R.id.navigation_home) {
                            replaceFragment(new HomeFragment());
                            navView.setSelectedItemId(R.id.navigation_home);
                        } else {
                            loadDatafromService();
                        }
                    } else {
                        // Each destination is reached through performClick, so it passes the same
                        // network and session checks as a real tap. Example: "tax_download" runs
                        // the whole tax receipt chain. A value that matches nothing does nothing.
                        if (profileDest.equals("Certificate")) {
                            certificate.performClick();
                        } else if (profileDest.equals("Membership Package")) {
                            profileMembershipPackage.performClick();
                        } else if (profileDest.equals("Profile Details")) {
                            profileDetails.performClick();
                        } else if (profileDest.equals("Settings")) {
                            settings.performClick();

                        } else if (profileDest.equals("E-Services")) {
                            eServices.performClick();

                        } else if (profileDest.equals("Membership Card")) {
                            profileMembershipCard.performClick();

                        } else if (profileDest.equals("tax_download")) {
                            taxReceipt.performClick();

                        } else if (profileDest.equals("Library")) {
                            library.performClick();

                        }
                        // The flag is cleared only when a destination string was present, so the
                        // same deep link is not replayed on the next creation of the view.
                        editor.putBoolean("DEEPLINK_URL", false);
                        editor.apply();
                    }
                } else {
                    loadDatafromService();
                }
            }
        } else {
            // Offline on the profile tab, an empty Fragment replaces this one, so no member data
            // is shown. The toolbar is put in sign-in form and the no-internet alert is raised.
            // Other tabs stay unchanged.
            if (collator.compare(navSelected, this.getContext().getResources().getString(R.string.title_profile)) == 0) {
                replaceFragment(new Fragment());
                toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
                logout.setVisibility(View.INVISIBLE);
                mTitle.setText(this.getResources().getString(R.string.sign_in));
                OCTUtils.showNoInternetAlert(getActivity());
            }
        }

        // Also called from onResume, so the image is picked again each time the screen comes back
        // into view.
        setBackgroundImage();
        return root;
    }
    /**
     * The stored value k chooses the image at index (k + 1) mod 6. Examples: stored 0 or absent
     * gives index 1, stored 3 gives 4, stored 5 wraps to 0. Any value outside 1 to 5 also gives
     * index 1. The stored value is only read here, never written.
     */
    private void setBackgroundImage() {
        images = new int[]{
                R.drawable.teacher_background_2_cropped,
                R.drawable.home_background,
                R.drawable.profile_background,
                R.drawable.resources_background,
                R.drawable.teacher_background_1_cropped,
                R.drawable.membership_package_background_image_cropped,
        };

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("AuthStatePreference", Context.MODE_PRIVATE);
        // When the key is absent the value is 0, which selects index 1.
        int storedImageResourceId = sharedPreferences.getInt("image_resource_id", 0);

        int newImageIndex;
        if (storedImageResourceId == 5) {
            newImageIndex = 0;
        } else if (storedImageResourceId == 4) {
            newImageIndex = 5;
        } else if (storedImageResourceId == 3) {
            newImageIndex = 4;
        } else if (storedImageResourceId == 2) {
            newImageIndex = 3;
        } else if (storedImageResourceId == 1) {
            newImageIndex = 2;
        } else {
            newImageIndex = 1;
        }

        imageView.setImageResource(images[newImageIndex]);
    }

    /**
     * Physical size comes from real pixels divided by the dots per inch on each axis. Example:
     * 1080 by 2400 pixels at 420 dpi gives 2.57 by 5.71 inches. The diagonal is sqrt(6.61 + 32.65)
     * = 6.27, stored as 6.3, and 5.71 is returned.
     */
    private float dynamicFont(){

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        float screenDpiX = metrics.xdpi;
        float screenDpiY = metrics.ydpi;

        float widthInches = screenWidth / screenDpiX;
        float heightInches = screenHeight / screenDpiY;
        diagonalInches = Math.sqrt(widthInches * widthInches + heightInches * heightInches);
        // Multiplying by 10, rounding and dividing by 10.0 keeps one decimal place: 6.266 becomes
        // 62.66, then 63, then 6.3.
        diagonalInches = Math.round(diagonalInches * 10) / 10.0;

        return heightInches;
    }

    // Function to check if the READ_EXTERNAL_STORAGE permission has been granted
    private void checkAppPermission() {

        // Only the read permission is tested, but both read and write are requested together when
        // it is missing.
        int permissionCheck = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            String[] permissionRequired = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            // The answer arrives in onRequestPermissionsResult with request code 1. initDownload
            // runs there if the first result is a grant.
            requestPermissions(permissionRequired, PERMISSIONS_REQUEST_EXTERNAL_STORAGE);
        } else {
            // Permission already granted, initialize a download.
            initDownload();
        }
    }

    // Handle the result of the storage permission request
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Check if this is the result of our permissions request
        if (requestCode == PERMISSIONS_REQUEST_EXTERNAL_STORAGE) {
            // If the request was cancelled, the result array will be empty
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted. Download the tax receipt.
                initDownload();
            } else {
                // Permission not given
                Toast.makeText(getActivity(), getString(R.string.ScreenCertificate_Error_permission), Toast.LENGTH_LONG).show();
            }
        }
    }

    // Called when the permission has been granted
    private void initDownload() {
        // The network is checked again because the permission dialog can sit open for a while
        // after the original tap.
        if (OCTUtils.isNetworkAvailable(getContext())) {
            getMemberTaxYears();
        } else {
            // Instantiate an AlertDialog.Builder with its constructor
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            // Add the buttons
            builder.setMessage(R.string.you_need_internet_error)
                    .setTitle(R.string.error)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            // Create the AlertDialog
            AlertDialog dialog = builder.create();
            // Show the AlertDialog
            dialog.show();
        }
    }

    // Get the member tax years, proceed to GetMemberTaxReceipt when done.
    private void getMemberTaxYears() {
        // The reply arrives in Wsdl2CodeFinished as GetMemberTaxYears and is passed to
        // getTaxReceipt, which picks the year and requests the receipt.
        MemberServices wsdl = new MemberServices(this);
        String regToken = OCTApplication.getInstance().getRegToken();
        String systemLanguage = OCTUtils.getSystemLanguage();
        try {
            wsdl.GetMemberTaxYearsAsync(regToken, systemLanguage);
            //log event for tax download
            Bundle params = new Bundle();
            // The analytics event is logged only when starting the request did not throw. It
            // carries no parameters.
            OCTApplication.mFirebaseAnalytics.logEvent( "tax_download", params);
        } catch (Exception e) {
            handleErrorDuringDownload();
            e.printStackTrace();
        }
    }

    // Toast message indicating download error
    private void handleErrorDuringDownload() {
        try {
            // runOnUiThread posts the toast to the main thread, so this can be called from
            // whatever thread delivers a service reply.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(), R.string.ScreenTaxReceipt_Error_downloading, Toast.LENGTH_LONG).show();
                }
            });

        } catch (Exception ee) { ee.printStackTrace(); }
    }

    // Delete any previously downloaded tax receipt.
    // Always returns false, so a new tax receipt is downloaded.
    private boolean checkIfTaxReceiptIsDownloaded() {
        // Set the tax year of the receipt file
        OCTApplication.getInstance().setTaxYearValue(taxYear);
        // Get the file and delete it
        File file = OCTApplication.getInstance().getFile();
        // The file is the one for the tax year set just above. The result of delete is ignored,
        // and the download goes ahead either way.
        if (file.exists()) {
            if (file.delete()) {
            }
        }
        // Proceed with downloading new tax receipt
        return false;
    }

    // Download the tax receipt.
    private void downloadTaxReceipt(int taxYear) {
        try {
            // The progress bar stays up until the receipt reply arrives. If the member cancels it,
            // the whole host activity finishes.
            mDialog = OCTUtils.displayProgressBar(getContext());
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    getActivity().finish();
                }
            });
        } catch (Exception ex){
            ex.printStackTrace();
        }
        MemberServices wsdl = new MemberServices(this);
        String regToken = OCTApplication.getInstance().getRegToken();
        String systemLanguage = OCTUtils.getSystemLanguage();
        try {

            // The reply arrives as GetMemberTaxReceipt, with the receipt bytes, and is handled in
            // the second branch of getTaxReceipt.
            wsdl.GetMemberTaxReceiptAsync(regToken, systemLanguage, taxYear);

        } catch (Exception e) {
            handleErrorDuringDownload();
            e.printStackTrace();
        }
    }

    // Hide the progress dialog
    private void hideProgressDialog() {
        // Both checks let this run safely when no dialog was ever created or the dialog is already
        // closed, so several paths can call it.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    // Toast message indicating that there is no tax receipt
    private void handleNoTaxReceipt() {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(), R.string.ScreenTaxReceipt_Error_no_tax_receipt, Toast.LENGTH_LONG).show();
                }
            });

        } catch (Exception ee) { ee.printStackTrace(); }
    }

    // Check if external storage is writable
    private boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only the mounted state counts as writable. A read-only mount or no media makes the
        // receipt flow report a download error.
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    // Open the PDF tax receipt
    private void openTaxReceipt() {
        // The viewer is checked first. Without one, the member is offered a PDF reader from the
        // store instead of meeting a failed launch.
        if (canDisplayPdf(getContext())) {
            try {
                Uri fileUri = getTaxReceiptUri();
                // Open the PDF
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(fileUri, "application/pdf");
                // The read grant lets the outside viewer open the content URI. NO_HISTORY keeps
                // the viewer out of the task's back stack once the member leaves it.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(getActivity(), getString(R.string.ScreenCertificate_Error_open), Toast.LENGTH_LONG).show();
            }
        } else {
            // Notify the user that they must install Adobe Acrobat
            showDownloadAdobeDialog();
        }
    }

    // Check if the device can display a PDF
    public boolean canDisplayPdf(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        // setDataAndType replaces the type set on the line above. The query uses a plain file URI
        // only to find a PDF handler, while the real launch uses the content URI from
        // getTaxReceiptUri.
        testIntent.setType("application/pdf");
        testIntent.setDataAndType(Uri.fromFile(OCTApplication.getInstance().getFile()), MIME_TYPE_PDF);
        return packageManager.queryIntentActivities(testIntent,
                PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    // Get the tax receipt URI, based on the tax year
    // as the filename.
    private Uri getTaxReceiptUri() {
        File file = OCTApplication.getInstance().getFile();
        // The authority string must match the one declared for the FileProvider, or getUriForFile
        // throws. That exception is caught in openTaxReceipt and shown as an open error.
        Uri fileUri = FileProvider.getUriForFile(
                getContext(),
                "ca.veldevio.file.provider",
                file);
        return fileUri;
    }

    // Ask users if they want to download a PDF reader
    private void showDownloadAdobeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getResources().getString(R.string.ScreenTaxReceipt_PDF_application_not_found));
        // Only the positive button opens the store page. The negative button just closes the
        // dialog.
        builder.setPositiveButton(getResources().getString(R.string.ScreenTaxReceipt_Install_Adobe_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                openAdobeViewerOnPlayStore();
            }
        });
        builder.setNegativeButton(getString(R.string.ScreenTaxReceipt_Install_Adobe_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    // Open Adobe Acrobat on Google PlayStore
    private void openAdobeViewerOnPlayStore() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Opens the store listing of a PDF reader. Whichever app handles the link, the browser or
        // the store app, opens it.
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.adobe.reader"));
        startActivity(intent);
    }

    // Proceed to download the tax receipt once the tax year is discovered.
    // If no tax years are found, notify the user as such.
    // Once the tax receipt is downloaded, write it to a file and open it.
    private void getTaxReceipt(String methodName, Object resultData) {
        // Two stages share this method. The years reply picks the newest year and starts the
        // receipt request. Any other method name handled here is the receipt reply, with its
        // bytes.
        if (methodName.equals("GetMemberTaxYears")) {
            SoapObject response = (SoapObject) resultData;
            SoapObject getMemberTaxYearsResult = (SoapObject) response.getPropertySafely("GetMemberTaxYearsResult");
            SoapObject ocr = (SoapObject) getMemberTaxYearsResult.getPropertySafely("oct");
            // The path GetMemberTaxYearsResult, then oct, then taxyears is walked with
            // getPropertySafely. A missing level causes an exception that Wsdl2CodeFinished
            // catches and shows as a card error.
            SoapObject taxyears = (SoapObject) ocr.getPropertySafely("taxyears");

            int years = taxyears.getPropertyCount();

            // The loop keeps the largest year. Example: "2021", "2023", "2022" with taxYear at 0
            // leaves 2023. Because the field keeps its value between taps, a year not larger than
            // the stored one is passed over. A non-numeric entry throws NumberFormatException.
            for(int i = 0; i < years; i++) {
                if (Integer.parseInt(taxyears.getProperty(i).toString()) > taxYear) {
                    taxYear = Integer.parseInt(taxyears.getProperty(i).toString());
                }
            }

            // A value still at 0 means the list was empty, so the member is told there is no
            // receipt.
            if (taxYear > 0) {
                if (!checkIfTaxReceiptIsDownloaded()) {
                    // Download the new tax receipt.
                    downloadTaxReceipt(taxYear);
                } else {
                    // Hide the progress dialog
                    hideProgressDialog();
                }
            } else {
                // Show a toast message for no tax receipt
                handleNoTaxReceipt();
                hideProgressDialog();
            }
        } else // GetMemberTaxReceipt
        {
            try {
                // Hide the progress dialog
                hideProgressDialog();

                // The progress dialog is already hidden at this point, so every failure below only
                // shows the download error toast.
                if (isExternalStorageWritable()) {
                    OCTApplication.getInstance().setFileToGetValue(fileType);
                    // The reply is taken as a VectorByte and written out as raw bytes. The viewer
                    // opens only if the write reports success.
                    boolean success = OCTApplication.getInstance().writeToFile(((VectorByte) resultData).toBytes());
                    if (success) {
                        openTaxReceipt();
                    } else {
                        handleErrorDuringDownload();
                    }
                } else {
                    handleErrorDuringDownload();
                }

            } catch (Exception ex){
                handleErrorDuringDownload();
                ex.printStackTrace();
            }
        }
    }

    /**
     * Passed to the application as the file kind before the receipt bytes are written.
     */
    String fileType = "tax";

    /**
     * Only calls through to the superclass. All setup is done in onCreateView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    // Fetch session
    private void checkSession() {
        if (OCTUtils.isNetworkAvailable(getActivity())) {
            try {
                // The token here comes from the "oct_reg_token" preference, while the tax and card
                // file requests take it from OCTApplication.getRegToken.
                SharedPreferences settings = getActivity().getSharedPreferences("ca.veldevio", Context.MODE_PRIVATE);
                String regToken = settings.getString("oct_reg_token", null);
                MemberServices wsdl = new MemberServices(this);
                wsdl.GetMemberCardDataAsync(regToken);
                // The flag is set only after the request was sent without an exception. If sending
                // throws, it stays false and the card error toast is shown.
                isCheckingSession = true;

            } catch (Exception e) {
                handleCardError();
            }
        } else {
            OCTUtils.showNoInternetAlert(getActivity());
        }
    }

    /**
     * Replaces whatever is in the host container and pushes the change onto the back stack, so
     * Back returns to the previous screen. It also turns the fourth menu item back on.
     */
    public void replaceFragment(Fragment fragment) {

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.nav_host_fragment, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
        navView.getMenu().getItem(3).setEnabled(true);

    }

    /**
     * Sends a card data request. The reply fills in the welcome text through populateCardUI.
     */
    private void loadDatafromService() {
        if (OCTUtils.isNetworkAvailable(getActivity())) {
            try {
                mDialog = new ProgressDialog(getActivity());
                mDialog.setCancelable(false);
                mDialog.setMessage(getResources().getString(R.string.please_wait));
                mDialog.show();
                SharedPreferences settings = getActivity().getSharedPreferences("ca.veldevio", Context.MODE_PRIVATE);
                String regToken = settings.getString("oct_reg_token", null);
                MemberServices wsdl = new MemberServices(this);
                wsdl.GetMemberCardDataAsync(regToken);
                // The dialog is closed as soon as the request has been sent. Wsdl2CodeFinished
                // also closes mDialog when the reply arrives.
                mDialog.dismiss();
            } catch (Exception e) {
                handleCardError();
            }
        } else {
            OCTUtils.showNoInternetAlert(getActivity());
        }
    }

    // Populate the ScreenCard user interface,
    // using the provided MemberCard object.
    private void populateCardUI(MemberCard memberCard) {
        String fullName = memberCard.getFullName();
        // The welcome text is the localized greeting, a space, and the full name. A null name
        // shows as "null".
        this.welcome.setText(getString(R.string.welcome_back) + " " + fullName);
    }

    // Toast message indicating card loading error
    private void handleCardError() {
        try {
            // The application context keeps the toast working when the activity is going away. A
            // null activity is caught and printed.
            Toast.makeText(getActivity().getApplicationContext(), R.string.error_loading_card, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // When a service finishes, populate the user interface.
    @Override
    public void Wsdl2CodeFinished(String methodName, Object resultData) {
        // Whatever progress dialog is current is closed first, for every kind of reply.
        if (mDialog != null) {
            mDialog.dismiss();
        }

        try {
            // Check for invalid credentials upon authentication; whatever the answer, the check
            // is over
            if (isCheckingSession) {
                // The flag is cleared before parsing, so a parse failure cannot leave the next
                // reply marked as a session check.
                isCheckingSession = false;
                SoapObject response = (SoapObject) resultData;
                SoapObject getMemberCardDataResult = (SoapObject) response.getPropertySafely("GetMemberCardDataResult");
                SoapObject ocr = (SoapObject) getMemberCardDataResult.getPropertySafely("oct");

                if(OCTUtils.isInvalidCredentialsResponse(ocr)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage(R.string.msg_logged_out).setTitle(R.string.error).setCancelable(false)
                            .setPositiveButton(
                                    R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Dismiss dialog
                                            dialog.dismiss();
                                            // Session expired
                                            // So mark user as logged out and redirect to Home page
                                            SharedPreferences sharedPref = getActivity().getSharedPreferences("AuthStatePreference", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = sharedPref.edit();
                                            // Sets web_login to true in the auth preferences
                                            // before logging out, then the screen goes to Home.
                                            editor.putBoolean("web_login", true).apply();

                                            // Logout
                                            OCTApplication.getInstance().logout(getActivity());

                                            // Redirect to home
                                            Fragment homeFragment = new HomeFragment();
                                            replaceFragment(homeFragment);
                                            navView.setSelectedItemId(R.id.navigation_home);
                                        }
                                    });
                    // Show the AlertDialog
                    builder.show();
                    // The early return keeps the permission check and the card parsing from
                    // running.
                    hideProgressDialog();
                    return;
                }

                // After a passing session check from the tax receipt button, the permission step
                // starts. A settings check skips it.
                if (!settingsCheckSession)
                // Check the storage permission after checking the session.
                    checkAppPermission();
            }

            // A session check reply also has the GetMemberCardData name, so after the block above
            // it reaches here too and updates the welcome text.
            if (methodName.equals("GetMemberCardData")) {
                SoapObject response = (SoapObject) resultData;
                SoapObject getMemberCardDataResult = (SoapObject) response.getPropertySafely("GetMemberCardDataResult");
                SoapObject ocr = (SoapObject) getMemberCardDataResult.getPropertySafely("oct");

                // This is the same invalid-credentials handling as above, for card data loaded at
                // startup or by the certificate button.
                if (OCTUtils.isInvalidCredentialsResponse(ocr)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setMessage(R.string.msg_logged_out).setTitle(R.string.error).setCancelable(false)
                                .setPositiveButton(
                                        R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // Dismiss dialog
                                                dialog.dismiss();
                                                // Session expired
                                                // So mark user as logged out and redirect to Home page
                                                SharedPreferences sharedPref = getActivity().getSharedPreferences("AuthStatePreference", Context.MODE_PRIVATE);
                                                SharedPreferences.Editor editor = sharedPref.edit();
                                                editor.putBoolean("web_login", true).apply();

                                                // Logout
                                                OCTApplication.getInstance().logout(getActivity());

                                                // Redirect to home
                                                    if (collator.compare(navSelected, getContext().getResources().getString(R.string.title_profile)) == 0) {
                                                    Fragment homeFragment = new HomeFragment();
                                                    replaceFragment(homeFragment);
                                                        navView.setSelectedItemId(R.id.navigation_home);
                                                } else {
                                                    Fragment homeFragment = new HomeFragment();
                                                    replaceFragment(homeFragment);
                                                        navView.setSelectedItemId(R.id.navigation_home);
                                                }
                                            }
                                        });
                        // Show the AlertDialog
                        builder.show();
                        return;
                    }
                // The member card is stored on the application and then shown in the welcome line.
                MemberCard memberCard = parseGetMemberCardResult(ocr);
                OCTApplication.getInstance().setMemberCard(memberCard);
                populateCardUI(memberCard);
            } else if (methodName.equals("GetMemberTaxYears") || methodName.equals("GetMemberTaxReceipt")) {
                // Both tax replies go through getTaxReceipt, which tells them apart by method
                // name.
                getTaxReceipt(methodName, resultData);
            } else if (methodName.equals("GetMemberCardFileAndroid")) {
                if(resultData != null) {
                    SoapObject response = (SoapObject) resultData;
                    String result = response.getPropertySafely("GetMemberCardFileAndroidResult").toString();
                    // The returned string is added to the end of the Google Pay save address. It
                    // is launched only if some activity can handle the intent, so a device with no
                    // handler does nothing.
                    String cardUrl = "https://pay.google.com/gp/v/save/" + result;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(cardUrl));

                    PackageManager packageManager = getActivity().getPackageManager();
                    List activities = packageManager.queryIntentActivities(intent, 0);
                    boolean isIntentSafe = activities.size() > 0;
                    // Start an activity if it's safe
                    if (isIntentSafe) {
                        startActivity(intent);
                    }
                }
            }

        } catch (Exception e) {
            // Any exception from any branch, including tax reply parsing, is shown as a card
            // loading error.
            handleCardError();
        }
    }

    // Parse the result of a GetMemberCard response.
    private MemberCard parseGetMemberCardResult(SoapObject ocr) {
        // Returns null if reading either field throws, after showing the card error toast.
        MemberCard memberCard = null;

        try {
            memberCard = new MemberCard();
            memberCard.setRegNo(OCTUtils.getSoapPrimitiveString(ocr, "regno"));
            memberCard.setFullName(OCTUtils.getSoapPrimitiveString(ocr, "fullname"));
        } catch (Exception e) {
            handleCardError();
            return null;
        }

        return memberCard;
    }

    @Override
    public void onResume() {
        super.onResume();
        setBackgroundImage();
        // Reports "Profile" as the current analytics screen each time the fragment resumes.
        OCTApplication.mFirebaseAnalytics.setCurrentScreen(getActivity(), "Profile",null);
    }

    /**
     * Nothing happens when a request starts. Each progress dialog is opened by the flow that sends
     * its request.
     */
    @Override
    public void Wsdl2CodeStartedRequest() {

    }

    /**
     * A call that fails on the way (no reply, a timeout, a server fault) ends the flow that made
     * it: the session check is over, the progress dialog closes and the member is told. It is
     * reported off the main thread.
     */
    @Override
    public void Wsdl2CodeFinishedWithException(Exception ex) {
        // Clearing the flag here means a later successful reply is not taken as a session check.
        isCheckingSession = false;
        hideProgressDialog();
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The application context is used for the toast, so it does not depend on the
                    // activity that posted it.
                    Toast.makeText(OCTApplication.getInstance(), R.string.general_error, Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception ee) { ee.printStackTrace(); }
    }

    /**
     * Nothing happens when a request ends. Cleanup happens in the finished callbacks.
     */
    @Override
    public void Wsdl2CodeEndedRequest() {

    }

    /**
     * Requests the member card file, which is then opened in Google Pay.
     */
    private void getMemberCardFile() throws Exception {
        // The reply arrives in Wsdl2CodeFinished as GetMemberCardFileAndroid. An exception thrown
        // while sending goes to the caller, which prints it.
        MemberServices wsdl = new MemberServices(this);
        String regToken = OCTApplication.getInstance().getRegToken();
        String systemLanguage = OCTUtils.getSystemLanguage();
        wsdl.GetMemberCardFileAsync(regToken, systemLanguage);
    }
}
