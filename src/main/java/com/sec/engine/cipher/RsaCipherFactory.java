/*
 * Builds RSA encryptors and decryptors from a Bundle, and parses encoded RSA keys into key
 * objects. Each factory method passes the same args to a new RsaEncryptor or RsaDecryptor. Their
 * constructors read a byte array under "k" and parse it as an X.509 public key. Each instance
 * builds its Cipher lazily on its first operation, falling back to RsaKeyLoader when no key came
 * from the Bundle. The work then goes to the shared doCipher or processStream helpers, with the
 * cipher's block size. Handled failures are logged and returned as null or empty results instead
 * of being thrown.
 */
package com.sec.engine.cipher;

import android.os.Bundle;
import android.util.Base64;

import com.sec.engine.util.Charsets;
import com.sec.engine.util.Hasher;
import com.sec.engine.util.IOUtils;
import com.sec.engine.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

/**
 * RSA加密器
 */
public final class RsaCipherFactory extends CipherProvider {

    /**
     * The superclass keeps args, which both factory methods read through the args field.
     */
    public RsaCipherFactory(Bundle args) {
        super(args);
    }

    /**
     * 创建RSAEncryptor
     *
     * @return RSAEncryptor
     */
    @Override
    public final Encryptor createEncryptor() {
        // Each call returns a fresh instance, so each encryptor parses its key and initializes its
        // own cipher separately.
        return new RsaEncryptor(args);
    }

    /**
     * 创建RSADecryptor
     *
     * @return RSADecryptor
     */
    @Override
    public final Decryptor createDecryptor() {
        return new RsaDecryptor(args);
    }

