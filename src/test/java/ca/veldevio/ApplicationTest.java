/*
 * Tests what the application object keeps between processes: a sign-in surviving a restart, the
 * login expiry cut-off, and a key store whose ciphertext no longer decrypts. restart builds a
 * second application on the same base context, so it reads the preferences the first one saved.
 */
package ca.veldevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import ca.veldevio.util.OCTUtils;

import java.util.Date;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class ApplicationTest extends AppTestCase {

    /** A new process: a new application object reads what the last one saved. */
    private static OCTApplication restart() {
        // attachBaseContext is protected, so it is called by reflection. It must come before
        // onCreate so that onCreate reads the same preferences as the running app.
        OCTApplication restarted = new OCTApplication();
        ReflectionHelpers.callInstanceMethod(restarted, "attachBaseContext",
                ClassParameter.from(Context.class, app().getBaseContext()));
        restarted.onCreate();
        return restarted;
    }

    @Test
    public void aSignedInMemberStaysSignedInAcrossARestart() {
        signedIn("519842");
        String token = app().getRegToken();
        SharedPreferences prefs = app().getSharedPreferences("ca.veldevio", Context.MODE_PRIVATE);
        // The stored registration ID must not contain the plain number, so the value saved under
        // this key is not the number in clear text.
        assertFalse(prefs.getString("oct_reg_id_encryption", "").contains("519842"));

        OCTApplication restarted = restart();
        assertEquals(OCTApplicationState.LOGGED_IN, restarted.getState());
        assertEquals(token, restarted.getRegToken());
        assertEquals("519842", restarted.getRegId());
    }

    @Test
    public void aLoginOlderThanSeventeenDaysHasExpired() {
        app().saveSuccessfulLogin("token", "519842");
        // The 24L literal makes day and every multiple of it a long, so spans of many days do not
        // overflow int.
        long day = 24L * 3600 * 1000;
        app().getSharedPreferences("ca.veldevio", Context.MODE_PRIVATE).edit()
                .putLong("oct_last_login_time", System.currentTimeMillis() - 18 * day).commit();
        OCTApplication restarted = restart();
        assertEquals(OCTApplicationState.NOT_LOGGED_IN, restarted.getState());
        assertNull(restarted.getRegToken());

        // These bracket the cut-off: 16 days is still valid, while 17 days and one hour has
        // expired, as has a missing login time (null).
        assertFalse(OCTUtils.isLastLoginExpired(new Date(System.currentTimeMillis() - 16 * day)));
        assertTrue(OCTUtils.isLastLoginExpired(new Date(System.currentTimeMillis() - 17 * day - 3600 * 1000)));
        assertTrue(OCTUtils.isLastLoginExpired(null));
    }

    @Test
    public void aKeyStoreThatCannotDecryptLeavesNoRegistrationId() {
        OCTKeyStore keyStore = app().getmKeyStore();
        keyStore.encryptRegID("519842");
        assertEquals("519842", keyStore.decryptRegID());
        // A cloned copy with the lowest bit of the first byte flipped is written back. Decryption
        // must then give null, not a wrong number or an exception.
        byte[] tampered = keyStore.getEncryptorRegId().getEncryption().clone();
        tampered[0] ^= 1;
        keyStore.getEncryptorRegId().setEncryption(tampered);
        assertNull(keyStore.decryptRegID());
    }
}
