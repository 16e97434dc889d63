/*
 * Supplies AES encryptors and decryptors that initialise their Cipher with an IV as well as a key.
 * The bundle must carry non-empty "k" and "iv"; otherwise the key comes from
 * RsaKeyLoader.createCipher, called with true and the "akParts" string. Each instance builds its
 * Cipher lazily in ensureInitialized, guarded by the inherited AtomicBoolean, and its encrypt and
 * decrypt methods call that before using the cipher. getIv and getBlockSize report fixed empty
 * values, not key data. Failures are logged under "ACCipher" and become null or empty results.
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
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipherProvider extends CipherProvider {

    public AesCipherProvider(Bundle bundle) {
        super(bundle);
    }

    /**
     * Stores the IV with the key; callers in this file pass null for the version. The block size
     * is set to the key length, though nothing here reads it.
     */
    public static KeyParams createKeyParams(byte[] keyBuf, byte[] iv, byte[] verBuf) {
        if (keyBuf == null) {
            return null;
        }
        SecretKeySpec keySpec = new SecretKeySpec(keyBuf, "AES");
        return new KeyParams(keySpec, iv, verBuf, keyBuf.length);
    }

    @Override
    public final Encryptor createEncryptor() {
        return new AesEncryptor(args);
    }

    @Override
    public final Decryptor createDecryptor() {
        return new AesDecryptor(args);
    }

    /**
     * The inherited boolean marks whether cipher has been built; keyParams is held only until
     * then.
     */
    public static final class AesDecryptor extends AtomicBoolean implements Decryptor {
        public Cipher cipher;
        public KeyParams keyParams;
        public String keyParts;

        /**
         * Bundled material is used only when both "k" and "iv" are non-empty; otherwise keyParams
         * stays null and keyParts is used on first use.
         */
        public AesDecryptor(Bundle bundle) {
            if (bundle != null) {
                keyParts = bundle.getString("akParts");
                byte[] keyBuf = bundle.getByteArray("k");
                byte[] iv = bundle.getByteArray("iv");
                if (keyBuf != null && keyBuf.length != 0) {
                    if (iv != null && iv.length != 0) {
                        keyParams = createKeyParams(keyBuf, iv, null);
                    }
                }
            }
        }

        // Builds the cipher once, from the bundled key or else from the key parts.
        private synchronized void ensureInitialized() throws CipherException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
            if (get()) {
                return;
            }
            if (keyParams == null) {
                // Fallback key load from keyParts, with true as the flag.
                keyParams = RsaKeyLoader.createCipher(true, keyParts);
                if (keyParams == null) {
                    throw new CipherException(String.format("%s get key failed!", "AES"));
                } else {
                    cipher = Cipher.getInstance(Hasher.unmask("4145532f4342432f504b86905dc2f1fa5393319f"));
                    // A new IvParameterSpec is built from the params' IV and passed with the key.
                    cipher.init(Cipher.DECRYPT_MODE, keyParams.getKeySpec(), keyParams.getIvSpec());
                    // Cleared only after init succeeded, so a failed getInstance or init leaves
                    // the params for the next attempt.
                    keyParams = null;
                    set(true);
                    return;
                }
            } else {
                // Same set-up for a bundled key.
                cipher = Cipher.getInstance(Hasher.unmask("4145532f4342432f504b86905dc2f1fa5393319f"));
                cipher.init(Cipher.DECRYPT_MODE, keyParams.getKeySpec(), keyParams.getIvSpec());
                keyParams = null;
                set(true);
            }
        }

        @Override
        public final String decryptString(String src) {
            // Null or empty input returns null, as does any key or decryption failure.
            if (TextUtils.isEmpty(src)) {
                return null;
            }
            try {
                ensureInitialized();
                // Expects unwrapped Base64; malformed input makes Base64.decode throw
                // IllegalArgumentException, which is not caught.
                byte[] srcBuffer = Base64.decode(src, Base64.NO_WRAP);
                byte[] enCodeByte = cipher.doFinal(srcBuffer);
                return new String(enCodeByte, Charsets.UTF8);
            } catch (GeneralSecurityException e) {
                Logger.logWarnWithThrowable("ACCipher", e);
            } catch (CipherException e) {
                Logger.logWarnWithThrowable("ACCipher", e);
            }
            return null;
        }

        @Override
        public final byte[] decrypt(byte[] src) {
            // Null input, empty input and failures each return a new empty array.
            if (src != null) {
                if (src.length != 0) {
                    try {
                        ensureInitialized();
                        byte[] msg = cipher.doFinal(src);
                        return msg;
                    } catch (GeneralSecurityException e) {
                        Logger.logWarnWithThrowable("ACCipher", e);
                    } catch (CipherException e) {
                        Logger.logWarnWithThrowable("ACCipher", e);
                    }
                    return new byte[0];
                }
            }
            return new byte[0];
        }

        @Override
        public final byte[] decryptStream(InputStream inputStream) throws IOException {
            // Created before initialisation so the finally block can close it on every path.
            ByteArrayOutputStream output = null;
            try {
                output = new ByteArrayOutputStream();
                ensureInitialized();
                // Passes the stream, buffer, initialised cipher and size 8192 to
                // CipherProvider.processStream, then returns the bytes collected in output.
                CipherProvider.processStream(inputStream, output, cipher, 8192);
                byte[] byteArray = output.toByteArray();
                return byteArray;
            } catch (GeneralSecurityException e) {
                Logger.logWarnWithThrowable("ACCipher", e);
            } catch (CipherException e) {
                Logger.logWarnWithThrowable("ACCipher", e);
            } finally {
                IOUtils.closeQuietly(output);
            }
            // Reached only when the key or cipher failed; IOException is rethrown instead.
            return new byte[0];
        }

        @Override
        public final byte[] getIv() {
            // Returns a new empty array without initialising, whatever IV the cipher uses.
            return new byte[0];
        }

        @Override
        public final int getBlockSize() {
            // Always 0, and never triggers initialisation.
            return 0;
        }
    }

    /**
     * Encrypting counterpart of AesDecryptor with the same bundle rules, IV handling and lazy
     * set-up, but its own Cipher and flag.
     */
    public static final class AesEncryptor extends AtomicBoolean implements Encryptor {
        public Cipher cipher;
        public KeyParams keyParams;
        public String keyParts;

        /**
         * Needs both "k" and "iv" non-empty to use the bundle.
         */
        public AesEncryptor(Bundle bundle) {
            if (bundle != null) {
                keyParts = bundle.getString("akParts");
                byte[] keyBuf = bundle.getByteArray("k");
                byte[] iv = bundle.getByteArray("iv");
                if (keyBuf != null && keyBuf.length != 0) {
                    if (iv != null && iv.length != 0) {
                        keyParams = createKeyParams(keyBuf, iv, null);
                    }
                }
            }
        }

        // Builds the cipher once, from the bundled key or else from the key parts.
        private synchronized void ensureInitialized() throws CipherException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
            if (get()) {
                return;
            }
            if (keyParams == null) {
                // Fallback key load with true, as in the decryptor.
                keyParams = RsaKeyLoader.createCipher(true, keyParts);
                if (keyParams == null) {
                    throw new CipherException(String.format("%s get key failed!", "AES"));
                } else {
                    cipher = Cipher.getInstance(Hasher.unmask("4145532f4342432f504b86905dc2f1fa5393319f"));
                    // Same as the decryptor but in ENCRYPT_MODE, with the stored IV.
                    cipher.init(Cipher.ENCRYPT_MODE, keyParams.getKeySpec(), keyParams.getIvSpec());
                    keyParams = null;
                    set(true);
                    return;
                }
            } else {
                cipher = Cipher.getInstance(Hasher.unmask("4145532f4342432f504b86905dc2f1fa5393319f"));
                cipher.init(Cipher.ENCRYPT_MODE, keyParams.getKeySpec(), keyParams.getIvSpec());
                keyParams = null;
                set(true);
            }
        }

        @Override
        public final byte[] encrypt(byte[] src) {
            if (src != null) {
                if (src.length != 0) {
                    try {
                        ensureInitialized();
                        byte[] encrypted = cipher.doFinal(src);
                        return encrypted;
                    } catch (GeneralSecurityException e) {
                        Logger.logWarnWithThrowable("ACCipher", e);
                    } catch (CipherException e) {
                        Logger.logWarnWithThrowable("ACCipher", e);
                    }
                    return new byte[0];
                }
            }
            return new byte[0];
        }

        @Override
        public final byte[] getIv() {
            // Fixed empty array, independent of the key.
            return new byte[0];
        }

        @Override
        public final int getBlockSize() {
            // Fixed 0, independent of the key.
            return 0;
        }
    }
}
