package ca.veldevio.activities.common;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;

import androidx.fragment.app.Fragment;

import ca.veldevio.activities.phone.BaseSingleFragmentActivity;
import ca.veldevio.fragments.CriticalUpdateFragment;

/**
 * This is the Activity that pops up and blocks users from any UI interaction with the app when
 * a critical update is available.
 *
 * It is launched when analyzing the return of GetSettings from PublicServices.asmx
 * It shows CriticalUpdateFragment.
 *
 */
public class CriticalUpdateActivity extends BaseSingleFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The window feature is requested before super.onCreate, because features must be
        // requested before any content is added to the window.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setLandscapeCardSupported(false);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        float densityDpiX = metrics.xdpi;
        float densityDpiY = metrics.ydpi;
        // These values are in inches (pixels divided by pixels per inch), not dp. For example,
        // 1080 px / 420 ≈ 2.57 and 2340 px / 420 ≈ 5.57, giving a diagonal of about 6.1.
        float screenWidthInches = metrics.widthPixels / densityDpiX;
        float screenHeightInches = metrics.heightPixels / densityDpiY;
        double screenInches = Math.sqrt(screenWidthInches*screenWidthInches + screenHeightInches*screenHeightInches);
        screenInches = (double) Math.round(screenInches * 10) / 10;

        // After rounding to one decimal, 6.94 becomes 6.9 and is then treated as 7, so screens
        // just under 7 inches are not locked to portrait.
        if(screenInches == 6.9){
            screenInches = 7;
        }

        // make sure it follows portrait rules if the screen would be deemed as a phone platform
        if(screenInches < 7.0) {
            // The sensor variant still allows either way up of portrait.
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        if(getSupportActionBar() != null){
            getSupportActionBar().hide();
        }
    }

    @Override
    protected Fragment getSingleFragment() {
        return new CriticalUpdateFragment();
    }
}
