package ca.veldevio;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import ca.veldevio.activities.common.Login;
import ca.veldevio.activities.phone.BaseActivity;
import ca.veldevio.model.Setting;
import ca.veldevio.receivers.OCTAutopilot;
import ca.veldevio.util.OCTPreferencesUtil;
import ca.veldevio.util.OCTUtils;
import ca.veldevio.ws.PublicServices.IWsdl2CodeEvents;
import ca.veldevio.ws.PublicServices.PublicServices;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.repackage.ksoap2.serialization.SoapObject;

public class MainActivity extends BaseActivity implements IWsdl2CodeEvents {
    TextView mTitle;
    TextView logout;
    BottomNavigationView navView;
    NavController navController;
    SharedPreferences sharedPreferences;
    PublicServices mServices;
    /**
     * Created by the first GetSettings run and reused afterwards; GetSettings and
     * Wsdl2CodeFinishedWithException both dismiss it.
     */
    ProgressDialog mDialog;
    /**
     * String form of the application state, compared against "NOT_LOGGED_IN" by the deep-link
     * branches to tell signed-out users apart.
     */
    String state;

    public MainActivity() {
        super(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Autopilot take-off is only attempted when a network is available.
        if(OCTUtils.isNetworkAvailable(this)){
            OCTAutopilot.automaticTakeOff(this);
        }

        OCTUtils.setAppLanguage(null, this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The screens set their title in toolbar_title, so the action bar shows none of its own.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        state = OCTApplication.getInstance().getState().toString();
        mTitle = toolbar.findViewById(R.id.toolbar_title);
        // Starting title and visible logout button; the membership-card branch changes both when
        // it shows the sign-in screen.
        mTitle.setText(R.string.title_profile);
        logout = toolbar.findViewById(R.id.logout);
        logout.setVisibility(View.VISIBLE);
        navView = findViewById(R.id.nav_view);

        // Service client used by GetSettings on its background thread; built with this activity,
        // which implements the IWsdl2CodeEvents callbacks.
        mServices = new PublicServices(this);
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_news, R.id.navigation_resources, R.id.navigation_home, R.id.navigation_profile, R.id.navigation_contact)
                .build();
        navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        // Binding the bottom bar to the controller makes navView.setSelectedItemId navigate to
        // that tab, which many deep-link branches use instead of calling navigate themselves.
        NavigationUI.setupWithNavController(navView, navController);

        // This is the same preference file whose keys the deep-link branches write and
        // advanceImageResourceId reads.
        sharedPreferences = getSharedPreferences("ca.veldevio", MODE_PRIVATE);

        // Settings are fetched here only when online, while onResume fetches again without this
        // check.
        if (OCTUtils.isNetworkAvailable(this)){
            try {
                new GetSettings().execute();
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }

        // Must run after navController and sharedPreferences are set, since onNewIntent uses both;
        // an intent without data lands on the home tab.
        onNewIntent(getIntent());
    }

    /**
     * Swaps the nav host's content directly through the FragmentManager, outside the
     * NavController, and adds an unnamed back-stack entry; the membership-card branch uses it to
     * show Login.
     */
    public void replaceFragment(Fragment fragment) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.nav_host_fragment, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

    }


    /**
     * Does not call super, so the system back button has no effect in this activity.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onNewIntent(Intent intent) {

        // Re-read on every intent because the user may have signed in or out since the previous
        // one.
        state = OCTApplication.getInstance().getState().toString();
        super.onNewIntent(intent);
        Uri data = intent.getData();

        // One editor serves the whole switch; each branch that writes markers applies it itself,
        // and branches that only navigate leave the preferences untouched.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if(data == null){
            navController.navigate(R.id.navigation_home);

        }else {
            switch (String.valueOf(data)) {
                case "oct://news":
                    navView.setSelectedItemId(R.id.navigation_news);
                    break;
                case "oct://resources":
                    navView.setSelectedItemId(R.id.navigation_resources);
                    break;
                case "oct://find-a-teacher":
                    // Signed out: record "Find a Teacher" under both marker keys and stay on the
                    // resources tab if it is already selected, otherwise move to home.
                    if (Objects.equals(state, "NOT_LOGGED_IN")) {
                        editor.putString("DEEPLINK_PROFILE_URL", "Find a Teacher");
                        editor.putBoolean("DEEPLINK_URL", true);


                        if(navView.getSelectedItemId() == R.id.navigation_resources){

                            editor.putString("home","Find a Teacher");
                            navView.setSelectedItemId(R.id.navigation_resources);
                        }else {
                            editor.putString("home","Find a Teacher");
                            navView.setSelectedItemId(R.id.navigation_home);
                        }
                        editor.apply();


                    }else if(navView.getSelectedItemId() == R.id.navigation_resources){
                        // The tab is selected before the action because Navigation only accepts an
                        // action reachable from the current destination; the action's source tab
                        // is chosen to match.
                        navView.setSelectedItemId(R.id.navigation_resources);
                        navController.navigate(R.id.action_navigation_resources_to_findATeacherFragment);
                    }else {
                        navView.setSelectedItemId(R.id.navigation_home);
                        navController.navigate(R.id.action_navigation_home_to_findATeacherFragment);
                    }
                    break;
                case "oct://library":
                    // Signed out: only the markers carry the target, and the resources tab is
                    // opened.
                    if (Objects.equals(state, "NOT_LOGGED_IN")) {
                        editor.putString("DEEPLINK_PROFILE_URL", "Library");
                        editor.putBoolean("DEEPLINK_URL", true);
                        navView.setSelectedItemId(R.id.navigation_resources);

                        editor.apply();
                    }
                    else if (navView.getSelectedItemId() == R.id.navigation_profile) {
                        // Signed in on the profile tab: the library is reached through the markers
                        // and the profile screen rather than a direct action.
                        editor.putString("home", "Library");
                        editor.putString("DEEPLINK_PROFILE_URL", "Library");
                        editor.putBoolean("DEEPLINK_URL", true);
                        editor.apply();
                        navController.navigate(R.id.navigation_profile);
                    }
                    else {
                        // Move to resources first so the resources-to-library action starts from
                        // its own source destination.
                        navController.navigate(R.id.navigation_resources);
                        navController.navigate(R.id.action_navigation_resources_to_libraryFragment);
                    }
                    break;
                case "oct://professional-advisories":
                    if (Objects.equals(state, "NOT_LOGGED_IN")) {
                        editor.putString("DEEPLINK_PROFILE_URL", "Professional Advisories");
                        editor.putBoolean("DEEPLINK_URL", true);
                        editor.apply();
                        navView.setSelectedItemId(R.id.navigation_resources);

                    }else{
                        navView.setSelectedItemId(R.id.navigation_resources);
                        navController.navigate(R.id.action_navigation_resources_to_professionalAdvisoriesFragment);
                    }
                    break;
                case "oct://certificate":
                    // Signed out, and signed in on the profile tab, both store "Certificate"
                    // markers and open profile; only from another tab is the certificate screen
                    // opened directly, after first moving to profile.
                    if (Objects.equals(state, "NOT_LOGGED_IN")) {
                        editor.putString("home", "Certificate");
                        editor.putString("DEEPLINK_PROFILE_URL", "Certificate");
                        editor.putBoolean("DEEPLINK_URL", true);
                        editor.apply();
                        navController.navigate(R.id.navigation_profile);

                    }
                    else if (navView.getSelectedItemId() == R.id.navigation_profile) {
                        editor.putString("home", "Certificate");
                        editor.putString("DEEPLINK_PROFILE_URL", "Certificate");
                        editor.putBoolean("DEEPLINK_URL", true);
                        editor.apply();
                        navController.navigate(R.id.navigation_profile);
                    }
                    else {
                        navController.navigate(R.id.navigation_profile);
                        navController.navigate(R.id.action_navigation_profile_to_certificateV2Fragment);
                    }
                    break;
                case "oct://membership-information":
                    // Same pattern as find-a-teacher with profile in place of resources: signed
                    // out, the markers are stored and the profile tab is kept if selected,
                    // otherwise home is opened.
                    if (Objects.equals(state, "NOT_LOGGED_IN")) {
                        editor.putString("DEEPLINK_PROFILE_URL", "Membership Package");
                        editor.putBoolean("DEEPLINK_URL", true);

                        if(navView.getSelectedItemId() == R.id.navigation_profile){
                            editor.putString("home", "Membership Package");
                            editor.apply();
                            navView.setSelectedItemId(R.id.navigation_profile);

                        }else {
                            editor.putString("home", "Membership Package");
                            editor.apply();
                            navView.setSelectedItemId(R.id.navigation_home);
                        }

                    }
                    else if(navView.getSelectedItemId() == R.id.navigation_profile){
                        // Navigating to the tab before its action keeps the action's source
                        // destination current.
                        navController.navigate(R.id.navigation_profile);
                        navController.navigate(R.id.action_navigation_profile_to_membershipPackageFragment);

                    }else {

                        navController.navigate(R.id.navigation_home);
                        navController.navigate(R.id.action_navigation_home_to_membershipPackageFragment);

                    }
                    break;
                case "oct://profile":
                    navController.navigate(R.id.navigation_profile);
                    break;

                case "oct://profile-details":
                    // When signed in, both branches take the same two steps: profile, then the
                    // profile-to-details action.
                    if (Objects.equals(state, "NOT_LOGGED_IN")) {
                        editor.putString("home", "Profile Details");
                        editor.putString("DEEPLINK_PROFILE_URL", "Profile Details");
                        editor.putBoolean("DEEPLINK_URL", true);
                        editor.apply();
                        navController.navigate(R.id.navigation_profile);

                    }
                    else if(navView.getSelectedItemId() == R.id.navigation_profile){
                        navController.navigate(R.id.navigation_profile);
                        navController.navigate(R.id.action_navigation_profile_to_profileDetailsFragment);

                    }else {

                        navController.navigate(R.id.navigation_profile);
                        navController.navigate(R.id.action_navigation_profile_to_profileDetailsFragment);
                    }
                    break;
                case "oct://e-services":
                    if (state == "NOT_LOGGED_IN") {
                        editor.putString("home", "E-Services");
                        editor.putString("DEEPLINK_PROFILE_URL", "E-Services");
                        editor.putBoolean("DEEPLINK_URL", true);
                        editor.apply();
                        navController.navigate(R.id.navigation_profile);

                    }
                    else if(navView.getSelectedItemId() == R.id.navigation_profile){
                        // Both branches go to profile first so the profile-to-e-services action
                        // starts from its source.
                        navController.navigate(R.id.navigation_profile);
                        navController.navigate(R.id.action_navigation_profile_to_EServicesFragment);

                    }else {

                        navController.navigate(R.id.navigation_profile);
                        navController.navigate(R.id.action_navigation_profile_to_EServicesFragment);
                    }
                    break;

                case "oct://settings":
                    // Written whatever the sign-in state; the target is carried only by the
                    // markers, and navigation goes to profile.
                    editor.putString("home", "Settings");
                    editor.putString("DEEPLINK_PROFILE_URL", "Settings");
                    editor.putBoolean("DEEPLINK_URL", true);
                    editor.apply();

                    navController.navigate(R.id.navigation_profile);

                    break;

                case "oct://membership-card":

                    // Read before the state check but used only in the signed-out, profile-tab
                    // case.
                    Boolean biometricsEnabled = OCTApplication.getInstance().isBiometricsEnabled();
                    if (Objects.equals(state, "NOT_LOGGED_IN")) {

                        editor.putString("DEEPLINK_PROFILE_URL", "Membership Card");
                        editor.putBoolean("DEEPLINK_URL", true);
                        editor.putString("home", "Membership Card");
                        editor.apply();

                        if(navView.getSelectedItemId() == R.id.navigation_profile){
                            Toolbar toolbar = findViewById(R.id.toolbar);
                            toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
                            if(!biometricsEnabled){

                                // A second editor overwrites "home" with "Profile" after the first
                                // apply, so the stored value ends as "Profile" while
                                // DEEPLINK_PROFILE_URL stays "Membership Card".
                                SharedPreferences.Editor profileEditor = sharedPreferences.edit();
                                profileEditor.putString("home", "Profile");
                                profileEditor.apply();
                                // Login is shown outside the NavController, so the toolbar is
                                // adjusted by hand: back arrow, hidden logout button and sign-in
                                // title.
                                replaceFragment(new Login());
                                toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
                                logout.setVisibility(View.INVISIBLE);
                                mTitle.setText(getResources().getString(R.string.sign_in));
                            }
                            else {
                                if(navView.getSelectedItemId() == R.id.navigation_profile){
                                    navController.navigate(R.id.navigation_profile);
                                }
                            }

                        }else {
                            navController.navigate(R.id.navigation_home);
                        }

                    }
                    else{
                        // Signed in, the same three markers are written and the current tab only
                        // decides whether profile or home is opened.
                        editor.putString("DEEPLINK_PROFILE_URL", "Membership Card");
                        editor.putBoolean("DEEPLINK_URL", true);
                        editor.putString("home", "Membership Card");
                        editor.apply();


                        if(navView.getSelectedItemId() == R.id.navigation_profile){
                            navController.navigate(R.id.navigation_profile);

                        }else {

                            navController.navigate(R.id.navigation_home);
                        }
                    }
                    break;
                case "oct://tax-receipt":
                    // The stored value is the token "tax_download", not a display label; this
                    // branch runs for every sign-in state.
                    editor.putString("home", "tax_download");
                    editor.putString("DEEPLINK_PROFILE_URL", "tax_download");
                    editor.putBoolean("DEEPLINK_URL", true);
                    editor.apply();
                    navController.navigate(R.id.navigation_profile);
                    break;

                case "oct://e-vote":

                    // DEEPLINK_PROFILE_URL names "E-Vote" while "home" is set to "Membership
                    // Package", and the home tab is selected whatever the sign-in state.
                    editor.putString("DEEPLINK_PROFILE_URL", "E-Vote");
                    editor.putBoolean("DEEPLINK_URL", true);
                    editor.putString("home", "Membership Package");
                    editor.apply();
                    navView.setSelectedItemId(R.id.navigation_home);
                    break;
                default:
                    // Any unrecognised oct link, or any other URI, opens home.
                    navController.navigate(R.id.navigation_home);
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs before the settings fetch on every resume, including the first one right after
        // onCreate.
        advanceImageResourceId();

        try {
            // Unlike onCreate, this fetch starts without a network check; a failure to start is
            // printed and the resume continues.
            new GetSettings().execute();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void Wsdl2CodeStartedRequest() {

    }

    @Override
    public void Wsdl2CodeFinished(String methodName, Object data) {

    }


    @Override
    public void Wsdl2CodeEndedRequest() {

    }

    @Override
    public void Wsdl2CodeFinishedWithException(Exception e) {
        // Closes the shared progress dialog when a service call fails; the other three events are
        // ignored.
        if (mDialog != null && mDialog.isShowing()){
            mDialog.dismiss();
        }
    }

    /**
     * Parses the GetSettings reply and replaces the stored settings when the service reports
     * success.
     */
    public void handleDownloadSettingsResponse(SoapObject response) {
        List<Setting> settings = new ArrayList<>();

        // Walks GetSettingsResult, then its oct child, whose "response" primitive holds the
        // status.
        SoapObject returnSO = (SoapObject)response.getPropertySafely("GetSettingsResult");
        SoapObject octSO = (SoapObject)returnSO.getPropertySafely("oct");
        String status = OCTUtils.getSoapPrimitiveString(octSO,"response");
        if ("success".equals(status)) {
            // The i-th property of the oct object is paired with SETTINGS_RETURN[i]; e.g. with
            // three ids, properties 0, 1 and 2 supply their "value" fields, so the property order
            // must line up with the constant array.
            for (int i = 0; i < OCTConstants.SETTINGS_RETURN.length; i++ ) {
                Setting setting = new Setting();
                setting.setValue(((SoapObject)octSO.getProperty(i)).getPrimitivePropertySafelyAsString("value"));
                setting.setId(OCTConstants.SETTINGS_RETURN[i]);
                settings.add(setting);
            }
            // Only a "success" status reaches this call; any other status leaves the stored
            // settings as they were.
            OCTPreferencesUtil.setSettings(settings);
        }
    }

    /**
     * Fetches settings off the main thread; onPreExecute and onPostExecute run on the main thread
     * and manage the shared dialog.
     */
    private class GetSettings extends AsyncTask<Void, Void, SoapObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Display Progress Dialog
            if (mDialog == null) {
                // The dialog is built and shown only while mDialog is null; because it is never
                // set back to null, later runs take the else path and just dismiss it.
                mDialog = new ProgressDialog(MainActivity.this);
                mDialog.setMessage(getString(R.string.general_loading));
                mDialog.setCancelable(false);
                mDialog.show();

                mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
            } else {
                mDialog.dismiss();
            }
        }

