/*
 * Shows a splash screen with an animated four-circle indicator while the app settings download,
 * then opens MainActivity carrying any deep link. When online, GetSettings fetches the settings in
 * the background and hands the response to Wsdl2CodeFinished, which either opens
 * CriticalUpdateActivity in a cleared task or stores the settings via
 * handleDownloadSettingsResponse. Independently, each onResume schedules a MainActivity launch 1.5
 * s later that runs only if the splash is still resumed, so the launch does not wait for the
 * download. Offline, MainActivity opens at once.
 */
package ca.veldevio.activities.common;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.Toast;

import ca.veldevio.MainActivity;
import ca.veldevio.OCTApplication;
import ca.veldevio.OCTConstants;
import ca.veldevio.R;
import ca.veldevio.model.Setting;
import ca.veldevio.util.OCTPreferencesUtil;
import ca.veldevio.util.OCTUtils;
import ca.veldevio.ws.MemberServices.IWsdl2CodeEvents;
import ca.veldevio.ws.PublicServices.PublicServices;

import java.util.ArrayList;
import java.util.List;

import org.repackage.ksoap2.serialization.SoapObject;

/**
 * Splash screen shown while the app settings are downloaded.
 */
public class SplashScreenActivity extends Activity implements IWsdl2CodeEvents,ca.veldevio.ws.PublicServices.IWsdl2CodeEvents {

    // values for the animated progress indicator
    private ImageView circle1;
    private ImageView circle2;
    private ImageView circle3;
    private ImageView circle4;

