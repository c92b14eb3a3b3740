/*
 * Stateless RSA helpers that load a public key from an X.509 certificate file or a private key
 * from a BKS keystore. They encrypt a UTF-8 string in RSA/ECB/PKCS1Padding chunks and decrypt the
 * joined chunks back. They also make or check MD5withRSA signatures carried as Base64 text.
 * Nothing is cached here, so callers load the keys first and pass them to every operation.
 */
package com.galnevo.galnevo.d;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.crypto.Cipher;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class RsaCrypto {
	/**
	 * 
	 * @param certPath 证书路径
	 * @return 公钥
	 */
	public static PublicKey loadPublicKey(String certPath) {
		// Stays null, and null is returned, when the file is missing or is not an X.509
		// certificate; the error is only printed.
		PublicKey publicKey = null;
		try {
			CertificateFactory certificatefactory = CertificateFactory
					.getInstance("X.509");
			File certFile = new File(certPath);
			X509Certificate x509certificate = (X509Certificate) certificatefactory
					.generateCertificate(new FileInputStream(certFile));
			publicKey = x509certificate.getPublicKey();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return publicKey;
	}

	/**
	 * 
	 * @param path 密钥库路径
	 * @return 私钥
	 */
	public static PrivateKey loadPrivateKey(String path, String password,
			String alias, String aliaspassword) {
		// Both the keystore password and the entry password are needed; any checked failure is
		// printed and yields null.
		Key key = null;
		KeyStore ks;
		try {
			ks = KeyStore.getInstance("BKS");
			try {
				File keystorefile = new File(path);
				FileInputStream keystoreis;
				keystoreis = new FileInputStream(keystorefile);
				try {
					ks.load(keystoreis, password.toCharArray());
					key = ks.getKey(alias, aliaspassword.toCharArray());
				} catch (UnrecoverableKeyException e) {
					e.printStackTrace();
				} catch (CertificateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		}
		return (PrivateKey) key;
	}

	/**
	 * 长数据加密
	 * 
	 * @param key
	 * @param content
	 * @return
	 * @throws Exception
	 */
	public static byte[] encrypt(Key key, String content) throws Exception {
		try {
			byte[] dataToEncrypt = content.getBytes("UTF-8");
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding",
					new BouncyCastleProvider());
			cipher.init(Cipher.ENCRYPT_MODE, key);

			int blockSize = cipher.getBlockSize(); // 获得加密块大小
			int outputSize = cipher.getOutputSize(dataToEncrypt.length);// 获得加密块加密后块大小
			// blocksSize rounds up. With a block size of 117, a 234-byte text is exactly 2 chunks
			// and a 235-byte text needs 3, the last holding 1 byte; raw reserves outputSize bytes
			// for each.
			int leavedSize = dataToEncrypt.length % blockSize;
			int blocksSize = leavedSize != 0 ? dataToEncrypt.length / blockSize
					+ 1 : dataToEncrypt.length / blockSize;
			byte[] raw = new byte[outputSize * blocksSize];
			int i = 0;
			// Loops while input remains. The branch picks a full block or the final remainder, and
			// each doFinal writes its result into that chunk's own slot in raw.
			while (dataToEncrypt.length - i * blockSize > 0) {
				if (dataToEncrypt.length - i * blockSize > blockSize)
					cipher.doFinal(dataToEncrypt, i * blockSize, blockSize, raw,
							i * outputSize);
				else
					cipher.doFinal(dataToEncrypt, i * blockSize,
							dataToEncrypt.length - i * blockSize, raw, i
									* outputSize);

				i++;
			}
			return raw;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 长数据解密
	 * 
	 * @param key
	 * @param encrypted
	 * @return
	 * @throws Exception
	 */
	public static String decrypt(Key key, byte[] encrypted) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding",
				new BouncyCastleProvider());
		cipher.init(Cipher.DECRYPT_MODE, key);
		int blockSize = cipher.getBlockSize();
		ByteArrayOutputStream bout = new ByteArrayOutputStream(64);
		int j = 0;
		// Each step passes exactly one block to doFinal, so the encrypted bytes must come in whole
		// blocks as encrypt lays them out. An empty array gives an empty string.
		while (encrypted.length - j * blockSize > 0) {
			bout.write(cipher.doFinal(encrypted, j * blockSize, blockSize));
			j++;
		}
		return new String(bout.toByteArray(), "UTF-8");
	}

	/**
	 * 签名
	 * 
	 * @param key
	 * @param content
	 * @return
	 * @throws Exception
	 */
	public static String sign(Key key, String content)
			throws NoSuchAlgorithmException, InvalidKeyException,
			SignatureException, UnsupportedEncodingException {
		// Signs the UTF-8 bytes with MD5withRSA, so the checking side must use verify here rather
		// than the SHA1WithRSA pair in PayloadCrypto.
		Signature ret = Signature.getInstance("MD5withRSA");
		ret.initSign((PrivateKey) key);
		ret.update(content.getBytes("UTF-8"));
		return Base64.encodeToString(ret.sign(), Base64.DEFAULT);
	}

	/**
	 * Returns false on a mismatch, or after printing the error when the key or algorithm is
	 * unusable.
	 */
	public static boolean verify(String content, PublicKey publickey, String signString) {
		boolean result = false;
		try {
			Signature signature = Signature.getInstance("MD5withRSA");
			signature.initVerify(publickey);
			signature.update(content.getBytes());
			 result = signature.verify(Base64.decode(signString, Base64.DEFAULT));
		} catch (SignatureException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return result;
	}
}
