/*
 * Runs a Cipher over a byte array in chunks, calling doFinal on each chunk and joining the
 * outputs. The chunk size is the cipher's reported block size. The public key and private key
 * helpers build and init the cipher and turn any IOException into a GeneralSecurityException,
 * which is the only checked exception their callers see.
 */
package com.sec.engine.data.crypto;

import com.sec.engine.util.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public final class RsaCipher {
	public static byte[] doCipher(final Cipher cipher, final byte[] bytes)
			throws IOException, BadPaddingException, IllegalBlockSizeException {
		return doCipherInBlocks(cipher, bytes, cipher.getBlockSize());
	}

	public static byte[] doCipherInBlocks(final Cipher cipher, final byte[] bytes, final int i)
			throws IOException, BadPaddingException, IllegalBlockSizeException {
		// This empty array is returned only when the input is null, because doCipherToStream then
		// returns false.
		byte[] arr = new byte[0];
		final ByteArrayOutputStream outStream = new ByteArrayOutputStream();

		try {
			if (doCipherToStream(cipher, bytes, outStream, i)) {
				return outStream.toByteArray();
			}
		} finally {
			IOUtils.closeQuietly(outStream);
		}

		return arr;
	}

	// Runs the cipher over the input one block at a time, each block finished separately.
	public static boolean doCipherToStream(final Cipher cipher, final byte[] bytes, OutputStream output, final int blockSize)
			throws IOException, BadPaddingException, IllegalBlockSizeException {
		if (bytes == null) {
			return false;
		}

		final int len = bytes.length;

		// offset is counter times blockSize; with 300 bytes and blockSize 256, the chunks are 0 to
		// 255, then 256 to 299 (44 bytes), and the offset of 512 ends the loop.
		for (int offset = 0, counter = 0; len - offset > 0; offset = ++counter * blockSize) {
			final int blockOffset = len - offset;
			// Every chunk but the last is a full block; the last takes only the bytes that remain.
			final byte[] encrypted = blockOffset > blockSize
					? cipher.doFinal(bytes, offset, blockSize)
					: cipher.doFinal(bytes, offset, blockOffset);

			// Each doFinal returns the cipher to its initialized state, so chunks are processed
			// independently, and their output lengths can differ from their input lengths.
			output.write(encrypted, 0, encrypted.length);
		}

		output.flush();

		return true;
	}

	/**
	 * trans must name a transformation that accepts a private key in decrypt mode; the input must
	 * be the exact output of encryptWithPublicKey.
	 */
	public static byte[] decryptWithPrivateKey(final String trans, final PrivateKey privateKey, final byte[] text)
			throws GeneralSecurityException {
		final Cipher cipher = Cipher.getInstance(trans);
		cipher.init(Cipher.DECRYPT_MODE, privateKey);

		try {
			return doCipher(cipher, text);
		} catch (IOException e) {
			// IOException can only come from writing to the in-memory buffer; it is rewrapped so
			// the signature needs only GeneralSecurityException.
			throw new GeneralSecurityException(e);
		}
	}

	public static byte[] encryptWithPublicKey(final String trans, final PublicKey publicKey, final byte[] text)
			throws GeneralSecurityException {
		final Cipher cipher = Cipher.getInstance(trans);
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);

		try {
			return doCipher(cipher, text);
		} catch (IOException ex) {
			throw new GeneralSecurityException(ex);
		}
	}
}
