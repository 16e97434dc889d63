/*
 * Encrypts configuration bytes and writes them to a file as three parts with no separators: a hash
 * of the RSA key loader's secret, the Base64 text of an encrypted hash of the ciphertext, then the
 * ciphertext itself.
 */
package com.sec.engine.core.data;

import android.util.Base64;

import com.sec.engine.util.Charsets;
import com.sec.engine.util.Hasher;
import com.sec.engine.util.IOUtils;
import com.sec.engine.util.Logger;
import com.sec.engine.util.hash.HashEncoder;
import com.sec.engine.cipher.CipherProvider;
import com.sec.engine.cipher.RsaKeyLoader;

import java.io.File;
import java.io.RandomAccessFile;

public final class ConfEncryptor {
    private static final String TAG = "ConfEncryptor";

    /**
     * 加密指定内容并保存到指定文件。
     *
     * @param src 源内容。
     * @param dst 目标文件。
     */
    public static boolean encryptToFile(byte[] src, File dst) {
        boolean ret = false;
        RandomAccessFile writer = null;
        try {
            // Any existing file is deleted first; if that deletion or the creation fails, nothing
            // is written and false is returned.
            if ((!dst.exists() || dst.delete()) && dst.createNewFile()) {
                byte[] out = encryptConf(src);
                // The hash is taken over the ciphertext, not the plaintext, and is then encrypted
                // with a separate provider.
                byte[] psw = encryptPsw(HashEncoder.encode(out).getBytes(Charsets.UTF8));
                // Base64.DEFAULT inserts line breaks, so this text may span several lines.
                String pswStr = Base64.encodeToString(psw, Base64.DEFAULT);
                String time = Hasher.hash(RsaKeyLoader.getSecret());
                writer = new RandomAccessFile(dst, "rw");
                writer.write(time.getBytes(Charsets.UTF8));
                // write out psw
                writer.write(pswStr.getBytes(Charsets.UTF8));
                // write out data
                writer.write(out);
                ret = true;
            } else {
                ret = false;
            }
        } catch (Exception e) {
            // A failure after creation removes the partial file, leaving ret false.
            if (!dst.delete()) {
                Logger.logWarnf(TAG, "fail to delete file: %s", dst.getAbsoluteFile());
            }
        } finally {
            IOUtils.closeQuietly(writer);
        }
        return ret;
    }

    private static byte[] encryptPsw(byte[] psw) {
        CipherProvider provider = CipherProvider.create(3, null);
        // Returns null when no provider can be created.
        return provider == null ? null : provider.getEncryptor().encrypt(psw);
    }

    private static byte[] encryptConf(byte[] cnf) {
        CipherProvider provider = CipherProvider.create(1, null);
        // Returns null when no provider can be created.
        return provider == null ? null : provider.getEncryptor().encrypt(cnf);
    }

}
