/*
 * Shows the signed-in member's name and registration number and offers four actions: the
 * membership card, the certificate, professional advisories and the newest tax receipt.
 * onCreateView sets up the toolbar and buttons, then either sends a signed-out user to sign-in
 * (password or biometric) or asks the member web service for card data. Every web-service reply
 * arrives in Wsdl2CodeFinished, which dispatches on the method name. The tax receipt runs as a
 * chain: checkSession, checkAppPermission, initDownload, getMemberTaxYears, getTaxReceipt,
 * downloadTaxReceipt, getTaxReceipt again, then openTaxReceipt. The steps share mDialog,
 * isCheckingSession and taxYear.
 */
package ca.veldevio.ui.membership_package;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import ca.veldevio.ui.home.HomeFragment;
import ca.veldevio.ui.professional_advisories.ProfessionalAdvisoriesFragment;
import ca.veldevio.ui.profile.ProfileFragment;
import ca.veldevio.util.OCTUtils;
import ca.veldevio.ws.MemberServices.IWsdl2CodeEvents;
import ca.veldevio.ws.MemberServices.MemberServices;
import ca.veldevio.ws.MemberServices.VectorByte;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.util.Objects;

import org.repackage.ksoap2.serialization.SoapObject;

/**
 * Registers itself as the listener for every MemberServices call it starts, so all replies come
 * back through the Wsdl2Code callbacks below.
 */
public class MembershipPackageFragment extends Fragment implements IWsdl2CodeEvents {


    /**
     * Set by dynamicFont to the screen diagonal rounded to one decimal place; the rest of this
     * class does not read it.
     */
    private double diagonalInches;
    //permission to save
    private final static int PERMISSIONS_REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * True while a card-data request is out only to confirm the session before a tax download.
     * Wsdl2CodeFinished and Wsdl2CodeFinishedWithException reset it to false.
     */
    private boolean isCheckingSession = false;
    private final static String MIME_TYPE_PDF = "application/pdf";
    /**
     * Holds whichever progress dialog is current: the loading dialog from loadDatafromService or
     * the download bar from downloadTaxReceipt. A new one replaces the reference to the old.
     */
    private ProgressDialog mDialog;
    String fileType = "tax"; //which is getting downloading
    /**
     * Newest tax year found so far. It starts at 0, so a reply with no positive year leaves it at
     * 0 and leads to the no-receipt path.
     */
    private int taxYear = 0;
    private TextView member, refno;
    // view holders
    TextView mTitle;
    ImageView logo;
    TextView logout;
    Toolbar toolbar;
    Fragment fragment;
    BottomNavigationView navView;
    Float screenSize;
    ImageView background;
    private int[] images;
    /**
     * Login state as text, read in onCreateView; the membership card listener compares it with
     * "LOGGED_IN" when clicked.
     */
    String state;
    Boolean isEnabled;

