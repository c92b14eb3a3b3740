/*
 * A lazily created singleton that loads a private key from a bundled keystore and a public key
 * from a bundled certificate through CryptoUtils. It then signs and encrypts outgoing values and
 * decrypts and verifies incoming ones. Keys and context are static and shared by all callers.
 * Every operation checks ready, which starts false; while it is false, getNonce returns an empty
 * string and sign and verify return their input unchanged.
 */
package com.galnevo.galnevo.util;

import android.content.Context;
import android.util.Base64;

import com.galnevo.galnevo.R;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;

/**
 * Signature manager(Singleton).
 */
public class SignatureManager {

    private static SignatureManager instance;
    static Context context;
    private boolean ready = false;
    static PublicKey publicKey;
    static PrivateKey privateKey;
    private final String delimiter = "EBSCMP";

    /**
     * Keeps the first Context it receives, and retries each key load on every call until that key
     * is non-null.
     */
    public synchronized static SignatureManager getInstance(Context c) {
        if (instance == null) {
            instance = new SignatureManager();
        }
        if (instance.context == null)
            instance.context = c;
        instance.loadPrivateKey();
        instance.loadPublicKey();
        return instance;
    }

    private void loadPrivateKey() {
        if (privateKey == null) {
            privateKey = CryptoUtils.loadPrivateKey(context, "galnevo.bks", "KEYSTORE_PASSWORD", "test.galnevo.com", "KEY_PASSWORD");
        }
    }

    private void loadPublicKey() {
        if (publicKey == null) {
            publicKey = CryptoUtils.loadPublicKey(context, "galnevo.cer");
        }
    }

    /**
     * Random 8-digit string.
     */
    public String getNonce() {
        if (ready) {
            return randomDigits();
        } else {
            return "";
        }
    }

    /**
     * Sign and encrypt a value.
     * 
     * @param signStr
     * @param value
     */
    public String sign(String signStr, String value) {
        // Encrypts value, the delimiter and the signature of signStr with the public key, then
        // encodes the result as Base64 DEFAULT, which is line-wrapped. A failed encryption returns
        // null.
        if (ready) {
            String signResult = null;
            try {
                signResult = CryptoUtils.sign(privateKey, signStr);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            String plainText = value + this.delimiter + signResult;
            String cipherText = null;
            try {
                cipherText = Base64.encodeToString(CryptoUtils.encrypt(publicKey, plainText), Base64.DEFAULT);
            } catch (Exception e) {
                e.printStackTrace();
            }
            value = cipherText;
        }
        return value;
    }

    /**
     * Verify signed value.
     * 
     * @param signStr
     * @param signatureValue
     */
    public String verify(String signStr, String signatureValue) {
        // Reverses sign: decodes, decrypts and splits on the delimiter. Returns the first part
        // only if the second part verifies against signStr; otherwise returns the signature_error
        // string. A failed decrypt leaves fromBase64 null, and split then throws
        // NullPointerException.
        if (ready) {
            byte[] byteSignatureValue;
            String fromBase64 = null;
            try {
                byteSignatureValue = Base64.decode(signatureValue.getBytes(), Base64.DEFAULT);
                fromBase64 = CryptoUtils.decrypt(privateKey, byteSignatureValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String[] strs = fromBase64.split( this.delimiter);
            String value = strs[0];
            boolean success = CryptoUtils.verify(signStr, publicKey, strs[1]);
            if (!success) {
                value = context.getResources().getString(R.string.signature_error);
            }
            return value;
        } else {
            return signatureValue;
        }
    }

    /**
     * Builds eight independent SecureRandom digits, keeping leading zeros.
     */
    private String randomDigits() {
        SecureRandom rand = new SecureRandom();
        String nonce = "";
        for (int i = 0; i < 8; i++) {
            nonce += rand.nextInt(10);
        }
        return nonce;
    }
}
