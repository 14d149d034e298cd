/*
 * Shows the member's certificate in an embedded web page, with the member's name and registration
 * number above it, and lets the member download the certificate as a PDF or share a link to it.
 * Card data comes from the app-wide cached card, or else from an asynchronous SOAP call whose
 * reply returns through Wsdl2CodeFinished. The same callback drives the download chain: session
 * check, storage permission, a card-data request, then a certificate request whose bytes are
 * written to the app's file and opened in an external PDF viewer. The fields isCheckingSession and
 * mMemberServices decide which branches of the callback act on a given reply. A reply flagged as
 * invalid credentials shows a logged-out dialog that ends in logout.
 */
package ca.veldevio.ui.membership_package;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import ca.veldevio.OCTEnv;
import ca.veldevio.R;
import ca.veldevio.model.MemberCard;
import ca.veldevio.ui.home.HomeFragment;
import ca.veldevio.util.OCTUtils;
import ca.veldevio.ws.MemberServices.IWsdl2CodeEvents;
import ca.veldevio.ws.MemberServices.MemberServices;
import ca.veldevio.ws.MemberServices.VectorByte;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;

import org.repackage.ksoap2.serialization.SoapObject;

/**
 * Registers itself as the listener of every MemberServices it creates, so all web-service replies
 * for this screen arrive in the Wsdl2Code callbacks below.
 */
public class CertificateV2Fragment extends Fragment implements IWsdl2CodeEvents {