        @Override
        protected SoapObject doInBackground(Void... args) {
            return mServices.GetSettings("YOUR_SERVICE_ID", OCTApplication.getInstance().getLanguage());
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);

            // A null result or a differently named SOAP object is ignored, but the dialog is still
            // dismissed below.
            if (result != null && "GetSettingsResponse".equals(result.getName())) {
                handleDownloadSettingsResponse(result);
            }

            // Hide Progress Dialog
            if (mDialog != null && mDialog.isShowing()){
                mDialog.dismiss();
            }
        }
    }

    // Advances the stored image index (wrapping after 5), unless returning from the membership card
    private void advanceImageResourceId() {
        // The counter lives in "AuthStatePreference", but the membership-card flag lives in the
        // "ca.veldevio" file.
        SharedPreferences authStatePreferences = getSharedPreferences("AuthStatePreference", MODE_PRIVATE);
        // Missing counter starts at 0; e.g. stored 3 becomes 4, and stored 5 becomes 6 and wraps
        // to 0.
        int id = authStatePreferences.getInt("image_resource_id", 0);
        boolean fromMembershipCard = sharedPreferences.getBoolean("FROM_MEMBERSHIP_CARD", false);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Returning from the membership card clears the one-shot flag and keeps the current index
        // instead of advancing it.
        if (fromMembershipCard){
            editor.putBoolean("FROM_MEMBERSHIP_CARD", false);
            editor.apply();
        }else {
            id++;
        }
        // The wrap check also applies to a kept value, so any stored index above 5 resets to 0 in
        // both paths.
        if (id > 5){
            id=0;
        }
        SharedPreferences.Editor authStateEditor = getSharedPreferences("AuthStatePreference", MODE_PRIVATE).edit();
        authStateEditor.putInt("image_resource_id", id).apply();
    }
}
