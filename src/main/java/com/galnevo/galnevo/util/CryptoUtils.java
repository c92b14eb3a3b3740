/*
 * Loads RSA keys from files shipped in the app's assets: a public key taken from an X.509
 * certificate, and a private key taken from a BKS key store opened with Bouncy Castle. Both
 * loaders catch every failure, print its stack trace and return null, so callers must check for
 * null before passing a key to the inherited RsaCrypto methods.
 */
package com.galnevo.galnevo.util;

import android.content.Context;

import com.galnevo.galnevo.d.RsaCrypto;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;

/**
 * RSA helpers of SignatureManager: sign, encrypt, decrypt and verify are RsaCrypto's; the two key
 * loaders read the certificate and the key store from the shipped assets.
 */
public class CryptoUtils extends RsaCrypto {

	/**
	 * @param certName 证书在assets中的文件名
	 * @return 公钥, 读取失败时为null
	 */
	public static PublicKey loadPublicKey(Context context, String certName) {
		try (InputStream in = context.getAssets().open(certName)) {
			return CertificateFactory.getInstance("X.509").generateCertificate(in).getPublicKey();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @param keystoreName 密钥库(BKS)在assets中的文件名
	 * @return 私钥, 读取失败时为null
	 */
	public static PrivateKey loadPrivateKey(Context context, String keystoreName, String password,
			String alias, String aliasPassword) {
		try (InputStream in = context.getAssets().open(keystoreName)) {
			// The BKS type is requested from a new BouncyCastleProvider instance passed in
			// directly, so the provider does not need to be registered in Security first.
			KeyStore ks = KeyStore.getInstance("BKS", new BouncyCastleProvider());
			ks.load(in, password.toCharArray());
			// getKey returns null for an absent alias, so a wrong alias also gives null. An entry
			// that is not a private key makes the cast throw, and the catch turns that into null.
			return (PrivateKey) ks.getKey(alias, aliasPassword.toCharArray());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