    /**
     * 从byte[]中解析出私钥
     *
     * @param keyBytes 私钥byte[]
     * @return RSAPrivateKey
     * @throws NoSuchAlgorithmException InvalidKeySpecException
     */
    public static RSAPrivateKey parsePrivateKey(byte[] keyBytes) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // The bytes must be a PKCS#8 DER encoding, or generatePrivate throws
        // InvalidKeySpecException; the cast relies on the RSA KeyFactory returning an
        // RSAPrivateKey.
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return (RSAPrivateKey) keyFactory.generatePrivate(keySpec);
    }

    /**
     * 从byte[]中解析出公钥
     *
     * @param keyBytes 公钥byte[]
     * @return RSAPublicKey
     * @throws NoSuchAlgorithmException InvalidKeySpecException
     */
    public static RSAPublicKey parsePublicKey(byte[] keyBytes) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // The bytes must be a DER-encoded X.509 SubjectPublicKeyInfo, or generatePublic throws
        // InvalidKeySpecException.
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return (RSAPublicKey) keyFactory.generatePublic(keySpec);
    }

    /**
     * RSA解密类
     */
    public static final class RsaDecryptor extends AtomicBoolean implements Decryptor {
        /**
         * The inherited AtomicBoolean value is the initialized flag: it is false until initCipher
         * has created and initialized this cipher.
         */
        public Cipher cipher;
        /**
         * Holds the key only until initCipher uses it, after which it is set to null.
         */
        public Key key;

        public RsaDecryptor(Bundle args) {
            // Null args, or missing or empty bytes under "k", leave key null, so initCipher asks
            // RsaKeyLoader instead.
            if (args == null) {
                return;
            }

            byte[] keyBytes = args.getByteArray("k");
            if (keyBytes == null || keyBytes.length == 0) {
                return;
            }
            // A parse failure is only logged; key stays null and the same loader fallback applies.
            try {
                key = RsaCipherFactory.parsePublicKey(keyBytes);
            } catch (NoSuchAlgorithmException ex) {
                Logger.logWarnWithThrowable("RCipher", ex);
            } catch (InvalidKeySpecException ex) {
                Logger.logWarnWithThrowable("RCipher", ex);
            }
        }

        /**
         * 初始化cipher
         */
        private synchronized void initCipher() throws CipherException, InvalidKeyException, NoSuchAlgorithmException,
                InvalidKeySpecException, NoSuchPaddingException {
            // Being synchronized with this flag means setup completes once per instance. If a step
            // below throws, the flag stays false and the next call tries again.
            if (get()) {
                return;
            }
            // The short-circuit puts a Bundle key first: loadKey(true) runs only while key is
            // null, and its result is kept in key.
            if (key != null || (key = RsaKeyLoader.loadKey(true)) != null) {
                cipher = Cipher.getInstance(Hasher.decode("5253412f4543422f504b869059c2f1fa5393319f"));
                cipher.init(Cipher.DECRYPT_MODE, key);
                // The initialized cipher now holds the key, so this reference is dropped.
                key = null;
                set(true);
            } else {
                // The public methods catch this CipherException and log it.
                throw new CipherException(String.format("%s get key failed!", "RSA"));
            }
        }

        /**
         * 解密文本
         *
         * @param in base64密文
         * @return String 字符串明文
         */
        @Override
        public final String decryptString(String in) {
            String str;
            try {
                initCipher();
                // NO_WRAP decoding accepts the text without line breaks. A malformed string makes
                // Base64.decode throw IllegalArgumentException, which none of the catch clauses
                // below handle.
                byte[] bytes = Base64.decode(in, Base64.NO_WRAP);
                bytes = doCipher(cipher, bytes, cipher.getBlockSize());
                str = new String(bytes, Charsets.UTF8);
            } catch (GeneralSecurityException ex) {
                // Each handled failure returns null, not an empty string.
                str = null;
                Logger.logWarnWithThrowable("RCipher", ex);
            } catch (IOException ex) {
                str = null;
                Logger.logWarnWithThrowable("RCipher", ex);
            } catch (CipherException ex) {
                str = null;
                Logger.logWarnWithThrowable("RCipher", ex);
            }
            return str;
        }

        /**
         * 解密数据块
         *
         * @param in 密文，byte[]
         * @return byte[]
         */
        @Override
        public final byte[] decrypt(byte[] in) {
            try {
                initCipher();
                return doCipher(cipher, in, cipher.getBlockSize());
            } catch (GeneralSecurityException ex) {
                Logger.logWarnWithThrowable("RCipher", ex);
            } catch (IOException ex) {
                Logger.logWarnWithThrowable("RCipher", ex);
            } catch (CipherException ex) {
                Logger.logWarnWithThrowable("RCipher", ex);
            }
            // Reached only after a logged failure; the result is an empty array, not null.
            return new byte[0];
        }

        /**
         * 解密流
         *
         * @param inputStream 密文
         * @return byte[]
         * @throws IOException
         */
        @Override
        public final byte[] decryptStream(InputStream inputStream) throws IOException {
            // An IOException from processStream is not caught and reaches the caller. The finally
            // block still passes bos to closeQuietly on every path, even when initCipher fails
            // before bos is created.
            ByteArrayOutputStream bos = null;
            try {
                initCipher();
                bos = new ByteArrayOutputStream();
                processStream(inputStream, bos, cipher, cipher.getBlockSize());
                return bos.toByteArray();
            } catch (GeneralSecurityException ex) {
                Logger.logWarnWithThrowable("RCipher", ex);
            } catch (CipherException ex) {
                Logger.logWarnWithThrowable("RCipher", ex);
            } finally {
                IOUtils.closeQuietly(bos);
            }
            return new byte[0];
        }

        @Override
        public final byte[] getIv() {
            // No IV is used, so this is always an empty array.
            return new byte[0];
        }

        @Override
        public final int getBlockSize() {
            // Always 0; the cipher methods ask the Cipher for its block size directly.
            return 0;
        }
    }

    /**
     * RSA加密类
     */
    public static final class RsaEncryptor extends AtomicBoolean implements Encryptor {
        /**
         * As in the decryptor, the inherited AtomicBoolean marks whether this cipher has been
         * initialized.
         */
        public Cipher cipher;
        /**
         * Null until a Bundle key is parsed or RsaKeyLoader supplies one; cleared once the cipher
         * holds it.
         */
        public Key key;

        public RsaEncryptor(Bundle args) {
            // Null args, or missing or empty "k" bytes, leave key null for the loader fallback in
            // initCipher.
            if (args == null) {
                return;
            }
            byte[] keyBytes = args.getByteArray("k");
            if (keyBytes == null || keyBytes.length == 0) {
                return;
            }
            try {
                key = RsaCipherFactory.parsePublicKey(keyBytes);
            } catch (NoSuchAlgorithmException ex) {
                Logger.logWarnWithThrowable("RCipher", ex);
            } catch (InvalidKeySpecException ex) {
                Logger.logWarnWithThrowable("RCipher", ex);
            }
        }

        @Override
        public final byte[] getIv() {
            // No IV is used, so this is always an empty array.
            return new byte[0];
        }

        /**
         * 初始化cipher
         */
        private synchronized void initCipher() throws CipherException, InvalidKeyException, NoSuchAlgorithmException,
                InvalidKeySpecException, NoSuchPaddingException {
            // Synchronized one-time setup; a failed attempt leaves the flag false so the next
            // encrypt call retries.
            if (get()) {
                return;
            }
            // loadKey(false) is consulted only when no Bundle key was parsed.
            if (key != null || (key = RsaKeyLoader.loadKey(false)) != null) {
                cipher = Cipher.getInstance(Hasher.decode("5253412f4543422f504b869059c2f1fa5393319f"));
                cipher.init(Cipher.ENCRYPT_MODE, key);
                key = null;
                set(true);
            } else {
                throw new CipherException(String.format("%s get key failed!", "RSA"));
            }
        }

        /**
         * 数据块加密
         *
         * @param in 明文，byte[]
         * @return 密文byte[]
         */
        @Override
        public final byte[] encrypt(byte[] in) {
            // Any logged failure falls through to the empty array below, never null.
            try {
                initCipher();
                return doCipher(cipher, in, cipher.getBlockSize());
            } catch (GeneralSecurityException ex) {
                Logger.logWarnWithThrowable("RCipher", ex);
            } catch (IOException ex) {
                Logger.logWarnWithThrowable("RCipher", ex);
            } catch (CipherException ex) {
                Logger.logWarnWithThrowable("RCipher", ex);
            }
            return new byte[0];
        }

        @Override
        public final int getBlockSize() {
            // Always 0, whatever the underlying cipher reports.
            return 0;
        }
    }
}
