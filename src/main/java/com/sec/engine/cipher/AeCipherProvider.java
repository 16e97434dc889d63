/*
 * Supplies AES encryptors and decryptors whose key comes from the bundle given to the provider.
 * When that bundle lacks a usable key, it comes from RsaKeyLoader.createCipher, called with false
 * and the "akParts" string. Each AeEncryptor or AeDecryptor reads the bundle in its constructor,
 * then builds its Cipher lazily in ensureInitialized, which its methods call before touching the
 * cipher; the inherited AtomicBoolean records that this is done. The cipher gets the key alone,
 * with no parameter spec, and the bundled "version" bytes are what getIv reports. Key and cipher
 * failures are logged under "AECipher" and come back as null, 0 or empty arrays instead of
 * exceptions.
 */
package com.sec.engine.cipher;

import android.os.Bundle;
import android.text.TextUtils;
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
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Each create call hands the args bundle held by CipherProvider to a new instance, so every
 * encryptor or decryptor builds and keeps its own Cipher.
 */
public final class AeCipherProvider extends CipherProvider {

    public AeCipherProvider(Bundle bundle) {
        super(bundle);
    }

    @Override
    public final Decryptor createDecryptor() {
        return new AeDecryptor(args);
    }

    @Override
    public final Encryptor createEncryptor() {
        return new AeEncryptor(args);
    }

    /**
     * Wraps the raw key as an AES SecretKeySpec and stores the second array as the version, with
     * no IV. The recorded block size is the key length, so a 16-byte key gives 16. A null key
     * returns null before SecretKeySpec could reject it.
     */
    public static KeyParams createKeyParams(byte[] keyBuf, byte[] verBuf) {
        if (keyBuf == null) {
            return null;
        }
        SecretKeySpec keySpec = new SecretKeySpec(keyBuf, "AES");
        return new KeyParams(keySpec, null, verBuf, keyBuf.length);
    }

    /**
     * The boolean value inherited from AtomicBoolean stays false until ensureInitialized succeeds;
     * cipher, iv and blockSize are only filled at that point.
     */
    public static final class AeDecryptor extends AtomicBoolean implements Decryptor {
        public Cipher cipher;
        public byte[] iv;
        public KeyParams keyParams;
        public int blockSize;
        /**
         * Value of "akParts", read by ensureInitialized only when no bundled key was accepted.
         */
        public String keyParts;

        /**
         * Bundled key material is taken only when both "k" and "version" are present and
         * non-empty. If either is missing, keyParams stays null and initialisation falls back to
         * keyParts; a null bundle leaves every field null.
         */
        public AeDecryptor(Bundle bundle) {
            if (bundle != null) {
                keyParts = bundle.getString("akParts");
                byte[] keyBuf = bundle.getByteArray("k");
                byte[] version = bundle.getByteArray("version");
                if (keyBuf != null && keyBuf.length != 0) {
                    if (version != null && version.length != 0) {
                        keyParams = createKeyParams(keyBuf, version);
                    }
                }
            }
        }

        // Builds the cipher once, from the bundled key or else from the key parts.
        private synchronized void ensureInitialized() throws CipherException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
            if (get()) {
                return;
            }
            // No bundled key was accepted, so one is loaded from keyParts, passing false where the
            // AES provider passes true.
            if (keyParams == null) {
                keyParams = RsaKeyLoader.createCipher(false, keyParts);
                if (keyParams == null) {
                    // Every caller catches this and logs it, so a missing key surfaces as an empty
                    // or null result.
                    throw new CipherException(String.format("%s get key failed!", "AES"));
                } else {
                    // The transformation name is kept masked and recovered through Hasher.unmask
                    // on each initialisation.
                    cipher = Cipher.getInstance(Hasher.unmask("4145532f454342ea8d07c2f1fa5393319f"));
                    cipher.init(Cipher.DECRYPT_MODE, keyParams.getKeySpec());
                    // The version bytes become the value getIv reports, not an IV handed to the
                    // cipher.
                    iv = keyParams.getVersion();
                    blockSize = keyParams.getBlockSize();
                    // keyParams is cleared only after init succeeded. If getInstance or init
                    // throws, the loaded params stay set, so the next call skips the loader and
                    // retries through the else branch.
                    keyParams = null;
                    set(true);
                    return;
                }
            } else {
                // Same steps for a key that came from the bundle.
                cipher = Cipher.getInstance(Hasher.unmask("4145532f454342ea8d07c2f1fa5393319f"));
                cipher.init(Cipher.DECRYPT_MODE, keyParams.getKeySpec());
                iv = keyParams.getVersion();
                blockSize = keyParams.getBlockSize();
                keyParams = null;
                set(true);
            }
        }

        @Override
        public final String decryptString(String src) {
            // Null or empty input yields null, and so does any key or decryption failure, so a
            // null result does not say which happened.
            if (TextUtils.isEmpty(src)) {
                return null;
            }
            try {
                ensureInitialized();
                // Input must be Base64 without line wrapping; malformed Base64 makes Base64.decode
                // throw IllegalArgumentException, which is not caught here.
                byte[] srcBuffer = Base64.decode(src, Base64.NO_WRAP);
                byte[] enCodeByte = cipher.doFinal(srcBuffer);
                return new String(enCodeByte, Charsets.UTF8);
            } catch (GeneralSecurityException e) {
                Logger.logWarnWithThrowable("AECipher", e);
            } catch (CipherException e) {
                Logger.logWarnWithThrowable("AECipher", e);
            }
            return null;
        }