    private TextView member, logout, refno;
    /**
     * Shared by the page-load dialog built in onViewCreated and the certificate-download dialog
     * built in getCertificate; Wsdl2CodeEndedRequest and onPageFinished dismiss whichever one is
     * current.
     */
    private ProgressDialog mDialog;
    private Button downloadCertificate, shareCertificate;
    /**
     * Stays null until the member starts a download; Wsdl2CodeFinished only passes replies to
     * getCertificate once it is set, and getCertificate reuses it for the certificate request.
     */
    private MemberServices mMemberServices;
    private static final String MIME_TYPE_PDF = "application/pdf";
    /**
     * Filled from preferences in loadData and from the card in populateCardUI; sharing is skipped
     * while it is null.
     */
    private String registrationNo;
    private WebView webView;
    private ImageView logo;
    /**
     * Set once a download has been asked for, so the next reply is treated as a session check;
     * cleared only when that reply is not an invalid-credentials response.
     */
    private boolean isCheckingSession = false;
    /**
     * Key handed to OCTApplication to select which stored file isExistingFile, setFileToGetValue
     * and writeToFile work on.
     */
    String fileType = "certificate";
    /**
     * Looked up from the hosting activity so the logout dialogs can switch the bottom bar back to
     * home.
     */
    BottomNavigationView navView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container ,
                             Bundle savedInstanceState) {

        // The toolbar and bottom bar belong to the activity, not this fragment's layout, so their
        // state set here persists after this fragment is gone.
        navView = getActivity().findViewById(R.id.nav_view);

        Toolbar actionBar = getActivity().findViewById(R.id.toolbar);
        actionBar.setNavigationIcon(R.drawable.ic_action_arrow_back);
        actionBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The back arrow first walks back through pages opened inside the web view, such
                // as the document viewer, and only pops the fragment when no history remains.
                if(webView.canGoBack()) {
                    webViewGoBack();
                } else {
                    getFragmentManager().popBackStack();

                }
            }

        });

        // Sets the app language before any strings are read, so the title and labels below come
        // out in the chosen language.
        OCTUtils.setAppLanguage(null, getActivity());

        TextView textView = actionBar.findViewById(R.id.toolbar_title);
        textView.setText(R.string.title_activity_certificate);
        logo = actionBar.findViewById(R.id.logo);
        logo.setVisibility(View.GONE);
        logout = actionBar.findViewById(R.id.logout);
        logout.setVisibility(View.GONE);

        View view = inflater.inflate(R.layout.fragment_certificate_v2, container, false);
        member = view.findViewById(R.id.txt_membername);
        refno = view.findViewById(R.id.txt_referencenumber);
        downloadCertificate = view.findViewById(R.id.downloadCertificate);
        downloadCertificate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkSession();
            }
        });
        shareCertificate = view.findViewById(R.id.btn_share);
        shareCertificate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a registration number there is no share link to build, so the tap is
                // ignored.
                if(registrationNo!=null)
                    shareCertif();
            }
        });
        //load data from the service
        loadDatafromService();
        return view;

    }
    /**
     * The web view is configured here rather than in onCreateView; onActivityCreated runs
     * afterwards and relies on webView being set when it loads the page.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        try {
            super.onViewCreated(view, savedInstanceState);

            webView = view.findViewById(R.id.web_view);

            // When offline, only the no-internet alert is shown, but loadData still asks the
            // unconfigured web view to load the page later.
            if (OCTUtils.isNetworkAvailable(getActivity())) {
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setBackgroundColor(Color.TRANSPARENT);
                webView.setWebViewClient(new WebViewClient());
                // Starting at the smallest scale, together with the wide viewport and overview
                // mode, makes the page open zoomed out to fit the screen width, and the zoom
                // settings let the member enlarge it.
                webView.setInitialScale(1);
                webView.getSettings().setUseWideViewPort(true);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setBuiltInZoomControls(true);
                webView.getSettings().setSupportZoom(true);

                // On first creation a blocking loading dialog is shown until the first page
                // finishes. On recreation the saved page history is restored instead, and the
                // plain client set above stays in place.
                if (savedInstanceState == null) {
                    mDialog = new ProgressDialog(getActivity());
                    mDialog.setCancelable(false);
                    mDialog.setMessage(getResources().getString(R.string.general_loading));
                    // Cancelling the loading dialog closes the whole activity, not just this
                    // screen.
                    mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {

                            if(isAdded() && getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    });
                    mDialog.show();
                    // Replaces the plain client set above so that links to documents are rerouted
                    // and the loading dialog is dismissed when a page finishes.
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {

                            // A document opens in a viewer instead of the link itself.
                            if (url.contains("pdf")) {
                                webView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(url));
                                return true;
                            }

                            // Handler links are turned into a PDF address by replacing every
                            // "ashx" in the URL, for example ".../Cert.ashx?id=5" becomes
                            // ".../Cert.pdf?id=5", before being sent to the online viewer. This
                            // check only runs when the URL did not already contain "pdf".
                            if (url.contains("ashx")) {
                                String newUrl = url.replace("ashx", "pdf");
                                webView.loadUrl("https://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode(newUrl));
                                return true;
                            }
                            return false;
                        }
                        // Fires for every page, including viewer pages, but only the first dismiss
                        // has an effect because the dialog is checked as showing.
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);

                            if (mDialog != null && (mDialog.isShowing())) {
                                mDialog.dismiss();
                            }
                        }
                    });
                } else {
                    webView.restoreState(savedInstanceState);
                }

            } else {
                OCTUtils.showNoInternetAlert(getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the web view's history so onViewCreated can restore it instead of reloading. This
        // assumes webView was set in onViewCreated.
        webView.saveState(outState);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so the web view exists when loadData uses it.
        loadData();
    }

    /**
     * Loads the certificate page for the registration number stored in preferences. It also sets
     * registrationNo, which loadDatafromService may set again from the card.
     */
    private void loadData() {

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("ca.veldevio", Activity.MODE_PRIVATE);

        registrationNo = sharedPreferences.getString("regno", null);

        webView.loadUrl(OCTEnv.getCertificateViewURL(registrationNo));
    }

    /**
     * Shows the member's name and number right away from the cached card or from preferences. Only
     * when no card is cached and the network is up does it ask the service instead, leaving the
     * labels blank until the reply reaches Wsdl2CodeFinished.
     */
    private void loadDatafromService() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("ca.veldevio", Activity.MODE_PRIVATE);
        MemberCard card = OCTApplication.getInstance().getMemberCard();
        if (card== null) {

            // This card built from preferences is displayed only in the offline branch; when
            // online, the service reply supplies the card instead.
            card = new MemberCard();
            card.setFullName(sharedPreferences.getString("fullname", null));
            card.setRegNo(sharedPreferences.getString("regno", null));

            if (OCTUtils.isNetworkAvailable(getActivity())) {

                try {
                    String regToken = sharedPreferences.getString("oct_reg_token", null);

                    MemberServices octService = new MemberServices(this);
                    // The reply arrives later through Wsdl2CodeFinished, where mMemberServices is
                    // still null, so only the card labels are filled and no download starts.
                    octService.GetMemberCardDataAsync(regToken);

                } catch (Exception e) {
                    handleCardError();
                }
            } else {
                populateCardUI(card);
            }
        } else {
            populateCardUI(card);
        }

    }

    /**
     * Starts the download flow. If a stored certificate exists it is opened at once; otherwise a
     * card-data call verifies the session, and its reply continues in Wsdl2CodeFinished.
     */
    private void checkSession() {
        if (OCTUtils.isNetworkAvailable(getActivity())) {

            try {

                if (OCTApplication.getInstance().isExistingFile(fileType)) {
                    OCTApplication.getInstance().setFileToGetValue(fileType);
                    openCertificate();
                } else {
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("ca.veldevio", Activity.MODE_PRIVATE);
                    String regToken = sharedPreferences.getString("oct_reg_token", null);
                    MemberServices octService = new MemberServices(this);
                    octService.GetMemberCardDataAsync(regToken);
                }

                // Set after the call is started; the reply is expected on a later callback, so the
                // flag is in place by the time it arrives. The existing-file branch also sets it,
                // so the next reply is treated as a session check.
                isCheckingSession = true;
            } catch (Exception exception) {
                handleCardError();
            }
        } else {
            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getContext());
            OCTUtils.showNoInternetAlert(getActivity());
        }
    }

    /**
     * The name and number come only from the card. A null number shows as the label followed by
     * "null", and it also clears registrationNo, which disables sharing.
     */
    private void populateCardUI(MemberCard card) {
        member.setText(card.getFullName());
        refno.setText(getString(R.string.registration_number) + " " + card.getRegNo());
        registrationNo = card.getRegNo();
    }

    private void handleCardError() {
        Toast.makeText(getActivity().getApplicationContext(), R.string.error_loading_card, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns null and shows the error toast when reading the fields throws, so callers passing
     * the result to populateCardUI fail in turn and land in their own catch blocks.
     */
    private MemberCard parseGetMemberCardResult(SoapObject soapData) {

        try {
            MemberCard card = new MemberCard();

            card.setRegNo(OCTUtils.getSoapPrimitiveString(soapData, "regno"));
            card.setFullName(OCTUtils.getSoapPrimitiveString(soapData, "fullname"));

            return card;
        } catch (Exception e) {
            handleCardError();
            return null;
        }
    }

    /**
     * Checks only the read permission but requests both read and write. The answer comes back in
     * onRequestPermissionsResult, which resumes with initDownload just as the granted branch here
     * does.
     */
    private void checkAppPermission() {

        if ((ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) !=
                PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_EXTERNAL_STORAGE);
        } else {
            initDownload();
        }
    }

    // handles the result of the storage permission request
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_EXTERNAL_STORAGE: {
                // An empty result array means the request was interrupted, and it is treated the
                // same as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initDownload();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.ScreenCertificate_Error_permission), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * The download only proceeds when checkIfCertificateIsDownloaded returns false and the network
     * is available.
     */
    private void initDownload() {

        if (!checkIfCertificateIsDownloaded()) {

            if (OCTUtils.isNetworkAvailable(getActivity())) {
                downloadCertificate();
            } else {
                OCTUtils.showNoInternetAlert(getActivity());
            }
        }
    }

    /**
     * Deletes any existing copy of the file so a fresh one is fetched. Every path returns false,
     * so initDownload always goes on to download.
     */
    private boolean checkIfCertificateIsDownloaded() {
        File externalFile = OCTApplication.getInstance().getFile();
        if (externalFile.exists()) {
           if(externalFile.delete())
               return false;
        }
        return false;
    }

    /**
     * Creating mMemberServices here is what opens the gate in Wsdl2CodeFinished, so the card-data
     * reply to this call reaches getCertificate, which then requests the certificate itself.
     */
    private void downloadCertificate() {

            mMemberServices = new MemberServices(this);

            String regToken = OCTApplication.getInstance().getRegToken();
            String language = OCTUtils.getSystemLanguage();

            Bundle certificate = new Bundle();
            // Logs an analytics event with an empty bundle before the request is made, so the
            // event is counted even if the call fails.
            OCTApplication.mFirebaseAnalytics.logEvent("certificate_download", certificate);

            try {
                mMemberServices.GetMemberCardDataAsync(regToken,language);
            }
            catch (Exception exception) {
                handleErrorDuringDownload();
                exception.printStackTrace();
            }

    }

    /**
     * Fallback reader for a card-data reply, used by Wsdl2CodeFinished while the number label is
     * still empty. It dismisses the current dialog first and ignores replies with other element
     * names.
     */
    private void getHeaderData(String methodName, Object result) {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        try {

            SoapObject soapObjectRes = (SoapObject) result;
            if("GetMemberCardDataResponse".equals(soapObjectRes.getName())) {

                SoapObject soapData = (SoapObject) soapObjectRes.getPropertySafely("GetMemberCardDataResult");
                SoapObject soapEntries = (SoapObject) soapData.getPropertySafely("oct");

                // The dialog cannot be cancelled, so its only way out is the OK button, which logs
                // out.
                if (OCTUtils.isInvalidCredentialsResponse(soapEntries)) {

                    AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(getContext());

                    dlgAlert.setMessage(R.string.msg_logged_out)
                            .setTitle(R.string.error )
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                            dialog.dismiss();
                                            OCTApplication.getInstance().logout(getActivity());

                                        }
                                    })
                            .show();
                    return;
                }


                // A parse failure yields null, makes populateCardUI throw, and ends in the catch
                // below, which shows a second error toast.
                MemberCard card = parseGetMemberCardResult(soapEntries);
                OCTApplication.getInstance().setMemberCard(card);
                populateCardUI(card);
            }

        } catch (Exception ex) {
            handleCardError();
        }



    }

    /**
     * Second stage of the download chain. A card-data reply triggers the certificate request, and
     * the certificate reply's bytes are written to the selected file and opened.
     */
    private void getCertificate(String methodName, Object result) {
        if (TextUtils.equals(methodName, "GetMemberCertificate")) {
            try {
                if (isExternalStorageWritable()) {
                    VectorByte bytes = (VectorByte) result;
                    // Selects the certificate entry before writeToFile so the bytes are stored
                    // where getFile, and therefore openCertificate, will look for them.
                    OCTApplication.getInstance().setFileToGetValue(fileType);
                    if (OCTApplication.getInstance().writeToFile(bytes.toBytes())) {
                        openCertificate();
                    } else {
                        handleErrorDuringDownload();
                    }
                } else {
                    handleErrorDuringDownload();
                }
            } catch (Exception exception) {
                handleErrorDuringDownload();
                exception.printStackTrace();
            }
        }
        // Each step of the null-guarded chain turns a missing element into null, which
        // isInvalidCredentialsResponse then receives instead of the code throwing here.
        if (TextUtils.equals(methodName, "GetMemberCardData")) {

            SoapObject soapObjectRes = result instanceof SoapObject ? (SoapObject) result : null;
            SoapObject soapData = soapObjectRes != null ? (SoapObject) soapObjectRes.getPropertySafely("GetMemberCardDataResult") : null;
            SoapObject soapEntries = soapData != null ? (SoapObject) soapData.getPropertySafely("oct") : null;

            if (OCTUtils.isInvalidCredentialsResponse(soapEntries)) {

                AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(getContext());

                dlgAlert.setMessage(R.string.msg_logged_out)
                        .setTitle(R.string.error )
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        dialog.dismiss();
                                        OCTApplication.getInstance().logout(getActivity());

                                    }
                                })
                        .show();
                return;
            } else {
                try {

                    // Shows a cancellable progress bar for the certificate request, and cancelling
                    // it closes the activity. It is skipped once the activity is gone, and the
                    // request is still sent.
                    if (getActivity() != null && !getActivity().isDestroyed()) {
                        mDialog = OCTUtils.displayProgressBar(getActivity());
                        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                getActivity().finish();
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                String regToken = OCTApplication.getInstance().getRegToken();
                String language = OCTUtils.getSystemLanguage();
                try {
                    // Reuses the service created in downloadCertificate, so the certificate reply
                    // comes back to this same fragment's callback.
                    mMemberServices.GetMemberCertificateAsync(regToken,language);
                } catch (Exception exception) {
                    handleErrorDuringDownload();
                    exception.printStackTrace();
                }
                // The card labels are refreshed from the same reply after the certificate request
                // has been queued.
                MemberCard card = parseGetMemberCardResult(soapEntries);
                OCTApplication.getInstance().setMemberCard(card);
                populateCardUI(card);
            }
        }
    }

    /**
     * Only the mounted state counts as writable; a read-only mount returns false and aborts the
     * download through handleErrorDuringDownload.
     */
    private boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;

    }

    private void openCertificate() {

        // Checks for an installed PDF viewer first; with none, the member is offered the store
        // page instead of getting a failed activity launch.
        if (canDisplayPdf(getActivity().getApplicationContext())) {
            try {
                Uri uri = getCertificateUri();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, MIME_TYPE_PDF);
                // The file is exposed through a content URI, so the viewer needs this grant to
                // read it.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Keeps the viewer activity out of the back stack, so returning to the app does
                // not reopen it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
            } catch (Exception exception) {
                Toast.makeText(getActivity(), getString(R.string.ScreenCertificate_Error_open), Toast.LENGTH_LONG).show();
            }
        } else {
            showDownloadAdobeDialog();
        }
    }

    /**
     * Answers whether at least one activity accepts a PDF view intent. MATCH_DEFAULT_ONLY limits
     * the query to activities that startActivity could launch implicitly.
     */
    public boolean canDisplayPdf(Context context) {
        boolean canDisplayPdf = true;

        PackageManager packageManager = context.getPackageManager();
        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        testIntent.setType(MIME_TYPE_PDF);
        testIntent.setDataAndType(Uri.fromFile(OCTApplication.getInstance().getFile()), MIME_TYPE_PDF);

        int listSize = packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY).size();
        if (listSize == 0) {
            canDisplayPdf = false;
        }

        return canDisplayPdf;
    }

    private Uri getCertificateUri() {
        File file =  OCTApplication.getInstance().getFile();
        // The authority string must match a FileProvider declared with that authority, or
        // getUriForFile throws, which openCertificate catches and reports as an open error.
        return FileProvider.getUriForFile(getActivity(), "ca.veldevio.file.provider", file);
    }

    /**
     * Reports a failed download and then closes the hosting activity. The toast is posted to the
     * main thread because this can be called from service callbacks.
     */
    private void handleErrorDuringDownload() {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.ScreenCertificate_Error_downloading, Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        getActivity().finish();
    }

    /**
     * The negative button has an empty handler, so choosing it just closes the dialog.
     */
    private void showDownloadAdobeDialog() {


        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        alert.setMessage(getResources().getString(R.string.ScreenCertificate_PDF_application_not_found));
        alert.setPositiveButton(getResources().getString(R.string.ScreenCertificate_Install_Adobe_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                openAdobeViewerOnPlayStore();
            }
        });
        alert.setNegativeButton(getString(R.string.ScreenCertificate_Install_Adobe_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        alert.show();
    }

    private void openAdobeViewerOnPlayStore() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.adobe.reader"));
        startActivity(intent);
    }


    /**
     * Shares a text link built from registrationNo rather than the PDF file, so no storage
     * permission or download is needed.
     */
    private void shareCertif() {

        Bundle certificate = new Bundle();
        OCTApplication.mFirebaseAnalytics.logEvent("share", certificate);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // Lets the chooser open as its own document task.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        String appPackages = OCTEnv.getCertificateShareURL(registrationNo);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Checkout my certificate");
        shareIntent.putExtra(Intent.EXTRA_TEXT, appPackages);

        startActivity(Intent.createChooser(shareIntent, "Share Using"));

    }

    /**
     * Single entry point for all service replies. Depending on the state, one reply can pass
     * through the session check, the card update, the header fallback and the certificate chain in
     * turn, so the order of the blocks below matters.
     */
    @Override
    public void Wsdl2CodeFinished(String methodName, Object result) {
        try {

            // Only the reply that follows a download request takes this path. Passing the
            // credentials check clears the flag and moves on to permission and download.
            if (isCheckingSession) {
                SoapObject dataResult = (SoapObject) result;
                SoapObject soapData = (SoapObject) dataResult.getPropertySafely("GetMemberCardDataResult");
                SoapObject soapEntries = (SoapObject) soapData.getPropertySafely("oct");



                if (OCTUtils.isInvalidCredentialsResponse(soapEntries)) {

                    AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(getContext());

                    dlgAlert.setMessage(R.string.msg_logged_out)
                            .setTitle(R.string.error )
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                            dialog.dismiss();
                                            OCTApplication.getInstance().logout(getActivity());
                                            // Marks web login in a separate preference file before
                                            // the member is sent to the home screen.
                                            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("AuthStatePreference", Context.MODE_PRIVATE);
                                            sharedPreferences.edit().putBoolean("web_login",true).apply();
                                            OCTApplication.getInstance().logout(getActivity());
                                            Fragment fragment = new HomeFragment();
                                            replaceFragment(fragment);
                                            navView.setSelectedItemId(R.id.navigation_home);

                                        }
                                    })
                            .show();
                    // Returns before the card and certificate blocks so an invalid session starts
                    // no download.
                    mDialog.dismiss();
                    return;
                }

                isCheckingSession = false;
                checkAppPermission();
            }
            // Card-data replies refresh the labels and the app-wide card, whether they came from
            // opening the screen or from the download chain.
            if (methodName.equals("GetMemberCardData")) {
                SoapObject dataResult = (SoapObject) result;
                SoapObject soapData = (SoapObject) dataResult.getPropertySafely("GetMemberCardDataResult");
                SoapObject soapEntries = (SoapObject) soapData.getPropertySafely("oct");

                if (OCTUtils.isInvalidCredentialsResponse(soapEntries)) {

                    AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(getContext());

                    dlgAlert.setMessage(R.string.msg_logged_out)
                            .setTitle(R.string.error )
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                            dialog.dismiss();
                                            OCTApplication.getInstance().logout(getActivity());
                                            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("AuthStatePreference", Context.MODE_PRIVATE);
                                            sharedPreferences.edit().putBoolean("web_login",true).apply();
                                            OCTApplication.getInstance().logout(getActivity());
                                            Fragment fragment = new HomeFragment();
                                            replaceFragment(fragment);
                                            navView.setSelectedItemId(R.id.navigation_home);

                                        }
                                    })
                            .show();
                    mDialog.dismiss();
                    return;
                }

                MemberCard card = parseGetMemberCardResult(soapEntries);
                OCTApplication.getInstance().setMemberCard(card);
                populateCardUI(card);
            }

            // The label is empty only while populateCardUI has not filled it yet; once filled it
            // holds the label text plus the number, so this fallback no longer runs.
            if (refno.getText().toString().equals("")) {
                getHeaderData(methodName, result);
            }
            // The download's replies are handled once the member asked for it (downloadCertificate),
            // not for the card data that opening the screen loads.
            if (mMemberServices != null && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED) {
                getCertificate(methodName, result);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A call that fails on the way is reported off the main thread; Wsdl2CodeEndedRequest closes
     * the loading dialog.
     */
    @Override
    public void Wsdl2CodeFinishedWithException(Exception ex) {
        // The toast uses the application context, so it still shows if the fragment detaches
        // before the posted runnable runs.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(OCTApplication.getInstance(), R.string.general_error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Called after each request ends, whether it succeeded or not, and closes whichever dialog
     * mDialog currently holds.
     */
    @Override
    public void Wsdl2CodeEndedRequest() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * No action is taken when a request starts; dialogs are shown by the code that sends the
     * request.
     */
    @Override
    public void Wsdl2CodeStartedRequest() {
    }

    /**
     * Swaps the main navigation host's content for the given fragment and adds the swap to the
     * back stack, so Back returns here.
     */
    public void replaceFragment(Fragment destFragment) {
        // First get FragmentManager object.
        FragmentManager fragmentManager = getFragmentManager();

        // Begin Fragment transaction.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Replace the layout holder with the required Fragment object.
        fragmentTransaction.replace(R.id.nav_host_fragment, destFragment);

        // Commit the Fragment replace action.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
    @Override
    public void onResume()
    {  // After a pause OR at startup
        super.onResume();
        // Records this screen as "Certificate" each time the fragment resumes, including returns
        // from the PDF viewer or the share chooser.
        OCTApplication.mFirebaseAnalytics.setCurrentScreen(getActivity(), "Certificate", null);
    }

    private void webViewGoBack() {
        webView.goBack();
    }

    /**
     * Request code that onRequestPermissionsResult matches to recognise the answer to the storage
     * request made in checkAppPermission.
     */
    private static final int PERMISSIONS_REQUEST_EXTERNAL_STORAGE = 1;
}
