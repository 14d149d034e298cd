/*
 * Displays the signed-in member's card and keeps it out of screenshots and the recents preview.
 * onCreate runs three steps in a fixed order: initViews looks up the widgets, initComponents
 * builds the loading dialog, and loadDataFromService either fills the widgets from cached
 * preferences or starts an async SOAP request. The SOAP result comes back through
 * Wsdl2CodeFinished. That callback logs the user out, redirects to a critical update, or parses
 * the card, caches it on the application and fills the same text views. The widget fields and
 * mDialog are shared by all these paths.
 */
package ca.veldevio.ui.membership_package;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import ca.veldevio.MainActivity;
import ca.veldevio.OCTApplication;
import ca.veldevio.R;
import ca.veldevio.activities.common.CriticalUpdateActivity;
import ca.veldevio.model.MemberCard;
import ca.veldevio.util.OCTUtils;
import ca.veldevio.ws.MemberServices.IWsdl2CodeEvents;
import ca.veldevio.ws.MemberServices.MemberServices;

import java.util.Objects;

import org.repackage.ksoap2.serialization.SoapObject;

/**
 * Shows the member card, fetched by SOAP when a network is available and read from "ca.veldevio" shared
 * preferences otherwise. Back navigation is disabled, so the close image or a tap on the card is
 * the only way out.
 */
public class MembershipCardActivity extends Activity implements IWsdl2CodeEvents, View.OnClickListener {
    /**
     * These four fields are set only on the offline branch of loadDataFromService. The online
     * branch keeps its values in a MemberCard instead.
     */
    private String regNo;
    private String fullName;
    private String validTo;
    private String amfYear;
    private RelativeLayout layoutHolder;
    private View viewBack;
    private TextView textRegNo;
    private TextView textMember;
    private TextView textValidTo;
    private TextView frenchTextLine1;
    private TextView englishTextLine1;
    private ImageView closeButton;
    private ProgressDialog mDialog;
    private ConstraintLayout cardLayout;
    /**
     * Assigned on both branches of loadDataFromService. onClick opens the same "ca.veldevio" file
     * separately.
     */
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE makes the system block screenshots, screen recording and the recents
        // thumbnail for this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_membership_card_v2);