    public MembershipPackageFragment() {
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {


        // The bottom navigation and toolbar belong to the host activity, so they are looked up
        // there rather than in this fragment's layout.
        navView = getActivity().findViewById(R.id.nav_view);
        String lang = null;
        OCTUtils.setAppLanguage(lang, getActivity());
        toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back button is clicked. Check if the item ID is Home
                if (navView.getSelectedItemId() == R.id.navigation_home) {
                    fragment = new HomeFragment();
                    replaceFragment(fragment);
                } else {
                    // Otherwise go back to the profile
                    fragment = new ProfileFragment();
                    replaceFragment(fragment);
                }
            }
        });

        mTitle = toolbar.findViewById(R.id.toolbar_title);
        // Shows this screen's title and hides the logo and logout view. Later code may set the
        // title to the sign-in text when the user is signed out.
        mTitle.setText(R.string.membership_package);
        logo = toolbar.findViewById(R.id.logo);
        logo.setVisibility(View.GONE);
        logout = toolbar.findViewById(R.id.logout);
        logout.setVisibility(View.GONE);
        final View root = inflater.inflate(R.layout.fragment_membership_package, container, false);
        // Locks the host activity to portrait while this screen is built.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Button membershipCard = root.findViewById(R.id.btn_membership_card);
        Button certificate = root.findViewById(R.id.btn_certificate);
        Button advisories = root.findViewById(R.id.btn_professional_advisories);
        Button taxReceipt = root.findViewById(R.id.btn_tax_receipt);
        background = root.findViewById(R.id.imageView4);

        // dynamicFont returns the screen height in inches, not the diagonal, so 3.20 is a height
        // limit. For example, 2400 px tall at 400 dpi gives 6.0 inches, and the icons stay.
        screenSize = dynamicFont();
        if (screenSize <= 3.20) {
            final Drawable NO_DRAWABLE = null;
            //removes icons from buttons when screen is too small
            membershipCard.setCompoundDrawablesWithIntrinsicBounds(NO_DRAWABLE, NO_DRAWABLE, NO_DRAWABLE, NO_DRAWABLE);
            certificate.setCompoundDrawablesWithIntrinsicBounds(NO_DRAWABLE, NO_DRAWABLE, NO_DRAWABLE, NO_DRAWABLE);
            advisories.setCompoundDrawablesWithIntrinsicBounds(NO_DRAWABLE, NO_DRAWABLE, NO_DRAWABLE, NO_DRAWABLE);
            taxReceipt.setCompoundDrawablesWithIntrinsicBounds(NO_DRAWABLE, NO_DRAWABLE, NO_DRAWABLE, NO_DRAWABLE);
        }
        member = root.findViewById(R.id.txt_membername);
        refno = root.findViewById(R.id.txt_referencenumber);
        // The "ca.veldevio" preferences hold the "home" entry written below and the
        // "oct_reg_token" read by the card-data requests.
        SharedPreferences prefs = getActivity().getSharedPreferences("ca.veldevio", Context.MODE_PRIVATE);

        membershipCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // only a logged in user may request the card without a connection
                if (!OCTUtils.isNetworkAvailable(getActivity())
                        && (OCTUtils.isNetworkAvailable(getActivity()) || !Objects.equals(state, "LOGGED_IN"))) {
                    // The combined condition reduces to "offline and state is not LOGGED_IN". A
                    // logged-in user goes on to request the card file even without a connection.
                    OCTUtils.showNoInternetAlert(getActivity());
                } else {
                    try {
                        // getMemberCardFile only starts the request. Its reply comes back as
                        // "GetMemberCardFileAndroid" in Wsdl2CodeFinished, and a failure to start
                        // it is only printed here.
                        getMemberCardFile();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        certificate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (OCTUtils.isNetworkAvailable(getActivity())) {
                    // Starts a fresh card-data request and then swaps in the certificate screen at
                    // once, without waiting for the reply.
                    loadDatafromService();
                    fragment = new CertificateV2Fragment();
                    replaceFragment(fragment);
                } else {
                    OCTUtils.showNoInternetAlert(getActivity());
                }
            }
        });

        advisories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OCTUtils.isNetworkAvailable(getActivity())) {

                    fragment = new ProfessionalAdvisoriesFragment();
                    replaceFragment(fragment);
                } else {
                    OCTUtils.showNoInternetAlert(getActivity());
                }
            }
        });

        taxReceipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OCTUtils.isNetworkAvailable(getActivity())) {
                    // Does not download straight away: checkSession first confirms the session
                    // with a card-data call, and the download goes on from Wsdl2CodeFinished.
                    checkSession();
                } else {
                    OCTUtils.showNoInternetAlert(getActivity());
                }
            }
        });
        setBackgroundImage();
        // state and isEnabled are read after the listeners are set up but before the routing
        // below. The listeners only use state when clicked, so this order is enough.
        state = OCTApplication.getInstance().getState().toString();
        isEnabled = OCTApplication.getInstance().isBiometricsEnabled();
        SharedPreferences.Editor editor = prefs.edit();

        // Records this screen under the "home" key in the "ca.veldevio" preferences.
        editor.putString("home", "Membership Package");
        editor.apply();

        // Three cases. Signed out without biometrics goes to the Login screen. Signed out with
        // biometrics goes to BiometricFragment. Any other state loads the card data for this
        // screen.
        if (Objects.equals(state, "NOT_LOGGED_IN") && !isEnabled) {
            Login loginFragment = new Login();
            replaceFragment(loginFragment);
            toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
            logout.setVisibility(View.INVISIBLE);
            mTitle.setText(getResources().getString(R.string.sign_in));
        } else if (Objects.equals(state, "NOT_LOGGED_IN") && isEnabled) {
            BiometricFragment biometrics = new BiometricFragment();
            replaceFragment(biometrics);
            toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
            logout.setVisibility(View.INVISIBLE);
            mTitle.setText(getResources().getString(R.string.sign_in));
        } else {

            loadDatafromService();
        }
        return root;
    }

    /**
     * Picks the background from the int stored under "image_resource_id" in "AuthStatePreference".
     * The map is 1→4, 2→5, 3→0, 4→1, 5→2, and any other value goes to 3, including the default 0
     * when nothing is stored. For example, a stored 2 shows images[5], the membership package
     * background.
     */
    private void setBackgroundImage() {
        images = new int[]{
                R.drawable.teacher_background_2_cropped,
                R.drawable.home_background,
                R.drawable.profile_background,
                R.drawable.resources_background,
                R.drawable.teacher_background_1_cropped,
                R.drawable.membership_package_background_image_cropped
        };

        SharedPreferences authStatePreferences = getActivity().getSharedPreferences("AuthStatePreference", Context.MODE_PRIVATE);
        int storedImageResourceId = authStatePreferences.getInt("image_resource_id", 0);
        // map the stored image id to an index into images
        int index = 3; // Default index for cases other than 1 to 5
        if (storedImageResourceId == 5) {
            index = 2;
        } else if (storedImageResourceId == 4) {
            index = 1;
        } else if (storedImageResourceId == 3) {
            index = 0;
        } else if (storedImageResourceId == 2) {
            index = 5;
        } else if (storedImageResourceId == 1) {
            index = 4;
        }
        background.setImageResource(images[index]);
    }

    /**
     * Reads the real display metrics, so system bars are included. Each side is divided by its own
     * dpi (int divided by float gives float). For example, 1080×2400 px at 400 dpi in both
     * directions gives 2.7 by 6.0 inches, a diagonal of √43.29 ≈ 6.58, stored as 6.6, and 6.0 is
     * returned.
     */
    private float dynamicFont() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        //getting height and width of screen
        getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);

        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;
        float widthDpi = displayMetrics.xdpi;
        float heightDpi = displayMetrics.ydpi;
        float widthInches = widthPixels / widthDpi;
        float heightInches = heightPixels / heightDpi;
        //setting diagonal size of screen
        diagonalInches = Math.sqrt((widthInches * widthInches) + (heightInches * heightInches));
        // Multiplying by 10, rounding and dividing by 10 keeps one decimal place.
        diagonalInches = ((double) Math.round(diagonalInches * 10d) / 10d);


        return heightInches;
    }

    /**
     * Only the read permission decides the branch. If it is missing, both read and write are
     * requested, and the answer arrives in onRequestPermissionsResult under
     * PERMISSIONS_REQUEST_EXTERNAL_STORAGE.
     */
    private void checkAppPermission() {
        // Check if user has given permission to read file storage to write data
        int permissionCheck = ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // User has not granted permission yet, so request it
            String[] permissions = {
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            };

            requestPermissions(permissions, PERMISSIONS_REQUEST_EXTERNAL_STORAGE);
        } else {
            // Permission already granted, continue the process
            initDownload();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_EXTERNAL_STORAGE) {
            // Only the first result, the read permission, is checked. An empty array, as when the
            // request is interrupted, counts as a denial and shows the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission was granted, continue the process
                initDownload();
            } else {
                // Permission was denied, display a message
                Toast.makeText(getActivity(), getString(R.string.ScreenCertificate_Error_permission), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Can run after a permission dialog, so connectivity is checked again at that point. When
     * offline, it shows a blocking dialog that can only be dismissed with OK.
     */
    private void initDownload() {
        // check network connection status
        if (OCTUtils.isNetworkAvailable(getContext())) {
            getMemberTaxYears();
        } else {
            new AlertDialog.Builder(getContext())
                    .setMessage(R.string.you_need_internet_error)
                    .setTitle(R.string.error)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            }).show();
        }
    }

    /**
     * Asks for the member's available tax years. The reply comes back as "GetMemberTaxYears" in
     * Wsdl2CodeFinished and is passed on to getTaxReceipt.
     */
    private void getMemberTaxYears() {
        //GetMemberTaxYears

        MemberServices memberServices = new MemberServices(this);

        String regToken = OCTApplication.getInstance().getRegToken();
        String lang = OCTUtils.getSystemLanguage();

        try {
            memberServices.GetMemberTaxYearsAsync(regToken, lang);
            Bundle params = new Bundle();
            // The analytics event is logged only when starting the request did not throw.
            OCTApplication.mFirebaseAnalytics.logEvent("tax_download", params);
        } catch (Exception e) {
            handleErrorDuringDownload();
            e.printStackTrace();
        }
    }

    /**
     * Handles two replies. For "GetMemberTaxYears" it walks result/oct/taxyears and keeps the
     * largest year, then downloads that year's receipt. Any other method name is treated as the
     * receipt download, and its VectorByte content is written to storage and opened.
     */
    private void getTaxReceipt(String methodName, Object response) {
        // check on which method
        if (methodName.equals("GetMemberTaxYears")) {
            SoapObject result = (SoapObject) response;
            SoapObject ocResult = (SoapObject) result.getPropertySafely("GetMemberTaxYearsResult");
            SoapObject oct = (SoapObject) ocResult.getPropertySafely("oct");
            SoapObject tax_years = (SoapObject) oct.getPropertySafely("taxyears");
            Object temp = null;
            int val = 0;

            //iterate through each tax year and find the largest
            int count = tax_years.getPropertyCount();
            for (int i = 0; i < count; i++) {
                temp = tax_years.getProperty(i);
                // Each property must be a decimal integer. A non-numeric value throws here and
                // ends in the catch of Wsdl2CodeFinished, which shows the card-error toast. For
                // example, "5", "9", "7" leaves taxYear at 9.
                val = Integer.parseInt(temp.toString());
                if (val > taxYear) {
                    taxYear = Integer.parseInt(tax_years.getProperty(i).toString());
                }
            }
            if (taxYear > 0) {
                // checkIfTaxReceiptIsDownloaded also records taxYear with the application before
                // getFile is used, so it has to run before downloadTaxReceipt.
                if (!checkIfTaxReceiptIsDownloaded()) {
                    // Download PDF
                    downloadTaxReceipt(taxYear);
                } else {
                    hideProgressDialog();
                }
            } else {
                // With no positive year, the no-receipt toast is shown and the host activity is
                // closed.
                handleNoTaxReceipt();
                hideProgressDialog();
            }
        } else {
            try {
                hideProgressDialog();
                if (isExternalStorageWritable()) {
                    // The file type is set before writeToFile, and openTaxReceipt later reads the
                    // file through getFile.
                    OCTApplication.getInstance().setFileToGetValue(fileType);
                    VectorByte contentVB = (VectorByte) response;
                    byte[] content = contentVB.toBytes();
                    // save file to external storage
                    boolean result = OCTApplication.getInstance().writeToFile(content);
                    if (result) { // file was saved
                        openTaxReceipt();
                    } else {
                        handleErrorDuringDownload();
                    }
                } else {
                    handleErrorDuringDownload();
                }
            } catch (Exception e) {
                handleErrorDuringDownload();
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the toast through runOnUiThread so it can be called from the service callback, then
     * finishes the whole host activity, not just this fragment.
     */
    private void handleNoTaxReceipt() {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(),
                            R.string.ScreenTaxReceipt_Error_no_tax_receipt, Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        getActivity().finish();
    }

    /**
     * Shows a progress bar whose cancel closes the host activity, then requests the receipt for
     * the given year. The bytes come back as "GetMemberTaxReceipt" and go to the else branch of
     * getTaxReceipt.
     */
    private void downloadTaxReceipt(int taxYear) {
        //GetMemberTaxReceipt
        try {

            mDialog = OCTUtils.displayProgressBar(getContext());
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    getActivity().finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        MemberServices memberServices = new MemberServices(this);

        String regToken = OCTApplication.getInstance().getRegToken();
        String lang = OCTUtils.getSystemLanguage();

        try {
            memberServices.GetMemberTaxReceiptAsync(regToken, lang, taxYear);
        } catch (Exception e) {
            handleErrorDuringDownload();
            e.printStackTrace();
        }
    }

    /**
     * Opens the saved PDF only if some app can view PDFs; otherwise it offers to install a viewer
     * from the store.
     */
    private void openTaxReceipt() {
        if (canDisplayPdf(getContext())) {
            try {
                Uri uri = getTaxReceiptUri();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, MIME_TYPE_PDF);
                // The content Uri comes from FileProvider, so the viewer needs the read grant.
                // NO_HISTORY keeps the viewer off the back stack after the user leaves it.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(getActivity(), getString(R.string.ScreenCertificate_Error_open), Toast.LENGTH_LONG).show();
            }
        } else {
            showDownloadAdobeDialog();
        }
    }

    private void hideProgressDialog() {
        if ((mDialog != null) && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private Uri getTaxReceiptUri() {
        File file = OCTApplication.getInstance().getFile();
        // The authority string must match the FileProvider registered for the app, or
        // getUriForFile throws. That exception is caught in openTaxReceipt and shown as an open
        // error.
        Uri uri = FileProvider.getUriForFile(getContext(), "ca.veldevio.file.provider", file);
        return uri;
    }

    private boolean checkIfTaxReceiptIsDownloaded() {
        OCTApplication.getInstance().setTaxYearValue(taxYear);
        File temp = OCTApplication.getInstance().getFile();
        // an existing file is deleted so the receipt is always downloaded again
        if (temp.exists()) {
            temp.delete();
        }

        return false;
    }

    /**
     * Only MEDIA_MOUNTED counts as writable; a read-only mount or missing storage returns false.
     */
    private boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Shared failure path for tax downloads and for any exception reported by the service. The
     * toast goes through runOnUiThread.
     */
    private void handleErrorDuringDownload() {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity().getApplicationContext(),
                            R.string.ScreenCertificate_Error_downloading, Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    /**
     * Replaces the content of nav_host_fragment and adds the change to the back stack, so back
     * returns to the previous screen.
     */
    public void replaceFragment(Fragment someFragment) {

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.nav_host_fragment, someFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Online, it shows a non-cancelable "please wait" dialog and requests card data with the token
     * stored in the "ca.veldevio" preferences; the reply fills the name and number in
     * Wsdl2CodeFinished. Offline, it shows the no-internet alert and moves to ProfileFragment.
     */
    private void loadDatafromService() {

        if (OCTUtils.isNetworkAvailable(getActivity())) {

            try {
                mDialog = new ProgressDialog(getActivity());
                mDialog.setCancelable(false);
                mDialog.setMessage(getResources().getString(R.string.please_wait));
                mDialog.show();
                mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // The guard keeps the cancel listener from calling finish on an activity
                        // that is no longer attached.
                        if (isAdded() && getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                SharedPreferences prefs = getActivity().getSharedPreferences("ca.veldevio", Context.MODE_PRIVATE);
                String token = prefs.getString("oct_reg_token", null);
                MemberServices services = new MemberServices(this);

                services.GetMemberCardDataAsync(token);
            } catch (Exception e) {
                handleCardError();
            }
        } else {
            OCTUtils.showNoInternetAlert(getActivity());
            ProfileFragment fragment = new ProfileFragment();
            replaceFragment(fragment);

        }
    }

    /**
     * Uses a card-data request as a session probe. The flag is set right after the call starts so
     * Wsdl2CodeFinished treats the next reply as a session check.
     */
    private void checkSession() {
        if (OCTUtils.isNetworkAvailable(getActivity())) {
            //retrieve card data to check for session
            try {
                SharedPreferences prefs = getActivity().getSharedPreferences("ca.veldevio", Context.MODE_PRIVATE);
                String token = prefs.getString("oct_reg_token", null);
                MemberServices memberServices = new MemberServices(this);

                memberServices.GetMemberCardDataAsync(token);
                isCheckingSession = true;

            } catch (Exception e) {
                handleCardError();
            }
        } else {
            OCTUtils.showNoInternetAlert(getActivity());
        }
    }

    private void showDownloadAdobeDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setMessage(getResources().getString(R.string.ScreenCertificate_PDF_application_not_found));
        alertBuilder.setPositiveButton(getResources().getString(R.string.ScreenCertificate_Install_Adobe_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                openAdobeViewerOnPlayStore();
            }
        });
        alertBuilder.setNegativeButton(getString(R.string.ScreenCertificate_Install_Adobe_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }

        });
        alertBuilder.show();
    }

    private void openAdobeViewerOnPlayStore() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.adobe.reader"));
        startActivity(intent);
    }

    /**
     * True when at least one activity resolves an ACTION_VIEW for a PDF at the receipt's file
     * location, using default-match activities only.
     */
    public boolean canDisplayPdf(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        testIntent.setType(MIME_TYPE_PDF);
        testIntent.setDataAndType(Uri.fromFile(OCTApplication.getInstance().getFile()), MIME_TYPE_PDF);
        if (packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    private void populateCardUI(MemberCard card) {
        member.setText(card.getFullName());
        refno.setText(getString(R.string.registration_number) + " " + card.getRegNo());

    }

    private void handleCardError() {
        Toast.makeText(getActivity().getApplicationContext(),
                R.string.error_loading_card,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void Wsdl2CodeStartedRequest() {
    }

    /**
     * First dismisses whatever progress dialog is current. Any exception while parsing or
     * dispatching a reply ends in the card-error toast.
     */
    @Override
    public void Wsdl2CodeFinished(String methodName, Object response) {
        if (mDialog != null) {
            mDialog.dismiss();
        }

        MemberCard card;
        SoapObject result;

        SoapObject ocResult;
        SoapObject oct;
        try {
            // check if session is still valid; whatever the answer, the check is over
            if (isCheckingSession) {
                isCheckingSession = false;
                result = (SoapObject) response;
                ocResult = (SoapObject) result.getPropertySafely("GetMemberCardDataResult");
                oct = (SoapObject) ocResult.getPropertySafely("oct");
                if (OCTUtils.isInvalidCredentialsResponse(oct)) {
                    new android.app.AlertDialog.Builder(getContext())
                            .setMessage(R.string.msg_logged_out)
                            .setTitle(R.string.error)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                            // Marks the session as expired with "web_login" in
                                            // "AuthStatePreference", logs the user out, and
                                            // returns to Home with its bottom tab selected.
                                            SharedPreferences stateSP = getActivity().getSharedPreferences("AuthStatePreference",
                                                    Context.MODE_PRIVATE);
                                            //session has expired
                                            stateSP.edit()
                                                    .putBoolean("web_login", true)
                                                    .apply();
                                            //log user out
                                            OCTApplication.getInstance().logout(getActivity());
                                            HomeFragment homeFragment = new HomeFragment();
                                            replaceFragment(homeFragment);

                                            navView.setSelectedItemId(R.id.navigation_home);
                                        }
                                    }).show();
                    // Stops here so an expired session does not also reach the card dispatch
                    // below.
                    return;
                } else {
                    //session is valid
                    checkAppPermission();
                }
            }

            if (methodName.equals("GetMemberCardData")) {
                result = (SoapObject) response;
                ocResult = (SoapObject) result.getPropertySafely("GetMemberCardDataResult");
                oct = (SoapObject) ocResult.getPropertySafely("oct");
                if (OCTUtils.isInvalidCredentialsResponse(oct)) {
                    new android.app.AlertDialog.Builder(getContext())
                            .setMessage(R.string.msg_logged_out)
                            .setTitle(R.string.error)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                            SharedPreferences stateSP = getActivity().getSharedPreferences("AuthStatePreference",
                                                    Context.MODE_PRIVATE);
                                            //session has expired
                                            stateSP.edit()
                                                    .putBoolean("web_login", true)
                                                    .apply();
                                            //log user out

                                            OCTApplication.getInstance().logout(getActivity());
                                            HomeFragment homeFragment = new HomeFragment();
                                            replaceFragment(homeFragment);

                                            navView.setSelectedItemId(R.id.navigation_home);
                                        }
                                    }).show();
                } else {
                    // Stores the parsed card with the application for other screens and shows its
                    // name and registration number here.
                    card = parseGetMemberCardResult(oct);
                    OCTApplication.getInstance().setMemberCard(card);
                    populateCardUI(card);
                }
            } else if (methodName.equals("GetMemberTaxYears") || methodName.equals("GetMemberTaxReceipt")) {
                // handle tax years and tax receipt results

                getTaxReceipt(methodName, response);
            } else if (methodName.equals("GetMemberCardFileAndroid")) {
                if (response != null) {
                    // get response and open URL
                    result = (SoapObject) response;

                    // The service returns a token, which is appended to a fixed save URL and
                    // opened in a view intent.
                    Object fileResult = result.getPropertySafely("GetMemberCardFileAndroidResult");
                    String fileResultString = fileResult.toString();

                    String urlBase = "https://pay.google.com/gp/v/save/";
                    String url = urlBase + fileResultString;
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                    // Queries the activities for the intent first, so startActivity is not called
                    // when nothing can handle it.
                    boolean canHandleIntent = getActivity().getPackageManager().queryIntentActivities(browserIntent, 0).size() > 0;
                    // Only open it if there's something that can handle it
                    if (canHandleIntent) {

                        startActivity(browserIntent);
                    }
                }
            }
        } catch (Exception e) {
            handleCardError();
        }

    }

    @Override
    public void Wsdl2CodeFinishedWithException(Exception ex) {
        // Clears the session flag so a later card-data reply is not taken as a session check, then
        // shows the download-error toast.
        isCheckingSession = false;
        handleErrorDuringDownload();
        ex.printStackTrace();
    }

    @Override
    public void Wsdl2CodeEndedRequest() {
        // Called when a request ends, whatever its result, so a dialog still showing is closed
        // here.
        if ((mDialog != null) && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Reads the "regno" and "fullname" primitives from the oct object. On failure it shows the
     * card-error toast and returns null.
     */
    private MemberCard parseGetMemberCardResult(SoapObject oct) {
        try {
            MemberCard card = new MemberCard();
            card.setRegNo(OCTUtils.getSoapPrimitiveString(oct, "regno"));
            card.setFullName(OCTUtils.getSoapPrimitiveString(oct, "fullname"));
            return card;
        } catch (Exception e) {
            handleCardError();
            return null;
        }
    }


    public void onResume() {
        super.onResume();
        // Reads the background preference again each time the fragment comes back to the
        // foreground, then reports the screen name to analytics.
        setBackgroundImage();

        OCTApplication.mFirebaseAnalytics.setCurrentScreen(getActivity(), "Membership Package", null);
    }

    /**
     * Uses the application's registration token and the system language. The caller handles any
     * exception thrown while starting the request.
     */
    private void getMemberCardFile() throws Exception {
        MemberServices memberServices = new MemberServices(this);

        String regToken = OCTApplication.getInstance().getRegToken();
        String lang = OCTUtils.getSystemLanguage();

        memberServices.GetMemberCardFileAsync(regToken, lang);
    }

}
