/*
 * Stores a byte stream in a file encrypted with a key held through the Android key store, and
 * reads it back. openEncryptedStream writes a header holding the current SDK level and the
 * cipher's IV, then returns a CipherOutputStream over the file. openDecryptedStream reads that
 * header back, loads the key chosen by the stored SDK level and returns a CipherInputStream.
 * Loading and creating the key go through KeyStoreHelper under the shared static LOCK. From SDK 23
 * the AES key is generated inside the key store; below that, a random 32-byte AES key is wrapped
 * with a key-store RSA key and saved in preferences under the "aef_ar" alias.
 */
package com.sec.engine.data.crypto;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.util.Base64;

import com.sec.engine.core.PrefsStore;
import com.sec.engine.util.Hasher;
import com.sec.engine.util.IOUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

public final class EncryptedFile {
	/**
	 * Static, so every EncryptedFile in the process shares it; it guards the load-or-create of the
	 * "aef" key, so two writers cannot both find no key and each generate one.
	 */
	public static final Object LOCK = new Object();

	public final File file;
	public final Context context;

	public EncryptedFile(File file, Context context) {
		this.file = file;
		this.context = context;
	}

	/**
	 * Reads a 4-byte big-endian int and is the inverse of writeInt; for example, the bytes 00 00
	 * 00 17 give 23. It throws unless one read call fills all 4 bytes, so a truncated header fails
	 * here.
	 */
	public static int readInt(InputStream stream) throws IOException {
		byte[] bytes = new byte[4];
		if (stream.read(bytes) != bytes.length) {
			throw new IOException("read fail");
		}

		// Masking each byte with 0xff stops sign extension; without it, the byte 0x80 would become
		// -128 and set every high bit of the result.
		return (bytes[0] & 0xff) << 24 | (bytes[1] & 0xff) << 16 |
				(bytes[2] & 0xff) << 8 | bytes[3] & 0xff;
	}

	public boolean exists() {
		return file.exists();
	}

	public boolean deleteFile() {
		return file.delete();
	}

	/**
	 * The caller owns the returned stream, and closing it closes the underlying file stream; on
	 * failure, the file stream is closed here before the exception is rethrown.
	 */
	public InputStream openDecryptedStream()
			throws IOException, InvalidAlgorithmParameterException,
			InvalidKeyException, KeyStoreException,
			NoSuchAlgorithmException, CertificateException,
			NoSuchPaddingException {
		// Checked before opening, so a missing file gives a FileNotFoundException that carries the
		// file name.
		if (!file.exists()) {
			throw new FileNotFoundException("file doesn't exist: " + file.getName());
		}

		InputStream fileInput = new FileInputStream(file);

		try {
			// This is the SDK level recorded when the file was written, not the current one; a
			// file written at level 22 and read at 23 is still keyed through the preferences path.
			final int version = readInt(fileInput);
			// The IV length written by openEncryptedStream; the following read must fill exactly
			// that many bytes.
			final int ivSize = readInt(fileInput);
			final byte[] iv = new byte[ivSize];

			if (fileInput.read(iv) != ivSize) {
				throw new IOException("read fail");
			}

			// Only loads the key and never creates one; if no key is stored, this throws
			// IOException "key fail".
			final SecretKey existingKey = getExistingKey(version);
			Cipher cipher = Cipher.getInstance(Hasher.decode("4145532f4342432f504b86905fc2f1fa5393319f"));
			cipher.init(Cipher.DECRYPT_MODE, existingKey, new IvParameterSpec(iv));

			return new CipherInputStream(fileInput, cipher);
		} catch (IOException e) {
			// The caller never receives fileInput on this path, so it is closed here before the
			// exception is rethrown.
			IOUtils.closeQuietly((Closeable) fileInput);
			throw e;
		} catch (GeneralSecurityException e) {
			IOUtils.closeQuietly((Closeable) fileInput);
			throw e;
		}
	}

	// File layout: SDK version (4 bytes), IV length (4 bytes), IV, then the encrypted payload.
	public OutputStream openEncryptedStream()
			throws IOException, GeneralSecurityException {
		// The same value goes into the header and picks the key path in getOrCreateKey, so a
		// reader later selects the matching key.
		final int version = Build.VERSION.SDK_INT;
		final Cipher cipher = Cipher.getInstance(Hasher.decode("4145532f4342432f504b86905fc2f1fa5393319f"));
		final SecretKey key = getOrCreateKey(version);
		key.getAlgorithm();
		key.getEncoded();
		key.getFormat();
		// The IV written to the header is whatever the cipher holds after init, read back below
		// with getIV.
		cipher.init(Cipher.ENCRYPT_MODE, key, cipher.getParameters());

		final byte[] iv = cipher.getIV();
		// Opening a FileOutputStream truncates any earlier contents of the file.
		final OutputStream fileStream = new FileOutputStream(file);

		try {
			// The header is written in plain form, before the encrypting wrapper exists.
			writeInt(fileStream, version);
			writeInt(fileStream, iv.length);
			if (iv == null) {
				throw new IOException("write fail: b i n");
			}
			fileStream.write(iv);
		} catch (IOException e) {
			IOUtils.closeQuietly(fileStream);
			throw e;
		}

		// Every later write is encrypted and follows the header; the caller must close the stream
		// so that the final padded block is written.
		return new CipherOutputStream(fileStream, cipher);
	}

