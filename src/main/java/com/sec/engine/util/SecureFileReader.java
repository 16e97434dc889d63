/*
 * Reads a file laid out as a 30-byte header, then a 349-byte Base64 block, then an encrypted body,
 * and returns the decrypted body as a UTF-8 string or null. The header must decode through
 * Hasher.decode to RsaKeyLoader's secret. The Base64 block is decrypted with cipher type 3 and
 * must equal HashEncoder's encoding of the body. Only after both checks pass is the body decrypted
 * with cipher type 1. Any exception is logged and yields null.
 */
package com.sec.engine.util;

import android.text.TextUtils;
import android.util.Base64;

import com.sec.engine.util.hash.HashEncoder;
import com.sec.engine.cipher.CipherProvider;
import com.sec.engine.cipher.RsaKeyLoader;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.RandomAccessFile;

/**
 * Reads signed, encrypted files.
 */
public final class SecureFileReader {

    public static String readSignedFile(String path) {
        File file = new File(path);
        String content = null;
        RandomAccessFile accessFile = null;
        ByteArrayInputStream stream = null;

        try {
            accessFile = new RandomAccessFile(file, "r");
            // Step 1: 30-byte header that must decode to the expected secret.
            byte[] keyBytes = new byte[30];
            accessFile.read(keyBytes);

            String secret = RsaKeyLoader.getSecret();

            // An empty secret from the loader rejects every file.
            if (TextUtils.isEmpty(secret) || !secret.equals(Hasher.decode(new String(keyBytes, Charsets.UTF8)))) {
                return null;
            }

            // Step 2: 349-byte Base64 block holding the encrypted hash of the body.
            byte[] aesKeyBytes = new byte[349];
            accessFile.read(aesKeyBytes);

            byte[] aesKey = Base64.decode(aesKeyBytes, Base64.DEFAULT);

            String aesSecret = null;

            // Decrypt the block with cipher type 3.
            CipherProvider provider = CipherProvider.create(3, null);
            if (provider != null) {
                byte[] bytes;
                if ((bytes = provider.getDecryptor().decrypt(aesKey)) != null) {
                    aesSecret = new String(bytes, Charsets.UTF8);
                }
            }
            // If no expected value comes out of the block, the body is never read.
            if (TextUtils.isEmpty(aesSecret)) {
                return null;
            }

            byte[] encryptedBody;
            // The body is everything after the two fixed blocks; for a 1,000-byte file that is
            // 1000 - 30 - 349 = 621 bytes.
            int contentLength = (int) accessFile.length() - 30 - 349;
            encryptedBody = new byte[contentLength];
            accessFile.read(encryptedBody);

            // The body is decrypted only if its encoding matches the decrypted block exactly.
            if (!aesSecret.equals(HashEncoder.encode(encryptedBody))) return null;

            stream = new ByteArrayInputStream(encryptedBody);

            // Step 3: Decrypt the body with cipher type 1.
            provider = CipherProvider.create(1, null);
            if (provider != null) {
                byte[] bytes;
                if ((bytes = provider.getDecryptor().decryptStream(stream)) != null) {
                    content = new String(bytes, Charsets.UTF8);
                }
            }

        } catch (Exception e) {
            Logger.logWarnThrowable(e);
        } finally {
            IOUtils.closeQuietly(accessFile);
            IOUtils.closeQuietly((Closeable) stream);
        }
        return content;
    }
}
