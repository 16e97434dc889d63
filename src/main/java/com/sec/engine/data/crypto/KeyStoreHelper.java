/*
 * Wraps the "AndroidKeyStore" KeyStore, which is loaded on construction, and looks up keys by
 * alias. Lookup errors are logged and turned into null rather than thrown, so callers must test
 * for null. EncryptedFile calls loadKey, which picks the storage scheme by the SDK level it is
 * given.
 */
package com.sec.engine.data.crypto;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.sec.engine.core.PrefsStore;
import com.sec.engine.json.ThrowableLogger;
import com.sec.engine.util.Hasher;
import com.sec.engine.util.Logger;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class KeyStoreHelper {
	public final KeyStore keyStore;

	public KeyStoreHelper() throws IOException, KeyStoreException,
			NoSuchAlgorithmException, CertificateException {
		keyStore = KeyStore.getInstance("AndroidKeyStore");
		// The Android key store must be loaded before any access; it takes no input stream or
		// password, hence null.
		keyStore.load(null);
	}

	private PrivateKey getPrivateKey(final String alias) {
		Key key = null;
		try {
			key = keyStore.getKey(alias, null);
		} catch (GeneralSecurityException e) {
			ThrowableLogger.logError("AKS", e);
		}

		// Returns null both when the alias is absent and when the entry is not a private key.
		return key instanceof PrivateKey ? (PrivateKey) key : null;
	}

	private SecretKey getSecretKeyFromEntry(final String alias) {
		KeyStore.Entry entry = null;
		try {
			entry = keyStore.getEntry(alias, null);
		} catch (GeneralSecurityException e) {
			ThrowableLogger.logError("AKS", e);
		}

		// Null when the alias is missing or holds something other than a symmetric key, such as a
		// key pair.
		return entry instanceof KeyStore.SecretKeyEntry
				? ((KeyStore.SecretKeyEntry) entry).getSecretKey() : null;
	}

	public final PublicKey getPublicKey(final String alias) {
		Certificate cert = null;
		try {
			cert = keyStore.getCertificate(alias);
		} catch (KeyStoreException e) {
			ThrowableLogger.logError("AKS", e);
		}

		// The certificate carries the public half of a key-store RSA pair; the result is null when
		// there is no entry.
		return cert != null ? cert.getPublicKey() : null;
	}

	// From API 23 the AES key lives in the key store; before that it is kept
	// RSA-wrapped in preferences and unwrapped with the key store's private key.
	public final SecretKey loadKey(String file, int i, Context context) {
		// i is an SDK level; at 23 or above, the entry named by file is read straight from the key
		// store.
		if (i >= 23) {
			return getSecretKeyFromEntry(file);
		}

		final String alias = file.concat("_ar");

		final PrefsStore store = new PrefsStore(context);
		final String base64KeyString = store.getString(alias, null);

		// A missing or empty preference gives null, which leads getOrCreateKey to create a new
		// key.
		if (TextUtils.isEmpty(base64KeyString)) {
			Logger.logWarnMessage("AKS", "ek i n");
			return null;
		}

		final PrivateKey privateKey = getPrivateKey(alias);
		// The wrapped key is useless without the private key under the same alias, so this also
		// returns null if the preferences survive but the key-store entry is gone.
		if (privateKey == null) {
			Logger.logWarnMessage("AKS", "pk i n");
			return null;
		}

		final String trans = Hasher.decode("5253412f4543422f504b869059c2f1fa5393319f");
		byte[] keyBytes = Base64.decode(base64KeyString, 0);

		try {
			final byte[] decrypted = RsaCipher.decryptWithPrivateKey(trans, privateKey, keyBytes);

			// The unwrapped bytes, 32 when written by getOrCreateKey, become the AES key.
			return new SecretKeySpec(decrypted, "AES");
		} catch (GeneralSecurityException e) {
			// A decryption failure is logged, and the method then falls through to return null.
			ThrowableLogger.logError("AKS", e);
		}

		return null;
	}
}