	/**
	 * Despite its name, userId receives the SDK level read from the file header.
	 */
	private SecretKey getExistingKey(int userId)
			throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
		final KeyStoreHelper keyStore = new KeyStoreHelper();

		SecretKey key = null;

		synchronized (LOCK) {
			key = keyStore.loadKey("aef", userId, context);
		}

		if (key == null) {
			throw new IOException("key fail");
		}

		return key;
	}

	/**
	 * Loads first and creates a key only when none is found; both steps sit under LOCK, so
	 * check-and-create is atomic within the process.
	 */
	private SecretKey getOrCreateKey(int userId)
			throws IOException, GeneralSecurityException {
		final KeyStoreHelper keyStore = new KeyStoreHelper();

		SecretKey key = null;

		synchronized (LOCK) {
			key = keyStore.loadKey("aef", userId, context);

			if (key == null) {
				if (userId >= 23) {
					// Purpose 3 is PURPOSE_ENCRYPT | PURPOSE_DECRYPT; the key is restricted to CBC
					// with PKCS7 padding, and cipher init rejects any other mode.
					KeyGenParameterSpec keySpec = new KeyGenParameterSpec.Builder(
							"aef", 3)
							.setBlockModes("CBC")
							.setEncryptionPaddings("PKCS7Padding")
							.setKeySize(256)
							.build();

					KeyGenerator keyGen = KeyGenerator.getInstance("AES", "AndroidKeyStore");
					keyGen.init(keySpec);
					key = keyGen.generateKey();
				} else {
					final Context context = this.context;
					// "aef_ar" names both the RSA key-store entry and the preferences entry
					// holding the wrapped key, matching the alias KeyStoreHelper.loadKey reads.
					final String alias = "aef".concat("_ar");

					PublicKey publicKey = keyStore.getPublicKey(alias);

					// An existing RSA pair is reused; otherwise a 2048-bit pair is generated with
					// serial number 10, valid for 30 years from now.
					if (publicKey == null) {
						final Calendar calendarStart = Calendar.getInstance();
						final Calendar calendarEnd = Calendar.getInstance();
						calendarEnd.add(Calendar.YEAR, 30);

						KeyPairGeneratorSpec keySpec = new KeyPairGeneratorSpec.Builder(context)
								.setAlias(alias)
								.setSubject(new X500Principal("CN=" + alias))
								.setSerialNumber(BigInteger.TEN)
								.setStartDate(calendarStart.getTime())
								.setEndDate(calendarEnd.getTime())
								.setKeySize(2048)
								.build();

						KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
						keyGen.initialize(keySpec);

						KeyPair keyPair = keyGen.generateKeyPair();
						publicKey = keyPair.getPublic();
					}

					// A fresh 256-bit AES key made in app memory; only its RSA-wrapped form is
					// stored, and the raw bytes are returned directly.
					final byte[] randomBytes = new byte[32];
					final SecureRandom random = new SecureRandom();
					random.nextBytes(randomBytes);

					// Must stay identical to the transformation KeyStoreHelper.loadKey uses for
					// decryption, or unwrapping fails.
					final String trans = Hasher.decode("5253412f4543422f504b869059c2f1fa5393319f");
					byte[] encrypted = RsaCipher.encryptWithPublicKey(trans, publicKey, randomBytes);
					// Flag 0 is Base64.DEFAULT, the same flag used when decoding in loadKey.
					String encryptedString = Base64.encodeToString(encrypted, 0);

					PrefsStore store = new PrefsStore(context);
					store.putString(alias, encryptedString);

					key = new SecretKeySpec(randomBytes, "AES");
				}
			}
		}

		if (key == null) {
			throw new IOException("key fail");
		}

		return key;
	}

	/**
	 * Writes the int big-endian, highest byte first; for example, 23 is written as 00 00 00 17.
	 */
	public static void writeInt(OutputStream stream, int in) throws IOException {
		byte[] b = new byte[4];
		b[0] = (byte) (in >> 24 & 0xff);
		b[1] = (byte) (in >> 16 & 0xff);
		b[2] = (byte) (in >> 8 & 0xff);
		b[3] = (byte) (in & 0xff);

		stream.write(b);
	}

	public String getFileName() {
		return file.getName();
	}
}