        // This order matters: loadDataFromService shows mDialog and writes the text views, so both
        // must already exist.
        initViews();
        initComponents();
        loadDataFromService();
    }

    @Override
    public void onBackPressed() {
        // Do nothing here - this prevents back navigation
    }

    private void initViews() {
        this.layoutHolder = this.findViewById(R.id.holder);
        this.viewBack = this.findViewById(R.id.view_back);
        // The card widgets are looked up under view_back rather than the activity root, so their
        // ids must sit inside that subtree.
        this.textMember = this.viewBack.findViewById(R.id.text_member);
        this.textRegNo = this.viewBack.findViewById(R.id.text_registration_number);
        this.textValidTo = this.viewBack.findViewById(R.id.text_valid_to);
        this.englishTextLine1 = this.viewBack.findViewById(R.id.ScreenCard_Declaration_En_Line1_label);
        this.frenchTextLine1 = this.viewBack.findViewById(R.id.ScreenCard_Declaration_Fr_Line1_label);
        this.closeButton = this.viewBack.findViewById(R.id.image_card_close);
        this.cardLayout = this.viewBack.findViewById(R.id.back_card_screen);

        // Tapping the card body and tapping the close image both go to onClick, which handles the
        // two ids the same way.
        cardLayout.setOnClickListener(this);
        this.closeButton.setOnClickListener(this);
        // Gives the close image pressed feedback. The listener returns false so the click is still
        // delivered to onClick.
        this.closeButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        ImageView view = (ImageView) v;
                        // Tints the drawable with a semi-transparent black. SRC_ATOP darkens only
                        // the image's opaque pixels. The tint is cleared on release or cancel.
                        view.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        view.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        ImageView view = (ImageView) v;
                        view.getDrawable().clearColorFilter();
                        view.invalidate();
                        break;
                    }
                }
                return false;
            }
        });
    }

    private void initComponents() {
        mDialog = new ProgressDialog(this);
        mDialog.setMessage(getString(R.string.general_loading));
        // Cancelling the dialog with back or an outside tap finishes the activity. This is the one
        // exit the dialog offers while loading, because onBackPressed is suppressed.
        mDialog.setCancelable(true);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
    }

    private void loadDataFromService() {
        if (OCTUtils.isNetworkAvailable(this)) {
            mDialog.show();
            try {
                sharedPreferences = this.getSharedPreferences("ca.veldevio",
                        Context.MODE_PRIVATE);
                // Returns null if no token was ever stored. The value is passed to the request
                // unchanged.
                String regToken = sharedPreferences.getString("oct_reg_token",
                        null);

                // The reply arrives later via Wsdl2CodeFinished or Wsdl2CodeFinishedWithException.
                // The surrounding try catches only failures raised while starting the request.
                new MemberServices(this).GetMemberCardDataAsync(regToken);
            } catch (Exception e) {
                handleCardError();
            }
        } else {
            sharedPreferences = this.getSharedPreferences("ca.veldevio",
                    Context.MODE_PRIVATE);
            regNo = sharedPreferences.getString("regno", null);
            fullName = sharedPreferences.getString("fullname", null);
            // Read under the key "valid_o" as written. Any absent key yields null, and setText
            // shows null as empty text.
            validTo = sharedPreferences.getString("valid_o", null);
            amfYear = sharedPreferences.getString("amfyear", null);
            this.textRegNo.setText(regNo);
            this.textMember.setText(fullName);
            this.textValidTo.setText(validTo);
            // The declaration text is built the same way in populateCardUI. For year Y, English is
            // En1_1 + " " + Y + En1_2 with no space before En1_2, while French inserts ". " after
            // Y.
            englishTextLine1.setText(getString(R.string.ScreenCard_DeclarationEn1_1) + " " + amfYear + getString(R.string.ScreenCard_DeclarationEn1_2)
                    + " " + getString(R.string.ScreenCard_DeclarationEn2) + " " + getString(R.string.ScreenCard_DeclarationEn3));
            frenchTextLine1.setText(getString(R.string.ScreenCard_DeclarationFr1) + " " + amfYear + ". " + getString(R.string.ScreenCard_DeclarationFr2) + " " + getString(R.string.ScreenCard_DeclarationFr3));
        }
    }

    @Override
    public void Wsdl2CodeFinished(String methodName, Object data) {
        // The dialog is dismissed before parsing, so it closes even when the response turns out to
        // be malformed.
        if (mDialog != null) {
            mDialog.dismiss();
        }

        try {
            // Any exception from an unexpected response shape falls to the catch below and shows
            // the card error toast.
            SoapObject response = (SoapObject) data;
            // A response with any other name is ignored and leaves the views unchanged.
            if ("GetMemberCardDataResponse".equals(response.getName())) {
                SoapObject result = (SoapObject) response.getPropertySafely("GetMemberCardDataResult");
                SoapObject ocr = (SoapObject) result.getPropertySafely("oct");

                // The checks run in order: invalid credentials first, then critical update, and
                // only then is the card parsed.
                if (OCTUtils.isInvalidCredentialsResponse(ocr)) {
                    // The logout happens before the alert appears. The alert cannot be cancelled,
                    // so the OK button is the only way on. OK sets web_login in
                    // "AuthStatePreference" and starts MainActivity without finishing this
                    // activity.
                    OCTApplication.getInstance().logout(this);
                    new AlertDialog.Builder(this)
                            .setMessage(R.string.msg_logged_out)
                            .setTitle(R.string.error)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                            getSharedPreferences("AuthStatePreference",
                                                    MODE_PRIVATE).edit().putBoolean("web_login", true).apply();
                                            Intent intent = new Intent(getApplication(), MainActivity.class);
                                            startActivity(intent);
                                        }
                                    })
                            .show();
                    mDialog.dismiss();
                } else if (OCTUtils.isCriticalUpdateAvailable(ocr)) {
                    Intent i = new Intent(this, CriticalUpdateActivity.class);
                    // CLEAR_TASK together with NEW_TASK removes the existing task, including this
                    // activity, so the update screen becomes the root.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
                } else {
                    // The parsed card is stored app-wide before it is shown.
                    MemberCard card = parseGetMemberCardResult(ocr);
                    OCTApplication.getInstance().setMemberCard(card);
                    populateCardUI(card);
                }
            }
        } catch (Exception e) {
            handleCardError();
        }
    }

    /**
     * Writes the three card fields and rebuilds both declaration lines using the card's amfYear.
     */
    private void populateCardUI(MemberCard card) {
        this.textMember.setText(card.getFullName());
        this.textValidTo.setText(card.getValidTo());
        this.textRegNo.setText(card.getRegNo());

        englishTextLine1.setText(getString(R.string.ScreenCard_DeclarationEn1_1) + " " + card.getAmfYear() + getString(R.string.ScreenCard_DeclarationEn1_2)
                + " " + getString(R.string.ScreenCard_DeclarationEn2) + " " + getString(R.string.ScreenCard_DeclarationEn3));
        frenchTextLine1.setText(getString(R.string.ScreenCard_DeclarationFr1) + " " + card.getAmfYear() + ". " + getString(R.string.ScreenCard_DeclarationFr2) + " " + getString(R.string.ScreenCard_DeclarationFr3));
    }

    /**
     * Each value is read as a primitive string by property name from the "oct" object. On an
     * exception it shows the error toast and returns null.
     */
    private MemberCard parseGetMemberCardResult(SoapObject resultObject) {
        try {

            MemberCard card = new MemberCard();
            card.setRegNo(OCTUtils.getSoapPrimitiveString(resultObject, "regno"));
            card.setLastName(OCTUtils.getSoapPrimitiveString(resultObject, "lastname"));
            card.setGName1(OCTUtils.getSoapPrimitiveString(resultObject, "gname1"));
            card.setCommonName(OCTUtils.getSoapPrimitiveString(resultObject, "commonname"));
            card.setFullName(OCTUtils.getSoapPrimitiveString(resultObject, "fullname"));
            card.setOctLink(OCTUtils.getSoapPrimitiveString(resultObject, "octlink"));
            card.setOctWeben(OCTUtils.getSoapPrimitiveString(resultObject, "octweben"));
            card.setValidTo(OCTUtils.getSoapPrimitiveString(resultObject, "validto"));
            card.setAmfYear(OCTUtils.getSoapPrimitiveString(resultObject, "amfyear"));

            return card;
        } catch (Exception e) {
            handleCardError();
            return null;
        }
    }

    /**
     * Uses the application context, so the toast can still be shown after this activity finishes.
     */
    private void handleCardError() {
        Toast.makeText(getApplicationContext(), R.string.error_loading_card, Toast.LENGTH_SHORT).show();
    }
    /**
     * A transport failure, reported off the main thread, closes the loading dialog and shows the
     * card error.
     */
    @Override
    public void Wsdl2CodeFinishedWithException(Exception ex) {
        // The callback may run on a worker thread, so both the dialog work and the toast are
        // posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDialog.dismiss();
                handleCardError();
            }
        });
    }

    /**
     * The start and end notifications are not used. The loading dialog is managed in
     * loadDataFromService and the finish callbacks instead.
     */
    @Override
    public void Wsdl2CodeEndedRequest() {
    }

    @Override
    public void Wsdl2CodeStartedRequest() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_card_close:
            case R.id.back_card_screen:
                // The "home" preference decides where closing the card leads.
                SharedPreferences pref = this.getSharedPreferences(
                        "ca.veldevio", Context.MODE_PRIVATE);
                String fromScreen = pref.getString(
                        "home", null);
                SharedPreferences.Editor editor = pref.edit();
                // FROM_MEMBERSHIP_CARD is written as true on every close, before navigating.
                editor.putBoolean("FROM_MEMBERSHIP_CARD", true);
                editor.apply();

                // Objects.equals tolerates a missing "home" key. A null value takes the finish
                // branch.
                if (Objects.equals(fromScreen, "Membership Card")) {
                    // MainActivity is started on top of this activity, and this activity is not
                    // finished.
                    Intent activityIntent = new Intent(this, MainActivity.class);
                    this.startActivity(activityIntent);
                } else {
                    finish();
                }
                break;
        }
    }
}
