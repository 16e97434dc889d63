/*
 * Builds key material for the cipher providers from two sources. AES key parameters come either
 * from fixed default values or from a JSON description whose integer and hex arrays are unpacked
 * by word rotation into a key and a secret. RSA keys are assembled from fixed Base64 head and foot
 * pieces plus middle pieces. loadKeysFromStream reads those middle pieces from the comment of a
 * ZIP end-of-central-directory record near the end of a stream. It must succeed before loadKey is
 * called, because the middle pieces sit in static fields that start as null.
 */
package com.sec.engine.cipher;

import android.text.TextUtils;
import android.util.Base64;

import com.sec.engine.util.Charsets;
import com.sec.engine.util.Hasher;
import com.sec.engine.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RsaKeyLoader {
    /**
     * Four-byte ZIP end-of-central-directory signature, compared in file byte order.
     */
    public static final byte[] zipEocdSignature = {80, 75, 5, 6};
    /**
     * 私钥前缀
     */
    public static String[] privateKeyHead = {
            "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQCstskw",
            "ahYCYI/WghYsB5u+zGnA+WzD1w5UEUc+C42ei/8L1GQ8Gv+kMd+noKPf",
            "Gd1P4pz5wpm4YFjtGSpTd2ifKdLAm9wcDeRokcxylLot8kwcb6DS6lxs",
            "nkVwDSSDfMXfEfRjmmWbGqbgHMD3W9ePLDCKurqOiidc68AQMzPV+gmh",
            "3eUM3YumvPPzJWpxuEG8IVgDcJHWR7M8Jo7epJTi2H5nxd2RBREWHNBY",
            "mwSxfIZjEO7b0pnv8kb41ArTZf5LqL0xPw4aV9HhU4lrhCOjWkEifZ6X",
            "H0/W43aa1O6uEzqlT+wRPOXTAp3ROquPjRz+D3O8yRa0rlaIXOMPpWwB"};
    /**
     * 私钥后缀
     */
    public static String[] privateKeyFoot = {
            "hUIo0bQVhVcjfiMIqVKP2EsEmbTHjU7pmjXVETVhAoGAGTWl+gwL+Ezk",
            "x27Ld4NdtT2eVfmKiyLnChqUs8IomVLGeERZDGr/GYo+YZlK79ZTqw4z",
            "na9oNlpTBNT92EYkiyoxZi+RnwTs+AX6OmxIgS4sXvKUKezt86veDUTA",
            "0u2JIJuCYcj0zgLhsasMm+BNM667pKcKGYvXfOW+88m1dRkCgYEA730R",
            "F1wGt0OQVhEJF6KOdf0hLSKpsSVVLXUV6uAVP6f5QU3pXAHLuyy4oUxb",
            "5G2ih+8M04WVM9nKs3KGDL7dbCpMWfUEVtXYmE9nQIgDThMr3sgaHGCa",
            "8iGCPyIVxqxXbtcrVqjYtiAZFMXUBRkbPAreO6vYBq8otgmd75l8nnw="};
    /**
     * 公钥前缀
     */
    public static String[] publicKeyHead = {
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEArLbJMGoWAmCP",
            "1oIWLAebvsxpwPlsw9cOVBFHPguNnov/C9RkPBr/pDHfp6Cj3xndT+Kc"};
    /**
     * 公钥后缀
     */
    public static String[] publicKeyFoot = {
            "YxDu29KZ7/JG+NQK02X+S6i9MT8OGlfR4VOJa4Qjo1pBIn2elx9P1uN2",
            "mtTurhM6pU/sETzl0wKd0Tqrj40c/g9zvMkWtK5WiFzjD6VsAQIDAQAB"};
    /**
     * 私钥中间部分
     */
    public static String privateKeyTail = null;
    /**
     * 公钥中间部分
     */
    public static String publicKeyTail = null;
    /**
     * hex表示的key
     */
    public static String keyHex = "967834D8D7BFAD30E03BBBEA2BF8FDE2";
    /**
     * 编码后的iv
     */
    public static String ivHex = "303030303030f4ee3ac1d1ac07ce67ae";
    /**
     * 默认密钥
     */
    public static String defaultSecret = Hasher.decode("306ac9b92dc3ce03aaea1c7411cdbe");

    /**
     * 生成密钥参数
     *
     * @param isDefaultLoader 使用默认密钥
     * @param cryptoStep      密钥信息
     * @return KeyParams
     */
    public static KeyParams createCipher(boolean isDefaultLoader, String cryptoStep) {
        byte[] key = null;
        byte[] iv = null;
        byte[] secret = null;
        if (isDefaultLoader) {
            // Each pair of hex digits becomes one byte, high digit first, so "3F" gives (3 << 4) +
            // 15 = 0x3F. The 32-digit keyHex therefore yields a 16-byte key.
            byte[] bytes = new byte[keyHex.length() / 2];
            int b;
            for (b = 0; b < bytes.length; b++) {
                bytes[b] = (byte) ((Integer.parseInt(keyHex.substring(b * 2, b * 2 + 1), 16) << 4)
                        + Integer.parseInt(keyHex.substring(b * 2 + 1, b * 2 + 2), 16));
            }
            key = bytes;
            iv = Hasher.decode(ivHex).getBytes(Charsets.UTF8);
            secret = defaultSecret.getBytes(Charsets.UTF8);
        } else {
            // The JSON path leaves iv null and needs exactly a key and a secret. parseBlobs
            // reports failure as an empty array, which this length check turns into a null result.
            byte[][] keyBlobs = KeyBlobParser.parseBlobs(cryptoStep);
            if (keyBlobs == null || keyBlobs.length != 2) {
                return null;
            }
            key = keyBlobs[0];
            secret = keyBlobs[1];
        }

        return AesCipherProvider.createKeyParams(key, iv, secret);
    }

    /**
     * 创建RSA密钥对象
     *
     * @param isPublicKey 是否为公钥
     * @return Key
     * @throws CipherException
     * @throws NoSuchAlgorithmException InvalidKeySpecException
     */
    public static Key loadKey(boolean isPublicKey) throws CipherException, NoSuchAlgorithmException, InvalidKeySpecException {
        StringBuilder sb;
        // Both middle pieces are set only by a successful loadKeysFromStream, so calling this
        // before it throws.
        if (publicKeyTail == null || privateKeyTail == null) {
            throw new CipherException("RSA key is not complete!");
        }

        if (isPublicKey) {
            sb = new StringBuilder(1624);
            for (String s : publicKeyHead) {
                sb.append(s);
            }
            sb.append(publicKeyTail);
            for (String s : publicKeyFoot) {
                sb.append(s);
            }
        } else {
            sb = new StringBuilder(392);
            for (String s : privateKeyHead) {
                sb.append(s);
            }
            sb.append(privateKeyTail);
            for (String s : privateKeyFoot) {
                sb.append(s);
            }
        }

        // The head, middle and foot pieces together form one Base64 text, which is decoded and
        // handed to the public or the private key parser.
        byte[] decodedBytes = Base64.decode(sb.toString(), Base64.DEFAULT);
        return isPublicKey ? RsaCipherFactory.parsePublicKey(decodedBytes) : RsaCipherFactory.parsePrivateKey(decodedBytes);
    }

    /**
     * 读取文件的RSA密钥部分
     *
     * @param in 输入流InputStream
     * @return false加载失败
     * @throws IOException
     */
    public static boolean loadKeysFromStream(InputStream in) throws IOException {
        if (in == null) {
            return false;
        }
        // Only the last 2016 bytes of the stream, as estimated by available(), are examined. The
        // mark keeps that window re-readable for the fallback search below.
        int seek = in.available() - 2016;
        if (in.skip((long) seek) != (long) seek) {
            Logger.logWarnMessage("CKM", "seek mark point failed!");
            return false;
        }
        in.mark(2016);
        byte[] cm;
        // The fast path expects the record to start 986 bytes into the window. That is where it
        // lies when a 1008-byte comment ends the stream: 986 + 22 + 1008 = 2016.
        if (in.skip(986) != 986) {
            Logger.logWarnMessage("CKM", "seek signature failed!");
            return false;
        }

        byte[] signature = new byte[4];
        if (in.read(signature) != 4) {
            Logger.logWarnMessage("CKM", "read header failed!");
            return false;
        }

        if (Arrays.equals(signature, zipEocdSignature)) {
            cm = new byte[1008];
            // After the 4-byte signature, 18 more bytes of fixed record fields are skipped to
            // reach the comment at offset 22.
            if (in.skip(18) != 18) {
                Logger.logWarnMessage("CKM", "seek cm failed!");
                return false;
            } else if (in.read(cm) != cm.length) {
                Logger.logWarnMessage("CKM", "read cm failed!");
                return false;
            }
        } else {
            // Otherwise the whole window is re-read and searched backwards for the signature,
            // starting 1008 bytes before the end of what was read.
            in.reset();
            byte[] buf = new byte[2016];
            int readLen = in.read(buf);
            int i = readLen - 1008;
            byte[] header = new byte[4];

            // 向前查找ZIP结束标记，i指向标记的最后一个字节
            int point = -1;
            for (; i - 3 >= 0; i--) {
                if (buf[i] == zipEocdSignature[3]) {
                    System.arraycopy(buf, i - 3, header, 0, 4);
                    if (Arrays.equals(header, zipEocdSignature)) {
                        point = i;
                        break;
                    }
                }
            }

            // point stays -1 when no signature is found, while a found signature always gives
            // point of at least 3.
            if (point <= 0) {
                Logger.logWarnMessage("CKM", "find cm failed!");
                return false;
            }

            // The comment length is the little-endian 16-bit field 20 bytes after the signature's
            // first byte, at point + 17 and point + 18. The comment itself starts at point + 19.
            // For example, bytes 0xF0 and 0x03 there give 0x03F0 = 1008.
            int cmLen = ((buf[point + 17 + 1] & 255) << 8) + (buf[point + 17] & 255);
            cm = new byte[cmLen];
            System.arraycopy(buf, point + 17 + 2, cm, 0, cm.length);
        }

        // Both paths must yield exactly 1008 bytes, split as 840 for the private middle piece and
        // 168 for the public one.
        if (cm.length != 1008) {
            return false;
        }

        privateKeyTail = new String(cm, 0, 840, Charsets.UTF8);
        publicKeyTail = new String(cm, 840, 168, Charsets.UTF8);
        return true;
    }

    /**
     * 取默认密钥
     */
    public static String getSecret() {
        return defaultSecret;
    }

    /**
     * Key信息解析类
     */
    public static final class KeyBlobParser {

        /**
         * Returns an empty array, never null, when the text is empty, is not valid JSON, or lacks
         * alpha, beta or a non-empty gamma. Array entries that are not numbers become 0 through
         * optInt.
         */
        public static byte[][] parseBlobs(String json) {
            if (TextUtils.isEmpty(json)) {
                return new byte[0][];
            } else {
                byte[] alphaBytes = null;
                byte[] betaBytes = null;
                byte[] gammaBytes = null;
                int[] alphaInts;
                int[] betaInts;
                String gamma;
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray alphaArray = jsonObject.optJSONArray("alpha");
                    JSONArray betaArray = jsonObject.optJSONArray("beta");
                    gamma = jsonObject.optString("gamma");
                    if (alphaArray != null && betaArray != null && !TextUtils.isEmpty(gamma)) {
                        alphaInts = new int[alphaArray.length()];
                        betaInts = new int[betaArray.length()];
                        for (int i = 0; i < alphaInts.length; i++) {
                            alphaInts[i] = alphaArray.optInt(i);
                        }

                        for (int i = 0; i < betaInts.length; i++) {
                            betaInts[i] = betaArray.optInt(i);
                        }
                    } else {
                        return new byte[0][];
                    }
                } catch (JSONException ignored) {
                    return new byte[0][];
                }

                // alpha and beta become 4 bytes per integer and gamma becomes bytes from hex,
                // giving the three blobs that unpackSegments reads in that order.
                alphaBytes = intsToBytes(alphaInts);
                betaBytes = intsToBytes(betaInts);
                gammaBytes = hexToBytes(gamma);
                byte[][] blobs = new byte[][]{alphaBytes, betaBytes, gammaBytes};
                return unpackSegments(blobs);
            }
        }

        public static byte[] intsToBytes(int[] values) {
            byte[] result = new byte[values.length * 4];

            for (int i = 0; i < values.length; i++) {
                byte[] valueBytes = intToBytes(values[i]);
                System.arraycopy(valueBytes, 0, result, i * 4, valueBytes.length);
            }

            return result;
        }

        public static byte[] hexToBytes(String hex) {
            int index = -1;
            byte[] result;
            // An odd-length string gets a leading zero, so "abc" is read as "0abc" and gives 0x0A,
            // 0xBC.
            if (hex.length() % 2 == 1) {
                result = new byte[(hex.length() + 1) / 2];
                hex = "0" + hex;
            } else {
                result = new byte[hex.length() / 2];
            }

            for (int i = 0; i < hex.length(); i += 2) {
                index++;
                result[index] = (byte) Integer.parseInt(hex.substring(i, i + 2), 16);
            }

            return result;
        }

        /**
         * Each blob is word-rotated and then read as a 4-byte length, that many segment bytes, and
         * a 4-byte value that sets the rotation for the next blob. The first blob, and any blob
         * after a value of zero or less, is rotated by its own length. Segments are appended to an
         * output as long as the first blob, whose unfilled tail stays zero. The last value read is
         * returned as the second array.
         */
        public static byte[][] unpackSegments(byte[][] blobs) {
            byte[] first = blobs[0];
            byte[] output = new byte[first.length];
            int i = 0;

            int shift = -1;
            byte[] intBuffer = new byte[4];

            for (int n = 0; n < 3; n++) {
                byte[] block = blobs[n];
                shift = shift > 0 ? shift : block.length;
                byte[] rotated = unpackSegment(block, shift);
                if (rotated == null) {
                    return new byte[0][];
                }

                System.arraycopy(rotated, 0, intBuffer, 0, intBuffer.length);
                int cur = bytesToInt(intBuffer);
                // The length must leave room for itself and the trailing 4-byte value, so a
                // 24-byte blob allows a segment of at most 16 bytes.
                if (cur < 0 || cur > block.length - 4 - 4) {
                    return new byte[0][];
                }

                byte[] segment = new byte[cur];
                System.arraycopy(rotated, 4, segment, 0, segment.length);
                System.arraycopy(rotated, cur + 4, intBuffer, 0, intBuffer.length);
                shift = bytesToInt(intBuffer);
                System.arraycopy(segment, 0, output, i, segment.length);
                i += segment.length;
            }

            return new byte[][]{output, intToBytes(shift)};
        }

        /**
         * Blocks whose length is not a multiple of 4 are rejected with null. Each big-endian word
         * is rotated left by score % 32 bits, so score 8 turns 0x11223344 into 0x22334411. A
         * multiple of 32 leaves the word unchanged, because Java masks a shift count of 32 to 0.
         */
        private static byte[] unpackSegment(byte[] block, int score) {
            if (block.length % 4 != 0) {
                return null;
            } else {
                byte[] result = new byte[block.length];
                byte[] word = new byte[4];

                for (int i = 0; i < block.length; i += 4) {
                    System.arraycopy(block, i, word, 0, word.length);
                    int j = bytesToInt(word);
                    int k = 32 - score % 32;
                    int m = j >>> k | j << 32 - k;
                    byte[] rotatedBytes = intToBytes(m);
                    System.arraycopy(rotatedBytes, 0, result, i, rotatedBytes.length);
                }

                return result;
            }
        }

        /**
         * Reads the first four bytes as a big-endian int, so {0, 0, 1, 2} gives 258.
         */
        public static int bytesToInt(byte[] bytes) {
            int value = 0;

            for (int i = 0; i < 4; i++) {
                value += (bytes[i] & 255) << (3 - i) * 8;
            }

            return value;
        }

        /**
         * Inverse of bytesToInt, writing the most significant byte first.
         */
        public static byte[] intToBytes(int value) {
            byte[] bytes = new byte[4];
            bytes[0] = (byte) (value >> 24 & 255);
            bytes[1] = (byte) (value >> 16 & 255);
            bytes[2] = (byte) (value >> 8 & 255);
            bytes[3] = (byte) (value & 255);
            return bytes;
        }
    }
}
