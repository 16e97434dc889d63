package com.sec.engine.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The engine's string masking: a hex string whose last ten bytes are XOR-ed with a fixed key
 * ("4145532f4342432f504b86905dc2f1fa5393319f" is "AES/CBC/PKCS5Padding"), and an MD5 hex hash.
 */
public final class Hasher {
    private static final byte[] KEY = {(byte) 0xc5, (byte) 0xc3, 0x68, (byte) 0x92, (byte) 0x90, (byte) 0x9e, 0x37,
            (byte) 0xfa, 0x5f, (byte) 0xf8};

    private Hasher() {
    }

    private static byte[] mask(byte[] bytes) {
        int start = Math.max(0, bytes.length - KEY.length);
        for (int i = start; i < bytes.length; i++) {
            bytes[i] ^= KEY[i - start + KEY.length - (bytes.length - start)];
        }
        return bytes;
    }

    public static String decode(String hex) {
        if (hex == null) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(mask(bytes), Charsets.UTF8);
    }

    public static String unmask(String hex) {
        return decode(hex);
    }

    public static String encode(String text) {
        return text == null ? null : toHex(mask(text.getBytes(Charsets.UTF8)));
    }

    public static String hash(String text) {
        if (text == null) {
            return null;
        }
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes(Charsets.UTF8)));
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
        }
        return sb.toString();
    }
}