    /**
     * Set in onResume and cleared in onPause; the delayed launch checks it so a splash that went
     * to the background does not start MainActivity.
     */
    private boolean isResumed = false;
    private double screenInches;
    /**
     * Which of the four circles is currently drawn big, cycling 1 to 4 and back to 1.
     */
    private int bigCircleIndicator = 1;
    PublicServices publicServices = new PublicServices();
    /**
     * Sets up the splash screen, downloads the settings when online
     * and otherwise goes straight to the main activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);


        //Grab deeplink variable
        Uri data = getIntent().getData();
        // deepLinkUrl stays null when the intent has no data or its string form is empty, and
        // MainActivity then receives no data.
        if(data != null && !TextUtils.isEmpty(data.toString())) {
            deepLinkUrl = data.toString();
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        float densityDpiX = metrics.xdpi;
        float densityDpiY = metrics.ydpi;
        float screenWidthInches = metrics.widthPixels / densityDpiX;
        float screenHeightInches = metrics.heightPixels / densityDpiY;
        // Diagonal in inches from physical pixels and dpi, rounded to one decimal: 1080 x 2340
        // pixels at 400 dpi gives 2.7 and 5.85 inches, a 6.44 diagonal, rounded to 6.4, so the
        // screen counts as a phone.
        screenInches = Math.sqrt(screenWidthInches*screenWidthInches + screenHeightInches*screenHeightInches);
        screenInches = (double) Math.round(screenInches * 10) / 10;

        // A diagonal that rounds to 6.9 is treated as 7, so such screens skip the portrait lock
        // below.
        if(screenInches == 6.9){
            screenInches = 7;
        }

        //make sure it follows portrait rules on a phone
        if(screenInches < 7.0) {
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        }
        // check if there is network connection
        if(OCTUtils.isNetworkAvailable(this)) {

            try {

                SharedPreferences prefs = getSharedPreferences("ca.veldevio", MODE_PRIVATE);
                String token = prefs.getString("oct_reg_token", null);

                circle1 = findViewById(R.id.ProgressBar_Horizontal_Circle1);
                circle2 = findViewById(R.id.ProgressBar_Horizontal_Circle2);
                circle3 = findViewById(R.id.ProgressBar_Horizontal_Circle3);
                circle4 = findViewById(R.id.ProgressBar_Horizontal_Circle4);

                // First animation step after 500 ms; the runnable then reposts itself every 400 ms
                // until onDestroy removes it.
                timerHandler.postDelayed(timerRunnable, 500);

                //Download the settings, including the critical update flag
                new GetSettings().execute();
            }catch(Exception e){
                handleSplashError();
            }
        }else{
            // Offline there is no settings download: MainActivity starts immediately with the
            // original intent data and the splash closes.
            Intent intent = new Intent(this, MainActivity.class);
            intent.setData(data);
            startActivity(intent);
            finish();

        }
    }

    private Handler timerHandler = new Handler();
    private Runnable timerRunnable = new Runnable() {

        @Override
        public void run() {

            // Each tick sets the current big circle back to brand_bubble2x and the next one to
            // brand_bubble3x, e.g. indicator 2 shrinks circle2, enlarges circle3 and moves on to
            // 3.
            switch (bigCircleIndicator){

                case 1:

                    circle1.setImageResource(R.drawable.brand_bubble2x);
                    circle2.setImageResource(R.drawable.brand_bubble3x);
                    bigCircleIndicator = 2;
                    break;

                case 2:

                    circle2.setImageResource(R.drawable.brand_bubble2x);
                    circle3.setImageResource(R.drawable.brand_bubble3x);
                    bigCircleIndicator = 3;
                    break;

                case 3:

                    circle3.setImageResource(R.drawable.brand_bubble2x);
                    circle4.setImageResource(R.drawable.brand_bubble3x);
                    bigCircleIndicator = 4;
                    break;

                case 4:

                    circle4.setImageResource(R.drawable.brand_bubble2x);
                    circle1.setImageResource(R.drawable.brand_bubble3x);
                    bigCircleIndicator = 1;
                    break;
            }
            timerHandler.postDelayed(this, 400);
        }
    };

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Without this the self-reposting runnable would keep running and touching the circle
        // views after the activity is gone.
        timerHandler.removeCallbacks(timerRunnable);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void Wsdl2CodeFinished(String methodName, Object data) {
        // Any exception while reading the response, such as a failed cast, shows the error toast
        // and finishes the splash.
        try {
            SoapObject soapResponse = (SoapObject) data;

            //check if app is due for critical update
            final SoapObject settingsResultObject = (SoapObject) soapResponse.getPropertySafely("GetSettingsResult");
            final SoapObject octSettings = (SoapObject) settingsResultObject.getPropertySafely("oct");
            if (OCTUtils.isCriticalUpdateAvailable(octSettings)) {
                Intent intent = new Intent(this, CriticalUpdateActivity.class);
                // NEW_TASK with CLEAR_TASK removes the splash and everything else in the task, so
                // back cannot return to the app behind the update screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_up, R.anim.stay );
            } else {
                if ("GetSettingsResponse".equals(soapResponse.getName())) {
                    handleDownloadSettingsResponse(soapResponse);
                }
            }
        } catch (Exception e){
            handleSplashError();
            finish();
        }
    }

    @Override
    public void Wsdl2CodeFinishedWithException(Exception ex) {

    }

    @Override
    public void Wsdl2CodeEndedRequest() {

    }


    @Override
    public void Wsdl2CodeStartedRequest() {

    }

    private void handleSplashError() {
        Toast.makeText(getApplicationContext(), "Error loading application", Toast.LENGTH_LONG).show();
    }

    /**
     * The launch waits 1.5 s and is skipped if the activity was paused in the meantime. Each
     * onResume schedules another delayed launch; only the first to run launches, as it finishes
     * the splash.
     */
    private void startHomeActivity(){
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // This method will be executed once the timer is over
                if(isResumed && !isFinishing()) {
                    // Start your app main activity
                    Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                    intent.setData(deepLinkUrl == null ? null : Uri.parse(deepLinkUrl));
                    startActivity(intent);
                    // close this activity
                    finish();
                }
            }
        }, 1500);
    }

    public void handleDownloadSettingsResponse (SoapObject result) {

        try {
            List<Setting> setList = new ArrayList<Setting>();

            //GetSettingResults
            SoapObject results = (SoapObject) result.getPropertySafely("GetSettingsResult");

            //List of Settings
            SoapObject settings = (SoapObject) results.getPropertySafely("oct");

            // Nothing is stored unless the "response" value is "success"; otherwise whatever
            // settings were stored before stay as they are.
            String response = OCTUtils.getSoapPrimitiveString(settings,"response");
            if("success".equals(response)) {
                // Children are matched by position, not by name: the i-th child of "oct" gets the
                // id SETTINGS_RETURN[i], so the values are only labelled right when the server
                // sends them in that order.
                for (int i = 0; i < OCTConstants.SETTINGS_RETURN.length; i++) {
                    Setting set = new Setting();
                    SoapObject property = (SoapObject) settings.getProperty(i);
                    set.setValue(property.getPrimitivePropertySafelyAsString("value"));
                    set.setId(OCTConstants.SETTINGS_RETURN[i]);
                    setList.add(set);
                }
                // setSettings runs only after every setting was read, so an exception partway
                // stores none of them; the exception is printed and swallowed.
                OCTPreferencesUtil.setSettings(setList);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override

    protected void onResume() {

         super.onResume();

         // The launch is scheduled before isResumed is set, which works because the flag is only
         // checked 1.5 s later on this same thread.
         startHomeActivity();
        isResumed = true;
    }

    @Override

    protected void onPause() {

         super.onPause();
        // Pending launches find the flag false and do nothing; the next onResume schedules a fresh
        // one.
        isResumed = false;
    }

    private String deepLinkUrl;

    /**
     * Runs the SOAP call in doInBackground off the main thread and delivers the response to
     * onPostExecute on the main thread.
     */
    private class GetSettings extends AsyncTask<Void, Void, SoapObject> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected SoapObject doInBackground(Void... params) {
            // The request carries the app's current language from OCTApplication.
            return publicServices.GetSettings("YOUR_SETTINGS_KEY",OCTApplication.getInstance().getLanguage());
        }

        @Override
        protected void onPostExecute(SoapObject result){
            super.onPostExecute(result);

            // A null or differently named result is ignored, and the timed launch still goes to
            // MainActivity. Wsdl2CodeFinished checks the critical update flag before storing the
            // settings.
            if(result != null && "GetSettingsResponse".equals(result.getName())){
                Wsdl2CodeFinished("GetSettings", result);
            }
        }
    }
}
