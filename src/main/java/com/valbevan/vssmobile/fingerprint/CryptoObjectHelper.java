package com.valbevan.vssmobile.fingerprint;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import java.security.Key;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

/**
 * Builds the crypto object a fingerprint authentication is bound to: an AES cipher whose key lives
 * in the AndroidKeyStore and can only be used after the user authenticates.
 */
public class CryptoObjectHelper {
    private static final String KEY_NAME = "com.valbevan.vssmobile.fingerprint_key";
    private static final String KEYSTORE_NAME = "AndroidKeyStore";

    /**
     * Throws when the keystore or the cipher is not available.
     */
    public FingerprintManagerCompat.CryptoObject buildCryptoObject() throws Exception {
        KeyStore keyStore = KeyStore.getInstance(KEYSTORE_NAME);
        keyStore.load(null);
        Key key = keyStore.getKey(KEY_NAME, null);
        if (key == null) {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYSTORE_NAME);
            keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .setUserAuthenticationRequired(true)
                    .build());
            key = keyGenerator.generateKey();
        }
        Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return new FingerprintManagerCompat.CryptoObject(cipher);
    }
}
