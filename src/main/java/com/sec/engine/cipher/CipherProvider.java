/*
 * Picks a concrete provider from an integer code, and lets callers lazily get one cached Encryptor
 * and Decryptor that the subclass builds. Static helpers run a javax.crypto Cipher over a stream
 * through CipherOutputStream, or over a byte array cut into chunks that each get their own doFinal
 * call. doCipher collects the chunk outputs into one array.
 */
package com.sec.engine.cipher;

import android.os.Bundle;

import com.sec.engine.util.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;

/**
 * 加密器抽象基类
 */
public abstract class CipherProvider {

    public static final String LOG_TAG = "f";
    /**
     * Left null until getEncryptor first calls createEncryptor, then reused.
     */
    public Encryptor encryptor;
    public Decryptor decryptor;
    public Bundle args;

    public CipherProvider(Bundle args) {
        this.args = args;
    }

    /**
     * 工厂方法，根据算法生产加密器
     *
     * @param algorithm 算法标识，3: RSA
     * @param args      加密参数
     * @return 加密器
     */
    public static CipherProvider create(int algorithm, Bundle args) {
        // Codes 1, 2 and 3 map to the three subclasses; any other code yields null, so callers
        // must check the result.
        switch (algorithm) {
            case 1:
                return new AesCipherProvider(args);

            case 2:
                return new AeCipherProvider(args);

            case 3:
                return new RsaCipherFactory(args);

            default:
                return null;
        }
    }

    /**
     * 创建解密器
     *
     * @return 解密器
     */
    public abstract Decryptor createDecryptor();

    /**
     * 创建加密器
     *
     * @return 加密器
     */
    public abstract Encryptor createEncryptor();

    /**
     * 取当前加密器，获取失败会创建
     *
     * @return 当前加密器
     */
    public final Encryptor getEncryptor() {
        // The subclass factory runs only on the first call and later calls return the same
        // instance; if createEncryptor returned null it is simply tried again on the next call.
        if (encryptor == null) {
            encryptor = createEncryptor();
        }
        return encryptor;
    }

    /**
     * 取当前解密器，获取失败会创建
     *
     * @return 当前解密器
     */
    public final Decryptor getDecryptor() {
        // Same lazy caching as getEncryptor, kept in the decryptor field.
        if (decryptor == null) {
            decryptor = createDecryptor();
        }
        return decryptor;
    }

    /**
     * 通用数据流加密
     *
     * @param inputStream 输入数据，原始数据
     * @param os          输出数据，加密后数据
     * @param cipher      加密器
     * @param blockSize   读取缓冲大小
     * @return 是否成功
     * @throws IOException
     */
    public static boolean processStream(InputStream inputStream, OutputStream os, Cipher cipher, int blockSize)
            throws IOException {
        CipherOutputStream cos = null;
        byte[] buffer = new byte[blockSize];
        try {
            cos = new CipherOutputStream(os, cipher);
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                cos.write(buffer, 0, len);
            }
            os.flush();
            // Closing the CipherOutputStream runs the cipher's final step, which writes any last
            // padded block, and also closes os. Nulling cos then keeps the finally block from
            // closing it a second time, while an exception leaves cos set so it is still closed
            // quietly.
            cos.close();
            cos = null;
            return true;
        } finally {
            IOUtils.closeQuietly(cos);
        }
    }

    /**
     * 通用数据加密
     *
     * @param cipher    加密器
     * @param input     输入数据，原始数据
     * @param blockSize 加密块大小
     * @return 加密后数据
     */
    public static byte[] doCipher(Cipher cipher, byte[] input, int blockSize)
            throws IOException, BadPaddingException, IllegalBlockSizeException {
        byte[] empty = new byte[0];
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // A null input makes processBlocks return false, so the caller gets an empty array
            // rather than null.
            return processBlocks(cipher, input, bos, blockSize) ? bos.toByteArray() : empty;
        } finally {
            IOUtils.closeQuietly(bos);
        }
    }

    /**
     * 依据块大小分别加密
     *
     * @param cipher    加密器
     * @param input     输入数据，原始数据
     * @param os        输出数据，加密后数据
     * @param blockSize 加密块大小
     * @return 是否成功
     * @throws IOException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     */
    public static boolean processBlocks(Cipher cipher, byte[] input, OutputStream os, int blockSize)
            throws IOException, BadPaddingException, IllegalBlockSizeException {
        if (input == null) {
            return false;
        }
        int len = input.length;
        int offset = 0;
        int i = 0;
        // Each chunk of at most blockSize bytes is finished separately. For a 300-byte input and
        // blockSize 128 there are three doFinal calls on 128, 128 and 44 bytes, with their outputs
        // written back to back. An empty input skips the loop and still returns true.
        while (len - offset > 0) {
            byte[] result;
            if (len - offset > blockSize) {
                result = cipher.doFinal(input, offset, blockSize);
            } else {
                result = cipher.doFinal(input, offset, len - offset);
            }
            os.write(result, 0, result.length);
            i++;
            offset = i * blockSize;
        }
        os.flush();
        return true;
    }
}
