/*
 * Drives the settings screen of a signed-in main activity: the language spinner, the Google Pay
 * save button and the biometrics switch. openSettings clicks the toolbar settings view, asserts
 * that the settings fragment appeared and returns the same activity, so tests can wrap signedIn
 * with it. The biometrics test sets up fingerprint hardware, one enrolled fingerprint and the
 * permission before opening the screen. Without them the switch is disabled and a warning is
 * shown.
 */
package ca.veldevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import ca.veldevio.ui.settings.SettingsFragment;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

public class SettingsTest extends AppTestCase {

    private static MainActivity openSettings(MainActivity activity) {
        clickView(activity.findViewById(R.id.settings));
        assertTrue(shown(activity) instanceof SettingsFragment);
        return activity;
    }

    @Test
    public void choosingFrenchSwitchesTheAppAndTheChoiceSticks() {
        MainActivity activity = openSettings(signedIn("519842"));
        assertEquals("7.6.7", ((TextView) activity.findViewById(R.id.appVersion)).getText().toString());
        Spinner spinner = activity.findViewById(R.id.languageSpinner);
        // Position 1 of the spinner is French: selecting it renames the title and switches the
        // library address to the French one.
        spinner.setSelection(1);
        settle();
        assertEquals("Paramètres", title(activity));
        assertEquals("https://library.regulator.example/client/fr_FR/membres", OCTEnv.getLibraryUrl());

        // Leaving and reopening settings shows the choice persisted: the spinner comes back at
        // position 1 and the address stays French.
        shown(activity).getParentFragmentManager().popBackStackImmediate();
        settle();
        openSettings(activity);
        settle();
        assertEquals("Paramètres", title(activity));
        assertEquals(1, ((Spinner) activity.findViewById(R.id.languageSpinner)).getSelectedItemPosition());
        assertEquals("https://library.regulator.example/client/fr_FR/membres", OCTEnv.getLibraryUrl());
    }

    @Test
    public void saveToGooglePayOpensTheWalletUnlessTheMemberLeftSettings() {
        installViewer("https", "pay.google.com", null);
        MainActivity activity = openSettings(signedIn("519842"));
        // The tap leads to the wallet save link being started, and the test waits for that
        // activity.
        activity.findViewById(R.id.saveToGooglePay).performClick();
        assertTrue(waitForStarted("Google Pay", activity).getDataString().startsWith("https://pay.google.com/gp/v/save/"));

        // A second tap followed at once by leaving settings starts no activity.
        activity.findViewById(R.id.saveToGooglePay).performClick();
        shown(activity).getParentFragmentManager().popBackStackImmediate();
        settle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theBiometricsSwitchTurnsBiometricSignInOn() {
        // The fingerprint feature, detected hardware, one enrolled fingerprint and the granted
        // permission together make the switch usable.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        FingerprintManager fingerprints = (FingerprintManager) app().getSystemService(Context.FINGERPRINT_SERVICE);
        ShadowFingerprintManager shadowFingerprints = Shadow.extract(fingerprints);
        shadowFingerprints.setIsHardwareDetected(true);
        shadowFingerprints.setDefaultFingerprints(1);
        shadowOf(app()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        MainActivity activity = openSettings(signedIn("519842"));
        Switch biometrics = activity.findViewById(R.id.biometricsSwitch);
        assertTrue(biometrics.isEnabled());
        // Turning the switch on enables biometrics and makes the biometric token equal the current
        // registration token.
        biometrics.setChecked(true);
        assertTrue(app().isBiometricsEnabled());
        assertEquals(app().getRegToken(), app().getBiometricToken());
    }

    @Test
    public void withoutFingerprintHardwareTheSwitchIsOff() {
        MainActivity activity = openSettings(signedIn("519842"));
        // With no fingerprint hardware set up, the switch is disabled and the description shows
        // the warning text.
        assertEquals(false, activity.findViewById(R.id.biometricsSwitch).isEnabled());
        assertEquals(activity.getString(R.string.Settings_warning),
                ((TextView) activity.findViewById(R.id.SettingsDescription)).getText().toString());
    }
}
