package com.sec.engine.util.hash;

import com.sec.engine.util.Charsets;
import com.sec.engine.util.Hasher;
import com.sec.engine.util.IOUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 hex digests of strings, bytes, streams and files.
 */
public final class HashEncoder {
    private HashEncoder() {
    }

    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String hash(String text) {
        return Hasher.hash(text);
    }

    public static String digest(String text) {
        return Hasher.hash(text);
    }

    public static String encode(byte[] bytes) {
        return Hasher.toHex(md5().digest(bytes));
    }

    public static String encode(InputStream in) throws IOException {
        MessageDigest md = md5();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            md.update(buffer, 0, n);
        }
        return Hasher.toHex(md.digest());
    }

    public static String computeHash(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            return encode(in);
        } catch (IOException e) {
            return null;
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    public static String hashFile(String path) {
        return computeHash(path);
    }
}
