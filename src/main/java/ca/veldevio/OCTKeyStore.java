/*
 * Encrypts the registration id with AES in GCM mode under a single key. The key is created in the
 * Android key store on first use and fetched by alias afterwards. Decryption rebuilds the id from
 * the ciphertext and IV held in memory by an Encryptor. Encryption sets both values together and
 * decryption needs both, so a failed or missing encryption makes decryption return null.
 */
package ca.veldevio;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Keeps the member's registration id encrypted with an AES key held in the device's
 * AndroidKeyStore. Each encryptor holds the ciphertext and the IV it was made with.
 */
public class OCTKeyStore {

    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    private static final String KEY_ALIAS = "ca.veldevio.regid";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";

    private final Encryptor encryptorRegId = new Encryptor();
    private final Encryptor encryptorPassword = new Encryptor();

    public static class Encryptor {
        private byte[] encryption;
        private byte[] iv;

        public byte[] getEncryption() { return encryption; }

        public void setEncryption(byte[] encryption) { this.encryption = encryption; }

        public byte[] getIv() { return iv; }

        public void setIv(byte[] iv) { this.iv = iv; }
    }

    public Encryptor getEncryptorRegId() { return encryptorRegId; }

    public Encryptor getEncryptorPassword() { return encryptorPassword; }

    /**
     * Encrypts the registration id into the registration id encryptor; a failure leaves it empty.
     */
    public void encryptRegID(String regId) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // Given no parameters, GCM init lets the provider choose a fresh IV, which is read
            // back right away so decryption can reuse it.
            cipher.init(Cipher.ENCRYPT_MODE, getKey());
            encryptorRegId.setIv(cipher.getIV());
            encryptorRegId.setEncryption(cipher.doFinal(regId.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            e.printStackTrace();
            // Both values are cleared so a stale IV or ciphertext from an earlier call is never
            // paired with the other. A null regId also lands here, through getBytes.
            encryptorRegId.setIv(null);
            encryptorRegId.setEncryption(null);
        }
    }

    /**
     * Returns null when nothing is stored or the ciphertext can't be decrypted with the key.
     */
    public String decryptRegID() {
        if (encryptorRegId.getEncryption() == null || encryptorRegId.getIv() == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The IV must be the one saved at encryption, and the tag length is 128 bits. Any
            // other IV, altered ciphertext or regenerated key makes doFinal throw, which returns
            // null below.
            cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(128, encryptorRegId.getIv()));
            return new String(cipher.doFinal(encryptorRegId.getEncryption()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private Key getKey() throws Exception {
        KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
        // The Android key store must be loaded, with a null parameter, before its aliases can be
        // queried.
        keyStore.load(null);
        // The first call creates the key and later calls return the same one, so ciphertext from
        // earlier calls stays decryptable as long as the alias exists.
        if (!keyStore.containsAlias(KEY_ALIAS)) {
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE);
            generator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .build());
            return generator.generateKey();
        }
        return keyStore.getKey(KEY_ALIAS, null);
    }
}