        @Override
        public final int getBlockSize() {
            // Forces initialisation so blockSize is loaded. If that fails, the field keeps its
            // default 0; after success it is the key length, for example 32 for a 32-byte key.
            try {
                ensureInitialized();
            } catch (GeneralSecurityException e) {
                Logger.logWarnWithThrowable("AECipher", e);
            } catch (CipherException e) {
                Logger.logWarnWithThrowable("AECipher", e);
            }
            return blockSize;
        }

        @Override
        public final byte[] decrypt(byte[] src) {
            // Null input, empty input and any failure all return a new empty array, never null.
            if (src != null) {
                if (src.length != 0) {
                    try {
                        ensureInitialized();
                        byte[] msg = cipher.doFinal(src);
                        return msg;
                    } catch (GeneralSecurityException e) {
                        Logger.logWarnWithThrowable("AECipher", e);
                    } catch (CipherException e) {
                        Logger.logWarnWithThrowable("AECipher", e);
                    }
                    return new byte[0];
                }
            }
            return new byte[0];
        }

        @Override
        public final byte[] decryptStream(InputStream inputStream) throws IOException {
            // The buffer is created before ensureInitialized so the finally block has an object to
            // close either way.
            ByteArrayOutputStream output = null;
            try {
                output = new ByteArrayOutputStream();
                ensureInitialized();
                // The initialised cipher, the input, the buffer and a size of 8192 go to
                // CipherProvider.processStream; the bytes collected in output are returned.
                CipherProvider.processStream(inputStream, output, cipher, 8192);
                byte[] byteArray = output.toByteArray();
                return byteArray;
            } catch (GeneralSecurityException e) {
                Logger.logWarnWithThrowable("AECipher", e);
            } catch (CipherException e) {
                Logger.logWarnWithThrowable("AECipher", e);
            } finally {
                IOUtils.closeQuietly(output);
            }
            // Key or cipher failure returns an empty array; an IOException instead propagates to
            // the caller.
            return new byte[0];
        }

        @Override
        public final byte[] getIv() {
            // After initialisation this is the bundled or loaded version array; if initialisation
            // never succeeded it is still null.
            try {
                ensureInitialized();
            } catch (GeneralSecurityException e) {
                Logger.logWarnWithThrowable("AECipher", e);
            } catch (CipherException e) {
                Logger.logWarnWithThrowable("AECipher", e);
            }
            return iv;
        }
    }

    /**
     * Encrypting counterpart of AeDecryptor, with the same bundle rules and lazy set-up but its
     * own Cipher and flag.
     */
    public static final class AeEncryptor extends AtomicBoolean implements Encryptor {
        public Cipher cipher;
        public byte[] iv;
        public KeyParams keyParams;
        public int blockSize;
        public String keyParts;

        /**
         * Uses the bundle only when both "k" and "version" are non-empty; otherwise keyParts is
         * used later.
         */
        public AeEncryptor(Bundle bundle) {
            if (bundle != null) {
                keyParts = bundle.getString("akParts");
                byte[] keyBuf = bundle.getByteArray("k");
                byte[] version = bundle.getByteArray("version");
                if (keyBuf != null && keyBuf.length != 0) {
                    if (version != null && version.length != 0) {
                        keyParams = createKeyParams(keyBuf, version);
                    }
                }
            }
        }

        // Builds the cipher once, from the bundled key or else from the key parts.
        private synchronized void ensureInitialized() throws CipherException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
            if (get()) {
                return;
            }
            if (keyParams == null) {
                // Fallback key load with false, as in the decryptor.
                keyParams = RsaKeyLoader.createCipher(false, keyParts);
                if (keyParams == null) {
                    throw new CipherException(String.format("%s get key failed!", "AES"));
                } else {
                    cipher = Cipher.getInstance(Hasher.unmask("4145532f454342ea8d07c2f1fa5393319f"));
                    // The only difference from the decryptor's set-up is ENCRYPT_MODE.
                    cipher.init(Cipher.ENCRYPT_MODE, keyParams.getKeySpec());
                    iv = keyParams.getVersion();
                    blockSize = keyParams.getBlockSize();
                    keyParams = null;
                    set(true);
                    return;
                }
            } else {
                cipher = Cipher.getInstance(Hasher.unmask("4145532f454342ea8d07c2f1fa5393319f"));
                cipher.init(Cipher.ENCRYPT_MODE, keyParams.getKeySpec());
                iv = keyParams.getVersion();
                blockSize = keyParams.getBlockSize();
                // Cleared only once init succeeded, so a failed attempt is retried with the same
                // params.
                keyParams = null;
                set(true);
            }
        }

        @Override
        public final byte[] encrypt(byte[] src) {
            // Null input, empty input and failures all give a new empty array.
            if (src != null) {
                if (src.length != 0) {
                    try {
                        ensureInitialized();
                        byte[] encrypted = cipher.doFinal(src);
                        return encrypted;
                    } catch (GeneralSecurityException e) {
                        Logger.logWarnWithThrowable("AECipher", e);
                    } catch (CipherException e) {
                        Logger.logWarnWithThrowable("AECipher", e);
                    }
                    return new byte[0];
                }
            }
            return new byte[0];
        }

        @Override
        public final int getBlockSize() {
            // Returns 0 if the key could not be set up, otherwise the key length.
            try {
                ensureInitialized();
            } catch (GeneralSecurityException e) {
                Logger.logWarnWithThrowable("AECipher", e);
            } catch (CipherException e) {
                Logger.logWarnWithThrowable("AECipher", e);
            }
            return blockSize;
        }

        @Override
        public final byte[] getIv() {
            try {
                // Null until initialisation succeeds, then the version bytes.
                ensureInitialized();
            } catch (GeneralSecurityException e) {
                Logger.logWarnWithThrowable("AECipher", e);
            } catch (CipherException e) {
                Logger.logWarnWithThrowable("AECipher", e);
            }
            return iv;
        }
    }
}
