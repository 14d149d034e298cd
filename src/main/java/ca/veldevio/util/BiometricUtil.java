/*
 * Four independent static checks, each answering one condition for offering fingerprint sign-in:
 * OS level, fingerprint hardware, an enrolled fingerprint, and the fingerprint permission. Nothing
 * here combines them, so a caller must ask each one it needs.
 */
package ca.veldevio.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

/**
 * Checks that decide whether fingerprint sign-in can be offered on this device.
 */
public class BiometricUtil {

    public static boolean isSdkVersionSupported() {
        // M is API level 23, the first level with the platform fingerprint API that the other
        // checks query.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isHardwareSupported(Context context) {
        return FingerprintManagerCompat.from(context).isHardwareDetected();
    }

    public static boolean isFingerprintAvailable(Context context) {
        return FingerprintManagerCompat.from(context).hasEnrolledFingerprints();
    }

    public static boolean isPermissionGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT)
                == PackageManager.PERMISSION_GRANTED;
    }
}
