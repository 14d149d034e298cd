/*
 * Shows the settings screen: app language, biometric sign-in and app version, plus a button that
 * opens the member card in Google Pay. The language choice is kept in the "spinner" preferences
 * file under the "" key. onCreateView reads that value to pick the English or French list and the
 * selected entry, and onItemSelected writes it back, applies the language and relabels the screen
 * in place. The biometric switch works only when all four BiometricUtil checks pass, and onResume
 * repeats those checks. The Google Pay button starts an asynchronous member-services request that
 * has this fragment as its listener; Wsdl2CodeFinished turns the reply into a Google Pay save link
 * and opens it.
 */
package ca.veldevio.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import ca.veldevio.OCTApplication;
import ca.veldevio.OCTConstants;
import ca.veldevio.R;
import ca.veldevio.util.BiometricUtil;
import ca.veldevio.util.OCTUtils;
import ca.veldevio.ws.MemberServices.IWsdl2CodeEvents;
import ca.veldevio.ws.MemberServices.MemberServices;

import java.util.List;
import java.util.Locale;

import org.repackage.ksoap2.serialization.SoapObject;

/**
 * Acts both as the listener for member-services request events and as the language spinner's
 * selection listener.
 */
public class SettingsFragment extends Fragment implements IWsdl2CodeEvents, OnItemSelectedListener {

    private Switch biometricsSwitch;
    private TextView appVersion, SettingsTitle, settingsDescription, LanguageDescription;
    ArrayAdapter<String> languageAdapter;
    Spinner languageSpinner;
    private TextView logout;
    /**
     * Captured once in onCreateView and reused by onItemSelected to reload the visible labels
     * after a language change.
     */
    Resources resources;
    String jwtToken;
    private TextView mTitle;
    ImageView logo;
    /**
     * Both arrays hold the same language options in the two display languages, and onItemSelected
     * indexes one of them by spinner position, so a language must sit at the same index in each.
     */
    final String enChoices[] = OCTConstants.IN_APP_LANG_enChoices;
    final String frChoices[] = OCTConstants.IN_APP_LANG_frChoices;

    //used for the Google Pay button
    private ImageButton saveToGooglePay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The toolbar belongs to the host activity, so this screen changes it in place: a back
        // arrow, the settings title, and the logout and logo views hidden.
        final Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow leaves settings by popping the fragment back stack rather than
                // finishing the activity.
                getFragmentManager().popBackStack();
            }
        });

        //set Title
        resources = getContext().getResources();
        mTitle = toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(resources.getString(R.string.title_activity_settings));
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        logout = toolbar.findViewById(R.id.logout);
        logout.setVisibility(View.GONE);
        logo = toolbar.findViewById(R.id.logo);
        logo.setVisibility(View.GONE);

        // initialize the button
        saveToGooglePay = rootView.findViewById(R.id.saveToGooglePay);

        SharedPreferences sharedPref;
        String originalDeviceLanguage = OCTApplication.originalDeviceLanguage;

        // The selection is read from the "spinner" preferences file under the "" key, where
        // onItemSelected saves it.
        sharedPref = getActivity().getSharedPreferences("spinner", Context.MODE_PRIVATE);
        // Null means no language was ever chosen on this screen, so the device language captured
        // by the application decides the list instead.
        String language = sharedPref.getString("", null);

        LanguageDescription = rootView.findViewById(R.id.LanguageDescription);

        languageSpinner = rootView.findViewById(R.id.languageSpinner);
        // The listener is attached before any adapter or selection is set, so the initial
        // selection also reaches onItemSelected, which returns early when that language is already
        // in use.
        languageSpinner.setOnItemSelectedListener(this);

        if (language == null) {
            // A device language of "F" shows the French list with "Français" selected; any other
            // value shows the English list with "English" selected.
            if (originalDeviceLanguage.equals("F")) {
                languageAdapter = new ArrayAdapter<String>(getActivity(), R.layout.custom_simple_spinner_dropdown_item, frChoices);
                languageAdapter.setDropDownViewResource(R.layout.custom_simple_spinner_dropdown_item);
                languageSpinner.setAdapter(languageAdapter);

                int spinnerPosition = languageAdapter.getPosition("Français");
                languageSpinner.setSelection(spinnerPosition);
            } else {
                languageAdapter = new ArrayAdapter<String>(getActivity(), R.layout.custom_simple_spinner_dropdown_item, enChoices);
                languageAdapter.setDropDownViewResource(R.layout.custom_simple_spinner_dropdown_item);
                languageSpinner.setAdapter(languageAdapter);

                int spinnerPosition = languageAdapter.getPosition("English");
                languageSpinner.setSelection(spinnerPosition);
            }
        } else {
            // The saved entry text picks both the list and the selected item. For example, a saved
            // "Anglais" shows frChoices with "Anglais" selected, and any unlisted value falls
            // through to the English list.
            switch (language) {
                case "French":
                    languageAdapter = new ArrayAdapter<String>(getActivity(), R.layout.custom_simple_spinner_dropdown_item, enChoices);
                    languageAdapter.setDropDownViewResource(R.layout.custom_simple_spinner_dropdown_item);
                    languageSpinner.setAdapter(languageAdapter);

                    int spinnerPosition = languageAdapter.getPosition("French");
                    languageSpinner.setSelection(spinnerPosition);
                    break;
                case "Anglais":
                    languageAdapter = new ArrayAdapter<String>(getActivity(), R.layout.custom_simple_spinner_dropdown_item, frChoices);
                    languageAdapter.setDropDownViewResource(R.layout.custom_simple_spinner_dropdown_item);
                    languageSpinner.setAdapter(languageAdapter);

                    int anglaisPosition = languageAdapter.getPosition("Anglais");
                    languageSpinner.setSelection(anglaisPosition);
                    break;
                case "Français":
                    languageAdapter = new ArrayAdapter<String>(getActivity(), R.layout.custom_simple_spinner_dropdown_item, frChoices);
                    languageAdapter.setDropDownViewResource(R.layout.custom_simple_spinner_dropdown_item);
                    languageSpinner.setAdapter(languageAdapter);

                    int francaisPosition = languageAdapter.getPosition("Français");
                    languageSpinner.setSelection(francaisPosition);
                    break;
                default:
                    languageAdapter = new ArrayAdapter<String>(getActivity(), R.layout.custom_simple_spinner_dropdown_item, enChoices);
                    languageAdapter.setDropDownViewResource(R.layout.custom_simple_spinner_dropdown_item);
                    languageSpinner.setAdapter(languageAdapter);

                    int englishPosition = languageAdapter.getPosition("English");
                    languageSpinner.setSelection(englishPosition);
                    break;
            }
        }

        settingsDescription = rootView.findViewById(R.id.SettingsDescription);

        SettingsTitle = rootView.findViewById(R.id.appVersionTitle);

        biometricsSwitch = rootView.findViewById(R.id.biometricsSwitch);
        appVersion = rootView.findViewById(R.id.appVersion);

        // The version shown is the fixed string from getVersionName, not a value read from the
        // package.
        appVersion.setText(getVersionName());

        // if the OS is not supported, switch is disabled
        if (!BiometricUtil.isSdkVersionSupported() || !BiometricUtil.isHardwareSupported(getActivity()) ||
                !BiometricUtil.isFingerprintAvailable(getActivity()) ||
                !BiometricUtil.isPermissionGranted(getActivity())) {
            // If any one of the four checks fails, the switch stays disabled and gets no change
            // listener.
            biometricsSwitch.setEnabled(false);
        } else {
            // The switch starts from the stored option, and each toggle passes the new state to
            // migrateToBiometrics.
            biometricsSwitch.setChecked(OCTApplication.getInstance().getBiometricSettingOption());
            biometricsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    OCTApplication.getInstance().migrateToBiometrics(isChecked);
                }
            });
        }

        // clicking the saveToGooglePay button requests the member card file;
        // the result is handled in Wsdl2CodeFinished
        saveToGooglePay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Any exception from building or sending the request is only printed, so the
                    // tap then has no visible effect.
                    getMemberCardFile();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String[] finalChoices;
        // The list used for indexing comes from the default locale, not from the adapter. For
        // example, a default language of "fr" selects frChoices.
        if (Locale.getDefault().getLanguage().contains("en")) {
            finalChoices = enChoices;
        } else {
            finalChoices = frChoices;
        }
        // An "English" or "Anglais" entry leads to the English branch, and every other entry leads
        // to the French branch.
        if (finalChoices[position].equals("English") || finalChoices[position].equals("Anglais")) {
            // The list is shown in the language in use, so choosing that language again (as a new
            // adapter does) changes nothing.
            if (finalChoices == enChoices) {
                return;
            }
            SharedPreferences spinnerPreferences = getActivity().getSharedPreferences("spinner", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = spinnerPreferences.edit();
            // Both writes use the "" key, so the second one replaces the first. The stored value
            // is the entry text, such as "Anglais", which is what onCreateView's switch matches
            // on.
            editor.putString("", "en");
            editor.putString("", finalChoices[position]);
            // commit writes synchronously, so the choice is stored before setAppLanguage runs.
            editor.commit();
            OCTUtils.setAppLanguage("en", getActivity());

            languageAdapter = new ArrayAdapter<String>(getActivity(), R.layout.custom_simple_spinner_dropdown_item, enChoices);
            // Setting a new adapter resets the spinner selection, so the chosen entry, at the same
            // position in both lists, is selected again.
            languageSpinner.setAdapter(languageAdapter);
            languageSpinner.setSelection(position);
            languageAdapter.notifyDataSetChanged();

            // The labels are reloaded one by one so the screen follows the new language without
            // being recreated.
            mTitle.setText(resources.getString(R.string.title_activity_settings));
            settingsDescription.setText(resources.getString(R.string.ScreenSettings_fingerprint_detail));
            biometricsSwitch.setText(resources.getString(R.string.ScreenSettings_fingerprint));
            LanguageDescription.setText(resources.getString(R.string.ScreenProductDetail_language_label));
            SettingsTitle.setText(resources.getString(R.string.App_version));
        } else {
            // This branch mirrors the English one: if French is already in use, nothing is saved
            // or reloaded.
            if (finalChoices == frChoices) {
                return;
            }
            SharedPreferences spinnerPreferences = getActivity().getSharedPreferences("spinner", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = spinnerPreferences.edit();
            // As in the English branch, the entry text replaces "fr" under the same key.
            editor.putString("", "fr");
            editor.putString("", finalChoices[position]);
            editor.commit();
            OCTUtils.setAppLanguage("fr", getActivity());


            languageAdapter = new ArrayAdapter<String>(getActivity(), R.layout.custom_simple_spinner_dropdown_item, frChoices);
            // The French list replaces the adapter, and the same position is selected again.
            languageSpinner.setAdapter(languageAdapter);
            languageSpinner.setSelection(position);
            languageAdapter.notifyDataSetChanged();

            mTitle.setText(resources.getString(R.string.title_activity_settings));
            settingsDescription.setText(resources.getString(R.string.ScreenSettings_fingerprint_detail));
            biometricsSwitch.setText(resources.getString(R.string.ScreenSettings_fingerprint));
            LanguageDescription.setText(resources.getString(R.string.ScreenProductDetail_language_label));
            SettingsTitle.setText(resources.getString(R.string.App_version));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs an app event.
        OCTApplication.mFirebaseAnalytics.setCurrentScreen(getActivity(), "Settings",
                null /* class override */);

        // update language
        OCTUtils.setAppLanguage(null, getActivity());

        // update UI elements based on current values of OS changes
        if (BiometricUtil.isSdkVersionSupported() && BiometricUtil.isHardwareSupported(getActivity()) &&
                BiometricUtil.isFingerprintAvailable(getActivity()) &&
                BiometricUtil.isPermissionGranted(getActivity())) {
            // The checks run again on every resume, so the switch is re-enabled when fingerprint
            // support, enrolment or permission becomes available while the screen is away.
            settingsDescription.setText(R.string.ScreenSettings_fingerprint_detail);
            biometricsSwitch.setEnabled(true);
        } else {
            settingsDescription.setText(R.string.Settings_warning);
            // When biometrics are unavailable, the stored option is turned off, and the switch
            // then shows the resulting value before being disabled.
            OCTApplication.getInstance().migrateToBiometrics(false);
            biometricsSwitch.setChecked(OCTApplication.getInstance().getBiometricSettingOption());
            biometricsSwitch.setEnabled(false);
        }
    }

    private void getMemberCardFile() throws Exception {

        // Passing this fragment as the listener routes the request's start, finish, failure and
        // end events to the Wsdl2Code methods below.
        MemberServices service = new MemberServices(this);
        // The request carries the registration token and the system language.
        service.GetMemberCardFileAsync(OCTApplication.getInstance().getRegToken(), OCTUtils.getSystemLanguage());
    }

    /**
     * Nothing is shown when the request starts.
     */
    @Override
    public void Wsdl2CodeStartedRequest() {

    }

    @Override
    public void Wsdl2CodeFinished(String methodName, Object data) {
        // Only the Android member card response is handled; other method names and null data are
        // ignored, and so is a reply that arrives after the member left this screen.
        if (methodName.equals("GetMemberCardFileAndroid")) {
            if (data != null && getActivity() != null) {
                SoapObject soapObject = (SoapObject) data;
                // The result property holds the card data as text, which becomes the last path
                // segment of the Google Pay save link.
                Object property = soapObject.getPropertySafely("GetMemberCardFileAndroidResult");
                String memberCardFileBase64String = property.toString();
                String viewURLString = "https://pay.google.com/gp/v/save/" + memberCardFileBase64String;
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(viewURLString));

                PackageManager packageManager = getActivity().getPackageManager();
                // An empty list means no installed app can open the link, and startActivity would
                // throw ActivityNotFoundException; checking first avoids that.
                List activities = packageManager.queryIntentActivities(browserIntent, 0);

                boolean isIntentSafe = activities.size() > 0;

                // Start an activity if it's safe
                if (isIntentSafe) {
                    startActivity(browserIntent);
                }
            }
        }
    }

    /**
     * A failed request is not reported on this screen.
     */
    @Override
    public void Wsdl2CodeFinishedWithException(Exception ex) {

    }

    /**
     * Nothing is done when the request ends.
     */
    @Override
    public void Wsdl2CodeEndedRequest() {

    }

    private String getVersionName() {
        // The version is a fixed string and must be updated by hand to match the build.
        return "7.6.7";
    }
}
